/*
 * Reports a text description of a failure together with the device identifier from preferences,
 * and ignores the body of the reply. isReady returns false; the base request decides what that
 * means for sending.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MkdirFailureReport extends BaseRequest {
	public MkdirFailureReport(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
		// args[0] must be a String. It is sent as INFO.
		String info = (String) args[0];
		reqContent.put("DEVICEID", AppPreferenceStore.getInstance(context).getImeiOrDefault());
		reqContent.put("INFO", info);
		return reqContent;
	}

	@Override
	protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
		return status;
	}

	@Override
    public boolean isReady() {
		return false;
    }

    @Override
    public String getKey() {
        return "MKDIR_FAILURE_REPORT";
    }

}
