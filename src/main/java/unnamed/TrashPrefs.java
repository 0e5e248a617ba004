/*
 * Typed access to the private "ye_trash" SharedPreferences file. When a key is missing the
 * defaults are 1 day for app cache, 30 days for thumbnails, 0 for versions, counters and time, and
 * null for strings. Most writes go through PrefUtils.apply, but the two crash-apk setters use
 * commit so the value is stored before the call returns, which the crash marker in
 * FilesTrashScanner depends on.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class TrashPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ye_trash", Context.MODE_PRIVATE);
    }

    public static int getAppCacheDays(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("auto_app_cache_days", 1);
    }

    /**
     * Reads the counter, adds one and writes it back; a missing key starts at 0, so the first call
     * stores 1.
     */
    public static void incAppCacheCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int count = prefs.getInt("auto_app_cache_count", 0) + 1;
        PrefUtils.apply(prefs.edit().putInt("auto_app_cache_count", count));
    }

    public static int getThumbnailDays(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("auto_thumbnail_days", 30);
    }

    public static void incThumbnailCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int count = prefs.getInt("auto_thumbnail_count", 0) + 1;
        PrefUtils.apply(prefs.edit().putInt("auto_thumbnail_count", count));
    }

    public static int getAppTrashDbVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("app_trash_db_version", 0);
    }

    public static void setAppTrashDbVersion(Context context, int appTrashDbVersion) {
        SharedPreferences prefs = getPrefs(context);
        PrefUtils.apply(prefs.edit().putInt("app_trash_db_version", appTrashDbVersion));
    }

    public static int getLargeDirsDbVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("large_dirs_db_version", 0);
    }

    public static void setLargeDirsDbVersion(Context context, int largeDirsDbVersion) {
        SharedPreferences prefs = getPrefs(context);
        PrefUtils.apply(prefs.edit().putInt("large_dirs_db_version", largeDirsDbVersion));
    }

    public static long getFileSizeCacheTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("file_size_cache_stime", 0);
    }

    public static void setFileSizeCacheTime(Context context, long stime) {
        SharedPreferences prefs = getPrefs(context);
        PrefUtils.apply(prefs.edit().putLong("file_size_cache_stime", stime));
    }

    /**
     * The stored value is '#'-separated, so "/a#/b" gives ["/a", "/b"]. Returns null if nothing
     * was ever stored.
     */
    public static String[] getSdcardDirs(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String s = prefs.getString("sdcard_dirs", null);
        return s != null ? s.split("#") : null;
    }

    public static String getCrashedApks(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("crashed_apks", null);
    }

    /**
     * Holds tab-separated apk paths in the format built by loadCrashedApks.
     */
    public static void setCrashedApks(Context context, String apks) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString("crashed_apks", apks).commit();
    }

    public static String getLastCrashedApk(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("last_crashed_apk", null);

    }

    /**
     * Passing null removes the key, which is how the marker is cleared after a parse succeeds.
     */
    public static void setLastCrashedApk(Context context, String apk) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString("last_crashed_apk", apk).commit();
    }
}
