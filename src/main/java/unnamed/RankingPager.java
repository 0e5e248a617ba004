package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The rank tabs of the game ranking screen, shown on a screen of its own. It opens on the tab
 * that getTabIndex names.
 */
public class RankingPager extends RankGroupPage {

    public RankingPager(MarketBaseActivity activity, boolean initial) {
        super(activity, initial);
    }

    /** The tab shown first. */
    public int getTabIndex() {
        return 0;
    }

    /** Starts loading the rank tabs; the pages are built once they arrive. */
    public void initPages() {
        loadContent();
    }

    /** Once the tabs have arrived, shows the tab of getTabIndex and starts its load. */
    @Override
    protected void applyStyle() {
        super.applyStyle();
        selectTab(getTabIndex(), false);
        if (getTabIndex() >= 0 && getTabIndex() < getPageCount()) {
            startPageLoad(getTabIndex());
        }
    }
}
