package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds what can be freed on the phone and frees it: running processes of other apps and the
 * memory they hold, the cache folders of installed apps on external storage
 * (Android/data/PACKAGE/cache) and the folders there of apps no longer installed. Screens hear it
 * through a ScanListener (cache, progress and process counts) or a JunkScanListener (the process
 * list as CleanPhoneInfo items).
 */
public class JunkScanner {

    /** Progress of the intelligent clean screen. */
    public interface ScanListener {
        /** Package being scanned and the cache size found so far. */
        void onCacheSizeChanged(String packageName, long size);

        /** Bytes cleaned so far while cleaning. */
        void onRemainingChanged(long remaining);

        /** Share of the scan done, within the current step. */
        void onProgressUpdate(float progress);

        void onProcessCountChanged(long count);
    }

    /** Progress of the phone clean screen. */
    public interface JunkScanListener {
        void onProgress(int progress, String message);

        void onGroupsFound(List<CleanPhoneInfo> groups);

        void onSizeFound(long size);
    }

    /** Shares of the progress bar taken by the cache, residual and process steps. */
    private static final float CACHE_SHARE = 0.6f;
    private static final float RESIDUAL_SHARE = 0.3f;
    private static final float PROCESS_SHARE = 0.1f;

    private Context context;
    private final List<ScanListener> listeners = new ArrayList<ScanListener>();
    private JunkScanListener junkListener;
    private final List<File> cacheDirs = new ArrayList<File>();
    private final List<File> residualDirs = new ArrayList<File>();
    private final List<CleanPhoneInfo> processes = new ArrayList<CleanPhoneInfo>();
    private long[] cleanedSizes;

    public JunkScanner(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void addScanListener(ScanListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeScanListener(ScanListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setScanListener(JunkScanListener listener) {
        this.junkListener = listener;
    }

    private List<ScanListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<ScanListener>(listeners);
        }
    }

    /** Drops the listeners and what was found. */
    public void release() {
        synchronized (listeners) {
            listeners.clear();
        }
        junkListener = null;
        cacheDirs.clear();
        residualDirs.clear();
        processes.clear();
    }

    private File getAppDataDir() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data");
    }

    /** Finds the cache folders of installed apps; returns their size. */
    public long scanCache() {
        cacheDirs.clear();
        long total = 0;
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (int i = 0; i < apps.size(); i++) {
            String packageName = apps.get(i).packageName;
            File dir = new File(new File(getAppDataDir(), packageName), "cache");
            if (dir.isDirectory()) {
                cacheDirs.add(dir);
                total += FileUtils.getSize(dir);
            }
            for (ScanListener listener : getListeners()) {
                listener.onCacheSizeChanged(packageName, total);
                listener.onProgressUpdate(CACHE_SHARE * (i + 1) / apps.size());
            }
        }
        return total;
    }

    /** Finds the folders left by apps no longer installed; returns their size. */
    public long scanResidualFiles() {
        residualDirs.clear();
        long total = 0;
        Set<String> installed = new HashSet<String>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            installed.add(app.packageName);
        }
        File[] dirs = getAppDataDir().listFiles();
        int count = dirs == null ? 0 : dirs.length;
        for (int i = 0; i < count; i++) {
            if (dirs[i].isDirectory() && !installed.contains(dirs[i].getName())) {
                residualDirs.add(dirs[i]);
                total += FileUtils.getSize(dirs[i]);
            }
            for (ScanListener listener : getListeners()) {
                listener.onProgressUpdate(RESIDUAL_SHARE * (i + 1) / count);
            }
        }
        return total;
    }

    /**
     * Lists the running processes of other apps with the memory they hold. Returns {number of
     * processes, bytes of memory}.
     */
    public long[] scanProcesses() {
        processes.clear();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        long memory = 0;
        int count = running == null ? 0 : running.size();
        for (int i = 0; i < count; i++) {
            ActivityManager.RunningAppProcessInfo proc = running.get(i);
            String packageName = proc.pkgList != null && proc.pkgList.length > 0 ? proc.pkgList[0] : proc.processName;
            if (!context.getPackageName().equals(packageName)) {
                CleanPhoneInfo info = new CleanPhoneInfo();
                info.setProcInfo(proc);
                info.setProcessName(proc.processName);
                info.setPackageName(packageName);
                info.setAppName(packageName);
                try {
                    ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                    info.setAppName(String.valueOf(app.loadLabel(pm)));
                    info.setImage(app.loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    // a process without an app keeps its name
                }
                Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[] {proc.pid});
                long bytes = mem != null && mem.length > 0 && mem[0] != null ? mem[0].getTotalPss() * 1024L : 0;
                info.setMemorySpend(bytes);
                info.setSelected(true);
                processes.add(info);
                memory += bytes;
                if (junkListener != null) {
                    junkListener.onSizeFound(bytes);
                }
            }
            if (junkListener != null) {
                junkListener.onProgress((i + 1) * 100 / count, proc.processName);
            }
            for (ScanListener listener : getListeners()) {
                listener.onProgressUpdate(PROCESS_SHARE * (i + 1) / count);
            }
        }
        for (ScanListener listener : getListeners()) {
            listener.onProcessCountChanged(processes.size());
        }
        if (junkListener != null) {
            junkListener.onGroupsFound(new ArrayList<CleanPhoneInfo>(processes));
        }
        return new long[] {processes.size(), memory};
    }

    /**
     * Ends the background processes found by scanProcesses (scanning first when nothing was
     * scanned). getCleanedSizes then gives {processes ended, bytes freed}.
     */
    public void cleanProcesses() {
        if (processes.isEmpty()) {
            scanProcesses();
        }
        cleanGroups(new ArrayList<CleanPhoneInfo>(processes));
    }

    /** Ends the processes of the given items. */
    public void cleanGroups(List<CleanPhoneInfo> groups) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long freed = 0;
        int count = 0;
        for (CleanPhoneInfo info : groups) {
            if (info.isSelected()) {
                am.killBackgroundProcesses(info.getPackageName());
                freed += info.getMemorySpend();
                count++;
                if (junkListener != null) {
                    junkListener.onProgress(count * 100 / groups.size(), info.getAppName());
                }
            }
        }
        cleanedSizes = new long[] {count, freed};
    }

    public long[] getCleanedSizes() {
        return cleanedSizes;
    }

    /**
     * Deletes the cache folders found by scanCache and, when the low bit of level is set, the
     * residual folders, telling the listeners how many bytes are cleaned so far.
     */
    public void cleanCache(int level) {
        List<File> dirs = new ArrayList<File>(cacheDirs);
        if ((level & 1) == 1) {
            dirs.addAll(residualDirs);
        }
        long cleaned = 0;
        for (File dir : dirs) {
            cleaned += FileUtils.getSize(dir);
            FileUtils.deleteRecursively(dir.getPath());
            for (ScanListener listener : getListeners()) {
                listener.onRemainingChanged(cleaned);
            }
        }
    }
}
