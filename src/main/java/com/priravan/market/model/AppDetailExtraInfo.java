package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDetailExtraInfo implements Parcelable {
    private int adFlags;
    private boolean ad;

    public int getAdFlags() {
        return adFlags;
    }

    public void setAdFlags(int adFlags) {
        this.adFlags = adFlags;
    }

    public boolean hasAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public AppDetailExtraInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected AppDetailExtraInfo(Parcel in) {
        adFlags = in.readInt();
        ad = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adFlags);
        dest.writeByte((byte) (ad ? 1 : 0));
    }

    public static final Parcelable.Creator<AppDetailExtraInfo> CREATOR = new Parcelable.Creator<AppDetailExtraInfo>() {
        @Override
        public AppDetailExtraInfo createFromParcel(Parcel in) {
            return new AppDetailExtraInfo(in);
        }

        @Override
        public AppDetailExtraInfo[] newArray(int size) {
            return new AppDetailExtraInfo[size];
        }
    };
}
