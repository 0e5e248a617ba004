package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with account and password ("USER_LOGIN"), given to the constructor or to
 * {@link #setParams}; the server id goes along when known. The answer's user fields also fill the
 * LoginResult given to {@link #setTarget}.
 */
public class LoginRequest extends BaseUserProtocol {
    private String account;
    private String password;
    private String serverId;
    private LoginResult target;

    public LoginRequest(Context context, CPInfo cpInfo, String account, String password, String serverId) {
        super(context, cpInfo);
        this.account = account;
        this.password = password;
        this.serverId = serverId;
    }

    public LoginRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_LOGIN";
    }

    /**
     * Account and password.
     */
    @Override
    public LoginRequest setParams(Object... input) {
        account = (String) input[0];
        password = (String) input[1];
        return this;
    }

    public BaseRequest setTarget(LoginResult target) {
        this.target = target;
        return this;
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("ACCOUNT", account);
        body.put("PASSWORD", password);
        if (serverId != null) {
            body.put("SERVER_ID", serverId);
        }
    }

    @Override
    protected Object parseResult(JSONObject body) throws JSONException {
        if (target != null) {
            fillLoginResult(body, target);
        }
        return super.parseResult(body);
    }
}
