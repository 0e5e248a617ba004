package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EdgeEffect;
import android.widget.Scroller;

import com.priravan.common.ui.widget.SelectionIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a horizontal adapter gallery. The subclass lays the children out (layoutChildren) and
 * moves them (offsetChildren); this class turns drags, flings, keys and auto-play into those
 * moves, runs the scroller, keeps the recycled views, hit-tests taps for the item listener and
 * keeps the focused child.
 */
public abstract class AbstractGallery extends ViewGroup {

    /** Pause between two auto-play steps, in milliseconds. */
    private static final int AUTO_PLAY_DELAY = 5000;

    /** Duration of a scroll started by startScroll, in milliseconds. */
    private static final int SCROLL_DURATION = 400;

    /** Listener of taps on an item. */
    public interface ItemTouchListener {
        void onCarouselItemClick(int position, View view, MotionEvent ev);
    }

    protected Adapter adapter;
    protected int itemWidth;
    protected int itemHeight;
    protected View focusedView;
    protected int focusPosition;
    protected SelectionIndicator indicator;

    private final List<View> recycledViews = new ArrayList<View>();
    private final Scroller scroller;
    private final ScrollRunnable scrollRunnable = new ScrollRunnable();
    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0 && !touching) {
                stopScrolling();
                startScroll(getDistanceOnScrollIntoSlots() - getItemOffset(autoPlayJumpAmount));
            }
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private ItemTouchListener itemTouchListener;
    private boolean dataChanged;
    private boolean flingEnabled = true;
    private boolean soundEnabled;
    private boolean autoPlayEnabled;
    private int autoPlayJumpAmount = 1;
    private boolean edgeEffectEnabled = true;
    private final EdgeEffect leftEdge;
    private final EdgeEffect rightEdge;
    private boolean focusScrollPending;

    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private boolean touching;
    private boolean dragging;
    private float downX;
    private float lastMotionX;

    public AbstractGallery(Context context) {
        super(context);
        scroller = new Scroller(context);
        leftEdge = new EdgeEffect(context);
        rightEdge = new EdgeEffect(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    // ---- what the subclass lays out and measures ----

    /** Rebuilds all children for the given bounds. */
    protected abstract void layoutChildren(int left, int top, int right, int bottom);

    /** Moves all children by offset pixels (positive to the right), filling and recycling. */
    protected abstract void offsetChildren(int offset);

    /** Bounds of the child at index as drawn, for hit-testing taps. */
    protected abstract Rect getChildRect(int index);

    public abstract int getItemCount();

    /** Distance in pixels that the given number of positions spans. */
    protected abstract int getItemOffset(int position);

    /** Offset that brings the selected child back to its slot. */
    protected abstract int getDistanceOnScrollIntoSlots();

    /** Offset that a release with the given velocity scrolls by. */
    protected abstract int computeScrollDistance(float velocityX);

    protected abstract int getPositionForView(View view);

    protected abstract boolean moveSelectionNext();

    protected abstract boolean moveSelectionPrevious();

    // ---- adapter, listeners and settings ----

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        recycledViews.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    public void setOnItemClickListener(ItemTouchListener listener) {
        itemTouchListener = listener;
    }

    public void setSelectionIndicator(SelectionIndicator indicator) {
        this.indicator = indicator;
        indicator.setCount(getItemCount());
    }

    /** With fling on, a fling scrolls freely by its speed; with it off, by computeScrollDistance. */
    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    /** Plays the click sound on item taps. */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setEdgeEffectEnabled(boolean enabled) {
        edgeEffectEnabled = enabled;
        if (!enabled) {
            leftEdge.finish();
            rightEdge.finish();
        }
    }

    /** Steps the gallery on by autoPlayJumpAmount items every few seconds. */
    public void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
        setAnimateEnabled(enabled);
    }

    public void setAutoPlayJumpAmount(int amount) {
        autoPlayJumpAmount = amount;
    }

    /** Starts or stops the auto-play steps. */
    public void setAnimateEnabled(boolean enabled) {
        removeCallbacks(autoPlayRunnable);
        if (enabled) {
            postDelayed(autoPlayRunnable, AUTO_PLAY_DELAY);
        }
    }

    // ---- geometry ----

    protected int getContentLeft() {
        return getPaddingLeft();
    }

    protected int getContentRight() {
        return getWidth() - getPaddingRight();
    }

    protected int getContentWidth() {
        return getContentRight() - getContentLeft();
    }

    protected int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected float getContentCenterX() {
        return (getContentLeft() + getContentRight()) / 2f;
    }

    protected float getCenterX(View child) {
        return (child.getLeft() + child.getRight()) / 2f;
    }

    protected float getCenterY(View child) {
        return (child.getTop() + child.getBottom()) / 2f;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) for a width that fits the short side of the screen,
     * else ORIENTATION_LANDSCAPE.
     */
    protected int getLayoutOrientation(int width) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return width > Math.min(metrics.widthPixels, metrics.heightPixels)
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /** The position offset steps away, wrapped round the item count. */
    protected int offsetPosition(int position, int offset) {
        int count = getItemCount();
        if (count <= 0) {
            return position + offset;
        }
        int result = (position + offset) % count;
        return result < 0 ? result + count : result;
    }

    // ---- recycling ----

    protected View getCachedView() {
        return recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
    }

    protected void recycleView(View view) {
        if (view != null) {
            if (view == focusedView) {
                focusedView = null;
            }
            recycledViews.add(view);
        }
    }

    // ---- scrolling ----

    /** Scrolls the children by distance pixels in an animation. */
    protected void startScroll(int distance) {
        if (distance == 0) {
            return;
        }
        scrollRunnable.start();
        scroller.startScroll(0, 0, distance, 0, SCROLL_DURATION);
        postOnAnimation(scrollRunnable);
    }

    protected void stopScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
    }

    private void fling(int velocityX) {
        scrollRunnable.start();
        scroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        scrollRunnable.snapWhenDone = true;
        postOnAnimation(scrollRunnable);
    }

    private void scrollIntoSlots() {
        stopScrolling();
        startScroll(getDistanceOnScrollIntoSlots());
    }

    public void scrollToOffset(float offsetX, boolean animate) {
        stopScrolling();
        if (animate) {
            startScroll((int) offsetX);
        } else {
            offsetChildren((int) offsetX);
        }
    }

    private class ScrollRunnable implements Runnable {
        private int lastX;
        private boolean snapWhenDone;

        void start() {
            removeCallbacks(this);
            lastX = 0;
            snapWhenDone = false;
        }

        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int delta = x - lastX;
            lastX = x;
            if (delta != 0) {
                offsetChildren(delta);
            }
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (snapWhenDone) {
                snapWhenDone = false;
                scrollIntoSlots();
            }
        }
    }

    // ---- layout ----

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || dataChanged || getChildCount() == 0) {
            dataChanged = false;
            layoutChildren(l, t, r, b);
            if (indicator != null) {
                indicator.setCount(getItemCount());
            }
            if (autoPlayEnabled) {
                setAnimateEnabled(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlayEnabled) {
            setAnimateEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayRunnable);
        stopScrolling();
        super.onDetachedFromWindow();
    }

    // ---- touches ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastMotionX = downX;
                // A touch on a moving gallery stops it and takes the gesture.
                return !scroller.isFinished();
            case MotionEvent.ACTION_MOVE:
                return Math.abs(ev.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                touching = true;
                dragging = false;
                downX = x;
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    // A forwarded gesture starts with a MOVE already judged horizontal.
                    stopScrolling();
                    touching = true;
                    dragging = true;
                    downX = x;
                    lastMotionX = x;
                } else if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    lastMotionX = x;
                }
                if (dragging) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    dragBy((int) (x - lastMotionX));
                    lastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    if (Math.abs(velocityX) < minimumVelocity) {
                        scrollIntoSlots();
                    } else if (flingEnabled) {
                        fling((int) velocityX);
                    } else {
                        stopScrolling();
                        startScroll(computeScrollDistance(velocityX));
                    }
                } else {
                    performItemTap(ev);
                    scrollIntoSlots();
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollIntoSlots();
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        touching = false;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        leftEdge.onRelease();
        rightEdge.onRelease();
        if (autoPlayEnabled) {
            setAnimateEnabled(true);
        }
    }

    /** Moves the children with the finger; a move held back at an end pulls the edge glow. */
    private void dragBy(int offset) {
        if (offset == 0) {
            return;
        }
        View first = getChildAt(0);
        int before = first != null ? first.getLeft() : 0;
        offsetChildren(offset);
        if (edgeEffectEnabled && first != null && first.getParent() == this && getWidth() > 0) {
            int held = offset - (first.getLeft() - before);
            if (held > 0) {
                leftEdge.onPull((float) held / getWidth());
                invalidate();
            } else if (held < 0) {
                rightEdge.onPull((float) -held / getWidth());
                invalidate();
            }
        }
    }

    /** Hands a tap to the item listener with the topmost child drawn under it. */
    private void performItemTap(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            int index = isChildrenDrawingOrderEnabled() ? getChildDrawingOrder(childCount, i) : i;
            Rect rect = getChildRect(index);
            if (rect != null && rect.contains(x, y)) {
                View child = getChildAt(index);
                if (soundEnabled) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                if (itemTouchListener != null) {
                    itemTouchListener.onCarouselItemClick(getPositionForView(child), child, ev);
                }
                return;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        boolean more = false;
        if (!leftEdge.isFinished()) {
            int save = canvas.save();
            canvas.rotate(270);
            canvas.translate(-getHeight(), 0);
            leftEdge.setSize(getHeight(), getWidth());
            more |= leftEdge.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (!rightEdge.isFinished()) {
            int save = canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
            rightEdge.setSize(getHeight(), getWidth());
            more |= rightEdge.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (more) {
            postInvalidateOnAnimation();
        }
    }

    // ---- keys and focus ----

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (moveSelectionPrevious()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (moveSelectionNext()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Gives the focus to child and makes it the focused item. */
    protected void focusChild(View child, int direction) {
        if (child == null) {
            return;
        }
        if (focusedView != null && focusedView != child) {
            focusedView.setFocusable(false);
        }
        focusedView = child;
        focusPosition = getPositionForView(child);
        child.setFocusable(true);
        prepareFocusChange();
        child.requestFocus(direction);
    }

    /** The next child that takes the focus is scrolled to the middle. */
    protected void prepareFocusChange() {
        focusScrollPending = true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (focusScrollPending) {
            focusScrollPending = false;
            stopScrolling();
            startScroll((int) (getContentCenterX() - getCenterX(child)));
        }
    }
}
