package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * A page group under the names its pagers use: each hook of BaseChannelView is handed on to the
 * hook named here (loadPageData for loadPage, hasPageContent for hasPageData, createEmptyView for
 * createNoContentView, onBindTabView for bindTabView...). It also tells a pager which page was
 * left (onPageHidden) and which was selected (onPageSelected).
 */
public abstract class BasePagerAdapter extends BaseChannelView {

    /** The page selected last; -1 before the first selection. */
    private int selectedPage = -1;

    /**
     * @param expendTabText tabs as wide as their text instead of sharing the bar's width
     * @param singlePage one page and no tab bar
     */
    public BasePagerAdapter(MarketBaseActivity activity, boolean expendTabText, boolean singlePage) {
        super(activity, false, singlePage);
        if (expendTabText && tabBar != null) {
            tabBar.setShowingTabCount(-2);
        }
    }

    /** A pager on a screen of its own starts the load of the page it shows. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int page = getSelection();
        if (page >= 0 && page < getPageCount()) {
            startPageLoad(page);
        }
    }

    /** Loads the data of a page off the UI thread; true when it has loaded. */
    public abstract boolean loadPageData(int pageId, View view);

    @Override
    public boolean loadPage(int pageId, View view) {
        return loadPageData(pageId, view);
    }

    /** Whether the loaded page has data; a page without gets the empty view. */
    public boolean hasPageContent(int pageId) {
        return true;
    }

    @Override
    public boolean hasPageData(int pageId) {
        return hasPageContent(pageId);
    }

    /** The view shown by a page without data. */
    public View createEmptyView(int pageId) {
        return super.createNoContentView(pageId);
    }

    @Override
    public View createNoContentView(int pageId) {
        return createEmptyView(pageId);
    }

    /** The text of the empty view; null keeps the layout's own. */
    protected String getEmptyText(int pageId) {
        return null;
    }

    @Override
    public String getNoContentText(int pageId) {
        return getEmptyText(pageId);
    }

    /** Whether a loaded page keeps its state when it is loaded again. */
    protected boolean shouldCachePage(int pageId) {
        return true;
    }

    @Override
    public boolean keepStateAfterLoad(int pageId) {
        return shouldCachePage(pageId);
    }

    /** The id the page's content view reports; cacheState is its own id. */
    public int getCacheStrategy(int pageId, int cacheState) {
        return cacheState;
    }

    @Override
    public int getPageId(int pageId, int superId) {
        return getCacheStrategy(pageId, superId);
    }

    /** The ui node recorded once a page has loaded. */
    public long getContentUiNode(int pageId) {
        return 0;
    }

    @Override
    public long getPageItemId(int pageId) {
        return getContentUiNode(pageId);
    }

    /** Binds the tab of a page, after its title and colours. */
    public void onBindTabView(int position, ActionItemView tabView) {
    }

    @Override
    public void bindTabView(int position, ActionItemView tabView) {
        onBindTabView(position, tabView);
    }

    @Override
    public void onTabSelected(int position, boolean needScroll) {
        super.onTabSelected(position, needScroll);
        if (position != selectedPage) {
            int oldPage = selectedPage;
            selectedPage = position;
            if (oldPage >= 0) {
                onPageHidden(oldPage);
            }
            onPageSelected(position, true);
        }
    }

    /** The page at pageId was left for another. */
    public void onPageHidden(int pageId) {
    }

    /** The page at newIndex was selected; with startLoad its load starts. */
    public void onPageSelected(int newIndex, boolean startLoad) {
        if (startLoad) {
            startPageLoad(newIndex);
        }
    }

    /** Shows the empty view of a page in place of its content. */
    public void hidePageContent(int pageId) {
        showNoContent(pageId);
    }
}
