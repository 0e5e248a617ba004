package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.priravan.market.app.MarketApplication;

/**
 * Static door to {@link ImageLoader3} for code that holds no loader: reads of the image store and
 * the loads a view registers for.
 */
public class ImageCache {

    private ImageCache() {
    }

    /**
     * The picture stored under hashcode, or null; see {@link ImageLoader3#loadDrawable}.
     */
    public static Drawable getCached(Context context, String hashcode, boolean screenshot) {
        return ImageLoader3.loadDrawable(context, hashcode, screenshot);
    }

    /**
     * Fetches url and stores it under hashcode; see {@link ImageLoader3#fetchDrawable}.
     */
    public static Drawable load(Context context, String hashcode, String url, boolean screenshot) {
        return ImageLoader3.fetchDrawable(context, hashcode, url, screenshot);
    }

    /**
     * Shows the picture of key in target, loading it when it isn't at hand.
     */
    public static void register(Object key, ImageLoader3.ImageTarget target) {
        ImageLoader3.getInstance(MarketApplication.getInstance()).displayImage(key, target);
    }

    /**
     * Drops a load of key for target that has not started yet.
     */
    public static void unregister(Object key, ImageLoader3.ImageTarget target) {
        if (key != null) {
            ImageLoader3.getInstance(MarketApplication.getInstance()).requestImage(key, target);
        }
    }
}
