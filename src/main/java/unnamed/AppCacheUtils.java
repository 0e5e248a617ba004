package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The system's view of app caches: the cache size of one package and the freeing of every app's
 * cache, both through the hidden PackageManager calls.
 */
public class AppCacheUtils {

    /** How long getSize waits for the system's answer. */
    private static final long SIZE_TIMEOUT_MILLIS = 5000;

    /**
     * The cache size of the package in bytes, with its external cache when includeExternal; 0 when
     * the system does not answer.
     */
    public static long getSize(Context context, String packageName, final boolean includeExternal) {
        final long[] size = new long[1];
        final CountDownLatch done = new CountDownLatch(1);
        PackageSizeReflector.requestPackageSize(context.getPackageManager(), packageName,
                new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        if (succeeded && stats != null) {
                            size[0] = stats.cacheSize + (includeExternal ? stats.externalCacheSize : 0);
                        }
                        done.countDown();
                    }
                });
        try {
            done.await(SIZE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        return size[0];
    }

    /** Asks the system to free all it can of the app caches. */
    public static void clearAll(Context context) {
        try {
            Method freeStorage = PackageManager.class.getMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            freeStorage.invoke(context.getPackageManager(), Long.MAX_VALUE, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
