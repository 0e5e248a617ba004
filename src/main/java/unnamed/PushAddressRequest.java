package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushAddressRequest extends BaseRequest {

	public PushAddressRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_PUSH_ADDR";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		body.put("LEVEL", parameters[0]);
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		// Runs whatever the state code is. Addresses are appended to the list in parameters[0].
		List<PushManager2.PushAddress> pushAddresses = (List<PushManager2.PushAddress>) parameters[0];
		parsePushAddresses(pushAddresses, body);
		return stateCode;
	}
	
	private void parsePushAddresses(List<PushManager2.PushAddress> pushAddresses, JSONObject json) {
		JSONArray dataArr = json.optJSONArray("DATA");
		if (dataArr != null) {
			for (int i = 0; i < dataArr.length(); i++) {
				JSONArray itemArray = dataArr.optJSONArray(i);
				// Positions 0 and 2 are strings and position 1 is an int. The constructor takes
				// them in the order 0, 2, 1.
				PushManager2.PushAddress pushAddress = new PushManager2.PushAddress(
						itemArray.optString(0), itemArray.optString(2),
						itemArray.optInt(1));
				pushAddresses.add(pushAddress);
			}
		}
	}

	@Override
	protected int getVersion() {
		return 1;
	}
}
