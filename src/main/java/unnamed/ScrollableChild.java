/*
 * Contract for a view that reports whether it can scroll up and receives scroll, offset, stop and
 * overlay-draw calls.
 */
package unnamed;

import android.graphics.Canvas;

public interface ScrollableChild {
	boolean canScrollUp();
	
	void onScrollChanged(int scrollY, int scrollRange);
	
	boolean drawOverlay(Canvas canvas);
	
	void onScrollOffset(float offset);
	
	void onScrollStopped();
}
