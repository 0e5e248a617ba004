/*
 * Coordinates the phone-cleaning entry points. It sets up the plugin manager when built, scans
 * storage for what an uninstalled package left behind and shows a trash dialog, and decides
 * whether to queue or resume a silent download of a cleaner package. It also opens the cleaning
 * screen or the cleaner app, posts operation reports on a background task runner, and shows a
 * low-storage dialog under limits kept in the preference store. Scan results wait in trashMap
 * until takeTrashList removes them, and launchInfo is set just before the storage dialog opens so
 * that getLaunchInfo can return it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.CleanPhoneActivity;
import com.priravan.market.ui.IntelligentClearActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketCheckBGUninstalledDialog;
import com.priravan.market.ui.MarketSpaceInsufficientDialog;
import com.priravan.market.ui.MarketUninstallTrashDialog;
import com.azyx.play.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanEntryManager {
    public static volatile boolean enabled = false;

    /**
     * Makes overlapping runCleanCheck calls return at once instead of checking twice.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);

    private static volatile CleanEntryManager instance = null;
    private Context context = null;
    /**
     * Leftover-file scan results keyed by package name; scanUninstalledTrash fills it and
     * takeTrashList empties it.
     */
    private Map<String, List<UninstalledAppTrash>> trashMap = null;
    private List<Object> pending = null;
    private AtomicBoolean busy = null;
    /**
     * Set by checkStorageFreeSpace from the app info just before the storage dialog starts.
     */
    private LaunchBaseInfo launchInfo = null;

    private CleanEntryManager(Context context) {
        this.context = context;
        this.trashMap = new HashMap<String, List<UninstalledAppTrash>>();
        this.pending = new LinkedList<Object>();
        this.busy = new AtomicBoolean(false);
        init();
    }

    /**
     * Double-checked locking on the volatile field. The context from the first call is kept for
     * good, and later contexts are ignored.
     */
    public static CleanEntryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CleanEntryManager.class) {
                if (instance == null) {
                    instance = new CleanEntryManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Plugin setup failures of any Throwable are logged, so construction still completes.
     */
    public void init() {
        try {
            PluginManager.getInstance(context).init();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs only with the clean switch on; it asks the plugin manager to update "apptrash".
     */
    public void startAppTrashScan() {
        //壳开关
        if (AppPreferenceStore.getInstance(context).isCleanBaiduSwitch()) {
            PluginManager.getInstance(context).trackUpdate("apptrash", true);
        }
    }

    /**
     * The storage lookup returns two slots, primary and secondary. When both are null nothing is
     * scanned. When one is null the array is cut down to the other, e.g. ["/a", null] becomes
     * ["/a"].
     */
    public void scanUninstalledTrash(String pkgName) {
        //壳开关
        if (AppPreferenceStore.getInstance(context).isCleanBaiduSwitch()) {
            Object storage = context.getSystemService(Context.STORAGE_SERVICE);
            String paths[] = AzplayStorage.getStoragePaths(storage, false);

            if (paths[0] != null || paths[1] != null) {
                if (paths[0] == null || paths[1] == null) {
                    if (paths[0] != null)
                        paths = new String[]{paths[0]};
                    else if (paths[1] != null)
                        paths = new String[]{paths[1]};
                    else
                        paths = null;
                }

                List<UninstalledAppTrash> trashList;
                // A scan failure is logged and the method returns, leaving trashMap unchanged.
                try {
                    trashList = TrashManager.getInstance(context).scanUninstalledApps(pkgName, paths);
                } catch (Throwable e) {
                    Logger.logException(e);
                    return;
                }

                if (trashList != null && trashList.size() > 0) {
                    // The list is stored even when its sizes add up to zero, so takeTrashList can
                    // still return it although no dialog opens.
                    trashMap.put(pkgName, trashList);

                    int size = trashList.size();
                    long totalSize = 0;
                    // Sums the entry sizes, e.g. 100 and 250 give a totalSize of 350. The dialog
                    // is named after the first entry's label.
                    for (int i = 0; i < size; i++)
                        totalSize += trashList.get(i).size;
                    if (totalSize > 0) {
                        Intent intent = new Intent(context, MarketUninstallTrashDialog.class);
                        // NEW_TASK lets the activity start from a context that is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pkg", pkgName);
                        intent.putExtra("name", trashList.get(0).label);
                        intent.putExtra("totalSize", totalSize);
                        context.startActivity(intent);
                    }
                } else {
                    Logger.debug("Uninstalled app no trash " + pkgName);
                }
            }
        } else {
            //壳开关都是OFF时，什么都不干
            Logger.debug("Tencent and Baidu switch both off! ");
        }
    }

    /**
     * Removes the entry, so a second call for the same package returns null.
     */
    public List<UninstalledAppTrash> takeTrashList(String pkgName) {
        return trashMap.remove(pkgName);
    }

    public LaunchBaseInfo getLaunchInfo() {
        return launchInfo;
    }

    public void setLaunchInfo(LaunchBaseInfo launchInfo) {
        if (this.launchInfo != null)
            this.launchInfo = null;
        this.launchInfo = launchInfo;
    }

    /**
     * The trash scan runs before the concurrency check, so it runs even when another check is in
     * progress. compareAndSet lets one caller through, and the flag is cleared at the end.
     */
    public void runCleanCheck() {
        // 启动清理尾巴
        this.startAppTrashScan();

        // 检查并发控制
        if (!checking.compareAndSet(false, true))
            return;  //表明正在检查

        // With the feature-disabled preference set, one preference package is checked under op
        // 131095 when two flags hold. Otherwise another preference package is checked under 131085
        // when three flags hold.
        if (AppPreferenceStore.getInstance(context).isFeatureDisabled()) {
            // 有独立深清开关的用户，判断是否默清，如果是，则根据用户是否启用常规清理的情况，决定是否默清
            if (AppPreferenceStore.getInstance(context).isSilentDownTencentGuide()
                    && AppPreferenceStore.getInstance(context).isCleanGeneralClean()) {
                String pkgName = AppPreferenceStore.getInstance(context).getCleanTencentPkg();
                checkDownloadedApp(pkgName, 131095);
            }
        } else {
            // 双深清情况，百度默下，则根据用户是否启用常规清理的情况，决定是否默清
            if (AppPreferenceStore.getInstance(context).isCleanBaiduSwitch()
                    && AppPreferenceStore.getInstance(context).isCleanSlDbg()
                    && AppPreferenceStore.getInstance(context).isCleanGeneralClean()) {
                String bdpkg = AppPreferenceStore.getInstance(context).getCleanBaiduPkg();
                checkDownloadedApp(bdpkg, 131085);
            }
        }
        // 执行完成后，并发控制释放
        checking.set(false);
    }

    public void checkDownloadedApp(String bdpkg, int statOp) {
        // Acts only for a non-empty package that is not installed and not in the regular download
        // manager.
        if (!StringUtils2.isEmpty(bdpkg) && !AppManager.getInstance(this.context).hasInstalled(bdpkg)
                && AppDownloadManager.getInstance(this.context).queryByPackage(bdpkg) == null) {
            DownloadInfo dinfo = SilentDownloadManager.getInstance(this.context).findByPackage(bdpkg);
            if (dinfo == null) {
                // With no silent download yet, a plugin request carries the op number as its path
                // and the package as input. Only a 200 result with ctrl set queues a silent
                // download at priority 1 that records the same op.
                PluginRequest request = new PluginRequest(context);
                request.setPath("" + statOp);
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(bdpkg);
                appInfo.setName(bdpkg);
                AtomicBoolean ctrl = new AtomicBoolean(false);
                AtomicBoolean flag = new AtomicBoolean(false);
                int ret = request.setInput(new Object[]{bdpkg}).
                        setOutput(ctrl, flag, appInfo).execute();
                if (ret == 200 && ctrl.get()) {
                    // 下载到静默下载队列
                    appInfo.setPriority(1);
                    appInfo.setStatOp("" + statOp);
                    SilentDownloadManager.getInstance(this.context)
                            .downloadSilently(appInfo, false);
                }
            } else if (3 == dinfo.getStatus()) {
                SilentDownloadManager.getInstance(this.context).resumeDownload(
                        dinfo.getId());
            } else if (4 == dinfo.getStatus() ||
                    10 == dinfo.getStatus()) {
                SilentDownloadManager.getInstance(this.context).resumeDownload(dinfo.getId());
            }
        }
    }

    /**
     * An installed package is launched directly. Otherwise a dialog opens only when opTxtRes is
     * neither -1 nor 0. Type 2 picks one set of extras and any other type picks the other.
     */
    public void openAppOrDialog(String bdpkg, int opTxtRes, int type) {
        if (!StringUtils2.isEmpty(bdpkg)) {
            //已安装
            if (AppManager.getInstance(this.context).hasInstalled(bdpkg)) {
                MarketBaseActivity.launchApp(this.context, bdpkg);
            } else {
                //没有安装
                if (-1 != opTxtRes && 0 != opTxtRes) {
                    Intent intent = new Intent(this.context, MarketCheckBGUninstalledDialog.class);
                    intent.putExtra("EXTRA_PKG_NAME", bdpkg);
                    intent.putExtra("EXTRA_CONTENT_TEXT", opTxtRes);
                    if (type == 2) {
                        intent.putExtra("EXTRA_BK_KEY", "BK_CLEAN_BAIDU");
                        intent.putExtra("EXTRA_BK_FLAG", 3);
                        intent.putExtra("EXTRA_OP_NODE", 131085);
                    } else {
                        intent.putExtra("EXTRA_BK_KEY", "BK_CLEAN_TMS");
                        intent.putExtra("EXTRA_BK_FLAG", 3);
                        intent.putExtra("EXTRA_OP_NODE", 131095);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                }
            }

        }
    }
    /**
     * 启动清理
     */
    public void launchCleanEntry() {
        // Only with the clean switch on. Deep level 1 opens the cleaning screen, level 2 reports
        // the operation and opens or offers the cleaner package, and other levels do nothing.
        if (AppPreferenceStore.getInstance(context).isCleanBaiduSwitch()) {
            int deep = AppPreferenceStore.getInstance(context).getCleanDeepLevel();
            switch (deep) {
                case 1:
                    // This re-reads the switch that was just true, so type 2 and
                    // CleanPhoneActivity are chosen unless the preference changes between the two
                    // reads.
                    boolean isBdClick = AppPreferenceStore.getInstance(context).isCleanBaiduSwitch();
                    postCleanOperation(3, isBdClick ? 2 : 1);
                    //启动清理界面
                    Intent intent = new Intent();
                    intent.setClass(context, isBdClick ? CleanPhoneActivity.class :
                            IntelligentClearActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_CLEAN_FROM", 2);

                    // While the main activity is alive, the cleaning intent rides as the child of
                    // a main intent on tab 0, page 0, dispatched through MainActivity. Otherwise
                    // it starts directly, flagged to load home lazily.
                    if (MainActivity.getInstance() != null
                            && !MainActivity.getInstance().isFinishing()) {
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        mainIntent.putExtra("TAB_INDEX", 0);
                        mainIntent.putExtra("PAGE_INDEX", 0);
                        mainIntent.putExtra("EXTRA_CHILD_INTENT", intent);
                        Intent tempIntent = new Intent();
                        tempIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
                        MainActivity.dispatchLaunchIntent(context, tempIntent);
                    } else {
                        intent.putExtra("EXTRA_LAZY_LOAD_HOME", true);
                        context.startActivity(intent); //启动清理
                    }
                    break;
                case 2:
                    postCleanOperation(3, 2);
                    openAppOrDialog(AppPreferenceStore.getInstance(context).getCleanBaiduPkg(),
                            R.string.dlg_msg_baidu_guide_download_tips,
                            2);
                    break;
            }
        } else {
            Logger.debug("Tencent and Baidu switch is off! ");
        }
    }

    public void postCleanOperation(int newOpNode, int type) {
        // A noSimInstall of -1 means the extra value is left out.
        postCleanOperationWithExtra(newOpNode, type, -1);
    }

    public void postCleanOperationWithExtra(final int newOpNode, final int type, final int noSimInstall) {
        // The path label is read on the caller's thread before the task is queued, so it reflects
        // the label at call time.
        final String path = OpPathLabels.getPath();
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                PostCleanOperation pco = new PostCleanOperation(context);
                // A type of -1 sends only the op node. A noSimInstall other than -1 sends three
                // values. Otherwise two are sent, e.g. (3, 2, -1) gives setInput(3, 2).
                if (type == -1) {
                    pco.setInput(new Object[]{newOpNode});
                } else if (noSimInstall != -1) {
                    pco.setInput(newOpNode, type, noSimInstall);
                } else {
                    pco.setInput(newOpNode, type);
                }
                pco.setPath(path);
                int ret = pco.execute();
                Logger.debug("postCleanOperation : " + newOpNode + "-----" + type + "-----" + noSimInstall + "-----" + ret);
            }
        });
    }

    public void postCleanOperationForPkg(final String pkg, final int newOpNode) {
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                // Reports the package and op node on the task runner; the result is only logged.
                OnlineAnalysis pco = new OnlineAnalysis(context);
                int ret = pco.setInput(pkg, newOpNode).execute();
                Logger.debug("postCleanOperation : " + pkg + "-----" + newOpNode + "-----" + ret);
            }
        });
    }

    /**
     * 检测存储空间是否不足，不足时弹出提示框
     */
    public void checkStorageFreeSpace(AppInfo2 info) {

        long checkInternal = AppPreferenceStore.getInstance(context).getSpaceInsufficientTipInterval();
        float insufficientLimit = AppPreferenceStore.getInstance(context).getSpacePopLimit();
        int maxTimes = AppPreferenceStore.getInstance(context).getSpacePopTimes();
        int currentPopTimes = AppPreferenceStore.getInstance(context).getSpaceInsufficientPopTimes();
        long firstPopTime = AppPreferenceStore.getInstance(context).getSpaceInsufficientFirstPopTime();
        long lastCheckTms = AppPreferenceStore.getInstance(context).getSpaceCheckTms();
        int cancelMaxTimes = AppPreferenceStore.getInstance(context).getSpaceCancelTimes();

        // A non-positive interval turns the check off. Otherwise the check needs strictly more
        // than the interval since the last check: with 3600000 ms and a check 30 minutes ago it
        // stops here.
        if (0 < checkInternal) {
            long currentTms = System.currentTimeMillis();
            if ((currentTms - lastCheckTms) > checkInternal) {
                Logger.debug("checkStorageFreeSpace checkInternal " + checkInternal
                            + ",lastCheckTms " + lastCheckTms
                            + ",currentPopTimes " + currentPopTimes);
                // After two or more cancels the dialog stays quiet for 604800000 ms (seven days)
                // since the last check, then the cancel count is reset.
                if (cancelMaxTimes >= 2) {
                    if (currentTms - lastCheckTms <= 604800000L) return;
                    else
                        AppPreferenceStore.getInstance(context).resetSpaceCancelTimes();
                }
                // When the pop count has reached its maximum, pops stay blocked for 86400000 ms
                // after the first pop, then the count is reset. The count is never increased in
                // this method.
                if (currentPopTimes >= maxTimes) {
                    //一天之内弹框次数已达上限
                    if (currentTms - firstPopTime <= 86400000L) return;
                    else
                        AppPreferenceStore.getInstance(context).resetSpaceInsufficientPopTimes();
                }
                boolean needPop = false;
                long availableSize = 0;
                String[] paths = AzplayStorage.getStoragePaths(
                        context.getSystemService(Context.STORAGE_SERVICE));
                // Primary storage is checked first, and the secondary only when the primary did
                // not trigger. availableSize keeps the free bytes of whichever triggered. Example:
                // 0.5 GB free of 16 GB is a ratio of about 0.031, below a limit of 0.05. A total
                // of 0 gives NaN or infinity, which never passes.
                if (paths[0] != null && !DeviceUtils2.shouldSkipPrimaryStorage()) {
                    float avail = DeviceUtils.getAvailableSize(paths[0]);
                    float total = DeviceUtils.getTotalSize(paths[0]);
                    if (avail * 1.0f / total < insufficientLimit && currentPopTimes < maxTimes) {
                        needPop = true;
                        availableSize = DeviceUtils.getAvailableSize(paths[0]);
                    }
                }
                if (!needPop && paths[1] != null) {
                    float avail = DeviceUtils.getAvailableSize(paths[1]);
                    float total = DeviceUtils.getTotalSize(paths[1]);
                    if (avail * 1.0f / total < insufficientLimit && currentPopTimes < maxTimes) {
                        needPop = true;
                        availableSize = DeviceUtils.getAvailableSize(paths[1]);
                    }
                }
                if (needPop) {
                    //出现空间不足弹框后，记住当前检查时间，根据不检查时间范围，提醒
                    AppPreferenceStore.getInstance(context).
                            setSpaceCheckTms(currentTms);
                    // The first-pop time is saved only while the stored pop count is still zero,
                    // which starts the one-day window above.
                    if (AppPreferenceStore.getInstance(context).getSpaceInsufficientPopTimes() == 0) {
                        //如果当前是第一次弹，存下第一次弹窗的时间
                        AppPreferenceStore.getInstance(context).
                                setSpaceInsufficientFirstPopTime(currentTms);
                    }
                    Intent intent = new Intent(context, MarketSpaceInsufficientDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Stored before the dialog starts so that it can read the launch info back
                    // through getLaunchInfo.
                    setLaunchInfo(info.getLaunchInfo());
                    intent.putExtra("EXTRA_POP_BANNER_ID",
                            info.getBannerId());
                    intent.putExtra("EXTRA_AVAILABLE_SPACE",
                            availableSize);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Bound to the main looper, as the network change builds the manager on a worker thread.
     * Message 32 opens the same trash dialog as scanUninstalledTrash, using values from the
     * bundle.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 32: {
                    // Missing bundle keys give null strings and a totalSize of 0, which are passed
                    // to the dialog as they are.
                    Bundle bundle = msg.getData();
                    Intent intent = new Intent(context, MarketUninstallTrashDialog.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pkg", bundle.getString("pkg"));
                    intent.putExtra("name", bundle.getString("name"));
                    intent.putExtra("totalSize", bundle.getLong("totalSize"));
                    context.startActivity(intent);
                    break;
                }
            }
        }
    };
}
