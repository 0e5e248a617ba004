/*
 * Displays pending app updates as a sectioned list with three groups. The primary group holds
 * packages found in the activity's recent-update map, the secondary group holds the rest, and the
 * ignored group shows only as a header that opens the ignore screen. Rows are bound from each
 * AppUpdateInfo, the installed app's version and its download task's state, and row buttons drive
 * the download and task managers. Registered listeners route task and status events back, either
 * refreshing matching rows by task id or rebuilding all sections through refreshList. setLists
 * must run before resumeDownloads, onAction or the restore action, because those read and modify
 * the three shared lists.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppIgnoreActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own row, header, pinned-header, app-status and download listener, so every callback
 * lands in this one object and shares the lists, sections and selection state below.
 */
public class AppUpdateAdapter extends SectionListAdapter<AppUpdateInfo, UpdateSection, Void>
        implements
        ExpandableItemView.ItemStateListener
        , UpdateItemView.ActionListener
        , OverlayListView.PinnedHeaderClickListener
        , AppManager.StatusListener
        , AppDownloadManager.BatchListener
        , AppDownloadManager.TaskEventListener {
    /**
     * Active update rows edited in place by the ignore and restore actions, which move entries
     * between these lists and ignoredUpdates; after setLists none of the three is null.
     */
    public List<AppUpdateInfo> primaryUpdates;
    public List<AppUpdateInfo> secondaryUpdates;
    private List<AppUpdateInfo> ignoredUpdates;
    private View pinnedHeaderView;
    /**
     * Index of the currently selected list row; -1 matches AdapterView.INVALID_POSITION and means
     * nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * Package of the row most recently expanded; cleared only when that same row collapses.
     */
    private String selectedPackage;
    private AppUpdateActivity updateActivity;

    public AppUpdateAdapter(AppUpdateActivity activity,
                            List<UpdateSection> sections,
                            ListView listView) {
        super(activity, sections, listView);
        this.updateActivity = activity;
        // Auto-loading is off and canLoadMore returns false, so the list shows exactly the
        // sections it is given and never pages.
        setAutoLoadEnabled(false);
        if (listView instanceof OverlayListView) {
            ((OverlayListView) listView).setOnPinnedHeaderClickListenerWithEvent(this);
        }
    }

    @Override
    public void registerListeners() {
        // The same three registrations are removed in unregisterListeners; keep both methods in
        // step or events will reach a detached adapter.
        getTaskManager().addTaskListener(this);
        getTaskManager().addStateListener(this);
        getAppManager().addStatusListener(this);
    }

    @Override
    public void unregisterListeners() {
        getTaskManager().removeTaskListener(this);
        getTaskManager().removeStateListener(this);
        getAppManager().removeStatusListener(this);
    }

    /**
     * Sorts every update into install or download by its task. No task, or a status other than 5,
     * means download; status 5 with its file on disk means install; status 5 without the file is
     * re-downloaded only when shouldDownload is true, otherwise skipped. Example: A has no task, B
     * is status 5 with its file, C is status 5 without it and shouldDownload is false, giving
     * needDownload [A] and finished [B].
     */
    public void resumeDownloads(final boolean shouldDownload) {
        List<AppUpdateInfo> appInfoList = new ArrayList<AppUpdateInfo>();
        // Secondary entries go before primary ones, so downloads are requested in that order; both
        // lists must be non-null.
        appInfoList.addAll(secondaryUpdates);
        appInfoList.addAll(primaryUpdates);
        List<AppUpdateInfo> finished = new ArrayList<>();
        List<AppInfo> needDownload = new ArrayList<>();
        // The path is read once so that reset tasks and new downloads all receive the same value.
        final String downloadPath = OpPathLabels.getPath();
        for (int position = 0; position < appInfoList.size(); position++) {
            AppUpdateInfo app = appInfoList.get(position);
            if (app == null) continue;

            DownloadInfo downloadInfo = AppDownloadManager.getInstance(getActivity()).getDownloadInfo(app.getTaskId());
            // task不存在
            if (downloadInfo == null) {
                needDownload.add(app);
                continue;
            }

            if (downloadInfo.getStatus() == 5) {
                if (FileUtils.exists(downloadInfo.getSavePath())) {
                    finished.add(app);
                } else if (shouldDownload) {
                    // file不存在，同时要下载
                    downloadInfo.setSavePath(downloadPath);
                    downloadInfo.setTempPath(null);
                    needDownload.add(app);
                }
            } else {
                needDownload.add(app);
            }
        }
        if (needDownload != null && needDownload.size() > 0) {
            List<AppInfo> detailTempList = new ArrayList<>();
            detailTempList.addAll(needDownload);
            // The copy holds the same AppInfo objects, so this writes the save path onto the apps
            // themselves.
            for (AppInfo info : detailTempList) {
                info.setSavePath(downloadPath);
            }
            AppDownloadManager.getInstance(getActivity()).downloadAppListWithOption(getActivity(),
                    detailTempList, new AppDownloadManager.AppIdCallback() {
                        @Override
                        public void onCallback(long downloadId) {
                            // Each callback with a download id asks AppManager to show the next
                            // pending entry.
                            AppManager.getInstance(AppUpdateAdapter.this.context).showNextPending();
                        }
                    }, true);
        }
        // Runs even when nothing is finished; the background step then works on an empty id list.
        applySections(finished);
    }

    /**
     * Before installing, and only when the op path is enabled, the task matched by package and
     * version code gets the current path as its save path and is written to DownloadDatabase. The
     * install of all finished task ids is then submitted to TaskRunner.
     */
    private void applySections(List<AppUpdateInfo> finished) {

        if (MarketApplication.getInstance().isOpPathEnabled()) {
            for (int position = 0; position < finished.size(); position++) {
                AppUpdateInfo app = finished.get(position);
                DownloadInfo downloadInfo = AppDownloadManager.getInstance(updateActivity)
                        .findByPackageVersion(app.getPackageName(), app.getVersionCode());
                if(downloadInfo != null) {
                    downloadInfo.setSavePath(OpPathLabels.getPath());
                    DownloadDatabase.getInstance(updateActivity).update(downloadInfo);
                }
            }
        }

        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                // Task ids are collected inside the task in the same order as finished, and the
                // whole batch is passed to installSelected in one call.
                ArrayList<Long> updataList = new ArrayList<Long>();
                for (int position = 0; position < finished.size(); position++) {
                    AppUpdateInfo app = finished.get(position);
                    updataList.add(app.getTaskId());
                }
                AppDownloadManager.getInstance(getActivity()).installSelected(getActivity(), updataList, true);
            }
        });
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    protected boolean isResultOk(int what) {
        return true;
    }

    /**
     * Binds one row. The info line reads "old version name - new version name". When both names are
     * equal, "_" and the version code are appended, e.g. "2.1 - 2.1_120". The line is empty when the
     * package name is empty, the app is not installed, or the installed version name is empty.
     */
    private void bindUpdateItem(int position, UpdateItemView updateItem, AppUpdateInfo data) {

        if (data.getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
            updateItem.collapseDesc(true, false);
        } else {
            updateItem.expandDesc(false, false);
        }

        updateItem.setTitle((CharSequence) data.getTitle());

        StringBuilder sb = new StringBuilder();
        if (!StringUtils2.isEmpty(data.getPackageName())) {
            InstalledAppInfo oldAppInfo = AppManager
                    .getInstance((Context) getActivity()).getInstalled(data.getPackageName());
            if (oldAppInfo == null || StringUtils2.isEmpty(oldAppInfo.getVersionName())) {
                updateItem.setCenterInfo("");
            } else {

                sb.append(oldAppInfo.getVersionName());
                sb.append(" - ");
                sb.append(data.getVersionName());
                if (oldAppInfo.getVersionName().equals(data.getVersionName())) {
                    sb.append("_");
                    sb.append(data.getVersionCode());
                }
                updateItem.setCenterInfo(sb.toString());
            }
        } else {
            updateItem.setCenterInfo("");
        }

        updateItem.setItemStateListener(this);
        updateItem.setStateListener(this);
        updateItem.setActionListener(this);

        // A missing description is replaced with a placeholder and stored back on data, so later
        // binds see a non-empty value.
        if (StringUtils2.isEmpty(data.getDescription())) {
            data.setDescription(updateActivity.getString(R.string.update_description_none));
        }
        updateItem.setDescription(data.getDescription());
        updateItem.setTitle(updateActivity.getString(R.string.app_update_at, data.getUpdateTime()));
        DownloadInfo downloadInfo = AppDownloadManager.getInstance(updateActivity).getDownloadInfo(data.getTaskId());
        // A finished task (status 5) with a ready patch uses the detailed update text, which also
        // takes the version code; every other case uses the delta text.
        if (downloadInfo != null && downloadInfo.getStatus() == 5 && downloadInfo.isPatchReady()) {
            updateItem.setBottomText(AppManager.getUpdateTextDetail(getActivity(),
                    data.getAppSize(), data.getTaskId(), data.getPackageName(),
                    data.getVersionCode(), true));
        } else {
            updateItem.setBottomText(AppManager.getDeltaText(true, getActivity(),
                    data.getAppSize(), data.getTaskId(), data.getPackageName(),
                    true));
        }
    }

    /**
     * Rows keep their UpdateItemView as the view tag; clicks on views with any other tag, such as
     * headers, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof UpdateItemView) {
                openAppDetails((UpdateItemView) tag);
            }
        }
    }

    /**
     * Steps the selection over the pinned header. Direction is worked out before selectedPosition
     * is overwritten; for example, moving from 3 to 4 gives down = true. Landing on the pinned
     * header while moving down jumps to the first row after the list's header views. Moving up
     * clears the selection and passes focus to the view above the list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Re-selecting the same position is forwarded to super here, before the usual handling
        // below.
        if (position == (selectedPosition)) {
            super.onItemSelected(parent, view, selectedPosition, id);
        }
        boolean down = (position > selectedPosition);
        selectedPosition = position;
        if (getListView() instanceof OverlayListView) {
            OverlayListView listView = (OverlayListView) getListView();
            if (view == pinnedHeaderView) {
                if (down) {
                    selectedPosition = listView.getHeaderViewsCount();
                    getListView().setSelection(selectedPosition);
                } else {
                    View v = getListView().focusSearch(View.FOCUS_UP);
                    selectedPosition = AdapterView.INVALID_POSITION;
                    if (v != null) {
                        v.requestFocus();
                    }
                }
            } else {
                super.onItemSelected(parent, view, position, id);
            }
        } else {
            super.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selectedPosition = AdapterView.INVALID_POSITION;
        super.onNothingSelected(parent);
    }

    /**
     * Handles row actions: 0 ignore, 1 uninstall, 2 install, 3 and 4 confirm then remove the task
     * (with a cancel or delete message), 5 open details. For ignore, the app leaves both active
     * lists and is added once at the end of ignoredUpdates. Sections are rebuilt, the title count
     * is set to primary plus secondary size, a toast is shown, and the ignore is saved on
     * TaskRunner.
     */
    @Override
    public void onAction(int action, final UpdateItemView updateItem) {
        final AppUpdateInfo app = (AppUpdateInfo) updateItem.getData();
        switch (action) {
            case 0:
                final AppUpdateInfo ignoredApp = (AppUpdateInfo) updateItem.getData();
                ignoredApp.setExpandState(null);
                if (secondaryUpdates != null) {
                    secondaryUpdates.remove(ignoredApp);
                }
                if (primaryUpdates != null) {
                    primaryUpdates.remove(ignoredApp);
                }
                // Removing before adding keeps a single copy of the app even if it was already in
                // the ignored list; ignoredUpdates has no null check, so setLists must have run.
                ignoredUpdates.remove(ignoredApp);
                ignoredUpdates.add(ignoredApp);
                ignoredApp.setIgnored(true);
                sections = updateActivity.buildSections(primaryUpdates, secondaryUpdates, ignoredUpdates);
                int size = (primaryUpdates == null ? 0 : primaryUpdates.size())
                        + (secondaryUpdates == null ? 0 : secondaryUpdates.size());
                updateActivity.setTitleCount(size);
                // The sections field is replaced directly rather than through setSections, so this
                // notify is what makes the list redraw.
                getActivity().notifyAdapter(this);
                updateActivity.showToast(updateActivity.getStringById(R.string.toast_ignore_success), Toast.LENGTH_SHORT);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AppUpdateInfo> apps = new ArrayList<AppUpdateInfo>();
                        apps.add(ignoredApp);
                        AppManager.getInstance((Context) getActivity()).ignoreUpdates(apps);
                    }
                });
                break;
            case 1:
                getTaskManager().uninstallPackage(getActivity(), app.getPackageName());
                break;
            case 2:
                getActivity().installPackage(app.getPackageName(), app.getTaskId());
                break;
            case 3:
                // Only the OK button removes the task; the cancel button has no listener and just
                // closes the dialog.
                getActivity().showConfirmDialog(null, R.string.dlg_msg_cancel_download, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUpdateInfo data = app;
                        AppDownloadManager.getInstance(getActivity()).removeTaskById(data.getTaskId());
                    }
                }, R.string.cancel, null);
                break;
            case 4:
                getActivity().showConfirmDialog(null, R.string.dlg_msg_delete_download, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUpdateInfo data = app;
                        AppDownloadManager.getInstance(getActivity()).removeTaskById(data.getTaskId());
                    }
                }, R.string.cancel, null);
                break;
            case 5:
                openAppDetails(updateItem);
                break;
            default:
                break;
        }
    }

    /**
     * Appends a fixed id to OpPathLabels, then opens type 2 apps as a web page and every other
     * type in AppDetailsActivity. The row position is stored on the info before it is converted,
     * so the detail screen receives it in EXTRA_DATA.
     */
    private void openAppDetails(final UpdateItemView updateItem) {
        OpPathLabels.appendId(7602189L);
        AppUpdateInfo info = (AppUpdateInfo) updateItem.getData();
        if (info.getType() == 2) {
            FeatureListAdapter.openWebPage(getActivity(), toAppInfo(info));
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            info.setPosition(updateItem.getPosition());
            intent.putExtra("EXTRA_DATA", toAppInfo(info));
            intent.putExtra("EXTRA_DATA_TYPE", 2);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Copies the update's fields into a new AppInfo for the detail and download screens; the task
     * id becomes the download id. The object is logged before and after conversion.
     */
    public AppInfo toAppInfo(AppUpdateInfo info) {
        Logger.debug("getAppInfo AppUpdateInfo " + info);
        AppInfo app = new AppInfo();
        app.setId(info.getAppId());
        app.setTitle(info.getTitle());
        app.setSize(info.getAppSize());
        app.setPackageName(info.getPackageName());
        app.setMinSdk(info.getMinSdk());
        app.setVersionName(info.getVersionName());
        app.setDownloadSize(info.getDownloadSize());
        app.setFileSize(info.getFileSize());
        app.setSignature(info.getSignature());
        app.setVersionCode(info.getVersionCode());
        app.setCategory(info.getCategory());
        app.setRatingCount(info.getRatingCount());
        app.setRating(info.getRating());
        app.setType(info.getType());
        app.setSubType(info.getSubType());
        app.setExtra1(info.getExtra1());
        app.setExtra2(info.getExtra2());
        app.setDownloadId(info.getTaskId());
        app.setPrice(info.getPrice());
        app.setDeveloper(info.getDeveloper());
        app.setStars(info.getStars());
        app.setDownloads(info.getDownloads());
        app.setSize(info.getAppSize());
        app.setTags(info.getTags());
        Logger.debug("getAppInfo AppInfo " + app);
        return app;
    }

    /**
     * Dispatches a row button by the row's current state code. 0 and 5 start a download, or for
     * type 2 open a web page (5 downloads type 2 only when auto-install is on, after setting state
     * 7). 1 and 7 pause, 6 starts, and 8 and 12 call startDownload. 2 adjusts the matching task's
     * save path and then installs. 11 restores an ignored app.
     */
    @Override
    public void onOpViewClick(final AppItemViewHolder<?> holder) {
        if (holder instanceof UpdateItemView) {
            UpdateItemView updateItem = (UpdateItemView) holder;
            final AppUpdateInfo app = (AppUpdateInfo) updateItem.getData();
            long taskId = app.getTaskId();
            switch (updateItem.getCurrentState()) {
                case 0:
                    app.setPosition(holder.getPosition());
                    if (app.getType() == 2) {
                        FeatureListAdapter.openWebPage(getActivity(), toAppInfo(app));
                    } else {
                        getTaskManager().downloadApp(getActivity(), app);
                    }
                    break;
                case 1:
                    getTaskManager().pauseTaskById(taskId);
                    break;
                case 2:
                    DownloadInfo downloadInfo = AppDownloadManager.getInstance(updateActivity).
                            findByPackageVersion(app.getPackageName(), app.getVersionCode());
                    if (downloadInfo != null) {
                        // With the op path enabled, the task gets the current path, which is also
                        // written to the database. Otherwise the path gets a suffix picked by
                        // whether the update flag ordinal is 1.
                        if (MarketApplication.getInstance().isOpPathEnabled()) {
                            OpPathLabels.appendId(7602184L);
                            downloadInfo.setSavePath(OpPathLabels.getPath());
                            DownloadDatabase.getInstance(updateActivity).update(downloadInfo);
                        } else {
                            if (app.getUpdateFlag().ordinal() == 1) {
                                downloadInfo.setSavePath(OpPathLabels.getPath() + ",7602187");
                            } else {
                                downloadInfo.setSavePath(OpPathLabels.getPath() + ",7602188");
                            }
                        }
                    }
                    getTaskManager().installTask(taskId, false, false);
                    break;
                case 5:
                    if (app.getUpdateFlag().ordinal() == 1) {
                        OpPathLabels.appendId(7602186L);
                    } else {
                        OpPathLabels.appendId(7602177L);
                    }
                    app.setPosition(holder.getPosition());
                    if (app.getType() == 2) {
                        app.setState(7);
                        if (app.isAutoInstall()) {
                            getTaskManager().downloadApp(getActivity(), app);
                        } else {
                            FeatureListAdapter.openWebPage(getActivity(), toAppInfo(app));
                        }
                    } else {
                        getTaskManager().downloadApp(getActivity(), app);
                    }
                    break;
                case 6:
                    getTaskManager().startTaskById(getActivity(), taskId);
                    break;
                case 7:
                    getTaskManager().pauseTaskById(taskId);
                    break;
                case 8:
                    OpPathLabels.appendId(7602178L);
                    getTaskManager().startDownload(getActivity(), taskId);
                    break;
                case 9:
                    getTaskManager().isTaskInstalled(taskId);
                    break;
                case 11:
                    // Restore is the reverse of ignore: the app goes collapsed to the end of
                    // secondaryUpdates, removed first so it appears only once, and leaves
                    // ignoredUpdates. Sections and the title count are rebuilt the same way as in
                    // onAction.
                    app.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
                    secondaryUpdates.remove(app);
                    secondaryUpdates.add(app);
                    app.setIgnored(false);
                    ignoredUpdates.remove(app);
                    sections = updateActivity.buildSections(primaryUpdates, secondaryUpdates, ignoredUpdates);
                    int size = (primaryUpdates == null ? 0 : primaryUpdates.size())
                            + (secondaryUpdates == null ? 0 : secondaryUpdates.size());
                    updateActivity.setTitleCount(size);
                    getActivity().notifyAdapter(this);
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<AppUpdateInfo> apps = new ArrayList<AppUpdateInfo>();
                            apps.add(app);
                            AppManager.getInstance((Context) getActivity()).ignoreUpdates(apps);
                        }
                    });
                    break;
                case 12:
                    getTaskManager().startDownload(getActivity(), taskId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Remembers the expanded row's package and scrolls that row into view by this key.
     */
    @Override
    public void onExpanded(ExpandableItemView<?> holder) {
        if (holder instanceof UpdateItemView) {
            AppUpdateInfo app = (AppUpdateInfo) ((UpdateItemView) holder).getData();
            selectedPackage = app.getPackageName();
            holder.scrollIntoViewForKey(selectedPackage);
        }
    }

    /**
     * Collapsing a different row leaves the remembered package alone; only the matching row clears
     * it.
     */
    @Override
    public void onCollapsed(ExpandableItemView<?> holder) {
        if (holder instanceof UpdateItemView) {
            AppUpdateInfo app = (AppUpdateInfo) ((UpdateItemView) holder).getData();
            if (selectedPackage != null && app.getPackageName().equals(selectedPackage)) {
                selectedPackage = null;
            }
        }
    }

    /**
     * Replaces any null list with an empty one so the ignore, restore and resume paths can call
     * add, remove and size without null checks.
     */
    private void isFirstItemSpecial() {
        if (primaryUpdates == null) {
            primaryUpdates = new ArrayList<AppUpdateInfo>();
        }
        if (secondaryUpdates == null) {
            secondaryUpdates = new ArrayList<AppUpdateInfo>();
        }
        if (ignoredUpdates == null) {
            ignoredUpdates = new ArrayList<AppUpdateInfo>();
        }
    }

    /**
     * Rebuilds sections from fresh AppManager data, not from the primary and secondary fields.
     * Each update whose package is in the recent map gets its count and moves from updateList to
     * recentList. The index steps back after each removal so the element shifted into slot i is
     * still checked. Example: for [A, B, C] with A and B recent, A is removed and i returns to 0,
     * then B is removed, and C stays.
     */
    @Override
    public void refreshList() {
        List<AppUpdateInfo> recentList = new ArrayList<AppUpdateInfo>();
        final List<AppUpdateInfo> updateList = getAppManager().getUpdates(true);
        final List<AppUpdateInfo> ignoredList = getAppManager().getUpdatableList();
        final HashMap<String, Integer> recentUpdateDetail = updateActivity.getRecentUpdateMap();

        if (updateList != null) {
            for (int i = 0; i < updateList.size(); i++) {
                AppUpdateInfo ss = updateList.get(i);
                if (recentUpdateDetail != null && recentUpdateDetail.containsKey(ss.getPackageName())) {
                    ss.setRecentCount(recentUpdateDetail.get(ss.getPackageName()));
                    recentList.add(ss);
                    // updateList is changed in place, so getUpdates must return a mutable list.
                    updateList.remove(i);
                    --i;
                }
            }
        }

        setSections(updateActivity.buildSections(recentList, updateList, ignoredList));

        // The header text is updated through the activity's post, after the sections have been
        // set.
        updateActivity.post(new Runnable() {
            @Override
            public void run() {
                updateActivity.updateHeaderText(recentList, updateList, ignoredList);
            }
        });
    }

    /**
     * Takes the caller's lists as they are (not copied), so later ignore and restore edits change
     * them too; nulls become empty lists.
     */
    public void setLists(List<AppUpdateInfo> primary, List<AppUpdateInfo> secondary, List<AppUpdateInfo> ignored) {
        primaryUpdates = primary;
        secondaryUpdates = secondary;
        ignoredUpdates = ignored;
        isFirstItemSpecial();
    }

    /**
     * Finds every held row whose task id matches and posts its state update through the activity.
     * An index error during the scan is logged instead of thrown.
     */
    @Override
    protected void refreshItemById(final long taskId, final Integer status) {
        try {
            List<ItemView> itemViews = getItemViews();
            for (int i = 0; i < itemViews.size(); i++) {
                ItemView itemView = itemViews.get(i);
                if (itemView instanceof UpdateItemView) {
                    final UpdateItemView row = (UpdateItemView) itemView;
                    long itemTaskId = ((AppUpdateInfo) row.getData()).getTaskId();
                    if (taskId == itemTaskId) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                row.updateDownloadState(status);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    @Override
    protected void refreshItemByPackage(String pack, final Integer status) {
        if (pack != null) {
            try {
                List<ItemView> itemViews = getItemViews();
                for (int i = 0; i < itemViews.size(); i++) {
                    ItemView itemView = itemViews.get(i);
                    if (itemView instanceof UpdateItemView) {
                        final UpdateItemView row = (UpdateItemView) itemView;
                        String itemPack = ((AppUpdateInfo) row.getData()).getPackageName();
                        if (pack.equals(itemPack)) {
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    row.updateDownloadState(status);
                                }
                            });
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Single-task events (info, progress, completion, pause cleared) refresh one row by id, while
     * batch id or state changes and app status events rebuild the whole list.
     */
    @Override
    public void onInfoChanged(DownloadInfo info) {
        refreshById(info.getId());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int state, int changeOfState) {
        refreshList();
    }

    @Override
    public void onProgress(long taskId, long total, long current) {
        refreshById(taskId);
    }

    @Override
    public void onIdsChanged(long[] ids) {
        refreshList();
    }

    @Override
    public void onDownloadComplete(long taskId) {
        refreshById(taskId);
    }

    /**
     * Per-task updates refresh their row; updates that are part of an update-all run are skipped
     * here.
     */
    @Override
    public void onDownloadUpdated(long taskId, boolean isUpdateAll) {
        if (!isUpdateAll) {
            refreshById(taskId);
        }
    }

    @Override
    public void onPauseCleared(long taskId) {
        refreshById(taskId);
    }

    @Override
    public void onStatus(int currentTotalCount, int installedCount, String packageName, boolean successStatus) {
        refreshList();
    }

    @Override
    public void onStatusCode(int statusCode) {
        refreshList();
    }

    /**
     * The header used for pinned sections hides the item count and shows the arrow.
     */
    @Override
    public SectionHeader<UpdateSection> createHolder() {
        DataItem sectionHeader = new DataItem<UpdateSection>(getActivity(), null);
        sectionHeader.setCountVisible(false);
        sectionHeader.setArrowVisible(true);
        return sectionHeader;
    }

    @Override
    protected int loadSectionCount(List<UpdateSection> holders, int groupPosition, int itemPosition) {
        return 0;
    }

    /**
     * An index outside the checked range gives an empty title, and a non-UpdateSection entry gives
     * null.
     */
    @Override
    protected CharSequence getSectionTitle(int position) {
        CharSequence title = "";
        if (position >= 0 && position <= getSections().length) {
            Object obj = getSections()[position];
            title = obj instanceof UpdateSection
                    ? ((UpdateSection) obj).getTitle() : null;
        }
        return title;
    }

    /**
     * Section type 3 reports zero items, so the ignored section shows only its header. A null
     * section, null items or an out-of-range index also give 0. Example: sections of 2 recent, 5
     * other and 4 ignored apps give counts 2, 5 and 0.
     */
    @Override
    public int getSectionItemCount(int sectionIndex) {
        int ret = 0;
        List<UpdateSection> sections = this.sections;
        if (sections != null && sectionIndex >= 0 && sectionIndex < sections.size()) {
            if (sections.get(sectionIndex) != null
                    && sections.get(sectionIndex).getItems() != null) {

                // section type 3 is the ignored updates section, shown collapsed
                if (sections.get(sectionIndex).getSectionType() == 3) {
                    ret = 0;
                } else {

                    ret = sections.get(sectionIndex).getItems().size();
                }
            } else {
                ret = 0;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    @Override
    public Object getItemAt(int absoluteIndex, int sectionIndex, int itemIndex) {
        Object object = null;
        List<UpdateSection> sections = this.sections;
        if (sections != null && sectionIndex >= 0 && sectionIndex < sections.size()) {
            List<AppUpdateInfo> items = sections.get(sectionIndex).getItems();
            if (items != null && itemIndex >= 0 && itemIndex < items.size()) {
                object = items.get(itemIndex);
            }
        }
        return object;
    }

    /**
     * Treats position as a section index and returns true only for a non-null type 3 section whose
     * items are non-null.
     */
    @Override
    protected boolean isSectionHeader(int position) {
        List<UpdateSection> sections = this.sections;
        boolean result = false;
        if (sections != null && position >= 0 && position < sections.size()) {
            if (sections.get(position) != null
                    && sections.get(position).getItems() != null) {
                result = sections.get(position).getSectionType() == 3;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected int getSectionHeight(int position) {
        return R.drawable.arrow_right_sigle;
    }

    /**
     * Only type 3 sections get a more-listener. The type is checked again at click time against
     * whatever the sections list holds by then.
     */
    @Override
    protected SectionHeader.OnMoreClickListener getSectionHolder(final int position) {
        return sections.get(position).getSectionType()
                == 3
                ? new SectionHeader.OnMoreClickListener() {
            @Override
            public void onMoreClick() {

                if (sections.get(position).getSectionType()
                        == 3) {
                    openIgnoreList();
                }

            }
        }
                : null;
    }

    /**
     * Reuses a DataItem when one is passed in. Non-ignored sections clear the arrow and the
     * listener so that a recycled header from the ignored section does not keep opening the ignore
     * screen.
     */
    @Override
    protected ItemView getSectionHeaderView(int absolutePosition,
                                            int sectionIndex, ItemView itemView) {
        final DataItem header = itemView instanceof DataItem ? (DataItem) itemView
                : new DataItem(getActivity(), null);
        header.setTitle(getSectionTitle(sectionIndex));

        if (sections.get(sectionIndex).getSectionType() == 3) {
            header.setMoreListener(new SectionHeader.OnMoreClickListener() {
                @Override
                public void onMoreClick() {
                    openIgnoreList();
                }
            });
            header.setArrowVisible(true);
            header.setArrowIcon(R.drawable.arrow_right_sigle);
        } else {
            header.setArrowVisible(false);
            header.setMoreListener((SectionHeader.OnMoreClickListener)null);
        }
        header.getRootView().setBackgroundDrawable(getActivity()
                .getDrawableCompat(R.drawable.bg_lv_header_normal));
        return header;
    }

    private void openIgnoreList() {
        Intent ignoredIntent = new Intent(getActivity(), AppIgnoreActivity.class);
        getActivity().startActivity(ignoredIntent);
    }

    /**
     * A recycled UpdateItemView is rebound to the new app, while a new one only needs its state
     * listener. Either way, bindUpdateItem then fills in all row fields. A child that is not an
     * AppUpdateInfo yields a null view.
     */
    @Override
    protected ItemView getInnerView(int firstPosition, int sectionIndex,
                                    int position, ItemView itemView) {
        Object obj = getChildItem(firstPosition, sectionIndex, position);
        UpdateItemView view = null;
        AppUpdateInfo app = obj instanceof AppUpdateInfo ? (AppUpdateInfo) obj
                : null;
        if (app != null) {
            view = itemView instanceof UpdateItemView ? (UpdateItemView) itemView
                    : new UpdateItemView(getActivity(), this, app, false);
            if (itemView instanceof UpdateItemView) {
                view.bind(app);
            } else {
                view.setItemStateListener(this);
            }

            view.setPosition(firstPosition);
            bindUpdateItem(firstPosition, view, app);
        }
        return view;
    }

    /**
     * The event's action is not checked, so any touch on the pinned header of the ignored section
     * opens the ignore list.
     */
    @Override
    public void onPinnedHeaderTouch(View v, int position, MotionEvent event) {

        if (null != v && v.getTag() instanceof SectionHeader) {
            int selectSection = getSectionForPosition(position);
            if (sections.get(selectSection).getSectionType()
                    == 3) {
                openIgnoreList();
            }
        }
    }

}
