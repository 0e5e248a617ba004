package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values of the branch config and small caches kept between runs: shortcut icons, subscribe
 * events, forum image limits, root tips and per-page refresh times. Lives in the private
 * "prefs_cache" file.
 */
public class PrefsCache {

    private static PrefsCache instance;

    private final SharedPreferences prefs;

    private PrefsCache(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("prefs_cache", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsCache getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsCache(context);
        }
        return instance;
    }

    /** Stores a string; null removes the key. */
    private void save(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    /** The time a page last refreshed its list, by page name. */
    public long getLastUpdateTimestampCommit(String page) {
        return prefs.getLong("last_update_timestamp_commit_" + page, 0L);
    }

    public void setLastUpdateTimestampCommit(long timestamp, String page) {
        prefs.edit().putLong("last_update_timestamp_commit_" + page, timestamp).apply();
    }

    /** The interval (ig) and the time of the last send (sg) of the number post. */
    public void setIgSgNr(long ig, long sg) {
        prefs.edit().putLong("ig_nr", ig).putLong("sg_nr", sg).apply();
    }

    /** The delay in seconds of the root tip at start: the second value of SHOW_ROOT_BOOT, 0 when unset. */
    public int getShowRootBoot() {
        String s = prefs.getString("SHOW_ROOT_BOOT", null);
        if (s == null) {
            return 0;
        }
        try {
            return new JSONArray(s).optInt(1);
        } catch (JSONException e) {
            return 0;
        }
    }

    /** A root tip is shown when the first value of its config array is 1. */
    public boolean shouldShowRoot(String configKey) {
        String s = prefs.getString(configKey, null);
        if (s == null) {
            return false;
        }
        try {
            return new JSONArray(s).optInt(0) == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The player of the video config: a second value of 1 picks the ijk player. */
    public boolean isUseIjkPlayer() {
        String s = prefs.getString("video_config", null);
        if (s == null) {
            return false;
        }
        try {
            return new JSONArray(s).optInt(1) == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Keeps the delay of a push API request kind. */
    public void setCurrentAPIReqPushDelay(int type, int delay) {
        prefs.edit().putInt("current_api_req_push_delay_" + type, delay).apply();
    }

    /** Keeps a done subscription (id, start time, done count) under its subscribe id. */
    public void addBannerSubscribe(SubscribeItemView.SubscribeResult result) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", result.getSubscribeId());
            json.put("start", result.getStartTime());
            json.put("done", result.getDoneNumber());
            save("banner_subscribe_" + result.getSubscribeId(), json.toString());
        } catch (JSONException e) {
            // numbers and strings only; put does not fail
        }
    }

    /** The kept subscription of a subscribe id, or null. */
    public SubscribeStore.SubscribeResult getBannerSubscribe(long subscribeId) {
        String s = prefs.getString("banner_subscribe_" + subscribeId, null);
        if (s == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(s);
            SubscribeStore.SubscribeResult result = new SubscribeStore.SubscribeResult();
            result.setSubscribeId(json.optInt("id"));
            result.setStartTime(json.optLong("start"));
            result.setDoneNumber(json.optString("done", null));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A long kept under a numeric key, e.g. the day a back ad was last shown. */
    public long getPrefLong(long key) {
        return prefs.getLong("pref_long_" + key, 0L);
    }

    public void setPrefLong(long key, long value) {
        prefs.edit().putLong("pref_long_" + key, value).apply();
    }

    /** The md5 of the last recommend list of a forum, by forum id. */
    public String getRecommendMd5(int forumId) {
        return prefs.getString("recommend_md5_" + forumId, null);
    }

    public void setRecommendMd5(int forumId, String md5) {
        save("recommend_md5_" + forumId, md5);
    }

    /** A flag kept under a name, e.g. a quick icon already placed. */
    public boolean getBoolean(String name) {
        return prefs.getBoolean("flag_" + name, false);
    }

    public void setBoolean(String name, boolean value) {
        prefs.edit().putBoolean("flag_" + name, value).apply();
    }

    /** Keeps an action and calendar id pair that failed to send, so a later sync retries it. */
    public void addSubscribeFailedEvent(int actionId, long calendarId) {
        try {
            JSONArray array = new JSONArray(getSubscribeFailedEventIds());
            array.put(new JSONArray().put(actionId).put(calendarId));
            save("subscribe_failed_event_ids", array.toString());
        } catch (JSONException e) {
            save("subscribe_failed_event_ids", new JSONArray().put(new JSONArray().put(actionId).put(calendarId)).toString());
        }
    }

    /**
     * The start and end of the period of launch data not yet sent. A period starts where the last
     * sent one ended.
     */
    public long[] getSldTimes() {
        return new long[] { prefs.getLong("sld_uploaded", 0L), prefs.getLong("sld_last", 0L) };
    }

    public void reportSldUpload(long end) {
        prefs.edit().putLong("sld_uploaded", end).apply();
    }

    public int getMaxImgCount() {
        return prefs.getInt("max_img_count", 9);
    }

    public String getShortcutIconReqData() {
        return prefs.getString("shortcut_icon_req_data", null);
    }

    public int getShortcutIconCleanState() {
        return prefs.getInt("shortcut_icon_clean_state", 0);
    }

    public long getShortcutIconReqTimestamp() {
        return prefs.getLong("shortcut_icon_req_timestamp", 0L);
    }

    public long getShortcutIconReqTimestampLoginBack() {
        return prefs.getLong("shortcut_icon_req_timestamp_login_back", 0L);
    }

    public long getShortcutIconCreateTimestamp() {
        return prefs.getLong("shortcut_icon_create_timestamp", 0L);
    }

    public String getShortcutIconSilentData() {
        return prefs.getString("shortcut_icon_silent_data", null);
    }

    public String getShortcutIconPkgName() {
        return prefs.getString("shortcut_icon_pkg_name", "");
    }

    public boolean getBindTelSwitch() {
        return prefs.getBoolean("bind_tel_switch", false);
    }

    public void setZhiyooUploadImageUrl(String value) {
        save("zhiyoo_upload_image_url", value);
    }

    public void setMaxImgCount(int value) {
        prefs.edit().putInt("max_img_count", value).apply();
    }

    public void setImgMaxSize(int width, int height) {
        prefs.edit().putInt("img_max_width", width).putInt("img_max_height", height).apply();
    }

    public void setBindTelSwitch(boolean value) {
        prefs.edit().putBoolean("bind_tel_switch", value).apply();
    }

    public void setRecommendTabTitle(String value) {
        save("recommend_tab_title", value);
    }

    public void setShowRootBoot(JSONArray value) {
        save("SHOW_ROOT_BOOT", value == null ? null : value.toString());
    }

    /** The server time of the last shortcut icon data. */
    public void setShortcutIconReqTimestamp(long value) {
        prefs.edit().putLong("shortcut_icon_req_timestamp", value).apply();
    }

    public String getZhiyooUploadImageUrl() {
        return prefs.getString("zhiyoo_upload_image_url", null);
    }

    public String getSubscribeActionInfo() {
        return prefs.getString("subscribe_action_info", "[]");
    }

    public String getSubscribeFailedEventIds() {
        return prefs.getString("subscribe_failed_event_ids", "[]");
    }

    public String getRecommendTabTitle() {
        return prefs.getString("recommend_tab_title", null);
    }

    public int getDoubleHomeColumn() {
        return prefs.getInt("double_home_column", 0);
    }

    public String getH5SdkUA() {
        return prefs.getString("h5_sdk_user_agent", null);
    }

    public int getImgMaxWidth() {
        return prefs.getInt("img_max_width", 1080);
    }

    public int getImgMaxHeight() {
        return prefs.getInt("img_max_height", 1920);
    }

    public int getDelPkgCount() {
        return prefs.getInt("del_pkg_count", 0);
    }

    public String getPacketAssistHelpUrl() {
        return prefs.getString("packet_assist_help_url", null);
    }

    public long getIgNr() {
        return prefs.getLong("ig_nr", 0L);
    }

    public long getSgNr() {
        return prefs.getLong("sg_nr", 0L);
    }

    public void setUserRecentTaskQueryTime(long value) {
        prefs.edit().putLong("user_recent_task_query_time", value).apply();
    }

    public void setShortcutIconReqTimestampLoginBack(long value) {
        prefs.edit().putLong("shortcut_icon_req_timestamp_login_back", value).apply();
    }

    public void setGameAssistantInterval(long value) {
        prefs.edit().putLong("game_assistant_interval", value).apply();
    }

    public void setDelPkgCount(int value) {
        prefs.edit().putInt("del_pkg_count", value).apply();
    }

    public void setStcConfig(JSONArray value) {
        save("stc_config", value == null ? null : value.toString());
    }

    public void setCooperatePageName(String value) {
        prefs.edit().putString("cooperate_page_name", value).apply();
    }

    public void setShowRootDownloadConfig(JSONArray value) {
        save("SHOW_ROOT_DOWNLOAD", value == null ? null : value.toString());
    }

    public void setShowRootClearCacheConfig(JSONArray value) {
        save("SHOW_ROOT_CLEAR_CACHE", value == null ? null : value.toString());
    }

    public void setShowRootOneButtonUpdateConfig(JSONArray value) {
        save("SHOW_ROOT_ONE_BUTTON_UPDATE", value == null ? null : value.toString());
    }

    public void setTaskResultPullTime(long value) {
        prefs.edit().putLong("task_result_pull_time", value).apply();
    }

    public void setPacketAssistHelpUrl(String value) {
        prefs.edit().putString("packet_assist_help_url", value).apply();
    }

    public void setPacketShareInfo(String value) {
        prefs.edit().putString("packet_share_info", value).apply();
    }

    public void setOpenThirdPartyWapDownload(boolean value) {
        prefs.edit().putBoolean("open_third_party_wap_download", value).apply();
    }

    public void setAidnsPostUrl(String value) {
        prefs.edit().putString("aidns_post_url", value).apply();
    }

    public void setPostAdsInfoInterval(long value) {
        prefs.edit().putLong("post_ads_info_interval", value).apply();
    }

    public void setH5SdkUserAgent(String value) {
        prefs.edit().putString("h5_sdk_user_agent", value).apply();
    }

    public void setForegroundService(int value) {
        prefs.edit().putInt("foreground_service", value).apply();
    }

    public void setDoubleHomeColumn(int value) {
        prefs.edit().putInt("double_home_column", value).apply();
    }

    public void setVideoConfig(JSONArray value) {
        save("video_config", value == null ? null : value.toString());
    }

    public void setAiruiSdkSwitch(boolean value) {
        prefs.edit().putBoolean("airui_sdk_switch", value).apply();
    }

    public void setCurrentAPIReqPushPids(String value) {
        prefs.edit().putString("current_api_req_push_pids", value).apply();
    }

    public void setShortcutIconReqData(String value) {
        prefs.edit().putString("shortcut_icon_req_data", value).apply();
    }

    public void setShortcutIconCleanState(int value) {
        prefs.edit().putInt("shortcut_icon_clean_state", value).apply();
    }

    public void setShortcutIconCreateTimestamp(long value) {
        prefs.edit().putLong("shortcut_icon_create_timestamp", value).apply();
    }

    public void setShortcutIconName(String value) {
        prefs.edit().putString("shortcut_icon_name", value).apply();
    }

    public void setShortcutIconPkgName(String value) {
        prefs.edit().putString("shortcut_icon_pkg_name", value).apply();
    }

    public void setShortcutIconSilentData(String value) {
        prefs.edit().putString("shortcut_icon_silent_data", value).apply();
    }

    public void setShortcutIconId(long value) {
        prefs.edit().putLong("shortcut_icon_id", value).apply();
    }

    /** The time a cooperate channel page last refreshed its list, by page name. */
    public long getLastUpdateTimestampCooperate(String page) {
        return prefs.getLong("last_update_timestamp_cooperate_" + page, 0L);
    }

    public void setLastUpdateTimestampCooperate(long timestamp, String page) {
        prefs.edit().putLong("last_update_timestamp_cooperate_" + page, timestamp).apply();
    }

    // ---- the main page tabs the server sent: the game and cooperate data and the whole body ----

    public String getMainPageTabGame() {
        return prefs.getString("main_page_tab_game", null);
    }

    public void setMainPageTabGame(String value) {
        save("main_page_tab_game", value);
    }

    public String getMainPageTabCooperate() {
        return prefs.getString("main_page_tab_cooperate", null);
    }

    public void setMainPageTabCooperate(String value) {
        save("main_page_tab_cooperate", value);
    }

    public String getMainPageTabMd() {
        return prefs.getString("main_page_tab_md", null);
    }

    public void setMainPageTabMd(String value) {
        save("main_page_tab_md", value);
    }

    public String getShortcutIconName() {
        return prefs.getString("shortcut_icon_name", null);
    }

    public String getSubjectDetailImgUrl() {
        return prefs.getString("subject_detail_img_url", null);
    }

    public void setSubjectDetailImgUrl(String value) {
        save("subject_detail_img_url", value);
    }

    public void setSubscribeActionInfo(String value) {
        save("subscribe_action_info", value);
    }

    /** Marks a version code, e.g. a market version the user chose to ignore. */
    public void setFlagForId(int id) {
        prefs.edit().putBoolean("flag_for_id_" + id, true).apply();
    }

    // ---- how often each action that may offer root install ran ----

    private void increment(String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public void incrementDownloadNum() {
        increment("SHOW_ROOT_DOWNLOAD_NUM");
    }

    public void incrementClearCacheNum() {
        increment("SHOW_ROOT_CLEAR_CACHE_NUM");
    }

    public void incrementOneButtonUpdateNum() {
        increment("SHOW_ROOT_ONE_BUTTON_UPDATE_NUM");
    }
}
