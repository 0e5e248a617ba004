package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens for connectivity, task and settings events and tracks download tasks in memory, in the
 * database and on disk. Numeric download and task states are compared as raw ints throughout, so
 * each literal must stay in step with the places that set it.
 */
public class AppDownloadManager implements ConnectivityMonitor.ConnectivityListener, TaskDispatcher.TaskListener,
        LoginManager.SettingsListener {
    private List<DownloadInfo> downloadInfos = null;
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private Set<DownloadInfo> downloadSet = null;
    private Object lock = new Object();
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    private AtomicBoolean busy = new AtomicBoolean(false);
    private boolean firstRun = true;
    private List<Long> pendingIds = new Vector<>();
    private Set<Long> idSet = new HashSet<>();
    private List<AppInfo> appInfos = new ArrayList<>();
    private Set<DownloadIdListener> listeners = new HashSet<>();
    private Context context;
    private Boolean cachedFlag;
    private List<DownloadInfo> downloadList;
    private List<BatchListener> batchListeners;
    private List<DownloadStatusListener> statusListeners;
    private List<DownloadStateListener> stateListeners;
    private List<Long> removedIds;
    private List<Long> finishedIds;
    private List<CompleteListener> completeListeners;
    private int count;

    public interface DownloadIdListener {
        void onDownloadId(long id);
    }

    public interface DownloadStateListener {
        void onStateChanged(int state, DownloadInfo downloadInfo, boolean changed);
    }

    public interface CompleteListener {
        void onRemoved(long id);
    }

    public interface AppIdCallback {
        void onCallback(long id);
    }

    public interface BatchListener {
        void onProgressChanged(long id, long current, long total);

        void onDownloadChanged(DownloadInfo downloadInfo);

        void onIdsChanged(long[] ids);

        void onIdsStateChanged(long[] ids, int oldState, int newState);
    }

    public interface Callback {
        void onComplete();
    }

    /**
     * Does nothing when rootKey is null or the user is logged in. All checks, including the root
     * test, run on a TaskRunner thread, so the caller is never blocked by them.
     */
    public void handleRootNotice(MarketBaseActivity activity, boolean isUpdate, String rootKey, boolean isSilent) {
        if (rootKey != null) {
            if (!LoginManager.getInstance(this.context).isLoggedIn()) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRooted = AppDownloadManager.this.isRooted();
                        RootPromptCounter prefs = RootPromptCounter.getInstance(AppDownloadManager.this.context);
                        Logger2.logDebug("showRootkey:" + rootKey);
                        if (rootKey.equals("SHOW_ROOT_DOWNLOAD")) {
                            MarketUpdateInfo marketUpdate = AppManager.getInstance((Context) AppDownloadManager.this.context).getMarketUpdate();
                            // This is 1 only when a market update exists and is forced. A null
                            // update counts as 0.
                            int hasSilentUpdateApk = (marketUpdate == null || !marketUpdate.isForced()) ? 0 : 1;
                            // The download counter only advances for user-visible first downloads,
                            // meaning not updates, not silent and not during a forced market
                            // update.
                            if (!isUpdate && hasSilentUpdateApk == 0 && !isSilent) {
                                prefs.incrementDownloadNum();
                            }
                            if (!isRooted) {
                                if (DeviceUtils2.isDeviceReady() && !isUpdate && !ScreenInfo.initialized && AppSettings.getInstance(AppDownloadManager.this.context).isAutoInstallServerSwitch() && hasSilentUpdateApk == 0) {
                                    AppDownloadManager.this.showRootNotice(activity);
                                }
                            } else if (!isUpdate && hasSilentUpdateApk == 0) {
                                // This repeats the outer checks. The root dialog wins when the
                                // prompt counter allows it, and the notice is the fallback.
                                if (!isUpdate && hasSilentUpdateApk == 0 && !isSilent && prefs.shouldShowRoot(rootKey)) {
                                    AppDownloadManager.this.showRootDialog(activity);
                                } else if (DeviceUtils2.isDeviceReady() && !isUpdate && !ScreenInfo.initialized && AppSettings.getInstance(AppDownloadManager.this.context).isAutoInstallServerSwitch() && hasSilentUpdateApk == 0) {
                                    AppDownloadManager.this.showRootNotice(activity);
                                }
                            }
                        } else if (rootKey.equals("SHOW_ROOT_CLEAR_CACHE")) {
                            if (isRooted && !isSilent) {
                                // The counter is incremented after the check, so the first call is
                                // judged on the count before this request.
                                if (prefs.shouldShowRoot(rootKey)) {
                                    AppDownloadManager.this.showRootDialog(activity);
                                }
                                prefs.incrementClearCacheNum();
                            }
                        } else if (rootKey.equals("SHOW_ROOT_ONE_BUTTON_UPDATE")) {
                            if (isRooted && !isSilent) {
                                if (prefs.shouldShowRoot(rootKey)) {
                                    AppDownloadManager.this.showRootDialog(activity);
                                }
                                prefs.incrementOneButtonUpdateNum();
                            }
                        } else if (rootKey.equals("SHOW_ROOT_BOOT") && isRooted && !isSilent) {
                            AppDownloadManager.this.showRootDialog(activity);
                        }
                    }
                });
            }
        }
    }

    /**
     * State 6 returns 200 at once without any network request.
     */
    public int sendDownloadRequest(DownloadInfo dInfo, boolean isCheckSdk, boolean isUpdate) {
        MultipartRequestProtocol multipartRequestProtocol;
        if (dInfo.getState() == 6) {
            return 200;
        }
        // Login status is sent only for SDK-check requests that are not updates. Otherwise false
        // is sent.
        boolean loggedIn = isCheckSdk && !isUpdate ? LoginManager.getInstance(this.context).isLoggedIn() : false;
        multipartRequestProtocol = new MultipartRequestProtocol(this.context, dInfo.getPartner(), loggedIn);
        multipartRequestProtocol.setToken(dInfo.getChannel());
        boolean isOlder = AppManager.getInstance(this.context).isOlderThan(dInfo.getPackageName(), dInfo.getVersionCode());
        // The update flag and incremental flag are collapsed to 0 or 1. The argument order must
        // match setInput exactly.
        multipartRequestProtocol.setInput(Long.valueOf(dInfo.getAppId()), dInfo.getPackageName(), Long.valueOf(dInfo.getSize()), dInfo.getIntegrateUrl(), Integer.valueOf(dInfo.getState()), Integer.valueOf(dInfo.getSourceType()), Integer.valueOf(isOlder ? 1 : 0), Integer.valueOf(dInfo.getSourcePosition()), Integer.valueOf(dInfo.getListPosition()), Integer.valueOf(dInfo.getPartnerId()), Integer.valueOf(dInfo.getDownloadType()), Integer.valueOf(dInfo.getIncrementalFlag() > 0 ? 1 : 0), Long.valueOf(dInfo.getStartTime()), dInfo.getExtraParams(), dInfo.getCooperation(), Boolean.valueOf(dInfo.isAutoDownload()), dInfo.getTraceInfo(), dInfo.getSourceTag(), Integer.valueOf(isUpdate ? 1 : 0), Integer.valueOf(isCheckSdk ? 1 : 0), Long.valueOf(dInfo.getId())).bindInfo(dInfo);
        return multipartRequestProtocol.send();
    }

    /**
     * Synchronized on the manager. It acquires DownloadGuard on entry, and refreshDownloadState
     * releases it only when no queued task starts. There are three paths: a matching APK already
     * on disk, a new task, or a resume.
     */
    private synchronized void prepareDownload(DownloadInfo info, boolean isNewTask, boolean forceRequest) {
        boolean infoChanged = false;
        DownloadGuard.getInstance(context).acquire();
        // An APK of the right size and package is taken as complete unless the task state is 1 or
        // 2.
        if (isApkDownloaded(info) && info.getTaskState() != 1 && info.getTaskState() != 2) {
            // In-memory state and listeners change only if the row update touched at least one
            // row.
            if (getDao().update("aid=" + info.getId(), new String[]{"download_state", "apk_path"},
                    new Object[]{Integer.valueOf(5), info.getApkPathName()}) >= 1) {
                applyTaskState(info, 5, true, true);
                notifyTasksChanged(new long[]{info.getId()}, 5);
            }
            DownloadStatusNotifier.getInstance(context).record(info, isNewTask, false);
            removeFromQueue(info.getId());
            refreshDownloadState();
            refreshAppInfo(info);
        } else if (isNewTask) {
            if (ensureApkFile(info)) {
                if (info.getState() != 5) {
                    // Ids in this negative range carrying this app's own package name never send
                    // ReqDownload. Their URL comes from the market update info.
                    if (info.getId() < 0L && info.getId() > -9223372032559808513L) {
                        if (context.getPackageName().equals(info.getPackageName())) {
                            AppLog.logInfo("download market app! url " + info.getIntegrateUrl());
                            // If no URL is stored, update info is fetched again. The URL stays
                            // empty when that info is null.
                            if (StringHelper.isEmpty((CharSequence) info.getIntegrateUrl())) {
                                AppManager.getInstance(context).checkMarketUpdate(false);
                                MarketUpdateInfo updateInfo = AppManager.getInstance(context).getMarketUpdateInfo(null, null, info.getUpdateVersion());
                                if (updateInfo != null) {
                                    info.setIntegrateUrl(updateInfo.getIntegrateUrl());
                                }
                                AppLog.logInfo("Reget market update info, url " + info.getIntegrateUrl());
                            }
                        }
                    } else if (info.getState() != 6) {
                        // Because && binds tighter than ||, the request is skipped when the
                        // partner id is neither 0 nor 8. It is also skipped when the call is not
                        // forced and an unintegrated URL is already present. In those cases only
                        // the update flag and status record change.
                        if (info.getPartnerId() != 0 && info.getPartnerId() != 8 || !forceRequest && !StringHelper.isEmpty((CharSequence) info.getIntegrateUrl()) && !info.isIntegrated()) {
                            info.setUpdate(AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode()));
                            DownloadStatusNotifier.getInstance(context).record(info, isNewTask, false);
                        } else {
                            boolean isOlder = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                            info.setUpdate(isOlder);
                            boolean loggedIn = isNewTask ? LoginManager.getInstance(context).isLoggedIn() : false;
                            ReqDownloadProtocol protocol = new ReqDownloadProtocol(context, info.getPartner(), false, loggedIn);
                            protocol.setToken(info.getChannel());
                            InstalledAppInfo installedInfo = AppSettings.getInstance(context).isInstalledInfoRequired(info.getId()) ? AppManager.getInstance(context).getInstalledApp(info.getPackageName()) : null;
                            int code = protocol.setInput(info, Integer.valueOf(isOlder ? 1 : 0), installedInfo, Integer.valueOf(info.getSourceType()),
                                    Boolean.valueOf(info.isIntegrated()), Integer.valueOf(info.getRequestType()), Integer.valueOf(info.getState()),
                                    Integer.valueOf(info.getSourcePosition()), Integer.valueOf(info.getListPosition()),
                                    Integer.valueOf(info.isDeltaUpdate() ? 1 : 0), Integer.valueOf(info.getDownloadType()),
                                    Integer.valueOf(info.getIncrementalFlag() > 0 ? 1 : 0), Long.valueOf(info.getStartTime()), info.getExtraParams(), info.getCooperation())
                                    .bindInfo(info).send();
                            // On any non-200 code the URL is cleared and the task is marked state
                            // 4 before the code is examined further.
                            if (code != 200) {
                                info.setIntegrateUrl("");
                                info.setDownloadState(4);
                                if (getDao().updateTask(info, true) >= 1) {
                                    applyTaskState(info, 4, true, true);
                                    notifyTasksChanged(new long[]{info.getId()}, 4);
                                }
                                // Codes 410 and 404 drop the task entirely: the row, the delta
                                // task, the memory entry and the file. Other codes keep it for
                                // retry and re-insert it only if it is still in downloadSet.
                                if (code != 410 && code != 404) {
                                    MarketApplication.getInstance().showToast(R.string.network_retry, 1);
                                    info.reportError(code, "ReqDonwload protocol returned error code  in method prepareDownload!",
                                            "", ServerConfig.getInstance(context).getServerUrl(), 2);
                                    if (downloadSet.contains(info)) {
                                        if (getDao().insertTask(info) >= 0L) {
                                            addDownloadInfo(info, true, true);
                                            notifyTaskAdded(info);
                                        } else {
                                            removeFromQueue(info.getId());
                                        }
                                    }
                                } else {
                                    MarketApplication.getInstance()
                                            .showToastSafe(MarketApplication.getInstance().getResources()
                                            .getString(R.string.toast_software_removed_can_not_download, info.getAppName()), 0);
                                    info.reportError(code, context.getString(R.string.toast_software_removed_can_not_download), info.getAppName(),
                                            ServerConfig.getInstance(context).getServerUrl(), 0);
                                    getDao().delete("aid=" + info.getId());
                                    DeltaCache.getInstance(context).cancelTask(info.getId());
                                    removeDownload(info, true);
                                    deleteApkFile(info.getApkPathName());
                                    notifyTasksDeleted(new long[]{info.getId()});
                                }
                                // Every failure path dequeues, finishes and refreshes, then
                                // returns before DaemonService is started.
                                removeFromQueue(info.getId());
                                finishFailedTask(info, false);
                                refreshDownloadState();
                                return;
                            }
                        }
                    }
                }
                if (info.getTaskState() == 1 || info.getTaskState() == 2) {
                    // An addToQueue result of 0 means nothing was queued, so nothing is inserted.
                    // A result of 1 gives state 1, and any other result gives state 2.
                    int queueResult = addToQueue(info.getId(), info.getState() == 0 || info.getState() == 5, info.getState());
                    if (queueResult == 0) {
                        return;
                    }
                    if (queueResult != 1) {
                        info.setDownloadState(2);
                    } else {
                        info.setDownloadState(1);
                    }
                    resetFlags(info, false);
                    // A failed insert (negative id) undoes the queue entry so that no task without
                    // a row stays queued.
                    if (getDao().insertTask(info) >= 0L) {
                        addDownloadInfo(info, true, true);
                        notifyTaskAdded(info);
                    } else {
                        removeFromQueue(info.getId());
                    }
                }
                getDao().updateTask(info, false);
                // State 2 does not start DaemonService. Any other state starts it with the app id.
                if (info.getDownloadState() != 2) {
                    AppManager.getInstance(context).checkUpdatesNow(false, true);
                    Intent intent = new Intent(context, DaemonService.class);
                    intent.putExtra("EXTRA_DOWNLOAD_APP_ID", info.getId());
                    context.startService(intent);
                }
            } else {
                // The APK file could not be created at either location, so the task fails as state
                // 4 without a server request.
                info.setDownloadState(4);
                if (getDao().saveTask(info, true) >= 1) {
                    applyTaskState(info, 4, true, true);
                    notifyTasksChanged(new long[]{info.getId()}, 4);
                }
                MarketBaseActivity.showToast(R.string.toast_create_error, 1);
                info.setMessage(context.getString(R.string.toast_create_error), ServerConfig.getInstance(context).getServerUrl());
                removeFromQueue(info.getId());
                finishFailedTask(info, false);
                refreshDownloadState();
            }
        } else {
            // The resume path checks the old file. If it is missing, progress is reset and a new
            // file is made. pathChanged then selects updateTask or upsertTask for saving.
            String oldPath = info.getApkPathName();
            boolean pathChanged;
            if (!ApkFileUtil.exists(oldPath)) {
                resetDownloadFlags(info, false);
                AppLog.logInfo("Apk " + info.getApkPathName() + " not found, reset download!");
                if (!ensureApkFile(info)) {
                    info.setDownloadState(4);
                    if (getDao().saveTask(info, true) >= 1) {
                        DeltaCache.getInstance(context).cancelTask(info.getId());
                        applyTaskState(info, 4, true, true);
                        notifyTasksChanged(new long[]{info.getId()}, 4);
                    }
                    MarketBaseActivity.showToast(R.string.toast_create_error, 1);
                    info.setMessage(context.getString(R.string.toast_create_error), ServerConfig.getInstance(context).getServerUrl());
                    removeFromQueue(info.getId());
                    finishFailedTask(info, false);
                    refreshDownloadState();
                    return;
                }
                pathChanged = !info.getApkPathName().equals(oldPath);
                getDao().saveTask(info, false);
                DeltaCache.getInstance(context).cancelTask(info.getId());
            } else {
                pathChanged = false;
            }
            AppLog.logInfo(info.getAppName() + " prepareDownload dInfo.getPartnerId() " + info.getPartnerId() + ", dInfo.getIntegrateUrl() "
                    + info.getIntegrateUrl());
            // A new URL is requested only for partner 0 with no stored URL.
            if (info.getPartnerId() == 0 && StringHelper.isEmpty((CharSequence) info.getIntegrateUrl())) {
                if (info.getId() < 0L && info.getId() > -9223372032559808513L) {
                    if (context.getPackageName().equals(info.getPackageName())) {
                        MarketUpdateInfo updateInfo = AppManager.getInstance(context).getMarketUpdateInfo(null, null, info.getUpdateVersion());
                        if (updateInfo != null) {
                            info.setIntegrateUrl(updateInfo.getIntegrateUrl());
                            infoChanged = true;
                        }
                        AppLog.logInfo("Reget market update info on retry, url " + info.getIntegrateUrl());
                    }
                } else {
                    boolean isOlder = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                    boolean loggedIn = LoginManager.getInstance(context).isLoggedIn();
                    ReqDownloadProtocol protocol = new ReqDownloadProtocol(context, info.getPartner(), false, loggedIn);
                    protocol.setToken(info.getChannel());
                    InstalledAppInfo installedInfo = AppSettings.getInstance(context).isInstalledInfoRequired(info.getId()) ? AppManager.getInstance(context).getInstalledApp(info.getPackageName()) : null;
                    // Unlike the new-task request, a retry sends null for download type,
                    // incremental flag, start time and extra params.
                    int code = protocol.setInput(info, Integer.valueOf(isOlder ? 1 : 0), installedInfo, Integer.valueOf(info.getSourceType()),
                            Boolean.valueOf(info.isIntegrated()), Integer.valueOf(info.getRequestType()), Integer.valueOf(info.getState()),
                            Integer.valueOf(info.getSourcePosition()), Integer.valueOf(info.getListPosition()),
                            Integer.valueOf(info.isDeltaUpdate() ? 1 : 0), null, null, null, null, info.getCooperation())
                            .bindInfo(info).send();
                    if (code != 200) {
                        // The failure flag also clears URL, remark and update ability for partner
                        // 0 tasks not in state 5.
                        resetDownloadFlags(info, true);
                        info.setDownloadState(4);
                        if ((pathChanged ? getDao().updateTask(info, true) : getDao().upsertTask(info, true)) >= 1) {
                            DeltaCache.getInstance(context).cancelTask(info.getId());
                            applyTaskState(info, 4, true, true);
                            notifyTasksChanged(new long[]{info.getId()}, 4);
                        }
                        if (code != 410 && code != 404) {
                            if (MarketApplication.getInstance() != null) {
                                MarketApplication.getInstance().showToast(R.string.network_retry, 1);
                            }
                            info.setMessage(context.getString(R.string.network_retry), ServerConfig.getInstance(context).getServerUrl());
                        } else {
                            MarketApplication.getInstance()
                                    .showToastSafe(MarketApplication.getInstance().getResources()
                                    .getString(R.string.toast_software_removed_can_not_download, info.getAppName()), 0);
                            info.reportError(code, context.getString(R.string.toast_software_removed_can_not_download), "",
                                    ServerConfig.getInstance(context).getServerUrl(), 0);
                            getDao().delete("aid=" + info.getId());
                            DeltaCache.getInstance(context).cancelTask(info.getId());
                            removeDownload(info, true);
                            deleteApkFile(info.getApkPathName());
                            notifyTasksDeleted(new long[]{info.getId()});
                        }
                        removeFromQueue(info.getId());
                        finishFailedTask(info, false);
                        refreshDownloadState();
                        return;
                    }
                    infoChanged = true;
                }
            }
            // The pending record is sent once and then cleared. infoChanged forces it to be saved
            // so it is not sent again.
            if (info.isRecordPending()) {
                if (!StringHelper.isEmpty((CharSequence) info.getReportInfo())) {
                    ReportManager.getInstance().report(info);
                }
                DownloadStatusNotifier.getInstance(context).record(info, isNewTask, true);
                info.clearRecordPending();
                infoChanged = true;
            }
            // updateTask is used when the path moved and upsertTask otherwise. A moved path alone
            // still gets saveTask.
            if (infoChanged) {
                if (pathChanged) {
                    getDao().updateTask(info, false);
                } else {
                    getDao().upsertTask(info, false);
                }
            } else if (pathChanged) {
                getDao().saveTask(info, false);
            }
            if (info.getPreDownloadFlag() == 1) {
                PreDownloadManager.getInstance(context).addPreDownload(info);
            }
            // This runs even for state 2, unlike the new-task path.
            AppManager.getInstance(context).checkUpdatesNow(false, true);
            if (info.getDownloadState() != 2) {
                Intent intent = new Intent(context, DaemonService.class);
                intent.putExtra("EXTRA_DOWNLOAD_APP_ID", info.getId());
                context.startService(intent);
            }
        }
    }

    /**
     * Progress and total always go back to 0. Link details are cleared only for a failure on
     * partner 0 outside state 5.
     */
    private void resetDownloadFlags(DownloadInfo dInfo, boolean isFailed) {
        dInfo.setProgress(0L);
        dInfo.setTotalBytes(0L);
        if (isFailed && dInfo.getPartnerId() == 0 && dInfo.getState() != 5) {
            dInfo.setIntegrateUrl("");
            dInfo.setRemark("");
            dInfo.setCanUpdate(false);
        }
    }

    /**
     * This is the same as the failure reset but applies to any partner.
     */
    private void resetDownloadState(DownloadInfo dInfo) {
        dInfo.setProgress(0L);
        dInfo.setTotalBytes(0L);
        if (dInfo.getState() != 5) {
            dInfo.setIntegrateUrl("");
            dInfo.setRemark("");
            dInfo.setCanUpdate(false);
        }
    }

    private String buildApkPath(String appName, String versionName, long id, String packageName, long size) {
        return buildApkFilePath(this.context, getDownloadById(id), appName, versionName, id, packageName, size, false);
    }

    private String buildApkPath(String appName, String versionName, long id, String packageName, long size, boolean isSilent) {
        return buildApkFilePath(this.context, getDownloadById(id), appName, versionName, id, packageName, size, isSilent);
    }

    /**
     * Check order matters. State 5 uses the package name as the file name. A null appName falls
     * back to buildOldApkPath, which is null unless the state is 1.
     */
    public static String buildApkFilePath(Context context, DownloadInfo dInfo, String appName, String versionName, long id,
            String packageName, long size, boolean isSilent) {
        String resultPath;
        if (dInfo != null && dInfo.getState() == 5) {
            resultPath = isSilent ? CachePaths.getApkPath(context, dInfo.getPackageName(), dInfo.getId())
                    : CachePaths.chooseApkPath(context, dInfo.getSize(), dInfo.getPackageName(), dInfo.getPackageName(), null, dInfo.getId());
        } else if (appName == null) {
            resultPath = buildOldApkPath(context, dInfo, isSilent);
        } else {
            // strip characters that are not allowed in file names
            String safeName = appName.replace("*", "").replace("/", "").replace("%", "").replace("\\", "").replace("\"", "")
                    .replace(":", "_").replace("?", "").replace("|", "").replace("<", "").replace(">", "")
                    .replace("\u3000", " ");
            // Sanitizing example: "A:B?" becomes "A_B". An ideographic space becomes a normal
            // space.
            String safeVersion = versionName == null ? ""
                    : versionName.replace("*", "").replace("/", "").replace("%", "").replace("\\", "").replace("\"", "")
                    .replace(":", "_").replace("?", "").replace("|", "").replace("<", "").replace(">", "")
                    .replace("\u3000", " ");
            // State 0 files are named by the package name's hashCode plus ".theme", so "a" gives
            // "97.theme". The hash may be negative, and no separator is added after dirPath.
            if (dInfo != null && dInfo.getState() == 0) {
                String dirPath;
                if (isSilent) {
                    dirPath = CachePaths.getInternalCacheDirectory(context);
                } else {
                    dirPath = CachePaths.getSkinDirectory(context);
                }
                File dir = new File(dirPath);
                // A directory that cannot be made is reported, but the path is still returned.
                if (!dir.exists() && !dir.mkdirs()) {
                    CachePaths.reportCreateDirFailure(context, dirPath);
                }
                String fileName = dInfo.getPackageName().hashCode() + ".theme";
                resultPath = dirPath + fileName;
            } else if (dInfo != null && dInfo.getState() == 4) {
                String dirPath;
                if (isSilent) {
                    dirPath = CachePaths.getInternalCacheDirectory(context);
                } else {
                    dirPath = CachePaths.getDownloadPath(context);
                }
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    CachePaths.reportCreateDirFailure(context, dirPath);
                }
                // State 4 uses the bare hashCode with no extension.
                String fileName = "" + dInfo.getPackageName().hashCode();
                resultPath = dirPath + fileName;
            } else {
                resultPath = isSilent ? CachePaths.getApkPath(context, packageName, id)
                        : CachePaths.chooseApkPath(context, size, safeName, packageName, safeVersion, id);
            }
        }
        return resultPath;
    }

    private boolean hasStorageSpace(long minFree) {
        String[] paths = CachePaths.getStoragePaths(this.context.getSystemService("storage"));
        long externalSpace = DeviceInfo.getAvailableSpace(paths[0]);
        return (DeviceInfo.getAvailableSpace(paths[1]) <= minFree || paths[1] == null) && (externalSpace <= minFree || paths[0] == null);
    }

    /**
     * Only state 1 has an old-style location. Every other state returns null, which callers read
     * as no old file.
     */
    public static String buildOldApkPath(Context context, DownloadInfo dInfo, boolean isSilent) {
        String filePath;
        if (dInfo != null && dInfo.getState() == 1) {
            if (isSilent) {
                filePath = CachePaths.getApkPath(context, dInfo.getPackageName(), dInfo.getId());
            } else {
                filePath = CachePaths.chooseApkPath(context, dInfo.getSize(), dInfo.getPackageName(), dInfo.getPackageName(), null, dInfo.getId());
            }
            AppLog.logInfo("apk path(old) " + filePath);
        } else {
            filePath = null;
        }
        return filePath;
    }

    /**
     * Example: "/d/app.apk" becomes "/d/app.apk.go".
     */
    public String getTempPath(String apkFile) {
        return apkFile + ".go";
    }

    /**
     * The stored apk path is always the ".go" temp path, and it is set before creation can fail.
     * Any existing file is deleted first so the download starts from an empty file.
     */
    private boolean createApkFile(DownloadInfo dInfo, boolean isSilent) {
        String apkPath = getTempPath(buildApkPath(dInfo.getAppName(), dInfo.getVersionName(), dInfo.getId(), dInfo.getPackageName(), dInfo.getSize(), isSilent));
        dInfo.setApkPath(apkPath);
        boolean create;
        try {
            AppLog.logInfo("make apk path " + apkPath);
            File file = new File(apkPath);
            file.delete();
            create = file.createNewFile();
            if (!create) {
                CachePaths.reportCreateDirFailure(this.context, apkPath);
            }
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
        AppLog.logInfo("apk path " + apkPath + ", res " + create + "," + ApkFileUtil.exists(apkPath));
        return create;
    }

    /**
     * The normal location is tried first. If that fails and the path is already in the cache
     * directory, there is no second try. Otherwise the silent (internal cache) location is tried.
     */
    private boolean ensureApkFile(DownloadInfo dInfo) {
        boolean result = createApkFile(dInfo, false);
        if (result) {
            return result;
        }
        if (CachePaths.isInCacheDirectory(this.context, dInfo.getApkPathName())) {
            return result;
        }
        return createApkFile(dInfo, true);
    }

    private boolean isApkDownloaded(DownloadInfo dInfo) {
        return checkApkExists(dInfo, (String) null);
    }

    /**
     * The cached flag is reset on every call and set again only by a successful verification. A
     * file counts only if its length equals the expected size exactly and it passes the package
     * check. The new path is checked before the old one.
     */
    public boolean checkApkExists(DownloadInfo dInfo, String path) {
        if (dInfo == null) {
            AppLog.logInfo("Apk not downloaded yet.");
            return false;
        }
        dInfo.setCached(false);
        long size = dInfo.getSize();
        if (path == null) {
            path = buildApkPath(dInfo.getAppName(), dInfo.getVersionName(), dInfo.getId(), dInfo.getPackageName(), dInfo.getSize());
        }
        if (path == null) {
            return false;
        }
        File file = new File(path);
        AppLog.logInfo("Finding " + path + "[" + size + "B]");
        if (file.exists() && file.isFile() && file.length() == size) {
            return verifyApkPackage(dInfo, path);
        }
        String oldPath = buildOldApkPath(this.context, dInfo, false);
        if (oldPath == null) {
            return false;
        }
        file = new File(oldPath);
        AppLog.logInfo("Finding(old) " + oldPath + "[" + size + "B]");
        if (file.exists() && file.isFile() && file.length() == size) {
            return verifyApkPackage(dInfo, oldPath);
        }
        AppLog.logInfo("Apk not downloaded yet.");
        return false;
    }

    private boolean verifyApkPackage(DownloadInfo dInfo, String path) {
        boolean verified = true;
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        // Package name and versionCode must match. versionName is compared only when the task has
        // one.
        if (packageArchiveInfo != null && dInfo.getPackageName() != null && dInfo.getPackageName().equals(packageArchiveInfo.packageName)
                && dInfo.getVersionCode() == packageArchiveInfo.versionCode
                && (StringHelper.isEmpty((CharSequence) dInfo.getVersionName()) || dInfo.getVersionName().equals(packageArchiveInfo.versionName))) {
            AppLog.logInfo("Apk already downloaded on " + path);
            dInfo.setCached(true);
            dInfo.setApkPath(path);
        } else {
            verified = false;
        }
        return verified;
    }

    /**
     * Both the file and its ".go" temp file are removed, and the result is true if either deletion
     * succeeded. The connectivity monitor forgets the path only when the main file was deleted.
     */
    public boolean deleteApkFile(String apkFile) {
        boolean isOk = false;
        if (apkFile != null) {
            isOk = false | ApkFileUtil.deleteFile(apkFile);
            if (isOk) {
                ConnectivityMonitor.getInstance(this.context).removePath(apkFile);
            }
        }
        String tempPath = getTempPath(apkFile);
        if (tempPath != null) {
            return isOk | ApkFileUtil.deleteFile(tempPath);
        }
        return isOk;
    }

    private boolean resumeDownload(DownloadInfo dInfo) {
        boolean resumed = false;
        if (dInfo != null && checkNetworkBeforeDownload(dInfo)) {
            int mode = dInfo.getDownloadState();
            // Only states 4 and 10 can resume.
            if (4 == mode || 10 == mode) {
                int queueResult = addToQueue(dInfo.getId(), dInfo.getState() == 0 || dInfo.getState() == 5, dInfo.getState());
                if (queueResult != 0) {
                    int state;
                    if (queueResult == 1) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                    // Memory shows the new state at once without persisting. The database writes
                    // run later on TaskExecutor, keyed by task id.
                    applyTaskState(dInfo, state, true, false);
                    final int newState = state;
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int updated = AppDownloadManager.this.getDao().updateColumn("download_state", newState, "aid", new Object[]{Long.valueOf(dInfo.getId())});
                            AppDownloadManager.this.getDao()
                                    .updateTextColumn("analysis", dInfo.getChannel() + ";" + dInfo.getSourceType() + ";" + dInfo.getRequestType() + ";" + dInfo.getSourcePosition(), "aid",
                                    new Object[]{Long.valueOf(dInfo.getId())});
                            // Zero rows updated still counts as success here. Only a negative
                            // count dequeues.
                            if (updated >= 0) {
                                AppDownloadManager.this.applyTaskState(dInfo, newState, true, true);
                                AppDownloadManager.this.notifyTasksChanged(new long[]{dInfo.getId()}, newState);
                                // This resumes as an existing task, never a new one.
                                AppDownloadManager.this.prepareDownload(dInfo, false, false);
                            } else {
                                AppDownloadManager.this.removeFromQueue(dInfo.getId());
                            }
                        }
                    }, dInfo.getId());
                    // True means queued. The background write and prepareDownload may not have run
                    // yet.
                    resumed = true;
                }
            }
        }
        return resumed;
    }

    public void startDownload(MarketBaseActivity act, long id) {
        startDownload(act, id, null, null);
    }

    public void startDownload(MarketBaseActivity act, long id, AppIdCallback callback, TextHolder textHolder) {
        DownloadInfo downloadInfo = getDownloadById(id);
        if (downloadInfo != null) {
            if (act != null) {
                String cooperation = act.getCooperation();
                // The activity's cooperation value replaces the stored one only when it is not
                // empty.
                downloadInfo.setCooperation(StringHelper.isEmpty((CharSequence) cooperation) ? downloadInfo.getCooperation() : cooperation);
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCallback(id);
                    }
                    // The task is looked up again by id inside the runnable so that it acts on the
                    // current entry.
                    DownloadInfo dInfo = AppDownloadManager.this.getDownloadById(id);
                    if (textHolder != null) {
                        dInfo.setText(textHolder.getText());
                    }
                    AppDownloadManager.this.resumeDownload(dInfo);
                    // Root notices from here are always silent, so no root counter is incremented.
                    if (downloadInfo != null && downloadInfo.getState() == 1) {
                        AppDownloadManager.this.handleRootNotice(act, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                }
            };
            downloadInfo.setPath(StatisticsHelper.getPath());
            // State 5 resumes synchronously on the caller. Other states go through the full start
            // flow with the runnable as its continuation.
            if (downloadInfo.getState() == 5) {
                r.run();
            } else {
                startDownload(act, downloadInfo, downloadInfo.getExtraFlag(), r, null, null);
            }
        }
    }

    /**
     * startQueuedTasks returning anything other than 1 means nothing started, so the guard taken
     * in prepareDownload is released.
     */
    private boolean refreshDownloadState() {
        boolean isStarted = true;
        if (startQueuedTasks(1) != 1) {
            isStarted = false;
        }
        if (!isStarted) {
            DownloadGuard.getInstance(this.context).release();
        }
        return isStarted;
    }
}
