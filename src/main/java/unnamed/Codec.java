package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries request JSON to the market server and gives back {statusCode, responseString}.
 * <p>
 * Every request is an HTTP POST to {@link #getRequestUrl}. The JSON travels enciphered with the
 * session key that a key exchange ({@link KeyExchangeCipher}) agreed on with the server, as Base64
 * text; the answer comes back the same way. The server's address is the system property
 * {@link #SERVER_PROPERTY}, else {@link #DEFAULT_SERVER}.
 */
public class Codec {
    /** System property holding the server's base URL, e.g. "http://127.0.0.1:8080". */
    public static final String SERVER_PROPERTY = "market.server";
    public static final String DEFAULT_SERVER = "http://www.market.example";

    /** Path of the key exchange, below the server's base URL. */
    static final String KEY_EXCHANGE_PATH = "/api/session";
    /** Path of the requests, below the server's base URL; the request key follows it. */
    static final String REQUEST_PATH = "/api/";

    static final String HEADER_SESSION = "X-Session";
    static final String HEADER_KEY = "X-Key";
    static final String HEADER_SID = "X-Sid";

    /** The server no longer knows the session: the key is exchanged again and the body resent. */
    static final int SC_SESSION_UNKNOWN = 412;

    /** Message of {@link #send(int, Object...)}: start over with a new session. */
    public static final int MSG_RESET_SESSION = 1;

    private static final String PREFS = "codec";
    private static final String PREF_FAILURES = "conn_failures";
    private static final String PREF_REDIRECT = "redirect_";
    /** Failures kept for the next report; older ones are dropped. */
    private static final int MAX_FAILURES = 20;
    /** Second key of {@link #encode}. */
    private static final String XOR_KEY = "AZPlay";

    private static Codec instance;
    /** Guards the stored list of connection failures. */
    private static final Object FAILURES_LOCK = new Object();

    private final Context context;
    private KeyExchangeCipher cipher;
    private String sessionId;

    private Codec(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static synchronized Codec getInstance(Context context) {
        if (instance == null) {
            instance = new Codec(context);
        }
        return instance;
    }

    /**
     * @return the server's base URL without a trailing slash
     */
    public String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (StringUtils2.isEmpty(url)) {
            url = DEFAULT_SERVER;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * For key "SOFT_DETAIL" this is "&lt;server&gt;/api/SOFT_DETAIL".
     */
    public String getRequestUrl(String key) {
        return getServerUrl() + REQUEST_PATH + key;
    }

    /**
     * Sends to the URL of the request's key.
     */
    public Object[] send(BaseRequest request, String json, UploadCancelCallback callback) {
        String key = request.getKey();
        return sendTo(getRequestUrl(key), request, json, callback);
    }

    /**
     * @return {Integer statusCode, String response}: the HTTP status and the deciphered body
     *         (null when there is none); -1 when the server can't be reached, -5 when cancelled
     */
    public Object[] sendTo(String url, BaseRequest request, String json,
            UploadCancelCallback callback) {
        int code = -1;
        String response = null;
        for (int attempt = 0; attempt < 2; attempt++) {
            if (callback != null && callback.isCancelled()) {
                return new Object[] {-5, null};
            }
            HttpPost post = null;
            HttpClientFactory client = new HttpClientFactory();
            try {
                String session;
                KeyExchangeCipher sessionCipher;
                synchronized (this) {
                    session = prepareSession();
                    sessionCipher = cipher;
                }
                if (session == null || sessionCipher == null) {
                    return new Object[] {-1, null};
                }
                String sid = AppPreferenceStore.getInstance(context).getSid();
                request.setRequestedSessionId(sid);

                post = new HttpPost(url);
                post.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
                post.addHeader(HEADER_KEY, request.getKey());
                post.addHeader(HEADER_SESSION, session);
                if (!StringUtils2.isEmpty(sid)) {
                    post.addHeader(HEADER_SID, sid);
                }
                ByteArrayEntity entity = new ByteArrayEntity(Base64.encode(
                        sessionCipher.encrypt(json.getBytes("UTF-8")), Base64.NO_WRAP));
                entity.setContentType("text/plain; charset=US-ASCII");
                post.setEntity(entity);
                if (callback != null && callback.onRequestCreated(post)) {
                    return new Object[] {-5, null};
                }

                HttpResponse httpResponse = client.execute(post);
                code = httpResponse.getStatusLine().getStatusCode();
                byte[] body = httpResponse.getEntity() == null ? null
                        : EntityUtils.toByteArray(httpResponse.getEntity());
                if (code == SC_SESSION_UNKNOWN) {
                    resetSession(session);
                    continue;
                }
                response = body == null || body.length == 0 ? null : new String(
                        sessionCipher.decrypt(Base64.decode(body, Base64.DEFAULT)), "UTF-8");
                break;
            } catch (IOException e) {
                if (callback != null && callback.isCancelled()) {
                    return new Object[] {-5, null};
                }
                Logger.logException(e);
                recordFailure(url, e);
                return new Object[] {-1, null};
            } catch (Exception e) {
                Logger.logException(e);
                return new Object[] {-1, null};
            } finally {
                if (callback != null && post != null) {
                    callback.onRequestCreated(null);
                }
                client.getConnectionManager().shutdown();
            }
        }
        return new Object[] {code, response};
    }

    /**
     * A message to the codec. {@link #MSG_RESET_SESSION} (sent after a download failed) drops the
     * session, so the next request exchanges a new key; other messages are ignored.
     */
    public void send(int what, Object... args) {
        if (what == MSG_RESET_SESSION) {
            synchronized (this) {
                cipher = null;
                sessionId = null;
            }
        }
    }

    /**
     * Exchanges a session key with the server when there is none yet.
     *
     * @return the session id, or null when the exchange failed
     */
    private synchronized String prepareSession() throws IOException {
        if (cipher != null && sessionId != null) {
            return sessionId;
        }
        KeyExchangeCipher kexc = KeyExchangeCipher.createDefault();
        HttpPost post = new HttpPost(getServerUrl() + KEY_EXCHANGE_PATH);
        post.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
        ByteArrayEntity entity = new ByteArrayEntity(kexc.getPublicKeyString().getBytes("UTF-8"));
        entity.setContentType("application/json; charset=UTF-8");
        post.setEntity(entity);
        HttpClientFactory client = new HttpClientFactory();
        HttpResponse httpResponse;
        String body;
        try {
            httpResponse = client.execute(post);
            body = httpResponse.getEntity() == null ? null
                    : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } finally {
            client.getConnectionManager().shutdown();
        }
        if (httpResponse.getStatusLine().getStatusCode() != 200 || StringUtils2.isEmpty(body)) {
            Logger.error("Key exchange failed: " + httpResponse.getStatusLine());
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            kexc.importKey(json.getString("RESULT"));
            // importKey leaves the cipher unset when the result can't be read.
            kexc.encrypt(new byte[0]);
            cipher = kexc;
            sessionId = json.getString("SESSION");
        } catch (JSONException e) {
            Logger.logException(e);
        } catch (KeyExchangeCipher.NotReadyException e) {
            Logger.logException(e);
        }
        return sessionId;
    }

    /**
     * Forgets the session unless another thread has already exchanged a new one.
     */
    private synchronized void resetSession(String oldSession) {
        if (oldSession.equals(sessionId)) {
            cipher = null;
            sessionId = null;
        }
    }

    /**
     * Enciphers a value that the server reads back, such as the device's ids: the UTF-8 bytes go
     * through {@link XorCipher} with the server's AC key (the package name while none is stored)
     * and "AZPlay", then become Base64; with {@code urlEncoded} the Base64 is URL encoded.
     */
    public String encode(String text, boolean urlEncoded) {
        if (text == null) {
            return null;
        }
        try {
            String key = AppPreferenceStore.getInstance(context).getKacsKey();
            if (StringUtils2.isEmpty(key)) {
                key = context.getPackageName();
            }
            byte[] data = new XorCipher(key, XOR_KEY).encrypt(text.getBytes("UTF-8"));
            String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
            return urlEncoded ? Uri.encode(encoded) : encoded;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * @return the backup address stored for a web page key, or null
     */
    public String getRedirectUrl(String bakKey) {
        return getPrefs(context).getString(PREF_REDIRECT + bakKey, null);
    }

    /**
     * Calls a tracking URL with GET; the answer is read and dropped.
     */
    public void requestUrl(String url) throws ClientProtocolException, IOException {
        HttpGet get = new HttpGet(URI.create(url));
        get.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
        HttpClientFactory client = new HttpClientFactory();
        try {
            HttpResponse response = client.execute(get);
            if (response.getEntity() != null) {
                EntityUtils.consume(response.getEntity());
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * GET with a new client.
     *
     * @return {InputStream body or null, Integer status}
     */
    public Object[] request(String url, int retries) {
        HttpClientFactory client = new HttpClientFactory();
        try {
            return openStream(client, url, retries);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * GET of an image or file. The body is read whole, so the stream needs no connection.
     *
     * @param retries how often an I/O failure is tried again
     * @return {InputStream body or null, Integer status}; status -1 when nothing came back
     */
    public Object[] openStream(HttpClientFactory client, String url, int retries) {
        for (int i = 0; i <= retries; i++) {
            try {
                HttpGet get = new HttpGet(URI.create(url));
                get.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
                HttpResponse response = client.execute(get);
                int code = response.getStatusLine().getStatusCode();
                InputStream in = null;
                if (code == 200 && response.getEntity() != null) {
                    in = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
                } else if (response.getEntity() != null) {
                    EntityUtils.consume(response.getEntity());
                }
                return new Object[] {in, code};
            } catch (IOException e) {
                Logger.logException(e);
                recordFailure(url, e);
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
                break;
            }
        }
        return new Object[] {null, -1};
    }

    /**
     * @return the body of a GET answered with 200, else null
     */
    public InputStream open(HttpClientFactory client, String url, int retries) {
        return (InputStream) openStream(client, url, retries)[0];
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps {url, host, network type, error, time, 0} for the next connection failure report.
     */
    private void recordFailure(String url, Exception e) {
        synchronized (FAILURES_LOCK) {
            try {
                SharedPreferences prefs = getPrefs(context);
                JSONArray failures = new JSONArray(prefs.getString(PREF_FAILURES, "[]"));
                JSONArray failure = new JSONArray();
                failure.put(url);
                failure.put(Uri.parse(url).getHost());
                failure.put(AccountManager2.getNetworkType(context));
                failure.put(e.getClass().getSimpleName() + ": " + e.getMessage());
                failure.put(System.currentTimeMillis());
                failure.put(0);
                failures.put(failure);
                JSONArray kept = new JSONArray();
                for (int i = Math.max(0, failures.length() - MAX_FAILURES); i < failures.length(); i++) {
                    kept.put(failures.get(i));
                }
                prefs.edit().putString(PREF_FAILURES, kept.toString()).apply();
            } catch (JSONException ex) {
                Logger.logException(ex);
            }
        }
    }

    public static List<ConnFailureInfo> loadConnFailures(Context context) {
        List<ConnFailureInfo> list = new ArrayList<ConnFailureInfo>();
        try {
            JSONArray failures = new JSONArray(getPrefs(context).getString(PREF_FAILURES, "[]"));
            for (int i = 0; i < failures.length(); i++) {
                JSONArray f = failures.getJSONArray(i);
                list.add(new ConnFailureInfo(f.optString(0), f.optString(1), f.optInt(2),
                        f.optString(3), f.optLong(4), f.optInt(5)));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return list;
    }

    public static void clearConnFailures(Context context) {
        getPrefs(context).edit().remove(PREF_FAILURES).apply();
    }

    /**
     * Lets a request abort its HTTP call from another thread.
     */
    public interface UploadCancelCallback {
        /**
         * Called with the HTTP request before it is executed, and with null once it is done.
         *
         * @return true when the request is cancelled and must not be executed
         */
        default boolean onRequestCreated(HttpRequestBase request) {
            return handleRequest(request);
        }

        /**
         * Same as {@link #onRequestCreated}; a callback implements one of the two.
         */
        default boolean handleRequest(HttpRequestBase request) {
            return onRequestCreated(request);
        }

        boolean isCancelled();
    }
}
