package unnamed;

import com.priravan.market.model.AppInfo;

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

}
