/*
 * Describes a launch into a paged list: list type, page index, title and count, plus the type,
 * content and desc held by its parents. It parcels these fields for transfer between components.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchActionListInfo extends LaunchCommonInfo implements Parcelable {
	
	private int listType;
	private int pageIndex;
	private String title;
	private int count;
	
	public int getListType() {
		return listType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * Only listType is compared here before deferring to LaunchCommonInfo.equals (time, content,
	 * type), so two launches that differ only in pageIndex, title or count are equal.
	 */
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof LaunchActionListInfo) {
			LaunchActionListInfo info = (LaunchActionListInfo) o;
			eq = listType == info.getListType() 
					&& super.equals(o);
		}
		return eq;
	}
	
	public String toString() {
		return super.toString() + ":" + listType;
	}

	/**
	 * Layout: type, content, listType, pageIndex, title, count, desc. Unlike LaunchCommonInfo this
	 * writes no time, so a copy rebuilt by readFromParcel has time 0; readFromParcel must keep
	 * this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(getContent());
		dest.writeInt(listType);
		dest.writeInt(pageIndex);
		dest.writeString(title);
		dest.writeInt(count);
		dest.writeString(getDesc());
	}

    public static final Creator<LaunchActionListInfo> CREATOR 
            = new Creator<LaunchActionListInfo>() {
        public LaunchActionListInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public LaunchActionListInfo[] newArray(int size) {
            return newArrayOf(size);
        }
        
        private LaunchActionListInfo[] newArrayOf(int size){
            return new LaunchActionListInfo[size];
        }
        
        // Mirrors writeToParcel field for field; reading an int where a string was written would
        // shift every later value.
        private LaunchActionListInfo readFromParcel(Parcel source){
        	LaunchActionListInfo info = new LaunchActionListInfo();
        	info.type = source.readInt();
        	info.setContent(source.readString());
        	info.setListType(source.readInt());
        	info.setPageIndex(source.readInt());
        	info.setTitle(source.readString());
        	info.setCount(source.readInt());
        	info.setDesc(source.readString());
        	return info;
        }
    };
    
}
