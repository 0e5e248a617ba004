package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class FeaturedTabPage extends CooperateStats {

    public boolean layoutReady;//弹出消失功能的布局创建完毕的标志
    private MainActivity activity;

    PopBannerView dockController;

    private List<DynamicTabInfo> tabInfos;

    private boolean viewCreated;

    // all items
    private InterceptTouchGridView gridView;
    private InterceptListView listView;

    // adapters
    private FeatureAdapter gridAdapter;
    private FeaturedListAdapter listAdapter;
    private FeaturedGiftAdapter recommendAdapter;

    // data and navigation
    private List<AppInfo> appList = new ArrayList<AppInfo>(40);
    private List<LaunchItemInfo> feedList = new ArrayList<LaunchItemInfo>();
    private AppListInfo featuredItem = null;
    /**
     * This list and appList, feedList and recommendList are only cleared and refilled, never
     * reassigned. The adapters and the page controller keep references to these same list objects.
     */
    private List<AppSearchInfo> blocks = new ArrayList<AppSearchInfo>(3);

    private FeatureListView pageController;

    private View headerView;
    /**
     * Shared by reference with HomeBatchRecommender. Its current value is read when the list
     * adapter is built and on each feed callback.
     */
    private AtomicBoolean autoRefresh = new AtomicBoolean(true);

    //添加精品推荐处理
    private int pageType = 0;         /*首页模块类型*/
    private List<ListEntry> recommendList = new ArrayList<ListEntry>();
    /**
     * Both counters are shared by reference with FeaturedAppListTask and FeaturedGiftAdapter.
     * Callbacks overwrite their values rather than replacing them.
     */
    private AtomicInteger requestCount = new AtomicInteger(0);
    private AtomicInteger responseCount = new AtomicInteger(0);

    // global settings
    private static final int[] TAB_TITLE_IDS = {R.string.tab_featured};


    public FeaturedTabPage(MainActivity activity, boolean hasHeader) {
        super(activity, hasHeader);
        setTabBarVisibility(View.GONE);
        this.activity = activity;
        //更新首页模块类型
        PrefsCache prefCache = PrefsCache.getInstance(activity);
        // Read only here. A changed preference applies to a new instance, not to this one.
        pageType = prefCache.getDoubleHomeColumn();
    }

    private AbsListView getFeaturedView() {
        // The grid takes precedence. Returns null until createFeaturedView has built a view.
        return gridView != null ? gridView : listView != null ? listView
                : null;
    }

    @Override
    public int getPageCount() {
        // One page only; tabInfos and TAB_TITLE_IDS each hold one entry, so position must be 0.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getActivity().getResString(TAB_TITLE_IDS[position]);
    }


    @Override
    protected void layoutTabBar() {
        //把ViewPager从父节点去掉
        ViewGroup parentLayout = (ViewGroup) getViewPager().getParent();
        // A view can have only one parent, so the ViewPager must be detached before it is handed
        // to the dock controller.
        if (parentLayout != null) {
            parentLayout.removeView(getViewPager());
        }

        dockController = new PopBannerView(getActivity());
        //加入到框架中
        dockController.setContentView(getViewPager());

        // The pinned GIF view starts invisible. onInterceptTouchEvent depends on it existing and
        // being shown.
        pageViews[0] = new GifImageView(getActivity());
        addInterceptorView(pageViews[0]);
        dockController.showGifView(pageViews[0], View.INVISIBLE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(dockController, lp);

    }


    private boolean dataLoaded = false;

    /**
     * pageType 1 and 2 load through HomeBatchRecommender; any other value loads through
     * FeaturedAppListTask. Lists are cleared first so results are not appended to stale data.
     * dataLoaded is set only on 200. Other non-error codes still return true.
     */
    private boolean loadData() {

        boolean r = false;

        if ((pageType == 2) || (pageType == 1)) {
            blocks.clear();
            appList.clear();
            feedList.clear();

            ListCacheCallback listener = new ListCacheCallback();
            HomeBatchRecommender featuredtask = new HomeBatchRecommender(getActivity(), pageType, autoRefresh);
            featuredtask.setListener(listener);
            Object[] rpParams = new Object[2];
            int ret = featuredtask.loadRecommend(blocks, appList, feedList, getPath(), rpParams);
            // Runs whatever the result code, so an empty appList can be passed after a failed
            // load.
            if (AppPreferenceStore.getInstance(getActivity()).isDownNoContentUseHomeCommend()) {
                AppDownloadManager.getInstance(getActivity()).setUpdateList(appList);
            }
            handleFeedList(feedList);
            if (200 == ret) {
                setRpParams(rpParams);
                dataLoaded = true;
                r = true;
            } else {
                r = !BaseRequest.isErrorCode(ret);
            }

        } else {
            blocks.clear();
            recommendList.clear();
            feedList.clear();
            pendingFeeds.clear();
            GridCacheCallback listener = new GridCacheCallback();
            FeaturedAppListTask featuredAppListTask = new FeaturedAppListTask(getActivity());
            featuredAppListTask.setListener(listener);
            int ret = featuredAppListTask.loadFeatured(blocks, recommendList, requestCount, responseCount, feedList, pendingFeeds, getPath());
            // In this mode the featured item comes from pendingFeeds, not feedList.
            handleFeedList(pendingFeeds);
            if (200 == ret) {
                dataLoaded = true;
                r = true;
            } else {
                r = !BaseRequest.isErrorCode(ret);
            }
        }

        return r;

    }

    @Override
    protected void createPager() {
        tabInfos = new ArrayList<DynamicTabInfo>();
        DynamicTabInfo tabInfo = new DynamicTabInfo();
        tabInfo.setType(0);
        tabInfo.setStyle(1);
        tabInfo.setTitle(getActivity().getResString(TAB_TITLE_IDS[0]));
        tabInfos.add(tabInfo);

        super.createPager();
    }

    /**
     * Loads data synchronously on the first long click and retries on each later one until a 200
     * arrives. For type 0 the result is whether data has loaded; other types always return true.
     */
    @Override
    public boolean loadPage(int position, View view) {
        DynamicTabInfo tabInfo = tabInfos.get(position);
        boolean r = true;
        if (!dataLoaded) {
            loadData();
        }
        switch (tabInfo.getType()) {
            case 0:
                r = dataLoaded;
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * Takes the first non-null entry with level 10 or 11 as the featured item, casts it to
     * AppListInfo and removes it from the given list, so that list is changed in place.
     * featuredItem is reset first, so a list with no match, or an empty one, leaves it null.
     * onIdle runs in every case.
     */
    private void handleFeedList(List<LaunchItemInfo> list) {
        featuredItem = null;
        for (int i = 0; i < list.size(); i++) {
            LaunchItemInfo info = list.get(i);
            if (info != null && (info.getLevel() == 10 || info.getLevel() == 11)) {
                featuredItem = (AppListInfo) info;
                if (list.size() > i) {
                    list.remove(i);
                }
                break;
            }
        }
        AppManager.getInstance((Context) getActivity()).onIdle();
    }

    /**
     * Cache callback for the gift mode (pageType not 1 or 2). Expected data: [0] entry list, [1]
     * request count, [2] response count, [3] feed list, [4] pending feeds. Lists are copied on the
     * calling thread and applied on the UI thread.
     */
    class GridCacheCallback implements BaseRequest.Listener {
        @Override
        public void onStart() {
            // Pause updates
            if (recommendAdapter != null) {
                recommendAdapter.pauseLoading();
            }
        }

        @Override
        public void onResult(int returnCode, Object... data) {
            Logger.c("[onCacheRefreshed] with RecommendCache");
            if (data != null) {
                final MarketBaseActivity activity = getActivity();
                if (activity != null && data.length >= 1) {
                    // data[0] must be a non-null list, or the copy throws.
                    final List<ListEntry> cached = new ArrayList<ListEntry>(
                            (List<ListEntry>) data[0]);
                    activity.runOnUi(new Runnable() {
                        public void run() {
                            recommendList.clear();
                            if (cached.size() > 0)
                                recommendList.addAll(cached);
                            if (recommendAdapter != null)
                                recommendAdapter.setItems(recommendList);
                        }
                    });

                    if (data.length > 1 && data[1] != null && data[1] instanceof AtomicInteger) {
                        // The counter value is copied now. The UI runnable reads requestCount
                        // later and can see a newer value.
                        requestCount.set(((AtomicInteger) data[1]).get());
                        activity.runOnUi(new Runnable() {
                            public void run() {
                                if (recommendAdapter != null)
                                    recommendAdapter.setLoadedCount(requestCount.get());
                            }
                        });
                    }
                    if (data.length > 2 && data[2] != null && data[2] instanceof AtomicInteger) {
                        responseCount.set(((AtomicInteger) data[2]).get());
                        activity.runOnUi(new Runnable() {
                            public void run() {
                                // Passes the shared counter object itself, not a snapshot of its
                                // value.
                                if (recommendAdapter != null)
                                    recommendAdapter.setResponseCount(responseCount);
                            }
                        });
                    }
                    // Both feed lists must be present (data length 5 or more). Only this path
                    // resumes the adapter that onStart paused.
                    if (data.length > 4 && data[3] != null && data[3] instanceof List && data[4] != null && data[4] instanceof List) {
                        final List<LaunchItemInfo> feeds = new ArrayList<LaunchItemInfo>((List<LaunchItemInfo>) data[3]);
                        final List<LaunchItemInfo> pfeeds = new ArrayList<LaunchItemInfo>((List<LaunchItemInfo>) data[4]);
                        activity.runOnUi(new Runnable() {
                            public void run() {
                                feedList.clear();
                                feedList.addAll(feeds);
                                // The featured item is taken from the copy of data[4]; feedList
                                // keeps every entry of data[3].
                                handleFeedList(pfeeds);
                                if (recommendAdapter != null) {
                                    recommendAdapter.setBanners(feedList);
                                    attachRecommendAdapter();
                                    recommendAdapter.resumeLoading();
                                }
                            }
                        });
                    }
                    if (data.length < 6) {

                    }
                }
            }
        }
    }

    class ListCacheCallback implements BaseRequest.Listener {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int returnCode, Object... data) {
            Logger.c("[onCacheRefreshed] with RecommendCache");
            if (data != null) {
                final MarketBaseActivity activity = getActivity();
                if (activity != null && data.length >= 1) {
                    final List<AppInfo> cached = new ArrayList<AppInfo>((List<AppInfo>) data[0]);
                    activity.runOnUi(new Runnable() {
                        public void run() {
                            appList.clear();
                            if (cached.size() > 0)
                                appList.addAll(cached);
                            if (gridAdapter != null) {
                                gridAdapter.setAppList(appList);
                            }
                            if (listAdapter != null) {
                                listAdapter.setItems(appList);
                            }
                        }
                    });

                    if (data.length >= 2 && data[1] != null) {
                        if (data[1] instanceof List<?>) {
                            final List<LaunchItemInfo> feeds = new ArrayList<LaunchItemInfo>((List<LaunchItemInfo>) data[1]);
                            activity.runOnUi(new Runnable() {
                                public void run() {
                                    feedList.clear();
                                    feedList.addAll(feeds);
                                    // The featured item is pulled out of feedList before the
                                    // adapters get it. featuredItem is therefore set before
                                    // attachGridAdapter or attachListAdapter passes it to
                                    // setFilter.
                                    handleFeedList(feedList);
                                    if (gridAdapter != null) {
                                        gridAdapter.setFeatures(feedList);
                                        attachGridAdapter();
                                    }
                                    if (listAdapter != null) {
                                        listAdapter.setBanners(feedList);
                                        listAdapter.setLoadingEnabled(autoRefresh.get());
                                        attachListAdapter();
                                    }
                                }
                            });
                        }
                        // data[2] is read when the runnable runs on the UI thread, not copied
                        // here. It must be a non-null list of AppSearchInfo.
                        if (data.length >= 3) {
                            activity.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    blocks.clear();
                                    blocks.addAll((List<AppSearchInfo>) data[2]);
                                }
                            });

                        }

                    }
                }
            }
        }
    }


    class FeaturedListAdapter extends HeaderAppListAdapter {

        /**
         * Filled by FeaturedRequest through setOutput. Read only after a 200 result.
         */
        private AtomicInteger responseCounter = new AtomicInteger();
        /**
         * Set by the first 200 response and never cleared. Until then, canLoadMore forces hasMore
         * to true and addBanners repositions the banners.
         */
        private boolean responded = false;
        /**
         * Passed to every request, so it carries over between pages.
         */
        private List<String> seenKeys = new ArrayList<>();
        /**
         * One-shot flag: set by a refresh click and used by the next request only, which then
         * clears it.
         */
        private boolean addExtraPath = false;

        public FeaturedListAdapter(
                MarketBaseActivity activity,
                List<AppInfo> reference, List<LaunchItemInfo> bannerReference,
                ListView view, BaseChannelView pageGroup, int adType) {
            super(activity, reference, bannerReference, view, FeaturedTabPage.this.pageController, pageGroup, adType);
            setCanLoadMore(true);
            setLoadedCount(0);
            seenKeys.clear();
        }

        public boolean hasFixedHeader() {
            return true;
        }

        public void setLoadingEnabled(boolean autoRefresh) {
            if (autoRefresh) {
                resumeLoading();
            } else {
                pauseLoading();
            }
        }

        @Override
        protected int loadPage(int previousSize, int pageSize) {
            Logger.c("Req onLoadMore before  item count:" + previousSize + " total RespCount：" + getLoadedCount() + " requestSize:" + pageSize);
            List<AppInfo> items = new Vector<AppInfo>(pageSize);
            List<LaunchItemInfo> banners = new Vector<LaunchItemInfo>();
            int resultCode = requestPage(items, banners, getCurrentLoadedCount(), pageSize);
            int responseCount = getResponseCount(resultCode);

            int added = 0;
            if (responseCount > 0) {
                loadedCount = sumCount(loadedCount, responseCount);
                added = appendData(items);
                addBanners(banners, 0);
                Logger.c("Rsp onLoadMore after total RespCount " + getLoadedCount() + ",responseSize " + responseCount
                        + " realsize after filter invalidate " + (items.size() + banners.size()));
            } else {
                Logger.c("Rsp onLoadMore after total RespCount " + getLoadedCount() + " responseSize:" + responseCount + ",no data or error");
            }
            setCanLoadMore(reachedTarget(responseCount, pageSize));

            // Check error
            if (!isErrorCode(resultCode)) {
                setLoadingEnabled(true);
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setCanLoadMore(true);
                        setRefreshVisible(true);
                        setSpinnerVisible(false);
                    }
                });
            }

            return added;
        }

        /**
         * Only 200 yields a count. Every other code returns 0 and leaves responded unchanged.
         */
        protected int getResponseCount(int resultCode) {
            int count = 0;
            if (resultCode == 200) {
                responded = true;
                count = responseCounter.get();
            }
            return count;
        }

        @Override
        public boolean canLoadMore() {
            if (!responded) {
                setCanLoadMore(true);
            }
            return super.canLoadMore();
        }


        @Override
        protected void updateLoadedCount(List<? extends AppInfo> appInfos) {
            setCanLoadMore(true);
        }

        /** The featured list adds no extra info to its request, as the other lists' loadData don't. */
        private Object getExtraInfo() {
            return null;
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> items, List<LaunchItemInfo> banners, int previousSize, int pageSize) {
            FeaturedRequest request = new FeaturedRequest(context);
            request.setExtraInfo(getExtraInfo());
            if (addExtraPath) {
                request.setPath(FeaturedTabPage.this.getPath() + ",1114134");
                addExtraPath = false;
            } else {
                request.setPath(FeaturedTabPage.this.getPath());
            }
            request.setInput(previousSize, pageSize).setOutput(items, banners, responseCounter, seenKeys);
            return request;
        }

        @Override
        protected void onRefreshClick() {
            addExtraPath = true;
            super.onRefreshClick();
        }

        @Override
        protected int appendData(List<? extends AppInfo> result) {
            int count = 0;
            if (result != null && result.size() > 0) {
                dataItems.addAll(result);
                count += result.size();
            }
            return count;
        }

        @Override
        protected void addBanners(List<LaunchItemInfo> result, int where) {
            if (result != null && result.size() > 0) {
                if (bannerItems == null) {
                    bannerItems = new CopyOnWriteArrayList<LaunchItemInfo>();
                }
                bannerItems.addAll(result);
                if (bannerItems.size() > 0 && !responded) {
                    refreshBannerPositions(bannerItems, 0, false);
                }
            }
        }

        @Override
        protected int getClickSourceId() {
            return 1114113;
        }

        @Override
        protected int getExtraViewType(int itemType) {
            // Item types other than 0, 5 and 8 map to 0.
            int viewType = 0;
            switch (itemType) {
                case 0:
                    viewType = 1114114;
                    break;
                case 5:
                    viewType = 1114115;
                    break;
                case 8:
                    viewType = 1114116;
                    break;
            }
            return viewType;
        }

        @Override
        public int getItemStats(int position, int viewType) {
            // View types 0 to 4 are mapped here; any other type goes to the superclass.
            switch (viewType) {
                case 0:
                    return 1114123;
                case 1:
                    return 1114124;
                case 2:
                    return 1114125;
                case 3:
                    return 1114126;
                case 4:
                    return 1114127;
                default:
                    return super.getItemStats(position, viewType);
            }
        }

        @Override
        public int getTopPadding() {
            return 1114123;
        }

        @Override
        public int getStatsForPosition(int position) {
            return 1114128;
        }

        @Override
        public int getListPadding() {
            return 1114130;
        }
    }


    /**
     * Returns null without an activity or for a tab type other than 0. The rp params are set only
     * by a load that returned 200.
     */
    @Override
    public View getExtraView(int position) {
        if (getActivity() == null) {
            return null;
        }
        View pageLayout = null;
        DynamicTabInfo tabInfo = tabInfos.get(position);
        switch (tabInfo.getType()) {
            case 0:
                pageLayout = MarketBaseActivity.createExtraLayout(getActivity(), getRpParams());
                break;
        }
        return pageLayout;
    }

    /**
     * Builds the views once, on first request. pageType 2 yields the grid; any other value yields
     * the list.
     */
    @Override
    public View createPageView(int position) {
        if (getActivity() == null) {
            return null;
        }
        if (!viewCreated) {
            createFeaturedView();
        }
        View pageLayout = null;
        DynamicTabInfo tabInfo = tabInfos.get(position);
        switch (tabInfo.getType()) {
            case 0:
                if (pageType == 2) {
                    pageLayout = gridView;
                } else {
                    pageLayout = listView;
                }
                break;
        }
        return pageLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only while the GIF view is shown and docked and the touch falls inside it.
        return pageViews != null && pageViews.length > 0 && pageViews[0] != null
                && pageViews[0].isShown() && DrawableUtils.isTouchInside(ev, pageViews[0])
                && dockController.getGifViewStatus() == PopBannerView.AnimState.Dock;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dockController != null ? dockController.handleTouch(ev) : super.onTouchEvent(ev);
    }

    @Override
    public void onPageClosed(int position) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onPageLoaded(false);
        }
        refreshTabAt(position);
    }

    @Override
    public void onPageDocked(int position, boolean byUser) {

        super.onPageDocked(position, byUser);

        refreshTabAt(position);

        if (position != 0) {
            activity.dismissUninstallTip();
        }

    }


    @Override
    public void onViewCreated(View ui) {

        layoutReady = true;
        if (ui != null && ui.getViewTreeObserver() != null) {
            // Runs on every global layout pass, and only while this activity is on top. Each run
            // that passes the preference check schedules another delayed tip.
            ui.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (activity != null) {
                        activity.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.getTopActivity() == activity) {
                                    updateLayout();
                                }
                            }
                        });
                    }

                }
            });
        }

    }


    /**
     * The tip is posted 3000 ms later, only when isMainTipShown returns true. hostActivity must be
     * a MainActivity.
     */
    public void updateLayout() {
        // 延迟3秒显示首页提示
        if (AppPreferenceStore.getInstance(activity).isMainTipShown()) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.showUninstallTip();
                    }
                }
            }, 3000);
        }

    }


    /**
     * 刷新指定的Tab。
     */
    private void refreshTabAt(int position) {
        // 如果positon不在范围内，return
        if (tabInfos == null || position < 0 || position >= tabInfos.size()) {
            return;
        }
        if (tabInfos.get(position).getType() != 0) { // 如果不精品推荐，return
            return;
        }
        // Only the first non-null adapter is reset. createFeaturedView builds just one adapter per
        // pageType.
        if (gridAdapter != null) {
            resetGridAdapter(gridAdapter);
        } else if (listAdapter != null) {
            resetListAdapter(listAdapter);
        } else if (recommendAdapter != null) {
            resetRecommendAdapter(recommendAdapter);
        }
    }

    /**
     * Notifies only when the enabled state actually changes.
     */
    private void resetGridAdapter(FeatureAdapter adapter) {
        if (adapter != null && adapter.isEnabled()) {
            adapter.setEnabled(false);
            getActivity().notifyAdapter(adapter);
        }
    }

    private void resetListAdapter(FeaturedListAdapter adapter) {
        if (adapter != null && adapter.isLoading()) {
            adapter.setLoading(false);
            getActivity().notifyAdapter(adapter);
        }
    }

    private void resetRecommendAdapter(FeaturedGiftAdapter adapter) {
        if (adapter != null && adapter.getCollapsed()) {
            adapter.setCollapsed(false);
            getActivity().notifyAdapter(adapter);
        }
    }

    @Override
    public void onLayoutRefresh() {
        // Refresh
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listeners are unregistered before the controller and grid references are dropped.
     */
    @Override
    public void onHostDestroy() {

        if (gridAdapter != null) {
            gridAdapter.unregisterListeners();
        }
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
        if(recommendAdapter != null){
            recommendAdapter.unregisterListeners();
        }
        if (pageController != null && pageController.getHeaderAdapter() != null) {
            pageController.getHeaderAdapter().setAutoPlay(false);
        }
        if (pageController != null) {
            pageController.onResume();
            pageController = null;
        }
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }

    }

    /**
     * Refreshes unread feedback on a TaskRunner thread. The path is captured on the calling
     * thread. A toast appears only when the count is above 0 and the cache has not changed
     * meanwhile.
     */
    private void fetchFeedback() {
        Logger.c("Fetch Feedback List");
        final String path = OpPathLabels.getPath();
        final Context appContext = getActivity().getApplicationContext();
        TaskRunner.execute(new Runnable() {
            public void run() {
                int count = 0;
                final FeedbackCache cache = FeedbackCache.getInstance(appContext);
                cache.setEnabled(false);
                // The lock is shared through FeedbackCache, so concurrent refreshes run one at a
                // time.
                synchronized (FeedbackCache.lock) {
                    count = cache.refreshUnread(path);
                    cache.setEnabled(true);
                    Logger.c("MessageThread over! ," + count + "," + cache.isEnabled());
                    final int finalCount = count;
                    // Posted while holding the lock, but it runs later on the UI thread, after the
                    // lock is released.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Post a reminder on the screen
                            if (finalCount > 0 && !cache.isChanged()) {
                                final String msg = appContext.getString(R.string.msg_dialog_content,
                                        finalCount);
                                MarketApplication.getInstance().showToastSafe(msg, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    protected boolean isTabBarStyle() {
        return false;
    }

    @Override
    public boolean keepStateAfterLoad(int position) {
        return true;
    }

    @Override
    public long getRootUiNode() {
        return 1048576L;
    }

    @Override
    protected List<DynamicTabInfo> getTabInfos() {
        return tabInfos;
    }

    @Override
    public long getPageUiNode(int position) {
        long r = 0;
        DynamicTabInfo info = tabInfos.get(position);
        switch (info.getType()) {
            case 0:
                r = 1048577L;
                break;
            default:
                break;
        }
        return r;
    }

    @Override
    public long getPageItemId(int position) {
        long r = 0;
        DynamicTabInfo info = tabInfos.get(position);
        switch (info.getType()) {
            case 0:
                r = 1114112L;
                break;
            default:
                break;
        }
        return r;
    }


    /**
     * 创建view
     */
    private View createFeaturedView() {
        // Set before building, so later calls return early. Each branch also reuses an existing
        // view. fetchFeedback runs once per built view.
        viewCreated = true;
        if (pageType == 2) {
            if (gridView == null) {
                gridView = new InterceptTouchGridView(getActivity());
                gridView.setId(R.id.id_stickynavlayout_contentview);
                gridView.setNumColumns(2);
                pageController = new FeatureListView(getActivity(), this, gridView, blocks, featuredItem, 1, true);
                gridAdapter = new FeatureAdapter(getActivity(), appList, feedList, gridView, pageController, this);
                pageController.setListener(gridAdapter);
                // Header View
                headerView = pageController.getLayout();
                gridAdapter.setHeaderView(headerView);
                gridAdapter.setScrollListener((DrawableProvider) dockController);
                gridAdapter.setLoadMoreEnabled(true);
                ItemViewFactory.notifyItemView(gridAdapter, pageController.getAdLayout());
                gridAdapter.addItemLast(pageController.getHeaderBar());
                // Attached before setAdapter, using whatever featuredItem an earlier loadData
                // found.
                attachGridAdapter();

                gridView.setBottomOverlay(getNaviBar());
                gridView.setAdapter(gridAdapter);
                gridView.setNextFocusDownId(getNaviBar().getId());
                gridAdapter.registerListeners();
                fetchFeedback();
                // Only grid mode pins the GIF view again here.
                addInterceptorView(pageViews[0]);
            }


            return gridView;
            // listview 普通模式
        } else if (pageType == 1) {
            if (listView == null) {
                listView = new InterceptListView(getActivity());
                listView.setId(R.id.id_stickynavlayout_contentview);
                pageController = new FeatureListView(getActivity(), this, listView, blocks, featuredItem, 1);
                listAdapter = new FeaturedListAdapter(getActivity(), appList, feedList, listView, this, 33);

                listAdapter.setLoadingEnabled(autoRefresh.get());

                pageController.setListener(listAdapter);

                // Header View
                headerView = pageController.getLayout();
                listAdapter.setLoadMoreEnabled(true);
                listAdapter.setScrollListener((DrawableProvider) dockController);
                listAdapter.setScrollListener(pageController);
                listAdapter.setHeaderView(headerView);
                ItemViewFactory.notifyItemView(listAdapter, pageController.getAdLayout());
                listAdapter.addItemLast(pageController.getHeaderBar());
                attachListAdapter();

                listView.setBottomOverlay(getNaviBar());
                listView.setAdapter(listAdapter);
                listView.setNextFocusDownId(getNaviBar().getId());
                listAdapter.registerListeners();

                fetchFeedback();

            }


            return listView;
            //模式的精品推荐
        } else {
            if (listView == null) {
                listView = new InterceptListView(getActivity());
                listView.setId(R.id.id_stickynavlayout_contentview);
                pageController = new FeatureListView(getActivity(), this, listView, blocks, featuredItem, 1);
                recommendAdapter = new FeaturedGiftAdapter(getActivity(), recommendList, feedList, listView, pageController,
                        this, 33, responseCount, requestCount);
                pageController.setListener(recommendAdapter);

                // Header View
                headerView = pageController.getLayout();
                recommendAdapter.setLoadMoreEnabled(true);
                recommendAdapter.setScrollListener((DrawableProvider) dockController);
                recommendAdapter.setScrollListener(pageController);
                recommendAdapter.setHeaderView(headerView);
                recommendAdapter.addItemLast(pageController.getHeaderBar());
                attachRecommendAdapter();

                listView.setBottomOverlay(getNaviBar());
                listView.setAdapter(recommendAdapter);
                listView.setNextFocusDownId(getNaviBar().getId());
                recommendAdapter.registerListeners();

                fetchFeedback();
            }


            return listView;

        }

    }

    /**
     * Null-safe before the views exist. It syncs the header filter with the current featuredItem
     * and then redraws.
     */
    private void attachGridAdapter() {
        if (pageController != null && gridAdapter != null) {
            pageController.setFilter(featuredItem);
            pageController.updateHeaderVisibility();
            getActivity().notifyAdapter(gridAdapter);
        }
    }

    private void attachListAdapter() {
        if (pageController != null && listAdapter != null) {
            pageController.setFilter(featuredItem);
            pageController.updateHeaderVisibility();
            getActivity().notifyAdapter(listAdapter);
        }
    }

    private void attachRecommendAdapter() {
        if (pageController != null && recommendAdapter != null) {
            pageController.setFilter(featuredItem);
            pageController.updateHeaderVisibility();
            getActivity().notifyAdapter(recommendAdapter);
        }
    }

    /**
     * Switching to the featured tab scrolls its view back to the top.
     */
    @Override
    public void scrollToTop(int position) {
        DynamicTabInfo tabInfo = tabInfos.get(position);
        switch (tabInfo.getType()) {
            case 0:
                if (getFeaturedView() != null) {
                    getFeaturedView().setSelection(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives feed entries in gift mode. The featured item is taken out of it.
     */
    private List<LaunchItemInfo> pendingFeeds = new ArrayList<>();
}
