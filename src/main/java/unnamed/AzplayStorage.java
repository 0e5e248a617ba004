/*
 * Works out where the app keeps its files on shared storage and hands those paths to the rest of
 * the program. init picks a storage root: first a writable non-removable volume found by
 * reflection, then the parent of the app's external cache dir, then the default external storage
 * directory. It derives every azplay sub-folder from that root into static fields, moves gomarket
 * folders over once as tracked by AppPreferenceStore flags, and creates the folders. Most getters
 * then call ensureAzplayDirectory, which checks free space and, when the download folder can't be
 * made, swaps between azplay/ and azplay_backup/ through switchStorageRoot, which rewrites the
 * same static fields. When external storage is not mounted, the context-taking getters fall back
 * to the app's internal cache directory; icon and screenshot saves go through a timestamped temp
 * file renamed only on a length match, and APK paths are picked from free space on each volume and
 * a user setting.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * init must run before any getter, because every path field below is null until init or
 * switchStorageRoot assigns it, and ensureAzplayDirectory builds a File from azplayDir.
 */
public class AzplayStorage {

    /**
     * Root of the chosen volume, always ending in '/' since each candidate root in init carries
     * one; init compares a newly found root with it and rebuilds the derived paths only when they
     * differ.
     */
    private static String externalStoragePath = null;
    /**
     * Either externalStoragePath + "azplay/" or externalStoragePath + "azplay_backup/", or
     * whatever root switchStorageRoot is handed; every sub-folder field below is built by
     * appending to it.
     */
    private static String azplayDir;

    /**
     * Sub-folders of azplayDir, each ending in '/', so callers append a file name directly without
     * a separator.
     */
    private static String logDir;
    private static String cacheDir;
    private static String manageDir;
    private static String screenDir;
    private static String downloadDir;
    private static String skinDir;
    private static String receiveApkDir;

    /**
     * package_list.project inside azplayDir; init copies it once into AppManager's installed cache
     * file.
     */
    private static String packageListFile;

    /**
     * Same layout under externalStoragePath + "gomarket/"; these are only read as sources by
     * migrateOldDirectories, which moves their files into the matching azplay folders.
     */
    private static String oldMarketDir;
    private static String oldLogDir;
    private static String oldCacheDir;
    private static String oldManageDir;
    private static String oldScreenDir;
    private static String oldDownloadDir;

    private static String oldPackageListFile;

    /**
     * Set once the low-space toast has been shown; nothing here resets it, so the toast appears at
     * most once per process.
     */
    private static boolean spaceWarningShown = false;
    /**
     * Time in ms of the last space check, which throttles checkSpaceLow to at most one real check
     * per 5 seconds.
     */
    private static long lastSpaceCheckTime = 0;

    /**
     * Chooses the root, derives the paths, runs the one-time renames and copies, then creates the
     * folders. A repeat call with the same root keeps the derived paths as they are, but each
     * one-time step still reads its preference flag again.
     */
    @SuppressLint("NewApi")
    public static void init(Context context) {
        // marketfiles: azplay/.cache/, azplay/.manage/, azplay/.screen/, azplay/download/, azplay/.log/
        // package list moved to azplay/
        String root = null;
        // Fallback root used whenever probing yields nothing or the azplay folder can't be made on
        // the probed root.
        String lastValue = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // 获得可用的外存
            // 改进获取外存盘符的方法
            // 利用反射调用
            Object systemService = context.getSystemService(Context.STORAGE_SERVICE);
            // paths[0] is the removable volume and paths[1] the non-removable one, each with a
            // trailing '/', or null when absent or failing the writable test.
            String[] paths = getStoragePaths(systemService);
            // With both null this branch does nothing; root stays null and becomes lastValue
            // below.
            if (paths[0] == null && paths[1] == null) {
                //避免都为null导致空指针
            } else if (paths[1] != null && FileUtils.isWritable(paths[1]) && ensureDirectory(paths[1] + "azplay/download/")) {
                // The non-removable volume wins when it passes the writable test and
                // azplay/download/ already exists there or can be made.
                root = paths[1];
            } else {
                // Otherwise the parent of the app's external cache dir is tried, that is the app's
                // own Android/data/<package>/ folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    String parentPath = null;
                    try {
                        File ef = context.getExternalCacheDir();
                        if (ef != null) {
                            // Making the cache dir first ensures its parent exists before
                            // azplay/download/ is made under it.
                            ef.mkdirs();
                            parentPath = ef.getParent() + "/";
                            if (ensureDirectory(parentPath + "azplay/download/")) {
                                root = parentPath;
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        // root takes whatever parentPath held when the exception hit, which is
                        // null if it came before getParent, and then falls to lastValue below.
                        root = parentPath;
                    }
                }
            }
            if(root != null){
                // Confirms the chosen root really holds an azplay directory; a plain file with
                // that name is deleted and the default root used instead.
                File file = new File(root + "azplay/");            
                if(file.exists()){
                    if(!file.isDirectory()){
                        // The delete result is only logged; root falls back to lastValue whether
                        // or not the file went away.
                        Logger.error(root + " as file exist, delete it! "+file.delete());
                        root = lastValue;
                    }
                }else{
                    if (!file.mkdirs()) {
                        Logger.error(root + " mkdirs false, user system default "+lastValue);
                        root = lastValue;
                    }
                }
            }else{
                root = lastValue;
            }
        } else {
            root = lastValue;
        }

        // Derived paths are rebuilt only when the root changes, so a repeated init on the same
        // root keeps an azplay_backup switch already made by ensureAzplayDirectory.
        if(!root.equals(externalStoragePath)){
            externalStoragePath = root;

            // 1. find useable root
            azplayDir = findUsableRoot();
            if (azplayDir == null) {
                // Neither folder exists yet, so azplay/ on the new root is used and step 3 creates
                // it.
                azplayDir = externalStoragePath + "azplay/";
            }

            // market files
            manageDir = azplayDir + ".manage/";
            screenDir = azplayDir + ".screen/";
            downloadDir = azplayDir + "download/";
            cacheDir = azplayDir + ".cache/";
            logDir = azplayDir + ".log/";
            packageListFile = azplayDir + "package_list.project";
            skinDir = azplayDir + ".skin/";
            receiveApkDir = azplayDir + "receive/apk/";

            // old market dir config
            oldMarketDir = externalStoragePath + "gomarket/";
            oldManageDir = oldMarketDir + ".manage/";
            oldScreenDir = oldMarketDir + ".screen/";
            oldDownloadDir = oldMarketDir + "download/";
            oldCacheDir = oldMarketDir + ".cache/";
            oldLogDir = oldMarketDir + ".log/";
            oldPackageListFile = oldMarketDir + "package_list.project";
        }



        // 2. new External Storeage current market folders -> /azplay/
        AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(context);
        // Runs once per install: the flag is set after the attempt whatever the renames returned,
        // so a failed rename is never retried.
        if (!appPreferenceStore.isSdcardFileRenamed()) {
            // Moves the whole .gomarket/ folder to azplayDir; the child renames run only if that
            // worked, and they look in gomarket/ without the dot.
            boolean ret = renameDir(externalStoragePath + ".gomarket/", azplayDir);
            if (ret) {
                //continue rename gomarket child directories
                String gomarketPath = externalStoragePath + "gomarket/";
                renameDir(gomarketPath + "manage/", manageDir);
                renameDir(gomarketPath + "screen/", screenDir);
                renameDir(gomarketPath + "cache/", cacheDir);
                renameDir(gomarketPath + "log/", logDir);
            }
            appPreferenceStore.markSdcardFileRenamed();
        }

        // 3. make sdcard directories if storeage available
        boolean isSDCardAvailable = FileUtils.makeDirs(azplayDir);
        if (isSDCardAvailable) {
            // check download directory
            if (!FileUtils.makeDirs(downloadDir)) {
                // Only the download folder's failure is reported; the other folders below are
                // created without checking the result.
                reportCreateDirFailure(context, downloadDir);
            }

            // check other directory
            FileUtils.makeDirs(manageDir);
            FileUtils.makeDirs(screenDir);
            FileUtils.makeDirs(cacheDir);
            FileUtils.makeDirs(logDir);
            FileUtils.makeDirs(skinDir);
            FileUtils.makeDirs(receiveApkDir);
        } else if (AzplayStorage.isExternalStorageWritable()) { // 如果有外部存储，却创建目录失败的情况，上报给开发者。
            // Storage is mounted yet azplay could not be made, so the cause is worked out and sent
            // on a background task.
            reportCreateDirFailure(context, azplayDir);
        }

        // 4. copy the package list file once, if it exists
        if (!appPreferenceStore.isMoveProjectList()) {
            // The source is the current azplay package list, and the target is the installed cache
            // file AppManager owns.
            String oldFile = packageListFile;
            if (FileUtils.isReadable(oldFile)) {
                Logger.info("start copy package_list file");
                AppManager am = AppManager.getInstance(context);
                File srcFile = am.getInstalledCacheFile();
                boolean copySucc = FileUtils.copyFile(new File(oldFile), srcFile);
                // The flag is set whether or not the copy succeeded, but only when the source was
                // readable, so a missing list is checked again on the next init.
                appPreferenceStore.markMoveProjectList();
                Logger.info("copy package_list file over :" + copySucc);
            }
        }

        // 5. move files from the old gomarket dir to the azplay dir
        if (!appPreferenceStore.isSyncLocalFiles()) {
            // Migration runs on a TaskRunner thread and any Throwable is logged inside it; its
            // done flag is set only at the end of migrateOldDirectories, so if the gomarket folder
            // is absent this is scheduled again on every init.
            if (isSdCardAvailable()) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            migrateOldDirectories(context);
                        } catch (Throwable th) {
                            Logger.logException(th);
                        }

                    }
                });
            }
        }
        // onStart has an empty body, so this call does nothing at present.
        onStart(context);
    }

    public static void onStart(final Context context) {
        // nothing to do here
    }

    /**
     * Moves each gomarket sub-folder into its azplay counterpart and deletes the source folder
     * once moveDirFiles returns true; downloads go last and gomarket/ itself is removed at the
     * end. The flag that stops it running again is set only on reaching the end, which needs
     * gomarket/ to exist.
     */
    private static void migrateOldDirectories(Context context) {
        if (!FileUtils.exists(oldMarketDir)) {
            return;
        }
        Logger.info("Check the old dir 'gomarket' exist, start to copy work!");

        // 1.move cache files
        if (moveDirFiles(oldCacheDir, cacheDir)) {
            FileUtils.deleteRecursively(oldCacheDir);
            Logger.info("Delete dir " + oldCacheDir + " completed! ");
        }

        // 2.move manage files
        if (moveDirFiles(oldManageDir, manageDir)) {
            FileUtils.deleteRecursively(oldManageDir);
            Logger.info("Delete dir " + oldManageDir + " completed! ");
        }

        // 3.move screen files
        if (moveDirFiles(oldScreenDir, screenDir)) {
            FileUtils.deleteRecursively(oldScreenDir);
            Logger.info("Delete dir " + oldScreenDir + " completed! ");
        }

        // 4.move log files
        if (moveDirFiles(oldLogDir, logDir)) {
            FileUtils.deleteRecursively(oldLogDir);
            Logger.info("Delete dir " + oldLogDir + " completed! ");
        }

        // 5.move exists package list files
        File oldListFile = new File(oldPackageListFile);
        File newListFile = new File(packageListFile);
        // The old list is deleted when it is a file and either the new one already exists, in
        // which case the new file is kept untouched, or the copy succeeded.
        if (oldListFile.isFile() && (newListFile.exists() || FileUtils.copyFile(oldListFile, newListFile))) {
            FileUtils.deleteRecursively(oldPackageListFile);
            Logger.info("Delete dir " + oldPackageListFile + " completed! ");
        }

        // 6.move download files
        if (moveDirFiles(oldDownloadDir, downloadDir)) {
            FileUtils.deleteRecursively(oldDownloadDir);
            Logger.info("Delete dir " + oldDownloadDir + " completed! ");
        }

        // 7.delete the old market dir completed
        if (FileUtils.deleteRecursively(oldMarketDir)) {
            Logger.info("Delete dir " + oldMarketDir + " completed! ");
        }
        AppPreferenceStore.getInstance(context).setSyncLocalFiles(true);
    }

    /**
     * Copies each readable plain file from oldDirPath into targetDirPath, oldest lastModified
     * first, deleting the source after a successful copy or when the target name already exists,
     * so an existing target is kept. Sub-directories are not visited. Returns true when oldDirPath
     * was an existing directory, even if empty or some copies failed, and false otherwise;
     * targetDirPath must end in '/' because names are appended directly.
     */
    private static boolean moveDirFiles(String oldDirPath, String targetDirPath) {
        File oldDir = new File(oldDirPath);
        File targetDir = new File(targetDirPath);
        boolean completed = false;
        if (oldDir.exists() && oldDir.isDirectory()) {
            Logger.info("CopyFiles from " + oldDirPath + " to " + targetDirPath);
            // The mkdirs result is ignored; if the folder can't be made each copy fails and its
            // source file stays in place.
            targetDir.mkdirs();
            File[] oriFiles = oldDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.canRead();
                }
            });

            // sort list purpose for copy file order
            if (oriFiles != null && oriFiles.length > 0) {
                // Orders by ascending lastModified, e.g. a file modified at 1000 ms is copied
                // before one modified at 2000 ms.
                Arrays.sort(oriFiles, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        if (lhs == rhs) {
                            return 0;
                        } else if (lhs == null) {
                            return -1;
                        } else if (rhs == null) {
                            return 1;
                        } else {
                            return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                        }
                    }
                });

                for (File oriFile : oriFiles) {
                    File desFile = new File(targetDirPath + oriFile.getName());
                    // The target wins on a name clash: the source copy is simply deleted.
                    if (desFile.exists()) {
                        /** DestFile exist , don't overwrite file **/
                        oriFile.delete();
                        Logger.info("DestFile " + desFile.getName() + " exist , delete srcFile. ");
                    } else if (FileUtils.copyFile(oriFile, desFile)) {
                        oriFile.delete();
                        Logger.info("CopyFile " + oriFile.getName() + " completed , delete srcFile. ");
                    }
                }
            }
            completed = true;
        }
        return completed;
    }

    /**
     * Points azplayDir and every derived sub-folder at root, which must end in '/';
     * externalStoragePath is left unchanged. With an empty or missing oldRoot it only creates the
     * folder tree under root; otherwise it moves the non-empty .manage, .screen, .cache and .log
     * folders from oldRoot, makes download/, and deletes oldRoot with everything still in it.
     */
    public static void switchStorageRoot(String oldRoot, String root) {
        azplayDir = root;

        // market files
        manageDir = azplayDir + ".manage/";
        screenDir = azplayDir + ".screen/";
        downloadDir = azplayDir + "download/";
        cacheDir = azplayDir + ".cache/";
        logDir = azplayDir + ".log/";
        packageListFile = azplayDir + "package_list.project";
        skinDir = azplayDir + ".skin/";
        receiveApkDir = azplayDir + "receive/apk/";

        // ensureAzplayDirectory passes "" as oldRoot when azplay is missing, so that case takes
        // this branch.
        if (StringUtils2.isEmpty(oldRoot) || !(new File(oldRoot).exists())) {
            if (FileUtils.makeDirs(azplayDir)) {
                FileUtils.makeDirs(downloadDir);
                FileUtils.makeDirs(manageDir);
                FileUtils.makeDirs(screenDir);
                FileUtils.makeDirs(cacheDir);
                FileUtils.makeDirs(logDir);
                FileUtils.makeDirs(skinDir);
                FileUtils.makeDirs(receiveApkDir);
            }
        } else if (FileUtils.makeDirs(azplayDir)) { // 保证创建azplay目录出来
            // rename file
            File oldData = null;

            // renameDir first renames an existing target to target + "_old", so a non-empty source
            // replaces the new root's folder.
            oldData = new File(oldRoot + ".manage");
            if (oldData != null && oldData.exists()) {
                File[] files = oldData.listFiles();
                if (files != null && files.length > 0) {
                    renameDir(oldRoot + ".manage", azplayDir + ".manage");
                }
            }

            oldData = new File(oldRoot + ".screen");
            if (oldData != null && oldData.exists()) {
                File[] files = oldData.listFiles();
                if (files != null && files.length > 0) {
                    renameDir(oldRoot + ".screen", azplayDir + ".screen");
                }
            }

            oldData = new File(oldRoot + ".cache");
            if (oldData != null && oldData.exists()) {
                File[] files = oldData.listFiles();
                if (files != null && files.length > 0) {
                    renameDir(oldRoot + ".cache", azplayDir + ".cache");
                }
            }

            oldData = new File(oldRoot + ".log");
            if (oldData != null && oldData.exists()) {
                File[] files = oldData.listFiles();
                if (files != null && files.length > 0) {
                    renameDir(oldRoot + ".log", azplayDir + ".log");
                }
            }

            // download/ is created empty; downloads under oldRoot are not moved and are removed
            // with oldRoot below.
            FileUtils.makeDirs(downloadDir);
            // delete the old root
            deleteRecursive(new File(oldRoot), false);
        }

    }

    /**
     * Deletes a file, or a directory's contents depth-first and then, with saveTop false, the
     * directory itself. saveTop is passed down, so with true every sub-directory is kept
     * (emptied), not just the top. Null or missing input returns true; with saveTop false a
     * directory's result is the outcome of its own delete, which fails while children remain.
     */
    public static boolean deleteRecursive(File fileOrDirectory, boolean saveTop) {
        boolean ret = true;
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        ret &= deleteRecursive(child, saveTop);
                    }
                }

                if (!saveTop) {
                    ret = fileOrDirectory.delete();
                }
            } else {
                if (fileOrDirectory.exists()) {
                    ret = fileOrDirectory.delete();
                }
            }
        }
        return ret;
    }

    /**
     * Renames oldPath to newPath only when storage is mounted and oldPath exists; an existing
     * newPath is first renamed to its absolute path + "_old". Returns false when storage is
     * unmounted, the source is missing or a rename fails; if the move aside works but the main
     * rename fails, newPath stays moved aside.
     */
    private static boolean renameDir(String oldPath, String newPath) {
        boolean result = false;
        if (isSdCardAvailable()) {
            File oldDir = new File(oldPath);
            File newDir = new File(newPath);
            if (oldDir.exists()) {
                if (newDir.exists()) {
                    File destFile = new File(newDir.getAbsolutePath() + "_old");
                    result = newDir.renameTo(destFile);
                } else {
                    result = true;
                }
                if (result) {
                    result = oldDir.renameTo(newDir);
                }
                Logger.info("----------------------rename gomarket file " + result + "," + oldPath);
                Logger.info("----------------------rename gomarket file from " + oldPath + " to " + newPath);
            }
        }
        return result;
    }

    /**
     * 判断sdcard是否可用.
     */
    public static boolean isSdCardAvailable() {
        // Same test as isExternalStorageWritable: the storage state is mounted.
        return AzplayStorage.isExternalStorageWritable();
    }

    /**
     * 获取可用的sd卡空间.
     */
    public static long getSdCardAvailableSpace() {
        // Free bytes of the primary external storage, or -1 when it can't be read.
        return AzplayStorage.getExternalAvailableSpace();
    }

    /**
     * Returns the azplay directory on the storage at index 1, creating it if needed.
     */
    public static String getAzplayDirectory(Context context) {
        // 利用反射调用
        // 改进获取外存盘符的方法
        Object systemService = context.getSystemService(Context.STORAGE_SERVICE);

        // The STORAGE_SERVICE object is passed on so getStoragePaths can list volumes by
        // reflection.
        String[] paths = getStoragePaths(systemService);
        // Below API 14 getStoragePaths fills only paths[0], so it is copied into paths[1] and used
        // instead.
        if (!isApi14OrAbove())
            paths[1] = paths[0];

        File userDir = new File(paths[1] + "azplay/");
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        // Returned without a trailing '/', unlike the other directory getters here.
        return userDir.getAbsolutePath();
    }

    /**
     * 获取应用缓存目录.
     */
    public static String getInternalCacheDirectory(Context context) {
        if (context == null) {
            return null;
        }
        File cacheDir = context.getCacheDir();
        // Adds a trailing '/' so names can be appended; null when context or its cache dir is
        // null.
        return cacheDir != null ? cacheDir.getAbsolutePath() + "/" : null;
    }

    /**
     * 获取应用可用内存空间.
     */
    public static long getInternalAvailableSpace(Context context) {
        // -1 is returned when StatFs throws for the cache path.
        long ret = -1;
        try {
            String cacheDir = getInternalCacheDirectory(context);
            StatFs fs = new StatFs(cacheDir);
            long blocks = fs.getAvailableBlocks();
            // The int block size times the long block count is computed in long, e.g. 4096 *
            // 1,000,000 = 4,096,000,000 bytes.
            ret = fs.getBlockSize() * blocks;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * @return /mnt/sdcard/
     */
    public static String getExternalStoragePath() {
        // Assigned only by init; null before it runs.
        return externalStoragePath;
    }

    /**
     * @return /mnt/sdcard/azplay/
     */
    public static String getAzplayRootDirectory() {
        // ensureAzplayDirectory may switch azplayDir between azplay/ and azplay_backup/ first, so
        // two calls can return different folders.
        ensureAzplayDirectory();
        return azplayDir;
    }

    /**
     * @return /mnt/sdcard/azplay/download/
     */
    public static String getDownloadDirectory(Context context) {
        // Falls back to the internal cache dir when storage is not mounted; that one dir is shared
        // by all such fallbacks.
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            return downloadDir;
        } else {
            Logger.warn("[getDownloadDirectory] SDCard is not available or writable, switch to cache dir");
            return getInternalCacheDirectory(context);
        }
    }

    /**
     * @return /mnt/sdcard/azplay/download/
     */
    public static String getDownloadDirectory() {
        // No storage check here: the external download folder is returned even when storage is
        // unmounted.
        ensureAzplayDirectory();
        return downloadDir;
    }

    /**
     * @return /mnt/sdcard/azplay/.manage/
     */
    public static String getManageDirectory(Context context) {
        // Same fallback as getDownloadDirectory(Context), so icons and downloads share the cache
        // dir when storage is missing.
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            return manageDir;
        } else {
            Logger.warn("[getManageDirectory] SDCard is not available or writable, switch to cache dir");
            return getInternalCacheDirectory(context);
        }
    }

    /**
     * 
     * @return /mnt/sdcard/azplay/.screen/
     */
    public static String getScreenDirectory() {
        // Returns screenDir without a storage check.
        ensureAzplayDirectory();
        return screenDir;
    }

    /**
     * @return /mnt/sdcard/Android/data/{packagename}/azplay/.screen/
     */
    @SuppressLint("NewApi")
    public static String getScreenshotDirectory(Context context) {
        // Uses the removable volume's app folder when the non-removable one is missing, unwritable
        // or has under 5*1024*1024 = 5,242,880 bytes free, and the removable one is writable; a -1
        // from getAvailableSpace also counts as short.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Object systemService = context.getSystemService(Context.STORAGE_SERVICE);
            String[] paths = getStoragePaths(systemService);
            // internal storage unusable or short of space: use the removable storage
            if ((paths[1] == null || !FileUtils.isWritable(paths[1]) || AzplayStorage.getAvailableSpace(paths[1]) < (5*1024*1024))
                    && paths[0] != null && FileUtils.isWritable(paths[0])) {
                String screenshotDir = paths[0];
                // Only makes sure the external cache dir exists; the folder built below is on
                // paths[0].
                File ef = context.getExternalCacheDir();
                if (ef != null) {
                    ef.mkdirs();
                }
				StringBuilder builder = new StringBuilder();
	            builder.append(screenshotDir).append("Android/data/")
                        .append(context.getPackageName())
                        .append("/")
                        .append("azplay/.screen/");
                String directory = builder.toString();
                File dir = new File(directory);
                dir.mkdirs();
                // When the folder can't be written, control falls through to the azplay screen
                // folder.
                if (dir.canWrite()) {
                    return directory;
                }
            }
        }
        ensureAzplayDirectory();
        // null when even the azplay screen folder is not writable.
        return FileUtils.isWritable(screenDir) ? screenDir : null;
    }

    @SuppressLint("NewApi")
    public static File getScreenshotFile(Context context, String filename) {
        // Looks first in the removable volume's app screen folder, the one getScreenshotDirectory
        // may write to, then in screenDir; returns null when the file is in neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            String screenshotDir = null;
            Object systemService = context.getSystemService(Context.STORAGE_SERVICE);
            String[] paths = getStoragePaths(systemService);
            if (paths[0] != null && FileUtils.isReadable(paths[0])) {
                screenshotDir = paths[0];
            } 
            if (screenshotDir != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(screenshotDir).append("Android/data/")
                        .append(context.getPackageName())
                        .append("/").append("azplay/.screen/");
                String directory = builder.toString();
                if (FileUtils.isReadable(directory)) {
                    File file = new File(directory + filename);
                    if (file.exists()) {
                        return file;
                    }
                }
            }
        }

        ensureAzplayDirectory();
        File file = new File(screenDir + filename);
        return file.exists() ? file : null;
    }

    /**
     * Same fallback as the other context getters; the internal cache path is computed twice, once
     * for the log line.
     */
    @BySDKLibInvoke
    public static String getCacheDirectory(Context context) {
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            return cacheDir;
        } else {
            Logger.warn("[getCacheDirectory] SDCard is not available or writable, switch to cache dir :"
                    + getInternalCacheDirectory(context));
            return getInternalCacheDirectory(context);
        }
    }

    /**
     * Returns cacheDir without a storage check or fallback.
     */
    public static String getAzplayCacheDirectory() {
        ensureAzplayDirectory();
        return cacheDir;
    }

    /**
     * @return /mnt/sdcard/azplay/.log/
     */
    public static String getLogDirectory() {
        // Returns logDir without a storage check.
        ensureAzplayDirectory();
        return logDir;
    }

    public static String getSkinDirectory(Context context) {
        // Falls back to the internal cache dir without logging.
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            return skinDir;
        } else {
            return getInternalCacheDirectory(context);
        }
    }

    public static String getSkinDirectory() {
        // Returns skinDir without a storage check.
        ensureAzplayDirectory();
        return skinDir;
    }

    /**
     * @return /data/data/{packagename}/files/
     */
    public static String getFilesDirectory(Context context) {
        // Adds a trailing '/'; null without a context or a files dir.
        if (context == null || context.getFilesDir() == null) {
            return null;
        } else {
            return context.getFilesDir().getAbsolutePath() + "/";
        }
    }

    public static boolean isInCacheDirectory(Context context, String filePath) {
        if (context == null || filePath == null || context.getCacheDir() == null) {
            return false;
        } else {
            // Plain string prefix test against the cache dir's absolute path, so filePath must be
            // absolute to match.
            return filePath.startsWith(context.getCacheDir().getAbsolutePath());
        }
    }

    public static boolean isInExternalStorage(String filePath) {
        if (filePath == null) {
            return false;
        } else {
            // Plain string prefix test against the primary external storage path; a path on the
            // removable volume returned by getStoragePaths does not match.
            return filePath.startsWith(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
        }
    }

    public static String getDownloadPath(Context context) {
        // Falls back to the internal cache dir when storage is not mounted.
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            return getExternalStoragePath() + "download/";
        } else {
            return getInternalCacheDirectory(context);
        }
    }

    /**
     * 获取sdcard manage directory + iconUrl后的路径
     */
    public static String getIconPath(Context context, String iconUrl) {
        String iconPath = null;
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            // iconUrl is appended as is on storage but passed through FileNameEncoder in the cache
            // fallback, so the two places use different names for one icon.
            iconPath = manageDir + iconUrl;
        } else {
            Logger.warn("[getIconPath] SDCard is not available or writable, switch to cache dir");
            iconPath = getCacheIconPath(context, iconUrl);
        }
        return iconPath;
    }

    /**
     * 获取icon loading这个icon的缓存路径.
     */
    public static String getExistingIconPath(Context context, String iconUrl) {
        // Prefers a copy already in the internal cache; otherwise returns the storage-dependent
        // path, which need not exist yet.
        String path = getCacheIconPath(context, iconUrl);
        if (StringUtils2.isEmpty(path) || !new File(path).exists()) {
            path = getIconPath(context, iconUrl);
        }
        return path;
    }

    /**
     * 获取icon loading这个icon的缓存原函数
     */
    public static String getCacheIconPath(Context context, String iconUrl) {
        String cacheDir = getInternalCacheDirectory(context);
        // null when there is no cache dir.
        return cacheDir != null ? cacheDir + FileNameEncoder.encode(iconUrl) : null;
    }

    /**
     * 获取screenshot manage directory + scUrl后的路径
     */
    public static String getScreenshotPath(Context context, String scUrl) {
        String screenshotPath = null;
        if (isSdCardAvailable()) {
            ensureAzplayDirectory();
            // scUrl is appended as is here, but encoded in the cache fallback, as with icons.
            screenshotPath = screenDir + scUrl;
        } else {
            Logger.warn("[getScreenshotPath] SDCard is not available or writable, switch to cache dir");
            screenshotPath = getCacheScreenshotPath(context, scUrl);
        }
        return screenshotPath;
    }

    /**
     * 获取icon loading这个screen的缓存路径.
     */
    public static String getCacheScreenshotPath(Context context, String scUrl) {
        String cacheDir = getInternalCacheDirectory(context);
        // null when there is no cache dir.
        return cacheDir != null ? cacheDir + FileNameEncoder.encode(scUrl) : null;
    }

    /**
     * 保存图标. 需要校验文件长度.
     *
     * @param context 应用上下文
     * @param name 图标名称
     * @param imgObj 图标文件对象.{InputStream, Integer}
     * 
     * @return 图标保存路径
     */
    public static String saveIcon(Context context, String name, Object[] imgObj) {
        // imgObj[0] is the InputStream and imgObj[1] the expected length; with a non-Integer
        // length len stays null and the internal cache is used. Returns the saved path, or null on
        // any failure.
        String downloadPath = null;
        if (imgObj == null || imgObj.length < 2) {
            return downloadPath;
        }
        InputStream in = (InputStream)imgObj[0];
        Integer len = null;
        if (imgObj[1] instanceof Integer) {
            len = (Integer)imgObj[1];
        }
        String path = null;
        // Storage is used only with a known length that fits, e.g. len 20,480 needs at least
        // 20,480 free bytes; otherwise the internal cache with an encoded name.
        if (isSdCardAvailable() && len != null && getSdCardAvailableSpace() >= len) {
            ensureAzplayDirectory();
            if (!FileUtils.makeDirs(azplayDir)
                    || !FileUtils.makeDirs(manageDir)) {
                return downloadPath;
            }
            path = manageDir + name;
        } else if (context == null || context.getCacheDir() == null
                || !FileUtils.makeDirs(context.getCacheDir().getAbsolutePath())) {
            return downloadPath;
        } else {
            path = context.getCacheDir().getAbsolutePath() + "/" + FileNameEncoder.encode(name);
        }
        try {
            // 满足条件就保存
            if (len != null && FileUtils.exists(path) && FileUtils.getFileLength(path) == len) {
                Logger.warn("[saveIcon] downloadImage exists path：" + path);
                downloadPath = path;
                return downloadPath;
            } else {
                // Writes to path plus a millisecond timestamp first, so a partial write never sits
                // at the final name.
                String tmpPath = getTempPath(path);
                if (!FileUtils.writeToFile(in, tmpPath, true)) {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        Logger.logIgnored(e);
                    }
                    // After a failed write the stream is closed and imgObj[0] set to null, which
                    // the caller sees in its own array.
                    imgObj[0] = null;
                } else {
                    // The rename happens only when the temp file's length equals len; a mismatched
                    // temp file is deleted.
                    if(!renameDownloaded(new File(tmpPath), new File(path), len)){
                        Logger.error("[saveIcon] downloadImage rename fail："
                                + "len " + len + " path.length:"+(new File(path).exists() ? new File(path).length() : 0)+" success:"+ 
                                (len != null && new File(path).exists() && new File(path).length() == len));
                        // If the rename failed but a file of exactly len bytes is already at path,
                        // that path is still returned.
                        if (len != null && FileUtils.exists(path) && FileUtils.getFileLength(path) == len) {
                            //没保存成功，但是文件已经存在，也是返回文件路径的
                            Logger.warn("[saveIcon] downloadImage exists：renameFile");
                            downloadPath = path;
                            return downloadPath;                        
                        }
                        return downloadPath;
                    }else{
                        downloadPath = path;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return downloadPath;
    }

    /**
     * 保存Screenshot. 需要校验文件长度.
     *
     * @param context 应用上下文
     * @param name 图标名称
     * @param imgObj 图标文件对象.{InputStream, Integer}
     * 
     * @return 图标保存路径
     */
    public static String saveScreenshot(Context context,
            String name, Object[] imgObj) {
        // Requires exactly two elements, where saveIcon accepts two or more; otherwise follows the
        // same temp-file and length-check steps.
        String path = null;
        String downloadScreenPath = null;
        if (imgObj == null || imgObj.length != 2) {
            return downloadScreenPath;
        }
        InputStream in = (InputStream)imgObj[0];

        Integer len = null;
        if (imgObj[1] instanceof Integer) {
            len = (Integer)imgObj[1];
        }

        if (isSdCardAvailable() && len != null && getSdCardAvailableSpace() >= len) {
            ensureAzplayDirectory();
            if (!FileUtils.makeDirs(azplayDir)
                    || !FileUtils.makeDirs(screenDir)) {
                return downloadScreenPath;
            }
            path = screenDir + name;
        } else {
            Logger.warn("[saveScreenshot] SDCard is not available or writable, switch to cache dir");
            // The fallback also covers a known length larger than the free space, and reads
            // context.getCacheDir() directly.
            path = context.getCacheDir().getAbsolutePath();
            if (!FileUtils.makeDirs(path)) {
                return downloadScreenPath;
            }

            path += "/" + FileNameEncoder.encode(name);
        }
        try {
            // 满足条件就保存
            if (len != null && FileUtils.exists(path) && FileUtils.getFileLength(path) == len) {
                Logger.warn("[saveScreenshot] downloadImage exists path：" + path);
                downloadScreenPath = path;
            } else {
                String tmpPath = getTempPath(path);
                if (!FileUtils.writeToFile(in, tmpPath, true)) {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        Logger.logIgnored(e);
                    }
                    imgObj[0] = null;
                } else {
                    if(!renameDownloaded(new File(tmpPath), new File(path), len)){
                        // A failed rename still yields the path when a file of exactly len bytes
                        // is already there.
                        if (len != null && FileUtils.exists(path) && FileUtils.getFileLength(path) == len) {
                            //没保存成功，但是文件已经存在，也是返回文件路径的
                            downloadScreenPath = path;                        
                        }
                    }else{
                        downloadScreenPath = path;                        
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return downloadScreenPath;
    }

    // temporary file path next to the target, made unique by the current time
    private static String getTempPath(String path) {
        // e.g. "/x/a.png" at 1,700,000,000,000 ms gives "/x/a.png1700000000000", in the same
        // folder as the target.
        return path + System.currentTimeMillis();
    }

    /**
     * Renames file to renamedFile only when its length equals size, or size is null; a mismatched temp
     * file is deleted. An existing renamedFile is deleted first so it is replaced.
     */
    private static boolean renameDownloaded(File file, File renamedFile, Integer size){
        // e.g. a 1,000-byte temp file with size 1,000 is renamed over the target, while with size
        // 999 it is deleted and false returned.
        if (size == null || file.length() == size) {
            if (renamedFile.exists()) {
                renamedFile.delete();
            }
            return file.renameTo(renamedFile);
        } else {
            file.delete();
            return false;
        }
    }

    /**
     * 创建目录失败上报.
     */
    public static void reportCreateDirFailure(final Context context, final String dir) {
        // The reason is built on TaskRunner and says which case applies: storage not mounted,
        // mounted with a missing root, root not writable, or root writable yet the folder could
        // not be made.
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                // State is read on the worker thread when the task runs, so it reflects storage at
                // report time rather than at the failed mkdirs.
                File sd = Environment.getExternalStorageDirectory();
                String state = Environment.getExternalStorageState();
                String reason = Environment.MEDIA_MOUNTED.equals(state) ? (!sd.exists() ? sd
                        .getAbsolutePath()
                        + " does not exist, create " + dir + " failed"
                        : !sd.canWrite() ? sd.getAbsolutePath() + " cannot write, create " + dir
                                + " failed" : sd.getAbsolutePath() + " can write but create " + dir
                                + " failed") : sd.getAbsolutePath() + " state " + state
                        + ", create "
                        + dir + " failed";
                // The reason string is sent as the only parameter of an error-report request.
                new ErrorReportProtocol(context).setParams(new Object[] {
                    reason
                }).request();
            }
        });
    }

    /**
     * /mnt/sdcard/azplay/ .
     */
    public static boolean ensureAzplayDirectory() {
        // Returns true only when azplayDir exists and its download folder exists or can be made.
        // If azplayDir is missing it rebuilds azplay/ or else azplay_backup/ through
        // switchStorageRoot and still returns false; if download can't be made it swaps to the
        // other folder. The result reflects the state before any switch.
        boolean ret = false;
     	String startValue = externalStoragePath + "azplay/";
     	String endValue = externalStoragePath + "azplay_backup/";
        File sdcard = new File(azplayDir); // 这个必须在init后调用就会有这个目录
        boolean debugMode = Logger.isDebugEnabled();
        if (debugMode) {
        	Logger.info("current external storage dir = " + azplayDir);
        }
        if (sdcard.exists()) {
            // 判断当前可用的存储空间，空间不足就报警
            checkSpaceLow();
            // 判断存储目录是否可写，不可写就交替两个目录使用
            if (ensureDirectory(downloadDir)) {
                ret = true;
            } else {
                // The swap acts only when azplayDir is exactly one of the two standard folders on
                // externalStoragePath.
                swapAzplayDirectories(azplayDir);
                ret = false;
            }
        } else {
            // Tries azplay/ first; an empty oldRoot makes switchStorageRoot just build the folder
            // tree.
            if (ensureDirectory(startValue)) {
                switchStorageRoot("",startValue);
            } else if (ensureDirectory(endValue)) {
                switchStorageRoot("", endValue);
            }
        }
        return ret;
    }

    /**
     * Passes the current folder as oldRoot, so its .manage, .screen, .cache and .log move to the
     * other folder and the current one is then deleted.
     */
    private static void swapAzplayDirectories(String targetDir) {
    	String startValue = externalStoragePath + "azplay/";
     	String endValue = externalStoragePath + "azplay_backup/";
    	// 切换到另一个目录
         if (startValue.equals(targetDir)) {
        	Logger.warn("create azplay_backup dir");
        	switchStorageRoot(targetDir, endValue);
        } else if (endValue.equals(targetDir)) {
        	Logger.warn("create gomarket dir");
        	switchStorageRoot(targetDir, startValue);
        }
    }

    // 确保目录存在，不存在就创建出来
    private static boolean ensureDirectory(String path) {
        // Returns true also when path exists as a plain file, since only existence is tested.
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    // 判断当前可用的存储空间，空间不足就报警
    private static boolean checkSpaceLow() {// 检查剩余空间

        // Returns false only on the call that shows the toast; calls within 5*1000 = 5,000 ms of
        // the last check, or after the toast, return true unchecked. The limit is 4 * 1024L =
        // 4,096 bytes or less, which includes the -1 from a failed stat.
        boolean spaceSufficient = true;

        // 最多每5秒检查一次
        if (externalStoragePath != null && !spaceWarningShown
                && (System.currentTimeMillis() - lastSpaceCheckTime) > (5* 1000)
                && isSdCardAvailable()) {
            // The timestamp is updated before the check, so a failing stat is not retried for 5
            // seconds.
            lastSpaceCheckTime = System.currentTimeMillis();
            // 可用空间不大于4096时，就提示用户空间不够
            if (AzplayStorage.getAvailableSpace(externalStoragePath) <= 4 * 1024L) {

                MarketApplication.getInstance().showToast(
                    R.string.toast_no_available_space, Toast.LENGTH_LONG);

                spaceWarningShown = true;
                Logger.logInfo("checkAvailableSpace  sExternalStoragePath " + externalStoragePath
                        + ",getAvailableSpace " + AzplayStorage.getAvailableSpace(externalStoragePath));

                spaceSufficient = false;
            }
        }

        return spaceSufficient;
    }

    // 取得一个可用的目录
    public static String findUsableRoot() {
    	// Needs externalStoragePath set first, as init does; returns null when neither folder
    	// exists with a download folder that exists or can be made.
    	String startValue = externalStoragePath + "azplay/";
     	String endValue = externalStoragePath + "azplay_backup/";
        File checkFile = new File(startValue);
        File checkFile2 = new File(endValue);
        String root = null;

        if (checkFile.exists() && ensureDirectory(startValue+"download/")) {
            root = startValue;
        } else if (checkFile2.exists() && ensureDirectory(endValue+"download/")) {
            root = endValue;
        }

        return root;

    }

    /**
     * 获取挂载的外部存储目录和内部存储目录 任意一个目录不存在返回null 挂载的存储目录但不是可读写状态返回null
     */
    public static String[] getStoragePaths(Object obj) {
        // reserve true appends '/' to each path, and withReadable true drops volumes failing
        // FileUtils.isWritable.
        return getStoragePaths(obj, true);
    }

    /**
     * 获取挂载的外部存储目录和内部存储目录 任意一个目录不存在返回null
     */
    public static String[] getStoragePaths(Object obj, boolean reserve) {
        return getStoragePaths(obj, reserve, true);
    }

    /**
     * @return 获取挂载的外部存储目录和内部存储目录 任意一个目录不存在返回null
     */
    public static String[] getStoragePaths(Object obj, boolean reserve, boolean withReadable) {
        // Returns {removable, non-removable}. Below API 14 only the primary external storage is
        // seen, in slot 0, when mounted, writable and with at least 1024 bytes free. From API 14
        // it calls the storage service's getVolumeList, getPath and isRemovable by reflection;
        // when several volumes share a kind the last one listed wins.
        Object systemService = obj;

        String sdcardPath = null;
        String internalPath = null;

        if (!isApi14OrAbove()) {
            if (AzplayStorage.isExternalStorageWritable()) {
                sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + (reserve ? "/" : "");
                if (!StringUtils2.isEmpty(sdcardPath)) {
                    if (!FileUtils.isWritable(sdcardPath) || AzplayStorage.getAvailableSpace(sdcardPath) < 1024) {
                        sdcardPath = null;
                    }
                }
            }
        } else {
            if (systemService != null) {
                Object[] list = ReflectUtils.invoke(Object[].class, systemService.getClass(), "getVolumeList",
                        (Class[]) null, systemService, (Object[]) null);
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        Object volumeInfo = list[i];
                        String path = ReflectUtils.invoke(String.class, volumeInfo.getClass(), "getPath",
                                (Class[]) null, volumeInfo, (Object[]) null);
                        // withReadable false keeps every listed volume regardless of
                        // FileUtils.isWritable.
                        if (!withReadable || FileUtils.isWritable(path)) {
                            Logger.info("path:" + path);
                            boolean removable = ReflectUtils.invoke(boolean.class, volumeInfo.getClass(),
                                    "isRemovable", (Class[]) null, volumeInfo, (Object[]) null)
                                    .booleanValue();
                            if (removable) {
                                sdcardPath = path + (reserve ? "/" : "");
                            } else {
                                internalPath = path + (reserve ? "/" : "");
                            }
                        } else {
                            Logger.warn("path read only:" + path);
                        }

                    }
                }
            }

        }
        Logger.info("sdcardPath:" + sdcardPath);
        Logger.info("internalPath:" + internalPath);
        return new String[] {
                sdcardPath, internalPath
        };
    }

    /**
     * false when the level is below 14 or reading it throws.
     */
    public static final boolean isApi14OrAbove() {
        boolean isApi14OrAbove = false;
        try {
            isApi14OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        } catch (Exception e) {
            // ignored
        }
        return isApi14OrAbove;
    }

    /**
     * Uses the removable volume paths[0], returning null without one. From API 8 it prefers the
     * app's Android/data/<package>/ folder there and falls back to the volume root when that
     * folder isn't writable. Returns azplay/download/ under that base, else
     * azplay_backup/download/, which is returned even when it too could not be made; each failure
     * is reported.
     */
    public static String getApkDownloadDirectory(Context context, String[] paths) {
        String path = paths[0];
        if(path == null){
            return null;
        }
        // 支持安装在外置sd的apk 能找到download的位置，就下载到该下载位置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                try {
                    File ef = context.getExternalCacheDir();
                    if (ef != null) {
                        // mkdir's result is ignored; the call only tries to make the external
                        // cache dir exist.
                        ef.mkdir();
                    }
                } catch (Throwable ex) {
                    // ignored
                }
                // 增加最好的高版本获取SD的方式
                StringBuilder builder = new StringBuilder();
                builder.append(path).append("Android/data/")
                        .append(context.getPackageName())
                        .append("/");
                path = builder.toString();

                File pathDir = new File(path);
                pathDir.mkdirs();

                if (!pathDir.canWrite()) {
                    path = paths[0];
                }
            }
        String azplayDlDir = path + "azplay/download/";
        String azplayBackup = path + "azplay_backup/download/";
        
        File azplayDl = new File(azplayDlDir);
        File azplayBkDl = new File(azplayBackup);
        // 先判断新的目录是否存在
        if (azplayDl.exists() || azplayDl.mkdirs()) {
            return azplayDlDir;
        } else {
            reportCreateDirFailure(context, azplayDlDir);
            // 判断当前备用的目录是否存在,如果还无法创建,有可能SD卡只读
            if (!azplayBkDl.exists() && !azplayBkDl.mkdirs()) {
                reportCreateDirFailure(context, azplayBackup);
            }
        }
        return azplayBackup;
    }

    /**
     * Name is prefix, an optional _relatedId, then _versionCode.apk: prefix "app", relatedId "7",
     * versionCode 12 gives "app_7_12.apk", and "app_12.apk" when relatedId is null.
     */
    private static String buildApkPath(Context context, String prefix, String relatedId, long versionCode, String[] paths) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(relatedId == null ? "" : ("_" + relatedId)).append("_")
                .append(versionCode).append(".apk");
        String apkName = sb.toString();
        String apkPath = getApkDownloadDirectory(context, paths) + apkName;
        Logger.debug("apk path " + apkPath);
        return apkPath;
    }

    /**
     * Setting 0 prefers paths[0] then paths[1], setting 1 the reverse; a volume needs more free
     * bytes than size. E.g. size 50,000,000 with 40,000,000 free on paths[0] and 200,000,000 on
     * paths[1] under setting 0 goes to paths[1]. If neither fits, getApkPath's internal cache path
     * is used; any other setting returns null.
     */
    public static String chooseApkPath(Context context, long size, String packageName,
            String safePackageName, String relatedId, long versionCode) {
        // 以此时的设置为准
        final int setting = SettingsManager.getInstance(context).getApkSaveLocation();
        String SAPath = null;
        Object systemService = context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = getStoragePaths(systemService);
        long sdcardSA = AzplayStorage.getAvailableSpace(paths[0]);
        long internalSA = AzplayStorage.getAvailableSpace(paths[1]);
        if (setting == 0) { // 外存优先
            if (sdcardSA > size && paths[0] != null) {
                SAPath = buildApkPath(context, packageName, relatedId, versionCode, paths);
            } else if (internalSA > size && paths[1] != null) {
                SAPath = getApkPathOnSd(context, packageName, relatedId, versionCode, paths);
                if (SAPath == null) { // internal
                    SAPath = getApkPath(context, safePackageName, versionCode);
                }
            } else { // 都小于的情况
                SAPath = getApkPath(context, safePackageName, versionCode);
            }
        } else if (setting == 1) { // 内存优先
            if (internalSA > size && paths[1] != null) {
                SAPath = getApkPathOnSd(context, packageName, relatedId, versionCode, paths);
                if (SAPath == null) {
                    if (sdcardSA > size && paths[0] != null) {
                        SAPath = buildApkPath(context, packageName, relatedId, versionCode, paths);
                    } else { // internal
                        SAPath = getApkPath(context, safePackageName, versionCode);
                    }
                }
            } else if (sdcardSA > size && paths[0] != null) {
                SAPath = buildApkPath(context, packageName, relatedId, versionCode, paths);
            } else { // sd和internal 都小于的情况
                SAPath = getApkPath(context, safePackageName, versionCode);
            }
        }
        return SAPath;
    }

    /**
     * Uses paths[1]: azplay/download/ if it exists or can be made, otherwise
     * azplay_backup/download/; null when neither works, so chooseApkPath moves on. The file name
     * is built as in buildApkPath.
     */
    private static String getApkPathOnSd(Context context, String prefix, String relatedId, long versionCode, String[] paths) {
        String azplayDir = paths[1] + "azplay/";
        String azplayDlDir = azplayDir + "download/";
        String azplayBackup = paths[1] + "azplay_backup/";
        String azplayBkDlDir = azplayBackup + "download/";

        File azplayDl = new File(azplayDlDir);
        File azplayBkDl = new File(azplayBkDlDir);
        // 先判断新的目录是否存在
        if (azplayDl.exists() || azplayDl.mkdirs()) {
            // azplayBkDlDir is reused to hold whichever folder was chosen.
            azplayBkDlDir = azplayDlDir;
        } else {
            reportCreateDirFailure(context, azplayDlDir);
            if (!azplayBkDl.exists() && !azplayBkDl.mkdirs()) {
                reportCreateDirFailure(context, azplayBkDlDir);
                return null;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(relatedId == null ? "" : ("_" + relatedId)).append("_")
                .append(versionCode).append(".apk");
        String apkName = sb.toString();
        String apkPath = azplayBkDlDir + apkName;
        Logger.debug("apk path " + apkPath);
        return apkPath;
    }

    /**
     * Uses the given prefix with no relatedId, e.g. prefix "pkg" and versionCode 3 give
     * "pkg_3.apk" in the internal cache dir; a failed mkdirs is reported but the path is still
     * returned.
     */
    public static String getApkPath(Context context, String prefix, long versionCode) {
        String cacheDir = getInternalCacheDirectory(context);
        File f = new File(cacheDir);
        if (!f.exists() && !f.mkdirs()) {
            reportCreateDirFailure(context, cacheDir);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append("_").append(versionCode).append(".apk");
        String apkName = sb.toString();
        String apkPath = cacheDir + apkName;
        Logger.debug("apk path " + apkPath);
        return apkPath;
    }

    /** True when the external storage is mounted writable. */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The free bytes of the file system holding path, or -1 when it can't be read. */
    public static long getAvailableSpace(String path) {
        try {
            StatFs fs = new StatFs(path);
            // The cast to long comes before the multiply so big volumes don't overflow int, e.g.
            // 4096 * 1,048,576 blocks = 4,294,967,296 bytes, past the int range.
            return (long) fs.getBlockSize() * fs.getAvailableBlocks();
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getExternalAvailableSpace() {
        // Covers only the primary external storage, not a removable volume found by
        // getStoragePaths.
        return getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** The mounted storage roots (the card and the built-in storage), without the missing ones. */
    public static String[] getSdcardDirs(Context context) {
        java.util.List<String> dirs = new java.util.ArrayList<String>();
        // reserve false returns the roots without a trailing '/', unlike the other callers;
        // withReadable stays true, so unwritable volumes are left out.
        for (String path : getStoragePaths(context.getSystemService(Context.STORAGE_SERVICE), false)) {
            if (path != null) {
                dirs.add(path);
            }
        }
        return dirs.toArray(new String[dirs.size()]);
    }
}
