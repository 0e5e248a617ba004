/*
 * Shows two fixed tabs inside the tab framework of BaseTabListView, and each tab is backed by its
 * own GameTagPage. The constructor builds both pages. createPageView hands out a page's view, and
 * loadPage fetches that page's data by passing listType and the tab index to GameTagPage.loadTags.
 * onPageShownNow records the visible tab, which isCurrentTabLoaded uses to collapse that tab's
 * expanded tag row. onResume and onHostDestroy pass the call on to every page.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.ActionListWithTabActivity;

public class ActionTabListPage extends BaseTabListView {
	
	/**
	 * These titles set the size of tabPages and the page count, so the two explicit assignments in
	 * the constructor assume exactly two entries.
	 */
	private static String[] TAB_NAMES = new String[]{"热门活动","游戏预约"};
	
	private GameTagPage[] tabPages;
	
	/**
	 * Stays -1 until onPageShownNow runs, and while it is -1 isCurrentTabLoaded matches no tab and
	 * returns false.
	 */
	protected int selectTabIndex = -1;
	protected int launchTabIndex = -1;
	
	private long tabId;
	private String tabKey;
	private String tabExtra;
	private int listFlag;
	private int listType = 0;
	
	public int getSelectTabIndex() {
		return selectTabIndex;
	}

	public int getLaunchTabIndex() {
		return launchTabIndex;
	}

	public ActionTabListPage(ActionListWithTabActivity activity,boolean isFullContent,String tabKey,long tabId,int tabCount,int listType,String tabExtra,int launchTabIndex) {
		// The third argument is false only for a single-tab list launched at tab 0. For example,
		// tabCount 1 with launchTabIndex 0 gives false, and tabCount 2 gives true.
		super(activity,isFullContent,!(tabCount == 1 && launchTabIndex == 0));
		this.tabKey = tabKey;
		this.tabId = tabId;
		this.listFlag = tabCount;
		this.listType = listType;
		this.tabExtra = tabExtra;
		this.launchTabIndex = launchTabIndex;
		
		tabPages = new GameTagPage[getTabNames().length];
		// tabCount is kept as listFlag and given to each page as its tagType; a tagType of 0
		// leaves the tab index out of that page's request.
		tabPages[0] = new GameTagPage(activity, listFlag);
		tabPages[1] = new GameTagPage(activity, listFlag);
		
	}

	@Override
	public void onPageShownNow(int i) {
		super.onPageShownNow(i);
		selectTabIndex = i;
	}

	@Override
	public int getPageCount() {
		return getTabNames().length;
	}

	@Override
	public CharSequence getPageTitle(int i) {
		return getTabNames()[i];
	}

	public String[] getTabNames(){
		return TAB_NAMES;
	}
	
	@Override
	public boolean loadPage(int i, View tabView) {
		boolean result = false;
		// An index with no matching case, including a negative one, falls through and returns
		// false.
		if (null != tabView && null != tabPages && tabPages.length-1 >= i) {
			switch (i) {
				case 0:
				{
					GameTagPage tagPage = tabPages[0];
					result = tagPage.loadTags(listType,0);
				}
					break;
				case 1:
				{//游戏预约
					GameTagPage tagPage = tabPages[1];
					result = tagPage.loadTags(listType,1);
				}
					break;
			}
		}
		
		return result;
	}

	@Override
	protected void applyStyle() {
		// The default launch index of -1 selects no tab.
		if (getLaunchTabIndex() == 0) {
			selectTab(0, false);
		} else if(getLaunchTabIndex() == 1){
			selectTab(1, false);
		}
	}

	@Override
	public View createPageView(int i) {
		if (null != tabPages && tabPages.length-1 >= i) {
			// getPageView rebuilds the page's view tree on every call.
			return tabPages[i].getPageView();
		}
		return null;
	}

	@Override
	public void onPageClosed(int i) {

	}

	@Override
	public long getRootUiNode() {
		return 1441792L;
	}
	

	@Override
	public long getPageUiNode(int i) {
		if( i == 0 ){
			return 1441796L;
		}else if( i == 1 ){
			return 1441797L;
		}
		return 0L;
	}
	

	@Override
	public long getPageItemId(int i) {
		return 0L;
	}

	@Override
	public void scrollToTop(int i) {

	}
	
	@Override
	public void onResume() {
		if (null != tabPages && tabPages.length > 0) {
			for (int i = 0; i < tabPages.length; i++) {
			
				GameTagPage tagPage = tabPages[i];
				if (null != tagPage) {
					// Registers each page's list adapter with the activity again; attachRefresh
					// does nothing for a page whose view has not been built.
					tagPage.attachRefresh();
				}	
			}
		}
	}

	@Override
	public void onHostDestroy() {
		super.onHostDestroy();
		if (null != tabPages && tabPages.length > 0) {
			for (int i = 0; i < tabPages.length; i++) {
			
				GameTagPage tagPage = tabPages[i];
				if (null != tagPage) {
					// Stops the countdowns in each page's list, clears its tags and removes its
					// path labels.
					tagPage.recycleTags();
				}	
			}
		}
	}

	/**
	 * Returns true only when the selected tab's tag row was expanded and this call collapsed it;
	 * in every other case it returns false.
	 */
	public boolean isCurrentTabLoaded(){
		boolean res = false;
		if (null == tabPages || tabPages.length < getTabNames().length) {
			return res;
		}
		if (getSelectTabIndex() == 0) {
			GameTagPage tPage = tabPages[0];
			if (null != tPage) {
                res = tPage.collapseTags();
			}
		} else if(getSelectTabIndex() == 1){
			GameTagPage tPage = tabPages[1];
			if (null != tPage && getSelectTabIndex() == 1) {
                res = tPage.collapseTags();
			}
		}
		return res;
	}
}
