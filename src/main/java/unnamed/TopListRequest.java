/*
 * Requests a page of a ranking list and parses it into AppListResult entries. The inputs are
 * start, page size, category and an optional ListPosition. buildBody stores the ListPosition and
 * handleBody later uses it to shift where banners start, so buildBody must run before handleBody
 * on the same instance. getCacheFilePrefix lets subclasses turn on parsing filters for a single
 * reply.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用排行榜加载协议接口
 */
public class TopListRequest extends AppBannerParser {
    private ListPosition offsetInfo;

    public TopListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TOP_LIST_ALL";
    }

    @Override
    protected String getCacheKey(Object... inputs) {
        // Keyed by category alone (inputs[2]), so start and page size do not change the key.
        return getKey() + "_" + inputs[2];
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] inputs) throws JSONException {
        body.put("LIST_INDEX_SIZE", inputs[1]);

        offsetInfo = (ListPosition) inputs[3];
        if (offsetInfo == null) {
            body.put("LIST_INDEX_START", inputs[0]);
        } else {
            Logger.info("start:" + inputs[0] + ",posEnd:" + offsetInfo.getPosEnd() + ", filterOldCnt:"
                    + offsetInfo.getFilterOldCount() + ", newBannerCnt:" + offsetInfo.getNewBannerCount());
            // The start is shifted by the ListPosition. For example, start 40, posEnd 30 and
            // filterOldCount 5 give LIST_INDEX_START 15.
            int paramStart =
                    Integer.parseInt(inputs[0].toString()) - offsetInfo.getPosEnd() + offsetInfo.getFilterOldCount();
            body.put("LIST_INDEX_START", paramStart);
        }
        body.put("CATEGORY", inputs[2]);
        return body;
    }

    @Override
    protected int handleBody(int statusCode, JSONObject bodyObject, Object[] output) throws JSONException {
        // Filter keys are added before the parent parses and are cleared at the end, so they apply
        // only to this reply.
        if (getCacheFilePrefix()) {
            pendingFilterKeys.add("pos=-1");
            pendingFilterKeys.add("10");
            pendingFilterKeys.add("11");
        }
        statusCode = super.handleBody(statusCode, bodyObject, output);
        int newBannerCnt = 0;
        int filterOldCnt = 0;
        // Both counts stay 0 unless posEnd is set to something other than -1.
        if (offsetInfo != null) {
            if (offsetInfo.getPosEnd() != -1) {
                filterOldCnt = offsetInfo.getPosEnd();
            }
            if (offsetInfo.getPosEnd() != -1) {
                newBannerCnt = offsetInfo.getNewBannerCount();
            }
        }

        List cachedDatas = (List) output[1];
        // On an expired cache, the existing extras are cut to the first newBannerCnt entries and
        // copied into a new list. With no ListPosition that count is 0, so the list becomes empty.
        if (isCacheExpired(bodyObject) && cachedDatas != null) {
            cachedDatas = cachedDatas.subList(0, newBannerCnt);
            output[1] = new ArrayList<LaunchItemInfo>(cachedDatas);
        }
        int newStart = 0;
        if (offsetInfo != null) {
            // Banners parsed from this reply start after the kept old entries and new banners. For
            // example, posEnd 30 and 2 new banners give 32.
            newStart = filterOldCnt + newBannerCnt;
        }
        parseBannerList(bodyObject, output, newStart);
        // Post numbers are reported only when the fourth output is an Object[].
        if (output.length == 4 && (output[3] instanceof Object[])) {
            reportPostNum(bodyObject, (Object[]) output[3]);
        }
        pendingFilterKeys.clear();// 清除所有过滤选项
        return statusCode;
    }

    protected boolean getCacheFilePrefix() {
        return false;
    }

    @Override
    public boolean isMoreBanner() {
        return true;
    }

    @Override
    protected AppInfo parseDefaultAppInfo(JSONArray espAppItemInfo) throws JSONException {
        AppInfo appInfo = parseAppInfoOf(espAppItemInfo, AppInfo.class);
        // The rank is the last element of the item array.
        int rank = espAppItemInfo.optInt(espAppItemInfo.length() - 1);
        appInfo.setRank(rank);
        return appInfo;
    }

    @Override
    protected BaseModel parseItem(JSONArray espAppItemInfo) throws JSONException {
        // Each item becomes a type-2 result wrapping a single AppInfo, which filterAndFill reads
        // through getAppInfos().get(0).
        AppListResult result = new AppListResult();
        result.setType(2);
        List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
        AppInfo appInfo = (AppInfo) super.parseItem(espAppItemInfo);
        appInfos.add(appInfo);
        result.setAppInfos(appInfos);
        return result;
    }

    @Override
    protected boolean shouldPrefetch() {
        return true;
    }
}
