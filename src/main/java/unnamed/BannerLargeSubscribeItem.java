/*
 * Shows one subscribable app as a large banner: a wide image, a one-pixel bottom divider, and an
 * overlay with a title, subtitle, app icon and an operation button or progress bar. The overlay
 * stays hidden until a banner image for the item's detail or share URL is in DrawableCache or
 * arrives through setDrawable. bindView asks the image loader for those two URLs;
 * getDefaultDrawable, needsLoad and setDrawable treat both as the banner image and pass other keys
 * to SubscribeItemView. The constructor registers the item with ActivityResultHub, and a matching
 * subscribe result marks the item subscribed and redraws it through updateViews.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

public class BannerLargeSubscribeItem extends SubscribeItemView implements ActivityResultHub.ResultListener {
    private ImageFrame imageFrame;
    private RelativeLayout contentLayout;
    private View dividerView;
    private TextView titleText;
    private TextView subtitleText;
    private AppItemInfo itemInfo;
    /**
     * Set by getDefaultDrawable when a banner drawable comes straight from DrawableCache and
     * cleared by setDrawable, so setDrawable can tell a cache hit from a fresh download; bindView
     * resets it before each bind.
     */
    private boolean keyLoaded = false;
    /**
     * Applied to the divider on every updateViews call, not when the layout is built.
     */
    private boolean dividerVisible;

    @Override
    public void setData(final ReservationItemInfo obj) {
        bindItem(obj);
    }

    public BannerLargeSubscribeItem(MarketBaseActivity activity,ListAdapterBase ui,
                                    AppItemInfo info, boolean isDividerVisible) {
        // The item's extra info becomes the reservation data held by SubscribeItemView, so
        // getData() and itemInfo.getExtraInfo() start out as the same object.
        super(activity, ui, info.getExtraInfo());
        this.itemInfo = info;
        this.dividerVisible = isDividerVisible;
        // Registration makes this item receive onSubscribeResult for every subscribe result posted
        // to the hub.
        ActivityResultHub.getInstance().addListener(this);
    }

    @Override
    protected String getIconKey() {
        // With hasBottomBar returning false as defined below, this returns null.
        return this.hasBottomBar() ? super.getIconKey() : null;
    }

    @Override
    public void setRightInfo(String s) {
    }

    @Override
    public void setSubInfo(String s) {
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    protected View inflateContentView() {
        return null;
    }

    @Override
    protected void buildLayout() {
        this.createLayout();
    }

    protected void createLayout() {
        // The root drops relayout requests after its first layout while layoutLocked is set, so
        // image swaps don't force the row to be measured again during that time.
        RelativeLayout relativeLayout = new RelativeLayout(getMarketActivity()) {
            private boolean laidOnce;

            @Override
            public void requestLayout() {
                // after the first layout pass, skip re-layout while the item is locked
                if(!this.laidOnce || !BannerLargeSubscribeItem.this.layoutLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean arg2, int arg3, int arg4, int arg5, int arg6) {
                this.laidOnce = true;
                super.onLayout(arg2, arg3, arg4, arg5, arg6);
            }
        };
        relativeLayout.setId(R.id.banner_large_img_root);
        relativeLayout.setOnClickListener(this);
        this.imageFrame = new ImageFrame(this.getMarketActivity());
        AppStateManager.getInstance();
        // The image height is a fixed fraction of the screen width, e.g. 1080 px wide gives
        // (int)(1080 × 0.47291666) = 510 px; the content overlay below uses the same height so it
        // covers the image exactly.
        int clientwidth = (int) (AppStateManager.screenWidth * 0.47291666F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, clientwidth);
        relativeLayout.addView(this.imageFrame, layoutParams);
        this.dividerView = new View(this.activity);
        this.dividerView.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.divider));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // ALIGN_PARENT_BOTTOM puts the 1 px divider along the bottom edge.
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(this.dividerView, dividerParams);
        this.contentLayout = new RelativeLayout(this.getMarketActivity());
        this.contentLayout.setId(R.id.banner_large_img_content);
        this.contentLayout.setBackgroundColor(this.getMarketActivity().getColorValue(R.color.bg_large_img));
        LinearLayout rightRLayout = new LinearLayout(this.getMarketActivity());
        rightRLayout.setId(R.id.banner_large_img_right_layout);
        rightRLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout iconLayout = new RelativeLayout(this.getMarketActivity());
        iconLayout.setId(R.id.subscribe_info_layout);
        // Once laid out, this icon ignores any further requestLayout calls, so changing its
        // drawable never relayouts the row; its size is fixed by the iconSize layout params. The
        // GIF icon below behaves the same way.
        this.iconView = new IconView(this.getMarketActivity()) {
            private boolean laidOut;

            @Override
            public void requestLayout() {
                if(!this.laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean arg2, int arg3, int arg4, int arg5, int arg6) {
                this.laidOut = true;
                super.onLayout(arg2, arg3, arg4, arg5, arg6);
            }
        };
        this.iconView.setId(R.id.list_icon);
        this.iconView.setRoundDrawble(true);
        this.iconView.setDefaultResource(R.drawable.ic_app_default);
        this.gifIconView = new GifImageView(this.getMarketActivity()) {
            private boolean laidOut;

            @Override
            public void requestLayout() {
                if(!this.laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean arg2, int arg3, int arg4, int arg5, int arg6) {
                this.laidOut = true;
                super.onLayout(arg2, arg3, arg4, arg5, arg6);
            }
        };
        this.gifIconView.setId(R.id.list_gif_icon);
        int iconSize = this.getMarketActivity().getDimen(R.dimen.list_icon_side);
        this.gifIconView.setMovieSize(iconSize, iconSize);
        RelativeLayout.LayoutParams iconP=new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(this.iconView, iconP);
        iconLayout.addView(this.gifIconView, iconP);
        // Icon and GIF icon share one iconSize square at the same spot in iconLayout.
        rightRLayout.addView(iconLayout,new RelativeLayout.LayoutParams(iconSize, iconSize));
        this.opLayout = new RelativeLayout(this.getContext()) {
            @Override
            public void setPressed(boolean arg2) {
                // do not show the pressed state when it only comes from the pressed parent
                if(!arg2 || !(this.getParent() instanceof View) || !((View) this.getParent()).isPressed()) {
                    super.setPressed(arg2);
                }
            }
        };
        this.opLayout.setGravity(Gravity.CENTER);
        this.opLayout.setId(R.id.grp_op);
        this.opButton = new TextView(this.getContext());
        this.opButton.setGravity(Gravity.CENTER);
        this.opButton.setBackgroundDrawable(this.getMarketActivity().getDrawableRes(R.drawable.feautred_btn_new));
        this.opButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getMarketActivity().getDimen(R.dimen.list_item_info_text_size));
        // The button draws opLayout's pressed state, which opLayout's setPressed override keeps
        // from following the row's own press.
        this.opButton.setDuplicateParentStateEnabled(true);
        this.opButton.setTextColor(this.getMarketActivity().getColorStateListRes(R.color.featured_btn_txt_new));
        this.opLayout.addView(this.opButton, new RelativeLayout.LayoutParams(iconSize, this.getMarketActivity().getDimenPixel(R.dimen.list_progress_height)));
        this.opProgressBar = new MarketProgressBar(this.getMarketActivity());
        this.opProgressBar.setBackgroundDrawable(this.getMarketActivity().getDrawableRes(R.drawable.feautred_btn_new));
        this.resetProgressBars();
        this.opProgressBar.setProgressTextSize(this.getMarketActivity().getDimenPixel(R.dimen.half_row_list_progress_text_size));
        this.opProgressBar.setProgressTextColor(this.getMarketActivity().getColorStateListRes(R.color.featured_btn_txt_new));
        this.opProgressBar.setDuplicateParentStateEnabled(true);
        // The progress bar starts hidden; the button and bar use the same size and background, so
        // switching between them leaves the layout unchanged.
        this.setOpProgressVisible(false);
        this.opLayout.addView(this.opProgressBar, new RelativeLayout.LayoutParams(iconSize, this.getMarketActivity().getDimenPixel(R.dimen.list_progress_height)));
        this.opLayout.setOnClickListener(this);
        LinearLayout.LayoutParams layoutparam=new LinearLayout.LayoutParams(
                iconSize,
                getMarketActivity().getDimenPixel(
                        R.dimen.banner_multi_subscribe_op_height));
        layoutparam.topMargin=getMarketActivity().dip2px(13.0f);
        rightRLayout.addView(opLayout,layoutparam);
        RelativeLayout.LayoutParams card_l = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon and button column hugs the right edge, 35 dp in, centred vertically in the
        // overlay.
        card_l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        card_l.addRule(RelativeLayout.CENTER_VERTICAL);
        card_l.rightMargin = this.getMarketActivity().dip2px(35.0f);
        this.contentLayout.addView(rightRLayout, card_l);
        LinearLayout leftLayout=new LinearLayout(this.getMarketActivity());
        leftLayout.setId(R.id.banner_large_img_left_layout);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setGravity(Gravity.CENTER);
        int horizontalPadding=this.getMarketActivity().dip2px(20f);
        leftLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        titleText=new TextView(this.getMarketActivity());
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setLines(1);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(this.getMarketActivity().getColorRes(
                        R.color.white));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getMarketActivity().getDimen(R.dimen.text_size_22_pt));
        leftLayout.addView(titleText);
        subtitleText=new TextView(this.getMarketActivity());
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setLines(1);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setTextColor(this.getMarketActivity().getColorRes(
                R.color.banner_large_img_subtitle));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getMarketActivity().getDimen(R.dimen.text_size_18_pt));
        subtitleText.setPadding(0, activity.dip2px(6.0f), 0, 0);
        leftLayout.addView(subtitleText);
        RelativeLayout.LayoutParams leftParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Matched width plus LEFT_OF makes the text column take all space left of the right
        // column; its text is single-line and ellipsized at the end.
        leftParams.addRule(RelativeLayout.LEFT_OF,rightRLayout.getId());
        this.contentLayout.addView(leftLayout,leftParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, clientwidth);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(this.contentLayout, contentParams);
        // INVISIBLE rather than GONE keeps the overlay measured, so showing it later does not
        // change the row's size.
        this.contentLayout.setVisibility(View.INVISIBLE);
        this.rootLayout = relativeLayout;
    }

    private void setTitleText(String title) {
        if(this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    private void setSubtitleText(String subtitle) {
        if(this.subtitleText != null) {
            this.subtitleText.setText(subtitle);
        }
    }

    public void setDividerVisible(boolean visible) {
        if(this.dividerView != null) {
            this.dividerView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void bindItem(ReservationItemInfo infoitem) {
        super.bindItem(infoitem);
    }

    public void setItemInfo(AppItemInfo item) {
        this.itemInfo = item;
        // Replaces the item info and rebinds its extra info as the reservation data.
        this.bindItem(item.getExtraInfo());
    }

    public AppItemInfo getItemInfo() {
        return this.itemInfo;
    }

    @Override
    public void onClick(View view) {
        // A tap on the banner records a stat id, then: order 2 uses the subscribe click handling
        // of SubscribeItemView, link type 2 opens a web page, and any other item opens
        // AppDetailsActivity with the app info. Taps on other views, such as the operation button,
        // go to SubscribeItemView.
        if(view == this.rootLayout) {
            OpPathLabels.appendId(25165862L);
            if(this.getItemInfo().getOrder() == 2) {
                super.onClick(view);
            } else if(this.getItemInfo().getAppInfo().getLinkType() == 2) {
                FeatureListAdapter.openWebPage(this.getMarketActivity(), this.getItemInfo().getAppInfo());
            } else {
                Intent itemintent = new Intent(this.getMarketActivity(), AppDetailsActivity.class);
                itemintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemintent.putExtra("EXTRA_DATA", this.getItemInfo().getAppInfo());
                this.getMarketActivity().startActivity(itemintent);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void refresh() {
        // Skips refreshing when no reservation data is bound; refreshGif below does the same.
        if((this.getData()) != null) {
            super.refresh();
        }
    }

    @Override
    public void refreshGif() {
        if((this.getData()) != null) {
            super.refreshGif();
        }
    }

    @Override
    public void updateViews() {
        if(this.itemInfo != null) {
            // The overlay is shown only when a banner image for either URL is already cached;
            // otherwise it waits for setDrawable.
            if(DrawableCache.getDrawable(this.itemInfo.getDetailUrl()) != null
                    || DrawableCache.getDrawable(this.itemInfo.getShareUrl()) != null) {
                this.contentLayout.setVisibility(View.VISIBLE);
            } else {
                this.contentLayout.setVisibility(View.INVISIBLE);
            }

            this.imageFrame.setForegroundDrawable(null);
            this.setTitleText(this.itemInfo.getIconUrl());
            this.setSubtitleText(this.itemInfo.getBannerUrl());
            this.setDividerVisible(this.dividerVisible);
            // State 2 applies button style 1 and falls through to also set the label; state 3
            // leaves the button text unchanged; every other state sets the data's operation label.
            switch(this.getData().getSubscribeState()) {
                case 2: {
                    this.setOpButtonStyle(1);
                }
                default: {
                    this.setOpText(this.getData().getOpLabel());
                    break;
                }
                case 3: {
                    break;
                }
            }

            this.bindView();
        }
    }

    @Override
    public void bindView() {
        // The loader is called with both URLs before keyLoaded is reset and SubscribeItemView
        // binds its own views, then the banner is displayed with the share URL as fallback to the
        // detail URL.
        this.imageLoader.requestImageWithKey(this.itemInfo.getDetailUrl(), this.itemInfo.getShareUrl(), this);
        this.keyLoaded = false;
        super.bindView();
        this.imageLoader.displayImageWithFallback(this.itemInfo.getDetailUrl(), this.itemInfo.getShareUrl(), this);
    }

    @Override
    public void unbindView() {
        super.unbindView();
        // Repeats the same call that opens bindView, after SubscribeItemView has unbound.
        this.imageLoader.requestImageWithKey(this.itemInfo.getDetailUrl(), this.itemInfo.getShareUrl(), this);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable drawable = null;
        // A null key yields null; a detail or share URL already in DrawableCache is returned
        // directly and flags keyLoaded, and any other key, or an uncached banner URL, goes to
        // SubscribeItemView.
        if(key != null) {
            drawable = DrawableCache.getDrawable(key);
            if(drawable != null && (key.equals(this.itemInfo.getDetailUrl()) || key.equals(this.itemInfo.getShareUrl()))) {
                this.keyLoaded = true;
            } else {
                drawable = super.getDefaultDrawable(key);
            }
        }

        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        boolean ret;
        // Both banner URLs are always reported as needing a load; other keys follow
        // SubscribeItemView.
        if(key != null && (key.equals(this.itemInfo.getDetailUrl()) || key.equals(this.itemInfo.getShareUrl()))) {
            ret = true;
        } else {
            ret = super.needsLoad(key);
        }

        return ret;
    }

    @Override
    public void setPosition(int pos) {
        super.updatePosition(pos, false);
        // Only order-2 items load their data and apply its state here, without the second flag
        // set.
        if(this.itemInfo.getOrder() == 2) {
            this.loadData();
            this.setState(this.getData().getState(), false);
        }

    }

    @Override
    protected boolean isCompact() {
        // A cached banner image for either URL also counts as compact.
        return super.isCompact() || DrawableCache.getDrawable(this.itemInfo.getDetailUrl()) != null || DrawableCache.getDrawable(this.itemInfo.getShareUrl()) != null;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // A null key or drawable is ignored entirely.
        if(drawable != null && key != null) {
            if(key.equals(this.itemInfo.getDetailUrl()) || key.equals(this.itemInfo.getShareUrl())) {
                // The banner drawable is stored and retained in DrawableCache so later binds and
                // updateViews can find it.
                DrawableCache.putDrawable(key, drawable);
                DrawableCache.retainDrawable(drawable);
                this.imageFrame.setForegroundDrawable(drawable);
                if(this.contentLayout.getVisibility() != View.VISIBLE) {
                    this.contentLayout.setVisibility(View.VISIBLE);
                }

                // A cache hit just clears the flag; only a freshly delivered banner for an order-2
                // item shown in the list triggers loadItem with the reservation data.
                if(this.keyLoaded) {
                    this.keyLoaded = false;
                } else {
                    if(this.isInVisibleList() && this.itemInfo.getOrder() == 2) {
                        this.loadItem((BaseModel) this.getData(), true);
                    }

                }
            } else {
                super.setDrawable(key, drawable);
            }
        }
    }

    @Override
    public void updateBottomLayout() {
    }

    @Override
    protected void reportDetailClick() {
        OpPathLabels.appendId(25165862L);
    }

    @Override
    protected int getOpStatId(int idObject) {
        // Maps 0 to one stat id and any other value to a second; getSubscribeStatId below maps 1
        // and anything else the same way.
        return 0 == idObject ? 25165858 : 25165859;
    }

    @Override
    protected int getSubscribeStatId(int idSubscribe) {
        return 1 == idSubscribe ? 25165860 : 25165861;
    }

    @Override
    public void onSubscribeResult(SubscribeResult event) {
        if(event != null && this.getData() != null) {
            // Every non-null result is stored in PrefsCache, even when it belongs to another item.
            PrefsCache.getInstance(this.getMarketActivity()).addBannerSubscribe(event);
            // Only the item whose subscribe id matches is set to state 2, given the done label and
            // the new count.
            if(event.getSubscribeId() == this.getData().getSubscribeId()) {
                this.getData().setSubscribeState(2);
                this.getData().setOpLabel(this.getMarketActivity().getStringRes(R.string.subscribe_done));
                this.getData().setSubscribeCount(event.getDoneNumber());
                // The redraw goes through the activity's runOnUi; state 2 then makes updateViews
                // apply button style 1 and the done label.
                this.activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        BannerLargeSubscribeItem.this.updateViews();
                    }
                });
            }
        }

    }
}
