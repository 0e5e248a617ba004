package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.Arrays;

/**
 * Shows one page of an adapter at a time, stacked in a frame, and flips to the next or previous
 * page with animations. Pages are 0-based. The page views are the children added to the pager;
 * page p is shown by child p % maxChildCount, which the adapter gets as convertView to bind.
 */
public class PagerView<T extends View> extends FrameLayout {

    private Adapter adapter;
    private int displayedPage;
    private int maxChildCount = 1;
    private int preloadCount = 0;
    private boolean loopShow = false;
    private boolean reuseEnabled = true;
    private Animation inAnimation;
    private Animation outAnimation;
    private Animation reverseInAnimation;
    private Animation reverseOutAnimation;
    /** The page each child slot was last bound to, -1 for none. */
    private int[] boundPages = new int[0];

    public PagerView(Context context, int displayedPage) {
        super(context);
        this.displayedPage = displayedPage;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /** With loop show the page after the last is the first, and the one before the first the last. */
    public void setLoopShow(boolean loopShow) {
        this.loopShow = loopShow;
    }

    /** With reuse a child still bound to a page is shown again without asking the adapter. */
    public void setReuseEnabled(boolean reuseEnabled) {
        this.reuseEnabled = reuseEnabled;
    }

    /** How many pages beside the shown one {@link #updateCurrentPage} binds ahead. */
    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setMaxChildCount(int maxChildCount) {
        this.maxChildCount = maxChildCount;
    }

    /** Animations of a move to the next page. */
    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    /** Animations of a move to the previous page. */
    public void setReverseAnimation(Animation inAnimation, Animation outAnimation) {
        this.reverseInAnimation = inAnimation;
        this.reverseOutAnimation = outAnimation;
    }

    /** The shown page. */
    public int getDisplayedChild() {
        return displayedPage;
    }

    public T getCurrentView() {
        return getPageView(displayedPage);
    }

    /** The child that shows the page, or null before the children are added. */
    @SuppressWarnings("unchecked")
    public T getPageView(int page) {
        if (page < 0 || getChildCount() == 0) {
            return null;
        }
        return (T) getChildAt(page % Math.min(maxChildCount, getChildCount()));
    }

    /** Shows the page at once, or with the animations of its direction. */
    public void setDisplayedPage(int page, boolean animate) {
        setDisplayedPage(page, animate, page < displayedPage);
    }

    private void setDisplayedPage(int page, boolean animate, boolean reverse) {
        View oldView = getCurrentView();
        displayedPage = page;
        View newView = bindPage(page);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
            child.setVisibility(child == newView ? View.VISIBLE : View.INVISIBLE);
        }
        if (animate && oldView != null && oldView != newView) {
            Animation in = reverse ? reverseInAnimation : inAnimation;
            Animation out = reverse ? reverseOutAnimation : outAnimation;
            if (out != null) {
                oldView.startAnimation(out);
            }
            if (in != null) {
                newView.startAnimation(in);
            }
        }
        onDisplayedChildChanged(page);
    }

    public void showPage(int page) {
        setDisplayedPage(page, true);
    }

    public void showNextPage() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (displayedPage + 1 < count) {
            showPage(displayedPage + 1);
        } else if (loopShow && count > 1) {
            setDisplayedPage(0, true, false);
        }
    }

    public void showPreviousPage() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (displayedPage > 0) {
            showPage(displayedPage - 1);
        } else if (loopShow && count > 1) {
            setDisplayedPage(count - 1, true, true);
        }
    }

    /**
     * Binds the pages beside the shown one, up to the preload count: those before it when reverse
     * is true, those after it otherwise.
     */
    public void updateCurrentPage(boolean reverse) {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 1; i <= preloadCount; i++) {
            int page = reverse ? displayedPage - i : displayedPage + i;
            if (page >= 0 && page < count) {
                bindPage(page);
            }
        }
    }

    /** Lays the page views out again, for example after a page showed its content. */
    public void refreshViews() {
        requestLayout();
        invalidate();
    }

    /** Removes the page views; the pager is empty afterwards. */
    public void destroyPages() {
        removeAllViews();
        boundPages = new int[0];
    }

    /** Told with the new page each time the shown page changes. */
    protected void onDisplayedChildChanged(int index) {
    }

    /** Hands the page's child to the adapter and puts the view it returns in that child's place. */
    private View bindPage(int page) {
        View child = getPageView(page);
        if (child == null || adapter == null) {
            return child;
        }
        int slot = indexOfChild(child);
        if (boundPages.length != getChildCount()) {
            boundPages = new int[getChildCount()];
            Arrays.fill(boundPages, -1);
        }
        if (reuseEnabled && boundPages[slot] == page) {
            return child;
        }
        View view = adapter.getView(page, child, this);
        if (view != child) {
            removeViewAt(slot);
            addView(view, slot);
        }
        boundPages[slot] = page;
        return view;
    }
}
