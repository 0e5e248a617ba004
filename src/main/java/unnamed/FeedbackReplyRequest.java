package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to a feedback ("FEEDBACK_REPLY"): MSG_ID and CONTENT. The answer's TIME and ID fill the
 * FeedbackInfo in output[0].
 */
public class FeedbackReplyRequest extends BaseRequest {

    public FeedbackReplyRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEEDBACK_REPLY";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("MSG_ID", input[0]);
        body.put("CONTENT", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length > 0
                && output[0] instanceof FeedbackInfo) {
            FeedbackInfo info = (FeedbackInfo) output[0];
            info.setLastMessage((String) input[1]);
            info.setLastTime(body.optString("TIME"));
            if (body.has("ID")) {
                info.setId(body.optString("ID"));
            }
        }
        return code;
    }
}
