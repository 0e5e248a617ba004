package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The plain transfers that screens and services start themselves: file uploads (through
 * {@link ResponseParser}) and reports to the server's online analysis.
 */
public class HttpClient {

    /** Lets the uploader abort its HTTP request from another thread. */
    public interface AbortHandler extends Codec.UploadCancelCallback {
    }

    private static HttpClient instance;
    private final Context context;

    private HttpClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient(context);
        }
        return instance;
    }

    /**
     * Sends key and flag to the online analysis in the background; unsent reports are kept and
     * sent again later, as that request does.
     */
    public void report(final String key, final boolean flag) {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                new OnlineAnalysis(context).setInput(key, Boolean.valueOf(flag)).send();
            }
        });
    }

    /**
     * Uploads the file as multipart/form-data under its own name.
     *
     * @param retry whether a failed upload is tried once more
     * @return the answer's text, or null when the upload failed or was aborted
     */
    public String upload(String url, File file, AbortHandler handler, boolean retry) {
        return ResponseParser.getInstance(context).uploadNamedFile(url, file, file.getName(), null, retry, handler);
    }
}
