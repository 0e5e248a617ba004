package unnamed;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.util.LongSparseArray;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.BSDiff;
import com.azyx.play.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipFile;

/**
 * Tracks app download tasks through their states, including delta patching, ".go" renaming,
 * install follow-up and the limit on running tasks.
 */
public class AppDownloadManager implements ApkFiles.ApkListener,
        DownloadThread2.DownloadListener2, SettingsManager.AppStateListener {

    public interface DownloadIdListener {
        public void onDownloadId(long id);
    }

    public interface DownloadStateListener {
        public void onStateChanged(int state, DownloadInfo info2, boolean silent);
    }

    public interface CompleteListener {
        public void onRemoved(long id);
    }
    
    public interface AppIdCallback {
        public void onCallback(long aid);
    }

    private Context context;
    private List<DownloadInfo> downloadInfos = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private Object lock = new Object();
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * One lock per task id.
     */
    private LongSparseArray<ReentrantLock> idLocks = new LongSparseArray<ReentrantLock>();

    /**
     * Vector, because ids are added from the main thread while other threads may read them.
     */
    private List<Long> pendingIds = new Vector<Long>();
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    private Set<DownloadIdListener> listeners = new HashSet<DownloadIdListener>();
    private List<AppInfo> appCache = new ArrayList<AppInfo>();
    private List<DownloadStateListener> stateListeners2;
    private List<CompleteListener> cancelListeners;
    private List<BatchListener> batchListeners;
    private List<TaskEventListener> stateListeners;
    private List<Action> actions = new ArrayList<Action>();
    private Boolean autoDownload;
    private List<DownloadInfo> downloadList;
    private List<Long> removedIds;
    private List<Long> finishedIds;
    private List<Long> ids;
    private int count;

    public static interface Action {
        void execute();
    }

    public static interface TaskEventListener {
        void onDownloadComplete(long id);
        void onDownloadUpdated(long id, boolean success);
        void onCancel2(long id);
    }

    public static interface BatchListener {
        void onInfoChanged(DownloadInfo info);
        void onIdsChanged(long[] ids);
        void onProgress(long id, long speed, long eta);
        void onIdsStateChanged(long[] ids, int oldState, int newState);
    }

    /**
     * Only a task in state 8 is patched here, which is the state onDownloadFinished writes when
     * there was not enough space to patch. Returns true when work was submitted.
     */
    private boolean startDeltaPatch(final DownloadInfo info) {
        if (info == null) return false;

        if (8 != info.getState()) return false;

        String path = buildApkPath(info.getAppTitle(), info.getVersionName(),
                info.getAid(), info.getPackageName(), info.getFileSize());

        String tmpPath = getTempPath(path);
        // If the full apk or its ".tmp" output already exists, patching is skipped and the task
        // goes straight to state 5 and install.
        if (checkApkExists(info, path) || checkApkExists(info, tmpPath)) {
            // The aid is passed with the job, as for every submit here.
            BackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    renameGoFile(info);
                    int rows = getDatabase().updateColumn("download_state",
                            5, "aid",
                            new Object[] { info.getAid() });
                    if (rows >= 1) {
                        updateTaskState(info, 5, true, true);
                        notifyTasksChanged(new long[] { info.getAid() },
                                5);
                    }
                    scheduleInstall(info, false);
                    refreshAppInfo(info);
                }
            }, info.getAid());
            return true;
        }

        // The patched apk is about as large as the file size, so there must be at least that much
        // free space. For example, with 40 MB free and a file size of 55 MB, the toast is shown
        // and false is returned. The check only applies when the output is on external storage.
        if (StorageUtils.isInExternalStorage(info.getApkPath() + ".tmp")) {
            long free = DeviceUtils.getFreeSpace();
            if (free < info.getFileSize()) {
                MarketBaseActivity.sendEvent(R.string.toast_delta_patch_space_not_enough,
                        1);
                return false;
            }
        }
        // The state is set with the last flag false before the job is submitted, then set again
        // with true only once the database row has changed.
        updateTaskState(info, 9, true, false);
        BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int rows = getDatabase().updateColumn("download_state",
                        9, "aid",
                        new Object[] { info.getAid() });
                if (rows >= 1) {
                    updateTaskState(info, 9, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            9);
                }

                AppManager appManager = AppManager.getInstance(context);
                InstalledAppInfo installedApp = appManager.getInstalled(info
                        .getPackageName());

                String errorText = doPatchDelta(installedApp, info);
                if (errorText != null) {
                    info.setErrorType(7);
                    info.setErrorInfo(
                            errorText,
                            NetworkManager.getInstance(context)
                                    .getChannel());

                    // On failure the task falls back to a full download. Error type 7, state 4 and
                    // delta disabled for this aid all come before the new download is scheduled.
                    resetDownloadState(info);
                    info.setState(4);
                    int updated = getDatabase()
                            .updateInfo(info, true);
                    if (updated >= 1) {
                        CompleteNotifier.getInstance(context)
                                .cancel(info.getAid());
                        updateTaskState(info,
                                4, true, true);
                        notifyTasksChanged(
                                new long[] { info.getAid() },
                                4);
                    }
                    scheduleDownload(info, false);
                    AppManager.getInstance(context).setDeltaEnabled(
                            info.getAid(), false);
                    MarketBaseActivity.sendEvent(R.string.toast_delta_patch_failed,
                            1);

                } else {
                    renameGoFile(info);
                    int rows2 = getDatabase().updateColumn("download_state",
                            5, "aid",
                            new Object[] { info.getAid() });
                    if (rows2 >= 1) {
                        updateTaskState(info, 5, true, true);
                        notifyTasksChanged(new long[] { info.getAid() },
                                5);
                    }
                    scheduleInstall(info, false);
                    refreshAppInfo(info);
                }
            }
        }, info.getAid());
        return true;
    }

    /**
     * Applies the patch file at the task's apk path to the installed apk's source file, writing to
     * apkPath + ".tmp". Returns null on success and a message on failure. On success the patch
     * file is replaced by the patched apk.
     */
    private String doPatchDelta(InstalledAppInfo installedApp2, DownloadInfo info) {
        String error = null;
        String currentPath = info.getApkPath();
        // If the file at the apk path already has the full target size, another thread has already
        // patched it, so this counts as success without patching again.
        if (FileUtils3.getFileLength(currentPath) == info.getFileSize()) {
            FileLogger.logInfo("other thread had PatchDelta! " + info.getAppTitle());
            return null;
        }
        FileLogger.logInfo(">>> doPatchDelta installed:" + installedApp2 + ", apkPath "
                + currentPath + ", exist " + FileUtils3.isFileExists(currentPath));

        if (installedApp2 != null && installedApp2.getApplicationInfo() != null
                && installedApp2.getApplicationInfo().publicSourceDir != null) {
            String oldPath = installedApp2.getApplicationInfo().publicSourceDir;
            String newPath = info.getApkPath() + ".tmp";
            boolean oldExist = FileUtils3.isFileExists(oldPath);

            FileLogger.logInfo(">>> oldPath:" + oldPath + ", exist " + oldExist);

            // The recorded source dir can be stale, for example after the package moved, so it is
            // looked up again from the package manager before giving up on it.
            if (!oldExist) {
                PackageInfo currentPackage = DeviceUtils.getPackageInfo(context,
                        info.getPackageName());
                if (currentPackage != null && currentPackage.applicationInfo != null) {
                    oldPath = currentPackage.applicationInfo.publicSourceDir;
                    FileLogger.logInfo(">>> after retry oldPath:" + oldPath + ", exist "
                            + FileUtils3.isFileExists(oldPath));
                }
            }

            // A leftover ".tmp" from an earlier run is removed first so it cannot pass the size
            // and zip checks below.
            File tmpFile = new File(newPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            try {
                BSDiff.applyPatch(oldPath, newPath, currentPath);
            } catch (Throwable e) {
                error = e.getMessage();
            }
            // The first error found is kept: a missing output, then a size mismatch, then a zip
            // open failure. The zip check only runs when the size already matches, and its message
            // replaces any exception text from the patch.
            if (!tmpFile.exists()) {
                if (error == null)
                    error = "NewFile " + newPath + " cannot be found after patch!";
            } else if (tmpFile.length() != info.getFileSize()) {
                if (error == null)
                    error = "NewFile " + newPath + " size " + tmpFile.length() + ", expected "
                            + info.getFileSize();
            } else {
                // the patched file must open as a zip archive
                ZipFile zapk = null;
                try {
                    zapk = new ZipFile(newPath);
                } catch (Exception ex) {
                    error = "Is not a apk after bs patch, msg:" + ex.getMessage();
                } finally {
                    if (zapk != null) {
                        try {
                            zapk.close();
                        } catch (IOException e2) {
                        }
                    }
                }
                // The patch file is deleted only after the output has passed every check, so a
                // failed patch leaves it in place.
                if (error == null) {
                    File toFile = new File(currentPath);
                    toFile.delete();
                    tmpFile.renameTo(toFile);
                }
            }
        } else {
            error = "Installed " + info.getPackageName() + " cannot be found now!";
        }
        return error;
    }

    @TargetApi(9)
    private void renameGoFile(DownloadInfo info) {
        String currentPath = info.getApkPath();
        if (currentPath != null) {
            if (currentPath.endsWith(".go")) {
                File fromFile = new File(currentPath);

                String last = currentPath.substring(currentPath.lastIndexOf('/') + 1);
                if (last.contains("_") && info.getDownloadType() != 6) {
                    currentPath = currentPath.substring(0, currentPath.length() - ".go".length());
                } else {
                    currentPath = buildApkPath(info.getAppTitle(), info.getVersionName(),
                            info.getAid(), info.getPackageName(), info.getFileSize());
                    FileLogger.logInfo("Rename old path to " + currentPath);
                }

                File toFile = new File(currentPath);
                // An existing file at the target is removed so renameTo is not blocked by it.
                if (toFile.exists()) {
                    toFile.delete();
                }
                boolean renameSuccess = fromFile.renameTo(toFile);
                if (renameSuccess) {
                    // The database path and the cached entry change only after the rename
                    // succeeded, so they never point at a file that was not moved.
                    int rows = getDatabase().updateColumn("apk_path", currentPath, "aid",
                            new Object[] { info.getAid() });
                    if (rows > 0) {
                        DownloadInfo cached = downloadsById.get(info.getAid());
                        if (cached != null) {
                            cached.setApkPath(currentPath);
                        }
                    }
                    if (DeviceUtils2.isRooted()) {
                        toFile.setReadable(true, false);
                    }
                }
            }
            // Permission 604 gives the owner read and write and everyone else read. It applies to
            // the final path, renamed or not.
            if (!DeviceUtils2.isRooted()) {
                if (StorageUtils.isInCacheDirectory(context, currentPath)
                        || info.getDownloadType() == 5) {
                    FileUtils3.chmod(currentPath, "604");
                }
            }
        }
    }

    /**
     * Ids still active are saved as suspended before their state is reset. Otherwise the reset
     * would lose which tasks to resume. States 1, 2 and 9 all become 3.
     */
    public void restoreAbnormalDownloads() {
        FileLogger.logInfo("restoreAbnormalDownloads! ");
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                Set<Long> active = DownloadDatabase.getInstance(context).getActiveIds();
                AppPreferenceStore.getInstance(context).addSuspendedTasks(active);
                DownloadDatabase.getInstance(context).updateState("download_state",
                        3,
                        "download_state IN (1,2)");
                DownloadDatabase.getInstance(context).updateState("download_state",
                        3,
                        "download_state=9");
                SilentDownloadManager.getInstance(context).resetInterruptedTasks();
                FileLogger.logInfo("udpate state " + active);
            }

        }, new Callback() {
            @Override
            public void onComplete() {
                MarketApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.logInfo("check net state "
                                + NetworkManager.getInstance(context).isConnected());
                        // Suspended ids are resumed and cleared only when online. Offline, the
                        // saved list stays for a later resume.
                        if (NetworkManager.getInstance(context).isConnected()) {
                            FileLogger.logInfo("resume download "
                                    + AppPreferenceStore.getInstance(context)
                                            .getSuspendedTasks());
                            AppDownloadManager.getInstance(context).resumeAll();
                            AppPreferenceStore.getInstance(context).setSuspendedTasks(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The null check avoids unboxing a null state. State 5 is the only state that counts as
     * complete.
     */
    public boolean isDownloadComplete(long id) {
        return getTaskState(id) != null && 5 == getTaskState(id);
    }

    /**
     * With hidden true, hidden tasks are left out. Only state 5 tasks are returned.
     */
    public List<DownloadInfo> getDownloadedList(boolean hidden) {
        List<DownloadInfo> ret = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : getAllDownloads()) {
            if (info == null || info.getState() != 5) {
                continue;
            }
            ret.add(info);
            if (hidden && info.isHidden()) {
                ret.remove(info);
            }
        }
        return ret;
    }

    @Override
    public void onSettingChanged(String key, final Object oldValue, final Object newValue) {
        if (key.equals("download_task_max_count_new")) {
            BackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (removedIds) {
                        int oldCount = (Integer) oldValue;
                        final List<DownloadInfo> list = getAllDownloads();
                        count = (Integer) newValue;
                        // When the limit shrinks, the list is walked from the front and stops at
                        // the first task not in state 1. This relies on running tasks coming
                        // first. The first count of them keep going and the rest are queued again.
                        // For example, with the limit going from 5 to 2 and four leading state-1
                        // tasks, the last two are queued.
                        if (oldCount > count) {
                            final List<DownloadInfo> newQueueList = new LinkedList<DownloadInfo>();
                            int i = 0;
                            for (DownloadInfo info : list) {
                                if (info == null) continue;
                                if (1 != info.getState()) {
                                    break;
                                } else if (i < count) {
                                    i++;
                                } else {
                                    newQueueList.add(info);
                                }
                            }
                            MarketApplication.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    queueTasks(newQueueList);
                                }
                            });
                        } else if (oldCount < count) {
                            // keep starting queued tasks while slots are free
                            while (refreshDownloadState()) {
                            }
                        }
                    }
                }
            }, 0);

        }
    }

    @Override
    public void onDownloadInfoUpdated(DownloadInfo info) {
        // Listeners are told about the change whatever the delete returned.
        int deleteRows = getDatabase().deleteInfo(info);
        if (deleteRows < 1) {
        }
        notifyTasksChanged(new long[] { info.getAid() }, info.getState());
    }

    @Override
    public void onDownloadResumed(DownloadInfo info) {
        int rows = getDatabase().removeInfo(info);
        if (rows < 1) {
        }
        if (info.getState() == 1) {
            notifyProgress(info.getAid(), info.getDownloadedSize(), info.getFileSize());
        }
    }

    @Override
    public void onDownloadPaused(final DownloadInfo info) {
        if (info.getDownloadType() == 5) {
            TaskRunner.run(new Runnable() {
                @Override
                public void run() {
                    if (getDatabase().updateInfoState(info, 4) >= 1) {
                        updateTaskState(info, 4, true, true);
                        notifyTasksChanged(new long[] { info.getAid() },
                                4);
                    }
                }
            });
            removeFromQueue(info.getAid());
        } else {
            updateTaskState(info, 3, true, false);
            MarketApplication application = MarketApplication.getInstance();
            // Without an application instance, only the state update above is applied.
            if (application == null) return;

            application.post(new Runnable() {
                @Override
                public void run() {
                    AppPreferenceStore.getInstance(context).addSuspendedTask(info.getAid());
                    pendingIds.add(info.getAid());
                    TaskRunner.run(new Runnable() {
                        @Override
                        public void run() {
                            if (getDatabase().updateColumn("download_state",
                                    3, "aid",
                                    new Object[] {
                                        info.getAid()
                                    }) >= 1) {
                                updateTaskState(info, 3, true, true);
                                notifyTasksChanged(new long[] { info.getAid() },
                                        3);
                            }
                            removeFromQueue(info.getAid());
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onDownloadFinished(DownloadInfo info) {
        notifyTaskChanged(info.getAid());
        try {
            // For type 1 with an install mode other than 1 or 2, an apk already on disk skips the
            // rename and delta steps. State 5 and apk_path are written together.
            if (info.getDownloadType() == 1
                    && (info.getInstallMode() != 1 && info
                            .getInstallMode() != 2)
                    && isApkDownloaded(info)) {
                int rows = getDatabase().updateColumns("aid=" + info.getAid(),
                        new String[] { "download_state",
                                "apk_path" },
                        new Object[] { 5,
                                info.getApkPath() });
                if (rows >= 1) {
                    updateTaskState(info, 5, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            5);
                }
                removeFromQueue(info.getAid());
                refreshDownloadState();
                refreshAppInfo(info);
                if (info.getListener() != null) {
                    info.getListener().notify(5, info);
                }
                return;
            }
            // A delta download with too little space is parked in state 8 and verified later, and
            // startDeltaPatch only takes state 8 tasks. Otherwise it is patched here in state 9.
            if (info.isDeltaUpdate()) {
                if (StorageUtils.isInExternalStorage(info.getApkPath() + ".tmp")) {
                    long free = DeviceUtils.getFreeSpace();
                    if (free < info.getFileSize()) {
                        final int updated = getDatabase().updateColumn(
                                "download_state",
                                8, "aid",
                                new Object[] { info.getAid() });
                        if (updated >= 1) {
                            updateTaskState(info, 8, true, true);
                            notifyTasksChanged(new long[] { info.getAid() },
                                    8);
                        }
                        removeFromQueue(info.getAid());
                        refreshDownloadState();
                        scheduleVerify(info, false);
                        if (AppManager.getInstance(context).isCurrentMarketUpdate(info.getAid())) {
                            NotificationDispatcher.getInstance(context).cancelMarketUpdate();
                            final int versionCode = info.getVersionCode();
                            TaskRunner.run(new Runnable() {
                                @Override
                                public void run() {
                                    ReceiptMarketUpdate receipt = new ReceiptMarketUpdate(context);
                                    receipt.setVersion(MarketApplication.getVersionCode(),
                                            versionCode);
                                    receipt.send();
                                }
                            });
                        }
                        MarketBaseActivity.sendEvent(R.string.toast_delta_patch_space_not_enough,
                                1);
                        return;
                    }
                }
                int rows = getDatabase().updateColumn("download_state",
                        9, "aid",
                        new Object[] { info.getAid() });
                if (rows >= 1) {
                    updateTaskState(info, 9, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            9);
                }
                AppManager appManager = AppManager.getInstance(context);
                InstalledAppInfo installedApp = appManager.getInstalled(info
                        .getPackageName());

                String errorText = doPatchDelta(installedApp, info);
                if (errorText != null) {
                    FileLogger.logInfo(errorText);
                    info.setErrorType(7);
                    info.setErrorInfo(
                            errorText,
                            NetworkManager.getInstance(context)
                                    .getChannel());
                    // The copy is taken before resetDownloadState so the rescheduled full download
                    // keeps the fields the reset clears.
                    DownloadInfo copy = info.copyInfo();
                    resetDownloadState(info);
                    info.setState(4);
                    int updated = getDatabase()
                            .updateInfo(info, true);
                    if (updated >= 1) {
                        CompleteNotifier.getInstance(context)
                                .cancel(info.getAid());
                        updateTaskState(info, 4, true, true);
                        notifyTasksChanged(new long[] { info.getAid() },
                                4);
                    }
                    AppManager.getInstance(context).setDeltaEnabled(
                            info.getAid(), false);
                    removeFromQueue(info.getAid());
                    scheduleDownload(copy, false);
                    refreshDownloadState();

                    MarketBaseActivity.sendEvent(R.string.toast_delta_patch_failed,
                            1);
                    return;
                }
            }

            int updated;
            // Type 6 reads version, package and title from the apk before the state is saved.
            // Other types first move the ".go" file to its final name and record the completion
            // time.
            if (info.getDownloadType() == 6) {
                if (StringUtils2.isNotEmpty(info.getPackageName())) {
                    fillAppInfoFromApk(info);
                }
                updated = getDatabase().updateInfoState(info,
                        5, true);

            } else {
                renameGoFile(info);
                updated = getDatabase().updateColumns("aid=" + info.getAid(),
                        new String[] { "download_state",
                                "downloaded_time" }, new Object[] {
                                5,
                                System.currentTimeMillis() });
            }

            FileLogger.logInfo("onDownloadComplete update state " + info.getAid() + " ,rows "
                    + updated);

            if (info.getDownloadType() == 0) {
                AppManager.getInstance(context).addPackage(info);
            } else if (info.getDownloadType() == 5) {
                PluginManager2.getInstance(context).onPluginDownloaded(info,
                        false);
            }

            if (updated >= 1) {
                CompleteNotifier.getInstance(context).cancel(info.getAid());
                updateTaskState(info, 5, true, true);
                notifyTasksChanged(new long[] { info.getAid() },
                        5);
            }

            removeFromQueue(info.getAid());
            if (info.getListener() != null) {
                info.getListener().notify(5, info);
            }

            refreshDownloadState();

            // Type 0 and type 5 rows are removed once complete: type 0 by aid, type 5 by package
            // name.
            if (info.getDownloadType() == 0) {
                if (getDatabase().updateByKey("aid",
                        info.getAid()) >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    markFinished(info.getAid(), true);
                }
            } else if (info.getDownloadType() == 5) {
                if (getDatabase().updateByPackage("package_name",
                        new Object[] { info.getPackageName() }) >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    markFinished(info.getAid(), true);
                    dispatchTasksRemoved(new long[] { info.getAid() });

                }
            } else {
                AppPreferenceStore appPreferenceStore = AppPreferenceStore
                        .getInstance(context);
                appPreferenceStore.setMarketNewestAppDownloadedTime(System.currentTimeMillis());

                FileLogger.logInfo("== 记录apk下载完成时间:" + System.currentTimeMillis());

                AppInfo appInfo = new AppInfo();
                appInfo.setAid(info.getAid());
                appInfo.setPackageName(info.getPackageName());
                appInfo.setLabel(info.getLabel());
                appInfo.setVersionCode(info.getVersionCode());
                appInfo.setIconPath(info.getIconPath());
                appInfo.setDetailUrl(info.getDetailUrl());
                appInfo.setDescription(info.getDescription());
                appInfo.setAppTitle(info.getAppTitle());
            }

            // Install is scheduled even if the state write changed no row.
            scheduleInstall(info, false);

            if (AppManager.getInstance(context).isCurrentMarketUpdate(info.getAid())) {
                NotificationDispatcher.getInstance(context).cancelMarketUpdate();
                final int versionCode = info.getVersionCode();
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        ReceiptMarketUpdate receipt = new ReceiptMarketUpdate(context);
                        receipt.setVersion(MarketApplication.getVersionCode(), versionCode);
                        receipt.send();
                    }
                });
            }

        } finally {
            releaseTask(info.getAid());
        }
        refreshAppInfo(info);
    }

    /**
     * Fills the task from the downloaded apk. A missing file leaves it untouched, and load errors
     * are only logged. renameGoFile runs after the fields are set because for type 6 it builds the
     * new path from them.
     */
    private void fillAppInfoFromApk(DownloadInfo info) {
        String file = info.getApkPath();
        FileLogger.logInfo("fillAppInfoFromApkFile:" + file);
        File apkFile = new File(file);
        if (apkFile.exists()) {
            try {
                Object appObj = ApkFiles.loadApkInfo(context, file, false);
                if (appObj instanceof LocalApkInfo) {
                    LocalApkInfo localInfo = (LocalApkInfo) appObj;
                    info.setVersionCode(localInfo.getVersionCode());
                    if (localInfo.getVersionName() != null) {
                        info.setVersionName(localInfo.getVersionName());
                    } else {
                        info.setVersionName("new");
                    }
                    info.setPackageName(localInfo.getPackageName());
                    info.setAppTitle(localInfo.getAppTitle());

                    renameGoFile(info);
                } else {
                    // An apk that does not load as LocalApkInfo is kept but marked invalid, with
                    // its title taken from the file name and an empty package name.
                    info.setAppTitle(FileUtils.getFileNameWithoutExtension(file));
                    info.setVersionName(context.getString(R.string.unknown));
                    info.setPackageName(FormatUtils.EMPTY);
                    info.setInvalid(true);

                    renameGoFile(info);
                }
            } catch (Exception e) {
                FileLogger.logError(e);
            }
        }
    }

    private void refreshAppInfo(final DownloadInfo info) {
        notifyStateChanged(info, false, null);
    }

    /**
     * Types 0 and 5 are neither watched nor installed. Others are installed when the call is
     * silent or auto download or auto install is on.
     */
    private void notifyStateChanged(final DownloadInfo info, boolean silent,
                                    AppIdCallback callback) {
        if (info.getDownloadType() == 0
                || info.getDownloadType() == 5)
            return;
        ApkFiles.getInstance(context).watchApk(info.getApkPath());
        SettingsManager dv1 = SettingsManager.getInstance(context);
        if (silent || dv1.isAutoDownload() || dv1.isAutoInstall()) {
            startInstallWithListener(info, false, true, null, callback);
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        DownloadInfo copy = null;
        if (1 == info.getState()) {
            if (info.getErrorType() == 3
                    || info.getErrorType() == 8
                    || info.getErrorType() == 12
                    || info.getErrorType() == 11) {
                FileLogger.logInfo("download failed reset download info error type "
                        + info.getErrorType());
                resetDownloadFlags(info, true);
                info.setState(4);
                int updated = getDatabase().updateInfo(info, true);
                if (updated >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    updateTaskState(info, 4, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            4);
                }
            } else if (info.getErrorType() == 7) {
                // The copy is taken before the reset, so the scheduled download keeps the original
                // fields while the stored task is reset to state 4.
                copy = info.copyInfo();
                resetDownloadState(info);
                info.setState(4);
                int updated = getDatabase().updateInfo(info, true);
                if (updated >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    updateTaskState(info, 4, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            4);
                }
                AppManager.getInstance(context).setDeltaEnabled(info.getAid(),
                        false);
                MarketBaseActivity.sendEvent(R.string.toast_delta_patch_failed,
                        1);
            } else if (info.getErrorType() == 9) {
                // The copy is taken before the apk path is cleared, so only the stored task loses
                // its path.
                info.setErrorInfo("No storage space, download path is " + info.getApkPath(),
                        NetworkManager.getInstance(context).getChannel());
                copy = info.copyInfo();
                info.setApkPath(null);
                updateTaskState(info, 3, true, false);
                notifyTasksChanged(new long[] { info.getAid() },
                        3);

                int rows = getDatabase().updateInfo(info, true);
                if (rows >= 1) {
                    updateTaskState(info, 3, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            3);
                }
            } else if (info.getErrorType() == 13) {
                MarketApplication.getInstance().showToast(R.string.toast_download_not_support_type,
                        1);
                updateDownloadFlag(info, false);
                // The cleanup runs for any count of zero or more, so it also runs when no row
                // matched.
                int rows = getDatabase().updateByKey(
                        "aid", info.getAid());
                if (rows >= 0) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    updateDownloadFlag(info, true);
                    deleteApkFile(info.getApkPath());
                    dispatchTasksRemoved(new long[] { info.getAid() });
                    scheduleDelete(info, false);
                }
            } else {
                int rows = getDatabase().updateInfoState(info,
                        4);
                if (rows >= 1) {
                    updateTaskState(info, 4, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            4);
                }
            }
        }
        removeFromQueue(info.getAid());
        if (info.getListener() != null) {
            info.getListener().notify(4, info);
        }
        // The pre-reset copy is scheduled when one was taken, otherwise the task as it is now.
        scheduleDownload(copy != null ? copy : info, false);
        Codec.getInstance(context).send(1,
                new Object[0]);
        refreshDownloadState();
    }

    public List<DownloadInfo> getRecentDownloads() {
        // The same list object is cleared and refilled on each call, so earlier results change
        // too. Entries are ordered by most recent access first.
        downloadList.clear();
        List<DownloadInfo> list2 = DownloadInfoDao.getInstance(context).query(
                null, null, null, "last_access_time DESC");
        for (DownloadInfo info : list2) {
            info.setSourceType(3);
        }
        downloadList.addAll(list2);
        return downloadList;
    }

    /**
     * Unknown aids are ignored. A silent hidden task is removed entirely, and any other task moves
     * to state 6.
     */
    public void onInstallComplete(DownloadInfo info) {
        if (info == null) return;

        DownloadInfo cached = getDownloadById(info.getAid());
        if (cached == null) {
            return;
        }
        if (cached.isSilent() && cached.isHidden()) {
            removeTaskInner(cached, false, true);
        } else {
            long id = cached.getAid();
            int updated = getDatabase().updateColumn("download_state",
                    6, "aid",
                    new Object[] { id });
            FileLogger.logInfo("onInstallComplete update state  STATE_INSTALLED "
                    + info.getAid() + " ,rows " + updated);

            if (updated >= 1) {
                updateTaskState(info, 6, true, true);
                notifyTasksChanged(new long[] { info.getAid() },
                        6);
            }
        }
        SilentDownloadManager.getInstance(context).deleteByPackage(
                info.getPackageName());
        boolean inCache = StorageUtils.isInCacheDirectory(context, info.getApkPath());
        // Apks in the cache directory are always deleted after install. Others are deleted only
        // with auto delete on, and only those show a toast, unless the task is silent.
        if (inCache || (SettingsManager.getInstance(context).isAutoDelete())) {
            if (deleteApkFile(info.getApkPath())) {
                ApkFiles.getInstance(context).unwatchApk(info.getApkPath());
                if (!inCache) {
                    if (info.isSilent()) {
                        return;
                    }
                    MarketBaseActivity mba = MarketBaseActivity.getTopActivity();
                    if (mba != null) {
                        String keyname = info.getAppTitle();
                        mba.showToast(
                                mba.getString(R.string.setting_auto_delete_toast, new Object[] {
                                    keyname
                                }), 0);
                    } else {
                        // The toast falls back to the bottom activity when there is no top
                        // activity.
                        mba = MarketBaseActivity.getBottomActivity();
                        if (mba != null) {
                            String keyname = info.getAppTitle();
                            mba.showToast(
                                    mba.getString(R.string.setting_auto_delete_toast,
                                            new Object[] {
                                                keyname
                                            }), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when the aid has a database row and a cached entry. The cached state is set before
     * the write and set again after the write changed a row.
     */
    public void markCompleted(long aid) {
        DownloadInfo info = (DownloadInfo) getDatabase().queryOne(
                "aid=" + aid);
        if (info == null) {
            return;
        }
        DownloadInfo cached = getDownloadById(info.getAid());
        if (cached != null) {
            updateTaskStateFull(cached, 5, true, false, false);
            int updated = getDatabase().updateColumns("aid=" + aid,
                    new String[] { "download_state" },
                    new Object[] { 5 });
            if (updated > 0) {
                updateTaskStateFull(cached, 5, true, true, false);
                notifyTasksChanged(new long[] { cached.getAid() },
                        5, 6);
            }
        }
    }

}
