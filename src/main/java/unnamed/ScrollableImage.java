/*
 * A horizontal strip with a parallax background. A CallbackScrollView holding a LinearLayout for
 * items sits vertically centred over an ImageView background. Content width comes from the item
 * count and the group's type. When the content is wider than the screen, the background width is
 * its height divided by imageRatio. On every scroll and every layout pass, the background is
 * shifted left by parallaxRatio times the scroll offset, so a scroll of contentWidth minus
 * screenWidth moves it by backgroundMinWidth minus screenWidth. setDataForScrollabled recomputes
 * these sizes for new data, and positionCallback receives each scroll position negated.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class ScrollableImage extends RelativeLayout {

	private CallbackScrollView scrollView;

	private LinearLayout contentContainer;
	/**
	 * Static, so it is shared by every instance. Background height divided by this value gives the
	 * scrolling background width.
	 */
	public static float imageRatio = 0.39285713f;

	private float parallaxRatio = 0.3f;

	private ImageView backgroundView;//banner的背景图

	private boolean scrollable = false;

	private int screenWidth;

	private int backgroundMinWidth;

	private int backgroundMinHeight;

	private MarketBaseActivity activity;

	private int itemExtra = 0;

	private float deviceFactor = 1;

	public float getDeviceFactor() {
		return deviceFactor;
	}

	public int getParallaxScrollViewHeight() {
		return backgroundMinHeight;
	}

	private AppGroup data;

	private int contentWidth = 0;

	public static interface PositionCallback {
		void onPositionChanged(int position);
	}

	private PositionCallback positionCallback;
	public void setPositionCallback(PositionCallback positionCallback) {
		this.positionCallback = positionCallback;
	}

	public ScrollableImage(MarketBaseActivity activity, AppGroup groupInfo,
			int extraSize) {
		super(activity);
		this.activity = activity;
		// Example: a 1080 px wide screen at density 3.0 gives 1080 / (480 × 3 / 1.5) = 1080 / 960
		// = 1.125. computeBackgroundHeight multiplies its heights by this factor.
		deviceFactor = activity.getScreenWidth() * 1f
				/ (480.0f * activity.getResources().getDisplayMetrics().density / 1.5f);
		data = groupInfo;
		itemExtra = extraSize;
		initViews();
	}

	public View getBackGroundView(){
		return backgroundView;
	}

	public int getContentViewWidth() {
		return contentWidth;
	}

	public int getBackgroundMinWidth() {
		return backgroundMinWidth;
	}

	public int getBackgroundMinHeight() {
		return backgroundMinHeight;
	}

	private RelativeLayout.LayoutParams backgroundParams;
	/**
	 * 初始化变量布局
	 */
	private void initViews() {
		backgroundView = new ImageView(activity);
		// With null data only the background view is created. scrollView stays null, so onLayout
		// and scrollParallaxTo do nothing and getScrollView returns null.
		if (data == null) {
			return;
		}

		contentWidth = computeContentWidth(data.getApps().size());//计算数据的实际宽度

		screenWidth = activity.getScreenWidth();
		if (contentWidth > screenWidth) {
			scrollable = true;
		}

		backgroundMinHeight = computeBackgroundHeight();//计算背景应有高度(根据屏幕宽度密度比例,banner_multi_body_height)

		if (scrollable) {//当数据背景的宽度大于屏幕宽度时
			//滚动背景的宽度由最小背景高度、长宽比来确定
			backgroundMinWidth = (int) (backgroundMinHeight / getImageRatioDensityHeigh());
		} else {
			//背景宽度由屏幕宽度
			backgroundMinWidth = screenWidth;
		}

		// Example: background 560, screen 480 and content 800 give 80 / 320 = 0.25, so scrolling
		// 320 px moves the background 80 px. When the content fits, the background equals the
		// screen width, so the numerator is 0.
		parallaxRatio = (backgroundMinWidth - screenWidth) * 1f / (contentWidth - screenWidth);//背景的滚动比例为背景宽度－屏幕宽度与数据宽度－屏幕宽度之比

		backgroundParams = new RelativeLayout.LayoutParams(backgroundMinWidth,
				backgroundMinHeight);

		addView(backgroundView,
				backgroundParams);
		// Places the background at the origin immediately, before the first layout pass runs.
		backgroundView
				.layout(0, 0, backgroundMinWidth, backgroundMinHeight);

		// 初始化scrollview
		scrollView = new CallbackScrollView(activity);
		scrollView.setCallbacks(scrollListener);

		// From here the field holds the scroll view's params, until setDataForScrollabled reloads
		// it from the background view.
		backgroundParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		backgroundParams.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(scrollView, backgroundParams);

		contentContainer = new LinearLayout(activity);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER_VERTICAL;
		scrollView.addView(contentContainer, contentParams);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollView == null) {
			return;
		}
		// super.onLayout places the background at its layout-param origin, so the parallax offset
		// is applied again after every layout pass.
		int backgroundX = (int) (-scrollView.getScrollX() * parallaxRatio);
		backgroundView.layout(backgroundX, 0,
				backgroundMinWidth + backgroundX, backgroundMinHeight);
	}

	/**
	 * 根据数据计算数据的实际长度
	 */
	public int computeContentWidth(int dataCount) {
		// Example for the default branch at density 1: 4 items give 4 × 85 + 3 × 2 + itemExtra =
		// 346 + itemExtra. Type 28 uses one padding on each side of and between the 100dp items,
		// for n + 1 paddings in all. 0 or fewer items give 0.
		int contentWidth;
		if (dataCount > 0) {
			if (data.getType() == 27) {
				contentWidth = (activity.dipToPx(85.0f) + activity
						.dipToPx(12.0f)) * dataCount;
			}else{
				if(data.getType() == 28) {
					int padding = activity.getDimenPx(R.dimen.list_icon_padding_left);
					contentWidth = (dataCount +1 )*padding+ activity.dipToPx(100f)*dataCount;
				}else if(data.getType() == 9 && data.getSelectedFlag() == 1) {
					contentWidth = activity.dipToPx(97f) * dataCount;
				}else if(data.getType() == 9 && data.getSelectedFlag() == 2) {
					contentWidth = activity.dipToPx(97f) * dataCount;
				}else {
					contentWidth = activity.dipToPx(85f) * dataCount + activity.dipToPx(2.0f)*(dataCount-1) + itemExtra ;
				}
			}
		} else {
			contentWidth = 0;
		}
		return contentWidth;
	}

	/**
	 * 计算背景应有的高度
	 */
	public int computeBackgroundHeight() {
		int height = 0;

		if (data.getType() == 27) {
			height = activity.getDimenPx(R.dimen.banner_multi_subscribe_body_height)
					+ activity.getDimenPx(R.dimen.banner_multi_subscribe_title_height);
		}else if(data.getType() == 28) {
			// Yields the WRAP_CONTENT constant, which the scaling below skips, so it stays a valid
			// layout value.
			height = LayoutParams.WRAP_CONTENT;
		}else if(data.getType() == 9 && data.getSelectedFlag() == 1) {
			height = activity.dipToPx(124f) + activity.getDimenPx(R.dimen.banner_multi_subscribe_title_height);
		}else if(data.getType() == 9 && data.getSelectedFlag() == 2) {
			height = activity.dipToPx(94f) + activity.getDimenPx(R.dimen.banner_multi_subscribe_title_height);
		}else {
			height = activity.getDimenPx(R.dimen.banner_multi_body_height);
		}

		if (height != LayoutParams.WRAP_CONTENT) {
			// The compound assignment truncates the scaled float back to an int.
			height *= deviceFactor;
		}

		return height;
	}

	public LinearLayout getContentContainer() {
		return contentContainer;
	}

	public ImageView getScrollBground(){
		return backgroundView;
	}

	/**
	 * The position is negated to match onPositionChanged, which reports -getScrollX(), so passing
	 * back a reported value restores that scroll. It runs 20 ms later on the scroll view's message
	 * queue.
	 */
	public void scrollParallaxTo(final int position) {
		if(scrollView!=null)
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(-position, scrollView.getScrollY());
				}
			},20);
	}

	//数据改变时重新绑定数据
	public void setDataForScrollabled(AppGroup data) {
		// Unlike initViews, this sets scrollable back to false when the content fits. It resizes
		// the existing background through its own layout params and adds no views.
		this.data = data;
		if (this.data == null) {
			return;
		}
		contentWidth = computeContentWidth(this.data.getApps().size());
		screenWidth = activity.getScreenWidth();
		if (contentWidth > screenWidth) {
			scrollable = true;
		} else {
			scrollable = false;
		}

		backgroundParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();

		backgroundMinHeight = computeBackgroundHeight();
		//背景图的宽度不由数据来定，由最小宽高的比例来定
		if (scrollable) {
			backgroundMinWidth = (int) (backgroundMinHeight / getImageRatioDensityHeigh());
		} else {
			backgroundMinWidth = screenWidth;
		}
		parallaxRatio = (backgroundMinWidth - screenWidth) * 1f
				/ (contentWidth - screenWidth);
		if (backgroundParams == null) {
			backgroundParams = new RelativeLayout.LayoutParams(backgroundMinWidth,
					backgroundMinHeight);
		}
		backgroundParams.width = backgroundMinWidth;
		backgroundParams.height = backgroundMinHeight;
		backgroundView.setLayoutParams(backgroundParams);
		backgroundView
				.layout(0, 0, backgroundMinWidth, backgroundMinHeight);
	}

	/**
	 * Reads the display width through the application's WindowManager. initViews and
	 * setDataForScrollabled use activity.getScreenWidth() instead.
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) MarketApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public CallbackScrollView getScrollView(){
		return scrollView;
	}

	/**
	 * Ignores its arguments and reads getScrollX() directly, applying the same offset formula as
	 * onLayout.
	 */
	private final CallbackScrollView.ScrollCallbacks scrollListener
			= new CallbackScrollView.ScrollCallbacks() {
		@Override
		public void onScrolled(int x, int y, int x2, int y2) {

			if (backgroundView != null) {
				int backgroundX = -scrollView.getScrollX();
				backgroundX = (int) (backgroundX * parallaxRatio);
				backgroundView.layout(backgroundX, 0,
						backgroundMinWidth + backgroundX, backgroundMinHeight);
				if(positionCallback!=null)
					positionCallback.onPositionChanged(-scrollView.getScrollX());
			}
		}
	};

	public float getImageRatioDensityHeigh() {
		return imageRatio;
	}
}
