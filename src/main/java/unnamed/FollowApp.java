/*
 * Sends a follow request carrying the ID, the package name and the follow type from args 0 to 2,
 * plus a fixed VERSION of 1.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注应用
 * 
 */
public class FollowApp extends AppBannerParser {

    public FollowApp(Context context) {
        super(context);
    }

    public String getKey() {
        return "FOLLOW_APP";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        body.put("ID", args[0]);
        body.put("PACKAGE_NAME", args[1]);
        body.put("VERSION", 1);
        body.put("FOLLOW_TYPE",args[2]);
        return body;
    }

    @Override
    protected int handleBody(int status, JSONObject resp, Object[] res) throws JSONException {
        // The reply body is not read; only the status is passed back.
        return status;
    }

}
