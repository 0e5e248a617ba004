/*
 * Keeps one shared cache of download tasks, loaded lazily from the download database, and moves
 * each task through numbered states: 1 running, 2 waiting, 3 paused, 4 failed, 5 downloaded, 6
 * installed, and 8 and 9 around delta patching. A change is first made in memory as a pending
 * mark, then written to the database on TaskRunner, then confirmed in memory and sent to
 * listeners. A running list capped by the concurrent limit picks state 1 or 2. User entry points
 * pass signature, SDK, storage and network checks, which may show dialogs, before a task starts.
 * Finished tasks lead to patching, install checks and server reports.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.azyx.play.R;
import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.ui.MarketAutoInstallTipDialog;
import com.priravan.market.ui.CheckSignatureDialog;
import com.priravan.market.ui.DowngradeInstallDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketRootTipDialog;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.util.BSDiff;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives three kinds of callbacks: the download worker's progress, finish, pause
 * and failure callbacks, the APK watcher's scan and storage events, and settings changes. All of
 * them work on the same cache, running list and listener lists as the public entry points.
 */
public class AppDownloadManager implements ApkFiles.ConnectivityListener, ApkFiles.ApkListener, DownloadThread2.DownloadListener2,
        SettingsManager.AppStateListener {

    /**
     * notifyDownloadId calls each listener held in the listeners set with one task id.
     */
    public static interface DownloadIdListener {
        void onDownloadId(long id);
    }

    /**
     * notifyCountChanged calls this with the size of idSet and a task or null. The task is given
     * when a single visible task was added. The boolean is true when called from loadCache,
     * listener registration, state batches and removals, and false when addInfo, getActiveList or
     * renewDownload report a single task.
     */
    public interface DownloadStateListener {
        void onStateChanged(int updateState, DownloadInfo downloadInfo, boolean z);
    }

    /**
     * notifyChangeListeners calls onRemoved on each registered listener with one id.
     */
    public static interface CompleteListener {
        void onRemoved(long id);
    }

    /**
     * Receives progress, changed task objects, changed id arrays and state batches. The dispatch
     * methods copy the listener list under its lock and call the copies outside it, so a listener
     * may add or remove itself while being called.
     */
    public static interface BatchListener {
        void onProgress(long id, long downloaded, long total);
        void onInfoChanged(DownloadInfo downloadInfo);
        void onIdsChanged(long[] ids);
        void onIdsStateChanged(long[] ids, int updateState, int state);
    }

    /**
     * Called with the task or app id just before a download flow goes on, or with -1 when a whole
     * batch goes on.
     */
    public static interface AppIdCallback {
        void onCallback(long id);
    }

    /**
     * applyPauseFlag calls onDownloadComplete when it sets the paused flag and onDownloadUpdated
     * when it clears it. clearPaused calls onPauseCleared. Each call is made while the
     * stateListeners lock is held.
     */
    public static interface TaskEventListener {
        void onDownloadComplete(long id);
        void onDownloadUpdated(long id, boolean z);
        void onPauseCleared(long id);
    }

    /**
     * Run by notifyCallbacks after either button of the missing-APK dialog in
     * startInstallWithListener is pressed.
     */
    public static interface Action {
        void execute();
    }

    /**
     * Context from the first getInstance call. Because the instance can outlive any activity,
     * starting an activity from it needs FLAG_ACTIVITY_NEW_TASK unless it happens to be an
     * Activity.
     */
    private Context context;
    private static AppDownloadManager instance = null;

    /**
     * Cached tasks in display order. scheduleDownloadTask and updateStateInner insert at the front
     * while firstRun is true, and at the comparator position otherwise. Readers get copies through
     * getAllDownloads.
     */
    private List<DownloadInfo> downloadInfos = null;
    /**
     * Cached tasks by id. updateDownloadFlag in pre-delete mode leaves a task here while taking it
     * out of the list, so getDownloadInfo still finds it until the delete is confirmed.
     */
    private Map<Long, DownloadInfo> downloadsById = null;
    /**
     * Cached tasks by third id. Only type 6 tasks with a non-null third id are put here.
     */
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private final Map<String, List<AppInfo>> recommendApps = new HashMap<String, List<AppInfo>>();
    /**
     * This and the next two sets hold tasks whose in-memory change still waits for its database
     * write to be confirmed; isSynced reads all three.
     */
    private Set<DownloadInfo> pendingInsertSet = null;
    private Set<DownloadInfo> pendingUpdateSet = null;
    private Set<DownloadInfo> pendingDeleteSet = null;

    /**
     * Guards the cache list, both maps and the pending sets in loadCache, scheduleDownloadTask,
     * updateDownloadFlag and updateStateInner.
     */
    private Object lock = new Object();
    /**
     * Makes suspendAll and resumeAll exclusive: each runs only when beginCheck wins the flag and
     * clears it with endCheck.
     */
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    /**
     * Cleared whenever a user-started flow ends, fails or is dismissed. This class only ever
     * clears it; callers elsewhere read or set it.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * True once loadCache has filled the cache. While false, each getter reloads from the
     * database; resetCache sets it back to false.
     */
    private Boolean autoDownload;
    /**
     * Reused by getRecentDownloads, which clears and refills it on each call, so every caller
     * holds the same list object.
     */
    private List<DownloadInfo> downloadList;
    private List<BatchListener> batchListeners;
    private List<TaskEventListener> stateListeners;
    private List<DownloadStateListener> downloadStateListeners;
    /**
     * Running list: ids that took a running slot in addToQueue, newest first. Its size is compared
     * with count, and all access is synchronized on this list.
     */
    private List<Long> removedIds;
    /**
     * Ids that addToQueue accepted as flagged mode-0 tasks. They take no slot, and removeFromQueue
     * also looks here.
     */
    private List<Long> finishedIds;
    /**
     * Ids whose DownloadWorker.stop returned false while pauseTask ran; exposed through getIds.
     */
    private List<Long> ids;
    private List<CompleteListener> cancelListeners;
    /**
     * Concurrent limit for the running list. It is capped at 3 in the constructor and replaced
     * when the setting changes.
     */
    private int count;
    /**
     * One ReentrantLock per task id, created on first use by beginTask and kept afterwards, so
     * work on one task from different threads runs one piece at a time.
     */
    private LongSparseArray<ReentrantLock> idLocks = new LongSparseArray<ReentrantLock>();
    private boolean firstRun = true;
    /**
     * Ids stopped by suspendAll or paused by the worker. resumeAll moves these tasks to the end of
     * its list, and because it walks the list backwards they get free slots first. resumeAll then
     * clears the list.
     */
    private List<Long> pendingIds = new Vector<Long>();
    /**
     * Ids counted as active downloads: states 1 and 2, types other than 0 and 5. Its size is the
     * count sent to DownloadStateListener, and the synchronized wrapper lets worker and UI threads
     * change it.
     */
    private Set<Long> idSet = Collections.synchronizedSet(new HashSet<Long>());
    private List<AppInfo> waitingApps = new ArrayList<AppInfo>();
    private Set<DownloadIdListener> listeners = new HashSet<DownloadIdListener>();
    /**
     * Package names handed to an installer by installAndNotify, kept until removePendingPackage is
     * called.
     */
    private Set<String> packageNames = new HashSet<String>();
    private List<AppInfo> pendingApps = new ArrayList<AppInfo>();
    // Upper bound for ids of entries that were not assigned a regular id
    private long noId = -9223372032559808513L;
    private List<Action> actions = new ArrayList<Action>();
    /**
     * Ids of tasks being installed automatically. It is read by views through isInstalling and
     * guarded by its own monitor.
     */
    private Set<Long> installingIds = new HashSet<Long>();

    /**
     * Builds the containers (Vector and Hashtable, which are synchronized), reads the concurrent
     * limit and registers for settings and APK events. The listeners are added last, so callbacks
     * only arrive once every field exists.
     */
    private AppDownloadManager(Context context) {
        this.context = context;
        this.autoDownload = false;
        this.downloadInfos = new Vector<DownloadInfo>(4);
        this.downloadsById = new Hashtable<Long, DownloadInfo>(4);
        this.downloadsByPackage = new Hashtable<String, DownloadInfo>(4);
        this.pendingInsertSet = new HashSet<DownloadInfo>(4);
        this.pendingUpdateSet = new HashSet<DownloadInfo>(4);
        this.pendingDeleteSet = new HashSet<DownloadInfo>(4);
        this.downloadList = new LinkedList<DownloadInfo>();
        this.batchListeners = new LinkedList<BatchListener>();
        this.stateListeners = new LinkedList<TaskEventListener>();
        this.downloadStateListeners = new LinkedList<DownloadStateListener>();
        this.removedIds = new ArrayList<Long>(4);
        this.finishedIds = new ArrayList<Long>();
        this.ids = new ArrayList<Long>();
        this.cancelListeners = new ArrayList<CompleteListener>();

        SettingsManager settings = SettingsManager.getInstance(context);
        count = settings.getConcurrentLimit();
        // A stored limit above 3 is cut to 3 in both the field and the setting. For example, a
        // saved 5 becomes 3 from now on.
        if (count > 3) {
            settings.setConcurrentLimit(3);
            count = 3;
        }
        settings.addListener(this);
        ApkFiles.getInstance(context).addListener(this);
    }

    public List<Long> getIds() {
        return ids;
    }

    /**
     * Synchronized so two threads cannot build two instances. A context passed on a later call is
     * ignored.
     */
    public static synchronized AppDownloadManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppDownloadManager(ctx);
        }
        return instance;
    }

    /**
     * Gets or creates the id's lock while holding the idLocks monitor, then locks it outside that
     * monitor, so a thread waiting on one task does not block lookups for other tasks. The lock is
     * reentrant, and each beginTask needs its own matching endTask.
     */
    public void beginTask(long id) {
        ReentrantLock lock;
        synchronized (idLocks) {
            lock = idLocks.get(id);
            if (lock == null) {
                lock = new ReentrantLock();
                idLocks.put(id, lock);
            }
        }
        lock.lock();
    }

    /**
     * Unlocks without creating a lock. If the calling thread does not hold the lock, unlock throws
     * IllegalMonitorStateException, which is logged instead of propagated.
     */
    public void endTask(long id) {
        ReentrantLock lock;
        synchronized (idLocks) {
            lock = idLocks.get(id);
        }

        if (lock != null) {
            try {
                lock.unlock();
            } catch (IllegalMonitorStateException ime) {
                Logger.logError(ime);
            }
        }
    }

    /**
     * Same as endTask for each id in turn; ids without a lock are skipped.
     */
    public void unlockIds(long[] ids) {
        ReentrantLock lock;
        for (long id : ids) {
            synchronized (idLocks) {
                lock = idLocks.get(id);
            }

            if (lock != null) {
                try {
                    lock.unlock();
                } catch (IllegalMonitorStateException ime) {
                    Logger.logError(ime);
                }
            }
        }
    }

    /**
     * True only for the caller that changes the flag from false to true; a second caller gets
     * false until endCheck runs.
     */
    public boolean beginCheck() {
        return !checkRunning.getAndSet(true);
    }

    /**
     * Returns whether a check was running and clears the flag in one atomic step.
     */
    public boolean endCheck() {
        return checkRunning.getAndSet(false);
    }

    /**
     * Reloads from the database only when the cache is not loaded yet or when forceRefresh is set,
     * all inside the lock so readers wait for a complete cache. idSet is rebuilt here: a task
     * counts when its state is 1, or when its state is 2 and its type is neither 0 nor 5.
     */
    private void loadCache(boolean forceRefresh) {
        synchronized (lock) {
            if (!autoDownload || forceRefresh) {
                Logger.logInfo("initDownloadsCache");
                // Clears the old entries first so loadAll fills empty containers.
                resetCache();
                DownloadDatabase db = getDatabase();
                db.loadAll(downloadInfos, downloadsById, downloadsByPackage);
                // The silent download cache is reloaded at the same time with the same force flag.
                SilentDownloadManager.getInstance(context).loadCache(forceRefresh);

                // Starting at 0 means only negative ids can lower minId.
                long minId = 0;
                for (int i = 0; i < downloadInfos.size(); i++) {
                    DownloadInfo downloadInfo = downloadInfos.get(i);

                    if (downloadInfo != null) {
                        Logger.logInfo("ADD| "
                                + downloadInfo.getId()
                                + ", "
                                + downloadInfo.getPackageName()
                                + "["
                                + downloadInfo.getVersionCode()
                                + "], "
                                + downloadInfo.getState());

                        if (downloadInfo.getState() == 1
                                || (downloadInfo.getState() == 2
                                && downloadInfo.getType() != 0 && downloadInfo.getType() != 5)) {
                            idSet.add(downloadInfo.getId());
                        }

                        if (downloadInfo.getId() < minId) {
                            minId = downloadInfo.getId();
                        }
                    }
                }

                // Keeps the lower of the constant and the smallest cached id. For example, when
                // every cached id is positive, minId stays 0 and noId becomes the constant; when a
                // cached temporary id is below the constant, noId starts from that id.
                noId = Math.min(-9223372032559808513L, minId);

                // Marks the cache as loaded, so getAllDownloads and getDownloadInfo stop reloading
                // until resetCache runs.
                autoDownload = true;
                // Tells count listeners the rebuilt total, with no single new task.
                notifyCountChanged(idSet.size(), null, true);
            }
        }
    }

    /**
     * Size of idSet, the same number sent to DownloadStateListener.
     */
    public int getActiveDownloadCount() {
        return idSet == null ? 0 : idSet.size();
    }

    /**
     * Empties the list, the id map, the pending sets and idSet and marks the cache unloaded.
     * downloadsByPackage is passed to loadAll along with the other containers.
     */
    private void resetCache() {
        autoDownload = false;
        downloadInfos.clear();
        downloadsById.clear();
        pendingInsertSet.clear();
        pendingUpdateSet.clear();
        pendingDeleteSet.clear();
        idSet.clear();
    }

    /**
     * The three sets mark entries with a change that is still pending: pendingInsertSet holds
     * pre-inserted entries, pendingUpdateSet pre-updated ones and pendingDeleteSet pre-deleted ones.
     * An entry counts as synced only when it is in none of them.
     */
    private boolean isSynced(DownloadInfo info) {
        return !pendingInsertSet.contains(info)
                && !pendingUpdateSet.contains(info)
                && !pendingDeleteSet.contains(info);
    }

    private DownloadDatabase getDatabase() {
        return DownloadDatabase.getInstance(context);
    }

    private HideDownloadDao getHideDao() {
        return HideDownloadDao.getInstance(context);
    }

    /**
     * Quotes text for SQL. String.valueOf turns null into the text "null", so a null name becomes
     * the literal 'null' instead of SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Prefers the hidden download record when it has the update's version code and its APK is on
     * disk and verified. Otherwise it returns the cached task under the update's download id,
     * which may be null.
     */
    public DownloadInfo findForUpdate(MarketUpdateInfo updateInfo) {
        DownloadInfo hideInfo = (DownloadInfo) getHideDao().queryFirst(
                "package_name=" + sqlLiteral(updateInfo.getPackageName()));
        if (hideInfo == null || hideInfo.getVersionCode() != updateInfo.getVersionCode()
                || !isApkDownloaded(hideInfo)) {
            return getDownloadInfo(updateInfo.getDownloadId());
        } else {
            return hideInfo;
        }
    }

    /**
     * For types other than 0 and 5, first removes the id from idSet and adds it back only for
     * states 1 and 2, so a task moving to another state leaves the count. Listeners get the task
     * itself only when toNotify is false and the task is not silent. The task is then
     * pre-inserted, so the call returns false when the id is already cached.
     */
    private boolean addInfo(final DownloadInfo info, boolean toNotify) {
        if (info.getType() != 0 && info.getType() != 5) {
            idSet.remove(info.getId());
            int state = info.getState();
            if (state == 1 || state == 2) {
                idSet.add(info.getId());
            }

            notifyCountChanged(idSet.size(), !toNotify && !info.isSilent() ? info : null, false);
        }
        return scheduleDownloadTask(info, true, false);
    }

    /**
     * Works in two modes. With addSync false it pre-inserts a new task with a pending-insert mark
     * and refuses an id that is already cached. With addSync true it confirms a database write:
     * the info is copied into the cached entry and the marks are cleared, or the info is inserted
     * when no entry exists.
     */
    private boolean scheduleDownloadTask(final DownloadInfo info, boolean addToList, boolean addSync) {
        boolean result = true;
        if (info == null) {
            Logger.logInfo("DownloadInfo to add cannot be null!");
            result = false;
        } else {
            DownloadInfo queuedInfo;
            synchronized (lock) {
                queuedInfo = downloadsById.get(info.getId());
                if (addSync) {
                    if (queuedInfo != null) { // Update existing entry
                        // Copying into the cached object keeps its identity, so lists, views and
                        // background runnables that hold it see the new values.
                        queuedInfo.copyFrom(info);
                        pendingInsertSet.remove(queuedInfo);
                        pendingUpdateSet.remove(queuedInfo);
                        pendingDeleteSet.remove(queuedInfo);
                    }
                } else {
                    if (queuedInfo != null) {
                        Logger.logInfo("DownloadInfo to add already in cache!");
                        return false;
                    } else { // Insert new entry
                        pendingUpdateSet.remove(queuedInfo);
                        pendingDeleteSet.remove(queuedInfo);
                        pendingInsertSet.add(info);
                    }
                }

                if (addToList && !firstRun) {
                    if (queuedInfo == null) {
                        // A hit gives the index of an equal element, and inserting after it keeps
                        // insertion order among equal tasks. A miss gives minus the insertion
                        // point minus one; for example, -3 means position 2.
                        int index = Collections.binarySearch(downloadInfos, info,
                                new DownloadInfoComparator());
                        if (index < 0) {
                            downloadInfos.add(-index - 1, info);
                        } else {
                            downloadInfos.add(index + 1, info);
                        }

                        downloadsById.put(info.getId(), info);
                        // Only type 6 tasks with a third id are indexed by third id; getByThirdId
                        // and findByPackageVersion rely on this.
                        if (info.getThirdId() != null
                                && info.getType() == 6) {
                            downloadsByPackage.put(info.getThirdId(), info);
                        }
                        queuedInfo = info;
                    }
                } else {
                    if (queuedInfo == null) {
                        downloadInfos.add(0, info);
                        downloadsById.put(info.getId(), info);
                        if (info.getThirdId() != null
                                && info.getType() == 6) {
                            downloadsByPackage.put(info.getThirdId(), info);
                        }
                        queuedInfo = info;
                    }
                }

                // The creation time is stamped once, when still zero, so re-adding an existing
                // task keeps its first time.
                if (info.getCreateTime() == 0) {
                    info.setCreateTime(System.currentTimeMillis());
                }

                if (addSync) {
                    Logger
                            .logInfo("Cache data inserted, aId=" + queuedInfo.getId() + " appId="
                                    + queuedInfo.getAppId() + ", packageName="
                                    + queuedInfo.getPackageName() + ", state="
                                    + queuedInfo.getState());
                } else {
                    Logger.logInfo("Cache data pre-inserted, aId=" + queuedInfo.getId()
                            + " appId=" + queuedInfo.getAppId() + ", packageName="
                            + queuedInfo.getPackageName() + ", state=" + queuedInfo.getState());
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Looks the task up in the id map without loading the cache. It returns false for an unknown
     * id, otherwise the result of updateDownloadFlag.
     */
    public boolean markFinished(long id, boolean deleteSync) {
        DownloadInfo info = downloadsById.get(id);
        if (info == null) {
            Logger.logInfo("DownloadInfo not found in cache!");
            return false;
        }

        return updateDownloadFlag(info, deleteSync);
    }

    /**
     * With deleteSync true it drops every trace of the task, after its row is gone. With
     * deleteSync false it pre-deletes, which is allowed only when the task is synced: the task
     * leaves the list and gets a pending-delete mark but stays in both maps until the confirming
     * call.
     */
    private boolean updateDownloadFlag(DownloadInfo info, boolean deleteSync) {
        boolean result = false;
        if (info == null) {
            Logger.logInfo("DownloadInfo to delete cannot be null!");
        } else {
            synchronized (lock) {
                if (deleteSync) {
                    pendingInsertSet.remove(info);
                    pendingUpdateSet.remove(info);
                    pendingDeleteSet.remove(info);
                    downloadInfos.remove(info);
                    downloadsById.remove(info.getId());
                    if (info.getThirdId() != null
                            && info.getType() == 6) {
                        downloadsByPackage.remove(info.getThirdId());
                    }
                    Logger.logInfo("Cache data deleted, appId=" + info.getId()
                            + ", packageName=" + info.getPackageName() + ", state="
                            + info.getState());
                } else {
                    if (isSynced(info)) {
                        pendingInsertSet.remove(info);
                        pendingUpdateSet.remove(info);
                        pendingDeleteSet.add(info);
                        // Logs whether the list actually held the task.
                        Logger.logInfo("ok " + downloadInfos.remove(info));
                        Logger.logInfo("Cache data pre-deleted, appId=" + info.getId()
                                + ", packageName=" + info.getPackageName() + ", state="
                                + info.getState());
                    } else {
                        // With a pending change, the entry is dropped from the list, both maps and
                        // pendingInsertSet, yet the method returns false. Any pendingUpdateSet or
                        // pendingDeleteSet mark is left in place.
                        Logger.logInfo("Cannot delete a downloadInfo that is still not synchronized.");
                        downloadInfos.remove(info);
                        downloadsById.remove(info.getId());
                        if (info.getThirdId() != null
                                && info.getType() == 6) {
                            downloadsByPackage.remove(info.getThirdId());
                        }
                        pendingInsertSet.remove(info);
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * State change that also stamps the update time.
     */
    private boolean updateTaskState(DownloadInfo info, int newState, boolean addSync,
            boolean updateSync) {
        return updateStateInner(info, newState, addSync, updateSync, true);
    }

    /**
     * With updateSync false it pre-updates, which is allowed only when the task has no other
     * pending change, and returns false otherwise. With updateSync true it confirms and clears
     * every mark. checkResume false leaves the update time as it was, which markCompleted uses.
     */
    private boolean updateStateInner(DownloadInfo info, int newState, boolean addSync,
            boolean updateSync, boolean checkResume) {
        boolean res = false;
        if (info == null) {
            Logger.logInfo("DownloadInfo to update cannot be null!");
        } else {
            synchronized (lock) {
                if (updateSync) {
                    pendingInsertSet.remove(info);
                    pendingUpdateSet.remove(info);
                    pendingDeleteSet.remove(info);
                } else {
                    if (isSynced(info)) {
                        pendingInsertSet.remove(info);
                        pendingDeleteSet.remove(info);
                        pendingUpdateSet.add(info);
                    } else { // There are still pending updates
                        Logger
                                .logInfo("Cannot update a downloadInfo that is still not synchronized.");
                        return res;
                    }
                }

                // A confirmed change to a new state re-sorts the entry by removing it and
                // binary-inserting it, so a task going from 2 to 3, for example, moves behind the
                // waiting tasks. This happens only after firstRun has been cleared.
                if (addSync && info.getState() != newState && !firstRun) {
                    info.setState(newState);

                    downloadInfos.remove(info);
                    int index = Collections.binarySearch(downloadInfos, info,
                            new DownloadInfoComparator());
                    if (index < 0) {
                        downloadInfos.add(-index - 1, info);
                    } else {
                        downloadInfos.add(index + 1, info);
                    }
                } else {
                    // A task that is running or waiting at this point has its retry count reset
                    // before it takes the new state. For example, state 1 with 2 retries becomes 0
                    // retries.
                    if (info.getRetryCount() > 0
                            && (info.getState() == 1 || info.getState() == 2)) {
                        info.setRetryCount(0);
                    }

                    info.setState(newState);
                }

                // Installed tasks (state 6) keep their last update time.
                if (checkResume && info.getState() != 6) {
                    info.setUpdateTime(System.currentTimeMillis());
                }

                if (updateSync) {
                    Logger.logInfo("Cache data updated, appId=" + info.getId()
                            + ", packageName=" + info.getPackageName() + ", state="
                            + info.getState());
                    // On confirmation, state 3 sets the downloaded count to the progress base, and
                    // other states zero it unless the network is disabled. The column is rewritten
                    // only when the value moved; for example, 500 before and a base of 500 means
                    // no write.
                    long prevBytes = info.getDownloaded();

                    if (newState == 3) {
                        info.setDownloaded(info.getProgressBase());
                    } else if (!MarketApplication.isNetworkDisabled()) {
                        info.setDownloaded(0);
                    }
                    // 强制更新最新进度字节
                    if (prevBytes != info.getDownloaded()) {
                        getDatabase().updateColumn("uicurrbytes",
                                info.getDownloaded(), "aid= " + info.getId());
                    }
                } else {
                    Logger.logInfo("Cache data pre-updated, appId=" + info.getId()
                            + ", packageName=" + info.getPackageName() + ", state="
                            + info.getState());
                }
                res = true;
            }
        }
        return res;
    }

    /**
     * Sets or clears the paused flag on the cached task; listeners are told even when the id is
     * not cached.
     */
    private void applyPauseFlag(long id, boolean paused, boolean pause) {
        DownloadInfo downloadInfo = downloadsById.get(id);
        if (downloadInfo == null) {
            Logger.logInfo("DownloadInfo not found in cache!");
        } else {
            downloadInfo.setPaused(paused);
        }
        if (paused) {
            notifyStateAdded(id);
        } else {
            notifyStateChanged(id, pause);
        }
    }

    /**
     * Clears the paused flag and tells listeners through onPauseCleared even when the id is not
     * cached.
     */
    public void clearPaused(long id) {
        DownloadInfo downloadInfo = downloadsById.get(id);
        if (downloadInfo == null) {
            Logger.logInfo("DownloadInfo not found in cache!");
        } else {
            downloadInfo.setPaused(false);
        }
        notifyStateRemoved(id);
    }

    /**
     * False for ids not in the cache.
     */
    public boolean isPausedById(long id) {
        DownloadInfo downloadInfo = downloadsById.get(id);
        if (downloadInfo == null) {
            Logger.logInfo("DownloadInfo not found in cache!");
            return false;
        } else {
            return downloadInfo.isPaused();
        }
    }

    /**
     * Loads the cache if needed and returns a copy, so callers may remove entries while filtering
     * without touching the cache.
     */
    public List<DownloadInfo> getAllDownloads() {
        loadCache(false);
        return new ArrayList<DownloadInfo>(downloadInfos);
    }

    /**
     * Loads the cache if needed; null for unknown ids.
     */
    public DownloadInfo getDownloadInfo(long id) {
        loadCache(false);
        return downloadsById.get(id);
    }

    /**
     * Only type 6 tasks are indexed here, so other tasks give null.
     */
    public DownloadInfo getByThirdId(String thirdId) {
        loadCache(false);
        return downloadsByPackage.get(thirdId);
    }

    /**
     * Moves a type 6 task's entry: the entry under newPackage is dropped and the task is stored
     * under its current third id.
     */
    public void putThirdId(String newPackage, DownloadInfo downloadInfo) {
        if (downloadInfo != null && newPackage != null && downloadInfo.getThirdId() != null
                && downloadInfo.getType() == 6) {
            downloadsByPackage.remove(newPackage);
            downloadsByPackage.put(downloadInfo.getThirdId(), downloadInfo);
        }
    }

    /**
     * Asks the database directly, bypassing the cache, and returns the first matching row or null.
     */
    public DownloadInfo queryByPackage(String name) {
        List<DownloadInfo> list = getDatabase().query(
                "package_name=" + sqlLiteral(name), null, null, null, 1);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Finds the row by package and version, then returns the cached object for it, through the
     * third-id map for type 6 tasks and the id map otherwise, so callers share the live instance.
     */
    public DownloadInfo findByPackageVersion(String packageName, int versionCode) {
        DownloadInfo pojo = (DownloadInfo) getDatabase().queryFirst(
                "package_name=" + sqlLiteral(packageName) + " AND version_code=" + versionCode);
        if (pojo != null) {
            if (pojo.getThirdId() != null && pojo.getType() == 6) {
                return getByThirdId(pojo.getThirdId());
            } else {
                return getDownloadInfo(pojo.getId());
            }
        }
        return null;
    }

    /**
     * Database query limited to one row: type 1 third-party rows with download state 5 for the
     * package.
     */
    public DownloadInfo findByThirdPackage(String thirdPackage) {
        List<DownloadInfo> result = getDatabase().query(
                "package_name=" + sqlLiteral(thirdPackage) + " AND third_from_id=1 AND download_state=5",
                null, null, null, 1);
        if (result != null && result.size() != 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Sets every cached task to collapsed. The copy from getAllDownloads holds the same objects as
     * the cache.
     */
    public void collapseAll() {
        List<DownloadInfo> allList = getAllDownloads();
        for (int i = 0; i < allList.size(); i++) {
            DownloadInfo downloadInfo = allList.get(i);
            if (downloadInfo != null) {
                downloadInfo.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
            }
        }
    }

    /**
     * Keeps tasks that are not in states 0, 5 or 6 and not of types 0 or 5. If nothing is left
     * while idSet is not empty, idSet is cleared and 0 is sent, so a stale count shown to
     * listeners goes back to zero.
     */
    public List<DownloadInfo> getActiveList() {
        List<DownloadInfo> activeList = getAllDownloads();
        for (int i = 0; i < activeList.size(); i++) {
            DownloadInfo downloadInfo = activeList.get(i);
            if (downloadInfo != null
                    && (5 == downloadInfo.getState()
                    || 6 == downloadInfo.getState()
                    || downloadInfo.getType() == 0
                    || downloadInfo.getState() == 0 || downloadInfo
                    .getType() == 5)) {
                // Stepping back after a removal keeps the next element from being skipped.
                activeList.remove(i);
                i--;
            }
        }
        if (activeList.size() != idSet.size() && activeList.size() == 0) {
            idSet.clear();
            notifyCountChanged(0, null, false);
        }
        return activeList;
    }

    /**
     * Ids of tasks in states 1 and 2. With skipSilent, types 0 and 5 are left out, which matches
     * the idSet rule.
     */
    public List<Long> getDownloadedIds(boolean skipSilent) {
        List<DownloadInfo> downloadedList = getAllDownloads();
        if (downloadedList == null) {
            return null;
        }
        List<Long> ids = new LinkedList<Long>();
        for (DownloadInfo downloadInfo : downloadedList) {
            if (downloadInfo != null) {
                int state = downloadInfo.getState();
                if (1 == state
                        || 2 == state) {
                    if (!skipSilent
                            || (downloadInfo.getType() != 0 && downloadInfo
                            .getType() != 5)) {
                        ids.add(downloadInfo.getId());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Keeps tasks in state 4 whose type is neither 0 nor 5.
     */
    public List<DownloadInfo> getWaitingList() {
        List<DownloadInfo> waitingList = getAllDownloads();
        for (int i = 0; i < waitingList.size(); i++) {
            DownloadInfo downloadInfo = waitingList.get(i);
            if (downloadInfo != null
                    && (downloadInfo.getState() != 4
                    || downloadInfo.getType() == 0 || downloadInfo
                    .getType() == 5)) {
                waitingList.remove(i);
                i--;
            }
        }
        return waitingList;
    }

    public List<DownloadInfo> getCompletedList() {
        return getFilteredCompleted(false);
    }

    /**
     * Keeps state 5 tasks and, when asked, drops hidden ones in a second pass.
     */
    public List<DownloadInfo> getFilteredCompleted(boolean hideFromUser) {
        List<DownloadInfo> downloadedList = getAllDownloads();
        for (int i = 0; i < downloadedList.size(); i++) {
            DownloadInfo downloadInfo = downloadedList.get(i);
            if (downloadInfo != null
                    && downloadInfo.getState() != 5) {
                downloadedList.remove(i);
                i--;
            }
        }
        if (hideFromUser) {
            for (int i = 0; i < downloadedList.size(); i++) {
                DownloadInfo downloadInfo = downloadedList.get(i);
                if (downloadInfo != null && downloadInfo.isHidden()) {
                    downloadedList.remove(i);
                    i--;
                }
            }
        }

        return downloadedList;
    }

    /**
     * Keeps visible tasks in states 5 and 6.
     */
    public List<DownloadInfo> getRunningList() {
        List<DownloadInfo> runningList = getAllDownloads();
        for (int i = 0; i < runningList.size(); i++) {
            DownloadInfo downloadInfo = runningList.get(i);
            if (downloadInfo != null
                    && (downloadInfo.isHidden()
                    || (downloadInfo.getState() != 5 && downloadInfo
                    .getState() != 6))) {
                runningList.remove(i);
                i--;
            }
        }
        return runningList;
    }

    /**
     * Counts hidden, non-local tasks of other packages in state 5, but returns 0 as soon as one
     * such task is in any other state. For example, states [5, 5, 3] give 0 and [5, 5] give 2.
     */
    public int countActiveNonSelf() {
        int count = 0;
        List<DownloadInfo> runningList = getAllDownloads();
        for (int i = 0; i < runningList.size(); i++) {
            DownloadInfo downloadInfo = runningList.get(i);
            if (downloadInfo != null && downloadInfo.isHidden() && !downloadInfo.isLocal()
                    && !context.getPackageName().equals(downloadInfo.getPackageName())) {
                Logger.logInfo(downloadInfo.getState() + "," + downloadInfo.getPackageName());
                if (downloadInfo.getState() == 5) {
                    count = count + 1;
                } else {
                    return 0;
                }
            }
        }
        return count;
    }

    /**
     * The listeners are called while the set's monitor is held, so registration from another
     * thread waits until the calls end.
     */
    public void notifyDownloadId(long id) {
        synchronized (listeners) {
            for (DownloadIdListener listener : listeners) {
                listener.onDownloadId(id);
            }
        }
    }

    /**
     * Null for an unknown id, otherwise the cached state.
     */
    public Integer getTaskState(long id) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        return downloadInfo == null ? null : downloadInfo.getState();
    }

    /**
     * Marks a task as being installed or not and tells the batch listeners, so views showing the
     * task redraw its install state.
     */
    private void updateInstallingState(long id, boolean installing, boolean success) {
        // The set is guarded by its own monitor because auto-install runs on background threads
        // while views read it.
        synchronized (installingIds) {
            if (installing) {
                installingIds.add(id);
            } else {
                installingIds.remove(id);
            }
        }
        // The task is read through getDownloadInfo, which may load the cache first.
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            notifyTaskChanged(info);
        }
    }

    public boolean isInstalling(long id) {
        synchronized (installingIds) {
            return installingIds.contains(id);
        }
    }

    /**
     * The cached task whose download URL is url, or null.
     */
    private DownloadInfo findByUrl(String url) {
        if (url == null) {
            return null;
        }
        // Linear scan in list order; the first task with an equal URL wins.
        for (DownloadInfo info : getAllDownloads()) {
            if (info != null && url.equals(info.getUrl())) {
                return info;
            }
        }
        return null;
    }

    /**
     * For resumable tasks the ratio is (size - startOffset + current) / size, so bytes before the
     * offset count as done. For example, size 1000, offset 400 and current 100 give 0.7. Otherwise
     * it is current / size, and 0 when the size is 0.
     */
    public float getProgress(long id) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        float rate = 0;
        if (downloadInfo != null) {
            if (downloadInfo.isResumable()) {
                rate = (float) (downloadInfo.getSize() - downloadInfo.getStartOffset() + downloadInfo
                        .getCurrentBytes()) / (float) downloadInfo.getSize();
            } else if (downloadInfo.getSize() != 0) {
                rate = (float) downloadInfo.getCurrentBytes() / (float) downloadInfo.getSize();
            }
        }
        return rate;
    }

    /** The percent text of a task's progress, such as "42%". */
    public String getProgressLabel(long id) {
        // The int cast truncates, so 0.429 gives "42%".
        return (int) (getProgress(id) * 100f) + "%";
    }

    /** The state of the task of the package, or null when it has none. */
    public Integer getDownloadState(String packageName) {
        // The first cached task with that package name in list order gives the state.
        for (DownloadInfo info : getAllDownloads()) {
            if (info != null && packageName != null && packageName.equals(info.getPackageName())) {
                return info.getState();
            }
        }
        return null;
    }

    /**
     * A request of a task was answered from another address: the cached task takes the new
     * address, so a resume asks there.
     */
    public void updateIpDns(String oldUrl, DownloadInfo info) {
        Logger.logInfo("updateIpDns " + oldUrl + " -> " + info.getRequestUrl());
        DownloadInfo cached = getDownloadInfo(info.getId());
        // Skips the copy when the caller passed the cached object itself, which already holds the
        // new address.
        if (cached != null && cached != info) {
            cached.setRequestUrl(info.getRequestUrl());
        }
    }

    /** Downloads a skin or emoji theme package as a type 0 task, which is not installed. */
    public void downloadTheme(MarketBaseActivity activity, ThemeInfo theme) {
        // The theme id serves as both task id and app id, and its size fills both size fields.
        // Type 0 keeps the task out of the active count and out of install handling in
        // notifyStateChanged.
        DownloadInfo info = new DownloadInfo();
        info.setId(theme.getId());
        info.setAppId(theme.getId());
        info.setPackageName(theme.getSkinPackage());
        info.setName(theme.getName());
        info.setAppName(theme.getName());
        info.setAppTitle(theme.getName());
        info.setVersionCode(theme.getVersionCode());
        info.setIconUrl(theme.getIconUrl());
        info.setUrl(theme.getDownloadUrl());
        info.setDownloadUrl(theme.getDownloadUrl());
        info.setSize(theme.getSize());
        info.setFileSize(theme.getSize());
        info.setDownloadType(0);
        info.setCreateTime(System.currentTimeMillis());
        // Started as a user action without notify, so listeners get the added task.
        startDownload(info, true, false);
    }

    /**
     * For resumable tasks this is (size - startOffset) / size; for example, 1000 and 400 give 0.6.
     * For other tasks it is 0.
     */
    public float getRemainingRatio(long id) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        float rate = 0;
        if (downloadInfo != null) {
            if (downloadInfo.isResumable()) {
                rate = (float) (downloadInfo.getSize() - downloadInfo.getStartOffset())
                        / (float) downloadInfo.getSize();
            }
        }
        return rate;
    }

    /**
     * Status 5 or a restricted app skips the signature check and runs the runnable at once.
     */
    private void checkStatusAndDownload(final MarketBaseActivity activity, final AppInfo appInfo,
            final Runnable runnable) {
        if (appInfo.getStatus() != 5 && !appInfo.isRestricted()) {
            verifySignatureAndDownload(activity, appInfo, runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Shows the auto-install tip once. It returns at once when the stored flag says it was shown,
     * and otherwise picks the given activity unless it is finishing, then the bottom activity.
     */
    private void showRootNotice(final MarketBaseActivity activity) {
        if (AppPreferenceStore.getInstance(context).isAutoInstallTipsAssist()) {
            return;
        }

        MarketBaseActivity bottomActivity = activity != null && !activity.isFinishing() ? activity
                : MarketBaseActivity.getBottomActivity();
        if (bottomActivity == null) {
            // With no activity, the tip dialog activity is started from the application context,
            // which needs a new task.
            try { // no live activity: open the tip dialog in a new task
                Intent intent = new Intent(context, MarketAutoInstallTipDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable t) {
                Logger.logError(t);
            }
        } else {
            // A shortcut activity gets the dialog inline, posted to its thread. Other activities
            // start the tip dialog activity.
            if (bottomActivity instanceof ShortCutActivity) {
                final MarketBaseActivity target = bottomActivity;
                bottomActivity.post(new Runnable() {

                    @Override
                    public void run() {
                        new BaseMarketDialog.Builder(target)
                                .setContentText(R.string.dlg_auto_install_tips)
                                .setTitle(R.string.dlg_title_start_auto_install)
                                .setPositiveButtonText(R.string.dlg_auto_install_confirm)
                                .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        target.openAccessibilitySettings();
                                        target.showAutoInstallBar();
                                    }
                                })
                                .setNegativeButtonText(R.string.dlg_auto_install_cancel)
                                .setNegativeButtonListener(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        target.showToast(R.string.toast_setting_start_auto_install,
                                                Toast.LENGTH_SHORT);
                                    }
                                }).create().show();
                        // The flag is set after the dialog is shown, so this path shows the tip
                        // only once.
                        AppPreferenceStore.getInstance(context).setAutoInstallTipsAssist(true);
                    }
                });

            } else {
                bottomActivity.startActivity(new Intent(bottomActivity,
                        MarketAutoInstallTipDialog.class));
            }
        }
    }

    /**
     * Status 0 or 5 skips the check. Otherwise the offered signature is compared with the
     * installed app's, read from the device and cached on the installed record when not yet known.
     * A mismatch counts only when both signatures are known and differ, and then the user must
     * confirm before the SDK check goes on.
     */
    private void verifySignatureAndDownload(final MarketBaseActivity activity,
            final AppInfo appInfo, final Runnable runnable) {
        if (appInfo.getStatus() == 0
                || appInfo.getStatus() == 5) {
            downloadAppInfo(activity, appInfo, appInfo.getSize(), runnable, null, null);
            return;
        }

        boolean unmatched = false;
        String sigNew = appInfo.getSignature();
        if (!StringUtils2.isEmpty(sigNew)) {
            InstalledAppInfo appInf = AppManager.getInstance(context).getInstalled(appInfo.getPackageName());
            if (appInf != null) {
                String sigOld = appInf.getSignature();
                if (sigOld == null) {
                    sigOld = DeviceUtils.getAppSignature(context, appInfo.getPackageName());
                    appInf.setSignature(sigOld);
                }
                if (sigOld != null) {
                    if (!sigOld.equals(sigNew)) {
                        unmatched = true;
                    }
                }
            }
        }

        if (!unmatched) {
            checkSdkCompatibilityAndDownload(activity, appInfo, runnable);
        } else {
            BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity)
                    .setContentText(R.string.dlg_msg_app_signature_unmatch)
                    .setPositiveButtonText(R.string.dlg_btn_still_download)
                    .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSdkCompatibilityAndDownload(activity, appInfo, runnable);
                        }
                    });

            builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing clears busy so a new download can start.
                    busy.set(false);
                }
            });

            final AppUpdateInfo updateInfo = AppManager.getInstance(context)
                    .getUpdateByPackage(appInfo.getPackageName());
            // The ignore button appears only when the update, or the app when no update record
            // exists, is not already ignored.
            if (updateInfo != null ? AppManager.getInstance(context).isNotIgnored(
                    updateInfo.getHash()) : AppManager.getInstance(context).isNotIgnored(appInfo.getHash())) {
                builder.setNeutralButtonVisible(true)
                        .setNeutralButtonText(R.string.dlg_btn_ignore)
                        .setNeutralButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The raw list carries either the update record or the app,
                                // whichever was checked.
                                ArrayList hashes = new ArrayList();
                                if (updateInfo != null) {
                                    hashes.add(updateInfo);
                                } else {
                                    hashes.add(appInfo);
                                }
                                AppManager.getInstance(activity).ignoreUpdates(hashes);
                            }
                        });
            }
            // Shown as managed dialog 8.
            activity.showManagedDialog(8, builder.create());
        }
    }

  private List<AppInfo> appInfos = new ArrayList();

  // 当前系统版本不在应用支持的 sdk 范围内时，先弹窗提示用户，确认后再继续下载。
  @SuppressLint("StringFormatMatches")
  private void checkSdkCompatibilityAndDownload(final MarketBaseActivity paramMarketBaseActivity, final AppInfo paramAppInfo, final Runnable paramRunnable) {
    // j：-1 表示低于最小 sdk，1 表示高于最大 sdk，0 表示支持
    int j = 0;
    // The device SDK level is compared with the app's range: -1 below the minimum, 1 above the
    // maximum, 0 inside. Out of range, a dialog names the device release and the SDK label from
    // the saved map, and the download goes on only when the user accepts.
    if (Build.VERSION.SDK_INT < paramAppInfo.getMinSdk())
      j = -1;
    else if (Build.VERSION.SDK_INT > paramAppInfo.getMaxSdk())
      j = 1;
    final MarketBaseActivity localMarketBaseActivity;
    // Without an activity the bottom activity is used. When there is none, j is forced to 0 so the
    // download goes on without a dialog, since a dialog needs an activity.
    if (paramMarketBaseActivity == null) {
      localMarketBaseActivity = MarketBaseActivity.getBottomActivity();
      if (localMarketBaseActivity == null) {
        Logger.logInfo(" Method downloadCheckStep3 activity is null !");
        j = 0;
      }
    } else {
      localMarketBaseActivity = paramMarketBaseActivity;
    }
    if (j != 0) {
      String sdkLimitText = null;
      try {
        String sdkMapJson = AppPreferenceStore.getInstance(this.context).getSdkMap();
        // The saved SDK map is JSON keyed by the SDK level as a string. If parsing fails, sdkLimitText
        // stays null and the dialog is still shown.
        JSONObject localJSONObject = new JSONObject(sdkMapJson);
        if (j > 0)
          sdkLimitText = localJSONObject.optString("" + paramAppInfo.getMaxSdk());
        else if (j < 0)
          sdkLimitText = localJSONObject.optString("" + paramAppInfo.getMinSdk());
      } catch (JSONException localJSONException) {
        localJSONException.printStackTrace();
      }
      //如果app安装过，再次下载相当于更新
      final boolean installed = AppManager.getInstance(this.context).isInstalled(paramAppInfo.getPackageName(), paramAppInfo.getVersionCode());
      String continueText;
      if (installed)
        continueText = this.context.getString(R.string.continue_update);
      else
        continueText = this.context.getString(R.string.continue_download);
      // The higher and lower texts take the same three arguments: the device release, the SDK
      // label (possibly null) and the continue text.
      String tipText = j > 0 ? this.context.getString(R.string.download_tip_higher, Build.VERSION.RELEASE, sdkLimitText, continueText)
          : this.context.getString(R.string.download_tip_lower, Build.VERSION.RELEASE, sdkLimitText, continueText);
      // Dialog 8. Its positive button goes on with downloadAppInfo using the app's size.
      localMarketBaseActivity.addDialog(8, new BaseMarketDialog.Builder(localMarketBaseActivity).setContentText(tipText).setPositiveButtonText(installed ? R.string.continue_update : R.string.continue_download).setPositiveButtonListener(new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
          AppDownloadManager.this.downloadAppInfo(localMarketBaseActivity, paramAppInfo, paramAppInfo.getSize(), paramRunnable, null, null);
        }
      }).create());
    } else {
      // Inside the range, or with no activity, the download goes on with the app's size as the
      // needed space.
      downloadAppInfo(localMarketBaseActivity, paramAppInfo, paramAppInfo.getSize(), paramRunnable, null, null);
    }
    if (j >= 10) {
      InstalledAppInfo localInstalledAppInfo = AppManager.getInstance(this.context).getInstalled(paramAppInfo.getPackageName());
      if (localInstalledAppInfo == null) {
        downloadAppInfo(localMarketBaseActivity, paramAppInfo, paramAppInfo.getAppId(), paramRunnable, null, null);
      } else {
        int k = paramAppInfo.getVersionCode();
        if (localInstalledAppInfo.getVersionCode() <= k) {
          checkStorageAndDownload(localMarketBaseActivity, (DownloadInfo) null, paramAppInfo.getAppId(), paramRunnable, null, null);
        } else {
          // 已安装的版本比要下载的版本新，先提示用户
          BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(localMarketBaseActivity).setContentText(localMarketBaseActivity.getString(R.string.dlg_msg_need_still_download_tips)).setPositiveButtonText(R.string.dlg_btn_still_download).setPositiveButtonListener(new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
              AppDownloadManager.this.downloadById(localMarketBaseActivity, paramAppInfo.getAppId(), paramRunnable, null, null);
            }
          });
          localBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
              AppDownloadManager.this.busy.set(false);
            }
          });
          localMarketBaseActivity.addDialog(8, localBuilder.create());
        }
      }
    }
  }

  /**
   * Same SDK range test for an existing task, going on to checkStorageAndDownload with the task's
   * file size. The activity is used directly, so it must not be null when the range test fails.
   */
  @SuppressLint("StringFormatMatches")
  private void checkSdkForDownload(final MarketBaseActivity paramMarketBaseActivity, final DownloadInfo paramDownloadInfo, final Runnable paramRunnable) {
    int k;
    if (Build.VERSION.SDK_INT < paramDownloadInfo.getMinSdk())
      k = -1;
    else if (Build.VERSION.SDK_INT > paramDownloadInfo.getMaxSdk())
      k = 1;
    else
      k = 0;
    if (k != 0) {
      String sdkLimitText;
      try {
        String sdkMapJson = AppPreferenceStore.getInstance(this.context).getSdkMap();
        JSONObject localJSONObject = new JSONObject(sdkMapJson);
        if (k > 0)
          sdkLimitText = localJSONObject.optString("" + paramDownloadInfo.getMaxSdk());
        else if (k < 0)
          sdkLimitText = localJSONObject.optString("" + paramDownloadInfo.getMinSdk());
        else
          sdkLimitText = null;
      } catch (JSONException localJSONException) {
        localJSONException.printStackTrace();
        sdkLimitText = null;
      }
      final boolean installed = AppManager.getInstance(this.context).isInstalled(paramDownloadInfo.getPackageName(), paramDownloadInfo.getVersionCode());
      String continueText;
      if (installed)
        continueText = this.context.getString(R.string.continue_update);
      else
        continueText = this.context.getString(R.string.continue_download);
      String tipText = k > 0 ? this.context.getString(R.string.download_tip_higher, Build.VERSION.RELEASE, sdkLimitText, continueText)
          : this.context.getString(R.string.download_tip_lower, Build.VERSION.RELEASE, sdkLimitText, continueText);
      // If parsing the saved map fails, sdkLimitText is null and the dialog is still shown with
      // it.
      paramMarketBaseActivity.addDialog(8, new BaseMarketDialog.Builder(paramMarketBaseActivity).setContentText(tipText).setPositiveButtonText(installed ? R.string.continue_update : R.string.continue_download).setPositiveButtonListener(new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
          //点击之后，会检查存储和进行下载
          AppDownloadManager.this.checkStorageAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
        }
      }).create());
    } else {
      // Inside the range the storage check runs at once.
      checkStorageAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
    }
    if (k >= 10) {
      InstalledAppInfo localInstalledAppInfo = AppManager.getInstance(this.context).getInstalled(paramDownloadInfo.getPackageName());
      //找不到安装的
      if (localInstalledAppInfo == null) {
        checkStorageAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
      } else {
        int m = paramDownloadInfo.getVersionCode();
        if (localInstalledAppInfo.getVersionCode() <= m) {
          downloadById(paramMarketBaseActivity, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
        } else {
          // 安装的版本号大于当前下载的版本，那么就提前弹一个提示
          BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(paramMarketBaseActivity).setContentText(paramMarketBaseActivity.getString(R.string.dlg_msg_need_still_download_tips)).setPositiveButtonText(R.string.dlg_btn_still_download).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
              AppDownloadManager.this.downloadById(paramMarketBaseActivity, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
            }
          });
          localBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
              AppDownloadManager.this.busy.set(false);
            }
          });
          paramMarketBaseActivity.addDialog(8, localBuilder.create());
        }
      }
    }
  }

  /**
   * Storage check with no task object; paramLong is the space needed.
   */
  public void downloadById(MarketBaseActivity paramMarketBaseActivity, long paramLong, Runnable proceed, Runnable onWifiHold, Object paramObject) {
    checkStorageAndDownload(paramMarketBaseActivity, (DownloadInfo) null, paramLong, proceed, onWifiHold, paramObject);
  }

  //检查sd卡的存储情况，必要时弹窗提示
  private void checkStorageAndDownload(final MarketBaseActivity paramMarketBaseActivity, final DownloadInfo paramDownloadInfo, final long paramLong, final Runnable proceed, final Runnable onWifiHold, final Object paramObject) {
    // hasStorageSpace is true when no path has more than the needed space free. So this goes on at
    // once when the SD card is present and some path has room, when the storage warning is off, or
    // when there is no activity to show a dialog.
    if ((AzplayStorage.isSdCardAvailable() && !hasStorageSpace(paramLong)) || !SettingsManager.getInstance(paramMarketBaseActivity).isStorageWarningOn())  {
      checkSpaceAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramLong, proceed, onWifiHold, paramObject);
    } else if (paramMarketBaseActivity == null) {
      checkSpaceAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramLong, proceed, onWifiHold, paramObject);
    } else {
      BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(paramMarketBaseActivity);
      // The dialog reuses dialog_no_sdcard with a remember box.
      View localview = paramMarketBaseActivity.inflateView(R.layout.dialog_no_sdcard);
      final CustomCheckView localCustomCheckView = (CustomCheckView)localview.findViewById(R.id.iv_remember);
      localCustomCheckView.setButtonDrawable(paramMarketBaseActivity.loadDrawable(R.drawable.btn_checkbox));
      localCustomCheckView.setCheckView(localview.findViewById(R.id.layout_remember));
      BaseMarketDialog localBaseMarketDialog = localBuilder.setContentView(localview).setPositiveButtonListener(new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          // Either button stores the warning as the inverse of the box, so ticking it turns the
          // warning off for later downloads.
          SettingsManager.getInstance(paramMarketBaseActivity).setStorageWarningOn(!localCustomCheckView.isCheckSelected());
          AppDownloadManager.this.checkSpaceAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramLong, proceed, onWifiHold, paramObject);
        }
      }).setNegativeButtonListener(new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          SettingsManager.getInstance(paramMarketBaseActivity).setStorageWarningOn(!localCustomCheckView.isCheckSelected());
          AppDownloadManager.this.busy.set(false);
        }
      }).create();
      // Backing out clears busy, as the negative button does.
      localBaseMarketDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
        public void onCancel(DialogInterface paramDialogInterface) {
          AppDownloadManager.this.busy.set(false);
        }
      });
      // Shown through addDialog with id 9.
      paramMarketBaseActivity.addDialog(9,localBaseMarketDialog);
    }
  }

  /**
   * With an app it builds a task from it and checks storage. Without one it falls back to the
   * id-only path, where paramLong is the space needed.
   */
  private void downloadAppInfo(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, long paramLong, Runnable proceed, Runnable onWifiHold, Object paramObject)
  {
    if (paramAppInfo != null)
      checkStorageAndDownload(paramMarketBaseActivity, DownloadInfo.fromAppInfo(paramAppInfo), paramLong, proceed, onWifiHold, paramObject);
    else
      downloadById(paramMarketBaseActivity, paramLong, proceed, onWifiHold, paramObject);
  }


  // 检查存储空间并且下载
  private void checkSpaceAndDownload(MarketBaseActivity paramMarketBaseActivity, DownloadInfo paramDownloadInfo, long paramLong, Runnable proceed, Runnable onWifiHold, Object paramObject)
  {
    //如果存储空间不足，那么就提醒 user
    if (!checkSpaceOnStorage(paramLong, true, paramDownloadInfo == null ? null : paramDownloadInfo.getFilePath())) {
      // checkSpaceOnStorage returns false only when the storage location setting is neither 0 nor
      // 1. Then the flow stops with a toast and busy cleared.
      MarketApplication.getInstance().showToast(R.string.toast_download_space_not_enough, 0);
      this.busy.set(false);
      return;
    }
    // Both branches end in checkWifiAndDownload; startDownload here only forwards to it.
    if ((paramDownloadInfo == null) || ( paramMarketBaseActivity == null ) || !paramMarketBaseActivity.getPackageName().equals(paramDownloadInfo.getPackageName()) ) {
      startDownload(paramMarketBaseActivity, paramDownloadInfo, proceed, onWifiHold, paramObject);
      return;
    }
    //检测网络
    checkWifiAndDownload(paramMarketBaseActivity, paramDownloadInfo, proceed, onWifiHold);
  }

  /**
   * Forwards to the network policy check.
   */
  @TargetApi(21)
  private void startDownload(MarketBaseActivity paramMarketBaseActivity, DownloadInfo paramDownloadInfo, Runnable proceed, Runnable onWifiHold, Object paramObject) {
    checkWifiAndDownload(paramMarketBaseActivity, paramDownloadInfo, proceed, onWifiHold);
  }

  //检查无线网络链接情况，以及下载
  private void checkWifiAndDownload(final MarketBaseActivity paramMarketBaseActivity, final DownloadInfo paramDownloadInfo, final Runnable proceed, final Runnable onWifiHold) {
    // Both network outcomes end by running proceed unless a wifi-only choice holds the
    // download. proceed is called without a null check, so these paths need one.
    if (!isNetworkRestricted()) {
      // With no activity nothing can be asked, so this acts like wifi policy 2: clear busy, run
      // onWifiHold or resume the info, then show the wifi-only toast.
      if (paramMarketBaseActivity == null) {
        this.busy.set(false);
        if (paramDownloadInfo == null) {
          if (onWifiHold != null)
            onWifiHold.run();
        } else {
          // Parks the task as paused and suspended, so resumeAll starts it later.
          resume(paramDownloadInfo, true);
        }
        MarketApplication.getInstance().showToast(R.string.toast_mobile_download_for_only_wifi, 1);
      }else{
        // Reached only on mobile data with wifi-only set. Policy 0 asks each time, 1 downloads on
        // mobile data, 2 waits for WLAN, and any other value does nothing.
        switch (SettingsManager.getInstance(paramMarketBaseActivity).getWifiPolicy()) {
          case 0:
          {
            //询问用户是否仅在 wifi 下下载
            BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(paramMarketBaseActivity);
            // The storage-warning layout is reused with the message and remember texts replaced.
            View localView = paramMarketBaseActivity.inflateView(R.layout.dialog_no_sdcard);
            ((TextView)localView.findViewById(R.id.txt_msg)).setText(R.string.dlg_msg_wifi_only);
            final CustomCheckView localCustomCheckView = (CustomCheckView)localView.findViewById(R.id.iv_remember);
            ((TextView)localView.findViewById(R.id.txt_remember)).setText(R.string.dlg_chk_remember);
            localCustomCheckView.setCheckView(localView.findViewById(R.id.layout_remember));
            BaseMarketDialog localBaseMarketDialog = localBuilder.setContentView(localView).setPositiveButtonListener(new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramDialogInterface, int paramInt)
              {
                //选择只用wifi下载，勾选记住时保存该选择
                if (localCustomCheckView.isCheckSelected())
                  SettingsManager.getInstance(paramMarketBaseActivity).setWifiPolicy(2);
                AppDownloadManager.this.busy.set(false);
                if (paramDownloadInfo == null) {
                  if (onWifiHold != null)
                    onWifiHold.run();
                } else {
                  AppDownloadManager.this.resume(paramDownloadInfo, true);
                }
                MarketApplication.getInstance().showToast(R.string.toast_mobile_download_for_only_wifi, 1);
              }
            }).setPositiveButtonText(R.string.dlg_btn_wifi_download).setNegativeButtonListener(new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramDialogInterface, int paramInt)
              {
                //仍然用非wifi下载
                if (localCustomCheckView.isCheckSelected())
                  SettingsManager.getInstance(paramMarketBaseActivity).setWifiPolicy(1);
                // This button does not clear busy; proceed carries the download on.
                proceed.run();
              }
            }).setNegativeButtonText(R.string.dlg_btn_still_download).create();
            // Backing out clears busy and runs neither runnable.
            localBaseMarketDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              public void onCancel(DialogInterface paramDialogInterface)
              {
                AppDownloadManager.this.busy.set(false);
              }
            });
            // Shown with showDialog, not as a managed dialog.
            paramMarketBaseActivity.showDialog(localBaseMarketDialog);
            break;
          }
          case 1:
            // Policy 1 downloads on mobile data at once.
            proceed.run();
            break;
          case 2:
            // Policy 2 clears busy, then runs onWifiHold or parks the task, and tells the user it
            // waits for WLAN.
            this.busy.set(false);
            if (paramDownloadInfo == null) {
              if (onWifiHold != null)
                onWifiHold.run();
            } else {
              resume(paramDownloadInfo, true);
            }
            MarketApplication.getInstance().showToast(R.string.toast_mobile_download_for_only_wifi, 1);
            break;
          default:
            break;
        }
      }
    }else{
      // Off mobile data, or with wifi-only unset, the download goes on.
      proceed.run();
    }
  }

  // 检查存储空间
  public boolean checkFreeSpace(long paramLong, boolean paramBoolean)
  {
    // Same check with no existing file path, so toasts are never suppressed by where a file
    // already lies.
    return checkSpaceOnStorage(paramLong, paramBoolean, null);
  }

  /*paramLong 表示需要的存储空间
    paramFilePath 表示已有的下载路径
  * */
  public boolean checkSpaceOnStorage(long paramLong, boolean paramBoolean, String paramFilePath)
  {
    // Location 0 prefers external and 1 prefers internal, and both return true in every branch.
    // Toasts report when the other storage is used; the result is false only for other location
    // values. For example, with location 0, external 100 MB, internal 500 MB and 200 MB needed,
    // the internal-storage toast is sent and true is returned.
    int k = SettingsManager.getInstance(this.context).getStorageLocation();
    // 0 为外部存储路径，1 为内部存储路径
    String[] paths = AzplayStorage.getStoragePaths(this.context.getSystemService(Context.STORAGE_SERVICE));

    long extSpace = DeviceUtils.getAvailableSpace(paths[0]);
    long interSpace = DeviceUtils.getAvailableSpace(paths[1]);
    Logger.logInfo("extSpace: " + extSpace + ", interSpace: " + interSpace + ", cacheSpace: " + AzplayStorage.getInternalAvailableSpace(this.context));

    // 优先外部存储
    if (k == 0) {
      if ((extSpace > paramLong)&&(paths[0] != null)) {
        return true;
      }
      //外部存储不足但内部存储足够，提示改用内部存储
      if ( (interSpace > paramLong) && (paths[1] != null) ) {
        // No toast when the existing file already lies under the internal path.
        if ((paramBoolean) && ((paramFilePath == null) || (!paramFilePath.startsWith(paths[1]))))
          MarketBaseActivity.sendEvent(R.string.toast_sd_nospace_to_inter, 0);

        return true;
      }
      // With neither location having room, the same toast is sent when either path exists, and
      // true is still returned.
      if ((paramBoolean) && ( (paths[0] != null) || (paths[1] !=null) ))
        MarketBaseActivity.sendEvent(R.string.toast_sd_nospace_to_inter, 0);
      return true;
    }
    // 优先内部存储
    if (k == 1) {
      if (( interSpace > paramLong) && (paths[1] != null))
        return true;
      if (( extSpace > paramLong) && (paths[0] != null)){

        // No toast when the existing file already lies under the external path.
        if ((paramBoolean) && (paths[1] != null) && ((paramFilePath == null) || (!paramFilePath.startsWith(paths[0]))))
          MarketBaseActivity.sendEvent(R.string.toast_inter_nospace_to_sd, 0);
        return true;
      }
      if ((paramBoolean)&&(paths[1]!=null))
        MarketBaseActivity.sendEvent(R.string.toast_inter_space_to_cache, 0);
      return true;
    }
    return false;

  }

  /**
   * For example: on Wi-Fi with wifi-only on, true; on mobile data with it off, true; on mobile
   * data with it on, false.
   */
  public boolean isNetworkRestricted()
  {
    // False only on mobile data with the wifi-only setting on: the download then waits for WLAN.
    return !NetworkManager.getInstance(this.context).isMobile() || !SettingsManager.getInstance(this.context).isWifiOnly();
  }



  public boolean hasRequiredLibraries(AppInfo paramAppInfo)
  {
    // One fixed package name is refused whatever its libraries are.
    if (paramAppInfo.getPackageName().equals("com.google.android.gm"))
      return false;
    // When either list is missing nothing is checked and the app passes; empty names in the
    // required list are skipped.
    List<String> systemLibraries = DeviceUtils.getSystemLibraries(this.context);
    List<String> requiredLibraries = paramAppInfo.getLibraries();
    if ((requiredLibraries != null) && (systemLibraries != null))
    {
      Iterator<String> localIterator = requiredLibraries.iterator();
      while (localIterator.hasNext())
      {
        String str = localIterator.next();
        // 缺少系统库时不能下载
        if ((!"".equals(str)) && (!systemLibraries.contains(str)))
        {
          Logger.logInfo("usesLib:" + str);
          return false;
        }
      }
    }
    return true;
  }



  /**
   * Number of ids in the running list.
   */
  public int getDownloadingCount()
  {
    synchronized (this.removedIds)
    {
      return this.removedIds.size();
    }
  }

  /**
   * Returns 0 when the id is already running. It returns 1 after putting the id at the front of
   * the running list when there is room and the flag is unset, or when the mode is 5, which
   * ignores the limit. A flagged mode-0 id goes to finishedIds and also gets 1. Everything else
   * gets -1 and must wait. For example, with a limit of 3 and 3 running, an unflagged mode-1 id
   * gets -1.
   */
  private int addToQueue(long paramLong, boolean paramBoolean, int paramInt)
  {
    synchronized (this.removedIds)
    {
      if (this.removedIds.contains(paramLong))
        return 0;
      if (((this.removedIds.size() < this.count) && (!paramBoolean)) || (paramInt == 5))
      {
        this.removedIds.add(0, Long.valueOf(paramLong));
        Logger.logInfo("Download added, now " + this.removedIds.size());
        return 1;
      }
      if ((paramBoolean) && (paramInt == 0))
      {
        this.finishedIds.add(Long.valueOf(paramLong));
        return 1;
      }
      return -1;
    }
  }

  /**
   * Removes from the running list first, then from finishedIds; 1 when either held the id, 0
   * otherwise.
   */
  private int removeFromQueue(long paramLong)
  {
    synchronized (this.removedIds)
    {
      int i;
      if (this.removedIds.remove(Long.valueOf(paramLong)))
      {
        Logger.logInfo("Download removed, now " + this.removedIds.size());
        i = 1;
      }
      else
      {
        if (this.finishedIds.remove(Long.valueOf(paramLong)))
        {
          i = 1;
        }
        else
        {
          i = 0;
        }
      }
     return i;
    }
  }



  /**
   * Removes only from the running list and returns how many ids were there.
   */
  private int removeDownloads(long[] paramArrayOfLong)
  {
    int i = 0;
    synchronized (this.removedIds)
    {
      for (int j = 0; j < paramArrayOfLong.length; j++)
      {
        if (this.removedIds.remove(Long.valueOf(paramArrayOfLong[j])))
        {
          i++;
        }
      }
      Logger.logInfo("Downloads removed, now " + this.removedIds.size());
      return i;
    }
  }


  public void downloadApp(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo)
  {
    // Single-app download without the stored-state flag.
    downloadAppWithOption(paramMarketBaseActivity, paramAppInfo, false);
  }

  /** Downloads the app of a favourite, as downloadApp does for a listed app. */
  public void startFavoriteTask(MarketBaseActivity paramMarketBaseActivity, FavoritesInfo paramFavoritesInfo)
  {
    // The favourite's product id serves as id, app id and product id of the app built for the
    // download.
    AppInfo localAppInfo = new AppInfo();
    localAppInfo.setId(paramFavoritesInfo.getProductId());
    localAppInfo.setAppId(paramFavoritesInfo.getProductId());
    localAppInfo.setProductId(paramFavoritesInfo.getProductId());
    localAppInfo.setPackageName(paramFavoritesInfo.getPackageName());
    localAppInfo.setAppName(paramFavoritesInfo.getAppName());
    localAppInfo.setVersionName(paramFavoritesInfo.getVersionName());
    localAppInfo.setVersionCode(paramFavoritesInfo.getVersionCode());
    localAppInfo.setIconUrl(paramFavoritesInfo.getIconUrl());
    localAppInfo.setSize(paramFavoritesInfo.getSize());
    localAppInfo.setSignature(paramFavoritesInfo.getSignature());
    localAppInfo.setListPosition(paramFavoritesInfo.getPosition());
    downloadApp(paramMarketBaseActivity, localAppInfo);
  }

  public void downloadAppWithOption(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, boolean paramBoolean)
  {
    // Single-app download with no callback, holder or path; the flag goes to the last argument.
    checkAndDownload(paramMarketBaseActivity, paramAppInfo, null, null, false, false, null, paramBoolean);
  }

  public void downloadAppToPath(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback, String paramString)
  {
    // The path given here becomes the save path.
    downloadAppWithPath(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, null, false, false, paramString);
  }

  public void downloadAppWithListener(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback)
  {
    // Single-app download whose callback gets the app id when the flow goes on.
    downloadAppWithOptions(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, null, false, false);
  }

  public void downloadAppWithOptions(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback, TextHolder paramTextHolder, boolean paramBoolean1, boolean paramBoolean2)
  {
    checkAndDownload(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, paramTextHolder, paramBoolean1, paramBoolean2, null, false);
  }

  public void downloadAppWithPath(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback, TextHolder paramTextHolder, boolean paramBoolean1, boolean paramBoolean2, String paramString)
  {
    checkAndDownload(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, paramTextHolder, paramBoolean1, paramBoolean2, paramString,false);
  }

  /**
   * Looks up the task by download id and, in download mode 1, also by package and version,
   * adopting the found download id. The stored state then picks the path: none runs the full
   * prompt flow; 3 resumes; 4 or 10 restarts by id; with the flag, 5 or 6 is reported on
   * TaskRunner; 6 without it downloads again; other states only run the callback.
   */
  public void checkAndDownload(final MarketBaseActivity paramMarketBaseActivity, final AppInfo app, final AppIdCallback paramAppIdCallback, final TextHolder paramTextHolder, final boolean paramBoolean1, final boolean paramBoolean2, final String paramString, boolean paramBoolean3)
  {
    Integer localInteger=null;
    //没有app 信息，那么就不去下载了。
    if (app == null) {
      return;
    }

    if (paramMarketBaseActivity != null)
      app.setCooperation(paramMarketBaseActivity.getCooperation());
    final DownloadInfo localDownloadInfo=DownloadInfo.fromAppInfo(app);
    DownloadInfo storedInfo= getDownloadInfo(localDownloadInfo.getDownloadId());
    // An empty path falls back to the default save path.
    app.setSavePath(StringUtils2.isEmpty(paramString) ? OpPathLabels.getPath() : paramString);

    if(storedInfo != null){
       localInteger=storedInfo.getState();
    }else{
      if(app.getDownloadMode() == 1){
        //按包名和版本号查找已有的下载信息
        storedInfo = findByPackageVersion(app.getPackageName(), app.getVersionCode());
        if(storedInfo !=null) {
          app.setDownloadId(storedInfo.getDownloadId());
          localInteger = storedInfo.getState();
        }
      }
    }
    Logger.logInfo("checkAndDownload " + app.getPackageName() + ",downloadState  " + localInteger);

    if (localInteger == null) {
      downloadAppWithPrompt(paramMarketBaseActivity, app, paramAppIdCallback, paramBoolean2);
    } else if (3 == localInteger.intValue()) {
      // Paused tasks go through startTaskById, which queues them with their progress.
      startTaskById(paramMarketBaseActivity, app.getId(), paramAppIdCallback, paramTextHolder);
    } else if ((4 != localInteger.intValue()) && (10 != localInteger.intValue())) {
      if ((paramBoolean3) && ((5 == localInteger.intValue()) || (6 == localInteger.intValue()))) {
        final DownloadInfo notifiedInfo = storedInfo;
        // The listener notification runs on TaskRunner, not on the calling thread.
        TaskRunner.execute(new Runnable()
        {
          public void run()
          {
            app.setDownloadInfo(notifiedInfo);
            // A silent report of a downloaded or installed task may start its install, depending
            // on notifyStateChanged.
            AppDownloadManager.this.notifyStateChanged(notifiedInfo, true, paramAppIdCallback);
          }
        });
      } else if (6 == localInteger.intValue()) {
        app.setDownloadInfo(storedInfo);
        // An installed task is downloaded again through the full restart path with the test flag
        // on.
        startDownload(paramMarketBaseActivity, storedInfo, paramAppIdCallback, paramTextHolder, true);
      } else {
        if (paramAppIdCallback != null) {
          paramAppIdCallback.onCallback(app.getId());
        }
        Logger.logInfo("Ignore " + localDownloadInfo.getPackageName() + " in download, state=" + localInteger);
      }
    } else {
      // Failed tasks (4 or 10) go through the storage check and then resumeDownload.
      startDownload(paramMarketBaseActivity, app.getId(), paramAppIdCallback, paramTextHolder);
    }

  }



  public void downloadAppList(MarketBaseActivity paramMarketBaseActivity, List<AppInfo> paramList, AppIdCallback paramAppIdCallback)
  {
    downloadAppListWithOption(paramMarketBaseActivity, paramList, paramAppIdCallback, false);
  }

  /**
   * Sorts apps into three groups: new ones with no task, present libraries and a matching SDK
   * range; resumable tasks in states 3 or 4; and state 5 tasks whose file is gone. Apps missing
   * libraries or out of range, and tasks in other states, are dropped. Empty input only clears
   * busy.
   */
  public void downloadAppListWithOption(MarketBaseActivity paramMarketBaseActivity, List<AppInfo> paramList, AppIdCallback paramAppIdCallback, boolean paramBoolean)
  {
    if (paramList == null)
    {
      this.busy.set(false);
      return;
    }
    int i = paramList.size();
    if (i == 0)
    {
      this.busy.set(false);
      return;
    }
    ArrayList<AppInfo> newApps = new ArrayList<>(i);
    ArrayList librariesMissing = new ArrayList();
    ArrayList librariesPresent = new ArrayList(i);
    ArrayList<DownloadInfo> resumableInfos = new ArrayList<>(i);
    ArrayList<DownloadInfo> missingFileInfos = null;
    Iterator<AppInfo> localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      AppInfo localAppInfo = localIterator.next();
      if (localAppInfo == null)
        continue;
      // Apps without a save path get the default one before the task is built, so the task carries
      // it.
      if (TextUtils.isEmpty(localAppInfo.getSavePath()))
        localAppInfo.setSavePath(OpPathLabels.getPath());
      DownloadInfo localDownloadInfo = DownloadInfo.fromAppInfo(localAppInfo);
      DownloadInfo storedInfo = getDownloadInfo(localDownloadInfo.getDownloadId());
      Integer localInteger = null;
      if (storedInfo == null)
      {
        localInteger = null;
      }else{
        localInteger = storedInfo.getState();
      }
      if (localInteger == null){
        if (hasRequiredLibraries(localAppInfo))
        {
          librariesPresent.add(localAppInfo);
        }else{
          librariesMissing.add(localAppInfo);
          continue;
        }
        if ((localAppInfo.getMinSdk() <= Build.VERSION.SDK_INT) && (localAppInfo.getMaxSdk() >= Build.VERSION.SDK_INT)){
            newApps.add(localAppInfo);
        }else{
          continue;
        }
      }else if (3 == localInteger.intValue())
      {
        resumableInfos.add(storedInfo);
      }else if (4 == localInteger.intValue())
      {
        resumableInfos.add(storedInfo);
      }else if ((5 == localInteger.intValue()) && (!FileUtils.exists(storedInfo.getFilePath())))
      {
        // The list for missing files is made only when needed and passed as the silent list.
        if (missingFileInfos == null)
          missingFileInfos = new ArrayList<>();
        missingFileInfos.add(storedInfo);
      }else
      {
        Logger.logInfo("Ignore " + localDownloadInfo.getPackageName() + " in batch download, state=" + localInteger);
      }
    }
    // Hands all groups to the signature check, which may ask the user before anything starts.
    checkSignatureAndDownload(paramMarketBaseActivity, newApps, resumableInfos, missingFileInfos, paramAppIdCallback, null, paramBoolean);

  }


  public void resumeDownloadList(MarketBaseActivity paramMarketBaseActivity, List<DownloadInfo> paramList, AppIdCallback paramAppIdCallback, Runnable paramRunnable, boolean paramBoolean)
  {
    if (paramList == null)
    {
      this.busy.set(false);
      return;
    }
    if (paramList.size() == 0)
    {
      this.busy.set(false);
      return;
    }
    // Resumes existing tasks through the same batch path, with no new apps and no silent tasks.
    checkSignatureAndDownload(paramMarketBaseActivity, new ArrayList(0), paramList, null, paramAppIdCallback, paramRunnable, paramBoolean);
  }



  /**
   * When the network is disabled and anything is requested, shows the retry toast, parks every
   * task as paused through startBatch and returns false. For example, 2 new apps and 1 existing
   * task make 3, so the toast is shown.
   */
  private boolean checkNetworkForBatch(List<AppInfo> newApps, List<DownloadInfo> existing, List<DownloadInfo> silentInfos)
  {
    int i = newApps.size();
    int j = i + existing.size();
    int k = (silentInfos == null ? 0 : silentInfos.size()) + j;
    if ((MarketApplication.isNetworkDisabled()) && (k != 0))
    {
      MarketApplication.getInstance().showToast(R.string.network_retry, 1);
      startBatch(newApps, existing, silentInfos);
      return false;
    }
    return true;
  }

  private boolean resumeOrDownload(AppInfo paramAppInfo)
  {
    // Tasks not yet cached are built from the app, and the network check treats them as new.
    DownloadInfo localDownloadInfo = getDownloadInfo(paramAppInfo.getId());
    boolean bool = (localDownloadInfo == null);
    if (bool)
    {
      localDownloadInfo = DownloadInfo.fromAppInfo(paramAppInfo);
    }
    return checkNetworkBeforeDownload(localDownloadInfo, bool);
  }

  private boolean retryIfNetworkDown(DownloadInfo paramDownloadInfo)
  {
    // Status 5 passes without a network check.
    if (paramDownloadInfo.getStatus() == 5)
    {
      return true;
    }
    return checkNetworkBeforeDownload(paramDownloadInfo, false);
  }

  //网络不可用时提示用户，并交给 resume 处理，返回 false
  private boolean checkNetworkBeforeDownload(final DownloadInfo paramDownloadInfo, boolean paramBoolean)
  {
    // With the network disabled, new tasks whose status is not 0 get the wifi-only toast and
    // others the retry toast. Then the task is parked through resume and false is returned.
    if ((MarketApplication.isNetworkDisabled()) && (paramDownloadInfo != null))
    {
      int i;
      if ((paramBoolean) && (paramDownloadInfo.getStatus() != 0))
      {
        i=R.string.toast_mobile_download_for_only_wifi;
      }else{
        i=R.string.network_retry;
      }
      MarketApplication.getInstance().showToast(i, 1);
      resume(paramDownloadInfo, paramBoolean);
      return false;
    }
    return true;
  }


    // 是否忙
    //监听器
    // URL 任务使用的临时ID，每次递减
    // 上下文

    // 任务事件监听器
    private void resume(DownloadInfo info, boolean isNew) {
        // Parks a task in state 3 and records it as suspended so resumeAll restarts it. A task
        // already in state 3 is only reported. A new task is pre-inserted as paused, then inserted
        // on TaskRunner with a session id and confirmed. An existing one is pre-updated, written
        // and confirmed.
        AppPreferenceStore.getInstance(this.context).addSuspendedTask(info.getId());
        if (info.getState() == 3) {
            notifyTasksChanged(new long[]{info.getId()}, 3);
        } else {
            if (isNew) {
                info.setState(3);
                addInfo(info, false);
            } else {
                updateTaskState(info, 3, true, false);
            }
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (isNew) {
                        if (StringUtils2.isEmpty(info.getSessionId())) {
                            info.setSessionId(UUID.randomUUID().toString());
                        }
                        info.setPersisted(true);
                        // The cache entry is confirmed only when the insert succeeds; otherwise it
                        // keeps its pending-insert mark.
                        if (AppDownloadManager.this.getDatabase().insert(info) >= 0L) {
                            AppDownloadManager.this.scheduleDownloadTask(info, true, true);
                            AppDownloadManager.this.notifyTaskChanged(info);
                        }
                    } else if (AppDownloadManager.this.getDatabase()
                            .update("aid=" + info.getId(), new String[]{"download_state"}, new Object[]{Integer.valueOf(3)}) >= 1) {
                        AppDownloadManager.this.updateTaskState(info, 3, true, true);
                        AppDownloadManager.this.notifyTasksChanged(new long[]{info.getId()}, 3);
                    }
                }
            });
        }
    }

    /**
     * Parks a whole batch in state 3: memory first for every task, then the ids go to the
     * suspended set, then one background job writes the rows. Silent tasks are also taken out of
     * the silent manager and get their bytes, range and silent flag reset in the database.
     */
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
            // New tasks take state 3 before addInfo, so they are cached as paused and do not enter
            // idSet.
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
        if (silentInfos != null && silentInfos.size() > 0) {
            silentIdArray = new long[silentInfos.size()];
            for (; index < silentInfos.size(); index++) {
                DownloadInfo info = silentInfos.get(index);
                markPaused(info);
                silentIdArray[index] = info.getId();
                ids.add(silentIdArray[index]);
                SilentDownloadManager.getInstance(this.context).deleteDownload(silentIdArray[index], false);
            }
        } else {
            silentIdArray = null;
        }
        AppPreferenceStore.getInstance(this.context).addSuspendedTasks(ids);
        long[] silentIds = silentIdArray;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (newInfos.size() > 0) {
                    for (DownloadInfo info : (List<DownloadInfo>) newInfos) {
                        if (StringUtils2.isEmpty(info.getSessionId())) {
                            info.setSessionId(UUID.randomUUID().toString());
                        }
                        info.setPersisted(true);
                    }
                    // New tasks are inserted in one call and confirmed only when it succeeds.
                    if (AppDownloadManager.this.getDatabase().insertAll(newInfos) >= 0L) {
                        for (DownloadInfo info : (List<DownloadInfo>) newInfos) {
                            AppDownloadManager.this.scheduleDownloadTask(info, true, true);
                            AppDownloadManager.this.notifyTaskChanged(info);
                        }
                    }
                }
                if (existingInfos.size() > 0) {
                    long[] existingIds = new long[existingInfos.size()];
                    for (int i = 0; i < existingInfos.size(); i++) {
                        existingIds[i] = ((DownloadInfo) existingInfos.get(i)).getId();
                    }
                    // One update covers every existing id through the id array.
                    if (AppDownloadManager.this.getDatabase().updateColumn("download_state", 3, "aid", new Object[]{existingIds}) >= 1) {
                        for (DownloadInfo info : (List<DownloadInfo>) existingInfos) {
                            AppDownloadManager.this.updateTaskState(info, 3, true, true);
                        }
                        AppDownloadManager.this.notifyTasksChanged(existingIds, 3);
                    }
                }
                if (silentInfos != null && silentInfos.size() > 0 && AppDownloadManager.this.getDatabase()
                        .update(BaseDao.whereIn("aid", new Object[]{silentIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{Integer.valueOf(3), Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(false)})
                        >= 0) {
                    for (DownloadInfo info : silentInfos) {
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
        // totalSize sums the file sizes of every app in SDK range plus the remaining sizes of
        // existing and silent tasks. matchedSize leaves out apps whose signature differs from the
        // installed one, and points are summed across all of them.
        long totalSize = 0L;
        List ignorable = new ArrayList<>(apps.size());
        List matched = new ArrayList<>(apps.size());
        int mismatchCount = 0;
        long matchedSize = 0L;
        int points = 0;
        for (int i = 0; i < apps.size(); i++) {
            AppInfo info = apps.get(i);
            // Out-of-range apps are removed from the caller's list in place, stepping back so the
            // next app is not skipped.
            if (info.getMinSdk() <= Build.VERSION.SDK_INT && info.getMaxSdk() >= Build.VERSION.SDK_INT) {
                points += info.getPoints();
                String signature = info.getSignature();
                int mismatch = 0;
                if (!StringUtils2.isEmpty(signature)) {
                    InstalledAppInfo installed = AppManager.getInstance(activity).getInstalled(info.getPackageName());
                    if (installed != null) {
                        String installedSignature = installed.getSignature();
                        if (installedSignature == null) {
                            installedSignature = DeviceUtils.getAppSignature(activity, info.getPackageName());
                        }
                        // A mismatch needs both signatures known and unequal.
                        if (installedSignature != null && !installedSignature.equals(signature)) {
                            mismatch = 1;
                        }
                    }
                }
                if (mismatch != 0) {
                    mismatchCount++;
                    // Mismatched apps whose update key is not yet ignored can be ignored through
                    // the neutral button.
                    if (AppManager.getInstance(this.context).isNotIgnored(info.getUpdateKey())) {
                        ignorable.add(info);
                    }
                } else {
                    matchedSize += info.getFileSize();
                    matched.add(info);
                }
                totalSize += info.getFileSize();
            } else {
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
                        // A started silent task counts only what remains: file size 1000 with 300
                        // bytes done counts 700.
                        matchedSize += info.isStarted() ? info.getFileSize() - info.getCurrentBytes() : info.getFileSize();
                        totalSize += info.isStarted() ? info.getFileSize() - info.getCurrentBytes() : info.getFileSize();
                    } else {
                        silentInfos.remove(i);
                        i--;
                    }
                }
            }
        }
        int finalPoints = points;
        long finalMatchedSize = matchedSize;
        long finalTotalSize = totalSize;
        // Download everything: the root notice is queued before the work, the batch callback gets
        // -1, then new, paused and silent tasks start if the network allows.
        Runnable downloadAll = new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(AppDownloadManager.this.context).addPendingFirst(new Runnable() {
                    @Override
                    public void run() {
                        AppDownloadManager.this.handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                });
                if (callback != null) {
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
        // Same as downloadAll but only for apps with matching signatures, with the root notice
        // queued afterwards.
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
                AppManager.getInstance(AppDownloadManager.this.context).addPendingFirst(new Runnable() {
                    @Override
                    public void run() {
                        AppDownloadManager.this.handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                });
            }
        };
        // Runs when the network policy holds the download: it parks every task as paused for
        // later.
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
        // Parks only the matching apps plus the existing and silent tasks.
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
        // With no mismatches the storage and network checks run at once for the full size.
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
            if (ignorable.size() > 0) {
                builder.setNeutralVisible(true).setNeutralButton(R.string.dlg_btn_ignore).setNeutralListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance(activity).ignoreUpdates(ignorable);
                        // The ignore button goes on with the matching apps only when they have
                        // some size.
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
            // Shown as managed dialog 8.
            activity.showManagedDialog(8, dialog);
        } else if (quiet) {
            // Quiet mode shows a toast and goes on with the matching apps, or ends the flow when
            // there are none.
            activity.showToast(R.string.toast_sign_error, 0);
            if (finalMatchedSize > 0L) {
                downloadById(activity, finalMatchedSize, downloadMatched, batchMatched, Integer.valueOf(finalPoints));
            } else {
                busy.set(false);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }
    }

    /**
     * For apps not yet cached: pre-inserts the task, then prepares it on TaskRunner keyed by its
     * id as a new task with a forced request. prepareDownload writes the row itself, because it
     * finds no row for the id.
     */
    private void startIfAbsent(AppInfo info) {
        if (info != null && getDownloadInfo(info.getAppId()) == null) {
            DownloadInfo downloadInfo = DownloadInfo.fromAppInfo(info);
            addInfo(downloadInfo, false);
            TaskRunner.executeFor(new Runnable() {
                @Override
                public void run() {
                    AppDownloadManager.this.prepareDownload(downloadInfo, true, true);
                }
            }, downloadInfo.getId());
        }
    }

    /**
     * An update record with an empty URL but a fallback URL downloads the fallback as a full
     * package.
     */
    public boolean startAppDownload(AppInfo info, boolean userAction, boolean notify) {
        boolean result;
        if (info == null) {
            result = false;
        } else {
            DownloadInfo downloadInfo = DownloadInfo.fromAppInfo(info);
            if (info instanceof AppUpdateInfo) {
                String fallbackUrl = ((AppUpdateInfo) info).getFallbackUrl();
                if (StringUtils2.isEmpty(((AppUpdateInfo) info).getUrl()) && !StringUtils2.isEmpty(fallbackUrl)) {
                    downloadInfo.setUrl(fallbackUrl);
                    downloadInfo.setFullPackage(true, true);
                }
            }
            result = startDownload(downloadInfo, userAction, notify);
        }
        return result;
    }

    /**
     * Pauses other silent downloads first. For non-URL tasks (source other than 6), a silent
     * download of the same id in a state other than 9 is taken over with its progress, keeping the
     * caller's save directory and callback. The method returns false if the id is already cached.
     * It then queues the task, stores state 1 or 2, pre-inserts it, and on TaskRunner inserts the
     * row, confirms it and prepares the download.
     */
    public boolean startDownload(DownloadInfo info, boolean userAction, boolean notify) {
        boolean started = false;
        if (info != null) {
            SilentDownloadManager.getInstance(this.context).pauseOthers(info.getId());
            int isUrlTask;
            if (info.getSource() == 6) {
                isUrlTask = 1;
            } else {
                isUrlTask = 0;
            }
            boolean fresh;
            DownloadInfo target;
            if (isUrlTask == 0) {
                DownloadInfo silentInfo = SilentDownloadManager.getInstance(this.context).getDownloadInfo(info.getId());
                SilentDownloadManager.getInstance(this.context).deleteDownload(info.getId(), false);
                if (silentInfo != null && silentInfo.getState() != 9) {
                    String saveDir = info.getSaveDir();
                    AnzhiDownloadService.DownloadCallback callback = info.getCallback();
                    info.copyFrom((BaseAppInfo) silentInfo);
                    // The foreground copy replaces the caller's object from here on.
                    info = silentInfo.asForeground(true);
                    info.setCallback(callback);
                    info.setSaveDir(saveDir);
                    info.setState(3);
                    info.setFromSilent(false);
                    Logger.log("find exist silentDownloadInfo  " + info.getId() + "/" + info.getBaseName() + "/" + info.getState() + "/"
                            + silentInfo.getState() + "/" + info.getFileSize() + "/" + info.getCurrentBytes() + "/" + info.isStarted() + "/" + info.getChecksum());
                    fresh = false;
                } else {
                    fresh = true;
                }
                if (getDownloadInfo(info.getId()) != null) {
                    return started;
                }
                target = info;
            } else {
                fresh = true;
                target = info;
            }
            // The running list is asked with the source as mode; source 0 sets the flag.
            int downloadState = addToQueue(target.getId(), target.getSource() == 0, target.getSource());
            if (downloadState != 0) {
                // 1 means a slot was free (state 1); -1 means wait (state 2).
                int waiting = downloadState == 1 ? 0 : 1;
                if (isUrlTask == 0) {
                    AppUpdateInfo updateInfo = AppManager.getInstance(this.context).getUpdateInfo(target.getUpdateKey());
                    // A delta update for the same app is applied when the task's delta mode is 0
                    // or 8. An unstarted task first has its progress reset and its completion
                    // notice removed.
                    if (updateInfo != null && updateInfo.getAppId() == target.getId() && updateInfo.hasDelta()
                            && (target.getDeltaMode() == 0 || target.getDeltaMode() == 8)) {
                        if (!target.isStarted()) {
                            resetDownloadFlags(target, false);
                            CompleteNotifier.getInstance(this.context).remove(target.getId());
                        }
                        target.setUrl(updateInfo.getUrl());
                        target.setUseDelta(updateInfo.hasDelta());
                        target.setDeltaSize(updateInfo.getDeltaSize());
                        target.setDeltaHash(updateInfo.getDeltaHash());
                        target.setFileSize(updateInfo.getFileSize());
                        Logger.log("set delta info to download! " + target.getPackageName());
                    }
                    // Delta mode 1 turns the delta off whatever the update record says.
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
                // Pre-inserts the task; the background job below confirms it after the insert.
                addInfo(target, notify);
                DownloadInfo task = target;
                boolean isFresh = fresh;
                TaskRunner.executeFor(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils2.isEmpty(task.getSessionId())) {
                            task.setSessionId(UUID.randomUUID().toString());
                        }
                        if (!StringUtils2.isEmpty(task.getAdTrackId())) {
                            AdAnalyticsManager.getInstance().recordDownloaded(task);
                        }
                        // A failed insert gives the running slot back.
                        if (AppDownloadManager.this.getDatabase().insert(task) >= 0L) {
                            AppDownloadManager.this.scheduleDownloadTask(task, true, true);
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

    /**
     * Returns how many apps actually started; null entries and duplicates are not counted.
     */
    public int downloadApps(List<AppInfo> list) {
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
        // URL download with a known size and save directory and the name taken from the URL.
        addUrlDownload(url, null, size, category, saveDir);
    }

    public void addUrlTaskNamed(String url, String fileName, int category) {
        // URL download with a given file name, unknown size and the default directory.
        addUrlDownload(url, fileName, 0L, category, null);
    }

    /**
     * A malformed URL ends the call. A new URL gets a temporary negative id, source 6 and a file
     * name from the last path segment unless one is given, then goes through the network policy
     * with startDownload as the next step. A cached task not in state 5, and not
     * installed-with-package-gone, restarts by id. Otherwise refreshAppInfo may start its install.
     */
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
            newInfo.setFileName(StringUtils2.isEmpty(fileName) ? uri.getLastPathSegment() : fileName);
            newInfo.setFileSize(size);
            newInfo.setCategory(category);
            newInfo.setSaveDir(StringUtils2.isEmpty(saveDir) ? OpPathLabels.getPath() : saveDir);
            // The current activity may be null, in which case the policy check takes its
            // no-activity path.
            checkWifiAndDownload(MarketBaseActivity.getCurrent(true), newInfo, new Runnable() {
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

    /**
     * A URL with no cached task gets a temporary id; tasks without a package name also become URL
     * tasks (source 6) named after the last path segment, and the callback is attached. Cached
     * tasks report 5 and refresh, or report 6 and show a toast after 300 ms. Other states resume
     * with the new callback.
     */
    public void startDownloadWithCallback(DownloadInfo info, AnzhiDownloadService.DownloadCallback callback) {
        if (info != null) {
            DownloadInfo existing = findByUrl(info.getUrl());
            if (existing == null) {
                if (StringUtils2.isEmpty(info.getPackageName())) {
                    Uri uri;
                    try {
                        uri = Uri.parse(info.getUrl());
                    } catch (Exception e) {
                        return;
                    }
                    info.setId(nextTempId());
                    info.setSource(6);
                    if (StringUtils2.isEmpty(info.getFileName())) {
                        info.setFileName(uri.getLastPathSegment());
                    }
                    info.setCallback(callback);
                } else {
                    info.setId(nextTempId());
                }
                if (checkNetworkBeforeDownload(info, true)) {
                    startDownload(info, true, false);
                }
            } else if (existing.getState() == 5) {
                if (callback != null) {
                    callback.onResult(5, existing);
                }
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        AppDownloadManager.this.refreshAppInfo(existing);
                    }
                });
            } else if (existing.getState() == 6) {
                if (callback != null) {
                    callback.onResult(6, existing);
                }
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

    /**
     * Pre-decrements, so a noId of N returns N - 1 and stores it.
     */
    private long nextTempId() {
        return noId -= 1L;
    }

    /**
     * Runs the SDK check, then inside its runnable: the callback gets the app id, and if the
     * network allows, download modes 1, 2 and 3 use startIfAbsent while others use
     * startAppDownload. The root prompt follows unless the install type is 0 or 5 or the app skips
     * it.
     */
    public void downloadAppWithPrompt(MarketBaseActivity activity, AppInfo info, AppIdCallback callback, boolean userAction) {
        if (info != null) {
            checkSdkCompatibilityAndDownload(activity, info, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCallback(info.getAppId());
                    }
                    if (AppDownloadManager.this.resumeOrDownload(info)) {
                        if (info.getDownloadMode() != 1 && info.getDownloadMode() != 2 && info.getDownloadMode() != 3) {
                            AppDownloadManager.this.startAppDownload(info, userAction, false);
                        } else {
                            AppDownloadManager.this.startIfAbsent(info);
                        }
                    }
                    if (info.getInstallType() != 0 && info.getInstallType() != 5 && !info.isSkipRootPrompt()) {
                        AppDownloadManager.this.handleRootNotice(activity, false, "SHOW_ROOT_DOWNLOAD", false);
                    }
                }
            });
        }
    }

    public boolean isRooted() {
        // Rooted means a su file exists in one of two system paths and its ls listing shows s or x
        // in the owner execute slot.
        return new File("/system/bin/su").exists() && hasSuBinary("/system/bin/su")
                || new File("/system/xbin/su").exists() && hasSuBinary("/system/xbin/su");
    }

    // 通过 ls -l 检查权限位是否为 s 或 x
    private static boolean hasSuBinary(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line != null && line.length() >= 4) {
                // In an ls -l mode string such as -rwsr-xr-x, index 3 is the owner execute slot,
                // where s or x means executable.
                char permission = line.charAt(3);
                if (permission == 's' || permission == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                try {
                    // The process is destroyed whatever happened, and failures there are logged.
                    process.destroy();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
        return false;
    }

    /**
     * Falls back to the top activity when the given one is missing or finishing. With none it
     * starts the root tip activity in a new task; a shortcut activity gets an inline dialog; other
     * activities start the tip activity.
     */
    private void showRootDialog(MarketBaseActivity activity) {
        if (activity == null || activity.isFinishing()) {
            activity = MarketBaseActivity.getTopActivity();
        }
        if (activity == null) {
            try {
                Intent intent = new Intent(context, MarketRootTipDialog.class);
                // A new task is needed because the activity is started from a
                // context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e) {
                Logger.logError(e);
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
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Asking for root blocks, so it runs on TaskRunner and the
                                    // result is shown back on the activity's thread.
                                    settings.acquireRoot();
                                    boolean granted = settings.isRootGranted();
                                    shortcut.postToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (granted) {
                                                MarketBaseActivity.sendEvent(R.string.toast_root_successful, 0);
                                                // The grant is read again on the UI thread; if it no
                                                // longer holds, auto-install mode is set to 0.
                                                if (!settings.isRootGranted()) {
                                                    settings.setAutoInstallMode(0);
                                                }
                                            } else {
                                                MarketBaseActivity.sendEvent(R.string.toast_root_failed, 0);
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



    /**
     * Runs only with a key and when isImageLoadingOn is false. The work goes to TaskRunner because
     * isRooted runs an external command.
     */
    public void handleRootNotice(MarketBaseActivity activity, boolean isUpdate, String rootKey, boolean isSilent) {
        if (rootKey != null) {
            if (!SettingsManager.getInstance(this.context).isImageLoadingOn()) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRooted = AppDownloadManager.this.isRooted();
                        PrefsCache prefs = PrefsCache.getInstance(AppDownloadManager.this.context);
                        Logger.logDebug("showRootkey:" + rootKey);
                        if (rootKey.equals("SHOW_ROOT_DOWNLOAD")) {
                            MarketUpdateInfo marketUpdate = AppManager.getInstance(AppDownloadManager.this.context).getMarketUpdate();
                            // 1 when the market has a forced update pending, which holds back the
                            // tips.
                            int hasSilentUpdateApk = (marketUpdate == null || !marketUpdate.isForceUpdate()) ? 0 : 1;
                            if (!isUpdate && hasSilentUpdateApk == 0 && !isSilent) {
                                // Counts user downloads: not updates, not silent, and not while a
                                // forced market update is pending.
                                prefs.incrementDownloadNum();
                            }
                            if (!isRooted) {
                                // Unrooted devices get the auto-install tip when the device is
                                // ready, this is not an update, auto-install is not initialized,
                                // the server switch is on and no forced update is pending.
                                if (DeviceUtils2.isDeviceReady() && !isUpdate && !AppStateManager.initialized && AppPreferenceStore.getInstance(AppDownloadManager.this.context).isAutoInstallServerSwitch() && hasSilentUpdateApk == 0) {
                                    AppDownloadManager.this.showRootNotice(activity);
                                }
                            } else if (!isUpdate && hasSilentUpdateApk == 0) {
                                // Rooted devices get the root dialog when the preference allows it
                                // for this key, else the same auto-install tip.
                                if (!isUpdate && hasSilentUpdateApk == 0 && !isSilent && prefs.shouldShowRoot(rootKey)) {
                                    AppDownloadManager.this.showRootDialog(activity);
                                } else if (DeviceUtils2.isDeviceReady() && !isUpdate && !AppStateManager.initialized && AppPreferenceStore.getInstance(AppDownloadManager.this.context).isAutoInstallServerSwitch() && hasSilentUpdateApk == 0) {
                                    AppDownloadManager.this.showRootNotice(activity);
                                }
                            }
                        } else if (rootKey.equals("SHOW_ROOT_CLEAR_CACHE")) {
                            // Clear-cache and one-button-update keys show the root dialog when
                            // allowed and then count the event.
                            if (isRooted && !isSilent) {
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
     * Installed tasks get 200 at once. Otherwise a multipart request is sent with the task's
     * fields, whether the installed version is older, and the update and SDK flags; loggedIn is
     * used only when checking SDK for a non-update. It returns the code from send.
     */
    public int sendDownloadRequest(DownloadInfo dInfo, boolean isCheckSdk, boolean isUpdate) {
        MultipartRequestProtocol multipartRequestProtocol;
        if (dInfo.getState() == 6) {
            return 200;
        }
        boolean loggedIn = isCheckSdk && !isUpdate ? SettingsManager.getInstance(this.context).isImageLoadingOn() : false;
        multipartRequestProtocol = new MultipartRequestProtocol(this.context, dInfo.getPartner(), loggedIn);
        multipartRequestProtocol.setToken(dInfo.getChannel());
        boolean isOlder = AppManager.getInstance(this.context).isOlderThan(dInfo.getPackageName(), dInfo.getVersionCode());
        multipartRequestProtocol.setInput(Long.valueOf(dInfo.getAppId()), dInfo.getPackageName(), Long.valueOf(dInfo.getSize()), dInfo.getIntegrateUrl(), Integer.valueOf(dInfo.getState()), Integer.valueOf(dInfo.getSourceType()), Integer.valueOf(isOlder ? 1 : 0), Integer.valueOf(dInfo.getSourcePosition()), Integer.valueOf(dInfo.getListPosition()), Integer.valueOf(dInfo.getPartnerId()), Integer.valueOf(dInfo.getDownloadType()), Integer.valueOf(dInfo.getIncrementalFlag() > 0 ? 1 : 0), Long.valueOf(dInfo.getStartTime()), dInfo.getExtraParams(), dInfo.getCooperation(), Boolean.valueOf(dInfo.isAutoDownload()), dInfo.getTraceInfo(), dInfo.getSourceTag(), Integer.valueOf(isUpdate ? 1 : 0), Integer.valueOf(isCheckSdk ? 1 : 0), Long.valueOf(dInfo.getId())).bindInfo(dInfo);
        return multipartRequestProtocol.send();
    }

    /**
     * Synchronized on the instance, so preparations run one at a time. There are three paths: an
     * APK already on disk for a task that is neither running nor waiting is marked downloaded; a
     * new task gets its file, a download address if needed, its row and a worker; a resumed task
     * gets its file back if lost, a new address if none, and a worker. The guard acquired here is
     * released by refreshDownloadState when no next task starts.
     */
    private synchronized void prepareDownload(DownloadInfo info, boolean isNewTask, boolean forceRequest) {
        boolean infoChanged = false;
        DownloadGuard.getInstance(context).acquire();
        // A verified APK is written as state 5 with its path and confirmed, then the slot is freed
        // and the next waiting task is started.
        if (isApkDownloaded(info) && info.getTaskState() != 1 && info.getTaskState() != 2) {
            if (getDatabase().update("aid=" + info.getId(), new String[]{"download_state", "apk_path"},
                    new Object[]{Integer.valueOf(5), info.getApkPathName()}) >= 1) {
                updateTaskState(info, 5, true, true);
                notifyTasksChanged(new long[]{info.getId()}, 5);
            }
            DownloadStatusNotifier.getInstance(context).record(info, isNewTask, false);
            removeFromQueue(info.getId());
            refreshDownloadState();
            refreshAppInfo(info);
        } else if (isNewTask) {
            if (ensureApkFile(info)) {
                if (info.getState() != 5) {
                    // Negative ids above the noId constant make no server request. For the
                    // market's own package an empty address is refilled from the market update
                    // info after an update check.
                    if (info.getId() < 0L && info.getId() > -9223372032559808513L) {
                        if (context.getPackageName().equals(info.getPackageName())) {
                            Logger.logInfo("download market app! url " + info.getIntegrateUrl());
                            if (StringUtils2.isEmpty(info.getIntegrateUrl())) {
                                AppManager.getInstance(context).checkMarketUpdate(false);
                                MarketUpdateInfo updateInfo = AppManager.getInstance(context).getMarketUpdateInfo(null, null, info.getUpdateVersion());
                                if (updateInfo != null) {
                                    info.setIntegrateUrl(updateInfo.getIntegrateUrl());
                                }
                                Logger.logInfo("Reget market update info, url " + info.getIntegrateUrl());
                            }
                        }
                    } else if (info.getState() != 6) {
                        // The request is skipped, and the event only recorded, when the partner is
                        // neither 0 nor 8, or when the request is not forced and an address is
                        // already set and not integrated.
                        if (info.getPartnerId() != 0 && info.getPartnerId() != 8 || !forceRequest && !StringUtils2.isEmpty(info.getIntegrateUrl()) && !info.isIntegrated()) {
                            info.setUpdate(AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode()));
                            DownloadStatusNotifier.getInstance(context).record(info, isNewTask, false);
                        } else {
                            boolean isOlder = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                            info.setUpdate(isOlder);
                            boolean loggedIn = isNewTask ? SettingsManager.getInstance(context).isImageLoadingOn() : false;
                            ReqDownloadProtocol protocol = new ReqDownloadProtocol(context, info.getPartner(), false, loggedIn);
                            protocol.setToken(info.getChannel());
                            // The installed app record goes with the request only when the
                            // preference asks for it for this id.
                            InstalledAppInfo installedInfo = AppPreferenceStore.getInstance(context).isInstalledInfoRequired(info.getId()) ? AppManager.getInstance(context).getInstalledApp(info.getPackageName()) : null;
                            int code = protocol.setInput(info, Integer.valueOf(isOlder ? 1 : 0), installedInfo, Integer.valueOf(info.getSourceType()),
                                    Boolean.valueOf(info.isIntegrated()), Integer.valueOf(info.getRequestType()), Integer.valueOf(info.getState()),
                                    Integer.valueOf(info.getSourcePosition()), Integer.valueOf(info.getListPosition()),
                                    Integer.valueOf(info.isDeltaUpdate() ? 1 : 0), Integer.valueOf(info.getDownloadType()),
                                    Integer.valueOf(info.getIncrementalFlag() > 0 ? 1 : 0), Long.valueOf(info.getStartTime()), info.getExtraParams(), info.getCooperation())
                                    .bindInfo(info).send();
                            // Any code other than 200 clears the address and writes state 4 before
                            // the code-specific handling.
                            if (code != 200) {
                                info.setIntegrateUrl("");
                                info.setDownloadState(4);
                                if (getDatabase().updateTask(info, true) >= 1) {
                                    updateTaskState(info, 4, true, true);
                                    notifyTasksChanged(new long[]{info.getId()}, 4);
                                }
                                // Codes 410 and 404 drop the task entirely: the row, the delta
                                // task, the memory entry and the file. Other codes keep it for
                                // retry and re-insert it only if it is still in pendingInsertSet.
                                if (code != 410 && code != 404) {
                                    MarketApplication.getInstance().showToast(R.string.network_retry, 1);
                                    info.reportError(code, "ReqDonwload protocol returned error code  in method prepareDownload!",
                                            "", Codec.getInstance(context).getServerUrl(), 2);
                                    if (pendingInsertSet.contains(info)) {
                                        if (getDatabase().insert(info) >= 0L) {
                                            scheduleDownloadTask(info, true, true);
                                            notifyTaskChanged(info);
                                        } else {
                                            removeFromQueue(info.getId());
                                        }
                                    }
                                } else {
                                    MarketApplication.getInstance()
                                            .showToastSafe(MarketApplication.getInstance().getResources()
                                            .getString(R.string.toast_software_removed_can_not_download, info.getAppName()), 0);
                                    info.reportError(code, context.getString(R.string.toast_software_removed_can_not_download), info.getAppName(),
                                            Codec.getInstance(context).getServerUrl(), 0);
                                    getDatabase().delete("aid=" + info.getId());
                                    DeltaCache.getInstance(context).cancelTask(info.getId());
                                    updateDownloadFlag(info, true);
                                    deleteApkFile(info.getApkPathName());
                                    dispatchTasksRemoved(new long[]{info.getId()});
                                }
                                // Every failure frees the slot, reports the download event and
                                // tries to start the next waiting task.
                                removeFromQueue(info.getId());
                                scheduleDownload(info, false);
                                refreshDownloadState();
                                return;
                            }
                        }
                    }
                }
                // Queued and written here only when no row holds the task yet: startDownload has
                // queued and written its task before it calls this.
                if ((info.getTaskState() == 1 || info.getTaskState() == 2) && getDatabase().countById(info.getId()) == 0) {
                    // The flag is set for tasks in state 0 or 5; an id already running ends the
                    // call.
                    int queueResult = addToQueue(info.getId(), info.getState() == 0 || info.getState() == 5, info.getState());
                    if (queueResult == 0) {
                        return;
                    }
                    // No free slot makes the task wait in state 2.
                    if (queueResult != 1) {
                        info.setDownloadState(2);
                    } else {
                        info.setDownloadState(1);
                    }
                    resetDownloadFlags(info, false);
                    if (getDatabase().insert(info) >= 0L) {
                        scheduleDownloadTask(info, true, true);
                        notifyTaskChanged(info);
                    } else {
                        removeFromQueue(info.getId());
                    }
                }
                // The row is written with whatever the steps above changed.
                getDatabase().updateTask(info, false);
                // A waiting task stops here. Others trigger an update check, start the daemon
                // service with the task id and start the worker.
                if (info.getDownloadState() != 2) {
                    AppManager.getInstance(context).checkUpdatesNow(false, true);
                    Intent intent = new Intent(context, DaemonService.class);
                    intent.putExtra("EXTRA_DOWNLOAD_APP_ID", info.getId());
                    context.startService(intent);
                    DownloadWorker.start(context, info, this, false);
                }
            } else {
                // The file could not be created: state 4, a toast and a message, then the slot is
                // freed and the next task started.
                info.setDownloadState(4);
                if (getDatabase().updateTask(info, true) >= 1) {
                    updateTaskState(info, 4, true, true);
                    notifyTasksChanged(new long[]{info.getId()}, 4);
                }
                MarketApplication.getInstance().showToast(R.string.toast_create_error, 1);
                info.setMessage(context.getString(R.string.toast_create_error), Codec.getInstance(context).getServerUrl());
                removeFromQueue(info.getId());
                scheduleDownload(info, false);
                refreshDownloadState();
            }
        } else {
            String oldPath = info.getApkPathName();
            boolean pathChanged;
            // A lost partial file resets progress and creates a new one, which may land on another
            // path; failing that, the task fails like a new task whose file could not be created.
            if (!FileUtils.exists(oldPath)) {
                resetDownloadFlags(info, false);
                Logger.logInfo("Apk " + info.getApkPathName() + " not found, reset download!");
                if (!ensureApkFile(info)) {
                    info.setDownloadState(4);
                    if (getDatabase().updateTask(info, true) >= 1) {
                        DeltaCache.getInstance(context).cancelTask(info.getId());
                        updateTaskState(info, 4, true, true);
                        notifyTasksChanged(new long[]{info.getId()}, 4);
                    }
                    MarketApplication.getInstance().showToast(R.string.toast_create_error, 1);
                    info.setMessage(context.getString(R.string.toast_create_error), Codec.getInstance(context).getServerUrl());
                    removeFromQueue(info.getId());
                    scheduleDownload(info, false);
                    refreshDownloadState();
                    return;
                }
                // Records whether the new file moved so the row can be rewritten.
                pathChanged = !info.getApkPathName().equals(oldPath);
                getDatabase().updateTask(info, false);
                DeltaCache.getInstance(context).cancelTask(info.getId());
            } else {
                pathChanged = false;
            }
            Logger.logInfo(info.getAppName() + " prepareDownload dInfo.getPartnerId() " + info.getPartnerId() + ", dInfo.getIntegrateUrl() "
                    + info.getIntegrateUrl());
            // Partner 0 with no address needs a new request. Ids in the negative range above the
            // constant only refill the market's own address.
            if (info.getPartnerId() == 0 && StringUtils2.isEmpty(info.getIntegrateUrl())) {
                if (info.getId() < 0L && info.getId() > -9223372032559808513L) {
                    if (context.getPackageName().equals(info.getPackageName())) {
                        MarketUpdateInfo updateInfo = AppManager.getInstance(context).getMarketUpdateInfo(null, null, info.getUpdateVersion());
                        if (updateInfo != null) {
                            info.setIntegrateUrl(updateInfo.getIntegrateUrl());
                            infoChanged = true;
                        }
                        Logger.logInfo("Reget market update info on retry, url " + info.getIntegrateUrl());
                    }
                } else {
                    boolean isOlder = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                    boolean loggedIn = SettingsManager.getInstance(context).isImageLoadingOn();
                    ReqDownloadProtocol protocol = new ReqDownloadProtocol(context, info.getPartner(), false, loggedIn);
                    protocol.setToken(info.getChannel());
                    InstalledAppInfo installedInfo = AppPreferenceStore.getInstance(context).isInstalledInfoRequired(info.getId()) ? AppManager.getInstance(context).getInstalledApp(info.getPackageName()) : null;
                    int code = protocol.setInput(info, Integer.valueOf(isOlder ? 1 : 0), installedInfo, Integer.valueOf(info.getSourceType()),
                            Boolean.valueOf(info.isIntegrated()), Integer.valueOf(info.getRequestType()), Integer.valueOf(info.getState()),
                            Integer.valueOf(info.getSourcePosition()), Integer.valueOf(info.getListPosition()),
                            Integer.valueOf(info.isDeltaUpdate() ? 1 : 0), null, null, null, null, info.getCooperation())
                            .bindInfo(info).send();
                    // A failed request resets the address with the failure flag and writes state
                    // 4. Codes 410 and 404 drop the task and its file, and other codes leave it
                    // for retry. Unlike the new-task path, nothing is re-inserted.
                    if (code != 200) {
                        resetDownloadFlags(info, true);
                        info.setDownloadState(4);
                        if ((pathChanged ? getDatabase().updateTask(info, true) : getDatabase().updateTask(info, true)) >= 1) {
                            DeltaCache.getInstance(context).cancelTask(info.getId());
                            updateTaskState(info, 4, true, true);
                            notifyTasksChanged(new long[]{info.getId()}, 4);
                        }
                        if (code != 410 && code != 404) {
                            if (MarketApplication.getInstance() != null) {
                                MarketApplication.getInstance().showToast(R.string.network_retry, 1);
                            }
                            info.setMessage(context.getString(R.string.network_retry), Codec.getInstance(context).getServerUrl());
                        } else {
                            MarketApplication.getInstance()
                                    .showToastSafe(MarketApplication.getInstance().getResources()
                                    .getString(R.string.toast_software_removed_can_not_download, info.getAppName()), 0);
                            info.reportError(code, context.getString(R.string.toast_software_removed_can_not_download), "",
                                    Codec.getInstance(context).getServerUrl(), 0);
                            getDatabase().delete("aid=" + info.getId());
                            DeltaCache.getInstance(context).cancelTask(info.getId());
                            updateDownloadFlag(info, true);
                            deleteApkFile(info.getApkPathName());
                            dispatchTasksRemoved(new long[]{info.getId()});
                        }
                        removeFromQueue(info.getId());
                        scheduleDownload(info, false);
                        refreshDownloadState();
                        return;
                    }
                    infoChanged = true;
                }
            }
            // A pending record is reported once, and the flag is cleared so later resumes skip it.
            if (info.isRecordPending()) {
                if (!StringUtils2.isEmpty(info.getReportInfo())) {
                    ReportManager.getInstance().report(info);
                }
                DownloadStatusNotifier.getInstance(context).record(info, isNewTask, true);
                info.setRecordPending(false);
                infoChanged = true;
            }
            // The row is rewritten when anything changed or the file moved.
            if (infoChanged) {
                if (pathChanged) {
                    getDatabase().updateTask(info, false);
                } else {
                    getDatabase().updateTask(info, false);
                }
            } else if (pathChanged) {
                getDatabase().updateTask(info, false);
            }
            // Tasks flagged 1 for pre-download are also handed to the pre-download manager.
            if (info.getPreDownloadFlag() == 1) {
                PreDownloadManager.getInstance(context).addPreDownload(info);
            }
            AppManager.getInstance(context).checkUpdatesNow(false, true);
            // Waiting tasks do not start a worker.
            if (info.getDownloadState() != 2) {
                Intent intent = new Intent(context, DaemonService.class);
                intent.putExtra("EXTRA_DOWNLOAD_APP_ID", info.getId());
                context.startService(intent);
                DownloadWorker.start(context, info, this, false);
            }
        }
    }

    /**
     * Zeroes progress and total. On failure, for partner 0 tasks not yet downloaded, it also
     * clears the address, remark and update flag, so the next start asks the server again.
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
     * Same reset without the partner test; a downloaded task keeps its address.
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
        // Builds the normal, non-silent path for the cached task with this id.
        return buildApkFilePath(this.context, getDownloadInfo(id), appName, versionName, id, packageName, size, false);
    }

    private String buildApkPath(String appName, String versionName, long id, String packageName, long size, boolean isSilent) {
        return buildApkFilePath(this.context, getDownloadInfo(id), appName, versionName, id, packageName, size, isSilent);
    }

    /**
     * Downloaded tasks keep a package-based path. Without an app name the old path is used, which
     * exists only for state 1. Otherwise the name is cleaned, then type 0 goes to the skin
     * directory, state 4 goes to the download directory under the package name's hash, and other
     * tasks get a chosen path. Silent requests use internal cache locations.
     */
    public static String buildApkFilePath(Context context, DownloadInfo dInfo, String appName, String versionName, long id,
            String packageName, long size, boolean isSilent) {
        String resultPath;
        if (dInfo != null && dInfo.getState() == 5) {
            resultPath = isSilent ? AzplayStorage.getApkPath(context, dInfo.getPackageName(), dInfo.getId())
                    : AzplayStorage.chooseApkPath(context, dInfo.getSize(), dInfo.getPackageName(), dInfo.getPackageName(), null, dInfo.getId());
        } else if (appName == null) {
            resultPath = buildOldApkPath(context, dInfo, isSilent);
        } else {
            // strip characters that are not allowed in file names
            String safeName = appName.replace("*", "").replace("/", "").replace("%", "").replace("\\", "").replace("\"", "")
                    .replace(":", "_").replace("?", "").replace("|", "").replace("<", "").replace(">", "")
                    .replace("\u3000", " ");
            // The version name is cleaned the same way; null becomes empty.
            String safeVersion = versionName == null ? ""
                    : versionName.replace("*", "").replace("/", "").replace("%", "").replace("\\", "").replace("\"", "")
                    .replace(":", "_").replace("?", "").replace("|", "").replace("<", "").replace(">", "")
                    .replace("\u3000", " ");
            // Type 0 (theme) files are named by the package name's hashCode plus ".theme", so "a"
            // gives "97.theme". The hash may be negative, and no separator is added after dirPath.
            if (dInfo != null && dInfo.getDownloadType() == 0) {
                String dirPath;
                if (isSilent) {
                    dirPath = AzplayStorage.getInternalCacheDirectory(context);
                } else {
                    dirPath = AzplayStorage.getSkinDirectory(context);
                }
                File dir = new File(dirPath);
                // A directory that cannot be made is reported, and the path is still returned.
                if (!dir.exists() && !dir.mkdirs()) {
                    AzplayStorage.reportCreateDirFailure(context, dirPath);
                }
                String fileName = dInfo.getPackageName().hashCode() + ".theme";
                resultPath = dirPath + fileName;
            } else if (dInfo != null && dInfo.getState() == 4) {
                String dirPath;
                if (isSilent) {
                    dirPath = AzplayStorage.getInternalCacheDirectory(context);
                } else {
                    dirPath = AzplayStorage.getDownloadPath(context);
                }
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    AzplayStorage.reportCreateDirFailure(context, dirPath);
                }
                // State 4 files are named by the bare hash with no extension, so "a" gives "97".
                String fileName = "" + dInfo.getPackageName().hashCode();
                resultPath = dirPath + fileName;
            } else {
                resultPath = isSilent ? AzplayStorage.getApkPath(context, packageName, id)
                        : AzplayStorage.chooseApkPath(context, size, safeName, packageName, safeVersion, id);
            }
        }
        return resultPath;
    }

    /**
     * True when no path has more than minFree free, a missing path counting as none. For example,
     * external 50 MB and internal 80 MB with 100 MB needed gives true.
     */
    private boolean hasStorageSpace(long minFree) {
        String[] paths = AzplayStorage.getStoragePaths(this.context.getSystemService(Context.STORAGE_SERVICE));
        long externalSpace = DeviceUtils.getAvailableSpace(paths[0]);
        return (DeviceUtils.getAvailableSpace(paths[1]) <= minFree || paths[1] == null) && (externalSpace <= minFree || paths[0] == null);
    }

    /**
     * Only state 1 tasks have an old-style path; other tasks give null.
     */
    public static String buildOldApkPath(Context context, DownloadInfo dInfo, boolean isSilent) {
        String filePath;
        if (dInfo != null && dInfo.getState() == 1) {
            if (isSilent) {
                filePath = AzplayStorage.getApkPath(context, dInfo.getPackageName(), dInfo.getId());
            } else {
                filePath = AzplayStorage.chooseApkPath(context, dInfo.getSize(), dInfo.getPackageName(), dInfo.getPackageName(), null, dInfo.getId());
            }
            Logger.logInfo("apk path(old) " + filePath);
        } else {
            filePath = null;
        }
        return filePath;
    }

    /**
     * Partial downloads carry ".go" after the final name; for example, /d/a.apk becomes
     * /d/a.apk.go.
     */
    public String getTempPath(String apkFile) {
        return apkFile + ".go";
    }

    /**
     * Stores the ".go" path on the task, deletes any file there and creates an empty one. It
     * returns whether creation worked; exceptions give false.
     */
    private boolean createApkFile(DownloadInfo dInfo, boolean isSilent) {
        String apkPath = getTempPath(buildApkPath(dInfo.getAppName(), dInfo.getVersionName(), dInfo.getId(), dInfo.getPackageName(), dInfo.getSize(), isSilent));
        dInfo.setApkPath(apkPath);
        boolean create;
        try {
            Logger.logInfo("make apk path " + apkPath);
            File file = new File(apkPath);
            file.delete();
            create = file.createNewFile();
            if (!create) {
                AzplayStorage.reportCreateDirFailure(this.context, apkPath);
            }
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
        Logger.logInfo("apk path " + apkPath + ", res " + create + "," + FileUtils.exists(apkPath));
        return create;
    }

    /**
     * Tries the normal location first, then the silent cache location unless the first attempt
     * already pointed into the cache.
     */
    private boolean ensureApkFile(DownloadInfo dInfo) {
        boolean result = createApkFile(dInfo, false);
        if (result) {
            return result;
        }
        if (AzplayStorage.isInCacheDirectory(this.context, dInfo.getApkPathName())) {
            return result;
        }
        return createApkFile(dInfo, true);
    }

    private boolean isApkDownloaded(DownloadInfo dInfo) {
        return checkApkExists(dInfo, (String) null);
    }

    /**
     * Clears the cached flag, then checks the given or built path and, failing that, the old path.
     * A file counts only when its length equals the task size exactly and its package matches; for
     * example, a 999-byte file for a 1000-byte task does not count.
     */
    public boolean checkApkExists(DownloadInfo dInfo, String path) {
        if (dInfo == null) {
            Logger.logInfo("Apk not downloaded yet.");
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
        Logger.logInfo("Finding " + path + "[" + size + "B]");
        if (file.exists() && file.isFile() && file.length() == size) {
            return verifyApkPackage(dInfo, path);
        }
        String oldPath = buildOldApkPath(this.context, dInfo, false);
        if (oldPath == null) {
            return false;
        }
        file = new File(oldPath);
        Logger.logInfo("Finding(old) " + oldPath + "[" + size + "B]");
        if (file.exists() && file.isFile() && file.length() == size) {
            return verifyApkPackage(dInfo, oldPath);
        }
        Logger.logInfo("Apk not downloaded yet.");
        return false;
    }

    /**
     * Reads the archive's package info. The package name and version code must match, and the
     * version name too when the task has one. On success the task is marked cached and takes this
     * path.
     */
    private boolean verifyApkPackage(DownloadInfo dInfo, String path) {
        boolean verified = true;
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (packageArchiveInfo != null && dInfo.getPackageName() != null && dInfo.getPackageName().equals(packageArchiveInfo.packageName)
                && dInfo.getVersionCode() == packageArchiveInfo.versionCode
                && (StringUtils2.isEmpty(dInfo.getVersionName()) || dInfo.getVersionName().equals(packageArchiveInfo.versionName))) {
            Logger.logInfo("Apk already downloaded on " + path);
            dInfo.setCached(true);
            dInfo.setApkPath(path);
        } else {
            verified = false;
        }
        return verified;
    }

    /**
     * Deletes the APK and its ".go" file and returns true if either was removed. The watcher stops
     * watching only when the APK itself was removed.
     */
    public boolean deleteApkFile(String apkFile) {
        boolean isOk = false;
        if (apkFile != null) {
            isOk = false | FileUtils.deleteRecursively(apkFile);
            if (isOk) {
                ApkFiles.getInstance(this.context).unwatchApk(apkFile);
            }
        }
        String tempPath = getTempPath(apkFile);
        if (tempPath != null) {
            return isOk | FileUtils.deleteRecursively(tempPath);
        }
        return isOk;
    }

    /**
     * Only tasks whose download state is 4 or 10 restart, and only when the network check passes.
     * The task takes a slot or waits, with memory updated first and the row written on TaskRunner
     * before preparing the download.
     */
    private boolean resumeDownload(DownloadInfo dInfo) {
        boolean resumed = false;
        if (dInfo != null && retryIfNetworkDown(dInfo)) {
            int mode = dInfo.getDownloadState();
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
                    // run later on TaskRunner, keyed by task id.
                    updateTaskState(dInfo, state, true, false);
                    final int newState = state;
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            int updated = AppDownloadManager.this.getDatabase().updateColumn("download_state", newState, "aid", new Object[]{Long.valueOf(dInfo.getId())});
                            // Also stores the channel, source type, request type and source
                            // position joined by semicolons.
                            AppDownloadManager.this.getDatabase()
                                    .updateColumn("analysis", dInfo.getChannel() + ";" + dInfo.getSourceType() + ";" + dInfo.getRequestType() + ";" + dInfo.getSourcePosition(), "aid",
                                    new Object[]{Long.valueOf(dInfo.getId())});
                            if (updated >= 0) {
                                AppDownloadManager.this.updateTaskState(dInfo, newState, true, true);
                                AppDownloadManager.this.notifyTasksChanged(new long[]{dInfo.getId()}, newState);
                                AppDownloadManager.this.prepareDownload(dInfo, false, false);
                            } else {
                                AppDownloadManager.this.removeFromQueue(dInfo.getId());
                            }
                        }
                    }, dInfo.getId());
                    resumed = true;
                }
            }
        }
        return resumed;
    }

    public void startDownload(MarketBaseActivity act, long id) {
        startDownload(act, id, null, null);
    }

    /**
     * Keeps the task's cooperation value unless the activity has one. Downloaded tasks run the
     * runnable at once; others pass the storage check with the task's extra flag as the space.
     */
    public void startDownload(MarketBaseActivity act, long id, AppIdCallback callback, TextHolder textHolder) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        if (downloadInfo != null) {
            if (act != null) {
                String cooperation = act.getCooperation();
                downloadInfo.setCooperation(StringUtils2.isEmpty(cooperation) ? downloadInfo.getCooperation() : cooperation);
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCallback(id);
                    }
                    DownloadInfo dInfo = AppDownloadManager.this.getDownloadInfo(id);
                    if (textHolder != null) {
                        dInfo.setText(textHolder.getText());
                    }
                    AppDownloadManager.this.resumeDownload(dInfo);
                    // The root notice follows only when the resume put the task straight into
                    // state 1.
                    if (downloadInfo != null && downloadInfo.getState() == 1) {
                        AppDownloadManager.this.handleRootNotice(act, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                }
            };
            downloadInfo.setPath(OpPathLabels.getPath());
            if (downloadInfo.getState() == 5) {
                r.run();
            } else {
                checkStorageAndDownload(act, downloadInfo, downloadInfo.getExtraFlag(), r, null, null);
            }
        }
    }

    /**
     * Starts at most one waiting task. When none starts, the guard acquired in prepareDownload is
     * released. The result lets onAppStateChanged loop until the free slots are filled.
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




    /**
     * Walks cached tasks in list order looking for state 2. Each is offered to the running list: 0
     * skips it, 1 marks it running in memory and writes, confirms and prepares it on TaskRunner
     * under its task lock, and -1 stops the scan because the list is full. It returns how many
     * started, at most capacity.
     */
    private int startQueuedTasks(int capacity) {
        int count = 0;
        if (capacity == 0) {
            return 0;
        }

        List<DownloadInfo> taskList;
        DownloadInfo downloadInfo;

        taskList = getAllDownloads();
        for (int i = 0; i < taskList.size(); i++) {
            downloadInfo = taskList.get(i);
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
                TaskRunner.execute(new Runnable() {
                    public void run() {
                        beginTask(info.getAppId());

                        if (getDatabase().updateColumn("download_state",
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

                if (capacity == 0) {
                    break;
                }
            } else {
                break;
            }
        }

        return count;
    }

    /**
     * Only running (1) and waiting (2) tasks can be paused; other states give false. The task is
     * pre-updated to 3 and its queued work cancelled, then on TaskRunner a running worker is
     * stopped, the row written and confirmed, the pause reported, and the slot freed. With
     * queueWasClear the next waiting task starts.
     */
    private boolean pauseTask(DownloadInfo info, boolean queueWasClear) {
        boolean changed = false;

        if (info != null) {
            int state = info.getState();
            if (5 == state) {
                // 该状态下不能暂停
                return false;
            }

            boolean wasQueued = false;
            if (1 == state) {
                wasQueued = true;
            } else if (2 != state) {
                return false;
            }

            updateTaskState(info, 3, true, false);

            TaskRunner.cancel(info.getAppId());
            changed = true;

            final boolean changedQueued = wasQueued;

            TaskRunner.execute(new Runnable() {
                public void run() {
                    beginTask(info.getAppId());

                    int state = info.getState();

                    if ((changedQueued || 1 == state)
                            && !DownloadWorker.stop(info.getAppId())) {
                        // Ids whose worker did not stop are kept for getIds.
                        ids.add(info.getAppId());
                    }

                    if (getDatabase().updateColumn("download_state",
                            3, "aid",
                            new Object[]{info.getAppId()}) < 0) {
                    } else {
                        updateTaskState(info, 3, true, true);
                        notifyTasksChanged(new long[]{info.getAppId()}, 3);

                        schedulePause(info, 0, false);
                    }

                    if (changedQueued || 1 == state) {
                        removeFromQueue(info.getAppId());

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

    /**
     * Batch pause: running tasks go in both lists and waiting ones only in the first. Memory
     * changes now; one background job writes all rows, stops running workers, frees their slots,
     * optionally starts the next task, reports the ids and runs the command. It returns how many
     * tasks moved to 3.
     */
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
                if (1 == state) {
                    downloadingList.add(info);
                    queuedList.add(info);
                } else if (2 == state) {
                    downloadingList.add(info);
                } else {
                    continue;
                }

                updateTaskState(info, 3, true, false);

                TaskRunner.cancel(info.getAppId());

                count++;
            }

            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // 将叠加更新n个任务的state为暂停
                    long[] updatedIds = new long[downloadingList.size()];
                    for (int i = 0; i < updatedIds.length; i++) {
                        updatedIds[i] = downloadingList.get(i).getAppId();
                    }

                    if (getDatabase().updateColumn("download_state",
                            3, "aid", new Object[]{updatedIds}) < 0) {
                        ;
                    } else {
                        for (DownloadInfo info : downloadingList) {
                            updateTaskState(info, 3, true, true);
                        }
                        notifyTasksChanged(updatedIds, 3);
                    }

                    for (DownloadInfo info : queuedList) {
                        DownloadWorker.stop(info.getAppId());
                        removeFromQueue(info.getAppId());
                    }

                    if (refresh) {
                        refreshDownloadState();
                    }

                    notifyIdsChanged(updatedIds);

                    if (command != null) {
                        command.run();
                    }
                }
            }, 0);
        }

        return count;
    }

    public boolean pauseTaskById(long appId) {
        // Pauses one task and lets the next waiting task take its slot.
        return pauseTask(getDownloadInfo(appId), true);
    }

    public int pauseAllSilently() {
        // Pauses every task with no follow-up command.
        return pauseAll(null);
    }

    public int pauseAll(Runnable command) {
        // Pauses every cached task without starting waiting ones, since all of them are being
        // paused.
        return pauseTasks(getAllDownloads(), false, command);
    }

    /**
     * Stops every silent download first. A null task or a failed network check gives false. On
     * mobile data with wifi-only on, and not mode 5, the task leaves the suspended set, an
     * optional toast shows the remaining size and busy is cleared. Only paused tasks (3) are
     * queued, written, confirmed and prepared on TaskRunner.
     */
    private boolean resumeTask(DownloadInfo info, boolean test) {
        boolean changed = false;

        // 运行中的静默任务停掉
        SilentDownloadManager.getInstance(context).pauseAll();

        if (info == null) {
            return false;
        } else if (!retryIfNetworkDown(info)) {
            return false;
        } else {
            if (isNetworkRestricted() || 5 == info.getDownloadMode()) {
                // nothing
            } else {
                AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());

                if (test && MarketBaseActivity.getTopActivity() != null) {
                    long size;
                    // Remaining size is the delta size minus current bytes for delta tasks,
                    // otherwise total minus current; for example, 5000 and 2000 give 3000.
                    if (info.isDelta()) {
                        size = info.getDeltaSize() - info.getCurrentBytes();
                    } else {
                        size = info.getTotalSize() - info.getCurrentBytes();
                    }

                    MarketApplication.getInstance().showToastSafe(
                            MarketBaseActivity.getTopActivity().getString(R.string.toast_download_with_wifi_only,
                                    FormatUtils.formatSizeBytes(size)), Toast.LENGTH_SHORT);
                }

                busy.set(false);
            }

            int state = info.getState();
            if (3 == state) {
                int resultCode = addToQueue(info.getAppId(), info.getDownloadMode() == 0
                        || info.getDownloadMode() == 5, info.getDownloadMode());

                if (resultCode == 0) {
                    Logger.logInfo("tttt resumeDownloadInner start  ADD_DUPLICATED " + info.getAppId() + " state " + state);
                } else {
                    int newState = (resultCode == 1) ? 1 : 2;
                    // 设置一个新状态，用来使得界面显示有效。
                    updateTaskState(info, newState, true, false);
                    TaskRunner.cancel(info.getAppId());
                    changed = true;

                    final int capturedState = newState;
                    TaskRunner.execute(new Runnable() {
                        public void run() {
                            beginTask(info.getAppId());

                            if (getDatabase().updateColumn("download_state",
                                    capturedState, "aid", new Object[]{info.getAppId()}) < 0) {
                                removeFromQueue(info.getAppId());
                            } else {
                                updateTaskState(info, capturedState, true, true);

                                AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());
                                notifyTasksChanged(new long[]{info.getAppId()}, capturedState);

                                prepareDownload(info, false, false);

                                // Reports the retry to the server with code 0.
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
        // Moves the task to state 3 through setTaskState.
        setTaskState(info, 3);
    }

    /**
     * Sets the state and pre-updates it. Tasks without silent data lose their current bytes and
     * range, and every task loses its silent flag.
     */
    private void setTaskState(DownloadInfo info, int state) {
        if (info != null) {
            info.setState(state);
            updateTaskState(info, state, false, false);
            if (!info.hasSilentData()) {
                info.setCurrentBytes(0L);
                info.setRangeFrom(0L);
            }

            info.setFromSilent(false);
        }
    }

    /**
     * Re-reads the cached task, sets its position to -1 (0xFFFFFFFF as an int), parks it as
     * paused, sets cooperation and tries renewDownload. When renewDownload queues nothing, the
     * paused state is written on TaskRunner. Mode 5 skips the SDK check.
     */
    public void startDownload(final MarketBaseActivity activity, final DownloadInfo info, final AppIdCallback callback, final TextHolder text, final boolean test) {
        if (info == null) {
            return;
        }

        final Runnable start = new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCallback(info.getAppId());
                }

                final DownloadInfo result = getDownloadInfo(info.getAppId());
                if (result != null) {
                    if (text != null) {
                        result.setSourceText(text.getText());
                    }

                    result.setPosition(0xFFFFFFFF);
                    markPaused(result);

                    if (activity == null || StringUtils2.isEmpty(activity.getCooperation())) {
                        result.setCooperation("");
                    } else {
                        result.setCooperation(activity.getCooperation());
                    }

                    // renewDownload returns false for duplicates, network failures and null tasks,
                    // which then stay paused.
                    if (!renewDownload(result, test)) {
                        TaskRunner.execute(new Runnable() {
                            public void run() {
                                beginTask(result.getAppId());
                                if (getDatabase().update(result) >= 0) {
                                    updateTaskState(result, 3, true, true);
                                    notifyTasksChanged(new long[]{result.getAppId()}, 3);
                                }

                                endTask(result.getAppId());
                            }
                        }, result.getAppId());
                    }
                }

                busy.set(false);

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

        // Merges any silent progress for the same id unless the mode is 6, refreshes the delta
        // settings, clears the resolved address and queues the task. Memory changes first;
        // TaskRunner writes the whole row and prepares the download.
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

                    MarketApplication.getInstance().showToastSafe(
                            MarketBaseActivity.getTopActivity().getString(R.string.toast_download_with_wifi_only,
                                    FormatUtils.formatSizeBytes(size)), Toast.LENGTH_SHORT);
                }

                busy.set(false);
            }

            if (info.getDownloadMode() != 6) {
                DownloadInfo snapshot = SilentDownloadManager.getInstance(context).getDownloadInfo(info.getAppId());
                SilentDownloadManager.getInstance(context).deleteDownload(info.getAppId(), false);
                if (snapshot != null) {
                    info.copyFrom(snapshot);
                    info.setSilent(false);
                    Logger.logInfo("find exist silentDownloadInfo  " + (info.getAppId()) + "/" + info.getCurrentBytes() + "/" + info.getState() + "/" + snapshot.getState()
                            + "/" + info.getTotalSize() + "/" + info.getDeltaSize() + "/" + info.isDelta() + "/" + info.getApkPath());

                }

                // 查看app是否有升级信息
                AppUpdateInfo appupdate = AppManager.getInstance(context).getUpdateInfo(info.getPackageName());
                // Delta is used only when the update record is for this app, has a delta and the
                // task's delta policy is 0; policy 1 turns it off again below.
                if (appupdate != null && appupdate.getUpdateAppId() == info.getAppId() && appupdate.hasDelta() &&
                        info.getDeltaPolicy() == 0) {
                    // 当前可以下载delta包的情况
                    info.setDeltaUrl(appupdate.getDeltaUrl());
                    info.setDelta(appupdate.hasDelta());
                    info.setDeltaSize(appupdate.getDeltaSize());
                    info.setRangeFrom(appupdate.getDeltaOffset());
                    info.setTotalSize(appupdate.getTotalSize());
                    Logger.logInfo("set delta info to download! " + info.getDeltaUrl());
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
                Logger.logInfo("renewDownloadInnerstart  ADD_DUPLICATED " + info.getAppId() + " state " + info.getState());
            } else {
                int newState = (resultCode == 1) ? 1 : 2;
                // 设置一个新状态，用来使得界面显示有效。
                updateTaskState(info, newState, true, false);
                changed = true;

                final int capturedState = newState;
                TaskRunner.execute(new Runnable() {
                    public void run() {
                        beginTask(info.getAppId());

                        // 增加有效下载任务数量
                        if (info.getDownloadMode() != 0
                                && info.getDownloadMode() != 5) {
                            // Tasks of modes other than 0 and 5 join the active count; the task is
                            // passed to listeners unless hidden.
                            idSet.add(info.getAppId());
                            notifyCountChanged(idSet.size(), (info.isHidden()) ? null : info,
                                    false);
                        }

                        if (getDatabase().update(info) < 0) {
                            removeFromQueue(info.getAppId());
                        } else {
                            updateTaskState(info, capturedState, true, true);
                            AppPreferenceStore.getInstance(context).removeSuspendedTask(info.getAppId());
                            notifyTasksChanged(new long[]{info.getAppId()}, capturedState);
                            prepareDownload(info, false, false);
                            // Reports the restart to the server with code 0.
                            scheduleCancel(info, 0, false);
                        }

                        endTask(info.getAppId());
                    }
                }, info.getAppId());
            }
        }
        return changed;
    }

    /**
     * Takes over silent tasks: stops silent downloads, merges their progress, refreshes delta
     * settings and offers each to the running list. One background job writes states 1 or 2 with
     * progress reset, then rewrites rows that carry silent data so their progress is kept.
     */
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

            if (info.getDownloadMode() == 6) {
                ;
            } else {
                DownloadInfo snapshot = SilentDownloadManager.getInstance(context).getDownloadInfo(info.getAppId());
                if (snapshot != null) {
                    info.copyFrom(snapshot);
                    info.setSilent(false);
                    Logger.logInfo("find exist silentDownloadInfo  " + (info.getAppId()) + "/" + info.getCurrentBytes() + "/" + info.getState() + "/" + snapshot.getState()
                            + "/" + info.getTotalSize() + "/" + info.getDeltaSize() + "/" + info.isDelta() + "/" + info.getApkPath());

                    SilentDownloadManager.getInstance(context).deleteDownload(info.getAppId(), false);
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
                    Logger.logInfo("set delta info to download! " + info.getDeltaUrl());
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

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                long[] updatedIds = new long[queuedList.size()];
                for (int i = 0; i < updatedIds.length; i++) {
                    updatedIds[i] = queuedList.get(i).getAppId();
                }

                int queuedRows = getDatabase().updateColumns(BaseDao.whereIn("aid", new Object[]{updatedIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{1, 0, 0, false});
                for (DownloadInfo info : queuedList) {
                    if (info.hasSilentData()) {
                        queuedRows += getDatabase().update(info);
                        info.setHasSilentData(false);
                    }
                }

                // A failed write frees the slots of the tasks meant to run.
                if (queuedRows < 0) {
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

                int pausedRows = getDatabase().updateColumns(BaseDao.whereIn("aid", new Object[]{updatedIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{2, 0, 0, false});
                for (DownloadInfo info : pauseList) {
                    if (info.hasSilentData()) {
                        pausedRows += getDatabase().update(info);
                        info.setHasSilentData(false);
                    }
                }

                if (pausedRows >= 0) {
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

    /**
     * Restarts paused (3) or failed (4) tasks, giving each a slot or making it wait. Queued work
     * for each is cancelled, and one background job writes and confirms both groups before running
     * the command.
     */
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

                TaskRunner.cancel(info.getAppId());

                count++;
            }
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                long[] updatedIds = new long[queuedList.size()];
                for (int i = 0; i < updatedIds.length; i++) {
                    updatedIds[i] = queuedList.get(i).getAppId();
                }

                int queuedRows = getDatabase().updateColumn("download_state", 1,
                        "aid", new Object[]{updatedIds});
                if (queuedRows < 0) {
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

                int pausedRows = getDatabase().updateColumn("download_state", 2,
                        "aid", new Object[]{updatedIds});
                if (pausedRows >= 0) {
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
        // Resume by id with no callback or text.
        startTaskById(activity, appId, null, null);
    }

    public void startTaskById(final MarketBaseActivity activity, final long appId, final AppIdCallback callback, final TextHolder text) {
        // Resume by id with the destructive flag on, which allows the remaining-size toast.
        startTaskWithCallback(activity, appId, callback, text, true);
    }

    /**
     * Copies the activity's cooperation to the task unless empty. The start runnable resumes the
     * task with destructive as its test flag, clears busy and may show the root notice. Mode 5
     * starts at once; others pass the storage check with the task's required space.
     */
    public void startTaskWithCallback(final MarketBaseActivity activity, final long appId, final AppIdCallback callback, final TextHolder text, final boolean destructive) {
        final DownloadInfo info = getDownloadInfo(appId);
        if (info == null) {
            return;
        }

        if (activity != null) {
            String coop = activity.getCooperation();
            if (StringUtils2.isEmpty(coop)) {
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

                DownloadInfo result = getDownloadInfo(appId);
                if (result != null) {
                    if (text != null) {
                        result.setSourceText(text.getText());
                    }

                    result.setPosition(0xFFFFFFFF);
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

        checkStorageAndDownload(activity, info, info.getRequiredSpace(), start,
                null, null);
    }

    /**
     * Demotes a running task to waiting (2): memory first, then on TaskRunner the row is written,
     * the worker stopped and the slot freed.
     */
    private boolean queueTask(DownloadInfo info) {
        boolean changed = false;

        if (info != null && info.getState() == 1) {
            // 任务停止
            updateTaskState(info, 2, true, false);
            changed = true;

            TaskRunner.execute(new Runnable() {
                public void run() {
                    beginTask(info.getAppId());

                    if (getDatabase().updateColumn("download_state",
                            2, "aid",
                            new Object[]{info.getAppId()}) < 0) {
                    } else {
                        updateTaskState(info, 2, true, true);
                        notifyTasksChanged(new long[]{info.getAppId()}, 2);
                    }

                    if (!DownloadWorker.stop(info.getAppId())) {
                    }

                    removeFromQueue(info.getAppId());

                    endTask(info.getAppId());
                }
            }, info.getAppId());
        }

        return changed;
    }

    /**
     * Counts every element handed in, including ones that were not running.
     */
    private int queueTasks(List<DownloadInfo> infos) {
        int count = 0;

        if (infos != null) {
            for (DownloadInfo info : infos) {
                queueTask(info);
                count++;
            }
        }

        return count;
    }

    /**
     * Runs on the calling thread: pre-delete, delete the row, then drop the cache entry,
     * optionally the file, tell listeners and report the delete.
     */
    public boolean removeTask(final long appId, final boolean deleteFile) {
        boolean result = false;

        DownloadInfo info = getDownloadInfo(appId);
        if (info != null) {
            // 任务删除
            updateDownloadFlag(info, false);
            result = getDatabase().deleteBy("aid", info.getAppId()) >= 0;
            if (result) {
                CompleteNotifier.getInstance(context).remove(info.getAppId());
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
     * Same removal on TaskRunner, also clearing the silent cache and the hidden record. A running
     * worker is stopped and its slot freed, optionally starting the next task.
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
            TaskRunner.cancel(info.getAppId());

            final boolean changedQueued = wasQueued;
            TaskRunner.execute(new Runnable() {
                public void run() {
                    beginTask(info.getAppId());

                    if (changedQueued && !DownloadWorker.stop(info.getAppId())) {
                    }
                    if (getDatabase().deleteBy("aid", info.getAppId()) < 0) {
                        ;
                    } else {
                        CompleteNotifier.getInstance(context).remove(info.getAppId());
                        updateDownloadFlag(info, true);
                        if (deleteFile) {
                            deleteApkFile(info.getApkPath());
                        }
                        dispatchTasksRemoved(new long[]{info.getAppId()});
                        scheduleDelete(info, false);
                    }
                    if (getHideDao().deleteIn("aid", new Object[]{info.getAppId()}) < 0) {
                    } else {
                        SilentDownloadManager.getInstance(context).removeFromCache(info.getAppId(), true);
                    }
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



    /**
     * Removes every completed (state 5) task: pre-deletes now, then deletes rows and history on
     * TaskRunner and drops the entries and optional files. Positions for null entries stay 0 in
     * the id array.
     */
    public int removeAll(final boolean deleteApk) {
        List<DownloadInfo> list = getCompletedList();
        final long[] ids = new long[list.size()];
        int removed = 0;
        for (int i = 0; i < list.size(); i ++) {
            DownloadInfo downloadInfo = list.get(i);
            if (null != downloadInfo) {
                updateDownloadFlag(downloadInfo, false);
                ids[i] = downloadInfo.getId();
                removed ++;
            }
        }
        final List<DownloadInfo> finalList = list;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                int changed = getDatabase().deleteIn("aid", new Object[] {ids});
                if (changed >= 0) {
                    DownloadHistoryDao.getInstance(context).deleteIn("aid", new Object[] {ids});
                    for (DownloadInfo infoInMemory : finalList) {
                        updateDownloadFlag(infoInMemory, true);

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
        // Removes the task and deletes its file.
        return removeDownloadTask(taskId, true);
    }

    public boolean removeDownloadTask(long taskId, boolean removeInDb) {
        DownloadInfo info = getDownloadInfo(taskId);

        // The second argument becomes the file-deletion flag of removeTaskInner.
        return removeTaskInner(info, true, removeInDb);
    }

    /**
     * Migrates old databases, then under beginCheck parks every active task. Running and waiting
     * tasks move to 3, and running ones are also stopped and noted in pendingIds. With
     * rememberState the ids, including tasks already paused that were in the saved set, are stored
     * through the handler's thread.
     */
    public void suspendAll(final boolean rememberState, final Handler confirmHandler) {
        final Set<Long> tasks = AppPreferenceStore.getInstance(context).getSuspendedTasks();

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                DownloadDbMigrator.migrateOldDatabases(context);

                // Another check is running, so this call does nothing.
                if (!beginCheck()) {
                    return;
                }

                List<DownloadInfo> activeTasks = getActiveList();
                if (null == activeTasks) {
                    return;
                }
                List<DownloadInfo> suspended = new ArrayList<DownloadInfo>(activeTasks.size());
                List<DownloadInfo> toPause = new ArrayList<DownloadInfo>(activeTasks.size());
                final Set<Long> ids = new HashSet<Long>();
                // Only tasks stopped in this call stay marked for priority resume.
                pendingIds.clear();
                for (DownloadInfo info : activeTasks) {
                    if (null != info) {
                        final int state = info.getState();
                        // tasks in state 1 or 2 are moved to state 3; only state 1 tasks are also stopped
                        if (1 == state) {
                            suspended.add(info);
                            updateTaskState(info, 3, true, false);
                            toPause.add(info);
                            ids.add(info.getId());
                            pendingIds.add(info.getId());
                        } else if (2 == state) {
                            suspended.add(info);
                            updateTaskState(info, 3, true, false);
                            ids.add(info.getId());
                        } else {
                            if (tasks != null && tasks.contains(info.getId()) && 3 == info.getState()) {
                                ids.add(info.getId());
                            }
                            continue;
                        }
                        Logger.logInfo(" suspend " + info.getId() + "," + info.getPackageName());
                    }
                }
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

                    int updated = getDatabase().updateColumn("download_state", 3, "aid", new Object[] {targetIds});
                    if (updated >= 0) {
                        for (DownloadInfo info : suspended) {
                            updateTaskState(info, 3, true, true);
                            // Reports each pause to the server with code 1.
                            schedulePause(info, 1, false);
                        }
                        notifyTasksChanged(targetIds, 3);
                    }
                }

                for (DownloadInfo info : toPause) {
                    DownloadWorker.stop(info.getId());
                    removeFromQueue(info.getId());
                }
                endCheck();
            }

        }, 0L);
    }

    /**
     * Copies the saved suspended ids and returns their count at once; the resume runs on
     * TaskRunner under beginCheck. Only paused tasks in the saved set are queued, and the type
     * sets the queue flag and mode.
     */
    public int resumeAll() {
        final Set<Long> set = new HashSet<Long>(AppPreferenceStore.getInstance(context).getSuspendedTasks());
        int tasksResumed = 0;
        if (set != null && set.size() > 0) {
            tasksResumed = set.size();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (beginCheck()) {
                        Logger.logInfo("Get Lock...");
                        List<DownloadInfo> activeTasks = getActiveList();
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
                        for (int i = activeTasks.size() - 1 ; i >= 0; i --) {
                            DownloadInfo info = activeTasks.get(i);
                            if (null != info && 3 == info.getState()) {
                                if (set.contains(info.getId())) {
                                    Logger.logInfo(" resume " + info.getId() + "," + info.getPackageName());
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
                                        updateTaskState(info, newState, true, false);
                                        // Reports each resume to the server with code 1.
                                        scheduleRetry(info, 1, false);
                                    }
                                }
                            }
                        }

                        long[] targetIds = new long[toStart.size()];
                        for (int i = 0; i < targetIds.length; i ++) {
                            targetIds[i] = toStart.get(i).getId();
                        }
                        int updated = getDatabase().updateColumn("download_state", 1, "aid", new Object[] {targetIds});
                        if (updated >= 0) {
                            for (DownloadInfo info : toStart) {
                                updateTaskState(info, 1, true, true);
                                prepareDownload(info, false, false);
                            }

                            notifyTasksChanged(targetIds, 1);
                        } else {
                            // A failed write frees the slots of the tasks meant to run.
                            removeDownloads(targetIds);
                        }

                        targetIds = new long[toFullDownload.size()];
                        for (int i = 0; i < targetIds.length; i ++) {
                            targetIds[i] = toFullDownload.get(i).getId();
                        }

                        updated = getDatabase().updateColumn("download_state", 2, "aid", new Object[] {targetIds});
                        if (updated >= 0) {
                            for (DownloadInfo info : toFullDownload) {
                                updateTaskState(info, 2, true, true);
                            }
                            notifyTasksChanged(targetIds, 2);
                        }
                        endCheck();
                    }
                }

            }, 0L);
        }
        return tasksResumed;
    }

    public void installAppInfo(AppInfo appInfo, boolean hidenOnFailure, boolean autoInstall) {
        // Installs only tasks in the cache and links the task to the app first. The two flags go
        // on in order as hide-on-success and hide-on-failure.
        DownloadInfo downloadInfo = getDownloadInfo(appInfo.getAppId());
        if (downloadInfo != null) {
            appInfo.setDownloadInfo(downloadInfo);
            startInstall(downloadInfo, hidenOnFailure, autoInstall, null);
        }
    }

    public void installTask(long taskId, boolean hidenOnFailure, boolean autoInstall) {
        DownloadInfo downloadInfo = getDownloadInfo(taskId);
        // The flags go on in order; a missing task does nothing.
        startInstall(downloadInfo, hidenOnFailure, autoInstall, null);
    }

    public void installWithListener(DownloadInfo downloadInfo, AppIdCallback callback) {
        // Install with both hide flags false and a callback.
        startInstallWithListener(downloadInfo, false, false, null, callback);
    }

    public boolean installUpdate(MarketUpdateInfo updateInfo, Runnable listener) {
        // Returns false only when a task is found but its APK is missing.
        DownloadInfo downloadInfo = findForUpdate(updateInfo);

        return startInstall(downloadInfo, false, false, listener);
    }

    public void installDownload(DownloadInfo downloadInfo) {
        startInstall(downloadInfo, false, false, null);
    }

    /**
     * Runs each registered action without taking the list's lock.
     */
    public void notifyCallbacks() {
        if (null != actions && actions.size() != 0) {
            for (Action action : actions) {
                action.execute();
            }
        }
    }

    public void addCallback(Action action) {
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
     * For each id whose APK exists: if the package is installed, the file is skipped on a
     * signature mismatch (one toast at the end), on an SDK out of range or on any exception.
     * Packages not installed skip those checks. Installs start with the new-task flag.
     */
    public void installSelected(MarketBaseActivity activity, List<Long> ids, boolean autoInstall) {
        boolean hasApkSignatureError = false;
        DownloadInfo info;
        for (int i = 0; i < ids.size(); i ++) {
            Long id = ids.get(i);
            info = getDownloadInfo(id);
            if (info == null || !FileUtils.exists(info.getApkPath()))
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
                    if (!StringUtils2.isEmpty(installedSign)
                            && !StringUtils2.isEmpty(installedSign)
                            && !StringUtils2.isEmpty(apkFileSignature)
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
                    Logger.logError(e);
                    continue;
                }
            }

            installAndNotify(info, false, autoInstall, true);
        }

        if (hasApkSignatureError) {
            activity.showToast(R.string.toast_sign_error, 0);
        }
    }

    private boolean startInstall(DownloadInfo info, boolean hideOnSuccess,
            boolean hideOnFailure, Runnable onFailure) {
        return startInstallWithListener(info, hideOnSuccess, hideOnFailure, onFailure, null);
    }

    /**
     * A missing APK shows a dialog on the top activity and returns false. Its positive button adds
     * a shortcut and runs onFailure, or downloads again. An existing APK runs the callback, marks
     * the task installing when auto-install applies and the SDK fits, then checks for a downgrade.
     */
    private boolean startInstallWithListener(final DownloadInfo info, final boolean hideOnSuccess,
            final boolean hideOnFailure, final Runnable onFailure, final AppIdCallback callback) {
        boolean ok = true;
        if (info != null) {
            if (!FileUtils.exists(info.getApkPath())) {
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
                                                    .addSilentDownloadShortcut(info.getId());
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
                            // The dialog cannot be cancelled, so one of its buttons always runs
                            // the actions.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            activity.addDialog(4, dialog);
                        }
                    });
                }

                ok = false;
            } else {
                if (callback != null) {
                    callback.onCallback(info.getId());
                }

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
     * When the setting is on, on API 17 and later, and the installed version is newer than the
     * APK, the downgrade dialog activity is started with the task and both flags. Otherwise the
     * abnormal-file check follows.
     */
    private void checkDowngradeInstall(final DownloadInfo info, final boolean hidenOnSuccess, final boolean hidenOnFailure) {
        InstalledAppInfo installedAppInfo = AppManager.getInstance(context).getInstalledAppInfo(info.getPackageName());
        if (null != installedAppInfo) {
            int apkVersion = info.getVersionCode();
            int installedVersion = installedAppInfo.getVersionCode();
            if (AppPreferenceStore.getInstance(context).isDowngradeCheck()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && installedVersion > apkVersion) {
                Intent downGradeDialogIntent = new Intent(context, DowngradeInstallDialog.class);
                downGradeDialogIntent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                downGradeDialogIntent.putExtra("EXTRA_FROM_NOTIFICATION", hidenOnSuccess);
                downGradeDialogIntent.putExtra("EXTRA_AUTO_INSTALL", hidenOnFailure);
                downGradeDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MarketBaseActivity.startActivitySafe(context, downGradeDialogIntent);
            } else {
                checkAbnormalFile(info, hidenOnSuccess, hidenOnFailure);

            }
        } else {
            checkAbnormalFile(info, hidenOnSuccess, hidenOnFailure);

        }
    }

    /**
     * A certain file under the external storage's .android_secure directory triggers a warning
     * dialog. Resume goes on to the install mode check; cancel clears the installing mark when
     * auto-install is on.
     */
    private void checkAbnormalFile(final DownloadInfo info, final boolean hidenOnSuccess, final boolean hidenOnFailure) {
        if (FileUtils.exists(Environment.getExternalStorageDirectory().getAbsolutePath()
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
                                    updateInstallingState(info.getId(), false, false);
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

    /**
     * When target SDKs must be compared and the package is installed, the comparison runs off the
     * UI thread. Otherwise it goes straight to prepareInstall.
     */
    private void checkInstallMode(DownloadInfo info, boolean hidenOnSuccess,
            boolean hidenOnFailure) {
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
                Logger.logError(e);
            }
        } else {
            prepareInstall(info, hidenOnSuccess, hidenOnFailure);
        }
    }

    /**
     * A lower target SDK than the installed app's, both positive, opens the signature dialog as
     * type 1; for example, installed 28 and APK 26. An unreadable archive ends the flow silently.
     */
    private void checkPackageVersion(final DownloadInfo info, boolean hidenOnSuccess,
            boolean hidenOnFailure) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(
                    info.getApkPath(), 0);
            if (null != pkgInfo && null != pkgInfo.applicationInfo) {
                InstalledAppInfo installedInfo = AppManager.getInstance(context).getInstalledAppInfo(info.getPackageName());
                if (installedInfo != null) {
                    int installedTargetSDKVersion = installedInfo.getTargetSdk();
                    int pkgTargetSDKVersion = pkgInfo.applicationInfo.targetSdkVersion;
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
            Logger.logError(e);
        }
    }

    /**
     * Installed packages get a signature check off the UI thread; new ones go to the SDK check.
     */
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
                Logger.logError(e);
            }
        } else {
            checkSdkVersion(info, hidenOnSuccess, hidenOnFailure);
        }
    }

    /**
     * With no installed signature, or matching ones, it goes on to the SDK check. A mismatch opens
     * the signature dialog activity with the auto-install setting.
     */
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

            if (StringUtils2.isEmpty(installedSign)) {

                checkSdkVersion(info, hidenOnSuccess, hidenOnFailure);

            } else if (!StringUtils2.isEmpty(installedSign)
                    && !StringUtils2.isEmpty(apkFileSignature)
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
            Logger.logError(e);
        }
    }

    /**
     * Out of range shows dialog 14. With auto-install on and hidenOnFailure, the system installer
     * still opens, since installNow is passed false.
     */
    private void checkSdkVersion(DownloadInfo info, boolean hidenOnSuccess, boolean hidenOnFailure) {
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
                            builder.setContentText(R.string.dlg_sdk_version_unmatch);
                            builder.setPositiveButtonText(R.string.dlg_sdk_version_unmatch_btn);
                            builder.setNegativeButtonVisible(false);
                            builder.setNeutralButtonVisible(false);
                            BaseMarketDialog dialog = builder.create();
                            activity.addDialog(14, dialog);
                        }
                    }
                });
            }

            if (SettingsManager.getInstance(context).isAutoInstallEnabled() && hidenOnFailure) {
                installNow(info, hidenOnSuccess, false);
            }
        }
    }

    public void addPendingPackage(String packageName) {
        // Adds each name once.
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
        // Adds the task's shortcut, then installs without the new-task flag.
        ShortcutManager.getInstance(context).addSilentDownloadShortcut(info.getId());
        installAndNotify(info, hidenOnSuccess, hidenOnFailure, false);
    }

    /**
     * With auto-install enabled and hidenOnFailure, the task is marked installing and installed in
     * the background on this thread. Otherwise the package is recorded for the accessibility
     * installer when it is initialized and switched on, else the recorded keys are cleared, and
     * the system installer opens.
     */
    private void installAndNotify(DownloadInfo info, boolean hidenOnSuccess,
            boolean hidenOnFailure, boolean checkAutoInstallSettings) {
        addPendingPackage(info.getPackageName());
        if (SettingsManager.getInstance(context).isAutoInstallEnabled() && hidenOnFailure) {
            updateInstallingState(info.getId(), true, false);

            autoInstall(info);
        } else {// launch system installer
            if (AppStateManager.initialized && AppPreferenceStore.getInstance(context).isAutoInstallServerSwitch()) {
                AppStateManager.getInstance().addSelectedKey(info.getPackageName());
            } else {
                AppStateManager.getInstance().clearSelectedKeys();
            }
            launchInstaller(info.getApkPath(), checkAutoInstallSettings);
        }
    }

    /**
     * Opens the package installer for a file URI. A new task is added when asked or when the
     * context is not an Activity; a failed start retries with the new-task flag. setFlags replaces
     * earlier flags. Returns false only when both attempts fail.
     */
    public boolean launchInstaller(String filePath, boolean addNewTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (addNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");

        try {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(e1);
                return false;
            }
        }

        return true;
    }

    /**
     * Marks the install running (1), then success (2) or failure (3) with the code passed on. The
     * manifest install location is read by reflection; when it is neither 1 nor 2, the setting
     * applies: 1 needs mounted external storage with more free space than the file, 2 is always
     * set.
     */
    public void autoInstall(DownloadInfo info) {
        info.setInstallState(1);
        Logger.logInfo(" autoInstall  status " + info.getInstallState() + ", " + info.getStatus() + ",@" + info.hashCode());

        SilentInstaller packageManager = new SilentInstaller(info.getApkPath());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Integer installLocation = ReflectUtils.getFieldValue(Integer.class, PackageInfo.class,
                    "installLocation",
                    context.getPackageManager().getPackageArchiveInfo(info.getApkPath(), PackageManager.GET_ACTIVITIES), true);
            if (installLocation != null && installLocation.intValue() != 1 && installLocation.intValue() != 2) {// 1: internal, 2: external
                int installLoc = SettingsManager.getInstance(context).getInstallLocation();
                if (installLoc == 1 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        && FileUtils.getSdcardAvailableSize() > info.getFileSize()) {
                    packageManager.setInstallLocation(installLoc);
                } else if (installLoc == 2) {
                    packageManager.setInstallLocation(installLoc);
                }
            }
        }
        packageManager.install(120000L);
        Logger.logInfo(info.getPackageName() + " autoInstall " + (packageManager.isSuccess() ? "succeeded" : "failed"));
        if (packageManager.isSuccess()) {
            info.setInstallState(2);
        } else {
            info.setInstallState(3);
            AppManager.getInstance(context).onInstallFailed(info, packageManager.getResultCode());
        }

        // Clears the installing mark and tells views the task changed.
        updateInstallingState(info.getId(), false, packageManager.isSuccess());
    }

    public void uninstallPackage(MarketBaseActivity activity, String packageName) {
        if (null != activity && null != packageName) {
            try {
                Uri packageURI = Uri.parse("package:" + packageName);
                // The system uninstall screen is opened for the package; failures are logged.
                activity.startActivity(new Intent(Intent.ACTION_DELETE, packageURI));
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    public boolean isTaskInstalled(long taskId) {
        // Starts the delta patch for the task and returns whether anything was started.
        return startDeltaPatch(getDownloadInfo(taskId));
    }




    /**
     * Only state 8 tasks are handled. A patched file already at the built path or its ".go" path
     * is renamed, marked 5, reported and handed to install. Otherwise, when the patch output goes
     * to external storage, free space must reach the file size. The task goes to 9 and is patched
     * on TaskRunner; failure makes it 4, clears its state and turns delta off.
     */
    private boolean startDeltaPatch(final DownloadInfo info) {
        if (info == null) return false;

        if (8 != info.getState()) return false;

        String path = buildApkPath(info.getAppTitle(), info.getVersionName(),
                info.getAid(), info.getPackageName(), info.getFileSize());

        String tmpPath = getTempPath(path);
        if (checkApkExists(info, path) || checkApkExists(info, tmpPath)) {
            TaskRunner.submit(new Runnable() {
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

        if (AzplayStorage.isInExternalStorage(info.getApkPath() + ".tmp")) {
            long free = DeviceUtils.getFreeSpace();
            if (free < info.getFileSize()) {
                MarketBaseActivity.sendEvent(R.string.toast_delta_patch_space_not_enough,
                        1);
                return false;
            }
        }
        updateTaskState(info, 9, true, false);
        TaskRunner.submit(new Runnable() {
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

                // Patching runs in the submitted job keyed by the task id, so it does not overlap
                // other work on that task.
                String errorText = doPatchDelta(installedApp, info);
                if (errorText != null) {
                    info.setErrorType(7);
                    info.setErrorMessage(
                            errorText,
                            NetworkManager.getInstance(context)
                                    .getApnInfo());

                    resetDownloadState(info);
                    info.setState(4);
                    int updated = getDatabase()
                            .updateTask(info, true);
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
                    int patchedRows = getDatabase().updateColumn("download_state",
                            5, "aid",
                            new Object[] { info.getAid() });
                    if (patchedRows >= 1) {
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
     * Returns null on success or an error text. A file already at full size counts as patched by
     * another thread. The patch is applied with the installed APK, a ".tmp" target and the
     * downloaded file; the target must exist, have the exact file size and open as a zip before it
     * replaces the downloaded file.
     */
    private String doPatchDelta(InstalledAppInfo installedApp, DownloadInfo info) {
        String error = null;
        String currentPath = info.getApkPath();
        if (FileUtils.getFileLength(currentPath) == info.getFileSize()) {
            Logger.logInfo("other thread had PatchDelta! " + info.getAppTitle());
            return null;
        }
        Logger.logInfo(">>> doPatchDelta installed:" + installedApp + ", apkPath "
                + currentPath + ", exist " + FileUtils.exists(currentPath));

        if (installedApp != null && installedApp.getApplicationInfo() != null
                && installedApp.getApplicationInfo().publicSourceDir != null) {
            String oldPath = installedApp.getApplicationInfo().publicSourceDir;
            String newPath = info.getApkPath() + ".tmp";
            boolean oldExist = FileUtils.exists(oldPath);

            Logger.logInfo(">>> oldPath:" + oldPath + ", exist " + oldExist);

            // If the installed APK path is gone, the path is read again from the package manager.
            if (!oldExist) {
                PackageInfo currentPackage = DeviceUtils.getPackageInfo(context,
                        info.getPackageName());
                if (currentPackage != null && currentPackage.applicationInfo != null) {
                    oldPath = currentPackage.applicationInfo.publicSourceDir;
                    Logger.logInfo(">>> after retry oldPath:" + oldPath + ", exist "
                            + FileUtils.exists(oldPath));
                }
            }

            // An old target is removed so the size check sees only this patch's output.
            File tmpFile = new File(newPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            try {
                BSDiff.applyPatch(oldPath, newPath, currentPath);
            } catch (Throwable e) {
                error = e.getMessage();
            }
            // The first error found is kept; later checks only fill in when none was set.
            if (!tmpFile.exists()) {
                if (error == null)
                    error = "NewFile " + newPath + " cannot be found after patch!";
            } else if (tmpFile.length() != info.getFileSize()) {
                if (error == null)
                    error = "NewFile " + newPath + " size " + tmpFile.length() + ", expected "
                            + info.getFileSize();
            } else {
                // the patched file must open as a zip archive
                ZipFile apkZip = null;
                try {
                    apkZip = new ZipFile(newPath);
                } catch (Exception ex) {
                    error = "Is not a apk after bs patch, msg:" + ex.getMessage();
                } finally {
                    if (apkZip != null) {
                        try {
                            apkZip.close();
                        } catch (IOException e2) {
                        }
                    }
                }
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

    /**
     * Drops the ".go" suffix: file names with an underscore, for types other than 6, just lose the
     * suffix, and others get a freshly built path. On a successful rename the new path goes to the
     * row and the cached task, and rooted devices make it readable to all.
     */
    @TargetApi(9)
    private void renameGoFile(DownloadInfo info) {
        String currentPath = info.getApkPath();
        if (currentPath != null) {
            if (currentPath.endsWith(".go")) {
                File fromFile = new File(currentPath);

                // For example, /d/App_1.0.apk.go becomes /d/App_1.0.apk.
                String last = currentPath.substring(currentPath.lastIndexOf('/') + 1);
                if (last.contains("_") && info.getDownloadType() != 6) {
                    currentPath = currentPath.substring(0, currentPath.length() - ".go".length());
                } else {
                    currentPath = buildApkPath(info.getAppTitle(), info.getVersionName(),
                            info.getAid(), info.getPackageName(), info.getFileSize());
                    Logger.logInfo("Rename old path to " + currentPath);
                }

                File toFile = new File(currentPath);
                if (toFile.exists()) {
                    toFile.delete();
                }
                boolean renameSuccess = fromFile.renameTo(toFile);
                if (renameSuccess) {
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
            // Without root, files in the cache directory or of type 5 get mode 604 so the
            // installer can read them.
            if (!DeviceUtils2.isRooted()) {
                if (AzplayStorage.isInCacheDirectory(context, currentPath)
                        || info.getDownloadType() == 5) {
                    FileUtils.chmod(currentPath, "604");
                }
            }
        }
    }

    /**
     * In the background it records tasks in states 1 and 2 as suspended, moves states 1, 2 and 9
     * to 3 and resets interrupted silent tasks. Afterwards, on the main thread and only when
     * connected, it resumes them and clears the saved set.
     */
    public void restoreAbnormalDownloads() {
        Logger.logInfo("restoreAbnormalDownloads! ");
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                Set<Long> active = DownloadDatabase.getInstance(context).getActiveIds();
                AppPreferenceStore.getInstance(context).addSuspendedTasks(active);
                DownloadDatabase.getInstance(context).updateColumn("download_state",
                        3,
                        "download_state IN (1,2)");
                DownloadDatabase.getInstance(context).updateColumn("download_state",
                        3,
                        "download_state=9");
                SilentDownloadManager.getInstance(context).resetInterruptedTasks();
                Logger.logInfo("udpate state " + active);
            }

        }, new Callback() {
            @Override
            public void onComplete() {
                MarketApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo("check net state "
                                + NetworkManager.getInstance(context).isConnected());
                        if (NetworkManager.getInstance(context).isConnected()) {
                            Logger.logInfo("resume download "
                                    + AppPreferenceStore.getInstance(context)
                                            .getSuspendedTasks());
                            AppDownloadManager.getInstance(context).resumeAll();
                            // resumeAll copies the set before returning, so clearing it here does
                            // not lose the ids being resumed.
                            AppPreferenceStore.getInstance(context).setSuspendedTasks(null);
                        }
                    }
                });
            }
        });
    }

    public boolean isDownloadComplete(long id) {
        // True only for a cached task in state 5.
        return getTaskState(id) != null && 5 == getTaskState(id);
    }

    /**
     * Tasks in state 5; with hidden set, hidden ones are left out.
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
    public void onAppStateChanged(String key, final Object oldValue, final Object newValue) {
        // Reacts to the concurrent limit setting under the running list's lock. Lowering the limit
        // demotes running tasks beyond it, from the leading run of state 1 tasks, on the main
        // thread. Raising it starts waiting tasks until none starts. For example, going from 3 to
        // 1 with states [1, 1, 1, 2] demotes the second and third.
        if (key.equals("download_task_max_count_new")) {
            TaskRunner.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (removedIds) {
                        int oldCount = (Integer) oldValue;
                        final List<DownloadInfo> list = getAllDownloads();
                        count = (Integer) newValue;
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
        // Listeners are told about the change whatever the update returned.
        int deleteRows = getDatabase().update(info);
        if (deleteRows < 1) {
        }
        notifyTasksChanged(new long[] { info.getAid() }, info.getState());
    }

    @Override
    public void onDownloadResumed(DownloadInfo info) {
        // The row is written; progress goes to listeners only while the task is running.
        int rows = getDatabase().update(info);
        if (rows < 1) {
        }
        if (info.getState() == 1) {
            dispatchProgress(info.getAid(), info.getDownloadedSize(), info.getFileSize());
        }
    }

    /**
     * Type 5 tasks fail (4) instead of pausing and free their slot. Others show state 3 at once,
     * then on the main thread are recorded as suspended and pending, and the row is written on
     * TaskRunner before the slot is freed.
     */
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

    /**
     * Runs under the task's lock. A type 1 task with install mode other than 1 or 2 and a verified
     * APK goes straight to 5. Delta tasks are patched here, waiting in 8 when external space is
     * short or failing to 4 when the patch fails. Others are renamed or read for metadata, written
     * as 5, reported, freed and passed on to install; types 0 and 5 then lose their rows.
     */
    @Override
    public void onDownloadFinished(DownloadInfo info) {
        beginTask(info.getAid());
        try {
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
                if (info.getCallback() != null) {
                    info.getCallback().onResult(5, info);
                }
                return;
            }
            if (info.isDeltaUpdate()) {
                if (AzplayStorage.isInExternalStorage(info.getApkPath() + ".tmp")) {
                    long free = DeviceUtils.getFreeSpace();
                    if (free < info.getFileSize()) {
                        // Short on space, the task waits in state 8 until startDeltaPatch is
                        // called.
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
                                    receipt.setInput(MarketApplication.getVersionCode(),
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
                    Logger.logInfo(errorText);
                    info.setErrorType(7);
                    info.setErrorMessage(
                            errorText,
                            NetworkManager.getInstance(context)
                                    .getApnInfo());
                    // The copy keeps the failed address and error for the report, since the reset
                    // below clears them.
                    DownloadInfo copy = info.copy(true);
                    resetDownloadState(info);
                    info.setState(4);
                    int updated = getDatabase()
                            .updateTask(info, true);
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
            if (info.getDownloadType() == 6) {
                // URL tasks take their version, package and title from the APK itself.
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

            Logger.logInfo("onDownloadComplete update state " + info.getAid() + " ,rows "
                    + updated);

            if (info.getDownloadType() == 0) {
                AppManager.getInstance(context).addPackage(info.getPackageName(), false);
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
            if (info.getCallback() != null) {
                info.getCallback().onResult(5, info);
            }

            refreshDownloadState();

            // Theme rows are deleted once done, and the cache entry is dropped too.
            if (info.getDownloadType() == 0) {
                if (getDatabase().deleteBy("aid",
                        info.getAid()) >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    markFinished(info.getAid(), true);
                }
            } else if (info.getDownloadType() == 5) {
                // Plugin rows of the package are deleted and listeners told.
                if (getDatabase().deleteIn("package_name",
                        new Object[] { info.getPackageName() }) >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    markFinished(info.getAid(), true);
                    dispatchTasksRemoved(new long[] { info.getAid() });

                }
            } else {
                AppPreferenceStore appPreferenceStore = AppPreferenceStore
                        .getInstance(context);
                appPreferenceStore.setMarketNewestAppDownloadedTime(System.currentTimeMillis());

                Logger.logInfo("== 记录apk下载完成时间:" + System.currentTimeMillis());

                AppInfo appInfo = new AppInfo();
                appInfo.setAid(info.getAid());
                appInfo.setPackageName(info.getPackageName());
                appInfo.setName(info.getLabel());
                appInfo.setVersionCode(info.getVersionCode());
                appInfo.setIconPath(info.getIconPath());
                appInfo.setDetailUrl(info.getDetailUrl());
                appInfo.setDescription(info.getDescription());
                appInfo.setAppTitle(info.getAppTitle());
            }

            scheduleInstall(info, false);

            if (AppManager.getInstance(context).isCurrentMarketUpdate(info.getAid())) {
                NotificationDispatcher.getInstance(context).cancelMarketUpdate();
                final int versionCode = info.getVersionCode();
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        ReceiptMarketUpdate receipt = new ReceiptMarketUpdate(context);
                        receipt.setInput(MarketApplication.getVersionCode(), versionCode);
                        receipt.send();
                    }
                });
            }

        } finally {
            endTask(info.getAid());
        }
        // Runs after the lock is released, since it may start an install.
        refreshAppInfo(info);
    }

    /**
     * A readable APK gives its version, package and title, with "new" for a missing version name.
     * Otherwise the task is marked invalid, titled after the file, and left without a package.
     * Both cases rename the ".go" file.
     */
    private void fillAppInfoFromApk(DownloadInfo info) {
        String file = info.getApkPath();
        Logger.logInfo("fillAppInfoFromApkFile:" + file);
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
                    info.setAppTitle(FileUtils.getFileNameWithoutExtension(file));
                    info.setVersionName(context.getString(R.string.unknown));
                    info.setPackageName(FormatUtils.EMPTY);
                    info.setInvalid(true);

                    renameGoFile(info);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void refreshAppInfo(final DownloadInfo info) {
        // Non-silent refresh.
        notifyStateChanged(info, false, null);
    }

    private void notifyStateChanged(final DownloadInfo info, boolean silent,
                                    AppIdCallback callback) {
        // Themes and plugins are never installed here. Others are watched and installed when
        // silent or when auto-download or auto-install is on, hidden on failure.
        if (info.getDownloadType() == 0
                || info.getDownloadType() == 5)
            return;
        ApkFiles.getInstance(context).watchApk(info.getApkPath());
        SettingsManager settings = SettingsManager.getInstance(context);
        if (silent || settings.isAutoDownload() || settings.isAutoInstall()) {
            startInstallWithListener(info, false, true, null, callback);
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        DownloadInfo copy = null;
        // Only running tasks change state. Error types 3, 8, 11 and 12 reset with the failure flag
        // and fail; 7 fails, resets fully and turns delta off; 9 clears the path and pauses; 13
        // deletes the task; others fail. Every case frees the slot, calls back with 4, reports,
        // notifies the server and starts the next task.
        if (1 == info.getState()) {
            if (info.getErrorType() == 3
                    || info.getErrorType() == 8
                    || info.getErrorType() == 12
                    || info.getErrorType() == 11) {
                Logger.logInfo("download failed reset download info error type "
                        + info.getErrorType());
                resetDownloadFlags(info, true);
                info.setState(4);
                int updated = getDatabase().updateTask(info, true);
                if (updated >= 1) {
                    CompleteNotifier.getInstance(context).cancel(info.getAid());
                    updateTaskState(info, 4, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            4);
                }
            } else if (info.getErrorType() == 7) {
                // The copy keeps the delta details for the report before they are cleared.
                copy = info.copy(true);
                resetDownloadState(info);
                info.setState(4);
                int updated = getDatabase().updateTask(info, true);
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
                info.setErrorMessage("No storage space, download path is " + info.getApkPath(),
                        NetworkManager.getInstance(context).getApnInfo());
                copy = info.copy(true);
                // The path is cleared and the task paused instead of failed.
                info.setApkPath(null);
                updateTaskState(info, 3, true, false);
                notifyTasksChanged(new long[] { info.getAid() },
                        3);

                int rows = getDatabase().updateTask(info, true);
                if (rows >= 1) {
                    updateTaskState(info, 3, true, true);
                    notifyTasksChanged(new long[] { info.getAid() },
                            3);
                }
            } else if (info.getErrorType() == 13) {
                MarketApplication.getInstance().showToast(R.string.toast_download_not_support_type,
                        1);
                updateDownloadFlag(info, false);
                int rows = getDatabase().deleteBy(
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
        if (info.getCallback() != null) {
            info.getCallback().onResult(4, info);
        }
        scheduleDownload(copy != null ? copy : info, false);
        Codec.getInstance(context).send(1,
                new Object[0]);
        refreshDownloadState();
    }

    /**
     * Reads every row newest access first and marks them with source type 3. The returned list is
     * shared between calls.
     */
    public List<DownloadInfo> getRecentDownloads() {
        downloadList.clear();
        List<DownloadInfo> storedInfos = DownloadDatabase.getInstance(context).query(
                null, null, null, "last_access_time DESC");
        for (DownloadInfo info : storedInfos) {
            info.setSourceType(3);
        }
        downloadList.addAll(storedInfos);
        return downloadList;
    }

    /**
     * Hidden silent tasks are removed entirely; others move to 6. Silent records of the package
     * are dropped. The APK is deleted when it lies in the cache directory or auto-delete is on,
     * and a toast names the app only for non-cache, non-silent files.
     */
    public void onInstallComplete(DownloadInfo info) {
        if (info == null) return;

        DownloadInfo cached = getDownloadInfo(info.getAid());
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
            Logger.logInfo("onInstallComplete update state  STATE_INSTALLED "
                    + info.getAid() + " ,rows " + updated);

            if (updated >= 1) {
                updateTaskState(info, 6, true, true);
                notifyTasksChanged(new long[] { info.getAid() },
                        6);
            }
        }
        SilentDownloadManager.getInstance(context).deleteByPackage(
                info.getPackageName());
        boolean inCache = AzplayStorage.isInCacheDirectory(context, info.getApkPath());
        if (inCache || (SettingsManager.getInstance(context).isAutoDelete())) {
            if (deleteApkFile(info.getApkPath())) {
                ApkFiles.getInstance(context).unwatchApk(info.getApkPath());
                if (!inCache) {
                    if (info.isSilent()) {
                        return;
                    }
                    MarketBaseActivity mba = MarketBaseActivity.getTopActivity();
                    if (mba != null) {
                        String appTitle = info.getAppTitle();
                        mba.showToast(
                                mba.getString(R.string.setting_auto_delete_toast, new Object[] {
                                    appTitle
                                }), 0);
                    } else {
                        mba = MarketBaseActivity.getBottomActivity();
                        if (mba != null) {
                            String appTitle = info.getAppTitle();
                            mba.showToast(
                                    mba.getString(R.string.setting_auto_delete_toast,
                                            new Object[] {
                                                appTitle
                                            }), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks a task downloaded without stamping its update time and tells listeners with code 6.
     */
    public void markCompleted(long aid) {
        DownloadInfo info = (DownloadInfo) getDatabase().queryFirst(
                "aid=" + aid);
        if (info == null) {
            return;
        }
        DownloadInfo cached = getDownloadInfo(info.getAid());
        if (cached != null) {
            updateStateInner(cached, 5, true, false, false);
            int updated = getDatabase().updateColumns("aid=" + aid,
                    new String[] { "download_state" },
                    new Object[] { 5 });
            if (updated > 0) {
                updateStateInner(cached, 5, true, true, false);
                dispatchTaskEvents(new long[] { cached.getAid() },
                        5, 6);
            }
        }
    }






    private List<AppInfo> appCache = new ArrayList<AppInfo>();

    public void removeByPackage(String packageName) {
        // Single quotes are doubled so the name stays inside the SQL string.
        List<DownloadInfo> temp = getDatabase().query("package_name='" + String.valueOf(packageName).replace("'", "''") + "'", null, null, null);
        if (temp != null && temp.size() > 0) {
            for (DownloadInfo tmp : temp) {
                DownloadInfo dinfo = getDownloadInfo(tmp.getId());

                // Delta tasks not in states 6 or 9 lose their address and progress. Those not
                // downloaded fail with a toast; downloaded ones are rewritten.
                if (dinfo != null && dinfo.isDeltaUpdate() && dinfo.getTaskState() != 6 && dinfo.getTaskState() != 9) {
                    resetDownloadState(dinfo);

                    if (dinfo.getTaskState() != 5) {
                        dinfo.setState(4);
                        int rows = getDatabase().updateTask(dinfo, true);
                        Logger.logInfo(">>>> onRemoveFromDownload rows:" + rows + " " + "dInfo.getAid():" + dinfo.getId());
                        if (rows >= 1) {
                            CompleteNotifier.getInstance(context).remove(dinfo.getId());
                            updateTaskState(dinfo, 4, true, true);
                            notifyTasksChanged(new long[]{dinfo.getId()}, 4);

                        }
                        MarketBaseActivity.sendEvent(R.string.toast_delta_patch_failed,Toast.LENGTH_LONG);
                    } else {
                        getDatabase().updateTask(dinfo, false);
                    }
                } else if (dinfo != null && dinfo.getTaskState() == 6) {
                    updateTaskState(dinfo, 5, true, true);
                    notifyTasksChanged(new long[]{dinfo.getId()}, 5);
                }
            }
        }
    }

    /**
     * Keeps running and waiting tasks. If any has its APK outside the cache directory, a toast is
     * shown and all of them are paused without starting others.
     */
    @Override
    public void onSdCardStateChanged() {
        List<DownloadInfo> list = getAllDownloads();

        if (list != null && list.size() != 0) {
            boolean sdcardNotAvailable = false;
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo dinfo = list.get(i);
                if (dinfo != null) {
                    if (dinfo.getTaskState() != 1
                            && dinfo.getTaskState() != 2) {
                        list.remove(dinfo);
                        i--;
                    } else {
                        String path = dinfo.getApkPath();
                        if (!sdcardNotAvailable) {
                            sdcardNotAvailable = !AzplayStorage.isInCacheDirectory(context, path);
                        }
                    }
                }
            }
            if (sdcardNotAvailable) {
                MarketBaseActivity.sendEvent(R.string.toast_no_sdcard,Toast.LENGTH_SHORT);
                pauseTasks(list, false,null);
            }
        }
    }

    /**
     * Reports a finished download with action code 1. Status 6 or 7 tasks use the third-party
     * reports. Others send the file's MD5 and whether it matches the expected value, computed only
     * when the file exists.
     */
    public void scheduleInstall(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        || info.getStatus() == 7){
                    PostThirdpartDownloadInfo state = new PostThirdpartDownloadInfo(context);
                    state.setPath(info.getUrl());
                    state.setInput((Object) info.getTag());
                    state.setInput(new Object[] { info }).send();
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput((Object) info.getTag());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(1),
                            }).send();
                }else{
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context);
                String md5=null;
                boolean match=false;
                state.setPath(info.getUrl());
                try{
                    File apk=new File(info.getApkPath());
                    if(apk.exists()){
                        md5=FileHashUtils.getFileMd5(apk);
                        if(md5!=null)
                            match=md5.equals(info.getMd5());
                        Logger.logInfo("downloaded apk Md5 "+md5+",TargetMD5 "+info.getMd5());
                    }}catch(Throwable e){
                        Logger.logError(e);
                    }
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(1),
                        Integer.valueOf(1),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        md5,
                        match,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });

    }

    /**
     * Same report with action code 2, computing the MD5 without first checking the file.
     */
    public void scheduleVerify(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                || info.getStatus() == 7){

                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(2),
                            }).send();

                }else{
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                String md5=null;
                boolean match=false;
                PostDownloadState state = new PostDownloadState(context);
                state.setPath(info.getUrl());
                try{
                    File apk=new File(info.getApkPath());
                    md5=FileHashUtils.getFileMd5(apk);
                    if(md5!=null)
                        match=md5.equals(info.getMd5());
                    }catch(Throwable e){
                        Logger.error(e);
                        match=false;
                    }
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(2),
                        Integer.valueOf(1),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        md5,
                        match,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });

    }

    /**
     * Reports a download event with action code 0 and no MD5.
     */
    public void scheduleDownload(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                  || info.getStatus() == 7){
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context,info.getSource(),0);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(0),
                            }).send();
                }else {
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),0);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(0),
                        Integer.valueOf(1),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Reports a pause with action code 3 and the given error code.
     */
    public void schedulePause(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7 ){
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context,info.getSource(),3);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(3),
                            }).send();
                }else {
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),3);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(3),
                        Integer.valueOf(errorCode),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Reports a delete with action code 4.
     */
    public void scheduleDelete(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context,info.getSource(),4);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(4),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),4);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(4),
                        Integer.valueOf(0),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Reports with action code 7 and the given error code.
     */
    public void scheduleCancel(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context,info.getSource(),7);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(7),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),7);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(7),
                        Integer.valueOf(errorCode),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Reports with action code 5 and the given error code.
     */
    public void scheduleRetry(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context,info.getSource(),5);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(5),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),5);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(5),
                        Integer.valueOf(errorCode),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Reports with action code 6 and the given error code.
     */
    public void scheduleResume(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState stateRequest = new ThirdPartDownloadState(context,info.getSource(),6);
                    stateRequest.setPath(info.getUrl());
                    stateRequest.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(6),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),6);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getDestIp(),
                        Integer.valueOf(6),
                        Integer.valueOf(errorCode),
                        info.getErrorReasons(),
                        info.getConnectionInfo(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getDownloadUrl(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        null,
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Orders tasks by state 1, 2, 3, 4, 5, then by sortIndex within a state. A task in state 6 on
     * the left always sorts after. Other states sort after states 1 to 5 and before state 6. For
     * example, lhs 2 vs rhs 3 gives -1, and lhs 3 vs rhs 2 gives 1.
     */
    static class DownloadInfoComparator implements Comparator<DownloadInfo> {

        /**
         * Private, so only this class makes comparators.
         */
        private DownloadInfoComparator() {
        }

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            return compareTasks(lhs, rhs);
        }

        public int compareTasks(DownloadInfo lhs, DownloadInfo rhs) {

            int r = -1;
            if (lhs.getTaskState() == rhs.getTaskState()) {
                // The sort indices are subtracted as ints, so only differences that fit in an int
                // keep their sign.
                r = lhs.getSortIndex() - rhs.getSortIndex();
            } else if (lhs.getTaskState() == 1) {
                r = -1;
            } else if (lhs.getTaskState() == 2) {
                if (rhs.getTaskState() == 1) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 3) {
                if (rhs.getTaskState() == 1
                        || rhs.getTaskState() == 2) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 4) {
                if (rhs.getTaskState() == 1
                        || rhs.getTaskState() == 2
                        || rhs.getTaskState() == 3) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 5) {
                if (rhs.getTaskState() == 1
                        || rhs.getTaskState() == 2
                        || rhs.getTaskState() == 3
                        || rhs.getTaskState() == 4) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 6) {
                r = 1;
            } else if (rhs.getTaskState() == 1
                    || rhs.getTaskState() == 2
                    || rhs.getTaskState() == 3
                    || rhs.getTaskState() == 4 || rhs.getTaskState() == 5
                    || rhs.getTaskState() == 6) {
                // An unlisted state on the left sorts before state 6 and after states 1 to 5.
                r = rhs.getTaskState() == 6 ? -1 : 1;
            } else {
                // Two unlisted states compare by sort index.
                r = lhs.getSortIndex() - rhs.getSortIndex();
            }
            return r;
        }

    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void addTaskListener(BatchListener listener) {
        synchronized (batchListeners) {
            if (listener != null && !batchListeners.contains(listener)) {
                batchListeners.add(listener);
            }
        }
    }

    public void removeTaskListener(BatchListener listener) {
        synchronized (batchListeners) {
            batchListeners.remove(listener);
        }
    }

    private void notifyTaskChanged(DownloadInfo info) {
        // Sends one changed task to batch listeners.
        dispatchInfoChanged(info, false);
    }

    /**
     * The list is copied under its lock and the copy is called outside it.
     */
    private void dispatchInfoChanged(DownloadInfo info, boolean batch) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onInfoChanged(info);
            }
            list.clear();
    }

    private void notifyTasksChanged(long[] ids, int result) {
        // State batch with code -1.
        dispatchTaskEvents(ids, result, -1);
    }

    /**
     * After the listeners, states 5 and 3 take the ids out of idSet and states 1 and 2 put them
     * in. Other states leave the count unchanged; for example, a batch in state 4 sends no count.
     */
    private void dispatchTaskEvents(long[] ids, int state, int code) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onIdsStateChanged(ids, state, code);
            }
            list.clear();

        if (state == 5 | state == 3) {
            for(long id:ids){
                idSet.remove(id);
            }
            notifyCountChanged(idSet.size(),null,true);
        } else {
            if (state == 1 | state == 2) {
                for (long id : ids) {
                    idSet.add(id);
                }
                notifyCountChanged(idSet.size(),null,true);
            }
        }
    }

    /**
     * Progress for one task, sent through the copied list.
     */
    private void dispatchProgress(long id, long downloaded, long total) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onProgress(id, downloaded, total);
            }
            list.clear();
    }

    /** Tells the batch listeners that the tasks of these ids changed. */
    private void notifyIdsChanged(long[] ids) {
        // Called by pauseTasks with every paused id.
        List<BatchListener> list = new LinkedList<BatchListener>();
        synchronized (batchListeners) {
            list.addAll(batchListeners);
        }
        for (BatchListener l : list) {
            l.onIdsChanged(ids);
        }
    }

    /**
     * Listeners are told, then the ids leave idSet and the new count is sent.
     */
    private void dispatchTasksRemoved(long[] ids) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onIdsChanged(ids);
            }
            list.clear();

            for (long id : ids) {
                idSet.remove(id);
            }
            notifyCountChanged(idSet.size(),null,true);
    }

    /**
     * A new listener gets the current count at once, as do the others.
     */
    public void addCountListener(DownloadStateListener listener) {
        synchronized (downloadStateListeners) {
            if (listener != null && !downloadStateListeners.contains(listener)) {
                downloadStateListeners.add(listener);
            }
        }
        notifyCountChanged(idSet.size(),null,true);
    }

    public void removeCountListener(DownloadStateListener listener) {
        synchronized (downloadStateListeners) {
            downloadStateListeners.remove(listener);
        }
    }

    /**
     * Listeners are called while their lock is held. Per-id detail is built only when logging is
     * enabled, and a copy of idSet is taken so changes from other threads do not break the loop.
     */
    private void notifyCountChanged(int count,DownloadInfo info,boolean agree) {
        synchronized (downloadStateListeners) {
            Logger.logInfo("notifyDownloadableTaskCountChanged count:" + count+" newDownload:"+info+" isInit:"+agree);
            if (Logger.isEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("notifyDownloadableTaskCountChanged details:");
                for (Long tid : new ArrayList<Long>(idSet)) {
                    sb.append(" id =").append(tid).append(",info= ").append(getDownloadInfo(tid)).append("\n");
                }
                Logger.log(sb.toString());
            }
            for (DownloadStateListener l : downloadStateListeners) {
                l.onStateChanged(count,info,agree);
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void addStateListener(TaskEventListener listener) {
        synchronized (stateListeners) {
            if (listener != null && !stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    public void removeStateListener(TaskEventListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    private void notifyStateAdded(long id) {
        synchronized (stateListeners) {
            for (TaskEventListener l : stateListeners) {
                l.onDownloadComplete(id);
            }
        }
    }

    private void notifyStateChanged(long id, boolean b) {
        synchronized (stateListeners) {
            for (TaskEventListener l : stateListeners) {
                l.onDownloadUpdated(id, b);
            }
        }
    }

    private void notifyStateRemoved(long id) {
        synchronized (stateListeners) {
            for (TaskEventListener l : stateListeners) {
                l.onPauseCleared(id);
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void addChangeListener(CompleteListener listener) {
        synchronized (cancelListeners) {
            if (listener != null && !cancelListeners.contains(listener)) {
                cancelListeners.add(listener);
            }
        }
    }

    public void removeChangeListener(CompleteListener listener) {
        synchronized (cancelListeners) {
            cancelListeners.remove(listener);
        }
    }

    /**
     * Synchronized on the instance as well as on the list.
     */
    public synchronized void notifyChangeListeners(long id) {
        synchronized (cancelListeners) {
            for (CompleteListener l : cancelListeners) {
                l.onRemoved(id);
            }
        }
    }

    /**
     * Works on a copy of the task. The market's own package is confirmed, inserted and marked 5.
     * Silent updates are added only when not cached, keeping their copied state. Others are added
     * as 5 when an update of the same version exists; otherwise pending tasks become silent and
     * update the package's row or are inserted.
     */
    public synchronized void markDownloaded(DownloadInfo tempInfo) {
        Logger.logInfo("updateUpdateInfoStateToDownloaded tempInfo：" + tempInfo);
        if (tempInfo != null) {
            try {
                DownloadInfo tmp = tempInfo.copy(true);
                if (tmp.getPackageName().equals(context.getPackageName())) {
                    tmp.setReady(true);
                    scheduleDownloadTask(tmp, false, true);
                    long rc = getDatabase().insert(tmp);

                    if (rc >= 1) {
                        this.updateTaskState(tmp, 5, true, true);
                        notifyTasksChanged(new long[] { tmp.getId() }, 5);
                    }
                } else {
                    if (tmp.isSilentUpdate()) {
                        DownloadInfo exists = getDownloadInfo(tmp.getId());
                        if (exists == null) {
                            tmp.setReady(true);
                            scheduleDownloadTask(tmp, false, false);
                            long rc = getDatabase().insert(tmp);
                            if (rc >= 1l) {
                                scheduleDownloadTask(tmp, false, true);
                            }

                        } else {
                            Logger.logInfo(" when silent to downloaded,  the task exists! ");

                        }
                    } else {
                    	AppUpdateInfo info = AppManager.getInstance(context).getUpdateInfo(tmp.getPackageOrId());
                        if (info != null && info.getVersionCode() == tmp.getVersionCode()) {
                            DownloadInfo exists = this.getDownloadInfo(info.getAppId());
                            if (exists == null) {
                                tmp.setReady(true);
                                scheduleDownloadTask(tmp, false, false);
                                long rc = getDatabase().insert(tmp);
                                if (rc >= 1) {
                                    scheduleDownloadTask(tmp, false, true);
                                    updateTaskState(tmp, 5, true, true);
                                    notifyTasksChanged(new long[] { tmp.getId() }, 5);
                                }
                            }
                        } else {
                            if (tmp.isPending()) {
                                DownloadInfo exists = (DownloadInfo) getDatabase().queryFirst("package_name='" + String.valueOf(tmp.getPackageName()).replace("'", "''") + "'" + " and version_code=" + tmp.getVersionCode());
                                tmp.setReady(true);
                                tmp.setSilent(true);
                                if (exists != null) {
                                    tmp.setPersisted(true);
                                    scheduleDownloadTask(tmp, false, true);
                                    int row = getDatabase().update(tmp, "package_name='" + String.valueOf(tmp.getPackageName()).replace("'", "''") + "'");
                                    if (row > 0) {
                                        updateTaskState(tmp, 5, true, true);
                                        notifyTasksChanged(new long[] { tmp.getId() }, 5);
                                    }
                                } else {
                                    scheduleDownloadTask(tmp, false, true);
                                    long rc = getDatabase().insert(tmp);
                                    if (rc >= 1l) {
                                        updateTaskState(tmp, 5, true, true);
                                        notifyTasksChanged(new long[] { tmp.getId() }, 5);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Sends the request on the calling thread and replaces the cached list with its output.
     */
    public void refreshUpdateList(){
        appCache.clear();
        List<AppInfo> list = new ArrayList<AppInfo>();
        DownloadRecommendRequest2 req = new DownloadRecommendRequest2(context);
        req.setInput(0, 20);
        req.setOutput(list);
        req.send();
        appCache.addAll(list);
    }



    public void setUpdateList(List<AppInfo> list) {
        // Replaces the contents; the caller's list itself is not kept.
        appCache.clear();
        appCache.addAll(list);
    }

    /** Recommended apps by package name, offered once that package is installed. */
    public Map<String, List<AppInfo>> getRecommendApps() {
        // The live map, not a copy.
        return recommendApps;
    }

    public List<AppInfo> getUpdateList() {
        // The live list, not a copy.
        return appCache;
    }

    /**
     * Scanner callbacks need no action here.
     */
    @Override
    public void onScanStateChanged(boolean forced) {

    }

    @Override
    public void onScanningChanged(boolean canceled) {

    }

    @Override
    public void onApkListUpdated(
            List<BaseItemList<LocalApkInfo>> appList) {

    }

    @Override
    public void onScanPath(int progress, String tmp) {
    }

    @Override
    public void onApkListLoaded(
            List<BaseItemList<LocalApkInfo>> newList) {

    }

    public void onApksRemoved(List<LocalApkInfo> array) {

    }

    @Override
    public void onUnmounted() {
    }

}
