/*
 * Adapts a mixed list of server-loaded app results and launch banners for one ListView in an app
 * market screen. Banner rows sit at each banner's position plus getBannerOffset. getItem and
 * getDataViewType walk bannerItems to decide whether a row is a banner or a data item, and how far
 * to shift the data index; createItem then builds or rebinds a holder for the chosen view type.
 * While data is appended, filterItem drops or trims results that repeat apps, and keeps counts of
 * what it removed. Download, package and status events from the listeners added in
 * registerListeners reach the visible holders by task id or package name, and subclasses supply
 * titles, the page request and the list type.
 */
package unnamed;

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
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must implement getItemTitle, createDataLoader and getListType. The other hooks below
 * return neutral values (null, false, 0 or -1), so subtitles, title icons, path ids and extra rows
 * appear only when a subclass overrides them.
 */
public abstract class BaseListAdapter extends BaseDataListAdapter<Object> implements AppItemViewHolder.OnItemClickListener,
        AppRecommendView.ItemsCallback, ExpandableItemView.ItemStateListener, ListenerRegistry.Listener,
        AppManager.StatusListener, AppManager.PackageListener, AppDownloadManager.BatchListener,
        AppDownloadManager.TaskEventListener, ActivityResultHub.ResultCallback, ImageLoadingItem.Callback {
    /**
     * Items that filterItem dropped during the current append; created on the first appendData
     * call and cleared on each later one.
     */
    private List<AppListResult> filteredItems;
    protected Drawable itemBackground;
    /**
     * Optional page view given by the second constructor. When set, parallax holders register
     * their root layout with it, video holders use it as list position provider, and topic holders
     * receive it from FeatureAdapter.
     */
    private BaseChannelView statsHelper;
    private final int headerViewType;
    private final int footerViewType;
    private final int emptyViewType;
    private final int loadingViewType;
    private final int bannerViewType;
    /**
     * Layout mode for single-app rows. The value 33 makes createAppItemView build new holders that
     * also receive expandedIds; any other value, including the initial -1, uses the plain
     * constructor.
     */
    protected int listMode;
    /**
     * Number of grouped results filterItem dropped; setFilteredGroupCount can overwrite it.
     */
    protected int filteredGroupCount;
    /**
     * Number of single-app results filterItem dropped because they repeat an app; readable through
     * getFilteredAppCount.
     */
    protected int filteredAppCount;
    /** Rows kept after filtering: filterItem takes one off for each row it drops. */
    protected int itemCount;
    /**
     * Set by unregisterListeners so the next registerListeners call first asks the activity to
     * refresh this adapter.
     */
    private boolean unregistered;
    private boolean autoRefresh;
    private boolean recommendEnabled;
    public boolean refreshing;
    /**
     * Shared list handed to each holder that createAppItemView builds in list mode 33; this class
     * only creates it and passes it on.
     */
    private List<Long> expandedIds;
    /**
     * Height of the last expandable app row, sampled by a delayed task in createExpandableAppView.
     * While it is still 0, expandRecommend falls back to a fixed title margin instead of expanding
     * to it.
     */
    private volatile int headerHeight;
    /**
     * Index of the request class that loaded the latest page, assigned by requestPage from
     * classNames and exposed by getBannerIndex.
     */
    private int typeIndex;
    /**
     * Simple class names of each request class requestPage has used, in first-use order; a name's
     * list index is its typeIndex.
     */
    private List<String> classNames;
    private boolean hasMore;
    /**
     * First visible position and visible row count from the latest onScroll; both stay -1 until
     * onScroll first runs.
     */
    int mFirstVisibleItem;
    int mVisibleItemCount;
    /**
     * Side output of getItem: how many banner rows come before the position asked for. Each
     * getItem call resets and recomputes it, so it only describes the most recent lookup.
     */
    protected int bannersBeforeItem;
    private LaunchManager lm;
    /**
     * onItemsLoaded stores entries under the id it is given, and onItemsPreset looks them
     * up by app id, so the two ids must match for a reload to restore recommendations.
     */
    private LongSparseArray<DownloadRecommInfo> downloadStates;

    /**
     * An item is skipped when it is a single app whose first app
     * FeatureListAdapter.isAutoInstallable accepts; grouped results are never skipped here.
     */
    @Override
    protected boolean shouldSkipItem(Object o) {
        return isAppAvailable((AppListResult) o);
    }

    /**
     * Two items count as the same when filterItem finds that oldItem repeats apps of newItem. The
     * call also records oldItem in filteredItems, changes the counters and may remove apps from
     * oldItem's list.
     */
    @Override
    public boolean isSameItem(Object oldItem, Object newItem) {
        return filterItem((AppListResult) oldItem, (AppListResult) newItem);
    }

    @Override
    protected boolean appendItem(Object o) {
        // Delegates to isValidApp, which can reject the item before the base class decides.
        return isValidApp((AppListResult) o);
    }

    /**
     * Registers with ListenerRegistry only when a banner list is given, and only after every field
     * is set. registerListeners calls addCallback again later.
     */
    public BaseListAdapter(MarketBaseActivity activity, List list, List bannerList, ListView view, boolean autoLoad,
            int pageSize, boolean showLoading, int listType) {
        super(activity, list, bannerList, view, autoLoad, pageSize, showLoading, listType);
        headerViewType = 1;
        footerViewType = 1;
        emptyViewType = 1;
        loadingViewType = 1;
        bannerViewType = 26;
        listMode = -1;
        filteredGroupCount = 0;
        this.filteredAppCount = 0;
        unregistered = false;
        autoRefresh = true;
        recommendEnabled = true;
        refreshing = false;
        expandedIds = new ArrayList<>(20);
        headerHeight = 0;
        typeIndex = 0;
        classNames = new ArrayList<>();
        hasMore = false;
        mFirstVisibleItem = -1;
        mVisibleItemCount = -1;
        bannersBeforeItem = 0;
        lm = LaunchManager.getInstance();
        downloadStates = new LongSparseArray<>();
        if (bannerList != null) {
            addCallback(this);
        }
    }

    /**
     * Adds the page view and a server-side counter. When the request exposes a counter above 0, it
     * seeds the base class through setLoadedCount, and sumCount keeps using it afterwards.
     */
    public BaseListAdapter(MarketBaseActivity activity, List<? extends AppListResult> list,
            List<LaunchItemInfo> bannerList, ListView view, BaseChannelView pageGroupView, BaseRequest request,
            boolean autoLoad, int pageSize, boolean showLoading, int listType) {
        this(activity, list, bannerList, view, autoLoad, pageSize, showLoading, listType);
        statsHelper = pageGroupView;
        // totalCount belongs to the base class; with a null request it keeps whatever value the
        // base class gave it.
        if (request != null) {
            totalCount = request.getCounter();
        }
        if (totalCount != null && totalCount.get() > 0) {
            setLoadedCount(totalCount.get());
        }
    }

    /**
     * Paging values read by the base class, fixed here at 4 and 1.
     */
    public int getPreloadCount() {
        return 4;
    }

    public int getMinLoadCount() {
        return 1;
    }

    public int getFilteredAppCount() {
        return filteredAppCount;
    }

    public void setFilteredGroupCount(int count) {
        this.filteredGroupCount = count;
    }

    public void setFilteredAppCount(int count) {
        this.filteredAppCount = count;
    }

    /**
     * Subscribes this adapter to download batch and task events, AppManager package and status
     * changes, the ActivityResultHub and ListenerRegistry. After unregisterListeners none of these
     * reached the adapter, so the activity is asked to refresh it before the subscriptions resume.
     * Each call should be paired with unregisterListeners, which removes the same set.
     */
    public void registerListeners() {
        if (unregistered) {
            getActivity().notifyAdapter(this);
            unregistered = false;
        }
        getLoader().addTaskListener((AppDownloadManager.BatchListener) this);
        getLoader().addStateListener((AppDownloadManager.TaskEventListener) this);
        getAppManager().addPackageListener((AppManager.PackageListener) this);
        getAppManager().addStatusListener((AppManager.StatusListener) this);
        ActivityResultHub.getInstance().addListener(this);
        addCallback(this);
    }

    /**
     * Removes every subscription registerListeners made and sets the flag that makes the next
     * registration refresh the adapter.
     */
    public void unregisterListeners() {
        getLoader().removeTaskListener((AppDownloadManager.BatchListener) this);
        getLoader().removeStateListener((AppDownloadManager.TaskEventListener) this);
        getAppManager().removePackageListener((AppManager.PackageListener) this);
        getAppManager().removeStatusListener((AppManager.StatusListener) this);
        unregistered = true;
        ActivityResultHub.getInstance().removeListener(this);
        removeCallback(this);
    }

    /**
     * Resets filteredItems before delegating, so the list starts empty for each appended batch and
     * filterItem can add to it.
     */
    @Override
    protected int appendData(List list) {
        if (filteredItems == null) {
            filteredItems = new ArrayList<>();
        } else {
            filteredItems.clear();
        }
        return super.appendData(list);
    }

    /**
     * When nothing has been appended yet and filterItem, compared with a fresh AppListResult,
     * marks the item as filtered, it is rejected; otherwise the base appendItem decides. With data
     * already present filterItem is not called at all, because the && stops at the size check. A
     * grouped result with a null or empty app list is among those rejected on an empty list, since
     * filterItem drops such groups against any non-null other.
     */
    protected boolean isValidApp(AppListResult result) {
        return dataItems.size() == 0 && filterItem(result, new AppListResult()) ? false : super.appendItem(result);
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();
    }

    /**
     * True only for a single-app result whose first app is non-null and passes
     * FeatureListAdapter.isAutoInstallable; a grouped result always gives false.
     */
    protected boolean isAppAvailable(AppListResult result) {
        return AppListResult.isSingleApp(result)
                ? result.getAppInfos().get(0) != null
                        && FeatureListAdapter.isAutoInstallable(getContext(), result.getAppInfos().get(0))
                : false;
    }

    // Decides whether item duplicates apps of other; filtered items are collected and counted.
    public boolean filterItem(AppListResult item, AppListResult other) {
        // matched starts true. In the single-app path it stays true when the labelled search finds
        // a match and breaks out of compare; every no-match path sets it false.
        boolean matched = true;
        boolean filtered = false;
        // A null item or null other leaves filtered false, so nothing is recorded or counted.
        if (item != null && other != null) {
            // Single-app item: it is filtered when other carries the same package, either as
            // other's single app or as any non-null entry in other's app list.
            if (AppListResult.isSingleApp(item)) {
                compare: {
                    if (AppListResult.isSingleApp(other)) {
                        // Example: item holds package a.b and other is a single app with a.b, so
                        // matched is true, item goes into filteredItems, filteredAppCount rises by
                        // one and itemCount drops by one.
                        matched = item.getAppInfos().get(0).getPackageName()
                                .equals(other.getAppInfos().get(0).getPackageName());
                    } else {
                        // The labelled blocks stand in for a found flag. A match breaks out of
                        // compare with matched still true; an exhausted iterator or a null list
                        // reaches matched = false.
                        search: {
                            if (other.getAppInfos() != null) {
                                Iterator<AppInfo> iterator = other.getAppInfos().iterator();
                                AppInfo info;
                                do {
                                    if (!iterator.hasNext()) {
                                        break search;
                                    }
                                    info = iterator.next();
                                } while (info == null || !item.getAppInfos().get(0).getPackageName()
                                        .equals(info.getPackageName()));
                                break compare;
                            }
                        }
                        matched = false;
                    }
                }
                if (matched) {
                    filteredItems.add(item);
                    Logger.debug(item.getAppInfos().get(0).getName());
                    this.filteredAppCount++;
                    itemCount--;
                }
                filtered = matched;
            } else if (item.getAppInfos() != null && item.getAppInfos().size() > 0) {
                List list = new ArrayList<>();
                // Against a single app, item's list is scanned until the third non-null entry that
                // does not match. Matches and nulls met before that point are collected. Trace
                // with other a.b and item [x, a.b, y, z, w]: x sets i to 1; a.b is collected and
                // leaves i at 1; y makes i 2; z ends the loop. Only a.b is removed, four apps
                // remain, and the group is kept.
                if (AppListResult.isSingleApp(other)) {
                    int i = 0;
                    for (AppInfo info : item.getAppInfos()) {
                        if (info == null) {
                            list.add(info);
                            continue;
                        }
                        if (other.getAppInfos().get(0).getPackageName().equals(info.getPackageName())) {
                            list.add(info);
                            i--;
                        }
                        if (i == 2) {
                            break;
                        }
                        i++;
                    }
                } else if (other.getAppInfos() != null) {
                    int i = 0;
                    int checked = 0;
                    for (AppInfo info : other.getAppInfos()) {
                        i++;
                        if (i <= 3) {
                            if (info == null) {
                                continue;
                            }
                            int j = 0;
                            for (AppInfo candidate : item.getAppInfos()) {
                                if (candidate == null) {
                                    list.add(candidate);
                                    continue;
                                }
                                if (candidate.getPackageName().equals(info.getPackageName())) {
                                    list.add(candidate);
                                    j--;
                                }
                                if (checked == 2 && j == 2) {
                                    break;
                                }
                                j++;
                            }
                            checked++;
                            continue;
                        }
                        break;
                    }
                }
                // removeAll strips every collected entry from item's list, nulls included.
                item.getAppInfos().removeAll(list);
                // A group left with two apps or fewer is dropped as a whole. Trace: item [a, b, c,
                // d, e] against other [a, b, c] collects a, b and c, which leaves [d, e] of size
                // 2, so item is recorded, filteredGroupCount rises and itemCount falls.
                if (item.getAppInfos().size() <= 2) {
                    filteredItems.add(item);
                    Logger.debug("filter2:" + item.getTitle());
                    filteredGroupCount++;
                    itemCount--;
                    filtered = true;
                }
            } else {
                filteredGroupCount++;
                filteredItems.add(item);
                itemCount--;
                Logger.debug("filter1:" + item.getTitle());
                filtered = true;
            }
        }
        return filtered;
    }

    /**
     * Returns true unconditionally; subclasses may override.
     */
    public boolean isFilterable() {
        return true;
    }

    /**
     * Positions outside 0 to getDataCount() minus 1 give null. Otherwise getDataViewType picks the
     * layout. The listed numbers are banner and app layouts; any other type, including the base
     * class's and 4 for grouped results, falls to createAppItemView. The create methods below
     * return null when the item at the position is not of the class they expect.
     */
    @Override
    protected ItemView createItem(int i, ItemView convertView) {
        ItemView view = null;
        if (i >= 0 && i < getDataCount()) {
            switch (getDataViewType(i)) {
                case 5:
                    view = createExpandableAppView(i, convertView);
                    break;
                case 6:
                    view = createSingleBannerView(i, convertView);
                    break;
                case 7:
                    view = createGroupBannerView(i, convertView);
                    break;
                case 8:
                    view = createParallaxView(i, convertView);
                    break;
                case 9:
                    view = createFeatureTopicView(i, convertView);
                    break;
                case 10:
                    view = createFeatureRowView(i, convertView);
                    break;
                case 11:
                    view = createTitledBannerView(i, convertView);
                    break;
                case 12:
                    view = createImageTextBannerView(i, convertView);
                    break;
                case 13:
                    view = createTaggedBannerView(i, convertView);
                    break;
                case 14:
                    view = createCoverBannerView(i, convertView);
                    break;
                case 15:
                    view = createSubscribeBannerView(i, convertView);
                    break;
                case 16:
                    view = createRankBannerView(i, convertView);
                    break;
                case 17:
                case 18:
                case 22:
                    view = createCardBannerView(i, convertView);
                    break;
                // Both topic types are built by FeatureAdapter; a new ItemIdProvider is passed
                // only when there is no view to reuse.
                case 19:
                case 20:
                    view = FeatureAdapter.createTopicHolder(activity, listView, statsHelper, getItem(i), convertView, i,
                            convertView == null ? new BaseListAdapter.ItemIdProvider() : null);
                    break;
                case 21:
                    view = createCollectionBannerView(i, convertView);
                    break;
                case 23:
                    view = createSubscribeItemView(i, convertView);
                    break;
                case 24:
                    view = createAppBannerView(i, convertView);
                    break;
                case 25:
                    view = createBannerVideoView(i, convertView);
                    break;
                case 26:
                    view = createBannerRowView(i, convertView);
                    break;
                case 27:
                case 28:
                    view = createParallaxCardView(i, convertView);
                    break;
                case 29:
                    view = createCardItemView(i, convertView);
                    break;
                default:
                    view = createAppItemView(i, convertView);
                    break;
            }
        }
        return view;
    }

    /**
     * Common create flow: if convertView already has the expected class it is rebound to the new
     * item, otherwise a new holder is built; then the position is stored and the holder refreshed.
     */
    public ItemView createCardItemView(int i, ItemView convertView) {
        Object item = getItem(i);
        AppInfoRow view;
        if (!(item instanceof AppItemInfo)) {
            view = null;
        } else {
            AppItemInfo info = (AppItemInfo) item;
            if (convertView instanceof AppInfoRow) {
                view = (AppInfoRow) convertView;
                view.setItemInfo(info);
            } else {
                view = new AppInfoRow(getActivity(), this, info, false);
            }
            view.setPosition(i);
            view.refresh();
        }
        return view;
    }

    /**
     * Parallax banners with no items give null. Only a recycled ParallaxCardView is reused, so the
     * card layout is rebuilt whenever the recycled view is some other SectionHolder.
     */
    public ItemView createParallaxCardView(int i, ItemView convertView) {
        Object item = getItem(i);
        SectionHolder view;
        if (!(item instanceof ParallaxBannerInfo)) {
            view = null;
        } else {
            ParallaxBannerInfo info = (ParallaxBannerInfo) item;
            if (info.getItems() != null && info.getItems().size() != 0) {
                if (convertView instanceof ParallaxCardView) {
                    view = (SectionHolder) convertView;
                    view.setData(info);
                    view.clearItemIcons();
                } else {
                    view = new ParallaxCardView(getActivity(), info, this, false, new BaseListAdapter.ItemIdProvider());
                }
                // With a page view attached, the root layout is registered with it on every bind,
                // for reused and new holders alike.
                if (statsHelper != null) {
                    statsHelper.addInterceptorView(view.getRootLayout());
                }
                view.setPosition(i);
                view.bindData();
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Rows for view type 26, which getDataViewType gives to banners of type 33 backed by
     * StatusInfo.
     */
    protected ItemView createBannerRowView(int i, ItemView convertView) {
        Object item = getItem(i);
        BannerRow view;
        if (!(item instanceof StatusInfo)) {
            view = null;
        } else {
            StatusInfo info = (StatusInfo) item;
            if (convertView instanceof BannerRow) {
                view = (BannerRow) convertView;
                view.bindItem(info);
            } else {
                view = new BannerRow(activity, getListView(), info, false, false, this);
            }
        }
        return view;
    }

    /**
     * The divider flag is computed once and applied to new holders through the constructor and to
     * recycled ones through setDividerVisible, so a reused holder does not keep the flag it was
     * built with.
     */
    protected ItemView createBannerVideoView(int i, ItemView convertView) {
        Object item = getItem(i);
        BannerVideoHolder view;
        if (!(item instanceof BannerVideoInfo)) {
            view = null;
        } else {
            boolean topDivider = hasTopDivider(i);
            BannerVideoInfo info = (BannerVideoInfo) item;
            if (convertView instanceof BannerVideoHolder) {
                view = (BannerVideoHolder) convertView;
                view.bindData(info);
            } else {
                view = new BannerVideoHolder(getActivity(), getListView(), this, info, false, topDivider);
            }
            if (statsHelper != null) {
                view.setListPositionProvider(statsHelper);
            }
            view.setPosition(i);
            view.setupHolder();
            view.setDividerVisible(topDivider);
        }
        return view;
    }

    // False when the previous row is an app banner or video banner, or a grouped app result.
    private boolean hasTopDivider(int i) {
        boolean result = true;
        if (i != 0) {
            int previousType = getDataViewType(i - 1);
            if (previousType != 24 && previousType != 25) {
                result = true;
            } else {
                result = false;
            }
            if (result) {
                Object item = getItem(i - 1);
                if (item instanceof AppListResult) {
                    result = AppListResult.isSingleApp((AppListResult) item);
                }
            }
        }
        return result;
    }

    /**
     * App results drawn as an app banner for view type 24. The divider follows hasTopDivider, as
     * for video banners, and is reapplied to recycled views.
     */
    protected ItemView createAppBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        AppBannerView view;
        if (!(item instanceof AppListResult)) {
            view = null;
        } else {
            boolean topDivider = hasTopDivider(position);
            AppListResult result = (AppListResult) item;
            if (convertView instanceof AppBannerView) {
                view = (AppBannerView) convertView;
                view.bindModel(result);
            } else {
                view = new AppBannerView(getActivity(), getListView(), this, result, false, topDivider) {};
            }
            view.setDividerVisible(topDivider);
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Reservation items for view type 23; updateViews runs after each bind, new or reused.
     */
    protected ItemView createSubscribeItemView(int i, ItemView convertView) {
        Object item = getItem(i);
        SubscribeItemView view;
        if (!(item instanceof ReservationItemInfo)) {
            view = null;
        } else {
            ReservationItemInfo info = (ReservationItemInfo) item;
            if (convertView instanceof SubscribeItemView) {
                view = (SubscribeItemView) convertView;
                view.bindItem(info);
            } else {
                view = new SubscribeItemView(getActivity(), this, info);
            }
            view.setPosition(i);
            view.updateViews();
        }
        return view;
    }

    /**
     * Titled banners for view type 11, from banner type 20.
     */
    protected ItemView createTitledBannerView(int i, ItemView convertView) {
        Object item = getItem(i);
        TitledBannerView view;
        if (!(item instanceof TitledBannerInfo)) {
            view = null;
        } else {
            TitledBannerInfo info = (TitledBannerInfo) item;
            if (convertView instanceof TitledBannerView) {
                view = (TitledBannerView) convertView;
                view.bind(info);
            } else {
                view = new TitledBannerView(getActivity(), info, this, false);
            }
            view.setPosition(i);
        }
        return view;
    }

    /**
     * Image and text banners for view type 12, from banner type 19; refresh runs before the
     * position is stored.
     */
    protected ItemView createImageTextBannerView(int i, ItemView convertView) {
        Object item = getItem(i);
        BannerTextHolder view;
        if (!(item instanceof NameInfo)) {
            view = null;
        } else {
            NameInfo info = (NameInfo) item;
            if (convertView instanceof BannerTextHolder) {
                view = (BannerTextHolder) convertView;
                view.bind(info);
            } else {
                view = new BannerTextHolder(getActivity(), info, this, false);
            }
            view.refresh();
            view.setPosition(i);
        }
        return view;
    }

    /**
     * Feature rows for view type 10 store no position; only their images are loaded after binding.
     */
    protected ItemView createFeatureRowView(int i, ItemView convertView) {
        Object item = getItem(i);
        FeatureRowView view;
        if (!(item instanceof FeatureBannerInfo)) {
            view = null;
        } else {
            FeatureBannerInfo info = (FeatureBannerInfo) item;
            if (convertView instanceof FeatureRowView) {
                view = (FeatureRowView) convertView;
                view.bind(info);
            } else {
                view = new FeatureRowView(getActivity(), info, this) {};
            }
            view.loadImages();
        }
        return view;
    }

    /**
     * Topic grids for view type 9. A new view is an anonymous subclass whose onPause returns this
     * adapter's getBottomPadding2, which is 0 unless a subclass overrides it.
     */
    protected ItemView createFeatureTopicView(int i, ItemView convertView) {
        Object item = getItem(i);
        AppGridSection view;
        if (!(item instanceof AppListInfo)) {
            view = null;
        } else {
            AppListInfo info = (AppListInfo) item;
            if (convertView instanceof AppGridSection) {
                view = (AppGridSection) convertView;
                view.bind(info);
            } else {
                view = new AppGridSection(getActivity(), getListView(), info, this, false) {
                    @Override
                    public int onPause() {
                        return BaseListAdapter.this.getBottomPadding2();
                    }
                };
            }
            view.setPosition(i);
            view.refresh();
        }
        return view;
    }

    /**
     * Same flow as createParallaxCardView, but it builds a plain SectionHolder for view type 8; an
     * empty item list gives null.
     */
    protected ItemView createParallaxView(int i, ItemView convertView) {
        Object item = getItem(i);
        SectionHolder view;
        if (!(item instanceof ParallaxBannerInfo)) {
            view = null;
        } else {
            ParallaxBannerInfo info = (ParallaxBannerInfo) item;
            if (info.getItems() != null && info.getItems().size() != 0) {
                // Any SectionHolder subclass passes this check, ParallaxCardView included.
                if (convertView instanceof SectionHolder) {
                    view = (SectionHolder) convertView;
                    view.setData(info);
                    view.clearItemIcons();
                } else {
                    view = new SectionHolder(getActivity(), info, this, false, new BaseListAdapter.ItemIdProvider());
                }
                if (statsHelper != null) {
                    statsHelper.addInterceptorView(view.getRootLayout());
                }
                view.setPosition(i);
                view.bindData();
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Group banners for view type 7. The arrows on both sides show only when the group has at
     * least two children; a null child list hides them. The image callback and the onPause
     * override returning getSectionPadding are attached only to a newly built view.
     */
    protected ItemView createGroupBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        ImageBannerItem view;
        if (!(item instanceof LaunchGroup)) {
            view = null;
        } else {
            LaunchGroup info = (LaunchGroup) item;
            List<LaunchGroup> list = info.getChildren();
            if (convertView instanceof ImageBannerItem) {
                view = (ImageBannerItem) convertView;
                view.setData(info);
            } else {
                view = new ImageBannerItem(getActivity(), getListView(), info, this, false) {
                    @Override
                    public long onPause() {
                        return BaseListAdapter.this.getSectionPadding(position);
                    }
                };
                view.setImageCallback((ImageLoadingItem.Callback) this);
            }
            if (list != null && list.size() >= 2) {
                if (list.size() >= 2) {
                    view.setLeftVisible(true);
                    view.setRightVisible(true);
                }
            } else {
                view.setLeftVisible(false);
                view.setRightVisible(false);
            }
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Card banners for view types 17, 18 and 22. Banner type 26 picks BannerItemView for display
     * mode 1 and BannerTitleView otherwise, and banner type 29 picks BannerThreePicView. Each new
     * view overrides getDefaultId to return getBannerPadding for its position, and the header
     * click is bound on every call.
     */
    private ItemView createCardBannerView(int position, ItemView convertView) {
        BannerItemView view = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry entry = (BannerEntry) item;
            if (entry.getType() == 26) {
                if (entry.getDisplayMode() == 1) {
                    if (convertView instanceof BannerItemView) {
                        view = (BannerItemView) convertView;
                        view.bind(entry);
                    } else {
                        view = new BannerItemView(activity, getListView(), entry, false, false, this) {
                            @Override
                            public long getDefaultId(int i) {
                                return BaseListAdapter.this.getBannerPadding(position, i);
                            }
                        };
                    }
                } else if (convertView instanceof BannerTitleView) {
                    view = (BannerTitleView) convertView;
                    view.bind(entry);
                } else {
                    view = new BannerTitleView(activity, getListView(), entry, false, false, this) {
                        @Override
                        public long getDefaultId(int i) {
                            return BaseListAdapter.this.getBannerPadding(position, i);
                        }
                    };
                }
            } else if (entry.getType() == 29) {
                if (convertView instanceof BannerThreePicView) {
                    view = (BannerThreePicView) convertView;
                    view.bind(entry);
                } else {
                    view = new BannerThreePicView(activity, getListView(), entry, false, false, this) {
                        @Override
                        public long getDefaultId(int i) {
                            return BaseListAdapter.this.getBannerPadding(position, i);
                        }
                    };
                }
            } else {
                view = null;
            }
            view.bindHeaderClick(entry);
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Tagged banners for view type 13, which getDataViewType gives to banner types 1 and 2 with a
     * non-empty tag. New holders get this adapter as image callback.
     */
    protected ItemView createTaggedBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        BannerTitleHolder view;
        if (!(item instanceof BannerEntry)) {
            view = null;
        } else {
            BannerEntry entry = (BannerEntry) item;
            if (convertView instanceof BannerTitleHolder) {
                view = (BannerTitleHolder) convertView;
                view.bindItem(entry);
            } else {
                view = new BannerTitleHolder(getActivity(), getListView(), entry, false, false, this) {
                    @Override
                    public long getDefaultId(int i) {
                        return BaseListAdapter.this.getBannerPadding(position, i);
                    }
                };
                view.setImageCallback((ImageLoadingItem.Callback) this);
            }
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Single banners for view type 6, which covers banner types 1 and 2 without a tag. A recycled
     * BannerTitleHolder is not rebound here, so a row built for the tagged layout is replaced by a
     * new single banner.
     */
    protected ItemView createSingleBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        BannerSingleView view;
        if (!(item instanceof BannerEntry)) {
            view = null;
        } else {
            BannerEntry entry = (BannerEntry) item;
            if (convertView instanceof BannerSingleView && !(convertView instanceof BannerTitleHolder)) {
                view = (BannerSingleView) convertView;
                view.bind(entry);
            } else {
                view = new BannerSingleView(getActivity(), getListView(), entry, this) {
                    @Override
                    public long getDefaultId(int i) {
                        return BaseListAdapter.this.getBannerPadding(position, i);
                    }
                };
                view.setImageCallback((ImageLoadingItem.Callback) this);
            }
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Cover banners for view type 14, from banner type 21. New views take their position id from
     * getBannerPadding; images load on every bind.
     */
    private ItemView createCoverBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        CoverBannerView view;
        if (!(item instanceof CoverInfo)) {
            view = null;
        } else {
            CoverInfo info = (CoverInfo) item;
            if (convertView instanceof CoverBannerView) {
                view = (CoverBannerView) convertView;
                view.bind(info);
            } else {
                view = new CoverBannerView(activity, getListView(), false, false, this, info) {
                    @Override
                    public long getPositionStatId(int i) {
                        return BaseListAdapter.this.getBannerPadding(position, i);
                    }
                };
            }
            view.setPosition(position);
            view.loadImages();
        }
        return view;
    }

    /**
     * Rank banners for view type 16, from banner type 23; new views return getBannerPadding as
     * item id.
     */
    private ItemView createRankBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        BannerSingleCard view;
        if (!(item instanceof BannerItem)) {
            view = null;
        } else {
            BannerItem info = (BannerItem) item;
            if (convertView instanceof BannerSingleCard) {
                view = (BannerSingleCard) convertView;
                view.updateFromItem(info);
            } else {
                view = new BannerSingleCard(activity, getListView(), info, false, false, this) {
                    @Override
                    public long getItemId(int i) {
                        return BaseListAdapter.this.getBannerPadding(position, i);
                    }
                };
            }
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Subscription banners for view type 15. New views override onItemChanged so that reservation
     * changes are copied back into the list item and into bannerItems.
     */
    private ItemView createSubscribeBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        SubscribeBannerItemView view;
        if (!(item instanceof SubscribeListItem)) {
            view = null;
        } else {
            SubscribeListItem info = (SubscribeListItem) item;
            if (convertView instanceof SubscribeBannerItemView) {
                view = (SubscribeBannerItemView) convertView;
                view.bindItem(SubscribeListItem.toItemInfo(info));
            } else {
                view = new SubscribeBannerItemView(activity, getListView(), this, info, false, false) {
                    @Override
                    public long getItemId(int i) {
                        return BaseListAdapter.this.getBannerPadding(position, i);
                    }

                    @Override
                    protected void onItemChanged(ReservationItemInfo reservation) {
                        // Copies the new reservation state into the item at the holder's position.
                        // The matching banner, found by banner id, is replaced in bannerItems.
                        Object current = BaseListAdapter.this.getItem(getPosition());
                        if (current instanceof SubscribeListItem) {
                            SubscribeListItem listItem = (SubscribeListItem) current;
                            listItem.setDoneNumber(reservation.getDoneNumber());
                            listItem.setState(reservation.getState());
                            listItem.setStatusText(reservation.getStatusText());
                            // Linear search for a SubscribeListItem with the same banner id; i
                            // ends as -1 when none matches, and then bannerItems is left
                            // unchanged.
                            int i = 0;
                            while (true) {
                                if (i >= BaseListAdapter.this.bannerItems.size()) {
                                    i = -1;
                                    break;
                                }
                                if (BaseListAdapter.this.bannerItems.get(i) instanceof SubscribeListItem && ((SubscribeListItem) BaseListAdapter.this.bannerItems.get(i)).getBannerId() == listItem.getBannerId()) {
                                    break;
                                }
                                i++;
                            }
                            if (-1 != i) {
                                BaseListAdapter.this.bannerItems.set(i, listItem);
                            }
                            return;
                        }
                    }
                };
            }
            // updateViews runs before and after the refresh is queued through activity.post, so
            // the refresh does not run inline in this bind. The background is then reset to a
            // bg_list_item drawable, and the row is invalidated before endUpdate.
            view.setPosition(position);
            view.updateViews();
            SubscribeBannerItemView bannerView = view;
            activity.post(new Runnable() {
                @Override
                public void run() {
                    bannerView.refresh();
                }
            });
            view.updateViews();
            view.getRootView().setBackgroundDrawable(activity.obtainDrawable(R.drawable.bg_list_item));
            view.getRootView().invalidate();
            view.endUpdate();
        }
        return view;
    }

    /**
     * Collection banners for view type 21, from banner type 25; images load on every bind.
     */
    private ItemView createCollectionBannerView(int position, ItemView convertView) {
        Object item = getItem(position);
        CollectionBannerView view;
        if (!(item instanceof CollectionInfo)) {
            view = null;
        } else {
            CollectionInfo info = (CollectionInfo) item;
            if (convertView instanceof CollectionBannerView) {
                view = (CollectionBannerView) convertView;
                view.bind(info);
            } else {
                view = new CollectionBannerView(activity, getListView(), this, info, false, false) {
                    @Override
                    public long getPositionStatId(int i) {
                        return BaseListAdapter.this.getBannerPadding(position, i);
                    }
                };
            }
            view.setPosition(position);
            view.loadImages();
        }
        return view;
    }

    @Override
    public void onItemsLoaded(int i, long l, DownloadRecommInfo recommInfo) {
        Object item = getItem(i);
        if (item instanceof AppListResult) {
            AppListResult result = (AppListResult) item;
            if (AppListResult.isSingleApp(result)) {
                result.getAppInfos().get(0).setRecommendInfo(recommInfo);
                // Kept by id so that onItemsPreset can apply the recommendation again after
                // the list is reloaded.
                downloadStates.put(l, recommInfo);
            }
        }
    }

    /**
     * For each single app in the incoming list whose id has a stored recommendation, sets display
     * style 5 and reapplies that recommendation. Does nothing when the store or the list is null
     * or empty.
     */
    @Override
    protected void onItemsPreset(List list) {
        if (downloadStates != null && downloadStates.size() != 0 && list != null && list.size() != 0) {
            for (AppListResult result : (List<AppListResult>) list) {
                if (AppListResult.isSingleApp(result)) {
                    AppInfo info = result.getAppInfos().get(0);
                    if (downloadStates.get(info.getId()) != null) {
                        info.setDisplayStyle(5);
                        info.setRecommendInfo(downloadStates.get(info.getId()));
                    }
                }
            }
        }
    }

    /**
     * Single-app rows of view type 5. A reused AppCardHolder gets its recommendation widget from
     * createWidget. A new one gets an AppRecommendView with this adapter as callback, is
     * registered as click listener and passes through onBindAppHolder. Both paths then call
     * collapseBodySilently and refresh the widget's icons.
     */
    protected ItemView createExpandableAppView(int i, ItemView convertView) {
        Object item = getItem(i);
        AppCardHolder view;
        if (!(item instanceof AppListResult)) {
            view = null;
        } else {
            AppListResult result = (AppListResult) item;
            if (!AppListResult.isSingleApp(result)) {
                view = null;
            } else {
                AppInfo info = result.getAppInfos().get(0);
                AppRecommendView recommendView;
                if (convertView instanceof AppCardHolder) {
                    view = (AppCardHolder) convertView;
                    view.bindAppInfo(info);
                    recommendView = view.createWidget();
                    recommendView.setPosition(i);
                    recommendView.bindApp(info);
                } else {
                    view = new AppCardHolder(getActivity(), this, info, false);
                    view.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                    recommendView = new AppRecommendView(getActivity(), view, this, info);
                    recommendView.setPosition(i);
                    recommendView.setCallback((AppRecommendView.ItemsCallback) this);
                    view.setWidget(recommendView);
                    onBindAppHolder(i, view, info);
                    recommendView.bindApp(info);
                }
                view.collapseBodySilently(false);
                recommendView.refreshIcons();
                // When the row's current background differs from the cached itemBackground, the
                // cache takes that background and the row receives a fresh copy of bg_list_item,
                // so the row does not share one drawable object with other rows.
                Drawable background = view.getContentView().getBackground();
                if (background != itemBackground) {
                    itemBackground = background;
                    view.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().loadDrawable(R.drawable.bg_list_item)));
                }
                bindAppHolder(i, view, info);
                AppCardHolder itemView = view;
                // After a 200L delay the row's root height is stored in headerHeight;
                // expandRecommend then uses it as the height to expand a holder to.
                getActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseListAdapter.this.headerHeight = itemView.getRootView().getHeight();
                    }
                }, 200L);
            }
        }
        return view;
    }

    /**
     * Default row builder. Single-app results get an AppCardHolder, and new holders in list mode
     * 33 also receive expandedIds. Any other AppListResult, including view type 4 groups, is drawn
     * as an AppBannerView with the same divider rule as createAppBannerView.
     */
    protected ItemView createAppItemView(int i, ItemView convertView) {
        Object item = getItem(i);
        ItemView view;
        if (!(item instanceof AppListResult)) {
            view = null;
        } else {
            AppListResult result = (AppListResult) item;
            if (AppListResult.isSingleApp(result)) {
                AppInfo info = result.getAppInfos().get(0);
                AppCardHolder appView;
                if (convertView instanceof AppCardHolder) {
                    appView = (AppCardHolder) convertView;
                    view = appView;
                    appView.bindAppInfo(info);
                } else {
                    if (listMode == 33) {
                        appView = new AppCardHolder(getActivity(), this, info, 33, expandedIds);
                    } else {
                        appView = new AppCardHolder(getActivity(), this, info);
                    }
                    appView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                    onBindAppHolder(i, appView, info);
                    view = appView;
                }
                appView.setPosition(i);
                Drawable background = appView.getContentView().getBackground();
                if (background != itemBackground) {
                    itemBackground = background;
                    appView.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().loadDrawable(R.drawable.bg_list_item)));
                }
                bindAppHolder(i, appView, info);
            } else {
                boolean topDivider = hasTopDivider(i);
                AppBannerView bannerView;
                if (convertView instanceof AppBannerView) {
                    bannerView = (AppBannerView) convertView;
                    view = bannerView;
                    bannerView.bindModel(result);
                } else {
                    bannerView = new AppBannerView(activity, getListView(), this, result, false, topDivider);
                    view = bannerView;
                }
                bannerView.setPosition(i);
                bannerView.setDividerVisible(topDivider);
            }
        }
        return view;
    }

    /**
     * Hook run only when a new AppCardHolder is built, before the first bindAppHolder; reused
     * holders skip it.
     */
    protected void onBindAppHolder(int i, AppCardHolder view, AppInfo info) {}

    /**
     * Feed setAppIcons: isBannerEnabled decides the official icon and hasHeaderIcon the recommend
     * icon. Both are false here, so titles carry no icons unless a subclass overrides them.
     */
    protected boolean isBannerEnabled() {
        return false;
    }

    protected boolean hasHeaderIcon() {
        return false;
    }

    /**
     * Icon choice, with O as the official tag and R as the recommend tag. With O and showOfficial:
     * the official icon, plus the recommend icon when R and showRecommend. With O but no
     * showOfficial: only the recommend icon when R and showRecommend, else none. Without O: the
     * recommend icon when R and showRecommend, else none. Bitmaps are decoded from resources on
     * each call, and the title text is always the app name.
     */
    public static void setAppIcons(int i, AppCardHolder view, AppInfo info, boolean showOfficial,
            boolean showRecommend) {
        Bitmap[] bitmaps = null;
        if (info.hasOfficialTag()) {
            if (showOfficial) {
                if (info.hasRecommendTag()) {
                    if (showRecommend) {
                        bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                R.drawable.ic_offical),
                                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                R.drawable.ic_recommend)};
                    } else {
                        bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                R.drawable.ic_offical)};
                    }
                } else {
                    bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                            R.drawable.ic_offical)};
                }
            } else if (info.hasRecommendTag() && showRecommend) {
                bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                        R.drawable.ic_recommend)};
            }
            view.setTitleWithDrawable(bitmaps, info.getName());
        } else if (info.hasRecommendTag()) {
            view.setTitleWithDrawable(showRecommend ? new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                    R.drawable.ic_recommend)} : bitmaps, info.getName());
        } else {
            view.setTitleWithDrawable(null, info.getName());
        }
    }

    /**
     * Binds title icons, texts and state of an app row. Display type 3 rows get this adapter as
     * item state listener and run onBindAppDetails; other rows run onBindAppHolderWithPos with 5.
     * The task state for the app id is read from AppDownloadManager after the hooks.
     */
    protected void bindAppHolder(int i, AppCardHolder view, AppInfo info) {
        setAppIcons(i, view, info, isBannerEnabled(), hasHeaderIcon());
        view.invisibleMiddleImages();
        view.setCenterInfo(getItemTitle(i, info));
        view.setRightInfo(getItemSubtitle(i, info));
        view.setBottomInfo((CharSequence) info.getName(), (Drawable) null);
        view.setBottomInfoColor(getActivity().loadColor(R.color.item_content));
        view.setCenterContainerImage(view.hasIconUrl());
        if (info.getDisplayType() == 3) {
            view.setItemStateListener((ExpandableItemView.ItemStateListener) this);
            onBindAppDetails(view, info);
        } else {
            onBindAppHolderWithPos(view, info, 5);
        }
        view.updateState(AppDownloadManager.getInstance(getActivity()).getTaskState(info.getId()));
    }

    protected void onBindAppHolderWithPos(AppCardHolder view, AppInfo info, int i) {}

    protected void onBindAppDetails(AppCardHolder view, AppInfo info) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        if (!ClickThrottle.isTooFrequent(1000) && !handleBannerClick(i) && dataItems.size() != 0) {
            AbsListView listView = getListView();
            MarketBaseActivity activity = getActivity();
            // ListView positions include header views, so they are subtracted before getItem.
            // handleBannerClick worked on its own copy of i, so i still includes headers here.
            if (listView instanceof ListView) {
                i -= ((ListView) listView).getHeaderViewsCount();
            }
            Object item = getItem(i);
            if (item instanceof AppListResult && activity != null) {
                AppListResult result = (AppListResult) item;
                result.setPosition(i);
                if (AppListResult.isSingleApp(result)) {
                    AppInfo info = result.getAppInfos().get(0);
                    info.setPosition(i);
                    if (!info.isPending()) {
                        OpPathLabels.appendId(getSourceId());
                        openAppDetails(info);
                    }
                    AdAnalyticsManager.getInstance().recordClicked(info);
                }
            }
        }
    }

    /**
     * Apps with link type 2 open as a web page; all others start AppDetailsActivity with data type
     * 1 and the AppInfo as extras.
     */
    public void openAppDetails(AppInfo info) {
        if (info.getLinkType() == 2) {
            FeatureListAdapter.openWebPage(getActivity(), info);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", info);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Returns true only for a banner row whose view type one of the cases launches. For any banner
     * item, the getBannerPadding path id and the click record are written before the switch, so
     * they are kept even when the type falls to default and false is returned. Cover,
     * subscription, rank and collection banners append one more path id before launching.
     */
    public boolean handleBannerClick(int i) {
        boolean handled = true;
        if (!hasBanners()) {
            handled = false;
        } else {
            if (getListView() instanceof ListView) {
                i -= ((ListView) getListView()).getHeaderViewsCount();
            }
            Object item = getItem(i);
            if (!(item instanceof LaunchItemInfo)) {
                handled = false;
            } else {
                LaunchItemInfo banner = (LaunchItemInfo) item;
                Logger.debug("handleOnBannerItemClick");
                OpPathLabels.appendId(getBannerPadding(i, 0));
                AdAnalyticsManager.getInstance().recordClicked(banner);
                banner.setBaseLaunchInfo(banner.getBaseLaunchInfo());
                // Single and tagged banners pass their banner id to the launch call; the other
                // launched types pass the banner title.
                switch (getItemViewType(i)) {
                    case 6:
                    case 13:
                        {
                            BannerEntry entry = (BannerEntry) banner;
                            lm.launch(entry.getBaseLaunchInfo(), i, getActivity(), 1, entry.getBannerId());
                            break;
                        }
                    case 8:
                    case 27:
                    case 28:
                        Logger.debug("VIEW_TYPE_BANNER_FOUR");
                        lm.launch(banner.getBaseLaunchInfo(), i, getActivity(), 1, banner.getTitle());
                        break;
                    case 14:
                        OpPathLabels.appendId(CoverBannerView.getTypeId((CoverInfo) banner));
                        lm.launch(banner.getBaseLaunchInfo(), i, activity, 1, banner.getTitle());
                        break;
                    case 15:
                        OpPathLabels.appendId(25165839L);
                        lm.launch(banner.getBaseLaunchInfo(), i, activity, 1, banner.getTitle());
                        break;
                    case 16:
                        OpPathLabels.appendId(25165835L);
                        lm.launch(banner.getBaseLaunchInfo(), i, activity, 1, banner.getTitle());
                        break;
                    case 21:
                        OpPathLabels.appendId(25165844L);
                        lm.launch(banner.getBaseLaunchInfo(), i, activity, 1, banner.getTitle());
                        break;
                    default:
                        handled = false;
                        break;
                }
            }
        }
        return handled;
    }

    protected boolean isRecommendEnabled() {
        return true;
    }

    @Override
    public void onOpViewClick(AppItemViewHolder<?> holder) {
        if (holder instanceof AppCardHolder) {
            AppCardHolder item = (AppCardHolder) holder;
            AppInfo info = (AppInfo) item.getData();
            long id = info.getId();
            switch (item.getState()) {
                case 0:
                    info.setPosition(holder.getPosition());
                    // A link type 2 app only opens its web page here; no path id is appended and
                    // no download starts.
                    if (info.getLinkType() == 2) {
                        FeatureListAdapter.openWebPage(getActivity(), info);
                        break;
                    }
                    OpPathLabels.appendId(getViewTypeForPosition(item.getState(), holder.getPosition()));
                    getLoader().downloadApp(getActivity(), info);
                    expandRecommend(holder, info, id);
                    break;
                case 1:
                    {
                        getLoader().pauseTaskById(id);
                        expandRecommend(holder, info, id);
                        break;
                    }
                case 2:
                    getLoader().installAppInfo(info, false, false);
                    break;
                case 4:
                    {
                        getActivity().launchApp(info.getPackageName(), info.getId());
                        // For install type 3, a background task checks the download database and,
                        // when a record for this id exists, loads the recent downloads and then
                        // removes the task by id.
                        if (info.getInstallType() == 3) {
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (DownloadDatabase.getInstance(BaseListAdapter.this.getActivity()).countById(info.getId()) != 0) {
                                        AppDownloadManager.getInstance(BaseListAdapter.this.getActivity()).getRecentDownloads();
                                        AppDownloadManager.getInstance(BaseListAdapter.this.context).removeTaskById(info.getId());
                                    }
                                }
                            });
                        }
                        break;
                    }
                case 5:
                    OpPathLabels.appendId(getViewTypeForPosition(item.getState(), holder.getPosition()));
                    info.setPosition(holder.getPosition());
                    getLoader().downloadApp(getActivity(), info);
                    expandRecommend(holder, info, id);
                    break;
                case 6:
                    getLoader().startTaskById(getActivity(), id);
                    expandRecommend(holder, info, id);
                    break;
                case 7:
                    {
                        getLoader().pauseTaskById(id);
                        break;
                    }
                case 8:
                    OpPathLabels.appendId(getDefaultViewType(item.getState()));
                    info.setPosition(holder.getPosition());
                    getLoader().startDownload(getActivity(), id);
                    expandRecommend(holder, info, id);
                    break;
                case 9:
                    {
                        getLoader().isTaskInstalled(id);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Opens the download recommendation under a row. It needs recommendations enabled, a
     * recommendable app that is not a hit item, and the network not disabled. The posted task
     * skips holders that already have a widget. Otherwise it sets display style 5 and a new
     * DownloadRecommInfo carrying the id and package, and redraws the list. It then expands the
     * holder to headerHeight, or sets a 50 dp title margin when no height has been measured yet.
     */
    private void expandRecommend(AppItemViewHolder<?> holder, AppInfo info, long id) {
        Logger.debug(new StringBuilder().append("expandRecommend RecomEnabled=").append(isRecommendEnabled()).append(",item.isRecom()=")
                .append(info.isRecommendable()).append(",!item.isHitItem()").append(!info.isHitItem()).toString());
        if (isRecommendEnabled() && info.isRecommendable() && !info.isHitItem() && !MarketApplication.isNetworkDisabled()) {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    if (holder != null && !holder.hasWidget()) {
                        info.setDisplayStyle(5);
                        DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                        recommInfo.setRecommId(id);
                        recommInfo.setPackageName(info.getPackageName());
                        info.setRecommendInfo(recommInfo);
                        BaseListAdapter.this.notifyDataSetChanged();
                        if (BaseListAdapter.this.headerHeight == 0) {
                            holder.setTitleTopMargin(BaseListAdapter.this.getActivity().dpToPx(50.0F));
                        } else {
                            holder.expandTo(BaseListAdapter.this.headerHeight, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Path id appended on download clicks; by default the position is ignored and
     * getDefaultViewType gives -1.
     */
    protected int getViewTypeForPosition(int i, int i1) {
        return getDefaultViewType(i);
    }

    protected int getDefaultViewType(int i) {
        return -1;
    }

    private void refreshItemById(long l) {
        refreshItemState(l, (Integer) null);
    }

    /**
     * Walks the current item views for task id l, and updateHolderById gets the first chance at
     * each view. An AppCardHolder showing the same app id then gets its state, centre title and
     * details refreshed in a posted task, and a null state is passed to updateState as is. An
     * IndexOutOfBoundsException during the walk is logged and ends it.
     */
    private void refreshItemState(long l, Integer state) {
        try {
            List<ItemView> list = getItemViews();
            for (int i = 0; i < list.size(); i++) {
                ItemView itemView = list.get(i);
                if (!updateHolderById(l, itemView)) {
                    if (itemView instanceof AppBannerView) {
                        ((AppBannerView) itemView).refreshById(l);
                    } else if (itemView instanceof AppCardHolder) {
                        AppCardHolder item = (AppCardHolder) itemView;
                        AppInfo info = (AppInfo) item.getData();
                        if (l == info.getId()) {
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    item.updateState(state);
                                    CharSequence sequence = BaseListAdapter.this.getItemTitle(item.getPosition(), info);
                                    item.setCenterInfo(sequence);
                                    BaseListAdapter.this.onBindAppDetails(item, info);
                                }
                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e1) {
            Logger.error(e1);
        }
    }

    @Override
    public void onExpanded(ExpandableItemView<?> view) {
        if (!(view instanceof AppCardHolder)) {}
    }

    @Override
    public void onCollapsed(ExpandableItemView<?> view) {
        if (!(view instanceof AppCardHolder)) {}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base class handles the scroll first; the first visible position and row count are
        // then kept for subclasses.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
    }

    protected int getBannerIndex() {
        return typeIndex;
    }

    /**
     * Loads one page through the subclass's request. With no request the code is 200; a
     * HotTopListLoader is not sent and its current status code is used; any other request is sent
     * and its result returned. totalCount then follows the request's counter. typeIndex names the
     * request class: the first distinct class gets 0, the next new one 1, and a repeat gets its
     * earlier index again.
     */
    @Override
    protected final int requestPage(List list, List bannerList, int startPosition, int requestSize) {
        BaseRequest request = createDataLoader(list, bannerList, startPosition, requestSize);
        int code = request == null ? 200 : request instanceof HotTopListLoader ? request.getStatusCode() : request.send();
        if (request != null) {
            totalCount = request.getCounter();
            Logger.info("getMoreData  mStartIndex " + totalCount);
            String simpleName = request.getClass().getSimpleName();
            int indexOf = classNames.indexOf(simpleName);
            if (indexOf == -1) {
                classNames.add(simpleName);
                typeIndex = classNames.size() - 1;
            } else {
                typeIndex = indexOf;
            }
        }
        return code;
    }

    @Override
    protected int sumCount(int loadedCount, int responseSize) {
        // A positive server counter overrides the base class's sum. For example, a counter of 120
        // gives 120 whatever was loaded, while a null or 0 counter lets the base compute from
        // loadedCount and responseSize.
        return totalCount != null && totalCount.get() > 0 ? totalCount.get() : super.sumCount(loadedCount, responseSize);
    }

    /**
     * Refresh step for banner holders. It returns false at once when there are no banners and the
     * first item view is not flagged. Otherwise it returns true for the banner classes it knows:
     * action state for type 1 banners, a full refresh for subscription holders, icon clearing for
     * parallax holders and setup for type 32 video banners, each posted. ImageBannerItem needs no
     * action. A type 33 BannerRow is resumed but, like any other view, reported as unhandled.
     */
    protected boolean refreshHolder(ItemView itemView) {
        boolean handled;
        if (!hasBanners() && !hasTopItemFlag()) {
            handled = false;
        } else if (itemView instanceof BannerTitleHolder) {
            BannerTitleHolder view = (BannerTitleHolder) itemView;
            if (view.getData() != null && ((BannerEntry) view.getData()).getType() == 1) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshActionState();
                    }
                });
            }
            handled = true;
        } else if (!(itemView instanceof BannerThreePicView) && !(itemView instanceof BannerTitleView)
                && !(itemView instanceof BannerItemView)) {
            if (itemView instanceof BannerSingleView) {
                BannerSingleView view = (BannerSingleView) itemView;
                if (view.getData() != null && ((BannerEntry) view.getData()).getType() == 1) {
                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            view.refreshActionState();
                        }
                    });
                }
                handled = true;
            } else if (itemView instanceof ImageBannerItem) {
                handled = true;
            } else if (itemView instanceof SectionHolder) {
                SectionHolder view = (SectionHolder) itemView;
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.clearItemIcons();
                    }
                });
                handled = true;
            } else if (itemView instanceof SubscribeBannerItemView) {
                SubscribeBannerItemView view = (SubscribeBannerItemView) itemView;
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.refresh();
                    }
                });
                handled = true;
            } else if (itemView instanceof SubscribeItemView) {
                SubscribeItemView view = (SubscribeItemView) itemView;
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.refresh();
                    }
                });
                handled = true;
            } else if (itemView instanceof BannerVideoHolder) {
                BannerVideoHolder view = (BannerVideoHolder) itemView;
                if (view.getData() != null && ((BannerVideoInfo) view.getData()).getType() == 32) {
                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setupHolder();
                        }
                    });
                }
                handled = true;
            } else {
                if (itemView instanceof BannerRow) {
                    BannerRow view = (BannerRow) itemView;
                    if (view.getData() != null && ((BannerEntry) view.getData()).getType() == 33) {
                        activity.post(new Runnable() {
                            @Override
                            public void run() {
                                view.resume();
                            }
                        });
                    }
                }
                handled = false;
            }
        } else {
            // The three card banner classes are refreshed through their BannerSingleView type
            // whenever they hold data, whatever the banner type.
            BannerSingleView view = (BannerSingleView) itemView;
            if (view.getData() != null) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshActionState();
                    }
                });
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Returns true when refreshHolder handled the view, or when the view is an AppBannerView,
     * which then gets a posted refreshById. False tells the caller to check the view itself.
     */
    protected boolean updateHolderById(long id, ItemView itemView) {
        boolean handled = true;
        if (!refreshHolder(itemView)) {
            if (itemView instanceof AppBannerView) {
                AppBannerView view = (AppBannerView) itemView;
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshById(id);
                    }
                });
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Package-name counterpart of updateHolderById, with the same return rule; AppBannerView rows
     * get a posted refreshByPackage.
     */
    protected boolean updateHolderByName(String packageName, ItemView itemView) {
        boolean handled = true;
        if (!refreshHolder(itemView)) {
            if (itemView instanceof AppBannerView) {
                AppBannerView view = (AppBannerView) itemView;
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshByPackage(packageName);
                    }
                });
            } else {
                handled = false;
            }
        }
        return handled;
    }

    private void refreshByPackage(String s) {
        refreshPackageState(s, (Integer) null);
    }

    /**
     * Package counterpart of refreshItemState: rows match by package name and a null name does
     * nothing. Matching AppCardHolders get their state and details refreshed, but not the centre
     * title.
     */
    private void refreshPackageState(String s, Integer state) {
        if (s != null) {
            try {
                List<ItemView> list = getItemViews();
                for (int i = 0; i < list.size(); i++) {
                    ItemView itemView = list.get(i);
                    if (!updateHolderByName(s, itemView)) {
                        if (itemView instanceof AppBannerView) {
                            ((AppBannerView) itemView).refreshByPackage(s);
                        } else if (itemView instanceof AppCardHolder) {
                            AppCardHolder item = (AppCardHolder) itemView;
                            AppInfo info = (AppInfo) item.getData();
                            if (s.equals(info.getPackageName())) {
                                getActivity().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.updateState(state);
                                        BaseListAdapter.this.onBindAppDetails(item, info);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e1) {
                Logger.error(e1);
            }
        }
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        refreshItemById(info.getTaskId());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int newState, int oldState) {
        // Single state changes are ignored when auto-install is on and the new state is 5. One id
        // refreshes only its rows; several ids redraw the whole list.
        if (!AppPreferenceStore.getInstance(getContext()).isAutoInstallEnabled() || newState != 5) {
            if (ids.length == 1) {
                refreshItemById(ids[0]);
            } else {
                notifyChanged();
            }
        }
    }

    @Override
    public void onProgress(long id, long downloaded, long total) {
        refreshItemById(id);
    }

    @Override
    public void onIdsChanged(long[] ls) {
        // When the first item view is flagged, it gets a package refresh with a null name before
        // the whole list is redrawn.
        if (hasTopItemFlag()) {
            updateHolderByName(null, getItemViews().get(0));
        }
        notifyChanged();
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean z) {
        // Installs and removals refresh only the rows showing that package.
        refreshByPackage(info.packageName);
    }

    @Override
    public void onPackageRemoved(String s, boolean z) {
        refreshByPackage(s);
    }

    @Override
    public void onStatus(int updatableCount, int informingCount, String message, boolean firstLoad) {
        notifyChanged();
    }

    @Override
    public void onStatusCode(int i) {}

    @Override
    public void onDownloadComplete(long l) {
        refreshItemById(l);
    }

    @Override
    public void onDownloadUpdated(long l, boolean silent) {
        // Silent updates cause no redraw.
        if (!silent) {
            refreshItemById(l);
        }
    }

    @Override
    public void onPauseCleared(long l) {
        refreshItemById(l);
    }

    protected CharSequence getItemSubtitle(int i, AppInfo info) {
        return null;
    }

    protected int getSourceId() {
        return -1;
    }

    @Override
    protected int getExtraViewTypes() {
        // Reserves 26 view types on top of the base class's count for the layouts createItem can
        // build.
        return super.getExtraViewTypes() + 26;
    }

    // Banner rows are interleaved with data rows; positions past a banner shift the data index.
    @Override
    protected int getDataViewType(int i) {
        int offset;
        int type;
        // Each banner sits at its position plus getBannerOffset. A banner at exactly i decides the
        // type; each banner placed before i adds one to offset, the shift used to read the data
        // entry. Trace: banners at 0 and 3, i = 5. Both lie before 5, so offset becomes 2, and
        // getDataViewType(5, 2) reads data item 3.
        if (hasBanners()) {
            Iterator<LaunchItemInfo> iterator = bannerItems.iterator();
            offset = 0;
            search: while (true) {
                if (iterator.hasNext()) {
                    LaunchItemInfo banner = iterator.next();
                    if (i != banner.getPosition() + getBannerOffset()) {
                        if (i > banner.getPosition() + getBannerOffset() && i != offset) {
                            offset++;
                        }
                        continue;
                    }
                    // Banner types 1 and 2 give 6, or 13 when tagged. Types 8 and 9 give 8, 27 or
                    // 28 by style, and a style outside 0 to 2 breaks out of the switch and reaches
                    // type = -1. The other types map one to one as listed; unknown types give -1.
                    switch (banner.getType()) {
                        case 1:
                        case 2:
                            if (StringUtils2.isEmpty((CharSequence) ((BannerEntry) banner).getTag())) {
                                type = 6;
                                break search;
                            }
                            type = 13;
                            break search;
                        case 8:
                        case 9:
                            {
                                ParallaxBannerInfo info = (ParallaxBannerInfo) banner;
                                if (info.getStyle() == 0) {
                                    type = 8;
                                    break search;
                                }
                                if (info.getStyle() == 1) {
                                    type = 27;
                                    break search;
                                }
                                if (info.getStyle() == 2) {
                                    type = 28;
                                    break search;
                                }
                                break;
                            }
                        case 10:
                            type = 9;
                            break search;
                        case 11:
                            type = 10;
                            break search;
                        case 12:
                            type = 7;
                            break search;
                        case 19:
                            type = 12;
                            break search;
                        case 20:
                            type = 11;
                            break search;
                        case 21:
                            type = 14;
                            break search;
                        case 22:
                            type = 15;
                            break search;
                        case 23:
                            type = 16;
                            break search;
                        case 25:
                            type = 21;
                            break search;
                        case 26:
                            if (((BannerEntry) banner).getDisplayMode() == 1) {
                                type = 17;
                                break search;
                            }
                            type = 18;
                            break search;
                        case 27:
                            type = 19;
                            break search;
                        case 28:
                            type = 20;
                            break search;
                        case 29:
                            type = 22;
                            break search;
                        case 30:
                            type = 23;
                            break search;
                        case 31:
                            type = 24;
                            break search;
                        case 32:
                            type = 25;
                            break search;
                        case 33:
                            type = 26;
                            break search;
                        case 35:
                            type = 29;
                            break search;
                        default:
                            type = -1;
                            break search;
                    }
                }
                type = -1;
                break;
            }
        } else {
            offset = 0;
            type = -1;
        }
        // A -1, or a value past the adapter's type count, is replaced by the data row's type, and
        // by the base class type when that is also -1.
        if (type == -1 || type >= getViewTypeCount() + 1) {
            type = getDataViewType(i, offset);
            if (type == -1) {
                type = super.getDataViewType(i);
            }
        }
        return type;
    }

    /**
     * Types for data rows: a single app with display type 5 gets 5, other single apps get the base
     * type, grouped results get 4 and non-AppListResult items -1. offset is the number of banners
     * before i, so i minus offset reads the matching data entry.
     */
    public int getDataViewType(int i, int offset) {
        Object item = super.getItem(i - offset);
        int type;
        if (item instanceof AppListResult) {
            AppListResult result = (AppListResult) item;
            if (AppListResult.isSingleApp(result)) {
                switch (result.getAppInfos().get(0).getDisplayType()) {
                    case 3:
                        type = super.getDataViewType(i);
                        break;
                    case 5:
                        type = 5;
                        break;
                    default:
                        type = super.getDataViewType(i);
                        break;
                }
            } else {
                type = 4;
            }
        } else {
            type = -1;
        }
        return type;
    }

    /**
     * Uses the same banner walk as getDataViewType. A banner row returns the banner itself.
     * Otherwise getExtraItem may supply the row, and failing that the data item at i minus
     * bannersBeforeItem is returned. The banner count stays readable in bannersBeforeItem after
     * the call.
     */
    @Override
    public Object getItem(int i) {
        bannersBeforeItem = 0;
        Object o;
        if (hasBanners()) {
            for (LaunchItemInfo banner : bannerItems) {
                o = banner;
                if (i == banner.getPosition() + getBannerOffset()) {
                    return o;
                }
                if (i > banner.getPosition() + getBannerOffset() && i != bannersBeforeItem) {
                    bannersBeforeItem++;
                }
            }
        }
        o = getExtraItem(i);
        if (o == null) {
            o = super.getItem(i - bannersBeforeItem);
        }
        return o;
    }

    /**
     * Hook for rows a subclass supplies by list position; consulted after banners and before data
     * items.
     */
    public Object getExtraItem(int i) {
        return null;
    }

    @Override
    public void onSubscribed(SubscribeItemView.SubscribeResult result) {
        if (result != null) {
            PrefsCache.getInstance(getActivity()).addBannerSubscribe(result);
            if (hasBanners()) {
                banners: for (LaunchItemInfo banner : bannerItems) {
                    if (banner instanceof SubscribeListItem) {
                        SubscribeListItem listItem = (SubscribeListItem) banner;
                        if (result.getSubscribeId() == listItem.getSubscribeId()) {
                            listItem.setState(2);
                            listItem.setStatusText(getActivity().loadString(R.string.subscribe_done));
                            listItem.setDoneNumber(result.getDoneNumber());
                            getActivity().notifyAdapter(this);
                            return;
                        }
                    } else if (banner instanceof ReservationListItem) {
                        ReservationListItem listItem = (ReservationListItem) banner;
                        if (listItem.getReservations() != null) {
                            Iterator<ReservationItemInfo> iterator = listItem.getReservations().iterator();
                            ReservationItemInfo reservation;
                            // Walks the reservations; running out continues with the next banner.
                            do {
                                if (!iterator.hasNext()) {
                                    continue banners;
                                }
                                reservation = iterator.next();
                            } while (result.getSubscribeId() != reservation.getReservationId());
                            reservation.setState(2);
                            reservation.setStatusText(getActivity().loadString(R.string.subscribe_done));
                            reservation.setDoneNumber(result.getDoneNumber());
                            getActivity().notifyAdapter(this);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public int getDataCount() {
        // Banner rows are counted on top of data rows; for example, 20 data items and 3 banners
        // give 23.
        return hasBanners() ? super.getDataCount() + bannerItems.size() : super.getDataCount();
    }

    protected boolean hasBanners() {
        return bannerItems != null && bannerItems.size() > 0;
    }

    private boolean hasTopItemFlag() {
        List<ItemView> list = getItemViews();
        // True when the first item view passes ItemViewFactory.isItemValid; false when there are
        // no item views.
        return list != null && list.size() > 0 ? ItemViewFactory.isItemValid(list.get(0)) : false;
    }

    /**
     * Values returned through holder overrides, ItemIdProvider and banner-click path ids; all
     * return 0 here.
     */
    public int getBannerPadding(int position, int viewType) {
        return 0;
    }

    public int getSectionPadding(int i) {
        return 0;
    }

    public int getTopPadding() {
        return 0;
    }

    public int getBottomPadding2() {
        return 0;
    }

    private ListenerRegistry getListenerRegistry() {
        return ListenerRegistry.getInstance();
    }

    /**
     * addCallback and removeCallback register and remove a listener on the ListenerRegistry
     * singleton.
     */
    public void addCallback(ListenerRegistry.Listener listener) {
        getListenerRegistry().addListener(listener);
    }

    public void removeCallback(ListenerRegistry.Listener listener) {
        getListenerRegistry().removeListener(listener);
    }

    /**
     * Shift added to every banner position in getItem and getDataViewType; with 0, banner
     * positions are used as list positions.
     */
    protected int getBannerOffset() {
        return 0;
    }

    protected abstract CharSequence getItemTitle(int position, AppInfo info);

    protected abstract BaseRequest createDataLoader(List<AppListResult> items, List<LaunchItemInfo> banners,
            int start, int count);

    protected abstract int getListType();

    /**
     * Gives ids to parallax and topic holders. Each call reads the adapter's hooks with position
     * 0, whichever row uses the provider.
     */
    class ItemIdProvider implements SectionHolder.ParallaxDataSource {
        private ItemIdProvider() {}

        @Override
        public long getPositionStatId(int i) {
            return BaseListAdapter.this.getBannerPadding(0, i);
        }

        @Override
        public long getChannelStatId() {
            return BaseListAdapter.this.getSectionPadding(0);
        }

        @Override
        public long getSourceStatId() {
            return BaseListAdapter.this.getTopPadding();
        }
    }
}
