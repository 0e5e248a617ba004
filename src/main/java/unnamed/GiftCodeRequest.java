package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grabs an activation code ("GET_GIFT_CODE"): GRAB_ID is input[0]. The answer's STATE goes into the
 * AtomicInteger in output[0], CODE_TEXT into the StringBuilder in output[1] and MSG into the one in
 * output[2].
 */
public class GiftCodeRequest extends BaseRequest {

    public GiftCodeRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_GIFT_CODE";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("GRAB_ID", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length >= 3) {
            ((AtomicInteger) output[0]).set(body.optInt("STATE", -1));
            ((StringBuilder) output[1]).append(body.optString("CODE_TEXT"));
            ((StringBuilder) output[2]).append(body.optString("MSG"));
        }
        return code;
    }
}
