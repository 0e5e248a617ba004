/*
 * Builds a list page for a BaseChannelView host. loadData fetches the first twenty apps, extra
 * launch items and banners through a RecommendListDiscoveryRequest. createView then puts the list
 * inside a PopBannerView, with a ListHeaderHolder above a ListAdapter2 that shares this
 * controller's appList and extraList. Call loadData before createView: the header holder is built
 * from the bannerItem and headerInfo that loadData stores, and the adapter constructor reads the
 * loader field. After that, paging and refreshes go through ListAdapter2.loadData, while
 * DataCallback feeds request results into the adapter and posts a header refresh.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the discovery list page for a BaseChannelView host. The list starts with a header holder
 * for the banner and header entry, and the adapter loads further pages itself.
 */
public class AppListController {
    /**
     * Created in createView, so refreshList and scrollToTop do nothing before then.
     */
    private MarketListView listView;
    /**
     * Stays null until createView; DataCallback drops every result while it is null.
     */
    private ListAdapter2 adapter;
    /**
     * Handed to the adapter as its item list, so apps that loadData appends here are what the list
     * shows; the capacity matches the page size of 20.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>(20);
    /**
     * Passed directly to the first fetch, so extra items land here whatever status that fetch ends
     * with; the adapter reads the same list.
     */
    private List<LaunchItemInfo> extraList = new ArrayList<LaunchItemInfo>();
    /**
     * Entry removed from the extra items by ItemViewFactory.takeUnassigned and given to the header
     * holder.
     */
    private LaunchItemInfo headerInfo;
    /**
     * First banner from the last load that returned banners; null when there were none.
     */
    private AppListInfo bannerItem = null;
    /**
     * Header holder added above the list in createView; it also gets the adapter's scroll events
     * and is refreshed from DataCallback.
     */
    private ListHeaderHolder footerHelper;
    private BaseChannelView host;
    /**
     * Request of the latest loadData call; also passed to the adapter's constructor and to
     * setItemsWithCount.
     */
    private RecommendListDiscoveryRequest loader;

    public AppListController(BaseChannelView container) {
        host = container;
    }

    public int getLoadingLayoutId() {
        return 41943041;
    }

    public int getErrorLayoutId() {
        return 42008576;
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetAdapter() {
        if (adapter != null) {
            adapter.unregisterListeners();
        }
    }

    /**
     * Position 0 is the header view added in createView, so this shows the header rather than the
     * first app.
     */
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    
    // Request
    
    public boolean hasData() {
        // True when either list holds anything, including extra items left over from a fetch that
        // did not return 200.
        return appList.size() != 0 || extraList.size() != 0;
    }

    /**
     * Fetches start 0, length 20 and then reads the request status. On 200 it appends the apps,
     * takes the header entry and keeps the first banner. A non-200 status that
     * BaseRequest.isErrorCode does not flag also returns true, but stores no apps. Every other
     * status returns false. Each call replaces loader, and apps are appended rather than replaced,
     * so a second call adds another page to what is already held.
     */
    public boolean loadData() {
        boolean hasLoaded = false;
        
        loader = new RecommendListDiscoveryRequest(host.getActivity());
        
        DataCallback callback = new DataCallback();
        // The listener is attached before fetch so that results reported by the request reach
        // DataCallback.
        loader.setListener(callback);
        loader.setPath(host.getPath());
        
        // This local list shadows the field, so apps reach the adapter's list only when the status
        // is 200.
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>(20);
        List<AppListInfo> bannerlist = new ArrayList<AppListInfo>();
        loader.setParams(0, 20).fetch(appList, extraList, bannerlist);
        
        int status = loader.getStatus();
        if (200 == status) {
            // The header entry is taken out of the extra items before anything else reads them.
            headerInfo = ItemViewFactory.takeUnassigned(extraList);
            this.appList.addAll(appList);
            if (bannerlist.size() > 0) {
                bannerItem = bannerlist.get(0);
            }
            hasLoaded = true;
        } else if (!BaseRequest.isErrorCode(status)) {
            hasLoaded = true;
        }
        return hasLoaded;
    }

    
    // View
    
    public View createView(ViewGroup contentView) {
        PopBannerView popBannerView = new PopBannerView(host.getActivity());

        // With a parent view group, an InterceptListView is used and given that group for touch
        // interception, plus a fixed resource id; otherwise a plain MarketListView is used.
        if (contentView != null) {
            listView = new InterceptListView(host.getActivity());
            ((InterceptListView) listView).setTouchInterceptionViewGroup(contentView);
            listView.setId(R.id.id_stickynavlayout_contentview);
        } else {
            listView = new MarketListView(host.getActivity());
        }

        // Built over the same field lists, so whatever loadData already stored shows up straight
        // away.
        adapter = new ListAdapter2(host.getActivity(), appList, extraList, listView, host, host.getPath());

        // The header holder gets the banner and header entry stored by loadData. This subclass
        // fixes the item count and the ids for positions 0 to 4; other positions use the parent's
        // ids.
        footerHelper = new ListHeaderHolder(host.getActivity(), listView, bannerItem, headerInfo, 65536, adapter) {
            @Override
            public int getItemCount() {
                return 42008588;
            }

            @Override
            public int getItemIdAt(int position) {
                switch (position) {
                case 0:
                    return 42008582;
                case 1:
                    return 42008583;
                case 2:
                    return 42008584;
                case 3:
                    return 42008585;
                case 4:
                    return 42008586;
                default:
                    break;
                }
                return super.getItemIdAt(position);
            }
        };

        ItemViewFactory.notifyItemView(adapter, footerHelper.getBannerAdapter());

        adapter.setScrollListener(popBannerView);

        adapter.setFlagEnabled(true);
        adapter.setScrollListener(footerHelper);
        // The header is added before setAdapter, which ListView on older Android versions
        // requires.
        listView.addHeaderView(footerHelper.getContainer(), null, true);
        // The host's navigation bar is used as the list's bottom overlay and as its next focus
        // below.
        listView.setBottomOverlay(host.getNaviBar());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setNextFocusDownId(host.getNaviBar().getId());
        // Matched by resetAdapter, which unregisters these listeners.
        adapter.registerListeners();
        popBannerView.setContentView(listView);

        // Only a DiscoverTabPage host gets a GifImageView: it is stored in pageViews[0],
        // registered as an interceptor view and shown by the banner view.
        if (host instanceof DiscoverTabPage) {
            DiscoverTabPage page = (DiscoverTabPage) host;
            page.pageViews[0] = new GifImageView(host.getActivity());
            page.addInterceptorView(page.pageViews[0]);
            popBannerView.showGifView(page.pageViews[0], 65536);
        }
        return popBannerView;
    }

    /**
     * Acts only after createView has built the header holder.
     */
    public void destroyList() {
        if (footerHelper != null) {
            footerHelper.reloadList();
        }
    }

    
    // Request Helper
    
    class DataCallback implements BaseRequest.Listener {

        /**
         * Ignores results while the host, its activity or the adapter is missing, so callbacks
         * that arrive before createView are dropped. On status 200, when params[1] is a list, it
         * reads params as apps, recommend items and optional banners, and hands the apps and items
         * to the adapter with loader. When only the apps are usable, it replaces the adapter's
         * items with them. Any other status changes nothing.
         */
        @Override
        public void onResult(int status, Object... params) {
            if (host == null) {
                return;
            }

            MarketBaseActivity activity = host.getActivity();
            if (activity == null || adapter == null) {
                return;
            }
            
            if (params != null && status == 200) {
                if (params.length >= 2 && params[1] instanceof List) {
                    List<LaunchItemInfo> recommendItems = (List<LaunchItemInfo>) params[1];
                    headerInfo = ItemViewFactory.takeUnassigned(recommendItems);
                    if (params.length >= 3 && params[2] instanceof List) {
                        List<AppListInfo> banners = (List<AppListInfo>) params[2];
                        // An empty banner list clears bannerItem, while a missing third parameter
                        // keeps the previous banner.
                        bannerItem = banners.size() > 0 ? banners.get(0) : null;
                    }
                    adapter.setItemsWithCount((List<AppInfo>) params[0],
                            recommendItems, loader);
                    // The runnable reads bannerItem and headerInfo when it runs, so it picks up
                    // the values just assigned above.
                    activity.post(new Runnable() {
                        @Override
                        public void run() {
                            if (footerHelper != null) {
                                footerHelper.refresh(bannerItem, headerInfo);
                            }
                        }
                    });
                } else if (params.length >= 1) {
                    adapter.setItems((List<AppInfo>) params[0]);
                }
            }
        }

        @Override
        public void onStart() {}
    }
    
    
    // Adapter
    
    public class ListAdapter2 extends FeatureListAdapter {
        
        /**
         * Base path of the host; loadData adds a suffix to it for one request after a refresh
         * click.
         */
        private String pagePath;
        /**
         * Set by onRefreshClick and cleared by the next loadData, so only one request carries the
         * suffix.
         */
        private boolean recommendPending;

        @Override
        public int getStatsForPosition(int position) {
            return 42008587;
        }

        public ListAdapter2(MarketBaseActivity activity, List<? extends AppInfo> items,
                List<LaunchItemInfo> list, ListView listView, BaseChannelView parent,
                String path) {
            // loader is the outer controller's field, read at construction, so it holds the
            // first-page request only if loadData already ran.
            super(activity, items, list, listView, parent, loader);
            this.pagePath = path;
        }
        
        
        // View
        
        @Override
        protected ItemView createAppCardView(int position, ItemView convertView) {
            // Returns null for items that are not AppInfo. A reused AppTagsSection is only rebound
            // to the new app; a new one is registered with this adapter as its click listener. The
            // cast assumes this adapter implements that listener interface. The position is set on
            // every bind because recycled rows move.
            Object item = getItem(position);
            AppTagsSection appHolder = null;
            if (!(item instanceof AppInfo)) {
                return appHolder;
            }
            AppInfo appItem = (AppInfo) item;

            if (convertView instanceof AppTagsSection) {
                // reuse
                appHolder = (AppTagsSection) convertView;
                appHolder.bindAppInfo(appItem);
            } else {
                appHolder = new AppTagsSection(getActivity(), this, appItem);
                appHolder.setStateListener((AppItemViewHolder.OnItemClickListener) this);
            }

            appHolder.setPosition(position);
            bindAppItem(position, appHolder, appItem);

            return appHolder;
        }

        /**
         * Shared by both row builders: base binding first, then no divider, a refresh, a new
         * bg_list_item background on the root view and finally the tags.
         */
        protected void bindAppItem(int position, AppTagsSection holder, AppInfo item) {
            super.bindItem(position, holder, item);
            holder.setDividerVisible(false);
            holder.refresh();

            holder.getRootView().setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.bg_list_item));

            holder.bindTags();
        }
        

        @Override
        protected ItemView createAppView(int position, ItemView convertView) {
            // Like createAppCardView, but each row also carries an AppRecommendView. A reused row
            // gets it from createWidget. A new row builds one, which receives the adapter as its
            // callback and is set as the holder's state listener after the adapter, and
            // onItemViewCreated runs. Every bind, new or reused, collapses the body and refreshes
            // the recommend icons.
            AppTagsSection holder = null;
            Object item = getItem(position);
            if (!(item instanceof AppInfo)) {
                return holder;
            }
            AppInfo obj = (AppInfo) item;
            AppRecommendView recomm = null;
            
            if (convertView instanceof AppTagsSection) {
                holder = (AppTagsSection) convertView;
                holder.bindAppInfo(obj);
                recomm = holder.createWidget();
                recomm.setPosition(position);
                recomm.bindApp(obj);
            } else {
                holder = new AppTagsSection(getActivity(), this, obj, false);
                holder.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                recomm = new AppRecommendView(getActivity(), holder, this, obj);
                recomm.setPosition(position);
                recomm.setCallback((AppRecommendView.ItemsCallback) this);
                holder.setStateListener(recomm);
                onItemViewCreated(position, holder, obj);
                recomm.bindApp(obj);
            }

            holder.collapseBodySilently(false);
            recomm.refreshIcons();
            
            // itemBackground is compared by reference; when this row's background differs from the
            // last one seen, it is recorded and the content view gets a copy of bg_list_item.
            Drawable holderBg = holder.getContentView().getBackground();
            if (holderBg != itemBackground) {
                itemBackground = holderBg;
                holder.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity()
                        .getDrawableRes(R.drawable.bg_list_item)));
            }
            
            bindAppItem(position, holder, obj);
            
            /* Code adjusts item height */
            final AppTagsSection finalHolder = holder;
            // After 200 ms the row's height is stored with setItemHeight; expandRecommend uses it,
            // and falls back to 50 dp while it is still 0.
            getActivity().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setItemHeight(finalHolder.getRootView().getHeight());
                }
            }, 200L);

            return holder;
        }

        
        // Events
        
        @Override
        protected int getClickSourceId() {
            return 42008577;
        }

        @Override
        protected int getExtraViewType(int position) {
            // Positions 0, 5 and 8 map to fixed values; every other position gives 0.
            // onOpViewClick also calls this with a state instead of a position.
            int ret = 0;
            switch (position) {
            case 0:
                ret = 42008578;
                break;
            case 5:
                ret = 42008579;
                break;
            case 8:
                ret = 42008580;
                break;
            default:
                break;
            }
            return ret;
        }

        @Override
        public void onOpViewClick(AppItemViewHolder<?> item) {
            if (item instanceof AppTagsSection) {
                AppTagsSection holder = (AppTagsSection)item;
                final AppInfo itemInfo = (AppInfo) holder.getData();
                long id = itemInfo.getId();
                
                switch (holder.getState()) {
                case 0:
                    itemInfo.setActionSource(item.getPosition());
                    if (itemInfo.getOpenType() == 2) {
                        openWebPage(getActivity(), itemInfo);
                    } else {
                        OpPathLabels.appendId(getRecommendType(holder.getState(), item.getPosition()));
                        getLoader().downloadApp(getActivity(), itemInfo);
                        expandRecommend(item, itemInfo, id);
                    }
                    break;
                case 1:
                    getLoader().pauseTaskById(id);
                    expandRecommend(item, itemInfo, id);
                    break;
                case 2:
                    getLoader().installTask(id, false, false);
                    break;
                case 4:
                    getActivity().launchApp(itemInfo.getPackageName(), itemInfo.getId());
                    if (itemInfo.getDownloadState() == 3) {
                        // After the launch, the download database check and the task removal run
                        // on TaskRunner, so the click handler does not wait for them.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (DownloadDatabase.getInstance(getActivity())
                                        .countById(itemInfo.getId()) != 0) {
                                    AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                                    AppDownloadManager.getInstance(getActivity()).removeTaskById(itemInfo.getId());
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    OpPathLabels.appendId(getRecommendType(holder.getState(), item.getPosition()));
                    itemInfo.setActionSource(item.getPosition());
                    getLoader().downloadApp(getActivity(), itemInfo);
                    expandRecommend(item, itemInfo, id);
                    break;
                case 6:
                    getLoader().startTaskById(getActivity(), id);
                    expandRecommend(item, itemInfo, id);
                    break;
                case 7:
                    getLoader().pauseTaskById(id);
                    break;
                case 8:
                    // The state is 8 here, so getExtraViewType(8) returns the value it gives for
                    // position 8, 42008580.
                    OpPathLabels.appendId(getExtraViewType(holder.getState()));
                    itemInfo.setActionSource(item.getPosition());
                    getLoader().startDownload(getActivity(), id);
                    expandRecommend(item, itemInfo, id);
                    break;
                case 9:
                    getLoader().isTaskInstalled(id);
                    break;
                default:
                    break;
                }
            }
        }
        
         
        @Override
        protected void expandRecommend(AppItemViewHolder<?> holder, AppInfo item, long id) {
            Logger.e("expandRecommend RecomEnabled=" + isRecommendEnabled() + ",item.isRecom()=" + item.isRecom() + ",!item.isHitItem()" + (!item.isHitItem()));
            if (isRecommendEnabled() && item.isRecom() && !item.isHitItem()
                    && !MarketApplication.isNetworkDisabled()) {
                final AppItemViewHolder<?> finalHolder = holder;
                final AppInfo finalItem = item;
                final long finalId = id;
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalHolder != null && !finalHolder.hasWidget()) {
                            finalItem.setDisplayMode(4);
                            DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                            recommInfo.setRecommId(finalId);
                            recommInfo.setPackageName(finalItem.getPackageName());
                            finalItem.setRecommInfo(recommInfo);

                            notifyDataSetChanged();
                            if (getItemHeight() == 0) {
                                finalHolder.expandTo(getActivity().dipToPx(50.0F));
                            } else {
                                finalHolder.expandTo(getItemHeight(), 0);
                            }
                        }
                    }
                });
            }
        }
        

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo item) {
            return AppManager.getDisplayTitle(getActivity(), item.getAppName(), item.getId(), item.getPackageName(), item.getVersionName());
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo item) {
            // The count and the resource string are joined with no separator.
            return item.getDownloadCount() + getActivity().getStringRes(R.string.downloadnums);
        }

        @Override
        public int getItemStats(int section, int position) {
            switch (position) {
            case 0:
                return 42008582;
            case 1:
                return 42008583;
            case 2:
                return 42008584;
            case 3:
                return 42008585;
            case 4:
                return 42008586;
            default:
                break;
            }
            return super.getItemStats(section, position);
        }

        @Override
        public int getListPadding() {
            return 42008588;
        }
        
        @Override
        public int getTopPadding() {
            return 42008582;
        }
        

        // Request
        
        @Override
        protected BaseRequest loadData(List<AppInfo> appItems, List<LaunchItemInfo> recommendItems, int start, int len) {
            RecommendListDiscoveryRequest req = new RecommendListDiscoveryRequest(getActivity());
            if (recommendPending) {
                req.setPath(pagePath + ",42008581");
                recommendPending = false;
            } else {
                req.setPath(pagePath);
            }
            
            return req.setParams(start, len).fetch(appItems, recommendItems);
        }
        
        
        // Marks the next load as a recommendation refresh
        @Override
        protected void onRefreshClick() {
            // The flag is set before calling super, so a load started by the base refresh already
            // sees it.
            recommendPending = true;
            super.onRefreshClick();
        }
        
    }
    
    
}
