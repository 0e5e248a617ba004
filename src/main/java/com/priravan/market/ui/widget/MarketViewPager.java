/*
 * A pager that takes over horizontal drags only when its registered child views leave them free.
 * onInterceptTouchEvent sends the down to the pager's own onTouchEvent and keeps a copy in
 * downEvent. On each move it asks shouldInterceptTouch, which walks interceptorViews: an
 * Interceptor view decides for itself, and a plain view under the finger is checked with
 * canChildScroll against downEvent. If no view claims the move, horizontal and vertical travel
 * since downEvent decide whether the pager takes it. An optional TouchDispatcher sees every event
 * first in dispatchTouchEvent, in screen coordinates.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.recycler.MarketRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseViewPager;

/**
 * <pre>
 *   A customized ViewPager that does not intercept touch events while a registered
 *   view in interceptorViews can still handle them. A registered view implementing
 *   Interceptor decides this through its return value.
 * </pre>
 *
 */
public class MarketViewPager extends BaseViewPager {

    /**
     * Implemented by a registered view to claim move events: when intercept returns true,
     * onInterceptTouchEvent cancels the pager's own drag and leaves the event with the children.
     */
    public interface Interceptor {
        /**
         * @param event the touch event
         * @return whether to intercept the event. false means not to intercept
         */
        public boolean intercept(MotionEvent event);
    }

    ;

    /**
     * Receives a copy of every event shifted into screen coordinates; returning true consumes the
     * event, so neither the pager nor its children get it and the pager receives a cancel instead.
     */
    public interface TouchDispatcher {
        public boolean dispatch(MotionEvent event);
    }

    ;

    /**
     * Views consulted in order by shouldInterceptTouch; an entry whose parent is null is dropped
     * during that walk.
     */
    private List<View> interceptorViews;
    /**
     * Copy of the last event the pager's onTouchEvent accepted, either the down or a move it took
     * over; null when no gesture is tracked. Move distances and the direction in canChildScroll
     * are measured from it.
     */
    private MotionEvent downEvent = null;
    private TouchDispatcher touchDispatcher;
    /**
     * System touch slop in pixels; a first horizontal move must exceed it before the pager claims
     * the drag.
     */
    private int mTouchSlop;

    public MarketViewPager(Context context) {
        super(context);
        init(context);
    }

    public MarketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        initPager(context, true);
        interceptorViews = new ArrayList<View>(16);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchDispatcher getTouchDispatcher() {
        return touchDispatcher;
    }

    public void setTouchDispatcher(TouchDispatcher touchDispatcher) {
        this.touchDispatcher = touchDispatcher;
    }

    /**
     * @see MarketViewPager.Interceptor
     */
    public void addInterceptorView(View child) {
        // Duplicates are ignored, so each view is consulted at most once per walk.
        if (!interceptorViews.contains(child))
            interceptorViews.add(child);
    }

    /**
     * @see #addInterceptorView(View)
     */
    public void removeInterceptorView(View child) {
        interceptorViews.remove(child);
    }

    /**
     * @see #addInterceptorView(View)
     */
    protected List<View> getInterceptorView() {
        return interceptorViews;
    }

    /**
     * Returns true at the first view that claims the event: an Interceptor whose intercept returns
     * true, or a plain view under the raw touch point for which canChildScroll returns false.
     * Views that no longer have a parent are removed on the way.
     */
    protected boolean shouldInterceptTouch(MotionEvent event) {
        boolean intercept = false;
        for (int i = 0; i < interceptorViews.size(); i++) {
            View view = interceptorViews.get(i);
            if (view.getParent() == null) {
                interceptorViews.remove(view);
                // Step back so the element that shifted into slot i is not skipped.
                i--;
                continue;
            }
            if (view instanceof Interceptor) {
                if (((Interceptor) view).intercept(event)) {
                    intercept = true;
                    break;
                }
            } else if (isTouchInside(event, view)) {//child is not Interceptor
                if (!canChildScroll(event, view)) {
                    intercept = true;
                    break;
                }
            }
        }
        return intercept;
    }

    /**
     * Returns true when the drag may go to the pager.
     */
    private boolean canChildScroll(MotionEvent event, View child) {
        // Without a recorded down event there is no direction, so the pager is not given the drag.
        if (child == null || downEvent == null) {
            return false;
        }
        // The finger moves left when its x is now smaller than at downEvent.
        boolean isMoveToLeft = (downEvent.getX() - event.getX()) > 0;
        boolean canScroll = false;
        // A left move returns the recycler's bottom state; a right move clears that state and
        // returns false.
        if (child instanceof MarketRecyclerView) {
            if (isMoveToLeft) {
                canScroll = ((MarketRecyclerView) child).isBottomState();
            } else {
                ((MarketRecyclerView) child).setBottomState(false);
            }
        } else {
            View innerChild = null;
            if (child instanceof ViewGroup) {
                innerChild = ((ViewGroup) child).getChildAt(0);
            }
            if (innerChild != null) {
                int outMeasureWidth = child.getMeasuredWidth();
                int innerMeasureWidth = innerChild.getMeasuredWidth();
                int scrollXOffset = child.getScrollX();
                int sidePadding = child.getPaddingLeft() + child.getPaddingRight();
                // Content narrower than its container returns true in both directions.
                if (outMeasureWidth > innerMeasureWidth) {
                    canScroll = true;
                } else if (isMoveToLeft && scrollXOffset > 0) { //condition can scroll to the left
                    // A left move returns true only when the scroll offset is at the end. Example:
                    // container 300 wide, padding 20 in total, content 500: end = 500 - 300 + 20 =
                    // 220, so scrollX 220 returns true and 100 returns false.
                    int bottomX = innerMeasureWidth - outMeasureWidth + sidePadding;
                    if (bottomX == scrollXOffset) {
                        canScroll = true;
                    }
                }
            }
        }
        return canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The dispatcher gets a copy moved by the pager's on-screen origin; the copy is recycled
        // on both paths.
        if (touchDispatcher != null) {
            MotionEvent touchEvent = MotionEvent.obtain(event);
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            touchEvent.offsetLocation(location[0], location[1]);
            boolean dispatched = touchDispatcher.dispatch(touchEvent);
            if (!dispatched) {
                touchEvent.recycle();
                return super.dispatchTouchEvent(event);
            } else {
                // When the dispatcher consumes the event, the pager's drag ends with a cancel and
                // super is skipped, so children never see it.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                this.onTouchEvent(cancelEvent);
                touchEvent.recycle();
                cancelEvent.recycle();
                return true;
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * MarketViewPager使用onInterceptTouchEvent来控制的viewpageradapter中的item的
     * 滑动时间分发，即检测到在子view中不能处理滑动事件的时候就对事件进行拦截<br>
     * 这里，为了对修改后的marketrecyclerview进行滑动检测，修改了对事件进行拦截的判断条件，
     * 增加了对子控件marketrecyclerview的滑动进行判断，即如果marketrecyclerview或它的亲代控件
     * 可以滑动，则不进行事件拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stays false unless the pager's onTouchEvent accepts a mostly horizontal move.
        boolean isIntercepted = false;
        // The down also goes to the pager's onTouchEvent so it can start tracking; downEvent is
        // recorded only when that call returns true, and every later branch needs it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.onTouchEvent(event)) {
                downEvent = MotionEvent.obtain(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A registered view claims this move: the pager's drag is cancelled and the event
            // stays with the children.
            if (shouldInterceptTouch(event)) {//要拦截的消息
                if (downEvent != null) {
                    MotionEvent otherEvent = MotionEvent.obtain(event);
                    otherEvent.setAction(MotionEvent.ACTION_CANCEL);
                    this.onTouchEvent(otherEvent);
                }
            } else {
                if (downEvent != null) {
                    float dxX = event.getX() - downEvent.getX();
                    float dxY = event.getY() - downEvent.getY();

                    float moveX = Math.abs(dxX);
                    float moveY = Math.abs(dxY);
                    // Only a mostly horizontal move can be taken by the pager.
                    if (moveX > moveY) {

                        // The slop applies only while downEvent is still the original down; after
                        // a takeover downEvent holds a move and any horizontal travel counts.
                        boolean scroll = moveX > (downEvent.getAction() == MotionEvent.ACTION_DOWN ? mTouchSlop : 0);
                        if (scroll) {//移动距离大于最小移动距离，交给ViewPager处理
                            if (this.onTouchEvent(event)) {
                                // 直接手势判断的ViewPage
                                isIntercepted = true;
                                // Later moves are measured from this taken-over event.
                                downEvent = MotionEvent.obtain(event);
                            } else {
                                isIntercepted = false;
                            }
                        } else {
                            //当移动距离小于最小移动距离的时候，计算移动速度moveX/moveTime
                            float minDx = downEvent.getAction() == MotionEvent.ACTION_DOWN ? 100.0f : 0;
                            float moveTime = event.getEventTime() - downEvent.getEventTime();
                            // moveX / moveTime is pixels per millisecond. Example: 8 px in 40 ms
                            // gives 0.2, not above 100, so the move stays with the children; after
                            // a takeover minDx is 0 and any positive speed passes.
                            boolean intercept=(moveX / moveTime) > minDx;
                            if (intercept) {
                                if (this.onTouchEvent(event)) {
                                    isIntercepted = true;
                                    downEvent = MotionEvent.obtain(event);
                                } else {
                                    isIntercepted = false;
                                }
                            } else {
                                isIntercepted = false;
                            }
                        }
                    } else {
                        if (downEvent != null) { //当X轴移动较小的时候，认为是在滑动ScrollViewable
                            // The pager's onTouchEvent gets a cancel so it drops its own drag.
                            MotionEvent otherEvent = MotionEvent.obtain(event);
                            otherEvent.setAction(MotionEvent.ACTION_CANCEL);
                            this.onTouchEvent(otherEvent);
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up and cancel finish the pager's gesture in onTouchEvent, and clearing downEvent
            // makes the next gesture start from its own down.
            if (downEvent != null) {
                this.onTouchEvent(event);
                downEvent = null;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (downEvent != null) {
                this.onTouchEvent(event);
                downEvent = null;
            }
        }
        return isIntercepted;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included.
     * Example: a view at (0, 200) sized 100 by 50 contains raw (100, 250) but not (101, 250).
     */
    public static boolean isTouchInside(MotionEvent event, View view) {

        int[] parent_location = new int[2];
        view.getLocationOnScreen(parent_location);

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        if (rawX >= parent_location[0] && rawX <= parent_location[0] + view.getWidth() &&
                rawY >= parent_location[1] && rawY <= parent_location[1] + view.getHeight()) {
            return true;
        }
        return false;
    }
}
