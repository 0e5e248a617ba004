package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class LaunchInfo extends LaunchBaseInfo {
    private String iconUrl;
    private String description;
    private long endTime;
    private String tag;
    private String activityName;
    private int status;
    private String packageName;
    private String extra;
    private long beginTime;
    private String detailUrl;
    private LaunchAction launchAction;
    private long id;

    public String getIconUrl() {
        return iconUrl;
    }

    /** The icon's image key: its url. */
    public String getIconKey() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The action's start: one value with getBeginTime, which the action list's parser sets. */
    public long getStartTime() {
        return beginTime;
    }

    public void setStartTime(long startTime) {
        this.beginTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The action's id: one value with getId, which the action row's own click reads. */
    public long getFileSize() {
        return id;
    }

    public void setFileSize(long fileSize) {
        this.id = fileSize;
    }

    /** The action's title: one value with getName, which the action row's own click reads. */
    public String getKey() {
        return getName();
    }

    public void setKey(String key) {
        setName(key);
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /** The action's page: one value with getActivityName, which the action lists' parser sets. */
    @Override
    public String getUrl() {
        return activityName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public LaunchAction getLaunchAction() {
        return launchAction;
    }

    public void setLaunchAction(LaunchAction launchAction) {
        this.launchAction = launchAction;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
