/*
 * Fetches recommendation entries and parses them into AppSearchInfo items. On a 200 reply,
 * handleBody clears the caller's list in params[0] and refills it through parseRecommendList. That
 * method accepts the reply only when its KEY equals getKey(), so each subclass checks its own key.
 * parseLaunchCommonBanner reads one entry whose layout depends on the type at index 0, and
 * toJsonArray writes an entry back in the same slot order. Caching and prefetch are both off.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendNewRequest extends AppBannerParser {

    public RecommendNewRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_RECOMMEND_NEW";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        // Only 200 is handled; other codes leave params[0] as it was, and a 200 reply must carry a
        // body because parsing calls getString on it.
        switch (resCode) {
            case 200:
                List<AppSearchInfo> uaInfoGroup = (List<AppSearchInfo>) params[0];
                uaInfoGroup.clear();
                parseRecommendList(uaInfoGroup, resBody);
                break;
        }
        return resCode;
    }


    /**
     * Returns false only on JSONException; entries are collected in a separate Vector first, so a
     * failure midway adds none of them to the caller's list.
     */
    private boolean parseRecommendList(List<AppSearchInfo> uaInfoGroup, JSONObject resBody) {
        boolean success = true;
        Vector<AppSearchInfo> hotInfoGroup = new Vector<AppSearchInfo>();
        try {
            String key = resBody.getString("KEY");
            // A reply for a different key adds nothing and still returns true.
            if (!StringUtils2.isEmpty(key) && getKey().equals(key)) {
                String data = resBody.getString("DATA");
                if (!StringUtils2.isEmpty(data)) {
                    JSONArray arr = new JSONArray(data);
                    int len = arr.length();
                    List<AppSearchInfo> searchInfos = new ArrayList<AppSearchInfo>(len);
                    for (int j = 0; j < len; j++) {
                        JSONArray jsonArray = arr.getJSONArray(j);
                        AppSearchInfo searchResult = parseLaunchCommonBanner(jsonArray);
                        // Type 10 entries whose launch is hidden are left out of the caller's list
                        // but stay in searchInfos.
                        if(searchResult.getType() == 10) {
                            if(!LaunchManager.getInstance().isLaunchHidden(context, searchResult.getLaunchInfo()))
                                hotInfoGroup.add(searchResult);
                        } else {
                            hotInfoGroup.add(searchResult);
                        }
                        searchInfos.add(searchResult);
                    }
                    // The metadata covers every parsed entry, hidden ones included, so its
                    // positions line up with the DATA rows.
                    putListMeta(searchInfos, "DATA");
                }
            }
            if (uaInfoGroup != null) {
                uaInfoGroup.addAll(hotInfoGroup);
            }
        } catch (JSONException e) {
            Logger.logError("Subject ERROR!", e.fillInStackTrace());
            success = false;
        }
        return success;
    }

    /**
     * 解析单条推荐数据
     */
    public static AppSearchInfo parseLaunchCommonBanner(JSONArray jsonArray) throws JSONException {
        // Type 10 reads summary, start time, pinyin, name, search key and subtitle from slots 1–6.
        // Other types read title, pinyin, package, start time and extra text from slots 1–5. Type
        // 1 then reads an app array at 6 and summary, search key and subtitle at 7–9; type 2 reads
        // those three at 6–8; any other type reads a count at 6 and the three at 7–9.
        AppSearchInfo itemInfo = new AppSearchInfo();
        int type = jsonArray.optInt(0);
        itemInfo.setType(type);

        if(type == 10) {
            String summary = jsonArray.optString(1);
            // Empty strings are not set, so the field keeps the default of the new AppSearchInfo.
            if (!StringUtils2.isEmpty(summary))
                itemInfo.setSummary(summary);
            itemInfo.setStartTime(jsonArray.optLong(2));
            itemInfo.setPinyinName(jsonArray.optString(3));
            itemInfo.setName(jsonArray.optString(4));
            itemInfo.setSearchKey(jsonArray.optString(5));
            itemInfo.setSubtitle(jsonArray.optString(6));
        } else {
            itemInfo.setTitle(jsonArray.optString(1));

            String pinyinName = jsonArray.optString(2);
            if (!StringUtils2.isEmpty(pinyinName))
                itemInfo.setPinyinName(pinyinName);

            String packageName = jsonArray.optString(3);
            if (!StringUtils2.isEmpty(packageName))
                itemInfo.setPackageName(packageName);

            itemInfo.setStartTime(jsonArray.optLong(4));

            itemInfo.buildExtraInfo(jsonArray.optString(5));

            if (type == 1) {
                JSONArray jsonAry = jsonArray.optJSONArray(6);
                // A type 1 entry without an app array leaves appInfo unset.
                if (jsonAry != null) {
                    AppInfo appInfo = AppBannerParser.parseAppInfoOf(jsonAry, AppInfo.class);
                    itemInfo.setAppInfo(appInfo);
                }
                itemInfo.setSummary(jsonArray.optString(7));
                itemInfo.setSearchKey(jsonArray.optString(8));
                itemInfo.setSubtitle(jsonArray.optString(9));
            } else if (type == 2) {
                itemInfo.setSummary(jsonArray.optString(6));
                itemInfo.setSearchKey(jsonArray.optString(7));
                itemInfo.setSubtitle(jsonArray.optString(8));
            } else {
                itemInfo.setCount(jsonArray.optInt(6));
                itemInfo.setSummary(jsonArray.optString(7));
                itemInfo.setSearchKey(jsonArray.optString(8));
                itemInfo.setSubtitle(jsonArray.optString(9));
            }
        }
        return itemInfo;
    }

    /**
     * 将单条推荐数据转为JSONArray
     */
    public static JSONArray toJsonArray(AppSearchInfo bannerInfo) throws JSONException {
        // Type 10 writes only summary, start time, pinyin and getName3() after the type, and no
        // type writes a subtitle, so slots that parseLaunchCommonBanner reads beyond those come
        // back as "" or 0.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(bannerInfo.getType());

        int type = bannerInfo.getType();

        if(type == 10) {
            jsonArray.put(bannerInfo.getSummary())
                    .put(bannerInfo.getStartTime())
                    .put(bannerInfo.getPinyinName())
                    .put(bannerInfo.getName3());
        } else {
            //指定数据顺序,构造JsonArray
            jsonArray.put(bannerInfo.getTitle())
                    .put(bannerInfo.getPinyinName())
                    .put(bannerInfo.getPackageName())
                    .put(bannerInfo.getStartTime())
                    .put(bannerInfo.getExtraInfo());

            // Type 1 writes the app array before summary, type 2 writes only summary, and others
            // write a count first. The search key always comes last.
            if (type == 1)
                jsonArray.put(AppBannerParser.toJsonArray(bannerInfo.getAppInfo()))
                        .put(bannerInfo.getSummary());
            else if (type == 2)
                jsonArray.put(bannerInfo.getSummary());
            else
                jsonArray.put(bannerInfo.getCount())
                        .put(bannerInfo.getSummary());
            // The search key lands at index 8 for type 1 and for types other than 1 and 2, and at
            // index 7 for type 2, which matches the slots the parser reads.
            jsonArray.put(bannerInfo.getSearchKey());
        }
        return jsonArray;
    }

    @Override
    protected boolean isCacheable() {
        // Turns caching off for this request and its subclasses; prefetch is turned off below as
        // well.
        return false;
    }

    @Override
    protected boolean shouldPrefetch() {
        return false;
    }
}
