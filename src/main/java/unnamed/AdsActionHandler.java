/*
 * Turns an ad item or a launch-detail item into one action, chosen by whether the item's package
 * is installed and how the installed version code compares with the item's getState value, then by
 * testing bits of getOptFlag in a fixed order where the first set bit wins. handleAdsApp and
 * handleLaunchAppDetail share that decision tree: open a detail screen, start a download and open
 * the detail from its callback, launch the installed app, or open the item's launch path as a URI
 * or a component. checkAdsShouldHide uses the same version comparison to decide hiding and
 * otherwise may schedule a silent download gated on a battery broadcast. Every activity start adds
 * FLAG_ACTIVITY_NEW_TASK because the held context need not be an activity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppSilentDownPushInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketSpaceInsufficientDialog;
import com.priravan.market.ui.WebPageActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one context for every launch, download and report; all public entry points go through the
 * shared instance from getInstance.
 */
public class AdsActionHandler {

    /**
     * Shared instance; it is bound to whatever context the call that created it passed.
     */
    private static AdsActionHandler sInstance;
    private Context context;

    private AdsActionHandler(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on first use, and also builds a new one on every call made with a
     * MarketSpaceInsufficientDialog, so later callers then share a handler bound to that dialog's
     * context until another such call replaces it.
     */
    public static synchronized AdsActionHandler getInstance(Context context) {
        if (sInstance == null || (context instanceof MarketSpaceInsufficientDialog)) {
            sInstance = new AdsActionHandler(context);
        }
        return sInstance;
    }

    /**
     * Decides only whether to start a silent download: with the package not installed, bit 4
     * triggers it; installed with a version code below getState, bit 0x400 does. Example:
     * installed 5, getState 7, flag 0x400 gives a download; installed 7 or more never does. A null
     * item does nothing.
     */
    private void showAdIfNeeded(BaseItemInfo data, Integer vCode, final int from) {
        if (data == null) {
            return;
        }
        if (vCode == null) {
            if ((data.getOptFlag() & 4) > 0) {
                downloadSilently(data, from);
            }
        } else if (vCode < data.getState()) {
            if ((data.getOptFlag() & 0x400) > 0) {
                downloadSilently(data, from);
            }
        }
    }

    public void handleAdClick(BaseItemInfo adsInfo) {
        handleAdsApp(adsInfo, true);
    }

    /**
     * Copies the item's fields into a fresh AppInfo and attaches it to the item, then branches
     * three ways: not installed (bits 1, 2), installed below getState (0x100, 0x200, 0x80,
     * 0x10000), installed at or above it (0x20, 0x40, 8, 0x10). Example: installed 10, getState
     * 10, flag 0x48 has 0x40 and 8 set; 0x40 is tested first, so it downloads instead of
     * launching. With startDetail false the AppInfo gets source type 1 and detail screens open
     * only when a bit asks for one.
     */
    public void handleAdsApp(BaseItemInfo adsInfo, boolean startDetail) {
        if (adsInfo != null) {
            final AppInfo app = new AppInfo();
            app.setUpdateTime(adsInfo.getUpdateTime());
            app.setUrl2(adsInfo.getUrl2());
            app.setPinyin(adsInfo.getPinyin());
            app.setState(adsInfo.getState());
            app.setLastTime(adsInfo.getLastTime());
            app.setLevel(adsInfo.getLevel());
            if (adsInfo.getLaunchDetail() != null && adsInfo.getLaunchDetail().getExtra1() != null) {
                app.setExtra1(adsInfo.getLaunchDetail().getExtra1());
            }
            app.setIdKey(adsInfo.getIdKey());
            if (!startDetail) {
                app.setSourceType(1);
            }
            // Final alias of the parameter so the anonymous callbacks below can capture it; it is
            // the same object as adsInfo.
            final BaseItemInfo data = adsInfo;
            adsInfo.setAppInfo(app);
            // A null version code means the package is not installed; getPinyin is what is looked
            // up as the package.
            Integer vCode = AppManager.getInstance(context).getVersionCode(adsInfo.getPinyin());
            Logger.error("processAdsApp vCode=" + vCode + ",adsInfo.getVersionCode()=" + adsInfo.getState());
            if (vCode == null) {
                if ((adsInfo.getOptFlag() & 1) > 0) {
                    openAdDetail(app, adsInfo);
                } else if ((adsInfo.getOptFlag() & 2) > 0) {
                    // Both the download and the detail start sit under this check, so with no
                    // bottom activity this flag does nothing at all.
                    final MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
                    if (activity != null) {
                        // With startDetail the download is left to the detail screen, which gets
                        // EXTRA_AUTODOWN 1 instead of a download started here.
                        if (startDetail) {
                            startAdDetailActivity(app, adsInfo, 1);
                        } else {
                            AppDownloadManager.getInstance(context).downloadAppWithOptions(
                                    activity, app, new AppDownloadManager.AppIdCallback() {

                                        // Runs once the download manager hands back a download id,
                                        // so the detail screen opens after the download has been
                                        // queued.
                                        @Override
                                        public void onCallback(final long downloadId) {
                                            openAdDetail(app, data);
                                        }

                                    }, null, false, true);
                        }
                    }
                } else {
                    // No recognised bit set: a detail screen opens only when startDetail asked for
                    // one; otherwise nothing happens.
                    if (startDetail) {
                        openAdDetail(app, adsInfo);
                    }
                }
            } else {
                // Installed, but its version code is below the item's getState value, so the
                // update-related bits apply.
                if (vCode < adsInfo.getState()) {
                    if ((adsInfo.getOptFlag() & 0x100) > 0) {
                        openAdDetail(app, data);
                    } else if ((adsInfo.getOptFlag() & 0x200) > 0) {
                        final MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
                        if (activity != null) {
                            if (startDetail) {
                                startAdDetailActivity(app, adsInfo, 1);
                            } else {
                                AppDownloadManager.getInstance(context).downloadAppWithOptions(
                                        activity, app, new AppDownloadManager.AppIdCallback() {

                                            @Override
                                            public void onCallback(final long downloadId) {
                                                openAdDetail(app, data);
                                            }

                                        }, null, false, true);
                            }
                        }
                    } else if ((adsInfo.getOptFlag() & 0x80) > 0) {
                        // The show report is sent before the launch, on its own background task.
                        reportAdShow(data);
                        launchApp(adsInfo);
                    } else if ((adsInfo.getOptFlag() & 0x10000) > 0) {
                        // An empty or null launch path does nothing, and then no report is sent
                        // either.
                        String launchPath = adsInfo.getLaunchPath();
                        if (!TextUtils.isEmpty(launchPath)) {
                            reportAdShow(data);
                            // A path containing "://" is treated as a URI for ACTION_VIEW;
                            // anything else as an activity class name inside the item's package.
                            if (launchPath.contains("://")) {
                                openUrl(launchPath);
                            } else {
                                openComponent(data.getPinyin(), launchPath);
                            }
                        }
                    } else {
                        if (startDetail) {
                            openAdDetail(app, adsInfo);
                        }
                    }
                } else {
                    // Installed at the item's version or newer; a different set of bits from the
                    // older-version branch applies.
                    if ((adsInfo.getOptFlag() & 0x20) > 0) {
                        openAdDetail(app, adsInfo);
                    } else if ((adsInfo.getOptFlag() & 0x40) > 0) {
                        final MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
                        if (activity != null) {
                            if (startDetail) {
                                // EXTRA_AUTODOWN 2 here versus 1 in the other branches tells the
                                // detail screen which of the two cases led to the download.
                                startAdDetailActivity(app, adsInfo, 2);
                            } else {
                                AppDownloadManager.getInstance(context).downloadAppWithOptions(
                                        activity, app, new AppDownloadManager.AppIdCallback() {

                                            @Override
                                            public void onCallback(final long downloadId) {
                                                openAdDetail(app, data);
                                            }

                                        }, null, false, true);
                            }
                        }
                    } else if ((adsInfo.getOptFlag() & 8) > 0) {
                        reportAdShow(data);
                        launchApp(adsInfo);
                    } else if ((adsInfo.getOptFlag() & 0x10) > 0) {
                        String launchPath = adsInfo.getLaunchPath();
                        if (!TextUtils.isEmpty(launchPath)) {
                            reportAdShow(data);
                            if (launchPath.contains("://")) {
                                openUrl(launchPath);
                            } else {
                                openComponent(data.getPinyin(), launchPath);
                            }
                        }
                    } else {
                        if (startDetail) {
                            openAdDetail(app, adsInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same decision tree as handleAdsApp, but opens screens through startDetailActivity and fills
     * more of the AppInfo: id key from getExtra3 when that is non-empty, else from the ads item,
     * plus video info, extra1, sort order, shortcut, icon and cover. A launch-detail item without
     * an ads item does nothing. Unlike handleAdsApp, only the direct download path needs a bottom
     * activity; with startDetail the detail opens even when none exists.
     */
    public void handleLaunchAppDetail(LaunchAppDetailInfo launchAppDetailInfo, boolean startDetail) {
        if (launchAppDetailInfo.getAdsInfo() == null) {
            return;
        }
        BaseItemInfo adsInfo = launchAppDetailInfo.getAdsInfo();
        final AppInfo app = new AppInfo();
        app.setUpdateTime(adsInfo.getUpdateTime());
        app.setUrl2(adsInfo.getUrl2());
        app.setPinyin(adsInfo.getPinyin());
        app.setState(adsInfo.getState());
        app.setLastTime(adsInfo.getLastTime());
        app.setLevel(adsInfo.getLevel());
        if (!StringUtils2.isEmpty(launchAppDetailInfo.getExtra3())) {
            app.setIdKey(launchAppDetailInfo.getExtra3());
        } else {
            app.setIdKey(adsInfo.getIdKey());
        }
        // Video info and extra1 come from the launch-detail item, not from the ads item it wraps.
        app.setVideoInfo(launchAppDetailInfo.getVideoInfo());
        if (launchAppDetailInfo.getExtra1() != null) {
            app.setExtra1(launchAppDetailInfo.getExtra1());
        }
        launchAppDetailInfo.setAppInfo(app);
        if (!startDetail) {
            app.setSourceType(1);
        }
        app.setSortOrder(adsInfo.getSortOrder());
        app.setShortcut(adsInfo.getShortcut());
        app.setIcon(adsInfo.getIcon());
        app.setCover(adsInfo.getCover());
        final BaseItemInfo data = adsInfo;
        // Final alias so the download callbacks can capture the launch-detail item.
        final LaunchAppDetailInfo info = launchAppDetailInfo;

        Integer vCode = AppManager.getInstance(context).getVersionCode(adsInfo.getPinyin());
        if (vCode == null) {
            if ((adsInfo.getOptFlag() & 1) > 0) {
                openLaunchDetail(app, launchAppDetailInfo);
            } else if ((adsInfo.getOptFlag() & 2) > 0) {
                // With startDetail the detail screen is opened with autodown 1 and no bottom
                // activity is required.
                if (startDetail) {
                    startDetailActivity(app, launchAppDetailInfo, 1);
                } else {
                    final MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
                    if (activity != null) {
                        AppDownloadManager.getInstance(context).downloadAppWithOptions(activity, app, new AppDownloadManager.AppIdCallback() {

                            @Override
                            public void onCallback(final long downloadId) {
                                openLaunchDetail(app, info);
                            }

                        }, null, false, true);
                    }
                }
            } else {
                if (startDetail) {
                    openLaunchDetail(app, launchAppDetailInfo);
                }
            }
        } else {
            // Installed but older than getState: the same bit order as the matching branch of
            // handleAdsApp.
            if (vCode < adsInfo.getState()) {
                if ((adsInfo.getOptFlag() & 0x100) > 0) {
                    openLaunchDetail(app, launchAppDetailInfo);
                } else if ((adsInfo.getOptFlag() & 0x200) > 0) {
                    if (startDetail) {
                        startDetailActivity(app, launchAppDetailInfo, 1);
                    } else {
                        final MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
                        if (activity != null) {
                            AppDownloadManager.getInstance(context).downloadAppWithOptions(activity, app, new AppDownloadManager.AppIdCallback() {

                                @Override
                                public void onCallback(final long downloadId) {
                                    openLaunchDetail(app, info);
                                }

                            }, null, false, true);
                        }
                    }
                } else if ((adsInfo.getOptFlag() & 0x80) > 0) {
                    reportAdShow(data);
                    launchApp(adsInfo);
                } else if ((adsInfo.getOptFlag() & 0x10000) > 0) {
                    String launchPath = adsInfo.getLaunchPath();
                    if (!TextUtils.isEmpty(launchPath)) {
                        reportAdShow(data);
                        if (launchPath.contains("://")) {
                            openUrl(launchPath);
                        } else {
                            openComponent(data.getPinyin(), launchPath);
                        }
                    }
                } else {
                    if (startDetail) {
                        openLaunchDetail(app, launchAppDetailInfo);
                    }
                }
            } else {
                // Installed at or above getState: bits 0x20, 0x40, 8 and 0x10 in that order.
                if ((adsInfo.getOptFlag() & 0x20) > 0) {
                    openLaunchDetail(app, launchAppDetailInfo);
                } else if ((adsInfo.getOptFlag() & 0x40) > 0) {
                    if (startDetail) {
                        startDetailActivity(app, launchAppDetailInfo, 2);
                    } else {
                        final MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
                        if (activity != null) {
                            AppDownloadManager.getInstance(context).downloadAppWithOptions(activity, app, new AppDownloadManager.AppIdCallback() {

                                @Override
                                public void onCallback(final long downloadId) {
                                    openLaunchDetail(app, info);
                                }

                            }, null, false, true);
                        }
                    }
                } else if ((adsInfo.getOptFlag() & 8) > 0) {
                    reportAdShow(data);
                    launchApp(adsInfo);
                } else if ((adsInfo.getOptFlag() & 0x10) > 0) {
                    String launchPath = adsInfo.getLaunchPath();
                    if (!TextUtils.isEmpty(launchPath)) {
                        reportAdShow(data);
                        if (launchPath.contains("://")) {
                            openUrl(launchPath);
                        } else {
                            openComponent(data.getPinyin(), launchPath);
                        }
                    }
                } else {
                    if (startDetail) {
                        openLaunchDetail(app, launchAppDetailInfo);
                    }
                }
            }
        }
    }

    /**
     * Sends a shown report on a TaskRunner thread with a type code chosen by the item's class (4
     * for BannerAdInfo, 1 for PushInfo, 6 otherwise; the same codes the detail screens get as
     * EXTRA_DATA_ADS_TYPE), plus the item's id, update time and package.
     */
    private void reportAdShow(final BaseItemInfo data) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                int type;
                if (data instanceof BannerAdInfo) {
                    type = 4;//Banner
                } else if (data instanceof PushInfo) {
                    type = 1; // 消息推送
                } else {
                    type = 6; //专区
                }
                GiftUseTask task = new GiftUseTask(context);
                task.setInput(Integer.valueOf(type), Long.valueOf(data.getId()), Long.valueOf(data.getUpdateTime()), data.getPinyin());
                task.send();
            }

        };
        if (runnable != null) {
            TaskRunner.execute(runnable);
        }
    }

    /**
     * display 1 opens the URL inside the app in WebPageActivity with title, source and analysis
     * info as extras; display 2 hands a URL built by WebPageActivity.buildPageUrl, which also
     * takes the stored KpSid, to an outside browser; any other value opens nothing.
     */
    public void openWebPage(String url, String title, int display, int from, String analysisInfo) {
        if (display == 1) {
            Intent intent = new Intent(context, WebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", url);
            intent.putExtra("EXTRA_TITLE", title);
            intent.putExtra("EXTRA_FROM", from);
            intent.putExtra("EXTRA_ANALYSIS_INFO", analysisInfo);
            LaunchManager.startActivity(context, intent);
        } else if (display == 2) {
            //use outside browser
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            String loadUrl = WebPageActivity.buildPageUrl(url, AppPreferenceStore.getInstance(context).getKpSid(), analysisInfo, from);
            intent.setData(Uri.parse(loadUrl));
            LaunchManager.startActivity(context, intent);
        }
    }

    /**
     * Returns true to hide the item when it is installed below getState with bit 0x1000, or at or
     * above getState with bit 0x800. Example: installed 3, getState 5, flag 0x1000 hides it and
     * starts no download. A not-installed item is never hidden. When not hidden, the check itself
     * may start a silent download through showAdIfNeeded, so calling it has a side effect beyond
     * the returned false.
     */
    public boolean checkAdsShouldHide(BaseItemInfo adsInfo, final int from) {
        if (adsInfo != null) {
            int appVC = adsInfo.getState();
            Integer vCode = AppManager.getInstance(context).getVersionCode(adsInfo.getPinyin());
            if (vCode != null) {
                Logger.info("checkAdsShouldHiden installed vc " + vCode
                        + ", banner vc " + appVC);
                if (vCode < appVC
                        && (adsInfo.getOptFlag() & 0x1000) > 0) {
                    Logger.debug("[checkAdsShouldHiden] low version hidden! " + adsInfo.getUrl2());
                    return true;
                } else if (vCode >= appVC
                        && (adsInfo.getOptFlag() & 0x800) > 0) {
                    Logger.debug("[checkAdsShouldHiden] same version hidden! " + adsInfo.getUrl2());
                    return true;
                }
            }
            showAdIfNeeded(adsInfo, vCode, from);
        }
        return false;
    }

    /**
     * Opens the ad's detail with autodown 0, meaning no download is requested from the screen.
     */
    private void openAdDetail(final AppInfo app, final BaseItemInfo adsInfo) {
        startAdDetailActivity(app, adsInfo, 0);
    }

    /**
     * Opens the launch item's detail with autodown 0.
     */
    private void openLaunchDetail(final AppInfo app, final LaunchAppDetailInfo launchAppDetailInfo) {
        startDetailActivity(app, launchAppDetailInfo, 0);
    }

    /**
     * A detail type of 2 opens AreaListWebPageActivity with type 6 and the app's title and URL;
     * any other type opens AppDetailsActivity with the ads type, ads id, tab type and name as
     * extras, keyed exactly as the receiving screen reads them. getExtra2, when present, is added
     * to either intent as EXTRA_BANNER_INFO.
     */
    private void startDetailActivity(final AppInfo app, final LaunchAppDetailInfo launchAppDetailInfo, int autoDown) {
        Intent intent;
        if (app.getDetailType() == 2) {//area web page
            intent = new Intent(context, AreaListWebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_TYPE", 6);
            intent.putExtra("EXTRA_TITLE", app.getTitle());
            intent.putExtra("EXTRA_URL", app.getUrl());
            intent.putExtra("EXTRA_DATA", app);
        } else {
            intent = new Intent(context, AppDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_DATA", app);
            intent.putExtra("EXTRA_DATA_TYPE", 2);
            // Same class-to-code mapping as reportAdShow, taken from the wrapped ads item.
            int adsDataType;
            if (launchAppDetailInfo.getAdsInfo() instanceof BannerAdInfo) {
                adsDataType = 4;
            } else if (launchAppDetailInfo.getAdsInfo() instanceof PushInfo) {
                adsDataType = 1;
            } else {
                adsDataType = 6;
            }
            intent.putExtra("EXTRA_AUTODOWN", autoDown);
            intent.putExtra("EXTRA_DATA_ADS_TYPE", adsDataType);
            intent.putExtra("EXTRA_DATA_ADS_ID", launchAppDetailInfo.getAdsInfo().getId());
            intent.putExtra("EXETRA_DATA_TABINDEX", launchAppDetailInfo.getTabType());
            intent.putExtra("EXTRA_ANZHI_COOPERATION", launchAppDetailInfo.getName());
        }
        if (launchAppDetailInfo.getExtra2() != null) {
            intent.putExtra("EXTRA_BANNER_INFO", launchAppDetailInfo.getExtra2());
        }
        LaunchManager.startActivity(context, intent);
    }

    /**
     * Always opens AppDetailsActivity, with the AppInfo, data type 2, the autodown value, the ads
     * type code and the ads id.
     */
    private void startAdDetailActivity(final AppInfo app, final BaseItemInfo adsInfo, int auto) {
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_DATA", app);
        intent.putExtra("EXTRA_DATA_TYPE", 2);
        int adsDataType;
        if (adsInfo instanceof BannerAdInfo) {
            adsDataType = 4;
        } else if (adsInfo instanceof PushInfo) {
            adsDataType = 1;
        } else {
            adsDataType = 6;
        }
        intent.putExtra("EXTRA_AUTODOWN", auto);
        intent.putExtra("EXTRA_DATA_ADS_TYPE", adsDataType);
        intent.putExtra("EXTRA_DATA_ADS_ID", adsInfo.getId());
        LaunchManager.startActivity(context, intent);
    }

    /**
     * Null or empty URLs are ignored; a failure to start, such as no activity handling the URI, is
     * logged rather than thrown.
     */
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * launchPkg names the package and launchActivity the class inside it; an empty class name is
     * ignored and start failures are only logged.
     */
    public void openComponent(String launchPkg, String launchActivity) {
        if (!TextUtils.isEmpty(launchActivity)) {
            Intent intent = new Intent();
            intent.setClassName(launchPkg, launchActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Prefers the bottom activity's own launchApp, which also gets the app id; without one it
     * falls back to the package manager's launch intent. PackageManager.getLaunchIntentForPackage
     * returns null for a package with no launcher entry, and the resulting failure ends in the
     * catch and is only logged.
     */
    public void launchApp(BaseItemInfo info) {
        String pkg = info.getPinyin();
        if (!TextUtils.isEmpty(pkg)) {
            MarketBaseActivity activity = MarketBaseActivity.getBottomActivity();
            if (activity != null) {
                activity.launchApp(pkg, info.getAppId());
            } else {
                if (context != null) {
                    PackageManager pm = context.getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(pkg);
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Registers a one-shot receiver for ACTION_BATTERY_CHANGED after a one second delay; since
     * that broadcast is sticky, registering delivers the current battery state at once. The work
     * runs on a TaskRunner thread: it builds an AppInfo marked as a silent download with source
     * type 1, picks a sort order from the source, then either downloads or suspends depending on
     * Wi-Fi and battery.
     */
    private void downloadSilently(final BaseItemInfo adsInfo, final int from) {
        Logger.logInfo("Excute hide download, data" + adsInfo);
        final BroadcastReceiver battery = new BroadcastReceiver() {

            // Lets only one of two overlapping deliveries do the work while it is running.
            private AtomicBoolean processed = new AtomicBoolean(false);

            @Override
            public void onReceive(Context intentContext, final Intent intent) {
                TaskRunner.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) && !processed.getAndSet(true)) {
                                AppInfo app = new AppInfo();
                                app.setUpdateTime(adsInfo.getUpdateTime());
                                app.setPinyin(adsInfo.getPinyin());
                                app.setState(adsInfo.getState());
                                app.setLastTime(adsInfo.getLastTime());
                                app.setSourceType(1);
                                app.setSilentDownload(true);
                                adsInfo.setAppInfo(app);
                                // from 1 is the push path: AppSilentDownPushInfo items get one of
                                // two position strings by isSilentStart and also post a receipt;
                                // other pushes get a fixed sort order. from 2 and every other
                                // value get their own fixed sort orders.
                                if (from == 1) {
                                    if (adsInfo instanceof AppSilentDownPushInfo) {
                                        final String positionId = (((AppSilentDownPushInfo) adsInfo).isSilentStart()
                                                ? 131097
                                                : 131083) + "";
                                        app.setSortOrder(positionId);
                                        final String pushParam = ((AppSilentDownPushInfo) adsInfo).getPushData();
                                        // The receipt request runs on a separate task so the
                                        // download decision does not wait on the network; a status
                                        // other than 200 is only logged.
                                        TaskRunner.execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                ReceiptPush receiptTask =
                                                        ReceiptPush.clearUserData(context);
                                                receiptTask.setPositionId(positionId);
                                                ReceiptPush prot = receiptTask.request(new Object[]{pushParam});
                                                if (prot.getStatusCode() != 200) {
                                                    Logger.error("post only slient download push fail!");
                                                }
                                            }

                                        });
                                    } else {
                                        app.setSortOrder("131074");
                                    }
                                    // For push items the push data doubles as the AppInfo id key.
                                    if (adsInfo instanceof PushInfo) {
                                        app.setIdKey(((PushInfo) adsInfo).getPushData());
                                    }
                                } else if (from == 2) {
                                    app.setSortOrder("131075");
                                } else {
                                    app.setSortOrder("131081");
                                }
                                // A missing level extra reads as 0, which fails the battery test
                                // below and suspends the download.
                                int batteryLevel = intent.getIntExtra("level", 0);
                                Logger.logInfo("Excute hide download,current battery level = " + batteryLevel);
                                // Downloads only when Wi-Fi is connected, isOnTrustedWifi is false
                                // and the level is strictly above 30: level 31 downloads, level 30
                                // suspends.
                                if (NetworkManager.getInstance(context).isWifiConnected()
                                        && !SilentDownloadManager.getInstance(context).isOnTrustedWifi()
                                        && batteryLevel > 30) {
                                    SilentDownloadManager.getInstance(context).downloadSilently(app, true);
                                } else {
                                    SilentDownloadManager.getInstance(context).suspendAppDownload(app);
                                }
                                processed.set(false);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                // Unregisters right after queuing the work, so each scheduled registration handles
                // one broadcast; any error here, such as the receiver already being gone, is
                // swallowed.
                try {
                    context.unregisterReceiver(this);
                } catch (Throwable e) {
                }
            }
        };
        // The registration is posted through the application with a 1000 ms delay, so nothing
        // happens until it runs.
        MarketApplication.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                IntentFilter ins = new IntentFilter();
                ins.addAction(Intent.ACTION_BATTERY_CHANGED);
                context.registerReceiver(battery, ins);
            }
        }, 1000);
    }

}
