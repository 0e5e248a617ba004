package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a forum statistic ("FORUM_STAT_REPORT"): the statistic key and its value, set with
 * {@link #setInputs}.
 */
public class StatisticsRequest extends MarketRequest {

    public StatisticsRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FORUM_STAT_REPORT";
    }

    /**
     * Same as {@link #setInput}.
     */
    public BaseRequest setInputs(Object... input) {
        return setInput(input);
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
