package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Counts statistics events into {@link TableAnalysisDao}, the store the program reports its
 * counts from: an event key and value count as the path key=value in the current hour.
 */
public class StatsManager {

    private static StatsManager instance;

    private StatsManager() {
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    /** Counts one event of key with value, as key=value. */
    public void record(String key, int value) {
        TableAnalysisDao.getInstance().record(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        record(key, value);
    }

    public void logEvent(String key, int value) {
        record(key, value);
    }

    public void reportAlive() {
        TableAnalysisDao.getInstance().record("alive", null);
    }

    public void reportStart() {
        TableAnalysisDao.getInstance().record("start", null);
    }

    /** Counts key with its content key and value, as key=subKey:value. */
    public void reportEvent(String key, String subKey, Number value) {
        TableAnalysisDao.getInstance().record(key, subKey + ":" + value);
    }

    public void reportJsonEvent(String key, int type, JSONObject value) {
        TableAnalysisDao.getInstance().record(key, String.valueOf(value));
    }
}
