/*
 * Shows prize banner lists as tabbed pages. updateLayout fetches the tab list together with the
 * first tab's items in one request. loadPage fetches the other tabs by tab id. Pages share
 * pageCache, keyed by position. createPageView builds a MarketListView whose PrizeListAdapter
 * starts from that cache and loads more itself. Each adapter is kept so onHostDestroy can
 * unregister its listeners.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class PrizeListPagerView extends BaseTabListView {
    private List<DynamicTabInfo> items = new ArrayList<DynamicTabInfo>();
    private SparseArray<List<NewBannerThemeInfo>> pageCache = new SparseArray<List<NewBannerThemeInfo>>(20);
    private CustomAppBannerListRequest request;
    List<PrizeListAdapter> adapters = new ArrayList<PrizeListAdapter>();
    private int pageSize = 7;

    public PrizeListPagerView(MarketBaseActivity activity, boolean hasAnchor) {
        super(activity, hasAnchor);
    }

    @Override
    protected boolean updateLayout() {
        // Cleared first, so every tab is fetched again after a layout update.
        pageCache.clear();

        List<NewBannerThemeInfo> list = new ArrayList<NewBannerThemeInfo>();
        this.request = new CustomAppBannerListRequest(getActivity());
        this.request.setPath(OpPathLabels.getPath());
        this.request.setInput(0, 20, pageSize, -1, 1, 2);
        this.request.setOutput(list, this.items);
        int code = this.request.send();
        // A 200 caches page 0 and hides the tab bar when there is at most one tab. An error code
        // returns false. Any other code returns true with nothing cached.
        if (code == 200) {
            this.pageCache.put(0, list);
            if (this.items.size() <= 1) {
                setTabBarVisibility(View.GONE);
            }
            return true;
        } else if (BaseRequest.isErrorCode(code)) {
            return false;
        }

        return true;
    }

    private DynamicTabInfo getTabInfo(int position) {
        // Positions past the end return null.
        if (items == null || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    protected boolean canShowPages() {
        return this.items != null && this.items.size() > 0;
    }

    @Override
    public int getPageCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected boolean isTabBarStyle() {
        // More than five tabs always uses tab-bar style; for example, six tabs gives true.
        // Otherwise the base class decides.
        return items.size() > 5 ? true : super.isTabBarStyle();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabInfo(position) != null ? getTabInfo(position).getTitle() : null;
    }

    @Override
    public boolean loadPage(int position, View cachedPageView) {
        // position must be a valid tab index, because the tab is read before the cache is checked.
        DynamicTabInfo item = items.get(position);

        // A page already cached returns at once, with no request.
        if (hasPageData(position)) {
            return true;
        }

        List<NewBannerThemeInfo> list = new ArrayList<NewBannerThemeInfo>();
        CustomAppBannerListRequest challengeRequest = new CustomAppBannerListRequest(getActivity());
        challengeRequest.setInput(0, 20, pageSize, item.getId(), 2, 2);
        challengeRequest.setOutput(list, null);
        int code = challengeRequest.send();
        // Only a 200 fills the cache. A non-error code other than 200 returns true with nothing
        // stored, so hasPageData stays false and the next call fetches again.
        if (code == 200) {
            this.pageCache.put(position, list);
            return true;
        } else if (BaseRequest.isErrorCode(code)) {
            return false;
        }

        return true;
    }

    @Override
    public View createPageView(int position) {
        if (canShowPages() && position >= 0 && position < getPageCount()) {
            final DynamicTabInfo tabInfo = items.get(position);

            MarketListView lv = new MarketListView(getActivity());
            // The adapter starts from whatever is cached for this position, possibly null. It also
            // receives the shared request from updateLayout.
            PrizeListAdapter adapter = new PrizeListAdapter(getActivity(),
                    pageCache.get(position), lv, OpPathLabels.getPath(), tabInfo.getId(),
                    pageSize, this, this.request) {

                @Override
                public boolean useAltLayout() {
                    // Tabs with style 1 use the numbered text layout.
                    return tabInfo.getStyle() == 1;
                }
            };
            adapter.registerListeners();
            adapter.setLoadMoreEnabled(true);
            lv.setAdapter(adapter);
            lv.setBottomOverlay(getNaviBar());
            // Adapters are kept only so onHostDestroy can release them. The list grows with every
            // page created and is never trimmed.
            this.adapters.add(adapter);
            return lv;
        }
        return null;

    }

    @Override
    public boolean hasPageData(int position) {
        List<NewBannerThemeInfo> list = this.pageCache.get(position);
        // An empty list counts as no data, so a tab that returned zero items is fetched again on
        // each loadPage.
        return list != null && list.size() > 0;
    }

    public void selectItem(int index, boolean reload, boolean force) {
        // super.selectTab gets the mapped position, while onTabSelected gets index as passed.
        super.selectTab(setTabSelected(index, force), reload);
        onTabSelected(index, false);
    }

    // Maps a tab id to its position, unless the index is already a position
    private int setTabSelected(int tabId, boolean reload) {
        if (items != null) {
            // When the flag, which is the caller's force, is true, the value is taken as a
            // position. Otherwise it is matched against tab ids, and an unmatched id is returned
            // unchanged; for example, with ids [5, 9], id 9 gives position 1.
            if (!reload) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == tabId) {
                        return i;
                    }
                }
            }
        }
        return tabId;
    }

    public void onPageHidden(int position) {

    }

    @Override
    public long getRootUiNode() {
        // No UI node ids are reported: the root, every page and every item give 0.
        return 0;
    }

    @Override
    public long getPageUiNode(int page) {
        return 0;
    }

    @Override
    public long getPageItemId(int position) {
        return 0;
    }

    public void onPageRecycled(int position) {

    }

    @Override
    public void onHostDestroy() {
        super.onHostDestroy();
        // Each adapter kept by createPageView is unregistered, including adapters whose pages are
        // no longer shown.
        for (PrizeListAdapter adapter : this.adapters) {
            adapter.unregisterListeners();
        }
    }

    class PrizeListAdapter extends BannerThemeListAdapter {
        public PrizeListAdapter(MarketBaseActivity activity, List<? extends AppInfo> list, ListView lv, String path, int type, int pageSize, BaseChannelView parentPage, BaseRequest request) {
            super(activity, list, lv, path, type, pageSize, parentPage, request);
        }

        public boolean useAltLayout() {
            return false;
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> outputList, List<LaunchItemInfo> launchList, int start, int maxSize) {
            CustomAppBannerListRequest request = new CustomAppBannerListRequest(getActivity());
            // subType comes from the base adapter, and start and maxSize come from the paging
            // call.
            request.setInput(start, maxSize, pageSize, subType, 2, 2);
            request.setOutput(outputList, null);
            // reportPending is one-shot: only the next request carries the extra label suffix, and
            // later ones use the plain path.
            if (reportPending) {
                request.setPath(OpPathLabels.getPath() + ",57016326");
                reportPending = false;
            } else {
                request.setPath(OpPathLabels.getPath());
            }
            // The request is returned without being sent.
            return request;
        }

        @Override
        protected ItemView createAppCardView(int position, ItemView recycledView) {
            Object item = getItem(position);
            AppCardHolder appItem = null;
            // Items that are not AppInfo produce no view, so null is returned.
            if (item instanceof AppInfo) {
                AppInfo app = (AppInfo) item;
                if (recycledView instanceof AppCardHolder) {
                    appItem = (AppCardHolder) recycledView;
                    appItem.bindAppInfo(app);
                } else {
                    // Four holders are possible: text or card layout, each with or without list
                    // mode 33. Only mode 33 receives pendingIds.
                    if (useAltLayout()) {
                        if (this.listMode == 33) {
                            appItem = new PrizeTextItem(getActivity(), PrizeListAdapter.this, app, 33, pendingIds);
                        } else {
                            appItem = new PrizeTextItem(getActivity(), PrizeListAdapter.this, app);
                        }
                    } else {
                        if (this.listMode == 33) {
                            appItem = new AppCardHolder(getActivity(), PrizeListAdapter.this, app, 33, pendingIds);
                        } else {
                            appItem = new AppCardHolder(getActivity(), PrizeListAdapter.this, app);
                        }
                    }
                    // The listener and onItemViewCreated are attached only to newly built holders;
                    // recycled holders keep theirs.
                    appItem.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                    onItemViewCreated(position, appItem, app);
                }
                appItem.setPosition(position);
                Drawable bgDrawable = appItem.getRootView().getBackground();
                // When the view's background differs from the last one seen, it is replaced with a
                // fresh copy of bg_list_item, so each replaced view gets its own drawable.
                if (bgDrawable != itemBackground) {
                    itemBackground = bgDrawable;
                    appItem.getRootView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getDrawableById(R.drawable.bg_list_item)));
                }
                if (useAltLayout() && appItem instanceof PrizeTextItem) {
                    // The rank is 1-based from the first equal item in the list; for example, the
                    // third item shows "3".
                    int num = getItems().indexOf(app) + 1;
                    ((PrizeTextItem) appItem).setText("" + num);
                }
                bindItem(position, appItem, app);
            }

            return appItem;
        }

        @Override
        public int getItemStats(int position, int type) {
            int viewType;

            // Stat types 0 to 4 map to fixed ids; any other type defers to the base adapter.
            switch (type) {
                case 0:
                    viewType = 57016327;
                    break;
                case 1:
                    viewType = 57016328;
                    break;
                case 2:
                    viewType = 57016329;
                    break;
                case 3:
                    viewType = 57016330;
                    break;
                case 4:
                    viewType = 57016331;
                    break;
                default:
                    viewType = super.getItemStats(position, type);
                    break;
            }

            return viewType;
        }

        @Override
        protected int getClickSourceId() {
            return 57016322;
        }

        @Override
        protected int getExtraViewType(int subCode) {
            int viewType;

            // Only sub-codes 0, 2, 5 and 8 have view types; any other sub-code gives 0.
            switch (subCode) {
                case 0:
                    viewType = 57016323;
                    break;
                case 2:
                    viewType = 57016332;
                    break;
                case 5:
                    viewType = 57016324;
                    break;
                case 8:
                    viewType = 57016325;
                    break;

                default:
                    viewType = 0;
                    break;
            }

            return viewType;
        }
    }
}
