/*
 * Static caches that map keys to weak references of drawables and movies, split into four maps:
 * general, movie, private weak, and small. Each map has a RecyclePool that its retain method fills
 * with the objects themselves. While an object sits in a pool, that strong reference stops the
 * map's weak entry from being cleared. clearAll empties every pool together with its map.
 */
package unnamed;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DrawableCache {

    // 图片库
    public static final Map<Object, WeakReference<Drawable>> drawableCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(100));
    public static final Map<Object, WeakReference<Movie>> movieCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Movie>>(100));
    /**
     * Reachable only through the WeakDrawable methods below.
     */
    private static final Map<Object, WeakReference<Drawable>> weakDrawableCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(100));
    public static final Map<Object, WeakReference<Drawable>> smallDrawableCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(10));
    // 图片回收池
    private static final RecyclePool drawableRecycler = new RecyclePool(100);
    private static final RecyclePool movieRecycler = new RecyclePool(100);
    private static final RecyclePool weakDrawableRecycler = new RecyclePool(100);
    private static final RecyclePool smallDrawableRecycler = new RecyclePool(10);

    /**
     * Each pool and its map are cleared together under the pool's monitor; put and get do not take
     * that lock and rely on the synchronized maps.
     */
    public static void clearAll() {
        synchronized (drawableRecycler) {
            drawableRecycler.clear();
            drawableCache.clear();
        }
        synchronized (movieRecycler) {
            movieRecycler.clear();
            movieCache.clear();
        }
        synchronized (weakDrawableRecycler) {
            weakDrawableRecycler.clear();
            weakDrawableCache.clear();
        }
        synchronized (smallDrawableRecycler) {
            smallDrawableRecycler.clear();
            smallDrawableCache.clear();
        }
    }

    /**
     * Only a weak reference is stored, so the drawable can be collected unless retainDrawable or
     * some other holder keeps it.
     */
    public static void putDrawable(Object key, Drawable drawable) {
        drawableCache.put(key, new WeakReference<Drawable>(drawable));
    }

    public static Drawable getDrawable(Object key) {
        Drawable drawable = null;
        WeakReference<Drawable> weakReference;
        // containsKey and get are two separate synchronized calls; a removal between them gives a
        // null reference, which the check handles.
        if (drawableCache.containsKey(key)) {
            weakReference = drawableCache.get(key);
            if (weakReference != null) {
                drawable = weakReference.get();
            }
        }
        return drawable;
    }

    /**
     * Takes the drawable itself rather than its key.
     */
    public static void retainDrawable(Drawable d) {
        synchronized (drawableRecycler) {
            drawableRecycler.recycle(d);
        }
    }

    public static void removeDrawable(Object key) {
        synchronized (drawableRecycler) {
            drawableRecycler.remove(key);
            drawableCache.remove(key);
        }
    }

    public static void putMovie(Object key, Movie movie) {
        movieCache.put(key, new WeakReference<Movie>(movie));
    }

    public static Movie getMovie(Object key) {
        Movie movie = null;
        WeakReference<Movie> weakReference;
        if (movieCache.containsKey(key)) {
            weakReference = movieCache.get(key);
            if (weakReference != null) {
                movie = weakReference.get();
            }
        }
        return movie;
    }

    public static void retainMovie(Movie movie) {
        synchronized (movieRecycler) {
            movieRecycler.recycle(movie);
        }
    }

    /**
     * True even after the referent has been collected, so getWeakDrawable can still return null.
     */
    public static boolean containsWeakDrawable(Object key) {
        return weakDrawableCache.containsKey(key);
    }

    public static void putWeakDrawable(Object key, Drawable drawable) {
        weakDrawableCache.put(key, new WeakReference<Drawable>(drawable));
    }

    public static Drawable getWeakDrawable(Object key) {
        WeakReference<Drawable> weakReference = weakDrawableCache.get(key);
        return weakReference != null ? weakReference.get() : null;
    }

    public static void retainWeakDrawable(Drawable d) {
        synchronized (weakDrawableRecycler) {
            weakDrawableRecycler.recycle(d);
        }
    }

    public static void putSmallDrawable(Object key, Drawable drawable) {
        smallDrawableCache.put(key, new WeakReference<Drawable>(drawable));
    }

    public static Drawable getSmallDrawable(Object key) {
        WeakReference<Drawable> weakReference = smallDrawableCache.get(key);
        return weakReference != null ? weakReference.get() : null;
    }

    public static void retainSmallDrawable(Drawable d) {
        synchronized (smallDrawableRecycler) {
            smallDrawableRecycler.recycle(d);
        }
    }

    /**
     * recycle removes and then offers again, so an object appears at most once and moves to the
     * tail: recycling A, B, A leaves B then A.
     */
    static class RecyclePool extends RingBufferQueue<Object> {

        public RecyclePool(int maxSize) {
            super(maxSize);
        }

        public void recycle(Object obj) {
            // 避免重复插入
            remove(obj);
            // 再次插入，放到缓冲区尾部
            offer(obj);
        }
    }

}
