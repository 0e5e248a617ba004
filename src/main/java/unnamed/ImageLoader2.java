package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * Loads pictures from local files straight into image views, as lists of photos show them: a few
 * threads work the queue in the order chosen, decoded pictures are kept in memory, and a view
 * gets only the picture last asked for it.
 */
public class ImageLoader2 {

    /** Which waiting picture is decoded next. */
    public enum QueueOrder {
        FIFO, LIFO
    }

    private static ImageLoader2 instance;

    private final int threadCount;
    private final QueueOrder order;
    private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;
    private int threads;

    private ImageLoader2(int threadCount, QueueOrder order) {
        this.threadCount = Math.max(1, threadCount);
        this.order = order;
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The loader; the first call sets its thread count and queue order.
     */
    public static synchronized ImageLoader2 getInstance(int threadCount, QueueOrder order) {
        if (instance == null) {
            instance = new ImageLoader2(threadCount, order);
        }
        return instance;
    }

    /**
     * Shows the picture of the file in the view.
     *
     * @param defImage the drawable resource shown until the picture is there; 0 for none
     * @param quality how much the picture is scaled down on decoding (1 keeps every pixel, 2
     *            every second one, ...)
     */
    public void loadImage(final String path, final ImageView view, int defImage, final int quality) {
        if (path == null || view == null) {
            return;
        }
        final String key = path + "#" + quality;
        view.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defImage != 0) {
            view.setImageResource(defImage);
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Math.max(1, quality);
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void enqueue(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            if (threads >= threadCount) {
                return;
            }
            threads++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable next;
                    synchronized (queue) {
                        next = order == QueueOrder.LIFO ? queue.pollLast() : queue.pollFirst();
                        if (next == null) {
                            threads--;
                            return;
                        }
                    }
                    try {
                        next.run();
                    } catch (Throwable e) {
                        Logger.logError(e);
                    }
                }
            }
        }, "ImageLoader2").start();
    }
}
