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

    private final SharedPreferences prefs;

    private SettingsManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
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
        prefs.edit().putInt("max_download_count", limit).apply();
        notifyChanged("max_download_count", old, limit);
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

    public boolean isLoggedIn() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isLogin() {
        return prefs.getBoolean("load_image", true);
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("notify", true);
    }

    public void setNotificationEnabled(boolean value) {
        prefs.edit().putBoolean("notify", value).apply();
    }

    public void setNotifyEnabled(boolean value) {
        prefs.edit().putBoolean("notify", value).apply();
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

    public boolean isStorageWarningOff() {
        return prefs.getBoolean("storage_warning_off", false);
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
        return prefs.getInt("max_download_count", 2);
    }

}
