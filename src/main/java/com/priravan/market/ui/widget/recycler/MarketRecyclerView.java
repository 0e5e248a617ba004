package com.priravan.market.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView laid out by a two-column GridLayoutManager. It remembers whether it has been
 * scrolled to its end (bottom state), so a pager around it only takes a swipe from that point.
 */
public class MarketRecyclerView extends RecyclerView {

    private static final int SPAN_COUNT = 2;

    private boolean bottomState;

    public MarketRecyclerView(Context context) {
        this(context, null);
    }

    public MarketRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
    }

    /** One row running horizontally (0) or the grid running vertically (1). */
    public void setOrientation(int orientation) {
        GridLayoutManager manager = (GridLayoutManager) getLayoutManager();
        if (orientation == GridLayoutManager.HORIZONTAL) {
            manager.setSpanCount(1);
        } else {
            manager.setSpanCount(SPAN_COUNT);
        }
        manager.setOrientation(orientation);
    }

    public boolean isBottomState() {
        return bottomState;
    }

    public void setBottomState(boolean bottomState) {
        this.bottomState = bottomState;
    }
}
