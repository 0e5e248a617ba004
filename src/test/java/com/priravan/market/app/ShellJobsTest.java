package com.priravan.market.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.MarketBaseActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppDownloadManager;
import unnamed.AppPreferenceStore;
import unnamed.DownloadDatabase;
import unnamed.GamePushManager;
import unnamed.MarketServerRule;
import unnamed.NotificationDispatcher;
import unnamed.TableAnalysisDao;

/**
 * Jobs of the app shell that Android starts through the market's receivers and MarketService:
 * package events reach the installed apps and the downloads; a network change suspends a download
 * and Wi-Fi resumes it, with the game push heartbeat armed; the behaviour broadcast is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private static final String PKG = "org.sample.app.notes";

    private final MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final MarketServerRule market = new MarketServerRule(AppManager.class, AppDownloadManager.class,
            GamePushManager.class, NotificationDispatcher.class);

    @Before
    public void freshManagers() throws Exception {
        // As the application's start does, now with this test's application.
        NotificationDispatcher.getInstance(app).registerListeners();
        Field connected = MarketService.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, null);
        Field notification = DaemonService.class.getDeclaredField("pendingNotification");
        notification.setAccessible(true);
        notification.set(null, null);
    }

    /** The next service started of that class (others started meanwhile are passed over). */
    private Intent nextStarted(Class<?> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(50);
            } else if (type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError(type.getName() + " not started");
    }

    /** Runs the main looper until the download of the id reaches the state. */
    private void waitForState(long id, int state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            DownloadInfo info = AppDownloadManager.getInstance(app).getDownloadInfo(id);
            if (info != null && info.getState() == state) {
                return;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(state, AppDownloadManager.getInstance(app).getDownloadInfo(id).getState());
    }

    /** Android's network change: the active network becomes the one given, then the broadcast. */
    private Service networkChange(NetworkInfo active) throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildService(MarketService.class, nextStarted(MarketService.class)).create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the service stops itself. */
    private void waitForStop(Service service) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Runs the service that the last broadcast started until it stops itself. */
    private void runStartedService() throws Exception {
        Intent started = nextStarted(MarketService.class);
        waitForStop(Robolectric.buildService(MarketService.class, started).create().startCommand(0, 1).get());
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

        // The package installer puts the app on the phone and Android tells the market's
        // registered receiver (Android 8 and later hand package events to no other).
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = PKG;
        installed.applicationInfo.sourceDir = "/data/app/" + PKG + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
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
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        runStartedService();

        assertFalse(AppManager.getInstance(app).isInstalled(PKG));
        assertEquals(5, downloads.getDownloadInfo(5151L).getState());
        assertEquals("[+" + PKG + ", -" + PKG + "]", heard.toString());
    }

    @Test
    public void updatePushGoesWhenItsPackageIsReplaced() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationDispatcher.getInstance(app).notifyAppUpdatePush(3, 5353L, "Pocket Notes 4.0", "New notes", 4,
                PKG, 1024L, "77", null, null);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The update is installed over the old version: Android sends REMOVED and ADDED, replacing.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG))
                .putExtra(Intent.EXTRA_REPLACING, true));
        runStartedService();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void downloadCutOffByTheNetworkResumesOnWifi() throws Exception {
        final byte[] body = new byte[30000];
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch online = new CountDownLatch(1);
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        files.createContext("/notes.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked.countDown();
                try {
                    // No byte gets through until the phone is back on Wi-Fi.
                    online.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
                int from = Integer.parseInt(range[0]);
                int to = Math.min(Integer.parseInt(range[1]), body.length - 1);
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                exchange.sendResponseHeaders(206, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                out.write(body, from, to - from + 1);
                out.close();
            }
        });
        files.start();
        try {
            AppInfo notes = new AppInfo();
            notes.setId(5252L);
            notes.setName("Pocket Notes");
            notes.setPackageName(PKG);
            notes.setVersionName("1.0");
            notes.setVersionCode(1);
            notes.setFileSize(body.length);
            notes.setDownloadUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/notes.apk");
            assertTrue(AppDownloadManager.getInstance(app).startAppDownload(notes, false, false));
            waitForState(5252L, 1);
            // The download keeps the market in the foreground, under its downloading notification.
            Intent daemon = nextStarted(DaemonService.class);
            assertEquals(5252L, daemon.getLongExtra("EXTRA_DOWNLOAD_APP_ID", 0));
            Service foreground = Robolectric.buildService(DaemonService.class, daemon).create().get();
            assertEquals(131074, shadowOf(foreground).getLastForegroundNotificationId());

            assertTrue(asked.await(30, TimeUnit.SECONDS));
            networkChange(null);
            waitForState(5252L, 3);
            long deadline = System.currentTimeMillis() + 30000;
            while (!AppPreferenceStore.getInstance(app).getSuspendedTasks().contains(5252L) && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(AppPreferenceStore.getInstance(app).getSuspendedTasks().contains(5252L));

            // Back on Wi-Fi with the market on screen: the download resumes, the connect work
            // runs to its end, and the game push check arms its heartbeat at the interval that
            // the server's config gives.
            Robolectric.buildActivity(MarketBaseActivity.class).create();
            online.countDown();
            waitForStop(networkChange(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
            waitForState(5252L, 5);
            assertEquals(body.length, new File(AppDownloadManager.getInstance(app).getDownloadInfo(5252L).getApkPath()).length());

            deadline = System.currentTimeMillis() + 30000;
            while (AppPreferenceStore.getInstance(app).getGameHeartbeatInterval() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            waitForStop(Robolectric.buildService(GamePushService.class, nextStarted(GamePushService.class))
                    .create().startCommand(0, 1).get());
            ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            assertEquals(600000L, heartbeat.getIntervalMs());
            Intent beat = shadowOf(heartbeat.operation).getSavedIntent();
            assertEquals(GamePushService.class.getName(), beat.getComponent().getClassName());
            assertEquals(1, beat.getIntExtra("OPT_TYPE", 0));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void behaviourBroadcastCountsTheSpeedChoice() throws Exception {
        app.sendBroadcast(new Intent("cn.goapk.market.behavior.analyze").setPackage(app.getPackageName())
                .putExtra("EXTRA_FASTER", 2));
        runStartedService();

        // The count is written in the background.
        long deadline = System.currentTimeMillis() + 10000;
        while (TableAnalysisDao.getInstance().queryFirst("path = 'ANZHI_FAST=2'") == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(TableAnalysisDao.getInstance().queryFirst("path = 'ANZHI_FAST=2'") != null);
    }
}
