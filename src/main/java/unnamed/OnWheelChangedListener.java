package unnamed;

import com.priravan.market.ui.widget.wheelview.WheelView;

/**
 * Hears the current item of a WheelView change.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
