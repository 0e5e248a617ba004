package unnamed;

import com.priravan.market.ui.widget.wheelview.WheelView;

/**
 * Hears a WheelView start and stop scrolling.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
