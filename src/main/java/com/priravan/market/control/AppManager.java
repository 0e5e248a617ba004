package com.priravan.market.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;

import com.azyx.play.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.tms.UserWealthProtocol;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketUpdateDialog;
import com.priravan.market.ui.RecommendInstallActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDownloadManager;
import unnamed.AppInfo2;
import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.AzplayStorage;
import unnamed.BaseChannelView;
import unnamed.BaseItemList;
import unnamed.CleanEntryManager;
import unnamed.ConfigRequest;
import unnamed.DateGroupBuilder;
import unnamed.DelPreferences;
import unnamed.FavoriteStore;
import unnamed.FileHashUtils;
import unnamed.FollowApp;
import unnamed.FollowAppListRequest;
import unnamed.FormatUtils;
import unnamed.InitialGroupBuilder;
import unnamed.InstallLocationGroupBuilder;
import unnamed.LaunchItemInfo;
import unnamed.Logger;
import unnamed.PopBannerRequest;
import unnamed.RecentGameRequest;
import unnamed.RecommendInstall;
import unnamed.RecommendInstallGroup;
import unnamed.SelfUpdateRequest;
import unnamed.SettingsManager;
import unnamed.SizeGroupBuilder;
import unnamed.SkinListRequest;
import unnamed.SoftUpdateRequest;
import unnamed.SubmitPreferences;
import unnamed.TaskRunner;
import unnamed.TextLinkInfo;
import unnamed.TextLinkTipRequest;
import unnamed.GiftCounter;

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

    /** Hears favourites being added, removed or reloaded. */
    public interface FavoritesListener {
        void onFavoritesReset();

        /** An add request ended: added is true when it succeeded. */
        void onFavoriteChanged(boolean added, boolean all, FavoritesInfo info);

        /** A remove request ended: removed is true when it succeeded. */
        void onFavoriteSet(boolean removed, FavoritesInfo info);
    }

    /** Hears follows being added, removed or reloaded. */
    public interface FollowsListener {
        void onFollowsReset();

        /** A follow request ended: followed is true when it succeeded. */
        void onFollowChanged(boolean followed, boolean all, FollowsInfo info, MarketBaseActivity activity);

        /** A cancel request ended: removed is true when it succeeded. */
        void onFollowSet(boolean removed, FollowsInfo info);
    }

    /** Called once a follow made through addFollow has succeeded. */
    public interface FollowCallback {
        void onFollowAdded();
    }

    /** Hears installed-app details being loaded. */
    public interface InfoListener {
        void onInfoLoaded(InstalledAppInfo appInfo);

        void onInfosReady();
    }

    /** Hears the life cycle of the activity it was registered with. */
    public interface ActivityListener {
        boolean matchesActivity(MarketBaseActivity activity);

        void onPause();

        void onResume();

        void onStop();

        void onHostDestroy();
    }

    /** Hears the main tab group being selected and pages of a page group being docked. */
    public interface TaskListener {
        boolean matches(BaseChannelView pageGroup);

        void onPageDocked(int position);

        void onMainGroupClick();
    }

    /** Hears a pop banner being closed. */
    public interface BannerListener {
        void onBannerChanged(AppInfo2 info, boolean voluntary);
    }

    /** Hears the pop banners having been reloaded. */
    public interface RefreshListener {
        void onRefreshed();
    }

    /** Hears messages posted to the manager's handler. */
    public interface MessageListener {
        void onMessage(Message message);
    }

    /** Hears the text links having been reloaded. */
    public interface TextLinkListener {
        void onTextLinks(List<TextLinkInfo> textlinks);
    }

    private static AppManager instance;

    private final Context context;

    private final Map<String, InstalledAppInfo> installed = new HashMap<String, InstalledAppInfo>();

    private boolean installedLoaded;

    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

    private final List<PackageListener> packageListeners = new CopyOnWriteArrayList<PackageListener>();

    private final List<PackageDataListener> dataListeners = new CopyOnWriteArrayList<PackageDataListener>();

    private final List<CheckListener> checkListeners = new CopyOnWriteArrayList<CheckListener>();

    /** Put between the parts of a row's text. */
    private static final String SEPARATOR = "  ";

    private static final String EMOJI_PACKAGE = "cn.goapk.market.skin.emoji";

    private static final String DEFAULT_THEME_PACKAGE = "cn.goapk.market.skin.default";

    /** Ignored updates, remote ids of packages and the delta setting. */
    private final SharedPreferences prefs;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private List<InstalledAppInfo> displayApps;

    private final List<InfoListener> infoListeners = new CopyOnWriteArrayList<InfoListener>();

    /** The updates offered for installed apps, ignored ones included. */
    private final List<AppUpdateInfo> updates = new ArrayList<AppUpdateInfo>();

    private volatile boolean updateLoaded;

    private volatile MarketUpdateInfo marketUpdate;

    private BroadcastReceiver batteryReceiver;

    private final List<FavoritesInfo> favorites = new ArrayList<FavoritesInfo>();

    private boolean favoritesLoaded;

    private final List<FavoritesListener> favoritesListeners = new CopyOnWriteArrayList<FavoritesListener>();

    private final List<FollowsInfo> follows = new ArrayList<FollowsInfo>();

    private final Set<String> followedForums = new HashSet<String>();

    private final List<FollowsListener> followsListeners = new CopyOnWriteArrayList<FollowsListener>();

    private volatile boolean wealthSyncing;

    private volatile boolean rankSyncing;

    private final List<AppInfo2> popBanners = new ArrayList<AppInfo2>();

    private AppInfo2 popBannerInfo;

    private final List<BannerListener> bannerListeners = new CopyOnWriteArrayList<BannerListener>();

    private final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<RefreshListener>();

    private volatile List<TextLinkInfo> textLinks = new ArrayList<TextLinkInfo>();

    private final List<TextLinkListener> textLinkListeners = new CopyOnWriteArrayList<TextLinkListener>();

    private final List<ThemeInfo> themes = new ArrayList<ThemeInfo>();

    /** Pop-ups waiting to show one after another. */
    private final LinkedBlockingDeque<Runnable> pending = new LinkedBlockingDeque<Runnable>();

    private volatile boolean popupsSuspended;

    private volatile List<RecommendInstallGroup> recommendGroups;

    private final List<ActivityListener> activityListeners = new CopyOnWriteArrayList<ActivityListener>();

    private final List<TaskListener> taskListeners = new CopyOnWriteArrayList<TaskListener>();

    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();

    private AppManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("app_manager", Context.MODE_PRIVATE);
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

    /** Tells the status listeners the number of updates that are shown. */
    protected void notifyStatusCode(int count) {
        for (StatusListener listener : statusListeners) {
            listener.onStatusCode(count);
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

    public Integer getInstalledVersion(String packageName) {
        return getInstalledVersionCode(packageName);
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
        // The download of the version now installed is marked installed.
        AppDownloadManager downloads = AppDownloadManager.getInstance(context);
        downloads.onInstallComplete(downloads.findByPackageVersion(packageName, packageInfo.versionCode));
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
        // Its downloads are no longer installed.
        AppDownloadManager.getInstance(context).removeByPackage(packageName);
        // An app gone for good may have left files behind: they are scanned when the user's
        // setting asks for it.
        if (!replacing && SettingsManager.getInstance(context).isUninstallResidual()) {
            CleanEntryManager.getInstance(context).scanUninstalledTrash(packageName);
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

    // ---------------------------------------------------------------- more installed packages

    public InstalledAppInfo getInstalledAppInfo(String packageName) {
        return getInstalled(packageName);
    }

    /** True when the package is installed with at least the given version code. */
    public boolean isVersionCheck(String packageName, int versionCode, boolean orNewer, boolean exact) {
        return exact ? isInstalled(packageName, versionCode) : isVersionMatchOrNewer(packageName, versionCode, orNewer);
    }

    /** True when the installed version of the package is not older than the update offered for it. */
    public boolean isInstalledLatest(String packageName) {
        return isInstalled(packageName) && getUpdateInfo(packageName) == null;
    }

    /** MD5 of the installed apk of the package, or null. */
    public String getInstalledMd5(String packageName) {
        InstalledAppInfo info = getInstalled(packageName);
        if (info == null || info.getApplicationInfo() == null) {
            return null;
        }
        return FileHashUtils.getFileMd5(new File(info.getApplicationInfo().sourceDir));
    }

    /** True when the package is a system app, updated or not, whose old version cannot be removed. */
    public boolean isInSecondary(String packageName) {
        InstalledAppInfo info = getInstalled(packageName);
        return info != null && info.getApplicationInfo() != null
                && (info.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean isInSecondaryStorage(String packageName) {
        return isInSecondary(packageName);
    }

    /** Opens the system settings page of the app, where it can be moved between storages. */
    public void openAppSettings(InstalledAppInfo appInfo) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", appInfo.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The file that keeps the list of installed packages between runs. */
    public File getInstalledCacheFile() {
        return new File(context.getFilesDir(), "package_list");
    }

    /** The installed apps, user apps only unless includeSystem, grouped by the stored sort order. */
    public List<BaseItemList<InstalledAppInfo>> getAppsForDisplay(boolean reload, boolean includeSystem) {
        if (reload) {
            synchronized (installed) {
                installed.clear();
                installedLoaded = false;
            }
        }
        loadInstalledApps();
        List<InstalledAppInfo> apps = new ArrayList<InstalledAppInfo>();
        synchronized (installed) {
            for (InstalledAppInfo info : installed.values()) {
                ApplicationInfo app = info.getApplicationInfo();
                boolean system = app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
                if ((includeSystem || !system) && !context.getPackageName().equals(info.getPackageName())) {
                    apps.add(info);
                }
            }
        }
        displayApps = apps;
        return getGroupedApps(AppPreferenceStore.getInstance(context).getInstalledSortBy());
    }

    /**
     * The apps of the last getAppsForDisplay grouped by a sort order: 1 by install date, 6 by
     * size, 4 by install location, any other by initial.
     */
    public List<BaseItemList<InstalledAppInfo>> getGroupedApps(int sortType) {
        if (displayApps == null) {
            getAppsForDisplay(false, false);
        }
        List<InstalledAppInfo> apps = new ArrayList<InstalledAppInfo>(displayApps);
        switch (sortType) {
            case 1:
                return new DateGroupBuilder<InstalledAppInfo>(sortType, apps, context).buildGroups();
            case 6:
                return new SizeGroupBuilder<InstalledAppInfo>(sortType, apps, context).buildGroups();
            case 4:
                return new InstallLocationGroupBuilder(sortType, apps, context).buildGroups();
            default:
                return new InitialGroupBuilder<InstalledAppInfo>(sortType, apps, context).buildGroups();
        }
    }

    /** Apps on external storage came back: they are read again and the groups rebuilt. */
    public List<BaseItemList<InstalledAppInfo>> checkAndRefresh(String[] packageNames) {
        onPackagesAdded(packageNames);
        return getAppsForDisplay(false, false);
    }

    /** Apps on external storage went away: they are dropped and the groups rebuilt. */
    public List<BaseItemList<InstalledAppInfo>> filterInstalled(String[] packageNames) {
        onPackagesRemoved(packageNames);
        return getAppsForDisplay(false, false);
    }

    public void addInfoListener(InfoListener listener) {
        if (listener != null && !infoListeners.contains(listener)) {
            infoListeners.add(listener);
        }
    }

    public void removeInfoListener(InfoListener listener) {
        infoListeners.remove(listener);
    }

    /** The remote id stored for a package name, or null. */
    public Long getPackageId(String packageName) {
        long id = prefs.getLong("package_id_" + packageName, -1L);
        return id < 0 ? null : Long.valueOf(id);
    }

    public void setPackageId(String packageName, long id) {
        prefs.edit().putLong("package_id_" + packageName, id).apply();
    }

    // ---------------------------------------------------------------- updates

    /** Whether delta updates are to be fetched on Wi-Fi only, as the server configures. */
    public void setWifiOnly(boolean wifiOnly) {
        prefs.edit().putBoolean("delta_wifi_only", wifiOnly).apply();
    }

    /**
     * A silent install ended without success. The caller keeps the failure hidden from the user;
     * it is logged with the installer's result code.
     */
    public void onInstallFailed(DownloadInfo info, int resultCode) {
        Logger.logWarn("silent install of " + info.getPackageName() + " failed: " + resultCode);
    }

    /**
     * The delta size of the update of that app id, or null when it has none. Ignored updates
     * count only with includeIgnored; the last flag is not read (its one caller passes false).
     */
    public Long findDeltaSize(long appId, boolean includeIgnored, boolean flag) {
        synchronized (updates) {
            for (AppUpdateInfo info : updates) {
                if (info.getAppId() == appId && info.hasDelta() && (includeIgnored || !info.isIgnored())) {
                    return Long.valueOf(info.getDeltaSize());
                }
            }
        }
        return null;
    }

    /** Turns the delta download off for the update of that app, after a patch failed. */
    public void setDeltaEnabled(long appId, boolean enabled) {
        synchronized (updates) {
            for (AppUpdateInfo info : updates) {
                if (info.getAppId() == appId) {
                    info.setDelta(enabled && info.hasDelta());
                }
            }
        }
    }

    /** True once the first update check has ended. */
    public boolean isUpdateLoaded() {
        return updateLoaded;
    }

    /** The key that an ignored update is stored under. */
    private static String ignoreKey(AppInfo info) {
        return info.getHash() != null ? String.valueOf(info.getHash())
                : info.getPackageName() + "_" + info.getVersionCode();
    }

    public boolean isNotIgnored(Object hash) {
        return hash == null || !ignoredKeys().contains(String.valueOf(hash));
    }

    private Set<String> ignoredKeys() {
        return new HashSet<String>(prefs.getStringSet("ignored_updates", new HashSet<String>()));
    }

    /** Ignores the updates of the given apps. */
    public void ignoreUpdates(List<? extends AppInfo> apps) {
        Set<String> keys = ignoredKeys();
        for (AppInfo app : apps) {
            keys.add(ignoreKey(app));
            if (app instanceof AppUpdateInfo) {
                ((AppUpdateInfo) app).setIgnored(true);
            }
        }
        prefs.edit().putStringSet("ignored_updates", keys).apply();
        refreshUpdates(false);
        notifyStatusCode(countUpdates());
    }

    /** Stores the ignored flag that each update now carries. */
    public void updateIgnoreState(List<AppUpdateInfo> apps) {
        Set<String> keys = ignoredKeys();
        for (AppUpdateInfo app : apps) {
            if (app.isIgnored()) {
                keys.add(ignoreKey(app));
            } else {
                keys.remove(ignoreKey(app));
            }
        }
        prefs.edit().putStringSet("ignored_updates", keys).apply();
        refreshUpdates(false);
        notifyStatusCode(countUpdates());
    }

    /**
     * Drops the updates whose app is no longer installed or already installed at that version,
     * and marks the ignored ones. With notify set the status listeners hear of it.
     */
    public void refreshUpdates(boolean notify) {
        Set<String> keys = ignoredKeys();
        synchronized (updates) {
            for (int i = updates.size() - 1; i >= 0; i--) {
                AppUpdateInfo info = updates.get(i);
                Integer installedVersion = getVersionCode(info.getPackageName());
                if (installedVersion == null || installedVersion.intValue() >= info.getVersionCode()) {
                    updates.remove(i);
                } else {
                    info.setIgnored(keys.contains(ignoreKey(info)));
                }
            }
        }
        if (notify) {
            notifyStatus(countUpdates(), countUpdates(), null, false);
        }
    }

    /**
     * The updates filtered by their ignored flag: with notIgnored the ones not ignored, with
     * ignored the ignored ones, with both all of them.
     */
    public List<AppUpdateInfo> filterUpdates(boolean notIgnored, boolean ignored) {
        List<AppUpdateInfo> result = new ArrayList<AppUpdateInfo>();
        synchronized (updates) {
            for (AppUpdateInfo info : updates) {
                if (info.isIgnored() ? ignored : notIgnored) {
                    result.add(info);
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    public List<AppUpdateInfo> getUpdatesList(boolean notIgnored, boolean sorted) {
        return filterUpdates(notIgnored, false);
    }

    /** The updates not ignored with notIgnoredOnly, else all of them. */
    public List<AppUpdateInfo> getUpdates(boolean notIgnoredOnly) {
        return notIgnoredOnly ? filterUpdates(true, false) : filterUpdates(true, true);
    }

    public List<AppUpdateInfo> getAllUpdates() {
        return filterUpdates(true, true);
    }

    /** The updates that are shown: those not ignored. */
    public List<AppUpdateInfo> getVisibleUpdates() {
        return filterUpdates(true, false);
    }

    /** The ignored updates, which the ignore list shows. */
    public List<AppUpdateInfo> getUpdatableList() {
        return filterUpdates(false, true);
    }

    public List<AppUpdateInfo> getIgnoredUpdates() {
        return filterUpdates(false, true);
    }

    /** Number of updates not ignored. */
    public int countUpdates() {
        return getVisibleUpdates().size();
    }

    /** The update offered for a package, ignored or not, or null. */
    public AppUpdateInfo getUpdateInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        synchronized (updates) {
            for (AppUpdateInfo info : updates) {
                if (packageName.equals(info.getPackageName())) {
                    return info;
                }
            }
        }
        return null;
    }

    public AppUpdateInfo getUpdateByPackage(String packageName) {
        return getUpdateInfo(packageName);
    }

    /** True when an update to that version code, or a newer one, is offered for the package. */
    public boolean hasUpdate(String packageName, int versionCode) {
        AppUpdateInfo info = getUpdateInfo(packageName);
        return info != null && info.getVersionCode() >= versionCode;
    }

    public boolean hasUpdate(AppInfo appInfo) {
        return appInfo != null && hasUpdate(appInfo.getPackageName(), appInfo.getVersionCode());
    }

    /**
     * True when the package is installed with a version older than the given one; with
     * notIgnored, only when its update is not ignored either.
     */
    public boolean hasUpdateFor(String packageName, int versionCode, boolean notIgnored) {
        if (!isOlderThan(packageName, versionCode)) {
            return false;
        }
        AppUpdateInfo info = getUpdateInfo(packageName);
        return !notIgnored || info == null || !info.isIgnored();
    }

    /** Called before the first update check: the installed packages are read. */
    public void prepareUpdateCheck() {
        loadInstalledApps();
    }

    /**
     * Checks for updates now: the check listeners hear it start and end, the server is asked for
     * the installed apps' updates, the market's own update is checked and the status listeners
     * hear the counts. Returns the number of updates.
     */
    public int checkUpdatesNow(boolean manual, boolean notifyBar) {
        notifyChecking(true);
        try {
            loadInstalledApps();
            requestUpdates();
            refreshUpdates(false);
            checkMarketUpdate(manual);
            updateLoaded = true;
        } finally {
            notifyChecking(false);
        }
        int count = countUpdates();
        notifyStatus(count, count, null, notifyBar);
        return count;
    }

    public int checkUpdatesNow() {
        return checkUpdatesNow(false, false);
    }

    /**
     * Asks the server which installed apps have newer versions, the installed apps sent a page of
     * the config's SOFT_UPDATE_PAGE_SIZE at a time (all at once when it gives none), and keeps the
     * updates it offers once every page is answered.
     */
    private void requestUpdates() {
        List<InstalledAppInfo> apps;
        synchronized (installed) {
            apps = new ArrayList<InstalledAppInfo>(installed.values());
        }
        int pageSize = AppPreferenceStore.getInstance(context).getSoftUpdatePageSize();
        if (pageSize <= 0) {
            pageSize = apps.size();
        }
        List<AppUpdateInfo> found = new ArrayList<AppUpdateInfo>();
        for (int start = 0; start < apps.size(); start += pageSize) {
            List<InstalledAppInfo> page = apps.subList(start, Math.min(apps.size(), start + pageSize));
            if (new SoftUpdateRequest(context).setInput(page).setOutput(found).request() != 200) {
                return;
            }
        }
        synchronized (updates) {
            updates.clear();
            updates.addAll(found);
        }
    }

    /** Checks for updates on behalf of a push; returns the number of updates. */
    public int checkUpdatesFor(String pushId) {
        int count = checkUpdatesNow(false, true);
        notifyStatus(count, count, pushId, true);
        return count;
    }

    /** An update push of the base protocol asks for a check. */
    public void handleBaseProtocolUpdate(String pushId) {
        checkUpdatesFor(pushId);
    }

    /** Starts downloads of every visible update. */
    public void updateAllApps(MainActivity activity, String path) {
        List<AppInfo> list = new ArrayList<AppInfo>(getVisibleUpdates());
        if (list.size() > 0) {
            AppDownloadManager.getInstance(activity).downloadAppListWithOption(activity, list, null, true);
        }
    }

    // ---------------------------------------------------------------- the market's own update

    /** The pending update of the market itself, or null when it has none. */
    public MarketUpdateInfo getMarketUpdate() {
        return marketUpdate;
    }

    public MarketUpdateInfo getMarketUpdateInfo(String packageName, String path, int versionCode) {
        MarketUpdateInfo info = marketUpdate;
        return info != null && info.getVersionCode() == versionCode ? info : null;
    }

    /** True when the download of that id is the pending update of the market. */
    public boolean isCurrentMarketUpdate(long id) {
        MarketUpdateInfo info = marketUpdate;
        return info != null && info.getId() == id;
    }

    /**
     * Asks the server whether the market has a newer version. Returns the request's status code;
     * getMarketUpdate then holds the newer version, or null.
     */
    public int checkMarketUpdate(boolean manual) {
        MarketUpdateInfo info = new MarketUpdateInfo();
        SelfUpdateRequest request = new SelfUpdateRequest(context, null, true);
        int code = request.setOutput(info).request();
        if (code == 200) {
            marketUpdate = info.getVersionCode() > MarketApplication.getVersionCode() ? info : null;
        }
        return code;
    }

    public int checkMarketUpdateFor(String pushId) {
        return checkMarketUpdate(false);
    }

    /**
     * Checks the market's own update and opens the update dialog when there is one (a forced one
     * shows its text there and hands over to MarketForceUpdateDialog to download). The handler,
     * if any, gets a message whose obj is null when the dialog opened and the status code
     * otherwise.
     */
    public void showUpdateDialogOpt(boolean manual, String pushId, Handler handler, boolean checkSetting) {
        int code = checkMarketUpdate(manual);
        MarketUpdateInfo info = marketUpdate;
        if (info != null) {
            Intent intent = new Intent(context, MarketUpdateDialog.class);
            intent.putExtra("EXTRA_PUSH_INFO", pushId);
            intent.putExtra("EXTRA_CHECK_SETTING", checkSetting);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, info != null ? null : Integer.valueOf(code)));
        }
    }

    public void showUpdateDialog(boolean manual, String pushId, Handler handler) {
        showUpdateDialogOpt(manual, pushId, handler, false);
    }

    /** Checks for updates again whenever the device starts charging. */
    public void registerBatteryReceiver() {
        if (batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdatesNow();
                    }
                });
            }
        };
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    // ---------------------------------------------------------------- favourites

    public void addFavoritesListener(int index, FavoritesListener listener) {
        addFavoritesListenerAt(index, listener);
    }

    /** Registers the listener at that place, so it hears before those after it. */
    public void addFavoritesListenerAt(int index, FavoritesListener listener) {
        if (listener != null && !favoritesListeners.contains(listener)) {
            favoritesListeners.add(Math.min(index, favoritesListeners.size()), listener);
        }
    }

    public void removeFavoritesListener(FavoritesListener listener) {
        favoritesListeners.remove(listener);
    }

    /** The favourites, read from the favourite store the first time. */
    public List<FavoritesInfo> getFavorites() {
        synchronized (favorites) {
            if (!favoritesLoaded) {
                favorites.clear();
                favorites.addAll(FavoriteStore.getInstance(context).getAll());
                favoritesLoaded = true;
            }
            return new ArrayList<FavoritesInfo>(favorites);
        }
    }

    /** Reads the favourites from the store again; the listeners hear of it. */
    public void refreshFavorites() {
        synchronized (favorites) {
            favoritesLoaded = false;
        }
        getFavorites();
        for (FavoritesListener listener : favoritesListeners) {
            listener.onFavoritesReset();
        }
    }

    public boolean isFavorite(String packageName) {
        for (FavoritesInfo info : getFavorites()) {
            if (info.getPackageName() != null && info.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The favourites in two groups: those not installed first, then the installed ones. */
    public List<FavoritesGroupInfo> getFavoriteGroups() {
        List<FavoritesInfo> notInstalled = new ArrayList<FavoritesInfo>();
        List<FavoritesInfo> installedOnes = new ArrayList<FavoritesInfo>();
        for (FavoritesInfo info : getFavorites()) {
            (isInstalled(info.getPackageName()) ? installedOnes : notInstalled).add(info);
        }
        List<FavoritesGroupInfo> groups = new ArrayList<FavoritesGroupInfo>();
        for (List<FavoritesInfo> list : new List[] { notInstalled, installedOnes }) {
            if (list.size() > 0) {
                FavoritesGroupInfo group = new FavoritesGroupInfo();
                group.setFavorites(list);
                group.setTitle(context.getString(list == notInstalled ? R.string.do_not_install : R.string.installed));
                group.setItemCount(list.size());
                groups.add(group);
            }
        }
        return groups;
    }

    /** Sends the favourite to the server in the background; the listeners hear the result. */
    public void addFavorite(MarketBaseActivity activity, final FavoritesInfo info, final String path) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                SubmitPreferences request = new SubmitPreferences(context);
                request.setPath(path);
                int code = request.setInput(info.getId(), info.getPackageName(), info.getVersionName(), null)
                        .setOutput(new ArrayList<Object>()).request();
                boolean added = code == 200;
                if (added) {
                    FavoriteStore.getInstance(context).add(info);
                    synchronized (favorites) {
                        favorites.add(info);
                    }
                }
                for (FavoritesListener listener : favoritesListeners) {
                    listener.onFavoriteChanged(added, false, info);
                }
            }
        });
    }

    /** Removes the favourite on the server in the background; the listeners hear the result. */
    public void removeFavorite(final FavoritesInfo info, final String path) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                DelPreferences request = new DelPreferences(context);
                request.setPath(path);
                int code = request.setInput(new JSONArray().put(info.getId()),
                        new JSONArray().put(info.getPackageName())).request();
                boolean removed = code == 200;
                if (removed) {
                    FavoriteStore.getInstance(context).remove(info.getPackageName());
                    synchronized (favorites) {
                        for (int i = favorites.size() - 1; i >= 0; i--) {
                            if (info.getPackageName().equals(favorites.get(i).getPackageName())) {
                                favorites.remove(i);
                            }
                        }
                    }
                }
                for (FavoritesListener listener : favoritesListeners) {
                    listener.onFavoriteSet(removed, info);
                }
            }
        });
    }

    public void clearFavorites() {
        FavoriteStore.getInstance(context).clear();
        synchronized (favorites) {
            favorites.clear();
            favoritesLoaded = true;
        }
        for (FavoritesListener listener : favoritesListeners) {
            listener.onFavoritesReset();
        }
    }

    // ---------------------------------------------------------------- follows

    public void addFollowsListenerAt(int index, FollowsListener listener) {
        if (listener != null && !followsListeners.contains(listener)) {
            followsListeners.add(Math.min(index, followsListeners.size()), listener);
        }
    }

    public void removeFollowsListener(FollowsListener listener) {
        followsListeners.remove(listener);
    }

    public boolean isFollowing(String packageName) {
        synchronized (follows) {
            for (FollowsInfo info : follows) {
                if (info.getPackageName() != null && info.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAppFollowed(String packageName) {
        return isFollowing(packageName);
    }

    public boolean isForumFollowed(String forumId) {
        synchronized (followedForums) {
            return followedForums.contains(forumId);
        }
    }

    /** The follow list as the server last sent it; the listeners hear of it. */
    public void replaceFollows(List<FollowsInfo> list) {
        synchronized (follows) {
            follows.clear();
            follows.addAll(list);
            AppPreferenceStore.getInstance(context).setFollowAppCnt(follows.size());
        }
        for (FollowsListener listener : followsListeners) {
            listener.onFollowsReset();
        }
    }

    /** Fetches the follow list from the server in the background. */
    public void refreshFollows() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                new FollowAppListRequest(context).setOutput(new ArrayList<FollowsInfo>()).request();
            }
        });
    }

    public void clearFollows() {
        replaceFollows(new ArrayList<FollowsInfo>());
        synchronized (followedForums) {
            followedForums.clear();
        }
    }

    /**
     * Sends a follow (followType 1) or a cancel (0) of the id and package; returns the status
     * code.
     */
    private int sendFollow(long id, String packageName, int followType, String path) {
        FollowApp request = new FollowApp(context);
        request.setPath(path);
        return request.setInput(id, packageName, followType).request();
    }

    /** Follows the app in the background; the listeners and the callback hear the result. */
    public void addFollow(final MarketBaseActivity activity, final FollowsInfo info, final String path,
            final FollowCallback callback) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean followed = sendFollow(info.getId(), info.getPackageName(), 1, path) == 200;
                if (followed) {
                    synchronized (follows) {
                        follows.add(info);
                        AppPreferenceStore.getInstance(context).setFollowAppCnt(follows.size());
                    }
                }
                for (FollowsListener listener : followsListeners) {
                    listener.onFollowChanged(followed, false, info, activity);
                }
                if (followed && callback != null) {
                    callback.onFollowAdded();
                }
            }
        });
    }

    public void followApp(MarketBaseActivity activity, FollowsInfo info, String path, FollowCallback callback) {
        addFollow(activity, info, path, callback);
    }

    /** Follows the forum in the background. */
    public void followForum(MarketBaseActivity activity, final ForumInfo info, final String path,
            final FollowCallback callback) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String forumId = String.valueOf(info.getId());
                if (sendFollow(0L, forumId, 1, path) == 200) {
                    synchronized (followedForums) {
                        followedForums.add(forumId);
                    }
                    if (callback != null) {
                        callback.onFollowAdded();
                    }
                }
            }
        });
    }

    /** Cancels the follow in the background; the listeners hear the result. */
    public void removeFollow(final FollowsInfo info, final String path) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean removed = sendFollow(info.getId(), info.getPackageName(), 0, path) == 200;
                if (removed) {
                    synchronized (follows) {
                        for (int i = follows.size() - 1; i >= 0; i--) {
                            if (info.getPackageName().equals(follows.get(i).getPackageName())) {
                                follows.remove(i);
                            }
                        }
                        AppPreferenceStore.getInstance(context).setFollowAppCnt(follows.size());
                    }
                }
                for (FollowsListener listener : followsListeners) {
                    listener.onFollowSet(removed, info);
                }
            }
        });
    }

    public void removeFollowAsync(FollowsInfo info, boolean notify, MarketBaseActivity activity, String path) {
        removeFollow(info, path);
    }

    // ---------------------------------------------------------------- account

    /** The signed-in user is gone: favourites, follows and wealth go with them. */
    public void clearAccountData() {
        clearFavorites();
        clearFollows();
        AppStateManager.getInstance().clearUserWealth();
    }

    /** Reloads what belongs to the user from the server. */
    public void refreshAccountData() {
        refreshFavorites();
        refreshFollows();
        syncWealth();
    }

    public boolean isWealthSyncing() {
        return wealthSyncing;
    }

    /**
     * Reads the user's points from the server, on the caller's (worker) thread, and tells
     * AppStateManager's update listeners the answer's code, as the personal page waits for it.
     */
    public void syncWealth() {
        if (wealthSyncing) {
            return;
        }
        wealthSyncing = true;
        try {
            GiftCounter wealth = new GiftCounter();
            int code = new UserWealthProtocol(context).setInput().setOutput(wealth).request();
            if (code == 200) {
                AppStateManager.getInstance().setUserWealth(wealth);
            }
            AppStateManager.getInstance().notifyUpdateListeners(code);
        } finally {
            wealthSyncing = false;
        }
    }

    public boolean isRankSyncing() {
        return rankSyncing;
    }

    /**
     * Reads the count of recently played games from the server on the calling thread and tells the
     * update listeners its code, as syncWealth does.
     */
    public void syncRank() {
        if (rankSyncing) {
            return;
        }
        rankSyncing = true;
        try {
            int[] gameCnt = new int[3];
            int code = new RecentGameRequest(context).setOutput(new Object[] { gameCnt }).request();
            if (code == 200) {
                AppPreferenceStore.getInstance(context).setRecentGameCnt(gameCnt[1]);
            }
            AppStateManager.getInstance().notifyUpdateListeners(code);
        } finally {
            rankSyncing = false;
        }
    }

    /** Reads the server configuration once, before the first automatic install. */
    public void fetchLanguageIfNeeded() {
        new ConfigRequest(context).request();
    }

    // ---------------------------------------------------------------- pop banners

    public void addBannerListener(BannerListener listener) {
        if (listener != null && !bannerListeners.contains(listener)) {
            bannerListeners.add(listener);
        }
    }

    public void removeBannerListener(BannerListener listener) {
        bannerListeners.remove(listener);
    }

    /** Tells the banner listeners that the banner was closed, by the user when voluntary. */
    public void notifyBannerListeners(AppInfo2 info, boolean voluntary) {
        for (BannerListener listener : bannerListeners) {
            listener.onBannerChanged(info, voluntary);
        }
    }

    public void addRefreshListener(RefreshListener listener) {
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    /** Loads the pop banners from the server; the refresh listeners hear of it. */
    public void loadPopBanners() {
        List<AppInfo2> list = new ArrayList<AppInfo2>();
        if (new PopBannerRequest(context).setOutput(list).request() != 200) {
            return;
        }
        synchronized (popBanners) {
            popBanners.clear();
            popBanners.addAll(list);
        }
        for (RefreshListener listener : refreshListeners) {
            listener.onRefreshed();
        }
    }

    public List<AppInfo2> getPopBanners() {
        synchronized (popBanners) {
            return new ArrayList<AppInfo2>(popBanners);
        }
    }

    public void removePopBanner(AppInfo2 info) {
        synchronized (popBanners) {
            popBanners.remove(info);
        }
    }

    /**
     * The pop banner shown at that position with that parameter (-1 for any), not yet expired;
     * with includeClosed, also one the user has closed before.
     */
    public AppInfo2 getPopBanner(int display, int param, boolean includeClosed) {
        String closeIds = AppPreferenceStore.getInstance(context).getPopBannerCloseIds();
        for (AppInfo2 info : getPopBanners()) {
            if (info != null && info.getBannerType() == AppInfo2.BannerType.PopType
                    && info.getShowPosition() == display
                    && (info.getShowParam() == -1 || info.getShowParam() == param)
                    && (info.getGifEndTime() == 0 || info.getGifEndTime() > System.currentTimeMillis())
                    && (includeClosed || closeIds == null
                            || !closeIds.contains(FormatUtils.ID_SEPARATOR + info.getTarget() + FormatUtils.ID_SEPARATOR))) {
                return info;
            }
        }
        return null;
    }

    /** The banner that offers freeing space at that position and of that type, or null. */
    public AppInfo2 getCheckSpaceBanner(int display, int type) {
        for (AppInfo2 info : getPopBanners()) {
            if (info != null && info.getBannerType() == AppInfo2.BannerType.CheckSpaceType
                    && info.getShowPosition() == display && (info.getShowParam() == -1 || info.getShowParam() == type)) {
                return info;
            }
        }
        return null;
    }

    /** The banners that are to be installed as shortcut icons. */
    public List<AppInfo2> getQuickIcons() {
        List<AppInfo2> icons = new ArrayList<AppInfo2>();
        for (AppInfo2 info : getPopBanners()) {
            if (info != null && info.getBannerType() == AppInfo2.BannerType.QuickIcon) {
                icons.add(info);
            }
        }
        return icons;
    }

    /** Keeps the image bytes of the banner. */
    public void setPopBannerData(AppInfo2 info, byte[] data) {
        info.setImageData(data);
    }

    /** The banner that the pop banner screen is to show. */
    public void setPopBannerInfo(AppInfo2 info) {
        popBannerInfo = info;
    }

    public AppInfo2 getPopBannerInfo() {
        return popBannerInfo;
    }

    // ---------------------------------------------------------------- text links

    public void addTextLinkListener(TextLinkListener listener) {
        if (listener != null && !textLinkListeners.contains(listener)) {
            textLinkListeners.add(listener);
        }
    }

    public void removeTextLinkListener(TextLinkListener listener) {
        textLinkListeners.remove(listener);
    }

    /**
     * Loads the text links from the server; the request keeps the reply, whose DATA rows are
     * [id, text, action url, flags, content]. The listeners hear the new links.
     */
    public void refreshTextLinks() {
        if (new TextLinkTipRequest(context).request() != 200) {
            return;
        }
        List<TextLinkInfo> links = new ArrayList<TextLinkInfo>();
        try {
            JSONArray rows = new JSONObject(AppPreferenceStore.getInstance(context).getTextLinkV2()).optJSONArray("DATA");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                TextLinkInfo link = new TextLinkInfo();
                link.setId(row.optLong(0));
                link.setText(row.optString(1));
                link.setActionUrl(row.optString(2));
                link.setFlags(row.optInt(3));
                link.setContent(row.optString(4));
                links.add(link);
            }
        } catch (JSONException e) {
            Logger.error(e);
            return;
        }
        textLinks = links;
        for (TextLinkListener listener : textLinkListeners) {
            listener.onTextLinks(links);
        }
    }

    /** The text links of the last refresh. */
    public List<TextLinkInfo> getTextLinks() {
        return textLinks;
    }

    // ---------------------------------------------------------------- themes and emoji

    /** Loads the skin list from the server. */
    public void refreshAll() {
        List<ThemeInfo> list = new ArrayList<ThemeInfo>();
        if (new SkinListRequest(context).setInput(MarketApplication.getVersionCode(), 0L).setOutput(list).request() == 200) {
            synchronized (themes) {
                themes.clear();
                themes.addAll(list);
            }
        }
    }

    /** The theme that carries the emoji, or null while the skin list has none. */
    public ThemeInfo getEmojiTheme() {
        synchronized (themes) {
            for (ThemeInfo theme : themes) {
                if (EMOJI_PACKAGE.equals(theme.getSkinPackage())) {
                    return theme;
                }
            }
        }
        return null;
    }

    /** The package of the default skin. */
    public String getDefaultThemePackage() {
        return DEFAULT_THEME_PACKAGE;
    }

    /** The downloaded file of the theme, or null when it has not been downloaded. */
    public File getThemeFile(ThemeInfo theme) {
        File file = new File(AzplayStorage.getSkinDirectory(context), theme.getSkinPackage().hashCode() + ".theme");
        return file.exists() ? file : null;
    }

    /** A theme is valid when it is the default one or its file is there. */
    public boolean isThemeValid(ThemeInfo theme) {
        return DEFAULT_THEME_PACKAGE.equals(theme.getSkinPackage()) || getThemeFile(theme) != null;
    }

    /**
     * The resources that hold the emoji arrays (emoji_a, emoji_t, emoji_e) and their drawables.
     * They ship in this package, so names asked for in the emoji skin's package are looked up
     * here.
     */
    public Resources getEmojiResources() {
        Resources own = context.getResources();
        return new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return super.getIdentifier(name, defType,
                        EMOJI_PACKAGE.equals(defPackage) ? context.getPackageName() : defPackage);
            }
        };
    }

    // ---------------------------------------------------------------- pending pop-ups

    /** Runs the next pending pop-up on the main thread, unless pop-ups are suspended. */
    public void showNextPending() {
        if (popupsSuspended) {
            return;
        }
        final Runnable next = pending.poll();
        if (next != null) {
            mainHandler.post(next);
        }
    }

    public int getPendingCount() {
        return pending.size();
    }

    public void enqueueTask(Runnable task) {
        pending.offer(task);
    }

    public void addPendingFirst(Runnable task) {
        pending.offerFirst(task);
    }

    public void suspendPopups() {
        popupsSuspended = true;
    }

    public void resumePopups() {
        popupsSuspended = false;
    }

    /** The app settled after start: the next pending pop-up may show. */
    public void onIdle() {
        if (MarketBaseActivity.getTopActivity() instanceof MainActivity) {
            showNextPending();
        }
    }

    // ---------------------------------------------------------------- recommended installs

    /** Loads the recommended installs, so they can show at once later. */
    public void prepareRecommend(MainActivity activity) {
        List<RecommendInstallGroup> groups = new ArrayList<RecommendInstallGroup>();
        if (new RecommendInstall(context, true).setOutput(new String[4], groups).request() == 200) {
            recommendGroups = groups;
        }
    }

    /** Loads the recommended installs if not yet done and shows them; true when they show. */
    public boolean checkRecommendInstall(MainActivity activity) {
        if (recommendGroups == null) {
            prepareRecommend(activity);
        }
        return showRecommendInstall(activity);
    }

    /** Shows the recommended installs when there are any and they are due; true when they show. */
    public boolean showRecommendInstall(MainActivity activity) {
        List<RecommendInstallGroup> groups = recommendGroups;
        if (groups == null || groups.isEmpty() || !AppPreferenceStore.getInstance(context).shouldShowNextPending()) {
            return false;
        }
        activity.startActivity(new Intent(activity, RecommendInstallActivity.class));
        return true;
    }

    // ---------------------------------------------------------------- activities and pages

    /** Registers a listener for the life cycle of that activity. */
    public void addActivityListener(MarketBaseActivity activity, ActivityListener listener) {
        if (listener != null && !activityListeners.contains(listener)) {
            activityListeners.add(listener);
        }
    }

    public void removeActivityListener(ActivityListener listener) {
        activityListeners.remove(listener);
    }

    /**
     * Tells the listeners of that activity that it paused (0), resumed (1), stopped (2) or was
     * destroyed (3); those of a destroyed activity are dropped.
     */
    public void notifyActivityEvent(MarketBaseActivity activity, int event) {
        for (ActivityListener listener : activityListeners) {
            if (!listener.matchesActivity(activity)) {
                continue;
            }
            switch (event) {
                case 0:
                    listener.onPause();
                    break;
                case 1:
                    listener.onResume();
                    break;
                case 2:
                    listener.onStop();
                    break;
                default:
                    listener.onHostDestroy();
                    activityListeners.remove(listener);
                    break;
            }
        }
    }

    public void addTaskListener(TaskListener listener) {
        if (listener != null && !taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    public void removeTaskListener(TaskListener listener) {
        taskListeners.remove(listener);
    }

    /** The main tab group was selected. */
    public void notifyTaskStarted() {
        for (TaskListener listener : taskListeners) {
            listener.onMainGroupClick();
        }
    }

    /** A page of that page group was docked. */
    public void notifyTaskProgress(BaseChannelView pageGroup, int position) {
        for (TaskListener listener : taskListeners) {
            if (listener.matches(pageGroup)) {
                listener.onPageDocked(position);
            }
        }
    }

    public void addMessageListener(MessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Passes a message of a screen's UI handler on to the message listeners. */
    public void notifyMessage(Message message) {
        for (MessageListener listener : messageListeners) {
            listener.onMessage(message);
        }
    }

    /** Drops the launch items that cannot be opened. */
    public void checkLaunchItems(List<LaunchItemInfo> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null || items.get(i).getBaseLaunchInfo() == null) {
                items.remove(i);
            }
        }
    }

    public void onTasksChanged(List<LaunchItemInfo> items) {
        checkLaunchItems(items);
    }

    // ---------------------------------------------------------------- texts of app rows

    /** Joins the non-empty parts with the list's text separator. */
    private static CharSequence join(CharSequence... parts) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (CharSequence part : parts) {
            if (part != null && part.length() > 0) {
                if (text.length() > 0) {
                    text.append(SEPARATOR);
                }
                text.append(part);
            }
        }
        return text;
    }

    /**
     * The size to download: for an installed app whose offered update (of that app id, or of any
     * id when appId is 0) is a delta, the full size struck through and the delta size; else the
     * full size. With withTag the text is put in the size label.
     */
    private static CharSequence sizeText(MarketBaseActivity activity, long size, long appId, String packageName,
            boolean withTag) {
        AppUpdateInfo update = getInstance(activity).getUpdateInfo(packageName);
        if (update != null && update.hasDelta() && (appId == 0 || update.getAppId() == appId)) {
            return FormatUtils.buildSizeChangeText(activity, size, update.getDeltaSize(), 0, withTag);
        }
        String sizeStr = FormatUtils.formatSizeBytes(size);
        return withTag ? activity.getString(R.string.app_size, sizeStr) : sizeStr;
    }

    /** "Update" when an older version is installed, "installed" when it is current, else empty. */
    private static CharSequence stateText(MarketBaseActivity activity, String packageName, int versionCode) {
        Integer installedVersion = getInstance(activity).getVersionCode(packageName);
        if (installedVersion == null) {
            return "";
        }
        return activity.getString(installedVersion.intValue() < versionCode ? R.string.has_update : R.string.installed);
    }

    public static CharSequence getUpdateSummary(MarketBaseActivity activity, int versionCode, long appId,
            String packageName) {
        return stateText(activity, packageName, versionCode);
    }

    public static CharSequence getUpdateSummaryDetail(MarketBaseActivity activity, int versionCode, long appId,
            String packageName, boolean detail) {
        CharSequence state = stateText(activity, packageName, versionCode);
        if (!detail || state.length() == 0) {
            return state;
        }
        return join(state, getInstance(activity).getVersionName(packageName));
    }

    public static CharSequence getUpdateSummary(MarketBaseActivity activity, int downloadState, String packageName,
            int versionCode, String versionName) {
        return join(versionName, stateText(activity, packageName, versionCode));
    }

    public static CharSequence getUpdateSummary(MarketBaseActivity activity, long size, long appId, String packageName) {
        return sizeText(activity, size, appId, packageName, false);
    }

    public static CharSequence getUpdateText(MarketBaseActivity activity, String versionName, long size,
            String packageName, int versionCode) {
        return join(versionName, sizeText(activity, size, 0, packageName, false));
    }

    /** The version and the full size of a list app of the given id. */
    public static CharSequence getUpdateText(MarketBaseActivity activity, String versionName, long appId,
            int versionCode, long size) {
        return join(versionName, FormatUtils.formatSizeBytes(size));
    }

    /** The update time, version and size of a rising-list app; its rows show the download count apart. */
    public static CharSequence getUpdateText(MarketBaseActivity activity, String updateTime, String versionName,
            long size, String downloadCount) {
        return join(updateTime, versionName, FormatUtils.formatSizeBytes(size));
    }

    public static CharSequence getUpdateText(MarketBaseActivity activity, int versionCode, long appId,
            String packageName, String versionName) {
        return join(versionName, stateText(activity, packageName, versionCode));
    }

    public static CharSequence getBottomInfo(MarketBaseActivity activity, int versionCode, long appId,
            String packageName, String versionName) {
        return getUpdateText(activity, versionCode, appId, packageName, versionName);
    }

    /** "old version → new version" and the update size. */
    public static CharSequence getUpdateText(MarketBaseActivity activity, int updateType, String versionName,
            String oldVersionName, long updateSize) {
        return join(oldVersionName == null || oldVersionName.length() == 0 ? versionName
                : oldVersionName + " → " + versionName, FormatUtils.formatSizeBytes(updateSize));
    }

    public static CharSequence getUpdateText(MarketBaseActivity activity, long size, long appId, String packageName,
            int updateType) {
        return sizeText(activity, size, appId, packageName, false);
    }

    public static CharSequence getDeltaSizeText(MarketBaseActivity activity, long size, long appId,
            String packageName, int versionCode) {
        return sizeText(activity, size, appId, packageName, false);
    }

    /** The full size struck through beside the delta size when there is a delta; else the full size. */
    public static CharSequence getDownloadSizeText(MarketBaseActivity activity, long size, String packageName,
            long deltaSize) {
        return deltaSize > 0 ? FormatUtils.buildSizeChangeText(activity, size, deltaSize, 0, false)
                : FormatUtils.formatSizeBytes(size);
    }

    /** The size label with the delta size when the update of that app id is a delta. */
    public static CharSequence getUpdateTextDetail(MarketBaseActivity activity, long size, long appId,
            String packageName, int versionCode, boolean withTag) {
        return sizeText(activity, size, appId, packageName, withTag);
    }

    public static CharSequence getDeltaText(boolean withTag, MarketBaseActivity activity, long size, long appId,
            String packageName, boolean detail) {
        return sizeText(activity, size, appId, packageName, withTag);
    }

    public static CharSequence getUpdateSummaryDetail(MarketBaseActivity activity, String oldVersionName,
            String versionName, long size, long patchSize) {
        CharSequence sizeStr = patchSize > 0 ? FormatUtils.buildSizeChangeText(activity, size, patchSize, 0, false)
                : FormatUtils.formatSizeBytes(size);
        return join(oldVersionName == null || oldVersionName.length() == 0 ? versionName
                : oldVersionName + " → " + versionName, sizeStr);
    }

    public static CharSequence getUpdateSummaryDetail(MarketBaseActivity activity, String updateTime,
            String versionName, long size, String language) {
        return join(versionName, FormatUtils.formatSizeBytes(size), language, updateTime);
    }

    public static CharSequence getDisplayTitle(MarketBaseActivity activity, String appName, long appId,
            String packageName, String versionName) {
        return join(versionName, getInstance(activity).isInstalled(packageName)
                ? activity.getString(R.string.installed) : "");
    }

    public static CharSequence formatAppText(MarketBaseActivity activity, String versionName, long size,
            String packageName, long lastUpdateTime) {
        return join(versionName, sizeText(activity, size, 0, packageName, false),
                lastUpdateTime > 0 ? DateFormat.getDateFormat(activity).format(new Date(lastUpdateTime)) : "");
    }

    public static CharSequence getStatusText(MarketBaseActivity activity, String status, long size,
            String packageName, int versionCode) {
        return join(status, sizeText(activity, size, 0, packageName, false));
    }

    public static CharSequence getAppState(MarketBaseActivity activity, String packageName, int versionCode,
            String versionName, long size) {
        return join(versionName, sizeText(activity, size, 0, packageName, false),
                stateText(activity, packageName, versionCode));
    }

    /** The title followed by its label; style 1 draws the label bold. */
    public static CharSequence buildTitle(MarketBaseActivity activity, String title, int titleStyle, String label) {
        SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
        if (label != null && label.length() > 0) {
            int start = text.length();
            text.append(' ').append(label);
            if (titleStyle == 1) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public static CharSequence buildTagTitle(MarketBaseActivity activity, String title, int titleStyle, String label,
            String tag) {
        return join(buildTitle(activity, title, titleStyle, label), tag);
    }
}
