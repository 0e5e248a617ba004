/*
 * Turns a fling velocity into per-frame pan steps. Each frame pans by velocity times elapsed
 * seconds, decays the velocity by friction and reports the step to the listener.
 */
package unnamed;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public class FlingAnimator implements FlingFrameCallback {

	private FlingListener listener;
	private float velocityX,velocityY;
	private float friction = 0.95f;
	private float minSpeed = 10;
	
	@Override
	public boolean onFrame(GestureImageView v, long deltaTime) {

		//calculate panX and panY
		float panBy = deltaTime / 1000f;
		float panX = panBy * velocityX;
		float panY = panBy * velocityY;
		
		velocityX *= friction;
		velocityY *= friction;
		
		//determine if fling is over
		boolean panning = Math.abs(velocityX) > minSpeed || Math.abs(velocityY) > minSpeed;

		if(listener != null){
			listener.onFlingStep(panX, panY);
			if(!panning){
				listener.onFlingEnd();
			}
		}

		return panning;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setListener(FlingListener listener) {
		this.listener = listener;
	}
}
