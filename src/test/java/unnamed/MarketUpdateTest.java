package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.azyx.play.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.MarketUpdateDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import marketserver.MarketServer;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The market's own update: the installed market (an older file the package manager names) asks
 * the server for its update, gets a delta, downloads the patch from a file server on 127.0.0.1
 * and BSDiff makes the new package of the installed one; the update is forced, and its dialog's
 * 立即安装 installs that package.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketUpdateTest {
    private MarketServer market;
    private RangeFileServer files;
    private Context context;
    private byte[] newApk;
    private byte[] patch;

    @Before
    public void startServers() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[] { AppDownloadManager.class, AppManager.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The installed market is the older package; the package manager names its file.
        File oldFile = new File(context.getCacheDir(), "installed.apk");
        byte[] oldApk = apk("version one");
        Files.write(oldFile.toPath(), oldApk);
        PackageInfo installed = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        installed.applicationInfo.sourceDir = oldFile.getPath();
        installed.applicationInfo.publicSourceDir = oldFile.getPath();
        newApk = apk("version two, a little longer");
        patch = bsdiff(oldApk, newApk);

        files = new RangeFileServer().serve("/market.patch", patch, 0, null);

        // The data file with the market's newer version, its patch on the file server.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/marketserver/data.json")), "UTF-8"));
        JSONObject update = new JSONObject();
        update.put("VERSION_CODE", 2);
        update.put("VERSION_NAME", "2.0");
        update.put("ENFORCE", 1);
        update.put("TOTAL_SIZE", newApk.length);
        update.put("DELTA_SIZE", patch.length);
        update.put("TARGET_MD5", FileHashUtils.getFileMd5(write("new.apk", newApk)));
        update.put("BASE_MD5", FileHashUtils.getFileMd5(oldFile));
        update.put("DELTA_URL", files.url("/market.patch"));
        update.put("INTEGRATE_URL", files.url("/market.apk"));
        data.put("market_update", update);
        File dataFile = write("data.json", data.toString().getBytes("UTF-8"));
        market = MarketServer.startServer(0, dataFile.getPath());
        System.setProperty(Codec.SERVER_PROPERTY, market.getBaseUrl());
    }

    @After
    public void stopServers() {
        files.stop();
        market.stop();
        System.clearProperty(Codec.SERVER_PROPERTY);
    }

    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A package file: the market's manifest, as the build compiled it, and one entry. */
    private static byte[] apk(String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        try (ZipFile built = new ZipFile("target/resources.ap_")) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            built.getInputStream(built.getEntry("AndroidManifest.xml")).transferTo(zip);
        }
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** A BSDIFF40 patch whose one control adds the differences to the old bytes. */
    private static byte[] bsdiff(byte[] oldBytes, byte[] newBytes) throws IOException {
        byte[] diff = new byte[newBytes.length];
        for (int i = 0; i < newBytes.length; i++) {
            diff[i] = (byte) (newBytes[i] - (i < oldBytes.length ? oldBytes[i] : 0));
        }
        byte[] control = new byte[24];
        offtout(newBytes.length, control, 0);
        byte[] ctrlBlock = bzip2(control);
        byte[] diffBlock = bzip2(diff);
        byte[] extraBlock = bzip2(new byte[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[32];
        System.arraycopy("BSDIFF40".getBytes("US-ASCII"), 0, header, 0, 8);
        offtout(ctrlBlock.length, header, 8);
        offtout(diffBlock.length, header, 16);
        offtout(newBytes.length, header, 24);
        out.write(header);
        out.write(ctrlBlock);
        out.write(diffBlock);
        out.write(extraBlock);
        return out.toByteArray();
    }

    private static void offtout(long value, byte[] buf, int offset) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    private static byte[] bzip2(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(out);
        bzip.write(bytes);
        bzip.close();
        return out.toByteArray();
    }

    @Test
    public void deltaUpdateOfTheInstalledMarketIsPatchedIntoTheNewPackage() throws Exception {
        AppManager apps = AppManager.getInstance(context);
        assertEquals(200, apps.checkMarketUpdate(false));
        MarketUpdateInfo update = apps.getMarketUpdate();
        assertNotNull(update);
        assertTrue(update.isDelta());

        AppDownloadManager downloads = AppDownloadManager.getInstance(context);
        assertTrue(downloads.startAppDownload(update, true, false));

        DownloadInfo done = null;
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            DownloadInfo info = downloads.getDownloadInfo(update.getId());
            if (info != null && info.getState() == 5) {
                done = info;
                break;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(done);
        assertArrayEquals(newApk, Files.readAllBytes(new File(done.getApkPath()).toPath()));

        // The forced update's dialog then offers 立即安装, which hands the package to the installer.
        MarketUpdateDialog dialog = Robolectric.buildActivity(MarketUpdateDialog.class).setup().get();
        ScreenProbe.viewShowing(dialog.getWindow().getDecorView(), dialog.getString(R.string.install_now)).performClick();
        assertTrue(ScreenProbe.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(done.getApkPath())), install.getData());
    }
}
