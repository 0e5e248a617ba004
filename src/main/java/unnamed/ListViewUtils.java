package unnamed;

import android.view.View;
import android.widget.ListView;

/**
 * Measures of a laid-out list.
 */
public class ListViewUtils {

    /** The list's rows all show and do not fill its height. */
    public static boolean isContentShort(ListView list) {
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0 || list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return last == null || last.getBottom() < list.getHeight() - list.getPaddingBottom();
    }
}
