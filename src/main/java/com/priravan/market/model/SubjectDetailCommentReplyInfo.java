package com.priravan.market.model;

import unnamed.BaseTitleInfo;

public class SubjectDetailCommentReplyInfo extends AppCommentReplyInfo {
    private SubjectInfoNew subject;
    private int sourceType;
    private int targetType;
    private AppInfo app;
    private boolean appRelated;
    private BaseTitleInfo subjectExtra;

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

    public void setAppInfo(AppInfo app) {
        this.app = app;
    }

    public boolean isAppRelated() {
        return appRelated;
    }

    public void setAppRelated(boolean appRelated) {
        this.appRelated = appRelated;
    }

    /** The linked target's type: 1 app, 2 subject. */
    public int getRelatedType() {
        return targetType;
    }

    public void setRelatedType(int relatedType) {
        this.targetType = relatedType;
    }

    public BaseTitleInfo getSubjectExtra() {
        return subjectExtra;
    }

    public void setSubjectExtra(BaseTitleInfo subjectExtra) {
        this.subjectExtra = subjectExtra;
    }

    public SubjectDetailCommentReplyInfo() {
    }

    /** A reply to the given comment, which may be null. */
    public SubjectDetailCommentReplyInfo(AppCommentInfo comment) {
        super(comment);
    }
}
