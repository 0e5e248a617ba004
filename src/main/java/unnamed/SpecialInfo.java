/*
 * Holds a named special entry with a subtitle and a list of AppGroup items. setName writes
 * specialName, not BaseModel's name, and the list is kept by reference.
 */
package unnamed;

import java.util.List;

public class SpecialInfo extends LaunchItemInfo {

    private String specialName;

    private String subtitle;

    private List<AppGroup> items;

    public String getSpecialName() {
        return specialName;
    }

    public void setName(String name) {
        this.specialName = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setItems(List<AppGroup> items) {
        this.items = items;
    }

}
