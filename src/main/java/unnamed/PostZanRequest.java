/*
 * Sends a like for a thread by a user, with the thread id in input[0] and the user id in input[1];
 * the response body is ignored and only the status code is returned.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞
 * 
 */
public class PostZanRequest extends MarketRequest {

	public PostZanRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "POST_ZAN";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input)
			throws JSONException {
		body.put("TID", input[0]);
		body.put("UID", input[1]);
		return body;
	}

	@Override
	protected int handleBody(int responseCode, JSONObject body, Object[] output)
			throws JSONException {		
		return responseCode;
	}

}
