/*
 * Walks each storage root up to four levels deep and collects log, temp, apk, empty-folder and
 * large-file items into the shared list, passing each item to the listener as it is found. The
 * constructor turns the requested TrashType array into per-type flags and loads cached
 * large-directory records from a database. scan divides the progress range [start, end] across the
 * roots, and scanDir divides each share across the entries of a directory. Directories in
 * SKIP_DIRS are never entered, and a directory with a cached record is reported whole instead of
 * being walked. APK parsing is wrapped in a persisted "last crashed apk" marker, so an apk that
 * kills the process while it is parsed is not parsed again on a later run.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilesTrashScanner extends ScanTask {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Root-relative paths with a leading slash, compared for exact equality with the part of a
     * directory path after the root. The test is case-sensitive, which is why some entries appear
     * in both lowercase and capitalised forms.
     */
    private static final String[] SKIP_DIRS = new String[]{
            "/LOST.DIR",
            "/.android_secure",
            "/Android",
            "/DCIM",
            "/Camera",
            "/tencent/QQ",
            "/tencent/MicroMsg",
            "/tencent/Qzone",
            "/tencent/Tencentnews",
            "/autonavi/mini_mapv3/vmap",
            "/com.taobao.taobao/persist_images",
            "/com.taobao.taobao/mru_images",
            "/wuba/imagescache",
            "/tieba/image",
            "/jingdong/image",
            "/mapbar/cacheV6ni",
            "/vancl/cache",
            "/QIYIVideo/image_cache",
            "/Tencent/QQ",
            "/Tencent/MicroMsg",
            "/Tencent/Qzone",
            "/Tencent/Tencentnews",
            "/sina/weibo/.pre",
            "/sina/weibo/.portrait",
            "/sina/weibo/.weibo_pic"
    };

    /**
     * Direct children of a root that are never reported as empty folders. They are compared as
     * absolute paths built from rootPath and each name.
     */
    private static final String[] EMPTY_SKIP_NAMES = new String[] {
            "bluetooth", "usbStorage", "Music", "Ringtones",
            "Alarms", "Notifications", "Pictures", "Movies", "Download",
            "Podcasts", "DCIM"
    };

    /**
     * Regexes that String.matches tests against the whole lowercased, space-stripped name.
     * "\\S+\\.tmp" needs at least one non-space character before ".tmp", so a bare ".tmp" does not
     * match.
     */
    private static final String[] TEMP_NAME_PATTERNS = new String[] {
            "\\S+\\.tmp",
            "thumbs\\.db"
    };

    private static final String[] KUWO_DIRS = new String[] {
            "KuwoMusic",
    };

    /**
     * Prefixes under a root for the apk check. An apk whose absolute path starts with root plus
     * one of these is not reported, but it still counts as a hit for the media flag.
     */
    private static final String[] APK_SKIP_DIRS = new String[] {
            ".android_secure",
            "OpenRecovery",
            "TitaniumBackup",
            "TitaniumBackup",
            "AndroidOptimizer/systembackup/"
    };

    private String[] rootDirs;
    private boolean logEnabled = false;
    private boolean tempEnabled = false;
    private boolean emptyEnabled = false;
    private boolean apkEnabled = false;
    private boolean largeEnabled = false;
    /**
     * Keyed by a root-relative directory path such as "/foo/bar". It stays empty when the database
     * cannot be opened.
     */
    private HashMap<String, LargeDirsDbTable.LargeDirRecord> cachedSizes = new HashMap<>();
    /**
     * This initializer runs after the superclass constructor and before the constructor body. It
     * is null when there is no crash list and no marker.
     */
    private Set<String> crashedApks = loadCrashedApks();
    /**
     * Keyed by packageName + label + versionCode joined without a separator. It groups apks of the
     * same identity so that the first can be told apart from later copies.
     */
    private HashMap<String, ArrayList<ApkItem>> apkInfoMap;

    public FilesTrashScanner(Context context, String[] rootDirs, TrashType[] types, ScanCallback listener) {
        super(context, listener);

        this.rootDirs = rootDirs;
        apkInfoMap = new HashMap<>();

        enableTypes(types);
        // The stopped flag is passed when opening the database. release runs whether or not a
        // database was returned.
        SQLiteDatabase db = DatabaseManager.getDatabase(this.context, LargeDirDbFactory.class, stopped);
        if (db != null) {
            LargeDirsDbTable table = new LargeDirsDbTable(db);
            cachedSizes = table.loadAll();
        }
        DatabaseManager.release(this.context, LargeDirDbFactory.class);
    }

    /**
     * Merges the tab-separated crash list with the last-crashed marker. A leftover marker means an
     * earlier run died between setting and clearing it around buildApkItem, so that path is added,
     * the list is saved and the marker is cleared. Example: list "a.apk" and marker "b.apk" give
     * the set {a.apk, b.apk} and the stored string "a.apk\tb.apk".
     */
    private Set<String> loadCrashedApks() {
        String str = TrashPrefs.getCrashedApks(context);
        String lastApk = TrashPrefs.getLastCrashedApk(context);
        boolean emptyStr = TextUtils.isEmpty(str);
        Set<String> apks = null;
        if (!emptyStr) {
            String[] ss = str.split("\t");
            if (ss != null) {
                apks = new HashSet<>(Arrays.asList(ss));
            }
        }

        if (!TextUtils.isEmpty(lastApk)) {
            if (apks == null) {
                apks = new HashSet<>();
            }

            apks.add(lastApk);
            if (emptyStr) {
                str = lastApk;
            } else {
                str += ("\t" + lastApk);
            }
            TrashPrefs.setCrashedApks(context, str);
            TrashPrefs.setLastCrashedApk(context, null);
        }

        if (DEBUG) {
            Logger.d("FilesTrashScanner", "crashedApks = " + str);
        }

        return apks;
    }

    /**
     * True as soon as one type is handled by this scanner; an empty array gives false.
     */
    public static boolean hasAnyType(TrashType[] types) {
        boolean retVal = false;
        for (TrashType type : types) {
            if (isTrashType(type)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Other types, such as THUMBNAIL, fall through and give false.
     */
    private static boolean isTrashType(TrashType type) {
        boolean match = false;
        switch (type) {
            case LOG_FILE:
            case TEMP_FILE:
            case EMPTY_FOLDER:
            case APK_FILE:
            case LARGE_FILE:
                match = true;
                break;
        }
        return match;
    }

    /**
     * Types that are not listed leave their flags false; repeated types do no harm.
     */
    private void enableTypes(TrashType[] types) {
        for (TrashType trashType: types) {
            switch (trashType) {
                case LOG_FILE:
                    logEnabled = true;
                    break;
                case TEMP_FILE:
                    tempEnabled = true;
                    break;
                case EMPTY_FOLDER:
                    emptyEnabled = true;
                    break;
                case APK_FILE:
                    apkEnabled = true;
                    break;
                case LARGE_FILE:
                    largeEnabled = true;
            }
        }
    }

    /**
     * Sends one event per enabled type, and only when the trash module is enabled.
     */
    private void reportEnabledTypes() {
        if (ModuleManager.getInstance(context).isModuleEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            if (logEnabled) {
                StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_slog", 1);
            }

            if (tempEnabled) {
                StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_stmp", 1);
            }

            if (emptyEnabled) {
                StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_semp", 1);
            }

            if (apkEnabled) {
                StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_sapk", 1);
            }

            if (largeEnabled) {
                StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_slar", 1);
            }
        }
    }

    /**
     * Returns before reporting anything if the task is already stopped.
     */
    @Override
    public void scan(List<TrashItem> items, int start, int end) {
        if (stopped) {
            return;
        }

        reportEnabledTypes();

        // Example: start 0, end 99 and three roots give totalRange 100 and the shares 0..32,
        // 33..65 and 66..99.
        int totalRange = end - start + 1;
        int rootDirCount = rootDirs.length;
        for (int i = 0; i < rootDirCount; i++) {
            String rootDir = rootDirs[i];
            int subStart = start + i * totalRange / rootDirCount;
            int subEnd = start + (i + 1) * totalRange / rootDirCount - 1;
            scanDir(items, rootDir, new File(rootDir), 1, subStart, subEnd);
        }
    }

    /**
     * Returns true when the directory counts as empty: listFiles gave null or nothing, or it held
     * only subdirectories that were themselves empty. It returns false when the depth limit is
     * hit, on cancel, and on the media cutoff, so those directories never count as empty.
     */
    private boolean scanDir(List<TrashItem> items, String rootPath, File dir, int level, int start, int end) {
        if (level > 4) { // 检查层级, 不用太深入
            return false;
        }

        boolean empty = true;
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return empty;
        }

        // Each entry gets its own share of [start, end], worked out the same way as for the roots
        // in scan, and passes it on as a progress position or sub-range.
        int totalRange = end - start + 1;
        int fileCount = files.length;

        boolean media = false;
        for (int i = 0; i < fileCount; i++) {
            if (cancelled) {
                return false;
            }

            // Only entries at index 101 and above trigger this, so 101 entries are examined first.
            // A root (level 1) is never cut off, because media is only tracked below it.
            if (i > 100 && level > 1 && !media) { // 大于100个文件无媒体文件, 跳过目录
                if (DEBUG) Logger.w("FilesTrashScanner", "no hit of 100 files, skip it :  " + dir.getAbsolutePath());
                return false;
            }

            File f = files[i];
            int subStart = start + i * totalRange / fileCount;
            int subEnd = start + (i + 1) * totalRange / fileCount - 1;
            if (f.isFile()) {
                boolean m = scanFile(items, rootPath, f, subStart);
                // Once a media hit is seen, it stays set for the rest of the directory.
                if (level > 1 && !media) {
                    media = m;
                }

                empty = false;
            } else if (f.isDirectory()) {
                // Example: root "/sdcard" and child "/sdcard/DCIM" give "/DCIM". This relies on
                // the children of new File(rootDir) starting with rootPath.
                String path = f.getPath().substring(rootPath.length());
                if (isSkipDir(path)) {
                    // A skipped directory counts as content, so its parent is not reported as
                    // empty.
                    empty = false;
                    continue;
                }

                // A cached directory is never walked: it is either reported whole when big enough
                // or passed over. When it is too small it also does not count as content.
                if (largeEnabled) {
                    LargeDirsDbTable.LargeDirRecord record = cachedSizes.get(path);
                    if (record != null) {
                        boolean added = addLargeDir(items, record, f, subStart);
                        if (added) {
                            empty = false;
                        }
                        continue;
                    }
                }

                boolean subEmpty = scanDir(items, rootPath, f, level + 1, subStart, subEnd);
                if (subEmpty) {
                    // Only direct children of a root are reported as empty folders. Deeper empty
                    // directories just leave their parent's empty flag unchanged.
                    if (level == 1) {
                        addEmptyFolder(items, rootPath, f);
                    }
                } else {
                    empty = false;
                }
            }
        }
        return empty;
    }

    /**
     * Exact match on the root-relative path, so "/DCIM" matches only directly under the root and
     * not "/foo/DCIM".
     */
    private boolean isSkipDir(String path) {
        boolean skip = false;
        for (String s : SKIP_DIRS) {
            if (s.equals(path)) {
                skip = true;
                break;
            }
        }
        return skip;
    }

    /**
     * Measures the whole directory with FileUtils.getSize and adds it only at 10485760 bytes (10 *
     * 1024 * 1024) or more. The display names come from the cached record, and the item starts out
     * checked.
     */
    private boolean addLargeDir(List<TrashItem> items, LargeDirsDbTable.LargeDirRecord record, File f, int position) {
        boolean added = true;
        String filePath = f.getAbsolutePath();
        long dirSize = FileUtils.getSize(f);
        if (listener != null) {
            // Passes the progress position and the path under examination through onScanError.
            listener.onScanError(position, filePath);
        }

        if (dirSize >= 10485760L) {
            LargeFileItem item = new LargeFileItem();
            item.dirName = record.dirName;
            item.name = record.dirDesc;
            item.path = filePath;
            item.size = dirSize;
            item.category = FileType.TYPE_DIRECTORY;
            item.checked = true;

            items.add(item);
            if (listener != null) {
                listener.onItemFound(item);
            }
        } else {
            added = false;
        }
        return added;
    }

    /**
     * Returns true when the file matched any enabled category, even if a skip list kept it from
     * being added. One file can yield several items: a 20 MB "x.log" with log and large both
     * enabled gives a LOG_FILE item and a LargeFileItem.
     */
    private boolean scanFile(List<TrashItem> items, String rootPath, File f, int position) {
        boolean media = false;
        String filePath = f.getAbsolutePath();
        String fileName = f.getName().toLowerCase();
        fileName = fileName.replace(" ", "");
        long fileSize = f.length();
        if (listener != null) {
            listener.onScanError(position, filePath);
        }

        if (apkEnabled && fileName.endsWith(".apk")) {
            if (!isApkSkipPath(rootPath, filePath)) {
                ApkItem apkItem;
                // An apk that crashed an earlier parse is not parsed again. It is reported with
                // flags 1 and no package details.
                if (crashedApks != null && crashedApks.contains(filePath)) {
                    apkItem = new ApkItem();
                    apkItem.path = filePath;
                    apkItem.size = f.length();
                    apkItem.flags = 1;

                    if (DEBUG) {
                        Logger.d("FilesTrashScanner", "bad last crash apk = " + filePath);
                    }
                } else {
                    // The marker is written with commit before parsing. If buildApkItem kills the
                    // process or throws, the marker remains and loadCrashedApks records the path
                    // on the next run.
                    TrashPrefs.setLastCrashedApk(context, filePath);
                    apkItem = buildApkItem(f);
                    TrashPrefs.setLastCrashedApk(context, null);
                }
                items.add(apkItem);
                if (listener != null) {
                    listener.onItemFound(apkItem);
                }
            }
            media = true;
        }

        if (logEnabled && fileName.endsWith(".log")) {
            TrashItem item = new TrashItem();
            item.type = TrashType.LOG_FILE;
            item.path = filePath;
            item.size = f.length();

            items.add(item);
            if (listener != null) {
                listener.onItemFound(item);
            }
            media = true;
        }

        if (tempEnabled && matchesTempName(fileName)) {
            // Temp files under the directories checked by isKuwoPath are left out of the list but
            // still count as a hit.
            if (!isKuwoPath(rootPath, filePath)) {
                TrashItem item = new TrashItem();
                item.type = TrashType.TEMP_FILE;
                item.path = filePath;
                item.size = f.length();

                items.add(item);
                if (listener != null) {
                    listener.onItemFound(item);
                }
            }
            media = true;
        }

        // Uses the same 10485760-byte threshold as addLargeDir; FileClassifier decides the
        // category.
        if (largeEnabled && fileSize >= 10485760L) {
            LargeFileItem item = FileClassifier.createFileItem(f, fileName);
            items.add(item);
            if (listener != null) {
                listener.onItemFound(item);
            }
            media = true;
        }

        return media;
    }

    private void addEmptyFolder(List<TrashItem> items, String rootPath, File f) {
        // Nothing is added unless empty folders are enabled and the folder is neither unwritable
        // nor on the kept list.
        if (!emptyEnabled || isEmptyFolderKept(rootPath, f)) {
            return;
        }

        TrashItem item = new TrashItem();
        item.type = TrashType.EMPTY_FOLDER;
        item.path = f.getAbsolutePath();
        item.size = 0l;

        items.add(item);
        if (listener != null) {
            listener.onItemFound(item);
        }
    }

    private static boolean isEmptyFolderKept(String rootPath, File f) {
        // A folder that cannot be written is kept, because it could not be removed anyway.
        if (!f.canWrite()) {
            if (DEBUG) Logger.d("FilesTrashScanner", "no permission to delete: " + f.getAbsolutePath());
            return true;
        }

        String path = f.getAbsolutePath();
        for (String s : EMPTY_SKIP_NAMES) {
            if (path.equals(new File(rootPath, s).getAbsolutePath())) {
                if (DEBUG) Logger.d("FilesTrashScanner", "found in empty folder skipped list: " + path);
                return true;
            }
        }

        return false;
    }

    /**
     * The whole name must match a pattern: "cache.tmp" matches, while "a.tmp.bak" and "x.tmp "
     * before space stripping are handled as whole strings.
     */
    private static boolean matchesTempName(String fileName) {
        boolean match = false;
        for (String pattern : TEMP_NAME_PATTERNS) {
            if (fileName.matches(pattern)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Plain string-prefix test on absolute paths, so it also matches a sibling whose name starts
     * with the same text.
     */
    private static boolean isKuwoPath(String rootPath, String filePath) {
        boolean reserve = false;
        for (String dirName : KUWO_DIRS) {
            String kuwoPrefix = new File(rootPath, dirName).getAbsolutePath();
            if (filePath.startsWith(kuwoPrefix)) {
                reserve = true;
                break;
            }
        }
        return reserve;
    }

    private static boolean isApkSkipPath(String rootPath, String apkPath) {
        boolean skip = false;
        for (String dirName : APK_SKIP_DIRS) {
            File skipDir = new File(rootPath, dirName);
            String skipPrefix = skipDir.getAbsolutePath();
            if (apkPath.startsWith(skipPrefix)) {
                skip = true;
                break;
            }
        }
        return skip;
    }

    /**
     * Sets flags to 1 when the apk cannot be parsed. Otherwise it compares with the installed
     * package: lower version 2, equal 4, higher 8, and not installed leaves flags as they were. It
     * then ORs in 0x20 for the first apk with this identity and 0x10 for later ones. Example:
     * version 5 with 7 installed gives 0x22 first and 0x12 for a second copy.
     */
    private ApkItem buildApkItem(File f) {
        ApkInfoLoader.ApkInfo apkInfo = ApkInfoLoader.load(context, f.getAbsolutePath());
        ApkItem apkItem = new ApkItem();
        apkItem.path = f.getAbsolutePath();
        apkItem.size = f.length();

        if (apkInfo == null) {
            apkItem.flags = 1;
        } else {
            apkItem.packageName = apkInfo.packageName;
            apkItem.cacheDir = apkInfo.cacheDir;
            // count holds the apk's versionCode and is also part of the identity key.
            apkItem.count = apkInfo.versionCode;
            apkItem.label = apkInfo.label;
            if (apkInfo.icon != null) {
                apkItem.setIcon(apkInfo.icon);
            }

            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(apkInfo.packageName, 0);
                if (pkgInfo != null) {
                    if (apkInfo.versionCode < pkgInfo.versionCode) {
                        apkItem.flags = 2;
                    } else if (apkInfo.versionCode == pkgInfo.versionCode) {
                        apkItem.flags = 4;
                    } else {
                        apkItem.flags = 8;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            ArrayList<ApkItem> apks = apkInfoMap.get(apkItem.packageName + apkItem.label + apkItem.count);
            if (apks != null) {
                apkItem.flags |= 0x10;
            } else {
                apks = new ArrayList<>();
                apkInfoMap.put(apkItem.packageName + apkItem.label + apkItem.count, apks);
                apkItem.flags |= 0x20;
            }
            apks.add(apkItem);
        }

        return apkItem;
    }
}
