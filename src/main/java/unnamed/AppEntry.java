package unnamed;

import org.json.JSONArray;

public class AppEntry extends BaseModel {
    private BaseModel sourceModel;
    private String entryId;
    private String name;
    private int iconBackground;
    private String packageName;
    private String channelTag;
    private String channelExtra;
    private int labelColor;
    private long updateTime;
    private String changeLog;
    private String textColor;
    private String backgroundColor;
    private LaunchData launchData;
    private String secondaryKey;
    private Object id2;
    private String linkTarget;
    private String largeIconUrl;
    private String iconUrl;
    private String title;
    private int style;
    private int timestamp;
    private int linkType;
    private long id;
    private JSONArray extraInfo;
    private int color;
    private int titleColor;
    private String gifUrl;
    private String markUrl;
    private int showStyle;
    private String sourceTag;
    private String stateIconUrl;
    private int runningType;
    private long typeId;

    public void setSourceModel(BaseModel sourceModel) {
        this.sourceModel = sourceModel;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconBackground(int iconBackground) {
        this.iconBackground = iconBackground;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public void setChannelExtra(String channelExtra) {
        this.channelExtra = channelExtra;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public LaunchData getLaunchData() {
        return launchData;
    }

    public void setLaunchData(LaunchData launchData) {
        this.launchData = launchData;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public Object getId2() {
        return id2;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getLinkType() {
        return linkType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public JSONArray getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(JSONArray extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getMarkUrl() {
        return markUrl;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getStateIconUrl() {
        return stateIconUrl;
    }

    public int getRunningType() {
        return runningType;
    }

    public long getTypeId() {
        return typeId;
    }
}
