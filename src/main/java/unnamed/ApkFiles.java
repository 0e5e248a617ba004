package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LocalApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apk files on storage: scans external storage for them, keeps the list, groups it by the
 * sort mode of the local package screen (3 date, 0 initial, 1 size, 2 status) and tells the
 * listeners. It also follows media mounts and hands apks to the package installer.
 */
public class ApkFiles {

    /** Told when external storage is mounted or removed. */
    public interface ConnectivityListener {
        void onSdCardStateChanged();
    }

    /** Told about scans and list changes. */
    public interface ApkListener {
        void onScanStateChanged(boolean scanning);

        void onScanningChanged(boolean scanning);

        void onApkListUpdated(List<BaseItemList<LocalApkInfo>> groups);

        void onScanPath(int progress, String path);

        void onApkListLoaded(List<BaseItemList<LocalApkInfo>> groups);

        void onUnmounted();
    }

    private static ApkFiles instance;

    private Context context;
    private final List<ApkListener> listeners = new ArrayList<ApkListener>();
    /** Null until the first scan has run. */
    private List<LocalApkInfo> apks;
    private volatile boolean scanning;
    private volatile boolean stopped;

    private ApkFiles(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        this.context.registerReceiver(new MediaReceiver(), filter);
    }

    public static synchronized ApkFiles getInstance(Context context) {
        if (instance == null) {
            instance = new ApkFiles(context);
        }
        return instance;
    }

    public void addListener(ApkListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ApkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<ApkListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<ApkListener>(listeners);
        }
    }

    /**
     * Scans external storage on the calling thread. With useCache and a list from an earlier scan
     * the list is handed out again instead, unless rescan asks for a new scan. showProgress also
     * reports the scanning state and the paths as they are walked.
     */
    public void scan(boolean showProgress, boolean rescan, boolean useCache) {
        if (useCache && apks != null && !rescan) {
            reload();
            return;
        }
        if (scanning) {
            return;
        }
        scanning = true;
        stopped = false;
        for (ApkListener listener : getListeners()) {
            listener.onScanStateChanged(true);
            if (showProgress) {
                listener.onScanningChanged(true);
            }
        }
        List<LocalApkInfo> found = new ArrayList<LocalApkInfo>();
        try {
            File root = Environment.getExternalStorageDirectory();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && root != null) {
                File[] children = root.listFiles();
                int total = children == null ? 0 : children.length;
                for (int i = 0; i < total && !stopped; i++) {
                    if (showProgress) {
                        int progress = (i + 1) * 100 / total;
                        for (ApkListener listener : getListeners()) {
                            listener.onScanPath(progress, children[i].getAbsolutePath());
                        }
                    }
                    collect(children[i], found);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A stopped scan keeps what it found so far.
        synchronized (this) {
            apks = found;
        }
        List<BaseItemList<LocalApkInfo>> groups = buildGroups();
        scanning = false;
        for (ApkListener listener : getListeners()) {
            listener.onApkListUpdated(groups);
            if (showProgress) {
                listener.onScanningChanged(false);
            }
            listener.onScanStateChanged(false);
        }
    }

    private void collect(File file, List<LocalApkInfo> found) {
        if (stopped) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, found);
                }
            }
        } else if (file.getName().toLowerCase().endsWith(".apk")) {
            Object info = loadApkInfo(context, file.getAbsolutePath(), true);
            if (info instanceof LocalApkInfo) {
                found.add((LocalApkInfo) info);
            }
        }
    }

    /** Stops a running scan; it ends with what it found. */
    public void stop() {
        stopped = true;
    }

    /** Called when the local package screen goes: a running scan is stopped. */
    public void release() {
        stop();
    }

    /** Groups the known list again by the current sort mode and hands it to the listeners. */
    public void reload() {
        List<BaseItemList<LocalApkInfo>> groups = buildGroups();
        for (ApkListener listener : getListeners()) {
            listener.onApkListLoaded(groups);
        }
    }

    private List<BaseItemList<LocalApkInfo>> buildGroups() {
        List<LocalApkInfo> items;
        synchronized (this) {
            items = apks == null ? new ArrayList<LocalApkInfo>() : new ArrayList<LocalApkInfo>(apks);
        }
        int sortMode = AppPreferenceStore.getInstance(context).getApkSortBy();
        AppGroupBuilder<LocalApkInfo> builder;
        switch (sortMode) {
            case 0:
                builder = new InitialGroupBuilder<LocalApkInfo>(sortMode, items, context);
                break;
            case 1:
                builder = new SizeGroupBuilder<LocalApkInfo>(sortMode, items, context);
                break;
            case 2:
                builder = new StatusGroupBuilder<LocalApkInfo>(sortMode, items, context);
                break;
            default:
                builder = new DateGroupBuilder<LocalApkInfo>(sortMode, items, context);
                break;
        }
        return builder.buildGroups();
    }

    private void notifyUpdated() {
        if (apks == null) {
            return;
        }
        List<BaseItemList<LocalApkInfo>> groups = buildGroups();
        for (ApkListener listener : getListeners()) {
            listener.onApkListUpdated(groups);
        }
    }

    /** Adds a file that the market wrote (a finished download) to the list. */
    public void watchApk(String path) {
        if (path == null || apks == null) {
            return;
        }
        Object info = loadApkInfo(context, path, false);
        if (info instanceof LocalApkInfo) {
            synchronized (this) {
                removeFromList(path);
                apks.add((LocalApkInfo) info);
            }
            notifyUpdated();
        }
    }

    /** Drops a file that is gone from the list. */
    public void unwatchApk(String path) {
        boolean removed;
        synchronized (this) {
            removed = removeFromList(path);
        }
        if (removed) {
            notifyUpdated();
        }
    }

    private boolean removeFromList(String path) {
        boolean removed = false;
        if (apks != null && path != null) {
            for (int i = apks.size() - 1; i >= 0; i--) {
                if (path.equals(apks.get(i).getFilePath())) {
                    apks.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /** Deletes the file if it is still there and drops it from the list. */
    public void removeApk(String path) {
        delete(path);
        unwatchApk(path);
    }

    /** Deletes the file and drops it from the list; false when the file could not be deleted. */
    public boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        boolean ok = !file.exists() || file.delete();
        if (ok) {
            unwatchApk(path);
        }
        return ok;
    }

    /** Deletes the given apks; returns how many could not be deleted. */
    public int deleteApks(List<LocalApkInfo> infos) {
        int failed = 0;
        for (LocalApkInfo info : new ArrayList<LocalApkInfo>(infos)) {
            if (!delete(info.getFilePath())) {
                failed++;
            }
        }
        return failed;
    }

    /** Hands the apk to the package installer. */
    public void install(LocalApkInfo info) {
        AppDownloadManager.getInstance(context).launchInstaller(info.getFilePath(), true);
    }

    /** Opens an apk file from a shortcut in the package installer. */
    public void openApkFile(Activity activity, String path, String packageName) {
        Logger.logInfo("openApkFile " + packageName + " " + path);
        AppDownloadManager.getInstance(activity).launchInstaller(path, true);
    }

    /** The listed apk of the app's package and version, or null. */
    public LocalApkInfo getLocalApk(AppInfo appInfo) {
        synchronized (this) {
            if (apks != null && appInfo != null) {
                for (LocalApkInfo info : apks) {
                    if (info.getPackageName() != null && info.getPackageName().equals(appInfo.getPackageName())
                            && info.getVersionCode() == appInfo.getVersionCode()
                            && new File(info.getFilePath()).exists()) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads an apk file. Returns a LocalApkInfo, or for a file that is no readable package a
     * LocalApkInfo marked damaged when keepDamaged is set, else null.
     */
    public static Object loadApkInfo(Context context, String path, boolean keepDamaged) {
        File file = new File(path);
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageArchiveInfo(path, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (packageInfo == null && !keepDamaged) {
            return null;
        }
        LocalApkInfo info = new LocalApkInfo();
        info.setFilePath(path);
        info.setSize(file.length());
        info.setFileSize(file.length());
        info.setTimestamp(file.lastModified());
        info.setDeltaText(FormatUtils.formatDateDefault(file.lastModified()));
        if (packageInfo == null) {
            info.setDamaged(true);
            info.setAppName(FileUtils.getFileNameWithoutExtension(file.getName()));
            info.setAppTitle(info.getAppName());
            info.setPackageName(FormatUtils.EMPTY);
            return info;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String label = null;
        if (applicationInfo != null) {
            applicationInfo.sourceDir = path;
            applicationInfo.publicSourceDir = path;
            CharSequence text = applicationInfo.loadLabel(pm);
            label = text == null ? null : text.toString();
        }
        if (label == null) {
            label = FileUtils.getFileNameWithoutExtension(file.getName());
        }
        info.setPackageName(packageInfo.packageName);
        info.setVersionCode(packageInfo.versionCode);
        info.setVersionName(packageInfo.versionName);
        info.setAppName(label);
        info.setAppTitle(label);
        info.setUpdatable(AppManager.getInstance(context).getUpdateInfo(packageInfo.packageName) != null);
        return info;
    }

    /** The icon of an apk file (a Drawable), or null. useCache keeps it in DrawableCache by path. */
    public static Object loadApkIcon(Context context, String path, boolean useCache) {
        if (path == null) {
            return null;
        }
        if (useCache) {
            Drawable cached = DrawableCache.getDrawable(path);
            if (cached != null) {
                return cached;
            }
        }
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                packageInfo.applicationInfo.sourceDir = path;
                packageInfo.applicationInfo.publicSourceDir = path;
                icon = packageInfo.applicationInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (useCache && icon != null) {
            DrawableCache.putDrawable(path, icon);
        }
        return icon;
    }

    /** Tells the listeners when external storage comes or goes. */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
            if (!mounted) {
                stop();
            }
            for (ApkListener listener : getListeners()) {
                if (listener instanceof ConnectivityListener) {
                    ((ConnectivityListener) listener).onSdCardStateChanged();
                }
                if (!mounted) {
                    listener.onUnmounted();
                }
            }
        }
    }
}
