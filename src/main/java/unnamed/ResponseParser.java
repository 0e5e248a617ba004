package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP transfers beside the protocol: GETs of files and images, and uploads of files as
 * multipart/form-data.
 */
public class ResponseParser {
    private static final String BOUNDARY = "----MarketUploadBoundary";
    private static ResponseParser instance;
    private final Context context;

    private ResponseParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResponseParser getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseParser(context);
        }
        return instance;
    }

    /**
     * GET with the given client.
     *
     * @return {InputStream body or null, Integer status, String content type or null}
     */
    public Object[] execute(HttpClientFactory client, String url, int retries) {
        for (int i = 0; i <= retries; i++) {
            try {
                HttpGet get = new HttpGet(URI.create(url));
                get.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
                HttpResponse response = client.execute(get);
                int code = response.getStatusLine().getStatusCode();
                InputStream in = null;
                String contentType = null;
                if (response.getEntity() != null) {
                    Header type = response.getEntity().getContentType();
                    contentType = type == null ? null : type.getValue();
                    if (code == 200) {
                        in = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
                    } else {
                        EntityUtils.consume(response.getEntity());
                    }
                }
                return new Object[] {in, code, contentType};
            } catch (IOException e) {
                Logger.logException(e);
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
                break;
            }
        }
        return new Object[] {null, -1, null};
    }

    /**
     * Same as {@link #execute}.
     */
    public Object[] parseStream(HttpClientFactory client, String url, int retries) {
        return execute(client, url, retries);
    }

    /**
     * Uploads a file under its own name.
     *
     * @return the answer's text, or null when the upload failed
     */
    public String uploadFile(String url, File file, String fieldName, boolean retry) {
        return uploadNamedFile(url, file, file.getName(), fieldName, retry);
    }

    /**
     * Uploads a file under the given name in the form field (default "file").
     *
     * @param retry whether a failed upload is tried once more
     * @return the answer's text, or null when the upload failed
     */
    public String uploadNamedFile(String url, File file, String fileName, String fieldName, boolean retry) {
        return uploadNamedFile(url, file, fileName, fieldName, retry, null);
    }

    /**
     * Same, telling the callback of each HTTP request (and of null once it is done), so another
     * thread can abort the upload; a cancelled upload returns null.
     */
    public String uploadNamedFile(String url, File file, String fileName, String fieldName, boolean retry,
            Codec.UploadCancelCallback callback) {
        int tries = retry ? 2 : 1;
        for (int i = 0; i < tries; i++) {
            HttpClientFactory client = new HttpClientFactory();
            try {
                HttpPost post = new HttpPost(URI.create(url));
                post.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
                post.setEntity(buildMultipart(file, fileName, fieldName == null ? "file" : fieldName));
                if (callback != null && callback.onRequestCreated(post)) {
                    return null;
                }
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            } catch (IOException e) {
                Logger.logException(e);
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
                break;
            } finally {
                if (callback != null) {
                    callback.onRequestCreated(null);
                }
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    private static ByteArrayEntity buildMultipart(File file, String fileName, String fieldName)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        return entity;
    }
}
