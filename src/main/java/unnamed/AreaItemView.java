/*
 * Shows one area entry as a card row, with an image frame on the left and a title on the right. It
 * is also the ImageLoader3 target for that image. bindView picks the item's image address as
 * loadKey and asks the loader for it, with the default image address as fallback. needsLoad
 * approves only that key, and only while the image-loading setting (and the filter, if one was
 * given) allows it. setDrawable caches and shows a result only when its key still matches the
 * item's current image address. The loading flag is shared between getDefaultDrawable, setDrawable
 * and bindView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

public class AreaItemView extends BaseCardItem<AreaItemInfo> implements ItemView,
        ImageLoader3.ImageTarget {

    private LinearLayout rootLayout;

    private ImageFrame imageFrame;

    private TextView titleView;

    private ImageLoader3 imageLoader;

    /**
     * Key of the image requested by the latest bindView; needsLoad answers true only for this key.
     */
    private Object loadKey;

    /**
     * Set when getDefaultDrawable finds a cached small drawable; cleared by bindView and by
     * setDrawable for the current key.
     */
    private boolean loading;
    /**
     * May be null; then the image-loading setting alone decides isLoadAllowed.
     */
    private ListAdapterBase filter;

    public AreaItemView(MarketBaseActivity activity, ListAdapterBase filter, AreaItemInfo appSet) {
        super(activity, appSet);
        imageLoader = ImageLoader3.getInstance(activity);
        this.filter = filter;
        initViews();
    }

    /**
     * Builds a view with no filter, so image loading depends only on the settings switch.
     */
    public AreaItemView(MarketBaseActivity activity, AreaItemInfo appSet) {
        this(activity, null, appSet);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Runs from the constructor, so titleView and imageFrame exist before setTitle or any image
     * callback uses them.
     */
    private void initViews() {
        rootLayout = new LinearLayout(getMarketActivity());
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setBackgroundDrawable(getMarketActivity().getDrawable(R.drawable.bg_banner_color));

        int LayoutWidth = getMarketActivity().dpToPx(154);
        int LayoutHeight = getMarketActivity().dpToPx(86);
        int LayoutMargin = getMarketActivity().dpToPx(12);

        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LayoutWidth,
                LayoutHeight);
        // The image gets a 12 dp margin on all four sides, in a 154 by 86 dp box.
        imageLp.leftMargin = imageLp.topMargin = imageLp.bottomMargin = imageLp.rightMargin = LayoutMargin;
        imageLp.gravity = Gravity.CENTER_VERTICAL;
        imageFrame = new ImageFrame(getMarketActivity());
        rootLayout.addView(imageFrame, imageLp);

        LayoutMargin = getMarketActivity().dpToPx(12);

        imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // No left margin for the title, because the image's right margin already separates the
        // two.
        imageLp.topMargin = imageLp.bottomMargin = imageLp.rightMargin = LayoutMargin;
        imageLp.gravity = Gravity.CENTER_VERTICAL;
        titleView = new TextView(getMarketActivity());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMarketActivity().getDimension(R.dimen.list_item_title_text_size));
        titleView.setTextColor(getMarketActivity().getColor(R.color.general_rule_c_5));
        // Ellipsizing is applied only on API level 14 and above; older devices show the title
        // untruncated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        titleView.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(titleView, imageLp);

    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable = null;
        // The key must be a non-null String image address: its hashCode, as a decimal string, is
        // the cache key, and the key itself is cast to String for the fetch.
        String cacheKey = String.valueOf(key.hashCode());
        drawable = ImageLoader3.loadDrawable(getMarketActivity(), cacheKey, false);
        if (drawable == null) {
            // Fetches only on a cache miss, under the same hash-based cache key.
            drawable = ImageLoader3.fetchDrawable(getMarketActivity(), cacheKey, (String) key, false);
        }
        return drawable;
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * The item's image address is this view's image key, used by setDrawable and isCompact.
     */
    public Object getCurrentKey() {
        return getItemData().getImageUrl();
    }

    public void showDrawable(Drawable d) {
        if (imageFrame != null) {
            imageFrame.setForegroundDrawable(d);
        }
    }

    public void refresh() {
        showDrawable(getItemData().getCachedDrawable());
        bindView();
    }

    @Override
    public void bindView() {
        // Passes the previous key, which is null on the first bind, to requestImage before the new
        // key is chosen.
        imageLoader.requestImage(loadKey, this);
        // Clears the frame and the loading flag so a reused view shows nothing of its previous
        // item until the new image arrives.
        showDrawable(null);
        loading = false;
        loadKey = getCurrentKey();
        // Requests the current image with the item's default image address as fallback, passing
        // this view as the target.
        imageLoader.displayImageWithFallback(loadKey, getItemData().getDefaultImageUrl(), this);
    }

    @Override
    public void unbindView() {
        imageLoader.requestImage(loadKey, this);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        // Returns the small cached drawable for the key, or null; a hit marks the view as loading.
        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (drawable != null && !loading) {
            loading = true;
        }
        return drawable;
    }

    @Override
    protected boolean isCompact() {
        // True when either the item's image or its default image already has a small cached
        // drawable.
        return DrawableCache.getSmallDrawable(getCurrentKey()) != null
                || DrawableCache.getSmallDrawable(getItemData().getDefaultImageUrl()) != null;
    }

    @Override
    public void setDrawable(Object key, Drawable d) {
        // Ignores results for any other key, such as a late image for an item this view no longer
        // shows; a matching drawable is cached, retained and shown.
        if (key.equals(getCurrentKey())) {
            DrawableCache.putSmallDrawable(key, d);
            DrawableCache.retainSmallDrawable(d);
            if (loading) {
                showDrawable(d);
                loading = false;
            } else {
                showDrawable(d);
            }
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        boolean shouldLoad = false;
        // Only the key from the latest bindView may load; for that key, the setting and the filter
        // decide.
        if (key.equals(loadKey)) {
            shouldLoad = shouldLoad();
        }
        return shouldLoad;
    }

    /**
     * This reports the image-loading switch from SettingsManager, not network connectivity.
     */
    public boolean isNetworkAvailable() {
        SettingsManager manager = SettingsManager.getInstance(getMarketActivity());
        return manager.isImageLoadingOn();
    }

    public boolean shouldLoad() {
        return isLoadAllowed();
    }

    /**
     * With a filter, both the image-loading setting and filter.canLoadImages() must be true;
     * without a filter, the setting alone decides.
     */
    public boolean isLoadAllowed() {
        boolean status = true;
        if (filter != null) {
            status = isNetworkAvailable() && filter.canLoadImages();
        } else {
            status = isNetworkAvailable();
        }

        return status;
    }
}
