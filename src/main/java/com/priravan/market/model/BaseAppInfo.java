package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.AdItem;

public class BaseAppInfo extends AdItem implements Parcelable {
    private int minVersionCode;
    private int maxVersionCode;
    private int itemType;
    private ExpandState expandState;
    private String appName;
    private Extra extra;

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public int getMaxVersionCode() {
        return maxVersionCode;
    }

    public void setMaxVersionCode(int maxVersionCode) {
        this.maxVersionCode = maxVersionCode;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ExpandState getExpandState() {
        return expandState;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /** Extra given as text: a path node, a push id or a package name. */
    public void setExtra(String text) {
        Extra extra = new Extra();
        extra.text = text;
        this.extra = extra;
    }

    /** Whether an item's detail row is shown open, closed, or not offered. */
    public enum ExpandState {
        NONE, COLLAPSED, EXPAND
    }

    /** Extra data that travels with an app record. */
    public static class Extra {
        public String text;
    }

    public BaseAppInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. Not carried: extra. */
    protected BaseAppInfo(Parcel in) {
        minVersionCode = in.readInt();
        maxVersionCode = in.readInt();
        itemType = in.readInt();
        int expandStateIndex = in.readInt();
        expandState = expandStateIndex < 0 ? null : ExpandState.values()[expandStateIndex];
        appName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minVersionCode);
        dest.writeInt(maxVersionCode);
        dest.writeInt(itemType);
        dest.writeInt(expandState == null ? -1 : expandState.ordinal());
        dest.writeString(appName);
    }

    public static final Parcelable.Creator<BaseAppInfo> CREATOR = new Parcelable.Creator<BaseAppInfo>() {
        @Override
        public BaseAppInfo createFromParcel(Parcel in) {
            return new BaseAppInfo(in);
        }

        @Override
        public BaseAppInfo[] newArray(int size) {
            return new BaseAppInfo[size];
        }
    };
}
