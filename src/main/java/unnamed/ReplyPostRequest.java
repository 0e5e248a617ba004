/*
 * Posts a reply to a thread, sending the forum, thread, post id and content from input in that
 * order, and appends the server's MSG to the StringBuilder in output[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回帖
 * 
 */
public class ReplyPostRequest extends MarketRequest {

    public ReplyPostRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "REPLYPOST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("FID", input[0]);
        body.put("TID", input[1]);
        body.put("PID", input[2]);
        body.put("CONTENT", input[3]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        StringBuilder message = (StringBuilder) output[0];
        // MSG is appended on any status, and the builder is not cleared first, so a reused builder
        // keeps its earlier text.
        message.append(body.optString("MSG"));
        if (responseCode == 200) {
            return 200;
        }
        return responseCode;
    }

}
