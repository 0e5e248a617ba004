package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class DailyRecommendInfo extends ViewTypeInfo {
    private String title;
    private List<CommonInfo> items;
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CommonInfo> getItems() {
        return items;
    }

    public void setItems(List<CommonInfo> items) {
        this.items = items;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public DailyRecommendInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected DailyRecommendInfo(Parcel in) {
        super(in);
        title = in.readString();
        items = in.createTypedArrayList(CommonInfo.CREATOR);
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeTypedList(items);
        dest.writeString(iconUrl);
    }

    public static final Parcelable.Creator<DailyRecommendInfo> CREATOR = new Parcelable.Creator<DailyRecommendInfo>() {
        @Override
        public DailyRecommendInfo createFromParcel(Parcel in) {
            return new DailyRecommendInfo(in);
        }

        @Override
        public DailyRecommendInfo[] newArray(int size) {
            return new DailyRecommendInfo[size];
        }
    };
}
