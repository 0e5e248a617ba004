/*
 * Collects trash scan results one item at a time, sorts them into display groups, and later maps
 * the user's selections back to the items to clean. classifyItem routes each item by type into
 * per-type item lists, running byte totals and group objects, and reports counted sizes to the
 * SizeListener. The expected order is setSizeListener, initGroups, classifyItem for each result,
 * then buildGroups and mergeAppGroups to fill the four lists behind the getters, and finally
 * collectSelectedItems with the screen's summaries. All of this state lives in one shared
 * instance, and reset clears it for the next scan.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton manager for grouping and classifying trash scan results.
 */
public class TrashScanManager {
    private static TrashScanManager instance;
    private Context context;
    /**
     * Receives each size as it is counted. classifyItem, buildApkItem and buildAppTrashChildren
     * call it without a null check, so it must be set before items are classified.
     */
    private SizeListener sizeListener;

    // 建议清理项
    private List<CleanPhoneInfo> adviceGroups = new ArrayList<>();

    // 软件缓存
    private List<CleanPhoneInfo> trashGroups = new ArrayList<>();

    // 安装包
    private List<CleanPhoneInfo> appGroups = new ArrayList<>();

    // 无效文件与应用残留
    private List<CleanPhoneInfo> residualGroups = new ArrayList<>();

    // 缓存信息
    private List<CleanPhoneItem> appCacheInfos = new ArrayList<>();

    // 第一组类型的分类（相同分类的垃圾项）
    private CleanPhoneInfo emptyFolderGroup = null;
    private CleanPhoneInfo logFileGroup = null;
    private CleanPhoneInfo tempFileGroup = null;
    private CleanPhoneInfo thumbnailGroup = null;

    // 第二组类型
    private CleanPhoneInfo invalidFileGroup = null;
    private CleanPhoneInfo uninstalledAppGroup = null;

    // 初始化标记
    private boolean initialized = false;

    // 各类型占用空间
    long emptyFolderSize = 0;
    long logFileSize = 0;
    long tempFileSize = 0;
    long thumbnailSize = 0;
    long invalidFileSize = 0;
    long uninstalledAppSize = 0;
    long apkFileSize = 0;
    long appCacheSize = 0;
    long appTrashSize = 0;
    long otherSize = 0;

    // 存储各种垃圾项
    List<CleanPhoneInfo> duplicateApps = new ArrayList<>();
    /**
     * These six lists hold the APK rows built by buildApkItem, one list per outcome of its flag
     * checks; mergeAppGroups concatenates them into appGroups.
     */
    List<CleanPhoneInfo> brokenApps = new ArrayList<>();
    List<CleanPhoneInfo> oldVersionApps = new ArrayList<>();
    List<CleanPhoneInfo> installedApps = new ArrayList<>();
    List<CleanPhoneInfo> newVersionApps = new ArrayList<>();
    List<CleanPhoneInfo> notInstalledApps = new ArrayList<>();

    /**
     * Each of these lists receives the raw TrashItem objects of one type in classifyItem.
     * collectSelectedItems puts these same list objects into its result map, so a later reset
     * empties what the caller received.
     */
    List<TrashItem> emptyFolderItems = new ArrayList<>();
    List<TrashItem> logFileItems = new ArrayList<>();
    List<TrashItem> tempFileItems = new ArrayList<>();
    List<TrashItem> thumbnailItems = new ArrayList<>();
    List<TrashItem> invalidFileItems = new ArrayList<>();
    List<TrashItem> uninstalledAppItems = new ArrayList<>();
    List<TrashItem> appCacheItems = new ArrayList<>();

    private TrashScanManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation of the shared instance; only the context given on the first call is
     * kept.
     */
    public static TrashScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkScanner.class) {
                if (instance == null) {
                    instance = new TrashScanManager(context);
                }
            }
        }
        return instance;
    }

    /** 单条垃圾结果回调，接收实时大小更新信号 */
    public interface SizeListener {
        void onSizeAdded(long amount);
    }

    /** 设置大小变更监听器 */
    public void setSizeListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    /** 初始化所有分组实例 */
    public void initGroups() {
        // On a second call, all lists and totals from the previous scan are cleared first, and
        // then new group objects replace the old ones.
        if (initialized) {
            reset();
        }

        emptyFolderGroup = new CleanPhoneInfo();
        logFileGroup = new CleanPhoneInfo();
        tempFileGroup = new CleanPhoneInfo();
        thumbnailGroup = new CleanPhoneInfo();
        invalidFileGroup = new CleanPhoneInfo();
        uninstalledAppGroup = new CleanPhoneInfo();

        initialized = true;
    }

    /** 单条垃圾条目分类入口 */
    public boolean classifyItem(TrashItem trashItem) {
        if (trashItem == null) {
            return true;
        }

        if (trashItem instanceof AppTrashItem) {
            Logger.log("sortingData " + ((AppTrashItem) trashItem).dirType + ", " + ((AppTrashItem) trashItem).fileCount + "," + trashItem.cacheDir + ",trashType: " + trashItem.type);
        } else {
            Logger.log("sortingData " + trashItem + ", " + trashItem.getPath() + "," + trashItem.cacheDir + ",trashType: " + trashItem.type + ", size " + trashItem.size);
        }

        switch (trashItem.type) {
            case APK_FILE:
                // buildApkItem files the APK row into one of the per-outcome lists itself, so its
                // return value is not needed here.
                buildApkItem(trashItem);
                return true;

            case EMPTY_FOLDER:
                emptyFolderItems.add(trashItem);
                emptyFolderSize += trashItem.size;
                emptyFolderGroup.setMemorySpend(emptyFolderSize);
                sizeListener.onSizeAdded(trashItem.size);
                emptyFolderGroup.setSuggestion("建议清理");
                return true;

            case LOG_FILE:
                logFileItems.add(trashItem);
                // Totals accumulate across calls. For example, log files of 100 and 250 bytes
                // leave logFileSize and the group's memory spend at 350, and the listener receives
                // 100 and then 250.
                logFileSize += trashItem.size;
                logFileGroup.setMemorySpend(logFileSize);
                sizeListener.onSizeAdded(trashItem.size);
                logFileGroup.setSuggestion("建议清理");
                return true;

            case TEMP_FILE:
                tempFileItems.add(trashItem);
                tempFileSize += trashItem.size;
                tempFileGroup.setMemorySpend(tempFileSize);
                // The temp-file and uninstalled-app groups are also given a selected state at
                // classification time. The other per-type groups get their selection only in
                // buildGroups.
                tempFileGroup.setSelectedState(true);
                sizeListener.onSizeAdded(trashItem.size);
                tempFileGroup.setSuggestion("建议清理");
                return true;

            case THUMBNAIL:
                thumbnailItems.add(trashItem);
                thumbnailSize += trashItem.size;
                thumbnailGroup.setMemorySpend(thumbnailSize);
                sizeListener.onSizeAdded(trashItem.size);
                thumbnailGroup.setSuggestion("建议清理");
                return true;

            case INVALID_TYPE:
                invalidFileItems.add(trashItem);
                invalidFileSize += trashItem.size;
                invalidFileGroup.setMemorySpend(invalidFileSize);
                sizeListener.onSizeAdded(trashItem.size);
                invalidFileGroup.setSuggestion("建议清理");
                return true;

            case UNINSTALLED_APP:
                uninstalledAppItems.add(trashItem);
                uninstalledAppSize += trashItem.size;
                // Leftovers of uninstalled apps are stored unchecked but selected. Items of this
                // type that are not UninstalledAppTrash skip this marking.
                if (trashItem instanceof UninstalledAppTrash) {
                    ((UninstalledAppTrash) trashItem).setChecked(false);
                    ((UninstalledAppTrash) trashItem).setSelected(true);
                }
                uninstalledAppGroup.setMemorySpend(uninstalledAppSize);
                sizeListener.onSizeAdded(trashItem.size);
                uninstalledAppGroup.setSelectedState(true);
                uninstalledAppGroup.setSuggestion("建议清理");
                return true;

            case APP_CACHE:
                // A cache entry is shown only when its package's icon can be loaded. Without one
                // the item is dropped but still reported as handled. No cache entry sends its size
                // to the listener.
                Drawable icon = loadAppIcon(trashItem.packageName);
                if (icon != null) {
                    CleanPhoneItem cacheItem = new CleanPhoneItem();
                    cacheItem.setImage(icon);
                    cacheItem.setTypeName(trashItem.cacheDir);
                    cacheItem.setSize(trashItem.size);
                    // Integer.MIN_VALUE lies outside the -1 to 8 range of type codes given to
                    // app-trash child rows.
                    cacheItem.setFileType(Integer.MIN_VALUE);
                    cacheItem.setSelect(true);
                    appCacheItems.add(trashItem);
                    appCacheInfos.add(cacheItem);
                    return true;
                }
                return true;

            case APP_TRASH_FILE:
                CleanPhoneInfo trashInfo = buildAppTrashItem(trashItem);
                if (trashInfo != null) {
                    trashGroups.add(trashInfo);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    /** 按占用空间更新勾选状态 */
    private void updateCheckedState(CleanPhoneInfo groupInfo) {
        // A total of 0 or less deselects the group, so a group with a 0-byte total is shown
        // unselected.
        if (groupInfo.getMemorySpend() <= 0) {
            groupInfo.setSelected(false);
        } else {
            groupInfo.setSelected(true);
        }
    }

    /** 构建最终分组结构，包括系统缓存组 */
    public void buildGroups() {
        // Without a prior initGroups the group objects are null, so nothing is built.
        if (emptyFolderGroup == null) {
            return;
        }

        // 设置分组名称
        emptyFolderGroup.setAppName("空文件夹");
        logFileGroup.setAppName("日志文件");
        tempFileGroup.setAppName("临时文件");
        thumbnailGroup.setAppName("缩略图");
        invalidFileGroup.setAppName("无效文件");
        uninstalledAppGroup.setAppName("应用残留");

        // 更新组间勾选状态
        if (emptyFolderGroup.getSuggestion().equals("建议清理")) {
            emptyFolderGroup.setSelected(true);
        } else {
            emptyFolderGroup.setSelected(false);
        }

        updateCheckedState(logFileGroup);
        updateCheckedState(tempFileGroup);
        updateCheckedState(thumbnailGroup);
        updateCheckedState(invalidFileGroup);
        updateCheckedState(uninstalledAppGroup);

        // 添加组到adviceGroups
        adviceGroups.add(emptyFolderGroup);
        adviceGroups.add(logFileGroup);
        adviceGroups.add(tempFileGroup);
        adviceGroups.add(thumbnailGroup);

        // 添加组到residualGroups
        residualGroups.add(invalidFileGroup);
        residualGroups.add(uninstalledAppGroup);

        // 构建系统缓存组
        CleanPhoneInfo appCacheGroup = new CleanPhoneInfo();
        appCacheGroup.setAppName("系统缓存");

        if (appCacheInfos.size() > 0) {
            // This sorts the largest cache first. For sizes 10 and 30 the comparator returns a
            // positive value, which places the 30-byte entry ahead.
            Collections.sort(appCacheInfos, new Comparator<CleanPhoneItem>() {
                @Override
                public int compare(CleanPhoneItem object1, CleanPhoneItem object2) {
                    return compareBySize(object1, object2);
                }

                public int compareBySize(CleanPhoneItem lhs, CleanPhoneItem rhs) {
                    if (lhs == null || rhs == null) return 0;
                    return Long.compare(rhs.getSize(), lhs.getSize());
                }
            });

            appCacheGroup.setSubItems(appCacheInfos);

            // The group's size is the sum of its cache rows; for example, rows of 30 and 10 bytes
            // give 40.
            long totalSize = 0;
            for (CleanPhoneItem item : appCacheInfos) {
                totalSize += item.getSize();
            }
            appCacheGroup.setMemorySpend(totalSize);
            appCacheGroup.setSuggestion("建议清理");
            appCacheGroup.setSelected(true);
        }

        // The cache group goes to position 0 even when there are no cache rows, and then it has
        // only a name. collectSelectedItems treats position 0 under summary key 2 as this group.
        trashGroups.add(0, appCacheGroup);
    }

    /** null时返回"未知" */
    private String orUnknown(String value) {
        return (value == null) ? "未知" : value;
    }

    /** 构建APK分组，按flags子分类（已安装、未安装、新版本等） */
    private CleanPhoneInfo buildApkItem(TrashItem trashItem) {
        // Builds a row for every APK, but adds it to a list only when the matching PackageManager
        // lookup succeeds; otherwise the row is returned and discarded. The cast requires APK_FILE
        // items to be ApkItem instances.
        CleanPhoneInfo groupInfo = new CleanPhoneInfo();
        try {
            ApkItem apkItem = (ApkItem) trashItem;
            groupInfo.setAppName(trashItem.cacheDir);
            groupInfo.setImage(apkItem.getIcon(context));
            groupInfo.setMemorySpend(trashItem.size);
            groupInfo.setCleanType(trashItem);

            PackageManager pm = context.getApplicationContext().getPackageManager();

            // Flags are tested in a fixed order: 16, then 1, then no flags at all, then 4, then 2,
            // and anything else falls to the last branch. An item reporting both 16 and 4
            // therefore lands in duplicateApps. A flags value of 0 and an item with no flag take
            // the same not-installed path.
            if (apkItem.flags == 0) {
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkItem.path, 0);
                if (packageInfo != null) {
                    groupInfo.setSelectedState(false);
                    groupInfo.setSuggestion("[未安装] 版本：" + orUnknown(packageInfo.versionName));
                    notInstalledApps.add(groupInfo);
                }
            } else {
                if (apkItem.hasFlag(16)) {
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(apkItem.path, 0);
                    if (packageInfo != null) {
                        groupInfo.setSelectedState(true);
                        groupInfo.setSuggestion("[已重复] 版本：" + orUnknown(packageInfo.versionName));
                        duplicateApps.add(groupInfo);
                        // Only rows created selected (duplicate, broken, installed and old
                        // version) report their size to the listener. Not-installed and
                        // new-version rows start unselected and report nothing.
                        sizeListener.onSizeAdded(trashItem.size);
                    }
                } else if (apkItem.hasFlag(1)) {
                    // Broken archives skip the archive lookup and are named by their file name
                    // instead of cacheDir.
                    groupInfo.setAppName(FileUtils.getFileName(apkItem.path));
                    groupInfo.setSelectedState(true);
                    groupInfo.setSuggestion("[已破损] 版本：未知");
                    sizeListener.onSizeAdded(trashItem.size);
                    brokenApps.add(groupInfo);
                } else if (!apkItem.hasAnyFlag()) {
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(apkItem.path, 0);
                    if (packageInfo != null) {
                        groupInfo.setSelectedState(false);
                        groupInfo.setSuggestion("[未安装] 版本：" + orUnknown(packageInfo.versionName));
                        notInstalledApps.add(groupInfo);
                    }
                } else {
                    if (apkItem.hasFlag(4)) {
                        // This is the only branch that looks up an installed package by name and
                        // can throw NameNotFoundException. In that case the catch leaves the row
                        // unfiled.
                        PackageInfo packageInfo = pm.getPackageInfo(apkItem.packageName, 0);
                        if (packageInfo != null) {
                            groupInfo.setSelectedState(true);
                            groupInfo.setSuggestion("[已安装] 版本：" + orUnknown(packageInfo.versionName));
                            sizeListener.onSizeAdded(trashItem.size);
                            installedApps.add(groupInfo);
                        }
                    } else if (apkItem.hasFlag(2)) {
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkItem.path, 0);
                        if (packageInfo != null) {
                            groupInfo.setSelectedState(true);
                            groupInfo.setSuggestion("[旧版本] 版本：" + orUnknown(packageInfo.versionName));
                            sizeListener.onSizeAdded(trashItem.size);
                            oldVersionApps.add(groupInfo);
                        }
                    } else {
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkItem.path, 0);
                        if (packageInfo != null) {
                            groupInfo.setSelectedState(false);
                            groupInfo.setSuggestion("[新版本] 版本：" + orUnknown(packageInfo.versionName));
                            newVersionApps.add(groupInfo);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("TAG", e);
            e.printStackTrace();
        }

        return groupInfo;
    }

    /** 按固定优先级合并APK分组 */
    public void mergeAppGroups() {
        // The concatenation order is the display order: duplicates, broken, old versions,
        // installed, newer versions, then not installed.
        appGroups.addAll(duplicateApps);
        appGroups.addAll(brokenApps);
        appGroups.addAll(oldVersionApps);
        appGroups.addAll(installedApps);
        appGroups.addAll(newVersionApps);
        appGroups.addAll(notInstalledApps);
    }

    /** 构建应用垃圾分组，无图标或为本应用时返回null */
    private CleanPhoneInfo buildAppTrashItem(TrashItem trashItem) {
        // Returns null, which makes classifyItem return false, for a missing package name, a size
        // of 0 or less, this app's own package, a package with no loadable icon, or any exception
        // while building.
        AppTrashGroup appTrashGroup = (AppTrashGroup) trashItem;
        CleanPhoneInfo groupInfo = new CleanPhoneInfo();

        try {
            if (appTrashGroup == null || appTrashGroup.packageName == null || appTrashGroup.size <= 0) {
                return null;
            }

            // 提取基础包名
            String basePackageName = appTrashGroup.packageName;
            // A key such as "a.b+c" is cut at the first plus sign to "a.b". A plus at position 0
            // is left in place because indexOf must be greater than 0.
            if (appTrashGroup.packageName.indexOf("+") > 0) {
                basePackageName = (String) appTrashGroup.packageName.subSequence(0, appTrashGroup.packageName.indexOf("+"));
            }

            if (context.getPackageName().equals(basePackageName)) {
                return null;
            }

            Drawable iconDrawable = loadAppIcon(basePackageName);
            if (iconDrawable == null) {
                return null;
            }

            groupInfo.setImage(iconDrawable);
            groupInfo.setAppName(appTrashGroup.cacheDir);
            groupInfo.setMemorySpend(appTrashGroup.size);
            groupInfo.setSubItems(buildAppTrashChildren(appTrashGroup.getChildren(), iconDrawable));
            // Selection follows size, and since sizes of 0 or less were rejected above, the group
            // starts selected.
            updateCheckedState(groupInfo);
            groupInfo.setCleanType(appTrashGroup);
            groupInfo.setSuggestion("建议清理");
            groupInfo.setPackageName(basePackageName);
            return groupInfo;
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    /** 通过PackageManager加载应用图标 */
    private Drawable loadAppIcon(String packageName) {
        // An icon is found only for packages AppManager reports as installed; any other name gives
        // null, which callers use to drop the entry.
        AppManager appManager = AppManager.getInstance(context);
        InstalledAppInfo appInfo = appManager.getInstalled(packageName);
        if (appInfo == null) {
            return null;
        }

        ApplicationInfo applicationInfo = appInfo.getApplicationInfo();
        if (applicationInfo == null) {
            return null;
        }

        PackageManager pm = context.getApplicationContext().getPackageManager();
        Drawable iconDrawable = pm.getDrawable(
                applicationInfo.packageName, applicationInfo.icon, applicationInfo);

        // When PackageManager returns no drawable for the icon resource,
        // ApplicationInfo.loadDefaultIcon is invoked reflectively with the same PackageManager.
        if (iconDrawable == null) {
            iconDrawable = ReflectUtils.invokeMethod(
                    Drawable.class,
                    ApplicationInfo.class,
                    "loadDefaultIcon",
                    new Class[]{PackageManager.class},
                    applicationInfo,
                    new Object[]{pm},
                    true);
        }

        return iconDrawable;
    }

    /** 将AppTrashItem子项转换为CleanPhoneItem显示 */
    private List<CleanPhoneItem> buildAppTrashChildren(List<AppTrashItem> appTrashChildItems, Drawable icon) {
        List<CleanPhoneItem> subItems = new ArrayList<>();

        for (AppTrashItem trashItem : appTrashChildItems) {
            Logger.log("AppTrashItem==== appName" + trashItem.cacheDir + ",appType:" + trashItem.flags + ", fileType:" + trashItem.fileType + ",suggest:" + trashItem.fileCount + ",pathDesp:" + trashItem.dirType);
            if (trashItem == null) {
                continue;
            }

            boolean isSelected = false;
            // Only children whose fileCount is exactly 2 start selected. Their sizes are reported
            // to the listener at once, before the size filter below, so a child of size 0 adds
            // nothing.
            if (trashItem.fileCount == 2) {
                isSelected = true;
            }

            CleanPhoneItem cleanItem = new CleanPhoneItem();
            cleanItem.setImage(icon);
            cleanItem.setSize(trashItem.size);

            if (isSelected) {
                sizeListener.onSizeAdded(trashItem.size);
            }

            // fileType is the child's type code and is stored as the row's file type.
            // collectSelectedItems matches rows back to children by this value. Codes outside -1
            // to 8 get no label, type or selection here.
            switch (trashItem.fileType) {
                case -1:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("垃圾文件");
                    break;
                case 0:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("未知垃圾文件");
                    break;
                case 1:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("缓存音乐");
                    break;
                case 2:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("缓存视频");
                    break;
                case 3:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("缓存图片");
                    break;
                case 4:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("垃圾数据");
                    break;
                case 5:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("缓存");
                    break;
                case 6:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("下载垃圾");
                    break;
                case 7:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("下载的apk安装包");
                    break;
                case 8:
                    cleanItem.setSelect(isSelected);
                    cleanItem.setFileType(trashItem.fileType);
                    cleanItem.setTypeName("文档");
                    break;
            }

            // A non-empty dirType replaces the type label.
            if (!StringUtils2.isEmpty((CharSequence) trashItem.dirType)) {
                cleanItem.setTypeName(trashItem.dirType);
            }

            // Rows are kept only when they have a positive size and an icon. A dropped child stays
            // in the group's children with no row, so collectSelectedItems has no row to deselect
            // and does not remove it before cleaning.
            if (trashItem.size > 0 && icon != null) {
                subItems.add(cleanItem);
            }
        }

        return subItems;
    }

    /** 收集用户勾选的垃圾项用于实际清理 */
    public HashMap<TrashType, List<TrashItem>> collectSelectedItems(SparseArray<CleanSummary> summaries) {
        HashMap<TrashType, List<TrashItem>> result = new HashMap<>();

        if (summaries == null) {
            return result;
        }

        // 检查第一组垃圾项目分类（EMPTY_FOLDER、LOG_FILE、TEMP_FILE、THUMBNAIL）
        if (summaries.size() >= 2) {
            CleanSummary summary = summaries.get(1);
            List<CleanPhoneInfo> groups = summary.getItems();

            if (groups.size() >= 1) {
                CleanPhoneInfo group = groups.get(0);
                if (group.isSelected()) {
                    result.put(TrashType.EMPTY_FOLDER, emptyFolderItems);
                }
            }

            if (groups.size() >= 2) {
                CleanPhoneInfo group = groups.get(1);
                if (group.isSelected()) {
                    result.put(TrashType.LOG_FILE, logFileItems);
                }
            }

            if (groups.size() >= 3) {
                CleanPhoneInfo group = groups.get(2);
                if (group.isSelected()) {
                    result.put(TrashType.TEMP_FILE, tempFileItems);
                }
            }

            if (groups.size() >= 4) {
                CleanPhoneInfo group = groups.get(3);
                if (group.isSelected()) {
                    result.put(TrashType.THUMBNAIL, thumbnailItems);
                }
            }
        }

        // 检查应用项目
        if (summaries.size() >= 3) {
            CleanSummary summary = summaries.get(2);
            List<CleanPhoneInfo> groups = summary.getItems();

            for (int i = 0; i < groups.size(); i++) {
                CleanPhoneInfo groupInfo = groups.get(i);
                List<CleanPhoneItem> subItems = groupInfo.getSubItems();
                // Position 0 holds the system cache group from buildGroups. Positions 1 onward are
                // per-app groups whose clean type is the AppTrashGroup set in buildAppTrashItem.
                AppTrashGroup appTrashGroup = (AppTrashGroup) groupInfo.getCleanType();

                if (i == 0) { // 系统缓存
                    if (groupInfo != null && groupInfo.isSelected()) {
                        // When the system cache group is selected, caches are cleared through
                        // TrashManager rather than through listed items.
                        TrashManager.clearAppCache(context);
                    }
                } else if (i >= 1) {
                    if (groupInfo.isSelected() && subItems != null) {
                        for (int k = 0; k < subItems.size(); k++) {
                            CleanPhoneItem phoneItem = subItems.get(k);
                            if (!phoneItem.isSelect()) {
                                // Each unselected row removes every child with the same type code,
                                // so children sharing a code go together. j is stepped back after
                                // a removal so that the element shifted into slot j is checked
                                // too.
                                for (int j = 0; j < appTrashGroup.getChildren().size(); j++) {
                                    AppTrashItem appTrashItem = appTrashGroup.getChildren().get(j);
                                    if (appTrashItem.fileType == phoneItem.getFileType()) {
                                        appTrashGroup.getChildren().remove(appTrashItem);
                                        j--;
                                    }
                                }
                            }
                        }

                        if (appTrashGroup != null && context != null) {
                            // Only children left after the pruning above are cleaned, and that
                            // pruning changes the group object itself.
                            appTrashGroup.clean(context);
                        }
                    }
                }
            }
        }

        // 检查APK项目
        if (summaries.size() >= 4) {
            CleanSummary summary = summaries.get(3);
            List<CleanPhoneInfo> groups = summary.getItems();
            List<TrashItem> selectedApps = new ArrayList<>();

            for (CleanPhoneInfo group : groups) {
                if (group.isSelected()) {
                    // Once summary key 3 is reached, the APK entry is always put. It holds the
                    // ApkItem of each selected row, or an empty list.
                    selectedApps.add(group.getCleanType());
                }
            }

            result.put(TrashType.APK_FILE, selectedApps);
        }

        // 检查无效文件与应用残留项目
        if (summaries.size() >= 5) {
            CleanSummary summary = summaries.get(4);
            List<CleanPhoneInfo> groups = summary.getItems();

            if (groups.size() >= 1) {
                CleanPhoneInfo group = groups.get(0);
                if (group.isSelected()) {
                    result.put(TrashType.INVALID_TYPE, invalidFileItems);
                }
            }

            if (groups.size() >= 2) {
                CleanPhoneInfo group = groups.get(1);
                if (group.isSelected()) {
                    result.put(TrashType.UNINSTALLED_APP, uninstalledAppItems);
                }
            }
        }

        return result;
    }

    /**
     * These return the manager's own lists, which later scans and reset modify.
     */
    public List<CleanPhoneInfo> getAdviceGroups() { return adviceGroups; }
    public List<CleanPhoneInfo> getTrashGroups() { return trashGroups; }
    public List<CleanPhoneInfo> getAppGroups() { return appGroups; }
    public List<CleanPhoneInfo> getResidualGroups() { return residualGroups; }

    /** 重置所有分组列表与大小累加器 */
    public void reset() {
        // Totals and lists are emptied here, but the group objects keep their old values until
        // initGroups replaces them.
        emptyFolderSize = 0;
        logFileSize = 0;
        tempFileSize = 0;
        thumbnailSize = 0;
        invalidFileSize = 0;
        uninstalledAppSize = 0;
        apkFileSize = 0;
        appCacheSize = 0;
        appTrashSize = 0;
        otherSize = 0;

        adviceGroups.clear();
        trashGroups.clear();
        appGroups.clear();
        residualGroups.clear();
        appCacheInfos.clear();

        emptyFolderItems.clear();
        logFileItems.clear();
        tempFileItems.clear();
        thumbnailItems.clear();
        invalidFileItems.clear();
        uninstalledAppItems.clear();
        appCacheItems.clear();

        duplicateApps.clear();
        brokenApps.clear();
        oldVersionApps.clear();
        installedApps.clear();
        newVersionApps.clear();
        notInstalledApps.clear();

        initialized = false;
    }
}
