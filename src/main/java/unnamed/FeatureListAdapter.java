/*
 * Adapts a mixed list of app entries and promotional banners to a ListView, building or rebinding
 * one holder view per position according to a numeric view type. Banners live in bannerItems, each
 * pinned to a list position. getItem and getDataViewType walk that list to decide whether a
 * position is a banner or a shifted data item, and createItem dispatches on the type to one of the
 * create* builders. Subclasses supply the page request through loadData, which requestPage sends
 * on a background thread. Download, package and result callbacks flow through refreshItem and
 * refreshPackage, which update live holders on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.GamesActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NecessaryActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.SoaringActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for feature lists; subclasses must implement loadData and may override the many
 * hook methods below (showsRating, getItemStats, getClickSourceId, getRawItem,
 * getBannerOffsetCount and others), which return neutral defaults here such as 0, -1, false or
 * null.
 */
public abstract class FeatureListAdapter extends BaseDataListAdapter<AppInfo>
        implements AppItemViewHolder.OnItemClickListener, AppRecommendView.ItemsCallback,
        ExpandableItemView.ItemStateListener,
        ListenerRegistry.Listener, AppManager.StatusListener,
        AppManager.InstalledPackageListener, AppDownloadManager.BatchListener,
        AppDownloadManager.TaskEventListener, ActivityResultHub.ResultListener,ImageLoadingItem.Callback {

    /**
     * Last background drawable seen on an app card's content view. createAppView and
     * createAppCardView compare a card's current background against it by reference and, when they
     * differ, store the card's drawable here and give the card a fresh copy of bg_list_item.
     */
    protected Drawable itemBackground;
    protected Drawable secondaryBackground;
    protected String label;

    private final int spanCount = 1;
    private final int columnCount = 1;
    private final int rowCount = 1;

    private final int extraViewTypeCount = 29;

    /**
     * Set only by the six-argument constructor; -1 otherwise. The value 33 makes createAppCardView
     * build new cards with the mode and the shared pendingIds list.
     */
    protected int listMode = -1;
    /**
     * Set by unregisterListeners and cleared by the next registerListeners, which uses it to
     * decide whether the activity must first notify this adapter again.
     */
    private boolean unregistered = false;

    private boolean autoRefresh = true;
    private boolean pendingRefresh = true;
    /**
     * Public loading flag read by isLoading and written by setLoading; no method in this class
     * sets it on its own.
     */
    public boolean requestLoading = false;
    /**
     * The same list instance is handed to every card created while listMode is 33.
     */
    protected List<Long> pendingIds = new ArrayList<>(20);
    /**
     * Height of an app card in pixels, written by the delayed runnable scheduled in createAppView
     * and read by expandRecommend. 0 means no card has been measured yet, and expandRecommend then
     * expands by a fixed 50dp instead.
     */
    protected volatile int itemHeight = 0;

    /**
     * Both values are updated on every onScroll call and stay -1 until the first one.
     */
    int firstVisibleItem = -1;
    int visibleItemCount = -1;
    /**
     * Protected so subclasses can read the banner count computed by the most recent getItem call.
     */
    protected int bannersBeforeItem = 0;
    /**
     * Launches the target of a clicked banner in handleBannerClick.
     */
    private LaunchManager statTracker = LaunchManager.getInstance();
    /**
     * Recommendation info keyed by app id. onItemsLoaded fills it and onItemsPreset reapplies it,
     * so items in a newly presented list that already had a recommendation row get it back.
     */
    private LongSparseArray<DownloadRecommInfo> stateById = new LongSparseArray<>();

    /**
     * Banner-less constructor; unlike the banner variant it does not add this adapter to the
     * ListenerRegistry.
     */
    public FeatureListAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, ListView listView) {
        super(activity, items, listView);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Adds this adapter to the ListenerRegistry whenever a banner list is given, even an empty
     * one, since only null is tested.
     */
    public FeatureListAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, List<LaunchItemInfo> banners, ListView listView) {
        super(activity, items, banners, listView);
        if (banners != null) {
            addCheckListener(this);
        }
    }

    /**
     * Channel view that receives holders' root layouts as interceptor views. When it is null,
     * createGroupView and createGroupCardView register those layouts with the hosting activity's
     * ignore list instead.
     */
    private BaseChannelView gestureListener;

    /**
     * Chains to the banner constructor, then stores the gesture listener and the list mode used by
     * createAppCardView.
     */
    public FeatureListAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, List<LaunchItemInfo> banners, ListView listView, BaseChannelView gestureListener,int listMode) {
        this(activity, items, banners, listView);
        this.gestureListener = gestureListener;
        this.listMode = listMode;
    }

    /**
     * Seeds totalCount from an already fetched first page. The null test on totalCount covers both
     * a missing firstPage and a page whose counter is null; only a positive count is passed to
     * setLoadedCount, so a count of 0 leaves the loaded count untouched.
     */
    public FeatureListAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, List<LaunchItemInfo> banners, ListView listView, BaseChannelView gestureListener, BaseRequest firstPage) {
        this(activity, items, banners, listView);
        this.gestureListener = gestureListener;
        if (firstPage != null) {
            totalCount = firstPage.getCounter();
        }
        if (totalCount != null && totalCount.get() > 0) {
            setLoadedCount(totalCount.get());
        }
    }

    public boolean isLoading() {
        return requestLoading;
    }

    public void setAutoRefresh(boolean refresh) {
        autoRefresh = refresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void setLoading(boolean loading) {
        this.requestLoading = loading;
    }

    /**
     * Returns false here; the value is passed to setActionVisible on each newly built banner view,
     * so a subclass returning true changes those views.
     */
    public boolean isCompact() {
        return false;
    }

    @Override
    public boolean shouldRefreshOnEmpty() {
        return true;
    }

    /**
     * Attaches this adapter to the download loader (task and state events), the app manager
     * (package and status events), the activity result hub and the ListenerRegistry. Pair it with
     * unregisterListeners, which detaches from the same sources.
     */
    public void registerListeners() {
        // Only when a previous unregisterListeners ran is the activity asked to notify this
        // adapter, so rows whose state changed while no listener was attached are redrawn; the
        // flag is cleared so a second register call does not notify again.
        if (unregistered) {
            getActivity().notifyAdapter(this);
            unregistered = false;
        }
        getLoader().addTaskListener(this);
        getLoader().addStateListener(this);
        getAppManager().addPkgListener(this);
        getAppManager().addStatusListener(this);
        ActivityResultHub.getInstance().addListener(this);
        addCheckListener(this);
    }

    /**
     * Detaches from every source registerListeners attached to and marks the adapter as
     * unregistered, which makes the next registerListeners trigger a notify first.
     */
    public void unregisterListeners() {
        getLoader().removeTaskListener(this);
        getLoader().removeStateListener(this);
        getAppManager().removePkgListener(this);
        getAppManager().removeStatusListener(this);
        unregistered = true;
        ActivityResultHub.getInstance().removeListener(this);
        removeCheckListener(this);
    }

    /**
     * @param item the item to check
     * @return true if item is null or auto-installable
     */
    @Override
    protected boolean shouldSkipItem(AppInfo item) {
        // Null items are always skipped; otherwise an item is skipped exactly when
        // isAutoInstallable reports it as auto-installable.
        if (item == null) {
            return true;
        }
        return isAutoInstallable(getContext(), item);
    }


    /**
     * Tells if application is auto-installable: its flags carry the auto-install bit and
     * the app manager accepts its package and version.
     *
     * @param ctx context used to reach the app manager
     * @param app app info to check
     * @return true if application is auto-installable
     */
    static
    public boolean isAutoInstallable(Context ctx, AppInfo app) {
        if (app != null) {
            // Only bit value 2 of the flags is tested; for example flags 3 or 6 pass on to the
            // version check, while flags 1 or 4 return false at once.
            if ((app.getFlags() & 2) > 0) {
                AppManager am = AppManager.getInstance(ctx.getApplicationContext());
                return am.isVersionCheck(app.getPackageName(),app.getVersionCode(), true, false);
            }
        }
        return false;
    }

    @Override
    public boolean isSameItem(AppInfo a, AppInfo b) {
        // Items are compared by package name alone, so two entries of one package with different
        // ids or versions count as the same, and a null on either side never matches. The package
        // name of a must be non-null because equals is called on it.
        if (a == null || b == null) {
            return false;
        }
        String aPackage = a.getPackageName();
        String bPackage = b.getPackageName();
        return aPackage.equals(bPackage);
    }

    /**
     * Just create item view for a give position.
     *
     * @param position the position in item list
     * @param view     the view
     * @return an item view
     */
    @Override
    protected ItemView createItem(int position, ItemView view) {
        ItemView itemView = null;
        // Positions outside 0 to getDataCount()-1 produce no view at all.
        if (position < 0 || position >= getDataCount()) {
            return null;
        }
        // The type comes from getDataViewType, which resolves banners before data items. Types 4
        // to 32 each map to one builder, several types share a builder (16, 17, 21 and 23; 18 and
        // 19; 30 and 31), and any other value, including the base adapter's own types, falls to
        // createAppCardView.
        int viewType = getDataViewType(position);
        switch (viewType) {
            case 4:
                itemView = createAppView(position, view);
                break;
            case 5:
                itemView = createRankView(position, view);
                break;
            case 6:
                itemView = createTopicView(position, view);
                break;
            case 7:
                itemView = createGroupCardView(position, view);
                break;
            case 8:
                itemView = createFeatureView(position, view);
                break;
            case 9:
                itemView = createGalleryView(position, view);
                break;
            case 10:
                itemView = createBannerVideoRow(position, view);
                break;
            case 11:
                itemView = createSmallAppView(position, view);
                break;
            case 12:
                itemView = createAppTileView(position, view);
                break;
            case 13:
                itemView = createSingleAppView(position, view);
                break;
            case 14:
                itemView = createSubscriptionView(position, view);
                break;
            case 15:
                itemView = createDecorHolder(position, view);
                break;
            case 16:
            case 17:
            case 21:
            case 23:
                itemView = createBannerStatusView(position, view);
                break;
            case 18:
            case 19:
                // Types 18 and 19 are built by FeatureAdapter's static factory; a new
                // ItemIdProvider is passed only when no view is being recycled, and null
                // otherwise.
                itemView = FeatureAdapter.createTopicHolder(activity, listView, gestureListener, getItem(position), view, position, (view == null) ? new ItemIdProvider() : null);
                break;
            case 20:
                itemView = createCollectionView(position, view);
                break;
            case 22:
                itemView = createSubscribeView(position, view);
                break;
            case 24:
                itemView = createSectionView(position, view);
                break;
            case 25:
                itemView = createBannerVideoView(position, view);
                break;
            case 26:
                itemView = createBannerAppView(position, view);
                break;
            case 27:
                itemView = createBannerAppExtView(position, view);
                break;
            case 28:
                itemView = createBannerAppCompactView(position, view);
                break;
            case 29:
                itemView = createGameView(position, view);
                break;
            case 30:
            case 31:
                itemView = createGroupView(position, view);
                break;
            case 32:
                itemView = createWideAppView(position, view);
                break;
            default:
                itemView = createAppCardView(position, view);
                break;
        }

        return itemView;
    }
    /**
     * Type 32. As in every builder below, the recycled view is reused only when it already has the
     * expected class, and an item of the wrong class yields null. Here an AppItemInfo is bound
     * into an AppInfoRow, which is then positioned and refreshed on both paths.
     */
    public ItemView createWideAppView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppItemInfo) {
            AppItemInfo widgetInfo = (AppItemInfo) item;
            AppInfoRow appView;
            if (view instanceof AppInfoRow) {
                appView = (AppInfoRow) view;
                appView.setItemInfo(widgetInfo);
            } else {
                appView = new AppInfoRow(getActivity(), this, widgetInfo, false);
            }
            appView.setPosition(position);
            appView.refresh();
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Types 30 and 31. Groups with a null or empty app list yield null. On reuse the data is set
     * and refreshed; a new BannerMultiItemView gets its own ItemIdProvider. The root layout is
     * then handed to gestureListener, or, when that is null, to the ignore list of whichever of
     * the four listed activity types hosts the list; this runs on every bind, including recycled
     * views.
     */
    public ItemView createGroupView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppGroup) {
            final AppGroup appGroup = (AppGroup) item;
            if (appGroup.getApps() != null && appGroup.getApps().size()!= 0) {
                BannerMultiItemView appView;
                if (view instanceof BannerMultiItemView) {
                    appView = (BannerMultiItemView) view;
                    appView.setData(appGroup);
                    appView.refreshData();
                } else {
                    appView = new BannerMultiItemView(getActivity(), appGroup, this, false, new ItemIdProvider());
                }
                if (gestureListener != null)
                    gestureListener.addInterceptorView(appView.getRootLayout());
                else if (getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).addBackGestrueIgnoreView(appView.getRootLayout());
                }else if (getActivity() instanceof NecessaryActivity){
                    ((NecessaryActivity) getActivity()).addIgnoredView(appView.getRootLayout());
                }else if (getActivity() instanceof SoaringActivity){
                    ((SoaringActivity) getActivity()).addIgnoredView(appView.getRootLayout());
                }else if (getActivity() instanceof GamesActivity){
                    ((GamesActivity) getActivity()).addIgnoredView(appView.getRootLayout());
                }

                // Position is set before bindData, on both the reuse and the creation path.
                appView.setPosition(position);
                appView.bindData();
                itemView = appView;
            }
        }
        return itemView;
    }
    /**
     * Type 26. A BannerItemView carries an attached AppRecommendView. On reuse the attached view
     * is fetched and rebound; on creation the recommend view is built, given this adapter as its
     * items callback, attached to the banner view and bound. In both paths its position is set
     * before bindApp is called.
     */
    protected ItemView createBannerAppView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry bannerEntry = (BannerEntry) item;
            AppRecommendView plusOneView;
            BannerItemView appView;
            if (view instanceof BannerItemView) {
                appView = (BannerItemView) view;
                appView.bindItem(bannerEntry);
                plusOneView = appView.getAttachedView();
                plusOneView.setPosition(position);
                plusOneView.bindApp(bannerEntry.getAppInfo());
            } else {
                appView = new BannerItemView(getActivity(), getListView(), bannerEntry, false, false, this);
                appView.setActionVisible(isCompact());
                plusOneView = new AppRecommendView(getActivity(), appView, this, bannerEntry.getAppInfo());
                plusOneView.setPosition(position);
                plusOneView.setCallback((AppRecommendView.ItemsCallback) this);
                appView.attachView(plusOneView);
                plusOneView.bindApp(bannerEntry.getAppInfo());
            }
            // Icons, header click and position are set on both paths, so a recycled view is fully
            // switched to the new entry.
            plusOneView.refreshIcons();
            appView.bindHeaderClick(bannerEntry);
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 27. Follows the same reuse and creation steps as createBannerAppView with a
     * BannerMoreView, and additionally binds the "more" click on every bind.
     */
    protected ItemView createBannerAppExtView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry bannerEntry = (BannerEntry) item;
            AppRecommendView plusOneView;
            BannerMoreView appView;
            if (view instanceof BannerMoreView) {
                appView = (BannerMoreView) view;
                appView.bindItem(bannerEntry);
                plusOneView = appView.getAttachedView();
                plusOneView.setPosition(position);
                plusOneView.bindApp(bannerEntry.getAppInfo());
            } else {
                appView = new BannerMoreView(getActivity(), getListView(), bannerEntry, false, false, this);
                appView.setActionVisible(isCompact());
                plusOneView = new AppRecommendView(getActivity(), appView, this, bannerEntry.getAppInfo());
                plusOneView.setPosition(position);
                plusOneView.setCallback((AppRecommendView.ItemsCallback) this);
                appView.attachView(plusOneView);
                plusOneView.bindApp(bannerEntry.getAppInfo());
            }
            plusOneView.refreshIcons();
            appView.bindHeaderClick(bannerEntry);
            appView.bindMoreClick(bannerEntry);
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 28. Same steps as createBannerAppView, with a BannerThreePicView as the banner view.
     */
    protected ItemView createBannerAppCompactView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry bannerEntry = (BannerEntry) item;
            AppRecommendView plusOneView;
            BannerThreePicView appView;
            if (view instanceof BannerThreePicView) {
                appView = (BannerThreePicView) view;
                appView.bindItem(bannerEntry);
                plusOneView = appView.getAttachedView();
                plusOneView.setPosition(position);
                plusOneView.bindApp(bannerEntry.getAppInfo());
            } else {
                appView = new BannerThreePicView(getActivity(), getListView(), bannerEntry, false, false, this);
                appView.setActionVisible(isCompact());
                plusOneView = new AppRecommendView(getActivity(), appView, this, bannerEntry.getAppInfo());
                plusOneView.setPosition(position);
                plusOneView.setCallback((AppRecommendView.ItemsCallback) this);
                appView.attachView(plusOneView);
                plusOneView.bindApp(bannerEntry.getAppInfo());
            }
            plusOneView.refreshIcons();
            appView.bindHeaderClick(bannerEntry);
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 29. Binds a StatusInfo into a BannerRow; unlike the other builders this one sets no
     * position on the view.
     */
    protected ItemView createGameView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof StatusInfo) {
            StatusInfo statusInfo = (StatusInfo) item;
            BannerRow appView;
            if (view instanceof BannerRow) {
                appView = (BannerRow) view;
                appView.bindItem(statusInfo);
            } else {
                appView = new BannerRow(getActivity(), getListView(), statusInfo, false, false, this);
            }
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 22. Binds a ReservationItemInfo into a SubscribeItemView, then positions and refreshes
     * it on both paths.
     */
    protected ItemView createSubscribeView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof ReservationItemInfo) {
            ReservationItemInfo itemInfo = (ReservationItemInfo) item;
            SubscribeItemView appView;
            if (view instanceof SubscribeItemView) {
                appView = (SubscribeItemView) view;
                appView.bindItem(itemInfo);
            } else {
                appView = new SubscribeItemView(getActivity(), this, itemInfo);
            }
            appView.setPosition(position);
            appView.refresh();
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 24. The divider flag is computed from the row above; it is passed to the constructor
     * for new views and set again on every bind, because a recycled view may now sit below a
     * different row.
     */
    protected ItemView createSectionView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppListResult) {
            boolean visible = hasNoBannerAbove(position);
            AppListResult sceneInfo = (AppListResult) item;
            AppBannerView appView;
            if (view instanceof AppBannerView) {
                appView = (AppBannerView) view;
                appView.bindModel(sceneInfo);
            } else {
                appView = new AppBannerView(getActivity(), getListView(), this, sceneInfo, false, visible);
            }
            appView.setDividerVisible(visible);
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }
    /**
     * Returns false when the row above is of type 24 or 25. Position 0 has no row above and always
     * returns true. Example: at position 4, if getDataViewType(3) is 25, the divider is hidden.
     */
    private boolean hasNoBannerAbove(int position) {
        boolean visible = true;
        if (position != 0) {
            int viewTypeAbove = getDataViewType(position-1);
            if (viewTypeAbove == 24 || viewTypeAbove == 25)
                visible = false;
        }
        return  visible;
    }

    /**
     * Type 25. Like createSectionView, the divider depends on hasNoBannerAbove. onResume is called
     * on the holder on every bind, after its position is set.
     */
    protected ItemView createBannerVideoView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerVideoInfo) {
            boolean visible = hasNoBannerAbove(position);
            BannerVideoInfo videoInfo = (BannerVideoInfo) item;
            BannerVideoHolder  appView;
            if (view instanceof BannerVideoHolder) {
                appView = (BannerVideoHolder) view;
                appView.bindData(videoInfo);
            } else {
                appView = new BannerVideoHolder(getActivity(), getListView(), this, videoInfo, false,visible);
            }
            // When a gesture listener exists it also serves as the list position provider for the
            // video holder.
            if (gestureListener != null)
                appView.setListPositionProvider(gestureListener);
            appView.setPosition(position);
            appView.onResume();
            appView.setDividerVisible(visible);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 10. Binds a PageInfo into a SingleBannerView and sets its position.
     */
    protected ItemView createBannerVideoRow(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof PageInfo) {
            PageInfo BannerVideoInfo = (PageInfo) item;
            SingleBannerView  appView;
            if (view instanceof SingleBannerView) {
                appView = (SingleBannerView) view;
                appView.setBannerData(BannerVideoInfo);
            } else {
                appView = new SingleBannerView(getActivity(), BannerVideoInfo, this, false);
            }
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 11. Binds a NameInfo into a BannerTextHolder; refresh runs before the position is set.
     */
    protected ItemView createSmallAppView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof NameInfo) {
            NameInfo textInfo = (NameInfo) item;
            BannerTextHolder appView;
            if (view instanceof BannerTextHolder) {
                appView = (BannerTextHolder) view;
                appView.bind(textInfo);
            } else {
                appView = new BannerTextHolder(getActivity(), textInfo, this, false);
            }
            appView.refresh();
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Type 9. Binds an AppListInfo into a CategoryGridItem; no position is set, and onPause is
     * called on the grid after each bind.
     */
    protected ItemView createGalleryView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppListInfo) {
            AppListInfo sectionInfo = (AppListInfo) item;
            CategoryGridItem gridView;
            if (view instanceof CategoryGridItem) {
                gridView = (CategoryGridItem) view;
                gridView.setData(sectionInfo);
            } else {
                gridView = new CategoryGridItem(getActivity(), sectionInfo, this) {
                };
            }
            gridView.onPause();
            itemView = gridView;
        }
        return itemView;
    }

    /**
     * Type 8. New sections override onPause to return this adapter's getListPadding, so the value
     * comes from the subclass hook each time it is asked for.
     */
    protected ItemView createFeatureView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppListInfo) {
            AppListInfo sectionInfo = (AppListInfo) item;
            AppGridSection gridView;
            if (view instanceof AppGridSection) {
                gridView = (AppGridSection) view;
                gridView.bind(sectionInfo);
            } else {
                gridView = new AppGridSection(getActivity(), getListView(), sectionInfo, this, false) {
                    @Override
                    public int onPause() {
                        return FeatureListAdapter.this.getListPadding();
                    }
                };
            }
            gridView.setPosition(position);
            gridView.refresh();
            itemView = gridView;
        }
        return itemView;
    }
    /**
     * Type 7. Same steps as createGroupView with a SectionHolder, except that without a gesture
     * listener only a hosting SearchActivity receives the root layout.
     */
    protected ItemView createGroupCardView(int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppGroup) {
            final AppGroup appGroup = (AppGroup) item;
            if (appGroup.getApps() != null && appGroup.getApps().size()!= 0) {
                SectionHolder appView;
                if (view instanceof SectionHolder) {
                    appView = (SectionHolder) view;
                    appView.setData(appGroup);
                    appView.refreshData();
                } else {
                    appView = new SectionHolder(getActivity(), appGroup, this, false, new ItemIdProvider());
                }
                if (gestureListener != null)
                    gestureListener.addInterceptorView(appView.getRootLayout());
                else if (getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).addBackGestrueIgnoreView(appView.getRootLayout());
                }
                appView.setPosition(position);
                appView.bindData();
                itemView = appView;
            }
        }
        return itemView;
    }

    /**
     * Type 6. New banners override onPause to return getPositionStatId for the position captured
     * when the view was built, and send image events to this adapter.
     */
    protected ItemView createTopicView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof LaunchGroup) {
            LaunchGroup promoItem = (LaunchGroup) item;
            List<LaunchGroup> list = promoItem.getChildren();
            ImageBannerItem appView;
            if (view instanceof ImageBannerItem) {
                appView = (ImageBannerItem) view;
                appView.setData(promoItem);
            } else {
                appView = new ImageBannerItem(getActivity(), getListView(), promoItem, this, false) {
                    @Override
                    public long onPause() {
                        return FeatureListAdapter.this.getPositionStatId(position);
                    }
                };
                appView.setImageCallback((ImageLoadingItem.Callback) this);
            }
            // Both arrows are shown only when the group has at least two children; a null list or
            // one child hides both.
            if (list == null || list.size() < 2) {
                appView.setLeftVisible(false);
                appView.setRightVisible(false);
            } else if (list.size() >= 2) {
                appView.setLeftVisible(true);
                appView.setRightVisible(true);
            }

            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }

    /**
     * Types 16, 17, 21 and 23. Each new view overrides getDefaultId to return getItemStats for the
     * position captured at creation.
     */
    private ItemView createBannerStatusView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry bannerEntry = (BannerEntry) item;
            BannerItemView appView;
            // Level 26 picks the view by parent type, 1 giving BannerItemView, 4 giving
            // BannerMoreView with its "more" click, any other value giving BannerTitleView; level
            // 29 gives BannerThreePicView. This mirrors getBannerViewType, which maps level 26 to
            // types 16, 23 and 17 and level 29 to type 21.
            if(bannerEntry.getLevel() == 26 )  {
                if (bannerEntry.getParentType()==1) {
                    if (view instanceof BannerItemView) {
                        appView = (BannerItemView) view;
                        appView.bindItem(bannerEntry);
                    } else {
                        appView = new BannerItemView(activity, getListView(), bannerEntry, false, false, this) {
                            @Override
                            public long getDefaultId(int index) {
                                return FeatureListAdapter.this.getItemStats(position, index);
                            }
                        };
                    }
                    appView.setActionVisible(isCompact());
                } else if (bannerEntry.getParentType() == 4) {
                    if (view instanceof BannerMoreView) {
                        appView = (BannerMoreView) view;
                        appView.bindItem(bannerEntry);
                    } else {
                        appView = new BannerMoreView(activity, getListView(), bannerEntry, false, false, this) {
                            @Override
                            public long getDefaultId(int index) {
                                return FeatureListAdapter.this.getItemStats(position, index);
                            }
                        };
                    }
                    appView.setActionVisible(isCompact());
                    ((BannerMoreView)appView).bindMoreClick(bannerEntry);
                } else {
                    if (view instanceof BannerTitleView) {
                        appView = (BannerTitleView) view;
                        appView.bindItem(bannerEntry);
                    } else {
                        appView = new BannerTitleView(activity, getListView(), bannerEntry, false, false, this) {
                            @Override
                            public long getDefaultId(int index) {
                                return FeatureListAdapter.this.getItemStats(position, index);
                            }
                        };
                    }
                }
            } else if(bannerEntry.getLevel() == 29 ) {
                if (view instanceof BannerThreePicView) {
                    appView = (BannerThreePicView) view;
                    appView.bindItem(bannerEntry);
                } else {
                    appView = new BannerThreePicView(activity, getListView(), bannerEntry, false, false, this) {
                        @Override
                        public long getDefaultId(int index) {
                            return FeatureListAdapter.this.getItemStats(position, index);
                        }
                    };
                }
                appView.setActionVisible(isCompact());
            } else
                appView = null;
            appView.bindHeaderClick(bannerEntry);
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }
    /**
     * Type 12, used for level 1 and 2 banners with a non-empty banner title. New holders report
     * getItemStats as their default id and send image events to this adapter.
     */
    protected ItemView createAppTileView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry bannerEntry = (BannerEntry) item;
            BannerTitleHolder appView;
            if (view instanceof BannerTitleHolder) {
                appView = (BannerTitleHolder) view;
                appView.bindItem(bannerEntry);
            } else {
                appView = new BannerTitleHolder(getActivity(), getListView(), bannerEntry, false, false, this) {
                    @Override
                    public long getDefaultId(int index) {
                        return FeatureListAdapter.this.getItemStats(position, index);
                    }
                };
                appView.setImageCallback((ImageLoadingItem.Callback) this);
            }
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }
    /**
     * Type 5, used for level 1 and 2 banners with an empty banner title.
     */
    protected ItemView createRankView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry bannerEntry = (BannerEntry) item;
            BannerSingleView appView;
            // The extra test keeps a BannerTitleHolder, the type-12 view, from being reused as a
            // type-5 view.
            if (view instanceof BannerSingleView && !(view instanceof BannerTitleHolder)) {
                appView = (BannerSingleView) view;
                appView.bindItem(bannerEntry);
            } else {
                appView = new BannerSingleView(getActivity(), getListView(), bannerEntry, this) {
                    @Override
                    public long getDefaultId(int index) {
                        return FeatureListAdapter.this.getItemStats(position, index);
                    }
                };
                appView.setImageCallback((ImageLoadingItem.Callback) this);
            }
            appView.setPosition(position);
            itemView = appView;
        }
        return itemView;
    }
    /**
     * Type 13. New holders report getItemStats through getIdForPosition; updateContent runs on
     * every bind after the position is set.
     */
    private ItemView createSingleAppView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof AppBannerItem) {
            AppBannerItem bannerItem = (AppBannerItem) item;
            AppBannerHolder bannerHolder;
            if (view instanceof AppBannerHolder) {
                bannerHolder = (AppBannerHolder) view;
                bannerHolder.setItem(bannerItem);
            } else {
                bannerHolder = new AppBannerHolder(activity, getListView(), false, false, this, bannerItem) {
                    @Override
                    public long getIdForPosition(int index) {
                        return FeatureListAdapter.this.getItemStats(position, index);
                    }
                };
            }
            bannerHolder.setPosition(position);
            bannerHolder.updateContent();
            itemView = bannerHolder;
        }
        return itemView;
    }

    /**
     * Type 15. Binds a BannerItem into a BannerSingleCard whose getItemId reports getItemStats for
     * the captured position.
     */
    private ItemView createDecorHolder(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof BannerItem) {
            BannerItem bannerItem = (BannerItem) item;
            BannerSingleCard bannerHolder = null;
            if (view instanceof BannerSingleCard) {
                bannerHolder = (BannerSingleCard) view;
                bannerHolder.updateFromItem(bannerItem);
            } else {
                bannerHolder = new BannerSingleCard(activity, getListView(), bannerItem, false, false, this) {
                    @Override
                    public long getItemId(int index) {
                        return FeatureListAdapter.this.getItemStats(position, index);
                    }
                };
            }
            bannerHolder.setPosition(position);
            itemView = bannerHolder;
        }
        return itemView;
    }
    /**
     * Type 14. A recycled holder receives a copy of the item made by SubscribeListItem.copyOf,
     * while a new holder receives the item itself.
     */
    private ItemView createSubscriptionView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);

        if (item instanceof SubscribeListItem) {
            SubscribeListItem groupItem = (SubscribeListItem) item;
            SubscribeBannerItemView groupHolder;
            if (view instanceof SubscribeBannerItemView) {
                groupHolder = (SubscribeBannerItemView) view;
                groupHolder.bindItem(SubscribeListItem.copyOf(groupItem));
            } else {
                groupHolder = new SubscribeBannerItemView(activity, getListView(), this, groupItem, false, false) {
                    @Override
                    public long getItemId(int index) {
                        return FeatureListAdapter.this.getItemStats(position, index);
                    }

                    // Writes the new subscribe state back into the current item at the holder's
                    // position, then replaces the banner with the same title reference in
                    // bannerItems.
                    @Override
                    protected void onItemChanged(ReservationItemInfo subInfo) {
                        Object data = FeatureListAdapter.this.getItem(getPosition());
                        if (data instanceof SubscribeListItem) {
                            SubscribeListItem dataItem = (SubscribeListItem) data;
                            dataItem.setSubscribeCount(subInfo.getSubscribeCount());
                            dataItem.setSubscribeState(subInfo.getSubscribeState());
                            dataItem.setSubscribeText(subInfo.getSubscribeText());
                            if (FeatureListAdapter.this.bannerItems != null) {
                                int idxBanner = -1;
                                for (int i = 0; i < FeatureListAdapter.this.bannerItems.size(); i++) {
                                    LaunchItemInfo banner = FeatureListAdapter.this.bannerItems.get(i);
                                    if (banner.getTitle() == dataItem.getTitle()) {
                                        idxBanner = i;
                                        break;
                                    }
                                }
                                // When no banner has that exact title reference, bannerItems stays
                                // unchanged and only the data item carries the new state.
                                if (-1 != idxBanner)
                                    FeatureListAdapter.this.bannerItems.set(idxBanner, dataItem);
                            }
                        }
                    }
                };
            }
            groupHolder.setPosition(position);
            // beginUpdate and endUpdate bracket the inline steps; refresh alone goes through
            // activity.runOnUi, while updateViews, the background reset and the invalidate run
            // directly.
            groupHolder.beginUpdate();
            final SubscribeBannerItemView finalGroupHolder = groupHolder;
            activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    finalGroupHolder.refresh();
                }
            });

            groupHolder.updateViews();
            // The background is reloaded from bg_list_item on every bind.
            groupHolder.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_list_item));
            groupHolder.getRootView().invalidate();
            groupHolder.endUpdate();
            itemView = groupHolder;
        }
        return itemView;
    }
    /**
     * Type 20. Binds a ThemeInfo2 into a FeatureAppItem whose getPositionStatId reports
     * getItemStats for the captured position, then refreshes its views.
     */
    private ItemView createCollectionView(final int position, ItemView view) {
        ItemView itemView = null;
        Object item = getItem(position);
        if (item instanceof ThemeInfo2) {
            ThemeInfo2 themeInfo = (ThemeInfo2) item;
            FeatureAppItem collectionItem;
            if (view instanceof FeatureAppItem) {
                collectionItem = (FeatureAppItem) view;
                collectionItem.bindData(themeInfo);
            } else {
                collectionItem = new FeatureAppItem(activity, getListView(), this, themeInfo, false, false) {
                    @Override
                    public long getPositionStatId(int index) {
                        return FeatureListAdapter.this.getItemStats(position, index);
                    }
                };
            }
            collectionItem.setPosition(position);
            collectionItem.refreshViews();
            itemView = collectionItem;
        }
        return itemView;
    }

    @Override
    public void onItemsLoaded(int position, long id, DownloadRecommInfo ds){
        // Recommendation results for a position that holds no AppInfo, such as a banner, are
        // dropped and not cached. Otherwise the info is set on the item and cached under the given
        // id.
        Object item = getItem(position);
        if(item instanceof AppInfo){
            AppInfo appInfo = (AppInfo) item;
            appInfo.setRecommendInfo(ds);
            stateById.put(id,ds);
        }

    }

    @Override
    protected void onItemsPreset(List<? extends AppInfo> list){
        // Nothing happens when the cache or the list is null or empty. Example: the cache holds
        // info for id 42; an item with id 42 in the new list gets display state 4 and that info,
        // the others are left as they are.
        if(stateById != null && stateById.size() != 0 && list != null && list.size() != 0){
            for(AppInfo item : list){
                if(stateById.get(item.getId()) !=null){
                    item.setDisplayState(4);
                    item.setRecommendInfo(stateById.get(item.getId()));
                }
            }
        }
    }

    /**
     * Type 4: an app card with an attached recommend widget.
     */
    protected ItemView createAppView(int position, ItemView view) {
        ItemView itemView = null;
        final Object item = getItem(position);

        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;

            AppCardHolder downloadItem;
            AppRecommendView plusOneView = null;
            // On reuse the widget comes from the card's createWidget and is rebound; on creation a
            // new AppRecommendView is built, given this adapter as callback and attached with
            // setWidget, and onItemViewCreated runs before the app is bound to it.
            if (view instanceof AppCardHolder) {
                downloadItem = (AppCardHolder) view;
                downloadItem.bindAppInfo(appInfo);
                plusOneView = downloadItem.createWidget();
                plusOneView.setPosition(position);
                plusOneView.bindApp(appInfo);
            } else {
                downloadItem = new AppCardHolder(getActivity(), this, appInfo, false);
                downloadItem.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                plusOneView = new AppRecommendView(getActivity(), downloadItem, this, appInfo);
                plusOneView.setPosition(position);
                plusOneView.setCallback((AppRecommendView.ItemsCallback) this);
                downloadItem.setWidget(plusOneView);
                onItemViewCreated(position, downloadItem, appInfo);
                plusOneView.bindApp(appInfo);
            }
            downloadItem.setPosition(position);
            downloadItem.collapseBodySilently(false);
            plusOneView.refreshIcons();
            // Example trace: with itemBackground null, a card whose background is B differs, so
            // itemBackground becomes B and the card gets a new copy C. A later bind of that card
            // sees C, which differs from B, so itemBackground becomes C and the card gets yet
            // another copy.
            Drawable bg = downloadItem.getContentView().getBackground();
            if (bg != itemBackground) {
                itemBackground = bg;
                downloadItem.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getResDrawable(R.drawable.bg_list_item)));
            }
            // bindItem runs last so its text, badges and download state are laid over the freshly
            // bound card.
            bindItem(position, downloadItem, appInfo);
            final AppCardHolder finalDownloadItem = downloadItem;
            // Every bind schedules a runnable that, 200 ms later, stores the card's root height in
            // itemHeight; the last one to run wins, and expandRecommend then uses that height.
            getActivity().runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    itemHeight = finalDownloadItem.getRootView().getHeight();
                }
            },200L);
            itemView = downloadItem;
        }
        return itemView;
    }

    /**
     * Default type for any type createItem does not list. Builds or rebinds a plain AppCardHolder
     * without a recommend widget and without the height measurement. For new cards, listMode 33
     * selects the constructor that also takes the mode and the shared pendingIds list.
     */
    protected ItemView createAppCardView(int position, ItemView view) {
        ItemView itemView = null;
        final Object item = getItem(position);
        if (item instanceof AppInfo) {
            AppInfo appInfo = ((AppInfo)item);
            AppCardHolder downloadItem;
            if (view instanceof AppCardHolder) {
                downloadItem = (AppCardHolder) view;
                downloadItem.bindAppInfo((AppInfo)item);
            } else {
                if(listMode == 33) {
                    downloadItem = new AppCardHolder(getActivity(), this, (AppInfo) item, 33, pendingIds);
                } else {
                    downloadItem = new AppCardHolder(getActivity(), this, (AppInfo) item);
                }
                downloadItem.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                onItemViewCreated(position, downloadItem, appInfo);
            }
            downloadItem.setPosition(position);
            Drawable bg = downloadItem.getContentView().getBackground();
            if (bg != itemBackground) {
                itemBackground = bg;
                downloadItem.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getResDrawable(R.drawable.bg_list_item)));
            }
            bindItem(position, downloadItem, appInfo);
            itemView = downloadItem;
        }
        return itemView;
    }

    /**
     * Hook run once for each newly created card, after the state listener is set and before
     * binding; empty here.
     */
    protected void onItemViewCreated(int position, final AppCardHolder item, final AppInfo itemInfo) {}

    /**
     * Passed by bindItem to bindBadges as ratingEnabled; false by default, so official icons are
     * not shown.
     */
    protected boolean showsRating() {
        return false;
    }

    /**
     * Passed by bindItem to bindBadges as recomEnabled; false by default, so recommend icons are
     * not shown.
     */
    protected boolean showsBadge() {
        return false;
    }

    /**
     * Chooses title icons. Official apps get the official icon when ratingEnabled is true,
     * followed by the recommend icon when the app has the recommend badge and recomEnabled is
     * true; without ratingEnabled they can show only the recommend icon. Example: official,
     * ratingEnabled true, badge present, recomEnabled false gives just the official icon. Each
     * icon is decoded from resources on every call.
     */
    public static void bindBadges(int position, AppCardHolder item, AppInfo itemInfo, boolean ratingEnabled, boolean recomEnabled) {
        Bitmap[] drawables = null;
        if(itemInfo.isOfficial()) {
            if(ratingEnabled) {
                if (itemInfo.hasRecommendBadge()) {
                    if(recomEnabled) {
                        drawables = new Bitmap[] {
                                BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_offical),
                                BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_recommend)
                        };
                    } else {
                        drawables = new Bitmap[] {
                                BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_offical)
                        };
                    }
                } else {
                    drawables = new Bitmap[] {
                            BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_offical)
                    };
                }
            } else {
                if (itemInfo.hasRecommendBadge()&&recomEnabled) {
                    drawables = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_recommend)
                    };
                }
            }
            item.setTitleWithDrawable(drawables, itemInfo.getName());
        } else {
            if (itemInfo.hasRecommendBadge()) {
                if(recomEnabled)
                    drawables = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_recommend)
                    };
                // With the badge present but recomEnabled false, drawables is still null, so the
                // title is set without icons.
                item.setTitleWithDrawable(drawables, itemInfo.getName());
            } else {
                item.setTitleWithDrawable(null, itemInfo.getName());
            }
        }
    }

    /**
     * Fills a card in a fixed order: title and badges, then center, right and bottom text, then
     * per-type details, and finally the download state looked up by app id. Item type 3 registers
     * this adapter as the card's expand-state listener and goes to bindItemDetails; every other
     * type goes to bindItemExtra with the fixed value 4.
     */
    protected void bindItem(int position, AppCardHolder item, AppInfo itemInfo) {
        bindBadges(position, item, itemInfo,  showsRating(), showsBadge());
        item.invisibleMiddleImages();
        item.setCenterInfo(getItemCenterInfo(position, itemInfo));
        item.setRightInfo(getItemDescription(position, itemInfo));
        item.setBottomInfo((CharSequence) itemInfo.getIntro(), (Drawable) null);
        item.setBottomInfoColor(getActivity().getColorById(R.color.item_content));
        item.setCenterContainerImage(item.hasIconUrl());
        if (itemInfo.getItemType() == 3) {
            item.setItemStateListener((ExpandableItemView.ItemStateListener) this);
            bindItemDetails(item, itemInfo);
        } else {
            bindItemExtra(item, itemInfo, 4);
        }
        item.updateState(AppDownloadManager.getInstance(getActivity()).getTaskState(itemInfo.getId()));
    }

    /**
     * Hook for cards whose item type is not 3; empty here.
     */
    protected void bindItemExtra(AppCardHolder item, AppInfo itemInfo, int position) {}

    /**
     * Hook for item type 3 cards, also run by refreshItemWithBadge and refreshPackageWithBadge
     * after a state update; empty here.
     */
    protected void bindItemDetails(AppCardHolder item, AppInfo itemInfo) {}

    /**
     * Does nothing when either argument is null. The whole AppInfo goes in as EXTRA_DATA, which
     * compiles only because AppInfo is Parcelable or Serializable.
     */
    public static void openWebPage(Context ctx, AppInfo app) {
        if (ctx != null && app != null) {
            Intent i = new Intent(ctx, AreaListWebPageActivity.class);
            i.putExtra("EXTRA_TYPE", 6);
            i.putExtra("EXTRA_TITLE", app.getWebTitle());
            i.putExtra("EXTRA_URL", app.getWebUrl());
            i.putExtra("EXTRA_DATA", app);
            i.putExtra("EXTRA_EXTRA_INFO", app.getExtraInfo());
            ctx.startActivity(i);
        }
    }
    /**
     * A favourite of type 2 is a web app: it opens in the web page activity as openWebPage does.
     */
    public static void openFavorite(Context ctx, FavoritesInfo favorite) {
        // Builds a minimal AppInfo whose id and product id are both the favourite's product id; no
        // web title or URL is copied, so openWebPage sends whatever a fresh AppInfo returns for
        // them.
        AppInfo app = new AppInfo();
        app.setId(favorite.getProductId());
        app.setProductId(favorite.getProductId());
        app.setPackageName(favorite.getPackageName());
        app.setAppName(favorite.getAppName());
        app.setIconUrl(favorite.getIconUrl());
        openWebPage(ctx, app);
    }

    /**
     * Open type 2 goes to the web page activity; every other type opens AppDetailsActivity with
     * data type 1 and the item as EXTRA_DATA.
     */
    public void openItem(AppInfo appInfo) {
        if(appInfo.getOpenType() == 2) {
            openWebPage(getActivity(), appInfo);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", appInfo);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click within 1000 ms of the previous one is dropped before anything else runs.
        if (ClickThrottle.isFastClick(1000)) {
            return;
        }
        // Banners are tried first with the raw position; handleBannerClick subtracts the header
        // count on its own.
        if (handleBannerClick(position)) {
            return;
        }
        // With no data items nothing opens here, though a banner click has already been handled
        // above.
        if (dataItems.size() == 0) {
            return;
        }
        AbsListView listView = getListView();
        MarketBaseActivity activity = getActivity();
        if (listView instanceof ListView) {
            // ListView positions include header views, so their count is removed before the item
            // lookup; getItem then maps the result past any banners.
            position = position - ((ListView) listView).getHeaderViewsCount();
        }
        Object item = getItem(position);
        if (item instanceof AppInfo) {
            if (activity != null) {
                AppInfo info = (AppInfo) item;
                // The adjusted position is stored on the item before it is opened.
                info.setListPosition(position);
                // A click-disabled item opens nothing and adds no path label, yet its click is
                // still recorded by AdAnalyticsManager.
                if (!info.isClickDisabled()) {
                    OpPathLabels.add(getClickSourceId());
                    openItem(info);
                }
                AdAnalyticsManager.getInstance().recordClicked(info);
            }
        }
    }



    /**
     * Returns true only for a banner whose view type is 5, 12, 7, 30, 31, 13, 14, 15 or 20. The
     * path label and the click record are added before the switch, so a banner of any other type
     * is recorded yet returns false to onItemClick.
     */
    public boolean handleBannerClick(int i) {
        if (!hasBanners())
            return false;
        int bannerPosition = i;
        if (getListView() instanceof ListView) {
            bannerPosition = i - ((ListView) getListView()).getHeaderViewsCount();
        }
        Object item = getItem(bannerPosition);
        if (!(item instanceof LaunchItemInfo)) {
            return false;
        }
        LaunchItemInfo launchItemInfo = (LaunchItemInfo) item;
        Logger.debug("handleOnBannerItemClick");
        OpPathLabels.add(getItemStats(bannerPosition, 0));
        AdAnalyticsManager.getInstance().recordClicked(launchItemInfo);
        launchItemInfo.setBaseLaunchInfo(launchItemInfo.getBaseLaunchInfo());
        switch (getItemViewType(bannerPosition)) {
            case 5:
            case 12:
                // Types 5 and 12 come only from levels 1 and 2 in getBannerViewType, which already
                // treat the banner as a BannerEntry, so this cast matches that mapping.
                BannerEntry bannerEntry = (BannerEntry) launchItemInfo;
                statTracker.launch(bannerEntry.getBaseLaunchInfo(), bannerPosition, getActivity(), 1, bannerEntry.getTitle());
                break;
            case 7:
            case 30:
            case 31:
                Logger.debug("VIEW_TYPE_BANNER_FOUR");
                statTracker.launch(launchItemInfo.getBaseLaunchInfo(), bannerPosition, getActivity(), 1, launchItemInfo.getTitle());
                break;
            case 13:
                // Type 13 comes from level 21; its extra path label is taken from the banner
                // through AppBannerHolder.getTypeId.
                OpPathLabels.add(AppBannerHolder.getTypeId((AppBannerItem) launchItemInfo));
                statTracker.launch(launchItemInfo.getBaseLaunchInfo(), bannerPosition, activity, 1, launchItemInfo.getTitle());
                break;
            case 14:
                OpPathLabels.add(25165839L);
                statTracker.launch(launchItemInfo.getBaseLaunchInfo(), bannerPosition, activity, 1, launchItemInfo.getTitle());
                break;
            case 15:
                OpPathLabels.add(25165835L);
                statTracker.launch(launchItemInfo.getBaseLaunchInfo(), bannerPosition, activity, 1, launchItemInfo.getTitle());
                break;
            case 20:
                OpPathLabels.add(25165844L);
                statTracker.launch(launchItemInfo.getBaseLaunchInfo(), bannerPosition, activity, 1, launchItemInfo.getTitle());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Gate checked first by expandRecommend; subclasses return false to stop recommend rows from
     * expanding.
     */
    public boolean isRecommendEnabled() { return true; }

    /**
     * Handles view click event. View click is similar to item click, but is distinct between an
     * item click: item click is triggered by item view or footer view only; view click is triggered
     * by any sub-view within an item.
     *
     * @param holder the holder of clicked item
     */
    @Override
    public void onOpViewClick(AppItemViewHolder<?> holder) {
        if (holder instanceof AppCardHolder) {
            AppCardHolder item = (AppCardHolder) holder;
            final AppInfo appInfo = (AppInfo) item.getData();
            final long id = appInfo.getId();
            // The card's state selects the action: 0 opens web apps or starts a download, 1 and 7
            // pause the task, 2 installs, 4 launches, 5 downloads, 6 resumes, 8 starts the
            // download and 9 calls isTaskInstalled. Only states 0 (download branch), 1, 5, 6 and 8
            // may expand the recommend row.
            switch (item.getState()) {
                case 0:
                    appInfo.setListPosition(holder.getPosition());
                    if (appInfo.getOpenType() == 2) {
                        openWebPage(getActivity(), appInfo);
                    } else {
                        OpPathLabels.add(getRecommendType(item.getState(), holder
                                .getPosition()));
                        getLoader().downloadApp(getActivity(), appInfo);
                        expandRecommend(holder, appInfo, id);
                    }
                    break;
                case 1:
                    getLoader().pauseTaskById(id);
                    expandRecommend(holder, appInfo, id);
                    break;
                case 2:
                    getLoader().installAppInfo(appInfo, false, false);
                    break;
                case 4:
                    getActivity().launchApp(appInfo.getPackageName(), appInfo.getId());
                    // After launching, an app with request status 3 has its download task removed
                    // on a background thread, but only when the download database still counts a
                    // row for its id.
                    if (appInfo.getRequestStatus() == 3) {
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                            if(DownloadDatabase.getInstance(getActivity()).countById(appInfo.getId()) != 0){
                                AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                                AppDownloadManager.getInstance(context).removeTaskById(appInfo.getId());
                            }
                            }
                        });
                    }
                    break;
                case 5:
                    OpPathLabels.add(getRecommendType(item.getState(), holder
                            .getPosition()));
                    appInfo.setListPosition(holder.getPosition());
                    getLoader().downloadApp(getActivity(), appInfo);
                    expandRecommend(holder, appInfo, id);
                    break;
                case 6:
                    getLoader().startTaskById(getActivity(), id);
                    expandRecommend(holder, appInfo, id);
                    break;
                case 7:
                    getLoader().pauseTaskById(id);
                    break;
                case 8:
                    // State 8 installs and takes its label from getExtraViewType directly,
                    // where states 0 and 5 go through getRecommendType.
                    OpPathLabels.add(getExtraViewType(item.getState()));
                    appInfo.setListPosition(holder.getPosition());
                    getLoader().startDownload(getActivity(), id);
                    expandRecommend(holder, appInfo, id);
                    break;
                case 9:
                    getLoader().isTaskInstalled(id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expands only when recommendations are enabled, the app is recommendable and not already hit,
     * and the network is not disabled. On the UI thread it marks the app with display state 4,
     * attaches a fresh DownloadRecommInfo carrying the id and package, notifies the list and
     * expands the holder. A holder that is null or detached by then is left alone.
     */
    protected void expandRecommend(final AppItemViewHolder<?> holder, final AppInfo appInfo, final long id) {

        Logger.debug("expandRecommend RecomEnabled="+isRecommendEnabled()+",item.isRecom()="+appInfo.isRecom()+",!item.isHitItem()"+!appInfo.isHitItem());
        if (isRecommendEnabled() && (appInfo.isRecom() && !appInfo.isHitItem()) && !MarketApplication.isNetworkDisabled()){
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    if(holder == null || holder.isDetached()) return;
                        appInfo.setDisplayState(4);

                        DownloadRecommInfo ds = new DownloadRecommInfo();
                        ds.setRecommId(id);
                        ds.setPackageName(appInfo.getPackageName());

                        appInfo.setRecommendInfo(ds);

                        notifyDataSetChanged();
                        // An unmeasured height of 0 falls back to 50dp converted with dip2px;
                        // otherwise the measured card height is passed with a second argument of
                        // 0.
                        if(itemHeight == 0) {
                            holder.expandTo(getActivity().dip2px(50f));
                        }else{
                            holder.expandTo(itemHeight,0);
                        }

                }
            });
        }
    }

    /**
     * Ignores index and delegates with its first argument; onOpViewClick passes the card state
     * there, not a list position.
     */
    protected int getRecommendType(int position, int index) {
        return getExtraViewType(position);
    }

    /**
     * Path id recorded for a click in the given download state; 0 when the list has none.
     */
    protected int getExtraViewType(int state) {
        return 0;
    }

    /**
     * Default of -1 for subclasses that keep no per-position stat id.
     */
    public int getStatsForPosition(int position) { return -1; }

    /**
     * Refreshes by app id with a null badge passed on to updateState.
     */
    private void refreshItem(long id) {
        refreshItemWithBadge(id,null);
    }
    /**
     * Walks the live item views; each first goes through bindRecommendForId, and only views it
     * leaves unclaimed are matched as AppCardHolder by app id. Matching cards get their state,
     * center text and details updated on the UI thread. An IndexOutOfBoundsException from the view
     * list is logged and ends the walk.
     */
    private void refreshItemWithBadge(final long id, final Integer badge) {
        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (!bindRecommendForId(id, view)) {
                    if (view instanceof AppCardHolder) {
                        final AppCardHolder item = (AppCardHolder) view;
                        final AppInfo info = (AppInfo) item.getData();
                        if (id == info.getId()) {

                            getActivity().runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    item.updateState(badge);
                                    CharSequence subtitle = getItemCenterInfo(item.getPosition(), info);
                                    item.setCenterInfo(subtitle);
                                    bindItemDetails(item, info);
                                }
                            });
                        }
                    }
                }
            }
        }catch (IndexOutOfBoundsException exp){
            Logger.error(exp);
        }
    }

    @Override
    public void onExpanded(ExpandableItemView<?> holder) {
        if (holder instanceof AppCardHolder) {
        }
    }

    @Override
    public void onCollapsed(ExpandableItemView<?> view) {
        if (view instanceof AppCardHolder) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Stores the visible range after the base scroll handling.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Called from background thread to request data/more data for the list.
     *
     * @param itemList
     * @param start
     * @param pageSize
     * @return the result code of the loaded page, or 200 when no page was returned
     */
    @Override
    final protected int requestPage(List<AppInfo> itemList, List<LaunchItemInfo> bannerList, int start, int pageSize) {
        // Runs on a background thread. The page request that loadData builds is sent here. With no
        // page returned the result code is 200 and totalCount is left as it was; otherwise
        // totalCount takes the page's counter.
        BaseRequest firstPage = loadData(itemList, bannerList, start, pageSize);
        int count = 200;
        if (firstPage != null) {
            count = firstPage.send();
        }
        if (firstPage != null) {
            totalCount = firstPage.getCounter();
            Logger.info("getMoreData  mStartIndex " + totalCount);
        }
        return count;
    }

    /**
     * Returns the total count reported by the last loaded page when it is positive.
     *
     * @param start the start index currently
     * @param size the page size
     * @return the expected sum of count
     */
    @Override
    protected int sumCount(int start, int size) {
        if (totalCount != null && (totalCount.get() > 0)) {
           return totalCount.get();
        }
        return super.sumCount(start, size);
    }

    /**
     * Returns false only when the view is neither a banner view nor an AppBannerView nor an
     * AppStateHolder. That false tells the caller to try the view as an AppCardHolder.
     */
    protected boolean bindRecommendForId(final long id, ItemView view) {
        boolean bindOk = true;
        // Banner views are handled by refreshBannerItem and count as claimed even when nothing was
        // posted for them; the id reaches only AppBannerView and AppStateHolder.
        if (!refreshBannerItem(view)) {
            if (view instanceof AppBannerView) {
                final AppBannerView appView = (AppBannerView) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        appView.refreshById(id);
                    }
                });
            } else if (view instanceof AppStateHolder) {
                final AppStateHolder stateHolder = (AppStateHolder) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        stateHolder.updateForId(id);
                    }
                });
            } else {
                bindOk = false;
            }
        }
        return bindOk;
    }

    /**
     * Same claim rules as bindRecommendForId, keyed by package name. onIdsStateChanged and
     * onIdsChanged call it with a null package for the first item view.
     */
    protected boolean bindRecommendForPackage(final String pkg, ItemView view) {
        boolean bindOk = true;
        if (!refreshBannerItem(view)) {
            if (view instanceof AppBannerView) {
                final AppBannerView appView = (AppBannerView) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        appView.refreshByPackage(pkg);
                    }
                });
            } else if (view instanceof AppStateHolder) {
                final AppStateHolder stateHolder = (AppStateHolder) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        stateHolder.updateForPackage(pkg);
                    }
                });
            } else {
                bindOk = false;
            }
        }
        return bindOk;
    }

    /**
     * Returns true when the view is one of the banner kinds, whether or not a refresh was posted,
     * and checks them only when banners exist or the first item view passes isFirstItemSpecial.
     * Title holders and plain single views refresh only at level 1, video holders only at level
     * 32, and ImageBannerItem is claimed without any refresh.
     */
    protected boolean refreshBannerItem(ItemView view) {
        boolean refreshOk = false;
        if (hasBanners() || isFirstItemSpecial()) {
            if (view instanceof BannerTitleHolder) {
                final BannerTitleHolder appView = (BannerTitleHolder) view;
                if (appView.getData() != null && ((BannerEntry) appView.getData()).getLevel() == 1) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            appView.refreshActionState();
                        }
                    });
                }
                refreshOk = true;
            } else if (view instanceof BannerVideoHolder) {
                final BannerVideoHolder appView = (BannerVideoHolder) view;
                if (appView.getData() != null && ((BannerVideoInfo) appView.getData()).getLevel() == 32) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            appView.refreshState();
                        }
                    });
                }
                refreshOk = true;
            } else if (view instanceof BannerThreePicView || view instanceof BannerTitleView
                    || view instanceof BannerItemView) {
                final BannerSingleView appView = (BannerSingleView) view;
                if (appView.getData() != null) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            appView.refreshActionState();
                        }
                    });
                }
                refreshOk = true;
            }else if (view instanceof BannerSingleView) {
                final BannerSingleView appView = (BannerSingleView) view;
                if (appView.getData() != null && ((BannerEntry) appView.getData()).getLevel() == 1) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            appView.refreshActionState();
                        }
                    });
                }
                refreshOk = true;
            } else if(view instanceof ImageBannerItem) {
                refreshOk = true;
            } else if(view instanceof SectionHolder) {
                // A SectionHolder is unbound on the UI thread rather than refreshed.
                final SectionHolder appView = (SectionHolder) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        appView.unbindView();
                    }
                });
                refreshOk = true;
            } else if(view instanceof SubscribeBannerItemView) {
                final SubscribeBannerItemView appView = (SubscribeBannerItemView) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        appView.refresh();
                    }
                });
                refreshOk = true;
            } else if(view instanceof SubscribeItemView) {
                final SubscribeItemView appView = (SubscribeItemView) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        appView.refresh();
                    }
                });
                refreshOk = true;
            }

        }
        return refreshOk;
    }

    private void refreshPackage(String pkg) {
        refreshPackageWithBadge(pkg, null);
    }
    /**
     * A null package returns at once. Otherwise it works like refreshItemWithBadge but matches
     * cards by package name and does not reset their center text.
     */
    private void refreshPackageWithBadge(final String pkg, final Integer badge) {
        if (pkg == null)
            return;
        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (!bindRecommendForPackage(pkg, view)) {
                    if (view instanceof AppCardHolder) {
                            final AppCardHolder item = (AppCardHolder) view;
                            final AppInfo info = (AppInfo) item.getData();
                            if (pkg.equals(info.getPackageName())) {
                                getActivity().runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.updateState(badge);
                                        bindItemDetails(item, info);
                                    }
                                });
                            }
                    }
                }
            }
        }catch (IndexOutOfBoundsException exp){
            Logger.error(exp);
        }
    }

    @Override
    public void onStatusCode(int code) { }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        // A download info change refreshes the row holding that info's id.
        refreshItem(info.getId());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int code, int count) {
        // In quiet mode, state code 5 is ignored entirely.
        if (SettingsManager.getInstance(getContext()).isQuietMode() && code == 5) {
            return;
        }
        // One id refreshes just that row; several ids, or an empty array, refresh the first view's
        // banner state and notify the whole list.
        if (ids.length == 1) {
            refreshItem(ids[0]);
        } else {
            if (isFirstItemSpecial()) {
                // isFirstItemSpecial has already found the view list non-empty, so index 0 is in
                // range.
                bindRecommendForPackage(null, getItemViews().get(0));
            }
            notifyChanged();
        }
    }

    @Override
    public void onProgress(long total, long downloaded, long speed) {
        // The first argument is the value passed to refreshItem as the task id.
        refreshItem(total);
    }

    @Override
    public void onIdsChanged(long[] ids) {
        // Like the multi-id path of onIdsStateChanged: the first banner view is refreshed, then
        // the whole list is notified.
        if (isFirstItemSpecial()) {
            bindRecommendForPackage(null, getItemViews().get(0));
        }
        notifyChanged();
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean result) {
        // An installed package refreshes every row showing that package name.
        refreshPackage(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String pkg, boolean result) {
        // A removed package refreshes rows by package name, the same way as an added one.
        refreshPackage(pkg);
    }

    @Override
    public void onStatus(int oldStatus, int newStatus, String pkg, boolean result) {
            // Any status change notifies the whole list; the arguments are not consulted.
            notifyChanged();
    }

    @Override
    public void onDownloadComplete(long id) {
        refreshItem(id);
    }

    @Override
    public void onDownloadUpdated(long id, boolean checkVersion) {
        // Updates that ask for a version check skip the refresh.
        if (!checkVersion) {
            refreshItem(id);
        }
    }

    @Override
    public void onPauseCleared(long id) {
        refreshItem(id);
    }

    protected CharSequence getItemTitle(int position, AppInfo itemInfo) {
        return itemInfo.getName();
    }

    /**
     * Center text defaults to the title, which defaults to the name, so a subclass overriding
     * getItemTitle also changes the center line.
     */
    protected CharSequence getItemCenterInfo(int position, AppInfo itemInfo) {
        return getItemTitle(position, itemInfo);
    }

    protected String getItemSubtitle(int position, AppInfo itemInfo) {
        return itemInfo.getSummary();
    }

    /**
     * Null by default, which bindItem passes to setRightInfo.
     */
    protected CharSequence getItemDescription(int position, AppInfo item) {
        return null;
    }

    /**
     * Label added to OpPathLabels each time onItemClick opens an item; -1 by default.
     */
    protected int getClickSourceId() {
        return -1;
    }

    /**
     * Implemented by subclasses and called by requestPage on a background thread with the page
     * start and size; it fills the given lists and returns the request to send, or null to send
     * nothing.
     */
    abstract protected BaseRequest loadData(List<AppInfo> items, List<LaunchItemInfo> banners, int start, int limit);

    @Override
    protected int getExtraViewTypes() {
        // Reserves 29 view types on top of the base count for the banner and card builders.
        return super.getExtraViewTypes() + 29;
    }

    /**
     * Maps a banner's level to the view type used for it.
     *
     * @param banner the banner item
     * @return view type, or -1 if none applies
     */
    protected int getBannerViewType(LaunchItemInfo banner) {
        int viewType = -1;
        if (banner != null) {
            switch (banner.getLevel()) {
                case 1:
                case 2:
                    // Levels 1 and 2 choose by banner title: an empty title gives 5
                    // (createRankView), any other gives 12 (createAppTileView).
                    viewType = StringUtils2.isEmpty((CharSequence) ((BannerEntry) banner).getBannerTitle()) ? 5
                            : 12;
                    break;
                case 8:
                case 9:
                    AppGroup gm = (AppGroup)banner;
                    // Levels 8 and 9 choose by selected flag: 0, 1 and 2 give 7, 30 and 31; any
                    // other flag leaves -1.
                    if (gm.getSelectedFlag() == 0)
                        viewType = 7;
                    else if (gm.getSelectedFlag() == 1)
                        viewType = 30;
                    else if (gm.getSelectedFlag() == 2)
                        viewType = 31;
                    break;
                case 10:
                    viewType = 8;
                    break;
                case 11:
                    viewType = 9;
                    break;
                case 12:
                    viewType = 6;
                    break;
                case 19:
                    viewType = 11;
                    break;
                case 20:
                    viewType = 10;
                    break;
                case 21:
                    viewType = 13;
                    break;
                case 22:
                    viewType = 14;
                    break;
                case 23:
                    viewType = 15;
                    break;
                case 25:
                    viewType = 20;
                    break;
                case 26:
                    // Level 26 chooses by parent type: 1 gives 16, 4 gives 23, anything else 17.
                    int parentType = ((BannerEntry) banner).getParentType();
                    if (parentType ==1){
                        viewType = 16;
                    }else if(parentType == 4){
                        viewType = 23;
                    } else {
                        viewType = 17;
                    }
                    break;
                case 27:
                    viewType = 18;
                    break;
                case 28:
                    viewType = 19;
                    break;
                case 29:
                    viewType = 21;
                    break;
                case 30:
                    viewType = 22;
                    break;
                case 31:
                    viewType = 24;
                    break;
                case 32:
                    viewType = 25;
                    break;
                case 33:
                    viewType = 29;
                    break;
                case 34:
                    // Level 34 is resolved by getBannerViewTypeOf, which can return 26, 27, 28 or
                    // -1.
                    viewType = getBannerViewTypeOf(banner);
                    break;
                case 35:
                    viewType = 32;
                    break;
                default:
                    break;
            }
        }
        return viewType;
    }

    @Override
    protected int getDataViewType(int i) {
        // This local shadows the inherited bannerOffset field used by getDataCount.
        int bannerOffset = 0;
        int position = -1;
        // Mirrors getItem's walk: a banner at exactly this position yields its banner type, and
        // each banner placed below i raises the offset while the count so far differs from i.
        // Example: banners at 0 and 3, offset count 0, i = 5 gives offset 2.
        if (hasBanners() && bannerItems != null) {
            for (LaunchItemInfo item : bannerItems) {
                if (i == item.getPosition() + getBannerOffsetCount()) {
                    position = getBannerViewType(item);
                    break;
                }
                if (i > item.getPosition() + getBannerOffsetCount()
                        && i != bannerOffset) {
                    bannerOffset++;
                }
            }
        }
        // A banner type of -1, or one at or above getViewTypeCount()+1, falls back to
        // getAppViewType with the offset; if that is -1 too, the base type for i is used.
        if (position == -1 || position >= (getViewTypeCount() + 1)) {
            position = getAppViewType(i, bannerOffset);
            if (position == -1) {
                Logger.info("FeatureListAdapter position=" + i + ",find super [app]");
                position = super.getDataViewType(i);
            }
        }
        return position;
    }

    /**
     * Only a BannerEntry at level 34 gets a type: parent type 1 gives 26, 4 gives 27, 3 gives 28;
     * everything else returns -1, and getDataViewType then falls back to app types.
     */
    public int getBannerViewTypeOf(LaunchItemInfo launchItem) {
        int viewType = -1;
        if (launchItem instanceof BannerEntry && launchItem.getLevel() == 34) {
            BannerEntry bannerEntry = (BannerEntry)launchItem;
            int parentType = bannerEntry.getParentType();
            if (parentType ==1){
                viewType = 26;
            }else if(parentType == 4){
                viewType = 27;
            }else if(parentType == 3){
                        viewType = 28;
            }
        }
        return viewType;
    }

    public int getAppViewType(int position, int bannerOffset) {
        // The base item is looked up at the shifted index, while the base type is taken for the
        // unshifted position. Item type 4 maps to 4 (createAppView), every other item type, 3
        // included, takes the base type, and a non-AppInfo item returns -1.
        Object object = super.getItem(position - bannerOffset);
        int viewType = -1;
        if (object instanceof AppInfo) {
            AppInfo item = (AppInfo) object;
            switch (item.getItemType()) {
                case 3:
                    viewType = super.getDataViewType(position);
                    break;
                case 4:
                    viewType = 4;
                    break;
                default:
                    viewType = super.getDataViewType(position);
                    break;
            }
        }
        return viewType;
    }

    /**
     * Maps a list position to either a banner or a data item. Each banner sits at its
     * getPosition() plus getBannerOffsetCount(). bannersBeforeItem counts the banners before the
     * position, and the data index is the position minus that count. Example with banners at 0 and
     * 3, offset count 0, position 5: both banners lie below 5, so the count becomes 2 and data
     * item 3 is returned. Position 3 returns the second banner itself.
     */
    @Override
    public Object getItem(int position) {
        // bannersBeforeItem is a field, reset on every call, and holds the count from the most recent
        // lookup.
        bannersBeforeItem = 0;
        Object object = null;
        if (hasBanners() && bannerItems != null) {
            for (LaunchItemInfo item : bannerItems) {
                object = item;
                if (position == item.getPosition()
                        + getBannerOffsetCount()) {
                    return object;
                }
                if (position > item.getPosition()
                        + getBannerOffsetCount()
                        && position != bannersBeforeItem) {
                    bannersBeforeItem++;

                }
            }
        }
        // A subclass may supply items through getRawItem; a null from it falls back to the base
        // item at the same shifted index.
        object = getRawItem(position - bannersBeforeItem);
        if (object == null) {
            object = super.getItem(position - bannersBeforeItem);
        }
        return object;
    }

    /**
     * Returns null here, so getItem always reads from the base list.
     */
    public Object getRawItem(int position) {
        return null;
    }

    @Override
    public void onSubscribeResult(SubscribeItemView.SubscribeResult result) {
        // A null result is ignored; otherwise it is saved in PrefsCache before any banner is
        // touched.
        if (result == null)
            return;
        PrefsCache.getInstance(getActivity()).addBannerSubscribe(result);
        // Marks the first match as subscribed (state 2, the done text and the result's count) and
        // asks the activity to notify this adapter: a SubscribeListItem is matched by its own id,
        // a ReservationGroupItem by the ids of its reservation items. The first match ends the
        // search.
        if (hasBanners() && bannerItems != null) {
            for (LaunchItemInfo item : bannerItems) {
                if (item instanceof SubscribeListItem) {
                    SubscribeListItem subscribeItem = (SubscribeListItem) item;
                    if (result.getSubscribeId() == subscribeItem.getSubscribeId()) {
                        subscribeItem.setSubscribeState(2);
                        subscribeItem.setSubscribeText(getActivity().getStringById(
                                R.string.subscribe_done));
                        subscribeItem.setSubscribeCount(result.getDoneNumber());
                        getActivity().notifyAdapter(this);
                        break;
                    }
                } else if(item instanceof ReservationGroupItem) {
                    ReservationGroupItem subscribeGroup = (ReservationGroupItem) item;
                    if(subscribeGroup.getReservationItems() != null) {
                        for (ReservationItemInfo infoItem : subscribeGroup.getReservationItems()) {
                            if (result.getSubscribeId() == infoItem.getSubscribeId()) {
                                infoItem.setSubscribeState(2);
                                infoItem.setSubscribeText(getActivity().getStringById(R.string.subscribe_done));
                                infoItem.setSubscribeCount(result.getDoneNumber());
                                getActivity().notifyAdapter(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    protected List<LaunchItemInfo> getBannerList() {
        return bannerItems;
    }

    @Override
    public int getDataCount() {
        // Adds the banner count to the base count and subtracts the inherited bannerOffset field.
        // Example: 20 data items, 3 banners and bannerOffset 0 give 23 rows.
        if (hasBanners() && bannerItems != null) {
            return super.getDataCount() + bannerItems.size() - bannerOffset;
        }
        return super.getDataCount();
    }

    /**
     * False for a null or empty banner list; getItem, getDataViewType and getDataCount then use
     * data items only.
     */
    protected boolean hasBanners() {
        return bannerItems != null && bannerItems.size() > 0;
    }

    /**
     * True when the first live item view passes ItemViewFactory.isItemValid; false when there are
     * no views.
     */
    private boolean isFirstItemSpecial() {
        List<ItemView> views = getItemViews();
        if (views != null && views.size() > 0) {
            return ItemViewFactory.isItemValid(views.get(0));
        }
        return false;
    }

    /**
     * Stat id for child index position within parentPosition; 0 by default. Read by the id
     * overrides of the banner views built here and by ItemIdProvider.
     */
    public int getItemStats(int parentPosition, int position) {
        return 0;
    }

    /**
     * Stat id for a list position; 0 by default. Read by ImageBannerItem's onPause override and by
     * ItemIdProvider.
     */
    public int getPositionStatId(int position) {return 0;}

    /**
     * Read by ItemIdProvider as the source stat id; 0 by default.
     */
    public int getTopPadding() { return 0; }
    /**
     * Read by AppGridSection's onPause override; 0 by default.
     */
    public int getListPadding() {return 0;}

    /**
     * All check listeners go through the process-wide ListenerRegistry instance.
     */
    private ListenerRegistry getCheckHolder() {
        return ListenerRegistry.getInstance();
    }

    public void addCheckListener(ListenerRegistry.Listener listener) {
        getCheckHolder().addListener(listener);
    }

    public void removeCheckListener(ListenerRegistry.Listener listener) {
        getCheckHolder().removeListener(listener);
    }

    /**
     * Shift added to every banner's stored position in getItem and getDataViewType; 0 here.
     * Example: with a shift of 1, a banner stored at 2 appears at list position 3.
     */
    protected int getBannerOffsetCount() {
        return 0;
    }

    /**
     * Supplies stat ids to SectionHolder, BannerMultiItemView and the topic holders, always for
     * parent position 0; the source id is taken from getTopPadding.
     */
    class ItemIdProvider implements SectionHolder.ParallaxDataSource {
         private ItemIdProvider() {}

         @Override
         public long getPositionStatId(int index) {
             return FeatureListAdapter.this.getItemStats(0, index);
         }
         @Override
         public long getChannelStatId() {
             return FeatureListAdapter.this.getPositionStatId(0);
         }
         @Override
         public long getSourceStatId() {
             return FeatureListAdapter.this.getTopPadding();
         }
    }
}
