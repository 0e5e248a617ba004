package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages of one feedback ("FEEDBACK_DETAIL"): MSG_ID is input[0]. The answer's DATA rows
 * [text, replier, time, ...], as the JSON text of {DATA: rows}, replace the StringBuilder in output[0].
 */
public class FeedbackDetailRequest extends BaseRequest {

    public FeedbackDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEEDBACK_DETAIL";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("MSG_ID", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length > 0
                && output[0] instanceof StringBuilder) {
            StringBuilder detail = (StringBuilder) output[0];
            detail.setLength(0);
            detail.append(new JSONObject().put("DATA", body.optJSONArray("DATA")));
        }
        return code;
    }
}
