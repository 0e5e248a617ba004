/*
 * Requests a gift code for one gift id and writes the outcome into the GiftInfo passed as
 * output[0]. When output[0] is anything else, nothing is written, and the status code is returned
 * as received.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAmoyRequest extends BaseRequest{
	
	public GiftAmoyRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {		
		return "GET_GIFT_AMOYNO";
	}

	@Override
	protected int getVersion() {
		return 6;
	}
	
	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) throws JSONException {
		// The gift id is sent as text, whatever type input[0] has.
		json.put("GIFT_ID", String.valueOf(input[0]));			
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output) throws JSONException {
		if (json != null && output != null && output.length>0 && output[0] instanceof GiftInfo) {
			GiftInfo giftInfo = (GiftInfo)output[0];
			
			giftInfo.setResultCode(json.optInt("IS_SUCESSFUL"));
			// An IS_SUCESSFUL value of 1 maps to obtain state 1, 0 maps to 0, and any other value,
			// such as -1, maps to 2.
			if (giftInfo.getResultCode() == 1) {					
				giftInfo.setObtainState(1);					
			} else if (giftInfo.getResultCode() == 0) {
				giftInfo.setObtainState(0);
			} else {
				giftInfo.setObtainState(2);
			}
			giftInfo.setObtainTime(System.currentTimeMillis());
			giftInfo.setGameKey(json.optString("GAME_KEY"));
			giftInfo.setMessage(json.optString("STATE"));					
			giftInfo.setRequestCount(0);	
			// This runs after the mapping above, so IS_OBTAIN decides the final obtain state; a
			// missing key gives 0.
			giftInfo.setObtainState(json.optInt("IS_OBTAIN"));
			String btnState = json.optString("BTN_STATE");
			if (!StringUtils2.isEmpty(btnState)) {
				giftInfo.setStateText(btnState);
			}							
		}
		
		return statusCode;
	}
}
