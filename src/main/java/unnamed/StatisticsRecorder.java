package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, for each tag, the time of its last event (for example when the user's posts were last
 * loaded), in preferences.
 */
public class StatisticsRecorder {

    private static final String PREFS = "statistics_recorder";

    private static StatisticsRecorder instance;

    private final SharedPreferences prefs;

    private StatisticsRecorder(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized StatisticsRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsRecorder(context);
        }
        return instance;
    }

    public void record(long time, String tag) {
        prefs.edit().putLong(tag, time).apply();
    }
}
