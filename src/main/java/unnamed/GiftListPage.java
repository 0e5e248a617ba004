/*
 * Shows gift lists as swipeable pages in one of two modes picked by the tab type: 2 reads newbie
 * categories and 1 reads exclusive categories from GiftManager. init must run first, because it
 * sets the category lists and the cache that the other methods use. loadPage asks the cache to
 * fill a new list for a page, and createPageView builds that page's list view and adapter.
 * CategoryRefreshListener stores fetched lists in the cache and pushes them to the page's adapter
 * on the UI thread. Up to five pages are held in parallel field sets, indexed 0 to 4.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only tab types 1 and 2 get pages. For any other type getPageCount is 0, createPageView returns
 * null and hasPageData is false. onNavigate, from the title bar listener, closes the host
 * activity.
 */
public class GiftListPage extends BaseChannelView implements TitleActionBar.OnNavigationListener {

    /**
     * Titles for the fallback newbie categories that init builds when the cache has none: index 0
     * titles the type 0 category, index 1 the type 3 category.
     */
    private static final int[] tabTitlesNewbie = new int[] {
        R.string.tab_gift_all,
        R.string.tab_gift_newbie_game
    };

    /**
     * Titles for the fallback exclusive categories that init builds: index 0 titles the type 0
     * category, index 1 the type 42 category.
     */
    private static final int[] tabTitlesExclusive = new int[] {
        R.string.tab_gift_all,
        R.string.tab_gift_exclusive_app
    };

    /**
     * Holds the value given to the constructor as is, with no check against the page count.
     */
    private int startTab = 0;

    /**
     * startTab is assigned only after super(...) returns, so any overridden method the base
     * constructor calls still sees it as 0.
     */
    public GiftListPage(MarketBaseActivity ctx, boolean needProxyClick, int type, int startTab) {
        super(ctx, needProxyClick, type);
        this.startTab = startTab;
    }

    /**
     * Set in init from GiftManager.getInstance. Every fetch and cached-list lookup goes through
     * it, so methods other than the constructor need init to have run.
     */
    private GiftManager dataCache;

    /**
     * 新手专题列表所有礼包分类
     */
    private List<ApkInfo> newbieCategories;

    /**
     * 独家礼包列表对应的所有礼包分类
     */
    private List<ApkInfo> exclusiveCategories;

    /**
     * Gift list for page 0. loadPage replaces it with a new empty list for fetchGifts to fill, and
     * hasPageData checks that it is non-empty. createPageView hands the adapter whatever list is
     * here when the view is built, which is null if loadPage(0) has not run.
     */
    private List<GiftInfo> firstGifts;

    /**
     * Built by createPageView for page 0. scrollToTop, the refresh listener, onPageHidden and
     * onHostDestroy skip it while it is null.
     */
    private MarketListView firstListView;
    private GiftListAdapter firstAdapter;

    /**
     * Same role as firstGifts, for page 1.
     */
    private List<GiftInfo> secondGifts;

    private MarketListView secondListView;
    private GiftListAdapter secondAdapter;

    /**
     * Same role as firstGifts, for page 2.
     */
    private List<GiftInfo> thirdGifts;

    private MarketListView thirdListView;
    private GiftListAdapter thirdAdapter;

    /**
     * Same role as the page 0 fields, for page 3.
     */
    private List<GiftInfo> fourthGifts;
    private MarketListView fourthListView;
    private GiftListAdapter fourthAdapter;

    /**
     * Same role as the page 0 fields, for page 4.
     */
    private List<GiftInfo> fifthGifts;
    private MarketListView fifthListView;
    private GiftListAdapter fifthAdapter;

    /**
     * 用来存放所有的空页面对应的图标便于替换
     */
    private ImageView[] newbieIcons;

    /**
     * 用来存放所有的空页面对应的图标便于替换
     */
    private ImageView[] exclusiveIcons;

    /**
     * Fixed node for the whole page. getPageUiNode returns this value plus 1 to 5 for pages 0 to
     * 4, for example 1572864 + 1 = 1572865 for page 0.
     */
    @Override
    public long getRootUiNode() {
        return 1572864L;
    }

    @Override
    public long getPageUiNode(int index) {
        // Stays 0 for any index outside 0 to 4, including pages that a longer category list would
        // add.
        long uiNode = 0;

        switch (index) {
            case 0:
                uiNode = 1572865L;
                break;
            case 1:
                uiNode = 1572866L;
                break;
            case 2:
                uiNode = 1572867L;
                break;
            case 3:
                uiNode = 1572868L;
                break;
            case 4:
                uiNode = 1572869L;
                break;

        }

        return uiNode;
    }

    @Override
    public long getPageItemId(int index) {
        // Each page's data node is also the base for its adapter's values in createPageView (node
        // + 1 for the button, node + 2 to node + 5 for statuses). The steps between pages are
        // uneven, 1703936 to 1769472 is 65536 but 1769472 to 1900544 is 131072, so the nodes
        // cannot be computed from the index. Outside 0 to 4 the result is 0.
        long dataNode = 0;

        switch (index) {
            case 0:
                dataNode = 1638400L;
                break;
            case 1:
                dataNode = 1703936L;
                break;
            case 2:
                dataNode = 1769472L;
                break;
            case 3:
                dataNode = 1900544L;
                break;
            case 4:
                dataNode = 1966080L;
                break;

        }

        return dataNode;
    }

    @Override
    public int getPageCount() {

        // Counts the category list, which has no null check, so calling this before init throws. A
        // list from the manager can hold more than five categories, but only pages 0 to 4 get data
        // and views.
        switch (getTabType()) {

            case 2:

                return newbieCategories.size();

            case 1:
                return exclusiveCategories.size();

        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below the category count, or get throws IndexOutOfBoundsException.
        // Other tab types get an empty title.
        switch (getTabType()) {
            case 2:

                return newbieCategories.get(position).getTitle();

            case 1:

                return exclusiveCategories.get(position).getTitle();

        }
        return "";
    }

    @Override
    protected void init() {
        // The activity is passed as the Context for the shared GiftManager instance.
        dataCache = GiftManager.getInstance((Context) getActivity());
        switch (getTabType()) {
            case 2: // 新手礼包
                // Categories come from the manager. A null or empty result is replaced by two
                // built-in ones, so the newbie mode always has at least one page.
                newbieCategories = dataCache.getApps();

                // Fallback example: the page count becomes 2. Page 0 is type 0 and titled from
                // tabTitlesNewbie[0], page 1 is type 3 and titled from tabTitlesNewbie[1].
                // loadPage passes each type to fetchGifts.
                if (newbieCategories == null || newbieCategories.size() == 0) {
                    newbieCategories = new ArrayList<ApkInfo>();
                    ApkInfo all = new ApkInfo();
                    all.setTitle(getActivity().getString(tabTitlesNewbie[0]));
                    all.setType(0);
                    newbieCategories.add(all);
                    ApkInfo newbie = new ApkInfo();
                    newbie.setTitle(getActivity().getString(tabTitlesNewbie[1]));
                    newbie.setType(3);
                    newbieCategories.add(newbie);
                }

                break;
            case 1: // 独家礼包
                // Exclusive mode reads getAppStates. An empty or null result falls back to two
                // categories, types 0 and 42.
                exclusiveCategories = dataCache.getAppStates();

                if (exclusiveCategories == null || exclusiveCategories.size() == 0) {

                    exclusiveCategories = new ArrayList<ApkInfo>();
                    ApkInfo all = new ApkInfo();
                    all.setTitle(getActivity().getString(tabTitlesExclusive[0]));
                    all.setType(0);
                    exclusiveCategories.add(all);

                    /** 独家 **/
                    ApkInfo exclusive = new ApkInfo();
                    exclusive.setTitle(getActivity().getString(tabTitlesExclusive[1]));
                    exclusive.setType(42);
                    exclusiveCategories.add(exclusive);
                }
                break;
        }

        // Called last, so anything the base setup reads through getPageCount or getPageTitle finds
        // the category lists already assigned.
        super.init();
    }

    @Override
    public void onNavigate() {
        // The null check keeps a navigation event that arrives without a host activity from
        // throwing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean loadPage(int index, View contentView) {

        // Stays false for an unknown tab type or an index past the category list. For an index
        // above 4 that is still inside the list, no fetch runs and ret stays 0, so the result
        // depends only on BaseRequest.isErrorCode(0).
        boolean succ = false;
        switch (getTabType()) {

        case 2: {

            if (newbieCategories != null && index < newbieCategories.size()) {

                // The category type picks what fetchGifts loads, and it is handed to the listener,
                // which later uses it as the cache map key.
                int type = newbieCategories.get(index).getType();
                int ret = 0;

                switch (index) {

                case 0:
                    // A new list each time, so a reload never appends to an earlier result. The
                    // arguments 2 and index tell the manager the tab type and page index.
                    firstGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            firstGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            2, index);
                    break;

                case 1:
                    secondGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            secondGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            2, index);
                    break;

                case 2:
                    thirdGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            thirdGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            2, index);
                    break;

                case 3:
                    fourthGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            fourthGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            2, index);
                    break;

                case 4:
                    fifthGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            fifthGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            2, index);
                    break;

                }

                // Success means a 200 status or any code BaseRequest does not treat as an error.
                // The gifts themselves may arrive later through CategoryRefreshListener.
                succ = (200 == ret || !BaseRequest.isErrorCode(ret));

            }

            break;

        }

        case 1: {

            // Mirrors the newbie branch but reads exclusiveCategories and passes tab type 1 to
            // fetchGifts.
            if (exclusiveCategories != null && index < exclusiveCategories.size()) {

                int type = exclusiveCategories.get(index).getType();
                int ret = 0;

                switch (index) {

                case 0:
                    firstGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            firstGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            1, index);
                    break;

                case 1:
                    secondGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            secondGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            1, index);
                    break;

                case 2:
                    thirdGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            thirdGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            1, index);
                    break;

                case 3:
                    fourthGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            fourthGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            1, index);
                    break;

                case 4:
                    fifthGifts = new ArrayList<GiftInfo>();
                    ret = dataCache.fetchGifts(getActivity(),
                            type,
                            fifthGifts,
                            new CategoryRefreshListener(index, type),
                            getPath(),
                            1, index);
                    break;

                }

                succ = (200 == ret || !BaseRequest.isErrorCode(ret));
            }

            break;
        }
        }

        return succ;
    }

    /**
     * 礼包榜单缓存刷新监听器
     */
    public class CategoryRefreshListener implements BaseRequest.Listener {

        /**
         * Page 0 to 4 whose adapter receives the result. Any other value stores the list in the
         * cache but updates no adapter.
         */
        private int pageIndex;

        /**
         * 榜单种类
         */
        private int category;

        /**
         * Both values are fixed when loadPage creates the listener, so a late result still lands
         * on the page and category that asked for it.
         */
        public CategoryRefreshListener(int pageIndex, int category) {
            this.pageIndex = pageIndex;
            this.category = category;
        }

        /**
         * Left empty; nothing is shown while a fetch starts.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int statusCode, Object... data) {
            Logger.log("[onCacheRefreshed] with GiftList");
            if (data == null || data.length < 1)
                return;
            @SuppressWarnings("unchecked")
            final List<GiftInfo> list = (List<GiftInfo>) data[0];
            switch (getTabType()) {
            case 2:
                // The cache is written on the calling thread, and only the adapter update is
                // posted to the UI thread. The runnable reads the list back from the cache, so it
                // shows whatever is stored for the category when it runs.
                dataCache.getObtainGiftMap().put(category, list);
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        List<GiftInfo> curList = dataCache.getObtainGifts(category);
                        // An adapter that createPageView has not built yet is skipped. Its list
                        // stays in the cache, and onPageHidden applies it later.
                        switch (pageIndex) {
                        case 0:

                            if (firstAdapter != null && curList != null) {
                                firstAdapter.setItems(curList);
                            }
                            break;
                        case 1:

                            if (secondAdapter != null && curList != null) {
                                secondAdapter.setItems(curList);
                            }
                            break;
                        case 2:

                            if (thirdAdapter != null && curList != null) {
                                thirdAdapter.setItems(curList);
                            }
                            break;
                        case 3:

                            if (fourthAdapter != null && curList != null) {
                                fourthAdapter.setItems(curList);
                            }
                            break;
                        case 4:

                            if (fifthAdapter != null && curList != null) {
                                fifthAdapter.setItems(curList);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
                break;
            case 1:
                // Exclusive results go into the reserve map and are read back with
                // getReserveGifts, the same lookup that onPageHidden uses for tab type 1.
                dataCache.getReserveGiftMap().put(category, list);
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        List<GiftInfo> curList = dataCache.getReserveGifts(category);
                        switch (pageIndex) {
                        case 0:

                            if (firstAdapter != null && curList != null) {
                                firstAdapter.setItems(curList);
                            }
                            break;
                        case 1:

                            if (secondAdapter != null && curList != null) {
                                secondAdapter.setItems(curList);
                            }
                            break;
                        case 2:

                            if (thirdAdapter != null && curList != null) {
                                thirdAdapter.setItems(curList);
                            }
                            break;
                        case 3:

                            if (fourthAdapter != null && curList != null) {
                                fourthAdapter.setItems(curList);
                            }
                            break;
                        case 4:

                            if (fifthAdapter != null && curList != null) {
                                fifthAdapter.setItems(curList);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
                break;

            }
        }

    }

    /**
     * Returns 16 for every page, whatever the index and page size.
     */
    @Override
    public int getPageId(int index, int pageSize) {
        return 16;
    }

    @Override
    public View createPageView(int index) {
        // This returns null for an index outside the category list or above 4, and for tab types
        // other than 1 and 2. Each adapter built here registers listeners that onHostDestroy
        // unregisters.
        switch (getTabType()) {
        case 2:

            if (newbieCategories != null && index < newbieCategories.size()) {
                // The category type is passed to setListType on the adapter built below.
                int type = newbieCategories.get(index).getType();

                switch (index) {
                case 0:
                    // A second call for the same index replaces both fields, so later refreshes,
                    // onPageHidden and onHostDestroy reach only the newest adapter.
                    firstListView = new MarketListView(getActivity());
                    // Each page's adapter values are offsets from that page's data node in
                    // getPageItemId. The button color is node + 1, and gift statuses 1, 2, 3 and
                    // 5 map to node + 2 through node + 5. For page 0, node 1638400 gives 1638401
                    // for the button and 1638402 to 1638405 for the statuses. Any other status, 4
                    // included, gives 0, and giftType is never consulted. Change a data node and
                    // these values must move with it.
                    firstAdapter = new GiftListAdapter(getActivity(),
                            firstGifts,
                            firstListView,
                            getPath(),
                            2, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1638401;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1638402;
                                break;

                            case 2:
                                giftInfo = 1638403;
                                break;

                            case 3:
                                giftInfo = 1638404;
                                break;

                            case 5:
                                giftInfo = 1638405;
                                break;
                            }
                            return giftInfo;
                        }

                    };
                    // This adapter's listeners stay registered until onHostDestroy, and
                    // onPageHidden registers them again.
                    firstAdapter.setLoadMoreEnabled(true);
                    firstListView.setAdapter(firstAdapter);
                    firstAdapter.setListType(type);
                    firstAdapter.registerListeners();

                    return firstListView;

                case 1:
                    secondListView = new MarketListView(getActivity());
                    // Page 1 values follow data node 1703936: button 1703937, statuses 1 to 3 give
                    // 1703938 to 1703940, status 5 gives 1703941.
                    secondAdapter = new GiftListAdapter(getActivity(),
                            secondGifts,
                            secondListView,
                            getPath(),
                            2, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1703937;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1703938;
                                break;

                            case 2:
                                giftInfo = 1703939;
                                break;

                            case 3:
                                giftInfo = 1703940;
                                break;

                            case 5:
                                giftInfo = 1703941;
                                break;
                            }
                            return giftInfo;
                        }
                    };
                    secondAdapter.setLoadMoreEnabled(true);
                    secondAdapter.setListType(type);
                    secondListView.setAdapter(secondAdapter);
                    secondAdapter.registerListeners();

                    return secondListView;

                case 2:
                    thirdListView = new MarketListView(getActivity());
                    // Page 2 values follow data node 1769472: button 1769473, statuses 1, 2, 3 and
                    // 5 give 1769474 to 1769477.
                    thirdAdapter = new GiftListAdapter(getActivity(),
                            thirdGifts,
                            thirdListView,
                            getPath(),
                            2, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1769473;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1769474;
                                break;

                            case 2:
                                giftInfo = 1769475;
                                break;

                            case 3:
                                giftInfo = 1769476;
                                break;

                            case 5:
                                giftInfo = 1769477;
                                break;
                            }
                            return giftInfo;
                        }
                    };
                    thirdAdapter.setLoadMoreEnabled(true);
                    thirdListView.setAdapter(thirdAdapter);
                    thirdAdapter.setListType(type);
                    thirdAdapter.registerListeners();

                    return thirdListView;
                case 3:
                    fourthListView = new MarketListView(getActivity());
                    // Page 3 values follow data node 1900544: button 1900545, statuses 1, 2, 3 and
                    // 5 give 1900546 to 1900549.
                    fourthAdapter = new GiftListAdapter(getActivity(),
                            fourthGifts,
                            fourthListView,
                            getPath(),
                            2, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1900545;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1900546;
                                break;

                            case 2:
                                giftInfo = 1900547;
                                break;

                            case 3:
                                giftInfo = 1900548;
                                break;

                            case 5:
                                giftInfo = 1900549;
                                break;
                            }
                            return giftInfo;
                        }
                    };
                    fourthAdapter.setLoadMoreEnabled(true);
                    fourthListView.setAdapter(fourthAdapter);
                    fourthAdapter.setListType(type);
                    fourthAdapter.registerListeners();

                    return fourthListView;
                case 4:
                    fifthListView = new MarketListView(getActivity());
                    // Page 4 values follow data node 1966080: button 1966081, statuses 1, 2, 3 and
                    // 5 give 1966082 to 1966085.
                    fifthAdapter = new GiftListAdapter(getActivity(),
                            fifthGifts,
                            fifthListView,
                            getPath(),
                            2, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1966081;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1966082;
                                break;

                            case 2:
                                giftInfo = 1966083;
                                break;

                            case 3:
                                giftInfo = 1966084;
                                break;

                            case 5:
                                giftInfo = 1966085;
                                break;
                            }
                            return giftInfo;
                        }
                    };
                    fifthAdapter.setLoadMoreEnabled(true);
                    fifthListView.setAdapter(fifthAdapter);
                    fifthAdapter.setListType(type);
                    fifthAdapter.registerListeners();

                    return fifthListView;
                }
            }

            break;

        case 1:

            if (exclusiveCategories != null && index < exclusiveCategories.size()) {
                // Each page uses the same button and status values as the newbie branch, because
                // they follow getPageItemId, which ignores the tab type. Only the tab type
                // argument 1 given to the adapter differs.
                int type = exclusiveCategories.get(index).getType();
                switch (index) {
                case 0:
                    firstListView = new MarketListView(getActivity());
                    // Shares the firstAdapter and firstListView fields with the newbie branch. A
                    // page never uses both modes, since getTabType picks one branch.
                    firstAdapter = new GiftListAdapter(getActivity(),
                            firstGifts,
                            firstListView,
                            getPath(),
                            1, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1638401;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1638402;
                                break;

                            case 2:
                                giftInfo = 1638403;
                                break;

                            case 3:
                                giftInfo = 1638404;
                                break;

                            case 5:
                                giftInfo = 1638405;
                                break;
                            }
                            return giftInfo;

                        }
                    };
                    firstAdapter.setLoadMoreEnabled(true);
                    firstListView.setAdapter(firstAdapter);
                    firstAdapter.setListType(type);
                    firstAdapter.registerListeners();
                    return firstListView;
                case 1:
                    secondListView = new MarketListView(getActivity());
                    secondAdapter = new GiftListAdapter(getActivity(),
                            secondGifts,
                            secondListView,
                            getPath(),
                            1, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1703937;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1703938;
                                break;

                            case 2:
                                giftInfo = 1703939;
                                break;

                            case 3:
                                giftInfo = 1703940;
                                break;

                            case 5:
                                giftInfo = 1703941;
                                break;
                            }
                            return giftInfo;

                        }
                    };
                    secondAdapter.setLoadMoreEnabled(true);
                    secondAdapter.setListType(type);
                    secondListView.setAdapter(secondAdapter);
                    secondAdapter.registerListeners();

                    return secondListView;
                case 2:
                    thirdListView = new MarketListView(getActivity());
                    thirdAdapter = new GiftListAdapter(getActivity(),
                            thirdGifts,
                            thirdListView,
                            getPath(),
                            1, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1769473;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1769474;
                                break;

                            case 2:
                                giftInfo = 1769475;
                                break;

                            case 3:
                                giftInfo = 1769476;
                                break;

                            case 5:
                                giftInfo = 1769477;
                                break;
                            }
                            return giftInfo;

                        }
                    };
                    thirdAdapter.setLoadMoreEnabled(true);
                    thirdListView.setAdapter(thirdAdapter);
                    thirdAdapter.setListType(type);
                    thirdAdapter.registerListeners();

                    return thirdListView;
                case 3:
                    fourthListView = new MarketListView(getActivity());
                    fourthAdapter = new GiftListAdapter(getActivity(),
                            fourthGifts,
                            fourthListView,
                            getPath(),
                            1, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1900545;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1900546;
                                break;

                            case 2:
                                giftInfo = 1900547;
                                break;

                            case 3:
                                giftInfo = 1900548;
                                break;

                            case 5:
                                giftInfo = 1900549;
                                break;
                            }
                            return giftInfo;

                        }
                    };
                    fourthAdapter.setLoadMoreEnabled(true);
                    fourthListView.setAdapter(fourthAdapter);
                    fourthAdapter.setListType(type);
                    fourthAdapter.registerListeners();

                    return fourthListView;
                case 4:
                    fifthListView = new MarketListView(getActivity());
                    fifthAdapter = new GiftListAdapter(getActivity(),
                            fifthGifts,
                            fifthListView,
                            getPath(),
                            1, index) {
                        @Override
                        public int getButtonColor(int giftType) {
                            return 1966081;
                        }

                        @Override
                        public int getGiftStatus(int giftStatus, int giftType) {

                            int giftInfo = 0;
                            switch (giftStatus) {
                            case 1:
                                giftInfo = 1966082;
                                break;

                            case 2:
                                giftInfo = 1966083;
                                break;

                            case 3:
                                giftInfo = 1966084;
                                break;

                            case 5:
                                giftInfo = 1966085;
                                break;
                            }
                            return giftInfo;

                        }
                    };
                    fifthAdapter.setLoadMoreEnabled(true);
                    fifthListView.setAdapter(fifthAdapter);
                    fifthAdapter.setListType(type);
                    fifthAdapter.registerListeners();

                    return fifthListView;
                }

            }
            break;

        }
        return null;
    }

    @Override
    public boolean hasPageData(int index) {

        // True only for tab type 1 or 2, an index inside the category list and inside 0 to 4, and
        // a gift list for that page that exists and is not empty.
        switch (getTabType()) {

        case 2:

            // The category bound is checked before the index switch, so an index past a short
            // fallback list is false even though its field may hold stale data.
            if (newbieCategories == null || index >= newbieCategories.size())
                return false;

            switch (index) {
            case 0:
                if (firstGifts == null || firstGifts.size() <= 0)
                    return false;

                break;

            case 1:
                if (secondGifts == null || secondGifts.size() <= 0)
                    return false;

                break;
            case 2:
                if (thirdGifts == null || thirdGifts.size() <= 0)
                    return false;
                break;
            case 3:
                if (fourthGifts == null || fourthGifts.size() <= 0)
                    return false;
                break;
            case 4:
                if (fifthGifts == null || fifthGifts.size() <= 0)
                    return false;
                break;
            // Indexes above 4 never have data here, even when the category list is longer.
            default:
                return false;
            }
            break;

        case 1:

            if (exclusiveCategories == null || index >= exclusiveCategories.size())
                return false;

            switch (index) {
            case 0:
                if (firstGifts == null || firstGifts.size() <= 0)
                    return false;

                break;

            case 1:
                if (secondGifts == null || secondGifts.size() <= 0)
                    return false;

                break;
            case 2:
                if (thirdGifts == null || thirdGifts.size() <= 0)
                    return false;
                break;
            case 3:
                if (fourthGifts == null || fourthGifts.size() <= 0)
                    return false;
                break;
            case 4:
                if (fifthGifts == null || fifthGifts.size() <= 0)
                    return false;
                break;
            default:
                return false;
            }
            break;

        default:
            return false;
        }
        return true;
    }

    @Override
    public View createNoContentView(int index) {
        // The cast expects the base no-content view to be a RelativeLayout that holds both the
        // inner and the scroll containers.
        RelativeLayout noContentView = (RelativeLayout) super.createNoContentView(index);

        View innerContainer = noContentView.findViewById(R.id.innercontainer);

        TextView innerTextView = (TextView) innerContainer.findViewById(R.id.txt_no_content);

        ImageView innerImageView = (ImageView) innerContainer.findViewById(R.id.img_icon);
        innerImageView.setImageResource(R.drawable.bg_no_spree);
        // The inner text is resolved through getString and the scroll text by resource id, but
        // both show the same string. Both refresh buttons are hidden.
        innerTextView.setText(getActivity().getString(R.string.gift_category_list_no_content));

        View innerRefreshButton = innerContainer.findViewById(R.id.btn_no_content_refresh);
        innerRefreshButton.setVisibility(View.GONE);

        View scrollContainer = noContentView.findViewById(R.id.scrollcontainer);

        TextView scrollTextView = (TextView) scrollContainer.findViewById(R.id.txt_no_content);
        ImageView scrollImageView = (ImageView) scrollContainer.findViewById(R.id.img_icon);
        TextView scrollRefreshButton = (TextView) scrollContainer.findViewById(R.id.btn_no_content_refresh);

        scrollTextView.setText(R.string.gift_category_list_no_content);
        scrollImageView.setImageResource(R.drawable.bg_no_spree);
        scrollRefreshButton.setVisibility(View.GONE);

        // One icon per page is kept for getNoContentIcon: the scroll container's icon when the
        // activity can show dialogs, otherwise the inner one. The array is sized by the category
        // count on first use, so an index at or past that count throws.
        switch (getTabType()) {
        case 2:
            if (newbieIcons == null)
                newbieIcons = new ImageView[newbieCategories.size()];

            if (getActivity().canShowDialogs())
                newbieIcons[index] = scrollImageView;
            else
                newbieIcons[index] = innerImageView;
            break;
        case 1:

            if (exclusiveIcons == null)
                exclusiveIcons = new ImageView[exclusiveCategories.size()];

            if (getActivity().canShowDialogs())
                exclusiveIcons[index] = scrollImageView;
            else
                exclusiveIcons[index] = innerImageView;
            break;
        }

        return noContentView;
    }

    @Override
    public ImageView getNoContentIcon(int index) {

        // For tab types 1 and 2, createNoContentView must have run for this tab, or the array is
        // null and this throws. A page whose view was not built gives a null entry.
        ImageView imageView;

        switch (getTabType()) {
        case 2:
            imageView = newbieIcons[index];
            break;
        case 1:
            imageView = exclusiveIcons[index];
            break;
        default:
            imageView = super.getNoContentIcon(index);
            break;
        }
        return imageView;
    }

    /**
     * Left empty; closing a page releases nothing, and adapters are released only in
     * onHostDestroy.
     */
    @Override
    public void onPageClosed(int index) {

    }

    @Override
    public void onPageHidden() {
        // init assigns newbieCategories for tab type 2 and exclusiveCategories for tab type 1, so
        // this block runs only on those tabs.
        // Each adapter that exists re-registers its listeners and takes the cached list for its
        // category. get(n) stays in range because createPageView builds the nth adapter only when
        // the category list has more than n entries.
        super.onPageHidden();

        /** 刷新列表数据 **/
        if (newbieCategories != null || exclusiveCategories != null) {
            if (firstAdapter != null) {
                firstAdapter.registerListeners();
                List<GiftInfo> list = null;
                switch (getTabType()) {
                case 2:
                    list = dataCache.getObtainGifts(newbieCategories.get(0).getType());
                    break;
                case 1:
                    list = dataCache.getReserveGifts(exclusiveCategories.get(0).getType());
                    break;
                }
                // Only a non-empty cached list replaces the adapter items, so an empty or missing
                // cache entry keeps the rows shown. notifyAdapter runs either way.
                if (list != null && list.size() > 0)
                    firstAdapter.setItems(list);

                getActivity().notifyAdapter(firstAdapter);
            }

            if (secondAdapter != null) {
                secondAdapter.registerListeners();
                List<GiftInfo> list = null;
                switch (getTabType()) {
                case 2:
                    list = dataCache.getObtainGifts(newbieCategories.get(1).getType());
                    break;
                case 1:
                    list = dataCache.getReserveGifts(exclusiveCategories.get(1).getType());
                    break;
                }
                if (list != null && list.size() > 0)
                    secondAdapter.setItems(list);

                getActivity().notifyAdapter(secondAdapter);
            }

            if (thirdAdapter != null) {
                thirdAdapter.registerListeners();
                List<GiftInfo> list = null;
                switch (getTabType()) {
                case 2:
                    list = dataCache.getObtainGifts(newbieCategories.get(2).getType());
                    break;
                case 1:
                    list = dataCache.getReserveGifts(exclusiveCategories.get(2).getType());
                    break;
                }
                if (list != null && list.size() > 0)
                    thirdAdapter.setItems(list);

                getActivity().notifyAdapter(thirdAdapter);
            }

            if (fourthAdapter != null) {
                fourthAdapter.registerListeners();
                List<GiftInfo> list = null;
                switch (getTabType()) {
                case 2:
                    list = dataCache.getObtainGifts(newbieCategories.get(3).getType());
                    break;
                case 1:
                    list = dataCache.getReserveGifts(exclusiveCategories.get(3).getType());
                    break;
                }
                if (list != null && list.size() > 0)
                    fourthAdapter.setItems(list);

                getActivity().notifyAdapter(fourthAdapter);
            }

            if (fifthAdapter != null) {
                fifthAdapter.registerListeners();
                List<GiftInfo> list = null;
                switch (getTabType()) {
                case 2:
                    list = dataCache.getObtainGifts(newbieCategories.get(4).getType());
                    break;
                case 1:
                    list = dataCache.getReserveGifts(exclusiveCategories.get(4).getType());
                    break;
                }
                if (list != null && list.size() > 0)
                    fifthAdapter.setItems(list);

                getActivity().notifyAdapter(fifthAdapter);
            }
        }

    }

    @Override
    public void onHostDestroy() {
        // The base teardown runs first, then each adapter that was built unregisters the listeners
        // it registered in createPageView or onPageHidden.
        super.onHostDestroy();

        if (firstAdapter != null)
            firstAdapter.unregisterListeners();

        if (secondAdapter != null)
            secondAdapter.unregisterListeners();

        if (thirdAdapter != null)
            thirdAdapter.unregisterListeners();

        if (fourthAdapter != null)
            fourthAdapter.unregisterListeners();

        if (fifthAdapter != null)
            fifthAdapter.unregisterListeners();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release closes the activity's own dialogs before the base handles the key,
        // whatever the key code.
        getActivity().dismissOwnDialogs();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void scrollToTop(int index) {
        // Jumps the page's list back to position 0. It works the same in both modes, and an index
        // outside 0 to 4 or a page not yet built is ignored.
        switch (index) {
        case 0:
            if (firstListView != null)
                firstListView.setSelection(0);
            break;
        case 1:
            if (secondListView != null)
                secondListView.setSelection(0);
            break;
        case 2:
            if (thirdListView != null)
                thirdListView.setSelection(0);
            break;
        case 3:
            if (fourthListView != null)
                fourthListView.setSelection(0);
            break;
        case 4:
            if (fifthListView != null)
                fifthListView.setSelection(0);
            break;
        }
    }

}
