package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Pager whose pages are the views of an Adapter, one a position. The page group that owns it
 * hears when a page is shown and when the pager comes to rest on it.
 */
public class BaseViewPager extends ViewPager {

    /** Hears the pages of the pager. */
    public interface OnPageChangeListener {
        /** The page at position was selected, by a swipe or by setCurrentPage. */
        void onPageShown(int position);

        /**
         * The pager docks at position: moving is true while it still slides there, false once it
         * rests there (or its pages were laid out again by requestPageLayout).
         */
        void onPageDocked(int position, boolean moving);
    }

    private Adapter pageAdapter;
    private int pageCount;
    /** The views of the pages the pager holds now, by position. */
    private final SparseArray<View> heldPages = new SparseArray<View>();
    private OnPageChangeListener pageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private int dockedPosition = -1;
    /** Set until the pager first rests on a page, and again by requestPageLayout. */
    private boolean dockOnLayout = true;
    private boolean repeatable;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the pager up; a repeatable pager takes a page number past either end round to the
     * other end.
     */
    protected void initPager(Context context, boolean repeatable) {
        this.repeatable = repeatable;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageShown(position);
                }
                notifyDocked(position, scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // A drag let go on the page it started from docks nowhere new.
                if (state == SCROLL_STATE_IDLE && getCurrentItem() != dockedPosition) {
                    notifyDocked(getCurrentItem(), false);
                }
            }
        });
    }

    private void notifyDocked(int position, boolean moving) {
        if (!moving) {
            dockedPosition = position;
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageDocked(position, moving);
        }
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        pageAdapter = adapter;
        pageCount = adapter == null ? 0 : adapter.getCount();
        setAdapter(adapter == null ? null : new PagesAdapter());
    }

    public Adapter getPageAdapter() {
        return pageAdapter;
    }

    public int getSelection() {
        return getCurrentItem();
    }

    /** The view of the page shown, or null before the pages are laid out. */
    public View getCurrentPage() {
        return heldPages.get(getCurrentItem());
    }

    public void setCurrentPage(int position, boolean smooth) {
        if (repeatable && pageCount > 0) {
            position = (position % pageCount + pageCount) % pageCount;
        }
        setCurrentItem(position, smooth);
    }

    public boolean isBeingDragged() {
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    public boolean isSettling() {
        return scrollState == SCROLL_STATE_SETTLING;
    }

    /**
     * Reads the page count from the adapter again, lays the pages out again and then docks the
     * page shown anew.
     */
    public void requestPageLayout() {
        pageCount = pageAdapter == null ? 0 : pageAdapter.getCount();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        dockOnLayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adapter's count is read again as the pages are laid out: a page group may fill its
        // pages after setting the adapter (ForumColumnPager reads its channels after that).
        if (pageAdapter != null && pageAdapter.getCount() != pageCount) {
            pageCount = pageAdapter.getCount();
            getAdapter().notifyDataSetChanged();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (dockOnLayout && getCurrentPage() != null) {
            dockOnLayout = false;
            notifyDocked(getCurrentItem(), false);
        }
    }

    /** Drops the pages, the adapter and the listener. */
    public void destroy() {
        pageChangeListener = null;
        clearOnPageChangeListeners();
        setAdapter((Adapter) null);
    }

    /** Whether a swipe past the first page stays with this pager instead of its parents. */
    protected boolean isLeftBlocked() {
        return false;
    }

    /** Whether a swipe past the last page stays with this pager instead of its parents. */
    protected boolean isRightBlocked() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return (direction < 0 ? isLeftBlocked() : isRightBlocked())
                || super.canScrollHorizontally(direction);
    }

    /** Hands the views of pageAdapter to the pager. */
    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageAdapter.getView(position, null, container);
            container.addView(page);
            heldPages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (heldPages.get(position) == object) {
                heldPages.remove(position);
            }
        }

        /** A page keeps its place while the adapter still gives it for that position. */
        @Override
        public int getItemPosition(Object object) {
            int index = heldPages.indexOfValue((View) object);
            int position = index < 0 ? -1 : heldPages.keyAt(index);
            return position >= 0 && position < pageCount && pageAdapter.getItem(position) == object
                    ? position : POSITION_NONE;
        }
    }
}
