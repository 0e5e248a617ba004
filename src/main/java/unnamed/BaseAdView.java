package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the forum and recommend row holders: a RecyclerView holder over an inflated row view,
 * bound to one data item. It loads the row's icons by URL; an animated GIF shows in the icon's
 * GifImageView, anything else in the IconView.
 */
public class BaseAdView<Data> extends RecyclerView.ViewHolder implements ImageLoader3.ImageTarget {

    protected MarketBaseActivity activity;

    protected MarketBaseActivity marketActivity;

    private Data data;

    /** Icon URL to the IconView and GifImageView it is shown in. */
    private Map<Object, View[]> iconTargets = new HashMap<Object, View[]>();

    public BaseAdView(View view, MarketBaseActivity activity) {
        this(view, activity, null);
    }

    public BaseAdView(View view, MarketBaseActivity activity, Data data) {
        super(view);
        this.activity = activity;
        this.marketActivity = activity;
        this.data = data;
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    public Data getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (Data) data;
    }

    /**
     * Binds the row to an item; subclasses fill their views after calling this.
     */
    @SuppressWarnings("unchecked")
    public void bind(Object data) {
        // Stored directly: holders whose setData binds would otherwise call back into bind.
        this.data = (Data) data;
    }

    /**
     * Called when the row is shown; subclasses load what they show then.
     */
    public void bindView() {
    }

    /**
     * Loads the row's images; subclasses add their own icons.
     */
    public void loadImages() {
    }

    protected void loadIcon(IconView icon, GifImageView gifView, String url) {
        if (icon == null || StringUtils2.isEmpty(url)) {
            return;
        }
        // An icon shown before for another URL no longer takes that URL's image.
        for (Map.Entry<Object, View[]> entry : iconTargets.entrySet()) {
            if (entry.getValue()[0] == icon) {
                iconTargets.remove(entry.getKey());
                break;
            }
        }
        iconTargets.put(url, new View[] {icon, gifView});
        ImageLoader3.getInstance(activity).displayImage(url, this);
    }

    /**
     * The IconView and GifImageView that the image of key is shown in, or null.
     */
    protected View[] getIconTarget(Object key) {
        return iconTargets.get(key);
    }

    protected void loadIconWithDefault(IconView icon, GifImageView gifView, String url, int defaultRes,
            boolean smooth) {
        if (icon == null) {
            return;
        }
        icon.setDefaultResource(defaultRes);
        loadIcon(icon, gifView, url);
    }

    /**
     * Shows an icon: the cached GIF for key in gifImageView when there is one and network images
     * are on, otherwise the drawable in icon.
     */
    public static void bindIcon(IconView icon, GifImageView gifImageView, Drawable drawable, boolean smooth,
            String key, ListContext listContext, boolean useNetMode) {
        if (gifImageView != null && !StringUtils2.isEmpty(key) && DrawableCache.getMovie(key) != null
                && useNetMode) {
            icon.setVisibility(View.INVISIBLE);
            gifImageView.setVisibility(View.VISIBLE);
            gifImageView.loadGif(key);
            if (listContext != null) {
                gifImageView.setPaused(listContext.isScrolling());
            }
        } else {
            if (gifImageView != null) {
                gifImageView.setVisibility(View.INVISIBLE);
            }
            icon.setVisibility(View.VISIBLE);
            icon.setIconDrawable(drawable, smooth);
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        return iconTargets.containsKey(key) ? DrawableCache.getDrawable(key) : null;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        String url = (String) key;
        String hash = String.valueOf(url.hashCode());
        Drawable drawable = ImageLoader3.loadDrawable(activity, hash, false);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawable(activity, hash, url, false);
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        return iconTargets.containsKey(key);
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        View[] target = iconTargets.get(key);
        if (target == null || drawable == null) {
            return;
        }
        DrawableCache.putDrawable(key, drawable);
        bindIcon((IconView) target[0], (GifImageView) target[1], drawable, true, (String) key, null, true);
    }
}
