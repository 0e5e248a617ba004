package com.priravan.market.model;

import com.priravan.market.model.zhiyoo.ForumInfo;

/**
 * App entry with forum data. All fields stay 0, null or false until they are set, and there is no
 * validation.
 */
public class MultiForumAppInfo extends AppInfo {
    private int replyCount;
    private ForumInfo forum;
    private int forumType;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    private boolean followed;

    public ForumInfo getForum() {
        return forum;
    }

    public void setForum(ForumInfo forum) {
        this.forum = forum;
    }

    public int getForumType() {
        return forumType;
    }

    public void setForumType(int forumType) {
        this.forumType = forumType;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
