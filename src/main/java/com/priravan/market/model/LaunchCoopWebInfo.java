package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchCoopWebInfo extends LaunchBaseInfo implements Parcelable {
	private String title;

	private String iconUrl;

	private int position;

	private String jumpUrl;

	private int subtype;
	
	private int status;

	private int sortOrder;

	private int rank;

	private String extra;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return this.iconUrl;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 * @return the jumpUrl
	 */
	public String getJumpUrl() {
		return this.jumpUrl;
	}

	public int getSubtype() {
		return subtype;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return this.status;
	}

	public int getSortOrder() {
		return sortOrder;
	}
	/**
	 * @return the rank
	 */
	public int getRank() {
		return this.rank;
	}

	/**
	 * @return the extra
	 */
	public String getExtra() {
		return this.extra;
	}

	
	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param jumpUrl
	 *            the jumpUrl to set
	 */
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	/**
	 * @param subtype
	 *            the subtype to set
	 */
	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}
	
	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	/**
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @param extra
	 *            the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		// Delegates to LaunchBaseInfo, which returns 0.
		return super.describeContents();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof LaunchCoopWebInfo) {
			LaunchCoopWebInfo info = (LaunchCoopWebInfo) o;
			// Equality covers sortOrder, status, rank, subtype, title and type; iconUrl, position,
			// jumpUrl and extra are ignored. title is compared null-safely.
			eq = sortOrder == info.sortOrder
                    && status == info.status
					&& rank == info.rank
					&& subtype == info.subtype
					&& (title == info.title || (title != null && title
							.equals(info.title))) && super.equals(o);
		}
		return eq;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + title + ":" + iconUrl + ":" + position+":"+jumpUrl+":"+subtype+":"+extra;
	}

	/**
	 * Layout: type, title, iconUrl, position, jumpUrl, subtype, status, sortOrder, rank, extra, desc. readFromParcel must
	 * read in the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(iconUrl);
		dest.writeInt(position);
		dest.writeString(jumpUrl);
		dest.writeInt(subtype);
		dest.writeInt(status);
		dest.writeInt(sortOrder);
		dest.writeInt(rank);
		dest.writeString(extra);
		dest.writeString(getDesc());
	}

	public static final Creator<LaunchCoopWebInfo> CREATOR = new Creator<LaunchCoopWebInfo>() {
		public LaunchCoopWebInfo createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public LaunchCoopWebInfo[] newArray(int size) {
			return newArrayOf(size);
		}

		private LaunchCoopWebInfo[] newArrayOf(int size) {
			return new LaunchCoopWebInfo[size];
		}

		private LaunchCoopWebInfo readFromParcel(Parcel source) {
			LaunchCoopWebInfo info = new LaunchCoopWebInfo();
			// Each read takes the next slot written by writeToParcel; changing one side without
			// the other misaligns every later field.
			info.type = source.readInt();
			info.setTitle(source.readString());
			info.setIconUrl(source.readString());
			info.setPosition(source.readInt());
			info.setJumpUrl(source.readString());
			info.setSubtype(source.readInt());
			info.setStatus(source.readInt());
			info.setSortOrder(source.readInt());
			info.setRank(source.readInt());
			info.setExtra(source.readString());
			info.setDesc(source.readString());
			return info;
		}
	};
}
