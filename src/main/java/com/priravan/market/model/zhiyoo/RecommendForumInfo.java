package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendForumInfo extends ViewTypeInfo {
    private String name;
    private String iconUrl;
    private String description;
    /** The titles of the forum's posts; the protocol sends them as the row's tag list. */
    private String[] tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /** The forum's name, shown as the row's title. */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String[] getPostTitles() {
        return tags;
    }

    public RecommendForumInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected RecommendForumInfo(Parcel in) {
        super(in);
        name = in.readString();
        iconUrl = in.readString();
        description = in.readString();
        tags = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(description);
        dest.writeStringArray(tags);
    }

    public static final Parcelable.Creator<RecommendForumInfo> CREATOR = new Parcelable.Creator<RecommendForumInfo>() {
        @Override
        public RecommendForumInfo createFromParcel(Parcel in) {
            return new RecommendForumInfo(in);
        }

        @Override
        public RecommendForumInfo[] newArray(int size) {
            return new RecommendForumInfo[size];
        }
    };
}
