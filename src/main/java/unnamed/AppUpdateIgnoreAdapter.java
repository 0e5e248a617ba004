/*
 * Lists updates the user has chosen to ignore and lets them restore, download, install, pause or
 * inspect each one. The adapter never fetches items itself: requestPage reports success without
 * loading and paging is off, so rows come from setItems and from notifyChanged pulling the
 * manager's updatable list. setUpdateList supplies the shared ignored list, which the ignore and
 * restore actions edit in place. Both actions update the in-memory state and redraw the list, then
 * persist the change through AppManager on a TaskRunner thread. Row taps, the details action and
 * the row's operation button lead to openDetails or to AppDownloadManager calls chosen by action
 * code or download state.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppIgnoreActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateIgnoreAdapter extends BaseDataListAdapter<AppUpdateInfo>
        implements AppItemViewHolder.OnItemClickListener, UpdateItemView.ActionListener {
    /**
     * This list is shared with whoever calls setUpdateList, so adds and removes here are visible
     * to the caller. onAction and onOpViewClick use it without a null check, so setUpdateList must
     * be called first.
     */
    private List<AppUpdateInfo> ignoredList;
    private AppIgnoreActivity ignoreActivity;

    /**
     * Nothing is loaded. Returning 200 lets the base class treat the page as fetched.
     */
    @Override
    protected int requestPage(List<AppUpdateInfo> items,
                              List<LaunchItemInfo> actionItems, int pageId,
                              int count) {
        return 200;
    }

    public AppUpdateIgnoreAdapter(AppIgnoreActivity activity,
                                  List<? extends AppUpdateInfo> items, ListView listView) {
        super(activity, items, listView);
        ignoreActivity = activity;
    }

    /**
     * Rows without a package name are dropped; bindUpdateView needs the package name to look up
     * the installed version.
     */
    @Override
    protected boolean shouldSkipItem(AppUpdateInfo info) {
        return info == null
                || StringUtils2.isEmpty(info.getPackageName());
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    /**
     * Every status value is reported as an error code.
     */
    @Override
    protected boolean isErrorCode(int status) {
        return true;
    }

    @Override
    protected ItemView createItem(int position, ItemView contentView) {
        Object rst = getItem(position);
        UpdateItemView self = null;
        // If getItem returns something other than an AppUpdateInfo, no view is built and null is
        // returned.
        if ((rst instanceof AppUpdateInfo)) {
            AppUpdateInfo info = (AppUpdateInfo) rst;
            // A reused view is rebound to the new info. A new view gets this adapter and this
            // state listener.
            if ((contentView instanceof UpdateItemView)) {
                self = (UpdateItemView) contentView;
                self.bind(info);
            } else {
                self = new UpdateItemView(getActivity(), this,
                        info, true);
                self.setStateListener(this);
            }
            self.setItemPosition(position);
            bindUpdateView(position, self, info);
        }
        return self;
    }

    private void bindUpdateView(int position, UpdateItemView view,
                                AppUpdateInfo info) {
        view.setTitle((CharSequence) info
                .getName());
        StringBuilder sb = new StringBuilder();
        // The centre text pairs the installed and offered version names. For example, installed
        // 2.0 and offered 2.1 give "2.0 - 2.1". Installed 2.1, offered 2.1 with code 45 gives "2.1
        // - 2.1_45", so equal names are told apart by the code. It is empty when the app is not
        // installed or has no version name.
        if (!StringUtils2.isEmpty(info.getPackageName())) {
            InstalledAppInfo installedAppInfo;
            installedAppInfo = AppManager.getInstance(getActivity())
                    .getInstalled(info.getPackageName());
            if (installedAppInfo == null
                    || StringUtils2
                    .isEmpty(installedAppInfo
                            .getVersionName())) {
                view.setCenterInfo("");
            } else {
                sb.append(installedAppInfo
                        .getVersionName());
                sb.append(" - ");
                sb.append(info.getVersionName());
                if (installedAppInfo
                        .getVersionName()
                        .equals(info.getVersionName())) {
                    sb.append("_");
                    sb.append(info.getVersionCode());
                }
                view.setCenterInfo(sb.toString());
            }
        } else {
            view.setCenterInfo("");
        }
        view.setStateListener(this);
        view.setActionListener(this);
        CharSequence bottomText = null;
        // An empty description is replaced on the info object itself, so later binds of the same
        // item find it already filled.
        if (StringUtils2.isEmpty(info.getDescription())) {
            info.setDescription(ignoreActivity
                    .getString(R.string.update_description_none));
        }
        view.setDescription(info.getDescription());
        // This update-time text replaces the name set as the title at the top of the method.
        view.setTitle(ignoreActivity.getString(R.string.app_update_at,
                (info.getUpdateTime())));
        DownloadInfo dInfo = AppDownloadManager
                .getInstance(ignoreActivity).getDownloadInfo(
                        info.getAppId());
        // A download record in state 5 that is verified gets the detail text. Any other case,
        // including no record at all, gets the delta text.
        if (dInfo != null
                && dInfo.getState() == 5
                && dInfo
                .isVerified()) {
            bottomText = AppManager
                    .getUpdateTextDetail(
                            getActivity(),
                            info.getApkSize(),
                            info.getAppId(),
                            info
                                    .getPackageName(),
                            info
                                    .getVersionCode(),
                            true);
        } else {
            bottomText = AppManager
                    .getDeltaText(
                            true,
                            getActivity(),
                            info.getApkSize(),
                            info.getAppId(),
                            info
                                    .getPackageName(),
                            true);
        }
        view.setBottomText(bottomText);
        view.updateDescLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's tag carries its UpdateItemView; rows tagged with anything else are ignored.
        if (view != null) {
            Object tag = view.getTag();
            if ((tag instanceof UpdateItemView)) {
                openDetails((UpdateItemView) tag);
            }
        }
    }

    @Override
    public void onAction(final int method, final UpdateItemView view) {
        final AppUpdateInfo info = (AppUpdateInfo) view.getData();
        switch (method) {
            // Removing and then adding moves the entry to the end of ignoredList without
            // duplicating it. The expand state is cleared, the flag set, the list redrawn and a
            // toast shown, all before the background task writes the new state.
            case 0:
                final AppUpdateInfo ignored = (AppUpdateInfo) view.getData();
                ignored.setExpandState((BaseAppInfo.ExpandState) null);
                ignoredList.remove(ignored);
                ignoredList.add(ignored);
                ignored.setIgnored(true);
                getActivity().notifyAdapter(this);
                ignoreActivity.showToast(ignoreActivity
                                .getResString(R.string.toast_ignore_success),
                        0);

                // The state is written off the UI thread; AppManager receives a one-item list.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<AppUpdateInfo> ignoreList = new ArrayList<AppUpdateInfo>();
                        ignoreList.add(ignored);
                        AppManager.getInstance(
                                getActivity())
                                .updateIgnoreState(ignoreList);
                    }
                });

                break;
            case 1:
                getActivity().launchApp(info.getPackageName(),
                        info.getAppId());
                break;
            case 2:
                getActivity().startDownload(info.getPackageName(),
                        info.getAppId());
                break;
            // Cancel and delete both ask for confirmation and then remove the download task by app
            // id. They differ only in the dialog message.
            case 3:
                getActivity()
                        .showConfirmDialog(
                                null,
                                R.string.dlg_msg_cancel_download,
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The app id is taken when the action starts, so it is
                                        // the item the user chose.
                                        AppDownloadManager.getInstance(
                                                getActivity()).removeTaskById(
                                                info.getAppId());
                                    }
                                }, R.string.cancel, null);
                break;
            case 4:
                getActivity().showConfirmDialog(
                        null,
                        R.string.dlg_msg_delete_download,
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                AppDownloadManager.getInstance(
                                        getActivity()).removeTaskById(
                                        info.getAppId());
                            }
                        }, R.string.cancel, null);
                break;
            case 5:
                openDetails(view);
                break;
        }
    }

    private void openDetails(UpdateItemView view) {
        // The op path id is appended before the branch, so it is recorded for both the web page
        // and the details screen.
        OpPathLabels
                .appendId(43581441L);
        AppUpdateInfo appInfo = (AppUpdateInfo) view.getData();
        AppInfo info = toAppInfo(appInfo);
        // Open type 2 opens a web page. Any other type opens AppDetailsActivity with the converted
        // AppInfo, the row's list position and data type 2.
        if (appInfo.getOpenType() == 2) {
            FeatureListAdapter.openWebPage(getActivity(), info);
        } else {
            Intent intent = new Intent(getActivity(),
                    AppDetailsActivity.class);
            info.setListPosition(view.getPosition());
            intent.putExtra("EXTRA_DATA", info);
            intent.putExtra("EXTRA_DATA_TYPE", 2);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Builds a new AppInfo holding only the fields copied below. Other update data, such as the
     * description, update time and ignored flag, does not reach the details screen.
     */
    public AppInfo toAppInfo(AppUpdateInfo appInfo) {
        AppInfo info = new AppInfo();
        info.setAppId(appInfo.getAppId());
        info.setName(appInfo.getName());
        info.setPackageName(appInfo.getPackageName());
        info.setIconUrl(appInfo.getIconUrl());
        info.setDownloadUrl(appInfo.getDownloadUrl());
        info.setSignature(appInfo.getSignature());
        info.setRating(appInfo.getRating());
        info.setCategory(appInfo.getCategory());

        info.setVersionCode(appInfo.getVersionCode());
        info.setPushInfo(appInfo.getPushInfo());
        info.setSourceType(appInfo.getSourceType());
        info.setChannelId(appInfo.getChannelId());
        return info;
    }

    @Override
    public void onOpViewClick(final AppItemViewHolder<?> holder) {
        // Only UpdateItemView holders are handled; others are ignored.
        if (!(holder instanceof UpdateItemView)) {
            return;
        }

        UpdateItemView updateHolder = (UpdateItemView) holder;
        final AppUpdateInfo info = (AppUpdateInfo) updateHolder.getData();
        long appid = info.getAppId();
        // Download state picks the action: 0 starts a download or web page, 1, 7 and 9 pause, 6, 8
        // and 12 start the task, 2 installs, 5 downloads again with an op path id, and 11 restores
        // reminders. Any other state does nothing.
        switch (updateHolder.getCurrentState()) {
            case 0:
                info.setListPosition(holder.getPosition());
                if (info.getOpenType() == 2) {
                    FeatureListAdapter.openWebPage(getActivity(), info);
                } else {
                    AppDownloadManager loader = getLoader();
                    loader.downloadApp(getActivity(), info);
                }
                break;
            case 1:
                AppDownloadManager loader = getLoader();
                loader.pauseTaskById(appid);
                break;
            case 2:
                AppDownloadManager loader2 = getLoader();
                // With path tracking on, the current op path is saved onto the download record
                // matching the package and version code before installing. If there is no record,
                // this step is skipped and the install still runs.
                if (MarketApplication.getInstance().isPathTrackingEnabled()) {
                    DownloadInfo dInfo = AppDownloadManager.getInstance(
                            ignoreActivity).findByPackageVersion(info.getPackageName(),
                            info.getVersionCode());
                    if (dInfo != null) {
                        OpPathLabels
                                .appendId(7602184L);
                        dInfo.setOpPath(OpPathLabels
                                .getPath());
                        DownloadDatabase.getInstance(ignoreActivity).update(
                                dInfo);
                    }
                }
                loader2.installTask(appid, false, false);
                break;
            case 5:
                OpPathLabels
                        .appendId(7602177L);
                info.setListPosition(holder.getPosition());
                getLoader().downloadApp(getActivity(), info);
                break;
            case 6:
                getLoader().startTaskById(getActivity(), appid);
                break;
            case 7:
                getLoader().pauseTaskById(appid);
                break;
            case 8:
                OpPathLabels
                        .appendId(7602178L);
                getLoader().startTaskById(getActivity(), appid);
                break;
            case 9:
                getLoader().pauseTaskById(appid);
                break;
            case 11:
                // Restore update reminders for this app
                info.setIgnored(false);
                // Restoring mirrors ignoring: the flag is cleared, the row collapsed, the entry
                // removed from ignoredList, the list redrawn, and the state persisted on a
                // background thread.
                info.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
                ignoredList.remove(info);
                getActivity().notifyAdapter(this);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<AppUpdateInfo> ignoreList = new ArrayList<AppUpdateInfo>();
                        ignoreList.add(info);
                        AppManager.getInstance(
                                getActivity())
                                .updateIgnoreState(ignoreList);
                    }
                });
                break;
            case 12:
                getLoader().startTaskById(getActivity(), appid);
                break;
        }
    }

    /**
     * Lazily gives ignoredList an empty list so later edits have something to act on.
     */
    private void ensureList() {
        if (ignoredList == null) {
            ignoredList = new ArrayList<AppUpdateInfo>();
        }
    }

    @Override
    public void notifyChanged() {
        // Rows are replaced with the manager's updatable list; ignoredList is left untouched.
        List<AppUpdateInfo> items = getAppManager().getUpdatableList();
        setItems(items);
    }

    public void setUpdateList(List<AppUpdateInfo> ignored) {
        // The caller's list reference is kept, not copied. A null argument is replaced by a new
        // empty list.
        ignoredList = ignored;
        ensureList();
    }
}
