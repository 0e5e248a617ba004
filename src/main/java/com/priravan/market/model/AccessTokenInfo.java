package com.priravan.market.model;

/**
 * A Weibo access token as the app keeps it: user id, token, its lifetime and when it was saved.
 */
public class AccessTokenInfo {
    private long saveTime;
    private String token;
    private long expiresTime;
    private String uid;

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /** The same time as getSaveTime. */
    public long getStartTime() {
        return saveTime;
    }

    public void setStartTime(long startTime) {
        this.saveTime = startTime;
    }

    /** The same time as getSaveTime. */
    public long getSavedTime() {
        return saveTime;
    }

    public void setSavedTime(long savedTime) {
        this.saveTime = savedTime;
    }

    /** The same time as getSaveTime. */
    public long getLastTime() {
        return saveTime;
    }

    public void setLastTime(long lastTime) {
        this.saveTime = lastTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /** The same value as getExpiresTime. */
    public long getExpiresIn() {
        return expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
