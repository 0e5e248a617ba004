/*
 * Shows the user's own discussion content in three tabs (topics, replies and locally stored
 * drafts) through the inner pager, which asks loadData for each tab's content. Pull-to-refresh on
 * the first two tabs re-runs loadData on a TaskRunner thread and hands the results to the tab's
 * adapter on the UI thread. The draft tab lists DraftStore entries through DraftAdapter and has
 * two states, and the shared flag isEditMode picks between them. In the browse state, tapping a
 * draft opens an editor for result. In the selection state, rows show checkboxes and a bottom bar
 * offers select-all and delete. A bubble on the draft tab header shows whether drafts exist; it is
 * fed by a background DraftStore check through the handler and by listener callbacks, and the
 * listeners are removed in onDestroy.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;
import com.azyx.play.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AccountManager;
import unnamed.TaskRunner;
import unnamed.CommentListRequest;
import unnamed.DraftItemView;
import unnamed.DraftNotifier;
import unnamed.DraftStore;
import unnamed.ListItem;
import unnamed.Logger;
import unnamed.PagingHost;
import unnamed.OpPathLabels;
import unnamed.PostListRequest;
import unnamed.PullToRefreshView;
import unnamed.TopicPostListAdapter;
import unnamed.ResponseCodes;
import unnamed.StatisticsRecorder;
import unnamed.StatisticsRequest;
import unnamed.ActionItemView;
import unnamed.TaskRunner;
import unnamed.TopicListAdapter;
import unnamed.ViewHolder;
import unnamed.BasePagerAdapter;
import unnamed.ActionBarLayout;

@TargetApi(9)
public class MyDiscussActivity extends ActionBarActivity implements PullToRefreshView.OnRefreshListener,
		PullToRefreshView.OnPullEventListener, View.OnClickListener, CustomCheckView.OnCheckViewStatusChangeListener,
		DraftNotifier.Listener, DraftStore.Listener {

	/**
	 * Order matches the TAB_TOPIC, TAB_REPLY and TAB_DRAFT indices: getPageCount returns its
	 * length (3) and getPageTitle indexes it by page id.
	 */
	private static final int[] TAB_TITLES = {R.string.tab_title_theme, R.string.msg_replyer, R.string.tab_DraftBox};

	private RelativeLayout contentLayout;
	private LinearLayout opDeleteLayout;
	private CustomCheckView checkView;
	private TextView deleteButton;
	/**
	 * Holds action item 1 (delete icon, enters the selection state) and item 2 (ok icon, leaves
	 * it); it stays null until createActionBar runs, and setEditMode does nothing while it is
	 * null.
	 */
	private PagingHost actionBarHost;
	private DiscussPager pager;
	private View contentView;
	private ActionItemView bubbleView;

	private static final int TAB_TOPIC = 0;
	private static final int TAB_REPLY = 1;
	private static final int TAB_DRAFT = 2;

	/**
	 * Used when a draft is opened from the list; onActivityResult reloads the draft tab for this
	 * code whatever the result code is.
	 */
	private static final int REQUEST_CODE_DRAFT = 835;

	private TopicListAdapter topicAdapter;
	private TopicPostListAdapter replyAdapter;
	private DraftAdapter draftAdapter;
	private MarketListView draftListView;

	// true while drafts are not being selected for deletion
	private boolean isEditMode = false;
	/**
	 * While false, onCheckChanged only updates the delete button and leaves the items' check marks
	 * alone; refreshSelectionState lowers it around its own checkView.setChecked call and raises
	 * it again at the end.
	 */
	private boolean selectAllFlag = true;

	private List<CommonInfo> topicList = new ArrayList<>();
	private List<CommonInfo> replyList = new ArrayList<>();
	/**
	 * Stays null until loadData runs for the draft tab, which assigns it; loadDraftList then
	 * refills this list in place.
	 */
	private List<DraftInfo> draftList;

	/**
	 * Passed as output buffers to the topic and reply list requests; both are created in onCreate.
	 */
	private StringBuilder postBuffer;
	private StringBuilder commentBuffer;


	/**
	 * Records the raw list position of the last opened draft, header rows included.
	 */
	private int clickedPosition = -1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 3 comes from loadBubbleState and carries whether any draft exists under
			// MESSAGE_KEY; it is dropped if the draft tab's bubble has not been bound yet, and the
			// state is forwarded to DraftNotifier with type 4, the value getType returns.
			if (msg.what == 3) {
				if (bubbleView != null) {
					final boolean hasDraft = msg.getData().getBoolean(MESSAGE_KEY);
					bubbleView.setBubbleVisible(hasDraft);
					DraftNotifier.getInstance().notifyDraftState(hasDraft, 4);
				}
			}
		};
	};

	/**
	 * Bundle key shared by loadBubbleState, which writes it, and the handler, which reads it.
	 */
	private static String MESSAGE_KEY = "darftboxmessage";

	/**
	 * Makes the draft-tab reset in onPageSelected run once per visit; selecting the topic or reply
	 * tab clears it, so coming back to drafts resets the selection again.
	 */
	private boolean draftTabLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		postBuffer = new StringBuilder();
		commentBuffer = new StringBuilder();
		// Paired with the leavePage call that uses the same constant in onDestroy.
		OpPathLabels.enterPage(1342570496L);
		super.onCreate(savedInstanceState);
		// Removed again in onDestroy, together with the DraftStore listener added in
		// createPageView.
		DraftNotifier.getInstance().addListener(this);

	}

	@Override
	public View createContentView() {
		// The bottom delete bar starts with a count of 0 and a disabled button, and it only
		// becomes usable in the selection state.
		contentView = inflateLayout(R.layout.favorite_post_layout);
		contentLayout = (RelativeLayout) contentView.findViewById(R.id.favorite_content_layout);
		opDeleteLayout = (LinearLayout) contentView.findViewById(R.id.favorite_op_delete_layout);
		checkView = (CustomCheckView) contentView.findViewById(R.id.favorite_post_check);
		checkView.setOnCheckViewStatusChangeListener(this);
		deleteButton = (TextView) contentView.findViewById(R.id.favorite_post_delete_bt);
		deleteButton.setText(formatString(R.string.delete_count, 0));
		deleteButton.setOnClickListener(this);
		deleteButton.setEnabled(false);
		// If building the pager throws, a short toast is shown and the activity finishes, but the
		// content view is still returned.
		try {
			pager = new DiscussPager(this, false, OpPathLabels.getPath());
			contentLayout.addView(pager, -1, -1);
			setInterceptGroup(pager);
		} catch (Exception e) {
			showToast("异常退出", Toast.LENGTH_SHORT);
			finish();
		}
		return contentView;
	}

	/**
	 * Ignores which tab was left and always reloads the draft list.
	 */
	public void onTabChanged(int oldIndex) {
		refreshDraftTab();
	}

	/**
	 * Does nothing until the draft page view has been created, because that is where draftAdapter
	 * is assigned. When the reloaded list is empty, it returns to the browse state, hides both
	 * action items and the bar, resets the page and reloads it so the empty view appears.
	 */
	private void refreshDraftTab() {
		if (draftAdapter == null) {
			return;
		}
		runOnUi(new Runnable() {
			
			@Override
			public void run() {
				loadDraftList();
				if (draftAdapter.getDataList().size() == 0) {
					isEditMode = false;
					getCustomActionBar().setItemVisibility(1, View.GONE);
					getCustomActionBar().setItemVisibility(2, View.GONE);
					deleteButton.setText(formatString(R.string.delete_count, 0));
					opDeleteLayout.setVisibility(View.GONE);
					pager.resetPage(TAB_DRAFT);
					pager.reloadCurrentPage();
				}
			}
		});
	}

	/**
	 * Compares the stored count with the new one before copying. Going from 2 drafts to 0 hides
	 * the page content, and going from 0 to 3 resets the page and enters the browse state. Equal
	 * emptiness on both sides changes neither.
	 */
	private void loadDraftList() {
		List<DraftInfo> newDraftList = DraftStore.getInstance(this).getDraftList();

		if(newDraftList.size() == 0 && draftList.size() != 0){
			pager.hidePageContent(TAB_DRAFT);
		}else if(newDraftList.size() != 0 && draftList.size() == 0){
			pager.resetPage(TAB_DRAFT);
			setEditMode(true);
		}

		draftList.clear();
		draftList.addAll(newDraftList);
		draftAdapter.updateData(draftList);
	}
	/**
	 * True selects the browse state: delete icon shown, ok hidden, bottom bar hidden. False
	 * selects the selection state: delete icon hidden, ok shown, bar shown. The flag is only
	 * stored after the views are updated, so with no action bar the flag is left unchanged.
	 */
	private void setEditMode(boolean isEditModel) {
		if (actionBarHost == null) {
			return;
		}

		if (isEditModel){
			actionBarHost.setItemVisibility(1, View.VISIBLE);
			actionBarHost.setItemVisibility(2, View.GONE);
			opDeleteLayout.setVisibility(View.GONE);
		}else{
			actionBarHost.setItemVisibility(1, View.GONE);
			actionBarHost.setItemVisibility(2, View.VISIBLE);
			opDeleteLayout.setVisibility(View.VISIBLE);
		}

		isEditMode = isEditModel;
	}

	/**
	 * Called only with false, from onPageSelected for the topic and reply tabs, so that draft
	 * controls do not show on those tabs; it does not touch isEditMode.
	 */
	private void setDeleteBarVisible(final boolean show) {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				if (show) {
					actionBarHost.setItemVisibility(1, View.VISIBLE);
					opDeleteLayout.setVisibility(View.VISIBLE);
				} else {
					actionBarHost.setItemVisibility(1, View.GONE);
					actionBarHost.setItemVisibility(2, View.GONE);
					opDeleteLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Handles the select-all check view. With 5 drafts, checking it marks all 5 and shows a count
	 * of 5 with the button enabled; unchecking it clears them and shows 0 with the button
	 * disabled.
	 */
	@Override
	public void onCheckChanged(boolean checked) {
		if (draftAdapter != null) {
			if (selectAllFlag){
				draftAdapter.setAllChecked(checked);
			}
			if (checked) {
				deleteButton.setText(formatString(R.string.delete_count, draftAdapter.getCount()));
				deleteButton.setEnabled(true);
			} else {
				deleteButton.setText(formatString(R.string.delete_count, 0));
				deleteButton.setEnabled(false);
			}
			refreshAdapter(draftAdapter);
		}
	}

	/**
	 * Runs the DraftStore query on a TaskRunner thread and posts the answer as message 3 to the
	 * handler, which applies it on the thread that created the handler.
	 */
	private void loadBubbleState() {
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				boolean hasDraft = DraftStore.getInstance(MyDiscussActivity.this).hasDraft();
				Message msg = handler.obtainMessage(3);
				Bundle data = new Bundle();
				data.putBoolean(MESSAGE_KEY, hasDraft);
				msg.setData(data);
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Hides three built-in items and adds items 1 and 2, both hidden at first; they are shown only
	 * once the draft tab has drafts.
	 */
	@Override
	public ActionBarLayout createActionBar() {
		actionBarHost = new PagingHost(this);
		actionBarHost.setItemVisibility(-4, View.GONE);
		actionBarHost.setItemVisibility(-1, View.GONE);
		actionBarHost.setItemVisibility(-9, View.GONE);
		actionBarHost.setTitle(getResString(R.string.menu_my_discuss));
		actionBarHost.setOnActionItemClickListener(this);
		actionBarHost.addActionItem(1, R.drawable.actionbar_delete, null);
		actionBarHost.addActionItem(2, R.drawable.actionbar_ok, null);
		actionBarHost.setItemVisibility(1, View.GONE);
		actionBarHost.setItemVisibility(2, View.GONE);
		return actionBarHost;

	}

	/**
	 * Both items land here and the clicked view is not inspected: in the selection state the click
	 * clears every check mark and the bottom bar before returning to the browse state, and in the
	 * browse state it simply enters the selection state.
	 */
	@Override
	public void onActionItemClick(View v) {
		if (!isEditMode) {
			if (draftAdapter != null && draftAdapter.getCount() > 0) {
				int size = draftAdapter.getCount();
				for (int i = 0; i < size; i++) {
					(draftAdapter.getDataList().get(i)).setChecked(false);
				}
			}
			deleteButton.setText(formatString(R.string.delete_count, 0));
			checkView.setSelected(false);
			checkView.setChecked(false);
			deleteButton.setEnabled(false);
		}
		setEditMode(!isEditMode);
	}

	/**
	 * Resets check marks and the counter like onActionItemClick does, but it neither unchecks the
	 * check view nor disables the button.
	 */
	private void clearSelection(){
		if (draftAdapter != null && draftAdapter.getCount() > 0) {
			int size = draftAdapter.getCount();
			for (int i = 0; i < size; i++) {
				(draftAdapter.getDataList().get(i)).setChecked(false);
			}
		}
		deleteButton.setText(formatString(R.string.delete_count, 0));
		checkView.setSelected(false);
	}
	
	/**
	 * Called on background threads: directly from onRefresh, and from the pager's loadPageData.
	 * For topics and replies it sends one request with inputs 0 and 20 and records a statistics
	 * tag only on 200; any non-error code counts as success. For drafts it replaces draftList with
	 * a fresh list from DraftStore, sends a statistic, waits 600 ms and always reports success.
	 * Unknown page ids return false.
	 */
	public boolean loadData(int pageId, View contentView, List<CommonInfo> oldResult) {
		if (pageId == TAB_TOPIC) {
			PostListRequest request = new PostListRequest(this);
			request.setPath(OpPathLabels.getPath());
			int result = request.setInputs(0, 20).setOutputs(oldResult, postBuffer).request();
			if (result == 200) {
				recordTag("TAG_POST");
			}
			return !ResponseCodes.isError(result);
		} else if (pageId == TAB_REPLY) {
			CommentListRequest request = new CommentListRequest(this);
			request.setPath(OpPathLabels.getPath());
			int result = request.setInputs(0, 20).setOutputs(oldResult, commentBuffer).request();
			if (result == 200) {
				recordTag("TAG_COMMENT");
			}
			return !ResponseCodes.isError(result);
		} else if (pageId == TAB_DRAFT) {
			// This assigns a new list object, while loadDraftList later refills whatever object is
			// held here.
			draftList = DraftStore.getInstance(this).getDraftList();
			sendStatistic("BK_DISCUSS_DRAFT_BOX", 1);
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	private void recordTag(String type) {
		StatisticsRecorder.getInstance(this).record(System.currentTimeMillis(), type);
	}

	@Override
	public void onStateChanged(PullToRefreshView layout, int event) {

	}

	/**
	 * When the network is disabled, no request is made: after 1 second a toast is shown and the
	 * refresh indicator is closed.
	 */
	@Override
	public void onRefresh(final PullToRefreshView layout) {
		if (MarketApplication.isNetworkDisabled()) {
			runOnUiDelayed(new Runnable() {
				@Override
				public void run() {
					showToast(getResString(R.string.update_net_error_txt), Toast.LENGTH_SHORT);
					layout.completeRefresh();
				}
			}, 1000);
		} else {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					// The page id is the refresh view's id, which createPageView sets to the tab
					// index.
					final int pageId = layout.getId();
					final List<CommonInfo> newResult = new ArrayList<>();
					final boolean success = loadData(pageId, null, newResult);
					// Stops before touching any views if the activity is finishing while the
					// request ran.
					if(MyDiscussActivity.this == null || MyDiscussActivity.this.isFinishing()){
						return;
					}
					runOnUi(new Runnable() {
						@Override
						public void run() {
							layout.completeRefresh();
						}
					});
					// Adapters change only when the request succeeded and returned at least one
					// item, so an empty result keeps the old rows. Any page other than topics goes
					// to replyAdapter; the draft page never reaches here because its pull is
					// disabled.
					if (success && newResult.size() > 0) {
						runOnUi(new Runnable() {
							@Override
							public void run() {
								if (pageId == TAB_TOPIC) {
									topicAdapter.setItems(newResult);
								} else {
									replyAdapter.setItems(newResult);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * The only view registered for clicks here is the delete button.
	 */
	@Override
	public void onClick(View v) {
		deleteSelectedDrafts();

	}

	/**
	 * Collects the ids and positions of checked drafts on the UI thread, deletes the ids from
	 * DraftStore by the draft_id column on a TaskRunner thread, then updates the list on the UI
	 * thread. For example, with positions 1 and 3 checked out of 5, the store gets both ids and
	 * the list loses row 3 and then row 1, leaving 3 rows.
	 */
	private void deleteSelectedDrafts() {
		showLoadingDialog(2);
		int size = draftAdapter.getDataList().size();
		final List<Integer> indexList = new ArrayList<>();
		final List<Integer> typeList = new ArrayList<>();
		for (int i = 0; i  < size; i++) {
			DraftInfo draft =  draftAdapter.getDataList().get(i);
			if (draft.isChecked()) {
				typeList.add(draft.getDraftId());
				indexList.add(i);
			}
		}
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				final Object[] typeArray = new Object[typeList.size()];
				for (int i = 0; i < typeArray.length; i++) {
					typeArray[i] = typeList.get(i);
				}
				DraftStore.getInstance(MyDiscussActivity.this).deleteByColumn("draft_id", typeArray);
				int tabType = MyDiscussActivity.TAB_DRAFT;
				// Dismisses with the value of TAB_DRAFT (2), the same number passed to
				// showLoadingDialog above.
				MyDiscussActivity.this.dismissLoadingDialog(tabType);
				runOnUi(new Runnable() {

					@Override
					public void run() {
				// remove from the end so earlier indexes stay valid
				for (int i = indexList.size() - 1; i >= 0; i--) {
					 // The int cast selects List.remove(int index); an Integer argument would call
					 // remove(Object) and look for an equal element instead.
					 draftAdapter.getDataList().remove((int) indexList.get(i));
				}
				// Returning to the browse state before the refresh makes getHolder hide the
				// checkboxes again.
				isEditMode = true;
				draftAdapter.updateData(draftAdapter.getDataList());
				refreshAdapter(draftAdapter);
				showToast(getString(R.string.delete_ok), Toast.LENGTH_LONG);
				// An empty list gets the empty-tab toolbar, which reloads the page to show the
				// empty view; otherwise the browse toolbar is restored.
				if (draftAdapter.getDataList().size() == 0) {
					isEditMode = false;
					showEmptyDraftToolbar();
				}else {
					showDraftToolbar();
				}
					}
				});
			}
		});
	}

	/**
	 * Same steps as the empty branch of refreshDraftTab, except that the caller sets isEditMode
	 * itself.
	 */
	private void showEmptyDraftToolbar() {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				getCustomActionBar().setItemVisibility(1, View.GONE);
				getCustomActionBar().setItemVisibility(2, View.GONE);
				deleteButton.setText(formatString(R.string.delete_count, 0));
				opDeleteLayout.setVisibility(View.GONE);
				pager.resetPage(TAB_DRAFT);
				pager.reloadCurrentPage();
			}
		});
	}

	/**
	 * Browse-state toolbar: delete icon shown, ok hidden, bottom bar hidden and the counter back
	 * at 0; it leaves isEditMode to the caller.
	 */
	private void showDraftToolbar(){
		runOnUi(new Runnable() {

			@Override
			public void run() {
				getCustomActionBar().setItemVisibility(1, View.VISIBLE);
				getCustomActionBar().setItemVisibility(2, View.GONE);
				deleteButton.setText(formatString(R.string.delete_count, 0));
				opDeleteLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Runs whenever a row's checkbox changes, through DraftAdapter.onCheckedChanged. With 4 drafts
	 * and 2 checked, the flag drops to false, the check view is unchecked and the button shows 2
	 * enabled. With all 4 checked, the check view is checked and the button shows 4. With an empty
	 * list both loops are skipped, so the check view is checked and the button shows 0, enabled.
	 */
	public void refreshSelectionState() {
		int size = draftAdapter.getDataList().size();
		for (int i = 0; i < size; i++) {
			if (!draftAdapter.getDataList().get(i).isChecked()) {
				selectAllFlag = false;
				break;
			}
		}
		int checkedCount = 0;
		boolean hasChecked = false;
		for (int i = 0; i < size; i++) {
			if (draftAdapter.getDataList().get(i).isChecked()) {
				checkedCount++;
				hasChecked = true;
			}
		}
		checkView.setChecked(selectAllFlag);
		if (selectAllFlag) {
			deleteButton.setText(formatString(R.string.delete_count, size));
			deleteButton.setEnabled(true);
		} else if (hasChecked) {
			deleteButton.setText(formatString(R.string.delete_count, checkedCount));
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setText(formatString(R.string.delete_count, 0));
			deleteButton.setEnabled(false);
		}
		// Restores the default so that later taps on the check view select or clear all items
		// again.
		selectAllFlag = true;
	}

	/**
	 * Page ids are the TAB_ constants, and each callback dispatches on them.
	 */
	class DiscussPager extends BasePagerAdapter {
		public DiscussPager(MarketBaseActivity activity, boolean expendTabText, String path) {
			super(activity, expendTabText, false);
		}

		@Override
		public boolean loadPageData(int pageId, View view) {
			switch (pageId) {
				case TAB_TOPIC:
					return loadData(pageId, view, topicList);
				case TAB_REPLY:
					return loadData(pageId, view, replyList);
				case TAB_DRAFT:
					return loadData(pageId, view, null);
				default:
					return false;
			}
		}

		@Override
		public long getPageUiNode(int pageId) {
			switch (pageId) {
				case TAB_TOPIC:
					return 42795009L;
				case TAB_REPLY:
					return 42795010L;
				case TAB_DRAFT:
					return 42795011L;
				default:
					return 0;
			}
		}

		@Override
		public long getRootUiNode() {
			return 42795008L;
		}

		/**
		 * The same value is returned for every page and cache state.
		 */
		@Override
		public int getCacheStrategy(int pageId, int cacheState) {
			return 524288;
		}

		@Override
		public long getContentUiNode(int pageId) {
			switch (pageId) {
				case TAB_TOPIC:
					return 42799104L;
				case TAB_REPLY:
					return 42803200L;
				case TAB_DRAFT:
					return 42807296L;
				default:
					return 0;
			}
		}
		@Override
		protected boolean shouldCachePage(int pageId) {
			return true;
		}

		@Override
		public int getPageCount() {
			return TAB_TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int pageId) {
			return MyDiscussActivity.this.getResString(TAB_TITLES[pageId]);
		}

		@Override
		public View createPageView(int pageId) {
			View page = null;
			switch (pageId) {
				case TAB_TOPIC:
					MarketListView listView = new MarketListView(MyDiscussActivity.this);
					listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
					PullToRefreshView refreshLayout = new PullToRefreshView(MyDiscussActivity.this,
							listView);
					topicAdapter = new TopicListAdapter(MyDiscussActivity.this, topicList, listView, -1L);
					topicAdapter.setViewMode(16748546);
					listView.setAdapter(topicAdapter);
					refreshLayout.setLabels(R.string.update_refresh_state_tip_pull,
							R.string.update_refresh_state_tip_release,
							R.string.update_refresh_state_tip_refreshing);
					refreshLayout.setOnRefreshListener(MyDiscussActivity.this);
					refreshLayout.setOnPullEventListener(MyDiscussActivity.this);
					refreshLayout.setId(pageId);
					page = refreshLayout;
					break;
				case TAB_REPLY:
					listView = new MarketListView(MyDiscussActivity.this);
					listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
					refreshLayout = new PullToRefreshView(MyDiscussActivity.this, listView);
					replyAdapter = new TopicPostListAdapter(MyDiscussActivity.this, replyList, listView, -1L);
					listView.setAdapter(replyAdapter);
					refreshLayout.setLabels(R.string.update_refresh_state_tip_pull,
							R.string.update_refresh_state_tip_release,
							R.string.update_refresh_state_tip_refreshing);
					refreshLayout.setOnRefreshListener(MyDiscussActivity.this);
					refreshLayout.setOnPullEventListener(MyDiscussActivity.this);
					refreshLayout.setId(pageId);
					page = refreshLayout;
					break;
				case TAB_DRAFT:
					draftListView = new MarketListView(MyDiscussActivity.this);
					draftListView.setBackgroundColor(MyDiscussActivity.this.getColorRes(R.color.bg_page));
					refreshLayout = new PullToRefreshView(MyDiscussActivity.this, draftListView);
					refreshLayout.setEnablePullToRefresh(false);
					draftAdapter = new DraftAdapter(MyDiscussActivity.this, draftList, draftListView);
					draftListView.setAdapter(draftAdapter);
					DraftStore.getInstance(MyDiscussActivity.this).addListener((DraftStore.Listener)MyDiscussActivity.this);
					page = refreshLayout;
					break;
			default:
				break;
			}
			return page;
		}

		@Override
		public View createEmptyView(int pageId) {
			View view = super.createEmptyView(pageId);
			TextView noContentText = (TextView) view.findViewById(R.id.txt_no_content);
			switch(pageId) {
			case TAB_TOPIC:
				noContentText.setText(getString(R.string.no_content_txt_subject));
				break;
			case TAB_REPLY:
				noContentText.setText(getString(R.string.no_content_txt_reply));
				break;
			case TAB_DRAFT:
				noContentText.setText(getString(R.string.no_content_txt_draftbox));
				break;
			default:
				return null;
			}
			return view;
		}

		@Override
		protected String getEmptyText(int pageId) {
			switch(pageId) {
			case TAB_TOPIC:
			return getString(R.string.no_content_txt_subject);
			case TAB_REPLY:
				return getString(R.string.no_content_txt_reply);
			case TAB_DRAFT:
				return getString(R.string.no_content_txt_draftbox);
			default:
			return null;
		}
		}

		@Override
		public boolean hasPageContent(int pageId) {
			switch (pageId) {
				case TAB_TOPIC:
					return (topicList != null) && (topicList.size() > 0);
				case TAB_REPLY:
					return (replyList != null) && (replyList.size() > 0);
				case TAB_DRAFT:
					if (draftList != null && draftList.size() > 0) {
						setEditMode(true);
						return true;
					}
					break;
				default:
					return false;
			}
			return false;
		}

		@Override
		public void onPageSelected(int newIndex, boolean startLoad) {
			switch(newIndex) {
				case TAB_TOPIC:
				case TAB_REPLY:
					setDeleteBarVisible(false);
					draftTabLoaded = false;
					break;
				case TAB_DRAFT:
					if(!draftTabLoaded){
						clearSelection();
						isEditMode = true;
						refreshAdapter(draftAdapter);
						opDeleteLayout.setVisibility(View.GONE);
						if (draftList != null && draftList.size() > 0) {
							getCustomActionBar().setItemVisibility(1, View.VISIBLE);
						}
						draftTabLoaded = true;
					}
					break;
				default:
                    break;
			}
			super.onPageSelected(newIndex, startLoad);
		}

		@Override
		public void onPageHidden(int pageId) {
		}

		@Override
		public void onPageShown(int pageId) {

		}

		@Override
		public void onBindTabView(int position, ActionItemView bubbleView) {

			super.onBindTabView(position, bubbleView);
			super.onBindTabView(position, bubbleView);
			// The bubble is 8 dp square with a 6 dp top margin, and the tag text is padded on the
			// right by the same 8 dp; all sizes are converted to pixels.
			int WH = getActivity().dipToPx(8.0F);
			bubbleView.setBubbleWidth(WH);
			bubbleView.setBubbleHeight(WH);
			bubbleView.getTagTextView().setPadding(0, 0, WH, 0);
			bubbleView.setBubbleMargins(0, getActivity().dipToPx(6.0F), 0, 0);

			// The draft tab's bubble is kept so that draft-state messages and
			// onDraftCountChanged can update it.
			if(position == TAB_DRAFT) {
				MyDiscussActivity.this.bubbleView = bubbleView;
				loadBubbleState();
			}
		}
	}


	/**
	 * Any return from a draft opened by DraftAdapter reloads the draft tab whatever the result
	 * code; other request codes go only to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_DRAFT:
			{
				refreshDraftTab();
			}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * The same value is used as the type when the handler notifies DraftNotifier.
	 */
	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void onDraftCountChanged(final int newDraftCount, int type) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (bubbleView != null) {
					if (newDraftCount > 0) {
						bubbleView.setBubbleVisible(true);
					} else {
						bubbleView.setBubbleVisible(false);
					}
				}
			}
		});
	}

	/**
	 * Sends one StatisticsRequest with the given key and value through TaskRunner.post, tagged
	 * with the current page path.
	 */
	private void sendStatistic(final String key, final int value) {
		OpPathLabels.getPath();
		TaskRunner.post(new Runnable() {

			@Override
			public void run() {
				StatisticsRequest request = new StatisticsRequest(MyDiscussActivity.this);
				request.setInputs(key, value);
				request.setPath(OpPathLabels.getPath());
				request.request();
			}
		});
	}

	/**
	 * Removing pending handler messages keeps a late message 3 from reaching the bubble after
	 * destruction, and both draft listeners registered earlier are removed here.
	 */
	@Override
	protected void onDestroy() {
		OpPathLabels.leavePage(1342570496L, true);
		OpPathLabels.finishPage();
		OpPathLabels.clearPage();
		handler.removeCallbacksAndMessages(null);
		DraftStore.getInstance(this).removeListener(this);
		DraftNotifier.getInstance().removeListener(this);
		AccountManager.getInstance(this).unregister(actionBarHost);
		super.onDestroy();
	}

	/**
	 * Renders drafts as DraftItemView rows and receives their checkbox changes through the
	 * Callback interface, forwarding them to refreshSelectionState.
	 */
	class DraftAdapter extends BaseListAdapter<DraftInfo> implements
			DraftItemView.Callback {
		public DraftAdapter(MarketBaseActivity activity, List<? extends DraftInfo> objectList, ListView listView) {
			super(activity, objectList, listView);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (isEditMode) {
				int headCount = getHeaderViewCount();
				if (position < headCount) {
					return;
				}
				DraftInfo draft = (DraftInfo)getItem(position - headCount);
				Intent intent;
				if(draft.getDraftType() == 8 || draft.getDraftType() == 3){
					intent = new Intent(getHostActivity(), SendPostActivity.class);
				}else {
					intent = new Intent(getHostActivity(), PostDetailsActivity.class);
				}
				clickedPosition = position;
				intent.setAction("from_draft_box");
				intent.putExtra("my_draft_data", draft);
				getHostActivity().startActivityForResult(intent, REQUEST_CODE_DRAFT);
			}
		}
		@Override
		public boolean isLoadMoreEnabled() {
			return false;
		}

		@Override
		public void onCheckedChanged() {
			refreshSelectionState();
		}

		/**
		 * Adds nothing and returns 0; load-more is disabled and rows come only from updateData.
		 */
		@Override
		protected int fillItems(List<DraftInfo> newResult, List<ListItem> list,
				int oldTotal, int loaded) {
			return 0;
		}

		/**
		 * Only sets the model flags; callers refresh the adapter so the rows redraw.
		 */
		protected void setAllChecked(boolean allChecked) {
			int size = getDataList().size();
			for (int i = 0; i < size; i++) {
				(getDataList().get(i)).setChecked(allChecked);
			}
		}
		@Override
		protected List<DraftInfo> getDataList() {
			return super.getDataList();
		}
		@Override
		protected ViewHolder getHolder(int position, ViewHolder holder) {
			Logger.e("---------getHolder");
			DraftInfo draft = (DraftInfo) getItem(position);
			DraftItemView draftView;
			if (holder instanceof DraftItemView) {
				draftView = (DraftItemView)holder;
				draftView.setDraft(draft);
			} else {
				draftView = new DraftItemView(getHostActivity(), draft, getListView());
				draftView.setCallback((DraftItemView.Callback)this);
			}
			boolean isToAll = true;
			int titleTip;
			// Types 8 and 3 get the post title with the module name (empty if null). For other
			// types, an empty reply-to id gives the comment title with the module name, and a
			// non-empty one gives the reply-to title with the reply-to name.
			if(draft.getDraftType() == 8 || draft.getDraftType() == 3){
				isToAll = true;
				titleTip = R.string.draft_type_post;
			}else {
				isToAll = TextUtils.isEmpty(draft.getReplyToId());
				titleTip = isToAll ? R.string.draft_type_comment
						: R.string.draft_type_comment_to_someone;
			}
			final String moduleName = isToAll ? draft.getModuleName() == null ? "" : draft.getModuleName()
					:draft.getReplyToName();
			String tipInfo = MyDiscussActivity.this.getString(titleTip, moduleName);
			draftView.setTitle(tipInfo);
			SimpleDateFormat format =  new SimpleDateFormat("MM-dd HH:mm",
						Locale.CHINA);
			String dateString = format.format(new Date(draft.getTime()));
			draftView.setTime(dateString);
			List<ImageEditText.ImageTag> imgs = ImageEditText.findImageTags(draft.getContent());
			// Image tags are removed from the last to the first so that earlier start and end
			// offsets stay valid. The image marker is then inserted at 0, and the attachment
			// marker inserted later at 0 ends up in front of it.
			StringBuilder sb = new StringBuilder(draft.getContent());
			if(imgs.size() > 0){
				for(int i = imgs.size() - 1; i >= 0; i --){
					ImageEditText.ImageTag tag = imgs.get(i);
					sb.delete(tag.start,tag.end);
				}

				sb.insert(0, "[图片]");
			}
			List<AttachmentInfo> attrs = draft.getAttachments();
			if(attrs != null && attrs.size() > 0){
				sb.insert(0, "[附件]");
			}
			draftView.setContent(sb.toString());
			draftView.setChecked(draft.isChecked());
			// In the browse state the model's check is cleared right after the view shows it and
			// the checkbox is hidden, so leaving selection drops any marks; in the selection state
			// the checkbox is shown.
			if (isEditMode) {
				draft.setChecked(false);
				draftView.setCheckBoxVisibility(View.GONE);
			} else {
				draftView.setCheckBoxVisibility(View.VISIBLE);
			}
			return draftView;
		}
	}
}
