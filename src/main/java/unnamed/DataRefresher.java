package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;

/**
 * Refreshes what the manage tab shows when its page loads: the update check runs again, and
 * AppManager tells its status listeners, the manage tab among them, the new count.
 */
public class DataRefresher {

    private static DataRefresher instance;

    private final Context context;

    private DataRefresher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataRefresher getInstance(Context context) {
        if (instance == null) {
            instance = new DataRefresher(context);
        }
        return instance;
    }

    /** Runs on the caller's thread; the manage tab calls it off the UI thread. */
    public void refresh() {
        AppManager.getInstance(context).checkUpdatesNow();
    }
}
