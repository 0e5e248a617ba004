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

    public AppCommentReplyInfo getFeedback() {
        return feedback;
    }

    public void setFeedback(AppCommentReplyInfo feedback) {
        this.feedback = feedback;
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

    public void setReplyLevel(int replyLevel) {
        this.replyLevel = replyLevel;
    }

    public String getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(String replyUser) {
        this.replyUser = replyUser;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public int getCommenterAccount() {
        return commenterAccount;
    }

    public void setCommenterAccount(int commenterAccount) {
        this.commenterAccount = commenterAccount;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public Object getParentReply() {
        return parentReply;
    }

    public void setParentReply(Object parentReply) {
        this.parentReply = parentReply;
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
