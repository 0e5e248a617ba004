package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the phone number a prize goes to ("PRIZE_PHONE"): PRIZE_ID and PHONE. The answer's RESULT
 * and MSG fill the ClearPrizeResult found in the outputs or the inputs.
 */
public class PrizePhoneRequest extends BaseRequest {

    public PrizePhoneRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PRIZE_PHONE";
    }

    private Object[] phoneArgs;

    /**
     * The prize and the phone number to send.
     */
    public BaseRequest submitPhone(long prizeId, CharSequence phone) {
        phoneArgs = new Object[]{prizeId, phone};
        return this;
    }

    /**
     * Same as {@link #setPath}.
     */
    public void setStatPath(String path) {
        setPath(path);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        Object[] args = phoneArgs != null ? phoneArgs : input;
        body.put("PRIZE_ID", args[0]);
        body.put("PHONE", String.valueOf(args[1]));
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body == null) {
            return code;
        }
        ClearPrizeResult result = findResult(output);
        if (result == null) {
            result = findResult(input);
        }
        if (result != null) {
            result.setResult(body.optInt("RESULT", -1));
            result.setMessage(body.optString("MSG"));
        }
        return code;
    }

    private static ClearPrizeResult findResult(Object[] objects) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] instanceof ClearPrizeResult) {
                return (ClearPrizeResult) objects[i];
            }
        }
        return null;
    }
}
