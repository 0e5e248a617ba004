package com.priravan.market.model;

import android.content.Context;
import android.os.Build;
import unnamed.BaseTitleInfo;
import unnamed.LaunchItemInfo;
import unnamed.NameInfo;
import unnamed.PageInfo;

public class SubjectDetailCommentInfo extends AppCommentInfo {
    private SubjectInfoNew subject;
    private int sourceType;
    private int commentType;
    private SubjectInfoNew subjectInfo;
    private boolean hasTitleInfo;
    private BaseTitleInfo titleInfo;
    private int targetType;
    private AppInfo appInfo;
    private SubjectInfoNew targetSubject;
    /** 1 an app, 2 a banner or text, 3 a comment: what the parsers build without a type is a comment. */
    private int itemType = 3;
    private LaunchItemInfo launchInfo;

    public void setSubject(SubjectInfoNew subject) {
        this.subject = subject;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public SubjectInfoNew getSubjectInfo() {
        return subjectInfo;
    }

    public void setSubjectInfo(SubjectInfoNew subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public void setHasTitleInfo(boolean hasTitleInfo) {
        this.hasTitleInfo = hasTitleInfo;
    }

    public void setTitleInfo(BaseTitleInfo titleInfo) {
        this.titleInfo = titleInfo;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /** True when the comment carries a linked app or subject (title info). */
    public boolean isAppRelated() {
        return hasTitleInfo;
    }

    /** The linked target's type: 1 app, 2 subject. */
    public int getRelatedType() {
        return targetType;
    }

    public BaseTitleInfo getSubjectExtra() {
        return titleInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public SubjectInfoNew getTargetSubject() {
        return targetSubject;
    }

    public void setTargetSubject(SubjectInfoNew targetSubject) {
        this.targetSubject = targetSubject;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** An image or a text of the subject is the item's launch info, which the list shows. */
    public void setPageInfo(PageInfo pageInfo) {
        this.launchInfo = pageInfo;
    }

    public void setNameInfo(NameInfo nameInfo) {
        this.launchInfo = nameInfo;
    }

    /** The section a comment of the all-talk list shows in: its title info, typed by target. */
    public BaseTitleInfo getSection() {
        return titleInfo;
    }

    public LaunchItemInfo getLaunchInfo() {
        return launchInfo;
    }

    public void setLaunchInfo(LaunchItemInfo launchInfo) {
        this.launchInfo = launchInfo;
    }

    /** The link the comment carries: its title info. */
    public BaseTitleInfo getLinkInfo() {
        return titleInfo;
    }

    /** A comment the user has just written on a subject, to show before the list reloads. */
    public static SubjectDetailCommentInfo create(Context context, String content, SubjectInfoNew subject, boolean reply) {
        SubjectDetailCommentInfo info = new SubjectDetailCommentInfo();
        fill(info, content, reply);
        info.setSubject(subject);
        return info;
    }

    /** A comment the user has just written on an app, to show before the list reloads. */
    public static SubjectDetailCommentInfo create(Context context, String content, AppInfo app, boolean reply) {
        SubjectDetailCommentInfo info = new SubjectDetailCommentInfo();
        fill(info, content, reply);
        info.setAppInfo(app);
        info.setPackageName(app == null ? null : app.getPackageName());
        return info;
    }

    private static void fill(SubjectDetailCommentInfo info, String content, boolean reply) {
        info.setContent(content);
        info.setDevice(Build.MODEL);
        info.setCommentTime(String.valueOf(System.currentTimeMillis()));
        info.setReplied(reply);
    }
}
