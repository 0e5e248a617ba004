package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the banner video player (layout_root in its layout). It holds the player's bars
 * and surface; the player handles its touches. It counts as shown only while its top edge lies
 * below the offset above the screen and above the screen's bottom, so a video scrolled mostly out
 * of view pauses.
 */
public class MarketShownLayout extends RelativeLayout {

    /** How far (negative, in px) the top edge may lie above the screen while still shown. */
    private int offsetTop;

    public MarketShownLayout(Context context) {
        super(context);
    }

    public MarketShownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    @Override
    public boolean isShown() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        return loc[1] >= offsetTop && loc[1] < screenHeight && super.isShown();
    }
}
