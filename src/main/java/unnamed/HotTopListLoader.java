/*
 * Loads a hot ranking list in up to two stages and hands the results to a listener. loadTopList
 * sends a banner loader together with a recommendation request. When that fails or yields fewer
 * than four entries, loadLocalFallback builds a second HotTopListLoader that sends a full list
 * request, the same recommendation request and, for a positive count, a depot request for
 * replacement apps. Each loader receives its per-request results in onResult, which makes later
 * results wait until the banner stage has reported and then forwards merged lists to the callback.
 * filterAndFill drops installed apps and backfills from the depot, continuing in fillAsync when
 * the depot runs short, and the fillMode field cancels any fill whose mode no longer matches.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 热门排行榜加载器
 */
public class HotTopListLoader extends BatchRequest implements BaseRequest.Listener {
    /**
     * Category code. Its last character picks the recommendation request in loadTopList, and it is
     * part of the cache key.
     */
    private String category;// 分类
    private BaseRequest.Listener callback;// 回调
    /**
     * Loader built by loadLocalFallback for the second stage. onResult pushes firstLoaded, hasData
     * and fillMode into it.
     */
    private HotTopListLoader subLoader;// 第二阶段加载
    /**
     * Extras gathered for the second stage: ads (when the banner stage had data) plus the caller's
     * extras. It serves as the list request's second output and is trimmed back to only the new
     * entries afterwards.
     */
    private List<LaunchItemInfo> extraItems = new ArrayList<LaunchItemInfo>();
    /**
     * Output list of the recommendation request. Its contents are copied into the caller's banner
     * list.
     */
    private List<AppSearchInfo> banners = new ArrayList<AppSearchInfo>();
    private boolean filterInstalled = false;// 是否过滤已安装应用
    /**
     * Current fill generation. A filterAndFill or fillAsync started with a different mode returns
     * early once it sees this value change. onResult sets it to 2 before each delivery.
     */
    private int fillMode = 1;
    /**
     * Page size for the list request and part of the cache key. It is set to 20 when the caller
     * passes a count of zero or less.
     */
    private int count = 0;
    /**
     * Part of the cache key, so the two stages keep separate entries.
     */
    private int stage = 1; // 1 表示第一阶段，2 表示第二阶段
    /**
     * Volatile so that the wait loop in onResult observes a write made by another thread.
     * loadTopList sets it to true when no cached result exists, so later results then do not wait.
     */
    private volatile boolean firstLoaded = false; //第一个协议是否已经加载完成了
    /**
     * Copied into the sub-loader, where it decides whether ads join the second stage's extras.
     */
    private boolean hasData = false;  //第一个协议是否已经加载返回到数据了

    @Override
    public AtomicInteger getCounter() {
        // Delegates to the first combined request, so combine must have run before this is called.
        // In loadTopList that request is the banner loader.
        return ((BaseRequest) input[0]).getCounter();
    }

    public void setCallback(BaseRequest.Listener callback) {
        this.callback = callback;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setFirstLoaded(boolean firstLoaded) {
        this.firstLoaded = firstLoaded;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setFilterInstalled(boolean filterInstalled) {
        this.filterInstalled = filterInstalled;
    }


    public HotTopListLoader(Context context) {
        super(context);
    }

    /**
     * Runs the first stage and, if needed, the second, filling the caller's lists and returning
     * the final status code. The builder receives a comma-separated trace with five fields. They
     * are whether the fallback ran, the data count, the extra count (before merging for the
     * fallback, after merging otherwise), the fallback flag again and the banner loader's elapsed
     * time, for example "false,6,2,false,350".
     */
    public int loadTopList(List<AppListResult> dataList, List<LaunchItemInfo> extraList, List<LaunchItemInfo> ads,
            List<AppSearchInfo> banners, String category, String version, final int count, Object[] tasks,
            StringBuilder builder) {
        this.category = category;
        RecommendNewRequest recommendNewRequest = null;
        // Only the suffixes 0 and 1 create a recommendation request. It writes into this.banners
        // rather than the caller's list, and those entries are copied over later.
        if (this.category.endsWith("0")) {
            recommendNewRequest = new GameRecommendRequest(context);
        } else if (this.category.endsWith("1")) {
            recommendNewRequest = new AppListRequestAlt(context);
        }
        recommendNewRequest.setPath(version);
        recommendNewRequest.setInput().setOutput(this.banners);
        // This loader receives its own per-request results in onResult.
        setListener(this);// 设置回调

        final HotBannerLoader loader = new HotBannerLoader(context);
        // Start 0 and size 4 match the threshold of four data items checked after send.
        loader.setInput(0, 4, this.category, null).setOutput(dataList, extraList, ads, tasks);
        // The banner loader must stay first. getCounter reads input[0], and onResult tells the
        // stages apart by objects[0].
        combine(loader, recommendNewRequest).setOutput(loader, recommendNewRequest);

        // If no cached result exists, firstLoaded starts true, so a later-stage result in onResult
        // does not wait for the banner stage.
        firstLoaded = !createCacheStore(input).isAvailable();

        int statusCode = send();
        // Records whether the first stage produced any data or extras. The fallback uses it to
        // decide cache-prefix filtering and where the second stage's ads go.
        boolean enableList = dataList.size() > 0 || extraList.size() > 0;
        // The fallback runs when the combined send fails, when the banner loader fails, or when
        // fewer than four data items arrived. For example, three items with status 200 give stage
        // 2 and a trace that begins "true,3,".
        if (statusCode == 200) {
            if (loader.getStatusCode() == 200) {
                if (dataList.size() < 4) {
                    stage = 2;
                    builder.append(true);
                    builder.append(",");
                    builder.append(dataList.size());
                    builder.append(",");
                    builder.append(extraList.size());
                    statusCode = loadLocalFallback(dataList, extraList, ads, banners, category, version, count, tasks,
                            recommendNewRequest, enableList);
                    builder.append(",");
                    builder.append(true);
                } else {
                    builder.append(false);
                    builder.append(",");
                    builder.append(dataList.size());
                    // The first stage is enough here. Its extras and the banners from the
                    // recommendation request are merged, and a placeholder is marked when nothing
                    // arrived or when banners exist.
                    if (extraItems != null) {
                        extraList.addAll(extraItems);
                    }
                    if (this.banners != null) {
                        banners.addAll(this.banners);
                    }
                    markPlaceholder(banners, extraList, !enableList);

                    builder.append(",");
                    builder.append(extraList.size());
                    builder.append(",");
                    builder.append(false);
                }
            } else {
                builder.append(true);
                builder.append(",");
                builder.append(dataList.size());
                stage = 2;
                builder.append(",");
                builder.append(extraList.size());
                statusCode = loadLocalFallback(dataList, extraList, ads, banners, category, version, count, tasks,
                        recommendNewRequest, enableList);
                builder.append(",");
                builder.append(true);
            }
        } else {
            builder.append(true);
            builder.append(",");
            builder.append(dataList.size());
            stage = 2;
            builder.append(",");
            builder.append(extraList.size());
            statusCode = loadLocalFallback(dataList, extraList, ads, banners, category, version, count, tasks,
                    recommendNewRequest, enableList);
            builder.append(",");
            builder.append(true);
        }
        // The elapsed time comes from the banner loader alone and does not include the fallback.
        builder.append(",");
        builder.append(loader.getElapsedTime());
        Logger.info(builder.toString());
        return statusCode;
    }

    /**
     * 刷新列表
     */
    public BaseRequest fetchList(List<AppListResult> dataList, List<LaunchItemInfo> extraList, final String category,
            String version, final int count, ListPosition offsetInfo, int start) {
        // Refresh path. It sends one list request, plus a depot request when count is positive,
        // through this loader. The filtered result is appended to dataList, and the loader itself
        // is returned.
        LinkedList<AppListResult> destList = new LinkedList<AppListResult>();
        LinkedList<AppListResult> depotList = new LinkedList<AppListResult>();
        // Returning true here makes TopListRequest.handleBody add its filter keys for this
        // refresh.
        TopListRequest listRequest = new TopListRequest(context) {
            @Override
            protected boolean getCacheFilePrefix() {
                return true;
            }
        };
        listRequest.setPath(version);
        DepotAppLoader depotLoader = null;
        // With a positive count, installed apps are filtered and backfilled from the first ten
        // depot items. Otherwise there is no filtering and the page size is 20.
        if (count > 0) {
            depotLoader = new DepotAppLoader(context) {
                @Override
                protected BaseModel parseItem(JSONArray array) throws JSONException {
                    // Items are parsed through the list request, which sits at input[0] after the
                    // combine below, so each item becomes a type-2 AppListResult.
                    return ((TopListRequest) HotTopListLoader.this.input[0]).parseItem(array);
                }
            };
            depotLoader.setPath(version);
            depotLoader.setInput(0, 10, category).setOutput(depotList);
            filterInstalled = true;
            this.count = count;
        } else {
            filterInstalled = false;
            this.count = 20;
        }
        // The fourth output is an Object[], so TopListRequest.handleBody also calls reportPostNum.
        // The third output is a throwaway list.
        listRequest.setInput(start, count > 0 ? count : 20, category, offsetInfo).setOutput(destList, extraList,
                new ArrayList<LaunchItemInfo>(), new Object[2]);

        if (depotLoader != null) {
            combine(listRequest, depotLoader).setOutput(listRequest, depotLoader);
        } else {
            combine(listRequest).setOutput(listRequest);
        }

        // Any stored cache entry for this combination is deleted before sending.
        BaseRequest.CacheEntry cacheStore = createCacheStore(input);
        if (cacheStore.isAvailable()) {
            cacheStore.delete();
        }
        send();
        // Mode 1 matches the default fillMode. After a delivery through onResult sets fillMode to
        // 2, a mode-1 fill returns its input without filtering.
        if (filterInstalled) {
            dataList.addAll(filterAndFill(destList, depotList, 1, null));
        } else if (destList != null) {
            dataList.addAll(destList);
        }
        return this;
    }

    /**
     * 第二阶段加载
     */
    private int loadLocalFallback(List<AppListResult> dataList, List<LaunchItemInfo> extraList,
            List<LaunchItemInfo> ads, List<AppSearchInfo> banners, final String category, String version,
            final int count, Object[] tasks, RecommendNewRequest recommendNewRequest, final boolean enableList) {
        // Second stage. It builds a sub-loader that sends a list request, the first stage's
        // recommendation request and optionally a depot request. It then merges the sub-loader's
        // data, banners and new extras into the caller's lists and returns the sub-loader's
        // status. enableBanner is measured before any second-stage data is added.
        boolean enableBanner = dataList.size() > 0 || extraList.size() > 0;

        // With no first-stage data, the first eligible extra is marked now.
        markPlaceholder(banners, extraList, !enableBanner);

        final LinkedList<AppListResult> destList = new LinkedList<AppListResult>();
        final LinkedList<AppListResult> depotList = new LinkedList<AppListResult>();
        final List<LaunchItemInfo> items = new ArrayList<LaunchItemInfo>();

        TopListRequest listRequest = new TopListRequest(context) {
            @Override
            protected boolean getCacheFilePrefix() {
                // Filter keys are added during parsing only when the first stage returned data or
                // extras.
                return enableList;
            }

            @Override
            protected boolean isReplaceMode() {
                return false;
            }
        };
        listRequest.setPath(version);
        DepotAppLoader depotLoader = null;

        // Stage is 2 in every caller, so the sub-loader's cache key differs from the first
        // stage's. The sub-loader is its own listener and forwards to the same callback.
        subLoader = new HotTopListLoader(context);
        subLoader.setStage(stage);
        subLoader.setCategory(this.category);
        subLoader.setCount(count);
        subLoader.setListener(subLoader);
        subLoader.setFirstLoaded(firstLoaded);
        subLoader.setHasData(hasData);

        if (count > 0) {
            depotLoader = new DepotAppLoader(context) {
                @Override
                protected BaseModel parseItem(JSONArray array) throws JSONException {
                    // The sub-loader's input[0] is read at parse time, after setRequests below
                    // has put listRequest there.
                    return ((TopListRequest) HotTopListLoader.this.subLoader.input[0]).parseItem(array);
                }
            };
            depotLoader.setPath(version);
            depotLoader.setInput(0, 10, category).setOutput(depotList);
            filterInstalled = true;
            this.count = count;
        } else {
            filterInstalled = false;
            this.count = 20;
        }
        // The sub-loader runs the filtering in its onResult, so it needs the same flag.
        subLoader.setFilterInstalled(filterInstalled);

        // Ads join the extras only when the banner stage reported data. extraItems also takes the
        // caller's extras so that they can be subtracted again after the send.
        if (hasData) {
            this.extraItems.addAll(ads);
        }
        this.extraItems.addAll(extraList);
        // Starts at 0 with the page size chosen above. The third output, items, collects entries
        // that become ads when the first stage was empty.
        listRequest.setInput(0, this.count, category, null).setOutput(destList, this.extraItems, items, tasks);
        subLoader.setCallback(callback);

        // Without a recommendation request, nothing is combined into the sub-loader before send.
        if (recommendNewRequest != null) {
            if (depotLoader != null) {
                subLoader.combine(listRequest, recommendNewRequest, depotLoader).setOutput(listRequest,
                        recommendNewRequest, depotLoader);
            } else {
                subLoader.combine(listRequest, recommendNewRequest).setOutput(listRequest, recommendNewRequest);
            }
        }

        int statusCode = subLoader.send();
        if (filterInstalled) {
            // Filtering uses the sub-loader, so its fillMode (which onResult may set to 2) governs
            // cancellation, and any fillAsync result goes to the callback passed to it.
            dataList.addAll(subLoader.filterAndFill(destList, depotList, 1, null));
        } else if (destList != null) {
            dataList.addAll(destList);
        }
        if (this.banners != null) {
            banners.addAll(this.banners);
        }

        // If the first stage had data, the ads added above are removed again. Otherwise the items
        // output is handed to the caller as ads.
        if (enableList) {
            this.extraItems.removeAll(ads);
        } else {
            ads.addAll(items);
        }
        // Removing the caller's extras leaves only the entries the second stage added. They are
        // marked and appended, so entries already in extraList are not appended twice.
        this.extraItems.removeAll(extraList);
        if (this.extraItems != null) {
            markPlaceholder(banners, this.extraItems, enableBanner);
            extraList.addAll(this.extraItems);
        }
        return statusCode;
    }

    /**
     * 把第一条类型不为 10、11 且位置为 -1 的条目位置置为 0
     */
    private void markPlaceholder(List<AppSearchInfo> banners, List<LaunchItemInfo> adverts, boolean usingCached) {
        // Acts only when usingCached is true or banners is non-empty. The level field, not the
        // position, is compared with -1, and at most one item, the first match, gets position 0.
        // Example: types 10, 3 and 5 with levels -1, 0 and -1 set position 0 on the third item.
        if (usingCached || (banners != null && banners.size() > 0)) {
            for (int i = 0; i < adverts.size(); i++) {
                LaunchItemInfo item = adverts.get(i);
                if (item.getType() != 10 && item.getType() != 11) {
                    if (item.getLevel() == -1) {
                        item.setPosition(0);
                        break;
                    }
                }
            }
        }
    }

    /**
     *过滤已安装应用，并用补充列表回填
     */
    private List<AppListResult> filterAndFill(List<AppListResult> dataList, LinkedList<AppListResult> depotList, int mode,
            List<AppListResult> novelList) {
        // Returns a new list without installed apps, or dataList itself once fillMode stops
        // matching mode. Null or empty input yields an empty list, and entries that are not app
        // results are skipped without being copied. An app is removed only when its flags have bit
        // 2 and an equal or newer version is installed. Each removal is backfilled from the front
        // of depotList at insertPos, which is the size of dest right after the last item with flag
        // bit 1, or 0 if there is none.
        List<AppListResult> dest = new LinkedList<AppListResult>();
        if (dataList != null && dataList.size() > 0) {
            int insertPos = 0;
            int filterCnt = 0;

            for (int i = 0; i < dataList.size(); i++) {
                AppListResult src = dataList.get(i);
                if (!AppListResult.isAppResult(src)) {
                    continue;
                }

                AppInfo appInfo = src.getAppInfos().get(0);
                if (fillMode != mode) {
                    Logger.warn("Cancel local fill operation! mFillMode " + fillMode + ",mode " + mode);
                    return dataList;
                }
                if ((appInfo.getFlags() & 2) > 0
                        && AppManager.getInstance(context).isVersionMatchOrNewer(appInfo.getPackageName(),
                                appInfo.getVersionCode(), true)) {
                    filterCnt++;
                    Logger.debug("filter intalled with " + appInfo.getName());
                } else {
                    dest.add(src);
                }
                if ((appInfo.getFlags() & 1) > 0) {
                    insertPos = dest.size();
                }
            }
            // Example: five apps where the second has flag bit 1 and the fourth is installed with
            // bit 2 give a dest of four, insertPos 2 and filterCnt 1. One depot app then goes to
            // index 2.
            Logger.debug("filter insertPos " + insertPos + ",filterCnt " + filterCnt);
            int remaining = filterCnt;
            for (int i = filterCnt; i > 0; --i) {
                boolean accepted = false;
                // Depot entries are consumed as they are examined. Entries that are not apps, are
                // installed or are already in dest are dropped. An empty depot ends the loop with
                // some removals left unfilled.
                while (depotList.size() > 0) {
                    if (fillMode != mode) {
                        Logger.warn("Cancel local fill operation! mFillMode " + fillMode + ",mode " + mode);
                        return dataList;
                    }
                    AppListResult fill = depotList.removeFirst();
                    if (!AppListResult.isAppResult(fill)) {
                        continue;
                    }
                    AppInfo adInfo = fill.getAppInfos().get(0);
                    if (!AppManager.getInstance(context).isVersionMatchOrNewer(adInfo.getPackageName(),
                            adInfo.getVersionCode(), true)
                            && !dest.contains(fill)) {
                        Logger.debug("filter fill depot app " + adInfo.getName() + ",at insertPos " + insertPos);
                        dest.add(insertPos, fill);
                        remaining--;
                        accepted = true;
                        insertPos++;
                        break;
                    }
                }
                if (!accepted) {
                    break;
                }
            }
            // Leftover removals are passed to fillAsync along with the current insertPos. Its
            // result reaches the callback, not this method's caller.
            if (remaining != 0) {
                fillAsync(new LinkedList<AppListResult>(dest), remaining, insertPos, mode, novelList);
            }
        }
        dataList = dest;
        return dataList;
    }

    /**
     * 异步加载补充列表，补足未回填的数量
     */
    private void fillAsync(final List<AppListResult> dest, final int remaining, final int insertPos, final int mode,
            final List<AppListResult> novelList) {
        // Runs the backfill on TaskRunner, paging through the depot ten items at a time. Pages
        // start at 10 and go up to at most 100, skipping the page at start 0 that the other depot
        // requests in this class ask for.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                int pos = insertPos;
                LinkedList<AppListResult> depotItems = new LinkedList<AppListResult>();
                if (fillMode != mode) {
                    Logger.warn("Cancel local fill operation! mFillMode " + fillMode + ",mode " + mode);
                    return;
                }
                int filled = 0;
                int fillCount = remaining;
                DepotAppLoader depotLoader = null;
                int start = 0;
                int offset = 10;
                // The loop stops on an error code, on an empty page, when all removals are filled,
                // on a page shorter than ten, or when fillMode changes. A fillMode change also
                // skips the callback.
                while (filled < 10) {
                    start += offset;
                    filled += 1;
                    depotLoader = new DepotAppLoader(context) {
                        @Override
                        protected BaseModel parseItem(JSONArray array) throws JSONException {
                            return ((TopListRequest) HotTopListLoader.this.input[0]).parseItem(array);
                        }
                    };
                    // Every page reuses depotItems, and entries rejected from it are removed as
                    // they are examined.
                    int code = depotLoader.setInput(start, 10, category).setOutput(depotItems).send();

                    int size = depotItems.size();
                    if (BaseRequest.isErrorCode(code)) {
                        break;// 请求出错
                    } else if (size == 0) {
                        break;// 没有补充数据了
                    } else {
                        for (int i = fillCount; i > 0; --i) {
                            boolean accepted = false;
                            while (depotItems.size() > 0) {
                                AppListResult fill = depotItems.removeFirst();
                                if (!AppListResult.isAppResult(fill)) {
                                    continue;
                                }
                                AppInfo adInfo = fill.getAppInfos().get(0);
                                if (!AppManager.getInstance(context).isVersionMatchOrNewer(
                                        adInfo.getPackageName(), adInfo.getVersionCode(), true)
                                        && !dest.contains(fill)) {
                                    Logger.debug("async filter fill depot app " + adInfo.getName()
                                            + ",at insertPos " + pos);
                                    // These inserts land in a copy of the list filterAndFill
                                    // returned.
                                    dest.add(pos, fill);
                                    accepted = true;
                                    fillCount--;
                                    pos++;
                                    break;
                                }
                            }
                            if (!accepted) {
                                break;
                            }
                        }
                    }
                    if (fillCount == 0) {
                        break;// 补数量够了
                    }
                    if (size < 10) {
                        break;
                    }
                    if (fillMode != mode) {
                        Logger.warn("Cancel local fill operation! mFillMode " + fillMode + ",mode "
                                + mode);
                        return;
                    }
                }

                // novelList entries, when given, are put in front in their order. Every call in
                // this class passes null for novelList. The callback gets status 200, the filled
                // list and the last depot loader.
                if (callback != null) {
                    if (novelList != null) {
                        int p = 0;
                        for (AppListResult novel : novelList) {
                            dest.add(p, novel);
                            p++;
                        }
                    }
                    callback.onResult(200, dest, depotLoader);
                }
            }
        });
    }

    @Override
    protected String getCacheKey(Object... inputs) {
        // Example: category "x1", count 20 and stage 2 give HOT_TOP_LIST_x1_v26_COUNT_20_2, so
        // stages and page sizes keep separate entries.
        return "HOT_TOP_LIST_" + category + "_v26_COUNT_" + count + "_" + stage;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onResult(int statusCode, Object... objects) {
        // Receives the combined results, with objects[0] as the request that produced them.
        // Nothing is delivered without a callback.
        Logger.info("statusCode:" + statusCode);
        if (callback == null) {
            return;
        }
        if (objects == null) {
            return;
        }
        Object request = objects[0];
        // A failed banner stage still counts as finished, so results that are waiting are
        // released.
        if (request instanceof HotBannerLoader) {
            if (isErrorCode(statusCode)) {
                firstLoaded = true;
                if (subLoader != null) {
                    subLoader.setFirstLoaded(firstLoaded);
                }
            }
        }
        if (!(request instanceof HotBannerLoader)) {
            // Results from any other request sleep in 100 ms steps until the banner stage has
            // reported. Exceptions during the sleep are ignored, and the loop keeps waiting.
            while (!firstLoaded) {
                try {
                    Logger.info("wait first protocol!");
                    Thread.sleep(100L); //第一个协议未有结果返回
                } catch (Exception e) {
                }
            }
        }
        // Error results are dropped after the wait, so nothing reaches the callback for them.
        if (isErrorCode(statusCode)) {
            return;
        } else {
            LinkedList<AppListResult> dataList = new LinkedList<AppListResult>();
            LinkedList<AppListResult> depotList = new LinkedList<AppListResult>();
            List<AppSearchInfo> banners = new ArrayList<AppSearchInfo>();
            List<LaunchItemInfo> adverts = new ArrayList<LaunchItemInfo>();
            List<LaunchItemInfo> citizens = new ArrayList<LaunchItemInfo>();
            if (objects.length > 0) {
                Object res = objects[0];
                if (res instanceof TopListRequest) {
                    Object[] output = ((TopListRequest) res).getOutput();
                    // The lists are read only when the output array has at least three slots.
                    if (output != null && output.length > 2) {
                        if (output[0] instanceof List) {
                            dataList.addAll((List<AppListResult>) output[0]);
                        }
                        if (output[1] instanceof List) {
                            adverts.addAll((List<LaunchItemInfo>) output[1]);
                        }
                        if (output[2] instanceof List) {
                            citizens.addAll((List<LaunchItemInfo>) output[2]);
                        }
                    }
                } else if (res instanceof HotBannerLoader) { //热门
                    Object[] output = ((HotBannerLoader) res).getOutput();
                    // Banner data is used only when the banner loader reports 200, and hasData is
                    // recomputed from it. firstLoaded is set either way.
                    if (((HotBannerLoader) res).getStatusCode() == 200) {
                        if (output != null && output.length > 2) {
                            if (output[0] instanceof List) {
                                dataList.addAll((List<AppListResult>) output[0]);
                            }
                            if (output[1] instanceof List) {
                                adverts.addAll((List<LaunchItemInfo>) output[1]);
                            }
                            if (output[2] instanceof List) {
                                citizens.addAll((List<LaunchItemInfo>) output[2]);
                            }
                        }
                        hasData = dataList.size() > 0 || adverts.size() > 0;
                    }
                    firstLoaded = true;
                    if (subLoader != null) {
                        subLoader.setHasData(hasData);
                        subLoader.setFirstLoaded(firstLoaded);
                    }
                }
                // objects[1] contributes banners only when it is a recommendation request.
                if (objects.length > 1) { //推荐
                    Object rep = objects[1];
                    if (rep instanceof RecommendNewRequest) {
                        Object[] output = ((RecommendNewRequest) rep).getOutput();
                        if (output != null && output.length > 0) {
                            if (output[0] instanceof List<?>) {
                                banners.addAll((List<AppSearchInfo>) output[0]);
                            }
                        }
                    }
                }
                // objects[2] is read only as a depot loader, so the depot list is filled only when
                // three requests were combined.
                if (objects.length > 2) {
                    Object rep = objects[2];
                    if (rep instanceof DepotAppLoader) {
                        Object[] output = ((DepotAppLoader) rep).getOutput();
                        if (output != null && output.length > 0) {
                            if (output[0] instanceof List<?>) {
                                depotList.addAll((List<AppListResult>) output[0]);
                            }
                        }
                    }
                }
                Logger.info("mFilterInstalled :" + filterInstalled + "====" + (request instanceof HotBannerLoader));
                // Every delivery moves fillMode to 2, which stops fills started in mode 1. The
                // sub-loader is told only after a banner result.
                fillMode = 2;
                if (subLoader != null && (request instanceof HotBannerLoader)) {
                    subLoader.setFillMode(fillMode);
                }
                List<AppListResult> novels = dataList;
                // Filtering runs only for non-banner results. Banner data is passed through as is.
                if (!(request instanceof HotBannerLoader)) {
                    if (filterInstalled) {
                        novels = filterAndFill(dataList, depotList, 2, null);
                    }
                }

                // For banner results, a placeholder is marked when the stage has no data. For any
                // other request the expression is true whether or not hasData is set.
                markPlaceholder(banners, adverts, request instanceof HotBannerLoader ? !hasData
                        : hasData ? hasData : !hasData);
                // The callback receives the filtered data, adverts, banners, citizens and the
                // originating request.
                callback.onResult(statusCode, novels, adverts, banners, citizens, request);
            }
        }
    }
}
