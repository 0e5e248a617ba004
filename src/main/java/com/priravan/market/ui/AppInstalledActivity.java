/*
 * Shows the installed apps in groups under a saved sort order, with a header giving the app count
 * and a total size that is summed on a TaskRunner thread. In miuiMode the content becomes a
 * two-tab pager: page 0 reuses the installed list in rootLayout, and page 1 lists the movable apps
 * built by buildFilteredGroups. AppManager package events and sort-menu picks both reassign
 * appGroups, then call refreshAll to push the groups to the adapters and initViews to recount and
 * resize. The static sizeReady flag links the size pass to updateLoadingView, which holds sort 6
 * behind a loading view until a pass has finished.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.BaseItemList;
import unnamed.DeviceUtils;
import unnamed.DrawableCache;
import unnamed.FormatUtils;
import unnamed.InstalledAppAdapter;
import unnamed.StatefulContentView;
import unnamed.LocalInstallGroupBuilder;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.MenuItem;
import unnamed.NoContentImageCache;
import unnamed.PackageSizeReflector;
import unnamed.BaseChannelView;
import unnamed.SoftMoveAdapter;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

/**
 * Gets package events through two AppManager listener interfaces, sort-menu picks through
 * MenuItemListener and the up navigation through OnNavigationListener; every package event ends in
 * refreshAll followed by initViews.
 */
public class AppInstalledActivity extends ActionBarActivity implements
		View.OnClickListener, AppManager.PackageDataListener, AppManager.InstalledPackageListener,
		ActionBarActivity.MenuItemListener, TitleActionBar.OnNavigationListener {

	/**
	 * Static and written by calculateTotalSize on a TaskRunner thread: false while a size pass
	 * runs and true once it ends; updateLoadingView reads it to decide whether sort 6 can be
	 * shown.
	 */
	public static boolean sizeReady = false;

	private AppManager appManager;

	private AppPreferenceStore settings;

	private InstalledAppAdapter listAdapter;

	private MarketListView listView;

	private View emptyView;

	private View loadingView;

	private RelativeLayout rootLayout;

	private TextView countText;

	private TextView sizeText;

	/**
	 * Saved sort choice; the values this class writes are 0, 1, 4 and 6, and -1 lasts only until
	 * initState reads the setting.
	 */
	private int sortType = -1;

	private String[] sortNames;

	private TitleActionBar titleActionBar;

	private RelativeLayout headerLayout;

	/**
	 * Current grouped installed apps; every sort change and package event reassigns it, and
	 * refreshAll then hands it to listAdapter.
	 */
	private List<BaseItemList<InstalledAppInfo>> appGroups;

	/**
	 * Movable apps regrouped by buildFilteredGroups; read by the move page's adapter and by
	 * hasPageData for page 1.
	 */
	private List<BaseItemList<InstalledAppInfo>> filteredGroups;

	private TabPagerAdapter pager;

	/**
	 * Order matches the pager positions: index 0 is the installed list page and index 1 is the
	 * move page.
	 */
	private static final int[] tabTitles = new int[] { R.string.tab_softuninstall, R.string.tab_softmove };

	private MarketListView moveListView;

	private SoftMoveAdapter moveAdapter;
	/**
	 * Set once in initState from checkMiuiMode; when true the content is the tab pager and the
	 * sort menu has no sort-4 entry.
	 */
	private boolean miuiMode = false;
	/**
	 * These two values are what onPackagesAdded compares movingPackages entries against to tell
	 * which way a move went.
	 */
	public static int moveToSdCode = 1;
	public static int moveToPhoneCode = 2;
	/**
	 * Keyed by package name and exposed through getMovingPackages; this class only reads entries
	 * and removes them, in onPackagesAdded.
	 */
	private Map<String, Integer> movingPackages = new ConcurrentHashMap<String, Integer>();

	RelativeLayout.LayoutParams layoutParams = null;

	/**
	 * initState runs before super.onCreate so miuiMode and appGroups are set when createActionBar
	 * and createContentView read them. buildRootLayout runs after it because rootLayout is only
	 * assigned in createContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		OpPathLabels.appendId(7667712L);
		appManager = AppManager.getInstance(this);
		settings = AppPreferenceStore.getInstance(this);
		appManager.addPkgListener(this);
		appManager.addDataListener(this);
		initState();

		super.onCreate(savedInstanceState);

		buildRootLayout();
		initViews();
		updateLoadingView();
	}

	@Override
	public ActionBarLayout createActionBar() {
		titleActionBar = new TitleActionBar(this);
		titleActionBar.setOnNavigationListener(this);
		setMenuListener(this);
		titleActionBar.setItemVisibility(-4, View.GONE);
		titleActionBar.setItemVisibility(-1, View.GONE);
		// sortNames is indexed through getMenuItemTypeId, so the first label follows the saved
		// sort; for example, a saved sort 6 maps to index 2, which is also the label of sub item
		// 13.
		sortNames = getResources().getStringArray(R.array.menu_sort_installed);
		titleActionBar.addActionItem(new MenuItem(1, 1, null, Integer
				.valueOf(R.drawable.ic_ab_pulldown_normal),
				sortNames[getMenuItemTypeId(1)]));
		titleActionBar.addSubItem(1, 11, sortNames[0]);
		titleActionBar.addSubItem(1, 12, sortNames[1]);
		titleActionBar.addSubItem(1, 13, sortNames[2]);
		// The fourth sub item (sort 4) is added only outside miuiMode, which matches initState
		// resetting a saved sort 4 to 0 in miuiMode.
		if (!miuiMode) {
			titleActionBar.addSubItem(1, 10, sortNames[3]);
			titleActionBar.setTitle(loadString(R.string.tab_softuninstall));
		}else {
			titleActionBar.setTitle(loadString(R.string.local_app_manage));
		}
		// The sort item starts disabled; updateEmptyState enables it once there is at least one
		// group to sort.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (titleActionBar != null) {
					titleActionBar.setItemEnabled(1, false);
				}
			}
		});
		return titleActionBar;
	}
	
	/**
	 * Sort 6 is the only sort that waits for a finished size pass: until sizeReady is true the
	 * loading view covers the list, and after that the groups are fetched again for sort 6 and
	 * redrawn.
	 */
	private void updateLoadingView(){
		if(sortType == 6){
			if (!sizeReady) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				appGroups = appManager.getGroupedApps(6);
				refreshAll();
				loadingView.setVisibility(View.GONE);
			}
		}else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initState() {
		// Decided first, because the rest of initState and the later createActionBar and
		// createContentView branch on it.
		miuiMode = checkMiuiMode();
		if(miuiMode){
			MemoryCache.getInstance(this).putInt("MANAGE_LIST_5410", 12);
		}
		runOnUi(new Runnable() {
			@Override
			public void run() {
				getActionBarLayout().setItemEnabled(1, false);
			}
		});
		appGroups = appManager.getAppsForDisplay(true, false);
		sortType = settings.getInstalledSortBy();
		// miui模式下没有排序方式4，改回排序方式0
		if (sortType == 4) {
			if (miuiMode) {
				// The corrected value is saved as well, because getMenuItemTypeId reads the sort
				// from settings, not from sortType, when it labels the menu.
				settings.setInstalledSortBy(0);
				sortType = 0;
				appGroups = appManager.getGroupedApps(sortType);
			}
		}
		updateEmptyState();
	}

	public Map<String, Integer> getMovingPackages() {
		return movingPackages;
	}

	/**
	 * Adds up the item counts over all groups and counts a null item list as 0; groups holding 3
	 * and 5 apps give 8.
	 */
	private int countApps() {
		int appSize = 0;
		if (appGroups != null) {
			for (BaseItemList<InstalledAppInfo> item : appGroups) {
				appSize += item.getItems() == null ? 0 : item.getItems()
						.size();
			}
		}

		return appSize;
	}

	public void initViews() {
		// The count is taken at once on the calling thread and captured, so the header can show it
		// right away, with size -1 meaning still calculating.
		final int count = countApps();
		runOnUi(new Runnable() {
			@Override
			public void run() {
				updateHeader(count, -1);
			}
		});

		// The size pass runs on TaskRunner because getPackageSize blocks on a latch; both results
		// are then handed back to the UI thread through runOnUi.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				final long size = calculateTotalSize();

				runOnUi(new Runnable() {
					@Override
					public void run() {
						// Runs after the pass has set sizeReady to true, so a sort-6 screen can
						// regroup and drop its loading view here.
						updateLoadingView();
						updateHeader(count, size);
					}
				});
			}
		});
	}

	private long calculateTotalSize() {
		sizeReady = false;

		long size = 0;
		if (appGroups != null) {
			// Iterates over a snapshot of the outer list, so changes made to that list during the
			// pass do not upset the loop; the inner lists are read directly.
			List<BaseItemList<InstalledAppInfo>> items = new ArrayList<BaseItemList<InstalledAppInfo>>(
					appGroups);
			for (BaseItemList<InstalledAppInfo> item : items) {
				List<InstalledAppInfo> list = item.getItems();
				if (list != null) {
					for (int i = 0; i < list.size(); ++i) {
						// A size already stored on the app is reused, and any other size is
						// queried, which also stores it; a cached app of 2,000,000 bytes plus a
						// queried one of 5,000,000 gives 7,000,000.
						if (list.get(i).getSize() > 0) {
							size += list.get(i).getSize();
						} else {
							size += getPackageSize(getPackageManager(),
									list.get(i).getPackageName(),list.get(i));
						}
					}
				}
			}
		}

		// Set to true even when some queries failed, since each failed query adds 0.
		sizeReady = true;
		return size;
	}
	/**
	 * 选取可移动应用
	 */
	private List<InstalledAppInfo> filterMovable(List<BaseItemList<InstalledAppInfo>> items) {
		// Flattens every group into one list of the apps whose canMove is true, keeping group
		// order and then item order; null input gives an empty list, and null item lists are
		// skipped.
		List<InstalledAppInfo> list = new ArrayList<InstalledAppInfo>();
		if (items != null) {
			List<BaseItemList<InstalledAppInfo>> appItems = new ArrayList<BaseItemList<InstalledAppInfo>>(items);
			for (BaseItemList<InstalledAppInfo> item : appItems) {
				List<InstalledAppInfo> appList = item.getItems();
				if (appList != null) {
					for (int i = 0; i < appList.size(); ++i) {
						InstalledAppInfo appInfo = appList.get(i);
						if (appInfo.canMove()) {
							list.add(appList.get(i));
						}
					}
				}
			}
		}
		return list;
		
	}
	/**
	 * 创建软件移动列表
	 */
	public List<BaseItemList<InstalledAppInfo>> buildFilteredGroups(List<BaseItemList<InstalledAppInfo>> items){
		// Also stores the result in filteredGroups, which hasPageData, refreshAll and
		// createPageView read.
		filteredGroups = new LocalInstallGroupBuilder(
				7,filterMovable(items), this).buildGroups();
		return filteredGroups;
	}

	/**
	 * Blocks the calling thread until the stats callback counts the latch down, so it must run off
	 * the UI thread; calculateTotalSize calls it from the TaskRunner worker. An interrupt or a
	 * failed query yields 0. On success the size is codeSize + dataSize (for example 4,000,000 +
	 * 1,000,000 = 5,000,000 bytes) and is stored on the app so later passes skip the query.
	 */
	public long getPackageSize(PackageManager pm, String packName,final InstalledAppInfo app) {
		final CountDownLatch latch = new CountDownLatch(1);
		// 把size放到一个数组里面，供回调写入
		final long[] size = new long[1];
		PackageSizeReflector.requestPackageSize(getPackageManager(), app.getPackageName(),
				new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats,
							boolean succeed) throws RemoteException {
						if (app != null && succeed && pStats != null) {
							long totalSize = pStats.codeSize +
									pStats.dataSize;
							app.setSize(totalSize);
							size[0] = totalSize;
						}
						// Counts down on every callback, failed ones included, so await returns
						// and size[0] is left at 0 when the query does not succeed.
						latch.countDown();
					}
				});
		try {
			latch.await();
			return size[0];
		} catch (InterruptedException e) {
			return 0;
		}
	}

	private void buildRootLayout() {
		// The header is pinned to the top, and the list, empty view and loading view each fill the
		// space below it.
		rootLayout.setBackgroundColor(getThemedColor(R.color.bg_page));

		headerLayout = (RelativeLayout) inflateLayout(R.layout.act_header);
		RelativeLayout.LayoutParams headerLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getDimen(R.dimen.local_pg_list_hearder_height));
		headerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerLayoutParam.topMargin = getResources().getDimensionPixelSize(
				R.dimen.header_magin_top);
		rootLayout.addView(headerLayout, headerLayoutParam);

		countText = (TextView) headerLayout
				.findViewById(R.id.local_pg_count_tx);
		sizeText = (TextView) headerLayout.findViewById(R.id.local_pg_size_tx);

		listView = new MarketListView(this);
		// Releases the old adapter's listeners before it is replaced, so the discarded adapter
		// stops getting updates.
		if (listAdapter != null) {
			listAdapter.unregisterListeners();
		}
		listAdapter = new InstalledAppAdapter(this, appGroups,listView);
		listAdapter.setListView(listView);
		listView.setAdapter(listAdapter);
		listAdapter.resume();

		RelativeLayout.LayoutParams ListLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ListLayoutParam.addRule(RelativeLayout.BELOW, headerLayout.getId());
		rootLayout.addView(listView, ListLayoutParam);

		RelativeLayout.LayoutParams emptyLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		emptyLayoutParam.addRule(RelativeLayout.BELOW, headerLayout.getId());
		emptyView = createNoContentView();
		emptyView.setVisibility(View.GONE);
		rootLayout.addView(emptyView, emptyLayoutParam);

		RelativeLayout.LayoutParams loadingLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingLayoutParam.addRule(RelativeLayout.BELOW, headerLayout.getId());
		loadingView = createLoadingView();
		loadingView.setVisibility(View.GONE);
		// Added last, so among the three views below the header the loading view is drawn on top
		// whenever it is visible.
		rootLayout.addView(loadingView, loadingLayoutParam);
		// Has to come after emptyView and listView exist, because the posted runnable toggles both
		// of them.
		updateEmptyState();
	}

	/**
	 * Returns a clickable frame with the spinner centred; because it is clickable it takes the
	 * touches, so the list under it cannot be tapped while it is loading.
	 */
	protected View createLoadingView() {
		ImageFrame loadingView = new ImageFrame(this, 0);
		loadingView.showLoading();
		loadingView.setBackgroundResource(R.color.detail_screen_background);

		FrameLayout containerView = new FrameLayout(this);
		containerView.setBackgroundResource(R.color.detail_screen_background);
		MarketImageView iconView = new MarketImageView(this);
		iconView.setImageDrawable(loadDrawable(R.drawable.new_spinner));
		FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		iconLayoutParams.gravity = Gravity.CENTER;
		containerView.addView(iconView, iconLayoutParams);
		containerView.setClickable(true);
		return containerView;
	}

	public View createNoContentView() {
		View landNoContentView = inflateLayout(R.layout.landscape_btn_no_content_layout);
		View noContentView = inflateLayout(R.layout.no_content_layout);

		ImageView landIcon = (ImageView) landNoContentView
				.findViewById(R.id.img_icon);
		ImageView icon = (ImageView) noContentView
				.findViewById(R.id.img_icon);

		// Both layouts get the same drawable and size, and orientation decides which one is
		// returned.
		Drawable noContentDrawable = NoContentImageCache.getInstance(this).getNoContentImgDrawable(1, true);
		if (noContentDrawable != null) {
			if (noContentDrawable instanceof BitmapDrawable) {
				float density = getResources().getDisplayMetrics().density;
				ViewGroup.LayoutParams landParams = landIcon.getLayoutParams();
				ViewGroup.LayoutParams params = icon.getLayoutParams();
				Bitmap bitmap = ((BitmapDrawable) noContentDrawable)
						.getBitmap();
				if (bitmap != null) {
					// Scales the bitmap's pixel size by density / 1.5; at density 2.0 a 120 by 90
					// bitmap becomes 160 by 120.
					int h = (int) (bitmap.getHeight() * density / 1.5F);
					int w = (int) (bitmap.getWidth() * density / 1.5F);
					landParams.height = h;
					params.height = h;
					landParams.width = w;
					params.width = w;

					landIcon.setLayoutParams(landParams);
					icon.setLayoutParams(params);
				}
			}
			landIcon.setImageDrawable(noContentDrawable);
			icon.setImageDrawable(noContentDrawable);
		}

		// The landscape layout reuses its refresh button, restyled and relabelled to go home.
		if (isLandscape()) {
			TextView txtView = (TextView) landNoContentView
					.findViewById(R.id.txt_no_content);

			TextView btnView = (TextView) landNoContentView
					.findViewById(R.id.btn_no_content_refresh);
			btnView.setTextColor(getColorById(R.color.bt_text));
			btnView.setTextSize(18);
			btnView.setText(R.string.no_content_goto_home);
			btnView.setBackgroundDrawable(loadDrawable(R.drawable.btn_blue));
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoHome(AppInstalledActivity.this);
				}
			});
			return landNoContentView;
		} else {
			TextView txtView = (TextView) noContentView
					.findViewById(R.id.txt_no_content);
			txtView.setText(R.string.local_nocontent_text);

			TextView btnView = (TextView) noContentView
					.findViewById(R.id.btn_no_content_goto_home);
			btnView.setBackgroundDrawable(loadDrawable(R.drawable.btn_blue));

			btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoHome(AppInstalledActivity.this);
				}
			});
			return noContentView;
		}
	}

	private void updateHeader(int count, long size) {

		String sizeString = null;
		// -1 is the value initViews passes while the size is still unknown; any other value is
		// formatted as bytes.
		if (size == -1) {
			sizeString = getString(R.string.calculating_size);
		} else {
			sizeString = FormatUtils.formatSizeBytes(size);
		}
		countText.setText(getString(R.string.local_install_count_txt) + count);
		sizeText.setText(getString(R.string.local_pg_size_txt) + sizeString);
	}

	private void updateEmptyState() {
		// Posted to the UI thread so callers need not be on it; the list is shown and sort item 1
		// enabled only when appGroups is non-null and has at least one group.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (appGroups != null && appGroups.size() > 0) {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (getActionBarLayout() != null) {
						titleActionBar
								.getItemView(1)
								.setTagTextColor(
										getColorById(R.color.txt_action_bar));
						titleActionBar
								.getItemView(1)
								.setTagTextBackgroundResource(
										R.drawable.ic_ab_pulldown_normal);
						getActionBarLayout().setItemEnabled(1, true);
					}
				} else {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					if (getActionBarLayout() != null) {
						getActionBarLayout().getItemView(1)
								.setTagTextColor(
										getColorById(R.color.txt_action_bar_unenable));
						getActionBarLayout().getItemView(1)
								.setTagTextBackgroundResource(
										R.drawable.ic_ab_pulldown_normal);
						getActionBarLayout().setItemEnabled(1, false);
					}
				}
			}
		});
	}


	@Override
	protected boolean exitOnBack() {
		return super.exitOnBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public int getMenuItemTypeId(int menuId) {
		// Maps a saved sort to its index in sortNames: 6 gives 2, 4 gives 3, and 0 or 1 are used
		// as they are; any other menu id gives -1.
		if (menuId == 1) {
			int uiSort = settings.getInstalledSortBy();
			switch (uiSort) {
			case 6:
				return 2;
			case 4:
				return 3;
			default:
				return uiSort;
			}
		}
		return -1;
	}

	void refreshAll() {
		// Hands the current groups to the installed-list adapter, then updates the sort label and
		// the empty state on the UI thread.
		if (listAdapter != null)
			listAdapter.setSections(appGroups);
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (getActionBarLayout() != null) {
					getActionBarLayout().getItemView(1)
							.setTagText(sortNames[getMenuItemTypeId(1)]);
					updateEmptyState();
				}
			}
		});
		// moveAdapter exists only after page 1 has been created, so filtered groups are rebuilt
		// only then.
		if(moveAdapter != null){
			buildFilteredGroups(appGroups);
			moveAdapter.setSections(filteredGroups);
		}
		refreshPages();
	}

	/**
	 * Pages not yet started are reset and refreshed; started pages refresh only when getState
	 * returns 0; every refresh is posted to the UI thread.
	 */
	public void refreshPages() {
		if (pager != null) {
			for (int i = 0; i < pager.getPageCount(); ++i) {
				final StatefulContentView v = (StatefulContentView) pager
						.getPageAdapter().getItem(i);
				if (v != null) {
					if (!v.isStarted()) {
						runOnUi(new Runnable() {
							@Override
							public void run() {
								v.reset();
								v.refresh();
							}
						});					
					} else if (v.getState() == 0) {
						runOnUi(new Runnable() {
							@Override
							public void run() {
								v.refresh();
							}
						});
					}
				}
			}
		}
	}

	public void onPackageChanged(String pkgName) {
		// onPackageAdded passes null, so only a removal evicts the package's cached drawable.
		if (pkgName != null) {
			DrawableCache.removeDrawable(pkgName);
		}
		appGroups = appManager.getAppsForDisplay(true, false);
		refreshAll();
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 5 adds the returned AppInfo to favourites only when the result is OK and
		// hasNoLandToken is false.
		case 5:
			if (resultCode == RESULT_OK && !AppPreferenceStore.
					getInstance(getApplicationContext()).hasNoLandToken()) {
				Parcelable parcelable = data.getParcelableExtra("PAGE_DATA");
				if (parcelable != null
						&& parcelable instanceof AppInfo) {
					listAdapter.addToFavorites((AppInfo) parcelable);
				}
			}
			break;
		}
	}

	/**
	 * In miuiMode the content is the tab pager, and rootLayout becomes its first page through
	 * createPageView.
	 */
	@Override
	public View createContentView() {
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(getColorById(R.color.bg_page));
		
		if (miuiMode) {
			pager = new TabPagerAdapter(this, false);
			return pager;
		}
		return rootLayout;
	}
	
	/**
	 * Returns true only when storage is not emulated, an SD card is reported, and the
	 * ro.miui.ui.version.code property is empty.
	 */
	private boolean checkMiuiMode(){
		String mUICode = DeviceUtils.getSystemProperty("ro.miui.ui.version.code");
		if (isEmulatedStorage()) {
			return false;
		} else if (DeviceUtils.hasSdCard()
				&& TextUtils.isEmpty(DeviceUtils
						.getSystemProperty("ro.miui.ui.version.code"))) {
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	boolean isEmulatedStorage() {
		// API 11 (Honeycomb) and up ask Environment, API 7 and below count as emulated, and APIs 8
		// to 10 count as not emulated.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return Environment.isExternalStorageEmulated() ? true : false;
		} else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			return true;
		}
		return false;
	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	protected void onResume() {
		// Both adapters are resumed and registered again, while onPause pauses only listAdapter.
		super.onResume();
		if (listAdapter != null){
			listAdapter.resume();
			registerAdapter(listAdapter);
		}
		if (moveAdapter != null){
			moveAdapter.resume();
			registerAdapter(moveAdapter);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (listAdapter != null){
			listAdapter.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from AppManager and from both adapters, so no package events reach the
		// finished activity.
		appManager.removePkgListener(this);
		appManager.removeDataListener(this);
		if (listAdapter != null){
			listAdapter.unregisterListeners();
		}
		if (moveAdapter != null){
			moveAdapter.unregisterListeners();
		}
		// Uses the same id that onCreate appended.
		OpPathLabels.removeBackward(7667712L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
	}

	/**
	 * Two pages: page 0 is the installed list in rootLayout and page 1 is the list of movable
	 * apps.
	 */
	class TabPagerAdapter extends BaseChannelView {
		public TabPagerAdapter(MarketBaseActivity base, boolean disableSwipe) {
			super(base, disableSwipe);
		}

		/**
		 * All three ids are 0 for this pager.
		 */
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
			switch (position) {
			case 0:
				if (listView != null)
					listView.setSelection(0);
				break;
			case 1:
				if (moveListView != null)
					moveListView.setSelection(0);
				break;
			}
		}

		@Override
		public int getPageCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return loadString(tabTitles[position]);
		}

		/**
		 * Page 0 reads appGroups and page 1 reads filteredGroups; any other position counts as
		 * having data.
		 */
		@Override
		public boolean hasPageData(int position) {
			switch (position) {
			case 0:
				return appGroups != null && appGroups.size() > 0;
			case 1:
				return filteredGroups != null && filteredGroups.size() > 0;
			}
			return true;
		}

		@Override
		public boolean loadPage(int position, View v) {
			switch (position) {
			case 1:
				buildFilteredGroups(appGroups);
				break;

			}
			return true;
		}

		@Override
		public View createPageView(int position) {
			switch (position) {
			case 0:
				return rootLayout;
			case 1:
				moveListView = new MarketListView(this.getActivity());
				if (moveAdapter != null) {
					moveAdapter.unregisterListeners();
				}
				moveAdapter = new SoftMoveAdapter(AppInstalledActivity.this, filteredGroups,moveListView);
				moveAdapter.setListView(moveListView);
				moveListView.setAdapter(moveAdapter);
				moveAdapter.resume();
				return moveListView;
			}
			return null;
		}

		@Override
		public View createNoContentView(int position) {
			RelativeLayout landscape = (RelativeLayout) super
					.createNoContentView(position);
			RelativeLayout innercontainer = (RelativeLayout) landscape
					.findViewById(R.id.landscape);
			RelativeLayout inner1 = (RelativeLayout) landscape
					.findViewById(R.id.innercontainer);
			
			TextView	txtView = (TextView) innercontainer
					.findViewById(R.id.txt_no_content);
			txtView.setText(R.string.page_no_content);

			TextView	btnView = (TextView) innercontainer
					.findViewById(R.id.btn_no_content_refresh);
			btnView.setTextColor(getColorById(R.color.bt_text));
			btnView.setText(R.string.no_content_goto_home);
			btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoHome(AppInstalledActivity.this);

				}
			});

			txtView = (TextView) inner1.findViewById(R.id.txt_no_content);
			txtView.setText(R.string.page_no_content);
			btnView = (TextView) inner1
					.findViewById(R.id.btn_no_content_refresh);
			btnView.setText(R.string.no_content_goto_home);
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoHome(AppInstalledActivity.this);
				}
			});
			return landscape;
		}

		@Override
		public void onPageClosed(int position) {

		}

		@Override
		public void onPageDocked(int position, boolean docked) {
			super.onPageDocked(position, docked);
			switch (position) {
			case 0:
				titleActionBar.setItemVisibility(1, View.VISIBLE);
				break;
			case 1:
				titleActionBar.setItemVisibility(1, View.GONE);
				break;
			}
		}

	}

	@Override
	public void onMenuItemSelected(MenuItem item) {
		// Sub items 11, 12, 13 and 10 select sorts 0, 1, 6 and 4; picking the sort already saved
		// returns without refreshing.
		switch (item.getSortOrder()) {
		case 11:
			if (settings.getInstalledSortBy() != 0) {
				sortType = 0;
				settings.setInstalledSortBy(0);
				appGroups = appManager.getGroupedApps(0);
			} else {
				return;
			}
			break;
		case 12:
			if (settings.getInstalledSortBy() != 1) {
				sortType = 1;
				settings.setInstalledSortBy(1);
				appGroups = appManager.getGroupedApps(1);
			} else {
				return;
			}
			break;
		case 13:
			if (settings.getInstalledSortBy() != 6) {
				sortType = 6;
				settings.setInstalledSortBy(6);
				appGroups = appManager.getGroupedApps(6);
			} else {
				return;
			}
			break;
		case 10:
			if (settings.getInstalledSortBy() != 4) {
				
				sortType = 4;
				settings.setInstalledSortBy(4);
				appGroups = appManager.getGroupedApps(4);
			}else{
				return;
			}
			break;
		}
		// The loading view is set for the new sort first, then the adapters and label, then a new
		// count and size pass, then the list is scrolled to the top.
		updateLoadingView();
		refreshAll();
		initViews();
		listView.setSelection(0);
	}

	@Override
	public void onPackageAdded(PackageInfo pkg, boolean replacing) {
		onPackageChanged(null);
	}

	@Override
	public void onPackageRemoved(String pkgName, boolean replacing) {
		onPackageChanged(pkgName);
	}

	@Override
	public void onPackagesAdded(final String[] pkgs) {
		// Looks up only the first package of the batch, so pkgs must not be empty; a matching
		// entry is removed after its result is recorded.
		if(movingPackages != null && movingPackages.get(pkgs[0])!=null ){
			if (movingPackages.get(pkgs[0]) == moveToPhoneCode) {
				MemoryCache.getInstance(this).putInt("MANAGE_LIST_5410", 16);
				Logger.log("==== 移动至手机成功");
			}else if (movingPackages.get(pkgs[0]) == moveToSdCode) {
				MemoryCache.getInstance(this).putInt("MANAGE_LIST_5410", 14);
				Logger.log("==== 移动至SD卡成功");
			}
			//缓存清除
			movingPackages.remove(pkgs[0]);
		}
			
		// Groups come back from checkAndRefresh with the added packages, then go through the same
		// refresh as any other event.
		appGroups = appManager.checkAndRefresh(pkgs);
		refreshAll();
		initViews();
	}

	@Override
	public void onPackagesRemoved(String[] pkgs) {
		// Groups come back from filterInstalled with the removed packages dropped, then go through
		// the same refresh.
		appGroups = appManager.filterInstalled(pkgs);
		refreshAll();
		initViews();
	}

}
