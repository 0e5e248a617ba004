/*
 * Shows the apps of one category or tag, with a four-column grid of tag filters above a
 * CategoryDetailGroup list. createActionBar reads the category, tag and type extras and, outside
 * tag mode, appends a stats node chosen by softType; onDestroy removes those nodes.
 * createContentView fetches the first 20 apps of either the hot or the new list, which also fills
 * tags, then builds the tag grid and the group from the same lists. A tag click updates tagId,
 * resets paging and reloads the group. onTabChanged and the last touch event decide
 * isContentAtTop.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryTag;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.CategoryAppListRequest;
import unnamed.CategoryDetailGroup;
import unnamed.CategoryFilterAdapter;
import unnamed.DialogGridView;
import unnamed.LaunchItemInfo;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class CategoryDetailActivity extends ActionBarActivity implements
		CategoryDetailGroup.HotNewChangeListener {

	private int cateId;
	private int tagType;
	private int tagId;
	/**
	 * The group's current tab index, updated by onTabChanged. It is used for stats ids on tag
	 * clicks and by isContentAtTop.
	 */
	private int tagPosition = 0;
	private StatefulContentView stateView;
	CategoryDetailGroup listView;
	private FrameLayout tagContainer;
	private CategoryFilterAdapter tagAdapter;
	/**
	 * The hot and new lists are filled by the first request and passed as-is to the group, which
	 * keeps using them.
	 */
	private List<AppInfo> hotApps = new ArrayList<AppInfo>(20);
	private List<LaunchItemInfo> hotAppTypes = new ArrayList<LaunchItemInfo>(20);
	private List<AppInfo> newApps = new ArrayList<AppInfo>(20);
	private List<LaunchItemInfo> newAppTypes = new ArrayList<LaunchItemInfo>(20);
	/**
	 * Set only outside tag mode, so in tag mode it stays 0 and onDestroy removes no soft-type
	 * node.
	 */
	private int softType;
	private List<CategoryTag> tags = new ArrayList<CategoryTag>();
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = OpPathLabels.getPath();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView != null) {
			listView.onHostDestroy();
		}

		// Mirrors the node appended by softType in createActionBar.
		if (softType == 1) {
			OpPathLabels.removeBackward(
					3342336L, true);
		} else if (softType == 2) {
			OpPathLabels.removeBackward(
					4390912L, true);
		}
		OpPathLabels.removeBackward(
				18939905L, true);
		// 页面节点向上层页面移动一级
		OpPathLabels.removeToLastUiNode();
		// 开始返回跳转
		OpPathLabels.beginBackward();

	}

	@Override
	public View createContentView() {
		// Defaults to true when the extra is absent. It decides which list the first page fills
		// and is also passed to the group.
		final boolean hot = getIntent().getBooleanExtra("EXTRA_IS_HOT", true);
		stateView = new StatefulContentView(this) {

			@Override
			public View createContentView() {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				LinearLayout linearLayout = new LinearLayout(
						CategoryDetailActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(params);

				listView = new CategoryDetailGroup(CategoryDetailActivity.this,
						tagType, cateId, tagId, hot, softType, isTagMode(),
						false, hotApps, newApps, hotAppTypes, newAppTypes);
				listView.setOnHotNewChangeListener(CategoryDetailActivity.this);

				// May return null, in which case only the list is added.
				View view = buildTagView(tags, listView);

				LinearLayout.LayoutParams paramsTab = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (view != null) {
					linearLayout.addView(view, paramsTab);
				}
				LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayout.addView(listView, paramsListView);
				return linearLayout;
			}

			@Override
			public boolean bindContent(View parent) {
				boolean loadSuccess = true;
				// The two branches differ only in the fifth input (1 for hot, 0 for new) and in
				// which lists receive the output; both also fill tags.
				if (hot) {
					CategoryAppListRequest jsonProtocol = new CategoryAppListRequest(
							CategoryDetailActivity.this);
					jsonProtocol.setPath(path);
					jsonProtocol.setInput(0, 20,
							cateId, tagId, 1, 1, tagType);
					int code = jsonProtocol
							.setOutput(hotApps, hotAppTypes, tags).send();
					loadSuccess = code == 200
							|| !BaseRequest.isErrorCode(code);
				} else {
					CategoryAppListRequest jsonProtocol = new CategoryAppListRequest(
							CategoryDetailActivity.this);
					jsonProtocol.setPath(path);
					jsonProtocol.setInput(0, 20,
							cateId, tagId, 0, 1, tagType);
					int code = jsonProtocol
							.setOutput(newApps, newAppTypes, tags).send();
					loadSuccess = code == 200
							|| !BaseRequest.isErrorCode(code);
				}
				return loadSuccess;
			}
		};
		stateView.startLoad();
		return stateView;
	}

	private View buildTagView(final List<CategoryTag> tags,
			final CategoryDetailGroup group) {
		// The 全部 entry has id 0 and goes in front unless tags already holds one equal to it under
		// CategoryTag.equals.
		CategoryTag all = new CategoryTag();
		all.setId(0);
		all.setName("全部");
		all.setType(this.tagType);
		if (!tags.contains(all)) {
			tags.add(0, all);
		}
		// The grid is built only once; later calls return the existing container as it is.
		if (tagContainer == null) {
			tagContainer = new FrameLayout(this);
			tagContainer.setBackgroundColor(Color.parseColor("#eff2f2"));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			DialogGridView gridView = new DialogGridView(this);
			gridView.setBackgroundColor(getColorValue(R.color.action_bar_background));
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);

			int padding = getDimenPixelSize(R.dimen.list_item_padding_top);

			gridView.setPadding(padding, 0, padding, padding);
			gridView.setNumColumns(4);

			tagAdapter = new CategoryFilterAdapter(this, tags, gridView);
			gridView.setAdapter(tagAdapter);
			CategoryTag selectTag = null;
			// Selects the tag whose id equals tagId; tagId 0 matches the inserted 全部 entry. If no
			// tag matches, no filter row is returned.
			for (int i = 0; i < tags.size(); i++) {
				if (tags.get(i).getId() == this.tagId) {
					selectTag = tags.get(i);
					gridView.setSelection(i);
					break;
				}
			}
			if (selectTag == null) {
				return null;
			}
			tagAdapter.setSelectedId(selectTag.getSelectId());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rewinds the stats path to the group's root, appends the current tab's page
					// node, reloads, then appends that tab's item id.
					OpPathLabels.removeBackward(group.getRootUiNode(), false);
					OpPathLabels.appendId(group.getPageUiNode(tagPosition));
					CategoryTag item = (CategoryTag) parent.getAdapter()
							.getItem(position);
					tagId = item.getId();
					group.setTagId(tagId);
					// In tag mode only page 0 is reset; otherwise pages 0 and 1 are reset before
					// reloading.
					if (isTagMode()) {
						group.resetPage(0);
					} else {
						group.resetPage(0);
						group.resetPage(1);
					}
					group.reloadData();
					OpPathLabels.appendId(group
							.getPageItemId(tagPosition));
					tagAdapter.setSelectedId(item.getSelectId());
					Logger.error("onItemClick mChildMenu gone!,"
							+ tagContainer);
				}

			});
			Logger.debug("categoryTagInfos->initTagView.size:" + tags.size());

			// 用空标签补满最后一行
			if ((tags.size() % 4) != 0) {
				int fillCount = 4 - (tags.size() % 4);
				for (int i = 0; i < fillCount; i++) {
					CategoryTag fakeTag = new CategoryTag();
					fakeTag.setName("");
					tags.add(fakeTag);
				}
			}
			linearLayout.addView(gridView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			View dividerButton = new View(this);
			dividerButton.setBackgroundDrawable(loadDrawable(R.drawable.divider));
			linearLayout.addView(dividerButton,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
			RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tagContainer.addView(linearLayout, relativeLayout);
		}
		return tagContainer;
	}

	@Override
	public ActionBarLayout createActionBar() {
		// A tagId of -1 becomes 0, which selects the 全部 entry and keeps isTagMode false.
		cateId = getIntent().getIntExtra("EXTRA_CATE_ID", 0);
		tagId = getIntent().getIntExtra("EXTRA_TAG_ID", 0);
		if (tagId == -1) {
			tagId = 0;
		}
		String cateName = getIntent().getStringExtra("EXTRA_CATE_NAME");
		String tagName = getIntent().getStringExtra("EXTRA_TAG_NAME");
		tagType = getIntent().getIntExtra("EXTRA_TAG_TYPE_FOR_REQUEST",
				CategoryTag.RequestType.REQUEST_FORM_LABLE.getValue());
		TitleActionBar titleActionBar = new TitleActionBar(this);
		// A softType other than 1 or 2 appends no node and sets no title.
		if (isTagMode()) {
			titleActionBar.setTitle(tagName);
		} else {
			softType = getIntent().getIntExtra("EXTRA_SOFT_TYPE", 1);
			if (softType == 1) {
				OpPathLabels
						.appendId(3342336L);
				titleActionBar.setTitle(cateName);
			} else if (softType == 2) {
				OpPathLabels
						.appendId(4390912L);
				titleActionBar.setTitle(cateName);
			}
		}
		titleActionBar.setItemVisibility(-1, View.VISIBLE);
		titleActionBar.setItemVisibility(-4, View.VISIBLE);
		return titleActionBar;
	}

	@Override
	protected void initBackgroundWebView() {
	}

	private boolean isTagMode() {
		// For example, cateId 0 with tagId 5 is tag mode, while cateId 3 with tagId 5 is not.
		return cateId <= 0 && tagId > 0;
	}

	MotionEvent lastTouchEvent;

	@Override
	public void onTabChanged(int position) {
		tagPosition = position;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Saves the event so that isContentAtTop can compare its screen Y with the list's top
		// edge.
		lastTouchEvent = ev;
		return super.dispatchTouchEvent(ev);
	}

	int[] location = new int[2];

	/**
	 * A touch at or above the list's top edge defers to the base rule. A touch below it counts as
	 * at top only on tab 0. With the list top at y 300, a touch at 250 uses the base rule, and a
	 * touch at 400 gives true on tab 0 and false on tab 1. Returns false before the list exists.
	 */
	@Override
	public boolean isContentAtTop() {
		if (listView != null) {
			listView.getLocationOnScreen(location);
			if (lastTouchEvent.getRawY() <= location[1]) {
				return super.isContentAtTop();
			} else if (tagPosition == 0) {
				return true;
			}
		}
		return false;
	}
}
