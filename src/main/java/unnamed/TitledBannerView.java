package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * Banner row with a title above its picture. The other banner rows (FeatureRowView,
 * CoverBannerView, CollectionBannerView, ChartBannerView) extend it: each binds its entry's title
 * and loads its entry's picture through ImageLoader3.
 */
public class TitledBannerView<T> extends BaseCardItem<T> implements ItemView, ImageLoader3.ImageTarget {
    protected LinearLayout rootLayout;
    protected TextView titleView;
    protected ImageFrame imageFrame;
    protected AbsListView listView;
    private ImageLoader3 imageLoader;
    private String imageKey;

    public TitledBannerView(MarketBaseActivity activity, T info, ListAdapterBase adapter, boolean listMode) {
        super(activity, info, adapter, listMode);
        imageLoader = ImageLoader3.getInstance(activity);
        initViews();
        bindView();
    }

    private void initViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getDimensionInt(R.dimen.banner_single_padding);
        rootLayout.setPadding(padding, 0, padding, 0);
        titleView = new TextView(activity);
        titleView.setSingleLine();
        titleView.setTextColor(activity.getResColor(R.color.general_rule_c_5));
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageFrame = new ImageFrame(activity);
        rootLayout.addView(imageFrame, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundResource(R.drawable.bg_list_item);
    }

    /** Rebinds a recycled view to another entry. */
    public void bind(T info) {
        setData(info);
        bindView();
    }

    /** The constructor and bind() have already asked for the row's picture. */
    public void loadImages() {
    }

    /** The entry's title: a launch item's title; other entries hold none. */
    protected String getBannerTitle() {
        return getData() instanceof LaunchItemInfo ? ((LaunchItemInfo) getData()).getTitle() : null;
    }

    /** The address of the entry's picture; an entry that names none gives null. */
    protected String getBannerImageUrl() {
        return null;
    }

    /** Gives the previous picture back to the loader, shows the title and asks for the picture. */
    @Override
    public void bindView() {
        imageLoader.requestImage(imageKey, this);
        titleView.setText(getBannerTitle());
        imageFrame.setIconDrawable(null, false);
        imageKey = getBannerImageUrl();
        if (ImageUtils.hasText(imageKey)) {
            imageLoader.displayImage(imageKey, this);
        }
    }

    @Override
    public void unbindView() {
        imageLoader.requestImage(imageKey, this);
    }

    @Override
    public boolean needsLoad(Object key) {
        return key != null && key.equals(imageKey);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        return DrawableCache.getSmallDrawable(key);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // As the app rows load theirs: stored under the key's hashCode, else fetched.
        String cacheKey = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(), cacheKey, false,
                ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawableCached(getActivity(), cacheKey, (String) key, false,
                    ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        }
        return drawable;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key != null && key.equals(imageKey)) {
            DrawableCache.putSmallDrawable(key, drawable);
            imageFrame.setIconDrawable(drawable, true);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }
}
