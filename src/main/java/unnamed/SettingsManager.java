package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's settings: download limits and network policy, image loading, notifications, updates,
 * push, storage location, root install and video sound. Lives in the private "settings" file;
 * listeners hear a changed value with its key.
 */
public class SettingsManager {

    /** Told of a changed setting with its key, the old and the new value. */
    public interface AppStateListener {
        void onAppStateChanged(String key, Object oldValue, Object newValue);
    }

    private static SettingsManager instance;

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();

    private final Context context;
    private final SharedPreferences prefs;

    private SettingsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public void addListener(AppStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(String key, Object oldValue, Object newValue) {
        for (AppStateListener listener : listeners) {
            listener.onAppStateChanged(key, oldValue, newValue);
        }
    }

    /** Settings are read from the preferences on each call, so a request needs nothing loaded. */
    public void prepare() {
    }

    /** Downloads over mobile data are allowed unless the wifi-only setting is on. */
    public boolean isMobileDownloadAllowed() {
        return !isWifiOnly();
    }

    public void setConcurrentLimit(int limit) {
        int old = getConcurrentLimit();
        prefs.edit().putInt("download_task_max_count_new", limit).apply();
        notifyChanged("download_task_max_count_new", old, limit);
    }

    public void acceptDisclaimer() {
        prefs.edit().putBoolean("disclaimer_accepted", true).apply();
    }

    public void acceptFlowDisclaimer() {
        prefs.edit().putBoolean("flow_disclaimer_accepted", true).apply();
    }

    /** Root install is on when the user chose it and the device has root (state 1). */
    public boolean isRootEnabled() {
        return prefs.getBoolean("root_quick_install", false) && prefs.getInt("root_state", 0) == 1;
    }

    /** Looks for a su binary and keeps the result as the root state. */
    public void refreshRootState() {
        boolean rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        setRootState(rooted ? 1 : 0);
    }

    public void setRootState(int state) {
        prefs.edit().putInt("root_state", state).apply();
    }

    public void setVideoMuted(boolean muted) {
        prefs.edit().putBoolean("video_sound_on", !muted).apply();
    }

    public boolean isWifiOnly() {
        return prefs.getBoolean("wifi_only", false);
    }

    public int getWifiPolicy() {
        return prefs.getInt("wifi_policy", 0);
    }

    public void setWifiPolicy(int value) {
        prefs.edit().putInt("wifi_policy", value).apply();
    }

    public boolean isLoadImageEnabled() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isImageLoadEnabled() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isImageLoadingOn() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isLoadImageOn() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("notify", true);
    }

    public void setNotificationEnabled(boolean value) {
        prefs.edit().putBoolean("notify", value).apply();
    }

    public void setNotifyEnabled(boolean value) {
        prefs.edit().putBoolean("app_update_notify", value).apply();
    }

    public boolean isAutoUpdateEnabled() {
        return prefs.getBoolean("auto_update", true);
    }

    public void setAutoUpdateEnabled(boolean value) {
        prefs.edit().putBoolean("auto_update", value).apply();
    }

    public boolean isBackgroundUpdateEnabled() {
        return prefs.getBoolean("auto_update", true);
    }

    public boolean isBatchEnabled() {
        return prefs.getBoolean("auto_update", true);
    }

    public void setPersonalizedEnabled(boolean value) {
        prefs.edit().putBoolean("personalized_enabled", value).apply();
    }

    public void setRecommendEnabled(boolean value) {
        prefs.edit().putBoolean("recommend_enabled", value).apply();
    }

    public boolean isAutoDeleteApk() {
        return prefs.getBoolean("delete_apk_after", false);
    }

    /** True while the no-sdcard warning is still to be shown; the dialog's remember box clears it. */
    public boolean isStorageWarningOn() {
        return prefs.getBoolean("storage_warning", true);
    }

    public void setStorageWarningOn(boolean value) {
        prefs.edit().putBoolean("storage_warning", value).apply();
    }

    public int getStorageLocation() {
        return prefs.getInt("storage_location", 0);
    }

    public int getApkSaveLocation() {
        return prefs.getInt("storage_location", 0);
    }

    public boolean isGamePushEnabled() {
        return prefs.getBoolean("game_push_enabled", true);
    }

    public boolean isTopicPushEnabled() {
        return prefs.getBoolean("topic_push_enabled", true);
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean("push_enabled", true);
    }

    public boolean isLongPushEnabled() {
        return prefs.getBoolean("long_push_enabled", true);
    }

    public boolean isPushRunning() {
        return prefs.getBoolean("push_running", false);
    }

    public boolean isVideoSoundOn() {
        return prefs.getBoolean("video_sound_on", false);
    }

    public int getPlayNetworkMode() {
        return prefs.getInt("play_network_mode", 0);
    }

    public void setAccountSynced(boolean value) {
        prefs.edit().putBoolean("account_synced", value).apply();
    }

    public void setGiftSynced(boolean value) {
        prefs.edit().putBoolean("gift_synced", value).apply();
    }

    public void setFavoriteSynced(boolean value) {
        prefs.edit().putBoolean("favorite_synced", value).apply();
    }

    public void setSilentUpdate(boolean value) {
        prefs.edit().putBoolean("silent_update", value).apply();
    }

    public boolean isGuideShown() {
        return prefs.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean value) {
        prefs.edit().putBoolean("guide_shown", value).apply();
    }

    public int getConcurrentLimit() {
        return prefs.getInt("download_task_max_count_new", 2);
    }

    public int getMaxDownloadCount() {
        return getConcurrentLimit();
    }

    public void setMaxDownloadCount(int count) {
        setConcurrentLimit(count);
    }

    // ---- account flags, cleared on logout ----

    public void setLoggedIn(boolean value) {
        prefs.edit().putBoolean("logged_in", value).apply();
    }

    public void setSdkLoggedIn(boolean value) {
        prefs.edit().putBoolean("sdk_logged_in", value).apply();
    }

    public void setAutoLogin(boolean value) {
        prefs.edit().putBoolean("auto_login", value).apply();
    }

    // ---- the switches of the settings screen ----

    /** The no-picture switch: on, images are not loaded (the inverse of "load_image"). */
    public boolean isNoPicEnabled() {
        return !prefs.getBoolean("load_image", true);
    }

    public void toggleNoPic() {
        prefs.edit().putBoolean("load_image", isNoPicEnabled()).apply();
    }

    public boolean isGifEnabled() {
        return isImageLoadEnabled();
    }

    public boolean isImageEnabled() {
        return isImageLoadEnabled();
    }

    public boolean isLoadImages() {
        return isImageLoadEnabled();
    }

    public void toggleWifiOnly() {
        prefs.edit().putBoolean("wifi_only", !isWifiOnly()).apply();
    }

    /** The traffic-saving switch: images of web pages are left out off wifi. */
    public boolean isZeroFlow() {
        return prefs.getBoolean("zero_flow", false);
    }

    public void setZeroFlow(boolean value) {
        prefs.edit().putBoolean("zero_flow", value).apply();
    }

    public boolean isLowTrafficMode() {
        return isZeroFlow();
    }

    public boolean isInstallAfterDownloaded() {
        return prefs.getBoolean("install_after_download", true);
    }

    public void toggleInstallAfter() {
        prefs.edit().putBoolean("install_after_download", !isInstallAfterDownloaded()).apply();
    }

    public boolean isAutoInstall() {
        return isInstallAfterDownloaded();
    }

    public boolean isDeleteApkAfter() {
        return isAutoDeleteApk();
    }

    public boolean isAutoDelete() {
        return isAutoDeleteApk();
    }

    public void toggleDeleteApk() {
        prefs.edit().putBoolean("delete_apk_after", !isAutoDeleteApk()).apply();
    }

    public boolean isUninstallResidual() {
        return prefs.getBoolean("uninstall_residual", true);
    }

    public void toggleUninstallResidual() {
        prefs.edit().putBoolean("uninstall_residual", !isUninstallResidual()).apply();
    }

    /** The update-notification switch. */
    public boolean isAppUpdateNotify() {
        return prefs.getBoolean("app_update_notify", true);
    }

    public void toggleAppUpdate() {
        prefs.edit().putBoolean("app_update_notify", !isAppUpdateNotify()).apply();
    }

    public boolean isNotifyEnabled() {
        return isAppUpdateNotify();
    }

    public boolean isPushOnConnectEnabled() {
        return prefs.getBoolean("push_on_connect", true);
    }

    public void setStorageLocation(int location) {
        prefs.edit().putInt("storage_location", location).apply();
    }

    /** Where apps install with root install: 0 automatic, 1 internal, 2 external. */
    public int getInstalledLocation() {
        return prefs.getInt("installed_location", 0);
    }

    public int getInstallLocation() {
        return getInstalledLocation();
    }

    public void setInstalledLocation(int location) {
        prefs.edit().putInt("installed_location", location).apply();
    }

    // ---- root install ----

    public boolean isRootQuickInstall() {
        return isRootEnabled();
    }

    /** Off when on; else turns the switch on and checks for root, so it stays off without root. */
    public void toggleRootQuick() {
        if (isRootEnabled()) {
            prefs.edit().putBoolean("root_quick_install", false).apply();
        } else {
            prefs.edit().putBoolean("root_quick_install", true).apply();
            refreshRootState();
        }
    }

    /** Silent installs go through root install. */
    public boolean isAutoInstallEnabled() {
        return isRootEnabled();
    }

    public void acquireRoot() {
        refreshRootState();
    }

    public boolean isRootGranted() {
        return isRootEnabled();
    }

    public void setAutoInstallMode(int state) {
        setRootState(state);
    }

    // ---- state 5 (installed) events are left alone while batch mode is on ----

    public boolean isBatchRefreshEnabled() {
        return isBatchEnabled();
    }

    public boolean isAutoDownload() {
        return isBatchEnabled();
    }

    public boolean isAutoDownloadEnabled() {
        return isBatchEnabled();
    }

    public boolean isQuietMode() {
        return isBatchEnabled();
    }

    public boolean isSilentInstallEnabled() {
        return isBatchEnabled();
    }

    public boolean isStateFilterEnabled() {
        return isBatchEnabled();
    }

    // ---- network and video ----

    public boolean isWifiConnected() {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** Listeners hear a network change under "network", the new value being whether wifi is on. */
    public void onNetworkChanged() {
        notifyChanged("network", null, isWifiConnected());
    }

    public int getPlayMode() {
        return getPlayNetworkMode();
    }

    /** Videos play by themselves only in play mode 1 (on any network). */
    public boolean isAutoPlayOn() {
        return getPlayNetworkMode() == 1;
    }
}
