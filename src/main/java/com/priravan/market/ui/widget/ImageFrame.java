package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Frame for one picture: the picture (an IconView, sized by getSpecifyIconSize or filling the
 * frame), a frame drawable behind it, a foreground drawable over it and a spinner shown while
 * it loads. The int given at construction rounds the picture's corners by that many dp.
 */
public class ImageFrame extends FrameLayout {
    private IconView iconView;
    private MarketImageView loadingView;
    private int cornerRadiusDip;

    public ImageFrame(Context context) {
        this(context, 0);
    }

    public ImageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0);
    }

    public ImageFrame(Context context, int cornerRadiusDip) {
        super(context);
        init(cornerRadiusDip);
    }

    private void init(int cornerRadiusDip) {
        this.cornerRadiusDip = cornerRadiusDip;
        iconView = new IconView(getContext());
        iconView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        if (cornerRadiusDip > 0) {
            iconView.setRoundCorner(dip(cornerRadiusDip), true);
        }
        int[] size = useSpecifyIconSize() ? getSpecifyIconSize() : null;
        LayoutParams lp = size == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(size[0], size[1], Gravity.CENTER);
        addView(iconView, lp);
    }

    private int dip(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the picture takes getSpecifyIconSize; a frame may turn the size off. */
    public boolean useSpecifyIconSize() {
        return true;
    }

    /** Width and height of the picture, or null to fill the frame. */
    public int[] getSpecifyIconSize() {
        return null;
    }

    public IconView getIconView() {
        return iconView;
    }

    /** Shows drawable as the picture and hides the spinner; animated fades it in. */
    public void setImage(Drawable drawable, boolean animated) {
        hideLoading();
        iconView.setIconDrawable(drawable, animated);
    }

    public void setIconDrawable(Drawable drawable, boolean animated) {
        setImage(drawable, animated);
    }

    /** Drawable drawn behind the picture. */
    public void setFrameDrawable(Drawable drawable, boolean animated) {
        setBackgroundDrawable(drawable);
    }

    /** Drawable drawn over the picture, or none for null. */
    public void setForegroundDrawable(Drawable drawable) {
        setForeground(drawable);
    }

    /** Shows a turning spinner in the middle until a picture is set. */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = new MarketImageView(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(GONE);
        }
    }

    /** Drops the picture and the spinner's animation. */
    public void release() {
        hideLoading();
        iconView.setImageDrawable(null);
        setForeground(null);
    }
}
