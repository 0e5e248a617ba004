package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentGameInfo extends AppInfo {
    private long lastPlayTime;
    private boolean cooperateIcon;
    private String launchInfoString;

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public boolean isCooperateIcon() {
        return cooperateIcon;
    }

    public String getLaunchInfoString() {
        return launchInfoString;
    }

    public RecentGameInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected RecentGameInfo(Parcel in) {
        super(in);
        lastPlayTime = in.readLong();
        cooperateIcon = in.readByte() != 0;
        launchInfoString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(lastPlayTime);
        dest.writeByte((byte) (cooperateIcon ? 1 : 0));
        dest.writeString(launchInfoString);
    }

    public static final Parcelable.Creator<RecentGameInfo> CREATOR = new Parcelable.Creator<RecentGameInfo>() {
        @Override
        public RecentGameInfo createFromParcel(Parcel in) {
            return new RecentGameInfo(in);
        }

        @Override
        public RecentGameInfo[] newArray(int size) {
            return new RecentGameInfo[size];
        }
    };
}
