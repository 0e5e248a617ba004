package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfoRequest extends BaseRequest {

	public ExtraInfoRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		body.put("TYPE", parameters[0]);
		body.put("EXTRA_ID", parameters[1]);
		body.put("COOPERATION", parameters[2]);
		body.put("IS_INIT_INSTALL_MARKET", parameters[3]); // 是否初次安装市场
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		// parameters[0] must be a StringBuilder. It is emptied and then filled with the INFO
		// object's text, which reads "null" when INFO is absent.
		if (body != null) {
			JSONObject extraObj = body.optJSONObject("INFO");
			StringBuilder strExtra = (StringBuilder) parameters[0];
			strExtra.setLength(0);
			strExtra.append(extraObj);
		}
		return stateCode;
	}

	@Override
	public String getKey() {
		return "GET_EXTRA_INFO";
	}
}
