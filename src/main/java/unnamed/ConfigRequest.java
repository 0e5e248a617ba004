/*
 * Fetches the main client configuration and persists it. buildBody reports the stored config
 * timestamp and whether the BSDiff native code is loaded. On a 200, handleBody writes dozens of
 * values into AppPreferenceStore, with a few going to SettingsManager, AppManager and
 * MarketApplication. Most values are overwritten on every reply, so a key the server omits resets
 * its setting to the optX default. When the reply's TIMESTAMP is newer than the stored one, a
 * ConfigBranchRequest is sent, and a failure there rolls the stored timestamp back to 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.util.BSDiff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {
   private AppPreferenceStore settings;
   /**
    * Used only to store the SILENT_UPDATE flag; every other setting goes to settings or the shared
    * singletons.
    */
   private SettingsManager downloadSettings;

   public ConfigRequest(Context context) {
      this(context, (String)null);
   }

   public ConfigRequest(Context context, String name) {
      super(context, name);
      this.settings = AppPreferenceStore.getInstance(context);
      this.downloadSettings = SettingsManager.getInstance(context);
   }

   @Override
   protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
      // This is the timestamp stored by the last reply of this request or of ConfigBranchRequest.
      // It is 0 after a failed branch request.
      long timestamp = this.settings.getConfigTimestamp();
      int nativeLoaded;
      if(BSDiff.isLoaded()) {
         nativeLoaded = 1;
      } else {
         nativeLoaded = 0;
      }

      body.put("NATIVE_LOADED", nativeLoaded);
      body.put("TIMESTAMP", timestamp);
      return body;
   }

   @Override
   public int getVersion() {
      return 15;
   }

   @Override
   public String getKey() {
      return "GET_CONFIG";
   }

   @Override
   protected int handleBody(int code, JSONObject json, Object[] params) throws JSONException {
      // Non-200 codes skip all storage, and the code is returned unchanged.
      if(200 == code) {
         this.settings.setNetChangeTipFrequency(json.optInt("NET_CHANGE_TIP_FREQUENCY"));
         int pushLevel = json.optInt("PUSH_LEVEL");
         this.settings.setPushLevel(pushLevel);
         this.settings.setSwitchSecure(json.optInt("SWITCH_SECURE"));
         this.settings.setFeatureFlags(json.optInt("FEATURE_FLAGS"));
         String aboutUrl = json.optString("ABOUT_URL");
         long aboutTimestamp = json.optLong("ABOUT_TIMESTAMP", 0L);
         // The old timestamp is read before saveAboutInfo overwrites it. The flag is true only
         // when the new value is strictly larger: stored 10 with reply 12 gives true, reply 10
         // gives false, and a missing key reads 0.
         long oldAboutTimestamp = this.settings.getAboutTimestamp();
         this.settings.saveAboutInfo(aboutUrl, aboutTimestamp);
         boolean aboutUpdated;
         if(oldAboutTimestamp < aboutTimestamp) {
            aboutUpdated = true;
         } else {
            aboutUpdated = false;
         }

         MarketApplication.setAboutUpdated(aboutUpdated);
         String termsUrl = json.optString("TERMS_URL");
         long termsTimestamp = json.optLong("TERMS_TIMESTAMP", 0L);
         // The terms info follows the same read-then-store order as the about info.
         long oldTermsTimestamp = this.settings.getTermsTimestamp();
         this.settings.setTermsUrl(termsUrl);
         this.settings.setTermsTimestamp(termsTimestamp);
         boolean termsUpdated;
         if(oldTermsTimestamp < termsTimestamp) {
            termsUpdated = true;
         } else {
            termsUpdated = false;
         }

         MarketApplication.setTermsUpdated(termsUpdated);
         // The optJSONArray calls in this method pass null to their setters when the key is
         // missing or is not an array.
         this.settings.setDownloadDomains(json.optJSONArray("BACKUPDOMAIN"));
         this.settings.setChkServiceAliveInterval(json.optLong("CHK_SERVICE_ALIVE_INTERVAL"));
         this.settings.setMinTipIntervalPush(json.optLong("MIN_TIP_INTERVAL_PUSH"));
         this.settings.setChkConAliveInterval(json.optLong("CHK_CON_ALIVE_INTERVAL"));
         // TIMESTAMP is stored before the branch request runs, and ConfigBranchRequest's own
         // TIMESTAMP, if present, then overwrites it. Example: stored 100 and reply 150 stores 150
         // and sends the branch request, which resets the value to 0 if it fails. A missing
         // TIMESTAMP reads -1 and changes nothing.
         long timestamp = json.optLong("TIMESTAMP", -1L);
         if(timestamp != -1L) {
            long oldTimestamp = this.settings.getConfigTimestamp();
            this.settings.setConfigTimestamp(timestamp);
            if(oldTimestamp < timestamp) {
               this.resetSyncTimestamp();
            }
         }

         this.settings.setDownloadErrorCheckLength(json.optInt("DOWNLOAD_CONTENT_CHECK_LENGTH"));
         this.settings.saveDownloadErrorContents(json.optJSONArray("DOWNLOAD_CONTENT_FAIL"));
         this.settings.saveDownloadErrorContentTypes(json.optJSONArray("DOWNLOAD_CONTENTTYPE_FAIL"));
         this.settings.setReqSplashInterval(json.optInt("REQ_SPLASH_INTERVAL"));
         this.settings.setSoftUpdatePageSize(json.optInt("SOFT_UPDATE_PAGE_SIZE"));
         this.settings.setConnTestUrl(json.optString("CONN_TEST_URL"));
         this.settings.setConnFailureReportInterval(json.optLong("CONN_FAILURE_REPORT_INTERVAL"));
         this.settings.setMaybeLikeSize(json.optInt("MAYBE_LIKE_SIZE"));
         this.settings.setMaybeLikeBackUpSize(json.optInt("MAYBE_LIKE_BACK_UP_SIZE"));
         this.settings.setShowDaily4(json.optInt("SHOW_DAILY"));
         // AppManager is obtained through getInstance with this request's context.
         AppManager appManager = AppManager.getInstance(this.context);
         boolean deltaUpdate;
         // In this flag and the similar ones below, only the value 1 gives true; 2 or a missing
         // key gives false.
         if(json.optInt("DELTA_UPDATE") == 1) {
            deltaUpdate = true;
         } else {
            deltaUpdate = false;
         }

         appManager.setWifiOnly(deltaUpdate);
         this.settings.setInstalledRecommend(json.optInt("INSTALLED_RECOMMEND"));
         this.settings.setUpdateRecommend(json.optInt("UPDATE_RECOMMEND"));
         AppPreferenceStore ebookStore = this.settings;
         boolean showDefaultEbook;
         if(json.optInt("SHOW_DEFAULT_EBOOK_CAGETORY") == 1) {
            showDefaultEbook = true;
         } else {
            showDefaultEbook = false;
         }

         ebookStore.setShowDefaultEbookCategory(showDefaultEbook);
         this.settings.setEbookCategoryId(json.optInt("EBOOK_CATEGORY_ID"));
         AppPreferenceStore columnStore = this.settings;
         boolean doubleColumn;
         if(json.optInt("DOUBLE_COLUMN_FEATURE") == 1) {
            doubleColumn = true;
         } else {
            doubleColumn = false;
         }

         columnStore.setDoubleColumnFeature(doubleColumn);
         AppPreferenceStore downgradeStore = this.settings;
         boolean downgradeCheck;
         if(json.optInt("DOWNGRADE_CHECK") == 1) {
            downgradeCheck = true;
         } else {
            downgradeCheck = false;
         }

         downgradeStore.setDowngradeCheck(downgradeCheck);
         this.settings.setVoicePluginPkg(json.optString("VOICE_SEARCH_PLUGIN_PKG"));
         this.settings.setKnetLevel(json.optInt("NET_ANALYSYS_LEVEL"));
         this.settings.setPingHost(json.optString("PING_HOST"));
         this.settings.setHeaderUrl(json.optString("GET_HEADER_URL"));
         this.settings.setAvatarDefaultUrl(json.optString("AVATAR_DEFAULT_URL"));
         String avatarUploadUrl = json.optString("AVATAR_UPLOAD_URL");
         // The upload URL is kept when the reply gives none. The default avatar URL above, by
         // contrast, is overwritten even with an empty string.
         if(!TextUtils.isEmpty(avatarUploadUrl)) {
            this.settings.setAvatarUploadUrl(avatarUploadUrl);
         }

         this.settings.setShareAppConfig(json.optInt("SHARE_SWITCH"));
         // Each share platform arrives as a positional array and is saved only when present, so an
         // absent entry keeps the earlier saved config. SINA_WEIBO is [authorize URL, access-token
         // URL, redirect URL, scope, API URL, app key, app secret, share URL].
         JSONArray sinaConfig = json.optJSONArray("SINA_WEIBO");
         if(sinaConfig != null) {
            ShareInfo sinaInfo = new ShareInfo();
            sinaInfo.setAuthorizeUrl(sinaConfig.optString(0));
            sinaInfo.setAccessTokenUrl(sinaConfig.optString(1));
            sinaInfo.setRedirectUrl(sinaConfig.optString(2));
            sinaInfo.setScope(sinaConfig.optString(3));
            sinaInfo.setApiUrl(sinaConfig.optString(4));
            sinaInfo.setAppKey(sinaConfig.optString(5));
            sinaInfo.setAppSecret(sinaConfig.optString(6));
            sinaInfo.setShareUrl(sinaConfig.optString(7));
            this.settings.saveSinaOauthConfig(sinaInfo);
         }

         // QQZONE has no API URL or secret: [authorize URL, access-token URL, redirect URL, scope,
         // app key, share URL].
         JSONArray qqZoneConfig = json.optJSONArray("QQZONE");
         if(qqZoneConfig != null) {
            ShareInfo qqZoneInfo = new ShareInfo();
            qqZoneInfo.setAuthorizeUrl(qqZoneConfig.optString(0));
            qqZoneInfo.setAccessTokenUrl(qqZoneConfig.optString(1));
            qqZoneInfo.setRedirectUrl(qqZoneConfig.optString(2));
            qqZoneInfo.setScope(qqZoneConfig.optString(3));
            qqZoneInfo.setAppKey(qqZoneConfig.optString(4));
            qqZoneInfo.setShareUrl(qqZoneConfig.optString(5));
            this.settings.saveQqZoneConfig(qqZoneInfo);
         }

         JSONArray weixinConfig = json.optJSONArray("WEIXIN");
         if(weixinConfig != null) {
            // WEIXIN is [app key, share URL, share title].
            ShareInfo weixinInfo = new ShareInfo();
            weixinInfo.setAppKey(weixinConfig.optString(0));
            weixinInfo.setShareUrl(weixinConfig.optString(1));
            weixinInfo.setShareTitle(weixinConfig.optString(2));
            this.settings.saveWeixinConfig(weixinInfo);
         }

         this.settings.setExtraValue(json.optString("PNG_URL"));
         SettingsManager silentSettings = this.downloadSettings;
         boolean silentUpdate;
         if(json.optInt("SILENT_UPDATE") == 1) {
            silentUpdate = true;
         } else {
            silentUpdate = false;
         }

         silentSettings.setSilentUpdate(silentUpdate);
         this.settings.saveUninstallNotiUrl(json.optString("SELF_UNINSTALL_URL"));
         // These min-interval settings store -1, not 0, when their key is missing.
         this.settings.setKnotiUpdateMinInterval(json.optLong("NOTI_UPDATE_MIN_INTERVAL", -1L));
         this.settings.setGameHeartbeatInterval(json.optLong("GAME_HEARTBEAT_INTERVAL"));
         AppPreferenceStore pushIdStore = this.settings;
         boolean clearAllPushIds;
         if(json.optInt("CLEAR_ALL_PUSH_NES_ID") == 1) {
            clearAllPushIds = true;
         } else {
            clearAllPushIds = false;
         }

         pushIdStore.markClearAllPushNesIds(clearAllPushIds);
         this.settings.setSilentUpdateMinInterval(json.optLong("SILENT_NOTI_UPDATE_MIN_INVERTAL", -1L));
         this.settings.setKnotiNetChangeMinInterval(json.optLong("NOTI_UPDATE_MIN_INTERVAL_ON_NET_CHANGE", -1L));
         AppPreferenceStore recommendStore = this.settings;
         boolean useHomeRecommend;
         if(json.optInt("DOWN_NO_CONTENT_USE_HOME_RECOMMEND") == 1) {
            useHomeRecommend = true;
         } else {
            useHomeRecommend = false;
         }

         recommendStore.setDownNoContentUseHomeCommend(useHomeRecommend);
         // Periods arrive in seconds and are stored in milliseconds. The default of 86400 seconds
         // becomes 86,400,000 ms, one day.
         this.settings.setMarketUpdateTipPeriod(1000L * json.optLong("MARKET_UPDATE_TIP_PERIOD", 86400L));
         this.settings.setMarketUninstallTipPeriod(1000L * json.optLong("UNINSTALLED_TIP_PERIOD", 86400L));
         this.settings.setMainTipShown(json.optInt("MAIN_TIP_SHOWN") == 1);
         // The storage-full prompt: its interval in seconds, the free share under which it shows
         // and its count a day. An absent interval stores 0, which keeps the prompt off.
         this.settings.setSpaceInsufficientTipInterval(1000L * json.optLong("SPACE_INSUFFICIENT_TIP_INTERVAL"));
         this.settings.setSpacePopLimit((float)json.optDouble("SPACE_POP_LIMIT", 0.0D));
         this.settings.setSpacePopTimes(json.optInt("SPACE_POP_TIMES"));
         // The cache and APK clear deltas each default to 604800 seconds, seven days, stored as
         // 604,800,000 ms.
         this.settings.setMarketClearDeltaTimes(1000L * json.optLong("MARKET_CACHE_CLEAR_DELTA_TIME", 604800L), 1000L * json.optLong("MARKET_APK_CLEAR_DELTA_TIME", 604800L));
         // Unlike the periods above, this interval is stored as received, without scaling; its
         // default is 3000.
         this.settings.setSearchKeywordsPlayInterval(json.optLong("SEARCH_KEYWORDS_PLAY_INTERVAL", 3000L));
         JSONArray customerService = json.optJSONArray("CUSTOMER_SERVICE");
         if(customerService != null) {
            // CUSTOMER_SERVICE is [[QQ URL, QQ info], [phone URL, phone info]]. Each inner array
            // is skipped separately when missing, leaving its stored values unchanged.
            JSONArray qqService = customerService.optJSONArray(0);
            JSONArray phoneService;
            if(qqService != null) {
               this.settings.setCustomerQqUrl(qqService.optString(0));
               this.settings.setCustomerQqInfo(qqService.optString(1));
            }

            phoneService = customerService.optJSONArray(1);
            if(phoneService != null) {
               this.settings.setCustomerPhoneUrl(phoneService.optString(0));
               this.settings.setCustomerPhoneInfo(phoneService.optString(1));
            }
         }

         // These three settings default to 1, not 0, when missing.
         this.settings.setVoiceSearch(json.optInt("VOICE_SEARCH", 1));
         this.settings.setTwoDimcode(json.optInt("TWO_DIMCODE", 1));
         this.settings.setPhoneClean(json.optInt("PHONE_CLEAN", 1));
         JSONArray browserDownloadPath = json.optJSONArray("BROWSER_DOWNLOAD_PATH");
         this.settings.saveBrowserDownloadPath(browserDownloadPath);
         this.settings.setClearLevel(json.optInt("CLEAR_LEVEL"));
         this.settings.setRecentGameMaxCnt(json.optInt("RECENT_GAME_COUNT", 100));
         this.settings.saveWifiApGateway(json.optJSONArray("WIFI_AP_GATEWAY"));
         // The default is 10485760 bytes, which is 10 MiB.
         this.settings.setClearFileLargeSize(json.optLong("CLEAR_FILE_LARGE_SIZE", 10485760L));
         // The cleaning engine: its switch, the partner cleaners' packages, the level the clean entry
         // opens (1 the engine's screen, 2 the partner cleaner) and the clean shortcut.
         this.settings.setCleanBaiduSwitch(json.optInt("CLEAN_BAIDU_SWITCH") == 1);
         this.settings.setCleanDeepLevel(json.optInt("CLEAN_DEEP_LEVEL"));
         // A missing package name stores null rather than an empty string.
         this.settings.setCleanBaiduPkg(json.optString("CLEAN_BAIDU_PKG", null));
         this.settings.setCleanTencentPkg(json.optString("CLEAN_TENCENT_PKG", null));
         this.settings.setCleanSlDbg(json.optInt("CLEAN_SL_DBG") == 1);
         this.settings.setSilentDownTencentGuide(json.optInt("SILENT_DOWN_TENCENT_GUIDE") == 1);
         this.settings.setFeatureDisabled(json.optInt("FEATURE_DISABLED") == 1);
         this.settings.setCreateCleanShortcut(json.optInt("CREATE_CLEAN_SHORTCUT") == 1);
         this.settings.setSilentUpdateSwitch(json.optInt("SILENT_UPDATE_SWITCH"));
         this.settings.saveSocketServerPort(json.optJSONArray("SOCKET_SERVER_PORT"));
         this.settings.setRegisterEntry(json.optInt("ACTION_REGISTER_ENTRY"));
         this.settings.saveSdkMap(json.optString("SDK_MAP"));
         this.settings.saveSmsCheckCode(json.optJSONArray("CHECK_CODE"));
         // The parameter type and the share template object are saved together in one call; a
         // missing template passes null.
         this.settings.saveShareConfig(json.optInt("PARAM_TYPE"), json.optJSONObject("SHARE_INFO_TEMPLATE"));
         AppPreferenceStore skinStore = this.settings;
         boolean skinSilentDownload;
         if(json.optInt("SKIN_SILENT_DOWNLOAD") == 1) {
            skinSilentDownload = true;
         } else {
            skinSilentDownload = false;
         }

         skinStore.setSkinSilentDownload(skinSilentDownload);
         AppPreferenceStore webChannelStore = this.settings;
         boolean webChannelDefault;
         if(json.optInt("COOPERATE_WEB_CHANNEL_DEFAULT") == 1) {
            webChannelDefault = true;
         } else {
            webChannelDefault = false;
         }

         webChannelStore.setCooperateWebChannelDefault(webChannelDefault);
         // COOPERATE_WEB_CHANNEL holds a row per partner web channel: [wap id, its page's download
         // links handled (1), its app list shown (1)].
         JSONArray webChannels = json.optJSONArray("COOPERATE_WEB_CHANNEL");
         // Rows that are not arrays are skipped. A missing COOPERATE_WEB_CHANNEL stores nothing,
         // so earlier per-channel settings stay as they were.
         for(int i = 0; webChannels != null && i < webChannels.length(); ++i) {
            JSONArray webChannel = webChannels.optJSONArray(i);
            if(webChannel != null) {
               this.settings.setCooperateWebChannel(webChannel.optInt(0), webChannel.optInt(1) == 1, webChannel.optInt(2) == 1);
            }
         }

         this.settings.setOnceRegisterTimeout(json.optInt("ONCE_REGISTER_TIMEROUT"));
         JSONArray ucUrls = json.optJSONArray("UC_URLS");
         // UC URLs are read only from a non-empty array. An array with a single element stores
         // empty strings for the sub and backup URLs.
         if(ucUrls != null && ucUrls.length() > 0) {
            this.settings.setUcMainUrl(ucUrls.optString(0));
            this.settings.setUcSubUrl(ucUrls.optString(1));
            this.settings.setUcBackupUrl(ucUrls.optString(2));
         }

         this.settings.saveKanaLevel(json.optInt("ANALYSYS_LEVEL", 511));
         this.settings.setAnalysisInterval(json.optLong("ANALYSYS_INTERVAL"));
         this.settings.setAnalysisShortInterval(json.optLong("ANALYSYS_SINTERVAL"));
         this.settings.setRedirectOptType(json.optInt("REDIRECT_OPT_TYPE", 0));
         this.settings.setRedirectCodes(json.optJSONArray("REDIRECT_CODES"));
         this.settings.setReportHeaderCodes(json.optJSONArray("REPORT_HEADER_CODES"));
         this.settings.setAdDownloadDomains(json.optJSONArray("ALLOWED_REDIRECT_DOWNLOAD_DOMAINS"));
         this.settings.setTaskRefreshDeltaTime(json.optLong("KEY_TASK_REFRESH_DELTA_TIME"));
         // When PLUGIN_SWITCH is missing or not an array, the stored plugin switch is left alone
         // and the three settings after it are still saved.
         JSONArray pluginSwitch = json.optJSONArray("PLUGIN_SWITCH");
         if(pluginSwitch != null) {
            this.settings.savePluginSwitch(pluginSwitch);
         }
         // The default is 1048576 bytes, which is 1 MiB.
         this.settings.setWdownPs(json.optLong("WAP_PART_SIZE", 1048576L));
         this.settings.setMarketDomains(json.optJSONArray("MARKET_DOMAINS"));
         this.settings.setZhiyooDomains(json.optJSONArray("ZHIYOO_DOMAINS"));
      }

      return code;
   }

   @Override
   public boolean isRequestAllowed() {
      return false;
   }

   /**
    * Sends a ConfigBranchRequest and checks the result code that send() returns. On an error code
    * the stored config timestamp goes back to 0, so the next buildBody reports 0.
    */
   private void resetSyncTimestamp() {
      int result = (new ConfigBranchRequest(this.context)).send();
      if(isErrorCode(result) && this.settings != null) {
         this.settings.setConfigTimestamp(0L);
      }

   }
}
