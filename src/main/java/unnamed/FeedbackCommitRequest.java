package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new feedback ("FEEDBACK_COMMIT"): input[0] is the feedback JSONObject, sent as DATA.
 */
public class FeedbackCommitRequest extends BaseRequest {

    public FeedbackCommitRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEEDBACK_COMMIT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("DATA", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
