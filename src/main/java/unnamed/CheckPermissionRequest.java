/*
 * Asks the server whether a user may act on a forum, and optionally a thread, and copies the
 * returned state code and message into the caller's output array.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查话题权限
 * 
 */
public class CheckPermissionRequest extends MarketRequest {

    public CheckPermissionRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "CHK_PERMISSION";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("USER_ID", input[0]);
        body.put("TYPE", input[1]);
        body.put("FID", input[2]);
        // Only a four-element input adds TID; with three elements, USER_ID, TYPE and FID are sent.
        if (input.length == 4) {
            body.put("TID", input[3]);
        }
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        // Output is left untouched unless the response is 200 with a body, and the response code
        // is returned either way.
        if (responseCode == 200 && body != null) {
            output[0] = body.optInt("STATE");
            output[1] = body.optString("MSG");
        }
        return responseCode;
    }

}
