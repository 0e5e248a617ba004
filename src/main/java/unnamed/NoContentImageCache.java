/*
 * Keeps the image URLs shown for empty and offline pages, keyed by an int type, and hands out
 * their drawables from a memory cache, then disk, then a background download. refresh fills the
 * URL table from a cached server response or a fresh request and sets loaded; until a refresh
 * succeeds, hasImage is false for every type and getNoContentImgDrawable returns null. The loaded
 * AtomicBoolean doubles as the lock that refresh, saveImagesExcept and the download task hold, so
 * table rebuilds and downloads don't interleave. Drawables are keyed by the decimal hashCode of
 * their URL.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.priravan.plugin.framework.BySDKLibInvoke;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoContentImageCache {

    private static NoContentImageCache instance = null;

    private Context context = null;

    private List<NoContentInfo> items = null;

    private AtomicBoolean loaded = null;

    /**
     * Type to URL: keys 1 and 2 hold the two defaults, and single flag bits 4 through 8388608 hold
     * the per-category images.
     */
    private SparseArray<String> images = null;

    /** 无内容时提供的默认图片 */
    @BySDKLibInvoke
    public static final int DEFAULT_NOCONTENT = 1;

    /** 当用户断开网络时提供的默认图片 */
    @BySDKLibInvoke
    public static final int DEFAULT_OFFLINE = 2;
    
    /**
     * 缩放比例
     */
    @BySDKLibInvoke
    public static final float IMG_NO_CONTENT_SCALE = 1.5f;

    private NoContentImageCache(Context context) {
        this.context = context;
        items = new ArrayList<NoContentInfo>();
        images = new SparseArray<String>();
        loaded = new AtomicBoolean(false);
    }

    public static NoContentImageCache getInstance(Context context) {
        // Created by the first call with that call's Context; Contexts passed later are ignored.
        if (null == instance) {
            instance = new NoContentImageCache(context);
        }
        return instance;
    }

    /**
     * With force false, nothing happens once a refresh has succeeded; with force true, the table
     * is rebuilt every time. State is cleared before loading, so a failed load leaves the table
     * empty and loaded false rather than keeping the previous contents.
     */
    public void refresh(boolean force) {
        synchronized (loaded) {
            if (force || !loaded.get()) {
                ConfiguredImgRequest request = new ConfiguredImgRequest(
                        context);
                StringBuilder offLineImgUrl = new StringBuilder();
                StringBuilder noContentImgUrl = new StringBuilder();
                images.clear();
                items.clear();
                loaded.set(false);

                // The builders and list are read only after send or parseResponse has returned
                // HTTP_OK below.
                request.setOutput(offLineImgUrl, noContentImgUrl, items);

                CacheCleaner2 cacheCleaner = new CacheCleaner2(context,
                        "GET_CONFIGURED_IMG");
                String data = cacheCleaner.read();
                int statusCode;
                // Uses the cached response unless no timestamp was ever stored (0) or the cache is
                // empty; in that case the cache is cleared and a network request is sent instead.
                if (AppPreferenceStore.getInstance(context).getConfiguredImgTimestamp() == 0
                        || StringUtils2.isEmpty(data)) {
                    // 如果从来没有过一个可用的缓存
                    cacheCleaner.clear();
                    statusCode = request.send();
                } else {
                    statusCode = request.parseResponse(data);
                }

                // Any status other than HTTP_OK leaves images empty and loaded false.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // A default URL is stored only when non-empty, so hasImage stays false for a
                    // default the response didn't supply.
                    if (!StringUtils2.isEmpty(offLineImgUrl.toString())) {
                        images.put(DEFAULT_OFFLINE, offLineImgUrl.toString());
                    }
                    if (!StringUtils2.isEmpty(noContentImgUrl.toString())) {
                        images.put(DEFAULT_NOCONTENT,
                                noContentImgUrl.toString());
                    }

                    // 按位标记存放对应类别的图片地址
                    for (NoContentInfo nc : new ArrayList<NoContentInfo>(items)) {
                        if ((nc.getFlags() & 4L) == 4L) {
                            images.put(4,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 8L) == 8L) {
                            images.put(8,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 16L) == 16L) {
                            images.put(16,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 32L) == 32L) {
                            images.put(32,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 64L) == 64L) {
                            images.put(64,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 128L) == 128L) {
                            images.put(128,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 256L) == 256L) {
                            images.put(256,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 512L) == 512L) {
                            images.put(512,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 1024L) == 1024L) {
                            images.put(1024,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 2048L) == 2048L) {
                            images.put(2048,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 4096L) == 4096L) {
                            images.put(4096,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 8192L) == 8192L) {
                            images.put(8192,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 16384L) == 16384L) {
                            images.put(16384,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 32768L) == 32768L) {
                            images.put(32768,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 65536L) == 65536L) {
                            images.put(65536,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 131072L) == 131072L) {
                            images.put(131072,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 262144L) == 262144L) {
                            images.put(262144,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 524288L) == 524288L) {
                            images.put(524288,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 1048576L) == 1048576L) {
                            images.put(1048576,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 2097152L) == 2097152L) {
                            images.put(2097152,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 4194304L) == 4194304L) {
                            images.put(4194304,
                                    nc.getUrl());
                        }
                        if ((nc.getFlags() & 8388608L) == 8388608L) {
                            images.put(8388608,
                                    nc.getUrl());
                        }
                    }
                    // Set before the offline-image call below, since getNoContentImgDrawable
                    // returns null while loaded is false.
                    loaded.set(true);
                    
                    // 第一次自动加载离线图
                    getNoContentImgDrawable(DEFAULT_OFFLINE, false);
                }
            }
        }
    }

    private boolean hasImage(int type) {
        // True only after a successful refresh and when the type has a URL; for example type 4 is
        // present only if some item had flag bit 4 set.
        return (loaded.get() && null != images && images.indexOfKey(type) >= 0);
    }

    /**
     * 将下载的Drawable加入到容器
     */
    private Drawable cacheDrawable(Drawable drawable, String key) {
        // Null passes straight through, so callers can hand over a failed fetch result without
        // checking it.
        if (null == drawable) {
            return null;
        }

        // Both cache calls run for every non-null drawable, whether it came from disk or the
        // network.
        DrawableCache.putSmallDrawable(key, drawable);
        DrawableCache.retainSmallDrawable(drawable);

        return drawable;
    }

    // 下载并缓存除指定索引外的所有图片
    private void saveImagesExcept(int type) {
        // Holds the same lock as refresh so the table can't be rebuilt mid-loop. The argument is a
        // position in images, not a type: the entry at that position is skipped, and each other
        // one is loaded from disk or, when missing there and the network is connected, fetched and
        // cached. A drawable found on disk is not put into the memory cache here.
        synchronized (loaded) {
            for (int i = 0; i < images.size(); i++) {
                if (type != i) {
                    String key = String.valueOf(images.valueAt(i).hashCode());
                    Drawable drawable = ImageLoader3.loadDrawable(context,
                            key, true);
                    if (null == drawable) {
                        if (NetworkManager.getInstance(context).isConnected()) {
                            drawable = ImageLoader3.fetchDrawable(context, key,
                                    images.valueAt(i), true);
                            cacheDrawable(drawable, key);
                        }
                    }
                }
            }
        }
    }

    @BySDKLibInvoke
    public Drawable getNoContentImgDrawable(final int type,
            final boolean isClick) {
        Drawable drawable = null;
        // Only the memory and disk lookups can return a drawable now; when both miss, this returns
        // null and the downloaded image is found in the memory cache on a later call.
        if (hasImage(type)) {
            // The key is the URL's hashCode as a decimal string, possibly negative, matching the
            // keys saveImagesExcept and the download task use.
            final String imageKey = String.valueOf(images.get(type).hashCode());
            // 优先从缓存中获取
            drawable = DrawableCache.getSmallDrawable(imageKey);
            if (null == drawable) {
                // 缓存没有的前提之下，查看外存
                drawable = ImageLoader3
                        .loadDrawable(context, imageKey, true);
                if (null == drawable) {
                    // 外存也没有时在后台下载
                    TaskRunner.post(new Runnable() {

                        @Override
                        public void run() {
                            // Network state is checked when the task runs, not when it is posted;
                            // offline, nothing is fetched and no retry is scheduled here.
                            if (NetworkManager.getInstance(context)
                                    .isConnected()) {
                                int excep = 0;
                                synchronized (loaded) {
                                    // The position of type is captured under the lock so
                                    // saveImagesExcept can skip the image fetched here.
                                    excep = images.indexOfKey(type);
                                    Drawable drawable = ImageLoader3.fetchDrawable(
                                            context, imageKey,
                                            images.get(type), true);
                                    cacheDrawable(drawable, imageKey);
                                }
                                // 用户点击时,再下载其余所有图片
                                if (isClick) {
                                    saveImagesExcept(excep);
                                }
                            }
                        }
                    });
                } else {
                    // 将drawable加入到缓存中
                    drawable = cacheDrawable(drawable, imageKey);
                }
            }
        }
        return drawable;
    }
}
