package unnamed;

import com.priravan.market.model.AppInfo;
import java.util.List;

public class SubscribeBannerInfo {
    private int scrollOffset;
    private int layoutType;
    private List<AppInfo> apps;
    private List<ReservationItemInfo> items;

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public List<ReservationItemInfo> getItems() {
        return items;
    }

    public void setItems(List<ReservationItemInfo> items) {
        this.items = items;
    }
}
