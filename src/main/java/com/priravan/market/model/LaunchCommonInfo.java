/*
 * Adds a timestamp and a content string to LaunchBaseInfo. LaunchActionInfo and
 * LaunchBannerListInfo extend it and write the same type, time, content prefix before their own
 * fields.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchCommonInfo extends LaunchBaseInfo implements Parcelable {
	private long time;
	private String content;

	public LaunchCommonInfo() {
	}

	/**
	 * Delegates with an empty desc, matching the field's default.
	 */
	public LaunchCommonInfo(int type, long time, String content) {
		this(type, time, content, "");
	}

	public LaunchCommonInfo(int type, long time, String content, String desc) {
		this.type = type;
		this.time = time;
		this.content = content;
		setDesc(desc);
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Equal when time and content match (null content matches null) and LaunchBaseInfo.equals
	 * agrees on type; desc is not compared.
	 */
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof LaunchCommonInfo) {
			LaunchCommonInfo info = (LaunchCommonInfo) o;
			eq = time == info.time
					&& (content == info.getContent() || (content != null && content
							.equals(info.getContent())))
					&& super.equals(o);
		}
		return eq;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + time + ":" + content;
	}

	/**
	 * Layout: type, time, content, desc. name and the extras are dropped, and readFromParcel must
	 * read in this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(time);
		dest.writeString(content);
		dest.writeString(getDesc());
	}

	public static final Creator<LaunchCommonInfo> CREATOR = new Creator<LaunchCommonInfo>() {
		public LaunchCommonInfo createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public LaunchCommonInfo[] newArray(int size) {
			return newArrayOf(size);
		}

		private LaunchCommonInfo[] newArrayOf(int size) {
			return new LaunchCommonInfo[size];
		}

		private LaunchCommonInfo readFromParcel(Parcel source) {
			LaunchCommonInfo info = new LaunchCommonInfo();
			info.type = source.readInt();
			info.setTime(source.readLong());
			info.setContent(source.readString());
			info.setDesc(source.readString());
			return info;
		}
	};
}
