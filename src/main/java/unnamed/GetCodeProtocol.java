package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a verification code by SMS ("USER_GET_CODE"): TELEPHONE, ENCRYPT_PID, COUNTRY and
 * PASSWORD. The result is the answer's CODE_MSG text.
 */
public class GetCodeProtocol extends BaseUserProtocol {
    private final String telephone;
    private final String encryptPid;
    private final String country;
    private final String password;

    public GetCodeProtocol(Context context, CPInfo cpInfo, String telephone, String encryptPid, String country, String password) {
        super(context, cpInfo);
        this.telephone = telephone;
        this.encryptPid = encryptPid;
        this.country = country;
        this.password = password;
    }

    @Override
    public String getKey() {
        return "USER_GET_CODE";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("TELEPHONE", telephone);
        body.put("ENCRYPT_PID", encryptPid);
        body.put("COUNTRY", country);
        body.put("PASSWORD", password);
    }

    @Override
    protected Object parseResult(JSONObject body) {
        return body.optString("CODE_MSG");
    }
}
