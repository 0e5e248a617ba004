package com.priravan.market.model;

import android.os.Parcel;

import unnamed.PushInfo;

/**
 * A bulletin: a push shown as a dialog whose button leads, by action type, to an app (1), a
 * subject (2), an activity page (3) or a web page (4).
 */
public class BulletinPushInfo extends PushInfo {

    private int displayType;
    private String titleArg;
    private String buttonText;
    private int actionType;
    private long subjectId;
    private String subjectTitle;
    private int listPosition;
    private long actionId;
    private String actionName;
    private String actionUrl;
    private String webUrl;
    private String webName;
    private int webType;

    public BulletinPushInfo() {
    }

    /** 5 shows the content as a web page, any other value as text. */
    public int getDisplayType() { return displayType; }
    public void setDisplayType(int displayType) { this.displayType = displayType; }
    public String getTitleArg() { return titleArg; }
    public void setTitleArg(String titleArg) { this.titleArg = titleArg; }
    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public long getSubjectId() { return subjectId; }
    public void setSubjectId(long subjectId) { this.subjectId = subjectId; }
    public String getSubjectTitle() { return subjectTitle; }
    public void setSubjectTitle(String subjectTitle) { this.subjectTitle = subjectTitle; }
    public int getListPosition() { return listPosition; }
    public void setListPosition(int listPosition) { this.listPosition = listPosition; }
    public long getActionId() { return actionId; }
    public void setActionId(long actionId) { this.actionId = actionId; }
    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getActionUrl() { return actionUrl; }
    public void setActionUrl(String actionUrl) { this.actionUrl = actionUrl; }
    public String getWebUrl() { return webUrl; }
    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
    public String getWebName() { return webName; }
    public void setWebName(String webName) { this.webName = webName; }
    /** The open mode of the web page. */
    public int getWebType() { return webType; }
    public void setWebType(int webType) { this.webType = webType; }

    /** The text that names this push in statistics. */
    public String getPushInfo() {
        return getPushInfoText();
    }

    @Override
    protected void writeFields(Parcel dest) {
        super.writeFields(dest);
        dest.writeInt(displayType);
        dest.writeString(titleArg);
        dest.writeString(buttonText);
        dest.writeInt(actionType);
        dest.writeLong(subjectId);
        dest.writeString(subjectTitle);
        dest.writeInt(listPosition);
        dest.writeLong(actionId);
        dest.writeString(actionName);
        dest.writeString(actionUrl);
        dest.writeString(webUrl);
        dest.writeString(webName);
        dest.writeInt(webType);
    }

    @Override
    protected void readFields(Parcel in) {
        super.readFields(in);
        displayType = in.readInt();
        titleArg = in.readString();
        buttonText = in.readString();
        actionType = in.readInt();
        subjectId = in.readLong();
        subjectTitle = in.readString();
        listPosition = in.readInt();
        actionId = in.readLong();
        actionName = in.readString();
        actionUrl = in.readString();
        webUrl = in.readString();
        webName = in.readString();
        webType = in.readInt();
    }
}
