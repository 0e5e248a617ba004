/*
 * Shows a list or grid icon cell: a static icon, a GIF view stacked on top of it, a decor overlay
 * and a centred title, with images supplied through ImageLoader3 callbacks. bindView resets the
 * cell, stores the current primary and fallback keys, and asks the loader for the primary key and
 * the image URL. Results come back through getDefaultDrawable and setDrawable, which route each
 * drawable by key. A primary-key drawable goes to the icon and fades in at most once per key. A
 * fallback drawable is held in pendingFallbackDrawable until the primary one has arrived, then
 * shown as the decor. The root layout drops requestLayout while layoutSuppressed is set, and the
 * title and decor setters wrap their changes in that flag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public abstract class AbstractIconItemHolder<Data> extends BaseCardItem<Data>
        implements ItemView, ImageLoader3.ImageTarget {

    protected IconView iconView;

    protected GifImageView gifView;

    private ImageLoader3 imageLoader;

    /**
     * Key stored by the last bindView. The next bindView and unbindView pass this stored value to
     * requestImage before it is replaced, even if getPrimaryKey() has changed since.
     */
    private Object primaryKey;

    private Object fallbackKey;

    protected View rootLayout;
    /**
     * Becomes true when the primary-key drawable arrives after a bind. It decides whether a
     * fallback drawable is shown at once or parked in pendingFallbackDrawable.
     */
    private boolean drawableReady;
    private Drawable pendingFallbackDrawable;

    protected TextView titleView;

    private ListContext listContext;

    protected boolean layoutSuppressed = false;

    /** 为true时始终允许requestLayout **/
    boolean forceLayout = false;

    /**
     * Set when getDefaultDrawable finds a cached drawable. The next primary-key setDrawable then
     * shows the image without a fade and clears this flag.
     */
    private boolean hasLoadedDrawable;
    /**
     * Set in bindView when a movie for the image URL is already cached. The first image-URL
     * callback then skips loadData and clears the flag.
     */
    private boolean hasPendingFallback;
    /**
     * Compared with getPrimaryKey() by reference (==), not equals, to detect a repeated fade-in
     * for the same key.
     */
    private Object lastFadeKey;

    public AbstractIconItemHolder(MarketBaseActivity activity, Data data,
                                  ListContext listContext) {
        super(activity, data, listContext);
        imageLoader = ImageLoader3.getInstance(activity);
        this.listContext = listContext;

        if (listContext != null) listContext.setFlagEnabled(true);

        // Runs inside the super constructor chain, so a subclass override of createContentLayout,
        // createExtraView or getIconSize runs before the subclass's own field initialisers.
        initViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void fadeInDrawable(Drawable drawable, boolean is_animation) {
        // 图片来源有可能不止一个，有可能有多次loaded的回调
        // 这时候其实我们只希望fadein一次
        if(is_animation){
            // With animation requested, a second call for the same key returns early and does not
            // bind at all. Example: two loaded callbacks for key K. The first fades and records K;
            // the second is dropped. Calls without animation always reach bindIcon.
            if(lastFadeKey == getPrimaryKey()){
                is_animation = false;
            }else{
                is_animation = true;
            }
            if(!is_animation){
                Logger.log("ignore repeat fadein. Key:" + getPrimaryKey());
                return;
            }else{
                lastFadeKey = getPrimaryKey();
            }
        }
        bindIcon(iconView, gifView, drawable, is_animation, getImageUrl(),
                listContext, isImageLoadEnabled());
    }

    /**
     * If a movie is cached for the image URL, the GIF view replaces the icon and is paused while
     * the list scrolls; otherwise the icon is shown. INVISIBLE rather than GONE keeps both views'
     * space, so the title below the icon does not move.
     */
    public void showMovieOrImage(Drawable drawable, boolean is_animation) {
        if (ImageUtils.hasText(getImageUrl())
                && DrawableCache.getMovie(getImageUrl()) != null) {
            iconView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            Logger.e("----setMovieByteDrawable---"
                + gifView.applyMovie(getImageUrl()) + "---" + titleView.getText());
            if (listContext != null) {
                gifView.setPaused(listContext.isScrolling());
            }
        } else {
            iconView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
        }

    }

    public void showDecorDrawable(Drawable decor) {
        // Any requestLayout triggered by the decor change is dropped by the root's override. The
        // flag is then set back to false.
        layoutSuppressed = true;
        iconView.setDecorDrawable(decor);
        layoutSuppressed = false;
    }

    /**
     * Unlike the size and colour setters, this leaves layoutSuppressed alone, so a text change
     * still requests layout.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);

    }

    public void setTitleSize(int unit, float size) {
        layoutSuppressed = true;
        titleView.setTextSize(unit, size);
        layoutSuppressed = false;
    }

    public void setTitleColor(int color) {
        layoutSuppressed = true;
        titleView.setTextColor(color);
        layoutSuppressed = false;
    }

    /** As setTitleColor(int), with colors for the title's states. */
    public void setTitleColor(android.content.res.ColorStateList colors) {
        layoutSuppressed = true;
        titleView.setTextColor(colors);
        layoutSuppressed = false;
    }

    protected int getTitleWidth() {
        // Uses the same dimension as getIconSize, so by default the title is exactly as wide as
        // the icon.
        return getResources().getDimensionPixelSize(R.dimen.list_icon_side);
    }

    @SuppressLint("NewApi")
    protected void initViews() {
        RelativeLayout rl = new RelativeLayout(getActivity()) {
            @Override
            public void requestLayout() {
                // layoutSuppressed期间忽略requestLayout，forceLayout时除外
                if (forceLayout || !layoutSuppressed) {
                    super.requestLayout();
                }
            }
        };
        View container = createContentLayout();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addView(container, lp);

        // The BELOW rule needs the container to have an id. The default createContentLayout
        // assigns one.
        View extra = createExtraView();
        if (extra != null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.detail_also_download_item_icon_padding_top);

            lp.addRule(RelativeLayout.BELOW, container.getId());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addView(extra, lp);

        }
        this.rootLayout = rl;

    }

    protected View createContentLayout() {
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setId(16);
        rl.setBackgroundDrawable(getActivity().obtainDrawable(R.drawable.icon_item_selector));
        // Children duplicate the container's pressed and selected state, so the selector
        // background and the icon change state together. The icon and GIF are not clickable, so
        // touches reach the parent.
        rl.setDuplicateParentStateEnabled(true);
        iconView = new IconView(getActivity());
        iconView.setId(R.id.maybelike_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        iconView.setFocusable(false);
        iconView.setFocusableInTouchMode(false);
        iconView.setClickable(false);
        iconView.setDuplicateParentStateEnabled(true);

        // The icon and GIF view share the same size, centring and margins, so the GIF sits exactly
        // over the icon.
        int iconSize = getIconSize();
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = getResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_top);
        lp.bottomMargin = getResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_bottom);
        rl.addView(iconView, lp);

        // GIF图片展示
        gifView = new GifImageView(getActivity());
        gifView.setId(R.id.maybelike_icon_gif);
        gifView.setFocusable(false);
        gifView.setFocusableInTouchMode(false);
        gifView.setClickable(false);
        gifView.setDuplicateParentStateEnabled(true);
        gifView.setSize(iconSize, iconSize);
        LayoutParams gifLp = new LayoutParams(iconSize, iconSize);
        gifLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gifLp.topMargin = getResources().getDimensionPixelSize(
            R.dimen.detail_also_download_item_icon_padding_top);
        gifLp.bottomMargin = getResources().getDimensionPixelSize(
            R.dimen.detail_also_download_item_icon_padding_bottom);

        rl.addView(gifView, gifLp);

        View backgroundView = createBackgroundView();
        // Shares the gifLp instance with the GIF view, so a change to one changes both. It is
        // added later, so it draws above the GIF.
        rl.addView(backgroundView, gifLp);

        titleView = new TextView(getActivity());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setHorizontalFadingEdgeEnabled(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionSize(R.dimen.general_rule_f_2));
        titleView.setTextColor(getActivity().getColorValue(R.color.general_rule_c_5));
        titleView.setId(R.id.maybelike_text);
        titleView.setGravity(Gravity.CENTER);
        // The title is anchored below iconView, not the GIF view. Its position therefore comes
        // from the icon's bottom margin.
        lp = new LayoutParams(getTitleWidth(), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, iconView.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        rl.addView(titleView, lp);
        getResources().getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_top);
        return rl;
    }



    protected View createExtraView() {
        return null;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        // Returns nothing when image loading is off. A cache hit for any key, including the image
        // URL, sets hasLoadedDrawable.
        if (!isImageLoadEnabled())
            return null;
        Drawable d = DrawableCache.getDrawable(key);
        if (d != null && !hasLoadedDrawable) hasLoadedDrawable = true;
        return d;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // For other keys the file name is the decimal hashCode of the key; for example "abc" gives
        // "96354". The local copy is tried first, then a fetch. The cast means these keys must be
        // Strings.
        if (key.equals(getImageUrl()))
            return loadDrawable(getImageUrl());
        else {
            String url_md5 = String.valueOf(key.hashCode());
            Drawable d =
                    ImageLoader3.loadDrawable(getActivity(), url_md5, false);
            if (d == null) {
                d =
                        ImageLoader3.fetchDrawable(getActivity(), url_md5,
                                (String) key, false);
            }
            return d;
        }
    }

    /**
     * Loads only for the primary key or the image URL, and only when shouldLoadImages allows it.
     * The fallback key and every other key return false. The key must be non-null because equals
     * is called on it.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(getPrimaryKey()) || key.equals(getImageUrl()))
            return shouldLoadImages();
        else if (key.equals(getFallbackKey())) return false;

        return false;
    }

    @Override
    protected boolean isCompact() {
        // True when the primary-key drawable or the image-URL movie is already cached.
        return DrawableCache.getDrawable(getPrimaryKey()) != null || DrawableCache.getMovie(getImageUrl()) != null;
    }

    @Override
    public void setDrawable(Object key, Drawable d) {
        // The primary key is checked first, so if the fallback key equals it, the fallback branch
        // never runs.
        if (key.equals(getPrimaryKey())) {
            DrawableCache.putDrawable(key, d);
            DrawableCache.retainDrawable(d);
            //只有在没有从本地缓存的时候才能fade
            if (hasLoadedDrawable) {
                fadeInDrawable(d, false);
                hasLoadedDrawable = false;
            } else {
                fadeInDrawable(d, true);
                if(isInVisibleList()){    
                  loadData();
                }
            }
            drawableReady = true;
            // Flushes a fallback that arrived before the primary drawable, so the decor never
            // appears ahead of the icon.
            if (pendingFallbackDrawable != null) {
                showDecorDrawable(pendingFallbackDrawable);
                pendingFallbackDrawable = null;
            }
            gifPending = false;
        } else if (key.equals(getFallbackKey())) {
            DrawableCache.putDrawable(key, d);
            DrawableCache.retainDrawable(d);
            if (!drawableReady) {
                pendingFallbackDrawable = d;
            } else {
                showDecorDrawable(d);
            }
        } else if (key.equals(getImageUrl())
                && DrawableCache.getMovie(getImageUrl()) != null) {
            fadeInDrawable(d, false);
            if (!hasPendingFallback && isInVisibleList()) {
                loadData();
            }
            hasPendingFallback = false;

        }
    }

    @Override
    public void bindView() {
        // These calls use the keys from the previous bind, because primaryKey and fallbackKey are
        // only reassigned below.
        imageLoader.requestImage(primaryKey, this);
        imageLoader.requestImage(fallbackKey, this);
        if (ImageUtils.hasText(getImageUrl())) {
            imageLoader.requestImage(getImageUrl(), this);
        }

        // Clears the icon and decor before new images arrive, so a recycled cell does not show the
        // previous item's picture.
        fadeInDrawable(null, false);
        showDecorDrawable(null);
        drawableReady = false;
        pendingFallbackDrawable = null;
        hasLoadedDrawable = false;

        primaryKey = getPrimaryKey();
        // Example: an image URL whose movie is already cached gives gifPending false and
        // hasPendingFallback true. The primary key is then not displayed; only the image URL is.
        gifPending = DrawableCache.getMovie(getImageUrl()) == null;
        hasPendingFallback = ! gifPending;
        if(!ImageUtils.hasText(getImageUrl()) ||
           DrawableCache.getMovie(getImageUrl()) == null ){
          imageLoader.displayImage(primaryKey, this);
        }
        
        // The fallback key is stored here, but displayImage is not called for it in this method.
        fallbackKey = getFallbackKey();
        
        if (ImageUtils.hasText(getImageUrl())) {
            Logger.e("loadIMg:"+getImageUrl());
            imageLoader.displayImage(getImageUrl(), this);
        }
    }

    @Override
    public void unbindView() {
        // Drops readiness and any parked fallback, then calls requestImage with the keys stored at
        // bind time.
        drawableReady = false;
        pendingFallbackDrawable = null;
        imageLoader.requestImage(primaryKey, this);
        imageLoader.requestImage(fallbackKey, this);
        if (ImageUtils.hasText(getImageUrl())) {
            imageLoader.requestImage(getImageUrl(), this);
        }
    }

    protected abstract Object getPrimaryKey();

    protected abstract Object getFallbackKey();

    public abstract String getImageUrl();

    /**
     * 是否加载图片.
     */
    public boolean shouldLoadImages() {
        return isImageLoadEnabled();
    }

    /**
     * Image loading follows the image-loading switch of the settings.
     */
    public boolean isImageLoadEnabled() {
        return SettingsManager.getInstance(getActivity()).isImageLoadingOn();
    }
    
    /**
     * Side length used for both the icon and the GIF view.
     */
    public int getIconSize(){
        return  getResources().getDimensionPixelSize(R.dimen.list_icon_side);
    }
}
