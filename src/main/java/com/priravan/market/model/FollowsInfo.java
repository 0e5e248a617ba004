package com.priravan.market.model;

import java.util.Set;

public class FollowsInfo extends AppInfo {
    private String adaptFlag;
    private String opText;
    private int newVersionCode;
    private String curVerCode;

    public String getAdaptFlag() {
        return adaptFlag;
    }

    public String getOpText() {
        return opText;
    }

    public void setOpText(String opText) {
        this.opText = opText;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getCurVerCode() {
        return curVerCode;
    }

    /** The key FollowItemView loads the icon under: the icon URL (a String, as its loader casts it). */
    public String getIconId() {
        return getIconUrl();
    }

    /** A follow record of the given app. */
    public static FollowsInfo fromAppInfo(AppInfo app) {
        FollowsInfo info = new FollowsInfo();
        info.setId(app.getAppId());
        info.setAppId(app.getAppId());
        info.setPackageName(app.getPackageName());
        info.setName(app.getName());
        info.setVersionName(app.getVersionName());
        info.setVersionCode(app.getVersionCode());
        info.setIconUrl(app.getIconUrl());
        info.setSize(app.getSize());
        return info;
    }

    /** Set when the last download of this app failed. */
    public boolean needsRetry() {
        return retryNeeded;
    }

    private boolean retryNeeded;
}
