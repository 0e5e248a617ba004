/*
 * A vertical scroll view that leaves horizontal drags to its children. It calls a ScrollListener
 * once the scroll offset passes one view height, until the listener returns true, and reports
 * fling and idle to a DrawableProvider. onInterceptTouchEvent records the down point and arms
 * flingPending, which the next onScrollChanged turns into one onScrollFling call; onTouchEvent
 * reports onScrollIdle on up, cancel or outside. When an interception ViewGroup is set, each move
 * is translated into that group's coordinates and offered to its onInterceptTouchEvent, and once
 * it accepts, this view stops handling the gesture.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import unnamed.DrawableProvider;

public class WrapperScrollView extends ScrollView {

    public interface ScrollListener {

        /**
         * 滚动距离超过一屏时回调
         * @return true-不再回调 false-继续回调
         * */
        public boolean onScrollBottom();
    }

    private DrawableProvider flingIdleListener;
    /**
     * Set on each down seen by onInterceptTouchEvent and cleared by the first scroll change after
     * it, so onScrollFling fires at most once per such down.
     */
    private boolean flingPending;

    private ScrollListener scrollListener;
    private float downX;
    private float downY;
    private int touchSlop;
    /**
     * Becomes true when the listener returns true; after that onScrollBottom is not called again,
     * and nothing here resets it.
     */
    private boolean bottomReached = false;
    private String className = WrapperScrollView.class.getSimpleName();

    public WrapperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WrapperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WrapperScrollView(Context context) {
        super(context);
        init(context);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Set the listener interested in the scroll fling and idle events
     *
     * @param flingAndIdleListener A listener of type {@link DrawableProvider}
     */
    public void setOnScrollFlingAndIdleListener(DrawableProvider flingAndIdleListener) {
        this.flingIdleListener = flingAndIdleListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // t is the new vertical offset; it must exceed the view's own height, and a view of
            // height 0 is skipped. Example: height 800 calls back from offset 801 on.
            if (!bottomReached && t > getHeight() && getHeight() > 0) {
                bottomReached = scrollListener.onScrollBottom();
            }
        }
        if (flingIdleListener != null) {
            // Detect vertical scroll fling
            if (flingPending) {
                // A scroll follows the fling; call out
                flingPending = false;
                flingIdleListener.onScrollFling();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Record the current x and y coordinates
            downX = event.getRawX();
            downY = event.getRawY();
            flingPending = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float offsetX = event.getRawX();
            float offsetY = event.getRawY();
            float deltaX = Math.abs(offsetX - downX);
            float deltaY = Math.abs(offsetY - downY);
            // Distances are taken from the down point in raw screen coordinates. A move more than
            // the slop sideways and more sideways than vertical is not intercepted. Example: slop
            // 16, dx 20, dy 10 returns false. Everything else follows ScrollView's own rules.
            if (deltaX > touchSlop && deltaX > deltaY) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Set once the interception group accepts a move; further moves then return false here until
     * up or cancel clears it.
     */
    public boolean intercepted;
    /**
     * Holds a copy of the latest move; each new copy recycles the one before, except on the first
     * move, when the field held the live event itself.
     */
    private MotionEvent lastMoveEvent;
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        interceptionViewGroup = viewGroup;
    }

    private ViewGroup interceptionViewGroup;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Idle is reported on each up, cancel or outside event reaching onTouchEvent, whether or
        // not a fling happened.
        if (ev.getAction() == MotionEvent.ACTION_UP||ev.getAction() == MotionEvent.ACTION_CANCEL
            ||ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Detect idle screen
            if (flingIdleListener != null) {
                flingIdleListener.onScrollIdle();
            }
        }

        // The handoff below runs only after setTouchInterceptionViewGroup has set a group.
        if (interceptionViewGroup != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    intercepted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastMoveEvent == null) {

                        lastMoveEvent = ev;
                    }
                    float deltaRawY = ev.getRawY() - lastMoveEvent.getRawY();
                    if (lastMoveEvent != ev) {
                        lastMoveEvent.recycle();
                    }
                    lastMoveEvent = MotionEvent.obtainNoHistory(ev);

                    if (intercepted) {
                        return false;
                    }
                    final ViewGroup target;
                    if (interceptionViewGroup == null) {

                        target = (ViewGroup) getParent();
                    } else {
                        target = interceptionViewGroup;
                    }

                    View child = this;
                    float totalOffsetX = 0;
                    float totalOffsetY = 0;
                    // Adds left minus scrollX and top minus scrollY of each view from this one up
                    // to the target, to move the event into the target's coordinates. Example:
                    // this view at top 50, inside a parent at top 100 scrolled by 30: y offset =
                    // 50 + (100 - 30) = 120.
                    while (child != null && child != target) {
                        final float offsetX = child.getLeft() - child.getScrollX();
                        final float offsetY = child.getTop() - child.getScrollY();
                        totalOffsetX += offsetX;
                        totalOffsetY += offsetY;
                        child = (View) child.getParent();
                    }
                    final MotionEvent targetEvent = MotionEvent.obtainNoHistory(ev);
                    targetEvent.offsetLocation(totalOffsetX, totalOffsetY);
                    // If the target takes the move, this view returns false for it and later
                    // moves. The same translated event, changed to a down, is posted to the target
                    // so it starts its own gesture from this point.
                    if (target.onInterceptTouchEvent(targetEvent)) {
                        intercepted = true;

                        final MotionEvent cancelEvent = targetEvent;
                        cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                        final ViewGroup targetParent = target;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                targetParent.dispatchTouchEvent(cancelEvent);
                            }
                        });
                        return false;
                    }
                    // Recycled only when the target declines; on acceptance the object belongs to
                    // the posted runnable.
                    targetEvent.recycle();
                    break;
                default:
                    break;
            }
        }
        // Every event, whether or not a group is set, ends in ScrollView's own handling unless a
        // return above came first.
        return super.onTouchEvent(ev);
    }
}
