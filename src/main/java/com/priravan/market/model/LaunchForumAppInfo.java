/*
 * Adds a forum name, icon and type to the LaunchBaseInfo fields through plain getters and setters
 * that store values as given.
 */
package com.priravan.market.model;

//发帖时应用相关信息
public class LaunchForumAppInfo extends LaunchBaseInfo {
    //论坛名称
    private String forumName;
    //论坛图片
    private String forumIcon;
    //论坛类型
    private int forumType;

    public String getForumName() {
        return forumName;
    }

    /**
     * Null is stored as is; nothing here checks it.
     */
    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumIcon() {
        return forumIcon;
    }

    public void setForumIcon(String forumIcon) {
        this.forumIcon = forumIcon;
    }

    public int getForumType() {
        return forumType;
    }

    public void setForumType(int forumType) {
        this.forumType = forumType;
    }
}
