package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the device id and ROM version once ("DEVICE_INFO").
 */
public class DeviceInfoRequest extends BaseRequest {

    public DeviceInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "DEVICE_INFO";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("DEVICE_ID", input[0]);
        body.put("ROM_VERSION", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
