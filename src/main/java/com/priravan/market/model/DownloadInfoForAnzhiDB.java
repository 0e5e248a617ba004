package com.priravan.market.model;

/**
 * A download task as the older market database kept it; DownloadDbMigrator copies these rows into
 * the current download table.
 */
public class DownloadInfoForAnzhiDB {
    private long aid;
    private String actualUrl;
    private long alreadyDownloaded;
    private String apkPath;
    private String appName;
    private long appSize;
    private int versionCode;
    private String versionName;
    private String author;
    private String downloadSource;
    private long createTime;
    private int currentBytes;
    private int currentDownPart;
    private String destIp;
    private int downloadState;
    private int downloadFlag;
    private boolean history;
    private String iconUrl;
    private boolean installing;
    private String integrateUrl;
    private String mutipartUrlsString;
    private String packageName;
    private int partSizeLimit;
    private long pushId;
    private boolean queue;
    private int rangeFrom;
    private int rangeTo;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getActualUrl() {
        return actualUrl;
    }

    public void setActualUrl(String actualUrl) {
        this.actualUrl = actualUrl;
    }

    public long getAlreadyDownloaded() {
        return alreadyDownloaded;
    }

    public void setAlreadyDownloaded(long alreadyDownloaded) {
        this.alreadyDownloaded = alreadyDownloaded;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(int currentBytes) {
        this.currentBytes = currentBytes;
    }

    public int getCurrentDownPart() {
        return currentDownPart;
    }

    public void setCurrentDownPart(int currentDownPart) {
        this.currentDownPart = currentDownPart;
    }

    public String getDestIp() {
        return destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public String getIntegrateUrl() {
        return integrateUrl;
    }

    public void setIntegrateUrl(String integrateUrl) {
        this.integrateUrl = integrateUrl;
    }

    public String getMutipartUrlsString() {
        return mutipartUrlsString;
    }

    public void setMutipartUrlsString(String mutipartUrlsString) {
        this.mutipartUrlsString = mutipartUrlsString;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPartSizeLimit() {
        return partSizeLimit;
    }

    public void setPartSizeLimit(int partSizeLimit) {
        this.partSizeLimit = partSizeLimit;
    }

    public long getPushId() {
        return pushId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public boolean isQueue() {
        return queue;
    }

    public void setQueue(boolean queue) {
        this.queue = queue;
    }

    public int getRangeFrom() {
        return rangeFrom;
    }

    public void setRangeFrom(int rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public int getRangeTo() {
        return rangeTo;
    }

    public void setRangeTo(int rangeTo) {
        this.rangeTo = rangeTo;
    }
}
