/*
 * Finds trash left behind by uninstalled apps. scanUninstalled gathers the installed package names
 * once, then walks each AppTrashGroup; a group whose '+'-separated package list has no installed
 * name yields one UninstalledApp built from its children. Children with fileCount 2 go to
 * cachePaths and size, all others to dataPaths and totalSize. cleanMode 2 measures each path on
 * disk through TrashCleanGuard, and any other mode uses the stored item size. The cancel flag is
 * checked during package listing and before each group.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class UninstalledAppScanner extends ScanTask {

	public static final String[] MEDIA_SUFFIXES = new String[] { ".mp4",
			".flv", ".wmv", ".3gp", ".f4v", ".avi", ".rm", ".rmvb", ".mkv",
			".m4v", ".mov", ".mpg", ".mp3", ".aac", ".flac", ".wma", ".ogg",
			".apk", ".rar", ".zip", ".ttf", ".lrc", ".pdf", ".jpg", ".docx",
			".xslx", ".epub", ".umd"};
	private static final boolean DEBUG = AppConfig.DEBUG;

	public UninstalledAppScanner(Context context, ScanCallback listener) {
		super(context, listener);
	}

	@Override
	public void scan(List<TrashItem> result, int fromProgress, int toProgress) {
		// Always throws, so callers must use scanUninstalled.
		throw new IllegalAccessError("access deprecated method !");
	}

	public void scanUninstalled(List<TrashItem> result,
			SparseArray<AppTrashGroup> mAppInfos, int cleanMode,
			int fromProgress, int toProgress) {
		if (cancelled) {
			return;
		}

		// A hash set makes each later package lookup constant time.
		HashSet<String> installed = new HashSet<String>();
		PackageManager pm = context.getPackageManager();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			if (cancelled) {
				return;
			}
			installed.add(info.packageName);
		}
		
		String[] packNames;
		UninstalledApp uninstalledApp;
		boolean uninstalled;

		int size = mAppInfos.size();
		// Spread of progress for this scan; integer division truncates, so 0..100 over 3 groups
		// gives 0, 33, 66.
		int progressStep = toProgress - fromProgress;
		for (int i = 0; i < mAppInfos.size() && !cancelled; i++) {
			AppTrashGroup group = mAppInfos.valueAt(i);

			if (listener != null) {
				// Progress goes from fromProgress toward toProgress. For example, 0..100 with 4 groups
				// gives 0, 25, 50, 75. It is delivered through onScanError.
				int progress = fromProgress + progressStep * i / size;
				listener.onScanError(progress, group.cacheDir);
			}

			packNames = group.packageName.split("\\+");
			uninstalled = !containsAny(installed, packNames);

			if (uninstalled) {
				uninstalledApp = null;
				// The record is created on the first child, so its files and packageName come from
				// that child's own package list when it differs from the group's, otherwise from
				// the group's list.
				for (AppTrashItem item : group.getChildren()) {
					if (!item.packageName.equals(group.packageName)) {
						packNames = item.packageName.split("\\+");
						uninstalled = !containsAny(installed, packNames);
					}
					
					if (DEBUG) {
						Logger.verbose("UninstalledAppScanner",
								"find uninstalled app, appName="
										+ group.cacheDir + " filepath="
										+ item.path);
					}
					
					// A group with no children leaves this null, so nothing is reported for it.
					if (uninstalledApp == null) {
						uninstalledApp = new UninstalledApp();
						uninstalledApp.fileCount = group.index;
						uninstalledApp.files = packNames;
						// split always returns at least one element, so index 0 exists even for an
						// empty package string.
						uninstalledApp.packageName = packNames[0];
						uninstalledApp.cacheDir = StringUtils2.normalize(group.cacheDir);
						uninstalledApp.label = null;
						uninstalledApp.deleteAll = false;
					}
					
					if (item.fileCount != 2) {
						uninstalledApp.dataPaths.add(item.path);
						if (cleanMode == 2) {
							uninstalledApp.totalSize += TrashCleanGuard.getFileSize(
									new File(item.path), context, item);
						} else {
							uninstalledApp.totalSize += item.size;
						}
					} else {
						uninstalledApp.cachePaths.add(item.path);
						if (cleanMode == 2) {
							uninstalledApp.size += TrashCleanGuard.getFileSize(
									new File(item.path), context, item);
						} else {
							uninstalledApp.size += item.size;
						}
					}
				}
				
				if (uninstalledApp != null) {
					if (DEBUG) {
						Logger.info("UninstalledAppScanner",
								"find uninstalled app appName="
										+ uninstalledApp.cacheDir + " size="
										+ uninstalledApp.size);
					}
					// Each found app goes both to the result list and to the listener.
					result.add(uninstalledApp);
					if (listener != null) {
						listener.onItemFound(uninstalledApp);
					}
				}
			}
		}
	}

	/**
	 * True when any name is installed; ["a", "b"] with only "b" installed gives true.
	 */
	private boolean containsAny(HashSet<String> installed, String[] packNames) {
		boolean installedAny = false;

		for (int i = 0; i < packNames.length; i++) {
			if (installed.contains(packNames[i])) {
				installedAny = true;
				break;
			}
		}
		return installedAny;
	}

	/**
	 * Asks PackageManager for each name in turn; a missing package throws NameNotFoundException,
	 * which is skipped, so the result is true at the first installed name and false if none is.
	 */
	public static boolean isAnyInstalled(Context context, String[] packageNames) {
		boolean isInstalled = false;
		for (int i = 0; i < packageNames.length; i++) {
			try {
				PackageInfo pkgInfo = context.getPackageManager()
						.getPackageInfo(packageNames[i], 0);
				if (pkgInfo != null) {
					isInstalled = true;
					break;
				}
			} catch (Exception e) {
				continue;
			}
		}
		return isInstalled;
	}
}
