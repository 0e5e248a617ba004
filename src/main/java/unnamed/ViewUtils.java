package unnamed;

import android.view.View;

/**
 * Positions of views in the terms touch events use.
 */
public class ViewUtils {

    /** The view's top edge on screen, comparable with MotionEvent.getRawY(). */
    public static int getViewTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
