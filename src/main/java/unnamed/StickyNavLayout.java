/*
 * Vertical LinearLayout that scrolls itself by up to topViewHeight, so a header slides away while
 * the content below is sized to fill the space left under the pinned bars. For each move,
 * onInterceptTouchEvent decides whether the layout or the current inner scrolling view should get
 * a vertical drag; that view is a list, grid, web view or page of the view pager. onTouchEvent
 * then scrolls the layout, or at either end of the range hands the gesture back to the children as
 * a fresh DOWN. On release it snaps fully open or closed with the scroller. scrollTo clamps every
 * offset to 0..topViewHeight and keeps scrolledToTop and the listener in step.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;

/*****************************************
 * 此类的作用是在滚动的时候留住头部和菜单栏，只滚动下方的内容区域。
 */

public class StickyNavLayout extends LinearLayout {

    /**
     * The slop and fling limits come from the system ViewConfiguration scaled for this display;
     * the VelocityTracker is obtained once here and only cleared later in onTouchEvent.
     */
    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        scroller = new DualAxisScroller(context);
        velocityTracker = VelocityTracker.obtain();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }
    
    private String TAG = "StickyNavLayout";

    /**
     * True when the layout sits at its maximum offset, so the header is fully hidden; recomputed
     * at the end of every scrollTo and read by the intercept rules.
     */
    private boolean scrolledToTop = false;


    /**
     * Upper bound for getScrollY; onSizeChanged sets it from the header height minus the action
     * bar height, and setTopViewHeight then subtracts topMargin.
     */
    private int topViewHeight;//头部高度，是两个布局的高度差值

    /**
     * Must be set before setTopViewHeight runs, since it is subtracted there, and it also shortens
     * the content height in onMeasure.
     */
    private int topMargin;

    private View topView;//头部布局，

    /**
     * Inner view whose own scroll position decides interception; refreshed on each MOVE by
     * getCurrentScrollView and may stay null.
     */
    private ViewGroup currentScrollView;

    private MarketViewPager viewPager;
    
    private ListView listView;

    /**
     * Raw screen coordinates, so the deltas are not shifted by this layout's own scrolling.
     */
    private float lastX, lastY;

    private DualAxisScroller scroller;

    private int touchSlop;

    private int maxFlingVelocity; // max limit when calculating Y velocity.

    private int minFlingVelocity;

    /**
     * Compared with a velocity in pixels per second, since computeCurrentVelocity is called with
     * 1000.
     */
    private int flingThreshold = 1500; // if Y velocity is above this limit or scroll is more than 1/2 covered, we finish scrolling.

    private int scrollDuration = 400; // millis

    /**
     * Raw Y of the DOWN seen in onInterceptTouchEvent; on UP it tells whether the finger ended
     * above or below where it started.
     */
    private float downY;

    private VelocityTracker velocityTracker; // tracks your touch velocity.

    /** 顶部布局可滚动的偏移量 topViewHeight*/
    public int getTopViewHeight() {
        return topViewHeight;
    }

    /**
     * Example: 600 with topMargin 24 gives a scroll range of 576 pixels.
     */
    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight - topMargin;

    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    };

    public void setActionBarHeight(int height) {

    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setViewPager(MarketViewPager viewPager) {
        this.viewPager = viewPager;
    }
    
    
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The pager wins when both are set; returns null when neither is, which onMeasure checks for.
     */
    protected ViewGroup getContainer() {
        if (viewPager != null) {
            return viewPager;
        } else {
            return listView;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content fills what is left under the pinned tab and action bars once the header has
        // scrolled away, e.g. 1920 - 120 - 144 - 0 = 1656. A content measured at another height
        // (as when the page was measured before its window's first layout) is measured again.
        ViewGroup container = getContainer();

        if (container != null && container.getLayoutParams() != null) {
        	container.getLayoutParams().height =  getMeasuredHeight() - getTabHeight() - getActionHeight() -topMargin;
        	if (container.getMeasuredHeight() != container.getLayoutParams().height) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // topView must be set before the first size change. Subtracting the action bar keeps that
        // strip of the header on screen at full scroll, e.g. 600 - 144 = 456 with no margin.
        setTopViewHeight(topView.getMeasuredHeight() - getActionHeight());
    }
    
    
    /**
     * Pixel size of the dimension resource for the current display density.
     */
    public int getTabHeight(){
    	return getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
    }
    
    public int getActionHeight(){
    	return getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getRawX();
        final float y = event.getRawY();
        boolean isintercept = false;
        // Cleared at the start of every intercept check, which also cancels a redispatched DOWN
        // that onTouchEvent posted but that has not run yet.
        redirectingTouch = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                lastY = y;
                lastX = x;
                downY = y;

                // mNeedIntecept is a one-shot request set from outside: the next DOWN is taken by
                // this layout and the flag is cleared.
                if (mNeedIntecept) {
                    isintercept = true;
                    mNeedIntecept = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // lastX and lastY only move once a drag is recognized, so before that these deltas
                // measure from the DOWN and grow toward touchSlop.
                float dy = y - lastY;
                float dx = x - lastX;
                
                getCurrentScrollView(); // determine the content view that currently scrolls.

                // only take over when the move is more vertical than
                // horizontal.
                if (dragging
                        || (Math.abs(dy) > Math.abs(dx) && (scrolledToTop || Math.abs(dy) > touchSlop))) {

                    // Stays set until UP or CANCEL, so later moves skip the slop and direction
                    // test; with the header hidden, a more-vertical move counts without any slop.
                    dragging = true;
                    
                    lastX = x;
                    lastY = y;

                    // No scrolling child was found, so the decision goes to the default ViewGroup
                    // behaviour.
                    if (currentScrollView == null) {
                        return super.onInterceptTouchEvent(event);
                    }
                    // Empty and offline placeholders have nothing to scroll, so every vertical
                    // drag over them moves the header instead.
                    if (currentScrollView.getId() == R.id.no_content_view || currentScrollView.getId() == R.id.offline_view) {
                        isintercept = true;
                    } else {
                        // Header fully hidden and finger moving up: the content should scroll, so
                        // the children keep the events.
                        if (getScrollY() >= topViewHeight && dy < 0) {
                            return super.onInterceptTouchEvent(event);
                        }
                        
                        if (currentScrollView instanceof ListView) {
                            ListView listView = (ListView) currentScrollView;
                            View child = listView.getChildAt(listView.getFirstVisiblePosition());

                            // A wrapper scrolled below zero is showing its refresh header, so an
                            // upward drag at offset 0 goes to the wrapper instead of starting to
                            // hide this layout's header.
                            boolean alreadyHasPullToRefresh = pullToRefreshWrapper != null 
                                    && pullToRefreshWrapper instanceof PullToRefreshView
                                    && pullToRefreshWrapper.getScrollY() < 0;

                            // getScroll is much less than zero when a view is
                            // dragged down, and is greater than 0 when a view is
                            // pushed up.
							if ((!scrolledToTop && (getScrollY() > 0 || getScrollY() == 0 && dy < 0 && !alreadyHasPullToRefresh)
									|| (child != null && child.getTop() == 0 && dy > 0 && scrolledToTop))) {
                                // Reached, for example, when the header is half hidden, or when
                                // the header is hidden, the list's first child is at its top and
                                // the finger pulls down to bring the header back.
                                isintercept = true;
                            }
                        } else if (currentScrollView instanceof GridView) {
                            // Same rules as the list, without the pull-to-refresh exception.
                            GridView listView = (GridView) currentScrollView;
                            View child = listView.getChildAt(listView.getFirstVisiblePosition());

                            if ((!scrolledToTop && (getScrollY() > 0 || getScrollY() == 0 && dy < 0))
                                    || (child != null && child.getTop() == 0 && dy > 0 && scrolledToTop)) {
                                isintercept = true;
                            }
                        } else if (currentScrollView instanceof WebView) {
                            // A web view reports its content offset through its own getScrollY, so
                            // 0 means the page is at its top.
                            WebView webView = (WebView) currentScrollView;
                            if ((!scrolledToTop && (getScrollY() > 0 || getScrollY() == 0 && dy < 0))
                                    || (webView != null && webView.getScrollY() == 0 && dy > 0 && scrolledToTop)) {
                                isintercept = true;
                            }
                        } else {
                            // For any other container, its own scroll offset of 0 stands for being
                            // at the top of its content.
                            if (getScrollY() == 0 && dy < 0 || !scrolledToTop && getScrollY() > 0
                                    || currentScrollView.getScrollY() == 0 && scrolledToTop && dy > 0) {
                                isintercept = true;
                            }
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag so the next gesture must pass the slop test again; a pending
                // mNeedIntecept request is dropped too.
                dragging = false;
                mNeedIntecept = false;
                break;
            default:
                break;
        }

        if (isintercept) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean dragging;

    private View pullToRefreshWrapper;

    @BySDKLibInvoke
    public boolean mNeedIntecept;

    /**
     * Uses the list if one is set. Otherwise, when the pager's adapter is one of the two page
     * adapters, it looks inside the selected page. For any other adapter, the previous
     * currentScrollView is left unchanged.
     */
    private void getCurrentScrollView() {
        if (listView != null) {
            currentScrollView = listView;
        } else if (viewPager != null) {
            Adapter adapter = viewPager.getPageAdapter();

            if (adapter instanceof BaseChannelView.PageAdapter || adapter instanceof TabbedPagerView.PageAdapter) {

                // getItem with the current selection gives the page on screen, cast to
                // StatefulContentView.
                StatefulContentView contentView = (StatefulContentView) adapter.getItem(viewPager
                        .getSelection());
                View mLoadedView = contentView.getLoadedView();

                currentScrollView = null;
                if (mLoadedView != null && mLoadedView.getVisibility() == View.VISIBLE) {
                    currentScrollView = (ViewGroup) mLoadedView
                            .findViewById(R.id.id_stickynavlayout_contentview);
                    // Only refreshed when the page has a visible loaded view; otherwise it keeps
                    // its earlier value.
                    pullToRefreshWrapper = (ViewGroup) mLoadedView
                            .findViewById(R.id.id_pulltorefreshview_wrapper);
                }

                // The fallback runs only while currentScrollView is still null. Otherwise the
                // view found in the selected page's loaded view is kept.
                if (currentScrollView == null) {
                    View view = contentView.getCurrentVisibleView();
                    if (view != null && view instanceof ViewGroup) {
                        currentScrollView = (ViewGroup) view;
                    }
                }
            }
        }
    }

    /**
     * Set while a redispatched DOWN is pending; clearing it before the posted task runs cancels
     * that redispatch.
     */
    public boolean redirectingTouch;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the tracker so the velocity on UP reflects the whole drag.
        velocityTracker.addMovement(event);
        final int action = event.getAction();
        final float y = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // A DOWN during a snap animation stops it, so the finger takes over from the
                // current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                velocityTracker.clear();
                velocityTracker.addMovement(event);


                lastY = y;
                redirectingTouch = false;

                // Returning true on DOWN is what makes the framework deliver the rest of the
                // gesture here.
                return true;

            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                
                // A drag that reaches here unmarked must first pass the slop; one already marked
                // by the intercept continues at once.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    lastY = y;
                    // At either end of the range (header fully hidden and finger moving up, or
                    // header fully shown and finger moving down) the layout cannot scroll further,
                    // so the gesture goes to the children.
                    if (getScrollY() >= topViewHeight && dy < 0 || getScrollY() == 0 && dy > 0) {
                        redirectingTouch = true;
                        // The copy is turned into a DOWN so a child starts a new gesture at the
                        // current point; it is recycled after the posted task, whether or not it
                        // was dispatched.
                        final MotionEvent newEvent = MotionEvent.obtainNoHistory(event);
                        newEvent.setAction(MotionEvent.ACTION_DOWN);
                        post(new Runnable() { // redispatch as a fresh DOWN so the child can take over

                            @Override
                            public void run() {
                                if (redirectingTouch) {
                                    redirectingTouch = false;
                                    // Runs only if no later touch handling cleared the flag in the
                                    // meantime.
                                    dispatchTouchEvent(newEvent);
                                }
                                newEvent.recycle();

                            }
                        });
                        // This move is not scrolled here; the posted DOWN carries the gesture on
                        // to the children.
                        return false;
                    } else {
                        // A finger moving down (dy > 0) lowers the offset and shows more header.
                        // scrollTo clamps the result: offset 400 with dy = -100 and a range of 456
                        // ends at 456, not 500.
                        scrollBy(0, (int) -dy);
                    }

                }

                break;

            case MotionEvent.ACTION_UP:
                if (scrollListener != null)
                    scrollListener.onScrollEnd();
                dragging = false;
                redirectingTouch = false;
                // done dragging.

                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Pixels per second, capped at maxFlingVelocity; negative while the finger moves
                // up.
                int velocityY = (int) velocityTracker.getYVelocity();

                // downY > y means the finger ended above where it went down, an upward gesture
                // that tends to hide the header.
                if (downY > y) {
                    // Range 456: released at offset 300 (at least 228) or faster than 1500, it
                    // animates the remaining 156 pixels to 456; released slowly at 100, it
                    // animates back to 0.
                    if (Math.abs(velocityY) > flingThreshold || getScrollY() >= topViewHeight / 2) { // finish
                                                                                               // scrolling.
                        scroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY(),
                                scrollDuration);
                    } else { // don't hide banner or indicator views.
                        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), scrollDuration);
                    }
                } else {
                    // Mirrors the upward case: a fast release or an offset of at most half the
                    // range shows the header fully, otherwise it snaps to hidden.
                    if (Math.abs(velocityY) > flingThreshold || getScrollY() <= topViewHeight / 2) {
                        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), scrollDuration);
                    } else {
                        scroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY(),
                                scrollDuration);
                    }
                }

                // The redraw leads to computeScroll, which steps the scroller frame by frame.
                invalidate();
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                // The end notice is delayed by 200 ms and skipped if a new drag has begun by then.
                dragging = false;
                
                this.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (scrollListener != null && !dragging)
                            scrollListener.onScrollEnd();
                        
                    }
                    
                }, 200);
                redirectingTouch = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to 0..topViewHeight, e.g. with a range of 456 a request for 500 becomes 456 and
        // -20 becomes 0.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // Unchanged offsets skip the listener; during a drag onScrollEnd is held back until the
        // drag ends.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            
            if (scrollListener != null) {
                scrollListener.onScrolled(x, y);
                if (!dragging)
                scrollListener.onScrollEnd();
            }
            
        }
        // Recomputed even when nothing moved, so a new topViewHeight is reflected on the next
        // scroll.
        scrolledToTop = (getScrollY() == topViewHeight);
    }

    @Override
    public void computeScroll() {
        // True while the snap animation runs; each frame moves to the scroller's current Y and
        // asks for another draw until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
    
    
    private OnScrollChangedListener scrollListener;
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
        
    }
    
    /**
     * onScrolled is passed the new absolute x and y from scrollTo.
     */
    public interface OnScrollChangedListener {
        public void onScrolled(int dx, int dy);
        public void onScrollEnd();
    }


    /**
     * The only constructor; init must run before any touch, since onTouchEvent uses the tracker
     * and scroller.
     */
    public StickyNavLayout(Context context) {
        super(context);
        init(context);
    }
}
