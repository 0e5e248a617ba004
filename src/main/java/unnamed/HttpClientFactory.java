package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client for the market server, images and downloads: timeouts, redirects and the mobile
 * APN's proxy are set when it is created.
 */
public class HttpClientFactory extends DefaultHttpClient {

    /** Seconds, when the caller gives none. */
    private static final int DEFAULT_TIMEOUT = 20;

    public HttpClientFactory() {
        this(null, true, DEFAULT_TIMEOUT);
    }

    /**
     * @param apn mobile access point whose proxy is used, or null for a direct connection
     * @param handleRedirects whether redirects are followed by the client itself
     * @param timeoutSeconds connect and read timeout
     */
    private HttpClientFactory(ApnInfo apn, boolean handleRedirects, int timeoutSeconds) {
        super();
        HttpParams params = getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
        HttpClientParams.setRedirecting(params, handleRedirects);
        if (apn != null && !StringUtils2.isEmpty(apn.getProxyHost())) {
            HttpHost proxy = new HttpHost(apn.getProxyHost(),
                    Integer.parseInt(String.valueOf(apn.getProxyPort())));
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    public static HttpClientFactory createClient(Context context)
            throws NetworkInfoUnavailableException {
        return createClient(context, null, true, DEFAULT_TIMEOUT);
    }

    /**
     * Throws NetworkInfoUnavailableException when the device reports no active network.
     */
    public static HttpClientFactory createClient(Context context, ApnInfo apn, boolean handleRedirects,
            int timeoutSeconds) throws NetworkInfoUnavailableException {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            throw new NetworkInfoUnavailableException();
        }
        return new HttpClientFactory(apn, handleRedirects, timeoutSeconds);
    }

    public static HttpClientFactory createHttpClient(Context context, ApnInfo apn,
            boolean handleRedirects, int timeoutSeconds) throws ClientException {
        try {
            return createClient(context, apn, handleRedirects, timeoutSeconds);
        } catch (NetworkInfoUnavailableException e) {
            throw new ClientException(e);
        }
    }

    /**
     * The https scheme is registered in every client, so this differs only in its name.
     */
    public static HttpClientFactory createHttpsClient(Context context, ApnInfo apn,
            boolean handleRedirects, int timeoutSeconds) throws ClientException {
        return createHttpClient(context, apn, handleRedirects, timeoutSeconds);
    }

    public static HttpClientFactory newHttpClient(Context context) {
        return new HttpClientFactory();
    }

    public static HttpClientFactory newHttpsClient(Context context) {
        return new HttpClientFactory();
    }

    public static HttpClientFactory getHttpClient(Context context) {
        return new HttpClientFactory();
    }

    public static HttpClientFactory getHttpsClient(Context context) {
        return new HttpClientFactory();
    }

    /**
     * @return the proxy this client goes through, or null for a direct connection
     */
    public HttpHost getProxy() {
        return (HttpHost) getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    /**
     * @param retry whether an I/O failure is tried once more
     */
    public HttpResponse executeRequest(HttpUriRequest request, HttpContext httpContext,
            boolean retry) throws IOException {
        try {
            return execute(request, httpContext);
        } catch (IOException e) {
            if (!retry || request.isAborted()) {
                throw e;
            }
            return execute(request, httpContext);
        }
    }

    /**
     * The device reports no active network.
     */
    public static class NetworkInfoUnavailableException extends Exception {
        public NetworkInfoUnavailableException() {
            super("No active network");
        }
    }

    /**
     * A client could not be created.
     */
    public static class ClientException extends Exception {
        public ClientException(Throwable cause) {
            super(cause);
        }
    }
}
