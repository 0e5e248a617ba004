/*
 * Reports a version change as a RECEIPT_MARKET_UPDATE request, sending the old and new version
 * codes from input[0] and input[1] and returning only the status.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptMarketUpdate extends BaseRequest {

	public ReceiptMarketUpdate(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "RECEIPT_MARKET_UPDATE";
	}

	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input)
			throws JSONException {

		obj.put("OLD_VERSION_CODE", input[0]);
		obj.put("NEW_VERSION_CODE", input[1]);

		return obj;
	}
	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		return status;
	}

}
