package unnamed;

import com.priravan.market.model.AppInfo;
import java.util.List;

public class CategoryInfo2 {
    private int index;
    private List<AppInfo> apps;
    private List<BannerEntry> subItems;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public void setSubItems(List<BannerEntry> subItems) {
        this.subItems = subItems;
    }

    private final String id;

    private final boolean filter;

    /** A block of the home page; with filter set, apps installed at this version or newer are left out. */
    public CategoryInfo2(String id, boolean filter) {
        this.id = id;
        this.filter = filter;
    }

    public String getId() {
        return id;
    }
}
