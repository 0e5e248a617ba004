package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while downloads run: taken when a download is prepared, given back when
 * no queued task is left to start.
 */
public class DownloadGuard {

    private static DownloadGuard instance;

    private PowerManager.WakeLock wakeLock;

    private DownloadGuard(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "market:download");
            wakeLock.setReferenceCounted(false);
        }
    }

    public static synchronized DownloadGuard getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadGuard(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void acquire() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
