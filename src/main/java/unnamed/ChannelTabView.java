/*
 * Shows one list page per dynamic tab. loadPage fetches a tab's banner-theme items with
 * CustomAppBannerListRequest and stores them by page position in the map from getAppList.
 * createPageView builds a MarketListView whose BannerThemeListAdapter reads that position's items,
 * and keeps each adapter so the pause, resume and host-destroy callbacks can switch its listeners.
 * The page count, titles and tab-bar style all come from getTabList, and the ui node ids come from
 * fixed bases plus the position.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelTabView extends BaseChannelView{
    List<BannerThemeListAdapter> adapters = new ArrayList<BannerThemeListAdapter>();
    /**
     * Written only by setCurrentTab; loadPage skips its request for this position when the page
     * already has data.
     */
    private int currentPosition;

    public ChannelTabView(MarketBaseActivity activity, boolean showTabBar,boolean slidable) {
        super(activity, showTabBar,slidable);

    }
    /**
     * -1 here; it is sent as the channel id in each page request and handed to each page adapter.
     */
    public int getmChannelId(){
        return -1;

    }
    /**
     * Returns a newly made empty list here; getPageCount, getPageTitle, isTabBarStyle, loadPage
     * and createPageView all read the tabs through this method.
     */
    public List<DynamicTabInfo> getTabList(){

        return new  ArrayList<DynamicTabInfo>();
    }
    /**
     * loadPage puts fetched items into the map this returns, keyed by page position, and
     * hasPageData and createPageView read them back from it.
     */
    public SparseArray<List<NewBannerThemeInfo>> getAppList(){
        return new SparseArray<List<NewBannerThemeInfo>>(20);
    }
	public BaseRequest getJsonProtocol(){
		return null;
	}
	public int getCurrentPosition(){
		return currentPosition;
	}

	/** Selects the tab at the position; getCurrentPosition reports it. */
	public void setCurrentTab(int position) {
		currentPosition = position;
		selectTab(position, false);
	}
    @Override
    public long getRootUiNode() {
        return 0x03660000L;
    }
    @Override
    public long getPageUiNode(int position) {
        // Keeps only the low 8 bits of position and shifts them into the second byte: position 2
        // gives 0x03660001 + 0x200 = 0x03660201, and position 256 gives the same id as position 0.
        return (0x03660001L + ((position & 0xff) << 8));
    }

    @Override
    public long getPageItemId(int position) {
        // Same shift as getPageUiNode without the +1: position 2 gives 0x03660200.
        return (0x03660000L + ((position & 0xff) << 8));
    }

    @Override
    public void scrollToTop(int position) {

    }

    @Override
    public int getPageCount() {
        return getTabList().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabList().get(position).getTitle();
    }

    @Override
    protected boolean isTabBarStyle() {
        // More than five tabs forces the tab-bar style; otherwise the base class decides.
        return this.getTabList().size()>5 ? true:super.isTabBarStyle();
    }

    @Override
    public void onPageClosed(int position) {

    }

    @Override
    public boolean loadPage(int position, View pageView) {
        boolean loadPageSuccessful = false;
        final DynamicTabInfo tab = getTabList().get(position);
           if(getCurrentPosition() == position && hasPageData(position)){
               return  true;
           }
         List<NewBannerThemeInfo> appList=new ArrayList<NewBannerThemeInfo>();
         final CustomAppBannerListRequest request = new CustomAppBannerListRequest(getActivity());
         request.setParams(0, 20, getmChannelId(),tab.getTabId(),2);
         request.setResults(appList,null);
         int statusCode = request.execute();
         // Only a 200 status stores the list. Any other status still counts as success when
         // BaseRequest.isErrorCode returns false, and nothing is stored then.
         if (statusCode == 200) {
             getAppList().put(position, appList);
             loadPageSuccessful = true;
         }else {
             loadPageSuccessful = !BaseRequest.isErrorCode(statusCode);
         }
        return loadPageSuccessful;
    }

    @Override
    public boolean hasPageData(int position) {
        List<NewBannerThemeInfo> appList = getAppList().get(position);
        // A null list and an empty list both count as no data.
        return null!=appList && appList.size() > 0;
    }

    @Override
    public View createPageView(int position) {
        final DynamicTabInfo tab = getTabList().get(position);
        final MarketListView listView =new MarketListView(this.getActivity());
        final BannerThemeListAdapter adapter =new BannerThemeListAdapter(this.getActivity(),getAppList().get(position),listView,OpPathLabels.getPath(),tab.getTabId(),getmChannelId(),this,this.getJsonProtocol());
        adapter.registerListeners();
        adapter.setFlagEnabled(true);
        listView.setAdapter(adapter);
        // Kept so that onHostDestroy can call onDestroyed. The list grows with each page built.
        adapters.add(adapter);
        return listView;
    }
    /** The screen resumed: the built pages' adapters listen again and redraw. */
    public void onScreenResume() {
        for (BannerThemeListAdapter adapter : adapters) {
            adapter.registerListeners();
        }
    }

    /** The screen paused: the built pages' adapters stop listening. */
    public void onScreenPause() {
        for (BannerThemeListAdapter adapter : adapters) {
            adapter.unregisterListeners();
        }
    }

    @Override
    public void onHostDestroy() {
    	super.onHostDestroy();
        // Runs after the base teardown and reaches every adapter built so far.
        for (BannerThemeListAdapter mAdapter : adapters) {
            mAdapter.unregisterListeners();
        }
    }
}
