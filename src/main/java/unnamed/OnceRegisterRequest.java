package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account in one step, from the device alone ("USER_ONCE_REGISTER").
 */
public class OnceRegisterRequest extends BaseUserProtocol {

    public OnceRegisterRequest(Context context, CPInfo cpInfo) {
        super(context, cpInfo);
    }

    @Override
    public String getKey() {
        return "USER_ONCE_REGISTER";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
    }
}
