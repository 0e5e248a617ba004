package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.model.ThemeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the user does not see: the market's own update, plugins, themes and pushed apps. The
 * tasks are kept in the hide_download table and run one at a time on the download threads, in the
 * order they came. A task meant for Wi-Fi only waits paused (state 3) off Wi-Fi until resumeAll.
 * States are those of the visible downloads: 1 running, 2 waiting, 3 paused, 4 failed, 5 done.
 */
public class SilentDownloadManager implements DownloadThread2.DownloadListener2 {

    private static SilentDownloadManager instance;

    private Context context;
    private final Map<Long, DownloadInfo> tasks = new LinkedHashMap<Long, DownloadInfo>();
    private boolean loaded;
    /** Id of the running task, or null. */
    private Long running;

    private SilentDownloadManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized SilentDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new SilentDownloadManager(context);
        }
        return instance;
    }

    private HideDownloadDao getDao() {
        return HideDownloadDao.getInstance(context);
    }

    /** Reads the tasks from the table, once or again when forced. */
    public synchronized void loadCache(boolean force) {
        if (loaded && !force) {
            return;
        }
        tasks.clear();
        List<?> rows = getDao().queryAll();
        if (rows != null) {
            for (Object row : rows) {
                DownloadInfo info = (DownloadInfo) row;
                info.setSilent(true);
                tasks.put(info.getId(), info);
            }
        }
        loaded = true;
    }

    public synchronized List<DownloadInfo> getAllDownloads() {
        loadCache(false);
        return new ArrayList<DownloadInfo>(tasks.values());
    }

    public synchronized DownloadInfo getDownloadInfo(long id) {
        loadCache(false);
        return tasks.get(id);
    }

    public synchronized DownloadInfo findByPackage(String packageName) {
        loadCache(false);
        for (DownloadInfo info : tasks.values()) {
            if (packageName != null && packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** The finished file of that package and version, or null when there is none. */
    public synchronized String getApkPath(DownloadInfo wanted) {
        loadCache(false);
        for (DownloadInfo info : tasks.values()) {
            if (info.getState() == 5 && info.getVersionCode() == wanted.getVersionCode()
                    && info.getPackageName() != null && info.getPackageName().equals(wanted.getPackageName())
                    && info.getApkPath() != null && new File(info.getApkPath()).exists()) {
                return info.getApkPath();
            }
        }
        return null;
    }

    /** True while a silent download runs. */
    public synchronized boolean isBusy() {
        return running != null;
    }

    /**
     * True when the Wi-Fi in use is metered (a phone's hotspot), where pushed apps are not
     * downloaded.
     */
    public boolean isOnTrustedWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    /** Adds an app (also the market's own update) as a silent task. */
    public void downloadSilently(AppInfo app, boolean wifiOnly) {
        DownloadInfo info = DownloadInfo.fromAppInfo(app);
        if (app.getId() != 0) {
            info.setId(app.getId());
        }
        add(info, wifiOnly);
    }

    /** Adds a theme package; its file is where AppManager.getThemeFile looks. */
    public void downloadSilently(ThemeInfo theme, boolean wifiOnly) {
        DownloadInfo info = new DownloadInfo();
        info.setId(theme.getId());
        info.setPackageName(theme.getSkinPackage());
        info.setName(theme.getName());
        info.setAppName(theme.getName());
        info.setVersionCode(theme.getVersionCode());
        info.setUrl(theme.getDownloadUrl());
        info.setDownloadUrl(theme.getDownloadUrl());
        info.setSize(theme.getSize());
        info.setFileSize(theme.getSize());
        info.setDownloadType(0);
        info.setApkPath(new File(AzplayStorage.getSkinDirectory(context), theme.getSkinPackage().hashCode() + ".theme").getPath());
        add(info, wifiOnly);
    }

    /** Adds a plugin package. */
    public void downloadSilently(PluginInfo plugin, boolean wifiOnly) {
        DownloadInfo info = new DownloadInfo();
        info.setId(plugin.getId());
        info.setPackageName(plugin.getPackageName());
        info.setName(plugin.getName());
        info.setAppName(plugin.getName());
        info.setVersionCode(plugin.getVersionCode());
        info.setVersionName(plugin.getVersionName());
        info.setUrl(plugin.getIntegrateUrl());
        info.setDownloadUrl(plugin.getIntegrateUrl());
        info.setVersionKey(plugin.getPluginVersionKey());
        add(info, wifiOnly);
    }

    /** Keeps the app as a paused task, to be fetched by resumeAll on Wi-Fi. */
    public void suspendAppDownload(AppInfo app) {
        DownloadInfo info = DownloadInfo.fromAppInfo(app);
        if (app.getId() != 0) {
            info.setId(app.getId());
        }
        info.setSilent(true);
        info.setState(3);
        store(info);
    }

    private void add(DownloadInfo info, boolean wifiOnly) {
        info.setSilent(true);
        info.setCreateTime(System.currentTimeMillis());
        if (info.getUrl() == null) {
            info.setUrl(info.getDownloadUrl());
        }
        if (info.getApkPath() == null) {
            info.setApkPath(AppDownloadManager.buildApkFilePath(context, info, info.getAppName(), info.getVersionName(),
                    info.getId(), info.getPackageName(), info.getSize(), true));
        }
        boolean onWifi = NetworkManager.getInstance(context).isWifiConnected();
        info.setState(wifiOnly && !onWifi ? 3 : 2);
        synchronized (this) {
            DownloadInfo old = getDownloadInfo(info.getId());
            // A task already there keeps its progress.
            if (old != null && old.getState() != 4) {
                return;
            }
        }
        store(info);
        startNext();
    }

    private void store(DownloadInfo info) {
        synchronized (this) {
            loadCache(false);
            tasks.put(info.getId(), info);
        }
        getDao().delete("aid=" + info.getId());
        getDao().insert(info);
    }

    /** Starts the first waiting task when none runs. */
    private void startNext() {
        DownloadInfo next = null;
        synchronized (this) {
            if (running != null) {
                return;
            }
            for (DownloadInfo info : tasks.values()) {
                if (info.getState() == 2) {
                    next = info;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            running = next.getId();
            next.setState(1);
        }
        getDao().updateState(next, 1);
        DownloadWorker.start(context, next, this, true);
    }

    private void setState(DownloadInfo info, int state) {
        info.setState(state);
        getDao().updateState(info, state);
    }

    /** Pauses every waiting or running task. */
    public void pauseAll() {
        for (DownloadInfo info : getAllDownloads()) {
            if (info.getState() == 1 || info.getState() == 2) {
                pause(info);
            }
        }
    }

    /** Pauses the tasks other than the id, so a download the user started goes first. */
    public void pauseOthers(long id) {
        for (DownloadInfo info : getAllDownloads()) {
            if (info.getId() != id && (info.getState() == 1 || info.getState() == 2)) {
                pause(info);
            }
        }
    }

    private void pause(DownloadInfo info) {
        setState(info, 3);
        stopThread(info.getId());
    }

    /**
     * Stops the task's download. A thread already running is told through the cancelled ids that
     * DownloadThread2 checks.
     */
    private void stopThread(long id) {
        boolean wasRunning;
        synchronized (this) {
            wasRunning = running != null && running == id;
            if (wasRunning) {
                running = null;
            }
        }
        if (!DownloadWorker.stop(id) && wasRunning) {
            AppDownloadManager.getInstance(context).getIds().add(id);
        }
    }

    /** Sets every paused task waiting again; returns how many. */
    public int resumeAll() {
        int count = 0;
        for (DownloadInfo info : getAllDownloads()) {
            if (info.getState() == 3) {
                setState(info, 2);
                count++;
            }
        }
        startNext();
        return count;
    }

    /** Sets a paused or failed task waiting again. */
    public void resumeDownload(long id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null && info.getState() != 1 && info.getState() != 5) {
            setState(info, 2);
            startNext();
        }
    }

    /** Tasks that were running or waiting when the process ended are set paused. */
    public void resetInterruptedTasks() {
        for (DownloadInfo info : getAllDownloads()) {
            if (info.getState() == 1 || info.getState() == 2) {
                setState(info, 3);
            }
        }
    }

    /** Drops the task from the table and memory, and its file when deleteFile is set. */
    public void deleteDownload(long id, boolean deleteFile) {
        DownloadInfo info;
        synchronized (this) {
            loadCache(false);
            info = tasks.remove(id);
        }
        stopThread(id);
        getDao().delete("aid=" + id);
        if (info != null && deleteFile && info.getApkPath() != null) {
            new File(info.getApkPath()).delete();
        }
        startNext();
    }

    /** Drops the tasks of the package (it is installed now) with their files. */
    public void deleteByPackage(String packageName) {
        for (DownloadInfo info : getAllDownloads()) {
            if (packageName != null && packageName.equals(info.getPackageName())) {
                deleteDownload(info.getId(), true);
            }
        }
    }

    /**
     * Drops the task from memory and stops it; the caller handles the table (deleted tells whether
     * the row is gone already).
     */
    public void removeFromCache(long id, boolean deleted) {
        synchronized (this) {
            tasks.remove(id);
        }
        stopThread(id);
    }

    @Override
    public void onDownloadInfoUpdated(DownloadInfo info) {
        getDao().updateProgress(info);
    }

    @Override
    public void onDownloadResumed(DownloadInfo info) {
        setState(info, 1);
    }

    @Override
    public void onDownloadPaused(DownloadInfo info) {
        finish(info, 3);
    }

    @Override
    public void onDownloadFinished(DownloadInfo info) {
        Logger.logInfo("silent download finished " + info.getPackageName() + " " + info.getApkPath());
        finish(info, 5);
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        info.increaseFailCount();
        finish(info, 4);
    }

    private void finish(DownloadInfo info, int state) {
        setState(info, state);
        synchronized (this) {
            if (running != null && running == info.getId()) {
                running = null;
            }
        }
        startNext();
    }
}
