package com.priravan.market.model;

import android.os.Parcel;

import unnamed.PushInfo;

/**
 * A push about an activity (an event page): its notification opens the activity's web page.
 */
public class ActionPushInfo extends PushInfo {

    private long actionId;
    private String actionName;
    private String actionUrl;

    public ActionPushInfo() {
    }

    public long getActionId() { return actionId; }
    public void setActionId(long actionId) { this.actionId = actionId; }
    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getActionUrl() { return actionUrl; }
    public void setActionUrl(String actionUrl) { this.actionUrl = actionUrl; }

    @Override
    protected void writeFields(Parcel dest) {
        super.writeFields(dest);
        dest.writeLong(actionId);
        dest.writeString(actionName);
        dest.writeString(actionUrl);
    }

    @Override
    protected void readFields(Parcel in) {
        super.readFields(in);
        actionId = in.readLong();
        actionName = in.readString();
        actionUrl = in.readString();
    }
}
