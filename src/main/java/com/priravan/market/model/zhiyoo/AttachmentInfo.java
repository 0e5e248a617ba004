package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentInfo implements Parcelable {
    private String path;
    private String size;
    private String name;
    private int type;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AttachmentInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected AttachmentInfo(Parcel in) {
        path = in.readString();
        size = in.readString();
        name = in.readString();
        type = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(size);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Parcelable.Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel in) {
            return new AttachmentInfo(in);
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };
}
