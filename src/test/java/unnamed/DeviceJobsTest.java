package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.azyx.play.GoApkLoginAndRegister;
import com.azyx.play.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CleanAnimationActivity;
import com.priravan.market.ui.MarketCooperateChannelShortcutActivity;
import com.priravan.market.ui.MarketShortcutIconActivity;
import com.priravan.market.ui.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs on the phone itself: junk cleaning, a settings switch, a notification broadcast reaching the
 * market's receiver and service, and the home screen shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final MarketServerRule market = new MarketServerRule(AppManager.class);

    private static File plant(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    @Test
    public void junkScanFindsCacheAndLeftoversAndCleansBySetting() throws Exception {
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File cache = plant(new File(data, app.getPackageName() + "/cache/thumbs.tmp"));
        File leftover = plant(new File(data, "com.example.removed/files/save.dat"));

        JunkScanner scanner = new JunkScanner(app);
        assertTrue(scanner.scanCache() >= 4096);
        assertTrue(scanner.scanResidualFiles() >= 4096);
        scanner.cleanCache(0);
        assertFalse(cache.exists());
        assertTrue(leftover.exists());
        scanner.cleanCache(1);
        assertFalse(leftover.exists());
    }

    @Test
    public void noPictureSwitchOfTheSettingsScreenTurnsPicturesOffAndOn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance(activity);
        View row = activity.findViewById(R.id.setting_layout_switch_no_pic);
        boolean before = settings.isNoPicEnabled();

        row.performClick();
        assertEquals(!before, settings.isNoPicEnabled());
        assertEquals(!before, activity.findViewById(R.id.switch_no_pic).isSelected());
        row.performClick();
        assertEquals(before, settings.isNoPicEnabled());
    }

    @Test
    public void dismissedNotificationBroadcastIsHandledByTheMarketService() throws Exception {
        app.sendBroadcast(new Intent("cn.goapk.market.action.DELETE_SINGLE_INTENT_CLICK")
                .setPackage(app.getPackageName()).putExtra("notification_id", 77));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MarketService.class.getName(), started.getComponent().getClassName());
        Intent forwarded = started.getParcelableExtra("EXTRA_INTENT");
        assertEquals(77, forwarded.getIntExtra("notification_id", 0));

        Service service = Robolectric.buildService(MarketService.class, started).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void marketShortcutBroadcastOpensADeclaredScreen() {
        app.installShortcut();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(app.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertNotNull(app.getPackageManager().resolveActivity(launch, 0));
    }

    @Test
    public void screensOfTheShortcutsMayBeStartedByALauncher() throws Exception {
        for (Class<?> screen : new Class<?>[] {GoApkLoginAndRegister.class, CleanAnimationActivity.class,
                MarketCooperateChannelShortcutActivity.class, MarketShortcutIconActivity.class}) {
            assertTrue(screen.getName(), app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).exported);
        }
    }

    @Test
    public void shortcutOfAnAppNotInstalledOpensItsDetails() {
        Intent tap = new Intent(Intent.ACTION_MAIN).setClass(app, MarketShortcutIconActivity.class)
                .putExtra("EXTRA_SHORTCUT_AID", 1001L)
                .putExtra("EXTRA_SHORTCUT_PKG", "org.sample.app.notes")
                .putExtra("EXTRA_SHORTCUT_NAME", "Pocket Notes");
        MarketShortcutIconActivity activity = Robolectric.buildActivity(MarketShortcutIconActivity.class, tap)
                .create().get();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(11, details.getIntExtra("EXTRA_DATA_TYPE", 0));
        assertEquals("org.sample.app.notes", ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getPackageName());
        assertTrue(activity.isFinishing());
    }
}
