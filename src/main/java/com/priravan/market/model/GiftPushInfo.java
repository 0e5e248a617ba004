package com.priravan.market.model;

/**
 * A game push about a new gift of an app; its row in the game push list is [push id, 1, gift id,
 * gift name, app name, icon url].
 */
public class GiftPushInfo {

    private final long pushId;
    private final long giftId;
    private final String giftName;
    private final String appName;
    private final String iconUrl;

    public GiftPushInfo(long pushId, long giftId, String giftName, String appName, String iconUrl) {
        this.pushId = pushId;
        this.giftId = giftId;
        this.giftName = giftName;
        this.appName = appName;
        this.iconUrl = iconUrl;
    }

    public long getPushId() { return pushId; }
    public long getGiftId() { return giftId; }
    public String getGiftName() { return giftName; }
    public String getAppName() { return appName; }
    public String getIconUrl() { return iconUrl; }
}
