package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BaseChannelView;
import unnamed.FormatUtils;

/** The phone tools of the manage page: junk cleaning, and the uninstall and move lists. */
@RunWith(RobolectricTestRunner.class)
public class PhoneToolsJobsTest {
    private final MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();

    @Before
    public void freshManager() throws Exception {
        // the manager is kept from the first test that made it, with that test's application
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static File plant(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    private void install(String packageName, String label, int installLocation) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.installLocation = installLocation;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The row of a list inside root that shows text, null when none does. */
    private static View rowShowing(View root, String text) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            View found = root instanceof ListView ? (shows(child, text) ? child : null) : rowShowing(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the row that takes clicks on its action (the one op view a row has). */
    private static View actionOf(View row) {
        if (row.hasOnClickListeners()) {
            return row;
        }
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            View found = actionOf(((ViewGroup) row).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for done while the looper's clock moves on, for screens that post their steps delayed. */
    private static boolean waitWithClock(BooleanSupplier done) throws InterruptedException {
        return waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    @Test
    public void cleanScreenOfTheManagePageFindsCacheAndCleansIt() throws Exception {
        install("com.example.notes", "Notes", PackageInfo.INSTALL_LOCATION_AUTO);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File cache = plant(new File(data, "com.example.notes/cache/thumbs.tmp"));
        File leftover = plant(new File(data, "com.example.removed/files/save.dat"));

        // the manage page's clean row opens this screen with a plain intent
        final IntelligentClearActivity screen = Robolectric.buildActivity(IntelligentClearActivity.class,
                new Intent(app, IntelligentClearActivity.class)).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue(waitWithClock(() -> shows(root, FormatUtils.formatSizeBytes(4096))));

        screen.findViewById(R.id.clear_inner_arc_layout).performClick();
        assertTrue(waitWithClock(() -> shows(root, screen.getString(R.string.clear_clean_result))));
        assertFalse(cache.exists());
        // leftovers of removed apps go only at a clear level the server sets
        assertTrue(leftover.exists());
    }

    @Test
    public void phoneCleanScreenScansAndCleansWithTheTrashEngineUnlicensed() throws Exception {
        File cache = plant(new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName()
                + "/cache/thumbs.tmp"));

        // the manage page opens this screen with a plain intent when the shell's clean switch is on
        final CleanPhoneActivity screen = Robolectric.buildActivity(CleanPhoneActivity.class,
                new Intent(app, CleanPhoneActivity.class)).setup().get();
        final View root = screen.getWindow().getDecorView();
        // TrashManager refuses without a licence: the screen shows its groups with what the memory scan found
        assertTrue(waitWithClock(() -> shows(root, "共发现垃圾: " + FormatUtils.formatSizeBytes(0))));
        assertTrue(shows(root, "缓存垃圾") && shows(root, "卸载残留"));

        screen.findViewById(R.id.clean_button).performClick();
        assertTrue(waitWithClock(() -> shows(root, "成功清理垃圾")));
        assertTrue(cache.exists());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void uninstallAndMoveTabsListTheUserAppsAndTheirRowsUninstallOrMoveThem() throws Exception {
        install("com.example.notes", "Pocket Notes", PackageInfo.INSTALL_LOCATION_AUTO);
        install("com.example.maps", "City Maps", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        // a phone with a removable card, where apps can move: the screen shows both tabs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageEmulated(false);

        // the manage page's uninstall row opens this screen with a plain intent
        final AppInstalledActivity screen = Robolectric.buildActivity(AppInstalledActivity.class,
                new Intent(app, AppInstalledActivity.class)).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(root, "Pocket Notes") && shows(root, "City Maps")));
        assertTrue(shows(root, screen.getString(R.string.tab_softuninstall)));
        assertTrue(shows(root, screen.getString(R.string.tab_softmove)));

        View row = rowShowing(root, "City Maps");
        assertTrue(shows(row, screen.getString(R.string.uninstall)));
        actionOf(row).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());

        // the move tab lists only the app that may live on the card; its row opens the app's settings
        ((BaseChannelView) screen.contentView).selectTab(1);
        final View moves = ((BaseChannelView) screen.contentView).getCurrentPageView();
        assertTrue(waitUntil(() -> shows(moves, "Pocket Notes")));
        assertFalse(shows(moves, "City Maps"));
        actionOf(rowShowing(moves, "Pocket Notes")).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.notes", settings.getDataString());
    }
}
