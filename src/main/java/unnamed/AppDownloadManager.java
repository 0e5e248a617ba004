package unnamed;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.util.LongSparseArray;
import android.widget.Toast;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.AnzhiAutoInstallTipDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.azyx.play.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class AppDownloadManager implements ApkFiles.ConnectivityListener, DownloadEngine.DownloadListener2,
        SettingsManager.AppStateListener {

    public static interface DownloadIdListener {
        void onDownloadId(long id);
    }

    public interface DownloadStateListener {
        void onStateChanged(int updateState, DownloadInfo downloadInfo, boolean z);
    }

    public static interface CompleteListener {
        void onRemoved(long id);
    }

    public static interface BatchListener {
        void onProgress(long id, long downloaded, long total);
        void onInfoChanged(DownloadInfo downloadInfo);
        void onIdsChanged(long[] ids);
        void onIdsStateChanged(long[] ids, int updateState, int state);
    }

    public static interface AppIdCallback {
        void onCallback(long id);
    }

    public static interface TaskEventListener {
        void onDownloadComplete(long id);
        void onDownloadUpdated(long id, boolean z);
        void onCancel2(long id);
    }

    public static interface Action {
        void execute();
    }

    private Context context;
    private static AppDownloadManager instance = null;

    private List<DownloadInfo> downloadInfos = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByPackage = null;
    private Set<DownloadInfo> downloadSet = null;
    private Set<DownloadInfo> pendingUpdateSet = null;
    private Set<DownloadInfo> downloadSet2 = null;

    private Object lock = new Object();
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    private AtomicBoolean busy = new AtomicBoolean(false);

    private Boolean autoDownload;
    private List<DownloadInfo> downloadList;
    private List<BatchListener> batchListeners;
    private List<TaskEventListener> stateListeners;
    private List<DownloadStateListener> stateListeners2;
    private List<Long> removedIds;
    private List<Long> finishedIds;
    private List<Long> ids;
    private List<CompleteListener> cancelListeners;
    private int count;
    private LongSparseArray<ReentrantLock> idLocks = new LongSparseArray<ReentrantLock>();
    private boolean firstRun = true;
    private List<Long> pendingIds = new Vector<Long>();
    private Set<Long> idSet = new HashSet<Long>();
    private List<AppInfo> waitingApps = new ArrayList<AppInfo>();
    private Set<DownloadIdListener> listeners = new HashSet<DownloadIdListener>();
    private Set<String> packageNames = new HashSet<String>();
    private List<AppInfo> pendingApps = new ArrayList<AppInfo>();
    // Upper bound for ids of entries that were not assigned a regular id
    private long noId = -9223372032559808513L;
    private List<Action> actions = new ArrayList<Action>();

    private AppDownloadManager(Context context) {
        this.context = context;
        this.autoDownload = false;
        this.downloadInfos = new Vector<DownloadInfo>(4);
        this.downloadsById = new Hashtable<Long, DownloadInfo>(4);
        this.downloadsByPackage = new Hashtable<String, DownloadInfo>(4);
        this.downloadSet = new HashSet<DownloadInfo>(4);
        this.pendingUpdateSet = new HashSet<DownloadInfo>(4);
        this.downloadSet2 = new HashSet<DownloadInfo>(4);
        this.downloadList = new LinkedList<DownloadInfo>();
        this.batchListeners = new LinkedList<BatchListener>();
        this.stateListeners = new LinkedList<TaskEventListener>();
        this.stateListeners2 = new LinkedList<DownloadStateListener>();
        this.removedIds = new ArrayList<Long>(4);
        this.finishedIds = new ArrayList<Long>();
        this.ids = new ArrayList<Long>();
        this.cancelListeners = new ArrayList<CompleteListener>();

        SettingsManager settings = SettingsManager.getInstance(context);
        // Values above 3 are clamped and written back, so settings never keeps a larger limit.
        // Values of 3 or less are used unchanged.
        count = settings.getConcurrentLimit();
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
     * Synchronized so only one instance is created. The Context from the first call is the one
     * kept.
     */
    public static synchronized AppDownloadManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppDownloadManager(ctx);
        }
        return instance;
    }

    public void lockId(long id) {
        ReentrantLock lock;
        synchronized (idLocks) {
            lock = idLocks.get(id);
            if (lock == null) {
                lock = new ReentrantLock();
                idLocks.put(id, lock);
            }
        }
        // The lock is taken outside the idLocks monitor, so a thread waiting on one id does not
        // stop others from reaching their own id locks. Locks are created on first use and never
        // removed. The lock is reentrant, so each lockId needs a matching unlockId on the same
        // thread.
        lock.lock();
    }

    public void unlockId(long id) {
        ReentrantLock lock;
        synchronized (idLocks) {
            lock = idLocks.get(id);
        }

        if (lock != null) {
            try {
                // Unlocking from a thread that does not hold the lock throws
                // IllegalMonitorStateException. It is logged and swallowed. An id that was never
                // locked has no lock and is ignored.
                lock.unlock();
            } catch (IllegalMonitorStateException ime) {
                FileLogger.logError(ime);
            }
        }
    }

    public void unlockIds(long[] ids) {
        ReentrantLock lock;
        // Each id is released independently, so one failed unlock does not stop the remaining ids
        // from being released.
        for (long id : ids) {
            synchronized (idLocks) {
                lock = idLocks.get(id);
            }

            if (lock != null) {
                try {
                    lock.unlock();
                } catch (IllegalMonitorStateException ime) {
                    FileLogger.logError(ime);
                }
            }
        }
    }

    public boolean beginCheck() {
        // Only the caller that switches the flag from false to true gets true. Concurrent callers
        // get false until endCheck runs.
        return !checkRunning.getAndSet(true);
    }

    public boolean endCheck() {
        // Returns whether a check was marked running before it was cleared.
        return checkRunning.getAndSet(false);
    }

    private void loadCache(boolean forceRefresh) {
        synchronized (lock) {
            // autoDownload doubles as the "cache loaded" flag. It is set only after a full load,
            // so an exception during loading leaves the cache unloaded and the next call tries
            // again.
            if (!autoDownload || forceRefresh) {
                FileLogger.logInfo("initDownloadsCache");
                resetCache();
                DownloadDatabase db = getDatabase();
                db.loadAll(downloadInfos, downloadsById, downloadsByPackage);
                SilentDownloadManager.getInstance(context).loadCache(forceRefresh);

                long minId = 0;
                for (int i = 0; i < downloadInfos.size(); i++) {
                    DownloadInfo downloadInfo = downloadInfos.get(i);

                    if (downloadInfo != null) {
                        FileLogger.logInfo("ADD| "
                                + downloadInfo.getId()
                                + ", "
                                + downloadInfo.getPackageName()
                                + "["
                                + downloadInfo.getVersionCode()
                                + "], "
                                + downloadInfo.getState());

                        // Entries counted as active: every state 1 entry, and state 2 entries only
                        // when their type is neither 0 nor 5.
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

                // Ids start at 0 here, so only negative loaded ids can lower noId. Taking the
                // minimum keeps noId at or below the smallest loaded id. A loaded id such as -10
                // is above the constant and leaves noId unchanged.
                noId = Math.min(-9223372032559808513L, minId);

                autoDownload = true;
                notifyCountChanged(idSet.size(), null, true);
            }
        }
    }

    public int getActiveDownloadCount() {
        return idSet == null ? 0 : idSet.size();
    }

    private void resetCache() {
        autoDownload = false;
        downloadInfos.clear();
        downloadsById.clear();
        downloadSet.clear();
        pendingUpdateSet.clear();
        downloadSet2.clear();
        idSet.clear();
    }

    /**
     * The three sets mark entries with a change that is still pending: downloadSet holds
     * pre-inserted entries, pendingUpdateSet pre-updated ones and downloadSet2 pre-deleted ones.
     * An entry counts as synced only when it is in none of them.
     */
    private boolean isSynced(DownloadInfo info) {
        return !downloadSet.contains(info)
                && !pendingUpdateSet.contains(info)
                && !downloadSet2.contains(info);
    }

    private DownloadDatabase getDatabase() {
        return DownloadDatabase.getInstance(context);
    }

    private HideDownloadDao getHideDao() {
        return HideDownloadDao.getInstance(context);
    }

    /**
     * String.valueOf turns a null argument into the text "null", which sqlEscapeString then wraps
     * in single quotes. A null package name therefore matches rows whose value is the literal word
     * null, never SQL NULL. Embedded quotes are doubled, so the value cannot end the literal
     * early.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public DownloadInfo findForUpdate(MarketUpdateInfo updateInfo) {
        DownloadInfo hideInfo = (DownloadInfo) getHideDao().queryOne(
                "package_name=" + sqlLiteral(updateInfo.getPackageName()));
        // The hidden entry wins only when its version code matches and its APK is already
        // downloaded. Otherwise the cached entry for the update's download id is used.
        if (hideInfo == null || hideInfo.getVersionCode() != updateInfo.getVersionCode()
                || !isApkDownloaded(hideInfo)) {
            return getDownloadInfo(updateInfo.getDownloadId());
        } else {
            return hideInfo;
        }
    }

    private boolean removeTaskCache(final DownloadInfo info, boolean toNotify) {
        if (info.getType() != 0 && info.getType() != 5) {
            // The id is removed and then re-added only for state 1 or 2, so the active count
            // follows the entry's current state. Types 0 and 5 are never counted.
            idSet.remove(info.getId());
            int state = info.getState();
            if (state == 1 || state == 2) {
                idSet.add(info.getId());
            }

            // The entry is passed along only when toNotify is false and the entry is not silent;
            // otherwise null is passed.
            notifyCountChanged(idSet.size(), !toNotify && !info.isSilent() ? info : null, false);
        }
        // This is a pre-insert with addSync false, so it returns false when the id is already
        // cached.
        return addToCache(info, true, false);
    }

    private boolean addToCache(final DownloadInfo info, boolean addToList, boolean addSync) {
        boolean result = true;
        if (info == null) {
            FileLogger.logInfo("DownloadInfo to add cannot be null!");
            result = false;
        } else {
            DownloadInfo queuedInfo;
            synchronized (lock) {
                queuedInfo = downloadsById.get(info.getId());
                if (addSync) {
                    // With addSync, an existing entry is updated in place so references held
                    // elsewhere see the new values. An id not yet cached falls through and is
                    // inserted like a new entry.
                    if (queuedInfo != null) { // Update existing entry
                        queuedInfo.copyFrom(info);
                        downloadSet.remove(queuedInfo);
                        pendingUpdateSet.remove(queuedInfo);
                        downloadSet2.remove(queuedInfo);
                    }
                } else {
                    // Without addSync, a duplicate id is refused and the cache is left untouched.
                    // The return happens inside the synchronized block, which still releases the
                    // monitor.
                    if (queuedInfo != null) {
                        FileLogger.logInfo("DownloadInfo to add already in cache!");
                        return false;
                    } else { // Insert new entry
                        pendingUpdateSet.remove(queuedInfo);
                        downloadSet2.remove(queuedInfo);
                        downloadSet.add(info);
                    }
                }

                if (addToList && !firstRun) {
                    if (queuedInfo == null) {
                        // binarySearch needs downloadInfos to be sorted by DownloadInfoComparator
                        // already. A miss returns -(insertion point) - 1, so -3 means insert at 2.
                        // A hit inserts right after the equal element found.
                        int index = Collections.binarySearch(downloadInfos, info,
                                new DownloadInfoComparator());
                        if (index < 0) {
                            downloadInfos.add(-index - 1, info);
                        } else {
                            downloadInfos.add(index + 1, info);
                        }

                        downloadsById.put(info.getId(), info);
                        // Only type 6 entries with a third id are indexed by third id. All other
                        // entries are reachable only by id.
                        if (info.getThirdId() != null
                                && info.getType() == 6) {
                            downloadsByPackage.put(info.getThirdId(), info);
                        }
                        queuedInfo = info;
                    }
                } else {
                    if (queuedInfo == null) {
                        // Outside the sorted path, new entries are put at the head of the list
                        // instead of at their sorted position.
                        downloadInfos.add(0, info);
                        downloadsById.put(info.getId(), info);
                        if (info.getThirdId() != null
                                && info.getType() == 6) {
                            downloadsByPackage.put(info.getThirdId(), info);
                        }
                        queuedInfo = info;
                    }
                }

                if (info.getCreateTime() == 0) {
                    info.setCreateTime(System.currentTimeMillis());
                }

                if (addSync) {
                    FileLogger
                            .logInfo("Cache data inserted, aId=" + queuedInfo.getId() + " appId="
                                    + queuedInfo.getAppId() + ", packageName="
                                    + queuedInfo.getPackageName() + ", state="
                                    + queuedInfo.getState());
                } else {
                    FileLogger.logInfo("Cache data pre-inserted, aId=" + queuedInfo.getId()
                            + " appId=" + queuedInfo.getAppId() + ", packageName="
                            + queuedInfo.getPackageName() + ", state=" + queuedInfo.getState());
                }
                result = true;
            }
        }
        return result;
    }

    public boolean deleteFromCacheById(long id, boolean deleteSync) {
        DownloadInfo info = downloadsById.get(id);
        // Returns false when the id is not cached.
        if (info == null) {
            FileLogger.logInfo("DownloadInfo not found in cache!");
            return false;
        }

        return deleteCacheEntry(info, deleteSync);
    }

    private boolean deleteCacheEntry(DownloadInfo info, boolean deleteSync) {
        boolean result = false;
        if (info == null) {
            FileLogger.logInfo("DownloadInfo to delete cannot be null!");
        } else {
            synchronized (lock) {
                if (deleteSync) {
                    downloadSet.remove(info);
                    pendingUpdateSet.remove(info);
                    downloadSet2.remove(info);
                    downloadInfos.remove(info);
                    downloadsById.remove(info.getId());
                    if (info.getThirdId() != null
                            && info.getType() == 6) {
                        downloadsByPackage.remove(info.getThirdId());
                    }
                    FileLogger.logInfo("Cache data deleted, appId=" + info.getId()
                            + ", packageName=" + info.getPackageName() + ", state="
                            + info.getState());
                } else {
                    // A synced entry is only marked pre-deleted. It leaves the list but stays in
                    // downloadsById, so id lookups still find it until the sync delete.
                    if (isSynced(info)) {
                        downloadSet.remove(info);
                        pendingUpdateSet.remove(info);
                        downloadSet2.add(info);
                        FileLogger.logInfo("ok " + downloadInfos.remove(info));
                        FileLogger.logInfo("Cache data pre-deleted, appId=" + info.getId()
                                + ", packageName=" + info.getPackageName() + ", state="
                                + info.getState());
                    } else {
                        // With a pending change, the entry is dropped from the list, both maps and
                        // downloadSet, yet the method returns false. Any pendingUpdateSet or
                        // downloadSet2 mark is left in place.
                        FileLogger.logInfo("Cannot delete a downloadInfo that is still not synchronized.");
                        downloadInfos.remove(info);
                        downloadsById.remove(info.getId());
                        if (info.getThirdId() != null
                                && info.getType() == 6) {
                            downloadsByPackage.remove(info.getThirdId());
                        }
                        downloadSet.remove(info);
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    private boolean updateState(DownloadInfo info, int newState, boolean addSync,
            boolean updateSync) {
        return updateStateInner(info, newState, addSync, updateSync, true);
    }

    /**
     * Shared body of updateState. checkResume controls whether the update time is refreshed.
     */
    private boolean updateStateInner(DownloadInfo info, int newState, boolean addSync,
            boolean updateSync, boolean checkResume) {
        boolean res = false;
        if (info == null) {
            FileLogger.logInfo("DownloadInfo to update cannot be null!");
        } else {
            synchronized (lock) {
                if (updateSync) {
                    downloadSet.remove(info);
                    pendingUpdateSet.remove(info);
                    downloadSet2.remove(info);
                } else {
                    // Only a synced entry can be pre-updated. With a change still pending, the
                    // method returns false and the state is left unchanged.
                    if (isSynced(info)) {
                        downloadSet.remove(info);
                        downloadSet2.remove(info);
                        pendingUpdateSet.add(info);
                    } else { // There are still pending updates
                        FileLogger
                                .logInfo("Cannot update a downloadInfo that is still not synchronized.");
                        return res;
                    }
                }

                if (addSync && info.getState() != newState && !firstRun) {
                    info.setState(newState);

                    // The entry is removed before the search because binarySearch needs a sorted
                    // list without it. Re-inserting keeps the list ordered after the state change.
                    downloadInfos.remove(info);
                    int index = Collections.binarySearch(downloadInfos, info,
                            new DownloadInfoComparator());
                    if (index < 0) {
                        downloadInfos.add(-index - 1, info);
                    } else {
                        downloadInfos.add(index + 1, info);
                    }
                } else {
                    // The retry count is cleared based on the old state, before it is overwritten.
                    if (info.getRetryCount() > 0
                            && (info.getState() == 1 || info.getState() == 2)) {
                        info.setRetryCount(0);
                    }

                    info.setState(newState);
                }

                // The update time is stamped unless the new state is 6.
                if (checkResume && info.getState() != 6) {
                    info.setUpdateTime(System.currentTimeMillis());
                }

                if (updateSync) {
                    FileLogger.logInfo("Cache data updated, appId=" + info.getId()
                            + ", packageName=" + info.getPackageName() + ", state="
                            + info.getState());
                    long prevBytes = info.getDownloaded();

                    // State 3 restores the progress base. Other states reset the count to 0, but
                    // only while the network is not disabled. The database write happens only when
                    // the value actually changed.
                    if (newState == 3) {
                        info.setDownloaded(info.getProgressBase());
                    } else if (!MarketApplication.isNetworkDisabled()) {
                        info.setDownloaded(0);
                    }
                    // 强制更新最新进度字节
                    if (prevBytes != info.getDownloaded()) {
                        getDatabase().recordBytes("uicurrbytes",
                                info.getDownloaded(), "aid= " + info.getId());
                    }
                } else {
                    FileLogger.logInfo("Cache data pre-updated, appId=" + info.getId()
                            + ", packageName=" + info.getPackageName() + ", state="
                            + info.getState());
                }
                res = true;
            }
        }
        return res;
    }

    private void applyPauseFlag(long id, boolean paused, boolean pause) {
        DownloadInfo downloadInfo = downloadsById.get(id);
        if (downloadInfo == null) {
            FileLogger.logInfo("DownloadInfo not found in cache!");
        } else {
            downloadInfo.setPaused(paused);
        }
        if (paused) {
            notifyStateAdded(id);
        } else {
            notifyStateChanged(id, pause);
        }
    }

    public void clearPaused(long id) {
        DownloadInfo downloadInfo = downloadsById.get(id);
        if (downloadInfo == null) {
            FileLogger.logInfo("DownloadInfo not found in cache!");
        } else {
            downloadInfo.setPaused(false);
        }
        notifyStateRemoved(id);
    }

    public boolean isPausedById(long id) {
        DownloadInfo downloadInfo = downloadsById.get(id);
        if (downloadInfo == null) {
            FileLogger.logInfo("DownloadInfo not found in cache!");
            return false;
        } else {
            return downloadInfo.isPaused();
        }
    }

    public List<DownloadInfo> getAllDownloads() {
        loadCache(false);
        // Returns a copy, so the filters below can remove items without touching the cache. The
        // DownloadInfo objects themselves are shared.
        return new ArrayList<DownloadInfo>(downloadInfos);
    }

    public DownloadInfo getDownloadInfo(long id) {
        loadCache(false);
        return downloadsById.get(id);
    }

    public DownloadInfo getByThirdId(String thirdId) {
        loadCache(false);
        return downloadsByPackage.get(thirdId);
    }

    /**
     * Re-keys the entry: the entry under newPackage is dropped and the entry is stored under its
     * current third id. Type 6 entries only.
     */
    public void putThirdId(String newPackage, DownloadInfo downloadInfo) {
        if (downloadInfo != null && newPackage != null && downloadInfo.getThirdId() != null
                && downloadInfo.getType() == 6) {
            downloadsByPackage.remove(newPackage);
            downloadsByPackage.put(downloadInfo.getThirdId(), downloadInfo);
        }
    }

    public DownloadInfo queryByPackage(String name) {
        // Reads the database directly, not the cache, and takes at most one row.
        List<DownloadInfo> list = getDatabase().query(
                "package_name=" + sqlLiteral(name), null, null, null, 1);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public DownloadInfo findByPackageVersion(String packageName, int versionCode) {
        DownloadInfo pojo = (DownloadInfo) getDatabase().queryOne(
                "package_name=" + sqlLiteral(packageName) + " AND version_code=" + versionCode);
        // The database row only supplies the key. The live cached instance is returned, which may
        // be null if the cache does not hold it.
        if (pojo != null) {
            if (pojo.getThirdId() != null && pojo.getType() == 6) {
                return getByThirdId(pojo.getThirdId());
            } else {
                return getDownloadInfo(pojo.getId());
            }
        }
        return null;
    }

    public DownloadInfo findByThirdPackage(String thirdPackage) {
        // Returns the database object, not the cached instance.
        List<DownloadInfo> result = getDatabase().query(
                "package_name=" + sqlLiteral(thirdPackage) + " AND third_from_id=1 AND download_state=5",
                null, null, null, 1);
        if (result != null && result.size() != 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    public void collapseAll() {
        List<DownloadInfo> allList = getAllDownloads();
        for (int i = 0; i < allList.size(); i++) {
            DownloadInfo downloadInfo = allList.get(i);
            if (downloadInfo != null) {
                // Changes the cached entries themselves, since only the list is copied.
                downloadInfo.setViewState(BaseAppInfo.ViewState.COLLAPSED);
            }
        }
    }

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
                // The index is stepped back after a removal so the element that moved into slot i
                // is not skipped. Null entries are kept.
                activeList.remove(i);
                i--;
            }
        }
        // Equivalent to "no active entries listed but idSet not empty": the counter is reset to 0
        // and listeners are told.
        if (activeList.size() != idSet.size() && activeList.size() == 0) {
            idSet.clear();
            notifyCountChanged(0, null, false);
        }
        return activeList;
    }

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
                    // skipSilent also drops types 0 and 5; otherwise every state 1 or 2 entry is
                    // listed.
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

    public List<DownloadInfo> getWaitingList() {
        List<DownloadInfo> waitingList = getAllDownloads();
        for (int i = 0; i < waitingList.size(); i++) {
            DownloadInfo downloadInfo = waitingList.get(i);
            // Keeps state 4 entries of types other than 0 and 5, plus any null entries.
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

    public List<DownloadInfo> getFilteredCompleted(boolean hideFromUser) {
        List<DownloadInfo> downloadedList = getAllDownloads();
        for (int i = 0; i < downloadedList.size(); i++) {
            DownloadInfo downloadInfo = downloadedList.get(i);
            // Keeps state 5 entries and nulls. hideFromUser also drops hidden ones.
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

    public List<DownloadInfo> getRunningList() {
        List<DownloadInfo> runningList = getAllDownloads();
        for (int i = 0; i < runningList.size(); i++) {
            DownloadInfo downloadInfo = runningList.get(i);
            // Keeps non-hidden entries in state 5 or 6.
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
     * Counts hidden, non-local entries of other packages that are in state 5. If any such entry is
     * in another state, the result is 0. For example, two in state 5 and one in state 4 give 0.
     */
    public int countActiveNonSelf() {
        int count = 0;
        List<DownloadInfo> runningList = getAllDownloads();
        for (int i = 0; i < runningList.size(); i++) {
            DownloadInfo downloadInfo = runningList.get(i);
            if (downloadInfo != null && downloadInfo.isHidden() && !downloadInfo.isLocal()
                    && !context.getPackageName().equals(downloadInfo.getPackageName())) {
                FileLogger.logInfo(downloadInfo.getState() + "," + downloadInfo.getPackageName());
                if (downloadInfo.getState() == 5) {
                    count = count + 1;
                } else {
                    return 0;
                }
            }
        }
        return count;
    }

    public void notifyDownloadId(long id) {
        synchronized (listeners) {
            // Iteration holds the listeners monitor. A listener that adds or removes listeners
            // from inside onDownloadId, on this same thread, gets a
            // ConcurrentModificationException.
            for (DownloadIdListener listener : listeners) {
                listener.onDownloadId(id);
            }
        }
    }

    public Integer getStateOf(long id) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        return downloadInfo == null ? null : downloadInfo.getState();
    }

    public float getProgressRatio(long id) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        float rate = 0;
        if (downloadInfo != null) {
            if (downloadInfo.isResumable()) {
                // Resumable progress counts the bytes before the start offset as done. With size
                // 100, startOffset 60 and downloaded 20, the result is (100 - 60 + 20) / 100 =
                // 0.6.
                rate = (float) (downloadInfo.getSize() - downloadInfo.getStartOffset() + downloadInfo
                        .getDownloaded()) / (float) downloadInfo.getSize();
            } else if (downloadInfo.getSize() != 0) {
                rate = (float) downloadInfo.getDownloaded() / (float) downloadInfo.getSize();
            }
        }
        return rate;
    }

    public float getRemainingRatio(long id) {
        DownloadInfo downloadInfo = getDownloadInfo(id);
        float rate = 0;
        if (downloadInfo != null) {
            if (downloadInfo.isResumable()) {
                // With size 100 and startOffset 60, the result is 0.4. Non-resumable or unknown
                // entries give 0.
                rate = (float) (downloadInfo.getSize() - downloadInfo.getStartOffset())
                        / (float) downloadInfo.getSize();
            }
        }
        return rate;
    }

    private void checkStatusAndDownload(final MarketBaseActivity activity, final AppInfo appInfo,
            final Runnable runnable) {
        // Status 5 or a restricted app skips verification and only runs the callback.
        if (appInfo.getStatus() != 5 && !appInfo.isRestricted()) {
            verifySignatureAndDownload(activity, appInfo, runnable);
        } else {
            runnable.run();
        }
    }

    private void showAutoInstallTip(final MarketBaseActivity activity) {
        if (AppPreferenceStore.getInstance(context).isAutoInstallTipsAssist()) {
            return;
        }

        // The caller's activity is used while it is alive; otherwise the bottom activity is used.
        MarketBaseActivity bottomActivity = activity != null && !activity.isFinishing() ? activity
                : MarketBaseActivity.getBottomActivity();
        if (bottomActivity == null) {
            try { // no live activity: open the tip dialog in a new task
                Intent intent = new Intent(context, AnzhiAutoInstallTipDialog.class);
                // context may not be an activity, and starting an activity from a non-activity
                // context requires FLAG_ACTIVITY_NEW_TASK. Failures are logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable t) {
                FileLogger.logError(t);
            }
        } else {
            if (bottomActivity instanceof ShortCutActivity) {
                final MarketBaseActivity target = bottomActivity;
                bottomActivity.runWhenReady(new Runnable() {

                    @Override
                    public void run() {
                        new BaseMarketDialog.Builder(activity)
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
                        // The "shown" flag is set only on this path, once the dialog has been
                        // shown.
                        AppPreferenceStore.getInstance(context).setAutoInstallTipsAssist(true);
                    }
                });

            } else {
                bottomActivity.startActivity(new Intent(bottomActivity,
                        AnzhiAutoInstallTipDialog.class));
            }
        }
    }

    private void verifySignatureAndDownload(final MarketBaseActivity activity,
            final AppInfo appInfo, final Runnable runnable) {
        // Status 0 or 5 downloads right away, skipping both the signature and SDK checks.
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
                // A signature read from the device is stored on the installed record so later
                // checks reuse it.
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

        // A mismatch needs both a non-empty new signature and a known installed one. A missing app
        // or unknown signature counts as a match.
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
                    // Cancelling clears busy so another download can be started.
                    busy.set(false);
                }
            });

            final AppUpdateInfo updateInfo = AppManager.getInstance(context)
                    .getUpdateByPackage(appInfo.getPackageName());
            // The ignore button is offered only while the update's hash, or the app's hash when
            // there is no update, is not ignored yet.
            if (updateInfo != null ? AppManager.getInstance(context).isNotIgnored(
                    updateInfo.getHash()) : AppManager.getInstance(context).isNotIgnored(appInfo.getHash())) {
                builder.setNeutralButtonVisible(true)
                        .setNeutralButtonText(R.string.dlg_btn_ignore)
                        .setNeutralButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            activity.showDialog(8, builder.create());
        }
    }
}
