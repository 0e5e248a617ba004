package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomGiftRequest extends BaseRequest {

	public RandomGiftRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_RANDOM_GIFT";
	}
	
	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		body.put("GIFT_TYPE", 1);
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if (body != null) {
			GiftInfo giftInfo = (GiftInfo) parameters[0];
			// getJSONArray throws JSONException when DATA is absent, so parameters[0] stays
			// untouched.
			GiftListRequest.parseGiftInfo(body.getJSONArray("DATA"), giftInfo, null);
		}
		return stateCode;
	}

}
