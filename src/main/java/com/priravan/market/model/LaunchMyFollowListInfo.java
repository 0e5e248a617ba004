/*
 * Describes the follow module: how many items are followed, a title and a summary, on top of
 * LaunchCommonInfo. It can be written to a Parcel and rebuilt from one. writeToParcel and CREATOR
 * both use the order type, title, followNum, summary, so the two must be changed together.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的关注(模块) 实体
 */
public class LaunchMyFollowListInfo extends LaunchCommonInfo implements Parcelable {
    private int followNum;
    private String title;
    private String summary;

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

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    @Override
    public String toString() {
        // This defers to the parent, so followNum, title and summary do not appear in the text.
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is the only inherited field that is parcelled; any other state from
        // LaunchCommonInfo is lost in a round trip.
        dest.writeInt(this.type);
        dest.writeString(this.getTitle());
        dest.writeInt(this.followNum);
        dest.writeString(this.getSummary());
    }


    @Override
    public boolean equals(Object obj) {
        // Equality is identity, so equality-based lookups such as contains or indexOf match the
        // same instance.
        return this == obj;
    }

    public static final Parcelable.Creator<LaunchMyFollowListInfo> CREATOR = new Parcelable.Creator<LaunchMyFollowListInfo>() {
        @Override
        public LaunchMyFollowListInfo createFromParcel(Parcel source) {
            // The object is rebuilt with the no-argument constructor and setters. If these reads
            // fell out of step with the writes, for example reading an int where a String was
            // written, every later field would be misread.
            LaunchMyFollowListInfo launchCommonInfo = new LaunchMyFollowListInfo();
            launchCommonInfo.type = source.readInt();
            launchCommonInfo.setTitle(source.readString());
            launchCommonInfo.setFollowNum(source.readInt());
            launchCommonInfo.setSummary(source.readString());
            return launchCommonInfo;
        }

        @Override
        public LaunchMyFollowListInfo[] newArray(int size) {
            return new LaunchMyFollowListInfo[size];
        }
    };
}
