package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.azyx.play.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AboutActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Downloading an app: the manager starts its download threads on the app's URL (a file server on
 * 127.0.0.1 that serves byte ranges), the file is written, its state recorded in one row and
 * reported, the app's open details showing its progress and then 安装; a finished file goes to
 * Android's package installer, also when its task is read back from the database; a file the
 * server lacks fails the task; a third-party link that serves no application file drops its task.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {
    private final byte[] body = new byte[20000];
    @Rule
    public final MarketServerRule market = new MarketServerRule(AppDownloadManager.class);
    private RangeFileServer files;
    private Context context;

    @Before
    public void startServers() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(body);
        files = new RangeFileServer().serve("/app.apk", body, 0, null).fail("/gone.apk", 404);
        files.getServer().createContext("/page.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html></html>".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
    }

    @After
    public void stopServers() {
        files.stop();
    }

    /** The app as the market's lists and detail pages hand it to the download buttons. */
    private AppInfo app(long id, String path) {
        AppInfo app = new AppInfo();
        app.setId(id);
        app.setName("Local App");
        app.setPackageName("com.example.local" + id);
        app.setVersionName("1.0");
        app.setVersionCode(1);
        app.setFileSize(body.length);
        app.setDownloadUrl(files.url(path));
        return app;
    }

    /** Runs the main looper until the task of the id reaches the state; its info then, or null. */
    private DownloadInfo waitForState(long id, int state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            DownloadInfo info = AppDownloadManager.getInstance(context).getDownloadInfo(id);
            if (info != null && info.getState() == state) {
                return info;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper until the program's log holds a message that starts with the text. */
    private boolean waitForLog(String start) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.startsWith(start)) {
                    return true;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void downloadFromLocalServerCompletesToFileWithStateRecorded() throws Exception {
        assertTrue(AppDownloadManager.getInstance(context).startAppDownload(app(4242L, "/app.apk"), false, false));

        DownloadInfo info = waitForState(4242L, 5);
        assertEquals(body.length, info.getCurrentBytes());
        assertArrayEquals(body, Files.readAllBytes(new File(info.getApkPath()).toPath()));
        DownloadInfo row = (DownloadInfo) DownloadDatabase.getInstance(context).queryFirst("aid=4242");
        assertEquals(5, row.getState());
        assertEquals(info.getApkPath(), row.getApkPath());
        assertEquals(1, DownloadDatabase.getInstance(context).countById(4242L));
        // The finished download is reported (POST_DOWNLOAD_STATE's body is logged once built).
        assertTrue(waitForLog("POST_DOWNLOAD_STATE {"));
    }

    @Test
    public void detailsOpenWhileTheirAppDownloadsOfferToInstallOnceItEnds() throws Exception {
        AppInfo notes = new AppInfo();
        notes.setPackageName("org.sample.app.notes");
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, new Intent(context,
                AppDetailsActivity.class).putExtra("EXTRA_DATA", notes).putExtra("EXTRA_DATA_TYPE", 2)).setup().get();
        assertTrue(ScreenProbe.waitUntil(() -> details.getDetailPager() != null));
        // the app's download, as a list row starts it: the details show its progress, then its end
        CountDownLatch go = new CountDownLatch(1);
        notes = app(1001L, "/notes.apk");
        notes.setPackageName("org.sample.app.notes");
        files.serve("/notes.apk", body, 1000, go);
        assertTrue(AppDownloadManager.getInstance(context).startAppDownload(notes, false, false));
        assertTrue(ScreenProbe.waitUntil(() -> details.findViewById(R.id.relative_progress_layout).isShown()));
        go.countDown();
        assertNotNull(waitForState(1001L, 5));
        assertTrue(ScreenProbe.waitUntil(() -> details.findViewById(R.id.btn_install).isShown()));
    }

    @Test
    public void finishedTaskReadBackFromItsRowAfterRestartStillInstalls() throws Exception {
        File apk = storeFinishedTask(4545L);

        AppDownloadManager restarted = AppDownloadManager.getInstance(context);
        restarted.installWithListener(restarted.getDownloadInfo(4545L), null);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void partnerCardsInstallButtonInstallsTheFinishedDownload() throws Exception {
        File apk = storeFinishedTask(4848L);
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // a partner app's card, its app not on the phone: the dialog offers 立即安装
        new TypedSectionAdapter.AppCardHolder(screen, new CooperateVideoInfo(), null, 4)
                .showDownloadDialog(app(4848L, "/app.apk"), "Local App");
        ScreenProbe.viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.install_right_now)).performClick();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Uri.fromFile(apk), install.getData());
        assertNotNull(AppDownloadManager.getInstance(context).getDownloadInfo(4848L));
    }

    /** Stores a finished task of the app with its apk, as a download that ended before a restart leaves it. */
    private File storeFinishedTask(long id) throws Exception {
        DownloadInfo finished = DownloadInfo.fromAppInfo(app(id, "/app.apk"));
        File apk = new File(context.getCacheDir(), "com.example.local" + id + "_" + id + ".apk");
        Files.write(apk.toPath(), body);
        finished.setApkPath(apk.getPath());
        finished.setState(5);
        DownloadDatabase.getInstance(context).insert(finished);
        return apk;
    }

    @Test
    public void fileOfAnotherContentTypeDropsTheThirdPartyTask() throws Exception {
        // A third-party apk link, as the download screen makes it: size unknown, file type 6.
        DownloadInfo link = DownloadInfo.fromAppInfo(app(4646L, "/page.html"));
        link.setFileSize(0);
        link.setDownloadType(4);
        link.setFileType(6);
        AppDownloadManager manager = AppDownloadManager.getInstance(context);
        assertTrue(manager.startDownload(link, false, false));

        long deadline = System.currentTimeMillis() + 30000;
        while (manager.getDownloadInfo(4646L) != null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNull(manager.getDownloadInfo(4646L));
        assertEquals(0, DownloadDatabase.getInstance(context).countById(4646L));
    }

    @Test
    public void linkPausedWhileItsSizeIsAskedStaysPaused() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        files.serve("/slow.apk", body, 1000, go);
        // A third-party apk link, as the download screen makes it: its size is asked of the server first.
        DownloadInfo link = DownloadInfo.fromAppInfo(app(4747L, "/slow.apk"));
        link.setFileSize(0);
        link.setDownloadType(4);
        link.setFileType(6);
        AppDownloadManager manager = AppDownloadManager.getInstance(context);
        assertTrue(manager.startDownload(link, false, false));
        // the download runs (its first request reached the server) when the user pauses it
        assertTrue(files.asked.await(30, TimeUnit.SECONDS));
        assertTrue(manager.pauseTaskById(4747L));
        assertTrue(ScreenProbe.waitUntil(() -> ((DownloadInfo) DownloadDatabase.getInstance(context)
                .queryFirst("aid=4747")).getState() == 3));
        go.countDown();

        // its thread ends: stopped by the pause, or else with the whole file
        assertTrue(ScreenProbe.waitUntil(() -> manager.getDownloadInfo(4747L).getState() == 5
                || ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null
                        && item.msg.contains(" shut down ![") && item.msg.endsWith("com.example.local4747"))));
        assertEquals(3, manager.getDownloadInfo(4747L).getState());
        assertEquals(3, ((DownloadInfo) DownloadDatabase.getInstance(context).queryFirst("aid=4747")).getState());
    }

    @Test
    public void finishedDownloadIsHandedToThePackageInstaller() throws Exception {
        DownloadInfo finished = DownloadInfo.fromAppInfo(app(4343L, "/app.apk"));
        File apk = new File(context.getCacheDir(), "com.example.local4343_4343.apk");
        Files.write(apk.toPath(), body);
        finished.setApkPath(apk.getPath());
        finished.setState(5);

        AppDownloadManager.getInstance(context).installWithListener(finished, null);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void fileTheServerDoesNotHaveFailsTheTaskWithItsStateRecorded() throws Exception {
        assertTrue(AppDownloadManager.getInstance(context).startAppDownload(app(4444L, "/gone.apk"), false, false));

        assertNotNull(waitForState(4444L, 4));
        DownloadInfo row = (DownloadInfo) DownloadDatabase.getInstance(context).queryFirst("aid=4444");
        assertEquals(4, row.getState());
    }
}
