/*
 * Sends the JSON object passed as input[0] under REQUEST, ignores the response body and returns
 * the status code unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UseCacheNotifyRequest extends BaseRequest {

	/**
	 * The key is handed to the base constructor, while getKey still returns the fixed name.
	 */
	public UseCacheNotifyRequest(Context context, String key) {
		super(context, key);
	}

	@Override
	public String getKey() {
		return "NOTIFY_USE_CACHE";
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) throws JSONException {
		json.put("REQUEST", (JSONObject)input[0]);
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output) throws JSONException {
		return statusCode;
	}

}
