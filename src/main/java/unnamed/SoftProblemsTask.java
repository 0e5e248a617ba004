/*
 * Reports a software problem by sending an ID with a problem value, and returns the reply code
 * without reading the body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件问题接口
 */
public class SoftProblemsTask extends BaseRequest {

	public SoftProblemsTask(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SOFT_PROBLEMS";
	}

	@Override
	protected JSONObject buildBody(JSONObject content, Object[] args)
			throws JSONException {
		// Both args must be present; an array with fewer than two elements throws
		// ArrayIndexOutOfBoundsException.
		content.put("ID",args[0]);
		content.put("SOFT_PROBLEMS_VALUE", args[1]);

		return content;
	}

	@Override
	protected int handleBody(int errorCode, JSONObject responseData,
			Object[] args) throws JSONException {
		return errorCode;
	}

}
