/*
 * Posts a v6 userGift/clean request after a draw and turns the response's data.ret flag into a
 * result code on the ClearPrizeResult at outputs[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖后清理用户奖品请求
 */
public class CleanUserGiftRequest extends ProtocolRequest {
	public CleanUserGiftRequest(Context context) {
		super(context);
	}

	@Override
	protected String getApiVersion() {
		return "v6";
	}

	@Override
	public String getRequestKey() {
		return "userGift/clean";
	}

	@Override
	protected JSONObject buildData(JSONObject json, Object[] params) throws JSONException {
		json.put("userGiftIds", null);
		return json;
	}

	@Override
	protected int parseResponseData(int statusCode, JSONObject json, Object[] outputs) throws JSONException {
		// With no JSON or no output slot, the status code is returned untouched.
		if (json == null || outputs == null || outputs.length <= 0)
			return statusCode;

		JSONObject jsonData = json.optJSONObject("data");
		if (outputs[0] instanceof ClearPrizeResult && jsonData != null) {
			ClearPrizeResult cpr = (ClearPrizeResult)outputs[0];
			// 0: 成功 -1: 失败
			boolean ret = jsonData.optBoolean("ret");
			// A missing ret reads as false, so it yields -1.
			cpr.setResult(ret ? 0 : -1);
		}
		return statusCode;
	}
}
