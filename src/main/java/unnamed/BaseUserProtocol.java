package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the account requests. Each sends the client's CP_ID and CP_KEY with its own fields
 * ({@link #putFields}); the answer's MSG is kept as the message, and a 200 answer is read into the
 * result by {@link #parseResult} (by default an AppDetailInfo holding ACCOUNT as its package name
 * and SID as its screenshot url, as the account code reads them).
 */
public abstract class BaseUserProtocol extends BaseRequest {

    protected final CPInfo cpInfo;
    private String message;
    private Object result;
    private boolean sent;

    public BaseUserProtocol(Context context, CPInfo cpInfo) {
        super(context);
        this.cpInfo = cpInfo;
    }

    public BaseUserProtocol(Context context) {
        this(context, AccountManager2.getCpInfo());
    }

    protected abstract void putFields(JSONObject body) throws JSONException;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    /**
     * The code of this request; sends it first when it has not been sent yet.
     */
    public int getErrorCode() {
        if (!sent) {
            return execute();
        }
        return getStatusCode();
    }

    /**
     * Same as {@link #getMessage}.
     */
    public String getErrorMessage() {
        return message;
    }

    @Override
    public int sendRequest(boolean cached) {
        sent = true;
        return super.sendRequest(cached);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        if (cpInfo != null) {
            body.put("CP_ID", cpInfo.getCpId());
            body.put("CP_KEY", cpInfo.getCpKey());
        }
        putFields(body);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body == null) {
            return code;
        }
        message = body.optString("MSG", null);
        if (code == 200) {
            result = parseResult(body);
        }
        return code;
    }

    protected Object parseResult(JSONObject body) throws JSONException {
        AppDetailInfo info = new AppDetailInfo();
        info.setPackageName(body.optString("ACCOUNT"));
        info.setScreenshotUrl(body.optString("SID"));
        return info;
    }

    /**
     * Reads the user fields of an answer into the given LoginResult, and keeps whether the account
     * may change its user name.
     */
    protected LoginResult fillLoginResult(JSONObject body, LoginResult result) {
        result.setUid(body.optString("UID"));
        result.setUserToken(body.optString("USER_TOKEN"));
        result.setThirdLoginType(body.optInt("THIRD_LOGIN_TYPE"));
        result.setAccount(body.optString("ACCOUNT"));
        result.setUserName(body.optString("USER_NAME"));
        AppPreferenceStore.getInstance(context).setCanUpdateAccount(body.optInt("CANUPDATE_ACCOUNT") == 1);
        if (body.has("PASSWORD")) {
            result.setPassword(body.optString("PASSWORD"));
        }
        return result;
    }
}
