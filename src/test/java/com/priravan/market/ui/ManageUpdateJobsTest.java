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
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.azyx.play.R;
import com.priravan.market.app.MarketService;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.widget.RichTxtView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import marketserver.MarketServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppDownloadManager;
import unnamed.Codec;
import unnamed.DownloadDatabase;
import unnamed.FormatUtils;
import unnamed.MarketServerRule;
import unnamed.NotificationDispatcher;
import unnamed.ScreenProbe;
import unnamed.UpdateItemView;

/**
 * The update and cleaning jobs of the 管理 tab through the program's screens: the update list
 * filled from the server's answer for the installed apps, with their versions and sizes, an update
 * ignored, restored and downloaded; the market's forced update with the server's text; the clean shortcut's animation
 * screen; the leftover scan after an uninstall.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageUpdateJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MarketServerRule market = new MarketServerRule(AppManager.class, AppDownloadManager.class,
            NotificationDispatcher.class);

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

    /** The home screen, its 管理 tab tapped and then the row of the tab's page. */
    private static Intent openedFromManagePage(int row) throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> home.findViewById(R.id.navi_bar) != null));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_bar)).getChildAt(0)).getChildAt(4).performClick();
        final View page = (View) home.getPages()[4];
        assertTrue(waitUntil(() -> page.findViewById(row) != null));
        page.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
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
    public void cleanShortcutOpensItsAnimationScreenAtTheIcon() {
        // The launcher starts the shortcut's intent, as CleanShortcutManager builds it, from the icon.
        Intent tap = new Intent("android.intent.action.MAIN").setClass(context, CleanAnimationActivity.class);
        tap.setSourceBounds(new Rect(40, 400, 136, 496));
        CleanAnimationActivity screen = Robolectric.buildActivity(CleanAnimationActivity.class, tap).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clean_rotate).getVisibility());
    }

    @Test
    public void uninstallOfAnAppScansItsLeftovers() throws Exception {
        install("org.sample.app.notes", 31, "Pocket Notes");
        assertTrue(AppManager.getInstance(context).isInstalled("org.sample.app.notes"));

        // The package installer removes the app and Android tells the market's receiver.
        shadowOf(context.getPackageManager()).deletePackage("org.sample.app.notes");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.sample.app.notes")));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!MarketService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        final Service service = Robolectric.buildService(MarketService.class, started).create().startCommand(0, 1).get();
        assertTrue(waitUntil(() -> shadowOf(service).isStoppedBySelf()));
        assertFalse(AppManager.getInstance(context).isInstalled("org.sample.app.notes"));
        // The removal went on to the leftover scan, which stops at the cleaning engine's switch: it
        // stays off, as nothing in the program turns it on, so the engine is not reached.
        boolean scanned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            scanned |= item.msg.contains("switch both off");
        }
        assertTrue(scanned);
    }
}

