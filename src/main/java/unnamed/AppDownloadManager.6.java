package unnamed;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.CheckSignatureDialog;
import com.priravan.market.ui.DowngradeInstallDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the in-memory download tasks in step with the download database and drives the install
 * flow for finished downloads. It receives app state, download engine and apk setting events.
 */
public class AppDownloadManager implements AppStateMonitor.AppStateListener, DownloadEngine.DownloadListener2,
        SettingsManager.ApkListener {

    public interface AppIdCallback {
        void onCallback(long id);
    }

    public interface Action {
        void execute();
    }

    public interface BatchListener {
        void onInfoChanged(DownloadInfo info);

        void onIdsChanged(long[] ids);

        void onProgress(long id, long progress, long total);

        void onIdsStateChanged(long[] ids, int newState, int oldState);
    }

    public interface CompleteListener {
        void onRemoved(long id);
    }

    public interface DownloadIdListener {

        void onDownloadId(long downloadId);
    }

    public interface DownloadStateListener {
        void onStateChanged(int state, DownloadInfo info, boolean batch);
    }

    public interface TaskEventListener {
        void onCancel2(long id);

        void onDownloadComplete(long id);

        void onDownloadUpdated(long id, boolean realUpdate);
    }

    private List<DownloadInfo> downloadInfos = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private Set<DownloadInfo> downloadSet2 = null;
    private AtomicBoolean busy = new AtomicBoolean(false);
    private Context context;
    private Boolean cachedFlag;
    private List<Long> pendingIds = new Vector<Long>();
    private Set<String> packageNames = new HashSet<String>();
    private List<Action> actions = new ArrayList<Action>();
    private List<TaskEventListener> stateListeners;
    private List<DownloadStateListener> stateListeners2;
    private List<DownloadInfo> downloadList;
    private List<Long> finishedIds;
    private int count;
    private List<BatchListener> batchListeners;

    /**
     * Removes every task from getDownloadedTasks and returns how many non-null entries it found.
     * Tasks leave memory on the calling thread first (second argument false). The DB and history
     * rows are deleted in the background, and only then are tasks removed again with true, apk
     * files deleted and listeners told. For a list of 3 with one null entry, ids has length 3 with
     * one slot left at 0, and the method returns 2.
     */
    public int removeAll(final boolean deleteApk) {
        List<DownloadInfo> list = getDownloadedTasks();
        final long[] ids = new long[list.size()];
        int removed = 0;
        for (int i = 0; i < list.size(); i ++) {
            DownloadInfo downloadInfo = list.get(i);
            if (null != downloadInfo) {
                removeTaskInMemory(downloadInfo, false);
                ids[i] = downloadInfo.getId();
                removed ++;
            }
        }
        final List<DownloadInfo> finalList = list;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The whole long[] goes in as a single element of the Object[], not as separate
                // arguments. A negative result skips all follow-up work, so the tasks stay out of
                // memory but keep their files.
                int changed = getDownloadDao().deleteIn("aid", new Object[] {ids});
                if (changed >= 0) {
                    DownloadHistoryDao.getInstance(context).deleteIn("aid", new Object[] {ids});
                    for (DownloadInfo infoInMemory : finalList) {
                        removeTaskInMemory(infoInMemory, true);

                        if (deleteApk) {
                            deleteApkFile(infoInMemory.getApkPath());
                        }
                    }
                    dispatchTasksRemoved(ids);
                }
            }

        }, 0L);
        return removed;
    }

    public boolean removeTaskById(long taskId) {
        return removeTask2(taskId, true);
    }

    /**
     * An unknown id gives a null info, which is passed on to removeTaskInner unchanged.
     */
    public boolean removeTask2(long taskId, boolean removeInDb) {
        DownloadInfo info = getDownloadInfo(taskId);

        return removeTaskInner(info, true, removeInDb);
    }

    /**
     * The stored suspended set is read on the calling thread, before the background work. Old
     * databases are migrated before the lock is taken, so the active task list comes from the
     * current tables.
     */
    public void suspendAll(final boolean rememberState, final Handler confirmHandler) {
        final Set<Long> tasks = AppPreferenceStore.getInstance(context).getSuspendedTasks();

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadDbMigrator.migrateOldDatabases(context);

                if (!tryLock()) {
                    unlock();
                    return;
                }

                List<DownloadInfo> activeTasks = getActiveTasks();
                if (null == activeTasks) {
                    return;
                }
                List<DownloadInfo> suspended = new ArrayList<DownloadInfo>(activeTasks.size());
                List<DownloadInfo> toPause = new ArrayList<DownloadInfo>(activeTasks.size());
                final Set<Long> ids = new HashSet<Long>();
                // Cleared on every run so it holds only the tasks this call actually stopped;
                // resumeAll reads it to put them first.
                pendingIds.clear();
                for (DownloadInfo info : activeTasks) {
                    if (null != info) {
                        final int state = info.getState();
                        // tasks in state 1 or 2 are moved to state 3; only state 1 tasks are also stopped
                        if (1 == state) {
                            suspended.add(info);
                            // The in-memory state moves to 3 before the DB write. The same call is
                            // repeated with the last argument true once the write succeeds.
                            setDownloadState(info, 3, true, false);
                            toPause.add(info);
                            ids.add(info.getId());
                            pendingIds.add(info.getId());
                        } else if (2 == state) {
                            suspended.add(info);
                            setDownloadState(info, 3, true, false);
                            ids.add(info.getId());
                        } else {
                            // A task already in state 3 that was in the stored set stays in ids,
                            // so saving the set again does not drop it. With a stored set of {7},
                            // task 7 in state 3 and task 8 in state 1, ids becomes {7, 8} and only
                            // 8 is stopped.
                            if (tasks != null && tasks.contains(info.getId()) && 3 == info.getState()) {
                                ids.add(info.getId());
                            }
                            continue;
                        }
                        FileLogger.logInfo(" suspend " + info.getId() + "," + info.getPackageName());
                    }
                }
                // confirmHandler must be non-null when rememberState is true. The set is written
                // on the handler's thread.
                if (rememberState) {
                    confirmHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppPreferenceStore.getInstance(context).setSuspendedTasks(ids, true);
                        }

                    });
                }

                if (suspended.size() > 0) {
                    long[] targetIds = new long[suspended.size()];
                    for (int i = 0; i < targetIds.length; i ++) {
                        targetIds[i] = suspended.get(i).getId();
                    }

                    // A non-negative count counts as success. On a negative count the tasks keep
                    // state 3 in memory but no listener is told.
                    int updated = getDownloadDao().updateIn("download_state", 3, "aid", new Object[] {targetIds});
                    if (updated >= 0) {
                        for (DownloadInfo info : suspended) {
                            setDownloadState(info, 3, true, true);
                            notifyStateChanged(info, 1, false);
                        }
                        notifyTasksChanged(targetIds, 3);
                    }
                }

                // Only tasks that were in state 1 are stopped and dequeued, and only after the
                // state change is stored and announced.
                for (DownloadInfo info : toPause) {
                    DownloadWorker.stop(info.getId());
                    removeFromQueue(info.getId());
                }
                unlock();
            }

        }, 0L);
    }

    /**
     * Works on a copy of the stored suspended set. The return value is that set's size, counted
     * before any task is looked at, not the number actually restarted. An empty set schedules
     * nothing and returns 0.
     */
    public int resumeAll() {
        final Set<Long> set = new HashSet<Long>(AppPreferenceStore.getInstance(context).getSuspendedTasks());
        int tasksResumed = 0;
        if (set != null && set.size() > 0) {
            tasksResumed = set.size();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (tryLock()) {
                        FileLogger.logInfo("Get Lock...");
                        List<DownloadInfo> activeTasks = getActiveTasks();
                        if (null == activeTasks) {
                            return;
                        }
                        List<DownloadInfo> toStart = new ArrayList<DownloadInfo>(4);
                        List<DownloadInfo> toFullDownload = new ArrayList<DownloadInfo>(activeTasks.size());
                        // tasks stopped by suspendAll go to the end of the list, so they are resumed first
                        for (int i = 0; i < pendingIds.size(); i ++) {
                            DownloadInfo info = getDownloadInfo(pendingIds.get(i));
                            if (activeTasks.contains(info)) {
                                activeTasks.remove(info);
                                activeTasks.add(info);
                            }
                        }
                        pendingIds.clear();
                        // Walks from the end, so tasks moved to the back above are queued first.
                        // Only tasks in state 3 whose id is in the stored set are touched.
                        for (int i = activeTasks.size() - 1 ; i >= 0; i --) {
                            DownloadInfo info = activeTasks.get(i);
                            if (null != info && 3 == info.getState()) {
                                if (set.contains(info.getId())) {
                                    FileLogger.logInfo(" resume " + info.getId() + "," + info.getPackageName());
                                    // The second argument is true for download types 0 and 5. A
                                    // result of 0 leaves the task in state 3, 1 starts it, and any
                                    // other value puts it in state 2.
                                    final int result = addToQueue(info.getId(),
                                            info.getDownloadType() == 0 || info.getDownloadType() == 5,
                                            info.getDownloadType());
                                    if (0 != result) {
                                        final int newState;
                                        if (1 == result) {
                                            newState = 1;
                                            toStart.add(info);
                                        } else {
                                            newState = 2;
                                            toFullDownload.add(info);
                                        }
                                        setDownloadState(info, newState, true, false);
                                        scheduleRetry(info, 1, false);
                                    }
                                }
                            }
                        }

                        // May be empty, in which case updateIn gets an empty id array.
                        long[] targetIds = new long[toStart.size()];
                        for (int i = 0; i < targetIds.length; i ++) {
                            targetIds[i] = toStart.get(i).getId();
                        }
                        int updated = getDownloadDao().updateIn("download_state", 1, "aid", new Object[] {targetIds});
                        if (updated >= 0) {
                            for (DownloadInfo info : toStart) {
                                setDownloadState(info, 1, true, true);
                                prepareDownload(info, false, false);
                            }

                            notifyTasksChanged(targetIds, 1);
                        } else {
                            // If the state-1 update fails, those tasks are removed rather than
                            // left half resumed.
                            removeDownloads(targetIds);
                        }

                        targetIds = new long[toFullDownload.size()];
                        for (int i = 0; i < targetIds.length; i ++) {
                            targetIds[i] = toFullDownload.get(i).getId();
                        }

                        // If this update fails, the tasks keep state 2 in memory with no
                        // notification.
                        updated = getDownloadDao().updateIn("download_state", 2, "aid", new Object[] {targetIds});
                        if (updated >= 0) {
                            for (DownloadInfo info : toFullDownload) {
                                setDownloadState(info, 2, true, true);
                            }
                            notifyTasksChanged(targetIds, 2);
                        }
                    }
                    unlock();
                }

            }, 0L);
        }
        return tasksResumed;
    }

    /**
     * Does nothing when no task exists for the app id. Otherwise the task is attached to appInfo
     * before installing.
     */
    public void installAppInfo(AppInfo appInfo, boolean hidenOnFailure, boolean autoInstall) {
        DownloadInfo downloadInfo = getDownloadInfo(appInfo.getAppId());
        if (downloadInfo != null) {
            appInfo.setDownloadInfo(downloadInfo);
            startInstall(downloadInfo, hidenOnFailure, autoInstall, null);
        }
    }

    public void installTask(long taskId, boolean hidenOnFailure, boolean autoInstall) {
        DownloadInfo downloadInfo = getDownloadInfo(taskId);
        startInstall(downloadInfo, hidenOnFailure, autoInstall, null);
    }

    public void installWithListener(DownloadInfo downloadInfo, AppIdCallback callback) {
        startInstallWithListener(downloadInfo, false, false, null, callback);
    }

    /**
     * Returns false only when the task's apk file is missing. The listener runs as the dialog's
     * alternative to downloading again.
     */
    public boolean installUpdate(MarketUpdateInfo updateInfo, Runnable listener) {
        DownloadInfo downloadInfo = toDownloadInfo(updateInfo);

        return startInstall(downloadInfo, false, false, listener);
    }

    public void installDownload(DownloadInfo downloadInfo) {
        startInstall(downloadInfo, false, false, null);
    }

    /**
     * Runs each registered action in order. Both buttons of the missing-apk dialog end here.
     */
    public void notifyCallbacks() {
        if (null != actions && actions.size() != 0) {
            for (Action action : actions) {
                action.execute();
            }
        }
    }

    public void addCallback(Action action) {
        // Locks on the list itself, so the field must keep referring to the same list.
        synchronized (actions) {
            if (null != actions) {
                actions.add(action);
            }
        }
    }

    public void removeCallback(Action action) {
        synchronized (actions) {
            actions.remove(action);
        }
    }

    /**
     * Skips ids with no task or no apk file. For packages already installed, it also skips on a
     * signature mismatch, an SDK range miss or any exception. Packages not yet installed get none
     * of these checks. Passing false as hidenOnFailure always sends the file to the system
     * installer.
     */
    public void installSelected(MarketBaseActivity activity, List<Long> ids, boolean autoInstall) {
        boolean hasApkSignatureError = false;
        DownloadInfo info;
        for (int i = 0; i < ids.size(); i ++) {
            Long id = ids.get(i);
            info = getDownloadInfo(id);
            if (info == null || !FileUtils3.exists(info.getApkPath()))
                continue;

            if (AppManager.getInstance(context).isInstalled(info.getPackageName())) {
                try {
                    String apkFileSignature = DeviceUtils.getApkSignature(info.getApkPath());
                    InstalledAppInfo installedAppInfo = AppManager.getInstance(context)
                            .getInstalledAppInfo(info.getPackageName());
                    String installedSign = null;
                    if (null != installedAppInfo) {
                        installedSign = installedAppInfo.getSignature();
                        if (null == installedSign) {
                            installedSign = DeviceUtils.getInstalledSignature(context, info.getPackageName());
                            installedAppInfo.setSignature(installedSign);
                        }
                    }
                    // A mismatch needs both signatures non-empty and different; an empty signature
                    // on either side lets the install go on.
                    if (!StringUtils2.isEmpty((CharSequence) installedSign)
                            && !StringUtils2.isEmpty((CharSequence) installedSign)
                            && !StringUtils2.isEmpty((CharSequence) apkFileSignature)
                            && !apkFileSignature.equals(installedSign)) {
                        hasApkSignatureError = true;
                        continue;
                    }
                    // check sdk version
                    if (info.getMinSdkVersion() > Build.VERSION.SDK_INT) {
                        continue;
                    }
                    if (info.getMaxSdkVersion() < Build.VERSION.SDK_INT) {
                        continue;
                    }

                } catch (Exception e) {
                    FileLogger.logError(e);
                    continue;
                }
            }

            installAndNotify(info, false, autoInstall, true);
        }

        // One toast for the whole batch, however many signature mismatches there were.
        if (hasApkSignatureError) {
            activity.showToast(R.string.toast_sign_error, 0);
        }
    }

    private boolean startInstall(DownloadInfo info, boolean hideOnSuccess,
            boolean hideOnFailure, Runnable onFailure) {
        return startInstallWithListener(info, hideOnSuccess, hideOnFailure, onFailure, null);
    }

    /**
     * The third flag is the one that later selects the silent install path; callers pass their
     * auto-install value there. A null info does nothing and returns true.
     */
    private boolean startInstallWithListener(final DownloadInfo info, final boolean hideOnSuccess,
            final boolean hideOnFailure, final Runnable onFailure, final AppIdCallback callback) {
        boolean ok = true;
        if (info != null) {
            // Returns false even when there is no top activity to show the dialog. Only the
            // positive button clears the shortcut state, runs onFailure or downloads again, and
            // fires the callback.
            if (!FileUtils3.exists(info.getApkPath())) {
                final MarketBaseActivity activity = MarketBaseActivity.getTopActivity();
                if (null != activity) {
                    activity.runOnUi(new Runnable() {

                        @Override
                        public void run() {
                            BaseMarketDialog dialog = new BaseMarketDialog.Builder(activity)
                                    .setContentText(activity
                                            .getResString(R.string.dlg_msg_install_apk_not_found))
                                    .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShortcutManager.getInstance(context)
                                                    .onDownloadComplete2(info.getId());
                                            if (onFailure != null) {
                                                onFailure.run();
                                            } else {
                                                startDownload(activity, info, null, null, false);
                                            }
                                            if (callback != null) {
                                                callback.onCallback(info.getId());
                                            }

                                            notifyCallbacks();
                                        }
                                    }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            notifyCallbacks();
                                        }
                                    }).create();
                            // The dialog can only be closed with a button, so notifyCallbacks runs
                            // on either path.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            activity.addDialog(4, dialog);
                        }
                    });
                }

                ok = false;
            } else {
                // The callback fires before any of the later checks, even if one of them stops the
                // install.
                if (callback != null) {
                    callback.onCallback(info.getId());
                }

                // Marks the task as installing early, only when a silent install will be attempted
                // and the device SDK is inside the task's range.
                if (SettingsManager.getInstance(context).isAutoInstallEnabled() && hideOnFailure
                        && (Build.VERSION.SDK_INT >= info.getMinSdkVersion() && Build.VERSION.SDK_INT <= info
                                .getMaxSdkVersion())) {
                    updateInstallingState(info.getId(), true, false);
                }
                checkDowngradeInstall(info, hideOnSuccess, hideOnFailure);
            }
        }
        return ok;
    }

    /**
     * Start of the install check chain: downgrade, abnormal file, target SDK, signature, SDK
     * range, then install. Each step either shows a dialog and stops, or calls the next.
     */
    private void checkDowngradeInstall(final DownloadInfo info, final boolean hidenOnSuccess, final boolean hidenOnFailure) {
        InstalledAppInfo installedAppInfo = AppManager.getInstance(context).getInstalledAppInfo(info.getPackageName());
        if (null != installedAppInfo) {
            int apkVersion = info.getVersionCode();
            int installedVersion = installedAppInfo.getVersionCode();
            // Needs the setting on, API 17 or later, and a strictly higher installed versionCode.
            // Installed 120 with apk 110 opens the dialog; equal versions go on. After the dialog
            // opens, this chain goes no further.
            if (AppPreferenceStore.getInstance(context).isDowngradeCheck()
                    && Build.VERSION.SDK_INT >= 17
                    && installedVersion > apkVersion) {
                Intent downGradeDialogIntent = new Intent(context, DowngradeInstallDialog.class);
                downGradeDialogIntent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                downGradeDialogIntent.putExtra("EXTRA_FROM_NOTIFICATION", hidenOnSuccess);
                downGradeDialogIntent.putExtra("EXTRA_AUTO_INSTALL", hidenOnFailure);
                // Needed because context need not be an Activity.
                downGradeDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MarketBaseActivity.startActivitySafe(context, downGradeDialogIntent);
            } else {
                checkAbnormalFile(info, hidenOnSuccess, hidenOnFailure);

            }
        } else {
            checkAbnormalFile(info, hidenOnSuccess, hidenOnFailure);

        }
    }

    private void checkAbnormalFile(final DownloadInfo info, final boolean hidenOnSuccess, final boolean hidenOnFailure) {
        // When a file exists at this fixed path, the user must confirm before going on; declining
        // cancels auto-install when it is enabled. With no top activity the flow ends here
        // silently.
        if (FileUtils3.exists(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.android_secure/smdl2tmp1.asec")) {
            final MarketBaseActivity activity = MarketBaseActivity.getTopActivity();
            if (null != activity) {
                activity.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        BaseMarketDialog dialog = new BaseMarketDialog.Builder(activity).setContentText(
                                activity.getResString(R.string.dlg_msg_abnormal_file_install_may_fail))
                                .setPositiveButtonText(R.string.resume)
                                .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkInstallMode(info, hidenOnSuccess, hidenOnFailure);
                            }
                        }).setNegativeButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (SettingsManager.getInstance(context).isAutoInstallEnabled()) {
                                    cancelAutoInstall(info.getId());
                                }
                            }

                        }).create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        activity.addDialog(10, dialog);
                    }
                });
            }
        } else {
            checkInstallMode(info, hidenOnSuccess, hidenOnFailure);
        }
    }

    private void checkInstallMode(DownloadInfo info, boolean hidenOnSuccess,
            boolean hidenOnFailure) {
        // The PackageManager and signature reads below are moved off the UI thread when called
        // from it.
        if (DeviceUtils2.needTargetSdkCheck() && AppManager.getInstance(context).isInstalled(info.getPackageName())) {
            try {
                if (MarketApplication.isUiThread()) {
                    final DownloadInfo finalInfo = info;
                    final boolean finalHidenOnSuccess = hidenOnSuccess;
                    final boolean finalHidenOnFailure = hidenOnFailure;
                    TaskRunner.runAsync(new Runnable() {

                        @Override
                        public void run() {
                            checkPackageVersion(finalInfo, finalHidenOnSuccess, finalHidenOnFailure);
                        }

                    });
                } else {
                    checkPackageVersion(info, hidenOnSuccess, hidenOnFailure);
                }

            } catch (Exception e) {
                FileLogger.logError(e);
            }
        } else {
            prepareInstall(info, hidenOnSuccess, hidenOnFailure);
        }
    }

    private void checkPackageVersion(final DownloadInfo info, boolean hidenOnSuccess,
            boolean hidenOnFailure) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(
                    info.getApkPath(), 0);
            // When the archive cannot be parsed, the flow ends here without a message.
            if (null != pkgInfo && null != pkgInfo.applicationInfo) {
                InstalledAppInfo installedInfo = AppManager.getInstance(context).getInstalledAppInfo(info.getPackageName());
                if (installedInfo != null) {
                    int installedTargetSDKVersion = installedInfo.getTargetSdkVersion();
                    int pkgTargetSDKVersion = pkgInfo.applicationInfo.targetSdkVersion;
                    // Both target SDKs must be positive, since 0 is treated as unknown. Installed
                    // 28 with apk 26 opens the dialog as type 1; a higher or equal apk target goes
                    // on.
                    if (installedTargetSDKVersion > 0 && pkgTargetSDKVersion > 0 && installedTargetSDKVersion > pkgTargetSDKVersion) {
                        final Intent dlgIntent = new Intent(context, CheckSignatureDialog.class);
                        dlgIntent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                        dlgIntent.putExtra("EXTRA_IS_FROM_NOTIFICATION", hidenOnSuccess);
                        dlgIntent.putExtra("EXTRA_AUTO_INSTALL", SettingsManager
                                .getInstance(context).isAutoInstallEnabled());
                        dlgIntent.putExtra("EXTRA_TYPE", 1);
                        dlgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MarketBaseActivity.startActivitySafe(context, dlgIntent);
                    } else {
                        prepareInstall(info, hidenOnSuccess, hidenOnFailure);
                    }
                } else {
                    prepareInstall(info, hidenOnSuccess, hidenOnFailure);
                }

            }
        } catch (Exception e) {
            FileLogger.logError(e);
        }
    }

    private void prepareInstall(final DownloadInfo info, final boolean hidenOnSuccess,
            final boolean hidenOnFailure) {
        if (AppManager.getInstance(context).isInstalled(info.getPackageName())) {
            try {
                if (MarketApplication.isUiThread()) {
                    TaskRunner.runAsync(new Runnable() {

                        @Override
                        public void run() {
                            checkSignature(info, hidenOnSuccess, hidenOnFailure);
                        }

                    });
                } else {
                    checkSignature(info, hidenOnSuccess, hidenOnFailure);
                }

            } catch (Exception e) {
                FileLogger.logError(e);
            }
        } else {
            checkSdkVersion(info, hidenOnSuccess, hidenOnFailure);
        }
    }

    private void checkSignature(DownloadInfo info, boolean hidenOnSuccess, boolean hidenOnFailure) {
        try {
            String apkFileSignature = DeviceUtils.getApkSignature(info.getApkPath());
            InstalledAppInfo installedAppInfo = AppManager.getInstance(context).getInstalledAppInfo(info.getPackageName());
            String installedSign = null;
            if (null != installedAppInfo) {
                installedSign = installedAppInfo.getSignature();
                if (null == installedSign) {
                    installedSign = DeviceUtils.getInstalledSignature(context, info.getPackageName());
                    installedAppInfo.setSignature(installedSign);
                }
            }

            // Without a known installed signature, the comparison is skipped. Equal signatures or
            // an empty apk signature also go on to the SDK check.
            if (StringUtils2.isEmpty((CharSequence) installedSign)) {

                checkSdkVersion(info, hidenOnSuccess, hidenOnFailure);

            } else if (!StringUtils2.isEmpty((CharSequence) installedSign)
                    && !StringUtils2.isEmpty((CharSequence) apkFileSignature)
                    && !apkFileSignature.equals(installedSign)) {
                Intent dlgIntent = new Intent(context, CheckSignatureDialog.class);
                dlgIntent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                dlgIntent.putExtra("EXTRA_IS_FROM_NOTIFICATION", hidenOnSuccess);
                dlgIntent.putExtra("EXTRA_AUTO_INSTALL", SettingsManager.getInstance(
                        context).isAutoInstallEnabled());
                dlgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MarketBaseActivity.startActivitySafe(context, dlgIntent);

            } else {

                checkSdkVersion(info, hidenOnSuccess, hidenOnFailure);

            }
        } catch (Exception e) {
            FileLogger.logError(e);
        }
    }

    private void checkSdkVersion(DownloadInfo info, boolean hidenOnSuccess, boolean hidenOnFailure) {
        // Both bounds are inclusive: min 16 and max 30 on API 30 installs.
        if (info.getMinSdkVersion() <= Build.VERSION.SDK_INT
                && info.getMaxSdkVersion() >= Build.VERSION.SDK_INT) {
            installNow(info, hidenOnSuccess, hidenOnFailure);
        } else {
            MarketBaseActivity activity = MarketBaseActivity.getTopActivity();
            if (null != activity) {
                activity.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        MarketBaseActivity activity = MarketBaseActivity.getTopActivity();
                        if (null != activity) {
                            BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity);
                            builder.setContentTextResource(R.string.dlg_sdk_version_unmatch);
                            builder.setPositiveButtonText(R.string.dlg_sdk_version_unmatch_btn);
                            builder.setNegativeButtonVisible(false);
                            builder.setNeutralButtonVisible(false);
                            BaseMarketDialog dialog = builder.create();
                            activity.addDialog(14, dialog);
                        }
                    }
                });
            }

            // After the mismatch dialog, auto-install still hands the file on, with hidenOnFailure
            // false so it goes to the system installer rather than the silent path.
            if (SettingsManager.getInstance(context).isAutoInstallEnabled() && hidenOnFailure) {
                installNow(info, hidenOnSuccess, false);
            }
        }
    }

    /**
     * Records a package whose install was started; adding the same name twice keeps one entry.
     */
    public void addPendingPackage(String packageName) {
        if (packageNames != null && !packageNames.contains(packageName)) {
            packageNames.add(packageName);
        }
    }

    public void removePendingPackage(String packageName) {
        if (packageNames != null) {
            packageNames.remove(packageName);
        }
    }
    public boolean hasPendingPackage(String packageName) {
        return packageNames != null && packageNames.contains(packageName);
    }

    private void installNow(DownloadInfo info, boolean hidenOnSuccess, boolean hidenOnFailure) {
        ShortcutManager.getInstance(context).onDownloadComplete2(info.getId());
        installAndNotify(info, hidenOnSuccess, hidenOnFailure, false);
    }

    private void installAndNotify(DownloadInfo info, boolean hidenOnSuccess,
            boolean hidenOnFailure, boolean checkAutoInstallSettings) {
        // Recorded before either path, so hasPendingPackage is true during the install.
        addPendingPackage(info.getPackageName());
        // The silent path runs autoInstall on the current thread and can block for up to two
        // minutes.
        if (SettingsManager.getInstance(context).isAutoInstallEnabled() && hidenOnFailure) {
            updateInstallingState(info.getId(), true, false);

            autoInstall(info);
        } else {// launch system installer
            // A selected key is recorded only when AppStateManager is initialized and the server
            // switch is on; otherwise all keys are cleared.
            if (AppStateManager.initialized && AppPreferenceStore.getInstance(context).isAutoInstallServerSwitch()) {
                AppStateManager.getInstance().addSelectedKey(info.getPackageName());
            } else {
                AppStateManager.getInstance().clearSelectedKeys();
            }
            launchInstaller(info.getApkPath(), checkAutoInstallSettings);
        }
    }

    public boolean launchInstaller(String filePath, boolean addNewTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (addNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");

        try {
            if (!(context instanceof Activity)) {
                // setFlags replaces any earlier flags; NEW_TASK is required to start an activity
                // from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(e);
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                FileLogger.logError(e1);
                return false;
            }
        }

        return true;
    }

    /**
     * Install state goes to 1 during the install, then to 2 on success or 3 on failure. The
     * installing flag is cleared at the end with the result.
     */
    void autoInstall(DownloadInfo info) {
        info.setInstallState(1);
        FileLogger.logInfo(" autoInstall  status " + info.getInstallState() + ", " + info.getStatus() + ",@" + info.hashCode());

        SilentInstaller packageManager = new SilentInstaller(info.getApkPath());
        if (Build.VERSION.SDK_INT > 7) {
            Integer installLocation = ReflectUtils.getFieldValue(Integer.class, PackageInfo.class,
                    "installLocation",
                    context.getPackageManager().getPackageArchiveInfo(info.getApkPath(), 1), true);
            // An apk that declares 1 or 2 keeps its own location. Otherwise, setting 1 applies
            // only when external storage is available with more free space than the file size, and
            // setting 2 always applies.
            if (installLocation != null && installLocation.intValue() != 1 && installLocation.intValue() != 2) {// 1: internal, 2: external
                int installLoc = SettingsManager.getInstance(context).getInstallLocation();
                if (installLoc == 1 && ExternalStorage.isAvailable()
                        && ExternalStorage.getAvailableSpace() > info.getFileSize()) {
                    packageManager.setInstallLocation(installLoc);
                } else if (installLoc == 2) {
                    packageManager.setInstallLocation(installLoc);
                }
            }
        }
        // The timeout is 120000 ms, two minutes.
        packageManager.install(120000L);
        FileLogger.logInfo(info.getPackageName() + " autoInstall " + (packageManager.isSuccess() ? "succeeded" : "failed"));
        if (packageManager.isSuccess()) {
            info.setInstallState(2);
        } else {
            info.setInstallState(3);
            AppManager.getInstance(context).onInstallFailed(info, packageManager.getResultCode());
        }

        updateInstallingState(info.getId(), false, packageManager.isSuccess());
    }

    /**
     * Does nothing when activity or packageName is null. Opens the system uninstall screen for the
     * package.
     */
    public void uninstallPackage(MarketBaseActivity activity, String packageName) {
        if (null != activity && null != packageName) {
            try {
                Uri packageURI = Uri.parse("package:" + packageName);
                activity.startActivity(new Intent(Intent.ACTION_DELETE, packageURI));
            } catch (Exception ex) {
                FileLogger.logError(ex);
            }
        }
    }

    public boolean isTaskInstalled(long taskId) {
        return startDeltaPatch(getDownloadInfo(taskId));
    }
}
