package unnamed;

/**
 * A game push about an app the user follows; its row in the game push list is [push id, 4, app
 * name, package name, icon url, type].
 */
public class FollowPushInfo {

    private final long pushId;
    private final String appName;
    private final String packageName;
    private final String iconUrl;
    private final int type;

    public FollowPushInfo(long pushId, String appName, String packageName, String iconUrl, int type) {
        this.pushId = pushId;
        this.appName = appName;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.type = type;
    }

    public long getPushId() { return pushId; }
    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public String getIconUrl() { return iconUrl; }
    public int getType() { return type; }
}
