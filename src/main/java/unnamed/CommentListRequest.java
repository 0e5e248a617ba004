package unnamed;

import android.content.Context;

/**
 * The user's forum replies ("USER_COMMENT_LIST"): the same input and rows as PostListRequest.
 */
public class CommentListRequest extends PostListRequest {

    public CommentListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_COMMENT_LIST";
    }
}
