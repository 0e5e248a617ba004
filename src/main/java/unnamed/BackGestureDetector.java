/*
 * Detects a fast rightward swipe and treats it as a back action, from the touch events that
 * handleTouchEvent receives in order. On down it records the origin and whether the return view
 * under the finger is scrolled to its start. On move it sets backDirection from the distance, the
 * direction and the horizontal speed. On release it first skips touches over ignored views. It
 * then either lets a tagged return view take the swipe as a one-time hint, or resets the tracking
 * and calls the activity's onBackClick. The return views' tags also hold state, which moves from
 * INIT_NOT_SUPPORT_RETURN to INIT_SUPPORT_RETURN.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackGestureDetector {
    private int downX = 0;
    private int downY = 0;
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Null at the start of a gesture. It becomes true when a fast rightward swipe starts from a
     * valid position, and false after any leftward step; only a true value at release triggers
     * back.
     */
    private Boolean backDirection = null;
    /**
     * Set on down. It is true when no visible return view is under the finger, or when the view
     * under it is scrolled to its start.
     */
    private boolean canStartBack = false;
    private List<View> returnViews;
    private List<View> ignoredViews;
    private VelocityTracker mVelocityTracker;
    private MarketBaseActivity activity;
    private String pageName;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public BackGestureDetector(MarketBaseActivity activity, List<View> returnViews) {
        this.activity = activity;
        this.returnViews = returnViews;
        ViewConfiguration vc = ViewConfiguration.get(activity);
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public BackGestureDetector(MarketBaseActivity activity) {
        this(activity, null);
    }

    public void setPageName(String pageName) {
        if (!StringUtils2.isEmpty((CharSequence) pageName)) {
            this.pageName = pageName;
        }
    }

    /**
     * Views without a tag get INIT_NOT_SUPPORT_RETURN, which shouldHandleBack reads later, and
     * views that already have a tag keep it. Null entries are added but skipped by every lookup,
     * and duplicates are not filtered as they are in addIgnoredView.
     */
    public void addReturnViews(View[] views) {
        if (views != null) {
            if (returnViews == null) {
                returnViews = new ArrayList<View>(4);
            }
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null && views[i].getTag() == null) {
                    views[i].setTag("INIT_NOT_SUPPORT_RETURN");
                }
                returnViews.add(views[i]);
            }
        }
    }

    public void addIgnoredView(View v) {
        if (ignoredViews == null) {
            ignoredViews = new ArrayList<View>(4);
        }
        if (!ignoredViews.contains(v)) {
            ignoredViews.add(v);
        }
    }

    public void clearIgnoredViews() {
        if (ignoredViews != null) {
            ignoredViews.clear();
        }
    }

    /**
     * Expects every event of a gesture in order, starting with ACTION_DOWN, which sets the origin
     * and canStartBack. touchSlop is the rightward distance in pixels that a move must exceed
     * before it counts as a swipe.
     */
    public void handleTouchEvent(MotionEvent e, int touchSlop) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
        int iX = (int) e.getX();
        int iY = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = iX;
                downX = iX;
                downY = iY;
                backDirection = null;
                // Clearing drops samples from the previous gesture, so the fling speed reflects
                // this gesture only.
                if (mVelocityTracker != null)
                    mVelocityTracker.clear();
                canStartBack = isNoViewOrAtStart(e);
                return;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only newer platforms treat a cancel like the end of the gesture
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    break;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                // The velocity is in pixels per second (units of 1000 ms), capped at
                // maxFlingVelocity. Only the horizontal speed is tested against the minimum.
                mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) mVelocityTracker.getXVelocity();
                // For example, with touchSlop 16, a down at (100, 300) and a move to (140, 310)
                // give dx 40, which exceeds both 16 and dy 10. The move then qualifies if the
                // horizontal speed also exceeds the minimum.
                boolean isFling = (iX - downX > touchSlop) && (iX - downX) > Math.abs(iY - downY)
                        && (Math.abs(initialVelocity) > minFlingVelocity);
                // The direction turns true only from null, so once a leftward step sets it false
                // it stays false for the rest of the gesture.
                if (backDirection == null && canStartBack && isFling) {
                    backDirection = true;
                } else if (iX - lastX < 0) {
                    backDirection = false;
                }
                lastX = iX;
                lastY = (int) e.getY();
                return;
            default:
                return;
        }
        // When the release lands over a visible ignored view nothing happens here, and the
        // tracking state stays as it is until the next down.
        if (!isOverIgnoredView(e)) {
            // When the release lands on a tagged return view after a mostly rightward drag, the
            // gesture is taken as a hint. Only the toast check runs, and neither the reset nor the
            // back action happens.
            if (shouldHandleBack(e)) {
                if (isReturnViewAtStart(e)) {
                    triggerBack();
                }
            } else {
                if (isReturnViewAtStart(e)) {
                    triggerBack();
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                downY = 0;
                lastX = 0;
                canStartBack = false;
                Log.d("ReturnGesture", "mBack:" + backDirection);
                // Back fires only if the direction is still true at release, meaning a qualifying
                // swipe started and no leftward step followed it. The GESTURE_BACK flag is written
                // to MemoryCache after the back call.
                if (backDirection != null && backDirection) {
                    backDirection = null;
                    activity.onBackClick();
                    MemoryCache.getInstance(activity).putInt("GESTURE_BACK", 1);
                }
            }
        }
    }

    /**
     * Decides whether the return view under the release point takes the swipe; when no view is
     * found or the view has no tag, it does not. In AppDetailsActivity with a String tag, only the
     * first mostly rightward swipe over a view still tagged INIT_NOT_SUPPORT_RETURN counts, and it
     * retags the view so later swipes pass through. Elsewhere any tag counts whenever the drag is
     * mostly rightward: a down at (100, 200) and a last point of (180, 230) give 80 > 30.
     */
    private boolean shouldHandleBack(MotionEvent e) {
        View view = findReturnViewAt(e);
        if (view == null) {
            return false;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return false;
        }
        if (activity instanceof AppDetailsActivity && tag instanceof String) {
            if ("INIT_NOT_SUPPORT_RETURN".equals(tag)) {
                if (lastX - downX > Math.abs(lastY - downY)) {
                    view.setTag("INIT_SUPPORT_RETURN");
                    return true;
                }
            }
        } else {
            if (lastX - downX > Math.abs(lastY - downY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a one-time hint rather than going back. When the preference still allows the hint and
     * the drag was mostly rightward, the preference is switched off, but the toast appears only on
     * the AppDetailsActivity page, so on other pages the hint is used up without being shown.
     */
    private void triggerBack() {
        if (AppPreferenceStore.getInstance(activity).shouldShowReturnGestureToast() && lastX - downX > Math.abs(lastY - downY)) {
            AppPreferenceStore.getInstance(activity).disableReturnGestureToast();
            if (AppDetailsActivity.class.getSimpleName().equals(pageName)) {
                activity.showToast(activity.getResString(R.string.toast_return), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Returns the first visible, non-null return view, in list order, whose screen box contains
     * the raw touch point.
     */
    private View findReturnViewAt(MotionEvent e) {
        if (returnViews != null) {
            Iterator<View> iter = returnViews.iterator();
            while (iter.hasNext()) {
                View v = iter.next();
                if (v != null && v.getVisibility() == View.VISIBLE && isPointInView(v, e)) {
                    return v;
                }
            }
        }
        return null;
    }

    private boolean isOverIgnoredView(MotionEvent ev) {
        if (ignoredViews != null && ignoredViews.size() > 0) {
            Iterator<View> iter = ignoredViews.iterator();
            while (iter.hasNext()) {
                View v = iter.next();
                if (v != null && v.getVisibility() == View.VISIBLE && isPointInView(v, ev)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first visible return view under the point decides, and the result is true only if its
     * horizontal scroll offset is 0. With no match the result is false, unlike isNoViewOrAtStart.
     */
    private boolean isReturnViewAtStart(MotionEvent e) {
        if (returnViews != null && returnViews.size() > 0) {
            Iterator<View> iter = returnViews.iterator();
            while (iter.hasNext()) {
                View v = iter.next();
                if (v != null && v.getVisibility() == View.VISIBLE && isPointInView(v, e)) {
                    return v.getScrollX() == 0;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same test but defaults to true when no return view is under the finger, so a swipe
     * may start anywhere outside those views.
     */
    private boolean isNoViewOrAtStart(MotionEvent ev) {
        if (returnViews != null) {
            Iterator<View> iter = returnViews.iterator();
            while (iter.hasNext()) {
                View v = iter.next();
                if (v != null && v.getVisibility() == View.VISIBLE && isPointInView(v, ev)) {
                    return v.getScrollX() == 0;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, where left and top are
     * inclusive and right and bottom exclusive. A view at x 0 with width 100 contains rawX 99 but
     * not 100.
     */
    private boolean isPointInView(View v, MotionEvent ev) {
        if (v == null || ev == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();
        if (ev.getRawX() >= left && ev.getRawX() < right
                && ev.getRawY() >= top && ev.getRawY() < bottom) {
            return true;
        }
        return false;
    }
}
