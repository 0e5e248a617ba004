/*
 * Posts a new thread with forum id, type id, subject and message taken from input in that order,
 * and appends the server's MSG to the StringBuilder the caller passes in output[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布新帖请求
 * 
 */
public class NewThreadRequest extends MarketRequest {

    public NewThreadRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "NEWTHREAD";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("FID", input[0]);
        body.put("TYPEID", input[1]);
        body.put("SUBJECT", input[2]);
        body.put("MESSAGE", input[3]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        StringBuilder error = (StringBuilder) output[0];
        // MSG is appended on every response code, so the caller sees the server text on failure
        // too. The builder is not reset first, so reusing one across calls accumulates messages.
        error.append(body.optString("MSG"));
        if (responseCode == 200) {
            return 200;
        }
        return responseCode;
    }

}
