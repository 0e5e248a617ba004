/*
 * Sends BK and FLAG under the ONLINE_ANALYSIS key at version 5, reports true from isOfflineMode
 * and returns the reply code unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAnalysis extends BaseRequest {

    public OnlineAnalysis(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ONLINE_ANALYSIS";
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    protected boolean isOfflineMode() {
        return true;
    }

    @Override
    protected String getCacheSuffix() {
        // Joins the first two inputs with an underscore, e.g. inputs 7 and 1 give "7_1". With
        // fewer than two inputs the suffix is empty.
        return (input.length > 1) ? (input[0] + "_" + input[1]) : "";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // Both args[0] and args[1] are required; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        body.put("BK", args[0]);
        body.put("FLAG", args[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
