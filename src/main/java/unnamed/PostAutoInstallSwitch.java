/*
 * Sends one SWITCH value under POST_AUTO_INSTALL_SWITCH, reports true from isOfflineMode and
 * returns the reply code unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAutoInstallSwitch extends BaseRequest {

    public PostAutoInstallSwitch(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "POST_AUTO_INSTALL_SWITCH";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // args[0] is required and is sent as given, whatever its type.
        body.put("SWITCH", args[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

    @Override
    protected boolean isOfflineMode() {
        return true;
    }

}
