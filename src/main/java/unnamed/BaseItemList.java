/*
 * Keyed, paged list of items. Every accessor that touches the list creates it on demand, except
 * setItems and the null-checking reads count and getItemOrNull, so a fresh instance reads as empty
 * rather than failing. total and pageIndex are stored as given and never derived from the list.
 * Equality and hashCode follow the key alone (two null keys are equal), so lists with different
 * contents but the same key collide in sets and maps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BaseItemList<Item> extends BaseModel implements Countable<Item> {

    protected List<Item> items;

    protected int total;

    protected int pageIndex;

    protected String key;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }

        return items;
    }

    /**
     * Returns the item that was replaced, or null for an index outside the list, in which case
     * nothing changes.
     */
    public Item replaceItem(int index, Item replace) {
        if (items == null) {
            items = new ArrayList<Item>();
        }

        return index >= 0 && index < items.size() ? items.set(index, replace) : null;
    }

    public Item getItemAt(int index) {
        if (items == null) {
            items = new ArrayList<Item>();
        }

        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Skips null and items already present by equals. A non-negative pos inserts after that
     * position, so pos 2 puts the item at index 3. A negative pos is read as -pos - 1, so -1
     * inserts at 0 and -3 at 2. An index beyond the list size throws IndexOutOfBoundsException.
     */
    public void insertItem(Item item, int pos) {
        if (items == null) {
            items = new ArrayList<Item>();
        }

        if (item != null && !items.contains(item)) {
            if (pos < 0) {
                items.add(-pos - 1, item);
            } else {
                items.add(pos + 1, item);
            }
        }
    }

    public void addItem(Item item) {
        if (items == null) {
            items = new ArrayList<Item>();
        }

        items.add(item);
    }

    public void addAllItems(List<Item> newItems) {
        if (items == null) {
            items = new ArrayList<Item>();
        }

        // newItems must not be null, because addAll throws on null.
        items.addAll(newItems);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int count() {
        return items != null ? items.size() : 0;
    }

    /** Same as count; the group builders and adapters call it by these names. */
    public int size() {
        return count();
    }

    public int getItemCount() {
        return count();
    }

    /**
     * Unlike getItemAt, this does not create the list when it is null.
     */
    public Object getItemOrNull(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BaseItemList)) {
            return false;
        }
        Object otherKey = ((BaseItemList)obj).getKey();
        return key != null ? key.equals(otherKey) : otherKey == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

}
