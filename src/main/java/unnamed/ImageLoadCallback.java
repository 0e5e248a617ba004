package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A view that {@link ImageLoader3#displayImage(Object, ImageLoadCallback)} loads an image into:
 * the same four steps as {@link ImageLoader3.ImageTarget} under other names.
 */
public interface ImageLoadCallback {

    /** The image already in memory, shown at once; null to load it. */
    Drawable getCachedDrawable(Object key);

    /** Loads the image; runs on a loader thread. */
    Drawable obtainDrawable(Object key);

    boolean shouldLoad(Object key);

    void onImageLoaded(Object key, Drawable drawable);
}
