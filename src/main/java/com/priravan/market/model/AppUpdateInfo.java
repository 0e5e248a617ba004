package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo extends AppInfo implements Comparable<AppUpdateInfo> {
    private boolean ignored;
    private String pushId;
    private long launchCount;
    private String updateTip;
    private String[][] headerInfo;
    private String briefIntro;
    private String patchUrl;
    private int updateSource;
    private long reservationExpireTime;
    private boolean updatable;
    private boolean patch;
    private long taskId;
    private long appSize;
    private UpdateFlag updateFlag;
    private boolean delta;
    private Integer recentCount;
    private String fallbackUrl;
    private Object deltaHash;
    private long updateAppId;
    private String deltaUrl;
    private long deltaOffset;

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setLaunchCount(long launchCount) {
        this.launchCount = launchCount;
    }

    public void setUpdateTip(String updateTip) {
        this.updateTip = updateTip;
    }

    public void setHeaderInfo(String[][] headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setUpdateSource(int updateSource) {
        this.updateSource = updateSource;
    }

    public void setReservationExpireTime(long reservationExpireTime) {
        this.reservationExpireTime = reservationExpireTime;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    /** The row's description, as the update list shows it. */
    public String getShortDescription() {
        return getDescription();
    }

    public boolean hasPatch() {
        return patch;
    }

    /** The same id as getId: download tasks are kept under the app's id. */
    public long getTaskId() {
        return getId();
    }

    /** The same size as getFileSize, which the update answer fills. */
    public long getAppSize() {
        return getFileSize();
    }

    public void setAppSize(long appSize) {
        setFileSize(appSize);
    }

    public UpdateFlag getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(UpdateFlag updateFlag) {
        this.updateFlag = updateFlag;
    }

    public boolean isDelta() {
        return delta;
    }

    public void setDelta(boolean delta) {
        this.delta = delta;
    }

    public void setRecentCount(Integer recentCount) {
        this.recentCount = recentCount;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public Object getDeltaHash() {
        return deltaHash;
    }

    public long getUpdateAppId() {
        return updateAppId;
    }

    public String getDeltaUrl() {
        return deltaUrl;
    }

    public long getDeltaOffset() {
        return deltaOffset;
    }

    public boolean hasDelta() {
        return delta;
    }

    /** Who decides on the update, in the server's order. */
    public enum UpdateFlag {
        FLAG_USER_CONTROL
    }

    /** By app name, ignoring case; nameless apps come last. */
    @Override
    public int compareTo(AppUpdateInfo another) {
        String a = getName();
        String b = another.getName();
        if (a == null) {
            return b == null ? 0 : 1;
        }
        return b == null ? -1 : a.compareToIgnoreCase(b);
    }

    /** The tag names as one text, from the update list. */
    public void setTags(String tags) {
        this.tagsText = tags;
    }

    private String tagsText;

    public AppUpdateInfo() {
    }
    /**
     * Reads the fields in the order writeToParcel writes them. Not carried: headerInfo, deltaHash.
     */
    protected AppUpdateInfo(Parcel in) {
        super(in);
        ignored = in.readByte() != 0;
        pushId = in.readString();
        launchCount = in.readLong();
        updateTip = in.readString();
        briefIntro = in.readString();
        patchUrl = in.readString();
        updateSource = in.readInt();
        reservationExpireTime = in.readLong();
        updatable = in.readByte() != 0;
        patch = in.readByte() != 0;
        taskId = in.readLong();
        appSize = in.readLong();
        int updateFlagIndex = in.readInt();
        updateFlag = updateFlagIndex < 0 ? null : UpdateFlag.values()[updateFlagIndex];
        delta = in.readByte() != 0;
        recentCount = (Integer) in.readValue(Integer.class.getClassLoader());
        fallbackUrl = in.readString();
        updateAppId = in.readLong();
        deltaUrl = in.readString();
        deltaOffset = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (ignored ? 1 : 0));
        dest.writeString(pushId);
        dest.writeLong(launchCount);
        dest.writeString(updateTip);
        dest.writeString(briefIntro);
        dest.writeString(patchUrl);
        dest.writeInt(updateSource);
        dest.writeLong(reservationExpireTime);
        dest.writeByte((byte) (updatable ? 1 : 0));
        dest.writeByte((byte) (patch ? 1 : 0));
        dest.writeLong(taskId);
        dest.writeLong(appSize);
        dest.writeInt(updateFlag == null ? -1 : updateFlag.ordinal());
        dest.writeByte((byte) (delta ? 1 : 0));
        dest.writeValue(recentCount);
        dest.writeString(fallbackUrl);
        dest.writeLong(updateAppId);
        dest.writeString(deltaUrl);
        dest.writeLong(deltaOffset);
    }

    public static final Parcelable.Creator<AppUpdateInfo> CREATOR = new Parcelable.Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in);
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };
}
