/*
 * Forwards SDK statistics to the StatsManager singleton. Alive and start reports are sent only
 * when AppConfig enables stats. Events are passed on unconditionally, and each one is followed by
 * a start report that is still subject to that check.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class StatsReporter {

    /**
     * Controls only the debug logging in this class.
     */
    public static boolean debugEnabled = false;

    private static volatile StatsReporter instance = null;

    private Context context;
    private StatsManager statsManager;

    private StatsReporter(Context context) {
        // The application context is stored so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        statsManager = StatsManager.getInstance(this.context);
    }

    /**
     * Double-checked locking on a volatile field builds one instance; the context passed in later
     * calls is ignored.
     */
    public static StatsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter(context);
                }
            }
        }

        return instance;
    }

    public void reportAlive() {
        if (AppConfig.getInstance(context).isStatsEnabled()) {
            if (debugEnabled) {
                Logger.d("LibStatsReporter", "report SDK alive");
            }
            statsManager.reportAlive();
        }
    }

    public void reportStart() {
        if (AppConfig.getInstance(context).isStatsEnabled()) {
            if (debugEnabled) {
                Logger.d("LibStatsReporter", "report SDK start");
            }
            statsManager.reportStart();
        }
    }

    public void reportEvent(String key, String subKey, Number value) {
        if (debugEnabled) {
            Logger.d("LibStatsReporter", "report event, key: " + key + ", contentKey: " + subKey + ", value: " + value);
        }
        statsManager.reportEvent(key, subKey, value);
        reportStart();
    }

    public void reportJsonEvent(String key, JSONObject value) {
        if (debugEnabled) {
            Logger.d("LibStatsReporter", "report event, key: " + key + ", json: " + value);
        }
        statsManager.reportJsonEvent(key, 0, value);
        reportStart();
    }
}
