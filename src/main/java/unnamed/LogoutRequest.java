package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that the user logged out ("LOGOUT").
 */
public class LogoutRequest extends BaseRequest {

    public LogoutRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "LOGOUT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
