package unnamed;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Guards against double taps: each check records the time of this click and answers whether the
 * one before it came less than the given milliseconds ago (a too fast click, to be ignored).
 */
public class ClickThrottle {
    private static final int DEFAULT_INTERVAL = 500;
    private static long lastClickTime = 0;

    public static synchronized boolean isFastClick(int intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime > 0 && now - lastClickTime < intervalMillis;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static boolean isThrottled(int intervalMillis) {
        return isFastClick(intervalMillis);
    }

    public static boolean isTooFrequent(int intervalMillis) {
        return isFastClick(intervalMillis);
    }

    public static boolean isRepeatTooFast(int intervalMillis) {
        return isFastClick(intervalMillis);
    }

    public static boolean isClickTooSoon(int intervalMillis) {
        return isFastClick(intervalMillis);
    }

    /** Whether the event's point lies on view (screen coordinates; with padding, inside them). */
    public static boolean isTouchInside(View view, MotionEvent event, boolean withinPadding) {
        if (view == null || event == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        if (withinPadding) {
            rect.left += view.getPaddingLeft();
            rect.top += view.getPaddingTop();
            rect.right -= view.getPaddingRight();
            rect.bottom -= view.getPaddingBottom();
        }
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
