package unnamed;

import android.content.Context;

/**
 * The preference store as the gift, detail and download code knows it.
 */
public class AppSettings extends AppPreferenceStore {

    private static AppSettings instance;

    private AppSettings(Context context) {
        super(context);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public int getGiftNewCnt() {
        return prefs.getInt("gift_new_cnt", 0);
    }

    public String getGiftHomeInstalledBgUrl() {
        return prefs.getString("gift_home_installed_bg_url", null);
    }

    public int getMaxImgCount() {
        return PrefsCache.getInstance(context).getMaxImgCount();
    }

    public boolean isRemovedAppDownloadEnabled() {
        return prefs.getBoolean("removed_app_download_enabled", false);
    }

    public boolean isInstalledInfoRequired(long appId) {
        return shouldSendInstalledInfo(appId);
    }

    public boolean isAutoInstallServerSwitch() {
        return prefs.getBoolean("auto_install_server_switch", true);
    }

    /** The batch (state 5) setting of SettingsManager. */
    public boolean isSwitchOn() {
        return SettingsManager.getInstance(context).isBatchEnabled();
    }
}
