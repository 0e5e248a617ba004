/*
 * Reports a clean operation under POST_CLEAN_OPERATION at version 2, with one required arg and two
 * optional ones. It reports true from isOfflineMode.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCleanOperation extends BaseRequest {

    public PostCleanOperation(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "POST_CLEAN_OPERATION";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        body.put("OPT", args[0]);
        // TYPE and FROM are positional. FROM is sent only when TYPE is also given, so two args
        // send OPT and TYPE, and three send all three.
        if (args.length > 1) {
            body.put("TYPE", args[1]);
            if (args.length > 2) {
                body.put("FROM", args[2]);
            }
        }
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

    @Override
    protected int getVersion() {
        return 2;
    }

}
