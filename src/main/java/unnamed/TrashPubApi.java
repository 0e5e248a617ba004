/*
 * Schedules and runs periodic app-cache and thumbnail cleanups through AlarmHelper. cleanAppCache
 * books the next run and then clears caches. cleanThumbnails scans and cleans thumbnails
 * synchronously and books the next run, sooner after a failure. scanThumbnailsSync blocks the
 * calling thread on two latches and a polling loop until the scan results arrive and cleaning
 * ends.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TrashPubApi {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void scheduleAppCacheClean(Context context, boolean rightNow) {
        if (DEBUG) Logger.d("TrashPubApi", "schedule app cache clean task");
        long now = System.currentTimeMillis();
        // 24L forces long arithmetic; the default of 1 day gives now + 86,400,000 ms.
        long triggerAtMillis = rightNow ? now
                : now + TrashPrefs.getAppCacheDays(context) * 24L * 60 * 60 * 1000;
        AlarmHelper.schedule(context, "com.dianxinos.optimizer.action.ALARM_EVENT_APP_CACHE_CLEAN", triggerAtMillis);
    }

    public static void scheduleThumbnailClean(Context context, boolean rightNow, boolean isError) {
        if (DEBUG) Logger.d("TrashPubApi", "schedule thumbnail clean task, rightNow: " + rightNow + ", retry: " + isError);
        long now = System.currentTimeMillis();
        // rightNow waits 1 s, an error retries after 12 h (43,200,000 ms), and otherwise the wait
        // is the configured days; the default of 30 gives 2,592,000,000 ms, beyond int range,
        // hence the long literals.
        long triggerAtMillis = rightNow ? now + 1000
                : (isError ? now + 12 * 60 * 60 * 1000l
                        : now + TrashPrefs.getThumbnailDays(context) * 24L * 60 * 60 * 1000);
        AlarmHelper.schedule(context, "com.dianxinos.optimizer.action.ALARM_EVENT_THUMBNAIL_CLEAN", triggerAtMillis );
    }

    public static void cleanAppCache(Context context) {
        if (DEBUG) Logger.d("TrashPubApi", "app cache clean triggered");
        if (ModuleManager.getInstance(context).isModuleEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_aca", 1);
        }

        // The next alarm is booked before clearing, so it exists even if clearing fails.
        scheduleAppCacheClean(context, false);
        AppCacheScanner.clearCache(context);
        TrashPrefs.incAppCacheCount(context);
    }

    public static void cleanThumbnails(Context context) {
        if (DEBUG) Logger.d("TrashPubApi", "thumbnail clean triggered");
        if (ModuleManager.getInstance(context).isModuleEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
            StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_act", 1);
        }

        boolean gotThumb = scanThumbnailsSync(context);
        // gotThumb is false only when there are no sdcard files or the first wait was interrupted,
        // and then the retry delay is used.
        scheduleThumbnailClean(context, false, !gotThumb);
        if (gotThumb) {
            TrashPrefs.incThumbnailCount(context);
        }
    }

    private static boolean scanThumbnailsSync(Context context) {
        boolean gotThumb = false;
        String[] sdcardDirs = TrashPrefs.getSdcardDirs(context);
        boolean hasSdcardFiles = TrashScanHandler.hasSdcardFiles(sdcardDirs, context);
        if (DEBUG) Logger.d("TrashPubApi", "sdcardDirs for thumbnail clean: " + Arrays.toString(sdcardDirs) + ", hasSdcard: " + hasSdcardFiles);
        // Without sdcard files no scan runs and the result is false.
        if (hasSdcardFiles) {
            final CountDownLatch cdl = new CountDownLatch(1);
            final Map<TrashType, List<TrashItem>> result = new HashMap<>();

            TrashType[] types = new TrashType[] {
                    TrashType.THUMBNAIL,
            };
            // Only onScanResult matters here: it stores the thumbnail list and releases the first
            // latch.
            ScanCallback listener = new ScanCallback() {
                @Override
                public void onScanStart() {

                }

                @Override
                public void onScanError(int position, String message) {

                }

                @Override
                public void onItemFound(TrashItem item) {

                }

                @Override
                public void onScanResult(List<TrashItem> items) {
                    result.put(TrashType.THUMBNAIL, items);
                    cdl.countDown();
                }
            };

            TrashScanHandler scanner = TrashManager.getInstance(context)
                    .createScanner(types, listener, sdcardDirs);

            try {
                // After the results arrive, it polls every 100 ms until the scanner stops running.
                // An interrupt during sleep is logged and polling goes on.
                cdl.await();
                while(scanner.isRunning()) {
                    try {
                        Thread.sleep(100l);
                    } catch (InterruptedException e) {
                        Logger.e("TrashPubApi", "thread interrupted", e);
                    }
                }

                final CountDownLatch cleanEndLatch = new CountDownLatch(1);
                ItemCallback itemListener = new ItemCallback() {
                    @Override
                    public void onScanStart() {
                    }

                    @Override
                    public void onItemFound(int newCount, TrashItem item) {
                    }

                    @Override
                    public void onKindChanged(TrashType type) {
                    }

                    @Override
                    public void onKindRemoved(TrashType type) {
                    }

                    @Override
                    public void onScanEnd() {
                        cleanEndLatch.countDown();
                    }
                };

                // Cleans the collected thumbnails; onScanEnd on the item listener releases the
                // second latch.
                scanner.startClean(result, itemListener, false);

                try {
                    // An interrupt here is ignored and still counts as success.
                    cleanEndLatch.await();
                } catch (InterruptedException ignored) {
                }
                gotThumb = true;
            } catch (InterruptedException ignored) {
            }
        }
        return gotThumb;
    }
}
