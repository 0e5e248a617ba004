/*
 * Heads one group on the clean screen: a title, its CleanPhoneInfo entries, a total size, and
 * selection and display flags. count returns 0 when no list is set. The second-name accessors
 * write the same fields as the main ones: setChecked pairs with setAllSelected, setSize with
 * setTotalSize and setInfos with setItems. setPartialSelected changes what isExpanded returns.
 */
package unnamed;

import java.util.List;

public class CleanSummary implements Countable<CleanPhoneInfo> {

    private String title;

    private List<CleanPhoneInfo> items;

    /**
     * Stored as given; never computed from the items.
     */
    private long totalSize;

    private boolean expanded;

    /**
     * All three flags start false until their setters run.
     */
    protected boolean allSelected = false;
    
    protected boolean cacheOnly = false;
    
    protected boolean systemIncluded = false;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CleanPhoneInfo> getItems() {
        return items;
    }

    public void setItems(List<CleanPhoneInfo> items) {
        this.items = items;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    public void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

    /**
     * The clean screen's names for the same state: infos are the items, size is the total size,
     * checked is the allSelected flag and partialSelected the expanded flag (see
     * SelectableGroupAdapter), and loaded is kept in systemIncluded.
     */
    public List<CleanPhoneInfo> getInfos() {
        return items;
    }

    public void setInfos(List<CleanPhoneInfo> infos) {
        this.items = infos;
    }

    public long getSize() {
        return totalSize;
    }

    public void setSize(long size) {
        this.totalSize = size;
    }

    public boolean isChecked() {
        return allSelected;
    }

    public void setChecked(boolean checked) {
        this.allSelected = checked;
    }

    public void setPartialSelected(boolean partialSelected) {
        this.expanded = partialSelected;
    }

    public void setLoaded(boolean loaded) {
        this.systemIncluded = loaded;
    }

    @Override
    public int count() {
        // Counts the entries in the list, so a group built with no list reports 0 rather than
        // throwing.
        return items != null ? items.size() : 0;
    }
}
