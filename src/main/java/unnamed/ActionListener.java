package unnamed;

import android.view.View;
import android.widget.AbsListView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * A page group of one page, the list given by setListView, without a tab bar. A list adapter
 * that has it as its page group registers its banner views with the group's pager.
 */
public class ActionListener extends BaseChannelView {

    private AbsListView listView;

    public ActionListener(MarketBaseActivity activity) {
        super(activity, false, true);
    }

    /** The list the page shows; set before the page is built. */
    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    /** The page starts loading once the group is on screen. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPageLoad(0);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public View createPageView(int position) {
        return listView;
    }

    /** The list loads its own data through its adapter. */
    @Override
    public boolean loadPage(int position, View view) {
        return true;
    }

    @Override
    public long getRootUiNode() {
        return 0;
    }

    @Override
    public long getPageUiNode(int position) {
        return 0;
    }

    @Override
    public long getPageItemId(int position) {
        return 0;
    }

    @Override
    public void scrollToTop(int position) {
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
