package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the banner video player (layout_root in its layout). It holds the player's bars
 * and surface; the player handles its touches.
 */
public class MarketShownLayout extends RelativeLayout {

    public MarketShownLayout(Context context) {
        super(context);
    }

    public MarketShownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
