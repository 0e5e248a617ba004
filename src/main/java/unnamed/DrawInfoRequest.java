/*
 * Fetches a draw's points price, gift description, remark and display flag, and copies them into
 * the LotteryInfo at outputs[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取奖品信息和兑换相关信息协议
 */
public class DrawInfoRequest extends ProtocolRequest {
	public DrawInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestKey() {
		return "userdraw/getEveryDrawInfo";
	}

	@Override
	protected String[] getFieldNames() {
		// Names the same four fields that parseResponseData reads from data.
		return new String[] { "payPoints", "giftDesc", "remark", "display" };
	}

	@Override
	protected JSONObject buildData(JSONObject json, Object[] parmas) throws JSONException {
		return json;
	}

	@Override
	protected int parseResponseData(int statusCode, JSONObject json, Object[] outputs) throws JSONException {
		if (json == null || outputs == null || outputs.length <= 0)
			return statusCode;

		JSONObject jsonData = json.optJSONObject("data");

		// Nothing is written unless outputs[0] is a LotteryInfo and data exists; a missing
		// payPoints becomes 0 and a missing display becomes false.
		if (outputs[0] instanceof LotteryInfo && jsonData != null) {
			LotteryInfo lotteryInfo = (LotteryInfo)outputs[0];
			lotteryInfo.setGiftDesc(jsonData.optString("giftDesc"));
			lotteryInfo.setPayPoints(jsonData.optInt("payPoints"));
			lotteryInfo.setRemark(jsonData.optString("remark"));
			lotteryInfo.setDisplay(jsonData.optBoolean("display"));
		}

		return statusCode;
	}

}
