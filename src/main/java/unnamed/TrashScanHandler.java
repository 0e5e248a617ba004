/*
 * Runs one trash scan or one clean at a time on a background thread and reports progress through
 * callbacks. A scan builds a list of ScanTask objects from the requested TrashType values, runs
 * them in order on a thread named TrashScanner, and splits the progress range up to 100 among
 * them. A clean works through a map of items grouped by type on a thread named TrashCleaner.
 * scanThread also serves as the busy flag: it is non-null while either worker runs, and startClean
 * refuses to start while it is set. cancel sets a volatile flag that is checked between tasks and
 * between items.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 垃圾扫描控制器，可以启动和取消扫描任务
 */
public class TrashScanHandler {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context context;
    /**
     * volatile because cancel writes this flag from the caller's thread while the worker thread
     * reads it.
     */
    private volatile boolean cancelled = false;
    private ScanCallback listener;
    /**
     * Set when a worker starts and cleared by the worker at the end of its run; isRunning and
     * startClean both rely on it.
     */
    private Thread scanThread;
    private ArrayList<TrashItem> trashes;
    private TrashType[] types;
    private String[] sdcardDirs;
    /**
     * Holds the task that is scanning right now, so cancel can stop it in the middle; it is null
     * between tasks.
     */
    private ScanTask currentTask;

    TrashScanHandler(Context context,  TrashType[] types, ScanCallback listener, String[] sdcardDirs) {
        this.context = context.getApplicationContext();
        this.types = types;
        this.listener = listener;
        // A null or empty array falls back to every SD card root.
        if (sdcardDirs == null || sdcardDirs.length <= 0) {
            this.sdcardDirs = AzplayStorage.getSdcardDirs(this.context);
        } else {
            this.sdcardDirs = sdcardDirs;
        }
    }

    /**
     * 启动扫描
     */
    void startScan() {
        startScanWithListener(null);
    }

    /**
     * The scan guard and cancel request are ThreadLocal, so they are set and removed inside run on
     * the scan thread; setting them from the calling thread would not reach the scan.
     */
    void startScanWithListener(final TrashCleanGuard.ScanProgressListener listener){
        this.cancelled = false;
        // 创建一个后台线程
        this.scanThread = new Thread("TrashScanner"){
            @Override
            public void run() {
                // 耗时
                long startTime = System.currentTimeMillis();
                // 设置同一线程下的扫描拦截器
                TrashCleanGuard.setScanGuard(listener);
                // 设置优先级为后台线程
                Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // 执行扫描的业务逻辑
                runScan();
                // 移除自身应用的引用
                scanThread = null;
                // 移除扫描拦截器
                TrashCleanGuard.setScanGuard((TrashCleanGuard.ScanProgressListener)null);
                // 停止扫描的回调也同时移除
                TrashCleanGuard.setScanCancelRequested(null);
                // 保存文件大小的缓存
                FileSizeCache.getInstance(context).saveCacheToFile();
                // 扫描完成
                if(DEBUG){
                    Logger.i("TrashScanHandler", "scan finished,use time: " + (System.currentTimeMillis() - startTime));
                }
            }

        };
        this.scanThread.start();
    }
    public boolean isRunning() {
        return this.scanThread != null;
    }

    /**
     * Does nothing when no worker is running. It also stops a clean, because both kinds of worker
     * share scanThread and the cancelled flag.
     */
    public void cancel() {
        if (this.scanThread != null) {
            cancelled = true;
            if (currentTask != null) {
                currentTask.cancel();
            }
            this.scanThread.interrupt();
        }
    }

    /**
     * Returns true as soon as one root lists at least one entry. Null dirs fall back to every SD
     * card root, an empty array gives false, and a root that cannot be listed counts as empty.
     */
    public static boolean hasSdcardFiles(String[] sdcardDirs, Context context) {
        boolean hasSdcardFiles = false;
        String[] dirs = sdcardDirs;
        if (dirs == null) {
            dirs = AzplayStorage.getSdcardDirs(context);
        }
        if (dirs != null) {
            for (String path : dirs) {
                File pathRoot = new File(path);
                File[] searchDirs = pathRoot.listFiles();
                if (searchDirs != null && searchDirs.length > 0) {
                    hasSdcardFiles = true;
                    break;
                }
            }
        }
        return hasSdcardFiles;
    }

    private void runScan() {
        if (listener != null) {
            listener.onScanStart();
        }
        int progress = 1;
        trashes = new ArrayList<TrashItem>();

        boolean hasSdcardFiles = hasSdcardFiles(sdcardDirs, context);
        if (DEBUG) {
            Logger.i("TrashScanHandler", "scan trashes, types: " + Arrays.toString(types) + ", sdcardDir: "
                    + Arrays.toString(sdcardDirs) + ", hasSdcard: " + hasSdcardFiles);
        }

        List<ScanTask> tasks = new ArrayList<ScanTask>();
        if (containsType(TrashType.APP_CACHE)) {
            tasks.add(new AppCacheScanner(context, listener));
        }
        if (hasSdcardFiles) {
            if (containsType(TrashType.APP_TRASH_FILE)) {
                // One AppTrashScanner serves both app trash and uninstalled apps: its mode
                // argument is 0 when both are requested, 1 for app trash only and 2 for
                // uninstalled apps only.
                int scanMode = (containsType(TrashType.UNINSTALLED_APP)) ? 0
                        : 1;
                tasks.add(new AppTrashScanner(context, sdcardDirs, listener, scanMode));
            } else if (containsType(TrashType.UNINSTALLED_APP)) {
                tasks.add(new AppTrashScanner(context, sdcardDirs, listener, 2));
            }
        }
        if (hasSdcardFiles && containsType(TrashType.THUMBNAIL)) {
            tasks.add(new ThumbnailScanner(context, sdcardDirs, listener));
        }
        // 扫描一些类型的文件，例如log，empty folder、image等等
        if (hasSdcardFiles && FilesTrashScanner.hasAnyType(types)) {
            tasks.add(new FilesTrashScanner(context, sdcardDirs, types, listener));
        }

        int tasksCount = tasks.size();
        if (tasksCount > 0) {
            // Integer division: with 3 tasks each one gets 33, giving the ranges 1 to 34, 34 to 67
            // and 67 to 100. The last task always ends at 100, which absorbs the rounding.
            int progressPerTask = 100 / tasksCount;
            for (int i = 0; i < tasksCount; i++) {
                // Cancellation is only checked between tasks. A cancelled scan still delivers the
                // items collected so far through onScanResult but skips the finish stats event.
                if (cancelled) {
                    if (this.listener != null) {
                        this.listener.onScanResult(this.trashes);
                    }
                    return;
                }
                ScanTask task = tasks.get(i);
                currentTask = task;
                int maxProgress = progress + progressPerTask;
                if (i == tasksCount - 1) {
                    maxProgress = 100;
                }
                task.scan(trashes, progress, maxProgress);
                currentTask = null;
                progress = maxProgress;
            }
        }
        if (this.listener != null) {
            listener.onScanError(100, "");
            this.listener.onScanResult(this.trashes);
        }
        StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_scan_finish", 1);

    }

    /**
     * Linear search over types; types must be non-null, because iterating a null array throws.
     */
    private boolean containsType(TrashType checkType) {
        boolean result = false;
        for (TrashType type : types) {
            if (type == checkType) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true only when a TrashCleaner thread was started. It returns false, after logging a
     * warning, when a scan or clean is already running or when trashes is null.
     */
    public boolean startClean(final Map<TrashType,List<TrashItem>> trashes, final ItemCallback listener, final boolean preferCacheClear){
        if(this.scanThread != null){
            try{
                // 若之前已经开启了一个清理线程，返回false，并且提示
                Logger.w("TrashScanHandler", "the background operation is still running: " + this.scanThread.getName());
            }catch (Exception e){
                if(DEBUG){
                    Logger.e("TrashScanHandler", "print fail!", e);
                }
            }
        }else{
            if(trashes == null){
                Logger.w("TrashScanHandler", "no trashes provided to clean");
            }else{
                // Resets the flag so that a cancel left over from an earlier run does not stop
                // this clean at once.
                cancelled = false;
                scanThread = new Thread("TrashCleaner"){
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        cleanTrashes(trashes,listener,preferCacheClear);
                        scanThread = null;
                    }
                };
                scanThread.start();
                return true;
            }
        }
        return false;
    }

    private void cleanTrashes(Map<TrashType,List<TrashItem>> trashes,ItemCallback listener,boolean preferCacheClear) {
        if (listener != null) {
            listener.onScanStart();
        }

        int totalCount = 0;
        // All items are counted up front so the percentages run up to 100 across the whole map
        // rather than per type.
        for(List<TrashItem> trashItems:trashes.values()){
            totalCount += trashItems.size();
        }
        int cleaned = 0;

        if (preferCacheClear) {
            // A requested bulk cache clear is honoured only when per-app cache cleaning is
            // disabled in AppConfig; otherwise each APP_CACHE item is cleaned on its own.
            preferCacheClear = !AppConfig.getInstance(context).isPerAppCacheCleanEnabled();
        }

        for(Map.Entry<TrashType,List<TrashItem>> kind:trashes.entrySet()){
            // 如果要求停止清理了，就要退出
            if(cancelled){
                // On cancel the callback gets onScanEnd but no onKindRemoved for the type being
                // processed.
                if (listener != null) {
                    listener.onScanEnd();
                }
                return;
            }
            TrashType type = kind.getKey();
            List<TrashItem> items = kind.getValue();
            if (listener != null) {
                listener.onKindChanged(type);
            }

            if (type == TrashType.APP_CACHE && preferCacheClear) {
                // In bulk mode one clearCache call replaces per-item cleaning, but each APP_CACHE
                // item is still counted and reported below.
                AppCacheScanner.clearCache(context);
            }
            for (int i = 0, c = items.size(); i < c; i++) {
                TrashItem item = items.get(i);
                // 如果要求停止清理了，就要退出
                if(cancelled){
                    if (listener != null) {
                        listener.onScanEnd();
                    }
                    return;
                }
                if (item.type != TrashType.APP_CACHE || !preferCacheClear) {
                    item.clean(context);
                }
                cleaned++;
                if (listener != null) {
                    // Example: the 3rd of 8 items reports 3*100/8 = 37 and the last reports 100.
                    // totalCount cannot be zero here, because this loop only runs when some list
                    // has items.
                    listener.onItemFound(cleaned * 100 / totalCount, item);
                }
            }
            if (listener != null) {
                listener.onKindRemoved(type);
            }
        }
        if (listener != null) {
            listener.onScanEnd();
        }
    }
}
