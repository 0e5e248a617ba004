package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.KeyExchangeCipher;
import unnamed.RsaCipher;
import unnamed.RsaKey;

/**
 * Stand-in for the market server: a small HTTP server on 127.0.0.1 that speaks the protocol as
 * the client's own code defines it (unnamed.Codec, KeyExchangeCipher, RsaCipher, BaseRequest).
 * <p>
 * POST /api/session is the key exchange, POST /api/&lt;KEY&gt; a request whose body is the RC4
 * (session key) and Base64 enciphered JSON, GET /img/... a generated placeholder PNG, and any other
 * path that the data file names (an action's page, a news entry's) a plain HTML page. The answers
 * come from {@link MarketAnswers}, computed from the request and the data file read by
 * {@link MarketData}. Start it with {@code java marketserver.MarketServer [port] [data file]}
 * (port 0 picks a free one) and point the client at it with the system property
 * {@code market.server=http://127.0.0.1:<port>}.
 */
public class MarketServer {

    /** Status the client answers by exchanging the key again (Codec.SC_SESSION_UNKNOWN). */
    static final int SC_SESSION_UNKNOWN = 412;

    private final MarketData data;
    private final MarketAnswers answers;
    private final Map<String, RsaCipher> sessions = new ConcurrentHashMap<String, RsaCipher>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public MarketServer(MarketData data) {
        this.data = data;
        this.answers = new MarketAnswers(data);
    }

    /**
     * Starts on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     * @return the port it listens on
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/session", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleKeyExchange(exchange);
            }
        });
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRequest(exchange);
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
        server.createContext("/forum/thread/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleThreadPage(exchange);
            }
        });
        server.createContext("/wap/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleWapPage(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String page = answers.namedPage(exchange.getRequestURI().getPath());
                if (page != null) {
                    reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
                } else {
                    reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "market-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
        int bound = server.getAddress().getPort();
        data.setBaseUrl("http://127.0.0.1:" + bound);
        return bound;
    }

    /**
     * @return "http://127.0.0.1:&lt;port&gt;", the value of the client's market.server property
     */
    public String getBaseUrl() {
        return data.getBaseUrl();
    }

    /** The data the answers are read from: a test changes it (a config switch) before the start. */
    public JSONObject data() {
        return data.root();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * Body ["g","p","t"] (Base64 numbers): picks e, answers SESSION and RESULT = g^e mod p; the
     * session key is the one RsaKey.decrypt derives from t^e mod p, as the client does.
     */
    private void handleKeyExchange(HttpExchange exchange) throws IOException {
        try {
            JSONArray numbers = new JSONArray(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            KeyExchangeCipher.PaddedBigInteger base = number(numbers.getString(0));
            KeyExchangeCipher.PaddedBigInteger modulus = number(numbers.getString(1));
            KeyExchangeCipher.PaddedBigInteger result = number(numbers.getString(2));
            byte[] e = new byte[64];
            random.nextBytes(e);
            e[0] = (byte) (e[0] & 0x7F);
            e[e.length - 1] = (byte) (e[e.length - 1] | 0x01);
            RsaKey key = new RsaKey(base, modulus, new KeyExchangeCipher.PaddedBigInteger(e));
            key.decrypt(result);
            String session = new BigInteger(64, random).toString(16);
            sessions.put(session, new RsaCipher(key.getBytes()));
            JSONObject answer = new JSONObject();
            answer.put("SESSION", session);
            answer.put("RESULT", Base64.getEncoder().encodeToString(key.getResult().toByteArray()));
            reply(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
        } catch (Exception ex) {
            reply(exchange, 400, "text/plain", String.valueOf(ex).getBytes("UTF-8"));
        }
    }

    private static KeyExchangeCipher.PaddedBigInteger number(String base64) {
        return new KeyExchangeCipher.PaddedBigInteger(Base64.getMimeDecoder().decode(base64));
    }

    /**
     * POST /api/KEY: deciphers the JSON, answers with the enciphered answer of its KEY; 412 for a
     * session it doesn't know.
     */
    private void handleRequest(HttpExchange exchange) throws IOException {
        RsaCipher cipher = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session")));
        if (cipher == null) {
            reply(exchange, SC_SESSION_UNKNOWN, "text/plain", new byte[0]);
            return;
        }
        JSONObject request;
        try {
            byte[] body = Base64.getMimeDecoder().decode(readAll(exchange.getRequestBody()));
            request = new JSONObject(new String(cipher.decrypt(body), "UTF-8"));
            if (!request.has("KEY")) {
                request.put("KEY", exchange.getRequestURI().getPath().substring("/api/".length()));
            }
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            return;
        }
        String sid = exchange.getRequestHeaders().getFirst("X-Sid");
        JSONObject answer = answers.answer(request, sid);
        byte[] out = cipher.encrypt(answer.toString().getBytes("UTF-8"));
        reply(exchange, 200, "text/plain; charset=US-ASCII", Base64.getEncoder().encode(out));
    }

    /**
     * GET /img/&lt;kind&gt;/&lt;name&gt;.png: a small PNG whose colour follows from the path (a
     * Range asked for gets that part, 206).
     */
    private void handleImage(HttpExchange exchange) throws IOException {
        byte[] png = placeholderPng(exchange.getRequestURI().getPath());
        // a download (a skin's file) asks for a range of bytes and takes only a 206 answer
        java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (!range.matches()) {
            reply(exchange, 200, "image/png", png);
            return;
        }
        int from = Math.min(Integer.parseInt(range.group(1)), png.length);
        int to = range.group(2).isEmpty() ? png.length - 1 : Math.min(Integer.parseInt(range.group(2)), png.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + png.length);
        reply(exchange, 206, "image/png", java.util.Arrays.copyOfRange(png, from, Math.max(from, to + 1)));
    }

    /** The PNG served at path (/img/...); its length is the size the skin list gives. */
    static byte[] placeholderPng(String path) throws IOException {
        boolean large = path.startsWith("/img/shot/") || path.startsWith("/img/banner/");
        int width = large ? 160 : 48;
        int height = path.startsWith("/img/shot/") ? 280 : large ? 80 : 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int hash = path.hashCode();
        Color color = Color.getHSBColor((hash & 0xFFFF) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
                image.setRGB(x, y, edge ? color.darker().getRGB() : color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * GET or POST /forum/thread/&lt;id&gt;?page=N: the thread's page that the post screen's web view
     * shows, with its replies.
     */
    private void handleThreadPage(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        String id = exchange.getRequestURI().getPath().substring("/forum/thread/".length());
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        java.util.regex.Matcher page = java.util.regex.Pattern.compile("(^|&)page=(\\d+)").matcher(query);
        String html = answers.threadPage(id, page.find() ? Integer.parseInt(page.group(2)) : 1);
        if (html == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            reply(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
        }
    }

    /**
     * GET /wap/&lt;page&gt;: an account page's form or a subject's page; POST /wap/&lt;page&gt; (the form's fields,
     * application/x-www-form-urlencoded): the form sent, see {@link MarketAnswers#wapPage}.
     */
    private void handleWapPage(HttpExchange exchange) throws IOException {
        Map<String, String> form = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            form = new HashMap<String, String>();
            for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String html = answers.wapPage(exchange.getRequestURI().getPath().substring("/wap/".length()), form);
        if (html == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            reply(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body.length > 0) {
            out.write(body);
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    /**
     * Starts a server with the given data file on the given port; both are optional.
     *
     * @return the running server
     */
    public static MarketServer startServer(int port, String dataFile) throws IOException {
        MarketServer server = new MarketServer(MarketData.load(dataFile));
        server.start(port);
        return server;
    }

    /**
     * Args: [port (default 8080, 0 for a free one)] [data file (default
     * stubs/marketserver/data.json, else marketserver/data.json on the class path)]. Prints the
     * address the client's market.server property takes.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : null;
        MarketServer server = startServer(port, dataFile);
        System.out.println("market.server=" + server.getBaseUrl());
    }
}
