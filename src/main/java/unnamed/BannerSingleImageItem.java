/*
 * Shows a banner with an app row and a comment count laid over the banner image, built on
 * BannerTitleHolder. initViews hides the inherited title row and builds the app icon row,
 * description and comment row, and the constructor and bindStatus fill their text from StatusInfo.
 * The app icon is a static image or an animated GIF: bindView requests the icon by cache key with
 * the icon URL as fallback, plus the GIF URL when it has text, and setIconDrawable shows the GIF
 * only when its movie is cached. The image loader callbacks handle the icon keys here and pass the
 * banner, logo and image URL keys to BannerTitleHolder.
 */
package unnamed;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class BannerSingleImageItem extends BannerTitleHolder {
    private TextView appNameText;
    private TextView descriptionText;
    private TextView commentCountText;
    private LinearLayout iconRow;
    private IconView appIcon;
    private GifImageView gifIcon;
    /**
     * True when the GIF movie was not cached at bind time; setIconDrawable uses it to fade the GIF
     * in only when it arrives later.
     */
    private boolean movieMissing = false;
    /**
     * Set by getDefaultDrawable when a cached icon was served at once, so the next icon in
     * setDrawable is shown without animation and without loadData.
     */
    private boolean pendingIconRedraw;
    /**
     * Holds the icon cache key captured at the last bind; bindView and unbindView use it before it
     * is replaced, so on the first bind it is null.
     */
    private Object imageKey;

    public BannerSingleImageItem(MarketBaseActivity activity, AbsListView listView,
                                 StatusInfo info, boolean isExcellent, boolean isFine, ListContext ui) {
        super(activity, listView, info, isExcellent, isFine, ui);
        // The text views are created in buildLayout, reached through initViews, so they must exist
        // before these calls; bindStatus below fills the same four fields.
        if((info) != null) {
            appNameText.setText(info.getAppName());
            descriptionText.setText(info.getAppInfo().getBriefDesc());
            commentCountText.setText(info.getAppInfo().getCommentText());
            titleView.setText(info.getTitle());
        }

    }

    public void bindStatus(StatusInfo info) {
        super.bindStatus(info);
        if((info) != null) {
            appNameText.setText(info.getAppName());
            descriptionText.setText(info.getAppInfo().getBriefDesc());
            commentCountText.setText(info.getAppInfo().getCommentText());
            titleView.setText(info.getTitle());
        }

    }

    @Override
    public void initViews(MarketBaseActivity activity) {
        super.initViews(activity);
        // The inherited title row is hidden; the title text still goes to titleView.
        titleRow.setVisibility(View.GONE);
        rootLayout.setOnClickListener(this);
        buildLayout(activity);
    }

    @Override
    public void onClick(View view) {
        // Only banner type 33 responds: it records the stat id and the ad click, marks the action
        // target clicked, then launches the target with its type and parameter. Taps on other
        // banner types do nothing.
        if(getData() != null && ((BannerEntry) getData()).getBannerType() == 33) {
            OpPathLabels.appendId(this.getDefaultId(0));
            AdAnalyticsManager.getInstance().recordClicked((BaseModel) getData());
            ((BannerEntry) getData()).markClicked((BaseModel) ((BannerEntry) getData()).getActionTarget());
            LaunchManager.getInstance().launch(((BannerEntry) getData()).getActionTarget(), ((BannerEntry) getData()).getActionType(), this.getMarketActivity(), 1, ((BannerEntry) getData()).getActionParam());
        }
    }

    @Override
    protected int getHeaderHeight() {
        // Reports the icon row's current height, which is 0 until it has been laid out.
        return this.iconRow.getHeight();
    }

    void buildLayout(MarketBaseActivity activity) {
        this.iconRow = new LinearLayout(activity);
        // 0 is LinearLayout.HORIZONTAL and 16 is Gravity.CENTER_VERTICAL; 19 below adds LEFT, text
        // size unit 0 is pixels, and 8 and 0 are GONE and VISIBLE.
        this.iconRow.setOrientation(0);
        this.iconRow.setGravity(16);
        this.appIcon = new IconView(activity);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(this.activity.dip2px(18.0f), this.activity.dip2px(18.0f));
        ip.topMargin = this.activity.dip2px(6.0f);
        ip.bottomMargin = this.activity.dip2px(5.0f);
        this.appIcon.setIconSize(this.activity.dip2px(28.0f), this.activity.dip2px(28.0f), true);
        this.appIcon.setDefaultResource(R.drawable.ic_app_default);
        this.gifIcon = new GifImageView(activity);
        LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(this.activity.dip2px(18.0f), this.activity.dip2px(18.0f));
        gp.topMargin = this.activity.dip2px(5.0f);
        gp.bottomMargin = this.activity.dip2px(5.0f);
        this.gifIcon.setLayoutParams(gp);
        this.gifIcon.setMovieSize(this.activity.dip2px(18.0f), this.activity.dip2px(18.0f));
        // The GIF view stays GONE until setIconDrawable finds a cached movie.
        this.gifIcon.setVisibility(View.GONE);
        this.appNameText = new TextView(activity);
        this.appNameText.setSingleLine();
        this.appNameText.setEllipsize(TextUtils.TruncateAt.END);
        this.appNameText.setTextSize(0, this.getMarketActivity().getDimen(R.dimen.list_item_info_text_size));
        this.appNameText.setGravity(19);
        this.appNameText.setTextColor(activity.getColorValue(R.color.item_content));
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(-1, this.activity.dip2px(28.0f));
        tp.leftMargin = this.activity.dip2px(4.0f);
        this.iconRow.addView(this.appIcon, ip);
        this.iconRow.addView(this.gifIcon, gp);
        this.iconRow.addView(this.appNameText, tp);
        this.addGifView(this.gifIcon);
        // Inserting at index 0 and 1 puts the icon row and description above whatever
        // BannerTitleHolder already placed in contentLayout.
        this.contentLayout.addView(this.iconRow, 0);
        this.descriptionText = new TextView(activity);
        this.descriptionText.setSingleLine();
        this.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        this.descriptionText.setTextSize(0, this.getMarketActivity().getDimen(R.dimen.general_rule_f_3));
        this.descriptionText.setGravity(19);
        this.descriptionText.setTextColor(activity.getColorValue(R.color.general_rule_c_5));
        LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(-1, -2);
        dp.bottomMargin = this.activity.dip2px(5.0f);
        this.contentLayout.addView(this.descriptionText, 1, dp);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(0);
        layout.setGravity(16);
        layout.setPadding(0, 0, this.activity.dip2px(5.0f), this.activity.dip2px(3.0f));
        IconView commentV = new IconView(activity);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(this.activity.dip2px(11.0f), this.activity.dip2px(12.0f));
        commentV.setIconSize(this.activity.dip2px(11.0f), this.activity.dip2px(12.0f), true);
        commentV.setDefaultResource(R.drawable.single_bannicon_er_comment);
        vp.rightMargin = activity.dip2px(2.0f);
        this.commentCountText = new TextView(activity);
        this.commentCountText.setSingleLine();
        this.commentCountText.setEllipsize(TextUtils.TruncateAt.END);
        this.commentCountText.setTextSize(0, this.getMarketActivity().getDimenPixel(R.dimen.text_size_14_pt));
        this.commentCountText.setGravity(19);
        this.commentCountText.setTextColor(activity.getColorValue(R.color.item_content));
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-2, -2);
        layout.addView(commentV, vp);
        layout.addView(this.commentCountText, sp);
        this.rowParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 11 and 12 are ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM, pinning the comment row
        // to the banner image's bottom-right corner.
        this.rowParams.addRule(11);
        this.rowParams.addRule(12);
        this.imageContainer.addView(layout, this.rowParams);
    }

    private Object getPrimaryKey() {
        // These three key getters return null when no data is bound, and otherwise read the bound
        // app info.
        return this.getData() == null ? null : ((BannerEntry) this.getData()).getAppInfo().getIconUrl();
    }

    private Object getSecondaryKey() {
        return this.getData() == null ? null : ((BannerEntry) this.getData()).getAppInfo().getIconCacheKey();
    }

    private String getGifUrl() {
        return this.getData() == null ? null : ((BannerEntry) this.getData()).getAppInfo().getGifIconUrl();
    }

    @Override
    public void refreshGif() {
        super.refreshGif();
        this.updateGifPlayback(this.getListContext(), this.gifIcon);
    }

    public void setIconDrawable(Drawable drawable, boolean animate) {
        if(this.appIcon != null) {
            Movie m = null;
            if(this.getGifUrl() != null) {
                m = DrawableCache.getMovie(this.getGifUrl());
            }

            // The GIF is chosen only when its URL has text and its movie is in DrawableCache;
            // otherwise the static icon shows the given drawable.
            if(!ImageUtils.hasText(this.getGifUrl()) || m == null ? false : true) {
                // fadeIn follows movieMissing, so a GIF cached before bind appears at once and one
                // delivered later fades in.
                this.gifIcon.fadeIn = this.movieMissing;
                this.gifIcon.setVisibility(View.VISIBLE);
                this.appIcon.setVisibility(8);
                this.gifIcon.setMovie(m);
                this.movieMissing = false;
                if(this.getListContext() != null) {
                    this.gifIcon.setPaused(this.getListContext().isGifPaused());
                }
            } else {
                this.appIcon.setVisibility(0);
                this.gifIcon.setVisibility(8);
                this.appIcon.showDrawable(drawable, animate);
            }

        }
    }

    @Override
    public void bindView() {
        super.bindView();
        // This uses the key stored by the previous bind, before imageKey is replaced below.
        this.bannerImageLoader.requestImageWithKey(this.imageKey, this.getPrimaryKey(), this);
        if(ImageUtils.hasText(this.getGifUrl())) {
            this.bannerImageLoader.requestImage(this.getGifUrl(), this);
        }

        // Resetting the icon and pendingIconRedraw first keeps the previous item's icon from
        // staying visible.
        this.setIconDrawable((Drawable) null, false);
        this.pendingIconRedraw = false;
        this.imageKey = this.getSecondaryKey();
        this.movieMissing = DrawableCache.getMovie(this.getGifUrl()) == null;
        // The static icon is requested only when no GIF movie is cached; the GIF itself is always
        // displayed when its URL has text.
        if(!ImageUtils.hasText(this.getGifUrl()) || DrawableCache.getMovie(this.getGifUrl()) == null) {
            this.bannerImageLoader.displayImageWithFallback(this.imageKey, this.getPrimaryKey(), this);
        }

        if(ImageUtils.hasText(this.getGifUrl())) {
            this.bannerImageLoader.displayImage(this.getGifUrl(), this);
        }

    }

    @Override
    public void unbindView() {
        super.unbindView();
        this.bannerImageLoader.requestImageWithKey(this.imageKey, this.getPrimaryKey(), this);
        if(ImageUtils.hasText(this.getGifUrl())) {
            this.bannerImageLoader.requestImage(this.getGifUrl(), this);
        }

    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable;
        // Image, banner and logo keys fall back to BannerTitleHolder and the GIF URL loads the GIF
        // icon size. Any other key is looked up under String.valueOf(key.hashCode()) and, if
        // missing, fetched with the key as its URL, so key must be a non-null String there.
        if(key.equals(this.getImageUrl())) {
            drawable = super.getErrorDrawable(key);
        } else if(key.equals(this.getGifUrl())) {
            drawable = this.loadDrawable(this.getGifUrl(), ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        } else if(!key.equals(this.getBannerKey()) && !key.equals(this.getLogoKey())) {
            String cacheKey = String.valueOf(key.hashCode());
            drawable = ImageLoader3.loadDrawableWithSize(this.getMarketActivity(), cacheKey, false, ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            if(drawable == null) {
                drawable = ImageLoader3.fetchDrawableCached(this.getMarketActivity(), cacheKey, (String) key, false, ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            }
        } else {
            drawable = super.getErrorDrawable(key);
        }

        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Icon keys and the banner, logo and image URL keys all defer to shouldLoadImage; every
        // other key returns false.
        return !key.equals(this.imageKey) && !key.equals(this.getPrimaryKey()) && !key.equals(this.getGifUrl()) ? (!key.equals(this.getBannerKey()) && !key.equals(this.getLogoKey()) && !key.equals(this.getImageUrl()) ? false : this.shouldLoadImage()) : this.shouldLoadImage();
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // Banner and logo keys, and the image URL once its movie is cached, go to
        // BannerTitleHolder; everything else is handled as an icon here.
        if(!key.equals(this.getBannerKey()) && !key.equals(this.getLogoKey()) && (!key.equals(this.getImageUrl()) || DrawableCache.getMovie(this.getImageUrl()) == null)) {
            if(key.equals(this.getSecondaryKey()) || key.equals(this.getPrimaryKey())) {
                DrawableCache.putSmallDrawable(key, drawable);
                DrawableCache.retainSmallDrawable(drawable);
                // A cached icon already served by getDefaultDrawable is redrawn plainly; a first
                // arrival animates in and loads the item's data when it is in the visible list.
                if(this.pendingIconRedraw) {
                    this.setIconDrawable(drawable, false);
                    this.pendingIconRedraw = false;
                } else {
                    this.setIconDrawable(drawable, true);
                    if(this.isInVisibleList()) {
                        this.loadData();
                    }
                }

                this.movieMissing = false;
            } else if(key.equals(this.getGifUrl()) && DrawableCache.getMovie(this.getGifUrl()) != null) {
                this.setIconDrawable(drawable, false);
            }
        } else {
            super.setDrawable(key, drawable);
        }

    }

    @Override
    protected boolean isCompact() {
        // Compact means a cached banner or logo small drawable or a cached movie for the image
        // URL; the icon keys do not count.
        return DrawableCache.getSmallDrawable(this.getBannerKey()) != null || DrawableCache.getMovie(this.getImageUrl()) != null || DrawableCache.getSmallDrawable(this.getLogoKey()) != null;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable drawable = null;
        // Nothing is served while shouldLoadImage is false; icon keys all return the small
        // drawable cached under the icon cache key, and unmatched keys return null.
        if(this.shouldLoadImage()) {
            if(!key.equals(this.getBannerKey()) && !key.equals(this.getLogoKey()) && !key.equals(this.getImageUrl())) {
                if(key.equals(this.getSecondaryKey()) || key.equals(this.getPrimaryKey()) || key.equals(this.getGifUrl())) {
                    drawable = DrawableCache.getSmallDrawable(this.getSecondaryKey());
                    if(drawable != null && !this.pendingIconRedraw) {
                        this.pendingIconRedraw = true;
                    }
                }
            } else {
                drawable = super.getDefaultDrawable(key);
            }
        }

        return drawable;
    }

    @Override
    public long getDefaultId(int objectId) {
        // The same id is returned for every objectId.
        return 25165857;
    }
}
