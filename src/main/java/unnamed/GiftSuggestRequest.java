package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift names suggested for a search text ("GIFT_SUGGEST"): KEYWORD. DATA strings fill the List in
 * output[0].
 */
public class GiftSuggestRequest extends BaseRequest {

    public GiftSuggestRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GIFT_SUGGEST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("KEYWORD", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0) {
            return code;
        }
        List<String> keys = (List<String>) output[0];
        keys.clear();
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            keys.add(data.optString(i));
        }
        return code;
    }
}
