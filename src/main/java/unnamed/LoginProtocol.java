package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the stored session ("USER_LOGIN_SID"): SID. {@link #execute} gives the account and
 * session as an AppDetailInfo result; {@link #fetch} gives the user as a LoginResult.
 */
public class LoginProtocol extends BaseUserProtocol {
    private boolean userResult;

    public LoginProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_LOGIN_SID";
    }

    /**
     * Sends the request; the result is then a LoginResult.
     */
    public int fetch() {
        userResult = true;
        return execute();
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("SID", AppPreferenceStore.getInstance(context).getSid());
    }

    @Override
    protected Object parseResult(JSONObject body) throws JSONException {
        if (userResult) {
            return fillLoginResult(body, new LoginResult());
        }
        return super.parseResult(body);
    }
}
