package unnamed;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Follows a forum redirect address one step: asks for it without following redirects and reads
 * where the server sends it.
 */
public class RedirectResolver {

    private static RedirectResolver instance;

    private Context context;

    private RedirectResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RedirectResolver getInstance(Context context) {
        if (instance == null) {
            instance = new RedirectResolver(context);
        }
        return instance;
    }

    /**
     * Must not run on the main thread.
     *
     * @return the address the server redirects to, "" when it answers without a redirect, or
     *         null when the request fails
     */
    public String getRedirectUrl(String url) {
        HttpClientFactory client = null;
        try {
            client = HttpClientFactory.createClient(context, null, false, 20);
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getEntity() != null) {
                EntityUtils.consume(response.getEntity());
            }
            int status = response.getStatusLine().getStatusCode();
            Header location = response.getFirstHeader("Location");
            if (status >= 300 && status < 400 && location != null) {
                return location.getValue();
            }
            return "";
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
