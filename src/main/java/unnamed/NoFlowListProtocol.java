package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps that download without mobile data charges ("NO_FLOW_APP_LIST"): TYPE, and the screen
 * width and density when given. The answer's DATA, as JSON text, goes into the StringBuilder in
 * output[0] for the web page.
 */
public class NoFlowListProtocol extends BaseRequest {

    public NoFlowListProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "NO_FLOW_APP_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TYPE", input[0]);
        if (input.length >= 3) {
            body.put("SCREEN_WIDTH", input[1]);
            body.put("DENSITY", input[2]);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length > 0
                && output[0] instanceof StringBuilder) {
            ((StringBuilder) output[0]).append(body.optString("DATA"));
        }
        return code;
    }
}
