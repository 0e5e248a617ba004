package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the download thread of each started task on a worker thread, by task id. The managers
 * decide how many run at once; this only starts and stops them.
 */
public class DownloadWorker {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Map<Long, Future<?>> futures = new HashMap<Long, Future<?>>();

    /** Starts the download of the task; the listener hears its progress and its end. */
    public static void start(Context context, DownloadInfo info, DownloadThread2.DownloadListener2 listener,
            boolean silent) {
        final long id = info.getId();
        final DownloadThread2 thread = new DownloadThread2(context, info, silent);
        thread.setListener(listener);
        synchronized (futures) {
            futures.put(id, executor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (futures) {
                        if (futures.remove(id) == null) {
                            return;
                        }
                    }
                    thread.execute();
                }
            }));
        }
    }

    /**
     * Stops the download of the task. Returns true when it had not begun and now never will; false
     * when it is already running (the thread then stops itself when it sees the id among the
     * cancelled ones) or there is none.
     */
    public static boolean stop(long id) {
        Future<?> future;
        synchronized (futures) {
            future = futures.remove(id);
        }
        return future != null && future.cancel(false);
    }
}
