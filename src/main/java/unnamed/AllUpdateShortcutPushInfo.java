package unnamed;

import com.priravan.market.model.AppInfo;

/**
 * A pushed offer of a desktop shortcut for updating apps: the app the shortcut opens, the time it
 * is valid in, the clean state it is made with and, for the update-count offer, the number of
 * updates it needs.
 */
public class AllUpdateShortcutPushInfo {
    private AppInfo appInfo;
    private long beginTime;
    private long endTime;
    private int cleanState;
    private int count;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCleanState() {
        return cleanState;
    }

    public void setCleanState(int cleanState) {
        this.cleanState = cleanState;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
