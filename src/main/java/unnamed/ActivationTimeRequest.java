/*
 * Fetches an activation timestamp. The request asks for it only while the stored value is zero,
 * and the reply stores any positive value it gets back, so later requests stop asking.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationTimeRequest extends BaseRequest {

    public ActivationTimeRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_ACTIVATION_TIME";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        // A stored value of zero means no timestamp has been saved yet, so REQ_ATC_TMS asks the
        // server to send one.
        if (AppPreferenceStore.getInstance(context).getActTms() == 0)
            body.put("REQ_ATC_TMS", 1);
        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        if (resBody != null) {
            // A missing, zero or negative ATC_TMS leaves the stored value unchanged.
            if (resBody.optLong("ATC_TMS", 0L) > 0)
                AppPreferenceStore.getInstance(context).setActTms(resBody.optLong("ATC_TMS"));
        }
        return resCode;
    }
}
