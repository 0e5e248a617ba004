package com.priravan.market.model;

import java.util.List;
import unnamed.VideoInfo;

public class NewServerInfo extends AppInfo {
    private int grabState;
    private String activateCode;
    private int remainCount;
    private int reserveState;
    private int requestType;
    private boolean recommended;
    private String description;
    private int listType;
    private String serverName;
    private int orderState;
    private String serverArea;
    private String openTimeText;
    private int openFlag;
    private int openState;
    private String serverDesc;
    private int giftState;
    private int activityState;
    private int sortOrder;
    private String platform;
    private List<String> thumbScreenshots;
    private List<String> wifiThumbScreenshots;
    private List<String> screenshots;
    private List<String> wifiScreenshots;
    private List<VideoInfo> videos;
    private List<AreaItemInfo> newsContents;
    private boolean normalServer;
    private String name;
    private long downloadCount;
    private String testTimeText;
    private long size;
    private long appId;
    private String packageName;
    private int codeTotal;
    private int deleteMode;
    private int linkType;
    private String giftCode;
    private long serverId;
    private String updateKey;
    private int grabType;
    private String iconUrl;
    private String versionName;
    private String downloadUrl;
    private String md5;
    private int versionCode;
    private long channelId;
    private String author;
    private String source;
    private String trackInfo;
    private boolean simpleStyle;
    private List<String> wifiThumbs;
    private List<String> thumbs;
    private int giftTotal;
    private int giftType;
    private int serverState;
    private int giftRemain;
    private boolean forceDownload;
    private int buttonType;
    private String buttonText;
    private String serverIconUrl;
    private String imageUrl;
    private String placeholderUrl;
    private String mainImageUrl;
    private String secondImageUrl;
    private String thirdImageUrl;
    private String appName;
    private List<String> pics3g;
    private List<String> wifiPics;
    private String tagName;
    private String tagColor;
    private String apkUrl;
    private String tagIconUrl;
    private long fileSize;
    private String tagBackgroundColor;
    private String tagTextColor;
    private String categoryName;
    private String brief;
    private Float rating;
    private String downloadCountText;
    private String signature;
    private String updateTime;
    private int adFlag;
    private int sourceType;
    private String language;
    private int minSdkVersion;
    private int giftCount;
    private String detailUrl;
    private int categoryId;
    private long openTime;
    private int listPosition;

    public void setGrabState(int grabState) {
        this.grabState = grabState;
    }

    public void setActivateCode(String activateCode) {
        this.activateCode = activateCode;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getReserveState() {
        return reserveState;
    }

    public void setReserveState(int reserveState) {
        this.reserveState = reserveState;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setServerArea(String serverArea) {
        this.serverArea = serverArea;
    }

    public String getOpenTimeText() {
        return openTimeText;
    }

    public void setOpenTimeText(String openTimeText) {
        this.openTimeText = openTimeText;
    }

    public void setOpenFlag(int openFlag) {
        this.openFlag = openFlag;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public String getServerDesc() {
        return serverDesc;
    }

    public void setServerDesc(String serverDesc) {
        this.serverDesc = serverDesc;
    }

    public void setGiftState(int giftState) {
        this.giftState = giftState;
    }

    public void setActivityState(int activityState) {
        this.activityState = activityState;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setThumbScreenshots(List<String> thumbScreenshots) {
        this.thumbScreenshots = thumbScreenshots;
    }

    public void setWifiThumbScreenshots(List<String> wifiThumbScreenshots) {
        this.wifiThumbScreenshots = wifiThumbScreenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public void setWifiScreenshots(List<String> wifiScreenshots) {
        this.wifiScreenshots = wifiScreenshots;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public void setNewsContents(List<AreaItemInfo> newsContents) {
        this.newsContents = newsContents;
    }

    public boolean isNormalServer() {
        return normalServer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getTestTimeText() {
        return testTimeText;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getCodeTotal() {
        return codeTotal;
    }

    public int getDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(int deleteMode) {
        this.deleteMode = deleteMode;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public long getServerId() {
        return serverId;
    }

    public String getUpdateKey() {
        return updateKey;
    }

    public int getGrabType() {
        return grabType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public boolean isSimpleStyle() {
        return simpleStyle;
    }

    public List<String> getWifiThumbs() {
        return wifiThumbs;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public int getGiftTotal() {
        return giftTotal;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getServerState() {
        return serverState;
    }

    public int getGiftRemain() {
        return giftRemain;
    }

    public boolean isForceDownload() {
        return forceDownload;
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

    public String getServerIconUrl() {
        return serverIconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPlaceholderUrl() {
        return placeholderUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getSecondImageUrl() {
        return secondImageUrl;
    }

    public String getThirdImageUrl() {
        return thirdImageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<String> get3gPics() {
        return pics3g;
    }

    public List<String> getWifiPics() {
        return wifiPics;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setTagIconUrl(String tagIconUrl) {
        this.tagIconUrl = tagIconUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTagBackgroundColor(String tagBackgroundColor) {
        this.tagBackgroundColor = tagBackgroundColor;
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

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }
}
