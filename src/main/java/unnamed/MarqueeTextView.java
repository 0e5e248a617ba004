/*
 * Single-line TextView that scrolls its own text horizontally with a Handler loop. Scrolling runs
 * only while the window is visible, scrolling is not paused and the screen is on. updateScrolling
 * compares that condition with the current state, then starts or removes the repeating message. A
 * receiver registered on attach turns scrolling off at screen-off and back on when the user
 * unlocks. Setting new text re-measures its width and restarts from the left edge.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	private boolean paused = false;
	private boolean attached = false;
	private boolean screenOn = true;
	private boolean scrolling = false;

	private int scrollX;
	private int textWidth;

	private int scrollDelay = 50;
	private final int scrollMessage = 1;

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public void init() {
		setClickable(true);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// If TextView's own constructor calls this, it runs before this class's fields are set;
		// attached is then false, so updateScrolling does not reach scrollHandler.
		measureTextWidth();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		try {
			getContext().registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		try {
			getContext().unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			Logger.logException(e);
		}
		updateScrolling();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// attached follows window visibility, and detaching also clears it.
		attached = (visibility == View.VISIBLE);
		updateScrolling();
	}

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOn = false;
				updateScrolling();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				screenOn = true;
				updateScrolling();
			}
		}
	};

	private void measureTextWidth() {
		textWidth = (int) getPaint().measureText(getText().toString());
		scrollX = 0;
		resumeScrolling();
	}

	private void scrollStep() {
		if (textWidth < 1) {
			return;
		}
		// Moves about one dp per step, rounded; density 2.0 gives 2 px every 50 ms.
		scrollX += (int) (AppStateManager.density + 0.5);
		scrollTo(scrollX, 0);
		// Once the text has scrolled fully past the left edge, it restarts half the view width to
		// the right; for example, a 300 px wide view restarts at scrollX -150.
		if (getScrollX() >= textWidth) {
			scrollX = -getWidth() / 2;
			scrollTo(scrollX, 0);
		}
	}

	private final Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Each handled message schedules the next one, so removing the pending message in
			// updateScrolling ends the loop.
			if (message.what == scrollMessage && scrolling) {
				scrollStep();
				sendEmptyMessageDelayed(scrollMessage, scrollDelay);
			}
		}
	};

	private void updateScrolling() {

		boolean shouldScroll = attached && !paused && screenOn;
		if (shouldScroll != scrolling) {
			scrolling = shouldScroll;
			if (shouldScroll) {
				scrollHandler.sendEmptyMessage(scrollMessage);
			} else {
				scrollHandler.removeMessages(scrollMessage);
			}
		}
	}

	public void resumeScrolling() {
		paused = false;
		updateScrolling();
	}
}
