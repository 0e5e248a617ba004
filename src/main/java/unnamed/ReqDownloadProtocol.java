package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server where to download an app ("REQ_DOWNLOAD"). Input: the task, update flag (1 or
 * 0), the installed copy (or null), source type, integrated flag, request type, state, source
 * position, list position, delta flag, download type, incremental flag, start time, extra params,
 * cooperation; the last five may be null. A 200 answer fills the task given to {@link #bindInfo}:
 * DOWNLOAD_URL (its download and integrate address), SIZE, MD5, DELTA_URL and REPORT_INFO (the
 * address {@link ReportManager} calls).
 */
public class ReqDownloadProtocol extends BaseRequest {
    private final Object partner;
    private final boolean silent;
    private final boolean loggedIn;
    private String token;
    private DownloadInfo boundInfo;

    public ReqDownloadProtocol(Context context, Object partner, boolean silent, boolean loggedIn) {
        super(context);
        this.partner = partner;
        this.silent = silent;
        this.loggedIn = loggedIn;
    }

    @Override
    public String getKey() {
        return "REQ_DOWNLOAD";
    }

    @Override
    public ReqDownloadProtocol setInput(Object... input) {
        super.setInput(input);
        return this;
    }

    /**
     * The channel the download is made for, sent as TOKEN.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The task the answer fills.
     */
    public BaseRequest bindInfo(DownloadInfo info) {
        boundInfo = info;
        return this;
    }

    /**
     * Same as {@link #bindInfo}, as a request's output.
     */
    @Override
    public BaseRequest setResult(Object... output) {
        if (output != null && output.length > 0 && output[0] instanceof DownloadInfo) {
            boundInfo = (DownloadInfo) output[0];
        }
        return super.setResult(output);
    }

    /**
     * Same as {@link #setPath}.
     */
    public void setPathLabel(String path) {
        setPath(path);
    }

    /**
     * Puts what all the download requests send: the app, the partner, the token and the login and
     * silent flags.
     */
    protected void putCommon(JSONObject body, long appId, String packageName) throws JSONException {
        body.put("ID", appId);
        body.put("PACKAGE_NAME", packageName);
        body.put("PARTNER", partner == null ? null : partner.toString());
        body.put("TOKEN", token);
        body.put("LOGGED_IN", loggedIn ? 1 : 0);
        body.put("SILENT", silent ? 1 : 0);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        DownloadInfo info = (DownloadInfo) input[0];
        putCommon(body, info.getId(), info.getPackageName());
        body.put("VERSION_CODE", info.getVersionCode());
        body.put("IS_UPDATE", input[1]);
        InstalledAppInfo installed = (InstalledAppInfo) input[2];
        if (installed != null) {
            body.put("INSTALLED_VERSION_CODE", installed.getVersionCode());
        }
        body.put("SOURCE_TYPE", input[3]);
        body.put("INTEGRATED", input[4]);
        body.put("REQUEST_TYPE", input[5]);
        body.put("STATE", input[6]);
        body.put("SOURCE_POSITION", input[7]);
        body.put("LIST_POSITION", input[8]);
        body.put("DELTA_UPDATE", input[9]);
        body.put("DOWNLOAD_TYPE", input[10]);
        body.put("INCREMENTAL", input[11]);
        body.put("START_TIME", input[12]);
        body.put("EXTRA_PARAMS", input[13]);
        body.put("COOPERATION", input[14]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && boundInfo != null) {
            String url = body.optString("DOWNLOAD_URL");
            boundInfo.setDownloadUrl(url);
            boundInfo.setIntegrateUrl(url);
            if (body.has("SIZE")) {
                boundInfo.setSize(body.optLong("SIZE"));
            }
            if (body.has("MD5")) {
                boundInfo.setMd5(body.optString("MD5"));
            }
            if (body.has("DELTA_URL")) {
                boundInfo.setDeltaUrl(body.optString("DELTA_URL"));
            }
            boundInfo.setReportInfo(body.optString("REPORT_INFO", null));
        }
        return code;
    }
}
