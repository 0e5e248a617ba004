/*
 * Shows a paged list of apps for one banner, described by intent extras. onCreate reads the banner
 * id, source type, title, server id and keyFrom, sets the stats path node and stores the resulting
 * path. The stateful content view calls loadData, which requests the first 20 items into appList
 * and appTypeList. createListView then wraps those same lists in an AppListAdapter, which builds
 * requests for later pages through its own loadData override. keyFrom picks between two parallel
 * sets of stats ids everywhere, both in the path nodes and in the adapter's item stats.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppListRequest;
import unnamed.BaseRequest;
import unnamed.FeatureListAdapter;
import unnamed.LaunchItemInfo;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

/**
 * banner主题
 */
public class BannerThemeActivity extends ActionBarActivity implements
		TitleActionBar.OnNavigationListener {
	private StatefulContentView stateView;
	private MarketListView listView;
	private AppListRequest protocol;

	/**
	 * Filled by the first-page request and shared with the adapter, which reads and extends the
	 * same list object.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>(20);
	private List<LaunchItemInfo> appTypeList = new ArrayList<LaunchItemInfo>();
	private AppListAdapter adapter;
	private String bannerId;
	/**
	 * Stays -1 when the intent is missing or has no SRC extra.
	 */
	private int srcType = -1;
	private String title;
	private String serverId;
	/** 来源标识，1 与其他值使用不同的统计路径 */
	private int keyFrom;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置当前页面节点
		OpPathLabels.alterNode(25165824L);
		Intent intent = this.getIntent();
		if (intent != null) {
			bannerId = intent.getStringExtra("BANNER_ID");
			srcType = intent.getIntExtra("SRC", -1);
			title = intent.getStringExtra("TITLE");
			serverId = intent.getStringExtra("SERVER_ID");
			// A missing KEY_FROM gives 1, so such launches use the first id set everywhere below.
			keyFrom = intent.getIntExtra("KEY_FROM", 1);
		}
		
		OpPathLabels.alterNode(keyFrom == 1 ? 25165824L
				: 28311552L);
		
		// Captured right after the node change so that the first-page request carries this page's
		// node.
		path = OpPathLabels.getPath();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar titleActionBar = new TitleActionBar(this);
		titleActionBar.setOnNavigationListener(this);
		titleActionBar.setTitle(title);
		titleActionBar.setItemVisibility(-4, View.VISIBLE);
		titleActionBar.setItemVisibility(-1, View.VISIBLE);
		return titleActionBar;
	}

	@Override
	protected void onDestroy() {
		// 移除当前页面的统计点
		OpPathLabels.removeBackward(
				(keyFrom == 1 ? 25165824L
				: 28311552L), true);
		// 页面节点向上层页面移动一级
		OpPathLabels.removeToLastUiNode();
		// 开始返回跳转
		OpPathLabels.beginBackward();
		super.onDestroy();
	}

	@Override
	public View createContentView() {
		// The first call builds the view; later calls reuse it and reset it to unloaded so that
		// startLoad fetches again.
		if (stateView == null) {
			stateView = new StatefulContentView(this) {
				@Override
				public boolean bindContent(View parent) {
					return BannerThemeActivity.this.loadData(parent);
				}

				@Override
				public View createContentView() {
					return createListView();
				}

				@Override
				public boolean isContentView() {
					// Content is shown only when the first page returned at least one app.
					return appList != null && appList.size() > 0;
				}
			};
		} else {
			stateView.resetToUnloaded();
		}
		stateView.startLoad();
		return stateView;
	}

	/**
	 * Clears both lists so a reload does not append to old rows. The request is kept in protocol
	 * because the adapter constructor and DataCallback hand it on. Returns true for 200 and for
	 * any code BaseRequest does not count as an error.
	 */
	protected boolean loadData(View parent) {
		appList.clear();
		appTypeList.clear();
		// 加载第一页数据
		DataCallback requestCallback = new DataCallback();
		protocol = new AppListRequest(this);
		protocol.setCallback(requestCallback);
		protocol.setPath(path);
		protocol.setInput(0, 20, bannerId, srcType, serverId);
		protocol.setOutput(appList, appTypeList);
		int code = protocol.send();
		return code == 200
				|| !BaseRequest.isErrorCode(code);
	}

	protected View createListView() {
		FrameLayout container = new FrameLayout(this);
		this.listView = new MarketListView(this);
		// The adapter shares appList and appTypeList, and its path is read from OpPathLabels at
		// this moment rather than from the stored path field.
		adapter = new AppListAdapter(this, appList, appTypeList, listView, OpPathLabels.getPath());
		adapter.setLoadMoreEnabled(true);
		listView.setAdapter(adapter);
		// Registered here on creation; onResume and onPause register and unregister again around
		// each visible period.
		adapter.registerListeners();
		listView.setFadingEdgeLength(0);
		container.setBackgroundDrawable(getColorDrawable(R.color.bg_page));
		container.addView(this.listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return container;
	}

	@Override
	public void onNavigate() {
		exitOnBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the list has been built, so resume before first load does
		// nothing.
		if (adapter != null) {
			adapter.registerListeners();
			notifyAdapter(adapter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.unregisterListeners();
		}
	}
	
	class DataCallback implements BaseRequest.Listener {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(int totalCount, Object... out) {
			// With two outputs, both lists and the request's count go to the adapter; with one,
			// only the app list does. Null output, or no adapter yet, is ignored.
			if (!(out == null || adapter == null)) {
				if (out.length >= 2) {
					adapter.setItemsWithCount((List<AppInfo>) out[0],
							(List<LaunchItemInfo>) out[1], protocol);
				} else if (out.length >= 1) {
					adapter.setItems((List<AppInfo>) out[0]);
				}
			}
		}

	}

	class AppListAdapter extends FeatureListAdapter {
		
		private String requestKey;
		/**
		 * Set only by onRefreshClick and cleared by the next loadData, so at most one request gets
		 * the extended path.
		 */
		private boolean firstPage = false;
		
		public AppListAdapter(MarketBaseActivity creator,
				List<? extends AppInfo> appList,
				List<LaunchItemInfo> appTypeList, ListView listView, String requestKey) {
			// Passes whatever request the activity holds in protocol at construction time.
			super(creator, appList, appTypeList, listView, null, BannerThemeActivity.this.protocol);
			this.requestKey = requestKey;
		}

		@Override
		protected CharSequence getItemCenterInfo(int position, AppInfo item) {
			return AppManager.getUpdateText(getActivity(),
					item.getUpdateType(), item.getVersionName(), item.getOldVersionName(),
					item.getUpdateSize());
		}
		
		@Override
		protected CharSequence getItemDescription(int position, AppInfo item) {
			return item.getDownloadCount() + getActivity().loadString(R.string.downloadnums);
		}

		@Override
		protected BaseRequest loadData(List<AppInfo> appList,
				List<LaunchItemInfo> appTypeRecord, int startPage, int pageSize) {
			// Builds the page request but does not send it; the caller gets it back unsent.
			AppListRequest request = new AppListRequest(getActivity());
			request.setInput(startPage, pageSize, bannerId, srcType, serverId);
			request.setOutput(appList, appTypeRecord);
			// After a refresh, one extra id picked by keyFrom is appended to the path: for
			// requestKey "a,b" and keyFrom 1 the path becomes "a,b,25165829".
			if (firstPage) {
				request.setPath(requestKey + "," + (keyFrom == 1 ? 25165829 : 28311557));
				firstPage = false;
			} else {
				request.setPath(requestKey);
			}
			return request;
		}
		
		@Override
		protected void onRefreshClick() {
			// Set before the base refresh so that the next loadData call sees it.
			firstPage = true;
			super.onRefreshClick();
		}
		
		// 记录点击日志
		@Override
		public int getItemStats(int pos, int action) {
			// Actions 0 to 4 map to fixed ids from the keyFrom set; any other action uses the base
			// rule.
			switch (action) {
			case 0:
				return (keyFrom == 1 ? 25165830
						: 28311558);
			case 1:
				return (keyFrom == 1 ? 25165831
						: 28311559);
			case 2:
				return (keyFrom == 1 ? 25165832
						: 28311560);
			case 3:
				return (keyFrom == 1 ? 25165833
						: 28311561);
			case 4:
				return (keyFrom == 1 ? 25165834
						: 28311562);
			default:
				return super.getItemStats(pos, action);
			}
		}

		@Override
		protected int getClickSourceId() {
			// op路径基准值
			return keyFrom == 1 ? 25165825
					: 28311553;
		}

		@Override
		protected int getExtraViewType(int position) {
			// Only positions 0, 5 and 8 get a non-zero value; every other position returns 0.
			switch (position) {
			case 0:
				return (keyFrom == 1 ? 25165826
						: 28311554);
			case 5:
				return (keyFrom == 1 ? 25165827
						: 28311555);
			case 8:
				return (keyFrom == 1 ? 25165828
						: 28311556);
			default:
				return 0;
			}
		}
	}
}
