/*
 * Sends a USER_MESSAGE_DELETE request with the body the parent supplies, ignores the response and
 * returns the status code as given.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除用户通知
 */
public class UserMessageDeleteRequest extends BaseRequest {

    public UserMessageDeleteRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_MESSAGE_DELETE";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        return code;
    }

}
