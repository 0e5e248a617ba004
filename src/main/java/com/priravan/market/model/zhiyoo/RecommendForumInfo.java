package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendForumInfo extends ViewTypeInfo {
    private String name;
    private String iconUrl;
    private String description;
    private String[] tags;
    private String title;
    private String postTitles;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostTitles() {
        return postTitles;
    }

    public RecommendForumInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. Not carried: tags. */
    protected RecommendForumInfo(Parcel in) {
        super(in);
        name = in.readString();
        iconUrl = in.readString();
        description = in.readString();
        title = in.readString();
        postTitles = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(postTitles);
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
