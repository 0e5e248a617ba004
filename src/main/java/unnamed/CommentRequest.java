package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comment request under another name; see {@link CommentReplyRequest}.
 */
public class CommentRequest extends CommentReplyRequest {

    public CommentRequest(Context context) {
        super(context);
    }
}
