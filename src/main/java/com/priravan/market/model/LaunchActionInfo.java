/*
 * Describes a launch that carries an action string and an action type on top of the time, content
 * and desc of LaunchCommonInfo, and moves between components as a Parcelable.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchActionInfo extends LaunchCommonInfo implements Parcelable {
	
	private String action;
	private int actionType;
	
	public String getAction() {
		return action;
	}

	public int getActionType() {
		return actionType;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Equal when the actions match (two nulls count as a match) and LaunchCommonInfo.equals
	 * accepts the time, content and type; actionType and desc are not compared.
	 */
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof LaunchActionInfo) {
			LaunchActionInfo info = (LaunchActionInfo) o;
			eq = (action == info.getAction() || (action != null && action
					.equals(info.getAction())))
					&& super.equals(o);
		}
		return eq;
	}
	
	public String toString() {
		return super.toString() + ":" + action;
	}

	/**
	 * Layout: type, time, content, action, actionType, desc. readFromParcel reads in this exact
	 * order; name and the extra fields are not written, so they come back null.
	 */
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(type);
		dest.writeLong(getTime());
		dest.writeString(getContent());
		dest.writeString(action);
		dest.writeInt(actionType);
		dest.writeString(getDesc());
	}

    public static final Creator<LaunchActionInfo> CREATOR 
            = new Creator<LaunchActionInfo>() {
        public LaunchActionInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public LaunchActionInfo[] newArray(int size) {
            return newArrayOf(size);
        }
        
        private LaunchActionInfo[] newArrayOf(int size){
            return new LaunchActionInfo[size];
        }
        
        private LaunchActionInfo readFromParcel(Parcel source){
        	LaunchActionInfo info = new LaunchActionInfo();
        	info.type = source.readInt();
        	info.setTime(source.readLong());
        	info.setContent(source.readString());
        	info.setAction(source.readString());
        	info.setActionType(source.readInt());
        	info.setDesc(source.readString());
        	return info;
        }
    };
    
}
