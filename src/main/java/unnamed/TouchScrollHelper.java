/*
 * Turns a touch stream into signed deltas. Moves are reported to the callback directly, while
 * flings and startScroll drive a Scroller that a Handler polls by re-posting messages. Each poll
 * reports the change since the previous poll through lastY. A scroll gets one onStart, then
 * onFinish when the motion ends, then an idle pass that ends in onStop.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/*
 * Turns vertical drags and flings into scroll deltas that are passed to a ScrollCallback.
 */
public class TouchScrollHelper
{

	public interface ScrollCallback
	{

		void onStart();

		void onStop();

		void onFinish();

		void onScrolled(int i);
	}

	/**
	 * Polls during an animation and leads to finishScroll when the scroller is done.
	 */
	private final int MSG_SCROLL = 0;

	/**
	 * Posted after finishScroll; when it runs on a finished scroller, it leads to endScroll.
	 */
	private final int MSG_IDLE = 1;

	/**
	 * Ensures onStart and onStop each fire only once per scroll.
	 */
	private boolean scrolling;

	private float lastTouchY;

	/**
	 * Scroller position at the previous poll; reset to 0 because flings and startScroll both start
	 * at 0.
	 */
	private int lastY;

	private GestureDetector gestureDetector;

	private Scroller scroller;

	private Context context;

	private ScrollCallback callback;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			lastY = 0;
			// The velocity is negated so that, after the handler's lastY - y, fling deltas have
			// the same sign as drag deltas. The near-full int bounds keep the fling from being
			// clamped.
			scroller.fling(0, lastY, 0, (int) (-velocityY), 0, 0, -2147483647, 2147483647);
			scheduleMessage(MSG_SCROLL);
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Returning true here reports nothing; drag deltas come from onTouchEvent instead.
			return true;
		}
	};

	private Handler scrollHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Example: lastY 0 and a scroller at 30 report onScrolled(-30), so startScroll(100)
			// delivers -100 in total.
			int delta = lastY - y;

			lastY = y;

			if (delta != 0)
			{
				callback.onScrolled(delta);
			}
			// Within a pixel of the target, the scroller is finished early so polling stops.
			if (Math.abs(y - scroller.getFinalY()) < 1)
			{
				scroller.getFinalY();
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished())
			{
				// Re-posts the same message kind, so an animation keeps polling until it is done.
				scrollHandler.sendEmptyMessage(msg.what);
			}
			else if (msg.what == MSG_SCROLL)
				finishScroll();
			else
				endScroll();
		}
	};

	/**
	 * The Handler is created with the object, so this needs a thread with a Looper.
	 */
	public TouchScrollHelper(Context context, ScrollCallback callback)
	{
		this.gestureDetector = new GestureDetector(context, this.gestureListener);
		this.gestureDetector.setIsLongpressEnabled(false);
		this.scroller = new Scroller(context);
		this.callback = callback;
		this.context = context;
	}

	public void setInterpolator(Interpolator interpolator)
	{
		this.scroller.forceFinished(true);
		// Any running animation is stopped, because the old scroller is replaced.
		this.scroller = new Scroller(this.context, interpolator);
	}

	public void startScroll(int distance, int duration)
	{
		this.scroller.forceFinished(true);
		this.lastY = 0;
		// A duration of 0 means 400 ms.
		this.scroller.startScroll(0, 0, 0, distance, duration != 0 ? duration : 400);
		scheduleMessage(MSG_SCROLL);
		beginScroll();
	}

	public void stopScroll()
	{
		this.scroller.forceFinished(true);
	}

	public void adjustScrollTarget(int distance, int duration)
	{
		// Changes a running animation's target and length in place; lastY is left alone, so deltas
		// stay continuous.
		this.scroller.extendDuration(duration);
		this.scroller.setFinalY(distance);
	}

	public int getElapsedTime()
	{
		return this.scroller.timePassed();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.lastTouchY = event.getY();
			// A touch down halts any fling and cancels pending polls, so the motion stops under
			// the finger.
			this.scroller.forceFinished(true);
			cancelMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastTouchY moves only when the whole-pixel delta is nonzero, so sub-pixel motion
			// builds up rather than being lost.
			int delta = (int) (event.getY() - this.lastTouchY);
			if (delta != 0)
			{
				beginScroll();
				this.callback.onScrolled(delta);
				this.lastTouchY = event.getY();
			}
			break;
		}
		// A fling consumes ACTION_UP and its polling calls finishScroll later; otherwise the lift
		// finishes the scroll at once.
		if ((!this.gestureDetector.onTouchEvent(event)) && (event.getAction() == MotionEvent.ACTION_UP))
		{
			finishScroll();
		}

		return true;
	}

	private void scheduleMessage(int what)
	{
		// Cancelling first keeps only one polling loop alive.
		cancelMessages();
		this.scrollHandler.sendEmptyMessage(what);
	}

	private void cancelMessages()
	{
		this.scrollHandler.removeMessages(MSG_SCROLL);
		this.scrollHandler.removeMessages(MSG_IDLE);
	}

	private void finishScroll()
	{
		this.callback.onFinish();
		// onStop comes one message later, through the idle pass.
		scheduleMessage(MSG_IDLE);
	}

	private void beginScroll()
	{
		if (!this.scrolling)
		{
			this.scrolling = true;
			this.callback.onStart();
		}
	}

	void endScroll()
	{
		if (this.scrolling)
		{
			this.callback.onStop();
			this.scrolling = false;
		}
	}
}
