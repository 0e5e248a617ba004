package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hands a WheelView its items: how many there are and the view that shows each one.
 */
public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    /**
     * @param convertView a view of an item no longer shown, to be reused, or null
     */
    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
