package com.priravan.market.model;

public class LaunchWebInfo extends LaunchBaseInfo {
    private int flags;
    private int userInfoMode;
    private long webId;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getUserInfoMode() {
        return userInfoMode;
    }

    public void setUserInfoMode(int userInfoMode) {
        this.userInfoMode = userInfoMode;
    }

    public long getWebId() {
        return webId;
    }

    public void setWebId(long webId) {
        this.webId = webId;
    }
}
