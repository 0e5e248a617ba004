/*
 * Lists the apps of an author, or a single app for a package name, both taken from the intent. In
 * the stateful view, bindContent runs a fuzzy search when an author is given and otherwise fetches
 * the package details, appending any result to appList. createContentView then shows appList
 * through an ExternalAppAdapter, which loads later pages with the same author query. The adapter's
 * listeners are registered only while the activity is resumed, which the resumed flag tracks. An
 * OpPathLabels id is appended in onCreate, its path is reused for the requests, and the id is
 * removed in onDestroy.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.FeatureListAdapter;
import unnamed.LaunchItemInfo;
import unnamed.OpPathLabels;
import unnamed.PackageDetailRequest;
import unnamed.SearchFuzzyQueryRequest;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class ExternalActivity extends ActionBarActivity implements TitleActionBar.OnNavigationListener {

	/**
	 * Filled by bindContent and shown by the adapter; the initial capacity of 20 matches the size
	 * of the first page.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>(20);

	private String author;
	private String packageName;
	private String authorApp;
	private ExternalAppAdapter adapter;
	private boolean searching = false;
	private boolean requesting = false;
	private boolean resumed = false;
	private ListView listView;
	private String cachePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		author = getIntent().getStringExtra("EXTRA_AUTHOR");
		packageName = getIntent().getStringExtra("EXTRA_PACKAGE_NAME");
		authorApp = getIntent().getStringExtra("EXTRA_AUTHOR_APP");

		OpPathLabels.appendId(18874368L);
		// The path is captured right after the id is appended and reused by both requests in
		// bindContent.
		cachePath = OpPathLabels.getPath();
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar actionBar = new TitleActionBar(this);
		// A package name with no author puts the package in the title; otherwise the author is
		// formatted into the title string.
		if(!StringUtils2.isEmpty(packageName) && StringUtils2.isEmpty(author)){
			actionBar.setTitle("pname:"+packageName);
		} else {
			actionBar.setTitle(getString(R.string.author_apps_list, author));
		}
		actionBar.setOnNavigationListener(this);
		return actionBar;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// adapter can still be null here if the list has not been built; createContentView
		// registers it later when resumed is true.
		if (adapter != null) {
			adapter.registerListeners();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (adapter != null) {
			adapter.unregisterListeners();
		}
	}

	@Override
	public View createContentView() {
		// 内容列表
		StatefulContentView listBriefFrame = new StatefulContentView(this) {

			@Override
			public boolean bindContent(View container) {
				ArrayList<AppInfo> outputList = new ArrayList<AppInfo>(20);
				// An author takes priority over packageName; with neither, nothing is fetched and
				// appList stays empty.
				if(!StringUtils2.isEmpty(author)){
					ExternalResultCallback listener = new ExternalResultCallback();
					SearchFuzzyQueryRequest request = new SearchFuzzyQueryRequest(ExternalActivity.this);
					request.setPath(cachePath);
					request.setListener(listener);
					int result = request.setInput(0, 20, author, "3", 5, authorApp)
							.setOutput(outputList).send();// 期望获取20个Item
					if (200 == result) {
						appList.addAll(outputList);
					} else if (BaseRequest.isErrorCode(result)) {
						// A 404 counts as a finished load with no results, so the view still
						// proceeds; any other error code fails the load.
						if (404 != result) {
							return false;
						}
					}
				} else if(!StringUtils2.isEmpty(packageName)){
					AppInfo appInfo = new AppInfo();
					appInfo.setPackageName(packageName);
					PackageDetailRequest request = new PackageDetailRequest(ExternalActivity.this);
					request.setPath(cachePath);
					// The detail request fills appInfo in place, and it is added to appList only
					// on a 200.
					int result = request.setInput(
							packageName, 1, -1, 0, 0).setOutput(
									appInfo, new AppDetailExtraInfo()).send();
					if (200 == result) {
						appList.add(appInfo);
					} else if (BaseRequest.isErrorCode(result)) {
						if (404 != result) {
							return false;
						}
					}
				}

				return true;
			}

			@Override
			public View createContentView() {
				// 创建好整个View
				RelativeLayout relativeLayout = new RelativeLayout(ExternalActivity.this);
				relativeLayout.setBackgroundDrawable(ExternalActivity.this.getColorDrawable(R.color.bg_page));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				relativeLayout.setLayoutParams(params);

				// The list view is built only when a query key exists and results came back;
				// otherwise an empty layout with the page background is returned.
				if ((!StringUtils2.isEmpty(author) || !StringUtils2.isEmpty(packageName))
						&& appList != null && appList.size() > 0) {
					listView = new MarketListView(ExternalActivity.this);
					adapter = new ExternalAppAdapter(ExternalActivity.this, appList, listView);
					if (resumed) {
						adapter.registerListeners();
					}
					listView.setAdapter(adapter);
					relativeLayout.addView(listView, params);
				}

				return relativeLayout;
			}

			@Override
			public boolean isContentView() {
				// When no search or request is pending and nothing was found, a no-result toast is
				// shown and the content view is not used.
				if (!searching && !requesting && appList.size() == 0) {
					ExternalActivity.this.showToast(R.string.search_not_result, Toast.LENGTH_SHORT);
					return false;
				} else {
					return super.isContentView();
				}
			}
		};

		listBriefFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listBriefFrame.startLoad();
		return listBriefFrame;

	}

	@Override
	protected void onUiMessage(Message msg) {
		super.onUiMessage(msg);
	}

	public class ExternalAppAdapter extends FeatureListAdapter {

		public ExternalAppAdapter(MarketBaseActivity activity, List<AppInfo> appList, ListView listView) {
			super(activity, appList, listView);
		}

		@Override
		protected CharSequence getItemCenterInfo(int pos, AppInfo item) {
			return AppManager.getUpdateSummaryDetail(getActivity(), item.getUpdateTime(), item.getVersionName(),
					item.getSize(), item.getLanguage());
		}

		@Override
		protected CharSequence getItemDescription(int posOfAll, AppInfo item) {
			// Example: a download count of 1500 gives "1500" followed by the downloadnums string.
			return item.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
		}

		@Override
		protected BaseRequest loadData(List<AppInfo> outputList,
				List<LaunchItemInfo> launchInputList, int start, int pageSize) {
			// Later pages always use the author query, with start and pageSize supplied by the
			// adapter.
			return new SearchFuzzyQueryRequest(ExternalActivity.this)
					.setInput(start, pageSize, author, "3", 5, authorApp)
					.setOutput(outputList);
		}

		@Override
		protected int getClickSourceId() {
			return 18874369;
		}

		@Override
		protected int getExtraViewType(int type) {
			// Types 0, 5 and 8 each map to their own id; any other type returns 0.
			int result = 0;
			switch (type) {
			case 0:
				result = 18874370;
				break;
			case 5:
				result = 18874371;
				break;
			case 8:
				result = 18874372;
				break;
			}
			return result;
		}
	}

	class ExternalResultCallback implements BaseRequest.Listener {

		@Override
		public void onStart() {

		}

		@Override
		public void onResult(int statusCode, Object... args) {
			// Replaces the adapter's items with the pushed list; the call is dropped while the
			// adapter does not exist yet.
			if (args != null && args.length >= 1 && adapter != null) {
				adapter.setItems((List<? extends AppInfo>) args[0]);
			}
		}

	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	protected void onDestroy() {

		// Removes the id appended in onCreate before the base teardown runs.
		OpPathLabels.removeBackward(18874368L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		super.onDestroy();
	}
}
