/*
 * Clears cached files for the application. clearCaches walks the app's internal cache directory,
 * then the app's root directory on external storage when that is available, then empties the
 * drawable cache. clearDirectory recurses depth-first and deletes only regular files, never
 * directories. Each directory listing is filtered so that the skin directory's contents, theme
 * files, APKs still tracked by a download, and APKs newer than their own age limit stay. A regular
 * file is deleted only once it is older than the cache age limit.
 */
package unnamed;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheCleaner {
    private static CacheCleaner instance;
    /**
     * Creates the single instance lazily; synchronized so that concurrent first callers get the
     * same object.
     */
    public static synchronized CacheCleaner getInstance() {
        if (instance == null)
            instance = new CacheCleaner();
        return instance;
    }

    /**
     * The result comes only from the internal cache pass. clearDirectory reports true for the
     * cache directory itself whatever happens to its children.
     */
    public boolean clearCaches() {
        boolean ret = true;
        ret &= clearDirectory(MarketApplication.getInstance().getCacheDir());
        clearExternalCache();
        DrawableCache.clearAll();
        return ret;
    }

    /**
     * Returns true when a regular file was deleted or no longer exists. For a directory it returns
     * true only when every accepted child cleared, except for the top-level cache directory. A
     * file newer than the cache age limit counts as not cleared, so one fresh file makes each
     * enclosing directory below the cache root report false.
     */
    private boolean clearDirectory(File file) {
        boolean ok = true;
        if (file != null) {
            if (file.isDirectory()) {
                // Both comparisons add a trailing slash to the path, so they match only if the
                // configured directory path also ends with a slash.
                final boolean isDownloadDir = (file.getPath() + "/").equals(
                        AzplayStorage.getDownloadDirectory());
                final boolean isSkinDir = (file.getPath() + "/").equals(
                        AzplayStorage.getSkinDirectory());
                final Set<String> apkSet;
                // In the download directory, gathers the file paths of every download known to the
                // regular and the silent download manager, so that their APKs are kept even when
                // old enough.
                if (isDownloadDir) {
                    apkSet = new HashSet<String>();
                    List<DownloadInfo> infos = AppDownloadManager.getInstance(MarketApplication.getInstance()).getAllDownloads();
                    for (DownloadInfo info : infos)
                        apkSet.add(info.getFilePath());

                    infos = SilentDownloadManager.getInstance(MarketApplication.getInstance()).getAllDownloads();
                    for (DownloadInfo info : infos)
                        apkSet.add(info.getFilePath());
                } else {
                    apkSet = null;
                }
                File[] files = file.listFiles(new FileFilter() {
                    public boolean accept(File f) {
                        // An APK or ".apk.go" file in the download directory is accepted only past
                        // the APK age limit and when no download tracks its path. An accepted file
                        // still goes through the regular-file branch below, so it must also be
                        // past the cache age limit before it is deleted.
                        if (isDownloadDir && (f.getName().endsWith(".apk") || f.getName().endsWith(".apk.go"))) {
                            Logger.debug("==== ClearAnzhiCacheManager getMarketAPKClearDeltaTime():"
                                    + AppPreferenceStore.getInstance(MarketApplication.getInstance()).getMarketApkClearDeltaTime()
                                    + ", " + (
                                    System.currentTimeMillis() - f.lastModified()
                                            < AppPreferenceStore.getInstance(MarketApplication.getInstance()).getMarketApkClearDeltaTime())
                                    + ",apkSet " + apkSet);
                            return (System.currentTimeMillis() - f.lastModified() >=
                                    AppPreferenceStore.getInstance(MarketApplication.getInstance()).
                                            getMarketApkClearDeltaTime()) && (apkSet == null
                                    || !apkSet.contains(f.getPath()));
                        } else if (isSkinDir || f.getName().endsWith(".theme")) {
                            return false;
                        }

                        // 如果是正在下载apk文件不清除
                        List<DownloadInfo> list = AppDownloadManager.getInstance(
                                MarketApplication.getInstance()).getAllDownloads();
                        // Outside the download directory only the regular download manager is
                        // consulted, and its list is fetched again for each entry.
                        for (DownloadInfo i : list) {
                            if (f.getPath().equals(i.getFilePath())) {
                                return false;
                            }
                        }

                        return true;
                    }
                });
                boolean result = true;
                if (files != null) {
                    for (File f : files) {
                        result &= clearDirectory(f);
                    }
                }
                // The root cache directory always reports success, so files inside it that are too
                // recent or could not be deleted don't turn clearCaches false.
                if (file.getPath().equals(
                        MarketApplication.getInstance().getCacheDir().getPath())) {
                    ok = true;
                } else {
                    ok = result;
                }
            } else {

                Logger.verbose("==== ClearAnzhiCacheManager getMarketCacheClearDeltaTime():"
                        + AppPreferenceStore.getInstance(
                        MarketApplication.getInstance()).getMarketCacheClearDeltaTime());
                Logger.verbose("==== ClearAnzhiCacheManager System.currentTimeMillis():"
                                + System.currentTimeMillis() + " file.lastModified():"
                                + file.lastModified()
                                + " System.currentTimeMillis() - file.lastModified():"
                                + (System.currentTimeMillis() - file
                                .lastModified()));
                if (System.currentTimeMillis() - file.lastModified() >= AppPreferenceStore
                        .getInstance(MarketApplication.getInstance())
                        .getMarketCacheClearDeltaTime()) {
                    // A file that vanished between the age check and delete() still counts as
                    // cleared.
                    if (!file.exists() || file.delete()) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                    Logger.verbose("==== ClearAnzhiCacheManager file.getPath:"
                            + file.getPath() + " state:" + (ok));
                } else {
                    ok = false;
                    Logger.verbose("==== ClearAnzhiCacheManager unexpired file.getPath:"
                            + file.getPath());
                }
            }
        }
        return ok;
    }

    private boolean clearExternalCache() {
        boolean ok = true;
        // The external root is cleared only when storage is available and the directory exists.
        // Any Throwable from the walk is logged, and the method then returns true.
        if (DeviceUtils.isExternalStorageAvailable()) {
            File file = new File(AzplayStorage.getAzplayRootDirectory());
            if (file.exists()) {
                try {
                    ok = clearDirectory(file);
                } catch (Exception e) {
                    Logger.logException(e);
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        }

        return ok;
    }
}
