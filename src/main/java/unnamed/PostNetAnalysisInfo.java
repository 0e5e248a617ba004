/*
 * Sends network diagnostics such as ping and header results under POST_NET_ANALYSIS_INFO. The type
 * fixed at construction sets the cache suffix and whether isOfflineMode is true. isReady always
 * reports false.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNetAnalysisInfo extends BaseRequest {

    private int type;

    public PostNetAnalysisInfo(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public String getKey() {
        return "POST_NET_ANALYSIS_INFO";
    }

    @Override
    protected String getCacheSuffix() {
        // The type as text, e.g. type 3 gives "3".
        return String.valueOf(type);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    protected JSONObject buildBody(JSONObject params, Object[] args) throws JSONException {
        int argIndex = 0;
        // The first seven args are cast to fixed boxed types in order, and a mismatch throws
        // ClassCastException.
        params.put("TYPE", (Integer) args[argIndex++]);
        params.put("TMS", (Long) args[argIndex++]);
        params.put("NET_TYPE", (String) args[argIndex++]);
        params.put("PING_HOST", (String) args[argIndex++]);
        params.put("PING_RESULT", (String) args[argIndex++]);
        params.put("GET_HEADER_URL", (String) args[argIndex++]);
        params.put("GET_HEADER_INFO", (String) args[argIndex++]);
        // CTM is sent only when exactly eight args are given and the eighth is a non-empty Object
        // array. Only that array's first element is used.
        if (args.length == 8 && (args[7] instanceof Object[])
                && ((Object[])args[7]).length > 0) {
            params.put("CTM", ((Object[])args[7])[0]);
        }
        return params;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

    @Override
    protected boolean isOfflineMode() {
        // Positive types give true; zero and negative types give false.
        return type > 0;
    }

}
