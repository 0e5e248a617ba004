package unnamed;

import android.content.Context;
import android.widget.Toast;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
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
 * Starts, pauses, resumes and removes app downloads; each change updates the in-memory task first,
 * then writes download_state on TaskExecutor and notifies listeners only if the write succeeds.
 */
public class AppDownloadManager implements DownloadDispatcher.TaskListener, NetworkMonitor.ConnectivityListener,
        SettingsManager.SettingsListener {
    private Context context;
    private Object lock = new Object();
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    private AtomicBoolean busy = new AtomicBoolean(false);
    private List<Long> pendingIds = new Vector<Long>();
    private List<Long> finishedIds;
    private List<Long> removedIds;
    private int count;
    private Set<Long> idSet = new HashSet<Long>();
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    private Set<DownloadIdListener> listeners = new HashSet<DownloadIdListener>();
    private List<TaskEventListener> stateListeners;
    private List<CompleteListener> cancelListeners;
    private List<DownloadInfo> downloadList;
    private Boolean cachedFlag;
    private List<DownloadInfo> downloadInfos = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private Set<DownloadInfo> downloadSet2 = null;
    private List<BatchListener> batchListeners;
    private List<DownloadStateListener> stateListeners2;

    public interface DownloadIdListener {
        public void onDownloadId(long id);
    }

    public interface BatchListener {
        public void onProgress(long id, long readBytes, long totalBytes);

        public void onIdsStateChanged(long[] ids, int state, int reason);

        public void onIdsChanged(long[] ids);

        public void onInfoChanged(DownloadInfo info);
    }

    public interface DownloadStateListener {
        public void onStateChanged(int oldState, DownloadInfo downloadInfo, boolean flag);
    }

    public interface TaskEventListener {
        public void onCancel2(long id);

        public void onDownloadComplete(long id);

        public void onDownloadUpdated(long id, boolean success);
    }

    private List<Long> ids;

    public interface AppIdCallback {
        public void onCallback(long appId);
    }

    public interface CompleteListener {
        public void onRemoved(long id);
    }

    private long noId = -9223372032559808513L;

    public interface Action {
        public void execute();
    }

    /**
     * Moves waiting tasks into the queue until capacity is used up and returns how many were
     * started; a capacity of 0 starts none.
     */
    private int startQueuedTasks(int capacity) {
        int count = 0;
        if (capacity == 0) {
            return 0;
        }

        List<DownloadInfo> taskList;
        DownloadInfo downloadInfo;

        taskList = getDownloadInfos();
        for (int i = 0; i < taskList.size(); i++) {
            downloadInfo = taskList.get(i);
            // Only tasks in state 2 are considered; every other state, and null entries, are
            // skipped without using capacity.
            if (downloadInfo == null || downloadInfo.getState() != 2) {
                continue;
            }

            int returnCode = addToQueue(downloadInfo.getAppId(), downloadInfo.getDownloadMode() == 0
                    || downloadInfo.getDownloadMode() == 5, downloadInfo.getDownloadMode());
            if (returnCode == 0) {
                continue;
            } else if (returnCode == 1) {
                capacity--;
                count++;

                // 逐个把等待中的任务加入下载队列
                updateTaskState(downloadInfo, 1, true, false);

                final DownloadInfo info = downloadInfo;
                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        beginTask(info.getAppId());

                        if (getDownloadDatabase().updateColumn("download_state",
                                1,
                                "aid", new Object[]{info.getAppId()}) < 0) {
                            removeFromQueue(info.getAppId());
                        } else {
                            updateTaskState(info, 1, true, true);
                            notifyTasksChanged(new long[]{info.getAppId()}, 1);
                            prepareDownload(info, false, false);
                        }

                        endTask(info.getAppId());
                    }
                }, info.getAppId());

                // A negative capacity never counts down to zero, so then only the end of the list
                // or an addToQueue result other than 0 or 1 stops the loop.
                if (capacity == 0) {
                    break;
                }
            } else {
                // Any result other than 0 or 1 ends the whole scan, not just this entry, so later
                // waiting tasks stay in state 2.
                break;
            }
        }

        return count;
    }

    /**
     * Pauses one task; the job runs under the task's app id, bracketed by beginTask and endTask.
     */
    private boolean pauseTask(DownloadInfo info, boolean queueWasClear) {
        boolean changed = false;

        if (info != null) {
            int state = info.getState();
            // State 5 cannot be paused; the method returns false without touching the task.
            if (5 == state) {
                // 该状态下不能暂停
                return false;
            }

            updateTaskState(info, 3, true, false);

            boolean wasQueued = false;
            if (1 == state) {
                wasQueued = true;
            } else if (2 != state) {
                // Only states 1 and 2 are paused and persisted; for any other state false is
                // returned.
                return false;
            }

            TaskExecutor.cancel(info.getAppId());
            changed = true;

            final boolean changedQueued = wasQueued;

            TaskExecutor.execute(new Runnable() {
                public void run() {
                    beginTask(info.getAppId());

                    // The state is read again when the job runs, so a task that moved to state 1
                    // after this job was submitted is still taken off the queue below.
                    int state = info.getState();

                    // When checkTask returns false for a task that was in state 1, its id is
                    // recorded in ids.
                    if ((changedQueued || 1 == state)
                            && !TaskChecker.checkTask(info.getAppId())) {
                        ids.add(info.getAppId());
                    }

                    if (getDownloadDatabase().updateColumn("download_state",
                            3, "aid",
                            new Object[]{info.getAppId()}) < 0) {
                    } else {
                        updateTaskState(info, 3, true, true);
                        notifyTasksChanged(new long[]{info.getAppId()}, 3);

                        schedulePause(info, 0, false);
                    }

                    if (changedQueued || 1 == state) {
                        removeFromQueue(info.getAppId());

                        // The state refresh happens only for a task that had been in state 1, and
                        // only when the caller asks for it.
                        if (queueWasClear) {
                            refreshDownloadState();
                        }
                    }

                    endTask(info.getAppId());
                }
            }, info.getAppId());
        }

        return changed;
    }

    private int pauseTasks(List<DownloadInfo> infos, final boolean refresh, final Runnable command) {
        int count = 0;

        if (infos != null) {
            final List<DownloadInfo> downloadingList = new ArrayList<DownloadInfo>(infos.size());
            final List<DownloadInfo> queuedList = new ArrayList<DownloadInfo>(infos.size());

            for (DownloadInfo info : infos) {
                if (info == null) {
                    continue;
                }

                int state = info.getState();
                // State 1 tasks go into both lists: all are written as state 3, and only state 1
                // ones are also removed from the queue.
                if (1 == state) {
                    downloadingList.add(info);
                    queuedList.add(info);
                } else if (2 == state) {
                    downloadingList.add(info);
                } else {
                    continue;
                }

                updateTaskState(info, 3, true, false);

                TaskExecutor.cancel(info.getAppId());

                count++;
            }

            // Batch jobs are submitted under key 0 instead of an app id; the job runs even when no
            // task matched, with an empty id array.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 将叠加更新n个任务的state为暂停
                    long[] updatedIds = new long[downloadingList.size()];
                    for (int i = 0; i < updatedIds.length; i++) {
                        updatedIds[i] = downloadingList.get(i).getAppId();
                    }

                    if (getDownloadDatabase().updateColumn("download_state",
                            3, "aid", new Object[]{updatedIds}) < 0) {
                        ;
                    } else {
                        for (DownloadInfo info : downloadingList) {
                            updateTaskState(info, 3, true, true);
                        }
                        notifyTasksChanged(updatedIds, 3);
                    }

                    for (DownloadInfo info : queuedList) {
                        TaskChecker.checkTask(info.getAppId());
                        removeFromQueue(info.getAppId());
                    }

                    if (refresh) {
                        refreshDownloadState();
                    }

                    // Listeners get the changed ids whether or not the database write succeeded.
                    notifyIdsChanged(updatedIds);

                    // The callback runs on the executor after the database write and queue
                    // removal.
                    if (command != null) {
                        command.run();
                    }
                }
            }, 0);
        }

        return count;
    }

    public boolean pauseTaskById(long appId) {
        return pauseTask(getInfoById(appId), true);
    }

    public int pauseAllSilently() {
        return pauseAll(null);
    }

    public int pauseAll(Runnable command) {
        return pauseTasks(getDownloadInfos(), false, command);
    }

    private boolean resumeTask(DownloadInfo info, boolean test) {
        boolean changed = false;

        // 运行中的静默任务停掉
        SilentDownloadManager.getInstance(context).pauseAll();

        if (info == null) {
            return false;
        } else if (!retryIfNetworkDown(info)) {
            return false;
        } else {
            // With a restricted network or mode 5 the suspended record, the toast and the busy
            // flag are all left untouched.
            if (isNetworkRestricted() || 5 == info.getDownloadMode()) {
                // nothing
            } else {
                AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());

                if (test && MarketBaseActivity.getTopActivity() != null) {
                    long size;
                    if (info.isDelta()) {
                        // Remaining bytes shown in the toast: a 10 MB delta with 4 MB already read
                        // gives 6 MB; without a delta the total size is used.
                        size = info.getDeltaSize() - info.getCurrentBytes();
                    } else {
                        size = info.getTotalSize() - info.getCurrentBytes();
                    }

                    MarketBaseActivity.showToast(
                            MarketBaseActivity.getTopActivity().getString(R.string.toast_download_with_wifi_only,
                                    FormatUtils.formatSizeBytes(size)), Toast.LENGTH_SHORT);
                }

                busy.set(false);
            }

            int state = info.getState();
            // Only a task in state 3 is resumed; any other state returns false after the checks
            // above.
            if (3 == state) {
                int resultCode = addToQueue(info.getAppId(), info.getDownloadMode() == 0
                        || info.getDownloadMode() == 5, info.getDownloadMode());

                if (resultCode == 0) {
                    FileLogger.logInfo("tttt resumeDownloadInner start  ADD_DUPLICATED " + info.getAppId() + " state " + state);
                } else {
                    int newState = (resultCode == 1) ? 1 : 2;
                    // 设置一个新状态，用来使得界面显示有效。
                    updateTaskState(info, newState, true, false);
                    TaskExecutor.cancel(info.getAppId());
                    changed = true;

                    final int capturedState = newState;
                    TaskExecutor.execute(new Runnable() {
                        public void run() {
                            beginTask(info.getAppId());

                            if (getDownloadDatabase().updateColumn("download_state",
                                    capturedState, "aid", new Object[]{info.getAppId()}) < 0) {
                                removeFromQueue(info.getAppId());
                            } else {
                                updateTaskState(info, capturedState, true, true);

                                AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());
                                notifyTasksChanged(new long[]{info.getAppId()}, capturedState);

                                prepareDownload(info, false, false);

                                scheduleRetry(info, 0, false);
                            }

                            endTask(info.getAppId());
                        }
                    }, info.getAppId());
                }
            }
        }

        return changed;
    }

    private void markPaused(DownloadInfo info) {
        setTaskState(info, 3);
    }

    /**
     * Unless the task holds silent data, progress and range start are reset to zero, so a later
     * start begins from the first byte.
     */
    private void setTaskState(DownloadInfo info, int state) {
        if (info != null) {
            info.setState(state);
            updateTaskState(info, state, false, false);
            if (!info.hasSilentData()) {
                info.setCurrentBytes(0L);
                info.setRangeFrom(0L);
            }

            // The from-silent mark is always cleared, whether or not progress was kept.
            info.setFromSilent(false);
        }
    }

    public void startDownload(final MarketBaseActivity activity, final DownloadInfo info, final AppIdCallback callback, final TextHolder text, final boolean test) {
        if (info == null) {
            return;
        }

        final Runnable start = new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCallback(info.getAppId());
                }

                final DownloadInfo result = getInfoById(info.getAppId());
                if (result != null) {
                    if (text != null) {
                        result.setSourceText(text.getText());
                    }

                    // 0xFFFFFFFF is the int value -1.
                    result.setPosition(0xFFFFFFFF);
                    // The task is reset to state 3 with its progress cleared, unless it holds
                    // silent data, before it is renewed.
                    markPaused(result);

                    // With no activity, or an empty cooperation value from it, the stored
                    // cooperation becomes the empty string.
                    if (activity == null || TextUtil.isEmpty(activity.getCooperation())) {
                        result.setCooperation("");
                    } else {
                        result.setCooperation(activity.getCooperation());
                    }

                    // When renewal does not queue the task, the record is still saved as state 3
                    // so it appears in the list.
                    if (!renewDownload(result, test)) {
                        TaskExecutor.execute(new Runnable() {
                            public void run() {
                                beginTask(result.getAppId());
                                if (getDownloadDatabase().saveDownload(result) >= 0) {
                                    updateTaskState(result, 3, true, true);
                                    notifyTasksChanged(new long[]{result.getAppId()}, 3);
                                }

                                endTask(result.getAppId());
                            }
                        }, result.getAppId());
                    }
                }

                busy.set(false);

                // Modes 0 and 5 never show the root prompt.
                if (info.getDownloadMode() == 0) {
                    ;
                } else if (info.getDownloadMode() == 5) {
                    ;
                } else {
                    // 是否显示root提示框
                    handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", false);
                }
            }
        };

        // Mode 5 skips the SDK check and starts at once on the calling thread.
        if (info.getDownloadMode() == 5) {
            start.run();
            return;
        }

        checkSdkForDownload(activity, info, start);
    }

    // 合并已有的静默下载进度、重设增量信息后重新加入下载队列
    private boolean renewDownload(DownloadInfo info, boolean test) {
        // 先停止所有silentdownload
        SilentDownloadManager.getInstance(context).pauseAll();

        boolean changed = false;

        if (info == null) {
            ;
        } else if (!retryIfNetworkDown(info)) {
            ;
        } else {
            if (isNetworkRestricted() || 5 == info.getDownloadMode()) {
                // nothing
            } else {
                AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());

                if (test && MarketBaseActivity.getTopActivity() != null) {
                    long size;
                    if (info.isDelta()) {
                        size = info.getDeltaSize() - info.getCurrentBytes();
                    } else {
                        size = info.getTotalSize() - info.getCurrentBytes();
                    }

                    MarketBaseActivity.showToast(
                            MarketBaseActivity.getTopActivity().getString(R.string.toast_download_with_wifi_only,
                                    FormatUtils.formatSizeBytes(size)), Toast.LENGTH_SHORT);
                }

                busy.set(false);
            }

            // Mode 6 skips the silent-progress merge and the delta reset and goes straight to
            // queueing.
            if (info.getDownloadMode() != 6) {
                // The silent snapshot is read before the silent download is cancelled, so the copy
                // reflects that task as it stood.
                DownloadInfo snapshot = SilentDownloadManager.getInstance(context).getDownloadInfo(info.getAppId());
                SilentDownloadManager.getInstance(context).cancelDownloadWithOptions(info.getAppId(), false, false);
                if (snapshot != null) {
                    info.copyFrom(snapshot);
                    info.setSilent(false);
                    FileLogger.logInfo("find exist silentDownloadInfo  " + (info.getAppId()) + "/" + info.getCurrentBytes() + "/" + info.getState() + "/" + snapshot.getState()
                            + "/" + info.getTotalSize() + "/" + info.getDeltaSize() + "/" + info.isDelta() + "/" + info.getApkPath());

                }

                // 查看app是否有升级信息
                AppUpdateInfo appupdate = AppManager.getInstance(context).getUpdateInfo(info.getPackageName());
                // The delta package is used only when the pending update belongs to this same app
                // id, offers a delta, and the task's delta policy is 0; otherwise all delta fields
                // are cleared.
                if (appupdate != null && appupdate.getUpdateAppId() == info.getAppId() && appupdate.hasDelta() &&
                        info.getDeltaPolicy() == 0) {
                    // 当前可以下载delta包的情况
                    info.setDeltaUrl(appupdate.getDeltaUrl());
                    info.setDelta(appupdate.hasDelta());
                    info.setDeltaSize(appupdate.getDeltaSize());
                    // A delta download starts at the offset given by the update info rather than
                    // at zero.
                    info.setRangeFrom(appupdate.getDeltaOffset());
                    info.setTotalSize(appupdate.getTotalSize());
                    FileLogger.logInfo("set delta info to download! " + info.getDeltaUrl());
                } else {
                    // 在重新下载的时候都把delta信息去掉
                    info.setDeltaUrl(null);
                    info.setDelta(false);
                    info.setDeltaSize(0L);
                }
                // 再修改info的相关数据
                info.setResolvedUrl(null);
                info.setOpPath(OpPathLabels.getPath() + ",131087");
                // Delta policy 1 turns delta off again even if it was just enabled above.
                if (info != null && info.getDeltaPolicy() == 1) {
                    info.setDelta(false);
                    info.setDeltaSize(0L);
                }
            }

            // Modes 0 and 5 pass true as the second argument; every other mode passes false.
            int resultCode = addToQueue(info.getAppId(), info.getDownloadMode() == 0
                    || info.getDownloadMode() == 5, info.getDownloadMode());

            // Result 0 means the id was already queued (logged as ADD_DUPLICATED): nothing changes
            // and false is returned.
            if (resultCode == 0) {
                FileLogger.logInfo("renewDownloadInnerstart  ADD_DUPLICATED " + info.getAppId() + " state " + info.getState());
            } else {
                // Result 1 puts the task in state 1; any other nonzero result puts it in state 2.
                int newState = (resultCode == 1) ? 1 : 2;
                // 设置一个新状态，用来使得界面显示有效。
                updateTaskState(info, newState, true, false);
                changed = true;

                final int capturedState = newState;
                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        beginTask(info.getAppId());

                        // 增加有效下载任务数量
                        if (info.getDownloadMode() != 0
                                && info.getDownloadMode() != 5) {
                            // idSet is a set, so re-adding an id does not change the count; modes
                            // 0 and 5 are never counted.
                            idSet.add(info.getAppId());
                            notifyCountChanged(idSet.size(), (info.isHidden()) ? null : info,
                                    false);
                        }

                        // If the record cannot be saved, the task is taken back off the queue, so
                        // it does not stay queued without a stored row.
                        if (getDownloadDatabase().saveDownload(info) < 0) {
                            removeFromQueue(info.getAppId());
                        } else {
                            updateTaskState(info, capturedState, true, true);
                            AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());
                            notifyTasksChanged(new long[]{info.getAppId()}, capturedState);
                            prepareDownload(info, false, false);
                            // Follow-up step for a task that was just queued, run after
                            // prepareDownload.
                            scheduleCancel(info, 0, false);
                        }

                        endTask(info.getAppId());
                    }
                }, info.getAppId());
            }
        }
        return changed;
    }

    private int startTasks(List<DownloadInfo> infos, final Runnable command) {
        if (infos == null || infos.size() == 0) {
            return 0;
        }

        // 先停止所有silentdownload
        SilentDownloadManager.getInstance(context).pauseAll();

        int count = 0;

        final List<DownloadInfo> queuedList = new ArrayList<DownloadInfo>(4);
        final List<DownloadInfo> pauseList = new ArrayList<DownloadInfo>(infos.size());

        for (DownloadInfo info : infos) {
            if (info == null) {
                continue;
            }

            // Mode 6 keeps its own data; other modes merge silent progress and reset delta data as
            // in renewDownload.
            if (info.getDownloadMode() == 6) {
                ;
            } else {
                DownloadInfo snapshot = SilentDownloadManager.getInstance(context).getDownloadInfo(info.getAppId());
                if (snapshot != null) {
                    info.copyFrom(snapshot);
                    info.setSilent(false);
                    FileLogger.logInfo("find exist silentDownloadInfo  " + (info.getAppId()) + "/" + info.getCurrentBytes() + "/" + info.getState() + "/" + snapshot.getState()
                            + "/" + info.getTotalSize() + "/" + info.getDeltaSize() + "/" + info.isDelta() + "/" + info.getApkPath());

                    // The silent download is cancelled only when a snapshot exists, unlike
                    // renewDownload, which always cancels it.
                    SilentDownloadManager.getInstance(context).cancelDownloadWithOptions(info.getAppId(), false, false);
                }

                // 查看app是否有升级信息
                AppUpdateInfo appupdate = AppManager.getInstance(context).getUpdateInfo(info.getPackageName());
                if (appupdate != null && appupdate.getUpdateAppId() == info.getAppId() && appupdate.hasDelta() &&
                        info.getDeltaPolicy() == 0) {
                    // 当前可以下载delta包的情况
                    info.setDeltaUrl(appupdate.getDeltaUrl());
                    info.setDelta(appupdate.hasDelta());
                    info.setDeltaSize(appupdate.getDeltaSize());
                    info.setRangeFrom(appupdate.getDeltaOffset());
                    info.setTotalSize(appupdate.getTotalSize());
                    FileLogger.logInfo("set delta info to download! " + info.getDeltaUrl());
                } else {
                    // 在重新下载的时候都把delta信息去掉
                    info.setDeltaUrl(null);
                    info.setDelta(false);
                    info.setDeltaSize(0L);
                }
                // 再修改info的相关数据
                info.setResolvedUrl(null);
                info.setOpPath(OpPathLabels.getPath() + ",131087");
                if (info != null && info.getDeltaPolicy() == 1) {
                    info.setDelta(false);
                    info.setDeltaSize(0L);
                }
            }

            int resultCode = addToQueue(info.getAppId(), info.getDownloadMode() == 0
                    || info.getDownloadMode() == 5, info.getDownloadMode());
            if (resultCode == 0) {
                continue;
            } else {
                int newState = (resultCode == 1) ? 1 : 2;
                if (resultCode == 1) {
                    queuedList.add(info);
                } else {
                    pauseList.add(info);
                }

                // 设置一个新状态，用来使得界面显示有效。
                setTaskState(info, newState);
                count++;
            }
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long[] updatedIds = new long[queuedList.size()];
                for (int i = 0; i < updatedIds.length; i++) {
                    updatedIds[i] = queuedList.get(i).getAppId();
                }

                // current_bytes and range_from are zeroed for every id first; tasks holding silent
                // progress are then saved in full, so their merged progress replaces the zeros.
                int update1 = getDownloadDatabase().updateColumns(BaseDao.whereIn("aid", new Object[]{updatedIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{1, 0, 0, false});
                for (DownloadInfo info : queuedList) {
                    if (info.hasSilentData()) {
                        update1 += getDownloadDatabase().saveDownload(info);
                        // The flag is cleared only after the full save, so a later run does not
                        // save the same silent progress twice.
                        info.setHasSilentData(false);
                    }
                }

                // Save results are added to the column update count, so this branch is taken only
                // when the sum is negative.
                if (update1 < 0) {
                    // remove from database
                    removeDownloads(updatedIds);
                } else {
                    for (DownloadInfo info : queuedList) {
                        updateTaskState(info, 1, true, true);
                        prepareDownload(info, false, false);
                    }

                    AppPreferenceStore.getInstance(context).removeSuspendedTasks(updatedIds);
                    notifyTasksChanged(updatedIds, 1);
                }

                updatedIds = new long[pauseList.size()];
                for (int i = 0; i < updatedIds.length; i++) {
                    updatedIds[i] = pauseList.get(i).getAppId();
                }

                int update2 = getDownloadDatabase().updateColumns(BaseDao.whereIn("aid", new Object[]{updatedIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{2, 0, 0, false});
                for (DownloadInfo info : pauseList) {
                    if (info.hasSilentData()) {
                        update2 += getDownloadDatabase().saveDownload(info);
                        info.setHasSilentData(false);
                    }
                }

                // A failed update for state 2 tasks leaves their rows in place; only the state 1
                // group is removed on failure.
                if (update2 >= 0) {
                    for (DownloadInfo info : pauseList) {
                        updateTaskState(info, 2, true, true);
                    }

                    AppPreferenceStore.getInstance(context).removeSuspendedTasks(updatedIds);
                    notifyTasksChanged(updatedIds, 2);
                }

                if (command != null) {
                    command.run();
                }
            }
        }, 0);

        return count;
    }

    private int restartTasks(List<DownloadInfo> infos, final Runnable command) {
        if (infos == null || infos.size() == 0) {
            return 0;
        }

        int count = 0;

        final List<DownloadInfo> queuedList = new ArrayList<DownloadInfo>(4);
        final List<DownloadInfo> pauseList = new ArrayList<DownloadInfo>(infos.size());

        for (DownloadInfo info : infos) {
            if (info == null) {
                continue;
            }

            int state = info.getState();
            // Only states 3 and 4 can be restarted; tasks in other states are left alone and not
            // counted.
            if (3 != state && 4 != state) {
                continue;
            }

            int resultCode = addToQueue(info.getAppId(), info.getDownloadMode() == 0
                    || info.getDownloadMode() == 5, info.getDownloadMode());
            if (resultCode == 0) {
                continue;
            } else {
                int newState = (resultCode == 1) ? 1 : 2;
                if (resultCode == 1) {
                    queuedList.add(info);
                } else {
                    pauseList.add(info);
                }

                // 设置一个新状态，用来使得界面显示有效。
                updateTaskState(info, newState, true, false);

                TaskExecutor.cancel(info.getAppId());

                count++;
            }
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long[] updatedIds = new long[queuedList.size()];
                for (int i = 0; i < updatedIds.length; i++) {
                    updatedIds[i] = queuedList.get(i).getAppId();
                }

                // Only the state column changes here, so paused progress is kept, unlike
                // startTasks, which also zeroes current_bytes and range_from.
                int update1 = getDownloadDatabase().updateColumn("download_state", 1,
                        "aid", new Object[]{updatedIds});
                if (update1 < 0) {
                    // remove from database
                    removeDownloads(updatedIds);
                } else {
                    for (DownloadInfo info : queuedList) {
                        updateTaskState(info, 1, true, true);
                        prepareDownload(info, false, false);
                    }

                    AppPreferenceStore.getInstance(context).removeSuspendedTasks(updatedIds);
                    notifyTasksChanged(updatedIds, 1);
                }

                updatedIds = new long[pauseList.size()];
                for (int i = 0; i < updatedIds.length; i++) {
                    updatedIds[i] = pauseList.get(i).getAppId();
                }

                int update2 = getDownloadDatabase().updateColumn("download_state", 2,
                        "aid", new Object[]{updatedIds});
                if (update2 >= 0) {
                    for (DownloadInfo info : pauseList) {
                        updateTaskState(info, 2, true, true);
                    }

                    AppPreferenceStore.getInstance(context).removeSuspendedTasks(updatedIds);
                    notifyTasksChanged(updatedIds, 2);
                }

                if (command != null) {
                    command.run();
                }
            }
        }, 0);

        return count;
    }

    public void startTaskById(final MarketBaseActivity activity, long appId) {
        startTaskById(activity, appId, null, null);
    }

    public void startTaskById(final MarketBaseActivity activity, final long appId, final AppIdCallback callback, final TextHolder text) {
        startTaskWithCallback(activity, appId, callback, text, true);
    }

    public void startTaskWithCallback(final MarketBaseActivity activity, final long appId, final AppIdCallback callback, final TextHolder text, final boolean destructive) {
        final DownloadInfo info = getInfoById(appId);
        if (info == null) {
            return;
        }

        if (activity != null) {
            // The activity's cooperation value wins; an empty one falls back to the value the task
            // already has, and with no activity nothing changes.
            String coop = activity.getCooperation();
            if (TextUtil.isEmpty(coop)) {
                coop = info.getCooperation();
            }

            info.setCooperation(coop);
        }

        final Runnable start = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallback(appId);
                }

                DownloadInfo result = getInfoById(appId);
                if (result != null) {
                    if (text != null) {
                        result.setSourceText(text.getText());
                    }

                    result.setPosition(0xFFFFFFFF);
                    // destructive is passed as resumeTask's test flag, so it only controls whether
                    // the remaining-size toast is shown.
                    resumeTask(result, destructive);
                }

                busy.set(false);

                if (info.getDownloadMode() == 0) {
                    ;
                } else if (info.getDownloadMode() == 5) {
                    ;
                } else {
                    handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                }
            }
        };

        if (info.getDownloadMode() == 5) {
            start.run();
            return;
        }

        // Every mode but 5 goes through the free-space check for the task's required space before
        // starting.
        checkStorageAndDownload(activity, info, info.getRequiredSpace(), start,
                null, null);
    }

    private boolean queueTask(DownloadInfo info) {
        boolean changed = false;

        // Only a task in state 1 moves to state 2; any other state returns false.
        if (info != null && info.getState() == 1) {
            // 任务停止
            updateTaskState(info, 2, true, false);
            changed = true;

            TaskExecutor.execute(new Runnable() {
                public void run() {
                    beginTask(info.getAppId());

                    if (getDownloadDatabase().updateColumn("download_state",
                            2, "aid",
                            new Object[]{info.getAppId()}) < 0) {
                    } else {
                        updateTaskState(info, 2, true, true);
                        notifyTasksChanged(new long[]{info.getAppId()}, 2);
                    }

                    if (!TaskChecker.checkTask(info.getAppId())) {
                    }

                    // The queue entry is removed whether or not the database write succeeded.
                    removeFromQueue(info.getAppId());

                    endTask(info.getAppId());
                }
            }, info.getAppId());
        }

        return changed;
    }

    private int queueTasks(List<DownloadInfo> infos) {
        int count = 0;

        // The count is the number of list entries, including null ones and ones that did not
        // change.
        if (infos != null) {
            for (DownloadInfo info : infos) {
                queueTask(info);
                count++;
            }
        }

        return count;
    }

    public boolean removeTask(final long appId, final boolean deleteFile) {
        boolean result = false;

        DownloadInfo info = getInfoById(appId);
        if (info != null) {
            // 任务删除
            updateDownloadFlag(info, false);
            // This delete runs on the calling thread, unlike removeTaskInner, and does not touch
            // the silent cache or the queue.
            result = getDownloadDatabase().deleteBy("aid", info.getAppId()) >= 0;
            if (result) {
                DownloadRecordCache.getInstance(context).remove(info.getAppId());
                updateDownloadFlag(info, true);
                if (deleteFile) {
                    deleteApkFile(info.getApkPath());
                }

                dispatchTasksRemoved(new long[]{info.getAppId()});

                scheduleDelete(info, false);
            }
        }

        return result;
    }

    /**
     * Removes a task on the executor; the silent cache is cleared before the job is submitted.
     */
    private boolean removeTaskInner(final DownloadInfo info, boolean updateSize, boolean deleteFile) {
        boolean changed = false;

        if (info != null) {
            int state = info.getState();

            // 任务删除
            updateDownloadFlag(info, false);

            // 静默下载队列清除
            SilentDownloadManager.getInstance(context).removeFromCache(info.getAppId(), false);

            boolean wasQueued = false;
            if (1 == state) {
                wasQueued = true;
            }

            changed = true;
            TaskExecutor.cancel(info.getAppId());

            final boolean changedQueued = wasQueued;
            TaskExecutor.execute(new Runnable() {
                public void run() {
                    beginTask(info.getAppId());

                    if (changedQueued && !TaskChecker.checkTask(info.getAppId())) {
                    }
                    if (getDownloadDatabase().deleteBy("aid", info.getAppId()) < 0) {
                        ;
                    } else {
                        DownloadRecordCache.getInstance(context).remove(info.getAppId());
                        updateDownloadFlag(info, true);
                        if (deleteFile) {
                            deleteApkFile(info.getApkPath());
                        }
                        dispatchTasksRemoved(new long[]{info.getAppId()});
                        scheduleDelete(info, false);
                    }
                    // The hidden download row is deleted even when the main delete failed; the
                    // silent cache is cleared a second time only when this delete succeeds.
                    if (getHideDownloadDao().deleteBy("aid", new Object[]{info.getAppId()}) < 0) {
                    } else {
                        SilentDownloadManager.getInstance(context).removeFromCache(info.getAppId(), true);
                    }
                    // Only a task that was in state 1 is removed from the queue, and the state
                    // refresh depends on updateSize.
                    if (changedQueued) {
                        removeFromQueue(info.getAppId());

                        if (updateSize) {
                            refreshDownloadState();
                        }
                    }

                    endTask(info.getAppId());
                }
            }, info.getAppId());
        }

        return changed;
    }
}
