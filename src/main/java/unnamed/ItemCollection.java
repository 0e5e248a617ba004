/*
 * Groups TrashInfo items into a main list, a list of integer indexes and a secondary list. All
 * three lists exist from construction, and the add methods skip null arguments. The getters return
 * the live lists, so callers can also change them directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemCollection {

    private List<TrashInfo> items = new ArrayList<TrashInfo>();

    private List<Integer> indexes = new ArrayList<Integer>();

    private List<TrashInfo> secondaryItems = new ArrayList<TrashInfo>();

    public ItemCollection() {
    }

    public List<TrashInfo> getItems() {
        return items;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public List<TrashInfo> getSecondaryItems() {
        return secondaryItems;
    }

    public void addItem(TrashInfo item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addIndex(Integer index) {
        if (index != null) {
            indexes.add(index);
        }
    }

    public void addSecondaryItem(TrashInfo item) {
        if (item != null) {
            secondaryItems.add(item);
        }
    }

}
