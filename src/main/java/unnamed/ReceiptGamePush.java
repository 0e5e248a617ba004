/*
 * Sends a RECEIPT_GAME_PUSH receipt carrying three id lists, each holding at most one id from the
 * input. A single instance is created lazily by the static accessor and reused, and the response
 * is not read beyond its status.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptGamePush extends BaseRequest {
	
	private static ReceiptGamePush receiptPush ;

	private ReceiptGamePush(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "RECEIPT_GAME_PUSH";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

	public static ReceiptGamePush clearUserData(Context context) {
		// Only the first call's context is used; later calls return the same instance whatever
		// context they pass.
		if (null == receiptPush) {
			receiptPush = new ReceiptGamePush(context);
		}
		return receiptPush ;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input)
			throws JSONException {

		JSONArray nsid = new JSONArray();
		if (input != null && input.length >= 1) {
			long v = (Long) input[0];
			// Long.MIN_VALUE + 1 is treated as no id and leaves the array empty; a missing input
			// slot also gives an empty array.
			if (v != -9223372036854775807L) {
				nsid.put(v);
			}
		}
		obj.put("NSID", nsid);
		
		JSONArray giftid = new JSONArray();
		if (input != null && input.length >= 2) {
			long v = (Long) input[1];
			if (v != -9223372036854775807L) {
				giftid.put(v);
			}
		}
		obj.put("GIFTID", giftid);
		
		JSONArray actionid = new JSONArray();
		if (input != null && input.length >= 3) {
			long v = (Long) input[2];
			if (v != -9223372036854775807L) {
				actionid.put(v);
			}
		}
		obj.put("ACTIONID ", actionid);

		return obj;
	}

	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		return status;
	}

}
