/*
 * Holds one row of cooperation video items together with a single-column flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CooperateVideoLineInfo {

    private int singleColumn;

    private List<CooperateVideoItemInfo> items;

    public CooperateVideoLineInfo() {
        // The list is created here and never replaced, so getItems never returns null.
        items = new ArrayList<CooperateVideoItemInfo>();
    }

    public int getSingleColumn() {
        return singleColumn;
    }

    public List<CooperateVideoItemInfo> getItems() {
        return items;
    }

    public void setSingleColumn(int isSingleColum) {
        singleColumn = isSingleColum;
    }

    /**
     * Null items are dropped, so this method never adds null; duplicates are kept.
     */
    public void addItem(CooperateVideoItemInfo item) {
        if (item != null) {
            items.add(item);
        }
    }

    @Override
    public String toString() {
        return "CooperateVideoLineInfo [isSingleColum=" + singleColumn + ", items=" + items + "]";
    }

}
