package unnamed;

import android.content.Context;
import android.util.SparseArray;

/**
 * Remembers which subscription alarms were shown, so one alarm shows its page once.
 */
public class SubscribeManager {

    /** How long a shown alarm counts as shown. */
    private static final long SHOWN_INTERVAL = 60 * 1000L;

    private static SubscribeManager instance;

    private final SparseArray<Long> shownTimes = new SparseArray<Long>();

    public static synchronized SubscribeManager getInstance(Context context) {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    /**
     * Whether the alarm of this subscription was shown within the last minute.
     */
    public synchronized boolean isAlarmShown(int subscribeId) {
        Long time = shownTimes.get(subscribeId);
        return time != null && System.currentTimeMillis() - time < SHOWN_INTERVAL;
    }

    public synchronized void setAlarmShown(int subscribeId) {
        shownTimes.put(subscribeId, System.currentTimeMillis());
    }
}
