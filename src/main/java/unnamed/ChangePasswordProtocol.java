package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password ("USER_CHANGE_PASSWORD"): PASSWORD and NEW_PASSWORD.
 */
public class ChangePasswordProtocol extends BaseUserProtocol {
    private final String password;
    private final String newPassword;

    public ChangePasswordProtocol(Context context, CPInfo cpInfo, String password, String newPassword) {
        super(context, cpInfo);
        this.password = password;
        this.newPassword = newPassword;
    }

    @Override
    public String getKey() {
        return "USER_CHANGE_PASSWORD";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("PASSWORD", password);
        body.put("NEW_PASSWORD", newPassword);
    }
}
