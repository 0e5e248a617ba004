/*
 * Scans every installed app's cache size and turns each non-zero size into an APP_CACHE TrashItem,
 * which is added to the caller's list and sent to the listener. Static helpers clear caches.
 * Clearing goes package by package through AppCacheFiles when AppConfig.isEnabled() is true, and
 * takes a fallback route otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppCacheScanner extends ScanTask {

	public AppCacheScanner(Context context, ScanCallback listener) {
		super(context, listener);
	}

	@Override
	public void scan(List<TrashItem> results, int fromProgress, int toProgress) {
		// The total that scanApps returns is dropped here, so callers see only the items added to
		// results.
		scanApps(results, fromProgress, toProgress);
	}
	
	/**
	 * 遍历所有已安装应用, 扫描应用cache
	 */
	private long scanApps(List<TrashItem> results, int fromProgress, int toProgress) {
        // if trash enabled, report scaning app
        if (ModuleManager.getInstance(context).isModuleEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_sac", 1);
        }

		int scanProgressZone = toProgress - fromProgress;
		
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> appInfos = pm.getInstalledApplications(0);
		
		long totalCacheSize = 0;
		
		int appCount = appInfos.size();
		
		for (int i = 0; i < appCount; i++) {
			
	        // Cancellation is checked before each app, so items already found stay in results and
	        // the partial total is returned.
	        if(cancelled) {
	        	break;
	        }
			
			ApplicationInfo appInfo = appInfos.get(i);
			
			if(listener != null) {
				// Progress is spread linearly over the app list, multiplying before dividing so
				// integer division keeps precision. For example, fromProgress 10, toProgress 30,
				// 50 apps and i 25 give 10 + 20*25/50 = 20. An empty list never enters the loop,
				// so appCount is never a zero divisor.
				int progress = (fromProgress + scanProgressZone * i / appCount);
				String appName = appInfo.loadLabel(pm).toString();
				listener.onScanError(progress, appName);
			}
			
			long cacheSize = AppCacheScanner.getAppCacheSize(context, appInfo.packageName);
			// Apps with zero cache are skipped entirely: they are neither added, counted nor
			// reported.
			if(cacheSize != 0) {
				
				TrashItem trashItem = new TrashItem();
				trashItem.type = TrashType.APP_CACHE;
				trashItem.packageName = appInfo.packageName;
				// cacheDir holds the normalised app label rather than a directory, and path holds
				// the APK source path.
				trashItem.cacheDir = StringUtils2.normalize(appInfo.loadLabel(pm).toString()) ;
				trashItem.path = appInfo.sourceDir;
				trashItem.size = cacheSize;
				
				if(results != null) {
					results.add(trashItem);
				}
				
				totalCacheSize += cacheSize;
				
				if(listener != null) {
					listener.onItemFound(trashItem);
				}
			}
		}
		
		return totalCacheSize;
	}

	private static void clearAllAppCaches(Context context) {
		List<ApplicationInfo> appInfos = context.getPackageManager().getInstalledApplications(0);
		int appCount = appInfos.size();
		for(int i=0;i<appCount;i++) {
			ApplicationInfo appInfo = appInfos.get(i);
			AppCacheFiles.clearPackage(context, appInfo.packageName);
		}
	}

	public static void clearCache(Context context) {
		AppConfig appConfig = AppConfig.getInstance(context);
		if(appConfig.isEnabled()) {
			clearAllAppCaches(context);
		} else {
			// 清除缓存
			AppCacheUtils.clearAll(context);
		}
	}
	
	public static void clearAppCache(Context context, String packageName) {
		boolean rootCleared = false;
		
		AppConfig appConfig = AppConfig.getInstance(context);
		if(appConfig.isEnabled()) {
			rootCleared = AppCacheFiles.clearPackage(context, packageName);
		}
		
		// When AppConfig is disabled, or AppCacheFiles returns false, the package is handed to
		// ApkInfoLoader.clearInfo instead.
		if(!rootCleared) {
			ApkInfoLoader.clearInfo(context, packageName);
		}
	}
	
	public static long getAppCacheSize(Context context, String packageName) {
		AppConfig.getInstance(context);
		long cacheSize = AppCacheUtils.getSize(context, packageName, false);
		return cacheSize;
	}
}
