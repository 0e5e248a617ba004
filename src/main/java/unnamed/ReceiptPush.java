package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptPush extends BaseRequest {

	private static ReceiptPush receiptPush ;

	private ReceiptPush(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "RECEIPT_PUSH";
	}

	/**
	 * Creates one shared instance on first use. The first caller's context is kept afterwards.
	 */
	public static ReceiptPush clearUserData(Context context) {
		if (null == receiptPush) {
			receiptPush = new ReceiptPush(context);
		}
		return receiptPush ;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input)
			throws JSONException {

		String pushid = (String) input[0];
		// A null push id sends neither FIELD_PUSHIDS nor FROM.
		if (pushid != null) {
			JSONArray pushidArray = new JSONArray();
			pushidArray.put(pushid);
			obj.put("FIELD_PUSHIDS", pushidArray);
		
			if(input.length >= 2){
				obj.put("FROM", input[1]) ;
			}
		}
		return obj;
	}

	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		return status;
	}

	@Override
	protected int getVersion() {
		return 2;
	}
}
