package com.priravan.market.model;

import com.priravan.market.model.zhiyoo.ForumInfo;

/**
 * App entry with forum data. All fields stay 0, null or false until they are set, and there is no
 * validation.
 */
public class MultiForumAppInfo extends AppInfo {
    private int replyCount;
    private ForumInfo forumInfo;
    private int showType;
    private int appStyle;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    private boolean followed;

    /** The forum of a forum entry (item type 2). */
    public ForumInfo getForumInfo() {
        return forumInfo;
    }

    public void setForumInfo(ForumInfo forumInfo) {
        this.forumInfo = forumInfo;
    }

    /** 2 shows a follow button in place of the download button. */
    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /** Layout of an app entry; 4 has its own row type. */
    public int getAppStyle() {
        return appStyle;
    }

    public void setAppStyle(int appStyle) {
        this.appStyle = appStyle;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
