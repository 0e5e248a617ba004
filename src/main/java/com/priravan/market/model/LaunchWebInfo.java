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

    public long getWebId() {
        return webId;
    }
}
