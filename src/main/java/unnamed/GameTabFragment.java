/*
 * Builds a tabbed games section whose tabs come from a stored tab list or from three fixed titles,
 * merged with dynamic tabs by DynamicPageManager. For each tab, loadPage fetches the first data
 * synchronously into this fragment's fields. createPageView then builds the list, adapter and
 * header controller from those fields, and hasPageData reports whether they received any entries.
 * Fixed tabs of type 0, 1 and 2 each own a list view, an adapter, a header controller and a
 * next-page field, while LaunchItemEntry tabs pass argument arrays to DynamicPageManager. Later
 * pages come from request factories in the inner adapters, and their load callbacks update the
 * shared fields and post header refreshes through runOnUi. The constructor registers a gift
 * listener, and onHostDestroy unregisters the adapters and that listener and nulls the header
 * controllers.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives gift-count changes from GiftManager and web-frame scroll events, on top of the base
 * page behaviour in CooperateStats.
 */
public class GameTabFragment extends CooperateStats implements LoadingWebFrame.ScrollListener, GiftManager.GiftsChangeListener {

	/**
	 * Fallback titles used when no stored tab list parses. Each index becomes the tab type, so the
	 * order must match the 0, 1 and 2 cases used throughout this class.
	 */
	private static int TAB_TITLE_IDS[] = { R.string.tab_games_choice, R.string.tab_games_online, R.string.tab_games_single };
	private MarketListView gameListView;
	private GameListAdapter gameListAdapter;
	private View gameListHeaderView;
	/**
	 * First-page rows for tab 0. loadPage appends to this list, the GameListAdapter is built on
	 * it, and hasPageData treats tab 0 as empty while it holds no rows.
	 */
	private List<AppListResult> gameListItems = new ArrayList<AppListResult>(20);
	private List<LaunchItemInfo> gameListPages = new ArrayList<LaunchItemInfo>();
	/**
	 * Filled by loadTopList as comma-separated text. createPageView splits it and reads five
	 * fields, so loadPage for tab 0 must run before its view is created.
	 */
	private StringBuilder gameListParams = null;
	/**
	 * Header entries shared by loadPage, the FeatureListView controller and GameListLoadCallback,
	 * which clears and refills the list on the UI thread.
	 */
	private List<AppSearchInfo> headerViews = new ArrayList<AppSearchInfo>(3);
	/**
	 * First page entry from the last tab 0 load. refreshGameList binds the header bar only while
	 * it is non-null.
	 */
	private AppListInfo gameListNextPage = null;
	private LaunchItemInfo gameListPageInfo;
	private FeatureListView gameListController;
	// 精选游戏的pageSize
	private int gameListPageSize = 0;
	private MarketListView primaryListView;
	private PrimaryAppAdapter primaryAdapter;
	private AppListInfo primaryNextPage = null;
	/**
	 * First AppListInfo from the last online-list result. It seeds the tab 1 header holder, and
	 * PrimaryLoadCallback sets it to null when a result carries an empty page list.
	 */
	private AppListInfo primaryLastPage = null;
	private List<AppInfo> primaryItems = new ArrayList<AppInfo>(20);
	private List<LaunchItemInfo> primaryPages = new ArrayList<LaunchItemInfo>();
	private LaunchItemInfo primaryPageInfo;
	private ListHeaderHolder primaryPageController;
	/**
	 * Created in loadPage for tab 1 before PrimaryAppAdapter exists, because the adapter's super
	 * constructor and setItemsWithCount both take it.
	 */
	private OnlineGameListRequest primaryRequest = null;
	private MarketListView secondaryListView;
	private SecondaryAppAdapter secondaryAdapter;
	private AppListInfo secondaryNextPage = null;
	private List<AppInfo> secondaryItems = new ArrayList<AppInfo>(20);
	private List<LaunchItemInfo> secondaryPages = new ArrayList<LaunchItemInfo>();
	private LaunchItemInfo secondaryPageInfo;
	private ListHeaderHolder secondaryPageController;
	private OverlayGridView gridGameCategory;
	private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();

	/**
	 * Same role as primaryRequest, for tab 2 and SecondaryAppAdapter.
	 */
	private ConsoleGameListRequest secondaryRequest;

	private MarketListView contentListView;

	private List<AppListInfo> pageTokens = new ArrayList<AppListInfo>();
	/**
	 * Cleared and refilled by DynamicPageManager on each load of a 1703936 tab. createPageView
	 * hands it to the tab view, and hasPageData checks it for entries.
	 */
	private List<ItemGroup<AppInfo>> appItemLists = new ArrayList<ItemGroup<AppInfo>>();
	/**
	 * Replaced on every 1703936 load. createPageView binds tabListAdapter to it only when a load
	 * has already created it.
	 */
	DynamicPageManager.TabListListener tabAdapterCallback;
	private TabListAdapter tabListAdapter;

	private MarketListView productListView;

	/**
	 * Both lists are cleared before each 4718592 load, so a reload replaces entries instead of
	 * adding to them.
	 */
	private List<ItemGroup<NewServerInfo>> serverItemLists = new ArrayList<ItemGroup<NewServerInfo>>(20);
	private List<LaunchItemInfo> productItemInfos = new ArrayList<LaunchItemInfo>();
	private ProductListAdapter2 productAdapter;
	private MarketListView featuredListView;

	/**
	 * Stays null until the first 55640064 load. hasPageData therefore checks for null before
	 * checking size.
	 */
	private List<ReservationItemInfo> reservationItems;
	private SubscribeActionAppActivity.SubscribeAdapter subscribeAdapter;
	private DynamicPageManager.SubscribeListListener subscribeCallback;
	/**
	 * Same null-then-fresh-list pattern as reservationItems, for the 1376256 tab.
	 */
	private List<CommentData> commentItems;
	private SubjectInfoNew subjectInfo;
	private SubjectCommentsAdapter subjectCommentsAdapter;
	private List<DynamicTabInfo> tabInfos;

	/**
	 * Registers with GiftManager at construction, so onGiftsChanged can fire before any page has
	 * been created.
	 */
	public GameTabFragment(ActionBarActivity activity, boolean showWebFrame) {
		super(activity, showWebFrame);
		
		// This is paired with the removal in onHostDestroy.
		GiftManager.getInstance(getContext()).addChangeListener(this);
	}

	public OverlayGridView getGridGameCategory() {
		
		return gridGameCategory;
	}

	/**
	 * Builds tabInfos, which every position-based method reads. The raw list comes from the stored
	 * preference, or from TAB_TITLE_IDS when parsing yields null. It is then merged by mergeTabs
	 * together with the cached main-page game setting under the key "DATA_GAME".
	 */
	private void loadTabs() {
		// A null result from parseGameTabs is what selects the fallback. A non-null empty list is
		// passed on as it is.
		List<DynamicTabInfo> tabs = GameTabListRequest.parseGameTabs(AppPreferenceStore.getInstance(getActivity()).getGameTabList());
		if (tabs == null) {
			tabs = new ArrayList<DynamicTabInfo>(TAB_TITLE_IDS.length);
			for (int i = 0; i < TAB_TITLE_IDS.length; ++i) {
				DynamicTabInfo info = new DynamicTabInfo();
				// Fallback tabs get type 0, 1 and 2 in title order, and flag 1.
				info.setType(i);
				info.setFlag(1);
				info.setTitle(getActivity().getResString(TAB_TITLE_IDS[i]));
				tabs.add(info);
			}
		}
		// A fresh list on every call, so calling loadTabs again replaces the earlier tabs instead
		// of adding to them.
		tabInfos = new ArrayList<DynamicTabInfo>();
		DynamicPageManager.mergeTabs(tabs, tabInfos, PrefsCache.getInstance(getActivity()).getMainPageTabGame(), "DATA_GAME");
	}

	@Override
	public int getPageCount() {
		
		// tabInfos is only set by loadTabs, which init calls before the base initialisation, so
		// this must not be reached earlier.
		return tabInfos.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		return tabInfos.get(position).getTitle();
	}

	@Override
	protected List<DynamicTabInfo> getTabInfos() {
		
		return tabInfos;
	}

	/**
	 * Runs the first request for a tab and stores the results in fields for createPageView. It
	 * returns false only when a dynamic tab has no launch info, or when a fixed-tab request
	 * returns a code that BaseRequest.isErrorCode flags. A non-200 code that is not an error
	 * leaves hasData true with nothing stored.
	 */
	@Override
	public boolean loadPage(final int position, View view) {
		boolean hasData = true;
		Logger.info("position:" + position);
		DynamicTabInfo tabInfo = tabInfos.get(position);
		// Dynamic tabs have their loading handed to DynamicPageManager. Each case builds the
		// argument array that the matching createTabView case expects later.
		if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
			DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tabInfo;
			if (entry.getLaunchInfo() == null) {
				hasData = false;
			} else {
				DynamicPageManager pageManager = DynamicPageManager.getInstance(getActivity());
				switch (entry.getLaunchInfo().getType()) {
					case LaunchManager.TYPE_WEB:
					case LaunchManager.TYPE_ACTION:
						// Web and action tabs pass the launch info in both slots of the array.
						hasData = pageManager.requestTab(getActivity(), entry.getLaunchInfo().getType(), new Object[]{entry.getLaunchInfo(), entry.getLaunchInfo()});
					break;
					case 1376256:
						// A new list is made on each load, and hasPageData checks it for
						// entries.
						commentItems = new ArrayList<CommentData>(1);
						// The time field requires that the launch info for this type is a
						// LaunchCommonInfo. Otherwise the cast throws.
						hasData = pageManager.requestTab(getActivity(), entry.getLaunchInfo().getType(), new Object[]{((LaunchCommonInfo) entry.getLaunchInfo()).getTime(), commentItems, subjectInfo});
					break;
					case 1703936:
						// A new listener is made on each load, and the list is cleared, so a
						// reload does not stack results from earlier loads.
						tabAdapterCallback = new DynamicPageManager.TabListListener(getActivity());
						appItemLists.clear();
						hasData = pageManager.requestTab(getActivity(), entry.getLaunchInfo().getType(), new Object[]{appItemLists, tabAdapterCallback});
					break;
					case 4718592:
						serverItemLists.clear();
						productItemInfos.clear();
						hasData = pageManager.requestTab(getActivity(), entry.getLaunchInfo().getType(), new Object[]{serverItemLists, productItemInfos});
					break;
					case 55640064:
						// A new list and a new listener on each load. hasPageData then reads this
						// list.
						reservationItems = new ArrayList<ReservationItemInfo>();
						subscribeCallback = new DynamicPageManager.SubscribeListListener(getActivity());
						hasData = pageManager.requestTab(getActivity(), entry.getLaunchInfo().getType(), new Object[]{reservationItems, subscribeCallback});
					break;
					default:
						hasData = pageManager.requestTab(getActivity(), entry.getLaunchInfo().getType(), new Object[]{});
				}
			}
		} else {
			int type = tabInfo.getType();
			switch (type) {
				case 0:
					// Local output lists that loadTopList fills. They are copied into the fields
					// only when the result is 200.
					List<AppListResult> appItems = new ArrayList<AppListResult>(20);
					List<LaunchItemInfo> infoItems = new ArrayList<LaunchItemInfo>();
					gameListParams = new StringBuilder();
					BaseRequest.Listener requestListener = new GameListLoadCallback();
					HotTopListLoader listLoader = new HotTopListLoader(getActivity());
					listLoader.setCallback(requestListener);
					// 从AppPreferenceStore中获得pageSize
					gameListPageSize = AppPreferenceStore.getInstance(activity).getCachedStateB();
					List<LaunchItemInfo> launchItems = new ArrayList<LaunchItemInfo>();
					// Two slots that the loader fills. setRpParams stores them, and getExtraView
					// later reads them back through getRpParams.
					Object[] extraResults = new Object[2];
					// Requests the top list starting from "0" with the cached page size.
					// gameListParams is written here, and createPageView splits it later.
					int result = listLoader.loadTopList(appItems, infoItems, launchItems, headerViews, "0", getPath(), gameListPageSize, extraResults, gameListParams);
					if (200 == result) {
						setRpParams(extraResults);
						// Rows are appended to gameListItems, which this method does not clear
						// first.
						gameListItems.addAll(appItems);
						if (launchItems.size() > 0) {
							// Only the first launch item is kept, as the next-page entry that the
							// header bar binds to.
							gameListNextPage = (AppListInfo) launchItems.get(0);
						}
						// takeUnassigned's result becomes the page info that the FeatureListView
						// and refreshGameList use. The full info list is still kept for the
						// adapter.
						gameListPageInfo = ItemViewFactory.takeUnassigned(infoItems);
						gameListPages.addAll(infoItems);
					} else {
						// On failure, hasData stays true unless the code counts as an error.
						hasData = !BaseRequest.isErrorCode(result);
					}
				break;
				case 1:
					List<AppInfo> items = new ArrayList<AppInfo>(20);
					List<LaunchItemInfo> primaryInfoItems = new ArrayList<LaunchItemInfo>();
					List<AppListInfo> pageItems = new ArrayList<AppListInfo>();
					primaryRequest = new OnlineGameListRequest(getActivity());
					primaryRequest.setListener(new PrimaryLoadCallback());
					primaryRequest.setPath(getPath());
					// The online list asks for 20 items from offset 0. The chained send returns
					// the result code synchronously.
					int primaryResult = primaryRequest.setInput(0, 20).setOutput(items, primaryInfoItems, pageItems).send();
					if (200 == primaryResult) {
						primaryItems.addAll(items);
						primaryPageInfo = ItemViewFactory.takeUnassigned(primaryInfoItems);
						primaryPages.addAll(primaryInfoItems);
						if (pageItems.size() > 0) {
							// Only the first page entry is kept, and the header holder uses it.
							primaryLastPage = pageItems.get(0);
						}
					} else {
						hasData = !BaseRequest.isErrorCode(primaryResult);
					}
				break;
				case 2:
					List<AppInfo> secondaryAppItems = new ArrayList<AppInfo>(20);
					List<LaunchItemInfo> secondaryInfoItems = new ArrayList<LaunchItemInfo>();
					List<AppListInfo> secondaryPageItems = new ArrayList<AppListInfo>();
					secondaryRequest = new ConsoleGameListRequest(getActivity());
					secondaryRequest.setListener(new SecondaryLoadCallback());
					secondaryRequest.setPath(getPath());
					// Same first-page request as tab 1, but through ConsoleGameListRequest with
					// its own output lists.
					int secondaryResult = secondaryRequest.setInput(0, 20).setOutput(secondaryAppItems, secondaryInfoItems, secondaryPageItems).send();
					if (200 == secondaryResult) {
						secondaryItems.addAll(secondaryAppItems);
						secondaryPageInfo = ItemViewFactory.takeUnassigned(secondaryInfoItems);
						secondaryPages.addAll(secondaryInfoItems);
						if (secondaryPageItems.size() > 0) {
							secondaryNextPage = secondaryPageItems.get(0);
						}
					} else {
						hasData = !BaseRequest.isErrorCode(secondaryResult);
					}
				break;
			}
		}
		return hasData;
	}

	@Override
	public View getExtraView(int position) {
		// Only tab type 0 gets an extra layout, built from the rp params that loadPage stored.
		// Dynamic tabs, other types and a missing activity all return null.
		View view = null;
		if (getActivity() == null) {
			view = null;
		} else {
			DynamicTabInfo tabInfo = tabInfos.get(position);
			if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
				view = null;
			} else if (tabInfo.getType() == 0) {
				view = MarketBaseActivity.createExtraLayout(getActivity(), getRpParams());
			}
		}
		return view;
	}

	@Override
	public View createPageView(final int position) {
		View hotView = null;
		if (getActivity() == null) {
			hotView = null;
		} else {
			DynamicTabInfo tabInfo = tabInfos.get(position);
			if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
				DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tabInfo;
				// The stat is posted for every dynamic tab, including one with no launch info that
				// ends up with a null view.
				postStat("BK_GAME_DYNAMIC_TAB", tabInfo.getType());
				if (entry.getLaunchInfo() == null) {
					hotView = null;
				} else {
					PopBannerView view = new PopBannerView(getActivity()) {
						@Override
						protected int getTagId() {
							// The tag id follows the tab's type at the captured position. It falls
							// back to the base value once tabInfos is null.
							return tabInfos == null ? super.getTagId() : tabInfos.get(position).getType();
						}
					};
					DynamicPageManager pageManager = DynamicPageManager.getInstance(getActivity());
					switch (entry.getLaunchInfo().getType()) {
						case LaunchManager.TYPE_WEB:
						case LaunchManager.TYPE_ACTION:
							hotView = pageManager.createTabView(getActivity(), this, entry.getLaunchInfo().getType(), new Object[]{entry, null, view});
							// Web and action views are registered with the view pager as
							// interceptor views, on top of the banner wrapping below.
							getViewPager().addInterceptorView(hotView);
						break;
						case 1703936:
							hotView = pageManager.createTabView(getActivity(), this, entry.getLaunchInfo().getType(), new Object[]{tabListAdapter, appItemLists});
							// tabAdapterCallback is null if loadPage has not run for this type.
							if (tabAdapterCallback != null) {
								tabAdapterCallback.setAdapter(tabListAdapter);
							}
							// The tab view is held so scrollToTop can reset it to row 0.
							contentListView = (MarketListView) hotView;
							((ListAdapterBase) ((ListView) hotView).getAdapter()).setScrollListener(view);
						break;
						case 4718592:
							hotView = pageManager.createTabView(getActivity(), this, entry.getLaunchInfo().getType(), new Object[]{serverItemLists, productItemInfos, productAdapter});
							productListView = (MarketListView) hotView;

							ListAdapter adapter = productListView.getAdapter();
							// ListView wraps its adapter in a HeaderViewListAdapter once header or
							// footer views are added. The wrapper is unwrapped here to reach the
							// ListAdapterBase that accepts the scroll listener.
							if (adapter instanceof HeaderViewListAdapter) {
								((ListAdapterBase) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).setScrollListener(view);
							} else {
								((ListAdapterBase) adapter).setScrollListener(view);
							}
						break;
						case 55640064:
							hotView = pageManager.createTabView(getActivity(), this, entry.getLaunchInfo().getType(), new Object[]{subscribeAdapter, reservationItems});
							featuredListView = (MarketListView) hotView;
							((ListAdapterBase) ((ListView) hotView).getAdapter()).setScrollListener(view);
						break;
						default:
							// Unlisted dynamic types return the manager's view directly. No banner
							// wrapper, gif view or interceptor is set up for them.
							return pageManager.createTabView(getActivity(), this, entry.getLaunchInfo().getType(), new Object[]{});
					}
					view.setContentView(hotView);
					// The slot is replaced each time the page view is rebuilt.
					pageViews[position] = new GifImageView(getActivity());
					addInterceptorView(pageViews[position]);
					// 16777216 equals 1 << 24, the flag that getTabFlags returns for dynamic tabs.
					view.showGifView(pageViews[position], 16777216);
					hotView = view;
				}
			} else if (tabInfo.getType() == 0) {
				PopBannerView bannerView = new PopBannerView(getActivity());
				gameListView = new MarketListView(getActivity());
				// Built before the adapter because the GameListAdapter constructor reads
				// gameListController.
				gameListController = new FeatureListView(getActivity(), this, gameListView, headerViews, gameListNextPage, gameListPageInfo, 3, false);
				// Five fields are needed. For example, "true,2,40,false,true" gives hasMoreFlag
				// true, pageTokenType 2, pageToken 40, topListStarted false, and the end view
				// turned on. A non-numeric second or third field makes Integer.parseInt throw.
				String[] rpParams = gameListParams.toString().split(",");
				gameListAdapter = new GameListAdapter(getActivity(), gameListItems, gameListPages, gameListView, getPath(), this, Boolean.valueOf(rpParams[0]),
						Integer.parseInt(rpParams[1]),
						Integer.parseInt(rpParams[2]),
						Boolean.parseBoolean(rpParams[3]));
				// Boolean.valueOf matches "true" ignoring case. Any other text leaves the end view
				// as the constructor set it.
				if (Boolean.valueOf(rpParams[4])) {
					gameListAdapter.setEndViewEnabled(true);
				}
				gameListAdapter.setScrollListener(gameListController);
				gameListController.setListener(gameListAdapter);
				gameListHeaderView = gameListController.getLayout();
				gameListAdapter.setScrollListener((DrawableProvider) bannerView);
				gameListAdapter.setHeaderView(gameListHeaderView);
				ItemViewFactory.notifyItemView(gameListAdapter, gameListController.getAdLayout());
				// The header bar goes in as the adapter's last item.
				gameListAdapter.addItemLast(gameListController.getHeaderBar());
				// refreshGameList runs before setAdapter, so the header bar and ad links are bound
				// with loadPage's data before the list first draws.
				refreshGameList();
				gameListView.setAdapter(gameListAdapter);
				// Matched by unregisterListeners in onHostDestroy.
				gameListAdapter.registerListeners();
				bannerView.setContentView(gameListView);
				pageViews[position] = new GifImageView(getActivity());
				addInterceptorView(pageViews[position]);
				bannerView.bindGifView(pageViews[position], getActivity().getDimen(R.dimen.games_page_magin_bottom), 512);
				hotView = bannerView;
			} else if (tabInfo.getType() == 1) {
				PopBannerView bannerView = new PopBannerView(getActivity());
				primaryListView = new MarketListView(getActivity());
				primaryAdapter = new PrimaryAppAdapter(getActivity(), primaryItems, primaryPages, primaryListView, this, getPath());
				primaryAdapter.setScrollListener(bannerView);
				// 1024 is also this tab's value from getTabFlags, and it is passed to bindGifView
				// below. Indices 0 to 4 map to fixed ids, and the rest fall back to the base
				// holder.
				primaryPageController = new ListHeaderHolder(getActivity(), primaryListView, primaryLastPage, primaryPageInfo, 1024, primaryAdapter) {
					@Override
					public int getItemCount() {
						return 4980748;
					}

					@Override
					public int getItemIdAt(int index) {
						int id;
						switch (index) {
							case 0:
								id = 4980742;
							break;
							case 1:
								id = 4980743;
							break;
							case 2:
								id = 4980744;
							break;
							case 3:
								id = 4980745;
							break;
							case 4:
								id = 4980746;
							break;
							default:
								id = super.getItemIdAt(index);
						}
						return id;
					}
				};
				primaryAdapter.setScrollListener(primaryPageController);
				ItemViewFactory.notifyItemView(primaryAdapter, primaryPageController.getBannerAdapter());
				// The header is added before setAdapter, because older ListView versions only
				// accept headers added before an adapter is set.
				primaryListView.addHeaderView(primaryPageController.getContainer(), null, true);
				primaryListView.setAdapter(primaryAdapter);
				primaryAdapter.registerListeners();
				bannerView.setContentView(primaryListView);
				pageViews[position] = new GifImageView(getActivity());
				addInterceptorView(pageViews[position]);
				bannerView.bindGifView(pageViews[position], getActivity().getDimen(R.dimen.games_page_magin_bottom), 1024);
				hotView = bannerView;
			} else if (tabInfo.getType() == 2) {
				PopBannerView bannerView = new PopBannerView(getActivity());
				secondaryListView = new MarketListView(getActivity());
				secondaryAdapter = new SecondaryAppAdapter(getActivity(), secondaryItems, secondaryPages, secondaryListView, this, getPath());
				// Same structure as tab 1, with 2048 and this tab's id set.
				secondaryPageController = new ListHeaderHolder(getActivity(), secondaryListView, secondaryNextPage, secondaryPageInfo, 2048, secondaryAdapter) {
					@Override
					public int getItemCount() {
						return 4915218;
					}

					@Override
					public int getItemIdAt(int index) {
						int id;
						switch (index) {
							case 0:
								id = 4915212;
							break;
							case 1:
								id = 4915213;
							break;
							case 2:
								id = 4915214;
							break;
							case 3:
								id = 4915215;
							break;
							case 4:
								id = 4915216;
							break;
							default:
								id = super.getItemIdAt(index);
						}
						return id;
					}
				};
				// The banner view and the header holder are both given to the adapter as scroll
				// listeners, in that order.
				secondaryAdapter.setScrollListener(bannerView);
				secondaryAdapter.setScrollListener(secondaryPageController);
				ItemViewFactory.notifyItemView(secondaryAdapter, secondaryPageController.getBannerAdapter());
				secondaryListView.addHeaderView(secondaryPageController.getContainer(), null, true);
				secondaryListView.setAdapter(secondaryAdapter);
				secondaryAdapter.registerListeners();
				bannerView.setContentView(secondaryListView);
				pageViews[position] = new GifImageView(getActivity());
				addInterceptorView(pageViews[position]);
				bannerView.bindGifView(pageViews[position], getActivity().getDimen(R.dimen.games_page_magin_bottom), 2048);
				hotView = bannerView;
			} else {
				// Fixed types outside 0 to 2 get the category grid field as it is.
				hotView = gridGameCategory;
			}
		}
		return hotView;
	}

	@Override
	public boolean hasPageData(int position) {
		DynamicTabInfo tabInfo = tabInfos.get(position);
		boolean enabled;
		if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
			DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tabInfo;
			if (entry.getLaunchInfo() == null) {
				enabled = false;
			} else {
				switch (entry.getLaunchInfo().getType()) {
					case 1376256:
						enabled = commentItems != null && commentItems.size() > 0;
					break;
					case 4718592:
						enabled = serverItemLists != null && serverItemLists.size() > 0;
					break;
					case 55640064:
						enabled = reservationItems != null && reservationItems.size() > 0;
					break;
					case 1703936:
						enabled = appItemLists != null && appItemLists.size() > 0;
					break;
					default:
						enabled = super.hasPageData(position);
				}
			}
		} else {
			int type = tabInfo.getType();
			switch (type) {
				case 0:
					enabled = gameListItems != null && gameListItems.size() > 0;
				break;
				case 1:
					enabled = primaryItems != null && primaryItems.size() > 0;
				break;
				case 2:
					enabled = secondaryItems != null && secondaryItems.size() > 0;
				break;
				default:
					enabled = super.hasPageData(position);
			}
		}
		return enabled;
	}

	/**
	 * Handles tab 1 result updates. Index 0 holds the items, index 1 the banner infos, and index 2
	 * an optional page list. Two or more entries replace items, banners and the header page. A
	 * single entry replaces only the items.
	 */
	class PrimaryLoadCallback implements BaseRequest.Listener {
		@Override
		public void onStart() {
		}

		@Override
		public void onResult(int result, Object... extraResults) {
			final MarketBaseActivity activity = getActivity();
			// Nothing is done until createPageView has built primaryAdapter, or when the activity
			// is gone.
			if (extraResults != null && primaryAdapter != null && activity != null) {
				if (extraResults.length >= 2) {
					List<LaunchItemInfo> infos = (List<LaunchItemInfo>) extraResults[1];
					primaryPageInfo = ItemViewFactory.takeUnassigned(infos);
					primaryAdapter.setItemsWithCount((List<AppInfo>) extraResults[0], infos, primaryRequest);
					if (extraResults.length >= 3) {
						Object data = extraResults[2];
						if (data instanceof List<?>) {
							List<AppListInfo> appList = (List<AppListInfo>) data;
							// An empty list clears the last page. If index 2 is not a list, the
							// previous value is kept.
							primaryLastPage = appList.size() > 0 ? appList.get(0) : null;
						}
					}
					// The header refresh is posted through runOnUi. The controller is checked
					// again inside because onHostDestroy may null it before the runnable runs.
					activity.runOnUi(new Runnable() {
						@Override
						public void run() {
							if (primaryPageController != null) {
								primaryPageController.refresh(primaryLastPage, primaryPageInfo);
							}
						}
					});
				} else if (extraResults.length >= 1) {
					primaryAdapter.setItems((List<AppInfo>) extraResults[0]);
				}
			}

		}
	}

	/**
	 * Same result handling as PrimaryLoadCallback, for tab 2.
	 */
	class SecondaryLoadCallback implements BaseRequest.Listener {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(int result, Object... extraResults) {
			final MarketBaseActivity activity = getActivity();
			if (extraResults != null && secondaryAdapter != null && activity != null) {
				if (extraResults.length >= 2) {
					List<LaunchItemInfo> infos = (List<LaunchItemInfo>) extraResults[1];
					secondaryPageInfo = ItemViewFactory.takeUnassigned(infos);
					// Unlike tab 1, the next page is cleared first. A result without a list at
					// index 2 therefore leaves it null instead of keeping the earlier one.
					secondaryNextPage = null;
					secondaryAdapter.setItemsWithCount((List<AppInfo>) extraResults[0], infos, secondaryRequest);
					if (extraResults.length >= 3) {
						Object data = extraResults[2];
						if (data instanceof List<?>) {
							List<AppListInfo> appList = (List<AppListInfo>) data;
							if (appList.size() > 0) {
								secondaryNextPage = appList.get(0);
							}
						}
					}
					activity.runOnUi(new Runnable() {
						@Override
						public void run() {
							if (secondaryPageController != null) {
								secondaryPageController.refresh(secondaryNextPage, secondaryPageInfo);
							}
						}
					});
				} else if (extraResults.length >= 1) {
					secondaryAdapter.setItems((List<AppInfo>) extraResults[0]);
				}
			}
		}
	}

	/**
	 * Shared by loadPage's HotTopListLoader and by GameListAdapter's first HotTopListLoader page.
	 * Results are read by array length. Five or more entries give rows, infos, header views, a
	 * page list and the source loader. Three or four give rows and infos. One or two give rows
	 * only.
	 */
	class GameListLoadCallback implements BaseRequest.Listener {
		@Override
		public void onStart() {
			// The end view is turned on at the start of each request.
			if (gameListAdapter != null) {
				gameListAdapter.setEndViewEnabled(true);
			}
		}

		@Override
		public void onResult(int result, final Object... extraResults) {
			// Results that arrive before gameListAdapter exists, or after the activity is gone,
			// are dropped.
			if (extraResults != null && gameListAdapter != null && getActivity() != null) {
				if (extraResults.length >= 5) {
					List<AppListInfo> appList = (List<AppListInfo>) extraResults[3];
					if (appList != null) {
						// A null list at index 3 keeps the previous next page, and an empty list
						// clears it.
						gameListNextPage = (appList.size() > 0 ? appList.get(0) : null);
					}
					getActivity().runOnUi(new Runnable() {
						@Override
						public void run() {
							// These null checks let a result that arrives after onHostDestroy has
							// cleared the controller skip the header update.
							if (gameListController != null && gameListAdapter != null) {
								// The header views are always cleared. They are refilled only when
								// index 2 is a list, so any other value leaves the header empty.
								headerViews.clear();
								if ((extraResults[2] instanceof List<?>)) {
									headerViews.addAll((List<AppSearchInfo>) extraResults[2]);
								}
								gameListController.setFilter(gameListNextPage);
								gameListController.setItems(gameListView, headerViews);
							}
							List<LaunchItemInfo> infos = (List<LaunchItemInfo>) extraResults[1];
							gameListPageInfo = ItemViewFactory.takeUnassigned(infos);
							if (gameListAdapter != null) {
								List<AppListResult> items = null;
								// A HotBannerLoader result replaces the whole leading block.
								// extraCount becomes the row count, and sourceType the banner
								// count. For example, 3 rows and 2 infos give extraCount 3 and
								// sourceType 2.
								if ((extraResults[4] instanceof HotBannerLoader)) {
									items = (List<AppListResult>) extraResults[0];
									gameListAdapter.setExtraCount(items.size());
									gameListAdapter.setFilteredAppCount(0);
									gameListAdapter.setSourceType(infos != null ? infos.size() : 0);
									Logger.error("分支一11111111111111111");
									// With no rows and no banners, the runnable returns early.
									// This keeps the old adapter data and also skips the ad-link
									// update below.
									if (items.size() <= 0) {
										if (gameListAdapter.getSourceType() <= 0) {
											return;
										}
									}
								} else {
									// An extraCount of -1 or 0 means there is no leading block, so
									// the incoming rows replace the list. Otherwise the first
									// extraCount current rows are kept and the new rows are
									// appended. For example, extraCount 3, 10 current rows and 5
									// incoming give 8 rows. If only 2 current rows exist, the
									// result is 7.
									if (gameListAdapter.getExtraCount() == -1 || gameListAdapter.getExtraCount() == 0) {
										items = (List<AppListResult>) (extraResults[0]);
										Logger.error("分支一22222222222222==" + items.size());
									} else {
										List<AppListResult> currentItems = gameListAdapter.getItems();
										if (currentItems.size() > gameListAdapter.getExtraCount()) {
											items = new ArrayList<AppListResult>(currentItems.subList(0, gameListAdapter.getExtraCount()));
										} else {
											items = new ArrayList<AppListResult>(currentItems);
										}
										items.addAll((List<AppListResult>) extraResults[0]);
									}
									gameListAdapter.setFilteredAppCount(0);
								}
								gameListAdapter.setItemsAndBanners(items, infos);
								gameListAdapter.notifyChanged();
							}
							if (gameListController != null) {
								gameListController.updateAdLinks(gameListPageInfo);
							}
						}
					});
				} else if (extraResults.length >= 3) {
					// Only the ad-link update is posted to the UI thread here. The row update
					// below runs inside onResult itself.
					List<LaunchItemInfo> infos = (List<LaunchItemInfo>) extraResults[1];
					gameListPageInfo = ItemViewFactory.takeUnassigned(infos);
					getActivity().runOnUi(new Runnable() {
						@Override
						public void run() {
							if (gameListController != null) {
								gameListController.updateAdLinks(gameListPageInfo);
							}
						}
					});
					List<AppListResult> items = null;
					if (extraResults.length > 4 && (extraResults[4] instanceof HotBannerLoader)) {
						items = (List<AppListResult>) extraResults[0];
						gameListAdapter.setExtraCount(items.size());
						gameListAdapter.setFilteredAppCount(0);
						gameListAdapter.setSourceType(infos.size());
						Logger.error("分支二11111111111111111");
						if (items.size() <= 0) {
							if (gameListAdapter.getSourceType() <= 0) {
								return;
							}
						}
					} else {
						// The rows merge by the same extraCount rule traced in the five-entry
						// branch.
						if (gameListAdapter.getExtraCount() == -1 || gameListAdapter.getExtraCount() == 0) {
							items = (List<AppListResult>) (extraResults[0]);
							Logger.error("分支二22222222222222==" + items.size());
						} else {
							List<AppListResult> currentItems = gameListAdapter.getItems();
							if (currentItems.size() > gameListAdapter.getExtraCount()) {
								items = new ArrayList<AppListResult>(currentItems.subList(0, gameListAdapter.getExtraCount()));
							} else {
								items = new ArrayList<AppListResult>(currentItems);
							}
							items.addAll((List<AppListResult>) extraResults[0]);
						}
						gameListAdapter.setFilteredAppCount(0);
					}
					gameListAdapter.setItemsAndBanners(items, infos);
					gameListAdapter.notifyChanged();
				} else if (extraResults.length >= 1) {
					List<AppListResult> items = null;
					Logger.error(((List<AppListResult>) extraResults[0]).size() + "++++++++++++");
					Logger.error("++++++++++++++++=========3");
					if (gameListAdapter.getExtraCount() == -1 || gameListAdapter.getExtraCount() == 0) {
						items = (List<AppListResult>) (extraResults[0]);
						Logger.error("分支三11111111111111111");
					} else {
						List<AppListResult> currentItems = gameListAdapter.getItems();
						if (currentItems.size() > gameListAdapter.getExtraCount()) {
							items = new ArrayList<AppListResult>(currentItems.subList(0, gameListAdapter.getExtraCount()));
						} else {
							items = new ArrayList<AppListResult>(currentItems);

						}
						items.addAll((List<AppListResult>) extraResults[0]);
					}
					gameListAdapter.setFilteredAppCount(0);
					gameListAdapter.setItems(items);
					gameListAdapter.notifyChanged();
				}
			}
		}
	}

	/**
	 * The tab 2 list adapter. Each further page is built as a new ConsoleGameListRequest through
	 * loadData. A refresh click marks the next request so its path carries a header suffix.
	 */
	class SecondaryAppAdapter extends FeatureListAdapter {

		private boolean headerPending = false;
		private String basePath;

		@Override
		protected BaseRequest loadData(List items, List pages, int startIndex, int count) {
			return createListRequest(items, pages, startIndex, count);
		}

		public SecondaryAppAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, List<LaunchItemInfo> pages, ListView listView, BaseChannelView pageGroupView, String path) {
			// secondaryRequest must already exist, which loadPage's case 2 ensures before
			// createPageView builds this adapter.
			super(activity, items, pages, listView, pageGroupView, secondaryRequest);
			basePath = path;
			setAutoRefresh(true);
		}

		@Override
		protected void onRefreshClick() {
			// The flag is set before super runs, so any request the refresh triggers sees it.
			headerPending = true;
			super.onRefreshClick();
		}

		@Override
		protected CharSequence getItemCenterInfo(int position, AppInfo item) {
			return AppManager.getUpdateSummary(getActivity(), item.getDownloadState(), item.getPackageName(), item.getVersionCode(), item.getVersionName());
		}

		@Override
		protected CharSequence getItemDescription(int position, AppInfo item) {
			return item.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
		}

		protected BaseRequest createListRequest(List<AppInfo> items, List<LaunchItemInfo> pages, int startIndex, int count) {
			ConsoleGameListRequest request = new ConsoleGameListRequest(getActivity());
			// 下拉刷新后的首次请求带上头部统计标记
			if (headerPending) {
				// The flag is cleared as soon as it is used, so only one request after a refresh
				// carries the suffix.
				request.setPath(basePath + ",4915211");
				headerPending = false;
			} else {
				request.setPath(basePath);
			}
			return request.setInput(startIndex, count, "").setOutput(items, pages);
		}

		@Override
		protected int getClickSourceId() {
			return 4915207;
		}

		@Override
		protected int getExtraViewType(int firstRow) {
			int id;
			switch (firstRow) {
				case 0:
					id = 4915208;
				break;
				case 5:
					id = 4915209;
				break;
				case 8:
					id = 4915210;
				break;
				default:
					id = 0;
			}
			return id;
		}

		@Override
		public int getItemStats(int firstRow, int index) {
			int id;
			switch (index) {
				case 0:
					id = 4915212;
				break;
				case 1:
					id = 4915213;
				break;
				case 2:
					id = 4915214;
				break;
				case 3:
					id = 4915215;
				break;
				case 4:
					id = 4915216;
				break;
				default:
					id = super.getItemStats(firstRow, index);
			}
			return id;
		}

		@Override
		public int getListPadding() {
			return 4915218;
		}

		@Override
		public int getStatsForPosition(int firstRow) {
			return 4915217;
		}

		@Override
		public int getTopPadding() {
			return 4915212;
		}

	}

	/**
	 * The tab 1 counterpart of SecondaryAppAdapter. It builds OnlineGameListRequest pages and uses
	 * its own id set and suffix.
	 */
	class PrimaryAppAdapter extends FeatureListAdapter {

		private boolean headerPending = false;
		private String basePath;

		@Override
		protected BaseRequest loadData(List items, List pages, int startIndex, int count) {
			return createListRequest(items, pages, startIndex, count);
		}

		public PrimaryAppAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, List<LaunchItemInfo> pages, ListView listView, BaseChannelView pageGroupView, String path) {
			// primaryRequest must already be set by loadPage's case 1.
			super(activity, items, pages, listView, pageGroupView, primaryRequest);
			basePath = path;
			setAutoRefresh(true);
		}

		@Override
		protected void onRefreshClick() {
			headerPending = true;
			super.onRefreshClick();
		}

		@Override
		protected CharSequence getItemCenterInfo(int position, AppInfo item) {
			return AppManager.getUpdateSummary(getActivity(), item.getDownloadState(), item.getPackageName(), item.getVersionCode(), item.getVersionName());
		}

		@Override
		protected CharSequence getItemDescription(int position, AppInfo item) {
			return item.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
		}

		protected BaseRequest createListRequest(List<AppInfo> items, List<LaunchItemInfo> pages, int startIndex, int count) {
			OnlineGameListRequest request = new OnlineGameListRequest(getActivity());
			// 下拉刷新后的首次请求带上头部统计标记
			if (headerPending) {
				request.setPath(basePath + ",4980741");
				headerPending = false;
			} else {
				request.setPath(basePath);
			}
			return request.setInput(startIndex, count, "").setOutput(items, pages);
		}

		@Override
		protected int getClickSourceId() {
			return 4980737;
		}

		@Override
		protected int getExtraViewType(int firstRow) {
			int id;
			switch (firstRow) {
				case 0:
					id = 4980738;
				break;
				case 5:
					id = 4980739;
				break;
				case 8:
					id = 4980740;
				break;
				default:
					id = 0;
			}
			return id;
		}

		@Override
		public int getItemStats(int firstRow, int index) {
			int id;
			switch (index) {
				case 0:
					id = 4980742;
				break;
				case 1:
					id = 4980743;
				break;
				case 2:
					id = 4980744;
				break;
				case 3:
					id = 4980745;
				break;
				case 4:
					id = 4980746;
				break;
				default:
					id = super.getItemStats(firstRow, index);
			}
			return id;
		}

		@Override
		public int getListPadding() {
			return 4980748;
		}

		@Override
		public int getStatsForPosition(int firstRow) {
			return 4980747;
		}

		@Override
		public int getTopPadding() {
			return 4980742;
		}

	}

	/**
	 * The tab 0 adapter. For each further page it picks a loader from hasMoreFlag and
	 * topListStarted, and it keeps the loaded count at no less than the page size plus the leading
	 * extra rows.
	 */
	class GameListAdapter extends HeaderListAdapter implements ListPosition {

		private boolean headerPending;
		private boolean topListStarted = false;
		private String basePath;

		public GameListAdapter(MarketBaseActivity activity, List<AppListResult> items, List<LaunchItemInfo> pages, ListView listView, String path, BaseChannelView pageGroupView,
				boolean hasMoreFlag, int pageTokenType, int pageToken, boolean topListStarted) {
			// gameListController is read here, so createPageView must create it before this
			// adapter.
			super(activity, items, pages, listView, gameListController, pageGroupView, hasMoreFlag, pageTokenType, pageToken, topListStarted);
			setCanLoadMore(true);
			this.topListStarted = topListStarted;
			basePath = path;
			// For example, a page size of 20 with 3 extra rows sets the loaded count to 23. A page
			// size of 0 leaves the base count unchanged.
			if (isFixedPosition() && hasMoreFlagValue() && gameListPageSize > 0) {
				setLoadedCount(gameListPageSize + getExtraCount());
			}
		}

		@Override
		protected int getListType() {
			// Type 1 for fixed-position lists, 2 otherwise.
			return isFixedPosition() ? 1 : 2;
		}

		/** The leading rows HotBannerLoader keeps end at the extra count. */
		public int getPosEnd() {
			return getExtraCount();
		}

		public int getFilterOldCount() {
			return getFilteredAppCount();
		}

		/** The source type holds the count of banners that came with the rows. */
		public int getNewBannerCount() {
			return getSourceType();
		}

		@Override
		public List getItems() {
			return super.getItems();
		}

		/**
		 * After the base update, the count is raised whenever it falls below a full page past the
		 * extra rows. For example, with page size 20, extra count 3 and loaded count 15, 15 - 3 =
		 * 12 is below 20, so the count becomes 23.
		 */
		@Override
		protected void updateLoadedCount(List items) {
			super.updateLoadedCount(items);
			if (topListStarted && hasMoreFlagValue() && gameListPageSize > 0) {
				if (getLoadedCount() - getExtraCount() < gameListPageSize) {
					setLoadedCount(gameListPageSize + getExtraCount());
				}
			}

		}

		@Override
		protected BaseRequest createDataLoader(List<AppListResult> items, List<LaunchItemInfo> pages, int pageTokenType, int pageToken) {
			BaseRequest request;
			if (hasMoreFlagValue()) {
				if (topListStarted) {
					TopListRequest topListRequest = new TopListRequest(getActivity());
					if (headerPending) {
						topListRequest.setPath(basePath + ",4259845");
						headerPending = false;
					} else {
						topListRequest.setPath(basePath);
					}
					request = topListRequest.setInput(pageTokenType, pageToken, "0", this).setOutput(items, pages);
				} else {
					HotTopListLoader loader = new HotTopListLoader(getActivity());
					BaseRequest.Listener requestListener = new GameListLoadCallback();
					loader.setCallback(requestListener);
					String path;
					if (headerPending) {
						path = basePath + ",3211269";
						headerPending = false;
					} else {
						path = basePath;
					}
					// The flag is set before fetchList, so only the first call takes this path.
					// Later pages go through TopListRequest.
					topListStarted = true;
					request = loader.fetchList(items, pages, "0", path, gameListPageSize, this, pageTokenType);
				}
			} else {
				// HotBannerLoader results are what GameListLoadCallback recognises as a full
				// leading-block replacement.
				HotBannerLoader loader = new HotBannerLoader(getActivity());
				if (headerPending) {
					loader.setPath(basePath + ",4259845");
					headerPending = false;
				} else {
					loader.setPath(basePath);
				}
				request = loader.setInput(pageTokenType, pageToken, "0", this).setOutput(items, pages);
			}
			return request;
		}

		@Override
		protected int getSourceId() {
			return 4259841;
		}

		@Override
		protected void onRefreshClick() {
			headerPending = true;
			super.onRefreshClick();
		}

		@Override
		protected int getDefaultViewType(int firstRow) {
			int id;
			switch (firstRow) {
				case 0:
					id = 4259842;
				break;
				case 5:
					id = 4259843;
				break;
				case 8:
					id = 4259844;
				break;
				default:
					id = 0;
			}
			return id;
		}

		@Override
		public int getBannerPadding(int firstRow, int index) {
			int id;
			switch (index) {
				case 0:
					id = 4259846;
				break;
				case 1:
					id = 4259847;
				break;
				case 2:
					id = 4259848;
				break;
				case 3:
					id = 4259849;
				break;
				case 4:
					id = 4259850;
				break;
				default:
					id = super.getBannerPadding(firstRow, index);
			}
			return id;
		}

		@Override
		public int getBottomPadding2() {
			return 4259852;
		}

		@Override
		public int getSectionPadding(int firstRow) {
			return 4259851;
		}

		@Override
		public int getTopPadding() {
			return 4259846;
		}

	}

	/**
	 * Pushes the current next page and page info into the tab 0 header. It does nothing when the
	 * controller does not exist yet, or after onHostDestroy has nulled it.
	 */
	private void refreshGameList() {
		if (gameListController != null) {
			// The header bar is bound only when a next page exists. Otherwise it keeps its earlier
			// binding.
			boolean showBanner = gameListNextPage != null;
			if (showBanner && gameListController.getHeaderBar() != null) {
				gameListController.getHeaderBar().bind(gameListNextPage);
				gameListController.getHeaderBar().refresh();
			}
			if (gameListController.getAdLayout() != null) {
				gameListController.updateAdLinks(gameListPageInfo);
			}
			gameListController.updateHeaderListVisibility();
			gameListController.updateHeaderVisibility();

			// The redraw is requested through the activity after every header change.
			getActivity().notifyAdapter(gameListAdapter);
		}
	}

	@Override
	public void onTabReselected(int position) {
		super.onTabReselected(position);
	}

	@Override
	public void bindTabView(int position, ActionItemView actionView) {
	}

	@Override
	public void onPageClosed(int position) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onPageLoaded(false);
		}
		updateTabSelection(position);
	}

	@Override
	public void onPageDocked(int position, boolean docked) {
		super.onPageDocked(position, docked);
		updateTabSelection(position);
	}

	/**
	 * Only fixed tabs 1 and 2 are touched. Tab 0 and dynamic tabs are left as they are.
	 */
	private void updateTabSelection(int position) {
		DynamicTabInfo tabInfo = tabInfos.get(position);
		if (!(tabInfo instanceof DynamicTabInfo.LaunchItemEntry)) {
			int type = tabInfo.getType();
			if (type == 1) {
				refreshAdapterData(primaryAdapter);
			} else if (type == 2) {
				refreshAdapterData(secondaryAdapter);
			}
		}
	}

	/**
	 * Clears a loading state left on an adapter and redraws it. A null adapter or one that is not
	 * loading is ignored.
	 */
	private void refreshAdapterData(FeatureListAdapter adapter) {
		if (adapter != null && adapter.isLoading()) {
			adapter.setLoading(false);
			getActivity().notifyAdapter(adapter);
		}
	}

	@Override
	public void onLayoutRefresh() {
		if (gameListAdapter != null) gameListAdapter.notifyDataSetChanged();
		if (primaryAdapter != null) {
			primaryAdapter.notifyDataSetChanged();
		}
		if (secondaryAdapter != null) {
			secondaryAdapter.notifyDataSetChanged();
		}
		DynamicPageManager.getInstance(activity).refreshSelectedTab(this);
	}

	/**
	 * More than five tabs forces the tab-bar style. Five or fewer, or tabInfos still null, leaves
	 * the choice to the base class.
	 */
	@Override
	protected boolean isTabBarStyle() {
		return tabInfos == null || tabInfos.size() <= 5 ? super.isTabBarStyle() : true;
	}

	@Override
	public void onHostDestroy() {
		if (gameListAdapter != null) {
			gameListAdapter.unregisterListeners();
		}
		if (primaryAdapter != null) {
			primaryAdapter.unregisterListeners();
		}
		if (secondaryAdapter != null) {
			secondaryAdapter.unregisterListeners();
		}
		if (subscribeAdapter != null) {
			subscribeAdapter.unregisterListeners();
		}
		if (subjectCommentsAdapter != null) {
			subjectCommentsAdapter.unregisterListeners();
		}
		if (gameListController != null) {
			gameListController.onResume();
			gameListController = null;
		}
		if (primaryPageController != null) {
			primaryPageController.reloadList();
			primaryPageController = null;
		}
		if (secondaryPageController != null) {
			secondaryPageController.reloadList();
			secondaryPageController = null;
		}
		// Paired with the registration in the constructor.
		GiftManager.getInstance(getContext()).removeChangeListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		getActivity().dismissOwnDialogs();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public long getRootUiNode() {
		return 0x400000L;
	}

	@Override
	public long getPageUiNode(int position) {
		DynamicTabInfo tabInfo = tabInfos.get(position);
		long pageNode;
		// position + 1L keeps the shift in long arithmetic. An int shift by 32 would wrap to a
		// shift by 0. For example, position 0 and type 5 give 6597069766656 + 4294967296 + 5 =
		// 6601364733957.
		if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
			// dynamic tabs carry their position in the upper bits
			pageNode = tabInfo.getType() + (6597069766656L + ((position + 1L) << 32));
		} else {
			int type = tabInfo.getType();
			switch (type) {
				case 0:
					pageNode = 0x400006L;
				break;
				case 1:
					pageNode = 0x400007L;
				break;
				case 2:
					pageNode = 0x400008L;
				break;
				default:
					pageNode = 0;
			}
		}
		return pageNode;
	}

	@Override
	public long getPageItemId(int position) {
		DynamicTabInfo tabInfo = tabInfos.get(position);
		long itemId;
		if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
			itemId = DynamicPageManager.getInstance(getActivity()).getTabType((DynamicTabInfo.LaunchItemEntry) tabInfo);
		} else {
			int type = tabInfo.getType();
			switch (type) {
				case 0:
					itemId = 4259840L;
				break;
				case 1:
					itemId = 4980736L;
				break;
				case 2:
					itemId = 4915200L;
				break;
				default:
					itemId = 0;
			}
		}
		return itemId;
	}

	@Override
	protected void init() {
		loadTabs();
		super.init();
	}

	@Override
	public void onGiftsChanged(int count) {
		getActivity().notifyAdapter(getTabAdapter());
	}

	@Override
	public void scrollToTop(int position) {
		DynamicTabInfo tabInfo = tabInfos.get(position);
		if (tabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
			DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tabInfo;
			if (entry.getLaunchInfo() != null) {
				switch (entry.getLaunchInfo().getType()) {
					case LaunchManager.TYPE_WEB:
					case LaunchManager.TYPE_ACTION: {
						H5WebController controller = DynamicPageManager.getInstance(getActivity()).getWebController(this);
						if (controller != null) {
							// The controller is looked up per call and may be null when no web tab
							// has been created.
							controller.getWebView().scrollTo(0, 0);
						}
					}
					break;
					case 55640064:
						if (featuredListView != null) {
							featuredListView.setSelection(0);
						}
					break;
					case 4718592:
						if (productListView != null) {
							productListView.setSelection(0);
						}
					break;
					case 1703936:
						if (contentListView != null) {
							contentListView.setSelection(0);
						}
				}
			}
		} else {
			int type = tabInfo.getType();
			switch (type) {
				case 0:
					if (gameListView != null) {
						gameListView.setSelection(0);
					}
				break;
				case 1:
					if (primaryListView != null) {
						primaryListView.setSelection(0);
					}
				break;
				case 2:
					if (secondaryListView != null) {
						secondaryListView.setSelection(0);
					}
				break;
			}
		}
	}

	@Override
	public int getTabLayoutFlags(int position) {
		DynamicTabInfo tabInfo = tabInfos.get(position);
		int flags;
		if ((tabInfo instanceof DynamicTabInfo.LaunchItemEntry)) {
			flags = tabInfo.getType();
		} else {
			flags = super.getTabLayoutFlags(position);
		}
		return flags;
	}

	@Override
	public int getTabFlags(int position) {
		DynamicTabInfo tabInfo = this.tabInfos.get(position);
		int flag;
		if ((tabInfo instanceof DynamicTabInfo.LaunchItemEntry)) {
			flag = 1 << 24;
		} else {
			switch (tabInfo.getType()) {
				case 0:
					flag = 1 << 9;
				break;
				case 1:
					flag = 1 << 10;
				break;
				case 2:
					flag = 1 << 11;
				break;
				default:
					flag = 1 << 9;
			}
		}
		return flag;
	}

	@Override
	public boolean isSwitchingEnabled() {
		return true;
	}
}
