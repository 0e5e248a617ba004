package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the given feedbacks as read on the server ("FEEDBACK_SYNC"): input[0] is the list of
 * FeedbackInfo whose ids go out as IDS.
 */
public class FeedbackSyncRequest extends BaseRequest {

    public FeedbackSyncRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEEDBACK_SYNC";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        JSONArray ids = new JSONArray();
        for (FeedbackInfo info : (List<FeedbackInfo>) input[0]) {
            ids.put(info.getId());
        }
        body.put("IDS", ids);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
