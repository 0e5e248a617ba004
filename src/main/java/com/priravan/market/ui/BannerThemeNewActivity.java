/*
 * Shows a tabbed custom app list for one channel. onCreate reads the channel id, the preferred tab
 * id and an optional title, then appends this page's stats node, which onDestroy removes. loadData
 * requests the first 20 apps for the preferred tab, which also fills tabList. It stores those apps
 * in appListMap under the index of the matching tab. createChannelTabView hands the tab list, the
 * per-tab map and the request to a ChannelTabView, which is forwarded resume, pause and destroy
 * events.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.priravan.market.model.NewBannerThemeInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.ChannelTabView;
import unnamed.CustomAppBannerListRequest;
import unnamed.DynamicTabInfo;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

/**
 * 自定义列表类型的活动页
 */
public class BannerThemeNewActivity extends ActionBarActivity implements
		TitleActionBar.OnNavigationListener {
	private StatefulContentView stateView;
	private ChannelTabView channelTabView;

	/**
	 * Kept after the first load so the tab view can reuse it through getJsonProtocol.
	 */
	private CustomAppBannerListRequest jsonProtocol;

	// 标签数组
	private List<DynamicTabInfo> tabList = new ArrayList<DynamicTabInfo>();
	// 标签对应的应用列表
	private SparseArray<List<NewBannerThemeInfo>> appListMap = new SparseArray<List<NewBannerThemeInfo>>(
			20);
	/**
	 * -1 when the CHANNEL_ID extra is absent.
	 */
	private int channelId;
	/**
	 * Kept unless the TITLE extra is present and not empty.
	 */
	private String title = "自定义列表";
	/**
	 * Index into tabList, not a tab id; it is also the key under which the first page's apps are
	 * stored.
	 */
	private int currentTab = 0;
	/** 预加载时优先显示此 id 对应的标签 */
	private int tabId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if (intent != null) {
			channelId = intent.getIntExtra("CHANNEL_ID", -1);
			tabId = intent.getIntExtra("TAB_ID", -1);
			String strTitle = intent.getStringExtra("TITLE");
			if (!StringUtils2.isEmpty(strTitle)) {
				title = strTitle;
			}
		}
		OpPathLabels
				.appendId(57016320L);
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
		OpPathLabels
				.removeBackward(
						57016320L,
						true);
		// 页面节点向上层页面移动一级
		OpPathLabels.removeToLastUiNode();
		// 开始返回跳转
		OpPathLabels.beginBackward();
		super.onDestroy();
		// Runs after the base teardown; the view is null if content was never built.
		if (channelTabView != null) {
			channelTabView.onHostDestroy();
		}
		
	}

	@Override
	public View createContentView() {
		// The first call builds the view; later calls reset it to unloaded so startLoad fetches
		// again.
		if (stateView == null) {
			stateView = new StatefulContentView(this) {
				@Override
				public boolean bindContent(View parent) {
					return BannerThemeNewActivity.this.loadData(parent);
				}

				@Override
				public View createContentView() {
					return createChannelTabView();
				}

				@Override
				public boolean isContentView() {
					return tabList != null && tabList.size() > 0;
				}
			};
		} else {
			stateView.resetToUnloaded();
		}
		stateView.startLoad();
		return stateView;
	}

	protected boolean loadData(View parent) {
		// Only the map is cleared; the first page's apps go into a fresh list.
		appListMap.clear();
		List<NewBannerThemeInfo> appList = new ArrayList<NewBannerThemeInfo>();
		// 加载第一页数据
		jsonProtocol = new CustomAppBannerListRequest(this);
		jsonProtocol.setPath(OpPathLabels.getPath());
		jsonProtocol.setInput(0, 20, channelId, tabId, 1);
		jsonProtocol.setOutput(appList, tabList);
		int code = jsonProtocol.send();
		if (code == 200) {
			// Finds the index of the tab whose id equals tabId. For tabs with ids 3, 7 and 9 and
			// tabId 7, currentTab becomes 1 and the apps are stored under key 1. With no match,
			// currentTab keeps its earlier value, 0 at first.
			for (int i = 0; i < tabList.size(); i++) {
				if (tabId == tabList.get(i).getTabId()) {
					currentTab = i;
					break;
				}
			}
			appListMap.put(currentTab, appList);
			return true;
		} else {
			// A non-200 code still counts as success when BaseRequest does not treat it as an
			// error, but then no apps are stored.
			return !BaseRequest.isErrorCode(code);
		}
	}

	protected View createChannelTabView() {
		// The third argument is true when there is at most one tab.
		channelTabView = new ChannelTabView(this, false, tabList == null || tabList.size() <= 1) {

			@Override
			public int getmChannelId() {
				return channelId;
			}

			@Override
			public List<DynamicTabInfo> getTabList() {
				return tabList;
			}

			@Override
			public SparseArray<List<NewBannerThemeInfo>> getAppList() {
				return appListMap;
			}

			@Override
			public BaseRequest getJsonProtocol() {
				return jsonProtocol;
			}
		};
		// Opens the tab found in loadData, whose apps are already in the map.
		channelTabView.setCurrentTab(currentTab);
		return channelTabView;
	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (channelTabView != null) {
			channelTabView.onScreenResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (channelTabView != null) {
			channelTabView.onScreenPause();
		}
	}

}
