package com.priravan.market.model;

/**
 * A game push about a new server of a game; its row in the game push list is [push id, 2, app
 * name, package name, icon url, new server id, server type (1 opened, 2 in test)].
 */
public class NewServerPushInfo {

    private final long pushId;
    private final String appName;
    private final String packageName;
    private final String iconUrl;
    private final long id;
    private final int serverType;

    public NewServerPushInfo(long pushId, String appName, String packageName, String iconUrl, long id, int serverType) {
        this.pushId = pushId;
        this.appName = appName;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.id = id;
        this.serverType = serverType;
    }

    public long getPushId() { return pushId; }
    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public String getIconUrl() { return iconUrl; }
    /** The new server's id, which the alarm ids are kept under. */
    public long getId() { return id; }
    public int getServerType() { return serverType; }
}
