package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;

import com.azyx.play.R;
import com.priravan.market.app.MarketService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.StorageVolumeBuilder;

import unnamed.AppDownloadManager;
import unnamed.AppPreferenceStore;
import unnamed.CleanEntryManager;
import unnamed.CleanShortcutManager;
import unnamed.Codec;
import unnamed.DownloadDatabase;
import unnamed.FormatUtils;
import unnamed.MarketServerRule;
import unnamed.NotificationDispatcher;
import unnamed.RangeFileServer;
import unnamed.ScreenProbe;
import unnamed.SilentDownloadManager;
import unnamed.UpdateItemView;

/**
 * The update and cleaning jobs of the 管理 tab through the program's screens: the update list
 * filled from the server's answer for the installed apps, with their versions and sizes, an update
 * ignored, restored and downloaded; the market's forced update with the server's text; with the server's
 * clean switch on, the clean row's screen and mark, the partner cleaner it offers; the clean shortcut the start
 * makes and its animation screen; the leftover scan after an uninstall and the partner cleaner's download on Wi-Fi;
 * the storage-full dialog of the update list on a phone low on storage; the home bubble after an app downloaded
 * here is uninstalled, and the download manager its icon opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageUpdateJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MarketServerRule market = new MarketServerRule(AppManager.class, AppDownloadManager.class,
            CleanEntryManager.class, CleanShortcutManager.class, SilentDownloadManager.class, NotificationDispatcher.class);

    /** Puts the package on the phone as the package installer does. */
    private void install(String packageName, int versionCode, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = versionCode + ".0";
        app.versionCode = versionCode;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(app);
    }

    /** The home screen, its 管理 tab tapped once the start has kept what it waits for. */
    private static View managePage(BooleanSupplier kept) throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> home.findViewById(R.id.navi_bar) != null && kept.getAsBoolean()));
        tab(home, 4);
        return (View) home.getPages()[4];
    }

    /** Android tells the market's receiver of the package event, which hands it to the market's service. */
    private void packageEvent(String action, String packageName) throws Exception {
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        runMarketService();
    }

    /** The home screen, its 管理 tab tapped and then the row of the tab's page. */
    private static Intent openedFromManagePage(int row) throws Exception {
        return openedFromManagePage(row, () -> true);
    }

    private static Intent openedFromManagePage(int row, BooleanSupplier kept) throws Exception {
        final View page = managePage(kept);
        assertTrue(waitUntil(() -> page.findViewById(row) != null));
        page.findViewById(row).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for done while the looper's clock moves on, for steps posted delayed. */
    private static boolean waitWithClock(BooleanSupplier done) throws InterruptedException {
        return waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** The next screen of that class started; others started meanwhile are passed over. */
    private static Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(waitWithClock(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The stand-in's config turns the cleaning engine's switch on. */
    private void cleanSwitchOn() throws Exception {
        market.data().getJSONObject("settings").getJSONObject("GET_CONFIG").put("CLEAN_BAIDU_SWITCH", 1);
    }

    private static void tab(MainActivity home, int index) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_bar)).getChildAt(0)).getChildAt(index).performClick();
    }

    /** The row of the update list that shows the text. */
    private static UpdateItemView rowShowing(View window, String text) {
        View view = viewShowing(window, text);
        while (!(view.getTag() instanceof UpdateItemView)) {
            view = (View) view.getParent();
        }
        return (UpdateItemView) view.getTag();
    }

    @Test
    public void updateListShowsOlderInstalledAppsIgnoresOneRestoresItAndDownloadsAnUpdate() throws Exception {
        install("org.sample.app.notes", 31, "Pocket Notes");
        install("org.sample.app.flashlight", 5, "Quiet Flashlight");

        Intent opened = openedFromManagePage(R.id.rl_update);
        AppUpdateActivity screen = Robolectric.buildActivity(AppUpdateActivity.class, opened).setup().get();
        final View window = screen.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(window, "Pocket Notes") && shows(window, "Quiet Flashlight")));
        // a row shows the installed and the new version names and the new version's size
        JSONObject notes = ScreenProbe.data().getJSONArray("apps").getJSONObject(0);
        assertTrue(shows(window, "31.0 - " + notes.getString("vn")));
        Field drawn = RichTxtView.class.getDeclaredField("firstStr");
        drawn.setAccessible(true);
        assertEquals(screen.getString(R.string.app_size, FormatUtils.formatSizeBytes(notes.getLong("size"))),
                drawn.get(rowShowing(window, "Pocket Notes").getRootView().findViewById(R.id.txt_bottom_rich_info)));

        // 忽略 on a row moves its update to the ignored section, whose header opens the ignore list.
        rowShowing(window, "Pocket Notes").getRootView().findViewById(R.id.lay_ignore).performClick();
        final String ignoredTitle = screen.getString(R.string.update_ignore_title_txt, 1);
        assertTrue(waitUntil(() -> shows(window, ignoredTitle) && !shows(window, "Pocket Notes")
                && AppManager.getInstance(context).getIgnoredUpdates().size() == 1));
        View header = viewShowing(window, ignoredTitle);
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick();
        Intent ignoreList = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppIgnoreActivity.class.getName(), ignoreList.getComponent().getClassName());
        AppIgnoreActivity ignored = Robolectric.buildActivity(AppIgnoreActivity.class, ignoreList).setup().get();
        final View ignoredWindow = ignored.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(ignoredWindow, "Pocket Notes")));

        // Its row's 取消忽略 restores the update: the update list shows it again.
        rowShowing(ignoredWindow, "Pocket Notes").getOpView().performClick();
        assertTrue(waitUntil(() -> AppManager.getInstance(context).getIgnoredUpdates().isEmpty()
                && AppManager.getInstance(context).countUpdates() == 2 && shows(window, "Pocket Notes")));

        // 更新 on a row starts the download of the server's newer version.
        final Dialog before = ShadowDialog.getLatestDialog();
        rowShowing(window, "Quiet Flashlight").getOpView().performClick();
        final AppDownloadManager downloads = AppDownloadManager.getInstance(context);
        // This phone has no memory card: the market asks before it downloads to the phone.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
        assertTrue(waitUntil(() -> downloads.getDownloadInfo(1002L) != null));
        // The stand-in serves no packages, so it ends failed; it leaves the download store, which
        // outlives the test, again.
        assertTrue(waitUntil(() -> downloads.getDownloadInfo(1002L).getState() == 4));
        downloads.removeTaskById(1002L);
        assertTrue(waitUntil(() -> DownloadDatabase.getInstance(context).countById(1002L) == 0));
    }

    @Test
    public void arrowSetWithoutAnimationAfterAnAnimatedFlipHoldsNoTurn() {
        RotateButton arrow = new RotateButton(RuntimeEnvironment.getApplication());
        arrow.setImageResource(R.drawable.arrow_up);
        arrow.rotateArrow(true, true);
        // the drawable now points the way itself, so the flip's held turn must go
        arrow.rotateArrow(false, false);
        assertNull(arrow.getAnimation());
    }

    @Test
    public void updateNotificationIsNotPostedWhileItsSettingIsOff() throws Exception {
        NotificationDispatcher.getInstance(context).registerListeners();
        install("org.sample.app.flashlight", 5, "Quiet Flashlight");
        // 管理 → 设置: 应用更新提醒 off
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                openedFromManagePage(R.id.rl_settings)).setup().get();
        settings.findViewById(R.id.setting_layout_switch_app_update).performClick();
        assertFalse(settings.findViewById(R.id.switch_app_update_notification).isSelected());

        // 管理 → 应用更新: 更新 on a row starts its download
        MainActivity home = MainActivity.getInstance();
        ((View) home.getPages()[4]).findViewById(R.id.rl_update).performClick();
        AppUpdateActivity screen = Robolectric.buildActivity(AppUpdateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final View window = screen.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(window, "Quiet Flashlight")));
        rowShowing(window, "Quiet Flashlight").getOpView().performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
        final AppDownloadManager downloads = AppDownloadManager.getInstance(context);
        // the stand-in serves no packages: the download fails and is deleted, and the updates are
        // counted again
        assertTrue(waitUntil(() -> downloads.getDownloadInfo(1002L) != null && downloads.getDownloadInfo(1002L).getState() == 4));
        downloads.removeTaskById(1002L);
        assertTrue(waitUntil(() -> DownloadDatabase.getInstance(context).countById(1002L) == 0));
        // the notification, with its apps' icons, would be posted from a worker within seconds
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 60 && shadowOf(notifications).getNotification(131073) == null; i++) {
            Thread.sleep(50);
        }
        assertNull(shadowOf(notifications).getNotification(131073));
    }

    @Test
    public void forcedMarketUpdateShowsTheServersTextBeforeItsDownload() throws Exception {
        // The server offers a newer market that must be taken.
        JSONObject data = ScreenProbe.data();
        JSONObject update = new JSONObject().put("VERSION_CODE", 999999).put("VERSION_NAME", "99.0").put("ENFORCE", 1)
                .put("ENFORCE_DESCRIBE", "This version is no longer served: please update.")
                .put("TOTAL_SIZE", 4096).put("INTEGRATE_URL", market.getBaseUrl() + "/file/market.apk");
        data.put("market_update", update);
        File dataFile = new File(context.getFilesDir(), "data.json");
        Files.write(dataFile.toPath(), data.toString().getBytes("UTF-8"));
        MarketServer forced = MarketServer.startServer(0, dataFile.getPath());
        System.setProperty(Codec.SERVER_PROPERTY, forced.getBaseUrl());
        try {
            // The settings screen's update check opens the update dialog with the server's text.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    new Intent(context, SettingsActivity.class)).setup().get();
            settings.findViewById(R.id.rl_check_update).performClick();
            final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            assertTrue(waitUntil(() -> app.peekNextStartedActivity() != null));
            Intent opened = app.getNextStartedActivity();
            assertEquals(MarketUpdateDialog.class.getName(), opened.getComponent().getClassName());
            MarketUpdateDialog dialog = Robolectric.buildActivity(MarketUpdateDialog.class, opened).setup().get();
            View window = dialog.getWindow().getDecorView();
            assertTrue(shows(window, "This version is no longer served: please update."));

            // Its update button hands over to the forced download.
            viewShowing(window, dialog.getString(R.string.update_now)).performClick();
            assertEquals(MarketForceUpdateDialog.class.getName(),
                    shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        } finally {
            forced.stop();
        }
    }

    @Test
    public void cleanRowOpensTheEnginesScreenItsDotGoesAtTheVisitAndItOffersThePartnerCleaner() throws Exception {
        cleanSwitchOn();
        // with the server's switch on, the 一键清理 row is marked until its first visit
        final View page = managePage(() -> AppPreferenceStore.getInstance(context).isCleanBaiduSwitch());
        assertTrue(waitUntil(() -> page.findViewById(R.id.rl_clean) != null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.clean_new_msg).getVisibility());
        page.findViewById(R.id.rl_clean).performClick();
        Intent opened = started(CleanPhoneActivity.class);
        assertTrue(waitWithClock(() -> page.findViewById(R.id.clean_new_msg).getVisibility() == View.GONE));

        // The engine's screen, whose deep clean offers the partner cleaner the server names: it
        // is not on the phone, so the market asks to install it, and 安装 opens its details.
        CleanPhoneActivity screen = Robolectric.buildActivity(CleanPhoneActivity.class, opened).setup().get();
        View back = screen.findViewById(R.id.back_rel);
        View deepClean = screen.findViewById(R.id.clean_comprehensive_rel);
        // its action bar shows back and the deep clean, 深度清理
        assertTrue(waitUntil(() -> back.isShown() && back.getWidth() > 0 && deepClean.isShown() && deepClean.getWidth() > 0));
        assertTrue(shows(deepClean, "深度清理"));
        deepClean.performClick();
        MarketCheckBGUninstalledDialog offer = Robolectric.buildActivity(MarketCheckBGUninstalledDialog.class,
                started(MarketCheckBGUninstalledDialog.class)).setup().get();
        View window = offer.getWindow().getDecorView();
        assertTrue(shows(window, offer.getString(R.string.dlg_msg_baidu_guide_download_tips)));
        viewShowing(window, offer.getString(R.string.install)).performClick();
        AppInfo partner = started(AppDetailsActivity.class).getParcelableExtra("EXTRA_DATA");
        assertEquals("org.sample.app.fileshelf", partner.getPackageName());
        // its back closes it
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cleanShortcutMadeAtTheStartOpensItsAnimationScreenAtTheIcon() throws Exception {
        // the start makes the 一键清理 shortcut, as the server's config asks
        Robolectric.buildActivity(MainActivity.class).setup();
        final String name = context.getString(R.string.clear_clear_master);
        Intent[] made = new Intent[1];
        assertTrue(waitUntil(() -> {
            for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if (name.equals(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                    made[0] = sent;
                }
            }
            return made[0] != null;
        }));
        // The launcher starts the shortcut's intent from the icon.
        Intent tap = made[0].getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        tap.setSourceBounds(new Rect(40, 400, 136, 496));
        CleanAnimationActivity screen = Robolectric.buildActivity(CleanAnimationActivity.class, tap).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clean_rotate).getVisibility());
    }

    @Test
    public void animationScreenLeftBeforeItsResultLeavesTheMainThreadIdle() throws Exception {
        Intent tap = new Intent(context, CleanAnimationActivity.class);
        tap.setSourceBounds(new Rect(40, 400, 136, 496));
        ActivityController<CleanAnimationActivity> screen = Robolectric.buildActivity(CleanAnimationActivity.class, tap).setup();
        // The user leaves while the icon turns; with nothing freed here the result comes 2 s
        // later, to the hidden frame.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // 5 s of the screen's clock, in 100 ms steps
        for (int step = 0; step < 50; step++) {
            for (int task = 0; task < 1000 && !main.isIdle(); task++) {
                main.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // no widening step of the hidden background stays queued
        assertTrue(main.isIdle());
    }

    @Test
    public void uninstallReachesTheCleaningEngineAndWifiFetchesThePartnerCleaner() throws Exception {
        cleanSwitchOn();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(context).isCleanBaiduSwitch()));
        install("org.sample.app.notes", 31, "Pocket Notes");
        // a phone with its built-in storage, where leftovers are looked for
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("internal",
                Environment.getExternalStorageDirectory(), "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());

        // The package installer removes the app and Android tells the market's receiver.
        shadowOf(context.getPackageManager()).deletePackage("org.sample.app.notes");
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "org.sample.app.notes");
        assertFalse(AppManager.getInstance(context).isInstalled("org.sample.app.notes"));
        // The removal went on to the leftover scan, past the switch to the cleaning engine, whose
        // licence check refuses: no leftovers are listed.
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            refused |= item.throwable != null && String.valueOf(item.throwable.getMessage()).contains("No license");
        }
        assertTrue(refused);

        // On Wi-Fi the market asks for the partner cleaner (GET_PLUGIN) and downloads it silently.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runMarketService();
        assertTrue(waitUntil(() -> SilentDownloadManager.getInstance(context).findByPackage("org.sample.app.fileshelf") != null));
    }

    @Test
    public void downgradeDialogStaysOpenWhileAnotherAppIsUninstalled() throws Exception {
        install("org.sample.app.notes", 31, "Pocket Notes");
        install("org.sample.game.wordweaver", 1, "Word Weaver");
        // an older download of the notes, as the install's downgrade check hands it to the dialog
        DownloadInfo older = new DownloadInfo();
        older.setId(6161L);
        older.setPackageName("org.sample.app.notes");
        older.setVersionCode(30);
        Intent intent = new Intent(context, DowngradeInstallDialog.class);
        intent.putExtra("EXTRA_DOWNLOAD_INFO", older);
        DowngradeInstallDialog dialog = Robolectric.buildActivity(DowngradeInstallDialog.class, intent).setup().get();
        shadowOf(context.getPackageManager()).deletePackage("org.sample.game.wordweaver");
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "org.sample.game.wordweaver");
        assertFalse(dialog.isFinishing());
    }

    /** Runs the market service the last broadcast started until it stops itself. */
    private void runMarketService() throws Exception {
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!MarketService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        final Service service = Robolectric.buildService(MarketService.class, started).create().startCommand(0, 1).get();
        assertTrue(waitUntil(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void updateListOnAPhoneLowOnStorageShowsTheStorageFullDialogWhoseCleanOpensTheFeaturedTab() throws Exception {
        // a phone with 4 MB left of its 4 GB
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", storage, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 10, 1 << 10);

        // The update list checks the storage as it shows its updates, under the config's share and limits,
        // once the start has kept the server's storage banner for it.
        install("org.sample.app.notes", 31, "Pocket Notes");
        Robolectric.buildActivity(AppUpdateActivity.class, openedFromManagePage(R.id.rl_update,
                () -> AppManager.getInstance(context).getCheckSpaceBanner(2, -1) != null)).setup();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] dialog = new Intent[1];
        assertTrue(waitUntil(() -> (dialog[0] = app.getNextStartedActivity()) != null
                && MarketSpaceInsufficientDialog.class.getName().equals(dialog[0].getComponent().getClassName())));
        MarketSpaceInsufficientDialog shown = Robolectric.buildActivity(MarketSpaceInsufficientDialog.class, dialog[0]).setup().get();
        assertTrue(shows(shown.getWindow().getDecorView(),
                shown.getString(R.string.dlg_title_insufficient, FormatUtils.formatSizeStyled(4L << 20, false))));
        // 立即清理 follows the banner's jump, whose type names the home's 精选 tab
        viewShowing(shown.getWindow().getDecorView(), shown.getString(R.string.clean_rightnow)).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        assertTrue(waitWithClock(() -> home.getCurrentTabIndex() == 0));
    }

    @Test
    public void appUninstalledAfterItsDownloadBringsTheHomeBubbleThatLeadsToItsPackage() throws Exception {
        RangeFileServer files = new RangeFileServer().serve("/notes.apk", new byte[20000], 0, null);
        try {
            final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitUntil(() -> home.findViewById(R.id.navi_bar) != null));
            // the app downloaded through the market, installed, then uninstalled: its package stays
            AppInfo notes = new AppInfo();
            notes.setId(6161L);
            notes.setName("Pocket Notes");
            notes.setPackageName("org.sample.app.notes");
            notes.setVersionCode(31);
            notes.setFileSize(20000);
            notes.setDownloadUrl(files.url("/notes.apk"));
            final AppDownloadManager downloads = AppDownloadManager.getInstance(context);
            assertTrue(downloads.startAppDownload(notes, false, false));
            assertTrue(waitUntil(() -> downloads.getDownloadInfo(6161L) != null && downloads.getDownloadInfo(6161L).getState() == 5));
            install("org.sample.app.notes", 31, "Pocket Notes");
            packageEvent(Intent.ACTION_PACKAGE_ADDED, "org.sample.app.notes");
            shadowOf(context.getPackageManager()).deletePackage("org.sample.app.notes");
            packageEvent(Intent.ACTION_PACKAGE_REMOVED, "org.sample.app.notes");

            // Back on the home tab, the bubble shows under the download icon it points at.
            tab(home, 4);
            tab(home, 0);
            final View window = home.getWindow().getDecorView();
            assertTrue(waitUntil(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return shows(window, home.getString(R.string.toast_app_uninstall));
            }));
            home.getActionBarLayout().getActionView(-4).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
            final View list = Robolectric.buildActivity(DownloadActivity.class, opened).setup().get().getWindow().getDecorView();
            assertTrue(waitUntil(() -> shows(list, "Pocket Notes")));
            downloads.removeTaskById(6161L);
        } finally {
            files.stop();
        }
    }
}
