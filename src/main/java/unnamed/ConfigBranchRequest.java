/*
 * Applies the branch configuration reply. On a 200 it copies server switches, intervals, URLs and
 * JSON arrays into two stores, AppPreferenceStore and PrefsCache, and sets the push SDK's silent
 * period. The request body adds nothing to what BaseRequest supplies. Many fields are written only
 * when their key is present, while others are written on every reply and so fall back to 0, an
 * empty string or null when the key is absent. ConfigRequest sends this request when the config
 * TIMESTAMP it receives has grown.
 */
package unnamed;

import android.content.Context;

import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBranchRequest extends BaseRequest {
   /**
    * Both stores are obtained through getInstance with the constructor's context. They are read
    * and written only in handleBody.
    */
   private AppPreferenceStore settings;
   private PrefsCache pushSettings;

   public ConfigBranchRequest(Context context) {
      // Passes a null name to the two-argument constructor.
      this(context, (String)null);
   }

   public ConfigBranchRequest(Context context, String name) {
      super(context, name);
      this.settings = AppPreferenceStore.getInstance(context);
      this.pushSettings = PrefsCache.getInstance(context);
   }

   @Override
   protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
      return body;
   }

   @Override
   public int getVersion() {
      return 5;
   }

   @Override
   public String getKey() {
      return "GET_CONFIG_BRANCH_1";
   }

   @Override
   protected int handleBody(int code, JSONObject json, Object[] params) throws JSONException {
      // Any other code leaves both stores untouched, and the code is returned unchanged.
      if(200 == code) {
         boolean switchOn = true;
         // The -1 default marks a missing TIMESTAMP, so a real value of 0 is still saved.
         long timestamp = json.optLong("TIMESTAMP", -1L);
         if(timestamp != -1L) {
            this.settings.setConfigTimestamp(timestamp);
         }

         if(json.has("APP_UPDATE_PUSH_SWITCH")) {
            this.settings.setAppUpdatePushSwitch(json.optInt("APP_UPDATE_PUSH_SWITCH"));
         }

         JSONObject killBackground;
         if(json.has("KILL_BACKGROUND")) {
            killBackground = json.optJSONObject("KILL_BACKGROUND");
            AppPreferenceStore store = this.settings;
            String killBackgroundJson;
            // optJSONObject yields null for a value that is not an object, so such a value is
            // stored as an empty string.
            if(killBackground == null) {
               killBackgroundJson = "";
            } else {
               killBackgroundJson = killBackground.toString();
            }

            store.saveKillBackground(killBackgroundJson);
         }

         if(json.has("HOOK_IN_SWITCH")) {
            this.settings.setHookInSwitch(json.optInt("HOOK_IN_SWITCH"));
         }

         if(json.has("GIFT_CENTER_REQ_COUNT")) {
            this.settings.setMyGameGift(json.optInt("GIFT_CENTER_REQ_COUNT"));
         }

         if(json.has("SPEED_DOWN_VALID_DOMAIN")) {
            // A value that is not an array reaches the store as null.
            JSONArray speedDownDomains = json.optJSONArray("SPEED_DOWN_VALID_DOMAIN");
            this.settings.saveValidSpeedDownDomain(speedDownDomains);
         }

         if(json.has("HOOK_MARKET_VALID_INTERVAL")) {
            this.settings.setHookMarketValidInterval(json.optInt("HOOK_MARKET_VALID_INTERVAL"));
         }

         // The clear-database flag is raised when the server timestamp is newer, but the stored
         // last-update time is not changed here. A missing key reads as 0, which raises the flag
         // only if the stored time is negative.
         Long clearDbTimestamp = Long.valueOf(json.optLong("CLEAR_DB_UPDATE_TIMESTAMP"));
         if(clearDbTimestamp.longValue() > this.settings.getClearDbLastUpdateTime()) {
            this.settings.setClearDbUpdate(true);
         }

         // This and the next four timestamps follow one rule: a newer server value resets the
         // stored value to 0 instead of replacing it. For example, stored 500 and server 800
         // leaves 0, while server 800 and stored 900 leaves 900.
         long backAdTimestamp = json.optLong("GET_BACK_AD_TIMESTAMP");
         if(backAdTimestamp > this.settings.getGetBackAdTimestamp()) {
            this.settings.setGetBackAdTimestamp(0L);
         }

         long popBannerTimestamp = json.optLong("GET_POP_BANNER_TIMESTAMP");
         if(popBannerTimestamp > this.settings.getPopBannerTimestamp()) {
            this.settings.setPopBannerTimestamp(0L);
         }

         long configuredImgTimestamp = json.optLong("GET_CONFIGURED_IMG_TIMESTAMP");
         if(configuredImgTimestamp > this.settings.getConfiguredImgTimestamp()) {
            this.settings.setConfiguredImgTimestamp(0L);
         }

         long inviteInstallTimestamp = json.optLong("GET_INVITE_INSTALL_INFO_TIMESTAMP");
         if(inviteInstallTimestamp > this.settings.getInviteInstallInfoTimestamp()) {
            this.settings.setInviteInstallInfoTimestamp(0L);
         }

         long customPushTimestamp = json.optLong("CUSTOM_PUSH_TIMESTAMP");
         if(customPushTimestamp > this.settings.getCpTimePush()) {
            this.settings.setCpTimePush(0L);
         }

         // These two timestamps are stored unconditionally, so a missing key writes 0.
         long followReqTimestamp = json.optLong("FOLLOW_REQ_TIMESTAMP");
         this.settings.setFollowAppReqTimestampLoginback(followReqTimestamp);
         long shortcutIconTimestamp = json.optLong("SHORTCUT_ICON_TIMESTAMP");
         this.pushSettings.setShortcutIconReqTimestampLoginBack(shortcutIconTimestamp);
         // SKIN_TIMESTAMP uses the same reset-to-0 rule, with an explicit 0 default.
         if(json.optLong("SKIN_TIMESTAMP", 0L) > this.settings.getKst()) {
            this.settings.setKst(0L);
         }

         if(json.has("GAME_ASSISTANT_INTERVAL")) {
            this.pushSettings.setGameAssistantInterval((long)json.optInt("GAME_ASSISTANT_INTERVAL"));
         }

         if(json.has("DEL_PKG_COUNT")) {
            this.pushSettings.setDelPkgCount(json.optInt("DEL_PKG_COUNT"));
         }

         // These setters run on every 200 reply. A missing array key passes null, and a missing
         // string key passes an empty string.
         this.pushSettings.setStcConfig(json.optJSONArray("SILENT_TASK_CLEAR_CFG"));
         this.pushSettings.setCooperatePageName(json.optString("COOPERATE_PAGE_NAME"));
         this.pushSettings.setShowRootDownloadConfig(json.optJSONArray("SHOW_ROOT_DOWNLOAD"));
         this.pushSettings.setShowRootClearCacheConfig(json.optJSONArray("SHOW_ROOT_CLEAR_CACHE"));
         this.pushSettings.setShowRootOneButtonUpdateConfig(json.optJSONArray("SHOW_ROOT_ONE_BUTTON_UPDATE"));
         if(json.has("TASK_PUSH_TIME")) {
            this.pushSettings.setTaskResultPullTime(json.optLong("TASK_PUSH_TIME"));
         }

         // Clamped to at least 10: a missing key reads 0 and stores 10, a value of 7 stores 10,
         // and a value of 30 stores 30.
         long recentTaskQueryTime = json.optLong("USER_RECENT_TASK_QUERY_TIME");
         if(recentTaskQueryTime < 10L) {
            this.pushSettings.setUserRecentTaskQueryTime(10L);
         } else {
            this.pushSettings.setUserRecentTaskQueryTime(recentTaskQueryTime);
         }

         if(json.has("PACKET_ASSIST_HELP_URL")) {
            this.pushSettings.setPacketAssistHelpUrl(json.optString("PACKET_ASSIST_HELP_URL"));
         }

         if(json.has("REQ_COMMIT_FEEDBACK_URL")) {
            this.settings.setReqCommitFeedbackUrl(json.optString("REQ_COMMIT_FEEDBACK_URL"));
         }

         if(json.has("REQ_FEEDBACK_LIST_URL")) {
            this.settings.setReqFeedbackListUrl(json.optString("REQ_FEEDBACK_LIST_URL"));
         }

         if(json.has("REQ_FEEDBACK_DETAIL_URL")) {
            this.settings.setReqFeedbackDetailUrl(json.optString("REQ_FEEDBACK_DETAIL_URL"));
         }

         if(json.has("REQ_FEEDBACK_HELP_URL")) {
            this.settings.setReqFeedbackHelpUrl(json.optString("REQ_FEEDBACK_HELP_URL"));
         }

         if(json.has("PACKET_ASSIST_SHARE")) {
            this.pushSettings.setPacketShareInfo(json.optString("PACKET_ASSIST_SHARE"));
         }

         if(json.has("USE_THIRD_PARTY_WAP_DOWN_URL")) {
            // Only the exact value 1 turns this on; any other value present turns it off.
            boolean useThirdPartyWapDown = json.optInt("USE_THIRD_PARTY_WAP_DOWN_URL") == 1;
            this.pushSettings.setOpenThirdPartyWapDownload(useThirdPartyWapDown);
         }

         this.pushSettings.setAidnsPostUrl(json.optString("AIDNSPURL"));
         this.pushSettings.setPostAdsInfoInterval(json.optLong("SIINNSP"));
         this.pushSettings.setH5SdkUserAgent(json.optString("H5_SDK_UA"));
         if(json.has("OPEN_FOREGROUND_SERVICE")) {
            this.pushSettings.setForegroundService(json.optInt("OPEN_FOREGROUND_SERVICE"));
         }

         if(json.has("DOUBLE_HOME_COLUMN")) {
            this.pushSettings.setDoubleHomeColumn(json.optInt("DOUBLE_HOME_COLUMN"));
         }

         if(json.has("SWITCH_VIDEO")) {
            JSONArray videoConfig = json.optJSONArray("SWITCH_VIDEO");
            this.pushSettings.setVideoConfig(videoConfig);
         }

         try {
            // The silent period defaults to a begin of 0 and a duration of 6 when the keys are
            // missing. Any Throwable from the push SDK is logged and swallowed, so the switch
            // below is still applied.
            PushManager.getInstance().setSilentTime(this.context, json.optInt("GT_SILENT_BEGIN_TIME", 0), json.optInt("GT_SILENT_DURATION", 6));
         } catch (Throwable e) {
            Logger.logError(e);
         }

         if(json.has("AIRUI_SDK_SWITCH")) {
            PrefsCache cache = this.pushSettings;
            boolean airuiEnabled;
            // switchOn is always true, so the stored switch is true only for a value of exactly 1.
            if(json.optInt("AIRUI_SDK_SWITCH") == 1) {
               airuiEnabled = switchOn;
            } else {
               airuiEnabled = false;
            }

            cache.setAiruiSdkSwitch(airuiEnabled);
         }
      }

      return code;
   }

   @Override
   public boolean isRequestAllowed() {
      return false;
   }
}
