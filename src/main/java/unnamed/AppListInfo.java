/*
 * Holds one page of AppEntry items for a list launch entry, with display settings that are only
 * stored here. The settings are page number, column count, display count and label color. The item
 * list starts empty, and addItem drops null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AppListInfo extends LaunchItemInfo {

    private List<AppEntry> items = new ArrayList<AppEntry>();

    /**
     * Starts at 1, so a fresh list reports the first page before setPageNum is called.
     */
    private int pageNum = 1;

    private int columnCount;

    private int displayCount;

    private int labelColor;

    /**
     * Returns null for a negative or too-large index instead of throwing; with 3 items, pos 3
     * gives null.
     */
    public AppEntry getItemAt(int pos) {
        return items != null && pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    public List<AppEntry> getItems() {
        return items;
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void addItem(AppEntry item) {
        if (item != null) {
            items.add(item);
        }
    }

}
