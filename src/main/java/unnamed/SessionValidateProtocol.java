package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that the stored session is still valid ("USER_SESSION_VALIDATE"): SID.
 */
public class SessionValidateProtocol extends BaseUserProtocol {

    public SessionValidateProtocol(Context context, CPInfo cpInfo) {
        super(context, cpInfo);
    }

    @Override
    public String getKey() {
        return "USER_SESSION_VALIDATE";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("SID", AppPreferenceStore.getInstance(context).getSid());
    }
}
