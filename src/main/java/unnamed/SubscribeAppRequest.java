/*
 * A reservation action that sends the IMEI, the MAC and the id from input[0]. When the reply has a
 * DATA array, index 0 becomes the done count and index 1 the start time in the SubscribeResult at
 * output[0]. The status code is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用预约请求
 *
 */
public class SubscribeAppRequest extends BaseRequest {
	
	public SubscribeAppRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SUBSCRIBE_ACTION_APP";
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) 
			throws JSONException {
		json.put("IMEI", AppPreferenceStore.getInstance(mContext).getIMEI());
        json.put("MAC", AppPreferenceStore.getInstance(mContext).getMacAddress());
		json.put("ID", input[0]);
		return json;
	}

	@Override
	protected int handleBody(int code, JSONObject body, Object[] output)
			throws JSONException {
		if(body != null && output != null) {
			JSONArray data = body.optJSONArray("DATA");
			if(data != null) {
				// Runs whatever the status code is: any body with a DATA array updates the result.
				SubscribeItemView.SubscribeResult subscribeResult = (SubscribeItemView.SubscribeResult)output[0];
				subscribeResult.setDoneNumber(data.optString(0));
				subscribeResult.setStartTime(data.optLong(1));
			}
		}
		return code;
	}
}
