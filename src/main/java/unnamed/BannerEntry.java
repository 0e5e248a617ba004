package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import java.util.List;

public class BannerEntry extends BannerInfo {
    private LaunchTarget clickedTarget;
    private int viewType;
    private String subtitle;
    private String description;
    private AppInfo app;
    private int buttonType;
    private String textColor;
    private String backgroundText;
    private int backgroundColor;
    private String descriptionColor;
    private String channelExtra;
    private List<PageInfo> pages;
    private int style;
    private String tipInfo;
    private String jumpInfo;
    private String imageUrl;
    private String linkUrl;
    private int bannerType;
    private String displayTitle;
    private String buttonText;
    private String extraInfo;
    private int priority;
    private boolean enabled;
    private int id;
    private String bannerKey;
    private LaunchBaseInfo target;
    private boolean detailLaunch;
    private String launchExtra;
    private int parentType;
    private String moreTitle;
    private LaunchBaseInfo moreTarget;
    private List<PageInfo> pageInfos;
    private String bannerTitle;
    private String defaultColor;
    private LaunchBaseInfo secondLaunchInfo;
    private int displayMode;
    private String bannerId;
    private String tag;
    private AppInfo recommData;
    private int showType;
    private String titleText;
    private String subscribeInfo;
    private int status;
    private int feedStyle;
    private LaunchBaseInfo action;
    private String label;
    private String summary;
    private Object actionTarget;
    private int actionType;
    private Object actionParam;
    private String downloadInfo;
    private int progress;

    /** The banner's launch info under the name the holders use. */
    public LaunchBaseInfo getClickTarget() {
        return getLaunchInfo();
    }

    public void setClickTarget(LaunchBaseInfo clickTarget) {
        setLaunchInfo(clickTarget);
    }

    public void setClickedTarget(LaunchTarget clickedTarget) {
        this.clickedTarget = clickedTarget;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundText(String backgroundText) {
        this.backgroundText = backgroundText;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDescriptionColor(String descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setChannelExtra(String channelExtra) {
        this.channelExtra = channelExtra;
    }

    public void setPages(List<PageInfo> pages) {
        this.pages = pages;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public LaunchBaseInfo getTarget() {
        return target;
    }

    public boolean isDetailLaunch() {
        return detailLaunch;
    }

    public String getLaunchExtra() {
        return launchExtra;
    }

    public int getParentType() {
        return parentType;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public LaunchBaseInfo getMoreTarget() {
        return moreTarget;
    }

    public List<PageInfo> getPageInfos() {
        return pageInfos;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public LaunchBaseInfo getSecondLaunchInfo() {
        return secondLaunchInfo;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public AppInfo getRecommData() {
        return recommData;
    }

    public int getShowType() {
        return showType;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getSubscribeInfo() {
        return subscribeInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFeedStyle() {
        return feedStyle;
    }

    public LaunchBaseInfo getAction() {
        return action;
    }

    public void setAction(LaunchBaseInfo action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Object getActionTarget() {
        return actionTarget;
    }

    public int getActionType() {
        return actionType;
    }

    public Object getActionParam() {
        return actionParam;
    }

    public String getDownloadInfo() {
        return downloadInfo;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Remembers the target the user opened from this banner. */
    public void markClicked(BaseModel target) {
        this.clickedModel = target;
    }

    private BaseModel clickedModel;
}
