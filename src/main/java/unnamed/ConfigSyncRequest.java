/*
 * Sends the request body unchanged and, on a 200 reply with a three-slot output array, copies
 * three string fields from the reply into slots 0 to 2. isRequestAllowed always returns true and
 * isReady always returns false.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置同步请求
 *
 */
public class ConfigSyncRequest extends BaseRequest {
	public ConfigSyncRequest(Context context, String path) {
		super(context, path);
	}

	@Override
	public String getKey() {
		return "CONFIG_SYNC";
	}
	
	@Override
	public boolean isRequestAllowed() {
		return true;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) 
			throws JSONException {
		return json;
	}

	@Override
	protected int handleBody(int code, JSONObject body, Object[] output)
			throws JSONException {
		// Nothing is written unless all three checks pass; the code is returned either way.
		if(200 == code && output != null && output.length == 3) {
			output[0] = body.optString("SYNC_CONFIG_FREQUENCY");
			output[1] = body.optString("CONFIG_TMS");
			output[2] = body.optString("SYNC_CONFIG_INTERVAL");
		}
		return code;
	}
}
