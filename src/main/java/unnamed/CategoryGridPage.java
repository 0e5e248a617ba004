/*
 * Shows a single category page with no tab bar. loadPage fetches the categories, the AppListInfo
 * lists and a head list synchronously through CategoryListRequest, then copies them into the
 * page's lists. createPageView builds a MarketListView that has a ListHeaderHolder header and a
 * CategoryAdapter over those same lists, and wraps it in a PopBannerView together with a
 * GifImageView. When the request's listener reports status 200, CategoryLoadCallback pushes the
 * results into the adapter and posts a header refresh to the UI thread.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类Tab
 */
public class CategoryGridPage extends CooperateStats implements
		DrawableProvider {

	private OverlayGridView gridGameCategory;
	private MarketListView gridListView;
	private CategoryAdapter gridAdapter;
	/**
	 * createPageView hands this same list object to CategoryAdapter, and loadPage clears and
	 * refills it in place instead of replacing it.
	 */
	private List<CategoryInfo> categoryList =
			new ArrayList<CategoryInfo>();
	private ListHeaderHolder headerView;
	/**
	 * Holds the first entry of the latest head list, or null; loadPage and the callback both set
	 * it, and it is passed to the header.
	 */
	private AppListInfo selectedCategory = null;
    private List<DynamicTabInfo> tabInfoList;
    /**
     * Handed to CategoryAdapter together with categoryList; loadPage adds to it.
     */
    private List<AppListInfo> selectedCategories = new ArrayList<AppListInfo>();

	public CategoryGridPage(ActionBarActivity activity, boolean isFullContent) {
		super(activity, isFullContent);
		// The page has only one view, so the tab bar is hidden.
		setTabBarVisibility(View.GONE);
	}

	public OverlayGridView getGridGameCategory() {
        return gridGameCategory;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	protected List<DynamicTabInfo> getTabInfos() {
		return tabInfoList;
	}

	@Override
	public boolean loadPage(int position, View v) {
		Logger.debug("position:" + position);
		CategoryLoadCallback callback = new CategoryLoadCallback();
		CategoryListRequest request = new CategoryListRequest(getActivity());
		request.setListener(callback);
		request.setPath(getPath());
        ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
        ArrayList<AppListInfo> appListInfos = new ArrayList<AppListInfo>();
        List<AppListInfo> headList = new ArrayList<AppListInfo>();
        int errorCode;
        // execute returns a status code, and the output lists are read right after it returns.
        errorCode = request.setInput(new Object[]{1})
                .setOutput(list, appListInfos,headList,Integer.valueOf(2)).execute();

		// A 200 that arrives while the network is marked disabled falls to the last branch and
		// returns false.
		if (200 == errorCode && !MarketApplication.isNetworkDisabled()) {
			if (!categoryList.isEmpty()) {
				categoryList.clear();
			}
			// An empty head list keeps the previous selectedCategory.
			if (headList.size() > 0) {
				selectedCategory = headList.get(0);
			}
			categoryList.addAll(list);
            selectedCategories.addAll(appListInfos);
			return true;
		} else if (!MarketApplication.isNetworkDisabled()
				&& !BaseRequest.isErrorCode(errorCode)) {
			// Any non-error code other than 200 still counts as loaded, but the lists are left as
			// they were.
			return true;
		} else {
			return false;
		}
	}

	class CategoryLoadCallback implements BaseRequest.Listener {

		@Override
		public void onResult(int status, Object... results) {
			MarketBaseActivity activity = getActivity();
			// Results are ignored when there is no activity to post the header refresh to.
			if (null == results || null == activity) {
				return;
			}

			if (status == 200) {
				// Results are dropped if createPageView has not built the adapter yet.
				if (null != gridAdapter) {
					// results[0] holds the categories and results[1] the header lists; results[2],
					// when present and a List, supplies the head entry.
					gridAdapter.setHeaderList((List<AppListInfo>) results[1]);
					gridAdapter.setItems((List<CategoryInfo>) results[0]);
					// Cleared first, so a missing or empty head list leaves no old selection
					// behind.
					selectedCategory = null;
					if (results.length >= 3 && results[2] instanceof List) {
						List<AppListInfo> headList = (List<AppListInfo>) results[2];
						if (headList.size() > 0) {
							selectedCategory = headList.get(0);
						}
					}
					// The header refresh is posted to the UI thread, and the null check covers
					// onHostDestroy running before the post executes.
					activity.postToUi(new Runnable() {

						@Override
						public void run() {
							if (null != headerView) {
								headerView.refresh(selectedCategory, null);
							}
						}
					});
				}
			}
		}

		@Override
		public void onStart() {

		}

	}

	@Override
	public View createPageView(int position) {
		PopBannerView popView = null;

		// Without an activity nothing is built, and null is returned.
		if (getActivity() != null) {
			popView = new PopBannerView(getActivity());

			gridListView = new MarketListView(getActivity()) {
				public void onLoadMore() {
				}
			};
            // The adapter shares categoryList and selectedCategories with loadPage.
            gridAdapter = new CategoryAdapter(getActivity(), categoryList, null,
                    gridListView, selectedCategories,2);
			// 把广告位popView放入CategoryAdapter中
			gridAdapter.setScrollListener(popView);

			headerView = new ListHeaderHolder(getActivity(), gridListView,
					selectedCategory, null,
					4096, gridAdapter) {

				@Override
				public int getItemCount() {
					return 4325378;
				}
			};
			gridAdapter.setScrollListener(headerView);
			// addHeaderView is called before setAdapter, which older ListView versions require.
			gridListView.addHeaderView(headerView.getContainer(), null, true);
			gridListView.setBottomOverlay(getNaviBar());
			gridListView.setAdapter(gridAdapter);

			popView.setContentView(gridListView);

            // pageViews is inherited; the GIF view is stored for this position and registered as
            // an interceptor before popView shows it.
            pageViews[position] = new GifImageView(getActivity());
			addInterceptorView(pageViews[position]);
			popView.showGifView(pageViews[position], 4096);
		}

		return popView;
	}

	@Override
	public boolean hasPageData(int position) {
		// Reports data once at least one category has been loaded.
		return categoryList != null && categoryList.size() > 0;
	}

	@Override
	public void onPageShown(int position) {
		super.onPageShown(position);
	}

	@Override
	public void bindTabView(int position, ActionItemView view) {

	}

	@Override
	public void onPageClosed(int position) {
		// Tells MainActivity, when the page is closed, that it is no longer loaded.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onPageLoaded(false);
		}
	}

	@Override
	public void onPageDocked(int position, boolean isDocked) {
		super.onPageDocked(position, isDocked);
	}

	@Override
	public void onScrollFling() {
	}

	@Override
	public void onScrollIdle() {
	}

	@Override
	public void onHostDestroy() {
		if (null != headerView) {
			// Once headerView is null, any header refresh that CategoryLoadCallback has already
			// queued does nothing.
			headerView.reloadList();
			headerView = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Dismisses the activity's own dialogs on every key release before normal key handling.
		getActivity().dismissOwnDialogs();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public long getRootUiNode() {
		return 4194304L;
	}

	@Override
	public long getPageUiNode(int position) {
		return 4194313L;
	}

	@Override
	public long getPageItemId(int position) {
		return 4325376L;
	}

	@Override
	protected void onLayoutRefresh() {
		super.onLayoutRefresh();
	}

	@Override
	public int getTabLayoutFlags(int position) {
		return super.getTabLayoutFlags(position);
	}

	@Override
	public int getTabFlags(int position) {
		// This is the same flag value that createPageView passes to ListHeaderHolder and
		// showGifView.
		return 4096;
	}

    @Override
    public boolean isSwitchingEnabled() {
        return true;
    }
}
