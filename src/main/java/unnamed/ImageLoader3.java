/*
 * Loads drawables and animated movies for UI targets, either on worker threads or synchronously
 * from local files and the network. displayImage and displayImageWithFallback set a default
 * drawable at once when the target has one; otherwise they submit a LoadTask. That task resolves a
 * drawable from caches, local files or the target's error drawable, and hands it back to the
 * target in onLoaded. The static fetch methods download by URL and use per-URL locks in urlLocks
 * so concurrent callers wait for one download. They save the response through the storage helper,
 * decode it down to an ImageSize bound and put the result in DrawableCache. resolveImagePath
 * checks the primary storage path first and falls back to the SD card cache path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import com.priravan.market.app.MarketApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single shared loader registered with the async loader manager, supplying it a bounded ring
 * buffer through enqueue and dequeue and asking for five worker threads.
 */
public class ImageLoader3 extends AsyncLoaderManager.ContentLoader {

    /**
     * Created lazily by getInstance; the context passed in is not stored.
     */
    private static ImageLoader3 instance;
    /**
     * Maps a URL to the lock held while that URL is being downloaded; other threads fetching the
     * same URL block on it, then look in the cache before downloading again. Entries are removed
     * in the finally block of fetchDrawableFull.
     */
    static Map<String, ReentrantLock> urlLocks = new ConcurrentHashMap<String, ReentrantLock>();
    /**
     * Waiting tasks, at most 30; every read and change here happens inside
     * synchronized(taskQueue).
     */
    private RingBufferQueue<LoadTask> taskQueue = new RingBufferQueue<LoadTask>(30);

    /**
     * Decode bounds in pixels per image kind. Enum constants are built once at class
     * initialization, so the density and screen size read from AppStateManager at that moment are
     * the ones kept.
     */
    public static enum ImageSize {
        /**
         * Substituted wherever a null size is passed in.
         */
        ICON_DEFAULT_IMAGELOAD(-1, -1),
        /**
         * Uses the four-argument constructor, so the bound depends on scaledDensity; at density
         * 2.0 dipToPx(53f) is 106 and dipToPx(64f) is 128.
         */
        ICON_ITEM_IMAGELOAD(dipToPx(53f), dipToPx(53f), dipToPx(64f), dipToPx(64f)),
        ICON_PRIZE_IMAGELOAD(dipToPx(80f), dipToPx(80f)),
        ICON_APP_THUMB_IMAGELOAD(dipToPx(90f), dipToPx(150f)),
        ICON_APP_SCREEN_IMAGELOAD(AppStateManager.screenWidth, AppStateManager.screenHeight),
        ICON_SHARE_IMAGELOAD(dipToPx(60f), dipToPx(60f)),
        /**
         * Height is a fixed fraction of the screen width; for a width of 1080, (int)(1080 *
         * 0.27046785f) truncates 292.1 to 292.
         */
        ICON_BANNER_SINGLE_IMAGELOAD(AppStateManager.screenWidth, (int) (AppStateManager.screenWidth * 0.27046785f)),
        /**
         * Half the screen width with height as a fraction of that half; for a width of 1080, 540 *
         * 0.5782609f is 312.3, truncated to 312.
         */
        ICON_BANNER_DOUBLE_IMAGELOAD(AppStateManager.screenWidth / 2, (int) ((AppStateManager.screenWidth / 2) * 0.5782609f)),
        ICON_BANNER_FOUR_IMAGELOAD(AppStateManager.screenWidth, (int) (AppStateManager.screenWidth * 0.20833333f));

        private int width;
        private int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Picks the first pair when scaledDensity is exactly 1.0 and the second pair for any other
         * value.
         */
        ImageSize(int width967, int height967, int width1080, int height1080) {
            if (AppStateManager.scaledDensity == 1.0f) {
                this.width = width967;
                this.height = height967;
            } else {
                this.width = width1080;
                this.height = height1080;
            }
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static interface ImageTarget {
        public void setDrawable(Object key, Drawable d);

        public Drawable getErrorDrawable(Object key);

        public Drawable getDefaultDrawable(Object key);

        boolean needsLoad(Object key);
    }

    /**
     * Registration happens here, and getInstance is the only caller, so the loader is registered
     * once per process.
     */
    private ImageLoader3(Context context) {
        AsyncLoaderManager.register(this);
    }

    /**
     * Synchronized so concurrent first calls construct and register a single instance.
     */
    public static synchronized ImageLoader3 getInstance(Context context) {
        if (null == instance) {
            instance = new ImageLoader3(context);
        }
        return instance;
    }

    @Override
    public int getThreadCount() {
        return 5;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    protected boolean enqueue(AsyncTaskBase<?> task) {
        // The cast holds because submitRequest is the only place that submits tasks and it builds
        // LoadTask objects; the same monitor guards dequeue, cancel and requestImageWithKey.
        synchronized (taskQueue) {
            return taskQueue.offer((LoadTask) task);
        }
    }

    @Override
    public AsyncTaskBase<?> dequeue() {
        synchronized (taskQueue) {
            return taskQueue.poll();
        }
    }

    /**
     * When the target already has a default drawable it is set synchronously and nothing is
     * queued; otherwise a task is submitted only if needsLoad agrees. A null key or target is
     * ignored.
     */
    public void displayImage(Object key, ImageTarget target) {
        if (null == key || null == target)
            return;

        Drawable d = target.getDefaultDrawable(key);
        if (null != d) {
            target.setDrawable(key, d);
        } else if (target.needsLoad(key)) {
            submitRequest(key, null, target);
        }
    }

    /** Loads into a view that names the four steps as {@link unnamed.ImageLoadCallback} does. */
    public void displayImage(Object key, final unnamed.ImageLoadCallback callback) {
        // Adapter mapping each ImageTarget call to the callback: getDefaultDrawable to
        // getCachedDrawable, getErrorDrawable to obtainDrawable, setDrawable to onImageLoaded and
        // needsLoad to shouldLoad.
        displayImage(key, new ImageTarget() {
            @Override
            public void setDrawable(Object key, Drawable d) {
                callback.onImageLoaded(key, d);
            }

            @Override
            public Drawable getErrorDrawable(Object key) {
                return callback.obtainDrawable(key);
            }

            @Override
            public Drawable getDefaultDrawable(Object key) {
                return callback.getCachedDrawable(key);
            }

            @Override
            public boolean needsLoad(Object key) {
                return callback.shouldLoad(key);
            }
        });
    }

    /**
     * Tries the fallback key's default drawable first and only then the real key's. For example,
     * if the fallback key has none but the real key has one, that drawable is shown and marked as
     * fallback so a refresh can be queued. If the fallback key's default exists, it is set under
     * realKey and nothing is queued.
     */
    public void displayImageWithFallback(Object realKey, Object fallbackKey, ImageTarget target) {
        if (null == realKey || null == target)
            return;

        if (null == fallbackKey) {
            displayImage(realKey, target);
            return;
        }

        Drawable d = null;
        boolean fallback = false;

        d = target.getDefaultDrawable(fallbackKey);
        if (null == d) {
            fallback = true;
            d = target.getDefaultDrawable(realKey);
        }

        if (null != d) {
            target.setDrawable(realKey, d);
            // A refresh is queued only on the real-key path and only while the network is
            // available.
            if (fallback && NetworkManager.getInstance(MarketApplication.getInstance().getApplicationContext()).isNetworkAvailable()) {
                if (target.needsLoad(realKey)) {
                    submitRequest(realKey, fallbackKey, target);
                }
            }
        } else {
            // Neither key had a default drawable, so a task is queued without checking the
            // network.
            if (target.needsLoad(realKey)) {
                submitRequest(realKey, fallbackKey, target);
            }
        }
    }

    public void requestImage(Object key, ImageTarget target) {
        requestImageWithKey(key, null, target);
    }

    /**
     * Under the queue lock, when containsRequest(false, ...) reports no match, builds a task with
     * the same target and keys and removes any equal waiting task. Equality is by reference, as
     * LoadTask.equals shows.
     */
    public void requestImageWithKey(Object realKey, Object fallbackKey, ImageTarget target) {
        if (null == target) {
            return;
        }

        synchronized (taskQueue) {
            boolean isRequesting = containsRequest(false, target, realKey, fallbackKey);
            if (!isRequesting) {
                LoadTask task = new LoadTask();
                task.target = target;
                task.key = realKey;
                task.extra = fallbackKey;
                taskQueue.remove(task);
            }
        }
    }

    /**
     * Drops the request of the target for the key, waiting or running, so its result never
     * reaches the target.
     */
    public void cancel(Object key, ImageTarget target) {
        cancel(key, null, target);
    }

    /** As {@link #cancel(Object, ImageTarget)}, for a request made with a fallback key. */
    public void cancel(Object realKey, Object fallbackKey, ImageTarget target) {
        if (null == realKey || null == target) {
            return;
        }
        // Probe used only for equality: LoadTask.equals compares target, key and extra by
        // reference, so the caller must pass the same objects used when requesting.
        LoadTask task = new LoadTask();
        task.target = target;
        task.key = realKey;
        task.extra = fallbackKey;
        synchronized (taskQueue) {
            taskQueue.remove(task);
        }
        // Called after the waiting copy is removed, outside the queue lock, with true as its first
        // argument.
        containsRequest(true, target, realKey, fallbackKey);
    }

    private void submitRequest(Object realKey, Object fallbackKey, ImageTarget target) {
        // All three fields are set before submit so the task compares equal to later cancel probes
        // from the moment it is queued.
        LoadTask task = new LoadTask();
        task.key = realKey;
        task.extra = fallbackKey;
        task.target = target;
        this.submit(task);
    }

    /**
     * Tries the primary icon or screenshot path. If it is null or not a valid file and an SD card
     * is available, it tries the cache path instead. It returns null when neither gives a valid
     * file, so callers only need a null test.
     */
    public static String resolveImagePath(Context context, String hashcode, boolean screenshot) {
        String imagePath = null;
        if (screenshot) {
            imagePath = AzplayStorage.getScreenshotPath(context, hashcode);
        } else {
            imagePath = AzplayStorage.getIconPath(context, hashcode);
        }
        if (imagePath == null || !FileUtils.isValidFile(imagePath)) {
            if (AzplayStorage.isSdCardAvailable()) {
                if (screenshot) {
                    imagePath = AzplayStorage.getCacheScreenshotPath(context, hashcode);
                } else {
                    imagePath = AzplayStorage.getCacheIconPath(context, hashcode);
                }
                if (imagePath == null || !FileUtils.isValidFile(imagePath)) {
                    imagePath = null;
                }
            } else {
                imagePath = null;
            }
        }
        return imagePath;
    }

    /**
     * Decodes from imgPath; the icon or screenshot path from storage is only tested for null and
     * gates the whole load. Sample size comes from integer division, e.g. a 400x300 file with a
     * 100x100 bound gives max(4, 3) = 4. Null is returned for a null context, a null storage path
     * or a failed decode.
     */
    public static Drawable loadLocalDrawable(Context context, String hashcode, String imgPath, boolean isScreenshot, ImageSize size) {
        Drawable d = null;
        if (null == context)
            return d;
        if (null == size)
            size = ImageSize.ICON_DEFAULT_IMAGELOAD;
        String path = null;
        if (isScreenshot) {
            path = AzplayStorage.getScreenshotPath(context, hashcode);
        } else {
            path = AzplayStorage.getIconPath(context, hashcode);
        }
        if (path != null) {
            Bitmap bm = null;
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                File f = new File(imgPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (f.exists()) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, options);
                    int srcWidth = options.outWidth;
                    int srcHeight = options.outHeight;

                    // Integer division truncates, so a source smaller than the bound in both
                    // directions yields 0.
                    int ratio = Math.max(srcWidth / size.getWidth(), srcHeight / size.getHeight());
                    options.inSampleSize = ratio;
                }
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                // RGB_565 stores two bytes per pixel and keeps no alpha, halving memory against
                // ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inInputShareable = true;
                options.inDither = false;
                in = new FileInputStream(new File(imgPath));
                bm = BitmapFactory.decodeStream(in, null, options);
                if (!f.exists()) {
                    fos = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            } catch (OutOfMemoryError e) {
                Logger.logException(e);
                DrawableCache.clearAll();
            } catch (Exception e) {
                Logger.logException(e);
                bm = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (null == bm || null == context)
                return d;
            // A nine-patch bitmap is recycled and the file read again through
            // createFromResourceStream with density 240, which builds a drawable that keeps its
            // stretch regions; other bitmaps are wrapped directly.
            if (ImageUtils.isNinePatch(bm)) {
                bm.recycle();
                InputStream is = null;
                String fp = imgPath;
                TypedValue value = new TypedValue();
                value.density = 240;
                try {
                    is = new FileInputStream(fp);
                    d = Drawable.createFromResourceStream(context.getResources(), value, is, fp);
                } catch (FileNotFoundException e) {
                    Logger.logException(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Logger.logException(e);
                        }
                    }
                }
            } else {
                d = new BitmapDrawable(context.getResources(), bm);
            }
        }
        return d;
    }

    public static Drawable loadDrawable(Context context, String hashcode, boolean isScreenshot) {
        return loadDrawableWithSize(context, hashcode, isScreenshot, ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    /**
     * Same result shape as loadLocalDrawable, but the path comes from resolveImagePath and the
     * sampling is left to ImageUtils.decodeSampledFile with the size's bounds.
     */
    public static Drawable loadDrawableWithSize(Context context, String hashcode, boolean isScreenshot, ImageSize size) {
        Drawable d = null;
        if (null == context)
            return d;
        if (null == size)
            size = ImageSize.ICON_DEFAULT_IMAGELOAD;
        String path = resolveImagePath(context, hashcode, isScreenshot);
        if (path != null) {
            Bitmap bm = ImageUtils.decodeSampledFile(path, size.getWidth(), size.getHeight());
            if (null == bm || null == context)
                return d;
            if (ImageUtils.isNinePatch(bm)) {
                bm.recycle();
                InputStream is = null;
                String fp = path;
                TypedValue value = new TypedValue();
                value.density = 240;
                try {
                    is = new FileInputStream(fp);
                    d = Drawable.createFromResourceStream(context.getResources(), value, is, fp);

                } catch (FileNotFoundException e) {
                    Logger.logException(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Logger.logException(e);
                        }
                    }
                }
            } else {
                d = new BitmapDrawable(context.getResources(), bm);
            }
        }
        return d;
    }

    /**
     * Reads the whole icon file into memory and decodes it as a Movie; screenshot paths are not
     * searched. Null is returned when no file resolves or reading or decoding throws.
     */
    public static Movie loadMovie(Context context, String hashcode) {
        Movie movie = null;
        if (null == context)
            return movie;
        String path = resolveImagePath(context, hashcode, false);
        if (null != path) {
            InputStream in = null;
            try {
                in = new FileInputStream(path);
                byte[] raw = ImageUtils.readAllBytes(in);
                // Returning inside try still runs the finally block, so the stream is closed on
                // success too.
                return Movie.decodeByteArray(raw, 0, raw.length);
            } catch (FileNotFoundException e) {
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        return movie;
    }

    private static int dipToPx(float px) {
        // Adds 0.5 before the int cast to round to the nearest pixel: 53 at density 1.5 is 79.5,
        // plus 0.5, giving 80.
        return (int) (px * AppStateManager.density + 0.5f);
    }

    /**
     * Wrapper chain: fetchDrawable and fetchDrawableCached use the Codec stream,
     * fetchDrawableWithSize uses ResponseParser, and all pass isVideo false to fetchDrawableFull.
     */
    public static Drawable fetchDrawable(Context context, String hashcode, String imageUrl, boolean isScreenshot) {
        return fetchDrawableCached(context, hashcode, imageUrl, isScreenshot, ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    public static Drawable fetchDrawableWithSize(Context context, String hashcode, String imageUrl, boolean isScreenshot, ImageSize size) {
        return fetchDrawableOptions(context, hashcode, imageUrl, isScreenshot, size, false);
    }

    public static Drawable fetchDrawableCached(Context context, String hashcode, String imageUrl, boolean isScreenshot, ImageSize size) {
        return fetchDrawableOptions(context, hashcode, imageUrl, isScreenshot, size, true);
    }

    public static Drawable fetchDrawableOptions(Context context, String hashcode, String imageUrl, boolean isScreenshot, ImageSize size, boolean isCached) {
        return fetchDrawableFull(context, hashcode, imageUrl, isScreenshot, size, isCached, false);
    }

    /**
     * Returns a weakly cached drawable for the URL when present, or a resource drawable for a res
     * URI whose host is a decimal id. Otherwise the first thread for the URL downloads while later
     * ones wait on its lock. After waiting they reuse the cache or the saved file before
     * downloading themselves. With isVideo true the decoded Movie is stored in DrawableCache and d
     * stays null, so the caller gets null back.
     */
    public static Drawable fetchDrawableFull(Context context, String hashcode, String imageUrl, boolean isScreenshot, ImageSize size, boolean isCached, boolean isVideo) {
        Drawable d = null;
        if (null != imageUrl && null != context) {
            if (null == size)
                size = ImageSize.ICON_DEFAULT_IMAGELOAD;
            String key = imageUrl;
            if (DrawableCache.containsWeakDrawable(key)) {
                d = DrawableCache.getWeakDrawable(key);
            } else {
                final Uri uri = Uri.parse(key);
                if ("res".equals(uri.getScheme())) {
                    d = context.getResources().getDrawable(Integer.parseInt(uri.getHost()));
                } else {
                    boolean canLoad = false;
                    // Test and insert happen under one monitor so two threads cannot both find the
                    // key absent and both insert a lock.
                    synchronized (urlLocks) {
                        if (urlLocks.get(key) == null) {
                            canLoad = true;
                        }
                        if (canLoad) {
                            ReentrantLock newLock = new ReentrantLock();
                            // Locked before being published, so any thread that finds it blocks
                            // until this thread's finally unlocks it.
                            newLock.lock();
                            urlLocks.put(key, newLock);
                        }
                    }
                    try {
                        if (!canLoad) {
                            ReentrantLock lock = urlLocks.get(key);
                            // Locking then unlocking at once just waits for the downloader to
                            // finish. If the entry is already gone, this thread creates and holds
                            // its own lock for the download that may follow.
                            if (lock != null) {
                                lock.lock();
                                lock.unlock();
                            } else {
                                lock = new ReentrantLock();
                                lock.lock();
                                urlLocks.put(key, lock);
                            }
                            // After waiting, the downloader's cached drawable or saved file is
                            // used; this thread downloads only when both are missing.
                            if (DrawableCache.containsWeakDrawable(key)) {
                                d = DrawableCache.getWeakDrawable(key);
                                return d;
                            } else {
                                d = loadDrawableWithSize(context, hashcode, isScreenshot, size);
                                if (null != d)
                                    return d;
                            }
                        } else {
                            // The downloader already holds the lock it created, so the
                            // held-by-current-thread check keeps it from locking twice.
                            ReentrantLock _lock = urlLocks.get(key);
                            if (_lock != null && !_lock.isHeldByCurrentThread()) {
                                _lock.lock();
                            }
                        }
                        HttpClientFactory httpClient = null;
                        try {
                            // A new client is made per call; missing network info returns null,
                            // and the finally block still removes and unlocks the URL's lock.
                            httpClient = HttpClientFactory.createClient(context, null, true, 10);
                        } catch (HttpClientFactory.NetworkInfoUnavailableException e) {
                            Logger.logException(e);
                            Logger.logDebug("downloadImage NetworkInfoUnavailableException... url:" + key);
                            return null;
                        }
                        Object[] response = null;
                        // isCached false reads through ResponseParser.parseStream, true through
                        // Codec.openStream; both pass 1 here, while the retries below pass 0.
                        if (!isCached) {
                            response = ResponseParser.getInstance(context).parseStream(httpClient, key, 1);
                        } else {
                            response = Codec.getInstance(context).openStream(httpClient, key, 1);
                        }
                        // Element 0 is the body stream; the whole response array is handed to the
                        // storage save methods.
                        InputStream is = (InputStream) response[0];
                        if (isVideo) {
                            // Skipped when a Movie is already cached for this URL.
                            if (null == DrawableCache.getMovie(key) && is != null) {

                                AzplayStorage.saveIcon(context, hashcode, response);
                                Movie movie = null;
                                try {
                                    // The body is buffered whole in 6144-byte chunks because
                                    // Movie.decodeByteArray needs all of the bytes in one array.
                                    byte[] buf = new byte[6144];
                                    int len = 0;
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    while ((len = is.read(buf)) != -1) {
                                        baos.write(buf, 0, len);
                                    }
                                    byte[] raw = baos.toByteArray();
                                    movie = Movie.decodeByteArray(raw, 0, raw.length);
                                    baos.close();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                } finally {
                                    if (null != is) {
                                        try {
                                            is.close();
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }
                                }
                                // When the first decode gives no Movie, the URL is opened again
                                // through Codec with 0 and decoded once more.
                                if (null == movie) {
                                    try {
                                        is = (InputStream) Codec.getInstance(context).openStream(httpClient, key, 0)[0];
                                        if (is != null) {
                                            byte[] buf_1 = new byte[6144];
                                            int len_1 = 0;
                                            ByteArrayOutputStream baos_1 = new ByteArrayOutputStream();
                                            while ((len_1 = is.read(buf_1)) != -1) {
                                                baos_1.write(buf_1, 0, len_1);
                                            }
                                            byte[] raw_1 = baos_1.toByteArray();
                                            movie = Movie.decodeByteArray(raw_1, 0, raw_1.length);
                                            baos_1.close();
                                        }
                                    } catch (IOException e) {
                                        Logger.logException(e);
                                    } finally {
                                        if (null != is) {
                                            try {
                                                is.close();
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                        }
                                    }
                                }
                                // The Movie is stored and retained in DrawableCache but not
                                // returned; d stays null on this branch.
                                if (null != movie) {
                                    DrawableCache.putMovie(key, movie);
                                    DrawableCache.retainMovie(movie);
                                }
                            }
                        } else {
                            Bitmap bm = null;
                            String imagePath = null;
                            if (is != null) {
                                //save drawable
                                if (isScreenshot) {
                                    imagePath = AzplayStorage.saveScreenshot(context, hashcode, response);
                                } else {
                                    imagePath = AzplayStorage.saveIcon(context, hashcode, response);
                                }
                                // With no saved path, the bitmap is decoded straight from the
                                // response stream. If that fails, the stream is closed and the URL
                                // opened again through Codec with 0 for a second decode.
                                if (null == imagePath) {
                                    is = (InputStream) response[0];
                                    if (is != null) {
                                        bm = ImageUtils.decodeStream(is, size.getWidth(), size.getHeight());
                                    }
                                    Logger.logDebug("downloadImage img path is null bm:" + bm);
                                    if (null == bm) {
                                        if (null != is) {
                                            try {
                                                is.close();
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                        }
                                        is = (InputStream) Codec.getInstance(context).openStream(httpClient, key, 0)[0];
                                        if (is != null) {
                                            bm = ImageUtils.decodeStream(is, size.getWidth(), size.getHeight());
                                        }
                                    }
                                } else {
                                    // A saved file is decoded from disk with sampling to the
                                    // size's bounds.
                                    bm = ImageUtils.decodeSampledFile(imagePath, size.getWidth(), size.getHeight());
                                }
                                if (null != is) {
                                    try {
                                        is.close();
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                                if (null != bm && null != context) {
                                    // Nine-patch bitmaps are rebuilt from the saved file at
                                    // density 240 as in loadLocalDrawable; any exception is logged
                                    // and leaves d null.
                                    if (ImageUtils.isNinePatch(bm)) {
                                        bm.recycle();
                                        TypedValue value = new TypedValue();
                                        value.density = 240;
                                        InputStream in = null;
                                        try {
                                            in = new FileInputStream(imagePath);
                                            d = Drawable.createFromResourceStream(context.getResources(), value, in, imagePath);
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        } finally {
                                            if (in != null) {
                                                try {
                                                    in.close();
                                                } catch (IOException e) {
                                                    Logger.logException(e);
                                                }
                                            }
                                        }
                                    } else {
                                        d = new BitmapDrawable(context.getResources(), bm);
                                    }
                                }
                                //put
                                if (null != d) {
                                    // Stored in the weak cache under the URL so later calls, and
                                    // threads waiting on the lock, return it at the top without a
                                    // download.
                                    DrawableCache.putWeakDrawable(key, d);
                                    //retain
                                    DrawableCache.retainWeakDrawable(d);
                                }
                                Logger.logDebug("downloadImage d:" + d + " bm:" + bm + " url:" + key);
                            }
                        }
                        if (httpClient != null) {
                            try {
                                // Shuts down the per-call client's connection manager; a
                                // NullPointerException there is logged and ignored.
                                httpClient.getConnectionManager().shutdown();
                            } catch (NullPointerException e) {
                                Logger.logException(e);
                            }
                        }
                    } finally {
                        // The entry is removed before unlocking, so released waiters and new
                        // callers find no lock for the key. Unlocking by a thread that does not
                        // hold the lock throws and is logged.
                        ReentrantLock lock = urlLocks.remove(key);
                        if (lock != null && lock.isLocked()) {
                            try {
                                lock.unlock();
                            } catch (Exception e) {
                                Logger.logError("downloadImage java.lang.IllegalMonitorStateException");
                            }
                        }
                    }
                }
            }
        }
        return d;
    }

    public static Drawable fetchDrawableForced(Context context, String hashcode, String imageUrl, boolean isScreenshot, ImageSize size, boolean isCached) {
        return fetchDrawableFull(context, hashcode, imageUrl, isScreenshot, size, isCached, true);
    }

    /**
     * Downloads through Codec, saves the body as a screenshot or icon and returns a new stream
     * over the saved file, which the caller must close. The response stream and client are closed
     * whether or not a body came back. Null is returned for a null url or context, missing network
     * info, an empty body or a failed save.
     */
    public static InputStream openImageStream(Context context, String hashcode, String url, boolean isScreenshot) {
        InputStream imageStream = null;
        if (null != url && null != context) {
            HttpClientFactory httpClient = null;
            try {
                httpClient = HttpClientFactory.createClient(context);
            } catch (HttpClientFactory.NetworkInfoUnavailableException e) {
                Logger.logException(e);
                return null;
            }
            Object[] response = Codec.getInstance(context).openStream(httpClient, url, 1);
            InputStream is = (InputStream) response[0];
            if (is != null) {
                try {
                    String imagePath = null;
                    if (isScreenshot) {
                        //save screen shot
                        imagePath = AzplayStorage.saveScreenshot(context, hashcode, response);
                    } else {
                        // save icon
                        imagePath = AzplayStorage.saveIcon(context, hashcode, response);
                    }
                    if (null != imagePath)
                        imageStream = new FileInputStream(new File(imagePath));
                } catch (OutOfMemoryError e) {
                    // Out of memory clears DrawableCache and leaves imageStream null.
                    Logger.logException(e);
                    DrawableCache.clearAll();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                if (httpClient != null) {
                    try {
                        httpClient.getConnectionManager().shutdown();
                    } catch (NullPointerException e) {
                        Logger.logException(e);
                    }
                }
            } else {
                if (httpClient != null) {
                    try {
                        httpClient.getConnectionManager().shutdown();
                    } catch (NullPointerException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        return imageStream;
    }

    /**
     * One queued request for a target. Equality compares target, key and extra by reference so
     * cancel and requestImageWithKey can find it with a probe task. currentKey and result are
     * filled in by resolve and read by onLoaded.
     */
    class LoadTask extends BaseAsyncTask {
        ImageTarget target;
        Object key;
        Object extra;

        /**
         * Key the result belongs to: extra when the fallback key was used, otherwise key; onLoaded
         * caches under it.
         */
        Object currentKey;

        Drawable result;

        private LoadTask() {
        }

        @Override
        protected boolean checkParams(Object... params) {
            // Expects params in the order target, key, extra, each compared by reference with this
            // task's fields.
            return null != params && params.length > 1
                    && params[0] == this.target
                    && params[1] == this.key
                    && params[2] == this.extra;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgressStep((Void[]) values);
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns null when cancelled, and onLoaded ignores a null task.
            onLoaded((LoadTask) result);
        }

        @Override
        protected LoadTask doInBackground() {
            return resolve();
        }

        /**
         * Runs at background priority and never downloads. Without extra it asks the target for
         * the default drawable; with extra it tries the small-drawable cache or a local screenshot
         * file for extra. When neither yields a drawable, it ends with the target's error drawable
         * for currentKey. Cancellation is checked before and after the work.
         */
        protected LoadTask resolve() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            currentKey = key;
            // With a fallback key the default drawable is not consulted, so the lookup below
            // always runs.
            if (extra == null) {
                result = target.getDefaultDrawable(key);
            }
            if (isCancelled()) {
                return null;
            }
            if (result == null) {
                Context context = MarketApplication.getInstance().getApplicationContext();
                NetworkManager manager = NetworkManager.getInstance(context);
                // The key's hash code as a string is the hashcode argument for storage lookups; a
                // key of "a" gives "97".
                String imagePath = String.valueOf(key.hashCode());
                if (extra != null) {
                    boolean switchExtra = false;
                    // On Wi-Fi switchExtra stays false, so a miss in the small cache leads
                    // straight to the error drawable for extra, since currentKey is already extra.
                    if (manager.isWifi()) {
                        // on wifi only the cached small drawable of the extra key is used
                        imagePath = String.valueOf(extra.hashCode());
                        currentKey = extra;
                        result = DrawableCache.getSmallDrawable(extra);
                        if (result != null) {
                            return this;
                        }
                    } else if (manager.isMobile()) {
                        // On mobile, extra is used when its small drawable is cached or a
                        // screenshot file exists for its hash code.
                        if (DrawableCache.getSmallDrawable(extra) != null ||
                                resolveImagePath(context, String.valueOf(extra.hashCode()), true)
                                        != null) {
                            switchExtra = true;
                            imagePath = String.valueOf(extra.hashCode());
                            currentKey = extra;
                        }
                    }
                    if (switchExtra) {
                        result = DrawableCache.getSmallDrawable(extra);
                        if (result != null) {
                            return this;
                        } else {
                            // Loads the fallback key's file as a screenshot at the default size.
                            result = loadDrawable(context, imagePath, true);
                        }
                        if (result != null) {
                            return this;
                        } else {
                            // Nothing found for extra, so the error drawable is requested for the
                            // real key.
                            imagePath = String.valueOf(key.hashCode());
                            currentKey = key;
                        }
                    }
                }
                result = target.getErrorDrawable(currentKey);
            }
            if (isCancelled()) {
                return null;
            }
            return this;
        }

        protected void onProgressStep(Void... values) {

        }

        /**
         * Uses this task's own fields; the task argument is only tested for null. The drawable is
         * set under the real key. When extra was given, it is also cached as a small drawable
         * under currentKey, so a result taken from extra is stored under extra.
         */
        protected void onLoaded(LoadTask task) {
            if (null != task && null != task.result && null != task.target) {
                target.setDrawable(key, result);
                if (extra != null) {
                    DrawableCache.putSmallDrawable(currentKey, result);
                    DrawableCache.retainSmallDrawable(result);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof LoadTask) {
                // Reference comparison: two tasks whose keys are equal but distinct strings do not
                // match.
                return this.target == ((LoadTask) o).target && this.key == ((LoadTask) o).key && this.extra == ((LoadTask) o).extra;
            }
            return false;
        }
    }

}
