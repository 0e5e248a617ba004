package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LaunchItemInfo;

public class NewBannerThemeInfo extends AppInfo {
    private int themeType;
    private LaunchItemInfo launchItem;
    private int style;

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public LaunchItemInfo getLaunchItem() {
        return launchItem;
    }

    /** The banner shown by a theme of type 2. */
    public void setLaunchItem(LaunchItemInfo launchItem) {
        this.launchItem = launchItem;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public NewBannerThemeInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. Not carried: launchItem. */
    protected NewBannerThemeInfo(Parcel in) {
        super(in);
        themeType = in.readInt();
        style = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(themeType);
        dest.writeInt(style);
    }

    public static final Parcelable.Creator<NewBannerThemeInfo> CREATOR = new Parcelable.Creator<NewBannerThemeInfo>() {
        @Override
        public NewBannerThemeInfo createFromParcel(Parcel in) {
            return new NewBannerThemeInfo(in);
        }

        @Override
        public NewBannerThemeInfo[] newArray(int size) {
            return new NewBannerThemeInfo[size];
        }
    };
}
