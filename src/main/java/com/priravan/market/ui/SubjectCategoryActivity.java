/*
 * Lists the subjects of one category, with catId taken from the intent and set to "1" when it is
 * empty. Category "1" loads subjects together with banner items and header tags and shows them in
 * a list with an AppGridSection header inside a PopBannerView; any other category loads a plain
 * subject list. StatefulContentView drives loading: bindContent calls loadSubjects,
 * createContentView calls createListView, and content counts as present only once subjectList is
 * non-empty. A request listener pushes results into the adapter, and onActivityResult copies
 * praise, read and comment changes from a launched screen back into the matching item.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppGridSection;
import unnamed.AppListInfo;
import unnamed.BaseRequest;
import unnamed.LaunchItemInfo;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PopBannerView;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.SubjectAdapter;
import unnamed.SubjectListRequest;
import unnamed.TitleActionBar;

public class SubjectCategoryActivity extends ActionBarActivity implements
		TitleActionBar.OnNavigationListener {

	private TitleActionBar actionBar;

	private StatefulContentView stateView;
	private String catId;
	// 主题分类列表
	private MarketListView categoryListView;
	private List<LaunchItemInfo> items = new ArrayList<LaunchItemInfo>(20);
	private AppListInfo headerInfo = null;
	private List<SubjectInfoNew> subjectList = new ArrayList<SubjectInfoNew>(20);
	private SubjectAdapter adapter;
	private String pagePath;
	private AppGridSection headerController = null;
	private MarketListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The id is appended before the path is read, so pagePath includes this page; onDestroy
		// removes the same id.
		OpPathLabels.appendId(29360128L);
		pagePath = OpPathLabels.getPath();

		Intent intent = getIntent();
		catId = intent.getStringExtra("EXTRA_CATID");
		String subTitle = intent
				.getStringExtra("EXTRA_TITLE");
		// setArgs receives the raw intent value before the "1" default is applied.
		setArgs(subTitle, catId);

		if (StringUtils2.isEmpty(catId)) {
			catId = "1";
		}

		super.onCreate(savedInstanceState);

		// The title needs actionBar, which only createActionBar sets, so it is set after
		// super.onCreate.
		if (!StringUtils2.isEmpty(subTitle)) {
			actionBar.setTitle(subTitle);
		} else {
			actionBar.setTitle(getResString(R.string.banner_subject));
		}
	}

	@Override
	public ActionBarLayout createActionBar() {
		actionBar = new TitleActionBar(this);
		actionBar.setOnNavigationListener(this);
		return actionBar;
	}

	@Override
	protected void onDestroy() {
		OpPathLabels.removeBackward(29360128L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		if (adapter != null) {
			notifyAdapter(adapter);
		}

		// The header's items are recycled and the reference dropped so later callbacks skip it.
		if (headerController != null) {
			headerController.recycleItems();
			headerController = null;
		}

		super.onDestroy();
	}

	@Override
	public View createContentView() {
		stateView = new StatefulContentView(this) {

			@Override
			public boolean bindContent(View contentView) {
				return loadSubjects();
			}

			@Override
			public View createContentView() {
				return createListView();
			}

			@Override
			public boolean isContentView() {
				// A successful load that returns no subjects still leaves no content to show.
				return subjectList.size() > 0;
			}
		};
		stateView.startLoad();
		return stateView;
	}

	/**
	 * Returns true on code 200 or on a code BaseRequest does not treat as an error, and false when
	 * the intent is null; loaded subjects are appended to subjectList, not swapped in.
	 */
	private boolean loadSubjects() {
		boolean res = false;
		Intent intent = getIntent();
		if (intent != null) {
			if (catId.equals("1")) {
				SubjectListRequest listRequest = new SubjectListRequest(this);
				SubjectLoadListener listener = new SubjectLoadListener();
				List<SubjectInfoNew> tempList = new ArrayList<SubjectInfoNew>(
						20);
				listRequest.setListener(listener);
				listRequest.setPath(pagePath);
				List<AppListInfo> AppList = new ArrayList<AppListInfo>();
				// Category "1" receives subjects, banner items written into the items field, and
				// tags, whose first entry becomes headerInfo.
				listRequest.setInput(0, 20).setOutput(tempList, items, AppList);
				final int code = listRequest.send();
				if (code == 200) {
					subjectList.addAll(tempList);
					// 获得头部标签数据
					if (AppList.size() > 0) {
						this.headerInfo = AppList.get(0);
					}
					res = true;
				} else if (!BaseRequest.isErrorCode(code)) {
					res = true;
				}
			} else {
				SubjectListRequest listRequest = new SubjectListRequest(this);
				SubjectLoadListener listener = new SubjectLoadListener();
				List<SubjectInfoNew> tempList = new ArrayList<SubjectInfoNew>(
						20);
				listRequest.setListener(listener);
				// Other categories pass catId as input and receive subjects only.
				listRequest.setInput(0, 20, catId).setOutput(tempList);
				listRequest.setPath(pagePath);
				final int code = listRequest.send();
				if (code == 200) {
					subjectList.addAll(tempList);
					res = true;
				} else if (!BaseRequest.isErrorCode(code)) {
					res = true;
				}
			}
		}
		return res;
	}

	private View createListView() {
		View view = null;
		// Uses the same catId test as loadSubjects, so the branch matches the data that was
		// loaded.
		if (catId.equals("1")) {
			PopBannerView bannerview = new PopBannerView(this);
			listView = new MarketListView(this);
			// 构造专题列表适配器
			adapter = new SubjectAdapter(this, subjectList, listView, pagePath,
					1);
			adapter.setFlagEnabled(true);
			adapter.setScrollListener(bannerview);

			headerController = new AppGridSection(this, listView, headerInfo,
					adapter, true, true) {
				@Override
				public int onPause() {
					return 42139651;
				}
			};

			// The display state is set only when the header can be shown, but the header is
			// refreshed either way.
			if (headerController.isDisplayable())
				headerController.setDisplayState(0);
			headerController.refresh();
			adapter.setLoadMoreTrigger(headerController);
			// The header is added before setAdapter, which older ListView versions require.
			listView.addHeaderView(headerController.getRootView(), null, true);
			MarketBaseActivity.setupContainer(this, listView, 262144);
			listView.setAdapter(adapter);
			bannerview.setContentView(listView);

			view = bannerview;
		} else {
			categoryListView = new MarketListView(this);
			// 构造专题列表适配器
			adapter = new SubjectAdapter(this, subjectList, categoryListView,
					pagePath, 0, catId);
			categoryListView.setAdapter(adapter);

			view = categoryListView;
		}
		return view;
	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list on return so item changes made elsewhere show up.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("onActivityResult --- requestCode=" + requestCode);
		// Only a RESULT_OK reply with this request code and data is handled, and the default
		// position of -1 is skipped.
		if (resultCode == RESULT_OK
				&& requestCode == 2302738 && data != null) {
			int position = data.getIntExtra(
					"SUBJECT_LIST_POSITION", -1);
			if (adapter != null && position > -1) {
				Object obj = adapter.getItem(position);
				if (obj instanceof SubjectInfoNew) {
					SubjectInfoNew subInfo = (SubjectInfoNew) obj;
					Logger.e("position=" + position + ",name="
							+ subInfo.getName());
					// A praise adds one to the count, for example 9 to 10; the read total is
					// replaced only by a non-empty string.
					if (data.getBooleanExtra("RESULT_DATA_ISHIGHOPINION", false)) {
						subInfo.setPraised(true);
						subInfo.setPraiseCount(subInfo.getPraiseCount() + 1);
					}
					if (data.getBooleanExtra("RESULT_DATA_ISREAD", false)) {
						String isTotal = data
								.getStringExtra("SUBJECT_ITEM_READTOTAL");
						if (!StringUtils2.isEmpty(isTotal)) {
							subInfo.setReadTotal(isTotal);
						}
					}

					if (data.getBooleanExtra("RESULT_DATA_ISCOMMENT", false)) {
						int commentCount = data.getIntExtra(
								"EXTRA_SUBJECT_ITEM_COMMENT", -1);
						// The comment count is replaced only when the extra was present, since -1
						// is the default for a missing one.
						if (commentCount != -1) {
							subInfo.setCommentCount(commentCount);
						}
					}
					// 通知adapter进行界面更新
					notifyAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Ignores a missing adapter, null output or any code other than 200; a single output replaces
	 * the items, two or more also set banners, and an optional third list updates headerInfo
	 * before the header refresh is posted to the UI thread.
	 */
	class SubjectLoadListener implements BaseRequest.Listener {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(int resultCode, Object... out) {
			if (adapter == null || out == null || resultCode != 200) {
				return;
			}
			if (out.length == 1) {
				adapter.setItems((List<SubjectInfoNew>) out[0]);
			} else if (out.length >= 2) {
				List<LaunchItemInfo> items = (List<LaunchItemInfo>) out[1];
				if (out.length >= 3 && out[2] instanceof List) {
					List<AppListInfo> tags = (List<AppListInfo>) out[2];
					if (tags.size() > 0) {
						headerInfo = tags.get(0);
					}
				}
				adapter.setItemsAndBanners((List<SubjectInfoNew>) out[0], items);
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (headerController != null) {
							headerController.setData(headerInfo);
							if (headerController.isDisplayable())
								headerController.setDisplayState(0);
							headerController.refresh();
						}
					}
				});
			}
		}
	}
}
