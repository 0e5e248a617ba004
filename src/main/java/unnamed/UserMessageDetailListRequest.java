/*
 * Reuses the comment detail list request under the USER_MESSAGE_DETAIL_LIST key, with caching
 * turned off.
 */
package unnamed;

import android.content.Context;

/**
 * 请求对用户消息的评论列表
 */
public class UserMessageDetailListRequest extends SoftCommentDetailList {

    public UserMessageDetailListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_MESSAGE_DETAIL_LIST";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
