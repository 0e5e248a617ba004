/*
 * Measures and deletes files while reporting progress to listeners stored in ThreadLocals, so each
 * scan or clean thread sees only its own listener and cancel flag. getFileSize first asks
 * FileSizeCache; on a miss it walks the tree with getFileSizeInner if a scan listener is set,
 * reporting every 200 files and caching walks that took at least a second, and otherwise falls
 * back to FileUtils.getSize. deleteWithReport follows the same pattern for deletion, reporting
 * every 200 deleted files when a clean listener is set. The guard and cancel flag must be set on
 * the worker thread before the work starts and removed afterwards.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 垃圾清理和扫描拦截器
 */
public class TrashCleanGuard {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Per-thread state: a value set on one thread is invisible to every other thread, so
     * setScanGuard and setScanCancelRequested only affect scans run on the thread that calls them.
     */
    private static ThreadLocal<ScanProgressListener> scanGuard = new ThreadLocal<ScanProgressListener>();
    private static ThreadLocal<Boolean> scanCancelRequested = new ThreadLocal<Boolean>();

    /**
     * Read by deleteWithReport; when the current thread holds no clean listener, deletion takes
     * the silent path with no progress reports and no cancel checks.
     */
    private static ThreadLocal<DeleteProgressListener> cleanGuard = new ThreadLocal<DeleteProgressListener>();
    private static ThreadLocal<Boolean> cleanCancelRequested = new ThreadLocal<Boolean>();

    /**
     * 计算一个文件（目录）大小的算法
     * 在这里，我们可以从垃圾清理引擎中取得扫描拦截器
     * 目前只支持异步扫描，对于同步的扫描，是不会触发拦截器
     *
     * @param f  待扫描的文件
     */
    public static long getFileSize(File f, Context context, AppTrashItem trash) {
        long size = 0;
        if (f == null || !f.exists()) {
            return size;
        }
        if (f != null && f.exists()) {
            // A cached value of -1 sends control on to the walk below; any other value is returned
            // unchanged.
            size = FileSizeCache.getInstance(context).peekFileSize(f);
            if (size != -1) {
                return size;
            }
        }

        // 记录时间
        long start = System.currentTimeMillis();
        // The recursive, reporting walk runs only when this thread has a scan listener; otherwise
        // FileUtils does the sizing.
        ScanProgressListener listener = scanGuard.get();
        if (listener != null) {
            // Depth 0 marks the root; getFileSizeInner counts levels down to depth 10 and treats
            // anything deeper as zero bytes.
            int fileDepth = 0;
            // One counter is shared by the whole recursion and holds the files and bytes seen
            // since the last report.
            ScanCounter counter = new ScanCounter(0,0);
            // Only the root call receives this entry, so entry.fileCount ends up as the number of
            // direct children of f, not the number of all files beneath it.
            FileSizeCache.FileSizeEntry entry = new FileSizeCache.FileSizeEntry();
            // 如果存在通知扫描器的接口
            size = getFileSizeInner(f, entry, counter, trash,listener, fileDepth);
            // 如果文件进行通知
            if (counter.fileCount > 0) {
                // Flushes the tail that never reached 200: with 450 files the walk reports at 200
                // and 400, and this call reports the last 50. trash is dereferenced here and
                // inside the walk, so a null trash fails as soon as a report is due.
                listener.onFileScanned(fileDepth, f.getAbsolutePath(), counter.totalSize, trash.fileCount);
            }
            long end = System.currentTimeMillis();
            long useTime = end - start;
            // Only walks that took at least one second and recorded a nonzero child count are
            // cached; the count check also keeps the division below from dividing by zero.
            // Example: 5,000,000 bytes under 50 children gives a perItemSize of 100,000.
            if(useTime >= 1000 && entry.fileCount > 0){
                entry.path = f.getAbsolutePath();
                entry.size = size;
                entry.perItemSize = size / entry.fileCount;
                entry.useTime = useTime;
                FileSizeCache.getInstance(context).pushToCache(entry);
            }
        } else {
            // 如果不存在扫描通知器，就用任务安全和全局通用的计算size方法（针对同步的扫描过程）
            size = FileUtils.getSize(f);
        }
        return size;
    }

    /**
     * Recursively sums file lengths under f. It returns 0 as soon as this thread has requested
     * cancellation, so a cancelled scan yields a partial size rather than an error.
     */
    private static long getFileSizeInner(File f, FileSizeCache.FileSizeEntry entry, ScanCounter counter, AppTrashItem trash,ScanProgressListener listener, int fileDepth) {
        long size = 0;
        // 如果要求停止扫描
        Boolean cancelRequested = scanCancelRequested.get();
        if (cancelRequested != null && cancelRequested) {
            return 0;
        }
        // 如果文件夹的深度大于10，就直接返回0，忽略该目录
        if(fileDepth > 10){
            if (DEBUG) {
                Logger.w("TrashCleanGuard", "dirDepth reach 10 when getFileSizeInner, skip it.");
            }
            return 0;
        }
        if (f.isDirectory()) {
            // listFiles returns null when the directory cannot be read; such a directory adds zero
            // and leaves entry unchanged.
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    size += getFileSizeInner(files[i], null, counter, trash,listener, fileDepth + 1);
                }
                if(entry != null){
                    entry.fileCount = files.length;
                }
            }
        } else if (f.isFile()) {
            size = f.length();
            counter.fileCount++;
            counter.totalSize += size;
            // Reports the bytes seen since the previous report once 200 files have accumulated,
            // then resets both tallies; the depth argument passed here is the constant 0.
            if (counter.fileCount >= 200) {
                listener.onFileScanned(0, f.getAbsolutePath(), counter.totalSize, trash.fileCount);
                counter.fileCount = 0;
                counter.totalSize = 0;
            }
        }
        return size;
    }

    /**
     * 删除一个文件（目录）的方法
     * 每隔200个文件通知一次清理进度
     * @param f 待删除的文件
     */
    public static void deleteWithReport(File f) {
        // Takes the reporting path only when the current thread holds a clean listener, and sends
        // a final report for any remainder under 200 files.
        DeleteProgressListener deleteListener = getCleanGuard();
        if (deleteListener != null) {
            ScanCounter counter = new ScanCounter(0,0);
            // 如果存在通知扫描器的接口
            deleteWithReportInner(f, counter, deleteListener);
            // 如果文件进行通知
            if (counter.fileCount > 0) {
                deleteListener.onProgress(0,counter.totalSize);
            }
        } else {
            // 如果不存在扫描通知器，就删除（针对不关心进度的清理过程）
            deleteSilently(f);
        }
    }

    private static void deleteWithReportInner(File f,ScanCounter counter,DeleteProgressListener deleteListener){
        // This check runs at the start of every call, so a cancel request stops the walk before
        // the next file or directory and leaves a tree partly deleted.
        Boolean cancelRequested = cleanCancelRequested.get();
        if (cancelRequested != null && cancelRequested) {
            return;
        }
        if (f.exists()) {
            if (f.isFile()) {
                // The length is read before deleting because a deleted file no longer has a size
                // to read.
                long fileSize = f.length();
                f.delete();
                counter.fileCount ++;
                counter.totalSize += fileSize;
                if(counter.fileCount >= 200){
                    deleteListener.onProgress(0,counter.totalSize);
                    counter.fileCount = 0;
                    counter.totalSize = 0;
                }
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteWithReportInner(files[i], counter, deleteListener);
                    }
                }
                // The directory is deleted after its children because File.delete only removes
                // empty directories.
                f.delete();
            }
        } else {
            Logger.e("TrashCleanGuard", "Cannot delete " + f.getAbsolutePath() + ", which not found");
        }
    }

    /**
     * Uses the same depth-first removal as deleteWithReportInner but with no counting, reporting
     * or cancellation check.
     */
    private static void deleteSilently(File f){
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteSilently(files[i]);
                    }
                }
                f.delete();
            }
        } else {
            Logger.e("TrashCleanGuard", "Cannot delete " + f.getAbsolutePath() + ", which not found");
        }
    }

    /**
     * 设置一个扫描拦截器，传null表示移除
     *
     * @param listener 拦截器对象
     */
    public static void setScanGuard(ScanProgressListener listener) {
        // Null removes this thread's guard instead of storing null, so later getFileSize calls on
        // this thread fall back to FileUtils.getSize.
        if (listener == null) {
            scanGuard.remove();
            if (DEBUG) {
                Logger.e("TrashCleanGuard", "removeTrashScanGuard, current thread name = " + Thread.currentThread().getName());
            }
        } else {
            scanGuard.set(listener);
            if (DEBUG) {
                Logger.e("TrashCleanGuard", "setTrashScanGuard, current thread name = " + Thread.currentThread().getName());
            }
        }
    }

    /**
     * 停止扫描的通知
     *
     * @param enableCancel 是否通知停止扫描
     */
    public static void setScanCancelRequested(Boolean enableCancel) {
        // Null clears the request for this thread; any non-null argument is stored as given.
        if (enableCancel == null) {
            scanCancelRequested.remove();
            if (DEBUG) {
                Logger.e("TrashCleanGuard", "[remove] requestCancelScanTask, current thread name = " + Thread.currentThread().getName());
            }
        } else {
            scanCancelRequested.set(enableCancel);
            if (DEBUG) {
                Logger.e("TrashCleanGuard", "requestCancelScanTask, current thread name = " + Thread.currentThread().getName());
            }
        }
    }

    /**
     * 获取当前线程的清理拦截器
     */
    public static DeleteProgressListener getCleanGuard(){
        return cleanGuard.get();
    }

    /**
     * Mutable tally for one recursive walk: files and bytes since the last report, reset to zero
     * after each report.
     */
    static class ScanCounter{

        public int fileCount = 0;
        public long totalSize = 0;

        public ScanCounter(int fileCount,long totalSize){
            this.fileCount = fileCount;
            this.totalSize = totalSize;
        }
    }

    /**
     * 清理进度通知接口
     */
    public interface DeleteProgressListener {
        /**
         * 每处理一定数目的文件时，就会触发该回调，来通知文件的详情
         *
         * @param fileDepth     当前文件夹的深度
         * @param deletedSize   总共删除的文件大小
         */
        public void onProgress(int fileDepth,long deletedSize);
    }

    /**
     * 扫描过程进度通知接口
     */
    public interface ScanProgressListener {
        /**
         * 每处理一定数目的文件时，就会触发该回调，来通知文件的详情
         *
         * @param fileDepth     当前文件夹的深度
         * @param currentPath   当前计算大小的文件夹的路径
         * @param scannedSize   总共扫描到的文件大小
         * @param totalFileCount    总共扫描的文件总个数
         */
        public void onFileScanned(int fileDepth, String currentPath, long scannedSize, int totalFileCount);
    }

}
