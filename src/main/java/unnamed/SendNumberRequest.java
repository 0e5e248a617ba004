package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNumberRequest extends BaseRequest {

	public SendNumberRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_SEND_NUMBER";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		body.put("IMSI", AppPreferenceStore.getInstance(context).loadImsi(true));
		body.put("TYPE", 1);
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		// Returns the body's STATE field, not the HTTP code, and 0 when HTTP is not 200.
		// parameters[0] is filled only when STATE is 200.
		int state = 0;
		if (stateCode == HttpURLConnection.HTTP_OK) {
			state = body.optInt("STATE");
			if (state == HttpURLConnection.HTTP_OK) {
				SmsSendInfo info = (SmsSendInfo) parameters[0];
				info.setDestAddress(body.optString("DEST_ADDRESS"));
				info.setContent(body.optString("CONTENT"));
				info.setSendTimes(body.optInt("SEND_TIMES"));
				info.setInterval(body.optInt("INTERVAL"));
			}
		}
		return state;
	}

}
