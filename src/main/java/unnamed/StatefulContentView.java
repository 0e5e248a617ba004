/*
 * Hosts a page that switches among several panels stacked as children of one FrameLayout: an
 * unloaded placeholder, a spinner with a tip, the loaded content, an offline panel and a
 * no-content panel. Visibility and a three-value state decide which panel shows. The constructor
 * builds the fixed panels through overridable factory methods. startLoad then moves UNLOAD to
 * LOADING, shows the spinner and runs a ContentLoadTask, either inline or on AsyncLoaderManager.
 * The task calls the subclass's bindContent, and applyLoadResult shows the offline panel on false;
 * on true it adds the content view, or reuses the no-content panel, and sets the state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply createContentView and bindContent. Because the constructor calls the
 * create and use hooks, any override of them runs before the subclass's own field initializers and
 * constructor body.
 */
@SuppressLint("NewApi")
public abstract class StatefulContentView extends FrameLayout implements View.OnClickListener {

	/**
	 * Also the state after a failed load, after showNoContent or showViewByType, and after a
	 * non-content load when keepStateAfterLoad is true, so the next startLoad performs a full load
	 * again.
	 */
	private final static int STATE_UNLOAD = 0;// UNLOAD

	/**
	 * While this is set, startLoad ignores further calls, so a second tap on a retry button does
	 * not start a second task.
	 */
	private final static int STATE_LOADING = 1;// 加载中

	/**
	 * Reached only after a successful content load; from then on startLoad calls onRefresh instead
	 * of loading.
	 */
	public final static int STATE_COMPLETE = 2;// 加载完成


	/**
	 * Read and written under the instance lock in startLoad, resetToUnloaded and showLoading, but
	 * applyLoadResult and showNoContent's callers also change it.
	 */
	private int state;

	/**
	 * Set on the first startLoad and never cleared, not even by reset.
	 */
	private boolean started;

	private View unloadedView;

	private View loadingView;

	/**
	 * Either the view from createContentView or, for non-content pages, noContentView itself;
	 * startLoad removes it from this layout before loading again.
	 */
	private View loadedView;

	/**
	 * Optional companion from createExtraView; it only exists alongside a loadedView and is
	 * removed together with it.
	 */
	private View extraView;

	private View offlineView;

	private View noContentView;

	/**
	 * Assigned by createLoadingView; stays null if a subclass overrides that method without
	 * calling super, which setLoadingText tolerates.
	 */
	private MarketImageView loadingImageView;

	private TextView loadingTextView;

	/**
	 * Index 0 holds the portrait retry button and index 1 the landscape one; both call startLoad.
	 */
	private TextView[] offlineButtons;

	/**
	 * Every layout built by createOfflineView, so refreshOfflineLayout can switch each between its
	 * portrait and landscape child.
	 */
	private List<RelativeLayout> offlineViews;

	/**
	 * Random tip picked when the loading view is built; when it is empty, the generic loading
	 * string was shown instead.
	 */
	private String tips;

	/**
	 * Set only when the constructing context is a MarketBaseActivity; loadInBackground treats a
	 * null activity as still alive.
	 */
	private MarketBaseActivity activity;

	/**
	 * The most recent task; startLoad cancels the previous one before replacing it.
	 */
	private ContentLoadTask loadTask;

	protected int position;
	
	/**
	 * Icons of the offline panel: offlineIcon sits in its portrait layout, and noContentIcon sits
	 * in its landscape layout, not in noContentView.
	 */
	private ImageView offlineIcon, noContentIcon;
	
	/**
	 * Bar found inside whichever panel was shown last; once set, setBottomViewVisibility reuses it
	 * without looking it up again.
	 */
	private View bottomView;
	
	


	public String getTips() {
		return tips;
	}

	public View getLoadedView() {
		return loadedView;
	}

	public int getState() {
		return state;
	}

	/**
	 * Reports GONE when the no-content panel was never created.
	 */
	public int getNoContentViewVisiblity() {
		return noContentView != null ? noContentView.getVisibility() : View.GONE;
	}
	
	/**
	 * With no cached bar, it searches the visible offline and no-content panels, and the
	 * no-content one wins if both are visible. When neither yields a bar, it only logs. Both
	 * panels must exist for the lookup.
	 */
	public void setBottomViewVisibility(boolean flag) {
		if (bottomView == null) {
			if (offlineView.getVisibility() == View.VISIBLE) {
				bottomView = offlineView.findViewById(R.id.bottom_view);
			}
			if (noContentView.getVisibility() == View.VISIBLE) {
				bottomView = noContentView.findViewById(R.id.bottom_view);
			}
			if (bottomView != null) {
				bottomView.setVisibility(flag ? View.VISIBLE : View.GONE);
			} else {
				Logger.error("Error：There is no BottomView in " + "offlineView or noContentView");
			}
		} else {
			bottomView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * initViews runs here, so every panel exists once construction returns; the activity-dependent
	 * calls in it need a MarketBaseActivity context.
	 */
	public StatefulContentView(Context paramContext) {
		super(paramContext);
		if (paramContext instanceof MarketBaseActivity) {
			activity = (MarketBaseActivity) paramContext;
		}
		initViews();
		return;
	}
	
	/**
	 * Posts through the activity so callers on any thread can change the tip; null or empty text
	 * leaves the current tip untouched.
	 */
	public void setLoadingText(final String text) {
		activity.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (!StringUtils2.isEmpty(text)) {
					if (loadingTextView != null) {
						loadingTextView.setText(text);
						loadingTextView.setVisibility(View.VISIBLE);
					}
				}
			}
			
		});
	}

	/**
	 * Checked once in initViews; true leaves the page see-through instead of painting the page
	 * colour.
	 */
	protected boolean useTransparentBackground() {
		return false;
	}

	/**
	 * 添加各种不同状态的视图并设置背景颜色
	 */
	private void initViews() {
		if (useTransparentBackground()) {
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundDrawable(activity.resolveDrawable(R.color.bg_page));
		}
		// Set before any factory hook runs, so a hook that reads getState sees UNLOAD.
		state = STATE_UNLOAD;
		unloadedView = createUnloadedView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (unloadedView != null) {
			unloadedView.setTag("mUnloadedView");
			addView(unloadedView, params);
		}
		loadingView = createLoadingView();
		if (loadingView != null) {
			loadingView.setTag("mLoadingView");
			addView(loadingView, params);
		}

		// The list must exist before createOfflineView runs, because that method appends to it.
		offlineViews = new ArrayList<RelativeLayout>();
		offlineView = createOfflineView();
		if (offlineView != null) {
			offlineView.setTag("mOfflineView");
			addView(offlineView, params);
			// Added hidden; applyLoadResult and showViewByType are what reveal it.
			offlineView.setVisibility(View.GONE);
		}

		noContentView = createNoContentView();
		if (noContentView != null) {
			noContentView.setVisibility(View.GONE);
			noContentView.setClickable(true);
			// A subclass may return a view that is already attached elsewhere; such a view keeps
			// its current parent.
			if (noContentView.getParent() == null) {
				addView(noContentView, params);
			}
		}
	}

	/**
	 * Cancels everything on the loader from AsyncLoaderManager, not only this view's task.
	 */
	public void cancelPendingLoad() {
		AsyncLoaderManager.getInstance().cancelAll();
	}

	/**
	 * When true, a successful load removes this container from its parent and adds the loaded view
	 * there, at the end of the parent's children.
	 */
	protected boolean shouldReplaceParent() {
		return false;
	}

	/**
	 * 开始Load内容，如果状态为UNLOAD则开始加载 如果状态为COMPLETE直接执行刷新
	 */
	public void startLoad() {
		// The lock spans the whole switch, so with loadSynchronously the subclass's bindContent
		// and applyLoadResult also run while holding it.
		synchronized (this) {
			started = true;
			switch (state) {
			case STATE_UNLOAD:
				Logger.info("Current state is UNLOADED, start to load!");
				state = STATE_LOADING;

				// Dropping the previous content first means a reload never shows old content next
				// to the spinner.
				if (loadedView != null) {
					removeView(loadedView);
					if (extraView != null) {
						removeView(extraView);
						extraView = null;
					}
					loadedView = null;
				}
				if (offlineView != null) {
					offlineView.setVisibility(View.GONE);
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				if (noContentView != null) {
					noContentView.setVisibility(View.GONE);
				}
				if (loadTask != null) {
					loadTask.cancel();
				}
				loadTask = new ContentLoadTask();
				// 是否同步加载内容, loadSynchronously() 默认为false
				if (loadSynchronously()) {
					// The inline path sets status by hand around the call, so the task reports
					// RUNNING and then FINISHED like a submitted one. Here bindContent receives
					// loadedView, which is null at this point, while the background path passes
					// loadingView.
					loadTask.status = AsyncTaskBase.Status.RUNNING;
					loadTask.applyLoadResult(bindContent(loadedView));
					loadTask.status = AsyncTaskBase.Status.FINISHED;
				} else {
					getAsyncContentLoader().submit(loadTask);
				}
				break;
			case STATE_LOADING:
				Logger.info("Current state is LOADING, do nothing!");
				break;
			// On an already loaded page the views stay as they are; only onRefresh, empty by
			// default, runs.
			case STATE_COMPLETE:
				Logger.info("Current state is LOADED, refresh!");
				onRefresh();
				break;

			}
		}
	}

	/**
	 * Consulted only when isContentView is false: true puts the state back to UNLOAD after the
	 * no-content panel is shown.
	 */
	protected boolean keepStateAfterLoad() {
		return true;
	}

	/** Whether startLoad has been called at least once. */
	public boolean isStarted() {
		return started;
	}

	/** Back to the unloaded state; the next refresh loads anew. */
	public void reset() {
		resetToUnloaded();
	}

	/** Loads an unloaded page, or refreshes a loaded one. */
	public void refresh() {
		startLoad();
	}

	/**
	 * startLoad submits to whatever this returns, so an override redirects loading to another
	 * loader.
	 */
	public AsyncLoaderManager.ContentLoader getAsyncContentLoader() {
		return AsyncLoaderManager.getInstance();
	}

	/**
	 * Hides the spinner and content and shows the placeholder, but leaves the offline and
	 * no-content panels as they are. No task is cancelled, so one already in flight still applies
	 * its result.
	 */
	public void resetToUnloaded() {
		synchronized (this) {
			state = STATE_UNLOAD;
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (loadedView != null) {
				loadedView.setVisibility(View.GONE);
			}
			if (unloadedView != null) {
				unloadedView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows only the spinner and starts no task; the offline panel is not hidden here.
	 */
	public void showLoading() {
		synchronized (this) {
			state = STATE_LOADING;
			if (unloadedView != null) {
				unloadedView.setVisibility(View.GONE);
			}
			if (loadedView != null) {
				loadedView.setVisibility(View.GONE);
			}
			if (noContentView != null) {
				noContentView.setVisibility(View.GONE);
			}
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides every other panel, puts the cached picture for getPageID into the no-content icon and
	 * marks the page UNLOAD, so a later startLoad loads anew.
	 */
	public void showNoContent() {
		boolean flag = false;
		synchronized (this) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (loadedView != null) {
				loadedView.setVisibility(View.GONE);
			}
			if (unloadedView != null) {
				unloadedView.setVisibility(View.GONE);
			}
			if (offlineView != null) {
				offlineView.setVisibility(View.GONE);
			}
			
            if (extraView != null)
              extraView.setVisibility(View.GONE);

			// noContentView must exist; the bar is cached for setBottomViewVisibility.
			bottomView = noContentView.findViewById(R.id.bottom_view);
			ImageView image = getNoContentImageView();
			Drawable drawable = NoContentImageCache.getInstance(activity)
					.getNoContentImgDrawable(getPageID(), true);
			
			if (image != null && drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					float density = activity.getResources()
							.getDisplayMetrics().density;
					ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null) {
						// Pixel sizes scale by density divided by 1.5: a 90 by 60 bitmap on a
						// density-3.0 screen gives 180 by 120 pixels.
						layoutParams.height = (int) (bitmap.getHeight()
								* density / 1.5f);
						layoutParams.width = (int) (bitmap.getWidth() * density / 1.5f); 
						image.setLayoutParams(layoutParams);
					}
				}
				image.setImageDrawable(drawable);
			}
			noContentView.setVisibility(View.VISIBLE);
			state = STATE_UNLOAD;
			// Scans the children for noContentView. A match sets flag and falls through to the
			// return, and a non-match continues. Once i passes the last child the flag is still
			// false, so the panel is re-added before returning, which means the loop always ends
			// at that return.
			for (int i = 0;; i++) {
				if (i < getChildCount()) {
					if (getChildAt(i) == noContentView) {
						flag = true;
					} else {
						continue;
					}
				}
				if (!flag) {
					addView(noContentView, new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				return;
			}
		}
	}

	/**
	 * Only TypeOfflineView does anything; every other type reaches the default case. The drawable
	 * goes into the landscape or portrait icon according to the current orientation, without the
	 * size scaling used elsewhere.
	 */
	public void showViewByType(ViewType type, Drawable drawable) {
		boolean flag = false;
		switch (type) {
		case TypeOfflineView:
			synchronized (this) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				if (loadedView != null) {
					loadedView.setVisibility(View.GONE);
				}
				if (unloadedView != null) {
					unloadedView.setVisibility(View.GONE);
				}
				if (noContentView != null) {
					noContentView.setVisibility(View.GONE);
				}
				if (extraView != null) {
					extraView.setVisibility(View.GONE);
				}
				bottomView = offlineView.findViewById(R.id.bottom_view);
				if (drawable != null) {
					if(activity.isLandscape()){
						ImageView image = (ImageView) offlineView.findViewById(R.id.landscape).findViewById(R.id.img_icon);
						image.setImageDrawable(drawable);
					}else{
						ImageView image = (ImageView) offlineView.findViewById(R.id.innercontainer).findViewById(R.id.img_icon);
						image.setImageDrawable(drawable);
					}
				}
				offlineView.setVisibility(View.VISIBLE);
				// UNLOAD makes the offline retry buttons' startLoad perform a full reload.
				state = STATE_UNLOAD;
				// Same search as in showNoContent: the offline panel is re-added only if it is no
				// longer a child. The return inside the lock means control never falls through to
				// the default case.
				for (int i = 0;; i++) {
					if (i < getChildCount()) {
						if (getChildAt(i) == offlineView) {
							flag = true;
						} else {
							continue;
						}
					}
					if (!flag) {
						addView(offlineView, new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
					}
					return;
				}
			}

		default:
			break;
		}
	}

	/**
	 * Measures with AT_MOST this container's size and places the view inside the padding, so it
	 * has bounds before it is added. Example: a container 1080 pixels wide with 16 pixels of right
	 * padding gives right = 1064.
	 */
	private void layoutView(View view) {
		view.measure(
				MeasureSpec.makeMeasureSpec(getWidth(),
						MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(),
						MeasureSpec.AT_MOST));
		int right = getRight() - getLeft()
				- getPaddingRight();
		int bottom = getBottom() - getTop()
				- getPaddingBottom();

		view.layout(getPaddingLeft(), getPaddingTop(), right,
				bottom);
	}

	/**
	 * Casts to BitmapDrawable without checking, so callers test the type first, as applyLoadResult
	 * does. Sizing follows the density / 1.5 rule.
	 */
	private void setIconDrawable(ImageView image, Drawable drawable) {
		if (image != null && drawable != null) {
			float density = activity.getResources()
					.getDisplayMetrics().density;
			ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if(bitmap != null){
				layoutParams.height = (int) (bitmap.getHeight()
						* density / 1.5f);
				layoutParams.width = (int) (bitmap.getWidth() * density / 1.5f);
				image.setLayoutParams(layoutParams);
			}
			image.setImageDrawable(drawable);
		}
	}

	/**
	 * When non-null, replaces the loaded and extra views' params after their first layout, and
	 * only for real content.
	 */
	protected RelativeLayout.LayoutParams getLoadViewSpecialLayoutParams() {
		return null;
	}

	/**
	 * Landscape looks under the scroll container and portrait under the inner container, matching
	 * the variant createNoContentView shows; returns null when the container is missing.
	 */
	public ImageView getNoContentImageView() {
		if(activity.isLandscape()){
			View view = noContentView.findViewById(R.id.scrollcontainer);
			if(view != null){
				return (ImageView) view.findViewById(R.id.img_icon);
			}
		}else{
			View view = noContentView.findViewById(R.id.innercontainer);
			if(view != null){
				return (ImageView) view.findViewById(R.id.img_icon);
			}			
		}
		
		return null;
	}

	/**
	 * Key passed to NoContentImageCache to choose this page's no-content picture.
	 */
	public int getPageID() {
		return 1;
	}

	/**
	 * 创建UNLOADED View
	 */
	public View createUnloadedView() {
		return null;
	}

	/**
	 * 加载失败以后
	 */
	public void onLoadComplete() {
	}

	/**
	 * 创建加载View,包括一个旋转的图片和文字
	 */
	public View createLoadingView() {
		// Puts the spinner over a tip text, centred in a vertical LinearLayout. As side effects it
		// assigns loadingImageView, loadingTextView and tips.
		loadingImageView = new MarketImageView(getContext());
		loadingImageView.setImageDrawable(activity.obtainDrawable(R.drawable.new_spinner));

		loadingTextView = new TextView(activity);
		int txtpadding = activity.getDimensionOffset(R.dimen.loading_frame_text_tip_padding);
		loadingTextView.setPadding(txtpadding, 0, txtpadding, 0);
		loadingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		loadingTextView.setTextColor(activity.getColorById(R.color.loading_tips_color));
		loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getDimensionPixels(R.dimen.loading_tips_size));
		loadingTextView.setBackgroundDrawable(activity
				.resolveDrawable(R.drawable.bg_loading));
		// A non-empty random tip wins; otherwise the plain loading string is shown.
		tips = TipManager.getInstance(activity).getRandomTip();
		if (!StringUtils2.isEmpty(tips)) {
			loadingTextView.setText(tips);
		} else {
			loadingTextView.setText(activity.getString(R.string.loading));
		}

		LinearLayout contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.addView(loadingImageView, lp);

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = activity.getDimensionPixels(R.dimen.tip_top_bottom);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.leftMargin = lp.rightMargin = activity
				.getDimensionOffset(R.dimen.loading_frame_text_tip_margin);
		contentLayout.addView(loadingTextView, lp);

		// A non-zero value becomes an empty spacer of that height below the text, which lifts the
		// centred group.
		int padding = getLoadingViewPaddingBottom();
		if (padding != 0) {
			lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, padding);
			contentLayout.addView(new View(activity), lp);
		}
		return contentLayout;
	}

	protected int getLoadingViewPaddingBottom() {
		return 0;
	}

	/**
	 * 创建offline View,包括一张图片和文字和一个按钮。
	 */
	public View createOfflineView() {
		// Builds one RelativeLayout holding a portrait child (innercontainer) and a landscape
		// child (landscape). It shows the child that matches the current orientation and records
		// the layout in offlineViews.
		RelativeLayout contentLayout = new RelativeLayout(getContext());
		contentLayout.setId(R.id.offline_view);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		contentLayout.setLayoutParams(lp);
		
		View view = activity.inflateLayout(R.layout.offline_layout);
		view.setId(R.id.innercontainer);
		
		offlineIcon = (ImageView) view.findViewById(R.id.img_icon);
		offlineIcon.setImageResource(R.drawable.bg_no_comment);

		offlineButtons = new TextView[2];
		Button btn = (Button) view.findViewById(R.id.btn_offline_retry);
		btn.setBackgroundDrawable(activity.obtainDrawable(R.drawable.btn_blue));
		btn.setTextColor(activity.getResources().getColor(R.color.bt_text));
		int btnWidth = activity.getDimensionPixels(R.dimen.loading_frame_btn_width);
		int btnHeight = activity.getDimensionPixels(R.dimen.list_item_op_height);
		RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(
				btnWidth, btnHeight);
		btnlp.addRule(RelativeLayout.BELOW, R.id.txt_offline);
		btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		int leftMargin = activity
				.getDimensionPixels(R.dimen.loading_frame_btn_margin_right);
		btnlp.setMargins(0, leftMargin, 0, 0);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		offlineButtons[0] = btn;
		
		
		View landscape = activity.inflateLayout(R.layout.landscape_btn_no_content_layout);
		noContentIcon = (ImageView) landscape.findViewById(R.id.img_icon);
		TextView textView = (TextView)landscape.findViewById(R.id.txt_no_content);
		// Only inside MainActivity does the landscape bottom bar start out visible.
		if (activity instanceof MainActivity) {
			landscape.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
		}
		noContentIcon.setImageResource(R.drawable.bg_no_comment);
		textView.setText(R.string.offline_text);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		landscape.setId(R.id.landscape);

		TextView refreshBtn = (TextView) landscape.findViewById(R.id.btn_no_content_refresh);
		refreshBtn.setBackgroundDrawable(activity.obtainDrawable(R.drawable.btn_blue));
		refreshBtn.setTextColor(activity.getResources().getColor(R.color.bt_text));
		
		refreshBtn.setText(R.string.retry);
		
		btnlp.addRule(RelativeLayout.BELOW, R.id.txt_offline);
		btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		leftMargin = activity
				.getDimensionPixels(R.dimen.loading_frame_btn_margin_right);
		btnlp.setMargins(0, leftMargin, 0, 0);
		refreshBtn.setLayoutParams(btnlp);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		offlineButtons[1] = refreshBtn;
		
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Applied to both orientation variants, so switching between them keeps the same lift.
		int padding = getOfflineViewPaddingBottom();
		if (padding != 0) {
			view.findViewById(R.id.offline_content).setPadding(0, 0, 0, padding);
			landscape.findViewById(R.id.relative_content).setPadding(0, 0, 0, padding);
		}
		
		contentLayout.addView(view, lp);
		contentLayout.addView(landscape, lp);
		if(activity.isLandscape()){
			contentLayout.findViewById(R.id.innercontainer).setVisibility(View.GONE);
			contentLayout.findViewById(R.id.landscape).setVisibility(View.VISIBLE);
		}else{
			contentLayout.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
			contentLayout.findViewById(R.id.landscape).setVisibility(View.GONE);
		}
		offlineViews.add(contentLayout);
		return contentLayout;
	}

	protected int getOfflineViewPaddingBottom() {
		return 0;
	}

	/**
	 * Call after an orientation change. It does not touch noContentView, whose two variants stay
	 * as chosen when it was created.
	 */
	public void refreshOfflineLayout() {
		for (int i = 0; i < offlineViews.size(); i++) {
			if (offlineViews != null) {
				if(activity.isLandscape()){
					offlineViews.get(i).findViewById(R.id.innercontainer).setVisibility(View.GONE);
					offlineViews.get(i).findViewById(R.id.landscape).setVisibility(View.VISIBLE);
				}else{
					offlineViews.get(i).findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
					offlineViews.get(i).findViewById(R.id.landscape).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds the no-content panel with the landscape layout inside a fill-viewport ScrollView
	 * (scrollcontainer) and the portrait layout (innercontainer) beside it, one hidden by
	 * orientation. Both refresh buttons share the subclass's text, listener and hidden flag.
	 */
	public View createNoContentView() {
		RelativeLayout contentLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(lp);
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ScrollView scrollView = new ScrollView(activity);

		RelativeLayout staticLayout = (RelativeLayout) inflate(getContext(),
				R.layout.landscape_btn_no_content_layout, null);
		RelativeLayout refreshLayout = (RelativeLayout) inflate(getContext(),
				R.layout.btn_no_content_layout, null);
		staticLayout.setId(R.id.landscape);
		refreshLayout.setId(R.id.innercontainer);
		TextView btn = (TextView) staticLayout
				.findViewById(R.id.btn_no_content_refresh);
		btn.setBackgroundDrawable(activity.obtainDrawable(R.drawable.btn_blue));

		String text = getNoContentBtnTxtString();
		if (text != null) {
			btn.setText(text);
		}
		// Without a subclass listener, this view's own onClick handles both buttons.
		View.OnClickListener listener = getNoContentBtnClickListener();
		if (listener == null) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(listener);
		}
		boolean flag = isButtonHidden();
		if (flag) {
			// INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does
			// not shift.
			btn.setVisibility(View.INVISIBLE);
		}
		
		
		TextView refreshButton = (TextView) refreshLayout
				.findViewById(R.id.btn_no_content_refresh);
		refreshButton.setBackgroundDrawable(activity.obtainDrawable(R.drawable.btn_blue));
		if (text != null) {
			refreshButton.setText(text);
		}
		if (listener == null) {
			refreshButton.setOnClickListener(this);
		} else {
			refreshButton.setOnClickListener(listener);
		}
		if (flag) {
			refreshButton.setVisibility(View.INVISIBLE);
		}

		// Null or empty text keeps the layouts' own wording.
		setNoContentText(staticLayout, refreshLayout, getNoContentTxtString());

		scrollView.setId(R.id.scrollcontainer);
		scrollView.setFillViewport(true);
		scrollView.addView(staticLayout, centerParams);
		int padding = getNoContentViewBottomPadding();
		if (padding != 0) {
			staticLayout.findViewById(R.id.relative_content).setPadding(0, 0, 0, padding);
			refreshLayout.findViewById(R.id.no_content_body).setPadding(0, 0, 0,padding);
			
		}
		contentLayout.addView(scrollView, centerParams);
		contentLayout.addView(refreshLayout, centerParams);
		if(activity.isLandscape()){
			if (contentLayout != null) {
				contentLayout.findViewById(R.id.innercontainer).setVisibility(View.GONE);
				contentLayout.findViewById(R.id.scrollcontainer).setVisibility(View.VISIBLE);
			}
		}else{
			contentLayout.findViewById(R.id.scrollcontainer).setVisibility(View.GONE);
			contentLayout.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
		}
		return contentLayout;
	}

	protected int getNoContentViewBottomPadding() {
		return 0;
	}
	
	protected boolean isButtonHidden() {
		return false;
	}

	public boolean isOfflineVisible() {
		if (offlineView != null
				&& offlineView.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	public String getNoContentBtnTxtString() {
		return null;
	}

	protected String getNoContentTxtString() {
		return null;
	}

	public View.OnClickListener getNoContentBtnClickListener() {
		return null;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Reached only from the no-content refresh buttons, and only when getNoContentBtnClickListener
	 * returned null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no_content_refresh: {
			MarketBaseActivity.handleNoContentRefresh(activity);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread. findViewById returns the first txt_no_content in child order, which
	 * is the one inside the scroll container added first.
	 */
	public void setNoContentViewPrompt(final int resId) {
		if (noContentView != null && activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TextView text = (TextView) noContentView
							.findViewById(R.id.txt_no_content);
					if (text != null) {
						text.setText(resId);
					}
				}
			});
		}
	}

	/**
	 * When the text is non-empty, both layouts must contain txt_no_content.
	 */
	private void setNoContentText(View staticLayout, View refreshLayout,
			String text) {
		if (!StringUtils2.isEmpty(text)) {
			TextView tv;
			tv = (TextView) staticLayout.findViewById(R.id.txt_no_content);
			tv.setText(text);
			tv = (TextView) refreshLayout.findViewById(R.id.txt_no_content);
			tv.setText(text);
		}
	}

	/**
	 * Children are checked in the order they were added (placeholder, spinner, offline,
	 * no-content, then the extra and loaded views), and the first visible one is returned.
	 */
	public View getCurrentVisibleView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != null && getChildAt(i).getVisibility() == View.VISIBLE)
				return getChildAt(i);
		}
		return null;
	}

	/**
	 * 是否同步加载
	 */
	public boolean loadSynchronously() {
		// True makes startLoad call bindContent and applyLoadResult on the calling thread while it
		// holds the lock.
		return false;
	}

	/**
	 * 创建加载内容View,在加载前会被删除
	 */
	public abstract View createContentView();

	/**
	 * 绑定数据
	 */
	public abstract boolean bindContent(View contentView);

	/**
	 * Built right after createContentView on each successful content load; null means there is no
	 * extra view.
	 */
	public View createExtraView() {
		return null;
	}
	
	/**
	 * showViewByType acts only on TypeOfflineView.
	 */
	public enum ViewType {
		TypeUnloadedView, TypeLoadingView, TypeLoadedView, TypeOfflineView, TypeNoContentView
	};

	/**
	 * Called by startLoad on a page that is already loaded; empty by default.
	 */
	public void onRefresh() {

	}

	/**
	 * False turns a successful load into showing the no-content panel as loadedView.
	 */
	public boolean isContentView() {
		return true;
	}

	/**
	 * Runs bindContent off the UI thread through loadInBackground and passes its Boolean to
	 * applyLoadResult. The inline path in startLoad calls applyLoadResult directly.
	 */
	class ContentLoadTask extends BaseAsyncTask {

		@Override
		protected boolean checkParams(Object... params) {
			return false;
		}

		@Override
		protected Object doInBackground() {
			return loadInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			applyLoadResult((Boolean) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			publishProgressInternal((Void[]) values);
		}

		protected Boolean loadInBackground() {
			// Lowers the current thread's priority before the subclass's binding work runs.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Binds unless the activity exists and is finishing; a missing activity counts as
			// alive.
			if ((activity != null && !activity.isFinishing())
					|| activity == null)
				return bindContent(loadingView);
			else
				return false;
		}

		protected void publishProgressInternal(Void[] result) {
		}

		/**
		 * Nothing is applied once the activity is finishing. A null result throws when it is
		 * unboxed for the test below.
		 */
		protected void applyLoadResult(Boolean result) {
			if(activity != null && activity.isFinishing()){
				return;
			}
			if (!result) {// 加载失败
				// Failure resets the state, so a retry performs a full load.
				state = STATE_UNLOAD;
				if (loadingView != null) {
					// The picture is sized with the density / 1.5 rule and placed in both the
					// landscape and portrait icons of the offline panel.
					Drawable d = NoContentImageCache.getInstance(activity).getNoContentImgDrawable(2, true);
					if(d != null){
						if (d instanceof BitmapDrawable) {
							float density = activity.getResources().getDisplayMetrics().density;
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noContentIcon.getLayoutParams();
							RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) offlineIcon.getLayoutParams();
							
							Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
							if (bitmap != null) {
								int height = (int) (bitmap.getHeight() * density / 1.5f);
								int width = (int) (bitmap.getWidth() * density / 1.5f);
								layoutParams.height = height;
								layoutParams.width =width; 
								iconParams.height = height;
								iconParams.width =width; 
								noContentIcon.setLayoutParams(layoutParams);
								offlineIcon.setLayoutParams(iconParams);
							}
						}
						noContentIcon.setImageDrawable(d);
						offlineIcon.setImageDrawable(d);
					}
					// All of this failure display, including revealing the offline panel, happens
					// only when a loading view exists.
					loadingView.setVisibility(View.GONE);
					bottomView = offlineView.findViewById(R.id.bottom_view);
					// Outside MainActivity the bottom bar shows in portrait and is hidden in
					// landscape.
					if (!(activity instanceof MainActivity)) {
						setBottomViewVisibility(!activity.isLandscape());
					}
					offlineView.setVisibility(View.VISIBLE);
				}
				// onLoadComplete is called only on this failure branch.
				onLoadComplete();
			} else {
				boolean loadContentView = isContentView();
				if (loadContentView) {
					loadedView = createContentView();
					extraView = createExtraView();
					if (noContentView != null) {
						noContentView.setVisibility(View.GONE);
					}
				} else {
					if (noContentView != null) {
						setNoContentText(
								noContentView.findViewById(R.id.landscape),
								noContentView.findViewById(R.id.innercontainer),
								getNoContentTxtString());
						
						
						ImageView image = getNoContentImageView();
						Drawable drawable = NoContentImageCache.getInstance(
								activity).getNoContentImgDrawable(getPageID(),
								true);

						if (drawable != null
								&& drawable instanceof BitmapDrawable) {
							setIconDrawable(image, drawable);
						
							View scrollcontainer = noContentView
									.findViewById(R.id.scrollcontainer);
							if(scrollcontainer != null){
								image = (ImageView) scrollcontainer
										.findViewById(R.id.img_icon);
								setIconDrawable(image, drawable);
							}
							
							View refreshcontainer = noContentView
									.findViewById(R.id.innercontainer);
							if (refreshcontainer != null) {
								image = (ImageView) refreshcontainer
										.findViewById(R.id.img_icon);
								setIconDrawable(image, drawable);
							}
						}
						bottomView = noContentView.findViewById(R.id.bottom_view);
						if (!(activity instanceof MainActivity)) {
							setBottomViewVisibility(!activity.isLandscape());
						}
						
						noContentView.setVisibility(View.VISIBLE);
						
					}
					// noContentView doubles as loadedView, so the code below detaches it and
					// re-adds it to this layout.
					loadedView = noContentView;
				}
				if (loadedView != null) {
					// Detaching first is required, because addView throws for a view that already
					// has a parent.
					ViewParent parent = loadedView.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(loadedView);
					}
					ViewGroup.LayoutParams lParams = loadedView
							.getLayoutParams();
					// Missing params become MATCH_PARENT, and other non-relative params keep their
					// width and height. The extra view copies the loaded view's sizes rather than
					// its own.
					if (lParams == null) {
						loadedView.setLayoutParams(new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						if (extraView != null) {
							extraView.setLayoutParams(new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
						}
					} else if (!(lParams instanceof RelativeLayout.LayoutParams)) {
						loadedView.setLayoutParams(new RelativeLayout.LayoutParams(
								lParams.width, lParams.height));
						if (extraView != null) {
							extraView
									.setLayoutParams(new RelativeLayout.LayoutParams(
											lParams.width, lParams.height));
						}
					}
					// Made visible and laid out before it is added, so it has a size at once.
					loadedView.setVisibility(View.VISIBLE);
					layoutView(loadedView);

					if (getLoadViewSpecialLayoutParams() != null && loadContentView) {
						loadedView.setLayoutParams(getLoadViewSpecialLayoutParams());
						if (extraView != null) {
							extraView.setLayoutParams(getLoadViewSpecialLayoutParams());
						}
					}

					ViewParent viewParent = getParent();
					// With replacement, this container leaves the hierarchy and extraView is not
					// added anywhere.
					if (shouldReplaceParent() && viewParent != null && viewParent instanceof ViewGroup) {
						ViewGroup vg = (ViewGroup) viewParent;
						vg.removeView(StatefulContentView.this);
						vg.addView(loadedView);
					} else {
						// extraView goes in first, so loadedView, added later, draws above it.
						if (extraView != null) {
							addView(extraView);
						}
						addView(loadedView);
					}
				}

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// Example: with isContentView false and the default keepStateAfterLoad of true,
				// the state ends as UNLOAD and the next startLoad reloads. Real content ends as
				// COMPLETE, and the next startLoad calls onRefresh.
				if (!loadContentView && keepStateAfterLoad()) {
					state = STATE_UNLOAD;
				} else {
					state = STATE_COMPLETE;
				}
			}

		}

	}

}
