package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

/**
 * Reads apk files for the trash scan and clears an app's cache without root: the cache folder an
 * app keeps on external storage, Android/data/PACKAGE/cache.
 */
public class ApkInfoLoader {

    /** What an apk file holds; cacheDir is where its app keeps its cache. */
    public static class ApkInfo {
        public String packageName;
        public String cacheDir;
        public int versionCode;
        public String label;
        public Drawable icon;
    }

    private static File getCacheDir(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /** The apk's package, version, label and icon; null when the file is no readable package. */
    public static ApkInfo load(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
        if (packageInfo == null) {
            return null;
        }
        ApkInfo info = new ApkInfo();
        info.packageName = packageInfo.packageName;
        info.versionCode = packageInfo.versionCode;
        info.cacheDir = getCacheDir(packageInfo.packageName).getPath();
        ApplicationInfo app = packageInfo.applicationInfo;
        if (app != null) {
            app.sourceDir = path;
            app.publicSourceDir = path;
            info.label = String.valueOf(app.loadLabel(pm));
            info.icon = app.loadIcon(pm);
        }
        return info;
    }

    /** Deletes the app's cache folder on external storage. */
    public static void clearInfo(Context context, String packageName) {
        FileUtils.deleteRecursively(getCacheDir(packageName).getPath());
    }
}
