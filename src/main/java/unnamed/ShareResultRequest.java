/*
 * Sends a "SHARE_RESULT" request from four positional arguments: type, id, a passthrough JSON
 * object and share type. It copies the response's DATA_PASSTHROUGH object into a CommentResult
 * passed as output[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareResultRequest extends BaseRequest {
    public ShareResultRequest(Context ctx) {
        super(ctx);
    }

    @Override
    public String getKey() {
        return "SHARE_RESULT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object... args) throws JSONException {
        body.put("TYPE", args[0]);
        body.put("ID", args[1]);
        // args[2] must be a JSONObject or null, otherwise the cast throws.
        body.put("PASSTHROUGH", (JSONObject) args[2]);
        body.put("SHARE_TYPE", args[3]);
        return body;
    }

    @Override
    protected int handleBody(int ec, JSONObject bodyObj, Object... output) throws JSONException {
        JSONObject resultPassthrough;
        // Any missing piece skips the copy; ec is returned unchanged on both paths.
        if (bodyObj == null || output == null || output.length <= 0 || (resultPassthrough = bodyObj.optJSONObject("DATA_PASSTHROUGH")) == null || !(output[0] instanceof CommentResult)) {
            return ec;
        }
        CommentResult result = (CommentResult) output[0];
        result.setPassthrough(resultPassthrough);
        return ec;
    }
}
