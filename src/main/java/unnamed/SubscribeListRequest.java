package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps the user subscribed to ("SUBSCRIBE_LIST"): start and count; DATA rows fill the List of
 * SubscribeInfo in output[0]: [subscribe id, name, icon url, description, state, done number,
 * time].
 */
public class SubscribeListRequest extends BaseRequest {

    public SubscribeListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SUBSCRIBE_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0) {
            return code;
        }
        List<SubscribeInfo> items = (List<SubscribeInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            SubscribeInfo info = new SubscribeInfo();
            info.setSubscribeId(row.optLong(0));
            info.setId(row.optLong(0));
            info.setName(row.optString(1));
            info.setIconUrl(row.optString(2));
            info.setDescription(row.optString(3));
            info.setSubscribeState(row.optInt(4));
            info.setDoneNumber(row.optString(5));
            info.setTime(row.optString(6));
            items.add(info);
        }
        return code;
    }
}
