package com.priravan.market.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppInstalledActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppDownloadManager;
import unnamed.DownloadDatabase;

/**
 * Jobs of the app shell that Android starts: package events reaching the manifest's receiver and,
 * through MarketService, the installed apps and the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private static final String PKG = "org.sample.app.notes";

    private final MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();

    @Before
    public void freshManagers() throws Exception {
        // The managers are kept from the first test that made them, with that test's application.
        for (Class<?> type : new Class<?>[] {AppManager.class, AppDownloadManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Hands a broadcast to each receiver that the manifest declares for it, a new instance each
     * time, as Android does (Robolectric's own registration drops the filters' data schemes).
     */
    private void deliver(Intent broadcast) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, broadcast);
        }
    }

    /** Runs the service that the last broadcast started until it stops itself. */
    private void runStartedService() throws Exception {
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MarketService.class.getName(), started.getComponent().getClassName());
        Service service = Robolectric.buildService(MarketService.class, started).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void installAndUninstallReachTheInstalledAppsAndTheFinishedDownload() throws Exception {
        AppInfo notes = new AppInfo();
        notes.setId(5151L);
        notes.setName("Pocket Notes");
        notes.setPackageName(PKG);
        notes.setVersionCode(3);
        DownloadInfo finished = DownloadInfo.fromAppInfo(notes);
        File apk = new File(app.getFilesDir(), PKG + ".apk");
        Files.write(apk.toPath(), new byte[16]);
        finished.setApkPath(apk.getPath());
        finished.setState(5);
        DownloadDatabase.getInstance(app).insert(finished);
        AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        final List<String> heard = new ArrayList<String>();
        AppManager.getInstance(app).addPackageListener(new AppManager.InstalledPackageListener() {
            @Override
            public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
                heard.add("+" + packageInfo.packageName);
            }

            @Override
            public void onPackageRemoved(String packageName, boolean replacing) {
                heard.add("-" + packageName);
            }
        });

        // The package installer puts the app on the phone and Android tells the market.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = PKG;
        installed.applicationInfo.sourceDir = "/data/app/" + PKG + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(installed);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        runStartedService();

        assertTrue(AppManager.getInstance(app).isInstalled(PKG, 3));
        assertEquals(6, downloads.getDownloadInfo(5151L).getState());
        assertEquals(6, ((DownloadInfo) DownloadDatabase.getInstance(app).queryFirst("aid=5151")).getState());

        // The list of installed apps asks the system to uninstall it; Android then tells the market.
        AppInstalledActivity list = Robolectric.buildActivity(AppInstalledActivity.class).setup().get();
        downloads.uninstallPackage(list, PKG);
        Intent uninstall = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + PKG), uninstall.getData());
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        runStartedService();

        assertFalse(AppManager.getInstance(app).isInstalled(PKG));
        assertEquals(5, downloads.getDownloadInfo(5151L).getState());
        assertEquals("[+" + PKG + ", -" + PKG + "]", heard.toString());
    }
}
