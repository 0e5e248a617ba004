package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's feedbacks ("FEEDBACK_LIST"), sent with the session key of the feedback store. DATA rows
 * [id, title, reply count, unread count, last time, status, last message] fill the List in
 * output[0].
 */
public class FeedbackRequest extends BaseRequest {

    public FeedbackRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEEDBACK_LIST";
    }

    private String sessionKey;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("SESSION_KEY", sessionKey);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0) {
            return code;
        }
        List<FeedbackInfo> infos = (List<FeedbackInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            FeedbackInfo info = new FeedbackInfo();
            info.setId(row.optString(0));
            info.setMsgId(row.optString(0));
            info.setTitle(row.optString(1));
            info.setReplyCount(row.optInt(2));
            info.setUnreadCount(row.optInt(3));
            info.setLastTime(row.optString(4));
            info.setStatus(row.optInt(5));
            info.setLastMessage(row.optString(6));
            info.setRead(row.optInt(3) == 0);
            info.setRawJson(row.toString());
            infos.add(info);
        }
        return code;
    }
}
