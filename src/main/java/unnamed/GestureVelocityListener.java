/*
 * Records the X and Y velocity of the latest fling seen by a GestureDetector so callers can read
 * it afterwards; returning true marks the fling as consumed.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureVelocityListener extends GestureDetector.SimpleOnGestureListener {

	private float velocityX;
	private float velocityY;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		this.velocityX = velocityX;
		this.velocityY = velocityY;

		return true;
	}

	public float getVelocityX() {
		return velocityX;
	}

	public float getVelocityY() {
		return velocityY;
	}
}
