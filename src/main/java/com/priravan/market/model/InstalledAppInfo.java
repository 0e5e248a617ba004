/*
 * Wraps one package reported by Android's PackageManager as a market app record built on
 * SortAppInfo. buildFromPackage is the usual entry point: it copies label, version and identity
 * data from a PackageInfo, derives appLevel and targetSdk through setApplicationInfo, asks
 * isInstalledExternally for canMove and takes installTime from the APK file's modification time.
 * The setters for aid, installTime and signature store each value both here and in the superclass.
 * Ordering uses the display name alone, and equality uses the package name alone.
 */
package com.priravan.market.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import unnamed.Logger;

public class InstalledAppInfo extends SortAppInfo implements Comparable {
	private long aid;
	private long installTime;
	/**
	 * Despite its name, this holds the raw ApplicationInfo.flags bit mask whenever
	 * setApplicationInfo receives a non-null value; setAppLevel can overwrite it with any value.
	 */
	private int appLevel=0;
	private int targetSdk;
	private int installedFrom;
	private ApplicationInfo applicationInfo;
	private PackageInfo packageInfo;
	private String signature;
	//应用可运行
	private boolean canLaunch;
	
	/**
	 * Set by buildFromPackage from isInstalledExternally; it stays false otherwise.
	 */
	private boolean canMove;
	
	private long launchTimes;
	
	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException for any other type and NullPointerException for null; ordering
		// is by name only.
		return compareByName((InstalledAppInfo) another);
	}

	@Override
	public long getAid() {
		return aid;
	}
	@Override
	public long getInstallTime() {
		return installTime;
	}
	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
	public int getAppLevel() {
		return appLevel;
	}
	public int getTargetSdk() {
		return targetSdk;
	}
	@Override
	public String getSignature() {
		return signature;
	}
	public boolean canLaunch() {
		return canLaunch;
	}
	public boolean canMove() {
		return canMove;
	}
	/**
	 * Writes the field here and in SortAppInfo so the overriding getter and the superclass copy
	 * stay in step; setInstallTime and setSignature follow the same pattern.
	 */
	@Override
	public void setAid(long aid) {
		this.aid = aid;
		super.setAid(aid);
	}
	@Override
	public void setInstallTime(long installTime) {
		this.installTime = installTime;
		super.setInstallTime(installTime);
	}
	/**
	 * A null argument clears the reference but leaves appLevel and targetSdk at their previous
	 * values.
	 */
	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
		if(applicationInfo!=null){
			appLevel=applicationInfo.flags;
			targetSdk=applicationInfo.targetSdkVersion;
		}
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}
	@Override
	public void setSignature(String signature) {
		this.signature = signature;
		super.setSignature(signature);
	}
	public void setCanLaunch(boolean canLaunch) {
		this.canLaunch = canLaunch;
	}
	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public int getInstalledFrom() {
		return installedFrom;
	}

	public void setInstalledFrom(int installedFrom) {
		this.installedFrom = installedFrom;
	}

	public long getLaunchTimes() {
		return launchTimes;
	}

	public void setLaunchTimes(long launchTimes) {
		this.launchTimes = launchTimes;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

   /**
    * Returns null when either argument is null. The value -1 marks aid, updateId and updateSize as
    * not yet known. When applicationInfo is null no label is read, so no name is set here.
    */
   public static InstalledAppInfo buildFromPackage(PackageInfo packageInfo,PackageManager pm){
	   InstalledAppInfo info = null;
		if (packageInfo != null && pm != null) {
			info = new InstalledAppInfo();
			
			info.setAid(-1);
			info.setPackageName(packageInfo.packageName);
			if (packageInfo.applicationInfo != null)
				info.setName(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
			info.setVersionName(packageInfo.versionName == null ? ""
									: packageInfo.versionName);
			info.setVersionCode(packageInfo.versionCode);
			// updateTime is the moment of building, while installTime below comes from the APK
			// file on disk.
			info.setUpdateTime(System.currentTimeMillis());
			info.setDefaultLevel(info.level);
			info.setUpdateId(-1);
			info.setUpdateSize(-1);
			info.setApplicationInfo(packageInfo.applicationInfo);
			info.setPackageInfo(packageInfo);
			info.setCanMove(isInstalledExternally(packageInfo));
			info.setInstallTime(getLastModified(packageInfo));
		}
		
		
		return info;
   }

   /**
    * Returns the last-modified time of applicationInfo.sourceDir in milliseconds; wrapping it in a
    * Date and calling getTime yields the same number. File.lastModified gives 0 for a missing or
    * unreadable file, and a null applicationInfo also gives 0.
    */
   public static long getLastModified(PackageInfo info){
	   long lastModified = 0;
		  
		    if(info.applicationInfo==null){
		    	return 0;
		    }
		    String path=info.applicationInfo.sourceDir;
		    File file = new File(path);
		    lastModified = new Date(file.lastModified()).getTime();
		 
		   return lastModified;
   }

   // reads the hidden PackageInfo.installLocation field via reflection
   public static boolean isInstalledExternally(PackageInfo packageInfo){
       // Below API level 8 (FROYO) the field is not read, and the app always counts as not
       // movable.
       if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
           return false;
       }
	   boolean movable=false;
	   try {
		Field field=PackageInfo.class.getDeclaredField("installLocation");
		field.setAccessible(true);
		Integer installLocation=(Integer) field.get(packageInfo);
		// Null, -1 and 1 map to false; any other value, for example 0 or 2, maps to true. A
		// reflection failure is logged and also leaves false.
		if(installLocation==null||installLocation==-1||installLocation==1){
			movable=false;
		}else {
			movable=true;
		}
	} catch (Exception e) {
		Logger.logException(e);
	}
	   return movable;
  }
     
   /**
    * Two records are equal only when both carry the same non-null package name; version and every
    * other field are ignored.
    */
   @Override
   public boolean equals(Object obj){
	   if( obj instanceof InstalledAppInfo 
			   && packageName != null && packageName.equals(((InstalledAppInfo)obj).getPackageName())){
		   return true;
	   }
	   return false;
   }
	
	@Override
	public String toString() {
		return "InstalledAppInfo {aid=" + aid + ", installTime=" + installTime + ", appLevel=" + appLevel
				+ ", installedFrom=" + installedFrom + ", applicationInfo=" + applicationInfo + ", signature="
				+ signature + ", canLaunch=" + canLaunch + ", launchTimes=" + launchTimes + ", canMove=" + canMove + "}\n" + super.toString();
	}
	
	public int compareByName(InstalledAppInfo another){
		// Case-insensitive; throws NullPointerException if this name is null.
		return getName().compareToIgnoreCase(another.getName());
	}

}
