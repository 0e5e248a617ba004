/*
 * Describes a launch into a banner list identified by a source code, a service id and a string id,
 * on top of LaunchCommonInfo's time, content and desc, with a matching Parcelable layout.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Inherits LaunchCommonInfo.equals, so source, serviceId and strId take no part in equality; only
 * type, time and content do.
 */
public class LaunchBannerListInfo extends LaunchCommonInfo implements Parcelable {
	private int source;
	private String serviceId;
	private String strId;
	
	public int getSource() {
		return source;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public void setStrId(String strId){
		this.strId = strId;
	}
	
	public String getStrId(){
		return strId;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Layout: type, time, content, source, serviceId, strId, desc. readFromParcel below reads the
	 * same sequence, and name and the extras are not carried.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(getTime());
		dest.writeString(getContent());
		dest.writeInt(source);
		dest.writeString(serviceId);
		dest.writeString(strId);
		dest.writeString(getDesc());
	}

    public static final Creator<LaunchBannerListInfo> CREATOR 
	        = new Creator<LaunchBannerListInfo>() {
	    public LaunchBannerListInfo createFromParcel(Parcel in) {
	        return readFromParcel(in);
	    }
	
	    public LaunchBannerListInfo[] newArray(int size) {
	        return newArrayOf(size);
	    }
	    
	    private LaunchBannerListInfo[] newArrayOf(int size){
	        return new LaunchBannerListInfo[size];
	    }
	    
	    private LaunchBannerListInfo readFromParcel(Parcel source){
	    	LaunchBannerListInfo info = new LaunchBannerListInfo();
	    	info.type = source.readInt();
	    	info.setTime(source.readLong());
	    	info.setContent(source.readString());
	    	info.setSource(source.readInt());
	    	info.setServiceId(source.readString());
	    	info.setStrId(source.readString());
	    	info.setDesc(source.readString());
	    	return info;
	    }
	};
	
	/**
	 * The super string is appended straight after strId with no separator.
	 */
	@Override
	public String toString() {
		return "LaunchBannerListInfo [Source=" + source + ", ServiceId="
				+ serviceId + ",mStrId=" + strId + super.toString() + "]";
	}
}
