/*
 * Reports a download's state under POST_DOWNLOAD_STATE at version 6, from a positional argument
 * array. The first ten entries are required, and entries 10 to 20 are each used only when the
 * array reaches them. Nested String arrays for error reasons and headers become JSON arrays of
 * arrays. The optional tag sets the cache suffix, and the constructor's mode, together with a
 * preference level read once at construction, decides isOfflineMode.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDownloadState extends BaseRequest {
    /**
     * Null by default, which gives an empty cache suffix.
     */
    private String tag;
    /**
     * -1 by default. Only mode 0 lets the preference level affect isOfflineMode.
     */
    private int mode;
    /**
     * Read from AppPreferenceStore once at construction, so this instance does not see later
     * preference changes.
     */
    private int settings;

    public PostDownloadState(Context context) {
        this(context, null, -1);
    }

    public PostDownloadState(Context context, String tag, int mode) {
        super(context);
        this.tag = tag;
        this.mode = mode;
        AppPreferenceStore pref = AppPreferenceStore.getInstance(context);
        settings = pref.getKnetLevel();
    }

    @Override
    public String getKey() {
        return "POST_DOWNLOAD_STATE";
    }

    @Override
    public int getVersion() {
        return 6;
    }

    @Override
    protected String getCacheSuffix() {
        return (tag == null) ? "" : tag;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // The leading entries are cast to exact boxed types, so a wrong type, such as an Integer
        // for ID, throws ClassCastException.
        body.put("ID", (Long) args[0]);
        body.put("PACKAGE_NAME", (String) args[1]);
        body.put("NET_TYPE", (Integer) args[2]);
        body.put("DEST_IP", (String) args[3]);
        body.put("STATE", (Integer) args[4]);
        body.put("ACTION_TYPE", args[5]);
        // Rows are copied up to the first null row and later rows are dropped, e.g.
        // {{a,b},null,{c}} gives [[a,b]]. A null or empty array leaves ERROR_REASON out.
        String[][] errorInfo = (String[][]) args[6];
        if (errorInfo != null && errorInfo.length > 0) {
            JSONArray errorList = new JSONArray();
            for (String[] error : errorInfo) {
                if (error == null) {
                    break;
                }
                JSONArray errorJson = new JSONArray();
                for (String str : error) {
                    errorJson.put(str);
                }
                errorList.put(errorJson);
            }
            body.put("ERROR_REASON", errorList);
        }
        // A null or empty array leaves CON_INFO out.
        String[] conInfo = (String[]) args[7];
        if (conInfo != null && conInfo.length > 0) {
            JSONArray conList = new JSONArray();
            for (String str : conInfo) {
                conList.put(str);
            }
            body.put("CON_INFO", conList);
        }
        // args[8] and args[9] must be non-null Booleans and are sent as 1 or 0.
        body.put("IS_DELTA", ((Boolean) args[8]).booleanValue() ? 1 : 0);
        body.put("IS_SILENT", ((Boolean) args[9]).booleanValue() ? 1 : 0);
        // From here on, each optional entry is sent only if the array is long enough to hold it,
        // so callers can cut the array after any index.
        if (args.length > 10) {
            body.put("DOWNLOAD_URL", (String) args[10]);
        }
        if (args.length > 11) {
            body.put("TYPE", args[11]);
        }
        if (args.length > 12) {
            body.put("ACT_ID", args[12]);
        }
        if (args.length > 13) {
            body.put("PARTNER_ID", args[13]);
        }
        if (args.length > 14) {
            // Rows stop at the first null row, as with ERROR_REASON. Unlike ERROR_REASON, an empty
            // non-null array still sends an empty HEADER_INFO.
            String[][] headerInfo = (String[][]) args[14];
            if (headerInfo != null) {
                JSONArray headers = new JSONArray();
                for (String[] headerRow : headerInfo) {
                    if (headerRow == null) {
                        break;
                    }
                    JSONArray headerJson = new JSONArray();
                    for (String str : headerRow) {
                        headerJson.put(str);
                    }
                    headers.put(headerJson);
                }
                body.put("HEADER_INFO", headers);
            }
        }
        if (args.length > 15) {
            body.put("APK_MD5", args[15]);
        }
        if (args.length > 16) {
            body.put("MATCH_MD5", args[16]);
        }
        if (args.length > 17) {
            body.put("COOPERATION", args[17]);
        }
        if (args.length > 18) {
            body.put("REAL_URL", args[18]);
        }
        if (args.length > 19) {
            // args[19] is handed to setExtraInfo and does not go into the body.
            setExtraInfo(args[19]);
        }
        if (args.length > 20) {
            body.put("TASK_SIGN", args[20]);
        }
        body.put("FVR", "_v2");
        Logger.logInfo("POST_DOWNLOAD_STATE " + body);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

    @Override
    protected boolean isOfflineMode() {
        // True only when mode is 0 and bit 0x8 of the level is set. For example, level 12 (binary
        // 1100) gives true and level 4 gives false.
        return mode == 0 ? (settings & 0x8) > 0 : false;
    }

}
