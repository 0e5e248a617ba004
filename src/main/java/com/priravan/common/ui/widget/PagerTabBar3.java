package com.priravan.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.priravan.market.ui.widget.MarketViewPager;

/**
 * A row of tabs above a pager. The tabs are the views of an adapter; a click on a tab shows its
 * page, a click on the tab already selected asks that page to go back to the top. The selector
 * drawable is drawn under the selected tab. The row scrolls sideways when its tabs do not fit.
 */
public class PagerTabBar3 extends HorizontalScrollView {

    /** Hears a click on the tab that is already selected. */
    public interface OnTabSelectListener {
        void onTabReselected(int position);
    }

    /** The tab select listener of a page group that drives the pager the bar shows. */
    public interface PageChangeListener extends OnTabSelectListener {
        /** Asked on a click on another tab; true keeps the page shown. */
        boolean interceptTabClick();

        /** The pager moved to position; the group selects that tab. */
        void onTabSelected(int position, boolean needScroll);
    }

    /** Hears a click on the current tab, which asks its page to scroll back to the top. */
    public interface OnCurrentTabClickListener {
        void onTopRequested(int position);
    }

    private final LinearLayout tabContainer;

    private BaseAdapter adapter;

    private MarketViewPager viewPager;

    private OnTabSelectListener tabSelectListener;

    private OnCurrentTabClickListener currentTabClickListener;

    private Drawable selector;

    private int selection;

    /** Tabs that share the width: n > 0 shows n at once, -1 fits all, -2 lets each take its own. */
    private int showingTabCount = -1;

    private boolean soundEnabled;

    private boolean flingEnabled = true;

    private boolean skipScrollingTab;

    private boolean scrollEnabled = true;

    private int touchExpansionTop;

    private int touchExpansionBottom;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindTabs();
        }

        @Override
        public void onInvalidated() {
            bindTabs();
        }
    };

    public PagerTabBar3(Context context) {
        this(context, null);
    }

    public PagerTabBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindTabs();
    }

    /**
     * The pager whose page follows the selected tab. The selection follows the pager's page in
     * turn; the bar listens first, so the pager's other listeners read the new selection.
     */
    public void setViewPager(MarketViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tabSelectListener instanceof PageChangeListener) {
                    ((PageChangeListener) tabSelectListener).onTabSelected(position, true);
                } else {
                    selectTab(position, true);
                }
            }
        });
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setCurrentTabClickListener(OnCurrentTabClickListener listener) {
        this.currentTabClickListener = listener;
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
        invalidate();
    }

    public void setShowingTabCount(int count) {
        this.showingTabCount = count;
        requestLayout();
    }

    /** Whether a tab click plays the click sound. */
    public void setSoundEnbaled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    /** Whether the row keeps scrolling after a swipe is let go. */
    public void setFlingEnbaled(boolean enabled) {
        this.flingEnabled = enabled;
    }

    /** Whether a tab click jumps to its page instead of scrolling the pager there. */
    public void setSkipScrollingTab(boolean skip) {
        this.skipScrollingTab = skip;
    }

    /** Whether the row scrolls under the finger. */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /** Lets touches that far above and below the bar still reach it. */
    public void setTouchExpansion(int top, int bottom) {
        this.touchExpansionTop = top;
        this.touchExpansionBottom = bottom;
        requestLayout();
    }

    public int getSelection() {
        return selection;
    }

    public int getTotalTabCount() {
        return tabContainer.getChildCount();
    }

    /**
     * Marks the tab selected, shows its page and brings the tab into view, scrolling smoothly when
     * scroll is true.
     */
    public void selectTab(int position, boolean scroll) {
        if (position < 0 || position >= getTotalTabCount()) {
            return;
        }
        selection = position;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentPage(position, !skipScrollingTab);
        }
        View tab = tabContainer.getChildAt(position);
        int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        if (scroll) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
        invalidate();
    }

    /** Ends a running scroll of the row where it is. */
    public void stopScroll() {
        smoothScrollBy(0, 0);
    }

    @Override
    public void fling(int velocityX) {
        if (flingEnabled) {
            super.fling(velocityX);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    private void bindTabs() {
        int count = adapter == null ? 0 : adapter.getCount();
        while (tabContainer.getChildCount() > count) {
            tabContainer.removeViewAt(tabContainer.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View old = i < tabContainer.getChildCount() ? tabContainer.getChildAt(i) : null;
            View tab = adapter.getView(i, old, tabContainer);
            if (tab != old) {
                if (old != null) {
                    tabContainer.removeViewAt(i);
                }
                tabContainer.addView(tab, i, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            tab.setSelected(i == selection);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
        }
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    private void onTabClick(int position) {
        if (soundEnabled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (position == selection) {
            if (tabSelectListener != null) {
                tabSelectListener.onTabReselected(position);
            }
            if (currentTabClickListener != null) {
                currentTabClickListener.onTopRequested(position);
            }
            return;
        }
        if (tabSelectListener instanceof PageChangeListener
                && ((PageChangeListener) tabSelectListener).interceptTabClick()) {
            return;
        }
        selectTab(position, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = tabContainer.getChildCount();
        int tabWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (showingTabCount > 0) {
            tabWidth = width / showingTabCount;
        } else if (showingTabCount == -1 && count > 0) {
            tabWidth = width / count;
        }
        for (int i = 0; i < count; i++) {
            tabContainer.getChildAt(i).getLayoutParams().width = tabWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if ((touchExpansionTop != 0 || touchExpansionBottom != 0) && getParent() instanceof ViewGroup) {
            Rect area = new Rect();
            getHitRect(area);
            area.top -= touchExpansionTop;
            area.bottom += touchExpansionBottom;
            ((ViewGroup) getParent()).setTouchDelegate(new TouchDelegate(area, this));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selector == null || selection < 0 || selection >= tabContainer.getChildCount()) {
            return;
        }
        View tab = tabContainer.getChildAt(selection);
        int bottom = getHeight() - getPaddingBottom();
        int top = selector.getIntrinsicHeight() > 0 ? bottom - selector.getIntrinsicHeight() : getPaddingTop();
        selector.setBounds(tab.getLeft(), top, tab.getRight(), bottom);
        selector.draw(canvas);
    }
}
