/*
 * Loads maybe-like apps for a package, skips installed ones and keeps at most the configured
 * number in the caller's list. When fewer remain, it starts a MaybeLikeBackupRequest that appends
 * more apps to the same list. It passes itself to that request so the backup can name its cache.
 * Responses are cached per package name and may be prefetched.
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
 * 用于获取他人下载应用列表
 */
public class MaybeLikeRequest extends BaseRequest {

    private volatile int currentIndex;
    private String packageName;
    private AppManager appManager;
    private Context appContext;
    private AppPreferenceStore settings;

    public MaybeLikeRequest(Context context, String packageName) {
        super(context);
        appManager = AppManager.getInstance(context);
        appContext = context;
        settings = AppPreferenceStore.getInstance(context);

        this.packageName = packageName;
    }

    @Override
    public String getKey() {
        return "MAYBE_LIKE";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected String getCacheKey(Object... input) {
        // One cache entry per package name: MAYBE_LIKE_ followed by input[0].
        return getKey() + "_" + input[0];
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        packageName = (String)input[0];
        // Only input[0] is read; the page always starts at 0 with 36 entries.
        body.put("LIST_INDEX_START", 0);
        body.put("LIST_INDEX_SIZE", 36);
        body.put("PACKAGE_NAME", packageName);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (json != null) {

            List<AppInfo> result = (List<AppInfo>)output[0];
            // The list is cleared first, so each response replaces the previous one.
            result.clear();

            JSONArray jsonArray = json.getJSONArray("DATA_LIKE");
            List<AppInfo> allInfos = new ArrayList<AppInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray appJsonArray = jsonArray.getJSONArray(i);

                AppInfo appInfo = AppBannerParser.parseAppInfo(appJsonArray);
                // allInfos keeps every parsed entry, nulls and installed apps included, in
                // DATA_LIKE order for putListMeta.
                allInfos.add(appInfo);
                if (appInfo != null) {
                    // 过滤已安装的
                    if (appManager.hasInstalled(appInfo.getPackageName())) {
                        Logger.info("other user download filter:" + appInfo.getPackageName());
                        continue;
                    }
                    // Apps beyond the limit are logged but not added, e.g. with a limit of 6 only
                    // the first six uninstalled apps reach result.
                    if (result.size() < settings.getMaybeLikeSize()) {
                        result.add(appInfo);
                    }
                    Logger.info("maybe like:" + appInfo.getName());
                }
            }
            putListMeta(allInfos, new String[]{"DATA_LIKE"});
            if (result.size() < settings.getMaybeLikeSize()) {
                Logger.info("maybe like not enough,request backup data.");
                MaybeLikeBackupRequest request = new MaybeLikeBackupRequest(appContext);
                // The backup asks for getMaybeLikeBackUpSize entries from index 0 and writes into
                // this same result list.
                request.setInput(packageName, 0, settings.getMaybeLikeBackUpSize(), this);
                request.setOutput(result).send();
            }
            Logger.info("user download total infos:" + result.size());
        }
        return code;
    }

    @Override
    protected boolean shouldPrefetch() {
        return true;// 预取数据
    }

    /**
     * Returns currentIndex, which the backup request appends to its cache name.
     */
    public int getCacheFilePrefix() {
        return currentIndex;
    }
}
