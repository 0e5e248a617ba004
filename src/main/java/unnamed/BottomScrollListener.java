package unnamed;

import android.support.v7.widget.RecyclerView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Scroll listener of a recycler list that tells when the list has been scrolled to its end and
 * has come to rest there.
 */
public abstract class BottomScrollListener extends RecyclerView.OnScrollListener {
    protected MarketBaseActivity activity;

    public BottomScrollListener(MarketBaseActivity activity) {
        this.activity = activity;
    }

    /** The list rests at its end. */
    public abstract void onScrollEnd();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollHorizontally(1)
                && !recyclerView.canScrollVertically(1)) {
            onScrollEnd();
        }
    }
}
