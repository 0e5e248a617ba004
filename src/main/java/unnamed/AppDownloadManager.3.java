package unnamed;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LongSparseArray;

import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketRootTipDialog;
import com.priravan.market.ui.ShortCutActivity;
import com.azyx.play.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class AppDownloadManager implements ApkFiles.ApkListener, DownloadThread2.DownloadListener2, SettingsManager.AppStateListener {
    private List<DownloadInfo> downloadInfos = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private Object lock = new Object();
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    // 是否忙
    private AtomicBoolean busy = new AtomicBoolean(false);
    private LongSparseArray<ReentrantLock> idLocks = new LongSparseArray<>();
    private boolean firstRun = true;
    private List<Long> pendingIds = new Vector<>();
    private Set<Long> idSet = new HashSet<>();
    private List<AppInfo> appInfos = new ArrayList<>();
    //监听器
    private Set<DownloadIdListener> listeners = new HashSet<>();
    // URL 任务使用的临时ID，每次递减
    private long noId = -9223372032559808513L;
    // 上下文
    private Context context;
    private Boolean autoDownload;
    private List<DownloadInfo> downloadList;
    private List<BatchListener> batchListeners;
    private List<TaskEventListener> stateListeners;
    private List<DownloadStateListener> stateListeners2;
    private List<Long> finishedIds;
    private List<CompleteListener> cancelListeners;
    private int count;

    public interface DownloadIdListener {
        void onDownloadId(long id);
    }

    public interface DownloadStateListener {
        void onStateChanged(int state, DownloadInfo info, boolean changed);
    }

    public interface CompleteListener {
        void onRemoved(long id);
    }

    public interface AppIdCallback {
        void onCallback(long id);
    }

    // 任务事件监听器
    public interface TaskEventListener {
        void onDownloadComplete(long id);

        void onDownloadUpdated(long id, boolean b);

        void onCancel2(long id);
    }

    public interface BatchListener {
        void onProgress(long total, long current, long speed);

        void onInfoChanged(DownloadInfo downloadInfo);

        void onIdsChanged(long[] ids);

        void onIdsStateChanged(long[] ids, int state, int act);
    }

    public interface Action {
        void execute();
    }

    private void pauseTask(DownloadInfo info, boolean isNew) {
        AppPreferenceStore.getInstance(this.context).addSuspendedTask(info.getId());
        // A task already in state 3 only gets a change notice; no state update or database write
        // is made.
        if (info.getState() == 3) {
            notifyTasksChanged(new long[]{info.getId()}, 3);
        } else {
            if (isNew) {
                info.setState(3);
                addInfo(info, false);
            } else {
                // The in-memory state is set now; the second updateTaskState call runs only after
                // the row update touches at least one row.
                updateTaskState(info, 3, true, false);
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (isNew) {
                        // A task gets a session id before its first database write if it has none
                        // yet.
                        if (StringUtils2.isEmpty((CharSequence) info.getSessionId())) {
                            info.setSessionId(IdGenerator.newId());
                        }
                        info.setPersisted(true);
                        if (AppDownloadManager.this.getDownloadDb().insert(info) >= 0L) {
                            AppDownloadManager.this.insertDownload(info, true, true);
                            AppDownloadManager.this.onDownloadInserted(info);
                        }
                    } else if (AppDownloadManager.this.getDownloadDb()
                            .update("aid=" + info.getId(), new String[]{"download_state"}, new Object[]{Integer.valueOf(3)}) >= 1) {
                        AppDownloadManager.this.updateTaskState(info, 3, true, true);
                        AppDownloadManager.this.notifyTasksChanged(new long[]{info.getId()}, 3);
                    }
                }
            });
        }
    }

    private void startBatch(List<AppInfo> newApps, List<DownloadInfo> existing, List<DownloadInfo> silentInfos) {
        int index = 0;
        int size = newApps.size();
        int total = existing.size() + size;
        int silentCount = silentInfos == null ? 0 : silentInfos.size();
        Set<Long> ids = new HashSet<>(silentCount + total);
        List newInfos = new ArrayList<>(newApps.size());
        List existingInfos = new ArrayList<>(existing.size());
        for (AppInfo app : newApps) {
            DownloadInfo info = DownloadInfo.fromAppInfo(app);
            // New tasks go into memory as state 3 at once; their rows are written later on the
            // background executor.
            info.setState(3);
            newInfos.add(info);
            addInfo(info, true);
            ids.add(info.getId());
        }
        for (DownloadInfo info : existing) {
            existingInfos.add(info);
            updateTaskState(info, 3, true, false);
            ids.add(info.getId());
        }
        long[] silentIdArray;
        // Silent tasks are moved into the foreground list: each is marked paused, cancelled in the
        // silent manager and added to the suspended ids.
        if (silentInfos != null && silentInfos.size() > 0) {
            silentIdArray = new long[silentInfos.size()];
            for (; index < silentInfos.size(); index++) {
                DownloadInfo info = silentInfos.get(index);
                markPaused(info);
                silentIdArray[index] = info.getId();
                ids.add(silentIdArray[index]);
                SilentDownloadManager.getInstance(this.context).cancelDownload(silentIdArray[index]);
            }
        } else {
            silentIdArray = null;
        }
        // All ids are recorded as suspended before the database work runs, so the stored suspended
        // set is already complete while the background insert and updates are pending.
        AppPreferenceStore.getInstance(this.context).addSuspendedTasks(ids);
        long[] silentIds = silentIdArray;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (newInfos.size() > 0) {
                    for (DownloadInfo info : (List<DownloadInfo>) newInfos) {
                        if (StringUtils2.isEmpty((CharSequence) info.getSessionId())) {
                            info.setSessionId(IdGenerator.newId());
                        }
                        info.setPersisted(true);
                    }
                    // In-memory inserts and insert events for new tasks happen only if the bulk
                    // insert does not report failure.
                    if (AppDownloadManager.this.getDownloadDb().insertAll(newInfos) >= 0L) {
                        for (DownloadInfo info : (List<DownloadInfo>) newInfos) {
                            AppDownloadManager.this.insertDownload(info, true, true);
                            AppDownloadManager.this.onDownloadInserted(info);
                        }
                    }
                }
                if (existingInfos.size() > 0) {
                    long[] existingIds = new long[existingInfos.size()];
                    for (int i = 0; i < existingInfos.size(); i++) {
                        existingIds[i] = ((DownloadInfo) existingInfos.get(i)).getId();
                    }
                    if (AppDownloadManager.this.getDownloadDb().updateWhereIn("download_state", 3, "aid", new Object[]{existingIds}) >= 1) {
                        for (DownloadInfo info : (List<DownloadInfo>) existingInfos) {
                            AppDownloadManager.this.updateTaskState(info, 3, true, true);
                        }
                        AppDownloadManager.this.notifyTasksChanged(existingIds, 3);
                    }
                }
                // Rows for former silent tasks are reset: progress and range start go back to zero
                // and the from_silent flag is cleared.
                if (silentInfos != null && silentInfos.size() > 0 && AppDownloadManager.this.getDownloadDb()
                        .update(BaseDao.buildInClause("aid", new Object[]{silentIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{Integer.valueOf(3), Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(false)})
                        >= 0) {
                    for (DownloadInfo info : (List<DownloadInfo>) silentInfos) {
                        AppDownloadManager.this.updateTaskState(info, 3, true, true);
                        AppDownloadManager.this.notifyTasksChanged(silentIds, 3);
                    }
                }
            }
        });
    }

    // 与已安装版本签名不一致的应用需要用户确认后再下载
    private void checkSignatureAndDownload(MarketBaseActivity activity, List<AppInfo> apps, List<DownloadInfo> downloads,
            List<DownloadInfo> silentInfos, AppIdCallback callback, Runnable onFinish, boolean quiet) {
        long totalSize = 0L;
        List ignorable = new ArrayList<>(apps.size());
        List matched = new ArrayList<>(apps.size());
        int mismatchCount = 0;
        long matchedSize = 0L;
        int points = 0;
        for (int i = 0; i < apps.size(); i++) {
            AppInfo info = apps.get(i);
            // Only apps whose minimum and maximum SDK bracket the running SDK add points and size.
            if (info.getMinSdk() <= Build.VERSION.SDK_INT && info.getMaxSdk() >= Build.VERSION.SDK_INT) {
                points += info.getPoints();
                String signature = info.getSignature();
                // A mismatch is counted only when both the listed and the installed signature are
                // known and differ; an empty listed signature, an app not installed, or an
                // unreadable installed signature all count as matched.
                int mismatch = 0;
                if (!StringUtils2.isEmpty((CharSequence) signature)) {
                    InstalledAppInfo installed = AppManager.getInstance((Context) activity).getInstalled(info.getPackageName());
                    if (installed != null) {
                        String installedSignature = installed.getSignature();
                        if (installedSignature == null) {
                            // The cached installed record may lack a signature, so it is read from
                            // the package itself before comparing.
                            installedSignature = SignatureUtils.getSignature(activity, info.getPackageName());
                        }
                        if (installedSignature != null && !installedSignature.equals(signature)) {
                            mismatch = 1;
                        }
                    }
                }
                if (mismatch != 0) {
                    mismatchCount++;
                    if (AppManager.getInstance(this.context).isNotIgnored(info.getUpdateKey())) {
                        ignorable.add(info);
                    }
                } else {
                    matchedSize += info.getFileSize();
                    matched.add(info);
                }
                // The total includes mismatched apps, while the matched size leaves them out; the
                // two sizes feed the "download all" and "skip mismatched" paths.
                totalSize += info.getFileSize();
            } else {
                // This removes the entry from the caller's own list, so apps that fail the SDK
                // range are also gone when the download runnables later use the same list; the
                // index steps back so the element shifted into slot i is not skipped.
                apps.remove(i);
                i--;
            }
        }
        for (DownloadInfo info : downloads) {
            if (info != null) {
                points += info.getDownloadPoints();
                matchedSize += info.getDownloadSize();
                totalSize += info.getDownloadSize();
            }
        }
        if (silentInfos != null) {
            for (int i = 0; i < silentInfos.size(); i++) {
                DownloadInfo info = silentInfos.get(i);
                if (info != null) {
                    if (info.getMinSdk() <= Build.VERSION.SDK_INT && info.getMaxSdk() >= Build.VERSION.SDK_INT) {
                        points += info.getDownloadPoints();
                        // Partly downloaded silent tasks only add their remaining bytes, for
                        // example 50 MB in file size with 20 MB done adds 30 MB to both totals.
                        matchedSize += info.isStarted() ? info.getFileSize() - info.getCurrentBytes() : info.getFileSize();
                        totalSize += info.isStarted() ? info.getFileSize() - info.getCurrentBytes() : info.getFileSize();
                    } else {
                        // Same in-place removal as for apps: an incompatible silent task is
                        // dropped from the caller's list, and the index steps back to stay on the
                        // shifted element.
                        silentInfos.remove(i);
                        i--;
                    }
                }
            }
        }
        int finalPoints = points;
        long finalMatchedSize = matchedSize;
        long finalTotalSize = totalSize;
        Runnable downloadAll = new Runnable() {
            @Override
            public void run() {
                // The root notice is queued at the front of the app manager's pending work before
                // any download starts.
                AppManager.getInstance((Context) AppDownloadManager.this.context).addPendingFirst(new Runnable() {
                    @Override
                    public void run() {
                        AppDownloadManager.this.handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                });
                if (callback != null) {
                    // Batch downloads report -1 to the callback, not a single app id.
                    callback.onCallback(-1L);
                }
                if (AppDownloadManager.this.checkNetworkForBatch(apps, downloads, silentInfos)) {
                    AppDownloadManager.this.downloadApps(apps);
                    AppDownloadManager.this.restartTasks(downloads, onFinish);
                    AppDownloadManager.this.startTasks(silentInfos, onFinish);
                } else if (onFinish != null) {
                    onFinish.run();
                }
                AppDownloadManager.this.busy.set(false);
            }
        };
        Runnable downloadMatched = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallback(-1L);
                }
                if (AppDownloadManager.this.checkNetworkForBatch(matched, downloads, silentInfos)) {
                    AppDownloadManager.this.downloadApps(matched);
                    AppDownloadManager.this.restartTasks(downloads, onFinish);
                    AppDownloadManager.this.startTasks(silentInfos, onFinish);
                } else if (onFinish != null) {
                    onFinish.run();
                }
                AppDownloadManager.this.busy.set(false);
                AppManager.getInstance((Context) AppDownloadManager.this.context).addPendingFirst(new Runnable() {
                    @Override
                    public void run() {
                        AppDownloadManager.this.handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                });
            }
        };
        Runnable batchAll = new Runnable() {
            @Override
            public void run() {
                AppDownloadManager.this.startBatch(apps, downloads, silentInfos);
                if (onFinish != null) {
                    onFinish.run();
                }
                AppDownloadManager.this.busy.set(false);
            }
        };
        Runnable batchMatched = new Runnable() {
            @Override
            public void run() {
                AppDownloadManager.this.startBatch(matched, downloads, silentInfos);
                if (onFinish != null) {
                    onFinish.run();
                }
                AppDownloadManager.this.busy.set(false);
            }
        };
        // Each way out of this decision must clear busy and run onFinish: the runnables handed to
        // downloadById do it themselves, and the dialog's negative and cancel handlers do it
        // directly.
        if (mismatchCount == 0) {
            downloadById(activity, finalTotalSize, downloadAll, batchAll, Integer.valueOf(finalPoints));
        } else if (!quiet) {
            MarketDialog.Builder builder = new MarketDialog.Builder(activity)
                    .setMessage(activity.getFormattedString(R.string.dlg_msg_part_apps_signature_unmatch, new Object[]{Integer.valueOf(mismatchCount)}))
                    .setPositiveButton(R.string.dlg_btn_still_download).setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDownloadManager.this.downloadById(activity, finalTotalSize, downloadAll, batchAll, Integer.valueOf(finalPoints));
                }
            });
            builder.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDownloadManager.this.busy.set(false);
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            });
            // The ignore button appears only when at least one mismatched app has an update key
            // that is not already ignored.
            if (ignorable.size() > 0) {
                builder.setNeutralVisible(true).setNeutralButton(R.string.dlg_btn_ignore).setNeutralListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance((Context) activity).ignoreUpdates((List) ignorable);
                        // With nothing matched left to fetch, ignoring only records the ignored
                        // updates and starts no download.
                        if (finalMatchedSize > 0L) {
                            AppDownloadManager.this.downloadById(activity, finalMatchedSize, downloadMatched, batchMatched, Integer.valueOf(finalPoints));
                        }
                    }
                });
            }
            MarketDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    AppDownloadManager.this.busy.set(false);
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            });
            activity.showManagedDialog(8, dialog);
        } else if (quiet) {
            activity.showToast(R.string.toast_sign_error, 0);
            if (finalMatchedSize > 0L) {
                downloadById(activity, finalMatchedSize, downloadMatched, batchMatched, Integer.valueOf(finalPoints));
            }
        }
    }

    private void startIfAbsent(AppInfo info) {
        // Nothing happens for a null app or one already tracked by app id.
        if (info != null && findById(info.getAppId()) == null) {
            DownloadInfo downloadInfo = DownloadInfo.fromAppInfo(info);
            addInfo(downloadInfo, false);
            BackgroundExecutor.executeFor(new Runnable() {
                @Override
                public void run() {
                    AppDownloadManager.this.prepareDownload(downloadInfo, true, true);
                }
            }, downloadInfo.getId());
        }
    }

    public boolean startAppDownload(AppInfo info, boolean userAction, boolean notify) {
        boolean result;
        if (info == null) {
            result = false;
        } else {
            DownloadInfo downloadInfo = DownloadInfo.fromAppInfo(info);
            if (info instanceof AppUpdateInfo) {
                String fallbackUrl = ((AppUpdateInfo) info).getFallbackUrl();
                // An update with no URL but a fallback URL is downloaded as a full package from
                // the fallback.
                if (StringUtils2.isEmpty((CharSequence) ((AppUpdateInfo) info).getUrl()) && !StringUtils2.isEmpty((CharSequence) fallbackUrl)) {
                    downloadInfo.setUrl(fallbackUrl);
                    downloadInfo.setFullPackage(true, true);
                }
            }
            result = startDownload(downloadInfo, userAction, notify);
        }
        return result;
    }

    public boolean startDownload(DownloadInfo info, boolean userAction, boolean notify) {
        boolean started = false;
        if (info != null) {
            SilentDownloadManager.getInstance(this.context).pauseOthers(info.getId());
            int isUrlTask;
            // Tasks made from a URL in this class always get source 6, and they skip the
            // silent-task lookup and the delta update handling.
            if (info.getSource() == 6) {
                isUrlTask = 1;
            } else {
                isUrlTask = 0;
            }
            boolean fresh;
            DownloadInfo target;
            if (isUrlTask == 0) {
                DownloadInfo silentInfo = SilentDownloadManager.getInstance(this.context).getDownloadInfo(info.getId());
                SilentDownloadManager.getInstance(this.context).cancelDownloadKeepFile(info.getId(), false);
                // A silent task in state 9 is not reused, so the download counts as fresh.
                if (silentInfo != null && silentInfo.getState() != 9) {
                    String saveDir = info.getSaveDir();
                    AnzhiDownloadService.DownloadCallback callback = info.getCallback();
                    // An unfinished silent task for the same id is reused: its data is copied in,
                    // the foreground copy replaces info, and the caller's callback and save
                    // directory are put back because the replacement does not keep them.
                    info.copyFrom((BaseAppInfo) silentInfo);
                    info = silentInfo.asForeground(true);
                    info.setCallback(callback);
                    info.setSaveDir(saveDir);
                    info.setState(3);
                    info.setFromSilent(false);
                    FileLogger.log("find exist silentDownloadInfo  " + info.getId() + "/" + info.getBaseName() + "/" + info.getState() + "/"
                            + silentInfo.getState() + "/" + info.getFileSize() + "/" + info.getCurrentBytes() + "/" + info.isStarted() + "/" + info.getChecksum());
                    fresh = false;
                } else {
                    fresh = true;
                }
                // Any task already tracked under this id makes this call return false without
                // touching it.
                if (findById(info.getId()) != null) {
                    return started;
                }
                target = info;
            } else {
                fresh = true;
                target = info;
            }
            int downloadState = getDownloadState(target.getId(), target.getSource() == 0, target.getSource());
            // State 0 means nothing is started; state 1 maps to task state 1 and any other nonzero
            // value to state 2.
            if (downloadState != 0) {
                int waiting = downloadState == 1 ? 0 : 1;
                if (isUrlTask == 0) {
                    AppUpdateInfo updateInfo = AppManager.getInstance(this.context).getUpdateInfo(target.getUpdateKey());
                    // Delta data is applied only when the pending update belongs to this same app
                    // id and the task's delta mode is 0 or 8.
                    if (updateInfo != null && updateInfo.getAppId() == target.getId() && updateInfo.hasDelta()
                            && (target.getDeltaMode() == 0 || target.getDeltaMode() == 8)) {
                        // A task that has not started yet has its flags reset and any completion
                        // notice removed before the delta data is set.
                        if (!target.isStarted()) {
                            resetDownloadFlags(target, false);
                            CompleteNotifier.getInstance(this.context).remove(target.getId());
                        }
                        target.setUrl(updateInfo.getUrl());
                        target.setUseDelta(updateInfo.hasDelta());
                        target.setDeltaSize(updateInfo.getDeltaSize());
                        target.setDeltaHash(updateInfo.getDeltaHash());
                        target.setFileSize(updateInfo.getFileSize());
                        FileLogger.log("set delta info to download! " + target.getPackageName());
                    }
                    // Delta mode 1 always turns delta off and clears the delta size, even after
                    // the block above.
                    if (target != null && target.getDeltaMode() == 1) {
                        target.setUseDelta(false);
                        target.setDeltaSize(0L);
                    }
                }
                if (waiting != 0) {
                    target.setState(2);
                } else {
                    target.setState(1);
                }
                addInfo(target, notify);
                DownloadInfo task = target;
                boolean isFresh = fresh;
                // The row is written on the executor keyed by the task id; if the insert fails the
                // task is taken out of the queue, so it never stays only in memory.
                BackgroundExecutor.executeFor(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils2.isEmpty((CharSequence) task.getSessionId())) {
                            task.setSessionId(IdGenerator.newId());
                        }
                        if (!StringUtils2.isEmpty((CharSequence) task.getAdTrackId())) {
                            AdAnalyticsManager.getInstance().recordDownloaded(task);
                        }
                        if (AppDownloadManager.this.getDownloadDb().insert(task) >= 0L) {
                            AppDownloadManager.this.insertDownload(task, true, true);
                            AppDownloadManager.this.dispatchInfoChanged(task, notify);
                            AppDownloadManager.this.prepareDownload(task, isFresh, userAction);
                        } else {
                            AppDownloadManager.this.removeFromQueue(task.getId());
                        }
                    }
                }, target.getId());
                started = true;
            }
        }
        return started;
    }

    public int downloadApps(List<AppInfo> list) {
        // Returns how many apps actually started; a null list gives 0.
        int started = 0;
        if (list != null) {
            started = 0;
            for (AppInfo info : list) {
                started = startAppDownload(info, false, true) ? started + 1 : started;
            }
        }
        return started;
    }

    public void addUrlTask(String url, long size, int category, String saveDir) {
        addUrlDownload(url, null, size, category, saveDir);
    }

    public void addUrlTaskNamed(String url, String fileName, int category) {
        addUrlDownload(url, fileName, 0L, category, null);
    }

    public void addUrlDownload(String url, String fileName, long size, int category, String saveDir) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return;
        }
        DownloadInfo info = findByUrl(url);
        if (info == null) {
            DownloadInfo newInfo = new DownloadInfo();
            newInfo.setId(nextTempId());
            newInfo.setSource(6);
            newInfo.setUrl(url);
            // With no file name given, the last path segment of the URL is used.
            newInfo.setFileName(StringUtils2.isEmpty((CharSequence) fileName) ? uri.getLastPathSegment() : fileName);
            newInfo.setFileSize(size);
            newInfo.setCategory(category);
            newInfo.setSaveDir(StringUtils2.isEmpty((CharSequence) saveDir) ? OpPathLabels.getPath() : saveDir);
            confirmAndDownload(MarketBaseActivity.getCurrent(true), newInfo, new Runnable() {
                @Override
                public void run() {
                    AppDownloadManager.this.startDownload(newInfo, true, false);
                }
            }, null);
        } else if (info.getState() != 5 && (info.getState() != 6 || AppManager.getInstance(context).hasInstalled(info.getPackageName()))) {
            if (info.getSource() == 6) {
                startTaskById(MarketBaseActivity.getCurrent(true), info.getId());
            } else {
                startTaskById(MarketBaseActivity.getCurrent(true), info.getId());
            }
        } else {
            refreshAppInfo(info);
        }
    }

    public void startDownloadInfo(DownloadInfo info) {
        startDownloadWithCallback(info, (AnzhiDownloadService.DownloadCallback) null);
    }

    public void startDownloadWithCallback(DownloadInfo info, AnzhiDownloadService.DownloadCallback callback) {
        if (info != null) {
            // Tasks are matched by URL here, not by id.
            DownloadInfo existing = findByUrl(info.getUrl());
            if (existing == null) {
                // A task without a package name is treated as a URL task: new temporary id, source
                // 6, file name from the URL if missing, and the callback attached.
                if (StringUtils2.isEmpty((CharSequence) info.getPackageName())) {
                    Uri uri;
                    try {
                        uri = Uri.parse(info.getUrl());
                    } catch (Exception e) {
                        return;
                    }
                    info.setId(nextTempId());
                    info.setSource(6);
                    if (StringUtils2.isEmpty((CharSequence) info.getFileName())) {
                        info.setFileName(uri.getLastPathSegment());
                    }
                    info.setCallback(callback);
                } else {
                    // A task with a package name also gets a new temporary id but keeps its own
                    // source.
                    info.setId(nextTempId());
                }
                if (checkNetworkBeforeDownload(info, true)) {
                    startDownload(info, true, false);
                }
            } else if (existing.getState() == 5) {
                if (callback != null) {
                    // For states 5 and 6 the callback gets the state and the existing task at
                    // once, and no new download starts.
                    callback.onResult(5, existing);
                }
                BackgroundTask.post(new Runnable() {
                    @Override
                    public void run() {
                        AppDownloadManager.this.refreshAppInfo(existing);
                    }
                });
            } else if (existing.getState() == 6) {
                if (callback != null) {
                    callback.onResult(6, existing);
                }
                // The installed toast is posted 300 ms later on the application handler.
                MarketApplication.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketApplication.getInstance().showToast(R.string.toast_installed, 0, existing.getFileName());
                    }
                }, 300L);
            } else if (existing.getSource() == 6) {
                existing.setCallback(callback);
                resumeTask(existing, false);
            } else {
                existing.setCallback(callback);
                resumeTask(existing, false);
            }
        }
    }

    private long nextTempId() {
        // Each call returns a value one lower than the last, so URL tasks made by this instance
        // get distinct ids.
        return noId -= 1L;
    }

    public void downloadAppWithPrompt(MarketBaseActivity activity, AppInfo info, AppIdCallback callback, boolean userAction) {
        if (info != null) {
            checkSdkCompatibilityAndDownload(activity, info, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCallback(info.getAppId());
                    }
                    if (AppDownloadManager.this.resumeOrDownload(info)) {
                        // Download modes 1, 2 and 3 go through startIfAbsent, which skips the
                        // state, delta and silent-task handling of startDownload.
                        if (info.getDownloadMode() != 1 && info.getDownloadMode() != 2 && info.getDownloadMode() != 3) {
                            AppDownloadManager.this.startAppDownload(info, userAction, false);
                        } else {
                            AppDownloadManager.this.startIfAbsent(info);
                        }
                    }
                    // The root notice is shown for install types other than 0 and 5 unless the app
                    // asks to skip it.
                    if (info.getInstallType() != 0 && info.getInstallType() != 5 && !info.isSkipRootPrompt()) {
                        AppDownloadManager.this.handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", false);
                    }
                }
            });
        }
    }

    public boolean isRooted() {
        // True only when one of the two paths exists and ls reports it as executable or setuid.
        return new File("/system/bin/us").exists() && hasSuBinary("/system/bin/us")
                || new File("/system/xbin/su").exists() && hasSuBinary("/system/xbin/su");
    }

    // 通过 ls -l 检查权限位是否为 s 或 x
    private static boolean hasSuBinary(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line != null && line.length() >= 4) {
                // In ls -l output such as "-rwsr-xr-x", index 3 is the owner execute bit, which
                // reads 's' or 'x' when set.
                char permission = line.charAt(3);
                if (permission == 's' || permission == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The ls process is always destroyed, even after a failed read.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    FileLogger.logError(e);
                }
            }
        }
        return false;
    }

    private void showRootDialog(MarketBaseActivity activity) {
        // A missing or finishing activity is replaced by the top activity before choosing how to
        // show the prompt.
        if (activity == null || activity.isFinishing()) {
            activity = MarketBaseActivity.getTopActivity();
        }
        if (activity == null) {
            try {
                Intent intent = new Intent(context, MarketRootTipDialog.class);
                // This is FLAG_ACTIVITY_NEW_TASK, needed because the activity is started from a
                // context that is not an activity.
                intent.addFlags(268435456);
                context.startActivity(intent);
            } catch (Throwable e) {
                FileLogger.logError(e);
            }
        } else if (activity instanceof ShortCutActivity) {
            MarketBaseActivity shortcut = activity;
            activity.postToUi(new Runnable() {
                @Override
                public void run() {
                    MarketDialog.Builder builder = new MarketDialog.Builder(shortcut);
                    builder.setIconVisible(true).setTitle(R.string.slient_installed).setMessageRes(R.string.dlg_msg_auto_install_root)
                            .setIconVisible(false).setNeutralVisible(false)
                            .setCancelOutside(true).setPositiveButton(R.string.on).setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsManager settings = SettingsManager.getInstance(shortcut);
                            dialog.dismiss();
                            // Root is requested on a worker thread, and the result toast is posted
                            // back to the UI thread.
                            WorkerExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    settings.acquireRoot();
                                    boolean granted = settings.isRootGranted();
                                    shortcut.postToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (granted) {
                                                MarketBaseActivity.showGlobalToast(R.string.toast_root_successful, 0);
                                                if (!settings.isRootGranted()) {
                                                    settings.setAutoInstallMode(0);
                                                }
                                            } else {
                                                MarketBaseActivity.showGlobalToast(R.string.toast_root_failed, 0);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            activity.startActivity(new Intent(activity, MarketRootTipDialog.class));
        }
    }
}
