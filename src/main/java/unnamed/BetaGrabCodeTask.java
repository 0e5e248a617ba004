/*
 * Sends a beta-grab request carrying one ID. On code 200 it returns the reply through three
 * caller-supplied holders: the grab state goes into an AtomicInteger, and the activation code and
 * error message are appended to two StringBuilders.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢测申请接口
 */
public class BetaGrabCodeTask extends BaseRequest {

	public BetaGrabCodeTask(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "BETA_GRAB_CODE";
	}

	@Override
	protected JSONObject buildBody(JSONObject content, Object[] args)
			throws JSONException {
		content.put("ID", args[0]);

		return content;
	}

	@Override
	protected int handleBody(int errorCode, JSONObject responseData,
			Object[] args) throws JSONException {
		if (errorCode == 200) {
			// AtomicInteger output1, 
			// StringBuilder output2, 
			// StringBuilder output3
			AtomicInteger output1 = (AtomicInteger) args[0];
			StringBuilder output2 = (StringBuilder) args[1];
			
			output1.set(responseData.optInt("GRAB_STATE"));
			output2.append(responseData.optString("ACTIVATE_CODE"));
			((StringBuilder) args[2]).append(responseData.optString("ERROR_MSG", ""));
		}
		return errorCode;
	}

}
