/*
 * Entry point for trash cleaning, kept as one process-wide instance that holds the application
 * context. On every call, even after the instance exists, getInstance throws PluginException
 * unless the trash module is licensed and AppConfig is both initialized and enabled. createScanner
 * builds a TrashScanHandler and starts its background scan before returning it.
 * scanUninstalledApps runs synchronously on the caller's thread, and clearAppCache is static and
 * needs no instance.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * 手机垃圾清理管理类
 */
public class TrashManager {
    /**
     * volatile makes the double-checked locking below publish a fully constructed instance to
     * other threads.
     */
    private volatile static TrashManager instance = null;

    private Context context;

    private TrashManager(Context c){
        // Storing the application context keeps the long-lived singleton from holding on to an
        // Activity.
        this.context = c.getApplicationContext();
    }

    public static TrashManager getInstance(Context c) {
        if (!ModuleManager.isLicensed(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            throw new PluginException("No license to call TrashManager");
        }
        if (!AppConfig.getInstance(c).isInitialized()) {
            throw new PluginException("EngineManager not initialed, please EngineManager#init()");
        }

        if (!AppConfig.getInstance(c).isEnabled()) {
            throw new PluginException("Cloud control deny!!!");
        }

        if (instance == null) {
            synchronized (TrashManager.class) {
                if (instance == null) {
                    instance = new TrashManager(c);
                }
            }
        }
        return instance;
    }

    /**
     * 获取垃圾清理扫描器。可以扫描多种类型垃圾，同时提供扫描的进度回调和结果回调。
     *
     * @param types 需要扫描的垃圾类型（可参考{@link TrashType}）
     * @param listener 扫描状态回调
     * @param sdcardDirs 需要扫描的根目录列表。如果传null，则默认为扫描所有sd卡根目录
     * @return 扫描器
     */
    public TrashScanHandler createScanner(TrashType[] types, ScanCallback listener, String[] sdcardDirs) {
        DebugToast.showDebugToast(context);
        TrashScanHandler handler = new TrashScanHandler(context, types, listener, sdcardDirs);
        handler.startScan();
        return handler;
    }

    /**
     * 扫描系统中未安装的应用残余，可根据关键字搜索。
     *
     * @param sdcardDirs 需要扫描的根目录列表。如果传null或空数组，则默认为扫描所有sd卡根目录
     * @param keyword 关键字
     * @return 系统中未安装的应用残余
     */
    public List<UninstalledAppTrash> scanUninstalledApps(String keyword, String[] sdcardDirs) {
        if (ModuleManager.getInstance(context).isEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_soua", 1);
        }
        // A null or empty array falls back to every SD card root reported by AzplayStorage.
        String[] dirs = sdcardDirs == null || sdcardDirs.length == 0 ? AzplayStorage.getSdcardDirs(context) : sdcardDirs;
        return new AppTrashScanner(context, dirs, null, 2).scanByKeyword(keyword);
    }

    /**
     * 清理应用缓存。
     */
    public static void clearAppCache(Context context) {
        AppCacheScanner.clearCache(context);
    }

}
