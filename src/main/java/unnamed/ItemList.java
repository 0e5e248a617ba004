/*
 * Adds a capacity value to BaseItemList; it is stored as given and not enforced here.
 */
package unnamed;

public class ItemList<Item> extends BaseItemList<Item> {

    private int capacity;

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

}
