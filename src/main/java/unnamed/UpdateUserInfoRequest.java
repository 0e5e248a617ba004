package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the nickname, mobile and QQ of the account ("USER_UPDATE_INFO").
 */
public class UpdateUserInfoRequest extends BaseUserProtocol {
    private final String nickName;
    private final String mobile;
    private final String qq;

    public UpdateUserInfoRequest(Context context, CPInfo cpInfo, String nickName, String mobile, String qq) {
        super(context, cpInfo);
        this.nickName = nickName;
        this.mobile = mobile;
        this.qq = qq;
    }

    @Override
    public String getKey() {
        return "USER_UPDATE_INFO";
    }

    @Override
    protected void putFields(JSONObject body) throws JSONException {
        body.put("SID", AppPreferenceStore.getInstance(context).getSid());
        body.put("NICK_NAME", nickName);
        body.put("MOBILE", mobile);
        body.put("QQ", qq);
    }
}
