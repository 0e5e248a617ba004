/*
 * Carries what a launch into an app's detail page needs: the app id and name, the tab to open, and
 * an optional ads record, video banner and prebuilt AppInfo.
 */
package com.priravan.market.model;

import android.os.Parcelable;

import unnamed.BaseItemInfo;
import unnamed.BaseModel;
import unnamed.Logger;

/**
 * Parcels through LaunchBaseInfo's writeToParcel, so only type, name, desc, extra1 and extra2
 * cross; appId, tabType and the other fields here do not.
 */
public class LaunchAppDetailInfo extends LaunchBaseInfo implements Parcelable{

	/**
	 * Tab codes run from 0 to 3. tabType stores the int code, not the enum, and starts at
	 * APPDETAIL's 0.
	 */
	public enum TabType
	{
		APPDETAIL(0), APPCOMMENT(1),APPHISTORY(2), APPCOMMUNITY(3);
		private int code;

		private TabType(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}

	};
	private int tabType = TabType.APPDETAIL.getCode();
	private long appId;
	private BaseItemInfo adsInfo;
	private String appName;
	private BannerVideoInfo videoInfo;
	/** The app built from the launch, attached by AdsActionHandler before the detail page opens. */
	private AppInfo appInfo;

	public int getTabType() {
		return tabType;
	}

	public long getAppId() {
		return appId;
	}

	public BaseItemInfo getAdsInfo() {
		return adsInfo;
	}

	public String getAppName() {
		return appName;
	}

	public BannerVideoInfo getVideoInfo() {
		return videoInfo;
	}


	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setAdsInfo(BaseItemInfo adsInfo) {
		this.adsInfo = adsInfo;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setVideoInfo(BannerVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * Runs the inherited copy twice, first into the given model and then into adsInfo, and logs
	 * the ads record afterwards.
	 */
	@Override
	public void copyTo(BaseModel model){
		super.copyTo(model);
		super.copyTo(adsInfo);
		Logger.e("LaunchAppDetailInfo  ads info copy ！" + adsInfo);
	}

	/**
	 * Without a videoInfo only the base string is returned, even when appId or adsInfo are set.
	 */
	@Override
	public String toString()
	{
		String baseStr = super.toString();
		if (videoInfo != null) {
			return baseStr + ":" + appId + ":" + adsInfo + ":" + appName+":"+tabType+":"+videoInfo.toString();
		} else {
			return baseStr;
		}
	}

}
