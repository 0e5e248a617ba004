/*
 * Asks for the user's draw count with an empty data body and stores it as the result of the
 * ClearPrizeResult at outputs[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawTimesRequest extends ProtocolRequest {

	public DrawTimesRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestKey() {
		return "userdraw/getUserDrawTimes";
	}

	@Override
	protected JSONObject buildData(JSONObject jsonData, Object[] input) throws JSONException {
		return jsonData;
	}

	@Override
	protected int parseResponseData(int statusCode, JSONObject dataJSON, Object[] outputs) throws JSONException {
		if (dataJSON == null || outputs == null || outputs.length <= 0)
			return statusCode;

		JSONObject jsonData = dataJSON.optJSONObject("data");

		if (outputs[0] instanceof ClearPrizeResult && jsonData != null) {
			ClearPrizeResult result = (ClearPrizeResult)outputs[0];
			// If data has no times field, the result is 1, not 0.
			result.setResult(jsonData.optInt("times", 1));
		}

		return statusCode;
	}

}
