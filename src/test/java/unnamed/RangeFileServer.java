package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file server on 127.0.0.1 for the download tests: each path answers a download thread's range
 * "bytes=from-to" with that part of its body.
 */
public final class RangeFileServer {
    /** Opened by the first request that reaches the server. */
    public final CountDownLatch asked = new CountDownLatch(1);
    private final HttpServer server;

    public RangeFileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.start();
    }

    /** Serves body at path; with a gate, each answer sends its first bytes and the rest once the gate opens. */
    public RangeFileServer serve(String path, final byte[] body, final int first, final CountDownLatch gate) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked.countDown();
                String range = exchange.getRequestHeaders().getFirst("Range");
                String[] bounds = range == null ? new String[] {"0"} : range.substring(6).split("-");
                int from = Integer.parseInt(bounds[0]);
                int to = bounds.length > 1 ? Math.min(Integer.parseInt(bounds[1]), body.length - 1) : body.length - 1;
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                int now = gate == null ? to - from + 1 : Math.min(first, to - from + 1);
                out.write(body, from, now);
                out.flush();
                try {
                    if (gate != null) {
                        gate.await(30, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                out.write(body, from + now, to - from + 1 - now);
                out.close();
            }
        });
        return this;
    }

    /** Answers path with an HTTP status and no body. */
    public RangeFileServer fail(String path, final int status) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        return this;
    }

    public HttpServer getServer() {
        return server;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
