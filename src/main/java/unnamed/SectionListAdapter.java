/*
 * Adapts a list of sections, each a Countable of data items, to a sectioned ListView, and mixes
 * extra LaunchItemInfo entries in at positions stored on those entries. The constructor,
 * setSections and setSectionsAndItems fill the section list, loadedCount, totalCount and the
 * hasMore flag. The overrides isReadyToAppend and loadPage gate and fetch further pages, and
 * loadPage posts the new sections and items to the UI thread. Each row is resolved by findItem
 * into either an extra item or a subclass item from getItemAt, given a view type number by
 * getViewTypeOf, and built by one of the create methods chosen in getInnerView. Download, package
 * and status callbacks, subscribed by registerListeners and dropped by unregisterListeners,
 * refresh visible rows by id or package name or redraw the whole list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 支持多个章节的列表Adapter，章节之间可以插入额外的运营项（LaunchItemInfo）
 */
public abstract class SectionListAdapter<Data, SectionData extends Countable<Data>, Filter> extends SectionedListAdapter implements AppItemViewHolder.OnItemClickListener, AppRecommendView.ItemsCallback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AppManager.StatusListener, AppManager.PackageListener,
        AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener {

    /**
     * Settings singleton for this activity, fetched once in the constructor.
     */
    private SettingsManager dataManager;
    /**
     * 该列表的所有章节
     */
    protected List<SectionData> sections;
    /**
     * Refresh callback that onScroll fires when the first visible row moves back to 0; set by
     * setScrollListener and may be null.
     */
    private Refreshable scrollCallback;

    /**
     * Extra items mixed into the list. Each stored position is a section index when
     * usesSectionIndex() is true, otherwise a flat row number. The list is null until addItems
     * first gets a nonempty list. Because it is a CopyOnWriteArrayList, the loops in findItemAt
     * and updateItemPositions iterate over a snapshot while addItems appends.
     */
    protected CopyOnWriteArrayList<LaunchItemInfo> extraItems;

    /**
     * Sum of count() over the sections loaded so far. With server paging it is also the start
     * index of the next page. The constructor, setLoadedCount, applySections and loadPage all
     * write it.
     */
    private int loadedCount = 0;
    /**
     * 已加载的推荐项
     */
    private Map<Long, DownloadRecommInfo> recommendations;

    /**
     * 是否暂停获取该列表的数据
     */
    private volatile boolean paused = false;

    /**
     * Section whose title the pinned header shows now. The value -1 matches no real section, so
     * the next bindSectionHeader call rebinds the header.
     */
    protected int currentSection = -1;
    /**
     * 列表的过滤条件
     */
    private Set<Filter> filters = null;

    /**
     * Page view that receives interceptor views from group rows and supplies list positions to
     * video rows. It stays null unless the four-argument constructor or setActionListener provides
     * it, and every use checks for null.
     */
    private BaseChannelView listener;

    /**
     * Footer row built once by getLoadingView. The refresh button and the refresh and loading
     * layouts are found inside it and share its lifetime.
     */
    private View loadMoreView;
    /**
     * Built lazily by getEndView and then reused for every call.
     */
    private View endView;
    private Button refreshButton;
    private RelativeLayout refreshLayout;
    private RelativeLayout loadingLayout;
    /**
     * item的高度，用于展开推荐项
     */
    protected volatile int itemHeight = 0;

    /**
     * Animator most recently bound by bindProgress. It is reassigned only while the loaders lock
     * is held.
     */
    private AnimationBase currentLoader = null;
    /**
     * 标记延时注册监听
     */
    private boolean pendingResume = false;
    /**
     * 每个章节中插入的额外项
     */
    private SparseArray<List<LaunchItemInfo>> sectionItems = new SparseArray<>();

    private MarketBaseActivity activity;

    private AppDownloadManager taskManager;

    private AppManager appManager;

    /**
     * Number of sections received so far, counted from the lists passed in before any are skipped
     * or merged. Without server paging it is both the start index of the next page and the input
     * to the hasMore rule.
     */
    private int totalCount;
    /**
     * 是否还有更多的数据
     */
    private volatile boolean hasMore;

    /**
     * Despite its name, this holds the first visible row from the previous onScroll call. onScroll
     * compares against it so the refresh fires only on the change to row 0.
     */
    int lastScrollState = 0;

    /**
     * Count-up animators keyed by banner title. A recycled holder rebinds to the existing animator
     * instead of starting a new one. The map is also the lock object used in bindProgress.
     */
    protected HashMap<String, AnimationBase> loaders;
    /**
     * Strings registered through addKey and queried through containsKey. Access is guarded by the
     * set's own lock.
     */
    protected HashSet<String> keys;

    /**
     * Delegates with no filters and with click listeners registered, then stores the page view.
     * The listener is therefore still null while the delegated constructor runs, including its
     * getLoadingView call.
     */
    public SectionListAdapter(MarketBaseActivity activity, List<SectionData> sections, ListView listView, BaseChannelView listener) {
        this(activity, sections, listView, null, true);
        this.listener = listener;
    }

    /** The page group that holds the list, when none was given to the constructor. */
    public void setActionListener(BaseChannelView listener) {
        this.listener = listener;
    }

    /**
     * Same as the four-argument form, but the listener stays null until setActionListener is
     * called.
     */
    public SectionListAdapter(MarketBaseActivity activity, List<SectionData> sections, ListView listView) {
        this(activity, sections, listView, null, true);
    }

    /**
     * Main constructor; every other constructor delegates here. The given sections are copied into
     * a new internal list through addSections, so later changes to the caller's list are not seen.
     * The registerListeners flag controls only the ListView click hooks. Download and package
     * listeners are subscribed separately, by registerListeners().
     */
    public SectionListAdapter(MarketBaseActivity activity, List<SectionData> sections, ListView listView, Set<Filter> filters, boolean registerListeners) {
        super(activity);
        this.activity = activity;
        this.taskManager = AppDownloadManager.getInstance(activity);
        this.appManager = AppManager.getInstance((Context) activity);
        this.dataManager = SettingsManager.getInstance(activity);
        // A fresh list owned by this adapter. applySections skips its clear-and-refill step only
        // when handed this same object, as getSectionList() returns.
        this.sections = new ArrayList<>();
        this.filters = filters;
        this.loaders = new HashMap<>();
        this.keys = new HashSet<>();
        this.recommendations = new HashMap<>();

        // Starts true, so a null first list still lets the first page be requested.
        this.hasMore = true;
        if (sections != null) {
            addSections(sections);

            // Counted from the argument, so sections that shouldSkipSection dropped or
            // isSameSection merged still raise totalCount and loadedCount.
            totalCount = sections.size();

            for (SectionData info : sections) {
                loadedCount += info.count();
            }
            Logger.error("new mLoadedCount " + loadedCount);
            // Without server paging, a first batch of at least getSectionPageSize() sections (10) counts
            // as a full page, so 10 sections give true and 7 give false. With server paging, the
            // item total in loadedCount is compared with getTotalCount() instead. setLoadedCount
            // and applySections repeat this exact rule and must change with it.
            hasMore = hasServerPaging() ? loadedCount >= getPageSize() : totalCount >= getSectionPageSize();
        }

        // With registerListeners false, the ListView keeps whatever click listeners the caller
        // sets.
        if (listView != null) {
            setListView(listView);
            if (registerListeners) {
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
            }
        }
        // Builds the footer and its refresh and loading layouts now, so the error branch of
        // loadPage and retryLoad find them already set.
        getLoadingView(0, (View) null, (ViewGroup) null);
    }

    /**
     * Sections requested per page, and the threshold below which a page counts as short in
     * loadPage. With the default of 10, a page of 9 ends loading.
     */
    public int getSectionPageSize() {
        return 10;
    }

    protected MarketBaseActivity getActivity() {
        return activity;
    }

    /**
     * Public twin of getActivity for callers outside subclasses; both return the same activity.
     */
    public MarketBaseActivity getMarketActivity() {
        return activity;
    }

    protected List<SectionData> getSectionList() {
        return sections;
    }

    protected AppDownloadManager getTaskManager() {
        return taskManager;
    }

    protected AppManager getAppManager() {
        return appManager;
    }

    protected Set<Filter> getFilters() {
        return filters;
    }

    /**
     * 翻页时是否按已加载的项数（而非章节数）计算
     */
    protected boolean hasServerPaging() {
        // Switches both the start index passed to the loaders and the hasMore rule between item
        // counts and section counts.
        return false;
    }

    /**
     * @return 已经加载的item数目
     */
    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * Binds a banner holder and counts its number up from 0 over 2000 ms. One animator is kept per
     * title, so when a holder is recycled for the same title, the existing animator is pointed at
     * the new holder and keeps going. A null item does nothing.
     */
    public void bindProgress(AppBannerHolder holder, AppBannerItem item) {
        if (item != null) {
            // Lookup and insertion happen under the loaders lock, so two binds of the same title
            // create at most one animator.
            synchronized (loaders) {
                holder.setItem(item);
                currentLoader = loaders.get(item.getTitle());
                if (currentLoader == null) {
                    //从0动画到目标数字，不足位数时用0补齐
                    currentLoader = AnimationBase.ofInt(new int[]{0, (int) item.getNumber()});
                    currentLoader.setTarget(holder);
                    currentLoader.setDuration(2000L);
                    currentLoader.addUpdateListener(new AnimationBase.UpdateListener() {
                        @Override
                        public void onAnimationUpdate(AnimationBase animator) {

                            if (animator instanceof AnimationBase) {
                                AnimationBase loader = animator;
                                // Each frame writes text only while this animator is still the one
                                // stored for its target's title.
                                AnimationBase currentLoader = loaders.get(((AppBannerItem) loader.getTarget().getData()).getTitle());
                                if (currentLoader == animator) {
                                    String valueStr = animator.getAnimatedValue().toString();
                                    int valueLength = valueStr.length();
                                    // Pads to the digit count of the final number, capped at 8.
                                    // Example: target 12345 and animated value 37 give length 5
                                    // and valueLength 2, so three zeros are prepended and "00037"
                                    // is shown.
                                    int length = Math.min(String.valueOf(((AppBannerItem) currentLoader.getTarget().getData()).getNumber()).length(), 8);
                                    String format = "99999999";
                                    if (length <= 8) {
                                        StringBuilder builder = new StringBuilder();
                                        for (int i = 0; i < length - valueLength; i++) {
                                            builder.append("0");
                                        }
                                        format = builder.append(valueStr).toString();
                                    }
                                    //最后的情况
                                    if (animator.getAnimatedFraction() >= 1.0f) {
                                        // On the last frame, the item's own number is written
                                        // instead of the padded animated text.
                                        currentLoader.getTarget().setPersonText("" + ((AppBannerItem) currentLoader.getTarget().getData()).getNumber());
                                    } else {
                                        currentLoader.getTarget().setPersonText(format);
                                    }
                                }
                            }

                        }

                    });
                    // Stored before start, because every update frame looks itself up in loaders
                    // and writes nothing if it is absent.
                    loaders.put(item.getTitle(), currentLoader);
                    currentLoader.start();

                } else {
                    //重新映射，重新设置当前数据
                    currentLoader.setTarget(holder);
                    // A running animator writes the next frame to the new holder itself. A
                    // finished one no longer updates, so the final number is set directly.
                    if (!currentLoader.isRunning()) {
                        currentLoader.getTarget().setPersonText("" + item.getNumber());
                    }
                }
            }
        }
    }

    /**
     * Null or empty keys always report false, without taking the lock.
     */
    public boolean containsKey(String key) {
        boolean result = false;
        if (!StringUtils2.isEmpty((CharSequence) key)) {
            if (keys != null) {
                synchronized (keys) {
                    result = keys.contains(key);
                }
            }
        }

        return result;
    }

    /**
     * Null or empty keys are ignored, matching containsKey.
     */
    public void addKey(String key) {
        if (!StringUtils2.isEmpty((CharSequence) key)) {
            if (keys != null) {
                synchronized (keys) {
                    keys.add(key);
                }
            }
        }
    }

    @Override
    public void setListView(AbsListView listView) {
        super.setListView(listView);
        if (listView instanceof MarketListView) {
        }
    }

    /**
     * 直接设置已加载的item数目
     *
     * @param count current updated loaded item count
     */
    public void setLoadedCount(int count) {
        // Recomputes hasMore with the same rule as the constructor. Without server paging the new
        // count has no effect on hasMore, because only totalCount is compared there.
        loadedCount = count;

        hasMore = hasServerPaging() ? loadedCount >= getPageSize() : totalCount >= getSectionPageSize();
    }

    /**
     * Subscribes to task, task state, package and status events. If unregisterListeners ran
     * earlier, events may have been missed in the meantime, so the activity redraws the list once
     * before resubscribing.
     */
    public void registerListeners() {
        if (pendingResume) {
            getActivity().notifyAdapterChanged(this);
            pendingResume = false;
        }
        getTaskManager().addTaskListener((AppDownloadManager.BatchListener) this);
        getTaskManager().addStateListener((AppDownloadManager.TaskEventListener) this);
        getAppManager().registerPackageListener((AppManager.PackageListener) this);
        getAppManager().registerStatusListener((AppManager.StatusListener) this);
    }

    /**
     * Sets pendingResume, so the next registerListeners redraws the list to pick up any changes
     * made while it was unsubscribed.
     */
    public void unregisterListeners() {
        getTaskManager().removeTaskListener((AppDownloadManager.BatchListener) this);
        getTaskManager().removeStateListener((AppDownloadManager.TaskEventListener) this);
        getAppManager().unregisterPackageListener((AppManager.PackageListener) this);
        getAppManager().unregisterStatusListener((AppManager.StatusListener) this);
        pendingResume = true;
    }

    /** The list shows: same as {@link #registerListeners()}. */
    public void onShow() {
        registerListeners();
    }

    /** The list hides: same as {@link #unregisterListeners()}. */
    public void onHide() {
        unregisterListeners();
    }

    /**
     * 需要使用该方法来生成一个顶部栏
     *
     * @return 该章节头
     */
    public abstract SectionHeader<SectionData> createHolder();

    /**
     * Builds a new header on each call and stores the holder as the view's tag. bindSectionHeader
     * and bindHeaderView find the holder through that tag. Both backgrounds are cleared on this
     * pinned copy.
     */
    @Override
    public View getPinnedHeaderView() {
        SectionHeader<SectionData> header = createHolder();
        View view = header.getRootView();
        if (view != null) {
            view.setTag(header);
        }

        header.setBackground((Drawable) null);
        header.setHeaderBackground((Drawable) null);
        return view;
    }

    @Override
    public boolean canLoadImages() {
        return true;
    }

    /**
     * The type comes from the same merged item that getInnerView later binds, so the type number
     * and the view it builds stay in step.
     */
    @Override
    protected int getInnerViewType(int position, int section, int index) {
        return getViewTypeOf(getChildItem(position, section, index), position, section, index);
    }

    /**
     * Maps an extra item's level, or an app's item type, to the view type number that getInnerView
     * switches on. Levels 1 and 2 give 10 for a BannerEntry with a nonempty banner title,
     * otherwise 5. Level 9 picks by the group's selected flag: 0 gives 7, 1 gives 24, 2 gives 25,
     * and any other value gives 8. Level 26 gives 14 for display mode 1, otherwise 15. Unknown
     * levels and other data fall back to the base type.
     */
    private int getViewTypeOf(Object data, int position, int section, int index) {
        if (data instanceof LaunchItemInfo) {
            LaunchItemInfo info = (LaunchItemInfo) data;
            if (info != null) {
                switch (info.getLevel()) {
                    case 1:
                    case 2:
                        return info instanceof BannerEntry && !StringUtils2.isEmpty((CharSequence) ((BannerEntry) info).getBannerTitle()) ? 10 : 5;
                    case 8:
                        return 8;
                    case 9: {
                        AppGroup groupItem = (AppGroup) info;
                        if (groupItem.getSelectedFlag() == 0) {
                            return 7;
                        }
                        if (groupItem.getSelectedFlag() == 1) {
                            return 24;
                        }
                        if (groupItem.getSelectedFlag() == 2) {
                            return 25;
                        }
                        return 8;
                    }
                    case 21:
                        return 11;
                    case 22:
                        return 12;
                    case 23:
                        return 13;
                    case 25:
                        return 20;
                    case 26:
                        return ((BannerEntry) info).getDisplayMode() == 1 ? 14 : 15;
                    case 27:
                        return 16;
                    case 28:
                        return 17;
                    case 29:
                        return 18;
                    case 30:
                        return 19;
                    case 31:
                        return 21;
                    case 32:
                        return 22;
                    case 33:
                        return 23;
                    case 35:
                        return 26;
                    default:
                        break;
                }
            }
        } else if (data instanceof BaseAppInfo) {
            // Item type 9 gets its own app row type; type 3 and all other types use the base
            // adapter's type.
            switch (((BaseAppInfo) data).getItemType()) {
                case 3:
                    return super.getInnerViewType(position, section, index);
                case 9:
                    return 9;
                default:
                    break;
            }
        }
        return super.getInnerViewType(position, section, index);
    }

    /**
     * Adds 22 to the base value, matching the 22 type numbers from 5 through 26 that getViewTypeOf
     * returns and getInnerView builds.
     */
    @Override
    protected int getSectionHeaderCount() {
        return super.getSectionHeaderCount() + 6 + 4 + 4 + 2 + 1 + 1 + 1 + 2 + 1;
    }

    /**
     * Counts the extra rows in a section. In section-index mode a section gets one extra row if
     * some extra item's position equals the section index, otherwise none. In flat mode it is the
     * number of extras findItem has already cached for that section, so the count grows as rows
     * are resolved.
     */
    protected int getChildCount(int index) {
        return usesSectionIndex() ? (findItemAt(index) != null ? 1 : 0) : (sectionItems.get(index) != null ? sectionItems.get(index).size() : 0);
    }

    /**
     * True only when the extra list exists and holds at least one item.
     */
    public boolean hasItems() {
        return extraItems != null && extraItems.size() > 0;
    }

    /**
     * 获得该章节下子项的item
     *
     * @param position 列表中的位置
     * @param section  章节的位置
     * @param index    子项在章节中的位置
     * @return Object
     */
    @Override
    public final Object getChildItem(int position, int section, int index) {
        return findItem(position, section, index);
    }

    /**
     * Resolves one row into an extra item or a subclass item. In flat mode, an extra item found
     * for the row is cached in sectionItems for getChildCount. When no extra item is found, the
     * index is shifted down by this section's cached extras that sit before the row. Example:
     * cached extras at positions 3 and 5 with position 7 give add 2, so index 4 becomes 2.
     */
    private Object findItem(int position, int section, int index) {
        Object object = null;
        int add = 0;
        if (usesSectionIndex()) {
            // An index equal to the section's own item count is the first row after those items,
            // the one slot getChildCount reserved for the extra item.
            if (hasItems() && index == getSectionItemCount(section)) {
                object = findItemAt(section);
                if (object != null) {
                    return object;
                }
            }
        } else if (hasItems()) {
            // Removes the ListView headers plus one header row per section index to get the flat
            // number stored in extra items. Example: with 1 list header, position 6 in section 2
            // looks up 6 - 1 - 2 = 3.
            LaunchItemInfo info = findItemAt(position - ((ListView) listView).getHeaderViewsCount() - section);
            if (info != null) {
                List<LaunchItemInfo> items = sectionItems.get(section);
                if (items == null) {
                    items = new ArrayList<>();
                    sectionItems.put(section, items);
                }
                // The contains check keeps repeated binds of the same row from caching the extra
                // item twice and inflating getChildCount.
                if (!items.contains(info)) items.add(info);
                return info;
            } else {
                List<LaunchItemInfo> items = sectionItems.get(section);
                if (items != null) {
                    for (LaunchItemInfo extraItem : items) {
                        if (extraItem.getPosition() < position) add++;
                    }
                }
            }

        }
        // When index is below add, it is passed through unchanged instead of going negative.
        object = getItemAt(position, section, index >= add ? index - add : index);
        return object;
    }

    /**
     * Linear scan that returns the first extra item whose position equals index, or null. If two
     * items share a position, only the first one is ever returned.
     */
    public LaunchItemInfo findItemAt(int index) {
        if (!(extraItems == null || extraItems.size() <= 0)) {
            for (LaunchItemInfo info : extraItems) {
                if (info.getPosition() == index) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 根据指定的章节索引获得该章节下的子项的个数
     *
     * @param position 章节的索引
     * @return 该章节有多少个item（包括插入的额外项）
     */
    @Override
    public final int getSectionSize(int position) {
        // Own items plus extra rows; findItem must resolve every index below this size.
        return (getSectionItemCount(position) + getChildCount(position));
    }

    /**
     * 根据指定的章节索引获得该章节下的子项的个数
     *
     * @param section 章节的索引
     * @return 该章节有多少个item
     */
    protected int getSectionItemCount(int section) {
        // A section index outside the list throws IndexOutOfBoundsException from List.get.
        return ((Countable) getSectionList().get(section)).count();
    }

    /**
     * True when at least one item view is bound and ItemViewFactory accepts the first one. This
     * lets handleSpecialItem and onIdsChanged act even when there are no extra items.
     */
    private boolean isFirstItemSpecial() {
        List<ItemView> views = getItemViews();
        return views != null && views.size() > 0 ? ItemViewFactory.isItemValid(views.get(0)) : false;
    }

    /**
     * Refreshes the rows that show this app id, passing a null state.
     */
    protected void refreshById(long id) {
        refreshItemById(id, (Integer) null);
    }

    /**
     * Walks the bound item views. Special holders and carousels are handled by refreshItemWith,
     * and plain AppCardHolder rows whose app id matches get updateState posted to the UI thread.
     * An IndexOutOfBoundsException during the walk is logged and ends the pass without being
     * rethrown.
     */
    protected void refreshItemById(long id, Integer state) {
        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (!refreshItemWith(id, view) && view instanceof AppCardHolder) {
                    final AppCardHolder appView = (AppCardHolder) view;
                    // Every AppCardHolder reached here is cast to hold an AppInfo; any other data
                    // type throws ClassCastException.
                    if (id == ((AppInfo) appView.getData()).getId()) {
                        getActivity().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                appView.updateState(state);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.exception(e);
        }
    }

    protected void refreshByPackage(String packageName) {
        refreshItemByPackage(packageName, (Integer) null);
    }

    /**
     * Same walk as refreshItemById, but matched by package name. TextUtils.equals treats two nulls
     * as equal.
     */
    protected void refreshItemByPackage(String packageName, Integer state) {
        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (!refreshPackageItemWith(packageName, view) && view instanceof AppCardHolder) {
                    final AppCardHolder appView = (AppCardHolder) view;
                    if (TextUtils.equals(packageName, ((AppInfo) appView.getData()).getPackageName())) {
                        getActivity().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                appView.updateState(state);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns true when the view is one of the banner, image, group, subscribe or video holders,
     * after posting that holder's own refresh, so the caller skips the per-app refresh. Nothing is
     * checked, and false is returned, while there are no extra items and the first view is not
     * special.
     */
    private boolean handleSpecialItem(ItemView view) {
        if (hasItems() || isFirstItemSpecial()) {
            // These three are cast to BannerSingleView and refresh at any level whenever they hold
            // data. The plain BannerSingleView case below refreshes only at level 1.
            if (view instanceof BannerThreePicView || view instanceof BannerTitleView || view instanceof BannerItemView) {
                final BannerSingleView adView = (BannerSingleView) view;
                if (adView.getData() != null) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            adView.refreshActionState();
                        }
                    });
                }
                return true;
            }
            if (view instanceof BannerSingleView) {
                final BannerSingleView adView = (BannerSingleView) view;
                BannerEntry baseAppItemInfo = (BannerEntry) adView.getData();
                if (baseAppItemInfo != null && baseAppItemInfo.getLevel() == 1) {

                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            adView.refreshActionState();
                        }
                    });
                }
                return true;
            }
            // Image banners get no refresh but still count as handled.
            if (view instanceof ImageBannerItem) {
                return true;
            }
            if (view instanceof SectionHolder) {

                final SectionHolder topicHolder = (SectionHolder) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        topicHolder.clearItemIcons();
                    }
                });
                return true;
            }
            if (view instanceof SubscribeBannerItemView) {

                final SubscribeBannerItemView topicHolder = (SubscribeBannerItemView) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        topicHolder.refresh();
                    }
                });
                return true;
            }
            if (view instanceof SubscribeItemView) {
                final SubscribeItemView subscribeItemView = (SubscribeItemView) view;
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        subscribeItemView.refresh();
                    }
                });
                return true;
            }
            if (view instanceof BannerVideoHolder) {
                final BannerVideoHolder bannerVideoHolder = (BannerVideoHolder) view;
                if (bannerVideoHolder.getData() != null && ((BannerVideoInfo) bannerVideoHolder.getData()).getLevel() == 32) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            bannerVideoHolder.setupHolder();
                        }
                    });
                }
                return true;

            }
            // A level-33 BannerRow has resume posted, but the method still returns false, so the
            // caller goes on to test the view against AppBannerView.
            if (view instanceof BannerRow) {
                final BannerRow bannerRow = (BannerRow) view;
                if (bannerRow.getData() != null && ((BannerEntry) bannerRow.getData()).getLevel() == 33) {
                    activity.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            bannerRow.resume();
                        }
                    });
                }
            }
        }
        return false;
    }

    protected boolean refreshItemWith(final long id, ItemView view) {
        // True means the holder was dealt with here. AppBannerView rows refresh their inner items
        // by id themselves.
        if (handleSpecialItem(view)) {
            return true;
        }
        if (view instanceof AppBannerView) {
            final AppBannerView views = (AppBannerView) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    views.refreshById(id);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Package-name counterpart of refreshItemWith. onIdsChanged passes null to refresh the first
     * special view.
     */
    protected boolean refreshPackageItemWith(final String packageName, ItemView view) {
        if (handleSpecialItem(view)) {
            return true;
        }
        if (view instanceof AppBannerView) {
            final AppBannerView views = (AppBannerView) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    views.refreshByPackage(packageName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Pauses the player of every bound video holder and leaves all other rows alone. Index errors
     * during the walk are logged.
     */
    public void onPause() {
        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (view instanceof BannerVideoHolder) {
                    ((BannerVideoHolder) view).pausePlayer();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.exception(e);
        }
    }


    /**
     * Clicks within 1000 ms of the previous one are dropped. Extra items are tried first through
     * handleItemClick. Otherwise the row, once ListView headers are removed and the range is
     * checked, opens details for a non-placeholder AppInfo. The ad click is recorded for any
     * AppInfo, placeholders included.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (ClickThrottle.isTooFrequent(1000))
            return;
        if (handleItemClick(position))
            return;
        int itemPosition = position;
        AbsListView adapterView = getListView();
        if (adapterView instanceof ListView) {
            itemPosition = itemPosition - ((ListView) adapterView).getHeaderViewsCount();
        }
        if (itemPosition < 0) {
            return;
        }
        if (itemPosition >= getCount()) {
            return;
        }

        MarketBaseActivity activity = getActivity();
        Object tag = getItem(itemPosition);
        if (tag instanceof AppInfo) {
            if (activity != null) {
                final AppInfo item = (AppInfo) tag;
                item.setListPosition(itemPosition);
                if (!item.isPlaceholder()) {
                    // The detail report id is appended to the path labels before the details
                    // screen starts.
                    OpPathLabels.appendId(getDetailReportId());
                    openAppDetails(item);
                }
                AdAnalyticsManager.getInstance().recordClicked(item);
            }
        }
    }


    /**
     * Returns true only when the row holds a LaunchItemInfo whose view type has a launch case.
     * Other types return false so onItemClick continues. The item's launch info is reset from its
     * base launch info, and the stat id is appended, before the switch, even when the switch then
     * returns false.
     */
    protected boolean handleItemClick(int pos) {
        if (!hasItems()) return false;
        if (this.getListView() instanceof ListView) {
            pos = pos - ((ListView) this.getListView()).getHeaderViewsCount();
        }
        if (pos < 0) {
            return false;
        }
        if (pos >= getCount()) {
            return false;
        }

        boolean handled = true;
        final Object tag = getItem(pos);
        if (!(tag instanceof LaunchItemInfo)) {
            return false;
        }
        final LaunchItemInfo item = ((LaunchItemInfo) tag);
        OpPathLabels.appendId(getItemStatId(pos, 0));
        item.setLaunchInfo(item.getBaseLaunchInfo());
        // Types 11, 12, 13 and 20 append a type-specific path id before launching, while 5, 10, 24
        // and 25 launch directly.
        switch (getItemViewType(pos)) {
            case 5:
            case 10: {
                BannerEntry appItem = (BannerEntry) item;
                LaunchManager.getInstance().launch(appItem.getBaseLaunchInfo(), pos, this.getActivity(), 1, appItem.getTitle());
                break;
            }
            case 11:
                OpPathLabels.appendId(AppBannerHolder.getTypeId((AppBannerItem) item));
                LaunchManager.getInstance().launch(item.getBaseLaunchInfo(), pos, this.getActivity(), 1, item.getTitle());
                break;
            case 12:
                OpPathLabels.appendId(25165839L);
                LaunchManager.getInstance().launch(item.getBaseLaunchInfo(), pos, this.getActivity(), 1, item.getTitle());
                break;
            case 13:
                OpPathLabels.appendId(25165835L);
                LaunchManager.getInstance().launch(item.getBaseLaunchInfo(), pos, this.getActivity(), 1, item.getTitle());
                break;
            case 20:
                OpPathLabels.appendId(25165844L);
                LaunchManager.getInstance().launch(item.getBaseLaunchInfo(), pos, this.getActivity(), 1, item.getTitle());
                break;
            case 24:
            case 25:
                LaunchManager.getInstance().launch(item.getBaseLaunchInfo(), pos, this.getActivity(), 1, item.getTitle());
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Apps of type 2 open a web page. Any other type opens the details screen with the AppInfo as
     * extra data and a data type of 1.
     */
    public void openAppDetails(AppInfo appInfo) {

        if (appInfo.getAppType() == 2) {
            FeatureListAdapter.openWebPage(getActivity(), appInfo);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", appInfo);
            getActivity().startActivity(intent);
        }
    }


    //AppDownloadManager.TaskEventListener
    @Override
    public void onInfoChanged(DownloadInfo info) {
        refreshById(info.getId());
    }

    /**
     * A single id refreshes only the matching rows. An empty or multi-id array redraws the whole
     * list.
     */
    @Override
    public void onIdsStateChanged(long[] ids, int state, int flag) {
        if (ids.length == 1) {
            refreshById(ids[0]);
        } else {
            refreshList();
        }
    }

    @Override
    public void onProgress(long id, long total, long progress) {
        refreshById(id);
    }

    /**
     * Refreshes the first view as a special holder, with a null package, before redrawing the
     * whole list.
     */
    @Override
    public void onIdsChanged(long[] ids) {
        if (isFirstItemSpecial()) {
            refreshPackageItemWith(null, getItemViews().get(0));
        }
        refreshList();
    }

    //AppManager.PackageListener
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean status) {
        refreshByPackage(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean status) {
        refreshByPackage(packageName);
    }

    //AppManager.StatusListener
    @Override
    public void onStatus(int status, int type, String info_code, boolean status2) {
        // Any status event redraws the whole list; the arguments are not read.
        refreshList();
    }

    @Override
    public void onStatusCode(int status) {

    }

    @Override
    public void onDownloadComplete(long id) {
        refreshById(id);
    }

    /**
     * Updates flagged with isanzhi true cause no refresh.
     */
    @Override
    public void onDownloadUpdated(long id, boolean isanzhi) {
        if (!isanzhi) {
            refreshById(id);
        }
    }

    @Override
    public void onPauseCleared(long id) {
        refreshById(id);
    }


    /**
     * 根据章节及其子项的索引，按不同类型生成对应的View
     */
    @Override
    protected ItemView getInnerView(int position, int section, int index, ItemView convertView) {
        // The item is resolved once, then used both for the type and as the builders' argument.
        // The video, banner, link, group, entry and topic builders look up getItem(position) again
        // instead.
        Object curViewItem = getChildItem(position, section, index);
        switch (getViewTypeOf(curViewItem, position, section, index)) {
            case 5:
                convertView = createAppCardView(curViewItem, position, index, convertView);
                break;
            case 6:
                convertView = createBlockView(curViewItem, position, index, convertView);
                break;
            case 7:
            case 8:
                convertView = createListGroupView(curViewItem, position, index, convertView);
                break;
            case 9:
                convertView = createAppView(position, section, index, convertView);
                break;
            case 10:
                convertView = createRowView(curViewItem, position, index, convertView);
                break;
            case 11:
                convertView = createInstallView(curViewItem, position, index, convertView);
                break;
            case 12:
                convertView = createSubscribeBannerView(curViewItem, position, section, index, convertView);
                break;
            case 13:
                convertView = createCardView(curViewItem, position, index, convertView);
                break;
            case 14:
            case 15:
            case 18:
                convertView = createLinkView(position, convertView);
                break;
            case 16:
            case 17:
                // A new ItemIdProvider is passed only when no view is being recycled; null is
                // passed otherwise.
                convertView = FeatureAdapter.createTopicHolder(activity, null, listener, getItem(position), convertView, position, convertView == null ? new ItemIdProvider() : null);
                break;
            case 19:
                convertView = createSectionView(curViewItem, position, convertView);
                break;
            case 20:
                convertView = createCategoryView(curViewItem, position, index, convertView);
                break;
            case 21:
                convertView = createHeaderView(curViewItem, position, convertView);
                break;
            case 22:
                convertView = createVideoView(position, convertView);
                break;
            case 23:
                convertView = createBannerView(position, convertView);
                break;
            case 24:
            case 25:
                convertView = createGroupView(position, convertView);
                break;
            case 26:
                convertView = createEntryView(position, convertView);
                break;
            default:
                // Types without a builder here go to createDefaultView, and so do the base
                // adapter's own types. createDefaultView returns null unless a subclass overrides
                // it.
                convertView = createDefaultView(position, section, index, convertView);
                break;
        }

        return convertView;
    }


    /**
     * Builds level-35 rows. It reuses an AppInfoRow or creates one, sets the position and redraws.
     * A row that does not hold an AppItemInfo yields null.
     */
    public ItemView createEntryView(int position, ItemView convertView) {
        Object obj = getItem(position);
        if (obj instanceof AppItemInfo) {
            AppItemInfo info = (AppItemInfo) obj;
            AppInfoRow infoRow;

            if (convertView instanceof AppInfoRow) {
                infoRow = (AppInfoRow) convertView;
                infoRow.setItemInfo(info);
            } else {
                infoRow = new AppInfoRow(getActivity(), this, info, false);
            }
            infoRow.setPosition(position);
            infoRow.updateViews();
            return infoRow;
        }
        return null;
    }

    /**
     * Builds groups with selected flag 1 or 2. A missing or empty app list yields null instead of
     * a row. Only a BannerMultiItemView is reused, and its root layout is registered with the page
     * view on every bind.
     */
    public ItemView createGroupView(int position, ItemView convertView) {
        Object obj = getItem(position);
        if (obj instanceof AppGroup) {
            AppGroup info = (AppGroup) obj;
            SectionHolder parallaxView;
            if (info.getApps() == null || info.getApps().size() == 0) {
                return null;
            }
            if (convertView instanceof BannerMultiItemView) {
                parallaxView = (SectionHolder) convertView;
                parallaxView.setData(info);
                parallaxView.refreshData();
            } else {
                parallaxView = new BannerMultiItemView(getActivity(), info, this, false, new ItemIdProvider());
            }

            if (listener != null) {
                listener.addInterceptorView(parallaxView.getRootLayout());
            }
            parallaxView.setPosition(position);
            parallaxView.bindData();

            return parallaxView;
        }
        return null;
    }

    /**
     * Hook for the data behind createAppView; by default it is the merged child item.
     */
    protected Object getItemData(int position, int section, int index) {
        return getChildItem(position, section, index);
    }

    /**
     * Builds level-33 rows. The row at this position must hold a StatusInfo, otherwise null is
     * returned.
     */
    protected ItemView createBannerView(int position, ItemView convertView) {
        Object obj = getItem(position);
        if (!(obj instanceof StatusInfo)) {
            return null;
        }
        StatusInfo item = (StatusInfo) obj;

        BannerRow bannerRow;
        if (convertView instanceof BannerRow) {
            bannerRow = (BannerRow) convertView;
            bannerRow.bindItem(item);
        } else {
            bannerRow = new BannerRow(activity, getListView(), item, false, false, this);
        }
        return bannerRow;
    }

    /**
     * Builds an app row with its recommendation widget. A recycled AppCardHolder gets the new app,
     * and the widget from createWidget is rebound. A new holder is wired with this adapter as both
     * state listener and widget callback. Both paths then call collapseBodySilently and
     * refreshIcons before bindAppView fills the texts.
     */
    protected ItemView createAppView(int position, int section, int index, ItemView convertView) {
        Object obj = getItemData(position, section, index);
        AppCardHolder appView = null;
        if (!(obj instanceof AppInfo)) {
            return appView;
        }
        AppInfo appInfo = (AppInfo) obj;
        AppRecommendView recommendView;
        if (convertView instanceof AppCardHolder) {
            appView = (AppCardHolder) convertView;
            appView.bindAppInfo(appInfo);
            recommendView = appView.createWidget();
            recommendView.setPosition(position);
            recommendView.bindApp(appInfo);
        } else {
            appView = new AppCardHolder(getActivity(), this, appInfo);
            appView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
            recommendView = new AppRecommendView(getActivity(), appView, this, appInfo);
            recommendView.setPosition(position);
            recommendView.setCallback((AppRecommendView.ItemsCallback) this);
            appView.setWidget(recommendView);
            recommendView.bindApp(appInfo);
        }
        appView.collapseBodySilently(false);
        recommendView.refreshIcons();
        bindAppView(position, appView, appInfo);
        final AppCardHolder host = appView;
        // The height is read 200 ms later, after the row has had time to be laid out. Until a
        // reading arrives itemHeight stays 0, and expandRecommend falls back to 50 dp.
        getActivity().runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                itemHeight = host.getRootView().getHeight();
            }
        }, 200L);

        return appView;
    }

    /**
     * Fills the title, update summary, size, description and text colour, and sets this adapter as
     * state listener again. Recycled holders get the listener only here, so an override that skips
     * this method loses op-button clicks on them.
     */
    protected void bindAppView(int position, AppCardHolder appView, AppInfo appInfo) {
        appView.setTitle((CharSequence) appInfo.getAppName());
        appView.setCenterInfo(AppManager.getUpdateSummaryDetail(getActivity(),
                appInfo.getVersionCode(),
                appInfo.getId(),
                appInfo.getPackageName(),
                appInfo.hasUpdateDetail()));
        appView.setRightInfo((CharSequence) appInfo.getSizeText());
        appView.setBottomInfo((CharSequence) appInfo.getBriefDesc(), (Drawable) null);
        appView.setBottomInfoColor(getActivity().getColorById(R.color.item_content));
        appView.setCenterContainerImage(appView.hasIconUrl());
        appView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
    }

    /**
     * Runs only when recommendations are enabled, the app is marked for them, it is not yet a hit,
     * and the network is on. On the UI thread, an unexpanded row gets view state 9 and a new
     * recommendation record keyed by appId, and the list is redrawn. The row then expands to
     * itemHeight, or to 50 dp while no height has been measured yet.
     */
    protected void expandRecommend(final AppItemViewHolder<?> appView, final AppInfo appInfo, final long appId) {
        Logger.error("expandRecommend" + " RecomEnabled=" + isRecommendEnabled()
                + ",item.isRecom()=" + appInfo.isRecom()
                + ",!item.isHitItem()" + !appInfo.isHitItem());
        if (isRecommendEnabled() && appInfo.isRecom()
                && !appInfo.isHitItem()
                && !MarketApplication.isNetworkDisabled()) {
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (appView != null && !appView.isExpanded()) {
                        appInfo.setViewState(9);
                        DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                        recommInfo.setRecommId(appId);
                        recommInfo.setPackageName(appInfo.getPackageName());
                        appInfo.setRecommInfo(recommInfo);
                        notifyDataSetChanged();
                        if (itemHeight == 0) {
                            appView.expandTo(getActivity().dipToPx(50.0F));
                        } else {
                            appView.expandTo(itemHeight, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Off by default, so expandRecommend does nothing unless a subclass turns it on.
     */
    protected boolean isRecommendEnabled() {
        return false;
    }

    /**
     * Builds level-32 rows. The separator flag is computed before binding and applied to recycled
     * and new holders alike. The page view, when present, supplies list positions.
     */
    protected ItemView createVideoView(int position, ItemView convertView) {
        Object obj = getItem(position);
        BannerVideoHolder videoHolder = null;
        if (!(obj instanceof BannerVideoInfo)) {
            return null;
        }
        boolean needTopSeparator = isSeparatorNeeded(position);
        BannerVideoInfo info = (BannerVideoInfo) obj;
        if (convertView instanceof BannerVideoHolder) {
            videoHolder = (BannerVideoHolder) convertView;
            videoHolder.bindData(info);
        } else {
            videoHolder = new BannerVideoHolder(getActivity(), getListView(), this, info, false, needTopSeparator);

        }
        if (listener != null) {
            videoHolder.setListPositionProvider(listener);
        }
        videoHolder.setPosition(position);
        videoHolder.setupHolder();
        videoHolder.setDividerVisible(needTopSeparator);
        return videoHolder;
    }

    /**
     * 判断该Item之前的类型是否需要分隔线
     */
    private boolean isSeparatorNeeded(int position) {
        // Row 0 always gets a separator. Any other row gets one unless the row above is type 21 or
        // 22, the rows built by createHeaderView and createVideoView. Example: a video row
        // directly under a header row gets none.
        if (position != 0) {
            int prevType = getItemViewType(position - 1);
            if (prevType == 21 || prevType == 22) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds level-31 rows from an AppListResult. The anonymous subclass overrides nothing.
     */
    protected ItemView createHeaderView(Object obj, int position, ItemView convertView) {
        AppBannerView carouselView = null;
        if (!(obj instanceof AppListResult)) {
            return null;
        }
        boolean needTopSeparator = isSeparatorNeeded(position);
        AppListResult carouselItem = (AppListResult) obj;
        if (convertView instanceof AppBannerView) {
            carouselView = (AppBannerView) convertView;
            carouselView.bindModel(carouselItem);
        } else {
            carouselView = new AppBannerView(getActivity(), getListView(), this, carouselItem, false, needTopSeparator) {

            };
        }
        carouselView.setDividerVisible(needTopSeparator);
        carouselView.setPosition(position);
        return carouselView;
    }

    /**
     * Builds level-30 rows. It needs a SubscribeItem and returns null otherwise.
     */
    protected ItemView createSectionView(Object item, int position, ItemView convertView) {
        SubscribeItemView subscribeItemView = null;
        if (!(item instanceof SubscribeItem)) {
            return subscribeItemView;
        }
        final SubscribeItem subscribeItem = (SubscribeItem) item;
        if (convertView instanceof SubscribeItemView) {
            SubscribeItemView itemView = (SubscribeItemView) convertView;
            itemView.bindItem(subscribeItem);
            subscribeItemView = itemView;
        } else {
            subscribeItemView = new SubscribeItemView(getActivity(), this, subscribeItem);
        }
        subscribeItemView.setPosition(position);
        subscribeItemView.updateViews();
        return subscribeItemView;
    }

    /**
     * Builds level-1 and level-2 rows that have a banner title. New holders report stat ids as
     * getItemStatId(index, pos) with the index captured at creation. A recycled holder keeps the
     * index from its first creation, and the same holds for the other anonymous holders below.
     */
    protected ItemView createRowView(Object item, int position, final int index, ItemView convertView) {
        BannerTitleHolder bannerBaseView = null;
        if (!(item instanceof BannerEntry)) {
            return bannerBaseView;
        }
        BannerEntry appItem = (BannerEntry) item;
        if (convertView instanceof BannerTitleHolder) {
            bannerBaseView = (BannerTitleHolder) convertView;
            bannerBaseView.bindItem(appItem);
        } else {
            bannerBaseView = new BannerTitleHolder(getActivity(), getListView(), appItem, false, false, this) {
                @Override
                public long getDefaultId(int pos) {
                    return getItemStatId(index, pos);
                }
            };
        }
        bannerBaseView.setPosition(position);
        return bannerBaseView;
    }

    /**
     * Builds level-21 rows from an AppBannerItem. The holder is rebound through setItem when
     * recycled.
     */
    private ItemView createInstallView(Object item, int position, final int index, ItemView convertView) {
        AppBannerHolder bannerView = null;
        if (!(item instanceof AppBannerItem)) {
            return bannerView;
        }
        AppBannerItem bannerItem = (AppBannerItem) item;
        if (convertView instanceof AppBannerHolder) {
            bannerView = (AppBannerHolder) convertView;
            bannerView.setItem(bannerItem);
        } else {
            bannerView = new AppBannerHolder(getActivity(), getListView(), false, false, this, bannerItem) {
                @Override
                public long getIdForPosition(int pos) {
                    return getItemStatId(index, pos);
                }
            };
        }
        bannerView.setPosition(position);
        bannerView.updateContent();
        // requestLayout is enabled only around the one request after updateContent, then disabled
        // again.
        bannerView.enableRequestLayout();
        bannerView.getRootView().requestLayout();
        bannerView.disableRequestLayout();
        return bannerView;
    }

    /**
     * Builds level-22 rows. A recycled view gets a copy of the item, so changes made inside the
     * view do not reach the adapter's item directly.
     */
    private ItemView createSubscribeBannerView(Object item, final int position, final int section, final int index, ItemView convertView) {
        if (!(item instanceof SubscribeListItem)) {
            return null;
        }
        SubscribeListItem element = (SubscribeListItem) item;
        SubscribeBannerItemView view = null;
        if (convertView instanceof SubscribeBannerItemView) {
            view = (SubscribeBannerItemView) convertView;
            // A recycled view is given a copy of the list item. onItemChanged below writes
            // changes to the item resolved again from the adapter.
            view.bindItem(SubscribeListItem.copyOf(element));
        } else {
            view = new SubscribeBannerItemView(getActivity(), getListView(), this, element, false, false) {
                @Override
                public long getItemId(int pos) {
                    return getItemStatId(index, pos);
                }

                @Override
                protected void onItemChanged(ReservationItemInfo subscribeItem) {
                    // The item is looked up again at the view's current position, and name, state
                    // and count are copied back into it.
                    Object item = SectionListAdapter.this.getItem(getPosition());
                    if (item instanceof SubscribeListItem) {
                        SubscribeListItem listItem = (SubscribeListItem) item;
                        listItem.setName(subscribeItem.getName());
                        listItem.setSubscribeState(subscribeItem.getSubscribeState());
                        listItem.setSubscribeCount(subscribeItem.getSubscribeCount());
                        int findIndex = -1;
                        // Replaces the first extra item whose getTitle() is == to the list item's
                        // title. When none matches, extraItems is left unchanged.
                        for (int i = 0; i < extraItems.size(); i++) {
                            if (extraItems.get(i).getTitle() == listItem.getTitle()) {
                                findIndex = i;
                                break;
                            }
                        }
                        if (-1 != findIndex) {
                            extraItems.set(findIndex, listItem);
                        }
                    }
                }
            };
        }
        view.setPosition(position);
        view.updateViews();
        final SubscribeBannerItemView bannerItemView = view;
        // refresh is posted to the UI thread, while updateViews also runs directly before and
        // after. The background is reset on every bind, and endUpdate closes the bind.
        getActivity().runOnUi(new Runnable() {
            @Override
            public void run() {
                bannerItemView.refresh();
            }
        });
        view.updateViews();
        view.getRootView().setBackgroundDrawable(activity.getDrawableCompat(R.drawable.bg_list_item));
        view.getRootView().invalidate();
        view.endUpdate();
        return view;
    }

    /**
     * Builds level-23 rows. It needs a BannerItem and returns null otherwise.
     */
    private ItemView createCardView(Object item, int position, final int index, ItemView convertView) {
        if (!(item instanceof BannerItem)) {
            return null;
        }
        BannerSingleCard bannerBaseView = null;
        BannerItem bannerItem = (BannerItem) item;
        if (convertView instanceof BannerSingleCard) {
            bannerBaseView = (BannerSingleCard) convertView;
            bannerBaseView.updateFromItem(bannerItem);
        } else {
            bannerBaseView = new BannerSingleCard(getActivity(), getListView(), bannerItem, false, false, this) {
                @Override
                public long getItemId(int pos) {
                    return getItemStatId(index, pos);
                }
            };
        }
        bannerBaseView.setPosition(position);
        return bannerBaseView;
    }

    /**
     * Builds level-1 and level-2 rows without a banner title. A BannerTitleHolder is never reused
     * here, because type-10 rows use those.
     */
    private ItemView createAppCardView(Object item, int position, final int index, ItemView convertView) {
        if (!(item instanceof BannerEntry)) {
            return null;
        }
        BannerSingleView bannerBaseView = null;
        BannerEntry appItem = (BannerEntry) item;
        if (convertView instanceof BannerSingleView && !(convertView instanceof BannerTitleHolder)) {
            bannerBaseView = (BannerSingleView) convertView;
            bannerBaseView.bindItem(appItem);
        } else {
            bannerBaseView = new BannerSingleView(getActivity(), getListView(), appItem, this) {
                @Override
                public long getDefaultId(int pos) {
                    return getItemStatId(index, pos);
                }
            };
        }
        bannerBaseView.setTitle(appItem.getName());
        // Level 2 shows a placeholder. Other levels show the bound app's update summary when it is
        // not empty.
        if (appItem.getLevel() == 2) {
            bannerBaseView.showPlaceholder();
        } else if (appItem.getAppInfo() != null) {
            CharSequence infoText = AppManager.getUpdateSummaryDetail(getActivity(),
                    appItem.getAppInfo().getVersionCode(),
                    appItem.getAppInfo().getId(),
                    appItem.getAppInfo().getPackageName(),
                    true);
            if (!TextUtils.isEmpty(infoText)) {
                bannerBaseView.setInfoText(infoText);
            }
        }
        bannerBaseView.setPosition(position);
        return bannerBaseView;
    }

    /**
     * Builds level-25 rows. It needs a FeatureItem and returns null otherwise.
     */
    private ItemView createCategoryView(Object item, int position, final int index, ItemView convertView) {
        if (!(item instanceof FeatureItem)) {
            return null;
        }
        FeatureItem featureItem = (FeatureItem) item;
        FeatureAppItem groupView;
        if (convertView instanceof FeatureAppItem) {
            groupView = (FeatureAppItem) convertView;
            groupView.bindData(featureItem);
        } else {
            groupView = new FeatureAppItem(activity, getListView(), this, featureItem, false, false) {

                @Override
                public long getStatId(int pos) {
                    return getItemStatId(index, pos);
                }

            };
        }
        groupView.setPosition(position);
        groupView.bindData();
        return groupView;
    }

    /**
     * Serves types 14, 15 and 18. Level 26 gives a BannerItemView for display mode 1 and a
     * BannerTitleView otherwise, and level 29 gives a BannerThreePicView. Stat ids use the
     * captured list position, not a section index.
     */
    private ItemView createLinkView(final int position, ItemView convertView) {
        BannerItemView groupView = null;
        Object item = getItem(position);
        if (item instanceof BannerEntry) {
            BannerEntry appItem = (BannerEntry) item;
            if (appItem.getLevel() == 26) {
                if (appItem.getDisplayMode() == 1) {
                    if (convertView instanceof BannerItemView) {
                        groupView = (BannerItemView) convertView;
                        groupView.bindItem(appItem);
                    } else {
                        groupView = new BannerItemView(activity,
                                getListView(),
                                appItem,
                                false,
                                false,
                                this) {
                            @Override
                            public long getDefaultId(int pos) {
                                return getItemStatId(position, pos);
                            }
                        };
                    }
                } else if (convertView instanceof BannerTitleView) {
                    groupView = (BannerTitleView) convertView;
                    groupView.bindItem(appItem);
                } else {
                    groupView = new BannerTitleView(activity,
                            getListView(),
                            appItem,
                            false,
                            false,
                            this) {
                        @Override
                        public long getDefaultId(int pos) {
                            return getItemStatId(position, pos);
                        }
                    };
                }
            } else if (appItem.getLevel() == 29) {
                if (convertView instanceof BannerThreePicView) {
                    groupView = (BannerThreePicView) convertView;
                    groupView.bindItem(appItem);
                } else {
                    groupView = new BannerThreePicView(activity,
                            getListView(),
                            appItem,
                            false,
                            false,
                            this) {
                        @Override
                        public long getDefaultId(int pos) {
                            return getItemStatId(position, pos);
                        }
                    };
                }
            } else {
                groupView = null;
            }
            groupView.bindHeaderClick(appItem);
            groupView.setPosition(position);
        }
        return groupView;
    }

    /**
     * Returns null; subclasses override it for their own row types.
     */
    protected ItemView createDefaultView(int position, int section, int index, ItemView convertView) {
        return null;
    }

    /**
     * Builds type-6 rows. It needs an AppListInfo and returns null otherwise.
     */
    public ItemView createBlockView(Object data, int position, int index, ItemView convertView) {
        AppGridSection appGridSection = null;
        if (!(data instanceof AppListInfo)) {
            return appGridSection;
        }
        AppListInfo pageData = (AppListInfo) data;
        if (convertView instanceof AppGridSection) {
            appGridSection = (AppGridSection) convertView;
            appGridSection.bind(pageData);
        } else {
            appGridSection = new AppGridSection(getActivity(), getListView(), pageData, this, false);
        }
        appGridSection.setPosition(position);
        appGridSection.refresh();
        return appGridSection;
    }

    /**
     * Builds types 7 and 8, that is level 8 and level 9 with a flag other than 1 or 2. Any
     * SectionHolder is reused. onHeaderAttached registers the root layout with the page view.
     */
    private ItemView createListGroupView(Object item, int position, int index, ItemView convertView) {
        if (!(item instanceof AppGroup)) {
            return null;
        }
        AppGroup appGroup = (AppGroup) item;
        SectionHolder parallaxView;
        if (appGroup.getApps() == null || appGroup.getApps().size() == 0) {
            return null;
        }
        if (convertView instanceof SectionHolder) {
            parallaxView = (SectionHolder) convertView;
            parallaxView.setData(appGroup);
            parallaxView.refreshData();
        } else {
            parallaxView = new SectionHolder(getActivity(), appGroup, this, false, new ItemIdProvider());
        }
        onHeaderAttached(parallaxView.getRootLayout());
        parallaxView.setPosition(position);
        parallaxView.setTitleText((CharSequence) appGroup.getName());
        parallaxView.bindData();
        return parallaxView;
    }

    protected int getHeaderCount() {
        return 0;
    }

    protected int getSectionHeaderId(int section) {
        return 0;
    }

    /**
     * Stat id for a sub-item, 0 by default. Callers pass either a section index or a list position
     * as the first argument.
     */
    protected long getItemStatId(int section, int pos) {
        return 0L;
    }


    protected void onHeaderAttached(View view) {
        if (listener != null) {
            listener.addInterceptorView(view);
        }
    }

    /**
     * Stops appending: isReadyToAppend returns false until resume, retryLoad, setSections or
     * setItems clears the flag.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Asks the activity to redraw this adapter.
     */
    public void refreshList() {
        getActivity().notifyAdapterChanged(this);
    }

    /**
     * Appends the section unless isSameSection matches an existing one. Returns the number of
     * items added: the new section's count, or getSectionDiff(existing, new) when merged, which is
     * 0 by default.
     */
    protected int addSection(SectionData section) {
        boolean added = false;
        SectionData sectionExist = null;
        for (int index = 0; index < sections.size(); index++) {
            sectionExist = sections.get(index);
            if (isSameSection(section, sectionExist)) {
                added = true;
                break;
            }
        }
        if (!added && sections.add(section)) {
            return section.count();
        } else {
            return getSectionDiff(sectionExist, section);
        }
    }

    /**
     * Skips sections that shouldSkipSection rejects and sums the item counts that addSection
     * reports. A null list adds nothing and returns 0.
     */
    protected int addSections(List<SectionData> sections) {
        int added = 0;
        if (sections != null) {
            for (SectionData section : sections) {
                if (!shouldSkipSection(section)) {
                    added += addSection(section);
                }
            }
        }
        return added;
    }

    /**
     * Replaces the sections on the UI thread. It runs inline when the caller's thread id is the
     * activity's UI thread id and posts otherwise, then notifies the activity.
     */
    public final void setSections(final List<SectionData> sections) {
        if (activity.getUiThreadId() == android.os.Process.myTid()) {
            applySectionsAndNotify(sections);
        } else {
            activity.runOnUi(new Runnable() {

                @Override
                public void run() {
                    applySectionsAndNotify(sections);
                }
            });
        }
    }

    /**
     * Clears paused, refills the sections and recounts. A null list empties the sections and sets
     * both counts to 0, which makes hasMore false without server paging.
     */
    private void applySections(List<SectionData> sections) {
        paused = false;

        // When handed getSectionList() itself, the clear is skipped, because it would empty the
        // argument before it is read.
        if (this.sections != sections) {
            this.sections.clear();
            addSections(sections);
        }

        if (sections != null) {
            // Counts come from the argument, so skipped or merged sections still count toward both
            // totals.
            totalCount = sections.size();
            loadedCount = 0;
            for (SectionData info : sections) {
                loadedCount += info.count();
            }
        } else {
            totalCount = 0;
            loadedCount = 0;
        }

        hasMore = hasServerPaging() ? loadedCount >= getPageSize() : totalCount >= getSectionPageSize();
    }


    private void applySectionsAndNotify(List<SectionData> sections) {
        applySections(sections);
        getActivity().notifyAdapterChanged(this);
    }

    /**
     * Appends extra items. When some already exist, each new item's position is first shifted up
     * by the current extra count. Example: with 3 extras present, an item at position 2 moves to
     * 5. updateItemPositions then adjusts the whole list.
     */
    protected void addItems(List<LaunchItemInfo> infos) {
        if (infos != null && infos.size() > 0) {
            if (extraItems == null) {
                extraItems = new CopyOnWriteArrayList<>();
            }

            if (extraItems.size() > 0) {
                // The new items' own position fields are changed here, so a caller's list is
                // modified in place.
                for (LaunchItemInfo info : infos) {
                    info.setPosition(info.getPosition() + extraItems.size());
                }
            }

            extraItems.addAll(infos);
            getAppManager().onTasksChanged(extraItems);
            if (extraItems.size() > 0)
                updateItemPositions(extraItems);
        }
    }

    /**
     * 额外项的位置是否按章节索引计算
     *
     * @return 默认都是true
     */
    protected boolean usesSectionIndex() {
        // This switch also moves getChildCount, findItem and updateItemPositions together between
        // section indexes and flat item numbers.
        return true;
    }

    /**
     * The end position is the section count in section-index mode, otherwise the total item count.
     * An item before that end that is not yet selected keeps its place. Any other item is set to
     * the end and marked selected, so it follows the end on every later call. Example: with 4
     * sections, items at 2 and 7 stay at 2 and move to 4.
     */
    protected void updateItemPositions(List<LaunchItemInfo> items) {
        int pos = 0;
        if (items != null) {
            if (usesSectionIndex()) {
                pos = sections != null ? sections.size() : 0;
            } else {
                for (SectionData section : sections) {
                    pos += section.count();
                }
            }

            for (LaunchItemInfo info : items) {
                // Selected items are never skipped, so one placed earlier is moved to the current
                // end again.
                if (info.getPosition() < pos && !info.isSelected()) {
                    continue;
                }
                info.setPosition(pos);
                info.setSelected(true);
                Logger.debug("Invalid banner position update pos " + pos + ", id " + info.getTitle());
            }
        }
    }

    /**
     * Replaces the extra items on the UI thread, inline or posted in the same way as setSections.
     */
    public final void setItems(final List<LaunchItemInfo> items) {
        if (activity.getUiThreadId() == android.os.Process.myTid()) {
            applyItems(items);
        } else {
            activity.runOnUi(new Runnable() {

                @Override
                public void run() {
                    applyItems(items);
                }
            });
        }
    }

    /**
     * Applies both lists before a single notify, so the list never draws new sections with the old
     * extras.
     */
    public final void setSectionsAndItems(final List<SectionData> sections,
                                          final List<LaunchItemInfo> items) {
        if (activity.getUiThreadId() == android.os.Process.myTid()) {
            applySectionsAndItems(sections, items);
        } else {
            activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    applySectionsAndItems(sections, items);
                }
            });
        }
    }


    private void applySectionsAndItems(List<SectionData> sections, List<LaunchItemInfo> items) {
        applySections(sections);
        replaceItems(items);
        getActivity().notifyAdapterChanged(this);
    }

    private void applyItems(List<LaunchItemInfo> items) {
        replaceItems(items);
        getActivity().notifyAdapterChanged(this);
    }

    /**
     * A null list, or the current extraItems object itself, leaves the extras as they are.
     * Otherwise they are cleared and the new ones added, and no position shift happens because the
     * list is then empty. paused is cleared in every case.
     */
    private void replaceItems(List<LaunchItemInfo> items) {
        paused = false;
        if (items != null && extraItems != items) {
            if (extraItems != null) {
                extraItems.clear();
            }

            addItems(items);
        }
    }

    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    /** Whether more sections may be loaded; a later page result sets it again. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Ignores the visible range; only the paused flag decides.
     */
    @Override
    protected boolean isReadyToAppend(int first, int last) {
        return !paused;
    }

    /**
     * 加载下一页的章节及额外项
     */
    @Override
    protected int loadPage(int first, int last) {
        // Requests getSectionPageSize() sections, starting at loadedCount with server paging or at
        // totalCount otherwise, through loadItems when isMultiList() is true and loadSectionCount
        // otherwise. The counter advances here, before the sections are posted, so a following
        // call starts after this page.
        int count = getSectionPageSize();
        List<SectionData> sections = new Vector<>(count);
        List<LaunchItemInfo> infos = new Vector<>();
        int pageIndex = (hasServerPaging() ? loadedCount : totalCount);
        int result;
        if (isMultiList()) {
            result = loadItems(sections, infos, pageIndex, count);
        } else {
            result = loadSectionCount(sections, pageIndex, count);
        }

        int resultCount = 0;
        if (hasServerPaging()) {
            for (SectionData info : sections) {
                resultCount += info.count();
            }
            loadedCount += resultCount;
            Logger.error("load more mLoadedCount " + loadedCount);
        } else {
            // Without server paging, resultCount is the number of sections; with it, the number of
            // items. Either way it is compared below with the section page size.
            totalCount += (resultCount = sections.size());
        }

        int addedCount = 0;
        if (resultCount > 0) {
            // The sections are added on the UI thread, which reads them, before the base adapter's
            // notice of the new page; the count of the page is returned.
            getActivity().runOnUi(new Runnable() {

                @Override
                public void run() {
                    addSections(sections);
                }
            });
            addedCount = resultCount;
        }
        // Queued after the sections' runnable, so when both run in that order, addItems places the
        // extras against the new section count.
        if (infos.size() > 0) {
            getActivity().runOnUi(new Runnable() {

                @Override
                public void run() {
                    addItems(infos);
                }
            });
        }
        Logger.info("Rsp " + resultCount + ", Cnt " + this.sections.size());
        // A short page ends loading. Example: with a page size of 10, 7 results set hasMore to
        // false.
        if (resultCount < count) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (!isResultOk(result)) {
            // On error, hasMore is forced back on and appending is paused while the footer shows
            // the retry row. retryLoad hides the retry row and resumes.
            hasMore = true;
            pause();
            getActivity().runOnUi(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
        return addedCount;
    }

    /**
     * Any result that BaseRequest does not treat as an error code counts as success.
     */
    protected boolean isResultOk(int result) {
        return !BaseRequest.isErrorCode(result);
    }

    /**
     * Inflates the footer once and returns the same view for every position. The spinner is added
     * to the loading layout, centred and to the right of the loading text, and the refresh button
     * calls retryLoad.
     */
    @Override
    public View getLoadingView(int position, View convertView, ViewGroup parent) {
        if (loadMoreView == null) {
            View view = getActivity().inflate(R.layout.list_load_more);

            refreshButton = (Button) view.findViewById(R.id.btn_refresh);
            refreshLayout = (RelativeLayout) view.findViewById(R.id.layout_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });

            MarketImageView spinner = new MarketImageView(getActivity());
            spinner.setImageDrawable(getActivity().getDrawableById(R.drawable.splash_loading));
            loadingLayout = (RelativeLayout) view.findViewById(R.id.relative_spinner_bg);
            TextView loadingTxt = (TextView) view.findViewById(R.id.txt_loading);
            android.widget.RelativeLayout.LayoutParams relaParam = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            relaParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            relaParam.addRule(RelativeLayout.RIGHT_OF, loadingTxt.getId());

            loadingLayout.addView(spinner, relaParam);
            loadMoreView = view;
        }
        return loadMoreView;
    }

    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        if (endView == null) {
            endView = getActivity().inflate(R.layout.list_to_end);
        }
        return endView;
    }


    /**
     * 该方法在向列表添加章节的时候判断是否属于同一个章节
     *
     * @return 默认实现都是false
     */
    public boolean isSameSection(SectionData section, SectionData other) {
        // With false, addSection appends every section, duplicates included.
        return false;
    }

    /**
     * @return true to filter section
     */
    protected boolean shouldSkipSection(SectionData section) {
        // Skipped sections are not added, but the constructor, applySections and loadPage still
        // count them.
        return false;
    }

    /**
     * @param prev 已存在的章节
     * @param next 新增的章节
     * @return 合并章节时新增的项数，默认为0
     */
    protected int getSectionDiff(SectionData prev, SectionData next) {
        return 0;
    }

    /**
     * @return 是否同时加载章节和额外项
     */
    protected boolean isMultiList() {
        return false;
    }

    /**
     * Loads nothing and returns 0 by default, so a subclass that returns true from isMultiList
     * must override it; otherwise every page comes back empty.
     */
    protected int loadItems(List<SectionData> sections, List<LaunchItemInfo> infos, int pos, int count) {
        return 0;
    }

    /**
     * Called from loadPage to fill sections with up to count sections starting at pageIndex. It
     * returns a result code checked by isResultOk, not a count.
     */
    protected abstract int loadSectionCount(List<SectionData> sections, int pageIndex, int count);

    /**
     * 获得某个章节下某个项目的数据源
     *
     * @param position    列表中的位置
     * @param section     章节的索引
     * @param relativePos 该章节下的子项的索引
     */
    public abstract Object getItemAt(int position, int section, int relativePos);

    /**
     * Title for the pinned header. bindSectionHeader calls it only with an index inside the
     * section list.
     */
    protected abstract CharSequence getSectionTitle(int section);

    @Override
    public Object[] getSections() {
        // Returns the section objects as a new array.
        return sections.toArray();
    }

    @Override
    public boolean isEnabled(int arg0) {
        return true;
    }

    /**
     * Rebinds the pinned header only when the section under the position changes, so scrolling
     * within one section does no work. A SectionHeader tag gets the title, item count and
     * configuration. A StorageHeader tag gets the location text and the section's installed-app
     * info.
     */
    @Override
    public void bindSectionHeader(View convertView, int position, int alpha) {
        if (convertView != null && convertView.getTag() instanceof SectionHeader) {
            SectionHeader<SectionData> holder = (SectionHeader<SectionData>) convertView.getTag();
            int section = getSectionForPosition(position);
            if (section != currentSection) {
                // An out-of-range section keeps the previous title and item count.
                if (sections != null && section >= 0 && section < sections.size()) {
                    holder.setTitle(getSectionTitle(section));
                    holder.setItemCount(getSectionSize(section));
                }
                holder.configure(isSectionHeader(section), getSectionHeight(section), getSectionHolder(section));
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView()).refreshPinnedHeader();
                }
                currentSection = section;
            }
        } else if (convertView != null && convertView.getTag() instanceof StorageHeader) {
            StorageHeader holder = (StorageHeader) convertView.getTag();
            int section = getSectionForPosition(position);
            if (section != currentSection) {
                if (sections != null && section >= 0 && section < sections.size()) {
                    holder.setLocationText(getSectionTitle(section));
                }
                holder.bindStorage(getInstalledAppInfo(section));
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView()).refreshPinnedHeader();
                }
                currentSection = section;
            }
        }
    }

    /**
     * Null by default; it is handed to StorageHeader.bindStorage.
     */
    protected InstalledAppInfo getInstalledAppInfo(int section) {
        return null;
    }

    /**
     * Resets currentSection so the pinned header rebinds with new titles and counts. While the
     * retry row is showing, its button background is set again on each change.
     */
    @Override
    public void notifyDataSetChanged() {
        this.currentSection = -1;
        super.notifyDataSetChanged();

        if (refreshButton != null && refreshLayout.getVisibility() == View.VISIBLE) {
            refreshButton.setBackgroundDrawable(activity.getDrawableById(R.drawable.btn_blue));
        }
    }

    /**
     * @param convertView 用于设置header的文字的可见性
     */
    @Override
    protected void bindHeaderView(View convertView, int visibility) {
        // Only SectionHeader tags are handled, and the visibility is set only when it differs from
        // the current one.
        if (convertView != null) {
            if (convertView.getTag() instanceof SectionHeader) {
                SectionHeader<SectionData> holder = (SectionHeader<SectionData>) convertView.getTag();
                if (holder.getTitleVisibility() != visibility)
                    holder.setTitleVisibility(visibility);
            }
        }
    }

    /**
     * @param section 某个章节的索引
     * @return 默认都是false
     */
    protected boolean isSectionHeader(int section) {
        return false;
    }

    /**
     * @param section 某个章节的索引
     * @return 默认都是0
     */
    protected int getSectionHeight(int section) {
        return 0;
    }

    protected SectionHeader.OnMoreClickListener getSectionHolder(int section) {
        return null;
    }

    protected int getDetailReportId() {
        return 0;
    }

    protected int getClickReportId(int state) {
        return 0;
    }

    /**
     * Returns false, so long clicks are not consumed and the list's default handling applies.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        return false;
    }

    /**
     * Attaches the loaded recommendation to the AppInfo at that position and keeps it in
     * recommendations by id. Rows that are not AppInfo are ignored.
     */
    @Override
    public void onItemsLoaded(int position, long id, DownloadRecommInfo recomm) {
        Object item = getItem(position);
        if (item instanceof AppInfo) {
            ((AppInfo) item).setRecommInfo(recomm);
            recommendations.put(id, recomm);
        }
    }


    //AppItemViewHolder.OnItemClickListener
    @Override
    public void onOpViewClick(AppItemViewHolder<?> appView) {
        // Acts on the op button according to the holder's state. States 0 and 5 download, except
        // that type-2 apps in state 0 open a web page. States 1 and 7 pause, 2 installs, 4
        // launches, 6 starts the task by id, 8 starts a download and 9 calls isTaskInstalled.
        // States 0, 5, 6 and 8 then try expandRecommend.
        if (appView instanceof AppCardHolder) {
            AppCardHolder baseView = (AppCardHolder) appView;
            final AppInfo info = (AppInfo) baseView.getData();
            final long appId = info.getId();

            switch (baseView.getState()) {
                case 0:
                    info.setListPosition(baseView.getPosition());
                    if (info.getAppType() == 2) {
                        FeatureListAdapter.openWebPage(getActivity(), info);
                        break;
                    }
                    OpPathLabels.appendId(getClickReportId(baseView.getState()));
                    getTaskManager().downloadApp(getActivity(), info);
                    expandRecommend(appView, info, appId);
                    break;
                case 1:
                    getTaskManager().pauseTaskById(appId);
                    break;
                case 2:
                    getTaskManager().installTask(appId, false, false);
                    break;
                case 4:
                    getActivity().launchApp(info.getPackageName(), info.getId());
                    if (info.getPromoteType() == 3) {
                        // For promote type 3, the work runs through TaskRunner. The task is
                        // removed only while the download database still counts a row for this id.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (DownloadDatabase.getInstance(getActivity()).countById(info.getId()) != 0) {
                                    AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                                    AppDownloadManager.getInstance(context).removeTaskById(info.getId());
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    OpPathLabels.appendId(getClickReportId(baseView.getState()));
                    info.setListPosition(baseView.getPosition());
                    getTaskManager().downloadApp(getActivity(), info);
                    expandRecommend(appView, info, appId);
                    break;
                case 6:
                    getTaskManager().startTaskById(getActivity(), appId);
                    expandRecommend(appView, info, appId);
                    break;
                case 7:
                    getTaskManager().pauseTaskById(appId);
                    break;
                case 8:
                    OpPathLabels.appendId(getClickReportId(baseView.getState()));
                    info.setListPosition(baseView.getPosition());
                    getTaskManager().startDownload(getActivity(), appId);
                    expandRecommend(appView, info, appId);
                    break;
                case 9:
                    getTaskManager().isTaskInstalled(appId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the retry row and shows the spinner. paused is cleared only when the loading layout
     * exists.
     */
    protected void retryLoad() {
        if (refreshButton != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            resume();
        }

    }

    /**
     * 列表滚动到顶部时的刷新监听
     */
    public void setScrollListener(Refreshable listener) {
        scrollCallback = listener;
    }


    /**
     * Fires the refresh callback each time the first visible row becomes 0 after being another
     * row. Example: moving from row 3 to 0 fires once, and 0 to 0 fires nothing. Because the field
     * starts at 0, the first call at the top does not fire.
     */
    @Override
    public void onScroll(AbsListView view, int start, int visibleCount, int total) {
        super.onScroll(view, start, visibleCount, total);
        if (start == 0 && start != lastScrollState) {
            if (scrollCallback != null) {
                scrollCallback.refresh();
            }
        }
        lastScrollState = start;
    }

    /**
     * After the base unbind, any pending image loads for the holder are cancelled through
     * AutoPlayManager.
     */
    @Override
    public void unbindItem(ItemView holder) {
        super.unbindItem(holder);
        AutoPlayManager.cancelImageLoad(activity, this, holder);
    }

    /**
     * Each scroll state change is passed to AutoPlayManager, which schedules delayed auto play.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        AutoPlayManager.scheduleAutoPlayDelayed(activity, this, scrollState);
    }

    /**
     * Stat id source for group holders. It always asks for section 0 and reports getHeaderCount()
     * as the source id.
     */
    class ItemIdProvider implements SectionHolder.ParallaxDataSource {

        private ItemIdProvider() {
        }

        @Override
        public long getPositionStatId(int pos) {
            return SectionListAdapter.this.getItemStatId(0, pos);
        }

        @Override
        public long getChannelStatId() {
            return SectionListAdapter.this.getSectionHeaderId(0);
        }

        @Override
        public long getSourceStatId() {
            return SectionListAdapter.this.getHeaderCount();
        }
    }
}
