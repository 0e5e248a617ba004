/*
 * Requests one page of the backup app depot for a category and caches it per category and page,
 * allowing an expired cache to be used.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备选库应用列表请求
 */
public class DepotAppLoader extends AppBannerParser {
    /**
     * Derived from the start offset by integer division by 10, so offsets 20 to 29 all give page 2
     * and share a cache key for the same category.
     */
    private int pageIndex = 0;
    private String category = "";

    public DepotAppLoader(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "HOT_DEPOT_ALL";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        pageIndex = (Integer) input[0] / 10;
        JSONObject json = super.buildBody(body, input);
        category = (String) input[2];
        json.put("CATEGORY", input[2]);
        return json;
    }

    @Override
    protected int handleBody(int code, JSONObject bodyJson, Object[] input) throws JSONException {
        return super.handleBody(code, bodyJson, input);
    }

    @Override
    protected AppInfo parseDefaultAppInfo(JSONArray json) throws JSONException {
        AppInfo appInfo = parseAppInfoOf(json, AppInfo.class);
        // The tag is the row array's last element read as a string.
        appInfo.setTag(json.optString(json.length() - 1));
        return appInfo;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected boolean isExpiredAllowed() {
        return true;
    }

    @Override
    protected String getCacheKey(Object... input) {
        // Reads the fields buildBody sets, so before any buildBody call the key uses an empty
        // category and page 0.
        return "HOT_DEPOT_ALL" + "_" + category + "_" + pageIndex + "_v26";
    }

}
