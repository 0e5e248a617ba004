/*
 * Submits a star rating for an item, sending the rating, the item ID, the local version code and
 * name, and the MAC address from AppPreferenceStore. The response body is never read.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkGradeRequest extends BaseRequest {

	public MarkGradeRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SOFT_MARK_GRADE";
	}

	@Override
	protected JSONObject buildBody(JSONObject jsonObject, Object[] args)
			throws JSONException {
		jsonObject.put("SOFT_STAR", args[0]);
		jsonObject.put("ID", args[1]);
		jsonObject.put("LOCAL_VCODE", args[2]);
		jsonObject.put("LOCAL_VNAME", args[3]);
		AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(context);
		jsonObject.put("MAC", appPreferenceStore.getMacAddress());
		return jsonObject;
	}

	@Override
	protected int handleBody(int key, JSONObject jsonObject, Object[] args)
			throws JSONException {


		// Every status, including errors, is returned exactly as received.
		return key;
	}

}
