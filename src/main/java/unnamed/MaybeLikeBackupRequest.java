/*
 * Fetches a backup list of apps for the maybe-like screen and tops up a result list owned by a
 * MaybeLikeRequest. The body carries the timestamp of a locally cached response. On 304 the cached
 * JSON is merged; on 200 the fresh JSON is merged and written back to that cache. The cache entry
 * is named from this key plus the owning request's value. The cacheStore opened while building the
 * body is the one replaced after a 200.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取他人下载应用列表(备用)
 */
public class MaybeLikeBackupRequest extends BaseRequest {

    private String packageName;
    private MaybeLikeRequest userRequest;
    /**
     * Opened by getCacheFilePrefix during buildBody; handleBody rewrites the cache only while this
     * is set.
     */
    private CacheEntry cacheStore;
    private JSONObject cachedResponse;
    private Context appContext;
    private AppManager appManager;
    private AppPreferenceStore settings;

    public MaybeLikeBackupRequest(Context context) {
        super(context);
        appManager = AppManager.getInstance(context);
        appContext = context;
        settings = AppPreferenceStore.getInstance(context);
    }

    @Override
    public String getKey() {
        return "MAYBE_LIKE_BACK_UP";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // Expected input: package name, start index, page size, and the MaybeLikeRequest that owns
        // the result list.
        packageName = (String)input[0];
        body.put("PACKAGE_NAME", packageName);
        body.put("LIST_INDEX_START", input[1]);
        body.put("LIST_INDEX_SIZE", input[2]);

        // userRequest must be set before the cache lookup, because the cache name is built from
        // it.
        userRequest = (MaybeLikeRequest)input[3];
        cachedResponse = getCacheFilePrefix();
        if (cachedResponse == null) {
            // A timestamp of 0 is sent when nothing is cached yet.
            body.put("TIMESTAMP", 0);
        } else {
            body.put("TIMESTAMP", cachedResponse.optLong("TIMESTAMP"));
        }

        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (code == 200 || code == 304) {
            List<AppInfo> result = (List<AppInfo>)output[0];
            // 304 means the cached response is still current, so the list is filled from the cache
            // instead of from the empty body.
            if (code == 304) {
                // 304，读缓存
                json = getCacheFilePrefix();
                mergeBackupApps(json, result, settings.getMaybeLikeSize());
                Logger.info("read maybe like backup cache:" + json.toString());
            } else if (json != null) {
                // 200，且有数据更新
                if (code == 200) {
                    mergeBackupApps(json, result, settings.getMaybeLikeSize());
                }
                // 修改缓存
                if (cacheStore != null) {
                    // The old entry is deleted, then a new one is opened under the same name and
                    // saved with the new timestamp and JSON.
                    cacheStore.delete();
                    cacheStore = null;
                    cacheStore = new CacheCleaner2(appContext, getKey() + "_" + userRequest.getCacheFilePrefix());
                    cacheStore.save(json.optLong("TIMESTAMP"), 0, json.toString());
                }
            }
        }
        return code;
    }

    private void mergeBackupApps(JSONObject json, List<AppInfo> result, int max) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("DATA_LIKE");
        List<AppInfo> backupList = new ArrayList<AppInfo>();
        // Stops once result reaches max, e.g. with max 8 and 6 apps already present, at most two
        // more are added.
        for (int i = 0; i < jsonArray.length() && result.size() < max; i++) {
            JSONArray appJsonArray = jsonArray.getJSONArray(i);
            AppInfo appInfo = AppBannerParser.parseAppInfo(appJsonArray);
            // backupList keeps every parsed entry, nulls and filtered apps included, so it stays
            // aligned with DATA_LIKE positions for putListMeta.
            backupList.add(appInfo);
            if (appInfo != null) {
                // 过滤已安装的
                if (appManager.hasInstalled(appInfo.getPackageName())) {
                    Logger.info("other user download back filter:" + appInfo.getPackageName());
                    continue;
                }
                // 如果备用集合已经有此应用
                boolean isContains = false;
                // A linear search by package name keeps any package from being added twice.
                for (int j = 0; j < result.size(); j++) {
                    if (isSameApp(appInfo, result.get(j))) {
                        Logger.debug("other user download back duplicate app " + appInfo.getName());
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    result.add(appInfo);
                    Logger.info("maybe like backup:" + appInfo.getName());
                }
            }
        }

        putListMeta(backupList, new String[]{"DATA_LIKE"});
    }

    /**
     * Opens this request's cache entry and returns its stored JSON, or null when nothing is
     * stored.
     */
    private JSONObject getCacheFilePrefix() throws JSONException {
        cacheStore = new CacheCleaner2(appContext, getKey() + "_" + userRequest.getCacheFilePrefix());
        String result = cacheStore.getContent();

        return result == null ? null : new JSONObject(result);
    }

    /**
     * @return 两个AppInfo是否相同
     */
    private boolean isSameApp(AppInfo first, AppInfo second) {
        // If either app is null, the two count as different.
        if (first != null && second != null) {
            return first.getPackageName().equals(second.getPackageName());
        }
        return false;
    }
}
