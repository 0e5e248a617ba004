/*
 * Shows recommended content columns as swipeable tabs on top of ChannelEditView. initTabs first
 * loads the column list into channelInfos behind a loading view, then builds the tabs. Each tab
 * page is a MarketRecyclerView inside a PullRefreshLayout, backed by a RecommendAdapter. Every
 * per-page structure is keyed by the column id from toPageKey. Page 0 also gets an ad carousel
 * header and an operation bar header. Data is fetched with blocking send calls on TaskRunner
 * threads, and AdsResultListener posts results back to the views. Tab and page events record an
 * operation node and write a path entry to TableAnalysisDao.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.widget.recycler.MarketRecyclerView;
import com.priravan.market.ui.zhiyoo.VoteRefreshActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐频道页面
 */
public class RecommendChannelPage extends ChannelEditView implements ChannelEditView.ChannelDataSource,
		PagerTabBar3.OnCurrentTabClickListener, VoteRefreshActivity.VoteAdapterProvider {
	/**
	 * Operation node stored by shiftGridItems; getPageUiNode returns it for every position.
	 */
	private int currentOpNode = 0;
	/**
	 * Column id of the last recorded tab; -1 means nothing is recorded yet, so the first
	 * shiftGridItems call always records.
	 */
	private int currentChannelId = -1;

	/**
	 * Filled by ColumnListRequest in initTabs; while non-empty it is the source of
	 * getChannelItemList, otherwise the database is read.
	 */
	private List<ChannelEntry> channelInfos;
	//RecyclerView的adapter提供数据
	private SparseArray<List<ViewTypeInfo>> channelData;
	private SparseArray<RecommendAdapter> adapters;
	private SparseArray<PullRefreshLayout> refreshViews;
	/**
	 * Ad entries for page 0; each page 0 fetch replaces it with a new list, and it is also used as
	 * a lock object when building and updating the carousel.
	 */
	private List<AppSearchInfo> adItems;
	private CarouselAdapter adsAdapter;
	private AdBannerView headerHolder;
	private StatefulContentView loadingView;
	private View headerView;
	/**
	 * Operation entries currently shown in the operation bar; applyChannelItems compares new lists
	 * against it to skip rebuilding.
	 */
	private List<String> operationItems;
	private LinearLayout operationBar;
	/**
	 * Reset by each page 0 fetch and passed to the list request as an output, then applied to the
	 * operation bar.
	 */
	private List<String> pendingIds;
	private View coverView;
	private SparseArray<View> updateHints;
	/**
	 * Per-column flag passed as a request output; selectTabAndCollapse consumes a true value once,
	 * resetting it to false and showing that column's update hint.
	 */
	private SparseArray<Boolean> refreshPending;
	/**
	 * Counts resumes; when it reaches Integer.MAX_VALUE it is reset to 1 before incrementing, so
	 * the value stays positive.
	 */
	private int refreshCount;
	private int expectColumnId = -1;//小于0表示未指定

	public RecommendChannelPage(MainActivity activity) {
		super(activity);
		// All these SparseArrays are keyed by column id from toPageKey(position), not by tab
		// position, so moving a tab keeps its data, adapter and views together.
		refreshViews = new SparseArray<PullRefreshLayout>(20);
		updateHints = new SparseArray<View>(20);
		refreshPending = new SparseArray<Boolean>(20);
		channelData = new SparseArray<List<ViewTypeInfo>>(20);
		adapters = new SparseArray<RecommendAdapter>(20);
		// The top view is an empty View, and setTopViewHeight below forces its height to 0.
		setTopView(new View(activity));
		setDataSource(this);
		channelInfos = new ArrayList<ChannelEntry>();
		// Registers this page with AppManager for activity events of the hosting activity.
		AppManager.getInstance((Context) activity).addActivityListener(activity, this);
	}

	@Override
	protected void initTabs() {
		// Loading view that sends the column list request, then replaces itself with the real tabs
		// once channelInfos has entries.
		loadingView = new StatefulContentView(activity) {
			private List<ChannelItem> savedItems;

			@Override
			public boolean bindContent(View view) {
				// The current list is captured before the request overwrites channelInfos, so
				// updateChannels can compare the previous columns with the loaded ones.
				savedItems = RecommendChannelPage.this.getChannelItemList();
				final ColumnListRequest columnListRequest = new ColumnListRequest(RecommendChannelPage.this.activity).setOutput(channelInfos);
				// Success means send returned a code that BaseRequest does not treat as an error.
				return !BaseRequest.isErrorCode(columnListRequest.send());
			}

			@Override
			public View createContentView() {
				// 请求成功
				RecommendChannelPage.this.removeView(this);
				loadingView = null;
				// The parent tab setup runs only here, after the column list has loaded, so the
				// tabs are built from the loaded columns.
				RecommendChannelPage.super.initTabs();
				// loadingView is already null, so if this page is not current, onPageHidden does
				// not restart loading.
				RecommendChannelPage.this.onPageHidden();
				updateChannels(savedItems, RecommendChannelPage.this.getChannelItemList(), false);
				return null;
			}

			@Override
			public boolean isContentView() {
				// channelInfos is read under the activity lock.
				synchronized (RecommendChannelPage.this.activity) {
					return channelInfos != null && channelInfos.size() > 0;
				}
			}
		};
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(loadingView, params);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (headerHolder != null) {
			headerHolder.setAutoPlay(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (headerHolder != null) {
			headerHolder.setAutoPlay(true);
		}
		// Redraws the selected tab's list on resume, if its page has been created.
		RecommendAdapter recommendAdapter = adapters.get(toPageKey(getSelection()));
		if (recommendAdapter != null) {
			recommendAdapter.notifyDataSetChanged();
		}
		if (refreshCount >= Integer.MAX_VALUE) {
			refreshCount = 1;
		}
		refreshCount++;
	}

	@Override
	public ActionBarLayout createActionBar() {
		return null;
	}

	//tab界面,for callback
	@Override
	public long getRootUiNode() {
		return 1342767104L;
	}

	@Override
	public long getPageUiNode(int position) {
		// Every position reports the same current operation node.
		return currentOpNode;
	}

	@Override
	public long getPageItemId(int position) {
		return 0L;
	}

	@Override
	public void onPageScrolled() {
	}

	/**
	 * page界面交互回调
	 * @param position 当前页面
	 */
	@Override
	public void onTopRequested(int position) {
		scrollToTop(position);
	}

	/**
	 * 当前页面是否已有可显示的数据
	 * @param position 当前页面
	 */
	@Override
	public boolean shouldShowLoading(int position) {
		List<ViewTypeInfo> list = channelData.get(toPageKey(position));
		// For example, position 0 needs both a non-empty ad list and a non-empty column list,
		// while position 2 needs only a non-empty column list.
		boolean topOrOtherPage = (position == 0 && adItems != null && adItems.size() > 0) || position > 0;
		return topOrOtherPage && list != null && list.size() > 0;
	}

	/**
	 * Joins the selected column ids with a trailing comma, e.g. ids 3 and 7 give "3,7,"; an empty
	 * selection gives "".
	 */
	private String getAllColumnId() {
		List<ChannelItem> changeItems = getSelectedList();
		StringBuilder selectedId = new StringBuilder();
		for (ChannelItem item : changeItems) {
			selectedId.append(item.getId()).append(",");
		}
		return selectedId.toString();
	}

	/**
	 * 刷新运营位条目
	 */
	private synchronized void applyChannelItems(List<String> appNodes) {
		// An unchanged list returns early, so the operation bar is not rebuilt.
		if (AppNavigator.isSameList(operationItems, appNodes)) {
			return;
		}
		if (operationItems == null) {
			operationItems = new ArrayList<String>();
		}
		// When both the old and the new lists are empty, nothing changes.
		if (operationItems.size() != 0 || appNodes.size() != 0) {
			operationItems.clear();
			operationItems.addAll(appNodes);
			// Relies on the page 0 adapter already being registered by createPageView.
			RecommendAdapter recommendAdapter = adapters.get(toPageKey(0));
			// The bar is created only when entries first appear, and it is removed once they
			// become empty.
			if (operationItems.size() > 0 && operationBar == null) {
				operationBar = new LinearLayout(getActivity());
				int barHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.size_63);
				AbsListView.LayoutParams barParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, barHeight);
				operationBar.setLayoutParams(barParams);
				recommendAdapter.addHeaderView(operationBar);
			} else if (operationBar != null && operationItems.size() == 0) {
				recommendAdapter.removeHeaderView(operationBar);
				operationBar = null;
			}
			if (operationBar != null) {
				// Cells are rebuilt from scratch each time the list changes.
				operationBar.removeAllViews();
				operationBar.setBackgroundResource(R.drawable.bg_recommend_operation);
				int padding = activity.getDimensionInt(R.dimen.recommend_margin_left);
				operationBar.setPadding(padding, 0, padding, 0);
				for (int i = 0; i < operationItems.size(); i++) {
					LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every cell has weight 1 and zero width, so the cells split the width evenly;
					// four entries each get a quarter of the space inside the padding.
					cellParams.weight = 1;
					cellParams.gravity = Gravity.CENTER_VERTICAL;
					cellParams.topMargin = activity.dipToPx(2.0f);
					View cell = OperationViewFactory.getInstance().createView(getActivity(),
							operationItems.get(i), operationBar, new OperationViewFactory.IndexClickListener(0, i, activity));
					operationBar.addView(cell, cellParams);
				}
			}
		}
	}

	/**
	 * 添加广告头部
	 */
	private synchronized void isChannelListShown() {
		// Adds the ad header to the page 0 adapter and marks it as the top header, but only while
		// ads are present.
		RecommendAdapter recommendAdapter = adapters.get(toPageKey(0));
		synchronized (adItems) {
			if (adItems.size() > 0) {
				recommendAdapter.addHeaderView(headerView);
				recommendAdapter = adapters.get(toPageKey(0));
				recommendAdapter.setTopHeader(headerView);
			}
		}
	}

	private View createHeaderHolder(RecyclerView recyclerView) {
		// Builds the banner bound to this pager and the page 0 list, and wraps adItems in a
		// CarouselAdapter. Its itemView becomes headerView.
		headerHolder = new AdBannerView(new RelativeLayout(getActivity()), getActivity());
		headerHolder.bindPager(this, recyclerView);
		synchronized (adItems) {
			this.adsAdapter = new CarouselAdapter(getActivity(), adItems, headerHolder.getGallery(), 8);
		}
		headerHolder.setAdapter(adsAdapter);
		return headerHolder.itemView;
	}

	@Override
	public boolean dispatchTouch(int position, View view) {
		//refresh
		return fetchChannelData(position, view, true);
	}

	/**
	 * 根据索引获取数据
	 * @param position 当前page
	 * @param view
	 * @param isRefresh
	 */
	private boolean fetchChannelData(int position, View view, boolean isRefresh) {
		// Stays -1 for pages other than 0, because only page 0 requests ads.
		int adResult = -1;
		int listResult;
		// The request is built for the column of position, and the result is stored under that
		// same column.
		final int columnId = toPageKey(position);
		final int key = toPageKey(position);
		//大图
		if (position == 0) {
			final RecommendImageRequest adRequest = new RecommendImageRequest(getActivity());
			// A fresh list is created for each page 0 fetch, and the ad request writes into it.
			adItems = new ArrayList<AppSearchInfo>(8);
			adRequest.setListener(new AdsResultListener(4, 0));
			adResult = adRequest.setOutput(adItems).send();
			pendingIds = new ArrayList<String>();
		}

		//普通列表
		RecommendThreadListRequest request = new RecommendThreadListRequest(getActivity());
		request.setPath(OpPathLabels.getPath());
		// The column id comes from the position, and the last argument is the inverse of
		// isRefresh.
		request.setInput(Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(columnId), Boolean.valueOf(!isRefresh));
		final List<ViewTypeInfo> viewTypeInfos = new ArrayList<ViewTypeInfo>();
		request.setListener(new AdsResultListener(2, position));
		// Page 0 also collects operation entries into pendingIds, and every column can set its
		// refreshPending flag.
		listResult = request.setOutput(viewTypeInfos, position == 0 ? pendingIds : null, refreshPending).send();
		// A copy is stored, so channelData holds a list separate from the request output.
		final List<ViewTypeInfo> vtInfos = new ArrayList<ViewTypeInfo>(viewTypeInfos);
		channelData.put(key, vtInfos);
		//error code
		return !BaseRequest.isErrorCode(listResult) || !BaseRequest.isErrorCode(adResult);
	}

	/**
	 * 创建页面视图
	 * @param position tab索引
	 */
	@Override
	public synchronized View createPageView(final int position) {
		// Returns no view once the activity is gone.
		if (getActivity() == null) {
			return null;
		}
		final int key = toPageKey(position);
		MarketRecyclerView listView = new MarketRecyclerView(getActivity());
		listView.setVerticalScrollBarEnabled(false);
		List<ViewTypeInfo> vtInfos = channelData.get(key);
		RecommendAdapter recommendAdapter = new RecommendAdapter(getActivity(), vtInfos, (GridLayoutManager) listView.getLayoutManager());
		recommendAdapter.setChannelPage(this);
		recommendAdapter.setColumnId(key);
		// The adapter must be registered before the position 0 header work below, because
		// isChannelListShown and applyChannelItems look it up through
		// adapters.get(toPageKey(0)).
		adapters.put(key, recommendAdapter);
		//第一页处理header view
		if (position == 0) {
			// The ad header is created only once; later page 0 views skip it but still apply
			// pending operation entries.
			if (headerView == null) {
				headerView = createHeaderHolder(listView);
				isChannelListShown();
			}
			applyChannelItems(pendingIds);
		}
		listView.setAdapter(recommendAdapter);
		listView.addItemDecoration(recommendAdapter.new ItemSpacingDecoration());
		listView.setBackgroundColor(activity.getColorInt(android.R.color.transparent));
		PullRefreshLayout refreshLayout = new PullRefreshLayout(getActivity(), listView, 0);
		refreshLayout.setPullToRefreshMode(PullRefreshLayout.RefreshMode.BOTH);
		refreshLayout.init();
		refreshViews.put(key, refreshLayout);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullRefreshLayout refreshView) {
				// 执行网络刷新操作
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						// Blocking fetch on the TaskRunner thread; the pull refresh passes
						// isRefresh false.
						fetchChannelData(position, null, false);
						// UI updates are skipped when the activity has gone or is finishing.
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						getActivity().runInUiThread(new Runnable() {

							@Override
							public void run() {
								refreshView.onRefreshComplete(true);
								// After the refresh completes, the stored data is pushed into the
								// adapter, then any pending update hint is shown.
								shiftItemOut(position);
								selectTabAndCollapse(key);
							}
						});
					}
				});
			}
		});
		refreshLayout.setBackgroundColor(Color.WHITE);
		FrameLayout layout = new FrameLayout(getContext());
		layout.addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		//数据更新提示
		View updateView = rebuildChannelItems();
		updateHints.put(key, updateView);
		int hint = getActivity().getDimensionPixel(R.dimen.recommend_update_height);
		layout.addView(updateView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, hint));
		if (DeviceUtils2.isSupported()) {
			// Only on supported devices, attaching the page to a window shows any pending update
			// hint for its column.
			refreshLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					selectTabAndCollapse(key);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {

				}
			});
		}
		return layout;
	}

	@Override
	public void loadPage(int position) {
	}

	/**
	 * 显示更新的Item
	 * @param position
	 */
	private void shiftItemOut(int position) {
		// Pushes the stored list into the column's adapter. A missing or empty list leaves the
		// current content in place.
		final int key = toPageKey(position);
		RecommendAdapter adapter = adapters.get(key);
		List<ViewTypeInfo> vtInfos = channelData.get(key);
		if (adapter != null && vtInfos != null && vtInfos.size() > 0) {
			adapter.setData(vtInfos);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean isEditable() {
		return true;
	}

	/**
	 * 返回页顶tab条目
	 */
	@Override
	public List<ChannelItem> getChannelItemList() {
		List<ChannelItem> items;
		if (channelInfos != null && channelInfos.size() > 0) {
			List<ChannelEntry> entries = new ArrayList<ChannelEntry>(channelInfos);
			List<ChannelItem> oldList = new ArrayList<ChannelItem>(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				ChannelEntry channel = entries.get(i);
				ChannelItem oldItem = new ChannelItem();
				oldItem.setId((int) channel.getId());
				oldItem.setName(channel.getName());
				oldItem.setType(channel.getType());
				oldItem.setSelected(channel.isSelected());
				oldItem.setEditable(channel.isEditable());
				oldList.add(oldItem);
			}
			items = oldList;
		} else {
			items = RecommendColumnDao.getInstance(getContext()).queryAll();
		}
		return items;
	}

	/**
	 * 保存到数据库中
	 */
	@Override
	public void saveChannelItems(final List<ChannelItem> items) {
		// Replaces the stored columns on a background thread, deleting all rows and then inserting
		// items in that order.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				RecommendColumnDao.getInstance(getContext()).deleteAll();
				RecommendColumnDao.getInstance(getContext()).insertAll(items);
			}
		});
	}

	/**
	 * 默认提示语
	 */
	@Override
	protected int getTopHintText() {
		return R.string.column_hint_recommend;
	}

	@Override
	protected int getTopChangeHintText() {
		return R.string.column_hint_delete_recommend;
	}

	public void setCoverView(final View coverView) {
		// Must be set before the channel list collapses or expands, since those handlers use
		// coverView without a null check.
		this.coverView = coverView;
		this.coverView.setVisibility(View.INVISIBLE);
		this.coverView.setBackgroundResource(R.color.bottom_part_bg);
		this.coverView.setOnClickListener(this);
	}

	@Override
	protected void onChannelListCollapsed() {
		super.onChannelListCollapsed();
		// The cover fades out here, and it is hidden in onSlideAnimationEnd once the slide ends
		// with a non-zero value.
		coverView.startAnimation(alphaOutAnimation);
		OpPathLabels.setCurrentNode(getPanelUiNode(), true);
	}

	@Override
	protected void onChannelListExpanded() {
		super.onChannelListExpanded();
		coverView.setVisibility(View.VISIBLE);
		coverView.startAnimation(alphaInAnimation);
	}

	@Override
	protected void onSlideAnimationEnd(int which) {
		super.onSlideAnimationEnd(which);
		if (which != 0) {
			coverView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected int getPanelUiNode() {
		return 1048576;
	}

	@Override
	public void onClick(View view) {
		// A tap on the cover collapses the channel list instead of reaching the parent handler.
		if (view == coverView) {
			collapseChannelList();
			return;
		}
		super.onClick(view);
	}

	@Override
	public void onPageShown(int ptr) {
		// Each event passes its own operation node to shiftGridItems before delegating to the
		// parent.
		shiftGridItems(1342767110, ptr);
		super.onPageShown(ptr);
	}

	@Override
	public void onTabChanged(int ptr) {
		shiftGridItems(1342767109, ptr);
		super.onTabChanged(ptr);
	}

	@Override
	protected void onColumnSelected(int index) {
		shiftGridItems(1342767108, index);
		super.onColumnSelected(index);
	}

	/**
	 * 栏目变化时记录操作节点
	 * @param opNode
	 * @param ptr
	 */
	private void shiftGridItems(int opNode, int ptr) {
		// Records only when the column differs from the last recorded one. If onTabChanged and
		// then onPageShown fire for the same column, only the first node is stored and logged to
		// analytics.
		final int channelId = toPageKey(ptr);
		Logger.debug("alertOpNode:" + opNode + "," + channelId + "," + currentChannelId);
		if (channelId != currentChannelId) {
			currentOpNode = opNode;
			currentChannelId = channelId;
			animateGridItem(opNode, ptr);
		}
	}

	/**
	 * 回到页顶
	 * @param ptr
	 */
	public void scrollToTop(int ptr) {
		shiftItemIn(ptr);
	}

	/**
	 * 列表滚动到顶部
	 * @param ptr 当前页面
	 */
	private void shiftItemIn(int ptr) {
		final int channelId = toPageKey(ptr);
		PullRefreshLayout refreshView = refreshViews.get(channelId);
		// Scrolling is skipped while a refresh is running or before the list exists.
		if (refreshView != null && !refreshView.isRefreshing() && refreshView.getRefreshableView() != null) {
			refreshView.getRefreshableView().getLayoutManager().scrollToPosition(0);
		}
	}

	@Override
	public ItemActionCallback getVoteAdapter() {
		// Gives the selected tab's adapter, or null if that page has not been created.
		return adapters.get(toPageKey(getSelection()));
	}

	/**
	 * 记录栏目访问路径
	 * @param opNode 操作节点
	 * @param index 导航页
	 */
	private void animateGridItem(int opNode, int index) {
		final int channelId = toPageKey(index);
		// The path is read after adding the node, so the record includes it; the root node is set
		// afterwards.
		OpPathLabels.addNode(opNode);
		String path = OpPathLabels.getPath();
		OpPathLabels.setRootNode(getRootUiNode(), false);
		JSONObject extJson = new JSONObject();
		try {
			// The extra data holds only the column id, e.g. {"ID":5}.
			extJson.put("ID", channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("pathAnalysisChannel:" + path + "," + extJson.toString());
		TableAnalysisDao.getInstance().record(path, extJson.toString());
	}

	@Override
	public void onPageSelected() {
		super.onPageSelected();
	}

	public void onSelectionChanged(int position, boolean byTabClick) {
	}

	@Override
	public void onPageReselected() {

	}

	@Override
	public void onPageHidden() {
		// When this page is current, it registers itself as the tab bar's click listener.
		// Otherwise a loading view whose state is not 1 is reset and loaded again.
		if (getTabBar() != null && ((MainActivity) activity).getCurrentPage() == this) {
			super.onPageHidden();
			getTabBar().setCurrentTabClickListener(this);
		} else {
			// unloaded
			if (loadingView != null && loadingView.getState() != 1) {
				setVisibility(View.VISIBLE);
				loadingView.resetToUnloaded();
				loadingView.startLoad();
			}
		}
	}

	/**
	 * Handles request results by type: 2 for a column list, 3 to reload channels, 4 for ads. Only
	 * status 200 is acted on.
	 */
	class AdsResultListener implements BaseRequest.Listener {

		private int requestType;
		private int pageIndex;
		private int channelId = -1;

		public AdsResultListener(int requestType, int pageIndex) {
			this.requestType = requestType;
			this.pageIndex = pageIndex;
			// The column id is fixed when the listener is built, so the result goes to the column
			// the request was made for, even if tabs move later.
			if (requestType == 2) {
				//refresh columnId
				channelId = toPageKey(pageIndex);
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(final int status, final Object... output) {
			if (status == 200) {
				switch (requestType) {
					case 2:
						// 分页面刷新, 直接使用output
						post(new Runnable() {

							@Override
							public void run() {
								// Work runs through post on this view; when the column's page has
								// no adapter yet, the result is not applied here.
								RecommendAdapter adapter = adapters.get(channelId);
								if (adapter != null && output != null) {
									List<ViewTypeInfo> refinedList = (List<ViewTypeInfo>) output[0];
									channelData.put(channelId, refinedList);
									adapter.setData(refinedList);
									// Page 0 also refreshes the operation bar from entries the
									// request gathered into pendingIds.
									if (pageIndex == 0) {
										applyChannelItems(pendingIds);
									}
									selectTabAndCollapse(channelId);
									Logger.debug("featured refresh cache!");
								}
							}
						});
						break;
					case 3:
						if (200 == status) {
							loadChannels();
						}
						break;
					case 4:
						//ads
						post(new Runnable() {
							@Override
							public void run() {
								RecommendAdapter channelAdapter = adapters.get(toPageKey(0));
								if (channelAdapter == null || adsAdapter == null) {
									return;
								}
								synchronized (adItems) {
									// The carousel and header are updated only when the ad list
									// actually changed.
									if (!AppNavigator.isSameList(adsAdapter.getItems(), adItems)) {
										adsAdapter.setItems(adItems);
										//通知页顶广告条更新
										headerHolder.refresh();
										Logger.debug("ads refresh cache!");
										isChannelListShown();
									}
								}
							}
						});
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 创建数据更新提示视图
	 */
	private View rebuildChannelItems() {
		// Builds the per-page update hint: a centered, initially hidden TextView.
		TextView updateTV = new TextView(activity);
		updateTV.setText(R.string.recommend_data_update);
		updateTV.setGravity(Gravity.CENTER);
		updateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
		updateTV.setBackgroundResource(R.color.recommend_update_bg);
		updateTV.setTextColor(getActivity().getColorInt(R.color.seak_bar));
		updateTV.setVisibility(View.GONE);
		return updateTV;
	}

	/**
	 * Switches to the tab showing the column of the clicked item.
	 */
	public class ChannelClickListener implements View.OnClickListener {

		private CommonInfo channel;

		public ChannelClickListener(CommonInfo channel) {
			this.channel = channel;
		}

		@Override
		public void onClick(View view) {
			int ptr = indexOfSelectedId((int) channel.getColumnId());
			//找不到对应栏目时不切换
			if (ptr >= 0) {
				selectTab(ptr);
			}
		}
	}

	/**
	 * Hides the anchor view when the task finishes or is cancelled, so either outcome leaves it
	 * GONE.
	 */
	public static class AnimHideListener implements ListenableTask.TaskListener {
		private View anchorView;

		public AnimHideListener(View anchorView) {
			this.anchorView = anchorView;
		}

		@Override
		public void onFinish(ListenableTask task) {
			hideAnchor();
		}

		@Override
		public void onStart(ListenableTask task) {
		}

		@Override
		public void onCancel(ListenableTask task) {
			hideAnchor();
		}

		@Override
		public void onRepeat(ListenableTask task) {
		}

		private void hideAnchor() {
			if (anchorView != null) {
				anchorView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 默认打开的页面
	 */
	@Override
	public int getDefaultPage() {
		int index;
		// The expected column is used once: for example, if id 12 sits at index 3, that index is
		// returned and the value is cleared. An id that is not selected is cleared too, and the
		// current selection is returned.
		if (expectColumnId >= 0) {
			index = indexOfSelectedId(expectColumnId);
			expectColumnId = -1;
			if (index >= 0) {
				return index;
			}
		}
		index = getSelection();
		return index;
	}


	/**
	 * 有待显示的更新时显示更新提示
	 * @param channelId
	 */
	private synchronized void selectTabAndCollapse(int channelId) {
		// Shows a column's update hint once per pending flag: a true flag is reset to false and
		// the hint fades in, and a repeat call returns early.
		Boolean pendingValue = refreshPending.get(channelId);
		if (pendingValue == null || !pendingValue) {
			return;
		}
		refreshPending.put(channelId, false);
		AppNavigator.fadeInView(updateHints.get(channelId));
	}

	/**
	 * 设置期望打开的栏目
	 * @param columnId
	 */
	public void setExpectColumnId(int columnId) {
		expectColumnId = columnId;
	}

	@Override
	public void setTopViewHeight(int height) {
		// Ignores the requested height and keeps the top view at zero height.
		super.setTopViewHeight(0);
	}
}
