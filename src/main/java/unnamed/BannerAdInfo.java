package unnamed;

public class BannerAdInfo extends BaseItemInfo {
    private int resultCode;
    private long adId;
    private int adType;
    private long resId;
    private String linkUrl;
    private String identifier;
    private long startTime;
    private long endTime;
    private String jumpData;
    private long appSize;
    private int displayFlag;
    private String thirdPartyId;
    private String thirdPartyUa;
    private long shareId;
    private String title;
    private String imageUrl;
    private String description;
    private long listId;
    private String listName;
    private int cornerFlag;
    private String url;
    private int type;
    private int themeType;
    private String adTitle;
    private String buttonText;
    private long bannerId;
    private long subjectId;
    private String pushInfo;
    private String actionUrl;
    private String actionName;
    private long actionId;
    private int sourceType;
    private String iconUrl;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setJumpData(String jumpData) {
        this.jumpData = jumpData;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public void setThirdPartyUa(String thirdPartyUa) {
        this.thirdPartyUa = thirdPartyUa;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setCornerFlag(int cornerFlag) {
        this.cornerFlag = cornerFlag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getThemeType() {
        return themeType;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public long getBannerId() {
        return bannerId;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public long getActionId() {
        return actionId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
