package com.priravan.market.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the apps installed on the device and tells the screens when a package comes, goes or
 * changes. The listener interfaces below are the ways screens and adapters hear from it.
 */
public class AppManager {

    /** Hears the result of an update check. */
    public interface StatusListener {
        void onStatus(int updatableCount, int informingCount, String message, boolean firstLoad);

        void onStatusCode(int statusCode);
    }

    /** Hears packages being installed and removed. */
    public interface PackageListener {
        void onPackageAdded(PackageInfo packageInfo, boolean replacing);

        void onPackageRemoved(String packageName, boolean replacing);
    }

    /** A PackageListener of a screen that lists installed apps. */
    public interface InstalledPackageListener extends PackageListener {
    }

    /** A PackageListener that also hears any change of a package or of the storage. */
    public interface PkgListener extends PackageListener {
        void onPackageChanged(String packageName);
    }

    /** Hears apps on external storage becoming available or unavailable. */
    public interface PackageDataListener {
        void onPackagesAdded(String[] packageNames);

        void onPackagesRemoved(String[] packageNames);
    }

    /** Hears an update check starting or ending. */
    public interface CheckListener {
        void onStateChanged(boolean checking);
    }

    private static AppManager instance;

    private final Context context;

    private final Map<String, InstalledAppInfo> installed = new HashMap<String, InstalledAppInfo>();

    private boolean installedLoaded;

    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

    private final List<PackageListener> packageListeners = new CopyOnWriteArrayList<PackageListener>();

    private final List<PackageDataListener> dataListeners = new CopyOnWriteArrayList<PackageDataListener>();

    private final List<CheckListener> checkListeners = new CopyOnWriteArrayList<CheckListener>();

    private AppManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    // ---------------------------------------------------------------- listeners

    public void addStatusListener(StatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void registerStatusListener(StatusListener listener) {
        addStatusListener(listener);
    }

    public void unregisterStatusListener(StatusListener listener) {
        removeStatusListener(listener);
    }

    public void addPackageListener(PackageListener listener) {
        if (listener != null && !packageListeners.contains(listener)) {
            packageListeners.add(listener);
        }
    }

    public void removePackageListener(PackageListener listener) {
        packageListeners.remove(listener);
    }

    public void addPkgListener(PackageListener listener) {
        addPackageListener(listener);
    }

    public void removePkgListener(PackageListener listener) {
        removePackageListener(listener);
    }

    public void registerPackageListener(PackageListener listener) {
        addPackageListener(listener);
    }

    public void unregisterPackageListener(PackageListener listener) {
        removePackageListener(listener);
    }

    public void addDataListener(PackageDataListener listener) {
        if (listener != null && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(PackageDataListener listener) {
        dataListeners.remove(listener);
    }

    public void addCheckListener(CheckListener listener) {
        if (listener != null && !checkListeners.contains(listener)) {
            checkListeners.add(listener);
        }
    }

    public void removeCheckListener(CheckListener listener) {
        checkListeners.remove(listener);
    }

    /** Tells the status listeners the result of an update check. */
    protected void notifyStatus(int updatableCount, int informingCount, String message, boolean firstLoad) {
        for (StatusListener listener : statusListeners) {
            listener.onStatus(updatableCount, informingCount, message, firstLoad);
        }
    }

    /** Tells the check listeners that an update check starts (true) or ends (false). */
    protected void notifyChecking(boolean checking) {
        for (CheckListener listener : checkListeners) {
            listener.onStateChanged(checking);
        }
    }

    // ---------------------------------------------------------------- installed packages

    /** Reads the installed packages once; later changes come through addPackage/removePackage. */
    public void loadInstalledApps() {
        synchronized (installed) {
            if (installedLoaded) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (PackageInfo packageInfo : packages) {
                    InstalledAppInfo info = InstalledAppInfo.buildFromPackage(packageInfo, pm);
                    if (info != null) {
                        installed.put(packageInfo.packageName, info);
                    }
                }
            }
            installedLoaded = true;
        }
    }

    /** The installed app of that package, or null. */
    public InstalledAppInfo getInstalled(String packageName) {
        if (packageName == null) {
            return null;
        }
        loadInstalledApps();
        synchronized (installed) {
            return installed.get(packageName);
        }
    }

    public InstalledAppInfo getInstalledApp(String packageName) {
        return getInstalled(packageName);
    }

    public boolean isInstalled(String packageName) {
        return getInstalled(packageName) != null;
    }

    public boolean hasInstalled(String packageName) {
        return isInstalled(packageName);
    }

    public boolean isAppInstalled(String packageName) {
        return isInstalled(packageName);
    }

    /** Installed version code of the package, or null when it is not installed. */
    public Integer getVersionCode(String packageName) {
        InstalledAppInfo info = getInstalled(packageName);
        return info == null ? null : Integer.valueOf(info.getVersionCode());
    }

    public Integer getInstalledVersionCode(String packageName) {
        return getVersionCode(packageName);
    }

    /** Installed version name of the package, or null when it is not installed. */
    public String getVersionName(String packageName) {
        InstalledAppInfo info = getInstalled(packageName);
        return info == null ? null : info.getVersionName();
    }

    public String getInstalledVersionName(String packageName) {
        return getVersionName(packageName);
    }

    /** True when the package is installed with exactly that version code. */
    public boolean isInstalled(String packageName, int versionCode) {
        Integer installedVersion = getVersionCode(packageName);
        return installedVersion != null && installedVersion.intValue() == versionCode;
    }

    public boolean isVersionMatch(String packageName, int versionCode) {
        return isInstalled(packageName, versionCode);
    }

    public boolean isInstalledVersion(String packageName, int versionCode) {
        return isInstalled(packageName, versionCode);
    }

    /**
     * True when the package is installed with that version code, or with a newer one when
     * orNewer is set.
     */
    public boolean isVersionMatchOrNewer(String packageName, int versionCode, boolean orNewer) {
        Integer installedVersion = getVersionCode(packageName);
        if (installedVersion == null) {
            return false;
        }
        return orNewer ? installedVersion.intValue() >= versionCode : installedVersion.intValue() == versionCode;
    }

    public boolean isInstalled(String packageName, int versionCode, boolean orNewer) {
        return isVersionMatchOrNewer(packageName, versionCode, orNewer);
    }

    /** True when the package is installed with a version older than the given one. */
    public boolean isOlderThan(String packageName, int versionCode) {
        Integer installedVersion = getVersionCode(packageName);
        return installedVersion != null && installedVersion.intValue() < versionCode;
    }

    /** True when the package can be opened from the launcher. */
    public boolean hasLauncher(String packageName) {
        return packageName != null
                && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public boolean canLaunch(String packageName) {
        return hasLauncher(packageName);
    }

    /** A package was installed: it is read and the package listeners hear of it. */
    public void addPackage(String packageName, boolean replacing) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        InstalledAppInfo info = InstalledAppInfo.buildFromPackage(packageInfo, context.getPackageManager());
        if (info != null) {
            loadInstalledApps();
            synchronized (installed) {
                installed.put(packageName, info);
            }
        }
        for (PackageListener listener : packageListeners) {
            listener.onPackageAdded(packageInfo, replacing);
        }
        notifyPackageChanged(packageName);
    }

    /** A package was removed: it is dropped and the package listeners hear of it. */
    public void removePackage(String packageName, boolean replacing) {
        loadInstalledApps();
        synchronized (installed) {
            installed.remove(packageName);
        }
        for (PackageListener listener : packageListeners) {
            listener.onPackageRemoved(packageName, replacing);
        }
        notifyPackageChanged(packageName);
    }

    /**
     * Drops the package if it is installed with a version older than the given one. Returns
     * true when it was, so the new version updates it.
     */
    public boolean removePackage(String packageName, int versionCode) {
        if (!isOlderThan(packageName, versionCode)) {
            return false;
        }
        synchronized (installed) {
            installed.remove(packageName);
        }
        return true;
    }

    /** Tells the PkgListeners that a package, or the storage named by an action, changed. */
    public void notifyPackageChanged(String packageName) {
        for (PackageListener listener : packageListeners) {
            if (listener instanceof PkgListener) {
                ((PkgListener) listener).onPackageChanged(packageName);
            }
        }
    }

    /** Apps on external storage became available. */
    public void onPackagesAdded(String[] packageNames) {
        if (packageNames == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        loadInstalledApps();
        for (String packageName : packageNames) {
            try {
                InstalledAppInfo info = InstalledAppInfo.buildFromPackage(pm.getPackageInfo(packageName, 0), pm);
                if (info != null) {
                    synchronized (installed) {
                        installed.put(packageName, info);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not available after all
            }
        }
        for (PackageDataListener listener : dataListeners) {
            listener.onPackagesAdded(packageNames);
        }
    }

    /** Apps on external storage became unavailable. */
    public void onPackagesRemoved(String[] packageNames) {
        if (packageNames == null) {
            return;
        }
        loadInstalledApps();
        synchronized (installed) {
            for (String packageName : packageNames) {
                installed.remove(packageName);
            }
        }
        for (PackageDataListener listener : dataListeners) {
            listener.onPackagesRemoved(packageNames);
        }
    }
}
