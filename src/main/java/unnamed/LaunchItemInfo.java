/*
 * Base for launch entries built from server rows. It adds to BaseModel a title, size, level,
 * position, timestamp and count, a local path, selection, rank and display fields. getType returns
 * level, and getBaseLaunchInfo and setBaseLaunchInfo route to BaseModel's launch info. Equality
 * follows position alone when both sides are LaunchItemInfo, so two entries at the same position
 * are equal whatever their subclass or content.
 */
package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;

public class LaunchItemInfo extends BaseModel {

    protected String title;

    protected long size;

    protected int level;

    protected int position;

    protected long timestamp;

    protected int count;

    private String localPath;

    private boolean selected;

    /**
     * Starts at -1 rather than 0.
     */
    private int rank = -1;

    private String remark;

    /** Display style the server gives a banner entry. */
    private int displayType;

    /** The banner's headline text, as the banner parser reads it. */
    private String headline;

    /** The app of this entry whose action button was tapped last. */
    private AppInfo selectedApp;

    public String getTitle() {
        return title;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Returns the same object as getLaunchInfo.
     */
    public LaunchBaseInfo getBaseLaunchInfo() {
        return getLaunchInfo();
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The banner type: the first field of a banner row, by which AppBannerParser picks the parser
     * and which it keeps as level.
     */
    public int getType() {
        return level;
    }

    public int getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setSelectedApp(AppInfo selectedApp) {
        this.selectedApp = selectedApp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setBaseLaunchInfo(LaunchBaseInfo launchInfo) {
        setLaunchInfo(launchInfo);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    @Override
	public String toString() {
		// Comma-joined level, position, local path and title; level 2, position 5, no path and
		// title Top print as 2,5,null,Top.
		return level + "," + position + "," + localPath + "," + title;
	}
    
    @Override
	public boolean equals(Object o) {
    	// Compares position only, so entries at position 3 with different titles are equal. Any
    	// other type, null included, compares false, because it cannot be this object.
    	if (o instanceof LaunchItemInfo) {
    		return position == ((LaunchItemInfo)o).position;
    	} else {
    		return this == o;
    	}
	}
}
