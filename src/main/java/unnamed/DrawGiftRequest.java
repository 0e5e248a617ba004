/*
 * Sends the v6 draw request with an empty data body and copies the drawn gift into the DrawGift at
 * outputs[0]. The basic gift fields are copied whenever data is present. Card and points details
 * are copied only when a giftDetail object comes with it.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖协议
 */
public class DrawGiftRequest extends ProtocolRequest {

	public DrawGiftRequest(Context context) {
		super(context);
	}

	@Override
	protected String getApiVersion() {
		return "v6";
	}

	@Override
	public String getRequestKey() {
		return "userdraw/userDrawGift";
	}

	@Override
	protected boolean isPushEnabled() {
		// Returns true to switch on the parent's push option for this request.
		return true;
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

		if (jsonData != null) {
			// The cast assumes outputs[0] is a DrawGift; any other type throws ClassCastException.
			// The opt getters turn missing numbers into 0 and missing strings into an empty
			// string.
			DrawGift drawGift = (DrawGift)outputs[0];
			// 解析基本类型
			drawGift.setGiftId(jsonData.optLong("giftId"));
			drawGift.setGiftType(jsonData.optInt("giftType"));
			drawGift.setCurPoints(jsonData.optLong("curPoints"));
			drawGift.setUserGiftId(jsonData.optLong("userGiftId"));
			drawGift.setGiftName(jsonData.optString("giftName"));
			drawGift.setGiftImage(jsonData.optString("giftImage"));

			// Without giftDetail, the card, date, pack and points fields keep whatever values the
			// DrawGift already held.
			JSONObject giftDetailJSON = jsonData.optJSONObject("giftDetail");

			// 有详情情况下，解析详情相关信息
			if (giftDetailJSON != null) {
				drawGift.setCardNo(giftDetailJSON.optString("cardNo"));
				drawGift.setSecrets(giftDetailJSON.optString("secrects"));
				drawGift.setStartDate(giftDetailJSON.optString("startDate"));
				drawGift.setEndDate(giftDetailJSON.optString("endDate"));
				drawGift.setSoftPack(giftDetailJSON.optString("softPack"));
				drawGift.setCardValue(giftDetailJSON.optInt("cardValue"));
				drawGift.setPoints(giftDetailJSON.optInt("points"));
			}
		}

		return statusCode;
	}
}
