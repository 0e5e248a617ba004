package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;

/**
 * Row data carrying an app, a launch item, a title and a position; nothing here requires any of
 * them to be set.
 */
public class ListEntry {

    private AppInfo appInfo;

    private int position;

    private String title;

    private LaunchItemInfo item;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setItem(LaunchItemInfo item) {
        this.item = item;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public LaunchItemInfo getItem() {
        return item;
    }

    public String getTitle() {
        return title;
    }

    /** 0 for an app entry, 1 for a launch item entry (the parser sets one of the two). */
    public int getKind() {
        return appInfo != null ? 0 : 1;
    }

    public LaunchItemInfo getLaunchItem() {
        return item;
    }

    /**
     * Key the featured adapter dedupes by: the package name of the entry's app or of the banner's
     * app, else the launch item's title.
     */
    public String getKey() {
        if (appInfo != null) {
            return appInfo.getPackageName();
        }
        AppInfo app = null;
        if (item instanceof BannerInfo) {
            app = ((BannerInfo) item).getAppInfo();
        } else if (item instanceof BannerVideoInfo) {
            app = ((BannerVideoInfo) item).getAppInfo();
        }
        if (app != null) {
            return app.getPackageName();
        }
        return item != null ? item.getTitle() : title;
    }

}
