package unnamed;

import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager of the follow screen. Its one page is the list of followed apps, loaded by the follow
 * list request as the single follow screen does.
 */
public class FollowPager extends BasePagerAdapter {

    private final String requestPath;
    private final List<FollowsInfo> follows = new ArrayList<FollowsInfo>();
    private FollowListAdapter adapter;

    public FollowPager(MarketBaseActivity activity, boolean expandTabText, String path) {
        super(activity, expandTabText, true);
        requestPath = path;
    }

    /** The page shown first. */
    public int getLaunchTabIndex() {
        return 0;
    }

    /** Shows the launch page; it loads once the pager is on screen. */
    public void initPages() {
        setCurrentPage(getLaunchTabIndex());
    }

    public void setCurrentPage(int page) {
        selectTab(page, false);
        if (viewPager != null) {
            viewPager.setCurrentItem(page, false);
        }
    }

    /** The page's content view, or null before the pager has built it. */
    public StatefulContentView getPage(int page) {
        return (StatefulContentView) getPageAdapter().getItem(page);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int page) {
        return getActivity().getString(R.string.menu_follows);
    }

    @Override
    public View createPageView(int page) {
        MarketListView listView = new MarketListView(getActivity());
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        adapter = new FollowListAdapter(getActivity(), follows, listView);
        listView.setAdapter(adapter);
        return listView;
    }

    /** Loading counts as done when the follow list request answers 200 or 204. */
    @Override
    public boolean loadPageData(int page, View view) {
        List<FollowsInfo> loaded = new ArrayList<FollowsInfo>();
        FollowAppListRequest request = new FollowAppListRequest(getActivity());
        request.setPath(requestPath);
        request.setOutput(loaded);
        int statusCode = request.execute();
        if (statusCode == 200 || statusCode == 204) {
            follows.clear();
            follows.addAll(loaded);
            AppManager.getInstance(getActivity()).replaceFollows(follows);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPageContent(int page) {
        return follows.size() > 0;
    }

    @Override
    public long getRootUiNode() {
        return 12582912L;
    }

    @Override
    public long getPageUiNode(int page) {
        return 0;
    }

    @Override
    public void onHostDestroy() {
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        super.onHostDestroy();
    }
}
