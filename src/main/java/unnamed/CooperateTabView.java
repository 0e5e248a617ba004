/*
 * Builds a tabbed cooperation channel whose pages are pull-to-refresh lists. updateLayout
 * registers resultListener and calls requestPageData, which fetches the tab list together with one
 * page's content and, through initPageState, sizes the per-page arrays and picks tabIndex.
 * loadPage then fetches any other page with setTabSelected, and createPageView wraps a
 * MarketListView in a PullToRefreshView with an adapter chosen by tab type and channel type. Page
 * position is the shared key for tabs, the SparseArrays and the parallel arrays, so updateLayout
 * must succeed before pages are loaded or built. A pull reruns setTabSelected on a background task
 * and posts the results back to the views.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CooperateTabView  extends BaseTabListView
    implements PullToRefreshView.OnPullEventListener, PullToRefreshView.OnRefreshListener {

    /** View has its own onActivityResult, so this listener forwards to handleActivityResult. */
    public final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return handleActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Tab descriptors appended by requestPageData. Their count is the page count, and each index
     * is the page position used by every per-page map and array below.
     */
    private ArrayList<DynamicTabInfo> tabs = new ArrayList<DynamicTabInfo>();

    /**
     * Header items per position, stored when a fetch returns neither news nor video items;
     * attachHeaders turns them into a header.
     */
    private SparseArray<List<AppSearchInfo>> pageItems = new SparseArray<List<AppSearchInfo>>();

    /**
     * Header controller per position; the pager touch dispatcher looks up the one for the selected
     * page.
     */
    private SparseArray<AdBannerController> headerViews = new SparseArray<AdBannerController>();

    /**
     * Full banner list per position, handed to the group adapter when the page is built.
     */
    private SparseArray<List<LaunchItemInfo>> bannerLists = new SparseArray<List<LaunchItemInfo>>();

    private SparseArray<LaunchItemInfo> bannerItems = new SparseArray<LaunchItemInfo>();

    private SparseArray<RelativeLayout> headerLayouts = new SparseArray<RelativeLayout>();

    private SparseArray<RelativeLayout> bannerLayouts = new SparseArray<RelativeLayout>();

    /**
     * Banner item view per position, passed to ItemViewFactory.notifyItemView when a group page is
     * built.
     */
    private SparseArray<BaseCardItem> bannerAdapters = new SparseArray<BaseCardItem>();

    /**
     * Parallel per-page arrays, all null until initPageState sizes them to the tab count.
     */
    private ArrayList<? extends Object>[] pageData;

    private PullToRefreshView[] refreshLayouts;

    private MarketListView[] listViews;

    private ListAdapterBase[] adapters;

    /**
     * Request object that produced each page's data, handed to the section adapters built for tabs
     * that are not group tabs.
     */
    protected BaseRequest[] protocols;

    /**
     * Set once more than five tabs load, and read by isTabBarStyle.
     */
    private boolean hasMore = false;

    /**
     * Item count asked for in each request, and the starting capacity of each page's data list.
     */
    private int pageSize = 20;

    /**
     * Page whose content arrives with the first request; initPageState chooses it.
     */
    private int tabIndex = 0;

    /**
     * Last position reported undocked; handleActivityResult works on this page.
     */
    private int selectedIndex;

    public CooperateTabView(MarketBaseActivity activity, boolean showTabBar) {
        super(activity, showTabBar);
    }
    /**
     * These channel accessors return fixed values here, and they decide which request
     * requestPageData and setTabSelected build.
     */
    public int getID() { return 0; }
    public int getCooID() { return 0; }
    public String getRelativeWapName() { return null; }
    public int getRelativeWapId() { return 0; }
    public int getFirstType() { return 1; }
    public int getChannelType() { return 1; }
    /**
     * 获取页面
     */
    private boolean requestPageData() {
        ArrayList newsInfos = new ArrayList();
        ArrayList videoInfos = new ArrayList();
        List pages = new ArrayList();
        ArrayList<AppSearchInfo> appInfos = new ArrayList<AppSearchInfo>();
        ArrayList<LaunchItemInfo> bannerInfos = new ArrayList<LaunchItemInfo>();
        ArrayList blocks = new ArrayList();
        // The request fills these holders; requestPageData uses only lastTime.
        AtomicInteger updateCount = new AtomicInteger(0);
        AtomicLong lastTime = new AtomicLong(0);
        int statusCode;
        BaseRequest protocol = null;
        boolean success = true;
        // A first type of 1 asks for the channel group list, which also returns banner and block
        // data. Otherwise channel type 1 asks for news and any other value asks for video. Every
        // branch also returns the tab pages.
        if(this.getFirstType() == 1){
            CooperateChannelGroupListRequest cRequest = new CooperateChannelGroupListRequest(activity);
            cRequest.setPath(OpPathLabels.getPath());
            cRequest.setParams(1, getID(), getCooID(),0,this.pageSize,0);
            cRequest.setResults(pages, appInfos, bannerInfos, blocks, updateCount, lastTime);
            statusCode = cRequest.execute();
            protocol = cRequest;
        } else {
            if(this.getChannelType() == 1){
                CooperateNewsRequest vRequest = new CooperateNewsRequest(this.getActivity(), this.getRelativeWapName(), this.getRelativeWapId());
                vRequest.setPath(OpPathLabels.getPath());
                vRequest.setParams(getCooID(), getID(), 1, 0, this.pageSize, 0);
                vRequest.setResults(newsInfos, pages, updateCount, lastTime);
                statusCode = vRequest.execute();
                protocol = vRequest;
            } else {
                CooperateVideoRequest vRequest = new CooperateVideoRequest(this.getActivity(), this.getRelativeWapName(), this.getRelativeWapId());
                vRequest.setPath(OpPathLabels.getPath());
                vRequest.setParams(getCooID(), getID(), 1, 0, this.pageSize, 0);
                vRequest.setResults(videoInfos, pages, updateCount, lastTime);
                statusCode = vRequest.execute();
                protocol = vRequest;
            }
        }
        if(statusCode == 200) {
            if (pages.size() > 0) {
                tabs.addAll(pages);
                // Must run before the arrays below are indexed, because it creates them and sets
                // tabIndex.
                initPageState(lastTime.get());
                // The node id is the base plus tabIndex, e.g. 0x03450002 for the third tab.
                OpPathLabels.setCurrentNode(0x03450000 + tabIndex);
                protocols[tabIndex] = protocol ;
                // Whichever list came back non-empty becomes the page data. When neither news nor
                // video items arrived, the group-list outputs are stored and blocks becomes the
                // data.
                if(newsInfos.size() > 0) {
                  pageData[tabIndex] = newsInfos;
                } else if(videoInfos.size() > 0) {
                  pageData[tabIndex] = videoInfos;
                } else  {
                    pageItems.put(tabIndex, appInfos);
                    bannerItems.put(tabIndex, ItemViewFactory.takeUnassigned(bannerInfos));
                    bannerLists.put(tabIndex, bannerInfos);
                    pageData[tabIndex] = blocks;
                }
            }
            // One tab or none hides the tab bar, and more than five sets hasMore. This also runs
            // when no pages came back.
            if(tabs.size() <= 1) {
                setTabBarVisibility(View.GONE);
            } else if(tabs.size() > 5) {
                hasMore = true;
            }

        } else {
            // A non-200 status counts as success only while the network is enabled and
            // BaseRequest.isErrorCode rejects the status; the tab list stays as it was.
            success = !MarketApplication.isNetworkDisabled() && !BaseRequest.isErrorCode(statusCode);
        }
        return success;
    }

    private boolean setTabSelected(final int position,  boolean report) {
        BaseRequest params = null;
        ArrayList newsInfos = new ArrayList();
        ArrayList videoInfos = new ArrayList();
        ArrayList<AppSearchInfo> appInfos = new ArrayList<AppSearchInfo>();
        ArrayList<LaunchItemInfo> bannerInfos = new ArrayList<LaunchItemInfo>();
        ArrayList blocks = new ArrayList();
        AtomicInteger updateCount = new AtomicInteger(0);
        AtomicLong lastTime = new AtomicLong(0);
        int statusCode;
        // The key is the prefix plus the cooperation id plus the position. For example, id 12 and
        // position 3 give CooperateSubChannelGroup123, the same key saveUpdateTime writes. The
        // stored value is sent with the request.
        final long updateTime = PrefsCache.getInstance(this.getActivity()).
            getLastUpdateTimestampCommit(new StringBuilder().append("CooperateSubChannelGroup").append(getCooID()).append(String.valueOf(position)).toString());
        // Branches on this tab's own type rather than getFirstType; the pages output is null
        // because the tab list is already known.
        if(getTab(position).getType()==1){
            CooperateChannelGroupListRequest request = new CooperateChannelGroupListRequest(activity);
            request.setPath(OpPathLabels.getPath());
            request.setParams(0,getTab(position).getTabId(),getCooID(),0,this.pageSize,updateTime);
            request.setResults(null,appInfos,bannerInfos,blocks, updateCount, lastTime);
            statusCode = request.execute();
            params = request;
        } else {
            if(this.getChannelType() == 1){
                CooperateNewsRequest dayRequest = new CooperateNewsRequest(this.getActivity(), this.getRelativeWapName(), this.getRelativeWapId());
                dayRequest.setPath(OpPathLabels.getPath());
                dayRequest.setParams(getCooID(),getTab(position).getTabId(),0,0,this.pageSize,updateTime);
                dayRequest.setResults(newsInfos,null,updateCount, lastTime);
                statusCode = dayRequest.execute();
                params = dayRequest;
            } else {
                CooperateVideoRequest dayRequest = new CooperateVideoRequest(this.getActivity(), this.getRelativeWapName(), this.getRelativeWapId());
                dayRequest.setPath(OpPathLabels.getPath());
                dayRequest.setParams(getCooID(),getTab(position).getTabId(),0,0,this.pageSize,updateTime);
                dayRequest.setResults(videoInfos,null,updateCount, lastTime);
                statusCode = dayRequest.execute();
                params = dayRequest;
            }

        }
        boolean success;
        if(200 == statusCode) {
            protocols[position] = params;
            if(newsInfos.size() > 0) {
                 pageData[position] = newsInfos;
            } else if(videoInfos.size() > 0) {
                 pageData[position] = videoInfos;
            } else {
                pageItems.put(position, appInfos);
                bannerItems.put(position, ItemViewFactory.takeUnassigned(bannerInfos));
                bannerLists.put(position, bannerInfos);
                pageData[position] = blocks;
            }
            // Only pull-to-refresh passes report. It then shows a toast with the update count when
            // that count is positive, and stores the new server time and the current load time for
            // this page.
            if(report) {
                if(updateCount.get() > 0) {
                   getActivity().showToast(getActivity().getResources().getString(R.string.toast_navi_update_count, Integer.valueOf(updateCount.get())), 0);
                }
                saveUpdateTime(lastTime.get(), "" + getCooID()+position);
                saveLoadTime(System.currentTimeMillis(), "" + getCooID()+position);
            }
            success = true;
        } else {
            // Same rule as in requestPageData.
            success = !MarketApplication.isNetworkDisabled() && !BaseRequest.isErrorCode(statusCode);
        }
        return success;
    }

    /**
     * 保存更新时间
     */
    private void saveUpdateTime(long datetime,String str) {
        // Written to the Commit store that setTabSelected reads before each request.
        PrefsCache.getInstance(this.getActivity()).setLastUpdateTimestampCommit(datetime,"CooperateSubChannelGroup" + str);
    }

    /**
     * 保存刷新时间
     *
     * @param datetime ${link java.lang.System#currentTimeMillis()}
     */
    private void saveLoadTime(long datetime,String str) {
        // Written to the Cooperate store that onStateChanged reads for the pull header's label.
        PrefsCache.getInstance(this.getActivity()).setLastUpdateTimestampCooperate(datetime,"CooperateSubChannelGroup" + str);
    }

    /**
     * 定位当前标签并创建各页面的数组
     */
    private void initPageState(long lastTime) {
        // If several tabs match the configured id and first type, the last one wins, because the
        // loop does not stop at a match.
        for (int i = 0; i < tabs.size(); i++) {
            final DynamicTabInfo tab = tabs.get(i);
            if (tab.getTabId() == getID() && this.getFirstType() == tab.getType()) {
                tabIndex = i;
            }
            // Every page gets the same server time and the current load time.
            saveUpdateTime(lastTime, "" + getCooID()+i);
            saveLoadTime(System.currentTimeMillis(), "" + getCooID()+i);

        }
        // Keeps at least one slot even when there are no tabs.
        int count = Math.max(getPageCount(), 1);
        pageData = new ArrayList[count];
        listViews = new MarketListView[count];
        refreshLayouts = new PullToRefreshView[count];
        adapters = new ListAdapterBase[count];
        protocols = new BaseRequest[count];
        for (int i = 0; i < getPageCount(); i++) {
            // Each page starts as an empty list, so hasPageData stays false until a fetch stores
            // data.
            pageData[i] = new ArrayList(pageSize);
        }
    }

    private DynamicTabInfo getTab(int position) {
        // Null when position is at or past the tab count; getPageTitle turns that into a null
        // title.
        return (tabs != null && position < tabs.size()) ? tabs.get(position) : null;
    }

    @Override
    public void onHostDestroy() {
        // Only group adapters have their listeners unregistered here. The result listener is then
        // removed before the base teardown.
        if (adapters != null) {
            for (ListAdapterBase adapter : adapters) {
                if (adapter instanceof DiscoverTabPage.DiscoverGroupAdapter) {
                    ((DiscoverTabPage.DiscoverGroupAdapter) adapter).unregisterListeners();
                }
            }
        }
        activity.removeActivityResultListener(resultListener);
        super.onHostDestroy();
    }

    @Override
    protected boolean canShowPages() {
        return tabs != null && tabs.size() > 0;
    }

    @Override
    public boolean hasPageData(int position) {
        // Indexes pageData directly, so initPageState must have run first.
        return pageData[position] != null && pageData[position].size() > 0;
    }

    @Override
    protected boolean updateLayout() {
        Logger.e(("loadPageData()"));
        boolean isDownloadData;
        // No request is made while the activity is missing or finishing, and false is returned.
        if (getActivity() == null || getActivity().isFinishing()) {
            isDownloadData = false;
        } else {
            // Registered before the request, and removed in onHostDestroy.
            activity.addActivityResultListener(resultListener);
            isDownloadData = requestPageData();
        }
        return isDownloadData;
    }

    @Override
    public boolean loadPage(int position, View pageView) {
        boolean hasData;
        if (position >= 0 && position < getPageCount()) {
            // requestPageData already filled the initial page, so only other positions call
            // setTabSelected. They pass report false, so there is no toast and no timestamp
            // update.
            if (position != tabIndex) {
                hasData = setTabSelected(position, false);

            } else {
                hasData = true;
            }
        } else {
            hasData = false;
        }
        return hasData;
    }

    @Override
    protected boolean isTabBarStyle() {
        return hasMore;
    }

    @Override
    protected void applyStyle() {
        // Selects the page that initPageState found.
        selectTab(tabIndex, false);
    }

    public void refreshMatchingTab(int parentId, int type) {
        // Selects each tab that matches the id and type in turn, so with several matches the last
        // one ends up selected.
        for (int i = 0; i < tabs.size(); i++) {
            final DynamicTabInfo tab = tabs.get(i);
            if (tab.getTabId() == parentId && type == tab.getType()) {
                selectTab(i, true);
            }
        }
    }

    /*************************************************************************
     * Layout Container Operations
     ************************************************************************/

    @Override
    public long getRootUiNode() {
        // Channel type 2 uses the base 0x03450000, and any other type uses 0x03460000.
        return this.getChannelType() == 2 ? 0x03450000L : 0x03460000L;
    }

    @Override
    public long getPageUiNode(int position) {
        // Adds position + 1: position 0 in channel type 1 gives 0x03460001.
        return this.getChannelType() == 2 ? (0x03450000L + (position + 1)) :(0x03460000L + (position + 1));
    }

    @Override
    public long getPageItemId(int position) {
        // Shifts position + 1 into the second byte: position 0 in channel type 2 gives 0x03450100.
        return this.getChannelType() == 2 ? 0x03450000L + ((position + 1) << 8) : 0x03460000L + ((position + 1) << 8);
    }

    @Override
    public void scrollToTop(int position) {
        // Ignores positions outside the array and pages whose list view is not built yet.
        if (position < listViews.length && position >= 0 && listViews[position] != null) {
            listViews[position].setSelection(0);
        }
    }

    @Override
    public int getPageCount() {
        return tabs != null && tabs.size() > 0 ? tabs.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTab(position) != null ? getTab(position).getTitle() : null;
    }

    @Override
    public void onPageClosed(int position) {
        // NOOP
    }

    @Override
    public void onPageDocked(int position, boolean docked) {
        // An undocked page is recorded as selectedIndex. Launch parameters are set only while this
        // view is shown, with a null tab when the position is past the tab list.
        if (!docked) {
            selectedIndex =position;
            if (this.isShown()) {
                final DynamicTabInfo tab = tabs.size() > position ? tabs.get(position) : null;
                setLaunchedParams(getChannelType(), tab, getCooID(), getRelativeWapId());
            }
        }
        super.onPageDocked(position, docked);
    }

    RelativeLayout container = null;
    PopBannerView stickyHelper = null;

    @Override
    protected void layoutTabBar() {
        // Rebuilds the wrapper on every call and drops the previous wrapper. The tab bar and
        // pager are detached from their old parents first, because Android refuses to add a view
        // that already has a parent.
        removeView(stickyHelper);
        container = new RelativeLayout(activity);

        // add tab bar.
        RelativeLayout.LayoutParams barOption = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, activity.getDimenSize(R.dimen.tab_bar_height));
        ViewGroup p = (ViewGroup) getTabBar().getParent();
        if (p != null) {
            p.removeView(getTabBar());
        }
        container.addView(getTabBar(), barOption);

        // add view pager.
        RelativeLayout.LayoutParams pagerOpts = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p = (ViewGroup) getViewPager().getParent();
        if (p != null) {
            p.removeView(getViewPager());
        }
        // Places the pager under the tab bar, offset by the configured top margin.
        pagerOpts.addRule(RelativeLayout.BELOW, getTabBar().getId());
        pagerOpts.topMargin = activity.getDimenSize(R.dimen.view_pager_top_margin);
        container.addView(getViewPager(), pagerOpts);

        // PopBannerView subclass tagged with the cooperation id. It wraps the bar and pager, and
        // createPageView gives it to each page adapter as the scroll listener.
        stickyHelper = new PopBannerView(getActivity()) {
            @Override
            protected int getTagId() {
                return CooperateTabView.this.getCooID();
            }
        };
        stickyHelper.setContentView(container);

        // The gif view is registered as a touch interceptor and bound with the same 4194304 value
        // that getPopDisplay returns.
        GifImageView gif = new GifImageView(getActivity());
        addInterceptorView(gif);
        stickyHelper.bindGifView(gif, 0, 4194304);

        RelativeLayout.LayoutParams lpDecor = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(stickyHelper, lpDecor);
    }

    @Override
    public View createPageView(final int position) {
        View view = null;
        // Returns null for an out-of-range position or when no tabs are loaded.
        if (canShowPages() && position >= 0 && position < getPageCount()) {
            if (tabs != null) {
                if (tabs.size() == 1) {
                    setTabBarVisibility(View.GONE);
                } else {
                    setTabBarVisibility(View.VISIBLE);
                }
            }
            listViews[position] = new MarketListView(activity);
            // The refresh wrapper keeps its position, which onRefresh and onStateChanged use to
            // find the page's data, adapter and timestamp keys.
            refreshLayouts[position] = new PullToRefreshView(getActivity(), listViews[position]);
            refreshLayouts[position].setLabels(R.string.update_refresh_state_tip_pull, R.string.update_refresh_state_tip_release, R.string.update_refresh_state_tip_refreshing);
            refreshLayouts[position].setOnRefreshListener(this);
            refreshLayouts[position].setOnPullEventListener(this);
            refreshLayouts[position].setHeaderHeight(getActivity().getDimen(R.dimen.update_pull_refresh_height));
            refreshLayouts[position].setPosition(position);
            // Group tabs get a group adapter with headers and a banner item. Other tabs get a
            // typed section adapter for channel type 1 and a counted one otherwise, each built
            // with the page's request object.
            if (getTab(position).getType() == 1) {
                DiscoverTabPage.DiscoverGroupAdapter adapter = new DiscoverTabPage.DiscoverGroupAdapter(activity, (List<ResultPage>) pageData[position],
                    bannerLists.get(position), listViews[position], this, this.getTab(position),getCooID());
                attachHeaders(position, adapter);
                ItemViewFactory.notifyItemView(adapter, bannerAdapters.get(position));
                adapter.registerListeners();
                adapters[position] = adapter;
            } else {
                if(this.getChannelType() == 1) {
                    adapters[position] = new TypedSectionAdapter(activity, (List<CooperateVideoInfo>)pageData[position],
                        null, listViews[position], protocols[position], getTab(position).getTabId(), getCooID());

                } else {
                    adapters[position] = new CountedSectionAdapter(activity, (List<CooperateVideoLineInfo>)pageData[position],
                        null, listViews[position], protocols[position], getTab(position).getTabId(), getCooID());
                }
            }
            adapters[position].setScrollListener(stickyHelper);
            listViews[position].setAdapter(adapters[position]);
            adapters[position].setFlagEnabled(true);
            // The page view returned is the refresh wrapper, not the list itself.
            view = refreshLayouts[position];
        }
        return view;
    }

    private void attachHeaders(final int position, ListAdapterBase adapter) {
        AdBannerController headerView = new AdBannerController(activity);
        View view = null;
        // A header is built only when the page has header items.
        if (pageItems.get(position).size() > 0) {
            view = headerView.createLayout(pageItems.get(position), 6);
            headerViews.put(position, headerView);
            addInterceptorView(view);
            // Only one pager touch dispatcher is installed for all pages. It forwards touches to
            // the header controller of the selected page, and returns false when that page has
            // none.
            if (!hasTouchDispatcher()) {
                setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {

                    @Override
                    public boolean dispatch(MotionEvent event) {
                        AdBannerController controller = headerViews.get(getSelection());
                        return controller != null && controller.getTouchTracker().forwardTouchEvent(event);
                    }
                });
            }
        }
        // Reusing the wrapper kept for this position lets a refresh replace the header content
        // without adding another list header. With no header view, the old wrapper is just
        // emptied.
        RelativeLayout container = headerLayouts.get(position);
        if (view != null) {
            if (container != null) {
                container.removeAllViews();
                container.addView(view);
            } else {
                RelativeLayout headLayout = new RelativeLayout(activity);
                headLayout.addView(view);
                headerLayouts.put(position, headLayout);
                listViews[position].addHeaderView(headLayout);
            }
        } else {
            if (container != null) {
                container.removeAllViews();
            }
        }
        // Builds the banner item view from the page's current banner item. Its ids come from
        // getSubPageId, and a selection replaces that page's banner item.
        BaseCardItem itemView = ItemViewFactory.createItemViewHolder(activity,
            listViews[position],
            bannerItems.get(position),
            true, false, adapter, new ItemViewFactory.ItemIdProvider() {
            @Override
            public long idAt(int index) {
                return getSubPageId(index);
            }
        }, new ItemViewFactory.ItemSelectListener() {
            @Override
            public void onSelect(LaunchItemInfo item) {
                bannerItems.put(position, item);
            }
        });
        container = bannerLayouts.get(position);
        if (itemView != null) {
            bannerAdapters.put(position, itemView);
            // Only an ItemView supplies a root view to show. It goes into a second per-position
            // wrapper that is added as a list header once and refilled on later calls.
            if (itemView instanceof ItemView) {
                View footer = ((ItemView) itemView).getRootView();
                if (container != null) {
                    container.removeAllViews();
                    container.addView(footer);
                } else {
                    RelativeLayout footLayout = new RelativeLayout(activity);
                    footLayout.addView(footer);
                    bannerLayouts.put(position, footLayout);
                    listViews[position].addHeaderView(footLayout);
                }
            }
        } else {
            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    public long getSubPageId(int index) {

        long pageId = 0;
        final LeafNode node = OpPathLabels.getLeafNode();
        if (node != null) {
            // Indexes 0 to 4 map to the leaf node id plus 4 to 8, e.g. index 2 gives id + 6. Any
            // other index, or a missing leaf node, gives 0.
            switch (index) {
                case 0: {
                    pageId = node.getNodeId() + 4;
                    break;
                }
                case 1: {
                    pageId = node.getNodeId() + 5;
                    break;
                }
                case 2: {
                    pageId = node.getNodeId() + 6;
                    break;
                }
                case 3: {
                    pageId = node.getNodeId() + 7;
                    break;
                }
                case 4: {
                    pageId = node.getNodeId() + 8;
                    break;
                }
            }
        }
        return pageId;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only for this request code, with data present and selectedIndex inside the tab
        // list.
        if (requestCode == 19079474 && data != null
            && tabs.size() > selectedIndex) {
            final String appId = data.getStringExtra("EXTRA_ID");
            final DynamicTabInfo tab = tabs.get(selectedIndex);
            if (adapters != null && !StringUtils2.isEmpty((CharSequence) appId)) {
                final ListAdapterBase adapter = adapters[selectedIndex];
                try {
                    // On a group tab, searches the sections for the first block at index 1 whose
                    // item id matches, and adds one to its numeric tag, e.g. 41 becomes 42. The
                    // labelled break stops after that match.
                    if (tab.getType() == 1
                        && adapter instanceof DiscoverTabPage.DiscoverGroupAdapter) {
                        Iterator<ResultPage> iterator
                            = ((DiscoverTabPage.DiscoverGroupAdapter) adapter).getSectionList().iterator();
                        outer_tag:
                        while (iterator.hasNext()) {
                            ResultPage page = iterator.next();
                            for (CooperateBlockInfo block : page.getItems()) {
                                if (block.getIndex() == 1) {
                                    CooperateVideoInfo packageInfo = block.getInfo();
                                    if (appId.equals(packageInfo.getId())) {
                                        packageInfo.setTag(""
                                            + (Long.parseLong(packageInfo.getTag()) + 1));
                                        break outer_tag;
                                    }
                                }
                            }
                        }
                    } else if (tab.getType() == 2
                        && adapter instanceof TypedSectionAdapter) {
                        Iterator<CooperateVideoInfo> iterator
                            = ((TypedSectionAdapter) adapter).getItems().iterator();
                        while (iterator.hasNext()) {
                            CooperateVideoInfo packageInfo = iterator.next();
                            if (appId.equals(packageInfo.getId())) {
                                packageInfo.setTag(""
                                    + (Long.parseLong(packageInfo.getTag()) + 1));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // NOOP
                }
                // Any exception, such as a tag that Long.parseLong cannot read, is swallowed, and
                // the adapter is still notified. The method returns false in every case.
                getActivity().notifyAdapter(adapter);
            }
        }
        return false;
    }

    @Override
    public void onStateChanged(PullToRefreshView view, int state) {
        // State 1 shows how long ago this page last loaded, read from the key saveLoadTime writes
        // for the cooperation id plus the position.
        if (state == 1) {
                long lastRefreshTime = PrefsCache.getInstance(this.getActivity()).getLastUpdateTimestampCooperate("CooperateSubChannelGroup" + getCooID()+view.getPosition());
            view.setLastUpdatedLabel(FormatUtils.formatRefreshTime(getActivity(),  lastRefreshTime));
        }
    }

    @Override
    public void onRefresh(final PullToRefreshView view) {
        // With the network disabled, no request is made: after one second a toast shows and the
        // refresh ends.
        if(MarketApplication.isNetworkDisabled()){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().showToast(getActivity().getResString(R.string.update_net_error_txt), 0);
                        view.completeRefresh();
                }
            }, 1000);
        } else {
            // The fetch runs off the UI thread through TaskRunner, and view changes are posted
            // back to the view.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    long t = System.currentTimeMillis();
                    final boolean loaded = setTabSelected(view.getPosition(), true);
                    long dt = System.currentTimeMillis() -t;
                    // keep the refresh header visible for a minimum time
                    if (dt<1800){
                        try {
                            Thread.sleep(2200-dt);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Nothing is posted once the activity is gone or finishing.
                    if ((getActivity()!=null) &&( !getActivity().isFinishing())){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                view.completeRefresh();
                            }
                        });
                        final int i = view.getPosition();
                        // Only a successful fetch with items updates the adapter. Group tabs
                        // rebuild their headers and sections, and other tabs replace their items.
                        if (loaded && pageData[i].size() > 0) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getTab(i).getType() == 1) {
                                        attachHeaders( i, adapters[i] );
                                        ((DiscoverTabPage.DiscoverGroupAdapter)adapters[i]).setSections((List<ResultPage>) pageData[i]);
                                    } else {
                                        ((BaseDataListAdapter)adapters[i]).setItems(pageData[i]);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // After the base handling, passes the pop display value and the cooperation id to both
        // CooperateStats calls.
        CooperateStats.showPopBanner(activity, getPopDisplay(), getCooID());
        CooperateStats.checkSpaceInsufficient(activity, getPopDisplay(), getCooID());
    }

    public int getPopDisplay() {
        // Same value that layoutTabBar binds to the gif view.
        return 4194304;
    }
}
