/*
 * Builds a tabbed channel screen as a RelativeLayout: a MarketViewPager whose pages are
 * StatefulContentView wrappers made on demand by PageAdapter and, unless the view is single-page,
 * a PagerTabBar3 fed by TabAdapter that titles each tab with getPageTitle. Subclasses supply the
 * page count, titles, content views and loading through abstract methods and per-position hooks,
 * and each wrapper calls back into these hooks. Construction runs onInit and then createPager, so
 * the page count must be known before createPager sizes the per-page arrays. The selected position
 * is always read from whichever bar isTabBarStyle picks. onPageDocked starts loading the docked
 * page and updates path labels, and release drops the pages, destroys the pager and clears the
 * activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.azyx.play.R;

/**
 * The class is its own listener for tab selections, pager changes and host calls such as
 * onPageDocked and onHostDestroy, and it routes them to setTabSelected or to the page wrappers.
 */
@SuppressLint("NewApi")
public abstract class BaseChannelView extends RelativeLayout implements
		ListAdapterBase.Listener,
		BaseViewPager.OnPageChangeListener,
		PagerTabBar3.PageChangeListener,
		PagerTabBar3.OnCurrentTabClickListener, TabPageListener {

	/**
	 * Set by every constructor and nulled by release; the page wrappers return null from their
	 * create methods once it is null.
	 */
	protected MarketBaseActivity activity;

	/**
	 * Landscape alone is not enough for the bottom-aligned tab layout; updateLayout also needs
	 * densityDpi above 160.
	 */
	protected boolean landscape = false;
	private boolean tabRepeat = false;
	/**
	 * Only one of tabBar and pagerTabBar is created per instance, chosen by isTabBarStyle; both
	 * stay null in single-page mode.
	 */
	protected PagerTabBar3 tabBar;
	/**
	 * Height of the tab bar in pixels from a dimension resource; it stays 0 in single-page mode.
	 */
	protected int tabBarHeight;
	protected MarketViewPager viewPager;
	/**
	 * When true, getInnerCount reports one page and no tab bar is built.
	 */
	protected boolean singlePage;
	/**
	 * Sized to the page count in createPager but not filled here; onInterceptTouchEvent consults
	 * the slot of the selected page.
	 */
	public GifImageView[] pageViews;
	/**
	 * Filled lazily by PageAdapter.getView, one wrapper per position; empty slots are null until
	 * the pager asks for that page.
	 */
	private StatefulContentView[] pages;
	private TabAdapter tabAdapter;
	private PageAdapter pageAdapter;
	/**
	 * Bar width used by the landscape layout, e.g. 4 pages at a 120 px tab item width give 480 px.
	 */
	private int totalTabWidth;
	/**
	 * Only the int constructor sets this; the other constructors leave it at 0.
	 */
	private int tabType;
	/**
	 * Becomes true on the first accepted onPageDocked and chooses the branch taken by
	 * onPageHidden.
	 */
	private boolean pageDocked = false;

	private PagerTabBar3 pagerTabBar;
	private String path;

	/**
	 * Read only when a tab bar is built, so it stays 0 in single-page mode.
	 */
	private int densityDpi;

	/**
	 * Per-position cache of the views built by createNoContentView.
	 */
	private RelativeLayout[] noContentViews;
	/**
	 * These two layouts and noContentParams are overwritten whenever a new position builds its
	 * view, so they hold the parts of the most recently built one.
	 */
	private RelativeLayout noContentPortrait = null;
	private RelativeLayout noContentLandscape = null;
	private RelativeLayout.LayoutParams noContentParams = null;

	public BaseChannelView(MarketBaseActivity context2, boolean landscape2) {
		this(context2, landscape2, false);
	}

	public BaseChannelView(MarketBaseActivity context2, boolean landscape2,
			boolean singlePage2) {
		super(context2);
		activity = context2;
		landscape = landscape2;
		singlePage = singlePage2;
		init();
	}

	/**
	 * onInfoSet runs before init, so a subclass can keep the info before onInit and getPageCount
	 * are called; tabType stays 0.
	 */
	public BaseChannelView(MarketBaseActivity context2, boolean landscape2,
			boolean singlePage2, AppInfo info, boolean install) {
		super(context2);
		activity = context2;
		landscape = landscape2;
		singlePage = singlePage2;
		initWithInfo(context2, info, install);
	}

	/**
	 * singlePage stays false here, so this variant always builds a tab bar.
	 */
	public BaseChannelView(MarketBaseActivity context2, boolean landscape2,
			int type) {
		super(context2);
		activity = context2;
		landscape = landscape2;
		tabType = type;
		init();
	}

	/**
	 * Returns null when the host is any other activity; onPageDocked checks for that before
	 * touching sibling pages.
	 */
	public MainActivity getMainActivity() {
		if (activity instanceof MainActivity) {
			return (MainActivity) activity;
		}
		return null;
	}

	public MarketBaseActivity getActivity() {
		return activity;
	}

	public View getNaviBar() {
		if (activity instanceof MainActivity) {
			MainActivity mainAct = (MainActivity) activity;
			View navi = mainAct.getNaviBarView();
			return navi;
		}
		return null;
	}

	/**
	 * Returns the bar that isTabBarStyle selects, which is null in single-page mode.
	 */
	@Override
	public View getTabBar() {
		return isTabBarStyle() ? pagerTabBar : tabBar;
	}

	public MarketViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Ignored when the chosen bar was never created.
	 */
	public void setTabBarVisibility(int visibility) {
		if (isTabBarStyle()) {
			if (pagerTabBar != null) {
				pagerTabBar.setVisibility(visibility);
			}
		} else {
			if (tabBar != null) {
				tabBar.setVisibility(visibility);
			}
		}
	}

	public String getPath() {
		return path;
	}

	public TabAdapter getTabAdapter() {
		return tabAdapter;
	}

	public PageAdapter getPageAdapter() {
		return pageAdapter;
	}

	/**
	 * Bounds-checked: a negative position, a missing array or a page not yet created all give
	 * null.
	 */
	protected View getLoadedPageView(int pos) {
		if (pos < 0 || pages == null || pages.length <= pos
				|| pages[pos] == null) {
			return null;
		}
		return pages[pos].getLoadedView();
	}

	/**
	 * Single-page mode always reports selection 0; an in-range position whose wrapper isn't
	 * created yet gives null as well.
	 */
	public StatefulContentView getCurrentPageView() {
		int pos = getSelection();
		if (pos < 0 || pages == null || pages.length <= pos) {
			return null;
		}

		return pages[pos];
	}

	public int getTabType() {
		return tabType;
	}

	public int getTabHeight() {
		return tabBarHeight;
	}

	public MarketViewPager getPager() {
		return viewPager;
	}

	private Object[] rpParams;

	public Object[] getRpParams() {
		return rpParams;
	}

	/**
	 * Both interceptor methods do nothing before createPager or after release, when the pager is
	 * null.
	 */
	public void addInterceptorView(View view) {
		if (viewPager != null) {
			viewPager.addInterceptorView(view);
		}
	}

	public void removeInterceptorView(View view) {
		if (viewPager != null) {
			viewPager.removeInterceptorView(view);
		}
	}

	public boolean hasTouchDispatcher() {
		return viewPager != null && viewPager.getTouchDispatcher() != null;
	}

	public void setPagerTouchDispatcher(MarketViewPager.TouchDispatcher dispatcher) {
		if (viewPager != null) {
			viewPager.setTouchDispatcher(dispatcher);
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSinglePage(boolean singlePage) {
		this.singlePage = singlePage;
	}

	public void setRpParams(Object[] params) {
		this.rpParams = params;
	}

	/**
	 * onInit must run first, because createPager calls getPageCount to size the arrays and the
	 * adapters.
	 */
	protected void init() {
		onInit();
		createPager();
	}

	protected void initWithInfo(MarketBaseActivity activity, AppInfo appInfo,
			boolean isAddShortCut) {
		onInfoSet(activity, appInfo, isAddShortCut);
		init();
	}

	protected void onInfoSet(MarketBaseActivity activity, AppInfo appInfo,
			boolean isAddShortCut) {
	}

	/**
	 * Read through the pager subclass in createPager, as is isRightBlocked.
	 */
	protected boolean isLeftBlocked() {
		return false;
	}

	/**
	 * Used as the isRightBlocked result; onPageDocked sets it on every channel view of the
	 * MainActivity from isPageCreateDisabled for the docked position.
	 */
	private boolean onLayoutNeedCreateChild = true;

	protected boolean isRightBlocked() {
		return onLayoutNeedCreateChild;
	}

	public void setOnlayoutNeedCreatChild(boolean on) {
		onLayoutNeedCreateChild = on;
	}

	/**
	 * The anonymous pager forwards its blocking checks to this view, and its tag points back here
	 * so code that holds the pager can find the channel.
	 */
	protected void createPager() {
		viewPager = new MarketViewPager(activity) {
			@Override
			protected boolean isLeftBlocked() {
				return BaseChannelView.this.isLeftBlocked();
			}

			@Override
			protected boolean isRightBlocked() {
				return BaseChannelView.this.isRightBlocked();
			}
		};
		viewPager.setTag(BaseChannelView.this);
		if (viewPager != null) {

			viewPager.setId(R.id.android_bug_need_reqeust_layout);

			// All three arrays share one length, the inner count at this moment, and each position
			// indexes the same page in all of them.
			pageViews = new GifImageView[getInnerCount()];
			pages = new StatefulContentView[getInnerCount()];
			noContentViews = new RelativeLayout[getInnerCount()];
			viewPager.setRepeatable(false);
			pageAdapter = new PageAdapter();
			viewPager.setAdapter(pageAdapter);
			viewPager.setOnPageChangeListener(this);

			// Only the tab-bar branch reads densityDpi and calls updateLayout, which adds the bar
			// and the pager as children; single-page mode adds just the pager.
			if (!singlePage) {
				tabAdapter = new TabAdapter();
				if (isTabBarStyle()) {
					pagerTabBar = new PagerTabBar3(activity);
					pagerTabBar.setSoundEnbaled(true);
					pagerTabBar.setId(R.id.tab_bar);
					pagerTabBar.setFocusable(true);
					pagerTabBar.setAdapter(tabAdapter);
					pagerTabBar.setViewPager(viewPager);
					pagerTabBar.setOnTabSelectListener(this);
					pagerTabBar.setShowingTabCount(-2);
					pagerTabBar.setFlingEnbaled(true);
					pagerTabBar.setSkipScrollingTab(true);
					pagerTabBar.setCurrentTabClickListener(this);
					pagerTabBar.setTouchExpansion(0,
							getActivity().getDimensionPx(
									R.dimen.tab_touch_expansion_bottom));
					pagerTabBar.setSelector(getActivity().loadDrawable(
							R.drawable.tab_selector));
				} else {
					tabBar = new PagerTabBar3(activity);
					tabBar.setSoundEnbaled(true);
					tabBar.setId(R.id.tab_bar);
					tabBar.setCurrentTabClickListener(this);
					tabBar.setFocusable(true);
					tabBar.setAdapter(tabAdapter);
					tabBar.setSkipScrollingTab(true);
					tabBar.setViewPager(viewPager);
					tabBar.setOnTabSelectListener(this);
					tabBar.setScrollEnabled(false);
				}
				// Computed once here; setLandscapeStyle later reuses this width.
				totalTabWidth = getInnerCount() * getTabItemWidth();
				tabBarHeight = activity.getDimensionPx(R.dimen.tab_bar_height);

				densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
				updateLayout();
			} else {
				LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				addView(viewPager, layoutParams);
			}
		}
	}

	/**
	 * Read only by createPager to compute totalTabWidth.
	 */
	protected int getTabItemWidth() {
		return activity.getDimensionPx(R.dimen.tab_item_width);
	}

	/**
	 * Rebuilds the tab and pager layout at once; in single-page mode there is no bar to move.
	 */
	public void setLandscapeStyle(boolean bl) {
		landscape = bl;
		if (!singlePage) {
			updateLayout();
		}
	}

	/**
	 * Changes the bar only in portrait and needs the matching bar to exist, which is not so in
	 * single-page mode.
	 */
	public void setTabRepeat(boolean flag) {
		tabRepeat = flag;

		if (!landscape) {
			if (isTabBarStyle()) {
				pagerTabBar.setShowingTabCount(-2);
			} else {
				tabBar.setShowingTabCount(-1);
			}
		}
	}

	/**
	 * Picks one of two layouts. For landscape above 160 dpi the pager fills the view and the bar
	 * is added after it, bottom-aligned at totalTabWidth by tabBarHeight, so it draws over the
	 * pager. Otherwise layoutTabBar stacks the bar above the pager; a landscape device at exactly
	 * 160 dpi gets that stacked layout.
	 */
	private void updateLayout() {
		if (viewPager != null) {
			if (landscape && densityDpi > 160) {
				LayoutParams pagerParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// The pager is removed before it is added back, because ViewGroup.addView throws
				// if the child already has a parent.
				removeView(viewPager);
				addView(viewPager, pagerParams);
				if (isTabBarStyle()) {
					pagerTabBar.setSelector(activity
							.loadDrawable(R.drawable.landscape_tab_selector));
					pagerTabBar.setBackgroundDrawable(null);
					// The bar is detached here and added again bottom-aligned at
					// totalTabWidth by tabBarHeight.
					removeView(pagerTabBar);
					LayoutParams lp = new LayoutParams(totalTabWidth,
							tabBarHeight);
					lp.addRule(ALIGN_PARENT_BOTTOM);
					addView(pagerTabBar, lp);
				} else {
					tabBar.setShowingTabCount(-1);

					tabBar.setTouchExpansion(0, 0);
					tabBar.setSelector(activity
							.loadDrawable(R.drawable.landscape_tab_selector));
					tabBar.setBackgroundDrawable(null);
					removeView(tabBar);
					LayoutParams lp = new LayoutParams(totalTabWidth,
							tabBarHeight);
					lp.addRule(ALIGN_PARENT_BOTTOM);
					addView(tabBar, lp);
				}
			} else {
				if (isTabBarStyle()) {
					pagerTabBar.setBackgroundDrawable(DrawableUtils
							.copyDrawable(activity.loadDrawable(R.drawable.bg_tab)));
					layoutTabBar();
				} else {
					tabBar.setShowingTabCount(-1);
					tabBar.setTouchExpansion(0,
							activity.getDimensionPx(R.dimen.tab_touch_expansion_bottom));
					tabBar.setSelector(activity.loadDrawable(R.drawable.tab_selector));
					tabBar.setBackgroundDrawable(DrawableUtils
							.copyDrawable(activity.loadDrawable(R.drawable.bg_tab)));
					layoutTabBar();
				}
			}
		}
	}

	/**
	 * Checked by onPageDocked to decide the create flag it pushes to every channel view.
	 */
	public boolean isPageCreateDisabled(int position) {
		return false;
	}

	public DynamicTabInfo.LaunchItemEntry getCurrentSelectedDynamicTab() {
		return null;
	}

	/**
	 * Puts the bar at the top, full width and tabBarHeight tall, and the pager below it with a top
	 * margin. The bar is first detached from this view and then from any other parent, since
	 * addView rejects a child that still has one.
	 */
	protected void layoutTabBar() {
		if (isTabBarStyle()) {
			removeView(pagerTabBar);
			LayoutParams tabLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, tabBarHeight);
			if (pagerTabBar.getParent() instanceof ViewGroup) {
				((ViewGroup) pagerTabBar.getParent())
						.removeView(pagerTabBar);
			}
			addView(pagerTabBar, tabLp);

			removeView(viewPager);
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, pagerTabBar.getId());
			layoutParams.topMargin = activity
					.getDimensionPx(R.dimen.view_pager_top_margin);
			addView(viewPager, layoutParams);
		} else {
			removeView(tabBar);
			LayoutParams tabLp = new LayoutParams(LayoutParams.MATCH_PARENT,
					tabBarHeight);
			if (tabBar.getParent() instanceof ViewGroup) {
				((ViewGroup) tabBar.getParent()).removeView(tabBar);
			}
			addView(tabBar, tabLp);

			removeView(viewPager);
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, tabBar.getId());
			layoutParams.topMargin = activity
					.getDimensionPx(R.dimen.view_pager_top_margin);
			addView(viewPager, layoutParams);
		}
	}

	public abstract CharSequence getPageTitle(int position);

	/**
	 * Read through getInnerCount while createPager sizes the arrays, and by both adapters'
	 * getCount.
	 */
	public abstract int getPageCount();

	/**
	 * Called by a page wrapper's createContentView, followed at once by onViewCreated with the
	 * same view.
	 */
	public abstract View createPageView(int position);

	/**
	 * Reached through the wrapper's bindContent with the view it created, and its result goes back
	 * to the wrapper.
	 */
	public abstract boolean loadPage(int position, View pageView);

	/**
	 * Refreshes a page that is already loaded when it is asked to load again; pages that need no
	 * refresh keep this empty default.
	 */
	public void loadPage(int position) {
	}

	/**
	 * Makes tab views for the bar: styling is set once when a view is created, while title,
	 * colours, text size and bubble state are applied on every bind.
	 */
	public class TabAdapter extends BaseAdapter {

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ActionItemView tabView;

			// A recycled ActionItemView keeps its earlier padding and bubble sizes; only a new one
			// gets them.
			if (convertView instanceof ActionItemView) {
				tabView = (ActionItemView) convertView;
			} else {
				tabView = new ActionItemView(activity, 0, false) {
					@Override
					public void setPressed(boolean pressed) {
						// Ignores a press while the parent bar itself is pressed, so a touch on
						// the bar doesn't highlight every tab; releasing a press always passes
						// through.
						if (!(pressed && getParent() instanceof View && ((View) getParent())
								.isPressed())) {
							super.setPressed(pressed);
						}
					}
				};

				tabView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX,
						activity.getDimensionPx(R.dimen.actionbar_bubble_txt_size));
				tabView.getBubbleView().setMinWidth(
						activity.getDimensionPx(R.dimen.tab_bubble_size));

				tabView.setBubbleHeight(activity
						.getDimensionPx(R.dimen.tab_bubble_size));

				// Only the tab-bar style gets horizontal padding, and only on newly created tabs.
				if (isTabBarStyle()) {
					tabView.setPadding(
							activity.getDimensionPx(R.dimen.tab_bar_h_space), 0,
							activity.getDimensionPx(R.dimen.tab_bar_h_space), 0);
				}
			}

			tabView.setTagTextColor(activity.loadColorList(R.color.tab_tag));
			tabView.setBubbleTextColor(activity.loadColor(R.color.navi_bubble));
			tabView.setBubbleBackground(activity
					.loadDrawable(R.drawable.bg_msg_bubble));

			tabView.setTagText(getPageTitle(pos));
			tabView.getTagTextView().setLines(1);
			tabView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, getTagTextSize());
			// The bubble is hidden before bindTabView runs, so a subclass can show it again for a
			// position.
			tabView.setBubbleVisible(false);
			bindTabView(pos, tabView);
			return tabView;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			// Tabs have no data objects; all content comes from getView.
			return null;
		}

		@Override
		public int getCount() {
			return getInnerCount();
		}
	}

	/**
	 * Observer registration is ignored, so data-set change notices reach no one and the page set
	 * stays fixed at the inner count. Ids are the positions themselves.
	 */
	public class PageAdapter extends BaseAdapter {

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public Object getItem(int pos) {
			// Null for a position whose wrapper hasn't been made yet.
			return pages[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// convertView is ignored; each position gets one wrapper, cached in pages, and later
			// calls return that same instance.
			StatefulContentView contentView = pages[pos];
			if (contentView == null) {
				// Each hook of the wrapper forwards to the matching BaseChannelView method with
				// the captured position.
				contentView = new StatefulContentView(activity) {
					@Override
					public boolean bindContent(View content) {
						return loadPage(pos, content);
					}

					@Override
					protected boolean useTransparentBackground() {
						return BaseChannelView.this
								.useTransparentBackground(pos);
					}

					@Override
					public boolean loadSynchronously() {
						return BaseChannelView.this.loadSynchronously(pos);
					};

					@Override
					public View createContentView() {
						// After release the activity is null, so no page content is created.
						if (BaseChannelView.this.activity == null) {
							return null;
						}
						View contentView = createPageView(pos);
						onViewCreated(contentView);
						return contentView;
					}

					@Override
					public View createExtraView() {
						if (BaseChannelView.this.activity == null) {
							return null;
						}

						return getExtraView(pos);
					};

					@Override
					public AsyncLoaderManager.ContentLoader getAsyncContentLoader() {
						return getAsyncLoader(pos);
					}

					@Override
					public void onRefresh() {
						// Goes through loadPageIfReady, so a refresh asked for during a swipe is
						// dropped.
						loadPageIfReady(pos);
					}

					@Override
					public boolean isContentView() {
						return BaseChannelView.this.isContentView(pos);
					};

					@Override
					protected boolean keepStateAfterLoad() {
						return BaseChannelView.this.keepStateAfterLoad(pos);
					}

					@Override
					public View createNoContentView() {
						// The wrapper's own view is used only when the hook returns null; the base
						// createNoContentView never returns null.
						View noContentView = BaseChannelView.this
								.createNoContentView(pos);
						if (noContentView != null) {
							return noContentView;
						}
						return super.createNoContentView();
					}

					@Override
					public View createOfflineView() {
						return super.createOfflineView();
					}

					@Override
					protected int getLoadingViewPaddingBottom() {
						return getLoadingPaddingBottom(pos);
					}

					@Override
					protected int getOfflineViewPaddingBottom() {
						return getOfflinePaddingBottom(pos);
					}

					@Override
					public int getPageID() {
						// The wrapper's own id is passed in as the default, and getPageId returns
						// it unless overridden.
						return getPageId(pos, super.getPageID());
					}

					@Override
					public ImageView getNoContentImageView() {
						return getNoContentIcon(pos);
					}

				};
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				contentView.setLayoutParams(lp);
				pages[pos] = contentView;
			}
			return contentView;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return getCount() <= 0;
		}

		@Override
		public int getCount() {
			return getInnerCount();
		}
	}

	/**
	 * The padding hooks return 0 by default, meaning no extra bottom padding.
	 */
	protected int getLoadingPaddingBottom(int pos) {
		return 0;
	}

	protected int getOfflinePaddingBottom(int pos) {
		return 0;
	}

	protected int getNoContentPaddingBottom(int pos) {
		return 0;
	}

	/**
	 * Skips loading while the pager is dragged or settling; it calls the one-argument loadPage
	 * hook, not the content-binding one.
	 */
	public void loadPageIfReady(int pos) {
		if (viewPager == null || viewPager.isBeingDragged() || viewPager.isSettling()) {
			return;
		}
		loadPage(pos);
	}

	protected void onInit() {
	}

	public void onViewCreated(View view) {
	}

	public void bindTabView(int pos, ActionItemView tabView) {
	}

	/**
	 * By default a page counts as content whenever hasPageData says so.
	 */
	public boolean isContentView(int pos) {
		return hasPageData(pos);
	}

	/** Whether the loaded page has data to show; pages without get the no-content view. */
	public boolean hasPageData(int pos) {
		return true;
	}

	/** Scrolls the page's list back to its first row. */
	public void scrollToTop(int pos) {
	}

	/** Told when a page is closed; nothing to do by default. */
	public void onPageClosed(int pos) {
	}

	/** The screen resumed; pages whose adapters listen register again. */
	public void onResume() {
	}

	/**
	 * Read on nearly every tab operation; a result that changed after createPager would pick a bar
	 * that was never created.
	 */
	protected boolean isTabBarStyle() {
		return false;
	}

	public float getTagTextSize() {
		return activity.getDimensionPx(R.dimen.tab_bar_text);
	}

	public View getExtraView(int pos) {
		return null;
	}

	public boolean keepStateAfterLoad(int pos) {
		return true;
	}

	/**
	 * Lets the selected page's GifImageView, when it is shown and claims the event, take the
	 * gesture away from the children; otherwise normal interception applies.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pageViews != null && getSelection() >= 0
				&& getSelection() < pageViews.length
				&& pageViews[getSelection()] != null
				&& pageViews[getSelection()].isShown()
				&& pageViews[getSelection()].interceptTouch(ev)) {
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * A loaded PopBannerView on the selected page handles the touch and its result is returned;
	 * otherwise the default handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View pageView = getLoadedPageView(getSelection());
		if (pageView != null && pageView instanceof PopBannerView) {
			return ((PopBannerView) pageView).handleTouch(event);
		}
		return super.onTouchEvent(event);
	}

	public void showPageDialog(int id) {
		activity.showDialogById(id);
	}

	/**
	 * Only marks the current page unloaded and does not start a load. The position comes straight
	 * from the bar, so this needs a tab bar.
	 */
	public void reloadCurrentPage() {
		if (viewPager == null || viewPager.isBeingDragged() || viewPager.isSettling()) {
			return;
		}

		int pos = isTabBarStyle() ? pagerTabBar.getSelection() : (tabBar
				.getSelection());
		if (pos >= 0 && pos < pages.length) {
			pages[pos].resetToUnloaded();
		}
	}

	/**
	 * Restores the root path node and makes the view visible again after onPageSelected hid it.
	 */
	@Override
	public void onPageHidden() {
		OpPathLabels.alterNode(getRootUiNode());
		setVisibility(View.VISIBLE);

		if (viewPager == null) {
			return;
		}

		// Before any dock, the default tab is selected without scrolling and a relayout is
		// scheduled; after one, the current page loads again unless the pager is moving.
		if (!pageDocked) {
			setTabSelected(getDefaultPage(), false);
			refreshPagerDelayed();
		} else {
			if (viewPager == null || viewPager.isBeingDragged() || viewPager.isSettling()) {
				return;
			}
			int pos = getSelection();
			if (pos >= 0 && pos < pages.length && pages[pos] != null) {
				pages[pos].startLoad();
			}
		}
	}

	/**
	 * After 200 ms the pager relayouts its pages, then the walk up the parents requests layout on
	 * the first one that hasn't already asked for it and stops there.
	 */
	public void refreshPagerDelayed() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (viewPager != null) {
					viewPager.requestPageLayout();
					for (ViewParent parent = viewPager.getParent(); parent != null; parent = parent
							.getParent()) {
						if (parent.isLayoutRequested())
							continue;
						parent.requestLayout();
						return;
					}
					return;
				}
			}
		}, 200);
	}

	/**
	 * After 200 ms the current page asks for layout and the nearest ViewGroup ancestor not already
	 * pending is forced to lay out; onLayoutRefresh runs only when a current page exists.
	 */
	public void relayoutCurrentPage() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (viewPager != null) {
					View view = viewPager.getCurrentPage();
					if (view != null) {
						view.requestLayout();
						for (ViewParent parent = viewPager.getParent(); parent != null; parent = parent
								.getParent()) {
							if (parent instanceof ViewGroup
									&& !parent.isLayoutRequested()) {
								((ViewGroup) parent).forceLayout();
								break;
							}
						}
						onLayoutRefresh();
						return;
					}
					return;
				}
			}
		}, 200);
	}

	protected void onLayoutRefresh() {

	}

	public void onPageReselected() {

	}

	@Override
	public void onPageScrolled() {
	}

	@Override
	public void onPageSelected() {
		setVisibility(View.INVISIBLE);

	}

	/**
	 * The one-argument form always scrolls the bar to the tab.
	 */
	public void selectTab(int tab) {
		setTabSelected(tab, true);
	}

	@Override
	public void selectTab(int tab, boolean needScroll) {
		setTabSelected(tab, needScroll);
	}

	@Override
	public void onTabSelected(int pos, boolean needScroll) {
		setTabSelected(pos, needScroll);
	}

	/** Selects the tab; a position outside the bar is ignored. */
	@Override
	public void onTabChanged(int position) {
		setTabSelected(position, true);
	}

	/**
	 * A position outside 0 to the bar's tab count minus one is ignored, as is any call when the
	 * chosen bar doesn't exist.
	 */
	private void setTabSelected(int pos, boolean needScroll) {

		if (isTabBarStyle()) {
			if (pagerTabBar != null
					&& (pos >= 0 && pos < pagerTabBar.getTotalTabCount())) {
				pagerTabBar.selectTab(pos, needScroll);
			}
		} else {
			if (tabBar != null
					&& ((pos >= 0) && (pos < tabBar.getTotalTabCount()))) {
				tabBar.selectTab(pos, needScroll);
			}
		}
	}

	/**
	 * Falls back to 0 when no bar exists, so single-page mode always reports page 0.
	 */
	@Override
	public int getSelection() {
		int pos = 0;
		if (isTabBarStyle()) {
			if (pagerTabBar != null) {
				pos = pagerTabBar.getSelection();
			}
		} else {
			if (tabBar != null) {
				pos = tabBar.getSelection();
			}
		}
		return pos;
	}

	/**
	 * Stores a flag under a fixed key in the shared MemoryCache before the page reloads, so code
	 * that runs during the reload can read it.
	 */
	@Override
	public void onTopRequested(int pos) {
		MemoryCache.getInstance(activity).putInt("CLICK_TAB_BACK_TO_TOP", 1);
		refreshPage(pos);
	}

	@Override
	public boolean interceptTabClick() {
		return false;
	}

	@Override
	public void onTabReselected(int position) {
		scrollToTop(position);
	}

	/**
	 * Does nothing if the activity is gone or finishing; otherwise onPageShownNow runs on a later
	 * pass of the message loop.
	 */
	@Override
	public void onPageShown(final int position) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				onPageShownNow(position);
			}
		});
	}

	public void onPageShownNow(int position) {

	}

	/**
	 * Work happens only while the view is visible, for a call with docked false and a position
	 * inside pages. Any exception raised on the way is logged and not thrown.
	 */
	@Override
	public void onPageDocked(int position, boolean docked) {
		int visibility = getVisibility();

		try {
			if (visibility != View.VISIBLE) {
				return;
			}
			if (docked) {
				return;
			}

			if (position < 0 || position >= pages.length) {
				return;
			}

			Logger.logError("==== PageGroup onPageDocked show pos " + position
					+ ",sel " + getSelection() + "," + docked + ","
					+ getVisibility() + "," + this);
			// Marking the view as docked switches onPageHidden to its reload branch.
			pageDocked = true;
			OpPathLabels.removeBackward(getRootUiNode(), false);
			OpPathLabels.alterNode(getPageUiNode(position));
			path = OpPathLabels.getPath();

			// The create flag goes to every channel view the MainActivity lists, this one
			// included, so isRightBlocked agrees across them.
			if (getMainActivity() != null) {
				if (isPageCreateDisabled(position)) {
					for (TabPageListener listener : getMainActivity()
							.getPages()) {
						if (listener instanceof BaseChannelView) {
							((BaseChannelView) listener)
									.setOnlayoutNeedCreatChild(false);
						}
					}
				} else {
					for (TabPageListener listener : getMainActivity()
							.getPages()) {
						if (listener instanceof BaseChannelView) {
							((BaseChannelView) listener)
									.setOnlayoutNeedCreatChild(true);
						}
					}
				}
				DynamicPageManager.getInstance(getMainActivity())
						.reloadIfSessionChanged(3);
			}

			if (pages[position] != null) {
				// No load is started while the offline view is showing and the network is
				// disabled, which leaves that page offline.
				if (!(pages[position].isOfflineVisible() && MarketApplication
						.isNetworkDisabled())) {
					Logger.logError(" mPages[position].show() position " + position
							+ ", shown " + pages[position].isShown());
					pages[position].startLoad();
				}
			}

			Logger.logInfo("==== PageGroup onPageDocked show pos "
					+ position + ",sel " + getSelection() + "," + docked + ","
					+ getVisibility() + "," + this);
			OpPathLabels.alterNode(getPageItemId(position));
			notifyLaunched();
			AppManager.getInstance((Context) getActivity()).notifyTaskProgress(this,
					position);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * launchedParams stays null until setLaunchedParams is called.
	 */
	protected void notifyLaunched() {
		LaunchManager.getInstance().launch(getActivity(), this, launchedParams);
	}

	protected Object[] launchedParams = null;

	protected void setLaunchedParams(Object... params) {
		launchedParams = params;
	}

	@Override
	public void onLeave() {
	}

	/**
	 * Posted to the view's queue; a position whose wrapper isn't created does nothing.
	 */
	public void showNoContent(final int position) {
		post(new Runnable() {

			@Override
			public void run() {
				StatefulContentView contentView = pages[position];
				if (contentView != null) {
					contentView.showNoContent();
				}
			}
		});
	}

	public void startPageLoad(final int position) {
		post(new Runnable() {

			@Override
			public void run() {
				StatefulContentView contentView = pages[position];
				if (contentView != null) {
					contentView.startLoad();
				}
			}
		});
	}

	/**
	 * Checks that the array and slot exist, but the position must already be a valid index.
	 */
	public void resetPage(int position) {
		if (pages != null && pages[position] != null) {
			pages[position].resetToUnloaded();
		}
	}

	/**
	 * The reset happens at once and the load is posted, so the load always runs after the reset.
	 */
	@Override
	public void refreshPage(int position) {
		resetPage(position);
		startPageLoad(position);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Reuses the onPageScrolled hook, which does nothing by default.
	 */
	@Override
	public void onStop() {
		onPageScrolled();
	}

	@Override
	public void onHostDestroy() {
		release();
	}

	/**
	 * Clears the pager's touch dispatcher before destroying it. Afterwards every method guarded by
	 * a null pager does nothing and the wrappers create no more content.
	 */
	public void release() {
		if (pages != null) {
			for (int i = 0; i < pages.length; i++) {
				if (pages[i] != null) {
					pages[i] = null;
				}
			}
		}

		if (viewPager != null) {
			viewPager.setTouchDispatcher(null);
			viewPager.destroy();
			viewPager = null;
		}
		activity = null;
	}

	/**
	 * For example, a single-page view reports 1 even if getPageCount returns 5.
	 */
	private int getInnerCount() {
		return singlePage ? 1 : getPageCount();
	}

	/**
	 * By default every page shares the single AsyncLoaderManager instance.
	 */
	public AsyncLoaderManager.ContentLoader getAsyncLoader(int pos) {
		return AsyncLoaderManager.getInstance();
	}

	protected boolean useTransparentBackground(int pos) {
		return false;
	}

	/**
	 * The key and value are captured and sent from a TaskRunner task rather than on the calling
	 * thread.
	 */
	protected void postStat(final String key, final long value) {
		TaskRunner.post(new Runnable() {
			@Override
			public void run() {
				new OnlineAnalysis(getActivity()).setInput(key, Long.valueOf(value)).send();
			}
		});
	}

	/**
	 * Built once per position and cached: a root layout holds a ScrollView that wraps the
	 * landscape layout and, beside it, the portrait layout, both centred. Whether canShowDialogs
	 * is true at build time decides which one is visible.
	 */
	public View createNoContentView(int pos) {
		if (noContentViews[pos] == null) {
			noContentViews[pos] = new RelativeLayout(getActivity());
			noContentViews[pos].setId(R.id.no_content_view);
			noContentViews[pos].setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			noContentParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			noContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			ScrollView sv = new ScrollView(getActivity());
			sv.setVerticalScrollBarEnabled(false);

			noContentLandscape = (RelativeLayout) inflate(getContext(),
					R.layout.landscape_btn_no_content_layout, null);
			noContentPortrait = (RelativeLayout) inflate(getContext(),
					R.layout.btn_no_content_layout, null);

			// The landscape layout shows its bottom view only when hosted by a MainActivity.
			if (activity instanceof MainActivity) {
				noContentLandscape.findViewById(R.id.bottom_view)
						.setVisibility(View.VISIBLE);
			}

			// The layouts' own text stays unless the hook returns a non-empty string.
			String text = getNoContentText(pos);
			if (!StringUtils2.isEmpty((CharSequence) text)) {
				((TextView) noContentLandscape.findViewById(R.id.txt_no_content)).setText(text);
				((TextView) noContentPortrait.findViewById(R.id.txt_no_content))
						.setText(text);
			}

			TextView refreshBtn = (TextView) noContentLandscape
					.findViewById(R.id.btn_no_content_refresh);
			refreshBtn.setBackgroundDrawable(activity
					.loadDrawable(R.drawable.btn_blue));
			refreshBtn.setOnClickListener(onRefreshClick);
			// Both refresh buttons are hidden when hasNoContentRefresh returns true.
			if (hasNoContentRefresh(pos)) {
				refreshBtn.setVisibility(View.GONE);
			}

			refreshBtn = (TextView) noContentPortrait
					.findViewById(R.id.btn_no_content_refresh);
			refreshBtn.setBackgroundDrawable(activity
					.loadDrawable(R.drawable.btn_blue));
			refreshBtn.setOnClickListener(onRefreshClick);
			if (hasNoContentRefresh(pos)) {
				refreshBtn.setVisibility(View.GONE);
			}

			sv.setId(R.id.scrollcontainer);
			noContentLandscape.setId(R.id.landscape);
			noContentPortrait.setId(R.id.innercontainer);

			sv.setFillViewport(true);
			sv.addView(noContentLandscape, noContentParams);

			// Bottom padding is applied only when the hook gives a non-zero value, e.g. 48 pads
			// both bodies by 48 px.
			int paddingBottom = getNoContentPaddingBottom(pos);

			if (paddingBottom != 0) {
				noContentLandscape.findViewById(R.id.relative_content)
						.setPadding(0, 0, 0, paddingBottom);
				noContentPortrait.findViewById(R.id.no_content_body)
						.setPadding(0, 0, 0, paddingBottom);
			}

			noContentViews[pos].addView(sv, noContentParams);
			noContentViews[pos].addView(noContentPortrait, noContentParams);

			// Chosen only when the view is first built; a later change in canShowDialogs does not
			// switch the container.
			if (getActivity().canShowDialogs()) {
				if (noContentViews != null) {
					noContentViews[pos].findViewById(R.id.innercontainer)
							.setVisibility(View.GONE);
					noContentViews[pos].findViewById(R.id.scrollcontainer)
							.setVisibility(View.VISIBLE);
				}
			} else {
				noContentViews[pos].findViewById(R.id.scrollcontainer)
						.setVisibility(View.GONE);
				noContentViews[pos].findViewById(R.id.innercontainer)
						.setVisibility(View.VISIBLE);
			}
		}
		return noContentViews[pos];
	}

	public boolean hasNoContentRefresh(int pos) {
		return false;
	}

	public String getNoContentText(int pos) {
		return null;
	}

	public int getPageId(int pos, int superId) {
		return superId;
	}

	public boolean loadSynchronously(int pos) {
		return false;
	}

	/**
	 * Needs createNoContentView to have run for this position, and looks in the same container
	 * that canShowDialogs made visible then.
	 */
	public ImageView getNoContentIcon(int pos) {
		if (getActivity().canShowDialogs()) {
			return ((ImageView) noContentViews[pos]
					.findViewById(R.id.scrollcontainer)
					.findViewById(R.id.img_icon));
		} else {
			return ((ImageView) noContentViews[pos]
					.findViewById(R.id.innercontainer)
					.findViewById(R.id.img_icon));
		}
	}

	/**
	 * One listener serves every refresh button and reads the activity when clicked, so after
	 * release it passes null.
	 */
	private OnClickListener onRefreshClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MarketBaseActivity.handleNoContentRefresh(activity);
		}
	};

	/**
	 * Used by onPageHidden as the tab to select before the first dock.
	 */
	public int getDefaultPage() {
		return 0;
	}

}
