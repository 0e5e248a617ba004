package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loaders that run tasks off the main thread: each {@link ContentLoader} keeps a queue of
 * tasks and works it with up to {@link ContentLoader#getThreadCount()} threads of its own; a
 * task's result reaches the main looper through the task itself (see {@link BaseAsyncTask}).
 * Content views and lists share the default loader; the image loader has its own.
 */
public class AsyncLoaderManager {

    private static final List<ContentLoader> loaders = new CopyOnWriteArrayList<ContentLoader>();

    private static ContentLoader defaultLoader;

    /**
     * The loader that content views and lists share.
     */
    public static synchronized ContentLoader getInstance() {
        if (defaultLoader == null) {
            defaultLoader = new ContentLoader();
            register(defaultLoader);
        }
        return defaultLoader;
    }

    /**
     * Counts the loader among the program's loaders.
     */
    public static void register(ContentLoader loader) {
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    /**
     * A queue of tasks and the threads that work it. Subclasses may keep their own queue by
     * overriding {@link #enqueue} and {@link #dequeue}.
     */
    public static class ContentLoader {

        private final LinkedList<AsyncTaskBase<?>> queue = new LinkedList<AsyncTaskBase<?>>();
        private final List<AsyncTaskBase<?>> running = new ArrayList<AsyncTaskBase<?>>();
        private int threads;

        /** How many threads work the queue at most. */
        public int getThreadCount() {
            return 3;
        }

        /**
         * Whether only the newest task may wait: a submitted task then cancels the waiting ones.
         */
        public boolean isExclusive() {
            return false;
        }

        protected boolean enqueue(AsyncTaskBase<?> task) {
            return queue.offer(task);
        }

        public AsyncTaskBase<?> dequeue() {
            return queue.poll();
        }

        /**
         * Queues the task and starts a thread for it while fewer than getThreadCount() run.
         */
        public void submit(AsyncTaskBase<?> task) {
            if (task == null) {
                return;
            }
            synchronized (this) {
                if (isExclusive()) {
                    cancelWaiting();
                }
                if (!enqueue(task)) {
                    return;
                }
                if (threads >= getThreadCount()) {
                    return;
                }
                threads++;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, getClass().getSimpleName());
            worker.start();
        }

        private void work() {
            while (true) {
                AsyncTaskBase<?> task;
                synchronized (this) {
                    task = dequeue();
                    if (task == null) {
                        threads--;
                        return;
                    }
                }
                synchronized (running) {
                    running.add(task);
                }
                try {
                    task.execute();
                } catch (Throwable e) {
                    Logger.logError(e);
                } finally {
                    synchronized (running) {
                        running.remove(task);
                    }
                }
            }
        }

        /**
         * Whether a task that runs now was made for these parameters (see
         * {@link AsyncTaskBase#checkParams}); with cancel it is also cancelled.
         */
        public boolean containsRequest(boolean cancel, Object... params) {
            synchronized (running) {
                for (AsyncTaskBase<?> task : running) {
                    if (task.checkParams(params)) {
                        if (cancel) {
                            task.cancel();
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Cancels every task still waiting; running ones finish.
         */
        public void cancelAll() {
            synchronized (this) {
                cancelWaiting();
            }
        }

        private void cancelWaiting() {
            AsyncTaskBase<?> task;
            while ((task = dequeue()) != null) {
                task.cancel();
            }
        }
    }
}
