/*
 * Loads the recommend-install page: a title block and groups of apps, with apps that are already
 * installed or downloading dropped or replaced. handleBody fills the four strings in input[0] and
 * the group list in input[1], swaps in alternatives fetched once per group through
 * RecommendInstallDepot, and trims groups to their display limit when filtering. When enabled and
 * not filtering, it rewrites DATA and META_DATA in the response to match the kept groups, and
 * cacheResponse saves that response instead of the raw data.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.RecommendInstallInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendInstall extends BaseRequest {

    /**
     * Replacement candidates per group total (the CID value), fetched at most once per group for
     * the lifetime of this instance.
     */
    private Map<Integer, List<RecommendInstallInfo>> groupCache;
    /**
     * When false, no replacements are fetched and the response is not rewritten before caching.
     */
    private boolean enabled;
    /**
     * Set in the constructor and cleared by handleBody unless COLUMN_NUM is 3; it switches the
     * installed check, replacement, trimming and rewriting.
     */
    private boolean filter;
    /**
     * Response of the last 200 status, possibly rewritten; cacheResponse stores it.
     */
    private JSONObject lastResponse;

    private RecommendInstallDepot depot;

    public RecommendInstall(Context context, boolean filter) {
        super(context);
        groupCache = new HashMap<Integer, List<RecommendInstallInfo>>();
        enabled = true;
        this.filter = filter;
        depot = new RecommendInstallDepot(this.context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getKey() {
        return "RECOMMEND_INSTALL";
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
    protected JSONObject buildBody(JSONObject obj, Object[] input) throws JSONException {
        return obj;
    }

    public String getCacheFilePrefix() {
        return getCacheKey();
    }

    @Override
    protected String getCacheKey(Object... input) {
        // Filtered and unfiltered instances cache apart, the key ending in _true or _false; since
        // handleBody can clear filter, a key built afterwards may differ from the one built
        // before.
        return super.getCacheKey(input) + "_" + filter;
    }

    /**
     * Prefetches an image keyed by its URL's hash code: GIFs with text use the movie loader and a
     * forced fetch when not yet loaded, other images use the sized drawable cache; empty strings
     * are skipped.
     */
    private void cacheIcon(String icon) {
        if (!StringUtils2.isEmpty((CharSequence) icon)) {
            String iconKey = String.valueOf(icon.hashCode());
            if (ImageUtils.isGifFile("" + icon) && ImageUtils.hasText(icon)) {
                Object cached = ImageLoader3.loadMovie(context, iconKey);
                if (cached == null) {
                    ImageLoader3.fetchDrawableForced(context, iconKey, icon, false, ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD, true);
                }
            } else {
                Object iconDrawable = ImageLoader3
                        .loadDrawableWithSize(context, iconKey, false, ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
                if (iconDrawable == null) {
                    ImageLoader3.fetchDrawableCached(context, iconKey, icon, false,
                            ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
                }
            }
        }
    }

    @Override
    protected int handleBody(int status, JSONObject response, Object[] input) throws JSONException {

        if (status == 200) {
            lastResponse = response;

            String[] values = (String[]) input[0];
            values[0] = response.optString("TITLE");
            values[1] = response.optString("INTRUDUCTION");
            values[2] = response.optString("TIP");
            // values must have at least four slots; the column count defaults to 3.
            values[3] = String.valueOf(response.optInt("COLUMN_NUM", 3));

            if (filter) {
                // Filtering stays on only for a three-column layout, and once cleared it stays off
                // for later responses on this instance.
                filter = "3".equals(values[3]);
            }

            AppPreferenceStore.getInstance(context).setRecommendInstallDisplayInterval(response.optLong("DISPLAY_INTERVAL", 0));

            List<RecommendInstallGroup> list = (List<RecommendInstallGroup>) input[1];
            list.clear();
            List<JSONObject> groupData = new ArrayList<JSONObject>();
            JSONArray dataArr = response.getJSONArray("DATA");
            for (int i = 0; i < dataArr.length(); i++) {
                final RecommendInstallGroup group = new RecommendInstallGroup();

                JSONObject dataObj = dataArr.getJSONObject(i);
                String parentGroup = dataObj.optString("PARENT_GROUP");
                group.setParentGroup(parentGroup);
                int cid = dataObj.optInt("CID");
                group.setTotal(cid);

                JSONArray pageInfoArray = dataObj.optJSONArray("PAGE_INFO");
                // Needs more than two entries; missing later slots give empty strings, and a
                // missing limit gives Integer.MAX_VALUE, which the trimming check below can never
                // reach.
                if (pageInfoArray != null && pageInfoArray.length() > 2) {
                    String background = pageInfoArray.optString(0);
                    group.setBackground(background);

                    try {
                        // An unparsable color string falls back to #1aad19.
                        int color = Color.parseColor(pageInfoArray.optString(1, "#1aad19"));
                        group.setColor(color);
                    } catch (Exception e) {
                        Logger.logException(e);
                        group.setColor(Color.parseColor("#1aad19"));
                    }

                    String btnLeft = pageInfoArray.optString(2);
                    group.setLeftButton(btnLeft);
                    String btnRight = pageInfoArray.optString(3);
                    group.setRightButton(btnRight);
                    String jumpurl = pageInfoArray.optString(4);
                    group.setJumpUrl(jumpurl);
                    int operationId = pageInfoArray.optInt(5, Integer.MAX_VALUE);
                    group.setDisplayLimit(operationId);
                    // Icons are fetched on a background task so parsing continues; group is final
                    // so the anonymous Runnable can read it.
                    TaskRunner.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            cacheIcon(group.getBackground());
                            cacheIcon(group.getLeftButton());
                            cacheIcon(group.getRightButton());
                        }
                    });
                }

                JSONArray apparray = dataObj.getJSONArray("CHILD_GROUP");
                List<RecommendInstallInfo> items = group.getItems();
                List<RecommendInstallInfo> validList = new ArrayList<RecommendInstallInfo>();

                for (int j = 0; j < apparray.length(); j++) {
                    JSONArray array = apparray.getJSONArray(j);

                    RecommendInstallInfo appinfo = parseRecommend(array);
                    items.add(appinfo);
                    // validList keeps every parsed row in server order for the metadata registered
                    // next, even after items is filtered or trimmed.
                    validList.add(appinfo);
                }

                putGlobalListMeta("RECOMMEND_INSTALL", validList, new String[] { "DATA", String.valueOf(i), "CHILD_GROUP" });

                int filterType = dataObj.optInt("FILTER");
                if (filterType == 1) {
                    // FILTER equal to 1 enables installed-app removal or replacement for this
                    // group only.
                    filterInstalled(group, items);
                }
                
                // 过滤展示数量大于当前后台配置展示数量的App
                int limitCount = group.getDisplayLimit();
                // Keeps the first limitCount items; e.g. with 7 items and a limit of 4, items 4 to
                // 6 are removed.
                if (filter && items.size() >= limitCount && limitCount >= 0) {
                    List<RecommendInstallInfo> invalidList = new ArrayList<RecommendInstallInfo>(
                            items.subList(limitCount, items.size()));
                    items.removeAll(invalidList);
                }

                // Groups left empty are dropped, and groupData stays index-aligned with list for
                // the rewrite below.
                if (items.size() > 0) {
                    list.add(group);
                    groupData.add(dataObj);
                }
            }
            applyGlobalMeta("RECOMMEND_INSTALL", response);

            // The rewrite makes the cached response hold the groups after filtering; each item
            // gets its position and checked flag appended, matching the last two slots that
            // parseRecommend reads.
            if (enabled && !filter) {
                JSONArray groupArr = new JSONArray();
                JSONArray metaArr = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    BaseItemList<RecommendInstallInfo> group = list.get(i);
                    JSONObject json = new JSONObject();
                    json.put("PARENT_GROUP", group.getKey());
                    json.put("CID", group.getTotal());
                    json.putOpt("PAGE_INFO", groupData.get(i).opt("PAGE_INFO"));
                    json.putOpt("FILTER", groupData.get(i).opt("FILTER"));
                    JSONArray array = new JSONArray();
                    List<RecommendInstallInfo> items = group.getItems();
                    for (int j = 0; j < items.size(); j++) {
                        RecommendInstallInfo item = items.get(j);
                        JSONArray itemJson = AppBannerParser.toJsonArray(item);
                        itemJson.put(item.getPosition());
                        itemJson.put(item.isChecked() ? 1 : 0);
                        array.put(itemJson);
                        // Only items whose isReady is true get a META_DATA entry, keyed by
                        // joinKeys over DATA, i, CHILD_GROUP and j with ':' as separator.
                        if (item.isReady()) {
                            JSONArray itemMeta = new JSONArray();
                            itemMeta.put(joinKeys(":", new String[] { "DATA", String.valueOf(i), "CHILD_GROUP",
                                    String.valueOf(j) }));
                            itemMeta.put(item.getName()).put(item.getUrl()).put(item.getDescription());
                            metaArr.put(itemMeta);
                        }
                    }
                    json.put("CHILD_GROUP", array);
                    groupArr.put(json);
                }
                // lastResponse is this same object, so the cache gets the rewritten form.
                response.remove("DATA");
                response.remove("META_DATA");
                response.put("DATA", groupArr);
                response.put("META_DATA", metaArr);
            }
        }

        return status;
    }

    @Override
    protected void cacheResponse(int status, String data) {
        // Ignores data and saves lastResponse instead; nothing is saved when no 200 response has
        // been handled.
        if (lastResponse != null) {
            createCacheStore(input).save(getElapsedTime(), getExpiredInterval(), lastResponse.toString());
        }
    }

    /**
     * Walks items and, for each app already installed (any version when filtering, else same or
     * newer) or with a download record, puts a replacement at the same position or removes it. The
     * index steps back after a removal so the next item is not skipped.
     */
    private void filterInstalled(RecommendInstallGroup group, List<RecommendInstallInfo> items) {
        for (int i = 0; i < items.size(); i++) {
            RecommendInstallInfo item = items.get(i);
            boolean sameName;
            if (filter) {
                sameName = AppManager.getInstance(context).hasInstalled(item.getPackageName());
            } else {
                sameName = AppManager.getInstance(context).isVersionMatchOrNewer(item.getPackageName(), item.getVersionCode(), true);
            }
            boolean installing = AppDownloadManager.getInstance(context).getDownloadInfo(item.getAppId()) != null;

            if (sameName || installing) {
                // Level 0 becomes the depot's start index.
                RecommendInstallInfo result = findReplacement(group, item.getPackageName(), 0);
                if (result == null) {
                    items.remove(i);
                    i--;
                } else {
                    Logger.debug("RecommendInstall filter replace " + item.getAppName() + " to " + result.getAppName());
                    result.setPosition(item.getPosition());
                    items.set(i, result);
                }
            }
        }
    }

    /**
     * Fills common fields from the row, then reads position from the second to last slot and the
     * checked flag from the last, where 1 or a missing value means checked. A JSONException is
     * logged and the partly filled object is returned.
     */
    private RecommendInstallInfo parseRecommend(JSONArray array) {

        RecommendInstallInfo appInfo = new RecommendInstallInfo();
        try {
            AppBannerParser.fillAppInfo(array, appInfo) ;
            appInfo.setPosition(array.optInt(array.length() - 2));
            appInfo.setChecked(array.optInt(array.length() - 1, 1) == 1);
            Logger.verbose(array.optInt(array.length() - 1, 1) + "----" + appInfo.isChecked()) ;

        } catch (JSONException e) {
            Logger.logException(e);
        }
        return appInfo;

    }

    /**
     * Returns the first cached candidate that differs from the app being replaced, is not yet in
     * the group, is not installed at the same or newer version and has no download record; null
     * when disabled, filtering or nothing fits. The first call per group requests 10 apps from the
     * depot and stores the list before sending, so even an empty result is never fetched again.
     */
    private RecommendInstallInfo findReplacement(BaseItemList<RecommendInstallInfo> group, String nameId, int level) {
        if (enabled && !filter) {
            List<RecommendInstallInfo> apps = null;
            if (groupCache.containsKey(group.getTotal())) {
                apps = groupCache.get(group.getTotal());
            } else {
                apps = new ArrayList<RecommendInstallInfo>();
                groupCache.put(group.getTotal(), apps);

                depot.setInput(group.getTotal(), level, 10);
                depot.setOutput(apps).send();
            }

            if (apps != null && apps.size() > 0) {
                for (int i = 0; i < apps.size(); i++) {
                    RecommendInstallInfo item = apps.get(i);
                    boolean sameVersion = AppManager.getInstance(context).isVersionMatchOrNewer(item.getPackageName(), item.getVersionCode(), true);
                    boolean installing = AppDownloadManager.getInstance(context).getDownloadInfo(item.getAppId()) != null;
                    if (!nameId.equals(item.getPackageName()) && isAbsent(group.getItems(), item.getPackageName()) && !sameVersion && !installing) {
                        return apps.get(i);
                    }
                }
            }
        }

        return null;
    }

    private boolean isAbsent(List<RecommendInstallInfo> list, String nameId) {
        for (RecommendInstallInfo rii : list) {
            if (rii.getPackageName().equals(nameId)) {
                return false;
            }
        }
        return true;
    }

}
