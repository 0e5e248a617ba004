/*
 * Holds a single name for a launch entry; setName writes itemName, apart from BaseModel's name.
 */
package unnamed;

public class NameInfo extends LaunchItemInfo {

    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setName(String name) {
        this.itemName = name;
    }

}
