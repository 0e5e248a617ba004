package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored analysis rows ("ANALYTICS_REPORT"): input[0] is the JSONArray of rows, sent
 * as DATA.
 */
public class AnalyticsRequest extends BaseRequest {

    public AnalyticsRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ANALYTICS_REPORT";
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
