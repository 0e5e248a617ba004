package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A download goes through the manager and its download threads to a file, and its state is recorded. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {

    @Test
    public void downloadFromLocalServerCompletesToFileWithStateRecorded() throws Exception {
        final byte[] body = new byte[20000];
        new Random(7).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each download thread asks for its range as "bytes=from-to".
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
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            DownloadInfo info = new DownloadInfo();
            info.setId(4242L);
            info.setAppName("Local App");
            info.setPackageName("com.example.local");
            info.setVersionName("1.0");
            info.setVersionCode(1);
            info.setSource(6);
            info.setDownloadType(1);
            info.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            info.setSize(body.length);

            assertTrue(AppDownloadManager.getInstance(context).startDownload(info, false, false));
            long deadline = System.currentTimeMillis() + 30000;
            while (info.getState() != 5 && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            assertEquals(5, info.getState());
            assertEquals(body.length, info.getCurrentBytes());
            assertArrayEquals(body, Files.readAllBytes(new File(info.getApkPath()).toPath()));
            DownloadInfo row = (DownloadInfo) DownloadDatabase.getInstance(context).queryFirst("aid=" + info.getId());
            assertEquals(5, row.getState());
        } finally {
            server.stop(0);
        }
    }
}
