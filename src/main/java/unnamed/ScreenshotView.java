package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

/**
 * One screenshot of a gallery: the picture at url, shown from the cache or loaded from the
 * network. A cached copy under cachedUrl is shown at once; when url cannot be had, the picture at
 * fallbackUrl is fetched instead. The thumbnail url is tried first while the picture loads.
 */
public class ScreenshotView extends BaseCardItem<String> implements ImageLoader3.ImageTarget {
    private ImageFrame imageFrame;
    private ImageLoader3 imageLoader;
    private String url;
    private String imageUrl;
    private String fallbackUrl;
    private String cachedUrl;

    public ScreenshotView(MarketBaseActivity activity, String url, String imageUrl, String fallbackUrl,
            String cachedUrl) {
        super(activity, url);
        this.url = url;
        this.imageUrl = imageUrl;
        this.fallbackUrl = fallbackUrl;
        this.cachedUrl = cachedUrl;
        imageLoader = ImageLoader3.getInstance(activity);
        imageFrame = new ImageFrame(activity);
        imageFrame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.MATCH_PARENT));
    }

    public View getRootView() {
        return imageFrame;
    }

    /** The key this view loads and is kept under: its picture's url. */
    public String getKey() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        setData(url);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public void setCachedUrl(String cachedUrl) {
        this.cachedUrl = cachedUrl;
    }

    /** Clears the old picture and starts the load of this view's one. */
    public void startLoading() {
        imageFrame.setImage(null, false);
        imageFrame.showLoading();
        imageLoader.displayImageWithFallback(url, imageUrl, this);
    }

    @Override
    public void setDrawable(Object key, Drawable d) {
        if (key == null || d == null || !(key.equals(url) || key.equals(imageUrl))) {
            return;
        }
        DrawableCache.putDrawable(key, d);
        imageFrame.setImage(d, true);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        String hash = String.valueOf(key.hashCode());
        Drawable d = ImageLoader3.loadDrawable(getActivity(), hash, true);
        if (d == null) {
            d = ImageLoader3.fetchDrawable(getActivity(), hash, (String) key, true);
        }
        if (d == null && key.equals(url) && fallbackUrl != null) {
            d = ImageLoader3.fetchDrawable(getActivity(), String.valueOf(fallbackUrl.hashCode()), fallbackUrl, true);
        }
        return d;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable d = DrawableCache.getDrawable(key);
        if (d == null && key.equals(url) && cachedUrl != null) {
            d = DrawableCache.getDrawable(cachedUrl);
        }
        return d;
    }

    @Override
    public boolean needsLoad(Object key) {
        return key != null && (key.equals(url) || key.equals(imageUrl));
    }
}
