package com.priravan.market.model;

public class SubjectDetailCommentReplyInfo extends AppCommentReplyInfo {
    private SubjectInfoNew subject;
    private int sourceType;
    private int targetType;
    private AppInfo app;

    public SubjectInfoNew getSubject() {
        return subject;
    }

    public void setSubject(SubjectInfoNew subject) {
        this.subject = subject;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getTargetType() {
        return targetType;
    }

    public AppInfo getApp() {
        return app;
    }

    public SubjectDetailCommentReplyInfo() {
    }

    /** A reply to the given comment, which may be null. */
    public SubjectDetailCommentReplyInfo(AppCommentInfo comment) {
        super(comment);
    }
}
