package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.LoadMoreAdapter;

/**
 * The market's list: no divider or selector of its own, and room at the bottom for a view laid
 * over the list's end (a bottom bar), so the last rows can scroll clear of it.
 */
public class MarketListView extends ListView {
    private View bottomOverlay;
    private int bottomOverlayHeight = 0;

    public MarketListView(Context context) {
        super(context);
        init();
    }

    public MarketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(0));
        setCacheColorHint(0);
        setFadingEdgeLength(0);
    }

    public void setListViewOverScrollMode(int mode) {
        setOverScrollMode(mode);
    }

    /** The view laid over the list's bottom, or null for none. */
    public void setBottomOverlay(View overlay) {
        bottomOverlay = overlay;
        if (overlay == null) {
            setBottomOverlayHeight(0);
        } else if (overlay.getHeight() > 0) {
            setBottomOverlayHeight(overlay.getHeight());
        } else {
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    if (bottomOverlay != null) {
                        setBottomOverlayHeight(bottomOverlay.getHeight());
                    }
                }
            });
        }
    }

    /** Keeps height pixels free below the last row. */
    public void setBottomOverlayHeight(int height) {
        bottomOverlayHeight = height;
        setClipToPadding(height <= 0);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
    }

    /** The adapter behind the header and footer rows, as set by the screen. */
    public ListAdapter getDataAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Asks a paging adapter for its next page; its loading row calls this once it is shown. A
     * screen whose list holds one request only overrides it with nothing.
     */
    public void loadMore() {
        ListAdapter adapter = getDataAdapter();
        if (adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).loadNextPage();
        }
    }

    /** Drops the checked rows and the pressed state before the list takes a new adapter. */
    public void clearState() {
        clearChoices();
        setPressed(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        clearState();
        super.setAdapter(adapter);
    }

    public int getBottomOverlayHeight() {
        if (bottomOverlay != null && bottomOverlay.getVisibility() == VISIBLE && bottomOverlay.getHeight() > 0) {
            return bottomOverlay.getHeight();
        }
        return bottomOverlayHeight;
    }
}
