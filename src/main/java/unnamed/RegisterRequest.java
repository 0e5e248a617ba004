package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account ("USER_REGISTER"): message code, register type, invite code, account,
 * verify code and code type.
 */
public class RegisterRequest extends BaseUserProtocol {
    private final String messageCode;
    private final String registerType;
    private final String inviteCode;
    private final String account;
    private final String verifyCode;
    private final String codeType;

    public RegisterRequest(Context context, CPInfo cpInfo, String messageCode, String registerType, String inviteCode, String account, String verifyCode, String codeType) {
        super(context, cpInfo);
        this.messageCode = messageCode;
        this.registerType = registerType;
        this.inviteCode = inviteCode;
        this.account = account;
        this.verifyCode = verifyCode;
        this.codeType = codeType;
    }

    @Override
    public String getKey() {
        return "USER_REGISTER";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("MESSAGE_CODE", messageCode);
        body.put("REGISTER_TYPE", registerType);
        body.put("INVITE_CODE", inviteCode);
        body.put("ACCOUNT", account);
        body.put("VERIFY_CODE", verifyCode);
        body.put("CODE_TYPE", codeType);
    }
}
