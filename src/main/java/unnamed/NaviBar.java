package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The main screen's bottom navigation: one tab a page, built by an adapter. A click on another tab
 * selects it and tells the tab select listener; a click on the selected tab tells the current tab
 * click listener.
 */
public class NaviBar extends HorizontalScrollView implements View.OnClickListener {

    /** Hears that another tab was chosen. */
    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    /** Hears a click on the tab already selected. */
    public interface CurrentTabClickListener {
        void onCurrentTabClick(int index);
    }

    private final LinearLayout tabContainer;
    private BaseAdapter adapter;
    private TabSelectListener tabSelectListener;
    private CurrentTabClickListener currentTabClickListener;
    private int currentTab = -1;
    private boolean soundEnabled;
    private boolean scrollEnabled = true;
    /** Tabs that share the width: n > 0 shows n at once, -1 fits them all. */
    private int showingTabCount = -1;
    /** Whether the selected tab is drawn larger than the others. */
    private boolean scaleSelector;
    /** Whether the selected tab is drawn beneath its neighbours rather than over them. */
    private boolean selectorUnderItem;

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

    public NaviBar(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setCurrentTabClickListener(CurrentTabClickListener listener) {
        this.currentTabClickListener = listener;
    }

    public void setSoundEnbaled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setShowingTabCount(int count) {
        this.showingTabCount = count;
        requestLayout();
    }

    public void setScaleSelector(boolean scale) {
        this.scaleSelector = scale;
        markSelection();
    }

    public void setSelectorUnderItem(boolean under) {
        this.selectorUnderItem = under;
        markSelection();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Selects the tab at index; with notify the tab select listener hears of it. */
    public void setCurrentTab(int index, boolean notify) {
        if (index < 0 || index >= tabContainer.getChildCount()) {
            return;
        }
        currentTab = index;
        markSelection();
        if (notify && tabSelectListener != null) {
            tabSelectListener.onTabSelected(index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = tabContainer.indexOfChild(v);
        if (index < 0) {
            return;
        }
        if (soundEnabled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (index == currentTab) {
            if (currentTabClickListener != null) {
                currentTabClickListener.onCurrentTabClick(index);
            }
        } else {
            setCurrentTab(index, true);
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = tabContainer.getChildCount();
        int shown = showingTabCount > 0 ? showingTabCount : count;
        if (count > 0 && width > 0) {
            int tabWidth = width / Math.max(shown, 1);
            for (int i = 0; i < count; i++) {
                View tab = tabContainer.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                if (lp.width != tabWidth) {
                    lp.width = tabWidth;
                    tab.setLayoutParams(lp);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
                tabContainer.addView(tab, i, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
            }
            tab.setOnClickListener(this);
        }
        markSelection();
        requestLayout();
        if (currentTab < 0 && count > 0) {
            // as a gallery does, the first tab is selected once there are tabs; the tab select
            // listener, set after the adapter, hears of it when the bar is attached
            post(new Runnable() {
                @Override
                public void run() {
                    if (currentTab < 0) {
                        setCurrentTab(0, true);
                    }
                }
            });
        }
    }

    private void markSelection() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            float scale = selected && scaleSelector ? 1.1f : 1.0f;
            tab.setScaleX(scale);
            tab.setScaleY(scale);
            tab.setTranslationZ(selected && !selectorUnderItem ? 1f : 0f);
        }
    }
}
