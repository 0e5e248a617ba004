package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;
import unnamed.BaseModel;

public class GiftInfo extends BaseModel implements Parcelable {
    private String url;
    private String name;
    private int obtainStatus;
    private boolean reserved;
    private int actionState;
    private String buttonText;
    private int state;
    private int versionCode;
    private String id;
    private String content;
    private String usage;
    private long time;
    private int resultCode;
    private long obtainTime;
    private String message;
    private int requestCount;
    private String stateText;
    private int requestInterval;
    private String surplus;
    private String statusText;
    private String obtainedCount;
    private String totalCount;
    private String deadline;
    private long releaseTime;
    private int reserveCount;
    private int targetId;
    private String packageName;
    private long appId;
    private String appName;
    private int appType;
    private int errorCode;
    private boolean success;
    private String giftId;
    /** The gift's redemption code (GAME_KEY, set by setGameKey); BaseModel's int code is the list position. */
    private String code;
    private int retryCount;
    private long retryDelay;
    private int listType;
    private String reserveDesc;
    private String remainCount;
    private long reserveTime;
    private long openTime;
    private long size;
    private String iconUrl;
    private String versionName;
    private String signature;
    private String downloadUrl;
    private String md5;
    private String author;
    private int minSdkVersion;
    private String updateTime;
    private int type;
    private long endTime;
    private String gifUrl;
    private String exchangeInfo;
    private String range;
    private List<GiftInfo> otherGifts;
    private int otherGiftCount;
    private int actionKey;
    private String giftTitle;
    private long fileSize;
    private String developer;
    private int category;
    private String apkMd5;
    private String apkSignature;
    private int errorType;
    private int giftType;
    private int actionType;
    private String actionText;
    private String downloadCount;
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getObtainStatus() {
        return obtainStatus;
    }

    public void setObtainStatus(int obtainStatus) {
        this.obtainStatus = obtainStatus;
    }

    /** The gift's state under the lists' name; one field with state. */
    public int getStatus() {
        return state;
    }

    public void setStatus(int status) {
        this.state = status;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The button text under the details page's name; one field with buttonText. */
    public String getOpText() {
        return buttonText;
    }

    public void setOpText(String opText) {
        this.buttonText = opText;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The icon's address; one field with iconUrl. */
    public void setIcon(String icon) {
        this.iconUrl = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The same value as the deadline. */
    public void setExpiry(String expiry) {
        this.deadline = expiry;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getObtainState() {
        return obtainStatus;
    }

    /** The obtain state under its request name; one field with obtainStatus. */
    public void setObtainState(int obtainState) {
        this.obtainStatus = obtainState;
    }

    public long getObtainTime() {
        return obtainTime;
    }

    public void setObtainTime(long obtainTime) {
        this.obtainTime = obtainTime;
    }

    public void setGameKey(String gameKey) {
        this.code = gameKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public void setRequestInterval(int requestInterval) {
        this.requestInterval = requestInterval;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** The same value as the name. */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getObtainedCount() {
        return obtainedCount;
    }

    public void setObtainedCount(String obtainedCount) {
        this.obtainedCount = obtainedCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getDeadline() {
        return deadline;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public int getReserveCount() {
        return reserveCount;
    }

    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    public int getListType() {
        return listType;
    }

    public String getReserveDesc() {
        return reserveDesc;
    }

    public void setReserveDesc(String reserveDesc) {
        this.reserveDesc = reserveDesc;
    }

    public String getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(String remainCount) {
        this.remainCount = remainCount;
    }

    public long getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(long reserveTime) {
        this.reserveTime = reserveTime;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    /** What the gift holds; one field with content. */
    public String getDetail() {
        return content;
    }

    public String getExchangeInfo() {
        return exchangeInfo;
    }

    public String getRange() {
        return range;
    }

    public List<GiftInfo> getOtherGifts() {
        return otherGifts;
    }

    public int getOtherGiftCount() {
        return otherGiftCount;
    }

    public int getActionKey() {
        return actionKey;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDeveloper() {
        return developer;
    }

    public int getCategory() {
        return category;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public String getApkSignature() {
        return apkSignature;
    }

    public void setApkSignature(String apkSignature) {
        this.apkSignature = apkSignature;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public GiftInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. Not carried: retryDelay. */
    protected GiftInfo(Parcel in) {
        url = in.readString();
        name = in.readString();
        obtainStatus = in.readInt();
        reserved = in.readByte() != 0;
        actionState = in.readInt();
        buttonText = in.readString();
        state = in.readInt();
        versionCode = in.readInt();
        id = in.readString();
        content = in.readString();
        usage = in.readString();
        time = in.readLong();
        resultCode = in.readInt();
        obtainTime = in.readLong();
        message = in.readString();
        requestCount = in.readInt();
        stateText = in.readString();
        requestInterval = in.readInt();
        surplus = in.readString();
        statusText = in.readString();
        obtainedCount = in.readString();
        totalCount = in.readString();
        deadline = in.readString();
        releaseTime = in.readLong();
        reserveCount = in.readInt();
        targetId = in.readInt();
        packageName = in.readString();
        appId = in.readLong();
        appName = in.readString();
        appType = in.readInt();
        errorCode = in.readInt();
        success = in.readByte() != 0;
        giftId = in.readString();
        code = in.readString();
        retryCount = in.readInt();
        listType = in.readInt();
        reserveDesc = in.readString();
        remainCount = in.readString();
        reserveTime = in.readLong();
        openTime = in.readLong();
        size = in.readLong();
        iconUrl = in.readString();
        versionName = in.readString();
        signature = in.readString();
        downloadUrl = in.readString();
        md5 = in.readString();
        author = in.readString();
        minSdkVersion = in.readInt();
        updateTime = in.readString();
        type = in.readInt();
        endTime = in.readLong();
        gifUrl = in.readString();
        exchangeInfo = in.readString();
        range = in.readString();
        otherGifts = in.createTypedArrayList(GiftInfo.CREATOR);
        otherGiftCount = in.readInt();
        actionKey = in.readInt();
        giftTitle = in.readString();
        fileSize = in.readLong();
        developer = in.readString();
        category = in.readInt();
        apkMd5 = in.readString();
        apkSignature = in.readString();
        errorType = in.readInt();
        giftType = in.readInt();
        actionType = in.readInt();
        actionText = in.readString();
        downloadCount = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeInt(obtainStatus);
        dest.writeByte((byte) (reserved ? 1 : 0));
        dest.writeInt(actionState);
        dest.writeString(buttonText);
        dest.writeInt(state);
        dest.writeInt(versionCode);
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(usage);
        dest.writeLong(time);
        dest.writeInt(resultCode);
        dest.writeLong(obtainTime);
        dest.writeString(message);
        dest.writeInt(requestCount);
        dest.writeString(stateText);
        dest.writeInt(requestInterval);
        dest.writeString(surplus);
        dest.writeString(statusText);
        dest.writeString(obtainedCount);
        dest.writeString(totalCount);
        dest.writeString(deadline);
        dest.writeLong(releaseTime);
        dest.writeInt(reserveCount);
        dest.writeInt(targetId);
        dest.writeString(packageName);
        dest.writeLong(appId);
        dest.writeString(appName);
        dest.writeInt(appType);
        dest.writeInt(errorCode);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(giftId);
        dest.writeString(code);
        dest.writeInt(retryCount);
        dest.writeInt(listType);
        dest.writeString(reserveDesc);
        dest.writeString(remainCount);
        dest.writeLong(reserveTime);
        dest.writeLong(openTime);
        dest.writeLong(size);
        dest.writeString(iconUrl);
        dest.writeString(versionName);
        dest.writeString(signature);
        dest.writeString(downloadUrl);
        dest.writeString(md5);
        dest.writeString(author);
        dest.writeInt(minSdkVersion);
        dest.writeString(updateTime);
        dest.writeInt(type);
        dest.writeLong(endTime);
        dest.writeString(gifUrl);
        dest.writeString(exchangeInfo);
        dest.writeString(range);
        dest.writeTypedList(otherGifts);
        dest.writeInt(otherGiftCount);
        dest.writeInt(actionKey);
        dest.writeString(giftTitle);
        dest.writeLong(fileSize);
        dest.writeString(developer);
        dest.writeInt(category);
        dest.writeString(apkMd5);
        dest.writeString(apkSignature);
        dest.writeInt(errorType);
        dest.writeInt(giftType);
        dest.writeInt(actionType);
        dest.writeString(actionText);
        dest.writeString(downloadCount);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel in) {
            return new GiftInfo(in);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };
}
