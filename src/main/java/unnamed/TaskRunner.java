package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on background threads. A callback given with the work runs after it on the main
 * looper; a key given with it lets {@link #cancel(long)} drop it before it starts.
 */
public class TaskRunner {

    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskRunner-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Keyed work not started yet, by key. */
    private static final Map<Long, List<Runnable>> pending = new HashMap<Long, List<Runnable>>();

    private static Handler mainHandler;

    static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /** Runs task in the background, then callback on the main looper. */
    public static void execute(final Runnable task, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Background work that a key (an app or download id) names: {@link #cancel(long)} with the
     * same key drops it while it has not started.
     */
    public static void execute(final Runnable task, final long key) {
        final Runnable[] holder = new Runnable[1];
        holder[0] = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    List<Runnable> list = pending.get(key);
                    if (list == null || !list.remove(holder[0])) {
                        return;
                    }
                    if (list.isEmpty()) {
                        pending.remove(key);
                    }
                }
                task.run();
            }
        };
        synchronized (pending) {
            List<Runnable> list = pending.get(key);
            if (list == null) {
                list = new ArrayList<Runnable>();
                pending.put(key, list);
            }
            list.add(holder[0]);
        }
        executor.execute(holder[0]);
    }

    /** Drops the work of this key that has not started yet. */
    public static void cancel(long key) {
        synchronized (pending) {
            pending.remove(key);
        }
    }

    /**
     * Waits delayMillis, runs task in the background, then callback on the main looper.
     */
    public static void postWithCallback(final Runnable task, final Callback callback, long delayMillis) {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task, callback);
            }
        }, delayMillis);
    }

    public static void executeFor(Runnable task, long key) {
        execute(task, key);
    }

    public static void submit(Runnable task, long key) {
        execute(task, key);
    }

    /*
     * The same two calls under the other names the code uses.
     */
    public static void post(Runnable task) { execute(task); }
    public static void submit(Runnable task) { execute(task); }
    public static void run(Runnable task) { execute(task); }
    public static void runTask(Runnable task) { execute(task); }
    public static void runAsync(Runnable task) { execute(task); }
    public static void runInBackground(Runnable task) { execute(task); }
    public static void runOnBackground(Runnable task) { execute(task); }
    public static void start(Runnable task) { execute(task); }
    public static void post(Runnable task, Callback callback) { execute(task, callback); }
    public static void postWithCallback(Runnable task, Callback callback) { execute(task, callback); }
    public static void run(Runnable task, Callback callback) { execute(task, callback); }
    public static void runTask(Runnable task, Callback callback) { execute(task, callback); }
    public static void runAsync(Runnable task, Callback callback) { execute(task, callback); }
    public static void runInBackgroundThen(Runnable task, Callback callback) { execute(task, callback); }
    public static void runWithCallback(Runnable task, Callback callback) { execute(task, callback); }
}
