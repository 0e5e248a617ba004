package com.priravan.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Root of the market's screens, with the helpers that need no screen.
 */
public class BaseActivity extends Activity {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A copy of the touch moved into the target view's coordinates. isInside tells whether the
     * touch lies within the target's area on screen. The caller recycles the copy.
     */
    public static MotionEvent obtainEventForView(View target, MotionEvent ev, AtomicBoolean isInside) {
        if (target == null || ev == null) {
            return null;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        float x = ev.getRawX() - location[0];
        float y = ev.getRawY() - location[1];
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(x, y);
        if (isInside != null) {
            isInside.set(x >= 0 && x < target.getWidth() && y >= 0 && y < target.getHeight());
        }
        return event;
    }
}
