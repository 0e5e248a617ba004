package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.priravan.market.model.AccessTokenInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's main preference store: the session (sid, land token, account), the KACS key, the
 * server time delta, the values the config requests bring, share settings and many one-time
 * flags. Values live in the private "market_preferences" file. Listeners hear of changes to the
 * account by key: "land" (the land token), "KEY_USER_MSG_NEW" and "KEY_FOLLOW_APP_CNT".
 */
public class AppPreferenceStore {

    /**
     * Told of a changed value with its key, the old and the new value. Can be called on any thread.
     */
    public interface PreferenceListener {
        void onPreferenceChanged(String key, Object oldValue, Object newValue);
    }

    private static AppPreferenceStore instance;

    /* Shared by every store over the same file, so a listener hears changes made through either. */
    private static final List<PreferenceListener> listeners = new CopyOnWriteArrayList<PreferenceListener>();

    protected final Context context;
    protected final SharedPreferences prefs;

    protected AppPreferenceStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("market_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferenceStore(context);
        }
        return instance;
    }

    public void addListener(PreferenceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PreferenceListener listener) {
        listeners.remove(listener);
    }

    protected void notifyChanged(String key, Object oldValue, Object newValue) {
        for (PreferenceListener listener : listeners) {
            listener.onPreferenceChanged(key, oldValue, newValue);
        }
    }

    /** Stores a string; null removes the key. */
    protected void save(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    private String[] readStringArray(String key) {
        String s = prefs.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(s);
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.optString(i);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    private int[] readIntArray(String key) {
        String s = prefs.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(s);
            int[] result = new int[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.optInt(i);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- session and account ----

    public String getSID() {
        return getSid();
    }

    public String getKpSid() {
        return getSid();
    }

    public void setSid(String sid) {
        save("sid", sid);
    }

    /** The land token is the account's login name; listeners hear it under "land". */
    public void setLandToken(String landToken) {
        String old = getLandToken();
        save("land_token", landToken);
        notifyChanged("land", old, landToken);
    }

    /**
     * True while no land token is kept, that is no account is logged in: every caller opens the
     * login page or sends the unlogged request on true.
     */
    public boolean hasNoLandToken() {
        return TextUtils.isEmpty(getLandToken());
    }

    public boolean isAnonymous() {
        return hasNoLandToken();
    }

    public boolean isNotLoggedIn() {
        return hasNoLandToken();
    }

    public boolean isLoginRequired() {
        return hasNoLandToken();
    }

    /** Keeps the land token and sid of a login (the info holds them as package name and screenshot url). */
    public void saveAccountInfo(AppDetailInfo info) {
        setSid(info.getScreenshotUrl());
        setLandToken(info.getPackageName());
    }

    public void setLoginState(boolean loggedIn) {
        prefs.edit().putInt("login_state", loggedIn ? 1 : 0).apply();
    }

    public int getLoginState() {
        return prefs.getInt("login_state", 0);
    }

    /** Drops the user's own data; listeners hear an empty land token when one was kept. */
    public void clearUserInfo() {
        String old = getLandToken();
        prefs.edit().remove("land_token").remove("nick").remove("avatar_url").remove("uid")
                .remove("pid").remove("account_type_three").remove("bind_tel")
                .remove("zhiyoo_cookie").remove("login_state").apply();
        if (!TextUtils.isEmpty(old)) {
            notifyChanged("land", old, "");
        }
    }

    public void clearSession() {
        prefs.edit().remove("sid").apply();
    }

    public void clearPort() {
        prefs.edit().remove("port").apply();
    }

    public void clearAccount() {
        prefs.edit().remove("account").remove("port").remove("server_id").apply();
        clearUserInfo();
        clearSession();
    }

    public void setUserMsgNew(boolean isNew) {
        boolean old = isUserMsgNew();
        prefs.edit().putBoolean("user_msg_new", isNew).apply();
        notifyChanged("KEY_USER_MSG_NEW", old, isNew);
    }

    public void setFollowAppReqTimestamp(long timestamp) {
        prefs.edit().putLong("follow_app_req_timestamp", timestamp).apply();
    }

    // ---- device ----

    public String getIMEI() {
        return DeviceInfo.getInstance(context).getImei();
    }

    public String getIMSI() {
        return DeviceInfo.getInstance(context).getImsi();
    }

    /** With reload the device ids are read again first. */
    public String loadImsi(boolean reload) {
        if (reload) {
            DeviceInfo.getInstance(context).loadDeviceIds();
        }
        return getIMSI();
    }

    /** The IMEI, or the Android id when there is none. */
    public String getImeiOrDefault() {
        String imei = getIMEI();
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    // ---- feature flags (bits of one int) ----

    private boolean hasFeatureFlag(int flag) {
        return (prefs.getInt("feature_flags", 0) & flag) != 0;
    }

    public void setFeatureFlags(int value) {
        prefs.edit().putInt("feature_flags", value).apply();
    }

    public boolean hasFeatureFlag2() {
        return hasFeatureFlag(2);
    }

    public boolean hasFeatureFlag8() {
        return hasFeatureFlag(8);
    }

    public boolean hasFeatureFlag32() {
        return hasFeatureFlag(32);
    }

    public boolean hasFeatureFlag64() {
        return hasFeatureFlag(64);
    }

    public boolean hasFeatureFlag128() {
        return hasFeatureFlag(128);
    }

    public boolean hasFeatureFlag8192() {
        return hasFeatureFlag(8192);
    }

    public boolean hasFeatureFlag32768() {
        return hasFeatureFlag(32768);
    }

    public boolean hasFeatureFlag131072() {
        return hasFeatureFlag(131072);
    }

    public boolean hasFeatureFlag262144() {
        return hasFeatureFlag(262144);
    }

    public boolean hasFeatureFlag16777216() {
        return hasFeatureFlag(16777216);
    }

    public boolean hasFeatureFlag67108864() {
        return hasFeatureFlag(67108864);
    }

    public boolean isFeatureDisabled() {
        return prefs.getBoolean("feature_disabled", false);
    }

    public boolean isFeatureFlagAlwaysOn() {
        return prefs.getBoolean("feature_flag_always_on", false);
    }

    public boolean isFeatureFlagDisabled() {
        return prefs.getBoolean("feature_flag_disabled", false);
    }

    // ---- one-time flags ----

    public void disableTad() {
        prefs.edit().putBoolean("tad_on", false).apply();
    }

    public void disableTmnn() {
        prefs.edit().putBoolean("tmnn_on", false).apply();
    }

    public void disableReturnGestureToast() {
        prefs.edit().putBoolean("show_return_gesture_toast", false).apply();
    }

    public void clearAvatarShakePending() {
        prefs.edit().putBoolean("avatar_shake_pending", false).apply();
    }

    public void markCleanShortcutCreated() {
        prefs.edit().putBoolean("clean_shortcut_created", true).apply();
    }

    public void markClearAllPushNesIds(boolean clear) {
        prefs.edit().putBoolean("clear_all_push_nes_ids", clear).apply();
    }

    public void markMoveProjectList() {
        prefs.edit().putBoolean("move_project_list", true).apply();
    }

    public void markSdcardFileRenamed() {
        prefs.edit().putBoolean("sdcard_file_renamed", true).apply();
    }

    public void markSilentUpdateTips() {
        prefs.edit().putBoolean("silent_update_tips", true).apply();
    }

    public void setFastDownloadHandled() {
        prefs.edit().putBoolean("fast_download_handled", true).apply();
    }

    // ---- recommend install ----

    public void markRecommendInstalled() {
        prefs.edit().putBoolean("recommend_installed", true).apply();
    }

    /** True until the recommend-install screen has been shown once. */
    public boolean isNewRecommendInstall() {
        return !prefs.getBoolean("recommend_installed", false);
    }

    /** True when the display interval has passed since the screen was last shown. */
    public boolean shouldShowRecommendInstall() {
        long interval = prefs.getLong("recommend_install_display_interval", 0L);
        long last = prefs.getLong("recommend_install_display_tms", 0L);
        return interval > 0 && System.currentTimeMillis() - last > interval;
    }

    public boolean shouldShowNextPending() {
        return isNewRecommendInstall() || shouldShowRecommendInstall();
    }

    // ---- storage space prompts ----

    public void incrementSpaceCancelTimes() {
        prefs.edit().putInt("space_cancel_times", getSpaceCancelTimes() + 1).apply();
    }

    public void resetSpaceCancelTimes() {
        prefs.edit().putInt("space_cancel_times", 0).apply();
    }

    public void incrementSpaceInsufficientPopTimes() {
        prefs.edit().putInt("space_insufficient_pop_times", getSpaceInsufficientPopTimes() + 1).apply();
    }

    public void resetSpaceInsufficientPopTimes() {
        prefs.edit().putInt("space_insufficient_pop_times", 0).apply();
    }

    // ---- lists and maps ----

    public String[] getDownloadDomains() {
        return readStringArray("download_domains");
    }

    public String[] getAdDownloadDomains() {
        return readStringArray("ad_download_domains");
    }

    public String[] getMarketDomains() {
        return readStringArray("market_domains");
    }

    public String[] getForumDomains() {
        return readStringArray("zhiyoo_domains");
    }

    public String[] getSocketServerPort() {
        return readStringArray("socket_server_port");
    }

    public String[] getNewServerAlarmIds() {
        return readStringArray("new_server_alarm_ids");
    }

    public int[] getRedirectStatusCodes() {
        return readIntArray("redirect_codes");
    }

    public int[] getReportStatusCodes() {
        return readIntArray("report_header_codes");
    }

    public JSONArray getValidSpeedDownDomain() {
        String s = prefs.getString("valid_speed_down_domain", null);
        try {
            return s == null ? null : new JSONArray(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setBackAd(String value) {
        prefs.edit().putString("back_ad", value).apply();
    }

    public JSONObject getBackAd() {
        String s = prefs.getString("back_ad", null);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Kept as one comma-separated string. */
    public void saveNotificationIds(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        save("notification_ids", sb.toString());
    }

    public List<Integer> getNotificationIds() {
        String s = prefs.getString("notification_ids", null);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : s.split(",")) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    public String getFastDownloadDirs() {
        String s = prefs.getString("browser_download_path", null);
        if (s == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(s);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(array.optString(i));
            }
            return sb.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Download error rules from the config: content types, bodies and read lengths. */
    public boolean isErrorContentType(String contentType) {
        String[] types = readStringArray("download_error_content_types");
        if (types == null || contentType == null) {
            return false;
        }
        for (String type : types) {
            if (contentType.startsWith(type)) {
                return true;
            }
        }
        return false;
    }

    public int getErrorContentReadLength(String contentType) {
        return getContentCheckLength();
    }

    public boolean containsErrorContent(String content) {
        String[] contents = readStringArray("download_error_contents");
        if (contents == null || content == null) {
            return false;
        }
        for (String s : contents) {
            if (!TextUtils.isEmpty(s) && content.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /** Task ids the user suspended, kept as a set of strings. */
    public boolean isTaskSuspended(long id) {
        return prefs.getStringSet("suspended_tasks", new HashSet<String>()).contains(String.valueOf(id));
    }

    public int getNewTabBtnState(int index) {
        return (prefs.getInt("new_tab_btn_state", 0) >> index) & 1;
    }

    /** Clears the bit of the given tab button. */
    public void setNewTabBtnState(int index) {
        prefs.edit().putInt("new_tab_btn_state", prefs.getInt("new_tab_btn_state", 0) & ~(1 << index)).apply();
    }

    public boolean isManageFlagMissing(int flag) {
        return (prefs.getInt("manage_flags", 0) & flag) == 0;
    }

    public void addManageFlag(int flag) {
        prefs.edit().putInt("manage_flags", prefs.getInt("manage_flags", 0) | flag).apply();
    }

    /** Keeps an int under an int key, e.g. a tab's banner style. */
    public void putSparseValue(int key, int value) {
        prefs.edit().putInt("sparse_" + key, value).apply();
    }

    public boolean isCooperateWebChannelEnabled(int wapId) {
        return prefs.getBoolean("cooperate_web_channel_enabled_" + wapId, false);
    }

    public boolean isCooperateWebChannelShortcut(int wapId) {
        return prefs.getBoolean("cooperate_web_channel_shortcut_" + wapId, false);
    }

    public void setCooperateWebChannel(int wapId, boolean enabled, boolean shortcut) {
        prefs.edit().putBoolean("cooperate_web_channel_enabled_" + wapId, enabled)
                .putBoolean("cooperate_web_channel_shortcut_" + wapId, shortcut).apply();
    }

    public void setGameTabList(String value) {
        save("game_tab_list", value);
    }

    // ---- timers ----

    public void saveAboutInfo(String url, long timestamp) {
        prefs.edit().putString("about_url", url).putLong("about_timestamp", timestamp).apply();
    }

    public void setMarketClearDeltaTimes(long cacheDelta, long apkDelta) {
        prefs.edit().putLong("market_cache_clear_delta_time", cacheDelta)
                .putLong("market_apk_clear_delta_time", apkDelta).apply();
    }

    public void saveSyncConfig(Integer interval, long serverTimestamp, long syncTime) {
        prefs.edit().putInt("sync_config_interval", interval).putLong("sync_config_timestamp", serverTimestamp)
                .putLong("sync_config_time", syncTime).apply();
    }

    public void recordSyncConfig(long timestamp) {
        prefs.edit().putLong("sync_config_last", timestamp).apply();
    }

    public void recordNetChangePush(long time) {
        prefs.edit().putLong("net_change_push_time", time).apply();
    }

    /** True when the minimum interval for pushes on a network change has passed. */
    public boolean shouldPushWhenNetChange(long now) {
        long interval = prefs.getLong("knoti_net_change_min_interval", -1L);
        return interval >= 0 && now - prefs.getLong("net_change_push_time", 0L) >= interval;
    }

    public boolean shouldSilentUpdate() {
        return prefs.getInt("silent_update_switch", 0) == 1;
    }

    // ---- share settings ----

    private void saveShareInfo(String key, ShareInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("authorize", info.getAuthorizeUrl());
            json.put("access_token", info.getAccessTokenUrl());
            json.put("redirect", info.getRedirectUrl());
            json.put("scope", info.getScope());
            json.put("api", info.getApiUrl());
            json.put("key", info.getAppKey());
            json.put("secret", info.getAppSecret());
            json.put("share_url", info.getShareUrl());
            json.put("share_title", info.getShareTitle());
        } catch (JSONException e) {
            // values are strings; put does not fail
        }
        save(key, json.toString());
    }

    /** Never null: an unsaved config reads as an empty ShareInfo. */
    private ShareInfo loadShareInfo(String key) {
        ShareInfo info = new ShareInfo();
        String s = prefs.getString(key, null);
        if (s != null) {
            try {
                JSONObject json = new JSONObject(s);
                info.setAuthorizeUrl(json.optString("authorize"));
                info.setAccessTokenUrl(json.optString("access_token"));
                info.setRedirectUrl(json.optString("redirect"));
                info.setScope(json.optString("scope"));
                info.setApiUrl(json.optString("api"));
                info.setAppKey(json.optString("key"));
                info.setAppSecret(json.optString("secret"));
                info.setShareUrl(json.optString("share_url"));
                info.setShareTitle(json.optString("share_title"));
            } catch (JSONException e) {
                // an unreadable value gives the empty info
            }
        }
        return info;
    }

    public void saveSinaOauthConfig(ShareInfo info) {
        saveShareInfo("sina_oauth_config", info);
    }

    public ShareInfo getSinaOauthConfig() {
        return loadShareInfo("sina_oauth_config");
    }

    public ShareInfo getWeiboShareInfo() {
        return getSinaOauthConfig();
    }

    public void saveQqZoneConfig(ShareInfo info) {
        saveShareInfo("qq_zone_config", info);
    }

    public ShareInfo getQqZoneConfig() {
        return loadShareInfo("qq_zone_config");
    }

    public ShareInfo getQQShareInfo() {
        return getQqZoneConfig();
    }

    public ShareInfo getQqShareInfo() {
        return getQqZoneConfig();
    }

    public void saveWeixinConfig(ShareInfo info) {
        saveShareInfo("weixin_config", info);
    }

    public ShareInfo getWeixinConfig() {
        return loadShareInfo("weixin_config");
    }

    public ShareInfo getWeixinShareInfo() {
        return getWeixinConfig();
    }

    /** A share target is on when its bit, the type given (1, 4, 8, 16, 32), is set in the share switch. */
    public boolean isShareAppEnabled(int type) {
        return (prefs.getInt("share_app_config", 0) & type) != 0;
    }

    public boolean isShareEnabled(int type) {
        return isShareAppEnabled(type);
    }

    /**
     * Keeps the share templates of the config: SELF_TEXT, SHARE_URL, SHARE_TEXT; paramType 1
     * formats share urls with the app id, otherwise with the package name.
     */
    public void saveShareConfig(int paramType, JSONObject template) {
        SharedPreferences.Editor editor = prefs.edit().putInt("share_param_type", paramType);
        if (template != null) {
            editor.putString("self_share_template", template.optString("SELF_TEXT"));
            editor.putString("share_url_template", template.optString("SHARE_URL"));
            editor.putString("share_text_template", template.optString("SHARE_TEXT"));
        }
        editor.apply();
    }

    public String getSelfShareTemplate() {
        return prefs.getString("self_share_template", "");
    }

    public String getSelfShareConfig() {
        return getSelfShareTemplate();
    }

    public String getAppUrlTemplate() {
        return prefs.getString("share_url_template", "");
    }

    public String getShareUrlFormat() {
        return getAppUrlTemplate();
    }

    public String getShareTextTemplate() {
        return prefs.getString("share_text_template", "");
    }

    public String getShareTextFormat() {
        return getShareTextTemplate();
    }

    public boolean isShareUrlById() {
        return prefs.getInt("share_param_type", 0) == 1;
    }

    public boolean isShareUrlBySoftId() {
        return isShareUrlById();
    }

    /** The saved Weibo token: uid, token, expiry and the time it was saved. */
    public void saveSinaToken(AccessTokenInfo token) {
        prefs.edit().putString("sina_token_uid", token.getUid()).putString("sina_token", token.getToken())
                .putLong("sina_token_expires", token.getExpiresTime())
                .putLong("sina_token_save_time", token.getSaveTime()).apply();
    }

    /** Null when no token was saved. */
    public AccessTokenInfo getSinaToken() {
        String token = prefs.getString("sina_token", null);
        if (token == null) {
            return null;
        }
        AccessTokenInfo info = new AccessTokenInfo();
        info.setUid(prefs.getString("sina_token_uid", null));
        info.setToken(token);
        info.setExpiresTime(prefs.getLong("sina_token_expires", 0L));
        info.setSaveTime(prefs.getLong("sina_token_save_time", 0L));
        return info;
    }

    public void saveWeiboToken(AccessTokenInfo token) {
        saveSinaToken(token);
    }

    public void saveWeiboAccessToken(AccessTokenInfo token) {
        saveSinaToken(token);
    }

    public AccessTokenInfo getWeiboToken() {
        return getSinaToken();
    }

    public AccessTokenInfo getWeiboAccessToken() {
        return getSinaToken();
    }

    /** How often each back ad was shown today, by ad id. */
    public int getValueForKey(long adId) {
        return prefs.getInt("back_ad_times_" + adId, 0);
    }

    public void setValueForKey(long adId, int times) {
        prefs.edit().putInt("back_ad_times_" + adId, times).apply();
    }

    /** True for apps whose download request carries the installed version (ids the config names). */
    public boolean shouldSendInstalledInfo(long appId) {
        return prefs.getStringSet("send_installed_info_ids", new HashSet<String>()).contains(String.valueOf(appId));
    }

    public void saveReportedUpdateState(int state) {
        prefs.edit().putInt("reported_update_state", state).apply();
    }

    public long getAboutTimestamp() {
        return prefs.getLong("about_timestamp", 0L);
    }

    public String getAccount() {
        return prefs.getString("account", null);
    }

    public void setAccount(String account) {
        prefs.edit().putString("account", account).apply();
    }

    public long getActTms() {
        return prefs.getLong("act_tms", 0L);
    }

    public long getActivationTime() {
        return prefs.getLong("act_tms", 0L);
    }

    public long getAutoInstallTimestamp() {
        return prefs.getLong("auto_install_timestamp", 0L);
    }

    public String getAvatarDefaultUrl() {
        return prefs.getString("avatar_default_url", null);
    }

    public String getAvatarUrl() {
        return prefs.getString("avatar_url", null);
    }

    public String getBindTel() {
        return prefs.getString("bind_tel", null);
    }

    public int getCachedStateC() {
        return prefs.getInt("cached_state_c", 0);
    }

    public long getChkConAliveInterval() {
        return prefs.getLong("chk_con_alive_interval", 0L);
    }

    public long getChkServiceAliveInterval() {
        return prefs.getLong("chk_service_alive_interval", 0L);
    }

    public String getCleanBaiduPkg() {
        return prefs.getString("clean_baidu_pkg", null);
    }

    public int getCleanDeepLevel() {
        return prefs.getInt("clean_deep_level", 0);
    }

    public long getCleanLastScanTms() {
        return prefs.getLong("clean_last_scan_tms", 0L);
    }

    public String getCleanTencentPkg() {
        return prefs.getString("clean_tencent_pkg", null);
    }

    public long getClearDbLastUpdateTime() {
        return prefs.getLong("clear_db_last_update_time", 0L);
    }

    public int getClearLevel() {
        return prefs.getInt("clear_level", 0);
    }

    public String getCommentAnonymousNick() {
        return prefs.getString("comment_anonymous_nick", null);
    }

    public long getConfigTimestamp() {
        return prefs.getLong("config_timestamp", 0L);
    }

    public long getConfiguredImgTimestamp() {
        return prefs.getLong("configured_img_timestamp", 0L);
    }

    public long getConnFailureReportInterval() {
        return prefs.getLong("conn_failure_report_interval", 0L);
    }

    public String getCooperateIconIds() {
        return prefs.getString("cooperate_icon_ids", null);
    }

    public long getCpTimePush() {
        return prefs.getLong("cp_time_push", 0L);
    }

    public String getCustomerPhoneInfo() {
        return prefs.getString("customer_phone_info", null);
    }

    public String getCustomerPhoneUrl() {
        return prefs.getString("customer_phone_url", null);
    }

    public String getCustomerQqInfo() {
        return prefs.getString("customer_qq_info", null);
    }

    public String getCustomerQqUrl() {
        return prefs.getString("customer_qq_url", null);
    }

    public long getDeltaServerTms() {
        return prefs.getLong("delta_server_tms", 0L);
    }

    public String getFlngmKey() {
        return prefs.getString("flngm_key", null);
    }

    public long getFollowAppReqTimestamp() {
        return prefs.getLong("follow_app_req_timestamp", 0L);
    }

    public long getGameHeartbeatInterval() {
        return prefs.getLong("game_heartbeat_interval", 0L);
    }

    public long getGetBackAdTimestamp() {
        return prefs.getLong("get_back_ad_timestamp", 0L);
    }

    public int getGiftCnt() {
        return prefs.getInt("gift_cnt", 0);
    }

    public int getInstalledSortBy() {
        return prefs.getInt("installed_sort_by", 0);
    }

    public int getApkSortBy() {
        return prefs.getInt("apk_sort_by", 0);
    }

    public long getInviteInstallInfoTimestamp() {
        return prefs.getLong("invite_install_info_timestamp", 0L);
    }

    public long getKeywordSwitchInterval() {
        return prefs.getLong("search_keywords_play_interval", 3000L);
    }

    public int getKnetLevel() {
        return prefs.getInt("knet_level", 0);
    }

    public long getKst() {
        return prefs.getLong("kst", 0L);
    }

    public String getLandToken() {
        return prefs.getString("land_token", null);
    }

    public long getLastConnFailureReportTime() {
        return prefs.getLong("last_conn_failure_report_time", 0L);
    }

    public long getLastOneKeyCleanTms() {
        return prefs.getLong("last_one_key_clean_tms", 0L);
    }

    public long getLastUpdateTimestampCommit() {
        return prefs.getLong("last_update_timestamp_commit", 0L);
    }

    public int getMaybeLikeBackUpSize() {
        return prefs.getInt("maybe_like_back_up_size", 0);
    }

    public int getMaybeLikeSize() {
        return prefs.getInt("maybe_like_size", 0);
    }

    public int getSoftUpdatePageSize() {
        return prefs.getInt("soft_update_page_size", 0);
    }

    public int getMyGameGift() {
        return prefs.getInt("my_game_gift", 0);
    }

    public String getNick() {
        return prefs.getString("nick", null);
    }

    /** Listeners hear the new nickname under "UC_NICK". */
    public void setNick(String nick) {
        String old = getNick();
        save("nick", nick);
        notifyChanged("UC_NICK", old, nick);
    }

    public int getOnceRegisterTimeout() {
        return prefs.getInt("once_register_timeout", 0);
    }

    public String getPID() {
        return prefs.getString("pid", null);
    }

    public int getPkgDelTime() {
        return prefs.getInt("pkg_del_time", 0);
    }

    public String getPopBannerCloseIds() {
        return prefs.getString("pop_banner_close_ids", "");
    }

    public long getPopBannerTimestamp() {
        return prefs.getLong("pop_banner_timestamp", 0L);
    }

    public String getPort() {
        return prefs.getString("port", null);
    }

    public int getPushLevel() {
        return prefs.getInt("push_level", 0);
    }

    public int getRedirectOptType() {
        return prefs.getInt("redirect_opt_type", 0);
    }

    public int getReqSplashInterval() {
        return prefs.getInt("req_splash_interval", 0);
    }

    public String getSdkMap() {
        return prefs.getString("sdk_map", null);
    }

    public String getSearchHistory() {
        return prefs.getString("search_history", null);
    }

    public String getSearchHistoryNew() {
        return prefs.getString("search_history_new", null);
    }

    public int getSearchMode() {
        return prefs.getInt("search_mode", 1);
    }

    public String getServerId() {
        return prefs.getString("server_id", null);
    }

    public int getShortCutMyGame() {
        return prefs.getInt("short_cut_my_game", 0);
    }

    public String getSid() {
        return prefs.getString("sid", null);
    }

    public int getSpaceCancelTimes() {
        return prefs.getInt("space_cancel_times", 0);
    }

    public long getSpaceCheckTms() {
        return prefs.getLong("space_check_tms", 0L);
    }

    public long getSpaceInsufficientFirstPopTime() {
        return prefs.getLong("space_insufficient_first_pop_time", 0L);
    }

    public int getSpaceInsufficientPopTimes() {
        return prefs.getInt("space_insufficient_pop_times", 0);
    }

    public long getSpaceInsufficientTipInterval() {
        return prefs.getLong("space_insufficient_tip_interval", 0L);
    }

    public float getSpacePopLimit() {
        return prefs.getFloat("space_pop_limit", 0f);
    }

    public int getSpacePopTimes() {
        return prefs.getInt("space_pop_times", 0);
    }

    public String getSystemChannelId() {
        return prefs.getString("system_channel_id", null);
    }

    public long getTermsTimestamp() {
        return prefs.getLong("terms_timestamp", 0L);
    }

    public String getThirdChannelId() {
        return prefs.getString("third_channel_id", null);
    }

    public String getUID() {
        return prefs.getString("uid", null);
    }

    public long getUninstallTipBaseTime() {
        return prefs.getLong("market_newest_app_downloaded_time", 0L);
    }

    public String getUninstallTipIds() {
        return prefs.getString("uninstall_tip_ids", "");
    }

    public long getUninstallTipInterval() {
        return prefs.getLong("market_uninstall_tip_period", 0L);
    }

    public long getUninstallTipTime() {
        return prefs.getLong("uninstall_tip_time", 0L);
    }

    public int getUpdateState() {
        return prefs.getInt("update_state", 0);
    }

    public long getUserMsgTmsLast() {
        return prefs.getLong("user_msg_tms_last", 0L);
    }

    public void setUserMsgTmsLast(long tms) {
        prefs.edit().putLong("user_msg_tms_last", tms).apply();
    }

    public String getZhiyooCookie() {
        return prefs.getString("zhiyoo_cookie", null);
    }

    /** The forum cookie that the forum pages set, sent back as their post data. */
    public void setZhiyooCookie(String cookie) {
        save("zhiyoo_cookie", cookie);
    }

    public int getContentCheckLength() {
        return prefs.getInt("download_error_check_length", 0);
    }

    public boolean isAccountTypeThree() {
        return prefs.getBoolean("account_type_three", false);
    }

    public boolean isAllowAnalyzeAds() {
        return prefs.getBoolean("allow_analyze_ads", true);
    }

    public boolean isAutoInstallTipEnabled() {
        return prefs.getBoolean("auto_install_local_switch", true);
    }

    public boolean isAvatarShakePending() {
        return prefs.getBoolean("avatar_shake_pending", true);
    }

    public boolean isBookshelfShortcutChecked() {
        return prefs.getBoolean("bookshelf_shortcut_checked", false);
    }

    public boolean isCleanBaiduSwitch() {
        return prefs.getBoolean("clean_baidu_switch", false);
    }

    public boolean isCleanGeneralClean() {
        return prefs.getBoolean("clean_general_clean", true);
    }

    public boolean isCleanMemScan() {
        return prefs.getBoolean("clean_mem_scan", true);
    }

    public boolean isCleanShortcutCreated() {
        return prefs.getBoolean("clean_shortcut_created", false);
    }

    public boolean isCleanSlDbg() {
        return prefs.getBoolean("clean_sl_dbg", false);
    }

    public boolean isCooperateWebChannelDefault() {
        return prefs.getBoolean("cooperate_web_channel_default", false);
    }

    public void setCooperateWebChannelDefault(boolean value) {
        prefs.edit().putBoolean("cooperate_web_channel_default", value).apply();
    }

    public boolean isFastDownloadHandled() {
        return prefs.getBoolean("fast_download_handled", false);
    }

    public boolean isFirstLogin() {
        return prefs.getBoolean("first_login", true);
    }

    public boolean isGuideShown() {
        return prefs.getBoolean("guide_shown", false);
    }

    public boolean isHeartbeatAlarmRunning() {
        return prefs.getBoolean("heartbeat_alarm_running", false);
    }

    public boolean isHotTopicShortcutCreated() {
        return prefs.getBoolean("hot_topic_shortcut_created", false);
    }

    public boolean isHotTopicShortcutEnabled() {
        return prefs.getBoolean("hot_topic_shortcut_enabled", false);
    }

    public boolean isMoveProjectList() {
        return prefs.getBoolean("move_project_list", false);
    }

    public boolean isRecommendChannelOpen() {
        return prefs.getBoolean("recommend_channel_open", false);
    }

    public boolean isSdcardFileRenamed() {
        return prefs.getBoolean("sdcard_file_renamed", false);
    }

    public boolean isSilentDownTencentGuide() {
        return prefs.getBoolean("silent_down_tencent_guide", false);
    }

    public boolean isSilentUpdateTips() {
        return prefs.getBoolean("silent_update_tips", false);
    }

    public boolean isSyncLocalFiles() {
        return prefs.getBoolean("sync_local_files", false);
    }

    public boolean isTadOn() {
        return prefs.getBoolean("tad_on", true);
    }

    public boolean isUserMsgNew() {
        return prefs.getBoolean("user_msg_new", false);
    }

    public boolean hasSubmitChannel() {
        return prefs.getBoolean("has_submit_channel", false);
    }

    public boolean shouldClearAllPushNesIds() {
        return prefs.getBoolean("clear_all_push_nes_ids", false);
    }

    public boolean shouldCreateCleanShortcut() {
        return prefs.getBoolean("create_clean_shortcut", false);
    }

    public boolean shouldInstallShortcut() {
        return prefs.getBoolean("install_shortcut", false);
    }

    public boolean shouldShowReturnGestureToast() {
        return prefs.getBoolean("show_return_gesture_toast", true);
    }

    public int getPhoneClean() {
        return prefs.getInt("phone_clean", 0);
    }

    public String getKacsKey() {
        return prefs.getString("kacs_key", null);
    }

    public String getReqCommitFeedbackUrl() {
        return prefs.getString("req_commit_feedback_url", "");
    }

    public String getReqFeedbackDetailUrl() {
        return prefs.getString("req_feedback_detail_url", "");
    }

    public String getReqFeedbackListUrl() {
        return prefs.getString("req_feedback_list_url", "");
    }

    public String getReqFeedbackHelpUrl() {
        return prefs.getString("req_feedback_help_url", "");
    }

    public void setReqCommitFeedbackUrl(String value) {
        prefs.edit().putString("req_commit_feedback_url", value).apply();
    }

    public void setReqFeedbackDetailUrl(String value) {
        prefs.edit().putString("req_feedback_detail_url", value).apply();
    }

    public void setReqFeedbackListUrl(String value) {
        prefs.edit().putString("req_feedback_list_url", value).apply();
    }

    public void setReqFeedbackHelpUrl(String value) {
        prefs.edit().putString("req_feedback_help_url", value).apply();
    }

    public void saveBrowserDownloadPath(JSONArray value) {
        save("browser_download_path", value == null ? null : value.toString());
    }

    public void saveDownloadErrorContentTypes(JSONArray value) {
        save("download_error_content_types", value == null ? null : value.toString());
    }

    public void saveDownloadErrorContents(JSONArray value) {
        save("download_error_contents", value == null ? null : value.toString());
    }

    public void saveInvitePid(String value) {
        prefs.edit().putString("invite_pid", value).apply();
    }

    public void saveKanaLevel(int value) {
        prefs.edit().putInt("kana_level", value).apply();
    }

    public void saveKillBackground(String value) {
        prefs.edit().putString("kill_background", value).apply();
    }

    public void savePluginSwitch(JSONArray value) {
        String old = prefs.getString("plugin_switch", null);
        save("plugin_switch", value == null ? null : value.toString());
        notifyChanged("PLUGIN_SWITCH", old, value);
    }

    public void savePopBanner(JSONObject value) {
        save("pop_banner", value == null ? null : value.toString());
    }

    public void saveSdkMap(String value) {
        prefs.edit().putString("sdk_map", value).apply();
    }

    public void saveShareCode(String value) {
        prefs.edit().putString("share_code", value).apply();
    }

    public void saveSmsCheckCode(JSONArray value) {
        save("sms_check_code", value == null ? null : value.toString());
    }

    public void saveSocketServerPort(JSONArray value) {
        save("socket_server_port", value == null ? null : value.toString());
    }

    public void saveUninstallNotiUrl(String value) {
        prefs.edit().putString("uninstall_noti_url", value).apply();
    }

    public void saveValidSpeedDownDomain(JSONArray value) {
        save("valid_speed_down_domain", value == null ? null : value.toString());
    }

    public void saveWifiApGateway(JSONArray value) {
        save("wifi_ap_gateway", value == null ? null : value.toString());
    }

    public void setActTms(long value) {
        prefs.edit().putLong("act_tms", value).apply();
    }

    public void setAdDownloadDomains(JSONArray value) {
        save("ad_download_domains", value == null ? null : value.toString());
    }

    public void setAnalysisInterval(long value) {
        prefs.edit().putLong("analysis_interval", value).apply();
    }

    public void setAnalysisShortInterval(long value) {
        prefs.edit().putLong("analysis_short_interval", value).apply();
    }

    public void setApkSortBy(int value) {
        prefs.edit().putInt("apk_sort_by", value).apply();
    }

    public void setAppUpdatePushSwitch(int value) {
        prefs.edit().putInt("app_update_push_switch", value).apply();
    }

    public void setAutoInstallLocalSwitch(boolean value) {
        prefs.edit().putBoolean("auto_install_local_switch", value).apply();
    }

    public void setAvatarDefaultUrl(String value) {
        prefs.edit().putString("avatar_default_url", value).apply();
    }

    public void setAvatarUploadUrl(String value) {
        prefs.edit().putString("avatar_upload_url", value).apply();
    }

    public void setBookshelfShortcutChecked(boolean value) {
        prefs.edit().putBoolean("bookshelf_shortcut_checked", value).apply();
    }

    public void setChkConAliveInterval(long value) {
        prefs.edit().putLong("chk_con_alive_interval", value).apply();
    }

    public void setChkServiceAliveInterval(long value) {
        prefs.edit().putLong("chk_service_alive_interval", value).apply();
    }

    public void setCleanBaiduPkg(String value) {
        prefs.edit().putString("clean_baidu_pkg", value).apply();
    }

    public void setCleanBaiduSwitch(boolean value) {
        prefs.edit().putBoolean("clean_baidu_switch", value).apply();
    }

    public void setCleanDeepLevel(int value) {
        prefs.edit().putInt("clean_deep_level", value).apply();
    }

    public void setCleanLastScanTms(long value) {
        prefs.edit().putLong("clean_last_scan_tms", value).apply();
    }

    public void setCleanSlDbg(boolean value) {
        prefs.edit().putBoolean("clean_sl_dbg", value).apply();
    }

    public void setCleanTencentPkg(String value) {
        prefs.edit().putString("clean_tencent_pkg", value).apply();
    }

    public void setClearDbLastUpdateTime(long value) {
        prefs.edit().putLong("clear_db_last_update_time", value).apply();
    }

    public void setClearDbUpdate(boolean value) {
        prefs.edit().putBoolean("clear_db_update", value).apply();
    }

    public void setClearFileLargeSize(long value) {
        prefs.edit().putLong("clear_file_large_size", value).apply();
    }

    public void setClearLevel(int value) {
        prefs.edit().putInt("clear_level", value).apply();
    }

    public void setCommentAnonymousAvatar(String value) {
        prefs.edit().putString("comment_anonymous_avatar", value).apply();
    }

    public void setCommentAnonymousNick(String value) {
        prefs.edit().putString("comment_anonymous_nick", value).apply();
    }

    public void setCommentAppVersionName(String value) {
        prefs.edit().putString("comment_app_version_name", value).apply();
    }

    public void setConfigTimestamp(long value) {
        prefs.edit().putLong("config_timestamp", value).apply();
    }

    public void setConfiguredImgTimestamp(long value) {
        prefs.edit().putLong("configured_img_timestamp", value).apply();
    }

    public void setConnFailureReportInterval(long value) {
        prefs.edit().putLong("conn_failure_report_interval", value).apply();
    }

    public void setConnTestUrl(String value) {
        prefs.edit().putString("conn_test_url", value).apply();
    }

    public void setCooperateIconIds(String value) {
        prefs.edit().putString("cooperate_icon_ids", value).apply();
    }

    public void setCpTimePush(long value) {
        prefs.edit().putLong("cp_time_push", value).apply();
    }

    public void setCreateCleanShortcut(boolean value) {
        prefs.edit().putBoolean("create_clean_shortcut", value).apply();
    }

    public void setCustomerPhoneInfo(String value) {
        prefs.edit().putString("customer_phone_info", value).apply();
    }

    public void setCustomerPhoneUrl(String value) {
        prefs.edit().putString("customer_phone_url", value).apply();
    }

    public void setCustomerQqInfo(String value) {
        prefs.edit().putString("customer_qq_info", value).apply();
    }

    public void setCustomerQqUrl(String value) {
        prefs.edit().putString("customer_qq_url", value).apply();
    }

    public void setDeltaServerTms(long value) {
        prefs.edit().putLong("delta_server_tms", value).apply();
    }

    public void setDoubleColumnFeature(boolean value) {
        prefs.edit().putBoolean("double_column_feature", value).apply();
    }

    public void setDownNoContentUseHomeCommend(boolean value) {
        prefs.edit().putBoolean("down_no_content_use_home_commend", value).apply();
    }

    public void setDowngradeCheck(boolean value) {
        prefs.edit().putBoolean("downgrade_check", value).apply();
    }

    public void setDownloadDomains(JSONArray value) {
        save("download_domains", value == null ? null : value.toString());
    }

    public void setDownloadErrorCheckLength(int value) {
        prefs.edit().putInt("download_error_check_length", value).apply();
    }

    public void setEbookCategoryId(int value) {
        prefs.edit().putInt("ebook_category_id", value).apply();
    }

    public void setExtraValue(String value) {
        prefs.edit().putString("extra_value", value).apply();
    }

    public void setFeatureDisabled(boolean value) {
        prefs.edit().putBoolean("feature_disabled", value).apply();
    }

    public void setFirstLogin(boolean value) {
        prefs.edit().putBoolean("first_login", value).apply();
    }

    public void setFlngmKey(String value) {
        prefs.edit().putString("flngm_key", value).apply();
    }

    public void setFollowAppReqTimestampLoginback(long value) {
        prefs.edit().putLong("follow_app_req_timestamp_loginback", value).apply();
    }

    public void setGameHeartbeatInterval(long value) {
        prefs.edit().putLong("game_heartbeat_interval", value).apply();
    }

    public void setGetBackAdTimestamp(long value) {
        prefs.edit().putLong("get_back_ad_timestamp", value).apply();
    }

    public void setGiftCnt(int value) {
        prefs.edit().putInt("gift_cnt", value).apply();
    }

    public void setHasSubmitChannel(boolean value) {
        prefs.edit().putBoolean("has_submit_channel", value).apply();
    }

    public void setHeaderUrl(String value) {
        prefs.edit().putString("header_url", value).apply();
    }

    public void setHeartbeatAlarmRunning(boolean value) {
        prefs.edit().putBoolean("heartbeat_alarm_running", value).apply();
    }

    public void setHideRecommend(boolean value) {
        prefs.edit().putBoolean("hide_recommend", value).apply();
    }

    public void setHookInSwitch(int value) {
        prefs.edit().putInt("hook_in_switch", value).apply();
    }

    public void setHookMarketValidInterval(int value) {
        prefs.edit().putInt("hook_market_valid_interval", value).apply();
    }

    public void setHotTopicShortcutCreated(boolean value) {
        prefs.edit().putBoolean("hot_topic_shortcut_created", value).apply();
    }

    public void setHotTopicShortcutEnabled(boolean value) {
        prefs.edit().putBoolean("hot_topic_shortcut_enabled", value).apply();
    }

    public void setRecommendChannelOpen(boolean value) {
        prefs.edit().putBoolean("recommend_channel_open", value).apply();
    }

    public void setFeatureFlagAlwaysOn(boolean value) {
        prefs.edit().putBoolean("feature_flag_always_on", value).apply();
    }

    public void setInstalledRecommend(int value) {
        prefs.edit().putInt("installed_recommend", value).apply();
    }

    public void setInstalledSortBy(int value) {
        prefs.edit().putInt("installed_sort_by", value).apply();
    }

    public void setInviteInstallInfoTimestamp(long value) {
        prefs.edit().putLong("invite_install_info_timestamp", value).apply();
    }

    public void setKacsKey(String value) {
        prefs.edit().putString("kacs_key", value).apply();
    }

    public void setKnetLevel(int value) {
        prefs.edit().putInt("knet_level", value).apply();
    }

    public void setKnotiNetChangeMinInterval(long value) {
        prefs.edit().putLong("knoti_net_change_min_interval", value).apply();
    }

    public void setKnotiUpdateMinInterval(long value) {
        prefs.edit().putLong("knoti_update_min_interval", value).apply();
    }

    public void setKsd(String value) {
        prefs.edit().putString("ksd", value).apply();
    }

    public void setKst(long value) {
        prefs.edit().putLong("kst", value).apply();
    }

    public void setLastConnFailureReportTime(long value) {
        prefs.edit().putLong("last_conn_failure_report_time", value).apply();
    }

    public void setLastOneKeyCleanTms(long value) {
        prefs.edit().putLong("last_one_key_clean_tms", value).apply();
    }

    public void setLastUpdateTimestampCommit(long value) {
        prefs.edit().putLong("last_update_timestamp_commit", value).apply();
    }

    public void setMarketDomains(JSONArray value) {
        save("market_domains", value == null ? null : value.toString());
    }

    public void setMarketUninstallTipPeriod(long value) {
        prefs.edit().putLong("market_uninstall_tip_period", value).apply();
    }

    public void setMarketUpdateTipPeriod(long value) {
        prefs.edit().putLong("market_update_tip_period", value).apply();
    }

    public void setMaybeLikeBackUpSize(int value) {
        prefs.edit().putInt("maybe_like_back_up_size", value).apply();
    }

    public void setMaybeLikeSize(int value) {
        prefs.edit().putInt("maybe_like_size", value).apply();
    }

    public void setMinTipIntervalPush(long value) {
        prefs.edit().putLong("min_tip_interval_push", value).apply();
    }

    public void setMyGameGift(int value) {
        prefs.edit().putInt("my_game_gift", value).apply();
    }

    public void setNetChangeTipFrequency(int value) {
        prefs.edit().putInt("net_change_tip_frequency", value).apply();
    }

    public void setOnceRegisterTimeout(int value) {
        prefs.edit().putInt("once_register_timeout", value).apply();
    }

    public void setPhoneClean(int value) {
        prefs.edit().putInt("phone_clean", value).apply();
    }

    public void setPhoneName(String value) {
        prefs.edit().putString("phone_name", value).apply();
    }

    public void setPingHost(String value) {
        prefs.edit().putString("ping_host", value).apply();
    }

    public void setPkgDelAuto(boolean value) {
        prefs.edit().putBoolean("pkg_del_auto", value).apply();
    }

    public void setPkgDelTime(int value) {
        prefs.edit().putInt("pkg_del_time", value).apply();
    }

    public void setPnsf(String value) {
        prefs.edit().putString("pnsf", value).apply();
    }

    public void setPopBannerCloseIds(String value) {
        prefs.edit().putString("pop_banner_close_ids", value).apply();
    }

    public void setPopBannerTimestamp(long value) {
        prefs.edit().putLong("pop_banner_timestamp", value).apply();
    }

    public void setPushLevel(int value) {
        prefs.edit().putInt("push_level", value).apply();
    }

    public void setRecentGameCnt(int value) {
        prefs.edit().putInt("recent_game_cnt", value).apply();
    }

    public void setRecentGameMaxCnt(int value) {
        prefs.edit().putInt("recent_game_max_cnt", value).apply();
    }

    public void setRecommendInstallDisplayInterval(long value) {
        prefs.edit().putLong("recommend_install_display_interval", value).apply();
    }

    public void setRecommendInstallDisplayTms(long value) {
        prefs.edit().putLong("recommend_install_display_tms", value).apply();
    }

    public void setRedirectCodes(JSONArray value) {
        save("redirect_codes", value == null ? null : value.toString());
    }

    public void setRedirectOptType(int value) {
        prefs.edit().putInt("redirect_opt_type", value).apply();
    }

    public void setRegisterEntry(int value) {
        prefs.edit().putInt("register_entry", value).apply();
    }

    public void setReportHeaderCodes(JSONArray value) {
        save("report_header_codes", value == null ? null : value.toString());
    }

    public void setReqSplashInterval(int value) {
        prefs.edit().putInt("req_splash_interval", value).apply();
    }

    public void setSearchHistoryNew(String value) {
        prefs.edit().putString("search_history_new", value).apply();
    }

    public void setSearchHistory(String value) {
        prefs.edit().putString("search_history", value).apply();
    }

    public void setSearchKeywordsPlayInterval(long value) {
        prefs.edit().putLong("search_keywords_play_interval", value).apply();
    }

    public void setShareAppConfig(int value) {
        prefs.edit().putInt("share_app_config", value).apply();
    }

    public void setShowDaily4(int value) {
        prefs.edit().putInt("show_daily4", value).apply();
    }

    public void setShowDefaultEbookCategory(boolean value) {
        prefs.edit().putBoolean("show_default_ebook_category", value).apply();
    }

    public void setSilentDownTencentGuide(boolean value) {
        prefs.edit().putBoolean("silent_down_tencent_guide", value).apply();
    }

    public void setSilentUpdateMinInterval(long value) {
        prefs.edit().putLong("silent_update_min_interval", value).apply();
    }

    public void setSilentUpdateSwitch(int value) {
        prefs.edit().putInt("silent_update_switch", value).apply();
    }

    public void setSilentUpdateTms(long value) {
        prefs.edit().putLong("silent_update_tms", value).apply();
    }

    public void setSkinSilentDownload(boolean value) {
        prefs.edit().putBoolean("skin_silent_download", value).apply();
    }

    public void setSoftUpdatePageSize(int value) {
        prefs.edit().putInt("soft_update_page_size", value).apply();
    }

    public void setSpaceCheckTms(long value) {
        prefs.edit().putLong("space_check_tms", value).apply();
    }

    public void setSpaceInsufficientFirstPopTime(long value) {
        prefs.edit().putLong("space_insufficient_first_pop_time", value).apply();
    }

    public void setSpaceInsufficientTipInterval(long value) {
        prefs.edit().putLong("space_insufficient_tip_interval", value).apply();
    }

    public void setSpacePopLimit(float value) {
        prefs.edit().putFloat("space_pop_limit", value).apply();
    }

    public void setSpacePopTimes(int value) {
        prefs.edit().putInt("space_pop_times", value).apply();
    }

    public void setSwitchSecure(int value) {
        prefs.edit().putInt("switch_secure", value).apply();
    }

    public void setSyncLocalFiles(boolean value) {
        prefs.edit().putBoolean("sync_local_files", value).apply();
    }

    public void setSyncLocalGift(boolean value) {
        prefs.edit().putBoolean("sync_local_gift", value).apply();
    }

    public void setSystemChannelId(String value) {
        prefs.edit().putString("system_channel_id", value).apply();
    }

    public void setTaskRefreshDeltaTime(long value) {
        prefs.edit().putLong("task_refresh_delta_time", value).apply();
    }

    public void setTermsTimestamp(long value) {
        prefs.edit().putLong("terms_timestamp", value).apply();
    }

    public void setTermsUrl(String value) {
        prefs.edit().putString("terms_url", value).apply();
    }

    public void setTextLinkV2(String value) {
        prefs.edit().putString("text_link_v2", value).apply();
    }

    public void setThirdChannelId(String value) {
        prefs.edit().putString("third_channel_id", value).apply();
    }

    public void setTwoDimcode(int value) {
        prefs.edit().putInt("two_dimcode", value).apply();
    }

    /** Whether the scan button shows: 1 (the server's default) shows it. */
    public int getTwoDimcode() {
        return prefs.getInt("two_dimcode", 1);
    }

    public void setUcBackupUrl(String value) {
        prefs.edit().putString("uc_backup_url", value).apply();
    }

    public void setUcMainUrl(String value) {
        prefs.edit().putString("uc_main_url", value).apply();
    }

    public void setUcSubUrl(String value) {
        prefs.edit().putString("uc_sub_url", value).apply();
    }

    public void setUninstallTipIds(String value) {
        prefs.edit().putString("uninstall_tip_ids", value).apply();
    }

    public void setUninstallTipTime(long value) {
        prefs.edit().putLong("uninstall_tip_time", value).apply();
    }

    public void setUpdateRecommend(int value) {
        prefs.edit().putInt("update_recommend", value).apply();
    }

    public void setVoicePluginPkg(String value) {
        prefs.edit().putString("voice_plugin_pkg", value).apply();
    }

    public void setVoiceSearch(int value) {
        prefs.edit().putInt("voice_search", value).apply();
    }

    public void setWdownPs(long value) {
        prefs.edit().putLong("wdown_ps", value).apply();
    }

    public void setWellChosenLastTime(int value) {
        prefs.edit().putInt("well_chosen_last_time", value).apply();
    }

    public void setZhiyooDomains(JSONArray value) {
        save("zhiyoo_domains", value == null ? null : value.toString());
    }

    // ---- read by the account, settings, prize, gift and download code ----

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

    /** Listeners hear it under "CANUPDATE_ACCOUNT". */
    public void setCanUpdateAccount(boolean value) {
        boolean old = isCanUpdateAccount();
        prefs.edit().putBoolean("can_update_account", value).apply();
        notifyChanged("CANUPDATE_ACCOUNT", old, value);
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

    public void setFollowAppCnt(int cnt) {
        int old = getFollowAppCnt();
        prefs.edit().putInt("follow_app_cnt", cnt).apply();
        notifyChanged("KEY_FOLLOW_APP_CNT", old, cnt);
    }

    /** The check-code patterns of the config, or null when none were sent. */
    public String[] getSmsCheckCode() {
        return readStringArray("sms_check_code");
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


    public void addPushNesId(String id) {
        Set<String> ids = new HashSet<String>(prefs.getStringSet("push_nes_ids", new HashSet<String>()));
        ids.add(id);
        prefs.edit().putStringSet("push_nes_ids", ids).apply();
    }

    public String getReqHarmreportUrl() {
        return prefs.getString("req_harmreport_url", "");
    }

    public String getTermsUrl() {
        return prefs.getString("terms_url", null);
    }

    /** The batch (state 5) setting of SettingsManager. */
    public boolean isAutoInstallEnabled() {
        return SettingsManager.getInstance(context).isBatchEnabled();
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

    // ---- suspended download tasks, kept as a set of id strings ----

    public Set<Long> getSuspendedTasks() {
        Set<Long> ids = new HashSet<Long>();
        for (String s : prefs.getStringSet("suspended_tasks", new HashSet<String>())) {
            ids.add(Long.valueOf(s));
        }
        return ids;
    }

    /** Null clears the suspended tasks. */
    public void setSuspendedTasks(Set<Long> ids) {
        setSuspendedTasks(ids, false);
    }

    /** Replaces the suspended tasks; with commit the call returns once they are stored. */
    public void setSuspendedTasks(Set<Long> ids, boolean commit) {
        SharedPreferences.Editor editor = prefs.edit();
        if (ids == null) {
            editor.remove("suspended_tasks");
        } else {
            Set<String> set = new HashSet<String>();
            for (Long id : ids) {
                set.add(String.valueOf(id));
            }
            editor.putStringSet("suspended_tasks", set);
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void addSuspendedTask(long id) {
        Set<Long> ids = getSuspendedTasks();
        ids.add(id);
        setSuspendedTasks(ids);
    }

    public void addSuspendedTasks(Set<Long> add) {
        Set<Long> ids = getSuspendedTasks();
        ids.addAll(add);
        setSuspendedTasks(ids);
    }

    public void removeSuspendedTask(long id) {
        Set<Long> ids = getSuspendedTasks();
        ids.remove(id);
        setSuspendedTasks(ids);
    }

    public void removeSuspendedTasks(long[] remove) {
        Set<Long> ids = getSuspendedTasks();
        for (long id : remove) {
            ids.remove(id);
        }
        setSuspendedTasks(ids);
    }

    // ---- new-server alarms, kept as a JSON array of ids ----

    public void addNewServerAlarmId(long id) {
        String[] old = getNewServerAlarmIds();
        JSONArray array = new JSONArray();
        if (old != null) {
            for (String s : old) {
                if (s.equals(String.valueOf(id))) {
                    return;
                }
                array.put(s);
            }
        }
        array.put(String.valueOf(id));
        save("new_server_alarm_ids", array.toString());
    }

    public void removeNewServerAlarmId(long id) {
        removeNewServerAlarmId(String.valueOf(id));
    }

    public void removeNewServerAlarmId(String id) {
        String[] old = getNewServerAlarmIds();
        if (old == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String s : old) {
            if (!s.equals(id)) {
                array.put(s);
            }
        }
        save("new_server_alarm_ids", array.toString());
    }

    // ---- values the config and list requests keep ----

    public String getGameTabList() {
        return prefs.getString("game_tab_list", null);
    }

    /** The page size of the game list. */
    public int getCachedStateB() {
        return prefs.getInt("game_list_page_size", 20);
    }

    /** The value kept under an int key by putSparseValue, 0 when none. */
    public int getSparseValue(int key) {
        return prefs.getInt("sparse_" + key, 0);
    }

    public long getMarketCacheClearDeltaTime() {
        return prefs.getLong("market_cache_clear_delta_time", 0L);
    }

    public long getMarketApkClearDeltaTime() {
        return prefs.getLong("market_apk_clear_delta_time", 0L);
    }

    public boolean isDownNoContentUseHomeCommend() {
        return prefs.getBoolean("down_no_content_use_home_commend", false);
    }

    public boolean isDowngradeCheck() {
        return prefs.getBoolean("downgrade_check", false);
    }

    public boolean isAutoInstallTipsAssist() {
        return prefs.getBoolean("auto_install_tips_assist", false);
    }

    public void setAutoInstallTipsAssist(boolean value) {
        prefs.edit().putBoolean("auto_install_tips_assist", value).apply();
    }

    public boolean isMainTipShown() {
        return prefs.getBoolean("main_tip_shown", false);
    }

    public void setMainTipShown(boolean value) {
        prefs.edit().putBoolean("main_tip_shown", value).apply();
    }

    public boolean isManagerMarkState() {
        return prefs.getBoolean("manager_mark_state", false);
    }

    public boolean isPacketAssistDot() {
        return prefs.getBoolean("packet_assist_dot", false);
    }

    public boolean isPrizeTabEnabled() {
        return prefs.getBoolean("prize_tab_enabled", false);
    }

    public void setMarketNewestAppDownloadedTime(long time) {
        prefs.edit().putLong("market_newest_app_downloaded_time", time).apply();
    }

    /** How often the update dialog was shown for a version code. */
    public int getCount(int versionCode) {
        return prefs.getInt("market_update_count_" + versionCode, 0);
    }

    public void incrementCount(int versionCode) {
        prefs.edit().putInt("market_update_count_" + versionCode, getCount(versionCode) + 1).apply();
    }

    public void setUid(String uid) {
        save("uid", uid);
    }

    public void setUserToken(String token) {
        save("user_token", token);
    }

    public String getTextLinkV2() {
        return prefs.getString("text_link_v2", "{}");
    }

    public void setLastUpdateTimestampGift(long time) {
        prefs.edit().putLong("last_update_timestamp_gift", time).apply();
    }
}
