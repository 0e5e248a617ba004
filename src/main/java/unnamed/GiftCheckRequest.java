package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether a gift can still be reserved or taken ("GIFT_CHECK"): GIFT_ID and STATE. The
 * answer's DATA text goes into the StringBuilder in output[0].
 */
public class GiftCheckRequest extends BaseRequest {

    public GiftCheckRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GIFT_CHECK";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("GIFT_ID", input[0]);
        body.put("STATE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length > 0
                && output[0] instanceof StringBuilder) {
            ((StringBuilder) output[0]).append(body.optString("DATA"));
        }
        return code;
    }
}
