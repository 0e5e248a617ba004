package com.priravan.market.model;

public class AppCommentReplyInfo extends AppCommentInfo {
    private AppCommentInfo comment;
    private AppCommentReplyInfo repliedTo;
    private AppCommentReplyInfo feedback;
    private AppCommentInfo parentComment;
    private int replyLevel;
    private String replyUser;
    private String commentContent;
    private String commenterName;
    private int commenterAccount;
    private String commentDate;
    private Object parentReply;
    private String summary;
    private String appName;
    private String subtitle;
    private AppCommentReplyInfo replyTo;

    public AppCommentInfo getComment() {
        return comment;
    }

    public void setComment(AppCommentInfo comment) {
        this.comment = comment;
    }

    public AppCommentReplyInfo getRepliedTo() {
        return repliedTo;
    }

    public void setRepliedTo(AppCommentReplyInfo repliedTo) {
        this.repliedTo = repliedTo;
    }

    public void setFeedback(AppCommentReplyInfo feedback) {
        this.feedback = feedback;
    }

    /** The reply this one answers, as the parsers set it through setFeedback. */
    public AppCommentReplyInfo getRepliedComment() {
        return feedback;
    }

    public AppCommentInfo getParentComment() {
        return parentComment;
    }

    public void setParentComment(AppCommentInfo parentComment) {
        this.parentComment = parentComment;
    }

    public int getReplyLevel() {
        return replyLevel;
    }

    public String getReplyUser() {
        return replyUser;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public int getCommenterAccount() {
        return commenterAccount;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public Object getParentReply() {
        return parentReply;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public AppCommentReplyInfo getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(AppCommentReplyInfo replyTo) {
        this.replyTo = replyTo;
    }

    public AppCommentReplyInfo() {
    }

    /** A reply to the given comment, which may be null. */
    public AppCommentReplyInfo(AppCommentInfo comment) {
        this.comment = comment;
    }
}
