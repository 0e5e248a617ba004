package com.priravan.market.model;

import java.util.List;
import unnamed.FormatUtils;
import unnamed.VideoInfo;

public class NewServerInfo extends AppInfo {
    private int remainCount;
    private int reserveState;
    private int requestType;
    private boolean recommended;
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
    private List<String> wifiScreenshots;
    private List<AreaItemInfo> newsContents;
    private boolean normalServer;
    private int codeTotal;
    private int deleteMode;
    private long serverId;
    private String trackInfo;
    private boolean simpleStyle;
    private List<String> wifiThumbs;
    private String serverIconUrl;
    private String placeholderUrl;
    private String mainImageUrl;
    private String secondImageUrl;
    private String thirdImageUrl;
    private List<String> pics3g;
    private List<String> wifiPics;
    private String tagName;
    private String tagColor;
    private String apkUrl;
    private String tagIconUrl;
    private String tagBackgroundColor;
    private String brief;
    private int adFlag;
    private int giftCount;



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


    public void setWifiScreenshots(List<String> wifiScreenshots) {
        this.wifiScreenshots = wifiScreenshots;
    }



    public void setNewsContents(List<AreaItemInfo> newsContents) {
        this.newsContents = newsContents;
    }

    public boolean isNormalServer() {
        return normalServer;
    }





    /** A test's open time: the same text as getOpenTimeText, which the server list or setOpenTime sets. */
    public String getTestTimeText() {
        return openTimeText;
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



    public long getServerId() {
        return serverId;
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











    public String getServerIconUrl() {
        return serverIconUrl;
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


    public void setTagBackgroundColor(String tagBackgroundColor) {
        this.tagBackgroundColor = tagBackgroundColor;
    }




    public void setBrief(String brief) {
        this.brief = brief;
    }








    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }





    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }




    /** An app's open time (a recommended row's): the test time text the list shows, none without one. */
    public void setOpenTime(long openTime) {
        this.openTimeText = openTime > 0 ? FormatUtils.formatDate(openTime, FormatUtils.DateFormatMode.MODE2) : "";
    }


}
