package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the login name of the account ("USER_UPDATE_LOGIN_NAME"): LOGIN_NAME.
 */
public class UpdateLoginNameRequest extends BaseUserProtocol {
    private final String loginName;

    public UpdateLoginNameRequest(Context context, CPInfo cpInfo, String loginName) {
        super(context, cpInfo);
        this.loginName = loginName;
    }

    @Override
    public String getKey() {
        return "USER_UPDATE_LOGIN_NAME";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("SID", AppPreferenceStore.getInstance(context).getSid());
        body.put("LOGIN_NAME", loginName);
    }
}
