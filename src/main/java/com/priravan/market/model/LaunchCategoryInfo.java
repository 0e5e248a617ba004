/*
 * Describes a launch into an app category, identified by id, name, level, order and icon. It
 * replaces the base Parcelable layout with one built from these fields plus type and desc.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchCategoryInfo extends LaunchBaseInfo implements Parcelable {
	private int categoryId;
	private String categoryName;
	private int order;
	private int level;
	private String icon;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getLevel() {
		return level;
	}

	public String getIcon() {
		return icon;
	}

	
	public int getOrder() {
		return order;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int describeContents() {
		return 0;
	}
	
	public String toString() {
		return super.toString() + ":" + categoryId + ":" + categoryId + ":" + categoryName+":"+order+":"+level+":"+icon;
	}
	
	/**
	 * Equal when the type (checked in LaunchBaseInfo), categoryId, level and order all match.
	 * categoryName and icon are ignored, so two entries for the same category with different icons
	 * compare equal.
	 */
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof LaunchCategoryInfo) {
			LaunchCategoryInfo info = (LaunchCategoryInfo) o;
			eq = super.equals(o) 
					&& categoryId == info.getCategoryId()
					&& level == info.getLevel()
					&& order == info.getOrder();
		}
		return eq;
	}

	/**
	 * Layout: type, categoryId, categoryName, level, order, icon, desc. readFromParcel must follow it
	 * field for field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// name, extra1 and extra2 from LaunchBaseInfo are not part of this layout, so they read
		// back as null.
		dest.writeInt(type);
		dest.writeInt(categoryId);
		dest.writeString(categoryName);
		dest.writeInt(level);
		dest.writeInt(order);
		dest.writeString(icon);
		dest.writeString(getDesc());
	}

    public static final Creator<LaunchCategoryInfo> CREATOR 
            = new Creator<LaunchCategoryInfo>() {
        public LaunchCategoryInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

		// Array factory that Parcelable.Creator requires; its entries start as null.
		public LaunchCategoryInfo[] newArray(int size) {
            return newArrayOf(size);
        }
        
        private LaunchCategoryInfo[] newArrayOf(int size){
            return new LaunchCategoryInfo[size];
        }
        
        // Reads in the order writeToParcel wrote, with level before order; swapping that pair
        // would silently exchange the two ints.
        private LaunchCategoryInfo readFromParcel(Parcel source){
        	LaunchCategoryInfo info = new LaunchCategoryInfo();
        	info.type = source.readInt();
        	info.setCategoryId(source.readInt());
        	info.setCategoryName(source.readString());
        	info.setLevel(source.readInt());
        	info.setOrder(source.readInt());
        	info.setIcon(source.readString());
        	info.setDesc(source.readString());
        	return info;
        }
    };
}
