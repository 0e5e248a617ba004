package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptPush extends BaseRequest {

	private static ReceiptPush receiptPush ;
	private volatile String pushId;
	private volatile String positionId;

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

	/**
	 * Same as {@link #clearUserData}.
	 */
	public static ReceiptPush getInstance(Context context) {
		return clearUserData(context);
	}

	/**
	 * The push id sent as PUSH_ID with the next receipts; empty sends none.
	 */
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	/**
	 * The position the pushed item is shown at, sent as POSITION_ID with the next receipts.
	 */
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	/**
	 * Sends with the given input and returns this request, whose status code tells the result.
	 */
	public ReceiptPush request(Object... input) {
		setInput(input);
		send();
		return this;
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
		if (!StringUtils2.isEmpty(pushId)) {
			obj.put("PUSH_ID", pushId);
		}
		if (!StringUtils2.isEmpty(positionId)) {
			obj.put("POSITION_ID", positionId);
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
