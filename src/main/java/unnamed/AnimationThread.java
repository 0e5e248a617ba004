/*
 * Drives a frame callback on its own thread. Each pass calls onFrame with the milliseconds since
 * the last frame and redraws the view. It then calls waitForDraw(32) until that returns true or
 * animating is cleared. play and begin set animating and wake the waiting thread, pause lets the
 * loop fall back to wait(), and cancel ends it. A false from onFrame stops the animation by
 * itself.
 */
package unnamed;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public class AnimationThread extends Thread {

	private GestureImageView view;
	private volatile FlingFrameCallback callback;
	private volatile boolean running = false;
	private volatile boolean animating = false;
	private long lastTime = -1;

	public AnimationThread(GestureImageView view, String name) {
		super(name);
		this.view = view;
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			while (animating && callback != null) {
				synchronized (this) {
					if (animating && callback != null) {
						long timeNow = System.currentTimeMillis();
						long deltaTime = timeNow - lastTime;
						animating = callback.onFrame(view, deltaTime);
						lastTime = timeNow;
					}
				}
				view.redraw();
				while (animating) {
					try {
						// wait for the frame to be drawn before the next step
						if (view.waitForDraw(32L)) {
							break;
						}
					} catch (InterruptedException e) {
						animating = false;
					}

				}
			}
			synchronized (this) {
				// Checking running and animating under the lock means a cancel or play that lands
				// before wait() is never missed.
				if (running && !animating) {
					try {
						this.wait();
					} catch (InterruptedException e) {

					}
				}
			}
		}
	}

	public synchronized void cancel() {
		running = false;
		animating = false;
		notifyAll();
	}

	public synchronized void begin(FlingFrameCallback callback) {
		if (animating) {
			pause();
		}

		this.callback = callback;
		play();
	}

	public synchronized void play() {
		// Resetting lastTime keeps the first delta after a pause from counting the paused time.
		lastTime = System.currentTimeMillis();
		animating = true;
		notifyAll();
	}

	public synchronized void pause() {
		animating = false;
	}
}
