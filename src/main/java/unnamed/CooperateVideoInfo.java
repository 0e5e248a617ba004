package unnamed;

import java.util.List;

public class CooperateVideoInfo extends CooperateItemInfo {

    private int position;
    private List<String> tags;
    private String tag;
    private String caption;

    public int getPosition() {
        return position;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the stored list reference, so caller changes show up here; null until setTags.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getCaption() {
        return caption;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

}
