package com.priravan.market.model;

import android.os.Parcel;

import unnamed.PushInfo;

/**
 * A push that opens a web page, in the way its open mode names.
 */
public class WebPushInfo extends PushInfo {

    private String url;
    private int openMode;

    public WebPushInfo() {
    }

    @Override
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getOpenMode() { return openMode; }
    public void setOpenMode(int openMode) { this.openMode = openMode; }

    @Override
    protected void writeFields(Parcel dest) {
        super.writeFields(dest);
        dest.writeString(url);
        dest.writeInt(openMode);
    }

    @Override
    protected void readFields(Parcel in) {
        super.readFields(in);
        url = in.readString();
        openMode = in.readInt();
    }
}
