/*
 * A card item for a JsonRecordInfo: an icon sits beside or above three single-line texts, a title,
 * a formatted delta and a formatted total. The static IconView and the animated GifImageView share
 * one position, with the animated one on top. Type 0 puts the icon on the left with the text to
 * its right; type 1 centers the icon at the top with the text below. bindView requests the icon
 * URL from ImageLoader3, plus the record's summary text as a second image key when it has one. The
 * ImageTarget callbacks then pass results through DrawableCache to bindIcon, with imageLoaded and
 * gifPending tracking which image has arrived. Image work is gated by the SettingsManager
 * load-image setting.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class GiftItemView extends BaseCardItem<JsonRecordInfo> implements ItemView, OnClickListener,
        ImageLoader3.ImageTarget {

    private RelativeLayout rootLayout;

    private IconView icon;
    
    private GifImageView gifIcon;

    private TextView titleView;

    private TextView subtitleView;

    private TextView footerView;

    private ImageLoader3 imageLoader;

    private ListAdapterBase host;

    /**
     * Reset by bindView and set when getDefaultDrawable finds a cached drawable; setDrawable uses
     * it to choose the error flag and whether to call loadData.
     */
    private boolean imageLoaded = false;

    /**
     * The root view gets this object as its click listener only when this is true.
     */
    private boolean clickable = false;

    /**
     * host may be null. initViews builds every child view here, so the setters below work right
     * after construction.
     */
    public GiftItemView(MarketBaseActivity activity, JsonRecordInfo item, int type,
            boolean clickable, ListAdapterBase host) {
        super(activity, item, host);
        this.clickable = clickable;
        imageLoader = ImageLoader3.getInstance(this.activity);
        this.host = host;
        if (this.host != null) {
            this.host.setFlagEnabled(true);
        }
        initViews(type);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setDelta(int delta) {
        if (subtitleView != null) {
            // Formats the resource string with the delta as its only argument.
            subtitleView.setText(getHostActivity().getFormattedString(R.string.gift_home_game_delta, new Object[]{delta}));
        }
    }

    public void setTotal(int total) {
        if (footerView != null) {
            footerView.setText(getHostActivity().getFormattedString(R.string.gift_home_game_total, new Object[]{total}));
        }
    }

    /**
     * Gives both icons the same right margin so they stay stacked on the same spot.
     */
    public void setIconMargin(int margin) {
        if (icon != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            lp.rightMargin = margin;
            icon.setLayoutParams(lp);
            
            lp = (RelativeLayout.LayoutParams)gifIcon.getLayoutParams();
            lp.rightMargin = margin;
            gifIcon.setLayoutParams(lp);
        }
    }

    private void initViews(int type) {
        rootLayout = new RelativeLayout(activity);
        if (clickable) {
            rootLayout.setOnClickListener(this);
        }

        // After its first layout, this icon ignores further requestLayout calls, so later changes
        // to the icon do not start a new layout pass.
        icon = new IconView(activity) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        // The ids 822, 820 and 821 anchor the RelativeLayout rules: text RIGHT_OF or BELOW the
        // icon, subtitle BELOW the title, and footer BELOW the subtitle.
        icon.setId(822);
        icon.setDefaultResource(R.drawable.ic_app_default);
        
        gifIcon = new GifImageView(activity) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        gifIcon.setId(R.id.list_gif_icon);

        titleView = new TextView(activity);
        titleView.setId(820);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(getHostActivity().getResColor(R.color.item_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().getDimenPixelSize(
                R.dimen.half_row_list_title_txt_size));

        subtitleView = new TextView(activity);
        subtitleView.setId(821);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(getHostActivity().getResColor(R.color.item_content));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().getDimenPixelSize(
                R.dimen.half_row_list_content_txt_size));

        footerView = new TextView(activity);
        footerView.setSingleLine();
        footerView.setEllipsize(TextUtils.TruncateAt.END);
        footerView.setTextColor(getHostActivity().getResColor(R.color.item_content));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().getDimenPixelSize(
                R.dimen.half_row_list_content_txt_size));

        RelativeLayout textLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayout.addView(titleView, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        // The subtitle and the footer share this top margin.
        int contentTopMargin = lp.topMargin = activity.getDimenPixelOffset(R.dimen.half_row_list_content_top_margin);
        textLayout.addView(subtitleView, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, subtitleView.getId());
        lp.topMargin = contentTopMargin;
        textLayout.addView(footerView, lp);

        int iconSize = getHostActivity().getDimenPixelSize(R.dimen.list_icon_side);
        
        // Keeps the animated image's drawn size equal to the icon side.
        gifIcon.setDisplaySize(iconSize, iconSize);
        
        // Both icons get identical params. The GIF view is added second, so it draws over the
        // static icon, and the text is placed RIGHT_OF the icon id.
        if (type == 0) {
            lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = getHostActivity().dip2px(12);
            lp.rightMargin = getHostActivity().getDimenPixelOffset(R.dimen.half_row_list_center_margin);
            lp.topMargin = getHostActivity().dip2px(10);
            lp.bottomMargin = getHostActivity().dip2px(10);
            rootLayout.addView(icon, lp);
            
            lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = getHostActivity().dip2px(12);
            lp.rightMargin = getHostActivity().getDimenPixelOffset(R.dimen.half_row_list_center_margin);
            lp.topMargin = getHostActivity().dip2px(10);
            lp.bottomMargin = getHostActivity().dip2px(10);
            rootLayout.addView(gifIcon, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            rootLayout.addView(textLayout, lp);
        } else if (type == 1) {
            lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            rootLayout.addView(icon, lp);
            
            lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            rootLayout.addView(gifIcon, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, icon.getId());
            rootLayout.addView(textLayout, lp);
            
            // Centers the three text lines under the centered icon.
            textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Resizes both icons; the GIF view also needs its display size updated to match.
     */
    public void setIconSize(int side) {
        if (icon != null) {
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            lps.width = side;
            lps.height = side;
            icon.setLayoutParams(lps);
        }
        if (gifIcon != null) {
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) gifIcon.getLayoutParams();
            lps.width = side;
            lps.height = side;
            gifIcon.setDisplaySize(side, side);
            gifIcon.setLayoutParams(lps);
        }
    }

    private void applyImage(Drawable d, boolean error) {
        // Hands bindIcon both icon views, the summary key, the host adapter and the current
        // load-image setting.
        bindIcon(icon, gifIcon, d, error, getImageKey(), host, canLoadImages());
    }

    private boolean canLoadImages() {
        return SettingsManager.getInstance(getHostActivity()).isLoadImageEnabled();
    }

    /**
     * The summary text is the key for the animated image; it is null when no record is bound.
     */
    private String getImageKey() {
        return getItemData() != null ? getItemData().getSummary() : null;
    }

    /**
     * Resets imageLoaded, requests both keys and shows the placeholder through applyImage(null,
     * false). gifPending is true while no movie is cached for the key. The static icon is
     * displayed only when there is no key or no cached movie, so a cached GIF skips the icon
     * fetch.
     */
    @Override
    public void bindView() {
        imageLoaded = false;
        imageLoader.requestImage(getItemData().getIconUrl(), this);
        if (ImageUtils.hasText(getImageKey())) {
            imageLoader.requestImage(getImageKey(), this);
        }
        applyImage(null, false);
        
        this.gifPending = DrawableCache.getMovie(getImageKey()) == null;
        if (!ImageUtils.hasText(getImageKey()) || DrawableCache.getMovie(getImageKey()) == null) {
            imageLoader.displayImage(getItemData().getIconUrl(), this);
        }
        if (ImageUtils.hasText(getImageKey())) {
            imageLoader.displayImage(getImageKey(), this);
        }
    }

    @Override
    public void unbindView() {
        // Requests the animated image again by its key when the record has one.
        if (ImageUtils.hasText(getImageKey())) {
            imageLoader.requestImage(getImageKey(), this);
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable drawable = null;
        // With image loading off, no cached drawable is used as the default.
        if (!canLoadImages()) {
            return null;
        }

        drawable = DrawableCache.getDrawable(key);
        if (drawable != null) {
            // A cache hit marks the image as loaded, so setDrawable later applies it without the
            // error flag and does not call loadData.
            imageLoaded = true;
        }

        return drawable;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable = null;
        if (key.equals(getImageKey())) {
            drawable = loadDrawable(getImageKey());
        } else {
            // The icon's local file name is the key's hashCode as a string. It tries the local
            // copy first, then a fetch by URL; keys other than the icon URL and the summary give
            // null.
            String filepath = String.valueOf(key.hashCode());
            if (key.equals(getItemData().getIconUrl())) {
                drawable = ImageLoader3.loadDrawable(activity, filepath, false);
                if (drawable != null) {
                    return drawable;
                }
                drawable = ImageLoader3.fetchDrawable(activity, filepath, getItemData().getIconUrl(), false);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        return canLoadImages();
    }

    @Override
    protected boolean isCompact() {
        // True once the icon drawable or the animated movie is in the cache.
        return DrawableCache.getDrawable(getItemData().getIconUrl()) != null
                || DrawableCache.getMovie(getImageKey()) != null;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // Icon case: the drawable is applied with the error flag when nothing was loaded before,
        // cached under the icon URL, and gifPending is cleared. With no earlier cache hit and the
        // row visible, loadData runs. For example, a fresh bind with an empty cache applies the
        // icon with error=true and then calls loadData.
        if (key.equals(getItemData().getIconUrl())) {
            applyImage(drawable, !imageLoaded);
            DrawableCache.putDrawable(getItemData().getIconUrl(), drawable);
            gifPending = false;
            if (!imageLoaded && isInVisibleList()) {
                loadData();
            }
        } else if (key.equals(getImageKey())) {
            // The summary-key image is applied only once a movie for that key is cached, and
            // loadData runs only after the icon has arrived.
            if(DrawableCache.getMovie(getImageKey()) != null) {
                applyImage(drawable, false);
                if (!gifPending && isInVisibleList()) {
                    loadData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
        }
    }

}
