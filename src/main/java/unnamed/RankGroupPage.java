/*
 * Shows up to four ranking pages, each a list fed by its own request and adapter. Page 0 loads
 * first through the frame's load hook, and that response also supplies the tab list that sets the
 * page count and creates the per-page lists; other pages load on demand in loadPage. The per-page
 * arrays and the two sparse arrays are shared with each RankListAdapter and with the refresh
 * methods. Download and package events refresh the matching item views on the UI thread of the
 * bottom activity, and listeners move with resume, stop and the docked page.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.GameTopActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RankGroupPage extends BaseTabListView implements
        AppManager.StatusListener, AppManager.InstalledPackageListener, AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener {
	private ArrayList<DynamicTabInfo> rankTabs = new ArrayList<DynamicTabInfo>();
    /**
     * These arrays are indexed by page position and sized 4 to match the cap in getPageCount; the
     * lists are created only in initPageLists, after the first successful load.
     */
    private ArrayList<AppInfo> pageAppLists[] = new ArrayList[4];
    private ArrayList<LaunchItemInfo> pageSecondaryLists[] = new ArrayList[4];

    private RankListAdapter adapters[] = new RankListAdapter[4];
    private MarketListView listViews[] = new MarketListView[4];
    protected BaseRequest requests[] = new BaseRequest[4];

    /**
     * Both sparse arrays are passed to every RankListAdapter and read by the refresh methods,
     * keyed by page index.
     */
    protected SparseArray<ArrayList<RankItemView>> itemsByPage = new SparseArray<ArrayList<RankItemView>>();
    protected SparseArray<LinearLayout> layoutsByPage = new SparseArray<LinearLayout>();

	protected int currentPosition;
	/**
	 * Set by unregisterListeners, so the next registration first refreshes every item to catch
	 * events received while unregistered.
	 */
	private boolean paused = false;

	public RankGroupPage(MarketBaseActivity activity, boolean initial) {
		super(activity, initial);

	}

	public int getType() {
		return 3;
	}

    public void registerListeners() {
        if (paused) {
            // An id of 0 with all set to true refreshes every item on every page.
            refreshItems(0, null, true);
            paused = false;
        }
        AppDownloadManager.getInstance(activity).addTaskListener(this);
        AppDownloadManager.getInstance(activity).addStateListener(this);
        AppManager.getInstance(activity).addPkgListener(this);
        AppManager.getInstance(activity).addStatusListener(this);
    }

    public void unregisterListeners() {
        AppDownloadManager.getInstance(activity).removeTaskListener(this);
        AppDownloadManager.getInstance(activity).removeStateListener(this);
        AppManager.getInstance(activity).removePkgListener(this);
        AppManager.getInstance(activity).removeStatusListener(this);
        paused = true;
    }

    private void refreshItemsById(final long appId) {
        refreshItems(appId, null, false);
    }

    private void refreshItems(final long appId, final Integer downloadState, boolean all) {
        MarketBaseActivity a = MarketBaseActivity.getBottomActivity();
        // Pages are looked up by key 0, 1, ..., as created in initPageLists. Each page's own
        // layout is checked. Pages without items or layout are skipped, and the loop stops when
        // the bottom activity is missing.
        for (int i = 0; i < itemsByPage.size(); i++) {
            final ArrayList<RankItemView> items = itemsByPage.get(i);
            final LinearLayout layout = layoutsByPage.get(i);
            if (a == null) {
                break;
            }
            if (layout == null || items == null) {
                continue;
            }
            for (final RankItemView item : items) {
                AppInfo info = (AppInfo) item.getData();
                // With all false only the first item on each page with a matching id is refreshed,
                // then that page stops; e.g. id 7 on pages 0 and 2 refreshes one item on each.
                if (info.getAppId() == appId || all) {
                    a.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (layout != null) {
                                item.refreshState(downloadState);
                            }
                        }
                    });
                    if (!all) {
                        break;
                    }
                }
            }
        }
    }

    private void refreshItemsByPackage(String pkgName, final Integer downloadState, boolean all) {
        MarketBaseActivity a = MarketBaseActivity.getBottomActivity();
        for (int i = 0; i < itemsByPage.size(); i++) {
            final ArrayList<RankItemView> items = itemsByPage.get(i);
            final LinearLayout layout = layoutsByPage.get(i);
            if (a == null) {
                break;
            }
            if (layout == null || items == null) {
                continue;
            }
            for (final RankItemView item : items) {
                AppInfo info = (AppInfo) item.getData();
                if (!info.getPackageName().equals(pkgName) && !all) {
                    continue;
                }
                a.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (layout != null) {
                            item.refreshState(downloadState);
                        }
                    }
                });
                if (!all) {
                    break;
                }
            }
        }
    }

	@Override
	public int getPageCount() {
		// For example, six tabs give 4 pages, and an empty or null tab list gives 0.
		return rankTabs != null && rankTabs.size() > 0 ? Math.min(rankTabs.size(), 4) : 0;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return getRankTab(position) != null ? getRankTab(position).getTitle() : null;
	}

	/**
	 * Each callback is bound to one page index and sends that request's results only to that
	 * page's adapter.
	 */
	class PageCallback implements BaseRequest.Listener {
		private int pageIndex;

		public PageCallback(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		public void onStart() {
			// Shows loading on the adapter of the page being requested.
			if (adapters[pageIndex] != null) {
				adapters[pageIndex].setLoading(true);
			}
		}

		@Override
		public void onResult(int responseCode, Object... result) {
			if (result != null && activity != null && adapters[pageIndex] != null && result.length >= 1) {
				adapters[pageIndex].setLoading(false);
				// The first element is the app list; two or more elements replace the adapter's
				// items with their count, and exactly one appends it as a further chunk.
				List<AppInfo> appList = (List<AppInfo>) result[0];
				if (result.length >= 2) {
					adapters[pageIndex].setItemsWithCount(appList, (List<LaunchItemInfo>) result[1], requests[pageIndex]);
					// The third element, the tab list, is read only for page 0.
					if (result.length >= 3 && pageIndex == 0) {
						List<DynamicTabInfo> rankList = (List<DynamicTabInfo>) result[2];
						// The tabs are replaced only when more than one page exists and the new
						// list has at least as many tabs as current pages, e.g. 3 pages and 5 new
						// tabs replace them, but 3 pages and 2 tabs keep them.
						if (rankTabs != null && getPageCount() > 1
								&& getPageCount() <= rankList.size()) {
							// force update
							rankTabs.clear();
							rankTabs.addAll(rankList);
							activity.runOnUi(new Runnable() {
								@Override
								public void run() {
									getTabAdapter().notifyDataSetChanged();
								}
							});
						}
						// With pageIndex 0 this takes the first tab, so the list must not be
						// empty.
						adapters[pageIndex].setRankParams(rankList.get(pageIndex));
					}
					adapters[pageIndex].notifyDataSetChanged();
				} else {
					adapters[pageIndex].appendData(appList);
				}
			}
		}
	}

	private boolean loadFirstPage() {
		boolean result = true;
		requests[0] = new RankTabList(getContext(), getType());
		requests[0].setPath(OpPathLabels.getPath());
		PageCallback callback = new PageCallback(0);
		requests[0].setListener(callback);
		List<AppInfo> appList = new LinkedList<AppInfo>();
		List<DynamicTabInfo> rankList = new ArrayList<DynamicTabInfo>();
		List<LaunchItemInfo> hotsList = new ArrayList<LaunchItemInfo>();
        // Asks for 20 items from offset 0 and also receives the hot items and the tab list.
        int errorCode = requests[0].setInput(0, 20).setOutput(appList, hotsList, rankList).execute();
		if (200 == errorCode) {
			// The tabs are added before initPageLists because that method sizes the page lists
			// from getPageCount.
			rankTabs.addAll(rankList);
            initPageLists();
            pageAppLists[0].addAll(appList);
            pageSecondaryLists[0].addAll(hotsList);
			// Zero or one tab hides the tab bar.
			if (rankTabs.size() <= 1) {
				setTabBarVisibility(View.GONE);
			}
		} else if (!MarketApplication.isNetworkDisabled()) {
			if (BaseRequest.isErrorCode(errorCode)) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	private void initPageLists() {
		for (int i = 0; i < getPageCount(); i++) {
			pageAppLists[i] = new ArrayList<AppInfo>(20);
            pageSecondaryLists[i] = new ArrayList<LaunchItemInfo>();
			// Keys are appended in order 0, 1, ..., matching the index lookups in the refresh
			// methods.
			itemsByPage.append(i, new ArrayList<RankItemView>());
		}
	}

	@Override
	public boolean loadPage(int position, View convertView) {
		boolean result = true;
		currentPosition = position;
		if (position >= 0 && position < getPageCount()) {
			// Page 0's data already arrived in loadFirstPage, so only its range is checked here.
			if (position != 0) {
                ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
                ArrayList<LaunchItemInfo> hotsList = new ArrayList<LaunchItemInfo>();
				DynamicTabInfo tabInfo = getRankTab(position);
				Logger.log("bangdan RANK_TAB_ID:" + tabInfo.getTabId() + " position:"
						+ position);
				PageCallback callback = new PageCallback(position);
				requests[position] = new RankAppList(getActivity());
				requests[position].setListener(callback);
				requests[position].setPath(getPath());
                // Each later page asks for its tab's first 20 items; success also needs the
                // network not to be disabled.
                int errorCode = requests[position].setInput(0, 20, tabInfo.getTabId()).setOutput(appList, hotsList).execute();
                if (200 == errorCode && !MarketApplication.isNetworkDisabled()) {
                    pageAppLists[position].addAll(appList);
                    pageSecondaryLists[position].addAll(hotsList);
                } else if (!MarketApplication.isNetworkDisabled()) {
                    if (BaseRequest.isErrorCode(errorCode)) {
                        result = false;
                    }
                } else {
                    result = false;
                }
			}
		} else {
			result = false;
		}
		return result;
	}


    @Override
    public View createPageView(int position) {
        // No page view exists until tabs are known and the position is in range.
        if (!canShowPages() || position < 0 || position >= getPageCount()) {
            return null;
        }
        if (rankTabs != null) {
            // One tab hides the bar and any other count shows it, even counts past the four-page
            // cap.
            if (rankTabs.size() == 1) {
                setTabBarVisibility(View.GONE);
            } else {
                setTabBarVisibility(View.VISIBLE);
            }
        }
        listViews[position] = new MarketListView(activity);
        adapters[position] = new RankListAdapter(activity,
                pageAppLists[position],
                pageSecondaryLists[position], listViews[position],
                getRankTab(position),
                itemsByPage,
                layoutsByPage,
                position,
                requests[position]) {
                    @Override
                    public int getRankStyle() {
                        return RankGroupPage.this.getType();
                    }
                };
        listViews[position].setAdapter(adapters[position]);
        // A new page's adapter registers at once; onPageDocked later keeps only the docked page
        // registered.
        adapters[position].registerListeners();
        adapters[position].setAutoLoadEnabled(true);
        return listViews[position];
    }

	@Override
	public View createNoContentView(int position) {
        return super.createNoContentView(position);
	}

    @Override
    public boolean hasPageData(int position) {
        // Requires initPageLists to have run for this position, since the lists are created only
        // there.
        return pageAppLists[position].size() != 0;
    }

	private DynamicTabInfo getRankTab(int index) {
		// An index at or past the end of the tab list gives null.
		return rankTabs != null && index < rankTabs.size() ? rankTabs.get(index) : null;
	}

	@Override
	public void onResume() {
		Logger.e("RankGroup onActivityResume position=" + getSelection());
		if (adapters != null && adapters.length > 0
				&& getSelection() >= 0 && getSelection() < adapters.length
				&& adapters[getSelection()] != null) {
			// On resume only the selected page's adapter is registered; the other adapters keep
			// the state onPageDocked left them in.
			adapters[getSelection()].registerListeners();
		}
        registerListeners();
		super.onResume();
	}

	@Override
	public void onStop() {
		Logger.e("RankGroup onActivityPause position=" + getSelection());
		if (adapters != null && adapters.length > 0
				&& getSelection() >= 0 && getSelection() < adapters.length
				&& adapters[getSelection()] != null) {
			adapters[getSelection()].unregisterListeners();
		}
        unregisterListeners();
		super.onStop();
	}

	@Override
	public void onPageDocked(final int position, boolean odd) {
		// The listener swap is posted, so it runs after super.onPageDocked has returned.
		post(new Runnable() {
			@Override
			public void run() {
				if (adapters != null && adapters.length > 0) {
					for (int i = 0; i < adapters.length; i++) {
						if (i == position) {
							if (adapters[i] != null) {
								adapters[i].registerListeners();
							}
						} else {
							if (adapters[i] != null) {
								adapters[i].unregisterListeners();
							}
						}
					}
				}
			}
		});
		super.onPageDocked(position, odd);
	}

	@Override
	public long getPageUiNode(int index) {
		// The result depends on an index from 0 to 3 and a type of 2 or 3; any other combination
		// gives 0, and this class reports type 3.
		switch (index) {
		case 0: {
			switch (getType()) {
			case 2:
				return 5111809L;
			case 3:
				return 5046273L;
			default:
				break;
			}
			break;
		}
		case 1: {
			switch (getType()) {
			case 2:
				return 5111810L;
			case 3:
				return 5046274L;
			default:
				break;
			}
			break;
		}
		case 2: {
			switch (getType()) {
			case 2:
				return 5111811L;
			case 3:
				return 5046275L;
			default:
				break;
			}
			break;
		}
		case 3: {
			switch (getType()) {
			case 2:
				return 5111812L;
			case 3:
				return 5046276L;
			default:
				break;
			}
			break;
		}

		default:
			break;
		}
		return 0;
	}

	@Override
	public long getPageItemId(int index) {
		// Uses the same index and type grid as getPageUiNode, with 0 for any other combination.
		switch (index) {
		case 0: {
			switch (getType()) {
			case 2:
				return 5115904L;
			case 3:
				return 5050368L;
			default:
				break;
			}
			break;
		}
		case 1: {
			switch (getType()) {
			case 2:
				return 5120000L;
			case 3:
				return 5054464L;
			default:
				break;
			}
			break;
		}
		case 2: {
			switch (getType()) {
			case 2:
				return 5124096L;
			case 3:
				return 5058560L;
			default:
				break;
			}
			break;
		}
		case 3: {
			switch (getType()) {
			case 2:
				return 5128192L;
			case 3:
				return 5062656L;
			default:
				break;
			}
			break;
		}

		default:
			break;
		}
		return 0;
	}

	@Override
	public long getRootUiNode() {
		long result = 0L;
		// Only types 2 and 3 have a root node; any other type gives 0.
		switch (getType()) {
		case 2:
			result = 5111808L;
			break;
		case 3:
			result = 5046272L;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void scrollToTop(int index) {
		Logger.e("index = " + index);
		// An index out of range, or one whose page view was never created, is ignored.
		if (index < listViews.length && index >= 0) {
			if (listViews[index] != null) {
				listViews[index].setSelection(0);
			}
		}
	}

	@Override
	public void onPageShownNow(int index) {

	}

	@Override
	protected boolean canShowPages() {
		// This stays false until the first load adds tabs, so the frame shows its non-content view
		// until then.
		return rankTabs != null && rankTabs.size() > 0;
	}

	@Override
	protected void applyStyle() {
		setLandscapeStyle(getActivity().isLandscape());
	}

	@Override
	public void onPageShown(int i) {
		currentPosition = i;
		super.onPageShown(i);
	}

	@Override
	protected boolean updateLayout() {
		Logger.e("loadPageData()");
		// A missing or finishing activity returns false without sending a request.
		return getActivity() != null && !getActivity().isFinishing() ? loadFirstPage()
				: false;
	}

    @Override
    public void onPackageAdded(PackageInfo info, boolean launchable) {
        // Package events refresh the first item on each page with that package, passing a null
        // state.
        refreshItemsByPackage(info.packageName, null, false);
    }

    @Override
    public void onPackageRemoved(String pkgName, boolean launchable) {
        refreshItemsByPackage(pkgName, null, false);
    }

    @Override
    public void onStatus(int status, int code, String script, boolean jsonLoaded) {
        if (activity != null && !activity.isFinishing()) {
            // A status event refreshes every item on every page.
            refreshItems(0, null, true);
        }
    }

    @Override
    public void onStatusCode(int statusCode) {

    }

    @Override
    public void onDownloadComplete(long appId) {
        if (activity != null && !activity.isFinishing()) {
            refreshItemsById(appId);
        }
    }

    @Override
    public void onDownloadUpdated(long appId, boolean launched) {
        if (activity != null && !activity.isFinishing()) {
            refreshItemsById(appId);
        }
    }

    @Override
    public void onPauseCleared(long appId) {
        if (activity != null && !activity.isFinishing()) {
            refreshItemsById(appId);
        }
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        if (activity != null && !activity.isFinishing()) {
            refreshItemsById(info.getAppId());
        }
    }

    @Override
    public void onIdsStateChanged(long appIds[], int updateTaskType, int updateTaskStatus) {
        // When background updates are enabled, batches of update task type 5 are ignored.
        if (activity != null && !activity.isFinishing()
                && !(SettingsManager.getInstance(activity).isBackgroundUpdateEnabled() && updateTaskType == 5)) {
            // Every id of the batch is refreshed, and an empty batch refreshes nothing.
            for (long appId : appIds) {
                // The update task type is passed as the download state of each refreshed item.
                refreshItems(appId, updateTaskType, false);
            }
        }
    }

    @Override
    public void onProgress(long appId, long totalSize, long complete) {
        if (activity != null && !activity.isFinishing()) {
            refreshItemsById(appId);
        }
    }

    @Override
    public void onIdsChanged(long appIds[]) {
        if (activity != null && !activity.isFinishing()) {
            for (long appId : appIds) {
                refreshItemsById(appId);
            }
        }
    }
}
