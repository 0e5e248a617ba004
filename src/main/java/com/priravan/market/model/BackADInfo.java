package com.priravan.market.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import unnamed.BaseModel;

public class BackADInfo extends BaseModel implements Parcelable {
    private boolean shown;
    private AppInfo appInfo;
    private String adUrl;
    private long startTime;
    private long endTime;
    private String adClick;
    private long adId;
    private int displayFrequency;
    private int adLevel;
    private String wifiUrl;
    private long cooperateId;
    private int adType;
    private String buttonText;
    private int buttonType;
    private long launchId;
    private int advertiser;

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /** The ad's text is its description. */
    public void setAdText(String adText) {
        this.description = adText;
    }

    public void setBtnText(String btnText) {
        this.buttonText = btnText;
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

    public void setAdClick(String adClick) {
        this.adClick = adClick;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public int getDisplayFrequency() {
        return displayFrequency;
    }

    public void setDisplayFrequency(int displayFrequency) {
        this.displayFrequency = displayFrequency;
    }

    public int getAdLevel() {
        return adLevel;
    }

    public void setAdLevel(int adLevel) {
        this.adLevel = adLevel;
    }

    public void setWifiUrl(String wifiUrl) {
        this.wifiUrl = wifiUrl;
    }

    public long getCooperateId() {
        return cooperateId;
    }

    public void setCooperateId(long cooperateId) {
        this.cooperateId = cooperateId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public long getLaunchId() {
        return launchId;
    }

    public void setLaunchId(long launchId) {
        this.launchId = launchId;
    }

    public int getAdvertiser() {
        return advertiser;
    }

    public String getText() {
        return description;
    }

    public void setText(String text) {
        this.description = text;
    }

    /** The image for the current network: the Wi-Fi image on Wi-Fi when there is one. */
    public String getImageUrl(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI && wifiUrl != null
                && wifiUrl.length() > 0) {
            return wifiUrl;
        }
        return adUrl;
    }

    public BackADInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected BackADInfo(Parcel in) {
        shown = in.readByte() != 0;
        appInfo = in.readParcelable(AppInfo.class.getClassLoader());
        adUrl = in.readString();
        description = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        adClick = in.readString();
        adId = in.readLong();
        displayFrequency = in.readInt();
        adLevel = in.readInt();
        wifiUrl = in.readString();
        cooperateId = in.readLong();
        adType = in.readInt();
        buttonText = in.readString();
        buttonType = in.readInt();
        launchId = in.readLong();
        advertiser = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (shown ? 1 : 0));
        dest.writeParcelable(appInfo, flags);
        dest.writeString(adUrl);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(adClick);
        dest.writeLong(adId);
        dest.writeInt(displayFrequency);
        dest.writeInt(adLevel);
        dest.writeString(wifiUrl);
        dest.writeLong(cooperateId);
        dest.writeInt(adType);
        dest.writeString(buttonText);
        dest.writeInt(buttonType);
        dest.writeLong(launchId);
        dest.writeInt(advertiser);
    }

    public static final Parcelable.Creator<BackADInfo> CREATOR = new Parcelable.Creator<BackADInfo>() {
        @Override
        public BackADInfo createFromParcel(Parcel in) {
            return new BackADInfo(in);
        }

        @Override
        public BackADInfo[] newArray(int size) {
            return new BackADInfo[size];
        }
    };
}
