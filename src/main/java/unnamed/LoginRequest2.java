package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the stored session ({@link LoginProtocol}) and keeps the user it gives for the
 * rest of the run, so a screen that needs a login sends it only once.
 */
public class LoginRequest2 extends LoginProtocol {
    private static volatile LoginResult cachedLogin;

    public LoginRequest2(Context context) {
        super(context);
    }

    /**
     * The user of the last successful login, or null before one.
     */
    public static LoginResult getCachedLogin() {
        return cachedLogin;
    }

    @Override
    protected Object parseResult(JSONObject body) throws JSONException {
        LoginResult result = fillLoginResult(body, new LoginResult());
        cachedLogin = result;
        return result;
    }
}
