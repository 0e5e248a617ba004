package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One permission row; app details hand the list on to the permission screen in an intent. */
public class AppPermissionInfo implements Parcelable {
    private int iconRes;
    private int type;
    private String title;
    private String summary;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public AppPermissionInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected AppPermissionInfo(Parcel in) {
        iconRes = in.readInt();
        type = in.readInt();
        title = in.readString();
        summary = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconRes);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(summary);
    }

    public static final Parcelable.Creator<AppPermissionInfo> CREATOR = new Parcelable.Creator<AppPermissionInfo>() {
        @Override
        public AppPermissionInfo createFromParcel(Parcel in) {
            return new AppPermissionInfo(in);
        }

        @Override
        public AppPermissionInfo[] newArray(int size) {
            return new AppPermissionInfo[size];
        }
    };
}
