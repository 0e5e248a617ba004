/*
 * Holds the settings for a guide video: a title, a start time, a total time, a location, a style
 * and a full-screen flag. It can also be passed through a Parcel. Only the five int fields are
 * written to the Parcel, so a copy rebuilt from one has a null title and none of the state from
 * BaseVideoInfo.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BaseVideoInfo;

//下载视频新手引导信息
public class LagreVideoGuideDownloadInfo extends BaseVideoInfo implements Parcelable {
    /**
     * The title is not written to the Parcel and does not appear in toString.
     */
    private String title;
    //开始时间
    private int startTime;
    //视频总时间
    private int totalTime;
    //video位置
    private int location;
    //风格
    private int style;
    //是否全屏;
    private int fullScreen;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; if two writes were swapped,
        // totalTime would be read back into startTime and startTime into totalTime.
        dest.writeInt(this.startTime);
        dest.writeInt(this.totalTime);
        dest.writeInt(this.location);
        dest.writeInt(this.style);
        dest.writeInt(this.fullScreen);
    }

    public LagreVideoGuideDownloadInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; CREATOR calls this constructor.
     */
    protected LagreVideoGuideDownloadInfo(Parcel in) {
        this.startTime = in.readInt();
        this.totalTime = in.readInt();
        this.location = in.readInt();
        this.style = in.readInt();
        this.fullScreen = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild instances; newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<LagreVideoGuideDownloadInfo> CREATOR = new Parcelable.Creator<LagreVideoGuideDownloadInfo>() {
        @Override
        public LagreVideoGuideDownloadInfo createFromParcel(Parcel source) {
            return new LagreVideoGuideDownloadInfo(source);
        }

        @Override
        public LagreVideoGuideDownloadInfo[] newArray(int size) {
            return new LagreVideoGuideDownloadInfo[size];
        }
    };

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names do not have, and the title is left
        // out.
        return "LagreVideoGuideDownloadInfo{" +
                "mStartTime=" + startTime +
                ", mTotalTime=" + totalTime +
                ", mLocation=" + location +
                ", mStyle=" + style +
                ", mFullScreen=" + fullScreen +
                '}';
    }
}
