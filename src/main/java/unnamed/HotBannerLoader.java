/*
 * Requests a page of banner rows for a category and parses each row into an AppListResult. While
 * handling the body it parses banners, runs the parent's handling, and then updates the adapter
 * captured from input[3] in buildBody. The adapter's more-flag comes from the result code and item
 * count, and its extra count is either reset or accumulated.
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

public class HotBannerLoader extends AppBannerParser {
    private HeaderListAdapter adapter;

    public HotBannerLoader(Context context) {
        super(context);
    }

    @Override
    public boolean isMoreBanner() {
        return true;
    }

    @Override
    public String getKey() {
        return "HOT_APP_BANNERS";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input is start index, size, category and adapter; the first three are written into the
        // given body, which is returned as the request body.
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        body.put("CATEGORY", input[2]);
        adapter = (HeaderListAdapter) input[3];
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject bodyJson, Object[] input) throws JSONException {
        parseBanner(bodyJson, input);
        int result = super.handleBody(code, bodyJson, input);
        // reportPostNum runs only when input has a fourth element that is an Object[].
        if (input.length > 3 && input[3] instanceof Object[]) {
            Object[] codeAndRealDownload = (Object[]) input[3];
            reportPostNum(bodyJson,codeAndRealDownload);
        }
        if (adapter != null) {
            List<?> items = (List<?>) input[0];
            if (result == 200) {
                // Only a 200 result with 4 or more items clears the more-flag; fewer items, or any
                // other code, sets it.
                if (items.size() < 4) {
                    adapter.setHasMoreFlag(true);
                } else {
                    adapter.setHasMoreFlag(false);
                }
            } else if (result == 204) {
                adapter.setHasMoreFlag(true);
            } else {
                adapter.setHasMoreFlag(true);
            }
            int allCount = 0;
            // The count restarts when the cache is expired and the request began at index 0, which
            // also zeroes the filtered count and source type. Otherwise items add to the running
            // total: 8 already counted plus 5 items gives 13.
            if (isCacheExpired(bodyJson) && this.input != null && this.input.length > 0
                    && ((Integer) this.input[0]).intValue() == 0) {
                allCount = items.size();// 设置全部条数
                adapter.setExtraCount(allCount);
                adapter.setFilteredAppCount(0);
                adapter.setSourceType(0);
            } else {
                allCount = adapter.getExtraCount();
                allCount = items.size() + allCount;
                adapter.setExtraCount(allCount);
            }
        }
        return result;
    }

    @Override
    protected BaseModel parseItem(JSONArray json) throws JSONException {
        AppListResult result = null;
        // Row layout: title, update flag (1 turns on update filtering), app array, remark, ready
        // flag (1 means ready); a null or empty row gives null.
        if (json != null && json.length() > 0) {
            result = new AppListResult();
            result.setType(1);
            result.setTitle(json.optString(0));
            boolean hasUpdate = json.optInt(1) == 1;
            JSONArray srcList = json.optJSONArray(2);
            List<AppInfo> apps = new ArrayList<AppInfo>();
            List<AppInfo> appsUpdate = new ArrayList<AppInfo>();
            if (srcList != null) {
                JSONArray temp;
                for (int i = 0; i < srcList.length(); i++) {
                    temp = srcList.optJSONArray(i);
                    AppInfo app = parseAppInfo(temp);
                    if (app != null) {
                        boolean flag = false;
                        // Only when the update flag is 1 are apps with an available update left
                        // out of items. dataItems always keeps every parsed app.
                        if (hasUpdate) {
                            flag = AppManager.getInstance(context).hasUpdateFor(app.getPackageName(), app.getVersionCode(), true);
                        }
                        if (!flag) {
                            apps.add(app);
                        }
                        appsUpdate.add(app);
                    }
                }
            }
            result.setItems(apps);
            result.setOriginalApps(appsUpdate);
            result.setRemark(json.optString(3));
            // 解析跳转
            if (!StringUtils2.isEmpty(result.getRemark())
                    && !LaunchManager.getInstance().isLaunchHidden(context, result.getLaunchInfo())) {
                result.setLaunchDesc(result.getLaunchInfo().getDesc());
            } else {
                result.setLaunchInfo(null);
            }
            result.setReady(json.optInt(4) == 1);
            // Every parsed row starts invisible.
            result.setVisible(false);
        }
        return result;
    }

}
