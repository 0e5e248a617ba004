package unnamed;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The preference store as the account, settings and service screens know it: the same file and
 * listeners as AppPreferenceStore, with the few values only these screens read.
 */
public class SettingsStore extends AppPreferenceStore {

    private static SettingsStore instance;

    private SettingsStore(Context context) {
        super(context);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public ShareInfo getQQKeyInfo() {
        return getQqZoneConfig();
    }

    public ShareInfo getWeixinKeyInfo() {
        return getWeixinConfig();
    }

    public ShareInfo getWeiboKeyInfo() {
        return getSinaOauthConfig();
    }

    public String getSelfShareContent() {
        return getSelfShareTemplate();
    }

    public boolean useRemoteIdInShareUrl() {
        return isShareUrlById();
    }

    public boolean isCanUpdateAccount() {
        return prefs.getBoolean("can_update_account", false);
    }

    public String getAvatarUploadUrl() {
        return prefs.getString("avatar_upload_url", null);
    }

    public void setAvatarUrl(String url) {
        prefs.edit().putString("avatar_url", url).apply();
    }

    public int getFavCnt() {
        return prefs.getInt("fav_cnt", 0);
    }

    public int getFollowAppCnt() {
        return prefs.getInt("follow_app_cnt", 0);
    }

    /** The check-code patterns of the config, or null when none were sent. */
    public String[] getSmsCheckCode() {
        String s = prefs.getString("sms_check_code", null);
        if (s == null) {
            return null;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(s);
            String[] codes = new String[array.length()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = array.optString(i);
            }
            return codes;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * True when the minimum interval for update notices on a network change has passed; with force
     * the interval is not looked at.
     */
    public boolean shouldNotifyNetChange(boolean force) {
        long interval = prefs.getLong("knoti_net_change_min_interval", -1L);
        if (force) {
            return true;
        }
        return interval >= 0
                && System.currentTimeMillis() - prefs.getLong("knoti_net_change_tms", 0L) >= interval;
    }

    public void setKnotiNetChangeTms(long time) {
        prefs.edit().putLong("knoti_net_change_tms", time).apply();
    }

    /** True when the sync interval the server gave has passed since the last sync. */
    public boolean shouldSyncConfig(long now) {
        long interval = prefs.getInt("sync_config_interval", 0) * 1000L;
        return now - prefs.getLong("sync_config_last", 0L) >= interval;
    }

    public boolean isCleanUninstallTrashSwitch() {
        return prefs.getBoolean("clean_uninstall_trash_switch", true);
    }

    public boolean isAnzhiAutoInstallServerSwitch() {
        return prefs.getBoolean("auto_install_server_switch", true);
    }

    public boolean isSilentUpdateSwitchOn() {
        return prefs.getInt("silent_update_switch", 0) == 1;
    }

    /** Null clears the suspended tasks. */
    public void setSuspendedTasks(Set<String> ids) {
        if (ids == null) {
            prefs.edit().remove("suspended_tasks").apply();
        } else {
            prefs.edit().putStringSet("suspended_tasks", new HashSet<String>(ids)).apply();
        }
    }

    public void addPushNesId(String id) {
        Set<String> ids = new HashSet<String>(prefs.getStringSet("push_nes_ids", new HashSet<String>()));
        ids.add(id);
        prefs.edit().putStringSet("push_nes_ids", ids).apply();
    }

    public String getReqHarmreportUrl() {
        return prefs.getString("req_harmreport_url", "");
    }
}
