/*
 * Abstract vertical layout that stacks an optional action bar, a PagerTabBar3 and a
 * MarketViewPager, and keeps the tab bar and pager in step through two adapters. The constructor
 * runs initTabs, which calls getPageCount, createActionBar, createViews and layoutChildren.
 * Overrides of these therefore run before the subclass's own fields are initialized. Subclasses
 * supply the titles, page count, page content and loading. PageAdapter wraps each page in a
 * StatefulContentView kept in pages. Loading starts when a page docks, when this view is shown
 * through onPageHidden, or on refresh. Tab changes are posted and then reported to the activity
 * and to onTabSelected.
 */
package unnamed;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.azyx.play.R;

public abstract class TabbedPagerView extends StickyNavLayout implements ActionBarLayout.OnActionItemClickListener, BaseViewPager.OnPageChangeListener, PagerTabBar3.OnTabSelectListener, AppManager.ActivityListener, TabPageListener {
    private TabAdapter tabAdapter;
    protected ActionBarLayout actionBar;
    protected PagerTabBar3 tabBar;
    private int tabBarWidth;
    private int tabBarHeight;
    private int densityDpi;
    protected MarketViewPager pager;
    protected PageAdapter pageAdapter;
    /**
     * Page wrappers are created lazily by PageAdapter.getView and stored under
     * toPageKey(position); the capacity of 10 is only an initial size.
     */
    protected SparseArray<StatefulContentView> pages;
    protected MarketBaseActivity activity;
    /**
     * Holds a load time per position, set by setPageLoadTime and read by shouldShowLoading.
     */
    protected SparseIntArray pageLoadTimes;
    /**
     * Selects the color list for the tab text in TabAdapter.getView.
     */
    private boolean inActionBar = false;
    /**
     * Stays false until a page docks while this view is visible. Until then, onPageHidden selects
     * the default tab instead of loading the current one.
     */
    private boolean firstShown = false;



    public TabbedPagerView(MarketBaseActivity activity, boolean inActionBar) {
        super(activity);
        this.activity = activity;
        this.inActionBar = inActionBar;
        initTabs();
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    /**
     * Returns null unless the host is a MainActivity.
     */
    public View getNaviBar() {
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getNaviBarView();
        }
        return null;
    }

    @Override
    public PagerTabBar3 getTabBar() {
        return tabBar;
    }

    public TabAdapter getTabAdapter() {
        return tabAdapter;
    }

    public  PageAdapter getPageAdapter() {
        return pageAdapter;
    }

    public void addContentView(View v) {
        pager.addInterceptorView(v);
    }

    public void setPagerTouchDispatcher(MarketViewPager.TouchDispatcher touchDispatcher) {
        pager.setTouchDispatcher(touchDispatcher);
    }

    protected void initTabs() {
        // Runs during construction, so getPageCount must work before any field of the subclass is
        // set.
        tabBarWidth = getPageCount() * getTabItemWidth();
        tabBarHeight = activity.getDimensionPixelSize(R.dimen.tab_bar_height);
        densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
        pageLoadTimes = new SparseIntArray();
        setOrientation(LinearLayout.VERTICAL);
        // Must come before the adapter wiring below, because it creates tabBar and pager.
        initLayout();
        pages = new SparseArray<StatefulContentView>(10);
        pageAdapter = new PageAdapter();
        pager.setRepeatable(false);
        pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(this);
        tabAdapter = new TabAdapter();
        tabBar.setId(R.id.tab_bar);
        tabBar.setFocusable(true);
        tabBar.setAdapter(tabAdapter);
        tabBar.setViewPager(pager);
        tabBar.setOnTabSelectListener(this);
        // setTabRepeat switches this value between -1 and 3.
        tabBar.setShowingTabCount(-1);
        tabBar.setFlingEnbaled(false);
        tabBar.setTouchExpansion(0, getActivity().getDimensionPixelSize(R.dimen.tab_touch_expansion_bottom));
        tabBar.setSelector(getActivity().getDrawableById(R.drawable.tab_selector));
        tabBar.setBackgroundDrawable(activity.getDrawableById(getTabBackgroundDrawable()));
    }

    public void setTabBarVisibility(int visibility) {
        tabBar.setVisibility(visibility);
    }

    protected int getTabItemWidth() {
        return activity.getDimensionPixelSize(R.dimen.tab_item_width);
    }

    public void setTabRepeat(boolean repeat) {
        tabBar.setShowingTabCount(repeat ? 3 : -1);

    }

    /**
     * The default has no action bar. A subclass that returns one gets it placed first by
     * layoutChildren.
     */
    protected ActionBarLayout createActionBar() {
        return null;
    }

    private void initLayout() {
        actionBar = createActionBar();
        createViews();
        layoutChildren();
    }

    protected void createViews() {
        tabBar = new PagerTabBar3(getActivity());
        pager = new MarketViewPager(getActivity());
    }

    /**
     * Children end up as the action bar (if any), the tab bar, then the pager. The pager has
     * height 0 and weight 1, so it takes whatever height is left.
     */
    protected void layoutChildren() {
        LayoutParams lp;
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getDimensionPixelOffset(
                R.dimen.action_bar_height));
        if (actionBar != null) {
            actionBar.setId(R.id.action_bar);
            addView(actionBar, lp);
        }
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, tabBarHeight);
        // the tab bar goes right after the action bar, if there is one
        int tabBarIndex = Math.min(1, getChildCount());
        // With an action bar, getChildCount() is 1 and the index is 1. Without one, the count is 0
        // and the tab bar goes at index 0.
        addView(tabBar, tabBarIndex, lp);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        addView(pager, lp);
    }

    /**
     * A call that arrives while the pager is being dragged or is settling is dropped, not queued.
     */
    public void loadPageIfIdle(int page) {
        if (!pager.isBeingDragged() && !pager.isSettling()) {
            loadPage(page);
        }
    }

    @Override
    public void onPageHidden() {
        // Makes this view visible. The first time, the default tab is selected after 200 ms, as
        // not from the user, and a page layout is requested. Later calls start loading the
        // selected page, but only while the pager is idle.
        OpPathLabels.alterNode(getRootUiNode());
        setVisibility(VISIBLE);
        if (!firstShown) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    selectTabInternal(getDefaultPage(), false);
                    pager.requestPageLayout();
                }
            }, 200);
        } else if (!pager.isBeingDragged() && !pager.isSettling()) {
            int selection = tabBar.getSelection();
            // The selection is checked against the page count, and the wrapper against null,
            // because wrappers exist only after PageAdapter has created them.
            if (selection >= 0 && selection < getPageCount() && getPageView(selection) != null) {
                getPageView(selection).startLoad();
            }
        }
    }

    @Override
    public void onPageSelected() {
        // While the view is INVISIBLE, onPageDocked does not load anything.
        setVisibility(View.INVISIBLE);
    }

    public void selectTab(int position) {
        selectTabInternal(position, true);
    }

    @Override
    public void selectTab(int position, boolean fromUser) {
        selectTabInternal(position, fromUser);
    }

    private void selectTabInternal(int position, boolean fromUser) {
        // Without a tab bar yet (a page whose tabs come with its loaded data) nothing is selected;
        // onPageHidden selects getDefaultPage once it is built.
        if (tabBar != null && position >= 0 && position < tabBar.getTotalTabCount()) {
            // Any running tab-bar scroll is stopped before the new selection is applied.
            tabBar.stopScroll();
            tabBar.selectTab(position, fromUser);
        }
    }

    @Override
    public int getSelection() {
        // Returns -1 when there is no tab bar.
        return (tabBar == null) ? -1 : tabBar.getSelection();
    }

    @Override
    public void onTabChanged(final int position) {
        // Posted, so notifyPageChanged and onTabSelected run after the current event has been
        // handled; onPageShown also comes through here.
        post(new Runnable() {
            @Override
            public void run() {
                notifyPageChanged(position);
                onTabSelected(position);
            }
        });

    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    public void onPageShown(int position) {
        onTabChanged(position);
    }

    @Override
    public void onPageDocked(int position, boolean byDrag) {
        // pages.size() counts the wrappers created so far, not getPageCount(). Example: with
        // wrappers for 0 to 2, a drag that docks on page 2 loads it, while a drag onto page 1 does
        // not; a dock that is not from a drag loads any valid position.
        if (getVisibility() == View.VISIBLE && (!byDrag || position == pages.size() - 1) &&
                position >= 0 && position < getPageCount()) {
            firstShown = true;
            // The op path is reset to this view's root node before the page node is appended, so
            // it ends with the docked page.
            OpPathLabels.removeBackward(getRootUiNode(),false);
            OpPathLabels.appendId(getPageUiNode(position));
            StatefulContentView cv = getPageView(position);
            if (cv != null) {
                cv.startLoad();
            }
        }
    }

    public void notifyPageChanged(int position) {
        getActivity().onTabPageChanged();
    }


    @Override
    public void onActionItemClick(View itemView) {
    }

    protected StatefulContentView getPageView(int page) {
        // A negative page is clamped to 0, so getPageView(-1) returns the wrapper of page 0.
        return pages.get(toPageKey(Math.max(0, page)));
    }

    @Override
    public void refreshPage(int position) {
        StatefulContentView page = getPageView(position);
        if (page != null) {
            // The wrapper is reset before startLoad, so a page that has already loaded loads
            // again. A position with no wrapper yet is skipped.
            page.resetToUnloaded();
            page.startLoad();
        }
    }

    /**
     * 标签绑定时回调
     */
    public void onTabViewBound(int position, ActionItemView itemView) {
    }

    public void onTabSelected(int position) {
    }

    public boolean shouldShowLoading(int position) {
        // Positions with no recorded time default to 200, so they give true. Example:
        // setPageLoadTime(2, 350) makes shouldShowLoading(2) false. PageAdapter uses this as
        // isContentView.
        return pageLoadTimes.get(position, 200) <= 200;
    }

    public View createEmptyView(int position) {
        return null;
    }

    public int getDefaultPage() {
        return 0;
    }

    public abstract boolean dispatchTouch(int position, View view);

    public abstract CharSequence getTabTitle(int position);

    public abstract int getPageCount();

    public abstract View createPageView(int position);

    public abstract void loadPage(int position);

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public boolean matchesActivity(MarketBaseActivity otherActivity) {
        return activity == otherActivity;
    }

    protected void setPageLoadTime(int position, int dt) {
        pageLoadTimes.put(position, dt);
    }

    /**
     * Binds one ActionItemView per page. A passed ActionItemView is reused; otherwise a new one is
     * built once with single-line text, side padding from getTabBarVerticalSpacing and a bubble
     * color. Every bind then resets the text color, title and 15 dip size and hides the bubble.
     * onTabViewBound is called last, so subclass changes made there override these defaults.
     */
    public class TabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionItemView item;
            if (convertView instanceof ActionItemView) {
                item = (ActionItemView) convertView;
            } else {
                item = new ActionItemView(getActivity(), 0, false);
                item.getTagTextView().setSingleLine(true);
                item.setPadding(getTabBarVerticalSpacing(), 0, getTabBarVerticalSpacing(), 0);
                item.setBubbleTextColor(getActivity().getColorById(R.color.navi_bubble));
            }
            if (!inActionBar) {
                item.setTagTextColor(getActivity().getColorStateListById(R.color.tab_tag));
            } else {
                item.setTagTextColor(getActivity().getColorStateListById(R.color.tab_tag_in_action_bar));
            }
            item.setTagText(getTabTitle(position));
            item.setTagTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            item.setBubbleVisible(false);
            onTabViewBound(position, item);
            return item;
        }

    }

    /**
     * Registering data set observers does nothing here, and convertView is not used: each position
     * maps to its own cached wrapper.
     */
    public class PageAdapter implements Adapter {

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return getPageView(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Returns the cached wrapper or builds one whose callbacks call the outer methods for
            // this position. The wrapper is stored under toPageKey(position), the same key
            // getPageView reads.
            StatefulContentView cv = getPageView(position);
            // StatefulContentView has a field of that name, so the callbacks read page instead.
            final int page = position;
            if (cv == null) {
                cv = new StatefulContentView(getActivity()) {
                    @Override
                    public boolean bindContent(View contentView) {
                        // bindContent is answered by the subclass's dispatchTouch for this page.
                        return dispatchTouch(page, contentView);
                    }

                    @Override
                    public View createContentView() {
                        return createPageView(page);
                    }

                    @Override
                    public void onRefresh() {
                        loadPageIfIdle(page);
                    }

                    @Override
                    public boolean isContentView() {
                        // Returns shouldShowLoading for this page, so a page whose recorded load
                        // time is over 200 answers false.
                        return shouldShowLoading(page);
                    }

                    @Override
                    public View createNoContentView() {
                        View emptyView = TabbedPagerView.this.createEmptyView(page);
                        // When createEmptyView returns null, the wrapper's default no-content view
                        // is used.
                        return emptyView == null ? super.createNoContentView() : emptyView;
                    }

                    @Override
                    public String getNoContentTxtString() {
                        return TabbedPagerView.this.getNoContentText(page);
                    }
                };
                cv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                pages.put(toPageKey(position), cv);
            }
            return cv;
        }

        @Override
        public int getItemViewType(int position) {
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

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false, so key-up events are not consumed here.
        return false;
    }

    /**
     * Both storing and looking up wrappers go through this method, so an override must map each
     * position to the same key every time.
     */
    protected int toPageKey(int position) {
        return position;
    }

    protected String getNoContentText(int position) {
        return null;
    }

    protected int getTabBarVerticalSpacing() {
        return 0;
    }
    /**
     * Read once, by initTabs during construction, to set the tab bar background.
     */
    protected int getTabBackgroundDrawable() {
        return R.drawable.bg_ab_indicat;
    }
}
