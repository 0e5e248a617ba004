/*
 * Shows one carousel entry whose picture is either a static image or an animated movie cached for
 * the entry's subtitle URL. bindView cancels earlier requests and shows the placeholder. It asks
 * for the static image under getLoadKey, with getImageKey as fallback, only when no movie is
 * cached, and it always requests the URL. Both results return through setDrawable, which caches
 * and shows the static image, or switches to the gif view once a movie is cached. The flags
 * imageApplied, gifPending and loadPending, set in bindView, decide whether the selected carousel
 * position gets loadData.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

public class AppIconItem extends ImageEntryItem<AppSearchInfo> {

    private GifImageView gifView;

    private FrameLayout container;

    private CarouselAdapter carouselAdapter;

    /**
     * Width-to-height ratio for the gif view; 0 means not yet computed, so initFrame fetches it
     * from the frame type.
     */
    private float iconScale;

    public AppIconItem(MarketBaseActivity activity, AppSearchInfo item, CarouselAdapter adapter, int position) {
        super(activity, item, position);
        this.carouselAdapter = adapter;
    }

    private String getIconUrl() {
        return getData() != null ? getData().getSubtitle() : null;
    }

    @Override
    public View getRootView() {
        return container;
    }

    @Override
    public void bindView() {
        // Drops requests made under the previous load key and URL before loadingKey is replaced
        // below.
        imageLoader.cancel(loadingKey, this);
        if (ImageUtils.hasText(getIconUrl())) {
            imageLoader.cancel(getIconUrl(), this);
        }
        Drawable defaultDrawable = getPlaceholderDrawable();
        if (defaultDrawable == null) {
            setIcon((Drawable) null, false);
        } else {
            setIcon(defaultDrawable, false);
        }
        imageApplied = false;
        loadingKey = getLoadKey();
        // True when no movie is cached yet; setIcon hands it to the gif view once and then clears
        // it.
        gifPending = (DrawableCache.getMovie(getIconUrl()) == null);
        // The static image is only needed when no cached animation exists
        if (!ImageUtils.hasText(getIconUrl()) || DrawableCache.getMovie(getIconUrl()) == null) {
            imageLoader.displayImageWithFallback(loadingKey, getImageKey(), this);
        }
        // loadPending records that the movie was already cached at bind time, so setDrawable skips
        // loadData for the URL result.
        if (ImageUtils.hasText(getIconUrl())) {
            loadPending = DrawableCache.getMovie(getIconUrl()) != null;
        }
        imageLoader.displayImage(getIconUrl(), this);
    }

    @Override
    public void unbindView() {
        imageLoader.cancel(loadingKey, this);
        if (ImageUtils.hasText(getIconUrl())) {
            imageLoader.cancel(getIconUrl(), this);
        }
    }

    @Override
    public boolean needsLoad(Object loadData) {
        // Only the two keys this item issued are accepted; loadData must not be null because
        // equals is called on it.
        if (!loadData.equals(loadingKey) && !loadData.equals(getIconUrl())) {
            return false;
        }
        return isLoadable();
    }

    @Override
    public void setDrawable(Object loadData, Drawable d) {
        if (loadData.equals(getLoadKey())) {
            DrawableCache.putSmallDrawable(loadData, d);
            DrawableCache.retainSmallDrawable(d);
            // populate is true only for the first static image after a bind, and only that first
            // arrival calls loadData when this carousel position is selected.
            setIcon(d, !imageApplied);
            if (!imageApplied) {
                if (carouselAdapter.isPositionSelected(getPosition())) {
                    loadData();
                }
            }
            imageApplied = true;
            gifPending = false;
        } else if (loadData.equals(getIconUrl())) {
            // A URL result counts only once a movie is cached; setIcon then shows the gif view and
            // ignores the null icon.
            if (DrawableCache.getMovie(getIconUrl()) != null) {
                setIcon((Drawable) null, false);
                if (!this.loadPending && carouselAdapter.isPositionSelected(getPosition())) {
                    loadData();
                }
                this.loadPending = false;
            }
        }
    }

    @Override
    protected boolean isCompact() {
        // True when any of the three cache entries exists; false only when the load key, image key
        // and URL all miss.
        return !(DrawableCache.getSmallDrawable(getLoadKey()) == null && DrawableCache.getSmallDrawable(getImageKey()) == null && DrawableCache.getMovie(getIconUrl()) == null);
    }

    @Override
    protected void initFrame() {
        container = new FrameLayout(getContext());
        imageFrame = new ImageFrame(getContext(), 0);
        container.addView(imageFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        gifView = new GifImageView(getContext());
        if (iconScale == 0.0f) {
            iconScale = AdBannerController.getAspectRatio(frameType);
        }
        GifImageView gifImageView = gifView;
        AppStateManager.getInstance();
        int i = AppStateManager.screenWidth;
        AppStateManager.getInstance();
        // The gif view spans the screen width and is width / iconScale high, e.g. 1080 px with
        // ratio 2.0 gives 540 px.
        gifImageView.setSize(i, (int) (((float) AppStateManager.screenWidth) / iconScale));
        container.addView(gifView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setIcon(Drawable icon, boolean populared) {
        // Without a URL or a cached animation, show the static frame and hide the gif view.
        if (!ImageUtils.hasText(getIconUrl()) || DrawableCache.getMovie(getIconUrl()) == null) {
            imageFrame.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
            imageFrame.setImage(icon, populared);
            return;
        }
        // In this branch the icon argument is unused; the pending flag is passed on once and then
        // cleared.
        gifView.pending = gifPending;
        imageFrame.setVisibility(View.INVISIBLE);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovie(DrawableCache.getMovie(getIconUrl()));
        gifPending = false;
    }

    @Override
    public Drawable getDefaultDrawable(Object loadKey) {
        return super.getDefaultDrawable(loadKey);
    }

    @Override
    public Drawable getErrorDrawable(Object loadKey) {
        // A failed URL load falls back to loadDrawable for that URL with this item's load type.
        return loadKey.equals(getIconUrl()) ? loadDrawable(getIconUrl(), getLoadType()) : super.getErrorDrawable(loadKey);
    }

    @Override
    protected Object getLoadKey() {
        return getData().getPinyinName();
    }

    @Override
    protected Object getImageKey() {
        return getData().getSummary();
    }
}
