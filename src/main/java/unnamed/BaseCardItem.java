/*
 * Holds the shared state of a card or list row: its host activity, its data, its list position and
 * an optional ListContext. Setting the position through setPosition or updatePosition is what
 * triggers loadData. For BaseModel data, loadData stamps the item with the position and records it
 * as displayed through AdAnalyticsManager. bindIcon chooses between a static IconView and a
 * GifImageView for the same slot. It keeps both the GIF view and the ListContext, so refreshGif
 * and pauseGif can later pause the animation while the list scrolls.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.List;

public abstract class BaseCardItem<Data> {
    protected MarketBaseActivity activity;
    protected ListContext listContext;

    private Data data;
    protected int position;
    /**
     * Copied into the GIF view's pending flag on the next GIF bind; bindIcon clears it on both
     * branches.
     */
    protected boolean gifPending = false;
    private GifImageView gifIcon;
    protected boolean listMode = false;
    /**
     * False until the first updatePosition call; this lets that first call at position 0 load even
     * when loading is delayed.
     */
    private boolean positionSet = false;
    private boolean visible = false;

    public BaseCardItem(MarketBaseActivity activity, Data data, ListContext listContext) {
        this(activity, data, listContext, false);
    }

    public BaseCardItem(MarketBaseActivity activity, Data data) {
        this(activity, data, null);
    }

    /**
     * The ListContext goes through setListContext rather than a direct field write, so a subclass
     * override of that setter also sees it.
     */
    public BaseCardItem(MarketBaseActivity activity, Data data, ListContext listContext, boolean listMode) {
        this.activity = activity;
        this.data = data;
        setListContext(listContext);
        this.listMode = listMode;
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    /** Same as getActivity; the grid sections and holders call it by this name. */
    public MarketBaseActivity getMarketActivity() {
        return activity;
    }

    /** Same as getActivity; the gift and area rows call it by this name. */
    public MarketBaseActivity getHostActivity() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public View inflateLayout(int layoutId) {
        return activity.inflateLayout(layoutId);
    }

    /**
     * get current position of item in list, starting from 0
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        updatePosition(position, true);
    }

    /** Same as setPosition; the list adapters call it by this name. */
    public void setItemPosition(int position) {
        setPosition(position);
    }

    public void updatePosition(int position, boolean loadData) {
        this.position = position;
        if (loadData) {
            // first row always get data
            // list mode will always reload data
            if (!shouldDelayLoad() || listMode || (!positionSet && position == 0) || position > 0) {
                loadData();
            }
        }
        // Marked even when loadData is false, so a later position-0 call under delayed loading
        // will not load.
        positionSet = true;
    }

    protected boolean isVisible() {
        return visible;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 延迟加载数据 <br>
     * 默认false，代表立即加载数据
     */
    protected boolean shouldDelayLoad() {
        return false;
    }

    protected void loadData() {
        // Only BaseModel data is loaded; any other data type makes this a no-op.
        if (getData() instanceof BaseModel) {
            loadItem((BaseModel) getData(), isCompact());
        }
    }

    protected void loadItem(BaseModel item) {
        loadItem(item, isCompact());
    }

    protected boolean isCompactItem(BaseModel item) {
        return isCompact();
    }

    /**
     * Null or not-ready items are skipped. Otherwise the item is tagged with the current position,
     * given the compact flag through setVisible, and reported as displayed; with the default
     * isCompact that flag is false.
     */
    protected void loadItem(BaseModel item, boolean compact) {
        if (item != null && item.isReady()) {
            item.setCode(position);
            item.setVisible(compact);
            AdAnalyticsManager.getInstance().recordDisplayed(item);
        }
    }

    /**
     * @return default false
     */
    protected boolean isCompact() {
        return false;
    }


    public Data getData() {
        return data;
    }

    /** Same as getData; the gift and area rows call it by this name. */
    public Data getItemData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Returns the activity as the Context, or null when there is none.
     */
    public Context getContext() {
        if (activity != null) return activity;
        return null;
    }

    public Drawable loadDrawable(String key) {
        return loadDrawable(key, ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    public Drawable loadDrawable(String url, ImageLoader3.ImageSize imageSize) {
        Drawable drawable = null;
        if (ImageUtils.hasText(url)) {
            // The cache key is the decimal string of the URL's hashCode, so a URL hashing to -42
            // is stored under "-42"; a URL without text yields null.
            String key = String.valueOf(url.hashCode());
            drawable = ImageUtils.loadDrawableWithType(getActivity(), url, url, key, imageSize);
        }
        return drawable;
    }

    public void bindIcon(IconView icon, GifImageView gifImageView, Drawable originDrawable, boolean smooth, String key, ListContext listContext, boolean useNetMode) {
        gifIcon = gifImageView;
        this.listContext = listContext;
        // The GIF path needs all three: a key with text, a movie already in DrawableCache and net
        // mode on. Otherwise the static drawable is shown and the GIF view is hidden.
        if (ImageUtils.hasText(key) && DrawableCache.getMovie(key) != null && useNetMode) {
            gifIcon.pending = gifPending;
            icon.setVisibility(View.INVISIBLE);
            gifIcon.setVisibility(View.VISIBLE);
            gifIcon.loadGif(key);
            gifPending = false;
            // Starts the GIF paused if the list is already scrolling at bind time.
            if (this.listContext != null) {
                gifIcon.setPaused(this.listContext.isScrolling());
            }
        } else {
            gifPending = false;
            gifIcon.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
            icon.setIconDrawable(originDrawable, smooth);
        }


    }

    public void refreshGif() {
        pauseGif(listContext, gifIcon);
    }

    public static void pauseGif(ListContext listContext, GifImageView mGifIcon) {
        // Does nothing unless both objects exist and the GIF view is visible, so hidden GIF slots
        // are left alone.
        if (listContext != null && mGifIcon != null && mGifIcon.getVisibility() == View.VISIBLE) {
            mGifIcon.setPaused(listContext.isScrolling());
            Logger.e(mGifIcon + " mGifIcon setPaused " + listContext.isScrolling());
        }
    }

    public boolean isInVisibleList() {
        // In list mode with a load-more view, the answer is whether the list's first visible
        // position is 0. Otherwise it is whether this item is one of the list's footers, and false
        // without a ListContext.
        if (listMode && getListContext() != null && getListContext().loadMore() != null) {
            return getListContext().loadMore().getFirstVisiblePosition() == 0;
        } else if (getListContext() != null) {
            List<ItemView> footers = getListContext().hasFooter();
            return footers != null && footers.contains(this);
        }
        return false;
    }

    protected void onReset() {
    }

    public ListContext getListContext() {
        return listContext;
    }

    public void setListContext(ListContext listContext) {
        this.listContext = listContext;
    }

    public void setGifIcon(GifImageView gifIcon) {
        this.gifIcon = gifIcon;
    }

    public View createBackgroundView() {
        View backView = new View(getActivity());
        backView.setBackgroundResource(R.drawable.ads_background);
        return backView;
    }
}
