package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a page statistic ("STAT_REPORT"): the statistic key and its value.
 */
public class StatRequest extends BaseRequest {

    public StatRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "STAT_REPORT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("STAT_KEY", input[0]);
        body.put("STAT_VALUE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
