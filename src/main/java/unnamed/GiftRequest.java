/*
 * Claims a gift and copies the server's answer into the GiftInfo in output[0], and sends optional
 * pass-through data to a CommentResult in output[1]. buildBody stores the first-request flag in a
 * field that handleBody reads later, so both must run on the same instance, with buildBody first.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftRequest extends BaseRequest{
	
	/**
	 * Holds input[1] from the last buildBody; a value of 1 makes handleBody take REQUEST_COUNT.
	 */
	private int firstRequest;
	
	public GiftRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {		
		return "GET_GIFT";
	}

	@Override
	protected int getVersion() {
		return 6;
	}
	
	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input)
			throws JSONException {
		json.put("GIFT_ID", input[0]);
		// input[1] must be an Integer, or the cast throws ClassCastException before anything is
		// sent.
		firstRequest = (Integer)input[1];
		json.put("IS_FIRST_REQUEST", input[1]);
		json.put("PASSTHROUGH", (JSONObject)input[2]);
		json.put("GIFT_FROM", input[3]);
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output) throws JSONException {
		if (json != null && output != null && output.length >= 1) {						
			GiftInfo info = (GiftInfo)output[0];			
			if (info != null) {
				info.setResultCode(json.optInt("IS_SUCESSFUL"));
				if(info.getResultCode() == 1) {					
					info.setObtainState(1);
					
					JSONObject passThroughJsonObj = json.optJSONObject("DATA_PASSTHROUGH");
					// Pass-through data is handed over only on success and only when the caller
					// supplied a CommentResult.
					if (output.length > 1 && passThroughJsonObj != null && output[1] instanceof CommentResult) {						
						((CommentResult)output[1]).setPassThrough(passThroughJsonObj);
					}
				} else if (info.getResultCode() == 0) {
					info.setObtainState(0);
				} 
			    else {					
					info.setObtainState(2);
				}
				
				long obtainTime = json.optLong("OBTAIN_TIME");
				// A positive OBTAIN_TIME is kept. A non-positive one, including a missing one
				// read as 0, is replaced by the local clock.
				if (obtainTime > 0){
					info.setObtainTime(obtainTime);
				}else {
					info.setObtainTime(System.currentTimeMillis());
				}
				
				info.setGameKey(json.optString("GAME_KEY"));
				if (!StringUtils2.isEmpty(json.optString("STATE"))) {
					info.setStateText(json.optString("STATE"));
				}
				// On later requests, the request count the GiftInfo already holds is kept.
				if (firstRequest == 1) {
					info.setRequestCount(json.optInt("REQUEST_COUNT"));
				}
				info.setRequestInterval(json.optInt("REQUEST_INTERVAL"));
				// This overrides the state set from the result code above.
				info.setObtainState(json.optInt("IS_OBTAIN"));
				info.setSurplus(json.optString("SURPLUS"));
				info.setMessage(json.optString("MESSAGE"));
				
			}
		}
		
		return statusCode;
	}
}
