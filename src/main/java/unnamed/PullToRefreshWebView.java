/*
 * Wraps a caller-supplied WebView in a RelativeLayout that adds a pull header above it and a
 * footer below it, and moves all three by scrolling this container. Touches first pass through
 * onInterceptTouchEvent, which decides from the web view's scroll position and the finger's
 * movement whether a pull from the start or end has begun, and records that in overscrollState.
 * onTouchEvent then turns each move into a header or footer scroll, and on release either starts a
 * refresh or animates back to zero. Header pulls move through the numeric states in setState,
 * which drives the header's look and notifies the listeners. SmoothScroller animates scrollY for
 * every eased return or open.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.azyx.play.R;

public class PullToRefreshWebView extends RelativeLayout {
	public PullToRefreshWebView(Context context, WebView webView) {
		super(context);
		this.context = context;
		this.webView = webView;
		initViews();
	}

	public static enum PullMode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;
	}

	/**
	 * Steps scrollY from startY to targetY on the UI thread, re-posting itself about every 16 ms
	 * until it reaches the target or is cancelled, then calls the callback once. Only one instance
	 * is kept in the scroller field, so starting a new animation cancels the old one.
	 */
	final class SmoothScroller implements Runnable {
		private final int startY;
		private final int targetY;
		/**
		 * Taken from the outer scrollInterpolator when constructed, so smoothScrollToWithDelay
		 * must set that field before creating a scroller.
		 */
		private final Interpolator interpolator;
		private final long duration;
		private OnAnimationEndListener callback;
		private boolean running = true;

		private long startTime = -1;
		private int currentY = -1;

		public SmoothScroller(int startY, int targetY, long duration,
				OnAnimationEndListener callback) {
			this.startY = startY;
			this.targetY = targetY;
			this.interpolator = scrollInterpolator;
			this.duration = duration;
			this.callback = callback;
		}

		@Override
		public void run() {
			long normalizedTime;
			// The first run only records the start time, so movement begins on the second frame.
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {
				// Progress is scaled to 0..1000 and clamped. Example: duration 200 with 100 ms
				// elapsed gives 500, and with a DecelerateInterpolator 0.5 maps to 0.75, so a
				// scroll from 0 to -300 lands at 0 - round(300 * 0.75) = -225.
				normalizedTime = (1000 * (System.currentTimeMillis() - startTime))
						/ duration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((startY - targetY)
						* interpolator
								.getInterpolation(normalizedTime / 1000f));
				currentY = startY - deltaY;
				setHeaderScroll(currentY);
			}

			// Stops when the target is reached or cancel() has cleared running; the callback fires
			// on either path.
			if (running && targetY != currentY) {
				PullToRefreshWebView.this.postDelayed(this, 16);
			} else {
				if (callback != null) {
					callback.onAnimationEnd();
				}
			}

		}

		/**
		 * Clears running as well as removing the posted callback, so a run already in progress
		 * will not re-post itself.
		 */
		public void cancel() {
			running = false;
			PullToRefreshWebView.this.removeCallbacks(this);
		}
	}

	static final Interpolator linearInterpolator = new LinearInterpolator();
	
	public static interface OnAnimationEndListener {
		public void onAnimationEnd();
	}

	/**
	 * Divides finger travel before it becomes scroll distance: a 300 px drag moves the header 150
	 * px.
	 */
	static final float FRICTION = 2.0f;

	public static interface OnPullEventListener {
		public void onPullEvent(PullToRefreshWebView refreshView, int state);
	}

	public static interface OnRefreshListener {

		public void onRefresh(PullToRefreshWebView refreshView);

	}

	private OnPullEventListener pullEventListener;
	private OnRefreshListener refreshListener;
	private Context context;
	// 0 = reset, 1 = pulling, 2 = release to refresh, 8/9 = refreshing
	private int state = 0;

	// 2720 = no overscroll, 2721 = pulling from start, 2722 = pulling from end
	public int overscrollState = 2720;

	private float lastTouchX;
	private boolean lockToVertical = true;

	/**
	 * While true, touch handling runs even during a refresh; it is saved and restored with the
	 * instance state.
	 */
	private boolean scrollingDisabled = true;

	private float lastTouchY;
	private float initialTouchY;
	private int touchSlop;
	/**
	 * When false, setHeaderScroll leaves the header visibility as it is; resetHeader sets it back
	 * to true.
	 */
	private boolean headerVisibleOnScroll = true;
	private boolean showRefreshingView = true;
	private Interpolator scrollInterpolator;
	private SmoothScroller scroller;
	private PullToRefreshView.PullHeaderView header;
	private View footer;
	private PullMode pullMode = PullMode.DISABLED;

	private WebView webView;

	public final int getHeaderSize() {
		return header.getContentSize();
	}

	public void setOnPullEventListener(OnPullEventListener listener) {
		pullEventListener = listener;
	}

	public void setLastUpdatedLabel(String label) {
		header.setLastUpdatedText(label);
	}

	public void setHeaderHeight(int height) {
		header.setHeight(height);
	}

	@TargetApi(9)
	private void initViews() {
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.bg_page));
		final ViewConfiguration config = ViewConfiguration.get(context);
		// Minimum vertical travel before a move counts as a pull.
		touchSlop = config.getScaledTouchSlop();
		header = createHeaderView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Turning off the web view's own overscroll effect leaves the pull gesture to this
			// container.
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		footer = createFooterView();
		// Must follow the creation of both header and footer, since addViews adds them.
		addViews();
	}

	protected PullToRefreshView.PullHeaderView createHeaderView() {
		PullToRefreshView.PullHeaderView headerView = new PullToRefreshView.PullHeaderView(
				context);
		headerView.setVisibility(View.INVISIBLE);
		headerView.setBackgroundColor(getContext().getResources().getColor(
				R.color.title_text_color_gray));
		return headerView;
	}

	protected View createFooterView() {
		View footerView = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_to_end, this, false);
		View v = footerView.findViewById(R.id.list_to_end_line);
		v.setVisibility(View.VISIBLE);
		return footerView;
	}

	protected void addViews() {
		final LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewParent vp = header.getParent();

		// Detaching the header first avoids adding a view that already has this parent.
		if (this == vp) {
			this.removeView(header);
		}
		this.addView(header, lp);
		// The web view is added last so it is drawn over the header and footer.
		this.addView(footer);
		final LayoutParams webViewParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(webView, webViewParams);

		updateHeaderPadding();
	}

	protected final void updateHeaderPadding() {
		// Header height is 1.2 times the maximum pull. Example: a 1000 px tall container gives a
		// 500 px max pull and a 600 px header, and the top padding becomes -600.
		int newHeight = (int) (getMaxPullScroll() * 1.2f);

		int oldLeft = getPaddingLeft();
		int oldTop = getPaddingTop();
		int oldRight = getPaddingRight();
		int oldBottom = getPaddingBottom();

		header.setHeight(newHeight);
		// Negative top padding keeps the header out of the visible area until the content scrolls
		// down.
		setPadding(oldLeft, -newHeight, oldRight, 0);
	}

	public final void fixWebViewLayout(int width, int height) {
		ViewGroup.LayoutParams lp = this.webView.getLayoutParams();
		if (null == lp) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		this.webView.setLayoutParams(lp);
	}

	private int getMaxPullScroll() {
		// Half the container height, rounded; it is 0 before the first layout, so pulls are
		// clamped to nothing until the view has a size.
		return Math.round(getHeight() / 2f);
	}

	public final boolean isRefreshing() {
		return state == 8 || state == 9;
	}

	protected boolean isReadyForPullStart() {
		// Start pulls need the web view scrolled to its very top and a mode other than DISABLED or
		// PULL_FROM_END.
		if (this.pullMode != PullMode.DISABLED)
			return this.pullMode != PullMode.PULL_FROM_END
					&& webView.getScrollY() == 0;
		return false;
	}

	@SuppressLint("FloatMath")
	protected boolean isReadyForPullEnd() {
		if (pullMode != PullMode.DISABLED) {
			if (pullMode == PullMode.PULL_FROM_START) {
				return false;
			}
			// Content height is converted to pixels with the current scale, minus one scale step.
			// Example: content 1000 at scale 1.5 gives floor(1500 - 1.5) = 1498; with an 800 px
			// tall web view the end is reached at scrollY 698.
			float exactContentHeight = FloatMath
					.floor(webView.getContentHeight() * webView.getScale()
							- webView.getScale());
			return webView.getScrollY() >= (exactContentHeight - webView
					.getHeight());
		}
		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		boolean valid = true;

		final int action = event.getAction();

		// Up or cancel always ends any pull direction and lets the child get the event.
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			overscrollState = 2720;
			valid = false;

		} else if (action != MotionEvent.ACTION_DOWN && isPullingDirection()) {
			valid = true;
		} else {
			valid = false;
			switch (action) {

			case MotionEvent.ACTION_MOVE:
				// Intercepts moves during a refresh only when scrollingDisabled is false.
				if (scrollingDisabled || !isRefreshing()) {
					if (isReadyForPullStart() || isReadyForPullEnd()) {
						float y = event.getY(), x = event.getX();
						float diff, oppositeDiff, absDiff;
						diff = y - lastTouchY;
						oppositeDiff = x - lastTouchX;

						absDiff = Math.abs(diff);
						valid = false;
						// The move must pass the touch slop and, with lockToVertical, be more
						// vertical than horizontal. Example: slop 16, dy 30, dx 10 qualifies; dy
						// 30, dx 40 does not.
						if (absDiff > touchSlop
								&& (!lockToVertical
										|| absDiff > Math.abs(oppositeDiff))) {

							// Downward moves start a header pull and upward moves a footer pull,
							// each only when that edge is ready.
							if (diff > 0 && isReadyForPullStart()) {
								overscrollState = 2721;
								valid = true;
							} else if (diff < 0 && isReadyForPullEnd()) {
								overscrollState = 2722;
								valid = true;
							} else {
								overscrollState = 2720;
								valid = false;
							}

							// Reference points move only when a pull starts; initialTouchY is kept
							// so later scroll distance counts from the original down position.
							if (overscrollState != 2720) {
								lastTouchY = y;
								lastTouchX = x;
							}

						}

					}

				} else {
					valid = true;
				}

				break;
			case MotionEvent.ACTION_DOWN:
				// Reference points are recorded only at an edge; elsewhere the web view keeps the
				// gesture.
				if (isReadyForPullStart() || isReadyForPullEnd()) {
					initialTouchY = event.getY();
					lastTouchY = initialTouchY;
					lastTouchX = event.getX();
				}

				break;

			default:
				break;
			}

		}

		return valid;

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouchEvent(MotionEvent event) {

		boolean handled = true;

		if (scrollingDisabled || !isRefreshing()) {

			// Downs that begin on a screen edge are refused.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& event.getEdgeFlags() != 0) {
				return false;
			} else {
				handled = false;
				switch (event.getAction()) {

				case MotionEvent.ACTION_MOVE:
					if (isPullingDirection()) {
						lastTouchY = event.getY();
						lastTouchX = event.getX();

						// Header scrolling is frozen during a refresh, while footer pulls are
						// still followed.
						if (overscrollState == 2721
								&& !isRefreshing()) {
							updateHeaderPosition();
						} else if (overscrollState == 2722) {
							updateFooterPosition();
						}
						handled = true;

					}

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (overscrollState == 2721) {
						// Releasing in state 2 starts a refresh only when a refresh listener is
						// set; otherwise the header animates back and the pull ends.
						if (state == 2
								&& refreshListener != null) {
							setState(8, true);
						} else if (!isRefreshing()) {
							setState(0);
							overscrollState = 2720;
						}
						handled = true;

					} else if (overscrollState == 2722) {
						// Footer pulls never trigger a refresh; they always animate back to zero.
						smoothScrollTo(0);
						overscrollState = 2720;
						handled = true;
					}

					break;
				case MotionEvent.ACTION_DOWN:
					if (isReadyForPullStart() || isReadyForPullEnd()) {
						lastTouchY = initialTouchY = event.getY();
						lastTouchX = event.getX();
						handled = true;
					}

					break;

				}
			}

		}
		return handled;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		View header = null;
		View footer = null;
		View body = null;
		View customFrame = null;

		// Children are sorted by type, and the header test comes first, so any other
		// RelativeLayout child becomes the footer; an unknown type or a missing header, web view
		// or footer throws IllegalArgumentException.
		for (int i = 0, count = getChildCount(); i < count; i++) {
			final View child = getChildAt(i);
			if (child instanceof PullToRefreshView.PullHeaderView) {
				header = child;
			} else if (child instanceof WebView) {
				body = child;
			} else if (child instanceof RelativeLayout) {
				footer = child;
			} else if (child instanceof ImageView) {
				customFrame = child;
			} else {
				throw new IllegalArgumentException(
						"配置了其它的视图，此组件暂时不支持");
			}
		}

		if (header == null || body == null || footer == null) {
			throw new IllegalArgumentException("视图配置错误");
		}

		// The header sits just above the top edge and the footer just below the bottom, so each
		// shows only when scrollY moves past zero.
		header.layout(0, -header.getMeasuredHeight(), r - l, 0);

		body.layout(0, 0, r - l, b - t);

		footer.layout(0, b - t, r - l, b - t + footer.getMeasuredHeight());

		if (customFrame != null) {
			// An ImageView child is pinned 40 px in from the bottom-right corner.
			customFrame.layout(
					r - l - customFrame.getMeasuredWidth()
							- 40, b - t
							- customFrame.getMeasuredHeight()
							- 40, r - l
							- 40, b - t
							- 40);
		}

	}

	private void updateHeaderPosition() {
		// Only upward finger offsets count, giving a negative scroll. Example: down at 100, now at
		// 400 gives min(-300, 0) / 2 = -150.
		int newScrollValue = Math.round(Math.min(initialTouchY - lastTouchY, 0)
				/ FRICTION);
		// Header size is the threshold between states 1 and 2: with a 200 px header, -150 gives
		// state 1 and -250 gives state 2; pulling back to -150 from state 2 returns to 1.
		int oldScrollValue = getHeaderSize();

		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0 && !isRefreshing()) {
			if (state != 1
					&& (oldScrollValue >= Math.abs(newScrollValue) || state == 0))
				setState(1);
			else if (state == 1) {
				if (oldScrollValue < Math.abs(newScrollValue))
					setState(2);
			}

		}
	}

	private void updateFooterPosition() {
		scrollTo(
				0,
				Math.round(Math.max(initialTouchY - lastTouchY, 0)
						/ FRICTION));
	}

	/**
	 * Callers passing state 8 or 9 must supply a boolean, since startRefresh reads params[0]; the
	 * listener is notified after the state's handler runs.
	 */
	final void setState(int state, final boolean... params) {

		this.state = state;

		switch (this.state) {
		case 0:
			onNormalState();
			break;
		case 1:
			onReleaseState();
			break;
		case 2:
			onRefreshingState();
			break;
		case 8:
		case 9:
			startRefresh(params[0]);
			break;

		default:
			break;
		}

		if (pullEventListener != null) {
			pullEventListener.onPullEvent(this, this.state);
		}

	}

	protected void onNormalState() {
		resetHeader();

	}

	protected void resetHeader() {
		overscrollState = 2720;
		headerVisibleOnScroll = true;
		// The pull look is restored only after the scroll-back ends; no scroller is created when
		// already at 0, so the callback does not run then.
		OnAnimationEndListener listener = new OnAnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				PullToRefreshWebView.this.header.showPullState();
			}

		};
		smoothScrollToWithCallback(0, listener);
	}

	protected void onReleaseState() {

		header.animatePullState();

	}

	protected void onRefreshingState() {

		header.showReleaseState();

	}

	protected void startRefresh(boolean parameter) {

		if (showRefreshingView) {
			// When the refreshing view is shown, the argument decides whether the header is
			// animated open before the listener is notified.
			completeRefresh(parameter);
		} else {
			completeRefresh(parameter);
		}

	}

	private boolean isPullingDirection() {
		return overscrollState == 2721
				|| overscrollState == 2722;
	}

	/**
	 * With doScroll and the refreshing view shown, the header is scrolled fully open and the
	 * listener is called when that animation ends; otherwise the listener is called at once.
	 */
	protected void completeRefresh(boolean doScroll) {
		header.showRefreshingState();
		if (doScroll) {
			if (showRefreshingView) {
				OnAnimationEndListener listener = new OnAnimationEndListener() {

					@Override
					public void onAnimationEnd() {
						notifyRefreshListener();
					}

				};
				smoothScrollToWithCallback(-getHeaderSize(), listener);
			} else {
				notifyRefreshListener();
				smoothScrollTo(0);
			}
		} else {
			notifyRefreshListener();
		}

	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	private void notifyRefreshListener() {
		if (refreshListener != null) {
			refreshListener.onRefresh(PullToRefreshWebView.this);
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateHeaderPadding();
		fixWebViewLayout(w, h);

		// A layout is requested on a later frame so the new header height and web view parameters
		// take effect after the current size change.
		post(new Runnable() {

			@Override
			public void run() {
				PullToRefreshWebView.this.requestLayout();
			}

		});

	}

	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			scrollingDisabled = bundle.getBoolean("ptr_disable_scrolling",
					false);
			showRefreshingView = bundle.getBoolean("ptr_show_refreshing_view",
					true);

			super.onRestoreInstanceState(bundle.getParcelable("ptr_super"));

			// Only refreshing states are restored, and always with scrolling, so the header
			// reopens and the refresh listener is called again.
			int viewState = bundle.getInt("ptr_state", 0);
			if (viewState == 8 || viewState == 9) {
				setState(viewState, true);
			}
		} else {
			super.onRestoreInstanceState(state);
		}

	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();

		bundle.putInt("ptr_state", state);

		bundle.putBoolean("ptr_disable_scrolling", scrollingDisabled);

		bundle.putBoolean("ptr_show_refreshing_view", showRefreshingView);

		bundle.putParcelable("ptr_super", super.onSaveInstanceState());

		return bundle;

	}

	protected final void setHeaderScroll(int y) {
		int maxScroll = getMaxPullScroll();

		// Clamped to plus or minus half the container height; with a 1000 px container, -700
		// becomes -500.
		y = Math.min(maxScroll, Math.max(-maxScroll, y));

		if (headerVisibleOnScroll) {
			// Negative scroll reveals the header, so it is only made visible then.
			if (y < 0) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.INVISIBLE);
			}
		}

		scrollTo(0, y);

	}

	protected final void smoothScrollTo(int y) {
		smoothScrollToWithDuration(y, 200L);
	}

	protected final void smoothScrollToWithCallback(int y,
			OnAnimationEndListener callback) {
		smoothScrollToWithDelay(y, 200L, 0L, callback);
	}

	private final void smoothScrollToWithDuration(int y, long duration) {
		smoothScrollToWithDelay(y, duration, 0L, null);
	}

	private final void smoothScrollToWithDelay(int y, long duration,
			long delayMillis, OnAnimationEndListener listener) {
		// Any running animation is cancelled first so two scrollers never move scrollY at once.
		if (scroller != null) {
			scroller.cancel();
		}

		int oldY = getScrollY();

		// When already at the target nothing is posted and the listener is never called.
		if (oldY != y) {
			if (scrollInterpolator == null) {
				scrollInterpolator = new DecelerateInterpolator();
			}
			scroller = new SmoothScroller(oldY, y, duration, listener);

			if (delayMillis > 0) {
				postDelayed(scroller, delayMillis);
			} else {
				post(scroller);
			}
		}
	}

	public WebView getRefreshableView() {
		return webView;
	}

	public void setPullToRefreshMode(PullMode pullMode) {
		this.pullMode = pullMode;
	}

	public PullMode getPullToRefreshMode() {
		return pullMode;
	}

}
