package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.priravan.market.ui.SearchActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for channel pages that mixes the paged ListEntry rows with the launch items in
 * bannerItems. It maps each row to a view type, builds or rebinds the matching holder, and keeps
 * visible rows in step with download, install and subscription events.
 */
public abstract class BaseFeatureAdapter extends AbstractItemAdapter<ListEntry> implements AppItemViewHolder.OnItemClickListener, AppRecommendView.ItemsCallback,
        ListenerRegistry.Listener,
        AppManager.StatusListener, AppManager.InstalledPackageListener,
        AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener,
        ActivityResultHub.ResultListener,
        ImageLoadingItem.Callback {
    private final int viewTypeSingle = 1;
    private final int viewTypeDouble = 1;
    private final int viewTypeTriple = 1;
    private final int viewTypeLimit = 29;

    protected int listType = -1;

    /**
     * Supplies stat ids to parallax and multi-item banners through the overridable hooks below. It
     * always asks for section 0, so every view using it gets the same ids.
     */
    class IdProvider implements SectionHolder.ParallaxDataSource {
        private IdProvider() {
        }

        @Override
        public long getPositionStatId(int span) {
            return BaseFeatureAdapter.this.getSpanCount(0, span);
        }

        @Override
        public long getChannelStatId() {
            return BaseFeatureAdapter.this.getBannerSpan(0);
        }

        @Override
        public long getSourceStatId() {
            return BaseFeatureAdapter.this.getBannerSourceStatId();
        }
    }

    /**
     * Set by unregisterListeners so that the next registerListeners refreshes the list once,
     * picking up events that arrived while detached.
     */
    private boolean unregistered;
    private boolean enabled = true;
    private boolean ready = true;

    /**
     * One list instance is handed to every AppCardHolder built with listType 33, so all of them
     * share it.
     */
    private List<Long> selectedIds = new ArrayList<>(20);

    /**
     * Null when built through the four-argument constructor. Gesture-ignore registration then
     * falls back to SearchActivity.
     */
    private BaseChannelView mGroup;

    public boolean getCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean collapsed;

    /**
     * False here, so banner holders are built with their action hidden. Subclasses return true to
     * show it.
     */
    public boolean isGestureEnabled() {
        return false;
    }

    public BaseFeatureAdapter(MarketBaseActivity activity,
                           List<? extends ListEntry> data,
                           List<LaunchItemInfo> items,
                           ListView listView) {
        super(activity, data, items, listView);
        // Subscription events are only listened for when launch items were supplied.
        if (items != null) {
            addSubscribeListener(this);
        }
    }

    public BaseFeatureAdapter(MarketBaseActivity activity,
                           List<? extends ListEntry> data,
                           List<LaunchItemInfo> items, ListView listView,
                           BaseChannelView group, int listType) {
        this(activity, data, items, listView);
        mGroup = group;
        this.listType = listType;
    }

    /**
     * Pairs with unregisterListeners. Every listener added here is removed there.
     */
    public void registerListeners() {
        if (unregistered) {
            getActivity().notifyAdapter(this);
            unregistered = false;
        }
        getLoader().addTaskListener(this);
        getLoader().addStateListener(this);
        getAppManager().addPkgListener(this);
        getAppManager().addStatusListener(this);
        ActivityResultHub.getInstance().addListener(this);
        addSubscribeListener(this);
    }

    public void unregisterListeners() {
        getLoader().removeTaskListener(this);
        getLoader().removeStateListener(this);
        getAppManager().removePkgListener(this);
        getAppManager().removeStatusListener(this);
        unregistered = true;
        ActivityResultHub.getInstance().removeListener(this);
        removeSubscribeListener(this);
    }

    private List<String> topicIds;

    private List<String> bannerIds;

    /**
     * appendFeaturedItem uses both key lists without null checks, so they must exist before any
     * data is appended.
     */
    @Override
    protected int appendData(List<? extends ListEntry> data) {
        if (topicIds == null) {
            topicIds = new ArrayList<>();
        }
        if (bannerIds == null) {
            bannerIds = new ArrayList<>();
        }
        return super.appendData(data);
    }

    /**
     * Clearing the key lists lets a replaced data set add keys seen before. Nothing here touches
     * dataItems, and super is not called.
     */
    @Override
    public void onDataChanged(List<? extends ListEntry> list) {
        if (topicIds != null) {
            topicIds.clear();
        }
        if (bannerIds != null) {
            bannerIds.clear();
        }
    }

    /**
     * Returns true for a null entry and for any entry isItemFiltered reports, and false otherwise.
     */
    @Override
    protected boolean shouldSkipItem(ListEntry e) {
        if (e == null) return true;

        if (isItemFiltered(getContext(), e)) {
            return true;
        }

        return false;
    }

    /**
     * Reports whether an entry's app is already installed in its version, for entries flagged for
     * that check. A null entry, an unflagged entry, or a banner level or style outside the listed
     * ones gives false.
     */
    public static boolean isItemFiltered(Context context, ListEntry e) {
        if (e != null) {
            if (e.getKind() == 0) {
                AppInfo app = e.getAppInfo();
                // Only flags with the bit of value 2 set go to the version check. For example,
                // flags 3 is checked and flags 1 is not.
                if ((app.getFlags() & 2) > 0) {
                    boolean installed = AppManager.getInstance(context.getApplicationContext()).isVersionCheck(app.getPackageName(), app.getVersionCode(), true, false);
                    if (installed) {
                        Logger.i("FeaturedAppInfo [App] filter :" + e.getAppInfo().getName() + " installed");
                    }
                    return installed;
                }
            } else {
                LaunchItemInfo item = e.getLaunchItem();
                // Levels 26 and 29 are cast to BannerEntry. Only styles 1, 3 and 4 carry an app to
                // check, so other styles are never filtered.
                if (item.getLevel() == 26 ||
                        item.getLevel() == 29) {
                    BannerEntry entry = (BannerEntry) item;
                    if (entry.getStyle() == 1 || entry.getStyle() == 4 || entry.getStyle() == 3) {
                        AppInfo app = entry.getAppInfo();
                        if ((app.getFlags() & 2) > 0) {
                            boolean installed = AppManager.getInstance(context.getApplicationContext()).isVersionCheck(app.getPackageName(), app.getVersionCode(), true, false);
                            if (installed) {
                                Logger.i("FeaturedAppInfo [banner] filter :" + e.getKey() + " installed");
                            }
                            return installed;
                        }
                    }
                } else if (item.getLevel() == 32) {
                    // Level 32 is assumed to always be a BannerVideoInfo.
                    BannerVideoInfo entry = (BannerVideoInfo) item;
                    AppInfo app = entry.getAppInfo();
                    if ((app.getFlags() & 2) > 0) {
                        boolean installed = AppManager.getInstance(context.getApplicationContext()).isVersionCheck(app.getPackageName(), app.getVersionCode(), true, false);
                        if (installed) {
                            Logger.i("FeaturedAppInfo [Video banner] filter :" + e.getKey() + " installed");
                        }
                        return installed;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends an entry unless its key was already seen, returning false for a repeat. Apps,
     * app-style banners (levels 26 and 29 with style 1, 3 or 4) and level 32 share topicIds. All
     * other banners share bannerIds, so the same key can appear once in each list.
     */
    @Override
    protected boolean appendItem(ListEntry e) {
        if (e.getKind() == 0) {
            if (topicIds.contains(e.getKey())) {
                Logger.i("FeaturedAppInfo [App] filter :" + e.getAppInfo().getName() + " repeat");
                return false;
            }
            dataItems.add(e);
            topicIds.add(e.getKey());
            Logger.i("FeaturedAppInfo [App] append :" + e.getAppInfo().getName());
        } else {
            LaunchItemInfo item = e.getLaunchItem();
            // Within levels 26 and 29, only the app styles dedupe against topicIds. Other styles
            // dedupe against bannerIds, like banners of any other level.
            if (item.getLevel() == 26 ||
                    item.getLevel() == 29) {
                BannerEntry entry = (BannerEntry) item;
                if (entry.getStyle() == 1 || entry.getStyle() == 4 || entry.getStyle() == 3) {
                    if (topicIds.contains(e.getKey())) {
                        Logger.i("FeaturedAppInfo [banner] filter :" + e.getKey() + " repeat");
                        return false;
                    }
                    dataItems.add(e);
                    topicIds.add(e.getKey());
                    Logger.i("FeaturedAppInfo [banner] append :" + e.getKey());
                } else {
                    if (bannerIds.contains(e.getKey())) {
                        Logger.i("FeaturedAppInfo [banner] filter :" + e.getKey() + " repeat");
                        return false;
                    }
                    dataItems.add(e);
                    bannerIds.add(e.getKey());
                    Logger.i("FeaturedAppInfo [banner] append :" + e.getKey());
                }
            } else if (item.getLevel() == 32) {
                if (topicIds.contains(e.getKey())) {
                    Logger.i("FeaturedAppInfo [banner] filter :" + e.getKey() + " repeat");
                    return false;
                }
                dataItems.add(e);
                topicIds.add(e.getKey());
                Logger.i("FeaturedAppInfo [banner] append :" + e.getKey());
            } else {
                if (bannerIds.contains(e.getKey())) {
                    Logger.i("FeaturedAppInfo [banner] filter :" + e.getKey() + " repeat");
                    return false;
                }
                dataItems.add(e);
                bannerIds.add(e.getKey());
                Logger.i("FeaturedAppInfo [banner] append :" + e.getKey());
            }
        }
        return true;
    }

    /**
     * Returns null for positions outside 0 to getDataCount() - 1. Type 3 and any unlisted type
     * fall through to the app info row.
     */
    @Override
    protected ItemView createItem(final int position, final ItemView output) {
        ItemView view = null;

        if (position < 0 || position >= getDataCount()) {
            return view;
        }

        int viewType = getDataViewType(position);
        switch (viewType) {
            case 4:
                view = createSmallAppView(position, output);
                break;

            case 5:
                view = createTopicView(position, output);
                break;

            case 6:
                view = createCardGroupView(position, output);
                break;

            case 7:
                view = createSubjectView(position, output);
                break;

            case 8:
                view = createGroupView(position, output);
                break;

            case 9:
                view = createSimpleView(position, output);
                break;

            case 10:
                view = createTagView(position, output);
                break;

            case 11:
                view = createFeatureAppView(position, output);
                break;

            case 12:
                view = createSubjectBannerView(position, output);
                break;

            case 13:
                view = createSubscribeBannerView(position, output);
                break;

            case 14:
                view = createChartView(position, output);
                break;

            case 15:
            case 16:
            case 20:
            case 22:
                view = createBannerAppView(position, output);
                break;

            case 17:
            case 18:
                // Only a fresh build (output null) gets a new IdProvider. A recycled holder is
                // passed null.
                view = FeatureAdapter.createTopicHolder(activity, listView, mGroup, getItem(position), output, position, output == null ? new IdProvider() : null);
                break;

            case 19:
                view = createTagBannerView(position, output);
                break;

            case 21:
                view = createIconView(position, output);
                break;

            case 23:
                view = createRankView(position, output);
                break;

            case 24:
                view = createVideoBannerView(position, output);
                break;

            case 25:
                view = createAppView(position, output);
                break;

            case 26:
                view = createAppWithButtonView(position, output);
                break;

            case 27:
                view = createAppVariantView(position, output);
                break;

            case 28:
                view = createBannerGroupView(position, output);
                break;

            case 29:
            case 30:
                view = createListView(position, output);
                break;

            case 31:
                view = createFeatureView(position, output);
                break;

            default:
                view = createAppInfoView(position, output);
                break;
        }
        return view;
    }

    /**
     * Rows of type 31. Returns null unless the item is an AppItemInfo.
     */
    public ItemView createFeatureView(final int position, final ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppItemInfo)) {
            return null;
        }

        AppItemInfo info = (AppItemInfo) data;
        AppInfoRow holder;
        if (output instanceof AppInfoRow) {
            holder = (AppInfoRow) output;
            holder.setItemInfo(info);
        } else {
            holder = new AppInfoRow(getActivity(), this, info, false);
        }
        holder.setPosition(position);
        holder.updateViews();
        return holder;
    }

    /**
     * Rows of types 29 and 30. A null or empty group yields no view.
     */
    public ItemView createListView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppGroup)) {
            return null;
        }

        AppGroup group = (AppGroup) data;
        if (group.getApps() == null || group.getApps().size() == 0)
            return null;

        SectionHolder holder;
        if (output instanceof BannerMultiItemView) {
            holder = (BannerMultiItemView) output;
            holder.setData(group);
            holder.refreshData();
        } else {
            holder = new BannerMultiItemView(getActivity(), group, this, false, new IdProvider());
        }
        // The gesture view is registered on every bind, recycled holders included, with the page
        // group when there is one or else with the search screen.
        if (mGroup != null) {
            mGroup.addInterceptorView(holder.getRootLayout());
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(holder.getRootLayout());
        }

        holder.setPosition(position);
        holder.bindData();
        return holder;
    }

    /**
     * Rows of type 25. A recycled holder keeps its attached AppRecommendView; only a new holder
     * gets the callback and action visibility wired.
     */
    protected ItemView createAppView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerEntry)) {
            return null;
        }

        BannerEntry banner = (BannerEntry) data;
        final BannerItemView holder;
        AppRecommendView view;
        if (output instanceof BannerItemView) {
            holder = (BannerItemView) output;
            holder.bindItem(banner);
            view = holder.getAttachedView();
            view.setPosition(position);
            view.bindApp(banner.getAppInfo());
        } else {
            holder = new BannerItemView(getActivity(), getListView(), banner, false, false, this);
            holder.setActionVisible(isGestureEnabled());
            view = new AppRecommendView(getActivity(), holder, this, banner.getAppInfo());
            view.setPosition(position);
            view.setCallback(this);
            holder.attachView(view);
            view.bindApp(banner.getAppInfo());
        }
        view.bindView();
        holder.bindHeaderClick(banner);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 26. Same build and rebind rules as createAppView, plus the more-click binding
     * on every bind.
     */
    protected ItemView createAppWithButtonView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerEntry)) {
            return null;
        }

        BannerEntry banner = (BannerEntry) data;
        final BannerMoreView holder;
        AppRecommendView view;
        if (output instanceof BannerMoreView) {
            holder = (BannerMoreView) output;
            holder.bindItem(banner);
            view = holder.getAttachedView();
            view.setPosition(position);
            view.bindApp(banner.getAppInfo());
        } else {
            holder = new BannerMoreView(getActivity(), getListView(), banner, false, false, this);
            holder.setActionVisible(isGestureEnabled());
            view = new AppRecommendView(getActivity(), holder, this, banner.getAppInfo());
            view.setPosition(position);
            view.setCallback(this);
            holder.attachView(view);
            view.bindApp(banner.getAppInfo());
        }
        view.bindView();
        holder.bindHeaderClick(banner);
        holder.bindMoreClick(banner);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 27. Same build and rebind rules as createAppView.
     */
    protected ItemView createAppVariantView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerEntry)) {
            return null;
        }

        BannerEntry banner = (BannerEntry) data;
        final BannerThreePicView holder;
        AppRecommendView view;
        if (output instanceof BannerThreePicView) {
            holder = (BannerThreePicView) output;
            holder.bindItem(banner);
            view = holder.getAttachedView();
            view.setPosition(position);
            view.bindApp(banner.getAppInfo());
        } else {
            holder = new BannerThreePicView(getActivity(), getListView(), banner, false, false, this);
            holder.setActionVisible(isGestureEnabled());
            view = new AppRecommendView(getActivity(), holder, this, banner.getAppInfo());
            view.setPosition(position);
            view.setCallback(this);
            holder.attachView(view);
            view.bindApp(banner.getAppInfo());
        }
        view.bindView();
        holder.bindHeaderClick(banner);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 28. Position is not set on this holder.
     */
    protected ItemView createBannerGroupView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof StatusInfo)) {
            return null;
        }

        StatusInfo info = (StatusInfo) data;
        BannerRow holder;
        if (output instanceof BannerRow) {
            holder = (BannerRow) output;
            holder.bindItem(info);
        } else {
            holder = new BannerRow(getActivity(), getListView(), info, false, false, this);
        }
        return holder;
    }

    /**
     * Rows of type 5. The stat id override captures the position the holder was first built for; a
     * recycled holder keeps reporting that position.
     */
    protected ItemView createTopicView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof LaunchGroup)) {
            return null;
        }

        ImageBannerItem holder;
        LaunchGroup group = (LaunchGroup) data;
        List<LaunchGroup> groups = group.getChildren();
        if (output instanceof ImageBannerItem) {
            holder = (ImageBannerItem) output;
            holder.setData(group);
        } else {
            holder = new ImageBannerItem(getActivity(), getListView(), group,
                    this, false) {
                @Override
                public long onPause() {
                    return BaseFeatureAdapter.this.getBannerSpan(position);
                }
            };
            holder.setListener(this);
        }
        // Both arrows need at least two child groups. A null child list counts as none.
        if (groups == null || groups.size() < 2) {
            holder.setLeftVisible(false);
            holder.setRightVisible(false);
        } else {
            if (groups.size() >= 2) {
                holder.setLeftVisible(true);
                holder.setRightVisible(true);
            }
        }
        holder.setPosition(position);
        return holder;
    }

    protected ItemView createIconView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof ReservationItemInfo)) {
            return null;
        }

        ReservationItemInfo group = (ReservationItemInfo) data;
        final SubscribeItemView subscribeView;
        if (output instanceof SubscribeItemView) {
            subscribeView = (SubscribeItemView) output;
            subscribeView.bindItem(group);
        } else {
            subscribeView = new SubscribeItemView(getActivity(), this, group);
        }
        subscribeView.setPosition(position);
        subscribeView.refresh();
        return subscribeView;
    }

    /**
     * Rows of type 23.
     */
    protected ItemView createRankView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppListResult)) {
            return null;
        }

        // The divider is shown only at the start of a run of rank and video banner rows.
        boolean firstOfType = isFirstOfType(position);

        AppListResult scene = (AppListResult) data;
        AppBannerView holder;
        if (output instanceof AppBannerView) {
            holder = (AppBannerView) output;
            holder.bindModel(scene);
        } else {
            holder = new AppBannerView(getActivity(), getListView(), this, scene, false, firstOfType);
        }
        holder.setDividerVisible(firstOfType);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Types 23 and 24 count as one run. For example, types 3, 23, 24, 23 at positions 0 to 3 give
     * true, true, false, false. Position 0 is always first.
     */
    private boolean isFirstOfType(int position) {
        if (position != 0) {
            int preType = getDataViewType(position - 1);
            if (preType == 23 || preType == 24) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rows of type 24. Registration with the page group and onResume both run on every bind, not
     * only on creation.
     */
    protected ItemView createVideoBannerView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerVideoInfo)) {
            return null;
        }

        boolean firstOfType = isFirstOfType(position);

        BannerVideoInfo item = (BannerVideoInfo) data;
        BannerVideoHolder holder;
        if (output instanceof BannerVideoHolder) {
            holder = (BannerVideoHolder) output;
            holder.bindData(item);
        } else {
            holder = new BannerVideoHolder(getActivity(), getListView(), this, item, false, firstOfType);
        }
        if (mGroup != null) {
            holder.setListPositionProvider(mGroup);
        }
        holder.setPosition(position);
        holder.onResume();
        holder.setDividerVisible(firstOfType);
        return holder;
    }

    /**
     * Rows of type 9.
     */
    protected ItemView createSimpleView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof SingleBannerInfo)) {
            return null;
        }

        SingleBannerInfo entry = (SingleBannerInfo) data;
        SingleBannerView holder;
        if (output instanceof SingleBannerView) {
            holder = (SingleBannerView) output;
            holder.setBannerData(entry);
        } else {
            holder = new SingleBannerView(getActivity(), entry, this, false);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 10.
     */
    protected ItemView createTagView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof NameInfo)) {
            return null;
        }

        NameInfo category = (NameInfo) data;
        BannerTextHolder holder;
        if (output instanceof BannerTextHolder) {
            holder = (BannerTextHolder) output;
            holder.bind(category);
        } else {
            holder = new BannerTextHolder(getActivity(), category, this, false);
        }
        holder.refresh();
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 8. Position is not set on this holder.
     */
    protected ItemView createGroupView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppListInfo)) {
            return null;
        }

        AppListInfo group = (AppListInfo) data;
        CategoryGridItem holder;
        if (output instanceof CategoryGridItem) {
            holder = (CategoryGridItem) output;
            holder.setData(group);
        } else {
            holder = new CategoryGridItem(getActivity(), group, this) {
            };
        }
        holder.bindView();
        return holder;
    }

    /**
     * Rows of type 7.
     */
    protected ItemView createSubjectView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppListInfo)) {
            return null;
        }

        AppListInfo group = (AppListInfo) data;
        AppGridSection holder;
        if (output instanceof AppGridSection) {
            holder = (AppGridSection) output;
            holder.setData(group);
        } else {
            // The column count comes from getVariantCount, which is 0 unless a subclass overrides
            // it.
            holder = new AppGridSection(getActivity(), getListView(), group, this, false) {
                @Override
                public int onPause() {
                    return BaseFeatureAdapter.this.getVariantCount();
                }
            };
        }
        holder.setPosition(position);
        holder.refresh();
        return holder;
    }

    /**
     * Rows of type 6. An empty group yields no view, and gesture-ignore registration repeats on
     * every bind.
     */
    protected ItemView createCardGroupView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppGroup)) {
            return null;
        }

        AppGroup group = (AppGroup) data;
        if (group.getApps() == null || group.getApps().size() == 0)
            return null;

        SectionHolder holder;
        if (output instanceof SectionHolder) {
            holder = (SectionHolder) output;
            holder.setData(group);
            holder.refreshData();
        } else {
            holder = new SectionHolder(getActivity(), group, this, false, new IdProvider());
        }
        if (mGroup != null) {
            mGroup.addInterceptorView(holder.getRootLayout());
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(holder.getRootLayout());
        }

        holder.setPosition(position);
        holder.bindData();
        return holder;
    }

    /**
     * Rows of types 15, 16, 20 and 22. Level 26 style 1 builds BannerItemView, style 4 builds
     * BannerMoreView, and any other style builds BannerTitleView. Level 29 builds
     * BannerThreePicView. Each has its own view type, so a recycled holder passed in comes from
     * the same branch.
     */
    private ItemView createBannerAppView(final int position, ItemView output) {
        BannerItemView holder = null;
        Object data = getItem(position);
        if (data instanceof BannerEntry) {
            BannerEntry banner = (BannerEntry) data;
            if (banner.getLevel() == 26) {
                if (banner.getStyle() == 1) {
                    if (output instanceof BannerItemView) {
                        holder = (BannerItemView) output;
                        holder.bindItem(banner);
                    } else {
                        // Position is captured at creation, so this stat id follows the first
                        // position the holder was built for.
                        holder = new BannerItemView(activity, getListView(), banner, false, false, this) {
                            @Override
                            public long getDefaultId(int span) {
                                return BaseFeatureAdapter.this.getSpanCount(position, span);
                            }
                        };
                    }
                    holder.setActionVisible(isGestureEnabled());
                } else if (banner.getStyle() == 4) {
                    if (output instanceof BannerMoreView) {
                        holder = (BannerMoreView) output;
                        holder.bindItem(banner);
                    } else {
                        holder = new BannerMoreView(activity, getListView(), banner, false, false, this) {
                            @Override
                            public long getDefaultId(int span) {
                                return BaseFeatureAdapter.this.getSpanCount(position, span);
                            }
                        };
                    }
                    holder.setActionVisible(isGestureEnabled());
                    ((BannerMoreView) holder).bindMoreClick(banner);
                } else if (output instanceof BannerTitleView) {
                    holder = (BannerTitleView) output;
                    holder.bindItem(banner);
                } else {
                    holder = new BannerTitleView(activity, getListView(), banner, false, false, this) {
                        @Override
                        public long getDefaultId(int span) {
                            return BaseFeatureAdapter.this.getSpanCount(position, span);
                        }
                    };
                }
            } else if (banner.getLevel() == 29) {
                if (output instanceof BannerThreePicView) {
                    holder = (BannerThreePicView) output;
                    holder.bindItem(banner);
                } else {
                    holder = new BannerThreePicView(activity, getListView(), banner, false, false, this) {
                        @Override
                        public long getDefaultId(int span) {
                            return BaseFeatureAdapter.this.getSpanCount(position, span);
                        }
                    };
                }
                holder.setActionVisible(isGestureEnabled());
            } else {
                holder = null;
            }
            holder.bindHeaderClick(banner);
            holder.setPosition(position);
        }
        return holder;
    }

    /**
     * Rows of type 11. The callback is set only when the holder is created.
     */
    protected ItemView createFeatureAppView(final int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerEntry)) {
            return null;
        }

        BannerEntry banner = (BannerEntry) data;
        BannerTitleHolder holder = null;
        if (output instanceof BannerTitleHolder) {
            holder = (BannerTitleHolder) output;
            holder.bindItem(banner);
        } else {
            holder = new BannerTitleHolder(getActivity(), getListView(), banner, false, false, this) {
                @Override
                public long getDefaultId(int span) {
                    return BaseFeatureAdapter.this.getSpanCount(position, span);
                }
            };
            holder.setListener(this);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 4.
     */
    protected ItemView createSmallAppView(final int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerEntry)) {
            return null;
        }

        BannerEntry banner = (BannerEntry) data;
        BannerSingleView holder;
        // A BannerTitleHolder passed back is not reused here; a new BannerSingleView is built
        // instead.
        if (output instanceof BannerSingleView && !(output instanceof BannerTitleHolder)) {
            holder = (BannerSingleView) output;
            holder.bindItem(banner);
        } else {
            holder = new BannerSingleView(getActivity(), getListView(), banner, this) {
                @Override
                public long getDefaultId(int span) {
                    return BaseFeatureAdapter.this.getSpanCount(position, span);
                }
            };
            holder.setListener(this);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 12.
     */
    private ItemView createSubjectBannerView(final int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppBannerItem)) {
            return null;
        }

        AppBannerItem item = (AppBannerItem) data;
        AppBannerHolder holder;
        if (output instanceof AppBannerHolder) {
            holder = (AppBannerHolder) output;
            holder.setItem(item);
        } else {
            holder = new AppBannerHolder(activity, getListView(), false, false, this, item) {
                @Override
                public long getIdForPosition(int span) {
                    return BaseFeatureAdapter.this.getSpanCount(position, span);
                }
            };
        }
        holder.setPosition(position);
        holder.updateContent();
        return holder;
    }

    /**
     * Rows of type 14.
     */
    private ItemView createChartView(final int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof BannerItem)) {
            return null;
        }

        BannerItem chart = (BannerItem) data;
        ChartBannerView holder;
        if (output instanceof ChartBannerView) {
            holder = (ChartBannerView) output;
            holder.bindItem(chart);
        } else {
            holder = new ChartBannerView(activity, getListView(), chart, false, false, this) {
                @Override
                public long getStatId(int span) {
                    return BaseFeatureAdapter.this.getSpanCount(position, span);
                }
            };
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Rows of type 13. Recycled holders are rebound from SubscribeListItem.convert(item), while
     * new ones take the item directly.
     */
    private ItemView createSubscribeBannerView(final int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof SubscribeListItem)) {
            return null;
        }

        SubscribeListItem item = (SubscribeListItem) data;
        SubscribeBannerItemView holder;
        if (output instanceof SubscribeBannerItemView) {
            holder = (SubscribeBannerItemView) output;
            holder.bindItem(SubscribeListItem.convert(item));
        } else {
            holder = new SubscribeBannerItemView(activity, getListView(), this, item, false, false) {
                @Override
                public long getItemId(int span) {
                    return BaseFeatureAdapter.this.getSpanCount(position, span);
                }

                @Override
                protected void onItemChanged(ReservationItemInfo info) {
                    // Uses the holder's current position. The item found there is only updated
                    // if it is still a SubscribeListItem.
                    Object current = BaseFeatureAdapter.this.getItem(getPosition());
                    if (current instanceof SubscribeListItem) {
                        SubscribeListItem listItem = (SubscribeListItem) current;
                        listItem.setSubInfo(info.getSubInfo());
                        listItem.setStatus(info.getStatus());
                        listItem.setButtonText(info.getButtonText());
                        // keep the cached banner item in sync with the updated one
                        if (BaseFeatureAdapter.this.bannerItems != null) {
                            // Linear search. -1 means no title matched, and bannerItems is then
                            // left unchanged.
                            int index = 0;
                            while (true) {
                                if (index >= BaseFeatureAdapter.this.bannerItems.size()) {
                                    index = -1;
                                    break;
                                }
                                if (TextUtils.equals(BaseFeatureAdapter.this.bannerItems.get(index).getTitle(), listItem.getTitle())) {
                                    break;
                                }
                                index++;
                            }
                            if (-1 != index) {
                                BaseFeatureAdapter.this.bannerItems.set(index, listItem);
                            }
                        }
                    }
                }
            };
        }
        holder.setPosition(position);
        holder.beginUpdate();
        final SubscribeBannerItemView target = holder;
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                target.unbindView();
            }
        });
        holder.updateViews();
        holder.getRootView().setBackgroundDrawable(activity.getResDrawable(R.drawable.bg_list_item));
        holder.getRootView().invalidate();
        holder.endUpdate();
        return holder;
    }

    /**
     * Rows of type 19.
     */
    private ItemView createTagBannerView(final int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof ThemeInfo2)) {
            return null;
        }

        ThemeInfo2 info = (ThemeInfo2) data;
        FeatureAppItem holder;
        if (output instanceof FeatureAppItem) {
            holder = (FeatureAppItem) output;
            holder.bindData(info);
        } else {
            holder = new FeatureAppItem(activity, getListView(), this, info, false, false) {
                @Override
                public long getPositionStatId(int span) {
                    return BaseFeatureAdapter.this.getSpanCount(position, span);
                }
            };
        }
        holder.setPosition(position);
        holder.refreshViews();
        return holder;
    }

    @Override
    public void onItemsLoaded(int position, long id, DownloadRecommInfo item) {
    }

    @Override
    protected void onItemsPreset(List<? extends ListEntry> list) {
    }

    /**
     * App rows, type 3 and the default. Returns null unless the item is an AppInfo.
     */
    protected ItemView createAppInfoView(int position, ItemView output) {
        Object data = getItem(position);
        if (!(data instanceof AppInfo)) {
            return null;
        }

        AppCardHolder holder;
        AppInfo info = (AppInfo) data;
        if (output instanceof AppCardHolder) {
            holder = (AppCardHolder) output;
            holder.bindAppInfo(info);
        } else {
            // listType 33 builds the selection variant that shares selectedIds. Every other list
            // type uses the plain holder.
            if (listType == 33) {
                holder = new AppCardHolder(getActivity(), this, info, 33, selectedIds);
            } else {
                holder = new AppCardHolder(getActivity(), this, info);
            }
            // The state listener and bindAppExtras run only when a holder is created, not when it
            // is rebound.
            holder.setStateListener(this);
            bindAppExtras(position, holder, info);
        }
        holder.setPosition(position);
        // The last icon background seen is cached in background. The list-item background is
        // reapplied only when a holder's icon background differs from that cached one.
        Drawable dr = holder.getIconView().getBackground();
        if (dr != background) {
            background = dr;
            holder.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(
                    getActivity().getDrawableCompat(R.drawable.bg_list_item)));
        }
        bindAppItem(position, holder, info);
        return holder;
    }

    protected void bindAppExtras(int position, AppCardHolder holder, AppInfo info) {

    }

    protected boolean showOfficialBadge() {
        return false;
    }

    protected boolean showRecommendBadge() {
        return false;
    }

    /**
     * Badge rules: the official badge needs isOfficial and showOfficial, and the recommend badge
     * needs isRecommended and showRecommend. When both apply, official comes first. With neither,
     * null is passed. Bitmaps are decoded from resources on every call.
     */
    public static void applyBadges(int position, AppCardHolder holder, AppInfo info,
                                   boolean showOfficial, boolean showRecommend) {
        if (info.isOfficial()) {
            Bitmap[] bitmaps = null;
            if (showOfficial) {
                if (info.isRecommended()) {
                    if (showRecommend) {
                        bitmaps = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_offical),
                                BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_recommend)};
                    } else
                        bitmaps = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_offical)
                        };
                } else {
                    bitmaps = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_offical)};
                }
            } else {
                if (info.isRecommended() && showRecommend) {
                    bitmaps = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_recommend)};
                }
            }
            holder.setTitleWithDrawable(bitmaps, info.getName());
        } else {
            if (info.isRecommended()) {
                Bitmap[] bitmaps = null;
                if (showRecommend) {
                    bitmaps = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getAppContext().getResources(), R.drawable.ic_recommend)};
                }
                holder.setTitleWithDrawable(bitmaps, info.getName());
            } else {
                holder.setTitleWithDrawable(null, info.getName());
            }
        }
    }

    /**
     * Runs on every bind, new or recycled, so all text, colors and progress are refreshed each
     * time.
     */
    protected void bindAppItem(int position, AppCardHolder holder, AppInfo info) {
        applyBadges(position, holder, info, showOfficialBadge(), showRecommendBadge());
        holder.invisibleMiddleImages();
        holder.setCenterInfo(getAppSubtitle(position, info));
        holder.setRightInfo(getAppSummary(position, info));
        holder.setBottomInfo((CharSequence) info.getIntro(), (Drawable) null);
        holder.setBottomInfoColor(getActivity().getResColor(R.color.item_content));
        holder.setRightInfoColor(getActivity().getResColor(R.color.item_content));
        holder.setCenterContainerImage(holder.hasIconUrl());
        // Progress is read from the download manager by app id.
        holder.updateState(AppDownloadManager.getInstance(getActivity()).getTaskState(info.getId()));
    }

    /**
     * Also called from progress updates on the UI thread, so implementations must cope with
     * repeated calls for the same row.
     */
    protected abstract CharSequence getAppSubtitle(int position, AppInfo app);

    protected CharSequence getAppSummary(int position, AppInfo app) {
        return null;
    }

    /**
     * Appended as the stat id when an app row is clicked. -1 by default.
     */
    protected int getEmptyViewType() {
        return -1;
    }

    @Override
    protected int getExtraViewTypes() {
        // Adds 29 view types on top of the base count for the banner layouts mapped in
        // getViewTypeForItem.
        return super.getExtraViewTypes() + 29;
    }

    /**
     * Maps a launch item's level to a view type. A null item or an unlisted level gives -1.
     */
    protected int getViewTypeForItem(LaunchItemInfo item) {
        if (item == null) {
            return -1;
        }
        int itemType = item.getLevel();
        switch (itemType) {
            case 1:
            case 2:
                // Levels 1 and 2 are cast to BannerEntry. A non-empty summary selects the titled
                // layout 11; otherwise the small layout 4 is used.
                if (!StringUtils2.isEmpty((CharSequence) ((BannerEntry) item).getSummary())) {
                    return 11;
                }
                return 4;

            case 8:
            case 9:
                AppGroup group = (AppGroup) item;
                // Display modes 0, 1 and 2 map to 6, 29 and 30. Any other mode falls out of the
                // switch and gives -1.
                if (group.getSelectedFlag() == 0)
                    return 6;
                if (group.getSelectedFlag() == 1)
                    return 29;
                if (group.getSelectedFlag() == 2)
                    return 30;
                break;

            case 10:
                return 7;

            case 11:
                return 8;

            case 12:
                return 5;

            case 19:
                return 10;

            case 20:
                return 9;

            case 21:
                return 12;

            case 22:
                return 13;

            case 23:
                return 14;

            case 25:
                return 19;

            case 26:
                BannerEntry banner = (BannerEntry) item;
                // Style 1 gives 15, style 4 gives 22, and every other style gives 16.
                return banner.getStyle() == 1 ? 15 : banner.getStyle() == 4 ? 22 : 16;

            case 27:
                return 17;

            case 28:
                return 18;

            case 29:
                return 20;

            case 30:
                return 21;

            case 31:
                return 23;

            case 32:
                return 24;

            case 33:
                return 28;

            case 34:
                // Level 34 gives 25, 26 or 27 by style, or -1.
                return getSubscribeViewType(item);

            case 35:
                return 31;

            default:
                break;
        }
        return -1;
    }

    /**
     * A banner placed exactly at this position supplies the type directly. Otherwise the type
     * comes from the underlying entry, indexed after subtracting the banners counted before this
     * position.
     */
    @Override
    protected int getDataViewType(int listposition) {
        int type = -1;
        int bannersBefore = 0;
        // banner items are interleaved with the list entries; count those placed before this position
        if (hasExtraItems() && bannerItems != null) {
            Iterator<LaunchItemInfo> iterator = bannerItems.iterator();
            while (iterator.hasNext()) {
                LaunchItemInfo item = iterator.next();
                boolean pos = listposition == (item.getPosition() + getListOffset());
                if (pos) {
                    type = getViewTypeForItem(item);
                    break;
                }
                if (listposition > (item.getPosition() + getListOffset()) && listposition != bannersBefore) {
                    bannersBefore++;
                }
            }
        }
        // Types of -1 or above getViewTypeCount() + 1 fall back to the entry type. If that is also
        // -1, the superclass decides.
        if (type == -1 || type >= getViewTypeCount() + 1) {
            type = getBaseViewType(listposition, bannersBefore);
            if (type == -1) {
                Logger.i("FeatureListAdapter position=" + listposition + ",find super [app]");
                type = super.getDataViewType(listposition);
            }
        }
        return type;
    }

    /**
     * Only level-34 BannerEntry items qualify. Styles 1, 4 and 3 give 25, 26 and 27; anything else
     * gives -1.
     */
    public int getSubscribeViewType(LaunchItemInfo item) {
        if (item instanceof BannerEntry && item.getLevel() == 34) {
            BannerEntry banner = (BannerEntry) item;
            if (banner.getStyle() == 1) return 25;
            if (banner.getStyle() == 4) return 26;
            if (banner.getStyle() == 3) return 27;
        }
        return -1;
    }

    /**
     * verify is the number of banners before listposition, so listposition - verify indexes the
     * underlying entries. App entries (kind 0) are always type 3.
     */
    public int getBaseViewType(int listposition, int verify) {
        Object data = super.getItem(listposition - verify);

        if (data == null) {
            return -1;
        }

        ListEntry e = (ListEntry) data;
        if (e.getKind() == 0) {
            return 3;
        }
        int type = getViewTypeForItem(e.getLaunchItem());
        return type;
    }

    /**
     * Scratch count of banners before the last position passed to getItem. Every getItem call
     * overwrites it.
     */
    protected int bannersBeforeItem = 0;

    /**
     * Banner items are placed at item.getPosition() + getListOffset(), and the remaining rows map
     * onto the entries shifted back by the banners before them. For example, with banners at 2 and
     * 5 and offset 0, position 5 returns the second banner and position 6 reads entry 4.
     */
    @Override
    public Object getItem(int itemPosition) {
        bannersBeforeItem = 0;
        if (hasExtraItems() && bannerItems != null) {
            for (LaunchItemInfo item : bannerItems) {
                boolean pos = itemPosition == (item.getPosition() + getListOffset());
                if (pos) {
                    return item;
                }
                if (itemPosition > (item.getPosition() + getListOffset()) && itemPosition != bannersBeforeItem) {
                    bannersBeforeItem++;
                }
            }
        }
        // Entries are unwrapped, so callers see an AppInfo for kind 0 and a LaunchItemInfo
        // otherwise, never the ListEntry.
        Object data = super.getItem(itemPosition - bannersBeforeItem);
        if (data != null) {
            ListEntry e = (ListEntry) data;
            if (e.getKind() == 0) {
                data = e.getAppInfo();
            } else {
                data = e.getLaunchItem();
            }
        }
        return data;
    }

    /**
     * Stores the result, then marks the matching reservation as subscribed (status 2). A null
     * result is ignored.
     */
    @Override
    public void onSubscribeResult(SubscribeItemView.SubscribeResult result) {
        if (result != null) {
            SubscribeStore.getInstance(getActivity()).addBannerSubscribe(result);

            if (hasExtraItems() && bannerItems != null) {
                for (LaunchItemInfo item : bannerItems) {
                    if (item instanceof SubscribeListItem) {
                        SubscribeListItem subscribeItem = (SubscribeListItem) item;
                        // Only the first matching reservation is updated. The adapter is notified
                        // once and the search stops.
                        if (result.getSubscribeId() == subscribeItem.getReservationId()) {
                            subscribeItem.setStatus(2);
                            subscribeItem.setButtonText(getActivity().getResString(R.string.subscribe_done));
                            subscribeItem.setSubInfo(result.getDoneNumber());
                            getActivity().notifyAdapter(this);
                            return;
                        }
                    } else if (item instanceof SubscribeGroupItem) {
                        SubscribeGroupItem subscribeGroup = (SubscribeGroupItem) item;
                        if (subscribeGroup.getItems() != null) {
                            for (ReservationItemInfo subscribeItem : subscribeGroup.getItems()) {
                                if (result.getSubscribeId() == subscribeItem.getReservationId()) {
                                    subscribeItem.setStatus(2);
                                    subscribeItem.setButtonText(getActivity().getResString(R.string.subscribe_done));
                                    subscribeItem.setSubInfo(result.getDoneNumber());
                                    getActivity().notifyAdapter(this);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without banner items, the search runs over launch-item entries (kind 1) in
                // dataItems.
                for (ListEntry entry : dataItems) {
                    if (entry.getKind() == 1) {
                        LaunchItemInfo item = entry.getLaunchItem();
                        if (item instanceof SubscribeListItem) {
                            SubscribeListItem subscribeItem = (SubscribeListItem) item;
                            if (result.getSubscribeId() == subscribeItem.getReservationId()) {
                                subscribeItem.setStatus(2);
                                subscribeItem.setButtonText(getActivity().getResString(R.string.subscribe_done));
                                subscribeItem.setSubInfo(result.getDoneNumber());
                                getActivity().notifyAdapter(this);
                                return;
                            }
                        } else if (item instanceof SubscribeGroupItem) {
                            SubscribeGroupItem subscribeGroup = (SubscribeGroupItem) item;
                            if (subscribeGroup.getItems() != null) {
                                for (ReservationItemInfo subscribeItem : subscribeGroup.getItems()) {
                                    if (result.getSubscribeId() == subscribeItem.getReservationId()) {
                                        subscribeItem.setStatus(2);
                                        subscribeItem.setButtonText(getActivity().getResString(R.string.subscribe_done));
                                        subscribeItem.setSubInfo(result.getDoneNumber());
                                        getActivity().notifyAdapter(this);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stat id hooks. All three return 0 unless a subclass overrides them; handleBannerClick and
     * the holders built here read these values.
     */
    public int getSpanCount(int sectionType, int section) {
        return 0;
    }

    public int getBannerSpan(int sectionType) {
        return 0;
    }

    public int getBannerSourceStatId() {
        return 0;
    }

    /**
     * Banner items are counted on top of the entries, less bannerOffset.
     */
    @Override
    public int getDataCount() {
        if (hasExtraItems() && bannerItems != null) {
            return super.getDataCount() + bannerItems.size() - bannerOffset;
        }
        return super.getDataCount();
    }

    /**
     * True only when bannerItems is non-null and non-empty.
     */
    protected boolean hasExtraItems() {
        return bannerItems != null && bannerItems.size() > 0;
    }

    public int getVariantCount() {
        return 0;
    }

    /**
     * Both stay -1 until the first onScroll call.
     */
    int firstVisibleItem = -1, visibleItemCount = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    private ListenerRegistry getSubscribeHelper() {
        return ListenerRegistry.getInstance();
    }

    public void addSubscribeListener(ListenerRegistry.Listener l) {
        getSubscribeHelper().addListener(l);
    }

    public void removeSubscribeListener(ListenerRegistry.Listener l) {
        getSubscribeHelper().removeListener(l);
    }

    /**
     * Shifts every banner's position. For example, with offset 1, a banner at position 2 shows at
     * row 3.
     */
    protected int getListOffset() {
        return 0;
    }

    /**
     * The request createPagedResult builds is sent here. A null response reports 200 and leaves
     * totalCount unchanged. Otherwise the response's start index is kept in totalCount.
     */
    @Override
    protected int requestPage(List<ListEntry> t, List<LaunchItemInfo> result, int page, int pageSize) {
        BaseRequest response = createPagedResult(t, result, page, pageSize);
        int ret = (response != null) ? response.send() : 200;

        if (response != null) {
            totalCount = response.getCounter();
            Logger.i("getMoreData  mStartIndex " + totalCount);
        }
        return ret;
    }

    /**
     * A positive totalCount overrides the computed count. Zero, negative or unset values defer to
     * super.
     */
    @Override
    protected int sumCount(int count, int itemCount) {
        return (totalCount != null && ((totalCount.get() > 0))) ? totalCount.get() : super.sumCount(count, itemCount);
    }

    protected abstract BaseRequest createPagedResult(List<ListEntry> resultList,
                                                              List<LaunchItemInfo> bannerList, int nextPage, int pageSize);

    /**
     * Last icon background seen by createAppInfoView. It is shared by all app rows.
     */
    protected Drawable background;

    /**
     * Clicks within 1000 ms of the last are dropped. Banner rows are tried first; only non-banner
     * rows go on to the app handling below.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        if (ClickThrottle.isTooFrequent(1000)) {
            return;
        }

        if (handleBannerClick(position)) {
            return;
        }

        if (dataItems.size() == 0) {
            return;
        }
        AbsListView listView = getListView();
        MarketBaseActivity activity = getActivity();
        if (listView instanceof ListView) {
            // List header rows are subtracted so the position indexes adapter data.
            position -= ((ListView) listView).getHeaderViewsCount();
        }
        Object obj = getItem(position);
        if (obj instanceof AppInfo) {
            if (activity == null) {
                return;
            }
            AppInfo app = (AppInfo) obj;
            app.setPosition(position);
            if (!app.isClickDisabled()) {
                OpPathLabels.appendId(getEmptyViewType());
                openAppDetails(app);
            }
            // The click is recorded even when the app's click is disabled.
            AdAnalyticsManager.getInstance().recordClicked(app);
        }
    }

    // inner launch click event
    public boolean handleBannerClick(int position) {
        // Subtracts header rows itself, so callers pass the raw list position.
        if (getListView() instanceof ListView) {
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }
        Object object = getItem(position);
        if (object instanceof LaunchItemInfo) {
            LaunchItemInfo item = (LaunchItemInfo) object;
            Logger.e("handleOnBannerItemClick");

            // The stat id and click record happen before the type switch, so they also happen for
            // unhandled types that return false.
            OpPathLabels.appendId(getSpanCount(position, 0));

            AdAnalyticsManager.getInstance().recordClicked(item);
            item.setBaseLaunchInfo(item.getBaseLaunchInfo());

            int type = getItemViewType(position);

            // Only these view types are launched here. Others return false, and onItemClick goes
            // on to handle the row.
            switch (type) {
                case 4:
                case 11:
                    BannerEntry entry = (BannerEntry) item;
                    trackManager.launch(entry.getBaseLaunchInfo(), position, getActivity(), 1, entry.getTitle());
                    break;

                case 6:
                case 29:
                case 30:
                    trackManager.launch(item.getBaseLaunchInfo(), position, getActivity(), 1, item.getTitle());
                    break;

                case 12:
                    OpPathLabels.appendId(AppBannerHolder.getTypeId((AppBannerItem) item));
                    trackManager.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
                    break;

                case 13:
                    OpPathLabels.appendId(25165839L);
                    trackManager.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
                    break;

                case 14:
                    OpPathLabels.appendId(25165835L);
                    trackManager.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
                    break;

                case 19:
                    OpPathLabels.appendId(25165844L);
                    trackManager.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
                    break;

                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches a button press on an app row by the holder's current state. Holders of other
     * types are ignored.
     */
    @Override
    public void onOpViewClick(AppItemViewHolder<?> appItemView) {
        if (appItemView instanceof AppCardHolder) {
            final AppCardHolder holder = (AppCardHolder) appItemView;
            final AppInfo info = (AppInfo) holder.getData();
            final long id = info.getId();
            switch (holder.getState()) {
                case 0:
                    info.setPosition(appItemView.getPosition());
                    // App type 2 opens a web page instead of downloading, and no stat id is
                    // appended.
                    if (info.getAppType() == 2) {
                        FeatureListAdapter.openWebPage(getActivity(), info);
                        break;
                    }
                    OpPathLabels.appendId(getSectionType(holder.getState(), appItemView.getPosition()));
                    getLoader().downloadApp(getActivity(), info);
                    break;

                case 1:
                    getLoader().pauseTaskById(id);
                    break;

                case 2:
                    getLoader().installAppInfo(info, false, false);
                    break;

                case 4:
                    getActivity().launchApp(info.getPackageName(), info.getId());

                    // With download state 3, the stored download record is cancelled on a
                    // background task, but only if one exists for this id.
                    if (info.getDownloadState() == 3) {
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
                    OpPathLabels.appendId(getSectionType(holder.getState(), appItemView.getPosition()));
                    info.setPosition(appItemView.getPosition());
                    getLoader().downloadApp(getActivity(), info);
                    break;

                case 6:
                    getLoader().startTaskById(getActivity(), id);
                    break;

                case 7:
                    getLoader().pauseTaskById(id);
                    break;

                case 8:
                    OpPathLabels.appendId(getExtraViewType(holder.getState()));
                    info.setPosition(appItemView.getPosition());
                    getLoader().startDownload(getActivity(), id);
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
     * Position is ignored here; subclasses may use it.
     */
    protected int getSectionType(int state, int position) {
        return getExtraViewType(state);
    }

    protected int getExtraViewType(int state) {
        return -1;
    }

    private void refreshItemById(long taskId) {
        updateItemProgress(taskId, null);
    }

    /**
     * A null progress comes from refreshItemById. View changes are posted through runOnUi, and an
     * index error while walking the views is logged and ends the pass.
     */
    private void updateItemProgress(final long taskId, final Integer progress) {
        try {
            final List<ItemView> views = getItemViews();
            for (int index = 0; index < views.size(); index++) {
                ItemView view = views.get(index);
                // Banner-type views are consumed here and never reach the AppCardHolder check
                // below.
                if (notifyPackageProgress(taskId, view)) {
                    continue;
                }

                if (view instanceof AppCardHolder) {
                    final AppCardHolder holder = (AppCardHolder) view;
                    final AppInfo info = (AppInfo) holder.getData();
                    if (taskId == info.getId()) {
                        getActivity().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                holder.updateState(progress);
                                CharSequence subtitle = getAppSubtitle(holder.getPosition(), info);
                                holder.setCenterInfo(subtitle);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.w(e);
        }
    }

    /**
     * Banner holders are handled by applyItemUpdate. AppBannerView rows get the task id.
     */
    protected boolean notifyPackageProgress(long id, ItemView view) {
        if (applyItemUpdate(view)) {
            return true;
        }
        if (view instanceof AppBannerView) {
            final AppBannerView childView = (AppBannerView) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    childView.refreshById(id);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same split as notifyPackageProgress, but AppBannerView rows are refreshed by package name.
     */
    protected boolean notifyPackageStatus(String packageName, ItemView view) {
        if (applyItemUpdate(view)) {
            return true;
        }
        if (view instanceof AppBannerView) {
            final AppBannerView childView = (AppBannerView) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    childView.refreshByPackage(packageName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns true for every banner holder type, even when nothing is posted, so callers skip the
     * app-row path. The order matters: BannerTitleHolder and BannerVideoHolder are matched before
     * the general BannerSingleView branch.
     */
    protected boolean applyItemUpdate(ItemView view) {
        if (view instanceof BannerTitleHolder) {
            final BannerTitleHolder holder = (BannerTitleHolder) view;
            if (holder.getData() != null && ((BannerEntry) holder.getData()).getLevel() == 1) {
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        holder.unbindView();
                    }
                });
            }
            return true;
        } else if (view instanceof BannerVideoHolder) {
            final BannerVideoHolder holder = (BannerVideoHolder) view;
            if (holder.getData() != null && ((BannerVideoInfo) holder.getData()).getLevel() == 32) {
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        holder.unbindView();
                    }
                });
            }
            return true;
        } else if (view instanceof BannerThreePicView || view instanceof BannerTitleView || view instanceof BannerItemView) {
            final BannerSingleView holder = (BannerSingleView) view;
            if (holder.getData() != null) {
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        holder.unbindView();
                    }
                });
            }
            return true;
        } else if (view instanceof BannerSingleView) {
            final BannerSingleView holder = (BannerSingleView) view;
            if (holder.getData() != null && ((BannerEntry) holder.getData()).getLevel() == 1) {
                getActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        holder.unbindView();
                    }
                });
            }
            return true;
        } else if (view instanceof ImageBannerItem) {
            // ImageBannerItem rows are consumed without any refresh.
            return true;
        } else if (view instanceof SectionHolder) {
            final SectionHolder holder = (SectionHolder) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    holder.unbindView();
                }
            });
            return true;
        } else if (view instanceof SubscribeBannerItemView) {
            final SubscribeBannerItemView holder = (SubscribeBannerItemView) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    holder.unbindView();
                }
            });
            return true;
        } else if (view instanceof SubscribeItemView) {
            final SubscribeItemView holder = (SubscribeItemView) view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    holder.unbindView();
                }
            });
            return true;
        }
        return false;
    }

    private void refreshItemsByPackage(String packageName) {
        refreshItemsByPackageId(packageName, null);
    }

    /**
     * A null package name is ignored. A null progress comes from refreshItemsByPackage.
     */
    private void refreshItemsByPackageId(final String packageName, final Integer progress) {
        if (packageName != null) {
            try {
                final List<ItemView> views = getItemViews();
                for (int index = 0; index < views.size(); index++) {
                    ItemView view = views.get(index);
                    if (notifyPackageStatus(packageName, view)) {
                        continue;
                    }

                    if (view instanceof AppCardHolder) {
                        final AppCardHolder holder = (AppCardHolder) view;
                        if (packageName.equals(((AppInfo) holder.getData()).getPackageName())) {
                            getActivity().runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    holder.updateState(progress);
                                }
                            });
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.w(e);
            }
        }
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        refreshItemById(info.getId());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int exStatus, int reason) {
        // With the wifi-only setting on, status 5 is ignored. One id refreshes that row; any other
        // count, including none, refreshes everything.
        if (SettingsManager.getInstance(getContext()).isWifiOnly() && exStatus == 5) {
            return;
        }
        if (ids.length == 1) {
            refreshItemById(ids[0]);
        } else {
            notifyChanged();
        }
    }

    @Override
    public void onProgress(long id, long transferredBytes, long totalBytes) {
        refreshItemById(id);
    }

    @Override
    public void onDownloadComplete(long id) {
        refreshItemById(id);
    }

    @Override
    public void onDownloadUpdated(long id, boolean isComplete) {
        // Completed updates are left to onDownloadComplete.
        if (!isComplete) {
            refreshItemById(id);
        }
    }

    @Override
    public void onPauseCleared(long id) {
        refreshItemById(id);
    }

    @Override
    public void onIdsChanged(long[] ids) {
        notifyChanged();
    }

    @Override
    public void onStatusCode(int status) {

    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
        refreshItemsByPackage(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isUpdate) {
        refreshItemsByPackage(packageName);
    }

    /**
     * Any status change refreshes every row.
     */
    @Override
    public void onStatus(int status, int actionName, String packageName, boolean actionFinished) {
        notifyChanged();
    }

    /**
     * App type 2 opens a web page. Everything else opens the detail screen, with data type 1 and
     * the AppInfo itself as extras.
     */
    public void openAppDetails(AppInfo info) {
        if (info.getAppType() == 2) {
            FeatureListAdapter.openWebPage(getActivity(), info);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", info);
            getActivity().startActivity(intent);
        }
    }

    private LaunchManager trackManager = LaunchManager.getInstance();

}
