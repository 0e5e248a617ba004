/*
 * Sends four positional launch-result fields under POST_LAUNCH_RESULT and returns the reply code
 * unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLaunchResult extends BaseRequest {

    public PostLaunchResult(Context context, String tag) {
        // The tag is passed on to the BaseRequest constructor.
        super(context, tag);
    }

    @Override
    public String getKey() {
        return "POST_LAUNCH_RESULT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // Needs at least four args, in key order; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        body.put("FLAG", args[0]);
        body.put("FROM_TYPE", args[1]);
        body.put("ID", args[2]);
        body.put("COOPERATION", args[3]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
