package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewTypeInfo implements Parcelable {
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ViewTypeInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected ViewTypeInfo(Parcel in) {
        viewType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
    }
}
