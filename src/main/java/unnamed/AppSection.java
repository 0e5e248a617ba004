/*
 * Carries one titled section of a list: a position index, whether more entries exist beyond those
 * held, the section's apps and its sub-items. The constructors set only title and hasMore. So
 * index starts at 0, both lists stay null until their setters run, and hasMore cannot change after
 * construction.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

public class AppSection {
    private int index;

    private boolean hasMore;

    private List<AppInfo> apps;

    private List<SectionItem> subItems;

    private String title;

    public AppSection() {
    }

    public AppSection(String title) {
        this.title = title;
    }

    public AppSection(String title, boolean hasMore) {
        this.title = title;
        this.hasMore = hasMore;
    }

    public final int getIndex() {
        return index;
    }

    public final String getTitle() {
        return title;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final boolean isHasMore() {
        return hasMore;
    }

    public final List<AppInfo> getApps() {
        return apps;
    }

    public final void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public final List<SectionItem> getSubItems() {
        return subItems;
    }

    public final void setSubItems(List<SectionItem> subItems) {
        this.subItems = subItems;
    }
}
