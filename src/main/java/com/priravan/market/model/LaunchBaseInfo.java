/*
 * Base of the launch descriptions: a type code plus name, desc, three free extra strings, tracking
 * data, and the Parcelable plumbing that each subclass overrides with its own layout. The type
 * field is protected so subclass Creators assign it directly. Each equals in these classes ends
 * here, so launches of different types are never equal.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BaseModel;
import unnamed.LaunchTarget;

public class LaunchBaseInfo extends BaseModel implements Parcelable, LaunchTarget {
	/**
	 * Starts as an empty string rather than null; setDesc and readFromParcel can still store null.
	 */
	private String desc = "";
	protected int type;
	private String name;
	private String extra1;
	private String extra2;
	private String extra3;
	/** The launch's FLG: the content number reported for its operation slot. */
	private int trackTag;
	/** The stat parameters of the app the launch belongs to. */
	private String statParams;

	public LaunchBaseInfo() {
	}

	/**
	 * Used by callers that know only the launch type; every string except desc starts as null.
	 */
	public LaunchBaseInfo(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getTrackTag() {
		return trackTag;
	}

	public void setTrackTag(int trackTag) {
		this.trackTag = trackTag;
	}

	public void setStatParams(String statParams) {
		this.statParams = statParams;
	}

	public String getExtra3() {
		return extra3;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String toString() {
		return type + ":" + name + ":" + desc;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	/**
	 * Compares the type code only; name, desc and the extras are ignored.
	 */
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof LaunchBaseInfo) {
			LaunchBaseInfo info = (LaunchBaseInfo) o;
			eq = type == info.getType();
		}
		return eq;
	}

	/**
	 * Layout: type, name, desc, extra1, extra2. extra3, trackTag and statParams are not written,
	 * so readFromParcel restores them as null or 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(extra1);
		dest.writeString(extra2);
	}

    public static final Creator<LaunchBaseInfo> CREATOR 
            = new Creator<LaunchBaseInfo>() {
        public LaunchBaseInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public LaunchBaseInfo[] newArray(int size) {
            return newArrayOf(size);
        }
        
        private LaunchBaseInfo[] newArrayOf(int size){
            return new LaunchBaseInfo[size];
        }
        
        private LaunchBaseInfo readFromParcel(Parcel source){
        	LaunchBaseInfo info = new LaunchBaseInfo();
        	info.type = source.readInt();
        	info.setName(source.readString());
        	info.setDesc(source.readString());
        	info.setExtra1(source.readString());
        	info.setExtra2(source.readString());
        	return info;
        }
    };
    
}
