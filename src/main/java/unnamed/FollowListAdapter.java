/*
 * Shows the user's followed apps as expandable rows and keeps each row in step with follow,
 * download, install and status events. The constructor registers the adapter with the AppManager
 * and with the task and state listeners of getLoader(). unregisterListeners detaches the same six,
 * so it is the way to stop callbacks. Events about one app go through refreshItemWithBadge, which
 * finds the held row whose FollowsInfo id matches and posts an update to the activity; broader
 * events call notifyChanged. Row taps toggle expansion, option clicks open details or confirm an
 * unfollow, and the op button dispatches on the row's state index; selectedAppId tracks the
 * expanded row.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFollowActivity;
import com.azyx.play.R;

import java.util.List;

public class FollowListAdapter extends FeatureListAdapter implements
        FollowItemView.OnOptionClickListener, ExpandableItemView.ItemStateListener,
        AppManager.StatusListener,
        AppManager.CheckListener, AppManager.FollowsListener,
        AppManager.InstalledPackageListener, AppDownloadManager.BatchListener,
        AppDownloadManager.TaskEventListener {
    /**
     * Same object passed to the base as context, kept with its MarketBaseActivity type for
     * resource lookups, post, cancelIgnoreUpdate and the MyFollowActivity check in onFollowSet.
     */
    private MarketBaseActivity activity;
    private AppManager appManager;
    /**
     * Id of the app whose row was last expanded, or null once that row collapses; the boxed Long
     * lets null mean no selection.
     */
    private Long selectedAppId;
    /**
     * Kept so onScrollStateChanged can ask the visible children to relayout.
     */
    private ListView listView;

    public FollowListAdapter(MarketBaseActivity context, List<?extends AppInfo> keywordInfo,
            ListView listView) {
        super(context, keywordInfo, listView);
        activity = context;
        appManager = AppManager.getInstance(context);
        this.listView = listView;
        // Registration happens at construction, so an adapter receives events from the start;
        // unregisterListeners undoes it.
        registerListeners();
    }

    @Override
    public void unregisterListeners() {
        // Removes exactly the listeners that registerListeners adds, from the same AppManager and
        // loader.
        appManager.removeFollowsListener(this);
        getLoader().removeTaskListener(this);
        appManager.removePkgListener(this);
        appManager.removeCheckListener(this);
        appManager.removeStatusListener(this);
        getLoader().removeStateListener(this);
    }

    @Override
    public void registerListeners() {
        appManager.addFollowsListenerAt(0, this);
        getLoader().addTaskListener(this);
        appManager.addPkgListener(this);
        appManager.addCheckListener(this);
        appManager.addStatusListener(this);
        getLoader().addStateListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's position counts header rows, so the header count is subtracted to get an
        // adapter index: with one header, a click at 3 becomes item 2. Clicks on headers or
        // footers fall outside 0..getCount()-1 and are ignored.
        AbsListView lv = getListView();
        if (lv instanceof ListView)
            position -= ((ListView)lv).getHeaderViewsCount();
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (view != null) {
            // The row view's tag holds its FollowItemView; toggling it expands or collapses the
            // row body.
            Object obj = view.getTag();
            if (obj instanceof FollowItemView) {
                ((FollowItemView)obj).toggle(true);
            }
        }
    }

    /**
     * Resets a possibly recycled row to this item's saved expand state without animation, then
     * fills its texts. An adapt flag of "0" means the followed version is invalid: the row shows
     * only that message in its own color, hides the options and rating, and shows the update
     * button only if the package is installed. Otherwise it shows the version name and the size
     * text, with the update button always visible.
     */
    private void bindFollowItem(int position, final FollowItemView v, final FollowsInfo item) {
        if (item.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            // 收缩
            v.collapseBodySilently(false);
        } else {
            // 展开
            v.expandBodySilently(false);
        }
        // Option 1 is shown by default; the invalid-version branch hides it again.
        v.setOptionVisible(1, true);
        FollowsInfo appinfo = item;
        v.setTitle(appinfo.getName());
        CharSequence deltaText = null;
        long delta = appinfo.getSize();
        if (appinfo.getAdaptFlag() != null && "0".equals(appinfo.getAdaptFlag())) {
            // 该版本已经无效

            // 优先显示“该版本已无效”
            // 扭曲成没有更新的样子
            v.setBottomText(activity.getResourceString(
                    R.string.favorites_is_not_adaptive));
            v.setBottomInfoColor(activity.getResourceColor(R.color.no_adaptive));
            v.hideOptionLayouts();
            v.setOptionVisible(1, false);
            v.setRatingVisible(false);
            if (appManager.hasInstalled(appinfo.getPackageName())) {
                v.setUpdateButtonVisible(true);
            } else {
                v.setUpdateButtonVisible(false);
            }
        } else {
            // 需要更新
            String lowerVersionName =
                    getActivity().getResourceString(
                            R.string.version)
                            + appinfo.getVersionName();
            // A size of -1 means the size is not known yet, so a placeholder is shown instead of a
            // computed delta.
            if (delta == -1) {
                deltaText =
                        getActivity().getResourceString(R.string.calculating_size);
            } else {
                deltaText = AppManager.getDeltaText(true, getActivity(),
                        appinfo.getSize(), appinfo.getId(),
                        appinfo.getPackageName(), true);
            }

            v.setRatingVisible(false);
            v.setBottomInfoColor(activity.getResourceColor(R.color.item_content));
            v.setBottomText(deltaText);
            v.setCenterInfo(lowerVersionName);

            // 只要有更新就显示更新, 不论任务状态.
            v.setUpdateButtonVisible(true);
        }
    }

    /**
     * Returns null for any item that is not a FollowsInfo. A recycled FollowItemView is rebound to
     * the new data; a new one is created and wired to this adapter for item state, download state
     * and option clicks, so the listeners are set only once per view. Position and binding run in
     * both cases.
     */
    @Override
    protected ItemView createItem(int position, ItemView v) {
        Object obj = getItem(position);
        FollowsInfo item = null;
        if (obj instanceof FollowsInfo) {
            item = (FollowsInfo)obj;
        } else {
            return null;
        }
        FollowItemView children = null;
        if (v instanceof FollowItemView) {
            children = (FollowItemView)v;
            children.setFollowInfo(item);
        } else {
            children = new FollowItemView(getActivity(), this, item);
            children.setItemStateListener(this);
            children.setStateListener(this);
            children.setOptionListener(this);
        }
        children.setPosition(position);
        bindFollowItem(position, children, item);
        return children;
    }

    @Override
    public void onOptionClick(int option, FollowItemView view) {
        // Option 0 unfollows after confirmation; option 1 opens a web page for link type 2 and the
        // details screen otherwise; other options do nothing.
        FollowsInfo followItem = (FollowsInfo)view.getData();
        switch (option) {
            case 0:
                // 取消关注, 先弹出确认框
                OpPathLabels.appendId(12582914L);
                getActivity().showConfirmDialog(R.string.app_follow_cancel,
                        R.string.app_follow_cancel_msg, R.string.ok,
                        new CancelFollowListener(followItem, getActivity()), null, null);
                break;
            case 1:
                // Link type 2 items open as a web page and skip the details path id.
                if (followItem.getLinkType() == 2) {
                    openWebPage(getActivity(), followItem);
                    break;
                }
                OpPathLabels.appendId(12582915L);
                // A new AppInfo carries only the fields copied below, plus the row position, and
                // is passed as EXTRA_DATA with data type 2.
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                AppInfo detail = new AppInfo();
                detail.setId(followItem.getId());
                detail.setPackageName(followItem.getPackageName());
                detail.setName(followItem.getName());
                detail.setIconUrl(followItem.getIconUrl());
                detail.setLargeIconUrl(followItem.getLargeIconUrl());
                detail.setVersionName(followItem.getVersionName());
                detail.setVersionCode(followItem.getVersionCode());
                detail.setSize(followItem.getSize());
                detail.setSource(followItem.getSource());
                detail.setPosition(view.getPosition());
                intent.putExtra("EXTRA_DATA", detail);
                // A failed start is logged and leaves the list as it was.
                try {
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every error code counts as an error for this list.
     */
    @Override
    protected boolean isErrorCode(int errorCode) {
        return true;
    }

    /**
     * No center info from the base hook; bindFollowItem sets the version text itself.
     */
    @Override
    protected CharSequence getItemCenterInfo(int position, AppInfo item) {
        return null;
    }

    // 外层的刷新方法.
    private void refreshItem(long appId) {
        refreshItemWithBadge(appId, null);
    }

    /**
     * Walks the held item views and, for each FollowItemView whose data id equals appId, posts an
     * update of its state with badgeId (null from refreshItem) and of its bottom text. The
     * invalid-version rule is the same as in bindFollowItem, so a refreshed row keeps its invalid
     * message. Each matching row is updated, not just the first. An IndexOutOfBoundsException
     * during the walk is logged and ends the refresh.
     */
    private void refreshItemWithBadge(final long appId, final Integer badgeId) {
        try {
            // 这个地方数组容易越界
            List<ItemView> items = getItemViews();
            for (int i = 0; i < items.size(); i++) {
                ItemView itemv = items.get(i);
                if (itemv instanceof FollowItemView) {
                    final FollowItemView itemView = (FollowItemView)itemv;
                    final FollowsInfo followInfo = (FollowsInfo)itemView.getData();
                    // 只有满足条件的才刷新
                    if (appId == followInfo.getId()) {
                        // The update is queued on the activity with post and runs later, using the
                        // row and data captured as finals.
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {

                                itemView.updateState(badgeId);
                                if (followInfo.getAdaptFlag() != null
                                        && "0".equals(followInfo.getAdaptFlag())) {
                                    itemView.setBottomText(activity.getResourceString(
                                                    R.string.favorites_is_not_adaptive));
                                    itemView.setBottomInfoColor(activity.getResourceColor(R.color.no_adaptive));
                                } else {
                                    CharSequence deltaText = AppManager.getDeltaText(true, getActivity(),
                                            followInfo.getSize(), followInfo.getId(),
                                            followInfo.getPackageName(), true);
                                    itemView.setBottomText(deltaText);
                                    itemView.setBottomInfoColor(activity.getResourceColor(R.color.item_content));
                                }
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    /**
     * A reset of the follows needs no action here; the list keeps its items.
     */
    @Override
    public void onFollowsReset() {

    }

    @Override
    public void onFollowChanged(boolean isAddingNow, boolean isLocal, FollowsInfo app,
            MarketBaseActivity context) {
        // Only additions are handled: an app already in the list, by contains, is not added twice.
        // Removals arrive through onFollowSet.
        if (isAddingNow) {
            if (!getItems().contains(app)) {
                getItems().add(app);
                notifyChanged();
            }
        }
    }

    @Override
    public void onFollowSet(boolean removed, FollowsInfo app) {
        // Acts only when the activity is a MyFollowActivity. If a removal empties the list,
        // initViews is posted to the activity; otherwise the adapter notifies.
        if (activity instanceof MyFollowActivity) {
            if (removed) {
                getItems().remove(app);
                if (getItems().size() <= 0) {
                    activity.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MyFollowActivity)activity).initViews();
                        }
                    });
                } else {
                    notifyChanged();
                }
            }
        }
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        long appId = info.getAppId();
        refreshItem(appId);
    }

    @Override
    public void onProgress(long appId, long currentBytes, long totalBytes) {
        // Byte counts are only logged; the row refresh reads its own state.
        Logger.debug("updated, currentBytes = " + currentBytes);
        refreshItem(appId);
    }

    @Override
    public void onIdsChanged(long[] ids) {
        // Any change to the id set redraws the whole list.
        notifyChanged();
    }

    @Override
    public void onIdsStateChanged(long[] ids, int newState, int oldState) {
        Logger.debug("state updated, new state = " + newState);
        // With silent install on, moves into state 5 are ignored. Every other change refreshes one
        // row for a single id, else the whole list: silent install off, ids {42}, newState 5 gives
        // refreshItem(42).
        if (!SettingsManager.getInstance(getContext())
                .isSilentInstallEnabled() || newState != 5) {
            if (ids.length == 1) {
                refreshItem(ids[0]);
            } else {
                notifyChanged();
            }
        }
    }

    @Override
    public void onPauseCleared(long appId) {
        refreshItem(appId);
    }

    @Override
    public void onDownloadComplete(long appId) {
        refreshItem(appId);
    }

    @Override
    public void onDownloadUpdated(long appId, boolean save) {

        // Updates flagged save do not refresh the row.
        if (!save)
            refreshItem(appId);
    }

    @Override
    public void onStatus(int oldState, int newState, String statedDetails,
            boolean needShowTips) {
        // Any status change redraws the whole list.
        notifyChanged();
    }

    @Override
    public void onStatusCode(int statusCode) {
    }

    /**
     * First fills an empty change log from the AppManager's update info for the package, if there
     * is any. Then it acts on the row's state index: 0 downloads, or opens a web page for link
     * type 2; 5 downloads and 8 starts the download, both after recording a path id; 1 and 7
     * pause; 6 calls startTaskById; 2 installs; 9 calls isTaskInstalled; 4 and 11 cancel an
     * ignored update. Other indexes do nothing.
     */
    @Override
    public void onOpViewClick(AppItemViewHolder<?> v) {
        if (v instanceof FollowItemView) {
            FollowItemView item = (FollowItemView)v;
            FollowsInfo followItem = (FollowsInfo)item.getData();
            AppUpdateInfo info = appManager.getUpdateByPackage(followItem
                    .getPackageName());
            // 如果信息为空, 就设置个看看.
            if (StringUtils2.isEmpty(followItem.getChangeLog())
                    && info != null) {
                followItem.setChangeLog(info.getChangeLog());
            }
            switch (item.getStateIndex()) {
            case 0:
                // The row position is stored on the model before it is passed to the loader.
                followItem.setPosition(v.getPosition());
                if (followItem.getLinkType() == 2) {
                    openWebPage(getActivity(), followItem);
                } else {
                    OpPathLabels.appendId(9437185L);
                    getLoader().downloadApp(getActivity(), followItem);
                }
                break;
            case 5:
                OpPathLabels.appendId(getExtraViewType(item.getStateIndex()));
                followItem.setPosition(v.getPosition());
                getLoader().downloadApp(getActivity(), followItem);
                break;
            case 1:
            case 7:
                getLoader().pauseTaskById(followItem.getId());
                break;
            case 6:
                getLoader().startTaskById(getActivity(), followItem.getId());
                break;
            case 2:
                getLoader().installTask(followItem.getId(), false, false);
                break;
            case 9:
                getLoader().isTaskInstalled(followItem.getId());
                break;
            case 4:
            case 11:
                activity.cancelIgnoreUpdate(followItem.getPackageName(),
                        followItem.getId());
                break;
            case 8:
                OpPathLabels.appendId(getExtraViewType(item.getStateIndex()));
                followItem.setPosition(v.getPosition());
                getLoader().startDownload(activity, followItem.getId());
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected BaseRequest loadData(List<AppInfo> exists,
            List<LaunchItemInfo> banners, int nextPageIndex, int pageSize) {
        // Delegates to createAppDataSource, which returns null here.
        return createAppDataSource(exists, banners, nextPageIndex, pageSize);
    }

    protected AppBannerParser createAppDataSource(List<AppInfo> exists,
            List<LaunchItemInfo> banners, int nextPageIndex, int pageSize) {
        return null;
    }

    @Override
    public boolean canLoadMore() {
        // 追踪列表没有分页
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // 非快速滑动时重新布局可见的子项
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            for (int i = listView.getChildCount() - 1; i >= 0; i--) {
                listView.getChildAt(i).requestLayout();
            }
        }

    }

    @Override
    public void onStateChanged(boolean b) {
        // 数据已经改变
        notifyChanged();
    }

    @Override
    public void onExpanded(ExpandableItemView<?> item) {
        if (item instanceof FollowItemView) {
            // Scrolls using the previously selected id, then records this row's id as the new
            // selection.
            item.scrollIntoViewForKey(selectedAppId);
            FollowsInfo appItem = (FollowsInfo)((FollowItemView)item).getData();
            selectedAppId = appItem.getId();
        }
    }

    @Override
    public void onCollapsed(ExpandableItemView<?> item) {
        if (item instanceof FollowItemView) {
            if (selectedAppId != null) {
                FollowsInfo appItem = (FollowsInfo)((FollowItemView)item)
                        .getData();
                // Clears the selection only when the collapsing row is the selected one; the Long
                // is unboxed for the compare.
                if (appItem.getId() == selectedAppId) {
                    selectedAppId = null;
                }
            }
        }
    }

    /**
     * Runs only when the unfollow dialog is confirmed. The activity argument is not stored; the
     * removal uses the adapter's activity and the current path.
     */
    class CancelFollowListener implements DialogInterface.OnClickListener {
        private FollowsInfo info;

        public CancelFollowListener(FollowsInfo info, MarketBaseActivity activity) {
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            appManager.removeFollowAsync(info, true,
                    getActivity(), OpPathLabels.getPath());
        }
    }
}
