/*
 * Models a banner entry in the launch data: display text and size, timing, level and priority,
 * plus the two possible click targets, an AppInfo or a LaunchBaseInfo link with its type and
 * extra. It also carries the image, gif and tag fields drawn on the banner. It keeps its own
 * timestamp field and overrides getTimestamp to read it, so setTimestamp and getTimestamp both
 * work on this class's copy rather than the superclass's.
 */
package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;

public class BannerInfo extends LaunchItemInfo {

    private long timestamp;

    /**
     * Title and subtitle start as empty strings, so their getters return non-null text unless a
     * setter stores null.
     */
    private String title = "";

    private String subtitle = "";

    private int width;

    private int height;

    private long duration;

    private int level;

    private int priority;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public int getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subTitle) {
        subtitle = subTitle;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /*
     * The banner as a single banner row shows it: type 1 offers an app, type 2 opens a link.
     */
    private int type;

    /**
     * appInfo and linkTarget are the two click targets that the type field chooses between.
     * setAppInfo writes the first; the link fields have getters only in this class.
     */
    private AppInfo appInfo;

    private LaunchBaseInfo linkTarget;

    private int linkType;

    private String linkExtra;

    private String iconUrl;

    private String bannerUrl;

    private String gifUrl;

    private String tagText;

    private int tagColor;

    /** What the user clicked last: the link target or the app. */
    private BaseModel clickedItem;

    /** Pairs with setTimestamp above, which writes this class's own field. */
    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public LaunchBaseInfo getLinkTarget() {
        return linkTarget;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getLinkExtra() {
        return linkExtra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getTagText() {
        return tagText;
    }

    public int getTagColor() {
        return tagColor;
    }

    /**
     * Stores the item as given and replaces the previous one; passing null clears it.
     */
    public void setClickedItem(BaseModel clickedItem) {
        this.clickedItem = clickedItem;
    }
}
