package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import unnamed.DownloadRecommInfo;
import unnamed.VideoInfo;
import unnamed.VideoUrlInfo;

public class AppInfo extends BaseAppInfo implements Cloneable {
    private String savePath;
    private DownloadInfo downloadInfo;
    private int listPosition;
    private boolean ignoreInstalled;
    private int viewState;
    private int position;
    private DownloadRecommInfo recommendInfo;
    private int displayState;
    private List<TagInfo> tags;
    private long appId;
    protected String packageName;
    private String iconUrl;
    private String title;
    private String ratingText;
    private String sizeText;
    private String downloadUrl;
    private int categoryId;
    private int priceType;
    private String downloadCountText;
    private String signature;
    private int versionCode;
    private String updateInfo;
    private JSONArray tagNames;
    private int requestId;
    private String requestTag;
    private String channel;
    private boolean advertised;
    private int styleType;
    private String recommendText;
    private boolean promoted;
    private String badgeText;
    private String badgeColor;
    private String badgeIcon;
    private int displayMode;
    private String subtitle;
    private boolean privileged;
    private int rank;
    private String statParams;
    private boolean exclusive;
    private String shortDesc;
    private String developer;
    private String adId;
    private int adType;
    private long adStartTime;
    private long aid;
    private int flags;
    private BannerVideoInfo videoInfo;
    private int ringFlag;
    private String ringName;
    private String ringDesc;
    private String ringUrl;
    private int displayStyle;
    private long id;
    private int type;
    private int actionType;
    private String source;
    private long packageId;
    private boolean hasDiff;
    private int fromFlag;
    private String bannerInfo;
    private int pageType;
    private String extraInfo;
    private int errorCode;
    private int sourceType;
    private String url;
    private int productType;
    private int installType;
    private boolean silent;
    private String fromTag;
    private boolean specialSelected;
    private int recommendType;
    private long endTime;
    private int rankIndex;
    private int clickSource;
    private int obtainState;
    private String activateCode;
    private int status;
    private boolean autoInstall;
    private long progress;
    private long size;
    private String launchTag;
    private long timestamp;
    private int grabState;
    private String description;
    private boolean waitForWifi;
    private boolean favorite;
    private int tagId;
    private String commentCount;
    private String fees;
    private String downloadRegion;
    private String iconGifUrl;
    private String cornerIcon;
    private int certificationStatus;
    private boolean flagged;
    private String path;
    private List<String> thumbUrls;
    private List<String> wifiThumbUrls;
    private List<String> screenshotUrls;
    private List<String> wifiScreenshotUrls;
    private List<VideoInfo> videos;
    private List<AreaItemInfo> newsItems;
    private int tabId;
    private int rankFlag;
    private String rankText;
    private String versionName;
    private String gifIconUrl;
    private String downloadFlags;
    private int appType;
    private String updateTime;
    private boolean historyVersion;
    private JSONArray pushInfo;
    private String remark;
    private String changeLog;
    private String tag;
    private int minSdk;
    private List<String> screenshots;
    private List<AppPermissionInfo> permissions;
    private Object relatedApps;
    private Object sameDeveloperApps;
    private Object comments;
    private Object hotComments;
    private List<GiftInfo> gifts;
    private Object tagApps;
    private Object updateLogs;
    private int sourcePosition;
    private long subjectId;
    private boolean hitItem;
    private String hitTitle;
    private String hitDescription;
    private List<AppOsaeInfo> osaeInfos;
    private List<String> screenshotThumbUrls;
    private List<String> screenshotThumbWifiUrls;
    private List<String> screenshotWifiUrls;
    private List<VideoUrlInfo> videoUrls;
    private String searchQuery;
    private String historyCount;
    private int typeLimit;
    private long limitNum;
    private String pluginData;
    private int pluginState;
    private int priority;
    private String statOp;
    private String idKey;
    private String extra1;
    private boolean silentDownload;
    private String sortOrder;
    protected String label;
    // No upper bound until one is named: the SDK checks before download and install read it.
    private int maxSdk = Integer.MAX_VALUE;
    private List<String> libraries;
    private int downloadMode;
    private String briefText;
    private boolean placeholder;
    private List<Object> recommendList;
    private boolean updateDetail;
    private String briefDesc;
    private boolean recom;
    private int displayType;
    private boolean forceUpdate;
    private int specialType;
    private String specialText;
    private boolean privilege;
    private long totalSize;
    private List<Object> recommendApps;
    private int promoteType;
    private long apkSize;
    private String brief;
    private boolean searchItem;
    private String primaryKey;
    private String fallbackKey;
    private String actionText;
    private boolean newApp;
    private String imageUrl;
    private boolean official;
    private boolean recommendBadge;
    private String webTitle;
    private String webUrl;
    private int openType;
    private boolean clickDisabled;
    private int requestStatus;
    /** The row text of a page's app list (AreaListWebPageActivity), "" for an app parsed without one. */
    private String summary = "";
    private float rating;
    private String sizeValue;
    private String extraTag;
    private Object recommendData;
    private int updateType;
    private String packageKey;
    private boolean forceDownload;
    private boolean officialTag;
    private boolean recommendTag;
    private boolean pending;
    private int linkType;
    private boolean recommendable;
    private long productId;
    private int noAppFlag;
    private int downloadState;
    private int downloadButtonType;
    private String downloadButtonText;
    private boolean privilegeDownload;
    private String iconKey;
    private String placeholderKey;
    private String thumbUrl;
    private String coverUrl;
    private int categoryType;
    private boolean detailOpened;
    private int intentType;
    private int installState;
    private int subtitleType;
    private String subtitleText;
    private String subtitleExtra;
    private int buttonType;
    private String buttonText;
    private long deltaSize;
    private String holderText;
    private String lastRefer;
    private boolean recommend;
    private String refer;
    private int detailType;
    private String weixinIconUrl;
    private String shareIconUrl;
    private int category;
    private boolean special;
    private int state;
    private long lastUpdateTime;
    private boolean recommended;
    private boolean patched;
    private String displayName;
    private boolean disabled;
    private int jumpType;
    private int templateType;
    private int payType;
    private String privilegeText;
    private String intro;
    private String oldVersionName;
    private long patchSize;
    private boolean integralReceived;
    private int integral;
    private String integralText;
    private String statusText;
    private long updateSize;
    private boolean ad;
    private List<String> thumbsWifi;
    private List<String> thumbs;
    private List<String> screenshots3g;
    private List<String> screenshotsWifi;
    private List<AreaItemInfo> areaItems;
    private int grabStartState;
    private int giftType;
    private int dataType;
    private String downloadTag;
    private int giftTotal;
    private int giftRemain;
    private long grabId;
    private BannerVideoInfo bannerVideo;
    private String bigIconUrl;
    private int videoType;
    private int videoWidth;
    private int videoHeight;
    private long remoteId;
    private int adsType;
    private int removedFlag;
    private String gifUrl;
    private int downloadFlag;
    private String headerUrl;
    private List<Object> communityList;
    private List<Object> featuredList;
    private List<Object> strategyList;
    private String giftCode;
    private long grabCodeId;
    private int grabType;
    private int openFlag;
    private String customerServiceFlag;
    private int followFlag;
    private int activateType;
    private String downloadTip;
    private int buttonState;
    private List<AppOsaeInfo> osaeList;
    private String decorUrl;
    private BannerVideoInfo bannerVideoInfo;
    private String videoTitle;
    private long downloadId;
    private String editorComment;
    private int editorTitleType;
    private String editorTitle;
    private long privilegeDeadline;
    private String systemRequirement;
    private String language;
    private String updateDescription;
    private String newVersionDescription;
    private String extraIconUrl;
    private boolean moreAreas;
    private List<ActivitesInfo> activities;
    private String openTestText;
    private String newServerText;
    private TagInfo hotTag;
    private List<String> thumbnails;
    private List<String> wifiThumbnails;
    private List<String> wifiScreenshots;
    private String author;
    private int authorAppCount;
    private String apkSignature;
    private String apkMd5;
    private long softId;
    private List<Object> infoList;
    private List<Object> contentList;
    private List<Object> raiderList;
    private int chargeType;
    private String referer;
    private int serverState;
    private long giftId;
    private int originalPrice;
    private int currentPrice;
    private int officialType;
    private String promotionText;
    private int titleStyle;
    private String titleLabel;
    private String titleTag;
    private String tagName;
    private String tagColor;
    private String apkUrl;
    private String tagIconUrl;
    private String tagBackgroundColor;
    private String tagTextColor;
    private String categoryName;
    private String md5;
    private int adFlag;
    private int minSdkVersion;
    private int giftCount;
    private String serverName;
    private String detailUrl;
    private long openTime;
    private String statTag;
    private TagInfo tagInfo;
    private String basePackageName;
    private String linkTitle;
    private String linkUrl;
    private int playStyle;
    private TagInfo categoryInfo;
    private List<String> tagIds;
    private Object extraData;
    private String newServerInfo;
    private String downloadKey;
    private String sourceName;
    private int srcPosition;
    private boolean updateAllowed;
    private int opType;
    private String opTextValue;
    private List<Object> raiders;
    private List<Object> newsList;
    private List<AreaItemInfo> forums;
    private long forumId;
    private String forumTitle;
    private String forumUrl;
    private boolean showState;
    private boolean autoDownload;
    private String largeIconUrl;
    private long channelId;
    private String trackInfo;
    private boolean restricted;
    private long downloadSize;
    private int ratingCount;
    private int subType;
    private String extra2;
    private Object price;
    private List<Object> stars;
    private List<Object> downloads;
    private String statPackageName;
    private Object url2;
    private String pinyin;
    private long lastTime;
    protected int level;
    private Object shortcut;
    private String icon;
    private Object cover;
    private String commentText;
    private String iconCacheKey;
    private String cooperation;
    private Object hash;
    private int points;
    private String updateKey;
    private boolean skipRootPrompt;
    private String iconPath;
    private String appTitle;
    private String badgeUrl;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    /** The list position an action on the app came from: the same value as setListPosition. */
    public void setActionSource(int actionSource) {
        this.listPosition = actionSource;
    }

    /** Whether the app's buttons offer a download even when it is installed. */
    public boolean ignoreInstalled() {
        return ignoreInstalled;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    /** Sets the same value as setRecommendInfo. */
    public void setRecommInfo(DownloadRecommInfo recommInfo) {
        this.recommendInfo = recommInfo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DownloadRecommInfo getRecommendInfo() {
        return recommendInfo;
    }

    public void setRecommendInfo(DownloadRecommInfo recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public void setTags(List<TagInfo> tags) {
        this.tags = tags;
    }

    /** The same id as getId. */
    public long getAppId() {
        return id;
    }

    public void setAppId(long appId) {
        this.id = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The app's name: one value under three names (title, name, app name). The parsers set the
     * title; the lists read the name. The label is a value of its own.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The list rows' rating slot, in half stars as SOFT_STAR: getRating reads it. */
    public void setRatingText(String ratingText) {
        setStar(ratingText);
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /** The same size as getSize: the parsers set the file size, the rows read the size. */
    public long getFileSize() {
        return size;
    }

    public void setFileSize(long fileSize) {
        this.size = fileSize;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getDownloadCountText() {
        return downloadCountText;
    }

    public void setDownloadCountText(String downloadCountText) {
        this.downloadCountText = downloadCountText;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** The click path recorded when a banner starts this app's download. */
    private String opPath;

    public void setOpPath(String opPath) {
        this.opPath = opPath;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    /** The tag names, in the order the server sent them; null without tags. */
    public List<String> getTagNames() {
        if (tagNames == null) {
            return null;
        }
        List<String> names = new java.util.ArrayList<String>(tagNames.length());
        for (int i = 0; i < tagNames.length(); i++) {
            names.add(tagNames.optString(i));
        }
        return names;
    }

    public void setTagNames(JSONArray tagNames) {
        this.tagNames = tagNames;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isAdvertised() {
        return advertised;
    }

    public void setAdvertised(boolean advertised) {
        this.advertised = advertised;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public String getRecommendText() {
        return recommendText;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public void setBadgeColor(String badgeColor) {
        this.badgeColor = badgeColor;
    }

    public void setBadgeIcon(String badgeIcon) {
        this.badgeIcon = badgeIcon;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isPrivileged() {
        return privileged;
    }

    public void setPrivileged(boolean privileged) {
        this.privileged = privileged;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public BannerVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(BannerVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public int getRingFlag() {
        return ringFlag;
    }

    public void setRingFlag(int ringFlag) {
        this.ringFlag = ringFlag;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingDesc() {
        return ringDesc;
    }

    public void setRingDesc(String ringDesc) {
        this.ringDesc = ringDesc;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    /** The app's name is its title, whichever name the parser or the screen uses. */
    @Override
    public String getAppName() {
        return title;
    }

    @Override
    public void setAppName(String appName) {
        this.title = appName;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public void setHasDiff(boolean hasDiff) {
        this.hasDiff = hasDiff;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    public void setBannerInfo(String bannerInfo) {
        this.bannerInfo = bannerInfo;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setSpecialSelected(boolean specialSelected) {
        this.specialSelected = specialSelected;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public void setClickSource(int clickSource) {
        this.clickSource = clickSource;
    }

    public void setObtainState(int obtainState) {
        this.obtainState = obtainState;
    }

    public String getActivateCode() {
        return activateCode;
    }

    public void setActivateCode(String activateCode) {
        this.activateCode = activateCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** The app's size in bytes: one value with getFileSize, which the parsers set. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLaunchTag(String launchTag) {
        this.launchTag = launchTag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPkgName() {
        return packageName;
    }

    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    public void setGrabState(int grabState) {
        this.grabState = grabState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWaitForWifi(boolean waitForWifi) {
        this.waitForWifi = waitForWifi;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /** SOFT_STAR counts half stars, as the rating slot of the list rows does. */
    public void setStar(String star) {
        this.rating = Float.parseFloat(star) * 0.5f;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public void setDownloadRegion(String downloadRegion) {
        this.downloadRegion = downloadRegion;
    }

    public void setIconGifUrl(String iconGifUrl) {
        this.iconGifUrl = iconGifUrl;
    }

    public void setCornerIcon(String cornerIcon) {
        this.cornerIcon = cornerIcon;
    }

    public void setCertificationStatus(int certificationStatus) {
        this.certificationStatus = certificationStatus;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbUrls(List<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
    }

    public void setWifiThumbUrls(List<String> wifiThumbUrls) {
        this.wifiThumbUrls = wifiThumbUrls;
    }

    public void setScreenshotUrls(List<String> screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
    }

    public void setWifiScreenshotUrls(List<String> wifiScreenshotUrls) {
        this.wifiScreenshotUrls = wifiScreenshotUrls;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public void setNewsItems(List<AreaItemInfo> newsItems) {
        this.newsItems = newsItems;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setRankFlag(int rankFlag) {
        this.rankFlag = rankFlag;
    }

    public void setRankText(String rankText) {
        this.rankText = rankText;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getGifIconUrl() {
        return gifIconUrl;
    }

    public void setGifIconUrl(String gifIconUrl) {
        this.gifIconUrl = gifIconUrl;
    }

    public void setDownloadFlags(String downloadFlags) {
        this.downloadFlags = downloadFlags;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /** The download count as the server sent it ("1070k+"): one value with getDownloadCountText. */
    public String getDownloadCount() {
        return downloadCountText;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCountText = String.valueOf(downloadCount);
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCountText = downloadCount;
    }

    public void setHistoryVersion(boolean historyVersion) {
        this.historyVersion = historyVersion;
    }

    public JSONArray getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(JSONArray pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public List<AppPermissionInfo> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<AppPermissionInfo> permissions) {
        this.permissions = permissions;
    }

    public void setRelatedApps(Object relatedApps) {
        this.relatedApps = relatedApps;
    }

    public void setSameDeveloperApps(Object sameDeveloperApps) {
        this.sameDeveloperApps = sameDeveloperApps;
    }

    public void setComments(Object comments) {
        this.comments = comments;
    }

    public void setHotComments(Object hotComments) {
        this.hotComments = hotComments;
    }

    public List<GiftInfo> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftInfo> gifts) {
        this.gifts = gifts;
    }

    public void setTagApps(Object tagApps) {
        this.tagApps = tagApps;
    }

    public void setUpdateLogs(Object updateLogs) {
        this.updateLogs = updateLogs;
    }

    public void setSourcePosition(int sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public boolean isHitItem() {
        return hitItem;
    }

    public void setHitItem(boolean hitItem) {
        this.hitItem = hitItem;
    }

    public void setHitTitle(String hitTitle) {
        this.hitTitle = hitTitle;
    }

    public void setHitDescription(String hitDescription) {
        this.hitDescription = hitDescription;
    }

    public void setOsaeInfos(List<AppOsaeInfo> osaeInfos) {
        this.osaeInfos = osaeInfos;
    }

    public void setScreenshotThumbUrls(List<String> screenshotThumbUrls) {
        this.screenshotThumbUrls = screenshotThumbUrls;
    }

    public void setScreenshotThumbWifiUrls(List<String> screenshotThumbWifiUrls) {
        this.screenshotThumbWifiUrls = screenshotThumbWifiUrls;
    }

    public void setScreenshotWifiUrls(List<String> screenshotWifiUrls) {
        this.screenshotWifiUrls = screenshotWifiUrls;
    }

    public void setVideoUrls(List<VideoUrlInfo> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setHistoryCount(String historyCount) {
        this.historyCount = historyCount;
    }

    public int getTypeLimit() {
        return typeLimit;
    }

    public void setTypeLimit(int typeLimit) {
        this.typeLimit = typeLimit;
    }

    public long getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(long limitNum) {
        this.limitNum = limitNum;
    }

    public void setPluginData(String pluginData) {
        this.pluginData = pluginData;
    }

    public void setPluginState(int pluginState) {
        this.pluginState = pluginState;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStatOp(String statOp) {
        this.statOp = statOp;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMaxSdk() {
        return maxSdk;
    }

    public List<String> getLibraries() {
        return libraries;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public String getBriefText() {
        return briefText;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public List<Object> getRecommendList() {
        return recommendList;
    }

    public boolean hasUpdateDetail() {
        return updateDetail;
    }

    /** The same line as getIntro: the short description the parsers set. */
    public String getBriefDesc() {
        return shortDesc;
    }

    public boolean isRecom() {
        return recom;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getSpecialType() {
        return specialType;
    }

    public String getSpecialText() {
        return specialText;
    }

    public boolean isPrivilege() {
        return privilege;
    }

    /** The same size as getFileSize, as in DownloadInfo. */
    public long getTotalSize() {
        return size;
    }

    public void setTotalSize(long totalSize) {
        this.size = totalSize;
    }

    public List<Object> hasRecommendApps() {
        return recommendApps;
    }

    public void setRecommendApps(List<Object> recommendApps) {
        this.recommendApps = recommendApps;
    }

    public int getPromoteType() {
        return promoteType;
    }

    /** The same size as getFileSize, which the parsers set. */
    public long getApkSize() {
        return size;
    }

    /** The same line as getIntro: the short description the parsers set. */
    public String getBrief() {
        return shortDesc;
    }

    public boolean isSearchItem() {
        return searchItem;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getFallbackKey() {
        return fallbackKey;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public boolean isNewApp() {
        return newApp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isOfficial() {
        return official;
    }

    public boolean hasRecommendBadge() {
        return recommendBadge;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getOpenType() {
        return openType;
    }

    public boolean isClickDisabled() {
        return clickDisabled;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getSizeValue() {
        return sizeValue;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public Object getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(Object recommendData) {
        this.recommendData = recommendData;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public boolean hasOfficialTag() {
        return officialTag;
    }

    public boolean hasRecommendTag() {
        return recommendTag;
    }

    public boolean isPending() {
        return pending;
    }

    public int getLinkType() {
        return linkType;
    }

    public boolean isRecommendable() {
        return recommendable;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getNoAppFlag() {
        return noAppFlag;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadButtonType() {
        return downloadButtonType;
    }

    public String getDownloadButtonText() {
        return downloadButtonText;
    }

    public boolean isPrivilegeDownload() {
        return privilegeDownload;
    }

    /** The key the rows load the icon under: the icon URL the parsers set. */
    public String getIconKey() {
        return iconUrl;
    }

    public String getPlaceholderKey() {
        return placeholderKey;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public boolean isDetailOpened() {
        return detailOpened;
    }

    public int getIntentType() {
        return intentType;
    }

    public int getInstallState() {
        return installState;
    }

    public int getSubtitleType() {
        return subtitleType;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getSubtitleExtra() {
        return subtitleExtra;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public long getDeltaSize() {
        return deltaSize;
    }

    public void setDeltaSize(long deltaSize) {
        this.deltaSize = deltaSize;
    }

    public String getHolderText() {
        return holderText;
    }

    public String getLastRefer() {
        return lastRefer;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public String getRefer() {
        return refer;
    }

    public int getDetailType() {
        return detailType;
    }

    public String getWeixinIconUrl() {
        return weixinIconUrl;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isSpecial() {
        return special;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isPatched() {
        return patched;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getJumpType() {
        return jumpType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public int getPayType() {
        return payType;
    }

    public String getPrivilegeText() {
        return privilegeText;
    }

    /** The line under a list row's app: the short description the parsers set. */
    public String getIntro() {
        return shortDesc;
    }

    public String getOldVersionName() {
        return oldVersionName;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public boolean isIntegralReceived() {
        return integralReceived;
    }

    public int getIntegral() {
        return integral;
    }

    public String getIntegralText() {
        return integralText;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public long getUpdateSize() {
        return updateSize;
    }

    public void setUpdateSize(long updateSize) {
        this.updateSize = updateSize;
    }

    public boolean isAd() {
        return ad;
    }

    public List<String> getThumbsWifi() {
        return thumbsWifi;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public List<String> getScreenshots3g() {
        return screenshots3g;
    }

    public List<String> getScreenshotsWifi() {
        return screenshotsWifi;
    }

    public List<AreaItemInfo> getAreaItems() {
        return areaItems;
    }

    public int getGrabStartState() {
        return grabStartState;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    public int getGiftTotal() {
        return giftTotal;
    }

    public int getGiftRemain() {
        return giftRemain;
    }

    public long getGrabId() {
        return grabId;
    }

    public BannerVideoInfo getBannerVideo() {
        return bannerVideo;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public void setBigIconUrl(String bigIconUrl) {
        this.bigIconUrl = bigIconUrl;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getDownloadNumText() {
        return downloadRegion;
    }

    public long getSizeBytes() {
        return size;
    }

    /** The same id as getId. */
    public long getRemoteId() {
        return id;
    }

    public int getAdsType() {
        return adsType;
    }

    public AppInfo getCopy() {
        return copy();
    }

    public int getRemovedFlag() {
        return removedFlag;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public List<Object> getCommunityList() {
        return communityList;
    }

    public List<Object> getFeaturedList() {
        return featuredList;
    }

    public List<Object> getStrategyList() {
        return strategyList;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public long getGrabCodeId() {
        return grabCodeId;
    }

    public int getGrabType() {
        return grabType;
    }

    public int getOpenFlag() {
        return openFlag;
    }

    public String getCustomerServiceFlag() {
        return customerServiceFlag;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public int getActivateType() {
        return activateType;
    }

    public String getDownloadTip() {
        return downloadTip;
    }

    public int getButtonState() {
        return buttonState;
    }

    public List<AppOsaeInfo> getOsaeList() {
        return osaeList;
    }

    public String getDecorUrl() {
        return decorUrl;
    }

    public BannerVideoInfo getBannerVideoInfo() {
        return bannerVideoInfo;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    /** The same id as getId: download tasks are kept under the app's id. */
    public long getDownloadId() {
        return id;
    }

    public void setDownloadId(long downloadId) {
        this.id = downloadId;
    }

    public String getEditorComment() {
        return editorComment;
    }

    public int getEditorTitleType() {
        return editorTitleType;
    }

    public String getEditorTitle() {
        return editorTitle;
    }

    public long getPrivilegeDeadline() {
        return privilegeDeadline;
    }

    public String getSystemRequirement() {
        return systemRequirement;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    public String getExtraIconUrl() {
        return extraIconUrl;
    }

    public boolean hasMoreAreas() {
        return moreAreas;
    }

    public List<ActivitesInfo> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivitesInfo> activities) {
        this.activities = activities;
    }

    public String getOpenTestText() {
        return openTestText;
    }

    public void setOpenTestText(String openTestText) {
        this.openTestText = openTestText;
    }

    public String getNewServerText() {
        return newServerText;
    }

    public TagInfo getHotTag() {
        return hotTag;
    }

    public List<String> getThumbnails() {
        return thumbUrls;
    }

    public List<String> getWifiThumbnails() {
        return wifiThumbnails;
    }

    public List<String> getWifiScreenshots() {
        return wifiScreenshots;
    }

    /** The developer: one value with getDeveloper. */
    public String getAuthor() {
        return developer;
    }

    public void setAuthor(String author) {
        this.developer = author;
    }

    public int getAuthorAppCount() {
        return authorAppCount;
    }

    public void setAuthorAppCount(int authorAppCount) {
        this.authorAppCount = authorAppCount;
    }

    public String getApkSignature() {
        return apkSignature;
    }

    public void setApkSignature(String apkSignature) {
        this.apkSignature = apkSignature;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public long getSoftId() {
        return softId;
    }

    public List<Object> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<Object> infoList) {
        this.infoList = infoList;
    }

    public List<Object> getContentList() {
        return contentList;
    }

    public List<Object> getRaiderList() {
        return raiderList;
    }

    public int getChargeType() {
        return chargeType;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getServerState() {
        return serverState;
    }

    public long getGiftId() {
        return giftId;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public int getOfficialType() {
        return officialType;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public int getTitleStyle() {
        return titleStyle;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    public String getTitleTag() {
        return titleTag;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagColor() {
        return tagColor;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getTagIconUrl() {
        return tagIconUrl;
    }

    public String getTagBackgroundColor() {
        return tagBackgroundColor;
    }

    public String getTagTextColor() {
        return tagTextColor;
    }

    public void setTagTextColor(String tagTextColor) {
        this.tagTextColor = tagTextColor;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getAdFlag() {
        return adFlag;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getServerName() {
        return serverName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public long getOpenTime() {
        return openTime;
    }

    public String getStatTag() {
        return statTag;
    }

    public void setStatTag(String statTag) {
        this.statTag = statTag;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public String getBasePackageName() {
        return basePackageName;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getPlayStyle() {
        return playStyle;
    }

    public TagInfo getCategoryInfo() {
        return categoryInfo;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public String getNewServerInfo() {
        return newServerInfo;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSrcPosition() {
        return srcPosition;
    }

    public boolean isUpdateAllowed() {
        return updateAllowed;
    }

    public int getOpType() {
        return opType;
    }

    public String getOpTextValue() {
        return opTextValue;
    }

    public List<Object> getRaiders() {
        return raiders;
    }

    public List<Object> getNewsList() {
        return newsList;
    }

    public List<AreaItemInfo> getForums() {
        return forums;
    }

    public void setForums(List<AreaItemInfo> forums) {
        this.forums = forums;
    }

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public String getForumTitle() {
        return forumTitle;
    }

    public void setForumTitle(String forumTitle) {
        this.forumTitle = forumTitle;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public boolean isShowState() {
        return showState;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public Object getPrice() {
        return price;
    }

    public void setPrice(Object price) {
        this.price = price;
    }

    public List<Object> getStars() {
        return stars;
    }

    public void setStars(List<Object> stars) {
        this.stars = stars;
    }

    public List<Object> getDownloads() {
        return downloads;
    }

    public void setDownloads(List<Object> downloads) {
        this.downloads = downloads;
    }

    public void setStatPackageName(String statPackageName) {
        this.statPackageName = statPackageName;
    }

    public void setUrl2(Object url2) {
        this.url2 = url2;
    }

    /** The same package name as getPackageName. */
    public void setPinyin(String pinyin) {
        setPackageName(pinyin);
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setShortcut(Object shortcut) {
        this.shortcut = shortcut;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCover(Object cover) {
        this.cover = cover;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getIconCacheKey() {
        return iconCacheKey;
    }

    public void setCooperation(String cooperation) {
        this.cooperation = cooperation;
    }

    public Object getHash() {
        return hash;
    }

    public int getPoints() {
        return points;
    }

    public String getUpdateKey() {
        return updateKey;
    }

    public boolean isSkipRootPrompt() {
        return skipRootPrompt;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public List<Object> getRecommendApps() {
        return recommendApps;
    }

    public void setSize(String size) {
        this.sizeText = size;
    }

    public void setSource(int source) {
        this.source = String.valueOf(source);
    }

    /** A shallow copy: lists and nested objects are shared with this one. */
    public AppInfo copy() {
        try {
            return (AppInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean canDownload() {
        return downloadable;
    }

    public boolean needsReinstall() {
        return reinstallNeeded;
    }

    private boolean downloadable;

    private boolean reinstallNeeded;

    public AppInfo() {
    }
    /**
     * Reads the fields in the order writeToParcel writes them. Not carried:
     * recommendInfo, tags, videos, newsItems, permissions, relatedApps, sameDeveloperApps,
     * comments, hotComments, tagApps, updateLogs, osaeInfos, videoUrls, recommendList,
     * recommendApps, recommendData, screenshots3g, screenshotsWifi, areaItems, communityList,
     * featuredList, strategyList, osaeList, activities, hotTag, infoList, contentList, raiderList,
     * tagInfo, tagIds, extraData, raiders, newsList, forums, price, stars, downloads, url2,
     * shortcut, cover, hash.
     */
    protected AppInfo(Parcel in) {
        super(in);
        savePath = in.readString();
        downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
        listPosition = in.readInt();
        viewState = in.readInt();
        position = in.readInt();
        displayState = in.readInt();
        appId = in.readLong();
        packageName = in.readString();
        iconUrl = in.readString();
        title = in.readString();
        ratingText = in.readString();
        sizeText = in.readString();
        downloadUrl = in.readString();
        categoryId = in.readInt();
        priceType = in.readInt();
        downloadCountText = in.readString();
        signature = in.readString();
        versionCode = in.readInt();
        updateInfo = in.readString();
        tagNames = readJsonArray(in.readString());
        requestId = in.readInt();
        requestTag = in.readString();
        channel = in.readString();
        advertised = in.readByte() != 0;
        styleType = in.readInt();
        recommendText = in.readString();
        promoted = in.readByte() != 0;
        badgeText = in.readString();
        badgeColor = in.readString();
        badgeIcon = in.readString();
        displayMode = in.readInt();
        subtitle = in.readString();
        privileged = in.readByte() != 0;
        rank = in.readInt();
        statParams = in.readString();
        exclusive = in.readByte() != 0;
        shortDesc = in.readString();
        developer = in.readString();
        adId = in.readString();
        adType = in.readInt();
        adStartTime = in.readLong();
        aid = in.readLong();
        flags = in.readInt();
        videoInfo = in.readParcelable(BannerVideoInfo.class.getClassLoader());
        ringFlag = in.readInt();
        ringName = in.readString();
        ringDesc = in.readString();
        ringUrl = in.readString();
        displayStyle = in.readInt();
        id = in.readLong();
        type = in.readInt();
        actionType = in.readInt();
        source = in.readString();
        packageId = in.readLong();
        hasDiff = in.readByte() != 0;
        fromFlag = in.readInt();
        bannerInfo = in.readString();
        pageType = in.readInt();
        extraInfo = in.readString();
        errorCode = in.readInt();
        sourceType = in.readInt();
        url = in.readString();
        productType = in.readInt();
        installType = in.readInt();
        silent = in.readByte() != 0;
        fromTag = in.readString();
        specialSelected = in.readByte() != 0;
        recommendType = in.readInt();
        endTime = in.readLong();
        rankIndex = in.readInt();
        clickSource = in.readInt();
        obtainState = in.readInt();
        activateCode = in.readString();
        status = in.readInt();
        autoInstall = in.readByte() != 0;
        progress = in.readLong();
        size = in.readLong();
        launchTag = in.readString();
        timestamp = in.readLong();
        grabState = in.readInt();
        description = in.readString();
        waitForWifi = in.readByte() != 0;
        favorite = in.readByte() != 0;
        tagId = in.readInt();
        commentCount = in.readString();
        fees = in.readString();
        downloadRegion = in.readString();
        iconGifUrl = in.readString();
        cornerIcon = in.readString();
        certificationStatus = in.readInt();
        flagged = in.readByte() != 0;
        path = in.readString();
        thumbUrls = in.createStringArrayList();
        wifiThumbUrls = in.createStringArrayList();
        screenshotUrls = in.createStringArrayList();
        wifiScreenshotUrls = in.createStringArrayList();
        tabId = in.readInt();
        rankFlag = in.readInt();
        rankText = in.readString();
        versionName = in.readString();
        gifIconUrl = in.readString();
        downloadFlags = in.readString();
        appType = in.readInt();
        updateTime = in.readString();
        historyVersion = in.readByte() != 0;
        pushInfo = readJsonArray(in.readString());
        remark = in.readString();
        changeLog = in.readString();
        tag = in.readString();
        minSdk = in.readInt();
        screenshots = in.createStringArrayList();
        gifts = in.createTypedArrayList(GiftInfo.CREATOR);
        sourcePosition = in.readInt();
        subjectId = in.readLong();
        hitItem = in.readByte() != 0;
        hitTitle = in.readString();
        hitDescription = in.readString();
        screenshotThumbUrls = in.createStringArrayList();
        screenshotThumbWifiUrls = in.createStringArrayList();
        screenshotWifiUrls = in.createStringArrayList();
        searchQuery = in.readString();
        historyCount = in.readString();
        typeLimit = in.readInt();
        limitNum = in.readLong();
        pluginData = in.readString();
        pluginState = in.readInt();
        priority = in.readInt();
        statOp = in.readString();
        idKey = in.readString();
        extra1 = in.readString();
        silentDownload = in.readByte() != 0;
        sortOrder = in.readString();
        label = in.readString();
        maxSdk = in.readInt();
        libraries = in.createStringArrayList();
        downloadMode = in.readInt();
        briefText = in.readString();
        placeholder = in.readByte() != 0;
        updateDetail = in.readByte() != 0;
        briefDesc = in.readString();
        recom = in.readByte() != 0;
        displayType = in.readInt();
        forceUpdate = in.readByte() != 0;
        specialType = in.readInt();
        specialText = in.readString();
        privilege = in.readByte() != 0;
        totalSize = in.readLong();
        promoteType = in.readInt();
        apkSize = in.readLong();
        brief = in.readString();
        searchItem = in.readByte() != 0;
        primaryKey = in.readString();
        fallbackKey = in.readString();
        actionText = in.readString();
        newApp = in.readByte() != 0;
        imageUrl = in.readString();
        official = in.readByte() != 0;
        recommendBadge = in.readByte() != 0;
        webTitle = in.readString();
        webUrl = in.readString();
        openType = in.readInt();
        clickDisabled = in.readByte() != 0;
        requestStatus = in.readInt();
        summary = in.readString();
        rating = (Float) in.readValue(Float.class.getClassLoader());
        sizeValue = in.readString();
        extraTag = in.readString();
        updateType = in.readInt();
        packageKey = in.readString();
        forceDownload = in.readByte() != 0;
        officialTag = in.readByte() != 0;
        recommendTag = in.readByte() != 0;
        pending = in.readByte() != 0;
        linkType = in.readInt();
        recommendable = in.readByte() != 0;
        productId = in.readLong();
        noAppFlag = in.readInt();
        downloadState = in.readInt();
        downloadButtonType = in.readInt();
        downloadButtonText = in.readString();
        privilegeDownload = in.readByte() != 0;
        iconKey = in.readString();
        placeholderKey = in.readString();
        thumbUrl = in.readString();
        coverUrl = in.readString();
        categoryType = in.readInt();
        detailOpened = in.readByte() != 0;
        intentType = in.readInt();
        installState = in.readInt();
        subtitleType = in.readInt();
        subtitleText = in.readString();
        subtitleExtra = in.readString();
        buttonType = in.readInt();
        buttonText = in.readString();
        deltaSize = in.readLong();
        holderText = in.readString();
        lastRefer = in.readString();
        recommend = in.readByte() != 0;
        refer = in.readString();
        detailType = in.readInt();
        weixinIconUrl = in.readString();
        shareIconUrl = in.readString();
        category = in.readInt();
        special = in.readByte() != 0;
        state = in.readInt();
        lastUpdateTime = in.readLong();
        recommended = in.readByte() != 0;
        patched = in.readByte() != 0;
        displayName = in.readString();
        disabled = in.readByte() != 0;
        jumpType = in.readInt();
        templateType = in.readInt();
        payType = in.readInt();
        privilegeText = in.readString();
        intro = in.readString();
        oldVersionName = in.readString();
        patchSize = in.readLong();
        integralReceived = in.readByte() != 0;
        integral = in.readInt();
        integralText = in.readString();
        statusText = in.readString();
        updateSize = in.readLong();
        ad = in.readByte() != 0;
        thumbsWifi = in.createStringArrayList();
        thumbs = in.createStringArrayList();
        grabStartState = in.readInt();
        giftType = in.readInt();
        dataType = in.readInt();
        downloadTag = in.readString();
        giftTotal = in.readInt();
        giftRemain = in.readInt();
        grabId = in.readLong();
        bannerVideo = in.readParcelable(BannerVideoInfo.class.getClassLoader());
        bigIconUrl = in.readString();
        videoType = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        remoteId = in.readLong();
        adsType = in.readInt();
        removedFlag = in.readInt();
        gifUrl = in.readString();
        downloadFlag = in.readInt();
        headerUrl = in.readString();
        giftCode = in.readString();
        grabCodeId = in.readLong();
        grabType = in.readInt();
        openFlag = in.readInt();
        customerServiceFlag = in.readString();
        followFlag = in.readInt();
        activateType = in.readInt();
        downloadTip = in.readString();
        buttonState = in.readInt();
        decorUrl = in.readString();
        bannerVideoInfo = in.readParcelable(BannerVideoInfo.class.getClassLoader());
        videoTitle = in.readString();
        downloadId = in.readLong();
        editorComment = in.readString();
        editorTitleType = in.readInt();
        editorTitle = in.readString();
        privilegeDeadline = in.readLong();
        systemRequirement = in.readString();
        language = in.readString();
        updateDescription = in.readString();
        newVersionDescription = in.readString();
        extraIconUrl = in.readString();
        moreAreas = in.readByte() != 0;
        openTestText = in.readString();
        newServerText = in.readString();
        thumbnails = in.createStringArrayList();
        wifiThumbnails = in.createStringArrayList();
        wifiScreenshots = in.createStringArrayList();
        author = in.readString();
        authorAppCount = in.readInt();
        apkSignature = in.readString();
        apkMd5 = in.readString();
        softId = in.readLong();
        chargeType = in.readInt();
        referer = in.readString();
        serverState = in.readInt();
        giftId = in.readLong();
        originalPrice = in.readInt();
        currentPrice = in.readInt();
        officialType = in.readInt();
        promotionText = in.readString();
        titleStyle = in.readInt();
        titleLabel = in.readString();
        titleTag = in.readString();
        tagName = in.readString();
        tagColor = in.readString();
        apkUrl = in.readString();
        tagIconUrl = in.readString();
        tagBackgroundColor = in.readString();
        tagTextColor = in.readString();
        categoryName = in.readString();
        md5 = in.readString();
        adFlag = in.readInt();
        minSdkVersion = in.readInt();
        giftCount = in.readInt();
        serverName = in.readString();
        detailUrl = in.readString();
        openTime = in.readLong();
        statTag = in.readString();
        basePackageName = in.readString();
        linkTitle = in.readString();
        linkUrl = in.readString();
        playStyle = in.readInt();
        if (in.readByte() != 0) {
            categoryInfo = new TagInfo();
            categoryInfo.setName(in.readString());
            categoryInfo.setTagId(in.readString());
            categoryInfo.setSubType(in.readInt());
        }
        newServerInfo = in.readString();
        downloadKey = in.readString();
        sourceName = in.readString();
        srcPosition = in.readInt();
        updateAllowed = in.readByte() != 0;
        opType = in.readInt();
        opTextValue = in.readString();
        forumId = in.readLong();
        forumTitle = in.readString();
        forumUrl = in.readString();
        showState = in.readByte() != 0;
        autoDownload = in.readByte() != 0;
        largeIconUrl = in.readString();
        channelId = in.readLong();
        trackInfo = in.readString();
        restricted = in.readByte() != 0;
        downloadSize = in.readLong();
        ratingCount = in.readInt();
        subType = in.readInt();
        extra2 = in.readString();
        statPackageName = in.readString();
        pinyin = in.readString();
        lastTime = in.readLong();
        level = in.readInt();
        icon = in.readString();
        commentText = in.readString();
        iconCacheKey = in.readString();
        cooperation = in.readString();
        points = in.readInt();
        updateKey = in.readString();
        skipRootPrompt = in.readByte() != 0;
        iconPath = in.readString();
        appTitle = in.readString();
        badgeUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(savePath);
        dest.writeParcelable(downloadInfo, flags);
        dest.writeInt(listPosition);
        dest.writeInt(viewState);
        dest.writeInt(position);
        dest.writeInt(displayState);
        dest.writeLong(appId);
        dest.writeString(packageName);
        dest.writeString(iconUrl);
        dest.writeString(title);
        dest.writeString(ratingText);
        dest.writeString(sizeText);
        dest.writeString(downloadUrl);
        dest.writeInt(categoryId);
        dest.writeInt(priceType);
        dest.writeString(downloadCountText);
        dest.writeString(signature);
        dest.writeInt(versionCode);
        dest.writeString(updateInfo);
        dest.writeString(tagNames == null ? null : tagNames.toString());
        dest.writeInt(requestId);
        dest.writeString(requestTag);
        dest.writeString(channel);
        dest.writeByte((byte) (advertised ? 1 : 0));
        dest.writeInt(styleType);
        dest.writeString(recommendText);
        dest.writeByte((byte) (promoted ? 1 : 0));
        dest.writeString(badgeText);
        dest.writeString(badgeColor);
        dest.writeString(badgeIcon);
        dest.writeInt(displayMode);
        dest.writeString(subtitle);
        dest.writeByte((byte) (privileged ? 1 : 0));
        dest.writeInt(rank);
        dest.writeString(statParams);
        dest.writeByte((byte) (exclusive ? 1 : 0));
        dest.writeString(shortDesc);
        dest.writeString(developer);
        dest.writeString(adId);
        dest.writeInt(adType);
        dest.writeLong(adStartTime);
        dest.writeLong(aid);
        dest.writeInt(this.flags);
        dest.writeParcelable(videoInfo, flags);
        dest.writeInt(ringFlag);
        dest.writeString(ringName);
        dest.writeString(ringDesc);
        dest.writeString(ringUrl);
        dest.writeInt(displayStyle);
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(actionType);
        dest.writeString(source);
        dest.writeLong(packageId);
        dest.writeByte((byte) (hasDiff ? 1 : 0));
        dest.writeInt(fromFlag);
        dest.writeString(bannerInfo);
        dest.writeInt(pageType);
        dest.writeString(extraInfo);
        dest.writeInt(errorCode);
        dest.writeInt(sourceType);
        dest.writeString(url);
        dest.writeInt(productType);
        dest.writeInt(installType);
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeString(fromTag);
        dest.writeByte((byte) (specialSelected ? 1 : 0));
        dest.writeInt(recommendType);
        dest.writeLong(endTime);
        dest.writeInt(rankIndex);
        dest.writeInt(clickSource);
        dest.writeInt(obtainState);
        dest.writeString(activateCode);
        dest.writeInt(status);
        dest.writeByte((byte) (autoInstall ? 1 : 0));
        dest.writeLong(progress);
        dest.writeLong(size);
        dest.writeString(launchTag);
        dest.writeLong(timestamp);
        dest.writeInt(grabState);
        dest.writeString(description);
        dest.writeByte((byte) (waitForWifi ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(tagId);
        dest.writeString(commentCount);
        dest.writeString(fees);
        dest.writeString(downloadRegion);
        dest.writeString(iconGifUrl);
        dest.writeString(cornerIcon);
        dest.writeInt(certificationStatus);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeString(path);
        dest.writeStringList(thumbUrls);
        dest.writeStringList(wifiThumbUrls);
        dest.writeStringList(screenshotUrls);
        dest.writeStringList(wifiScreenshotUrls);
        dest.writeInt(tabId);
        dest.writeInt(rankFlag);
        dest.writeString(rankText);
        dest.writeString(versionName);
        dest.writeString(gifIconUrl);
        dest.writeString(downloadFlags);
        dest.writeInt(appType);
        dest.writeString(updateTime);
        dest.writeByte((byte) (historyVersion ? 1 : 0));
        dest.writeString(pushInfo == null ? null : pushInfo.toString());
        dest.writeString(remark);
        dest.writeString(changeLog);
        dest.writeString(tag);
        dest.writeInt(minSdk);
        dest.writeStringList(screenshots);
        dest.writeTypedList(gifts);
        dest.writeInt(sourcePosition);
        dest.writeLong(subjectId);
        dest.writeByte((byte) (hitItem ? 1 : 0));
        dest.writeString(hitTitle);
        dest.writeString(hitDescription);
        dest.writeStringList(screenshotThumbUrls);
        dest.writeStringList(screenshotThumbWifiUrls);
        dest.writeStringList(screenshotWifiUrls);
        dest.writeString(searchQuery);
        dest.writeString(historyCount);
        dest.writeInt(typeLimit);
        dest.writeLong(limitNum);
        dest.writeString(pluginData);
        dest.writeInt(pluginState);
        dest.writeInt(priority);
        dest.writeString(statOp);
        dest.writeString(idKey);
        dest.writeString(extra1);
        dest.writeByte((byte) (silentDownload ? 1 : 0));
        dest.writeString(sortOrder);
        dest.writeString(label);
        dest.writeInt(maxSdk);
        dest.writeStringList(libraries);
        dest.writeInt(downloadMode);
        dest.writeString(briefText);
        dest.writeByte((byte) (placeholder ? 1 : 0));
        dest.writeByte((byte) (updateDetail ? 1 : 0));
        dest.writeString(briefDesc);
        dest.writeByte((byte) (recom ? 1 : 0));
        dest.writeInt(displayType);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeInt(specialType);
        dest.writeString(specialText);
        dest.writeByte((byte) (privilege ? 1 : 0));
        dest.writeLong(totalSize);
        dest.writeInt(promoteType);
        dest.writeLong(apkSize);
        dest.writeString(brief);
        dest.writeByte((byte) (searchItem ? 1 : 0));
        dest.writeString(primaryKey);
        dest.writeString(fallbackKey);
        dest.writeString(actionText);
        dest.writeByte((byte) (newApp ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeByte((byte) (official ? 1 : 0));
        dest.writeByte((byte) (recommendBadge ? 1 : 0));
        dest.writeString(webTitle);
        dest.writeString(webUrl);
        dest.writeInt(openType);
        dest.writeByte((byte) (clickDisabled ? 1 : 0));
        dest.writeInt(requestStatus);
        dest.writeString(summary);
        dest.writeValue(rating);
        dest.writeString(sizeValue);
        dest.writeString(extraTag);
        dest.writeInt(updateType);
        dest.writeString(packageKey);
        dest.writeByte((byte) (forceDownload ? 1 : 0));
        dest.writeByte((byte) (officialTag ? 1 : 0));
        dest.writeByte((byte) (recommendTag ? 1 : 0));
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeInt(linkType);
        dest.writeByte((byte) (recommendable ? 1 : 0));
        dest.writeLong(productId);
        dest.writeInt(noAppFlag);
        dest.writeInt(downloadState);
        dest.writeInt(downloadButtonType);
        dest.writeString(downloadButtonText);
        dest.writeByte((byte) (privilegeDownload ? 1 : 0));
        dest.writeString(iconKey);
        dest.writeString(placeholderKey);
        dest.writeString(thumbUrl);
        dest.writeString(coverUrl);
        dest.writeInt(categoryType);
        dest.writeByte((byte) (detailOpened ? 1 : 0));
        dest.writeInt(intentType);
        dest.writeInt(installState);
        dest.writeInt(subtitleType);
        dest.writeString(subtitleText);
        dest.writeString(subtitleExtra);
        dest.writeInt(buttonType);
        dest.writeString(buttonText);
        dest.writeLong(deltaSize);
        dest.writeString(holderText);
        dest.writeString(lastRefer);
        dest.writeByte((byte) (recommend ? 1 : 0));
        dest.writeString(refer);
        dest.writeInt(detailType);
        dest.writeString(weixinIconUrl);
        dest.writeString(shareIconUrl);
        dest.writeInt(category);
        dest.writeByte((byte) (special ? 1 : 0));
        dest.writeInt(state);
        dest.writeLong(lastUpdateTime);
        dest.writeByte((byte) (recommended ? 1 : 0));
        dest.writeByte((byte) (patched ? 1 : 0));
        dest.writeString(displayName);
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeInt(jumpType);
        dest.writeInt(templateType);
        dest.writeInt(payType);
        dest.writeString(privilegeText);
        dest.writeString(intro);
        dest.writeString(oldVersionName);
        dest.writeLong(patchSize);
        dest.writeByte((byte) (integralReceived ? 1 : 0));
        dest.writeInt(integral);
        dest.writeString(integralText);
        dest.writeString(statusText);
        dest.writeLong(updateSize);
        dest.writeByte((byte) (ad ? 1 : 0));
        dest.writeStringList(thumbsWifi);
        dest.writeStringList(thumbs);
        dest.writeInt(grabStartState);
        dest.writeInt(giftType);
        dest.writeInt(dataType);
        dest.writeString(downloadTag);
        dest.writeInt(giftTotal);
        dest.writeInt(giftRemain);
        dest.writeLong(grabId);
        dest.writeParcelable(bannerVideo, flags);
        dest.writeString(bigIconUrl);
        dest.writeInt(videoType);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeLong(remoteId);
        dest.writeInt(adsType);
        dest.writeInt(removedFlag);
        dest.writeString(gifUrl);
        dest.writeInt(downloadFlag);
        dest.writeString(headerUrl);
        dest.writeString(giftCode);
        dest.writeLong(grabCodeId);
        dest.writeInt(grabType);
        dest.writeInt(openFlag);
        dest.writeString(customerServiceFlag);
        dest.writeInt(followFlag);
        dest.writeInt(activateType);
        dest.writeString(downloadTip);
        dest.writeInt(buttonState);
        dest.writeString(decorUrl);
        dest.writeParcelable(bannerVideoInfo, flags);
        dest.writeString(videoTitle);
        dest.writeLong(downloadId);
        dest.writeString(editorComment);
        dest.writeInt(editorTitleType);
        dest.writeString(editorTitle);
        dest.writeLong(privilegeDeadline);
        dest.writeString(systemRequirement);
        dest.writeString(language);
        dest.writeString(updateDescription);
        dest.writeString(newVersionDescription);
        dest.writeString(extraIconUrl);
        dest.writeByte((byte) (moreAreas ? 1 : 0));
        dest.writeString(openTestText);
        dest.writeString(newServerText);
        dest.writeStringList(thumbnails);
        dest.writeStringList(wifiThumbnails);
        dest.writeStringList(wifiScreenshots);
        dest.writeString(author);
        dest.writeInt(authorAppCount);
        dest.writeString(apkSignature);
        dest.writeString(apkMd5);
        dest.writeLong(softId);
        dest.writeInt(chargeType);
        dest.writeString(referer);
        dest.writeInt(serverState);
        dest.writeLong(giftId);
        dest.writeInt(originalPrice);
        dest.writeInt(currentPrice);
        dest.writeInt(officialType);
        dest.writeString(promotionText);
        dest.writeInt(titleStyle);
        dest.writeString(titleLabel);
        dest.writeString(titleTag);
        dest.writeString(tagName);
        dest.writeString(tagColor);
        dest.writeString(apkUrl);
        dest.writeString(tagIconUrl);
        dest.writeString(tagBackgroundColor);
        dest.writeString(tagTextColor);
        dest.writeString(categoryName);
        dest.writeString(md5);
        dest.writeInt(adFlag);
        dest.writeInt(minSdkVersion);
        dest.writeInt(giftCount);
        dest.writeString(serverName);
        dest.writeString(detailUrl);
        dest.writeLong(openTime);
        dest.writeString(statTag);
        dest.writeString(basePackageName);
        dest.writeString(linkTitle);
        dest.writeString(linkUrl);
        dest.writeInt(playStyle);
        dest.writeByte((byte) (categoryInfo != null ? 1 : 0));
        if (categoryInfo != null) {
            dest.writeString(categoryInfo.getName());
            dest.writeString(categoryInfo.getTagId());
            dest.writeInt(categoryInfo.getSubType());
        }
        dest.writeString(newServerInfo);
        dest.writeString(downloadKey);
        dest.writeString(sourceName);
        dest.writeInt(srcPosition);
        dest.writeByte((byte) (updateAllowed ? 1 : 0));
        dest.writeInt(opType);
        dest.writeString(opTextValue);
        dest.writeLong(forumId);
        dest.writeString(forumTitle);
        dest.writeString(forumUrl);
        dest.writeByte((byte) (showState ? 1 : 0));
        dest.writeByte((byte) (autoDownload ? 1 : 0));
        dest.writeString(largeIconUrl);
        dest.writeLong(channelId);
        dest.writeString(trackInfo);
        dest.writeByte((byte) (restricted ? 1 : 0));
        dest.writeLong(downloadSize);
        dest.writeInt(ratingCount);
        dest.writeInt(subType);
        dest.writeString(extra2);
        dest.writeString(statPackageName);
        dest.writeString(pinyin);
        dest.writeLong(lastTime);
        dest.writeInt(level);
        dest.writeString(icon);
        dest.writeString(commentText);
        dest.writeString(iconCacheKey);
        dest.writeString(cooperation);
        dest.writeInt(points);
        dest.writeString(updateKey);
        dest.writeByte((byte) (skipRootPrompt ? 1 : 0));
        dest.writeString(iconPath);
        dest.writeString(appTitle);
        dest.writeString(badgeUrl);
    }

    private static JSONArray readJsonArray(String json) {
        try {
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
