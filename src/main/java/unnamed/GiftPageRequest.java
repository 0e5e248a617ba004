package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of free gifts ("GIFT_PAGE"): start and count. DATA rows [id, name, icon url, summary, url,
 * score, gift count, package name] fill the List of JsonRecordInfo in output[0].
 */
public class GiftPageRequest extends BaseRequest {

    public GiftPageRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GIFT_PAGE";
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
        List<JsonRecordInfo> items = (List<JsonRecordInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            JsonRecordInfo info = new JsonRecordInfo();
            info.setRecordId(row.optLong(0));
            info.setName(row.optString(1));
            info.setIconUrl(row.optString(2));
            info.setSummary(row.optString(3));
            info.setUrl(row.optString(4));
            info.setScore(row.optInt(5));
            info.setCount(row.optInt(6));
            info.setPackageName(row.optString(7));
            items.add(info);
        }
        return code;
    }
}
