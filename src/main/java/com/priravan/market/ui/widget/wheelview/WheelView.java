package com.priravan.market.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractWheelAdapter;
import unnamed.OnWheelChangedListener;
import unnamed.WheelScrollListener;

/**
 * A vertical wheel of items, the current one in the middle. It is turned by touch (drag and
 * fling) or by code: scroll() spins it by a number of items, scrollToStop() brings a spin to rest
 * on an item counted from where that spin began. A positive count moves to higher items. Items
 * come from an AbstractWheelAdapter; a cyclic wheel wraps around its ends.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 3;

    /** Duration of the settle onto the nearest item, ms. */
    private static final int JUSTIFY_DURATION = 400;

    private AbstractWheelAdapter viewAdapter;

    private int currentItem = 0;

    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    private boolean cyclic = false;

    private boolean isForum = false;

    /** Pixels scrolled past the current item, always less than one item height in size. */
    private int scrollingOffset = 0;

    /** Items passed since the last scroll() began, not wrapped around. */
    private int passedItems = 0;

    private int spinStartItem = 0;

    private long spinStartTime = 0;

    private boolean scrolling = false;

    private boolean justifying = false;

    private Scroller scroller;

    private int lastScrollY;

    private Interpolator interpolator;

    private float lastTouchY;

    private VelocityTracker velocityTracker;

    /** Views of the items now shown, from firstShown on; drawn, never attached. */
    private LinearLayout itemsLayout;

    private int firstShown;

    private List<View> recycledViews = new ArrayList<View>();

    private Paint linePaint;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(1);
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        refreshItems(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refreshItems(false);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refreshItems(false);
    }

    /**
     * A forum page picker marks the middle item with a line above and below it.
     */
    public void setIsForum(boolean isForum) {
        this.isForum = isForum;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public void addOnWheelChangedListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once; out-of-range indexes wrap on a cyclic wheel and are ignored
     * otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, currentItem);
        }
        refreshItems(false);
    }

    /**
     * @return milliseconds since the last scroll() began
     */
    public int getTimePassed() {
        return (int) (System.currentTimeMillis() - spinStartTime);
    }

    /**
     * Spins the wheel by the given number of items over time ms.
     */
    public void scroll(int items, int time) {
        scroller.forceFinished(true);
        spinStartItem = currentItem;
        spinStartTime = System.currentTimeMillis();
        passedItems = 0;
        startScroll(items * getItemHeight() - scrollingOffset, time, scroller);
    }

    /**
     * Brings the running spin to rest over time ms, slowing down, on the item that lies the given
     * number of items from where the spin began.
     */
    public void scrollToStop(int items, int time) {
        int distance = (items - passedItems) * getItemHeight() - scrollingOffset;
        scroller.forceFinished(true);
        startScroll(distance, time, new Scroller(getContext(), new DecelerateInterpolator()));
    }

    /**
     * Stops any motion at once on the current item and reports the end of scrolling.
     */
    public void stopScrolling() {
        scroller.forceFinished(true);
        scrollingOffset = 0;
        invalidate();
        finishScrolling();
    }

    private void startScroll(int distance, int time, Scroller with) {
        scroller = with;
        lastScrollY = 0;
        justifying = false;
        scroller.startScroll(0, 0, 0, distance, time);
        startScrolling();
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (scrolling) {
            scrolling = false;
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private static int wrap(int index, int count) {
        int result = index % count;
        return result < 0 ? result + count : result;
    }

    /**
     * Moves the wheel by delta pixels; a positive delta moves to higher items.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem + steps;
        if (cyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0 || pos >= count) {
            // Stops at either end of a non-cyclic wheel.
            pos = pos < 0 ? 0 : count - 1;
            steps = pos - currentItem;
            scrollingOffset = steps * itemHeight;
            scroller.forceFinished(true);
        }
        scrollingOffset -= steps * itemHeight;
        passedItems += steps;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChanged(old, currentItem);
        }
        if (steps != 0) {
            refreshItems(false);
        }
    }

    /**
     * Settles onto the nearest item once a motion ends.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = scrollingOffset;
        int distance;
        if (offset > itemHeight / 2) {
            distance = itemHeight - offset;
        } else if (offset < -itemHeight / 2) {
            distance = -itemHeight - offset;
        } else {
            distance = -offset;
        }
        if (distance != 0) {
            scroller = new Scroller(getContext(), interpolator);
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
            justifying = true;
            invalidate();
        } else {
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            invalidate();
        } else if (!justifying && scrollingOffset != 0) {
            justify();
        } else {
            scrollingOffset = 0;
            finishScrolling();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (lastTouchY - event.getY());
                if (distance != 0) {
                    startScrolling();
                    lastTouchY = event.getY();
                    doScroll(distance);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrolling) {
                    scroller = new Scroller(getContext(), interpolator);
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    justifying = false;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Asks the adapter again for the views of the items shown.
     *
     * @param reset true drops the views kept so far, so every item view is made anew
     */
    public void refreshItems(boolean reset) {
        int count = getItemsCount();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // the wheel's own blanks (tagged with the wheel) are no adapter's views to reuse
            if (itemsLayout.getChildAt(i).getTag() != this) {
                recycledViews.add(itemsLayout.getChildAt(i));
            }
        }
        itemsLayout.removeAllViews();
        if (reset) {
            recycledViews.clear();
        }
        if (count > 0) {
            // One extra item above and below, so a partly scrolled wheel has no gaps.
            int half = visibleItems / 2 + 1;
            firstShown = currentItem - half;
            for (int index = firstShown; index <= currentItem + half; index++) {
                View view = null;
                if (cyclic || (index >= 0 && index < count)) {
                    View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(0);
                    view = viewAdapter.getItem(wrap(index, count), convertView, itemsLayout);
                }
                if (view == null) {
                    view = new View(getContext());
                    view.setTag(this);
                }
                if (view.getParent() == null) {
                    itemsLayout.addView(view, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        layoutItems(getWidth());
        invalidate();
    }

    private void layoutItems(int width) {
        int height = getHeight() > 0 && visibleItems > 0 ? getHeight() / visibleItems : 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            child.setMinimumHeight(height);
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    private int getItemHeight() {
        if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            return itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        return visibleItems > 0 ? getHeight() / visibleItems : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            layoutItems(width);
            height = getItemHeight() * visibleItems;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (itemsLayout.getChildCount() > 0 && itemHeight > 0) {
            // The current item sits in the middle, moved by the scrolling offset.
            int top = getHeight() / 2 - itemHeight / 2 - (currentItem - firstShown) * itemHeight - scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        if (isForum && itemHeight > 0) {
            float upper = getHeight() / 2 - itemHeight / 2;
            float lower = upper + itemHeight;
            canvas.drawLine(0, upper, getWidth(), upper, linePaint);
            canvas.drawLine(0, lower, getWidth(), lower, linePaint);
        }
    }
}
