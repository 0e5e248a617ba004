package com.tencent.tauth;

/** Stand-in for the QQ SDK: the app id that QQ calls are made for. */
public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
