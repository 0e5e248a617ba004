package com.priravan.market.model;

import com.priravan.market.app.AnzhiDownloadService;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.ApnInfo;

public class DownloadInfo extends BaseAppInfo implements Cloneable, Comparable<DownloadInfo> {
    private int state;
    private int errorCode;
    private String realUrl;
    private String requestUrl;
    private boolean resolved;
    private boolean update;
    private long appSize;
    private String fileName;
    private long currentBytes;
    private String serverIp;
    private long connectTime;
    private String opPath;
    private String url;
    // An app to install, as the table's file_type default; themes (0) and plugins (5) are set so.
    private int downloadType = 1;
    private int fileType;
    private long totalSize;
    private String savePath;
    private Object tempPath;
    private long aid;
    private String name;
    private String packageName;
    private String icon;
    private String iconGif;
    private String author;
    private int downloadState;
    private String versionName;
    private long size;
    private long createTime;
    private int versionCode;
    private boolean history;
    private String downloadUrl;
    private String apkPath;
    private long rangeFrom;
    private long rangeTo;
    private String analysisTag;
    private boolean deltaMode;
    private long deltaSize;
    private String targetMd5;
    private boolean silentPush;
    private int taskFlag;
    private String appProp;
    private String taskSign;
    private String checkMd5;
    private int failCount;
    private long appId;
    private int et;
    private String extraInfo;
    private String skDo;
    private long fileSize;
    private String md5;
    private String signature;
    private int minSdk;
    // No upper bound until one is named, as in AppInfo: a task read back from its row has none.
    private int maxSdk = Integer.MAX_VALUE;
    private String filePath;
    private long downloadId;
    private int status;
    private boolean redirectCheckEnabled;
    private int sourceType;
    private boolean adDownload;
    private boolean redirectRequired;
    private boolean patch;
    private long patchSize;
    private String saveDir;
    private boolean check256Md5;
    private String head256Md5;
    private String requestTag;
    private String pathLabel;
    private int fromPosition;
    private boolean autoDownload;
    private long pageId;
    private int listPosition;
    private String downloadSource;
    private boolean background;
    private int recommendType;
    private int adId;
    private Object timestamp;
    private String trackingInfo;
    private boolean errorReported;
    private boolean check256;
    private int redirectPolicy;
    private boolean check256Done;
    private String sourceUrl;
    private long id;
    private String statusText;
    private long taskId;
    private String sizeText;
    private String progressText;
    private String version;
    private boolean finished;
    private boolean apkExists;
    private String apkPackageName;
    private Object downloadSpeed;
    private String speedText;
    private String versionKey;
    private boolean verified;
    private String displayText;
    private String iconUrl;
    private String gifUrl;
    private long downloadedSize;
    private int taskState;
    private boolean restricted;
    private String link;
    private int pauseReason;
    private String localIconKey;
    private boolean apkFile;
    private boolean completed;
    private boolean patchReady;
    private String title;
    private int taskType;
    private boolean disabled;
    private boolean patched;
    private int progress;
    private int analysisType;
    private Object analysisPage;
    private int analysisPosition;
    private boolean analysisFlagSet;
    private Object from;
    private String thirdPartyName;
    private Object thirdPartyPackage;
    private String thirdPartyVersionName;
    private String thirdPartyVersionCode;
    private long thirdPartySize;
    private String realDownloadUrl;
    private boolean silent;
    private String destIp;
    private String[][] errorReasons;
    private String[] connectionInfo;
    private boolean externalCall;
    private long reportId;
    private Object parentPackage;
    private int taskSubType;
    private Object taskSubLimit;
    private Object preDownloadData;
    private String integrateUrl;
    private boolean queue;
    private boolean analysisFlagCleared;
    private int retryCount;
    private long updateTime;
    private int downloaded;
    private boolean paused;
    private boolean persisted;
    private boolean fromSilent;
    private boolean useDelta;
    private int source;
    private int category;
    private long totalBytes;
    private String remark;
    private boolean canUpdate;
    private boolean cached;
    private String cooperation;
    private String text;
    private String path;
    private String sourceText;
    private int position;
    private String deltaUrl;
    private boolean delta;
    private Object resolvedUrl;
    private boolean hasSilentData;
    private int installState;
    private int errorType;
    private String appTitle;
    private boolean invalid;
    private boolean ready;
    private String thirdId;
    private int progressBase;
    private boolean hidden;
    private boolean local;
    private boolean resumable;
    private long startOffset;
    private String sessionId;
    private int downloadPoints;
    private long downloadSize;
    private boolean started;
    private AnzhiDownloadService.DownloadCallback callback;
    private String baseName;
    private Object checksum;
    private String updateKey;
    private String adTrackId;
    private Object partner;
    private String channel;
    private int sourcePosition;
    private int partnerId;
    private int incrementalFlag;
    private String extraParams;
    private String traceInfo;
    private String sourceTag;
    private String apkPathName;
    private int updateVersion;
    private boolean integrated;
    private int requestType;
    private boolean deltaUpdate;
    private boolean recordPending;
    private String reportInfo;
    private int preDownloadFlag;
    /** Fields carried over from the legacy download table. */
    private long alreadyDownloaded;
    private int downloadFlag;
    private boolean installing;
    private long pushId;
    private int extraFlag;
    private int downloadMode;
    private boolean silentData;
    private int deltaPolicy;
    private long requiredSpace;
    private int minSdkVersion;
    private int maxSdkVersion;
    private int installMode;
    private Object listener;
    private String label;
    private String iconPath;
    private String detailUrl;
    private String tag;
    private int installType;
    private int sortIndex;
    private boolean silentUpdate;
    private long packageOrId;
    private boolean pending;
    private Object deltaHash;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    /** The same url as getDownloadUrl. */
    public String getRequestUrl() {
        return downloadUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.downloadUrl = requestUrl;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /** The same size as getSize. */
    public long getAppSize() {
        return size;
    }

    public void setAppSize(long appSize) {
        this.size = appSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public String getOpPath() {
        return opPath;
    }

    public void setOpPath(String opPath) {
        this.opPath = opPath;
    }

    /** The same url as getDownloadUrl. */
    public String getUrl() {
        return downloadUrl;
    }

    public void setUrl(String url) {
        this.downloadUrl = url;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** The same size as getSize. */
    public long getTotalSize() {
        return size;
    }

    public void setTotalSize(long totalSize) {
        this.size = totalSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public Object getTempPath() {
        return tempPath;
    }

    public void setTempPath(Object tempPath) {
        this.tempPath = tempPath;
    }

    /** The same id as getId. */
    public long getAid() {
        return id;
    }

    public void setAid(long aid) {
        this.id = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconGif() {
        return iconGif;
    }

    public void setIconGif(String iconGif) {
        this.iconGif = iconGif;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** The same state as getState. */
    public int getDownloadState() {
        return state;
    }

    public void setDownloadState(int downloadState) {
        this.state = downloadState;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public long getRangeFrom() {
        return rangeFrom;
    }

    public void setRangeFrom(long rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public long getRangeTo() {
        return rangeTo;
    }

    public void setRangeTo(long rangeTo) {
        this.rangeTo = rangeTo;
    }

    public String getAnalysisTag() {
        return analysisTag;
    }

    public void setAnalysisTag(String analysisTag) {
        this.analysisTag = analysisTag;
    }

    /** The same flag as isDelta: the task downloads a patch. */
    public boolean isDeltaMode() {
        return delta;
    }

    public void setDeltaMode(boolean deltaMode) {
        this.delta = deltaMode;
    }

    public long getDeltaSize() {
        return deltaSize;
    }

    public void setDeltaSize(long deltaSize) {
        this.deltaSize = deltaSize;
    }

    public String getTargetMd5() {
        return targetMd5;
    }

    public void setTargetMd5(String targetMd5) {
        this.targetMd5 = targetMd5;
    }

    public boolean isSilentPush() {
        return silentPush;
    }

    public void setSilentPush(boolean silentPush) {
        this.silentPush = silentPush;
    }

    public int getTaskFlag() {
        return taskFlag;
    }

    public void setTaskFlag(int taskFlag) {
        this.taskFlag = taskFlag;
    }

    public String getAppProp() {
        return appProp;
    }

    public void setAppProp(String appProp) {
        this.appProp = appProp;
    }

    public String getTaskSign() {
        return taskSign;
    }

    public void setTaskSign(String taskSign) {
        this.taskSign = taskSign;
    }

    public String getCheckMd5() {
        return checkMd5;
    }

    public void setCheckMd5(String checkMd5) {
        this.checkMd5 = checkMd5;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    /** The same id as getId. */
    public long getAppId() {
        return id;
    }

    public void setAppId(long appId) {
        this.id = appId;
    }

    public int getEt() {
        return et;
    }

    public void setEt(int et) {
        this.et = et;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSkDo() {
        return skDo;
    }

    public void setSkDo(String skDo) {
        this.skDo = skDo;
    }

    /** The same size as getSize. */
    public long getFileSize() {
        return size;
    }

    public void setFileSize(long fileSize) {
        this.size = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public int getMaxSdk() {
        return maxSdk;
    }

    public void setMaxSdk(int maxSdk) {
        this.maxSdk = maxSdk;
    }

    /** The same path as getApkPath. */
    public String getFilePath() {
        return apkPath;
    }

    public void setFilePath(String filePath) {
        this.apkPath = filePath;
    }

    /** The same id as getId. */
    public long getDownloadId() {
        return id;
    }

    public void setDownloadId(long downloadId) {
        this.id = downloadId;
    }

    /** The same state as getState. */
    public int getStatus() {
        return state;
    }

    public void setStatus(int status) {
        this.state = status;
    }

    public boolean isRedirectCheckEnabled() {
        return redirectCheckEnabled;
    }

    public void setRedirectCheckEnabled(boolean redirectCheckEnabled) {
        this.redirectCheckEnabled = redirectCheckEnabled;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isAdDownload() {
        return adDownload;
    }

    public void setAdDownload(boolean adDownload) {
        this.adDownload = adDownload;
    }

    public boolean isRedirectRequired() {
        return redirectRequired;
    }

    public void setRedirectRequired(boolean redirectRequired) {
        this.redirectRequired = redirectRequired;
    }

    /** The same flag as isDelta. */
    public boolean isPatch() {
        return delta;
    }

    public void setPatch(boolean patch) {
        this.delta = patch;
    }

    /** The same size as getDeltaSize. */
    public long getPatchSize() {
        return deltaSize;
    }

    public void setPatchSize(long patchSize) {
        this.deltaSize = patchSize;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public boolean isCheck256Md5() {
        return check256Md5;
    }

    public void setCheck256Md5(boolean check256Md5) {
        this.check256Md5 = check256Md5;
    }

    public String getHead256Md5() {
        return head256Md5;
    }

    public void setHead256Md5(String head256Md5) {
        this.head256Md5 = head256Md5;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public String getPathLabel() {
        return pathLabel;
    }

    public void setPathLabel(String pathLabel) {
        this.pathLabel = pathLabel;
    }

    public int getFromPosition() {
        return fromPosition;
    }

    public void setFromPosition(int fromPosition) {
        this.fromPosition = fromPosition;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public void setTrackingInfo(String trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public boolean isErrorReported() {
        return errorReported;
    }

    public void setErrorReported(boolean errorReported) {
        this.errorReported = errorReported;
    }

    public boolean isCheck256() {
        return check256;
    }

    public void setCheck256(boolean check256) {
        this.check256 = check256;
    }

    public int getRedirectPolicy() {
        return redirectPolicy;
    }

    public void setRedirectPolicy(int redirectPolicy) {
        this.redirectPolicy = redirectPolicy;
    }

    public boolean isCheck256Done() {
        return check256Done;
    }

    public void setCheck256Done(boolean check256Done) {
        this.check256Done = check256Done;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** The same id as getId. */
    public long getTaskId() {
        return id;
    }

    public void setTaskId(long taskId) {
        this.id = taskId;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isApkExists() {
        return apkExists;
    }

    public void setApkExists(boolean apkExists) {
        this.apkExists = apkExists;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public Object getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(Object downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getSpeedText() {
        return speedText;
    }

    public void setSpeedText(String speedText) {
        this.speedText = speedText;
    }

    public String getVersionKey() {
        return versionKey;
    }

    public void setVersionKey(String versionKey) {
        this.versionKey = versionKey;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    /** The same byte count as getCurrentBytes. */
    public long getDownloadedSize() {
        return currentBytes;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.currentBytes = downloadedSize;
    }

    /** The same state as getState. */
    public int getTaskState() {
        return state;
    }

    public void setTaskState(int taskState) {
        this.state = taskState;
    }

    /** The download type under its other name (0 theme, 5 plugin, 6 third-party...). */
    public int getType() {
        return downloadType;
    }

    public void setType(int type) {
        this.downloadType = type;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getPauseReason() {
        return pauseReason;
    }

    public void setPauseReason(int pauseReason) {
        this.pauseReason = pauseReason;
    }

    public String getLocalIconKey() {
        return localIconKey;
    }

    public void setLocalIconKey(String localIconKey) {
        this.localIconKey = localIconKey;
    }

    public boolean hasApkFile() {
        return apkFile;
    }

    public void setApkFile(boolean apkFile) {
        this.apkFile = apkFile;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isPatchReady() {
        return patchReady;
    }

    public void setPatchReady(boolean patchReady) {
        this.patchReady = patchReady;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isPatched() {
        return patched;
    }

    public void setPatched(boolean patched) {
        this.patched = patched;
    }

    /** The same byte count as getCurrentBytes. */
    public long getProgress() {
        return currentBytes;
    }

    public void setProgress(long progress) {
        this.currentBytes = progress;
    }

    public int getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(int analysisType) {
        this.analysisType = analysisType;
    }

    public Object getAnalysisPage() {
        return analysisPage;
    }

    public void setAnalysisPage(Object analysisPage) {
        this.analysisPage = analysisPage;
    }

    public int getAnalysisPosition() {
        return analysisPosition;
    }

    public void setAnalysisPosition(int analysisPosition) {
        this.analysisPosition = analysisPosition;
    }

    public boolean isAnalysisFlagSet() {
        return analysisFlagSet;
    }

    public void setAnalysisFlagSet(boolean analysisFlagSet) {
        this.analysisFlagSet = analysisFlagSet;
    }

    public Object getFrom() {
        return from;
    }

    public void setFrom(Object from) {
        this.from = from;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    public Object getThirdPartyPackage() {
        return thirdPartyPackage;
    }

    public void setThirdPartyPackage(Object thirdPartyPackage) {
        this.thirdPartyPackage = thirdPartyPackage;
    }

    public String getThirdPartyVersionName() {
        return thirdPartyVersionName;
    }

    public void setThirdPartyVersionName(String thirdPartyVersionName) {
        this.thirdPartyVersionName = thirdPartyVersionName;
    }

    public String getThirdPartyVersionCode() {
        return thirdPartyVersionCode;
    }

    public void setThirdPartyVersionCode(String thirdPartyVersionCode) {
        this.thirdPartyVersionCode = thirdPartyVersionCode;
    }

    public long getThirdPartySize() {
        return thirdPartySize;
    }

    public void setThirdPartySize(long thirdPartySize) {
        this.thirdPartySize = thirdPartySize;
    }

    public String getRealDownloadUrl() {
        return realDownloadUrl;
    }

    public void setRealDownloadUrl(String realDownloadUrl) {
        this.realDownloadUrl = realDownloadUrl;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getDestIp() {
        return destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public String[][] getErrorReasons() {
        return errorReasons;
    }

    public void setErrorReasons(String[][] errorReasons) {
        this.errorReasons = errorReasons;
    }

    /** Records a failed request as a row of the error reasons sent with the download state. */
    public void reportError(int code, String message, String extra, String serverUrl, int type) {
        addErrorReason(String.valueOf(code), message, extra, serverUrl, String.valueOf(type));
    }

    /** Records a message about the server at serverUrl as a row of the error reasons. */
    public void setMessage(String message, String serverUrl) {
        addErrorReason(message, serverUrl);
    }

    private synchronized void addErrorReason(String... row) {
        int size = errorReasons == null ? 0 : errorReasons.length;
        String[][] rows = new String[size + 1][];
        if (size > 0) {
            System.arraycopy(errorReasons, 0, rows, 0, size);
        }
        rows[size] = row;
        errorReasons = rows;
    }

    public String[] getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(String[] connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public boolean isExternalCall() {
        return externalCall;
    }

    public void setExternalCall(boolean externalCall) {
        this.externalCall = externalCall;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public Object getParentPackage() {
        return parentPackage;
    }

    public void setParentPackage(Object parentPackage) {
        this.parentPackage = parentPackage;
    }

    public int getTaskSubType() {
        return taskSubType;
    }

    public void setTaskSubType(int taskSubType) {
        this.taskSubType = taskSubType;
    }

    public Object getTaskSubLimit() {
        return taskSubLimit;
    }

    public void setTaskSubLimit(Object taskSubLimit) {
        this.taskSubLimit = taskSubLimit;
    }

    public Object getPreDownloadData() {
        return preDownloadData;
    }

    public void setPreDownloadData(Object preDownloadData) {
        this.preDownloadData = preDownloadData;
    }

    /** The same url as getDownloadUrl. */
    public String getIntegrateUrl() {
        return downloadUrl;
    }

    public void setIntegrateUrl(String integrateUrl) {
        this.downloadUrl = integrateUrl;
    }

    public boolean isQueue() {
        return queue;
    }

    public void setQueue(boolean queue) {
        this.queue = queue;
    }

    public boolean isAnalysisFlagCleared() {
        return analysisFlagCleared;
    }

    public void setAnalysisFlagCleared(boolean analysisFlagCleared) {
        this.analysisFlagCleared = analysisFlagCleared;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public boolean isFromSilent() {
        return fromSilent;
    }

    public void setFromSilent(boolean fromSilent) {
        this.fromSilent = fromSilent;
    }

    /** The same flag as isDelta. */
    public boolean isUseDelta() {
        return delta;
    }

    public void setUseDelta(boolean useDelta) {
        this.delta = useDelta;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getCooperation() {
        return cooperation;
    }

    public void setCooperation(String cooperation) {
        this.cooperation = cooperation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDeltaUrl() {
        return deltaUrl;
    }

    public void setDeltaUrl(String deltaUrl) {
        this.deltaUrl = deltaUrl;
    }

    public boolean isDelta() {
        return delta;
    }

    public void setDelta(boolean delta) {
        this.delta = delta;
    }

    public Object getResolvedUrl() {
        return resolvedUrl;
    }

    public void setResolvedUrl(Object resolvedUrl) {
        this.resolvedUrl = resolvedUrl;
    }

    public boolean isHasSilentData() {
        return hasSilentData;
    }

    public void setHasSilentData(boolean hasSilentData) {
        this.hasSilentData = hasSilentData;
    }

    public int getInstallState() {
        return installState;
    }

    public void setInstallState(int installState) {
        this.installState = installState;
    }

    /** The same value as getErrorCode. */
    public int getErrorType() {
        return errorCode;
    }

    public void setErrorType(int errorType) {
        this.errorCode = errorType;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public int getProgressBase() {
        return progressBase;
    }

    public void setProgressBase(int progressBase) {
        this.progressBase = progressBase;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getDownloadPoints() {
        return downloadPoints;
    }

    public void setDownloadPoints(int downloadPoints) {
        this.downloadPoints = downloadPoints;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public AnzhiDownloadService.DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(AnzhiDownloadService.DownloadCallback callback) {
        this.callback = callback;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public Object getChecksum() {
        return checksum;
    }

    public void setChecksum(Object checksum) {
        this.checksum = checksum;
    }

    public String getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(String updateKey) {
        this.updateKey = updateKey;
    }

    public String getAdTrackId() {
        return adTrackId;
    }

    public void setAdTrackId(String adTrackId) {
        this.adTrackId = adTrackId;
    }

    public Object getPartner() {
        return partner;
    }

    public void setPartner(Object partner) {
        this.partner = partner;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getSourcePosition() {
        return sourcePosition;
    }

    public void setSourcePosition(int sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public int getIncrementalFlag() {
        return incrementalFlag;
    }

    public void setIncrementalFlag(int incrementalFlag) {
        this.incrementalFlag = incrementalFlag;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    public void setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /** The same path as getApkPath. */
    public String getApkPathName() {
        return apkPath;
    }

    public void setApkPathName(String apkPathName) {
        this.apkPath = apkPathName;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public boolean isIntegrated() {
        return integrated;
    }

    public void setIntegrated(boolean integrated) {
        this.integrated = integrated;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /** The same flag as isDelta. */
    public boolean isDeltaUpdate() {
        return delta;
    }

    public void setDeltaUpdate(boolean deltaUpdate) {
        this.delta = deltaUpdate;
    }

    public boolean isRecordPending() {
        return recordPending;
    }

    public void setRecordPending(boolean recordPending) {
        this.recordPending = recordPending;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }

    public int getPreDownloadFlag() {
        return preDownloadFlag;
    }

    public void setPreDownloadFlag(int preDownloadFlag) {
        this.preDownloadFlag = preDownloadFlag;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public boolean hasSilentData() {
        return silentData;
    }

    public void setSilentData(boolean silentData) {
        this.silentData = silentData;
    }

    public int getDeltaPolicy() {
        return deltaPolicy;
    }

    public void setDeltaPolicy(int deltaPolicy) {
        this.deltaPolicy = deltaPolicy;
    }

    public long getRequiredSpace() {
        return requiredSpace;
    }

    public void setRequiredSpace(long requiredSpace) {
        this.requiredSpace = requiredSpace;
    }

    /** The same bound as getMinSdk. */
    public int getMinSdkVersion() {
        return minSdk;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdk = minSdkVersion;
    }

    /** The same bound as getMaxSdk. */
    public int getMaxSdkVersion() {
        return maxSdk;
    }

    public void setMaxSdkVersion(int maxSdkVersion) {
        this.maxSdk = maxSdkVersion;
    }

    public int getInstallMode() {
        return installMode;
    }

    public void setInstallMode(int installMode) {
        this.installMode = installMode;
    }

    public Object getListener() {
        return listener;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean isSilentUpdate() {
        return silentUpdate;
    }

    public void setSilentUpdate(boolean silentUpdate) {
        this.silentUpdate = silentUpdate;
    }

    /** The update key (package name or id) under the name the download manager reads. */
    public String getPackageOrId() {
        return updateKey;
    }

    public void setPackageOrId(long packageOrId) {
        this.packageOrId = packageOrId;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public Object getDeltaHash() {
        return deltaHash;
    }

    public void setDeltaHash(Object deltaHash) {
        this.deltaHash = deltaHash;
    }

    /** The delta policy under the name the download manager reads: 0 and 8 allow a delta, 1 forbids it. */
    public int getDeltaMode() {
        return deltaPolicy;
    }

    public void setCurrentBytes(int currentBytes) {
        this.currentBytes = currentBytes;
    }

    /** Adds bytes just written to the file. */
    public synchronized void addCurrentBytes(int bytes) {
        currentBytes += bytes;
    }

    /** A shallow copy; without progress its byte count starts at 0. */
    public DownloadInfo copy(boolean withProgress) {
        DownloadInfo copy;
        try {
            copy = (DownloadInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        if (!withProgress) {
            copy.currentBytes = 0;
        }
        return copy;
    }

    /** Takes every field of another task, so references to this one see its values. */
    public void copyFrom(DownloadInfo other) {
        copyFields(other, DownloadInfo.class);
    }

    /** Takes the app fields (those of BaseAppInfo and up) of another app. */
    public void copyFrom(BaseAppInfo other) {
        copyFields(other, BaseAppInfo.class);
    }

    private void copyFields(Object other, Class<?> from) {
        if (other == null) {
            return;
        }
        for (Class<?> type = from; type != null && type != Object.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, field.get(other));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A copy of this silent task to run as a user's download. */
    public DownloadInfo asForeground(boolean withProgress) {
        DownloadInfo copy = copy(withProgress);
        copy.setSilent(false);
        return copy;
    }

    /** full downloads the whole package, not a delta; noDeltaUpdate also clears the delta-update mark. */
    public void setFullPackage(boolean full, boolean noDeltaUpdate) {
        setDelta(!full);
        if (noDeltaUpdate) {
            setDeltaUpdate(false);
        }
    }

    /** A download task for the given app. */
    public static DownloadInfo fromAppInfo(AppInfo app) {
        DownloadInfo info = new DownloadInfo();
        app.copyTo(info);
        info.setLaunchInfo(app.getLaunchInfo());
        info.setAppId(app.getAppId());
        info.setId(app.getAppId());
        info.setPackageName(app.getPackageName());
        info.setName(app.getName());
        info.setAppName(app.getAppName());
        info.setVersionName(app.getVersionName());
        info.setVersionCode(app.getVersionCode());
        info.setIcon(app.getIconUrl());
        info.setAuthor(app.getAuthor());
        info.setDownloadUrl(app.getDownloadUrl());
        info.setSize(app.getSize());
        info.setFileSize(app.getFileSize());
        info.setSignature(app.getSignature());
        info.setMinSdk(app.getMinSdk());
        info.setMaxSdk(app.getMaxSdk());
        info.setExtraInfo(app.getExtraInfo());
        info.setDeltaSize(app.getDeltaSize());
        if (app instanceof MarketUpdateInfo) {
            info.setDelta(((MarketUpdateInfo) app).isDelta());
        }
        info.setCreateTime(System.currentTimeMillis());
        return info;
    }

    public synchronized void increaseFailCount() {
        failCount++;
    }

    /** Notes when the transfer began. */
    public void markStarted() {
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    /** Keeps what the server answered, for the failure report. */
    public void recordResponseHeaders(int responseCode, String url, String headers, String remoteIp) {
        this.responseCode = responseCode;
        this.responseUrl = url;
        this.responseHeaders = headers;
        this.serverIp = remoteIp;
    }

    /** Keeps what the server answered to a failed request, for the failure report. */
    public void setFailedResponse(int responseCode, String url, String headers, String remoteIp) {
        recordResponseHeaders(responseCode, url, headers, remoteIp);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    private long startTime;

    private int responseCode;

    private String responseUrl;

    private String responseHeaders;

    /** Ends the polling of this task's progress. */
    public void finishProgressCheck() {
        progressPolling = false;
    }

    /** Ends the polling of this task's progress. */
    public void refresh() {
        finishProgressCheck();
    }

    public boolean isProgressPolling() {
        return progressPolling;
    }

    public void setProgressPolling(boolean progressPolling) {
        this.progressPolling = progressPolling;
    }

    /** The failure text with the network it happened on, for the failure report. */
    public void setErrorMessage(String errorMessage, ApnInfo apn) {
        this.errorMessage = errorMessage;
        this.errorApn = apn;
    }

    /** A failure of the transfer with its error code, for the failure report; marks it reported. */
    public void recordError(String errorMessage, ApnInfo apn, int errorCode) {
        setErrorCode(errorCode);
        setErrorMessage(errorMessage, apn);
        setErrorReported(true);
    }

    /** A failed HTTP answer: its status, what it said and the range asked for. */
    public void recordHttpError(int httpCode, String content, String range, ApnInfo apn, int errorCode) {
        recordError("http " + httpCode + ", range " + range + ": " + content, apn, errorCode);
    }

    /** Something doubtful the transfer met, kept without an error code. */
    public void recordSuspiciousError(String errorMessage, ApnInfo apn) {
        setErrorMessage(errorMessage, apn);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ApnInfo getErrorApn() {
        return errorApn;
    }

    /** The network kind, speed text, network and retries of the last transfer. */
    public void setSpeedInfo(int networkType, String speed, ApnInfo apn, int retryCount) {
        this.networkType = networkType;
        this.speed = speed;
        this.speedApn = apn;
        this.retryCount = retryCount;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getSpeed() {
        return speed;
    }

    public ApnInfo getSpeedApn() {
        return speedApn;
    }

    private volatile boolean progressPolling = true;

    private String errorMessage;

    private ApnInfo errorApn;

    private int networkType;

    private String speed;

    private ApnInfo speedApn;

    /** The app of a task, for opening the web page it was downloaded from. */
    public static AppInfo getWebUrl(DownloadInfo info) {
        AppInfo app = new AppInfo();
        app.setAppId(info.getAppId());
        app.setPackageName(info.getPackageName());
        app.setName(info.getName());
        app.setVersionCode(info.getVersionCode());
        app.setIconUrl(info.getIcon());
        app.setWebUrl(info.getSourceUrl());
        app.setExtraInfo(info.getExtraInfo());
        return app;
    }

    /** Newest task first. */
    @Override
    public int compareTo(DownloadInfo another) {
        return createTime < another.createTime ? 1 : (createTime == another.createTime ? 0 : -1);
    }

    public DownloadInfo() {
    }
    /**
     * Reads the fields in the order writeToParcel writes them. Not carried: tempPath, timestamp,
     * downloadSpeed, analysisPage, from, thirdPartyPackage, errorReasons, connectionInfo,
     * parentPackage, taskSubLimit, preDownloadData, resolvedUrl, callback, checksum, partner,
     * listener, deltaHash.
     */
    protected DownloadInfo(Parcel in) {
        super(in);
        state = in.readInt();
        errorCode = in.readInt();
        realUrl = in.readString();
        requestUrl = in.readString();
        resolved = in.readByte() != 0;
        update = in.readByte() != 0;
        appSize = in.readLong();
        fileName = in.readString();
        currentBytes = in.readLong();
        serverIp = in.readString();
        connectTime = in.readLong();
        opPath = in.readString();
        url = in.readString();
        downloadType = in.readInt();
        fileType = in.readInt();
        totalSize = in.readLong();
        savePath = in.readString();
        aid = in.readLong();
        name = in.readString();
        packageName = in.readString();
        icon = in.readString();
        iconGif = in.readString();
        author = in.readString();
        downloadState = in.readInt();
        versionName = in.readString();
        size = in.readLong();
        createTime = in.readLong();
        versionCode = in.readInt();
        history = in.readByte() != 0;
        downloadUrl = in.readString();
        apkPath = in.readString();
        rangeFrom = in.readLong();
        rangeTo = in.readLong();
        analysisTag = in.readString();
        deltaMode = in.readByte() != 0;
        deltaSize = in.readLong();
        targetMd5 = in.readString();
        silentPush = in.readByte() != 0;
        taskFlag = in.readInt();
        appProp = in.readString();
        taskSign = in.readString();
        checkMd5 = in.readString();
        failCount = in.readInt();
        appId = in.readLong();
        et = in.readInt();
        extraInfo = in.readString();
        skDo = in.readString();
        fileSize = in.readLong();
        md5 = in.readString();
        signature = in.readString();
        minSdk = in.readInt();
        maxSdk = in.readInt();
        filePath = in.readString();
        downloadId = in.readLong();
        status = in.readInt();
        redirectCheckEnabled = in.readByte() != 0;
        sourceType = in.readInt();
        adDownload = in.readByte() != 0;
        redirectRequired = in.readByte() != 0;
        patch = in.readByte() != 0;
        patchSize = in.readLong();
        saveDir = in.readString();
        check256Md5 = in.readByte() != 0;
        head256Md5 = in.readString();
        requestTag = in.readString();
        pathLabel = in.readString();
        fromPosition = in.readInt();
        autoDownload = in.readByte() != 0;
        pageId = in.readLong();
        listPosition = in.readInt();
        downloadSource = in.readString();
        background = in.readByte() != 0;
        recommendType = in.readInt();
        adId = in.readInt();
        trackingInfo = in.readString();
        errorReported = in.readByte() != 0;
        check256 = in.readByte() != 0;
        redirectPolicy = in.readInt();
        check256Done = in.readByte() != 0;
        sourceUrl = in.readString();
        id = in.readLong();
        statusText = in.readString();
        taskId = in.readLong();
        sizeText = in.readString();
        progressText = in.readString();
        version = in.readString();
        finished = in.readByte() != 0;
        apkExists = in.readByte() != 0;
        apkPackageName = in.readString();
        speedText = in.readString();
        versionKey = in.readString();
        verified = in.readByte() != 0;
        displayText = in.readString();
        iconUrl = in.readString();
        gifUrl = in.readString();
        downloadedSize = in.readLong();
        taskState = in.readInt();
        restricted = in.readByte() != 0;
        link = in.readString();
        pauseReason = in.readInt();
        localIconKey = in.readString();
        apkFile = in.readByte() != 0;
        completed = in.readByte() != 0;
        patchReady = in.readByte() != 0;
        title = in.readString();
        taskType = in.readInt();
        disabled = in.readByte() != 0;
        patched = in.readByte() != 0;
        progress = in.readInt();
        analysisType = in.readInt();
        analysisPosition = in.readInt();
        analysisFlagSet = in.readByte() != 0;
        thirdPartyName = in.readString();
        thirdPartyVersionName = in.readString();
        thirdPartyVersionCode = in.readString();
        thirdPartySize = in.readLong();
        realDownloadUrl = in.readString();
        silent = in.readByte() != 0;
        destIp = in.readString();
        externalCall = in.readByte() != 0;
        reportId = in.readLong();
        taskSubType = in.readInt();
        integrateUrl = in.readString();
        queue = in.readByte() != 0;
        analysisFlagCleared = in.readByte() != 0;
        retryCount = in.readInt();
        updateTime = in.readLong();
        downloaded = in.readInt();
        paused = in.readByte() != 0;
        persisted = in.readByte() != 0;
        fromSilent = in.readByte() != 0;
        useDelta = in.readByte() != 0;
        source = in.readInt();
        category = in.readInt();
        totalBytes = in.readLong();
        remark = in.readString();
        canUpdate = in.readByte() != 0;
        cached = in.readByte() != 0;
        cooperation = in.readString();
        text = in.readString();
        path = in.readString();
        sourceText = in.readString();
        position = in.readInt();
        deltaUrl = in.readString();
        delta = in.readByte() != 0;
        hasSilentData = in.readByte() != 0;
        installState = in.readInt();
        errorType = in.readInt();
        appTitle = in.readString();
        invalid = in.readByte() != 0;
        ready = in.readByte() != 0;
        thirdId = in.readString();
        progressBase = in.readInt();
        hidden = in.readByte() != 0;
        local = in.readByte() != 0;
        resumable = in.readByte() != 0;
        startOffset = in.readLong();
        sessionId = in.readString();
        downloadPoints = in.readInt();
        downloadSize = in.readLong();
        started = in.readByte() != 0;
        baseName = in.readString();
        updateKey = in.readString();
        adTrackId = in.readString();
        channel = in.readString();
        sourcePosition = in.readInt();
        partnerId = in.readInt();
        incrementalFlag = in.readInt();
        extraParams = in.readString();
        traceInfo = in.readString();
        sourceTag = in.readString();
        apkPathName = in.readString();
        updateVersion = in.readInt();
        integrated = in.readByte() != 0;
        requestType = in.readInt();
        deltaUpdate = in.readByte() != 0;
        recordPending = in.readByte() != 0;
        reportInfo = in.readString();
        preDownloadFlag = in.readInt();
        extraFlag = in.readInt();
        downloadMode = in.readInt();
        silentData = in.readByte() != 0;
        deltaPolicy = in.readInt();
        requiredSpace = in.readLong();
        minSdkVersion = in.readInt();
        maxSdkVersion = in.readInt();
        installMode = in.readInt();
        label = in.readString();
        iconPath = in.readString();
        detailUrl = in.readString();
        tag = in.readString();
        installType = in.readInt();
        sortIndex = in.readInt();
        silentUpdate = in.readByte() != 0;
        packageOrId = in.readLong();
        pending = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(state);
        dest.writeInt(errorCode);
        dest.writeString(realUrl);
        dest.writeString(requestUrl);
        dest.writeByte((byte) (resolved ? 1 : 0));
        dest.writeByte((byte) (update ? 1 : 0));
        dest.writeLong(appSize);
        dest.writeString(fileName);
        dest.writeLong(currentBytes);
        dest.writeString(serverIp);
        dest.writeLong(connectTime);
        dest.writeString(opPath);
        dest.writeString(url);
        dest.writeInt(downloadType);
        dest.writeInt(fileType);
        dest.writeLong(totalSize);
        dest.writeString(savePath);
        dest.writeLong(aid);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(icon);
        dest.writeString(iconGif);
        dest.writeString(author);
        dest.writeInt(downloadState);
        dest.writeString(versionName);
        dest.writeLong(size);
        dest.writeLong(createTime);
        dest.writeInt(versionCode);
        dest.writeByte((byte) (history ? 1 : 0));
        dest.writeString(downloadUrl);
        dest.writeString(apkPath);
        dest.writeLong(rangeFrom);
        dest.writeLong(rangeTo);
        dest.writeString(analysisTag);
        dest.writeByte((byte) (deltaMode ? 1 : 0));
        dest.writeLong(deltaSize);
        dest.writeString(targetMd5);
        dest.writeByte((byte) (silentPush ? 1 : 0));
        dest.writeInt(taskFlag);
        dest.writeString(appProp);
        dest.writeString(taskSign);
        dest.writeString(checkMd5);
        dest.writeInt(failCount);
        dest.writeLong(appId);
        dest.writeInt(et);
        dest.writeString(extraInfo);
        dest.writeString(skDo);
        dest.writeLong(fileSize);
        dest.writeString(md5);
        dest.writeString(signature);
        dest.writeInt(minSdk);
        dest.writeInt(maxSdk);
        dest.writeString(filePath);
        dest.writeLong(downloadId);
        dest.writeInt(status);
        dest.writeByte((byte) (redirectCheckEnabled ? 1 : 0));
        dest.writeInt(sourceType);
        dest.writeByte((byte) (adDownload ? 1 : 0));
        dest.writeByte((byte) (redirectRequired ? 1 : 0));
        dest.writeByte((byte) (patch ? 1 : 0));
        dest.writeLong(patchSize);
        dest.writeString(saveDir);
        dest.writeByte((byte) (check256Md5 ? 1 : 0));
        dest.writeString(head256Md5);
        dest.writeString(requestTag);
        dest.writeString(pathLabel);
        dest.writeInt(fromPosition);
        dest.writeByte((byte) (autoDownload ? 1 : 0));
        dest.writeLong(pageId);
        dest.writeInt(listPosition);
        dest.writeString(downloadSource);
        dest.writeByte((byte) (background ? 1 : 0));
        dest.writeInt(recommendType);
        dest.writeInt(adId);
        dest.writeString(trackingInfo);
        dest.writeByte((byte) (errorReported ? 1 : 0));
        dest.writeByte((byte) (check256 ? 1 : 0));
        dest.writeInt(redirectPolicy);
        dest.writeByte((byte) (check256Done ? 1 : 0));
        dest.writeString(sourceUrl);
        dest.writeLong(id);
        dest.writeString(statusText);
        dest.writeLong(taskId);
        dest.writeString(sizeText);
        dest.writeString(progressText);
        dest.writeString(version);
        dest.writeByte((byte) (finished ? 1 : 0));
        dest.writeByte((byte) (apkExists ? 1 : 0));
        dest.writeString(apkPackageName);
        dest.writeString(speedText);
        dest.writeString(versionKey);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(displayText);
        dest.writeString(iconUrl);
        dest.writeString(gifUrl);
        dest.writeLong(downloadedSize);
        dest.writeInt(taskState);
        dest.writeByte((byte) (restricted ? 1 : 0));
        dest.writeString(link);
        dest.writeInt(pauseReason);
        dest.writeString(localIconKey);
        dest.writeByte((byte) (apkFile ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeByte((byte) (patchReady ? 1 : 0));
        dest.writeString(title);
        dest.writeInt(taskType);
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (patched ? 1 : 0));
        dest.writeInt(progress);
        dest.writeInt(analysisType);
        dest.writeInt(analysisPosition);
        dest.writeByte((byte) (analysisFlagSet ? 1 : 0));
        dest.writeString(thirdPartyName);
        dest.writeString(thirdPartyVersionName);
        dest.writeString(thirdPartyVersionCode);
        dest.writeLong(thirdPartySize);
        dest.writeString(realDownloadUrl);
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeString(destIp);
        dest.writeByte((byte) (externalCall ? 1 : 0));
        dest.writeLong(reportId);
        dest.writeInt(taskSubType);
        dest.writeString(integrateUrl);
        dest.writeByte((byte) (queue ? 1 : 0));
        dest.writeByte((byte) (analysisFlagCleared ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeLong(updateTime);
        dest.writeInt(downloaded);
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeByte((byte) (persisted ? 1 : 0));
        dest.writeByte((byte) (fromSilent ? 1 : 0));
        dest.writeByte((byte) (useDelta ? 1 : 0));
        dest.writeInt(source);
        dest.writeInt(category);
        dest.writeLong(totalBytes);
        dest.writeString(remark);
        dest.writeByte((byte) (canUpdate ? 1 : 0));
        dest.writeByte((byte) (cached ? 1 : 0));
        dest.writeString(cooperation);
        dest.writeString(text);
        dest.writeString(path);
        dest.writeString(sourceText);
        dest.writeInt(position);
        dest.writeString(deltaUrl);
        dest.writeByte((byte) (delta ? 1 : 0));
        dest.writeByte((byte) (hasSilentData ? 1 : 0));
        dest.writeInt(installState);
        dest.writeInt(errorType);
        dest.writeString(appTitle);
        dest.writeByte((byte) (invalid ? 1 : 0));
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeString(thirdId);
        dest.writeInt(progressBase);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeLong(startOffset);
        dest.writeString(sessionId);
        dest.writeInt(downloadPoints);
        dest.writeLong(downloadSize);
        dest.writeByte((byte) (started ? 1 : 0));
        dest.writeString(baseName);
        dest.writeString(updateKey);
        dest.writeString(adTrackId);
        dest.writeString(channel);
        dest.writeInt(sourcePosition);
        dest.writeInt(partnerId);
        dest.writeInt(incrementalFlag);
        dest.writeString(extraParams);
        dest.writeString(traceInfo);
        dest.writeString(sourceTag);
        dest.writeString(apkPathName);
        dest.writeInt(updateVersion);
        dest.writeByte((byte) (integrated ? 1 : 0));
        dest.writeInt(requestType);
        dest.writeByte((byte) (deltaUpdate ? 1 : 0));
        dest.writeByte((byte) (recordPending ? 1 : 0));
        dest.writeString(reportInfo);
        dest.writeInt(preDownloadFlag);
        dest.writeInt(extraFlag);
        dest.writeInt(downloadMode);
        dest.writeByte((byte) (silentData ? 1 : 0));
        dest.writeInt(deltaPolicy);
        dest.writeLong(requiredSpace);
        dest.writeInt(minSdkVersion);
        dest.writeInt(maxSdkVersion);
        dest.writeInt(installMode);
        dest.writeString(label);
        dest.writeString(iconPath);
        dest.writeString(detailUrl);
        dest.writeString(tag);
        dest.writeInt(installType);
        dest.writeInt(sortIndex);
        dest.writeByte((byte) (silentUpdate ? 1 : 0));
        dest.writeLong(packageOrId);
        dest.writeByte((byte) (pending ? 1 : 0));
    }

    public void setAlreadyDownloaded(long alreadyDownloaded) {
        this.alreadyDownloaded = alreadyDownloaded;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
