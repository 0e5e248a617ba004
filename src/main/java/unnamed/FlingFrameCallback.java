/*
 * Per-frame step run by AnimationThread; returning false ends the animation.
 */
package unnamed;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public interface FlingFrameCallback {
	public boolean onFrame(GestureImageView view, long dt);
}
