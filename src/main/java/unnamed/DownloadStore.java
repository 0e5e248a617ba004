package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the user's account keeps about its downloads, in the private "download_store" preferences file;
 * emptied when the user logs out.
 */
public class DownloadStore {

    private static DownloadStore instance;

    private final SharedPreferences prefs;

    private DownloadStore(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("download_store", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStore(context);
        }
        return instance;
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
