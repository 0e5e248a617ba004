package unnamed;

import com.priravan.market.model.AppUpdateInfo;

/**
 * A section of the update list: its title and its type (1 recommended, 2 normal, 3 ignored).
 */
public class UpdateSection extends BaseItemList<AppUpdateInfo> {
    private String title;
    private int sectionType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }
}
