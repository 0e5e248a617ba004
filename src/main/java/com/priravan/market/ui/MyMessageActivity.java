/*
 * Shows the user's message notices as a paged list and lets the user open any of them or delete
 * them all. A StatefulContentView loads the first 20 notices through UserMessageListRequest into
 * the shared messages list, and MessageListAdapter fetches further pages and builds the rows. Each
 * load result decides whether the remove-all action item -5 is shown, and it stays hidden until a
 * load finds messages. Tapping a row opens either app details or a comment detail screen and
 * stores the row in selectedPosition, so onActivityResult can clear that row's count when the
 * comment screen returns RESULT_OK. Remove-all asks for confirmation, deletes on a background task
 * and reloads the content when the delete succeeds.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskRunner;
import unnamed.BaseDataListAdapter;
import unnamed.BaseMarketDialog;
import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.CommentManager;
import unnamed.ItemView;
import unnamed.LaunchItemInfo;
import unnamed.LoadingDialog;
import unnamed.MessageItem;
import unnamed.NoticeInfo;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;
import unnamed.UserMessageDeleteRequest;
import unnamed.UserMessageListRequest;

/**
 * 我的消息
 */
public class MyMessageActivity extends ActionBarActivity implements
		ActionBarLayout.OnActionItemClickListener, TitleActionBar.OnNavigationListener {

	private StatefulContentView contentLayout;

	private List<NoticeInfo> messages;

	private MessageListAdapter messageAdapter;

	/**
	 * Row index of the last tapped notice. It stays -1 until a row is tapped, which keeps
	 * onActivityResult from touching any row.
	 */
	private int selectedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds this screen's id to the OpPathLabels path before the base setup runs; onDestroy
		// removes the same id and starts the backward walk.
		OpPathLabels.appendId(43122688L);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OpPathLabels.removeBackward(43122688L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
	}

	@Override
	public View createContentView() {
		contentLayout = new StatefulContentView(this) {

			@Override
			protected String getNoContentTxtString() {
				return MyMessageActivity.this.getString(R.string.msg_no_content);
			}

			@Override
			protected boolean isButtonHidden() {
				return true;
			}

			@Override
			public View createContentView() {
				MarketListView listView = new MarketListView(
						MyMessageActivity.this);
				listView.setDivider(getDrawableById(R.drawable.divider));
				// The adapter is handed whatever list messages refers to at this moment;
				// bindContent points messages at a new list on each load.
				messageAdapter = new MessageListAdapter(MyMessageActivity.this,
						messages, listView);
				listView.setAdapter(messageAdapter);
				return listView;
			}

			@Override
			public boolean bindContent(View view) {
				boolean result = true;
				// Each load starts from a new empty list, which the request fills with up to 20
				// notices starting at index 0.
				messages = new ArrayList<NoticeInfo>();
				UserMessageListRequest request = new UserMessageListRequest(
						MyMessageActivity.this);
				request.setPath(OpPathLabels.getPath());
				int code = request.setInput(0, 20).setOutput(messages).send();
				// Both 200 and 204 count as success, and 204 also clears the new-message flag, so
				// an empty answer turns off the unread mark. Any other code, such as 500, hides
				// remove-all and returns false.
				if (code != 200) {
					if (code == 204) {
						AppPreferenceStore.getInstance(MyMessageActivity.this)
								.setUserMsgNew(false);
					} else {
						result = false;
						setRemoveButtonVisible(false);
						return result;
					}
				}
				return result;
			}

			@Override
			public boolean isContentView() {
				boolean result = true;
				// A load that succeeded but left the list empty, such as a 204 answer, returns
				// false here and hides remove-all; one or more notices shows it.
				if (messages != null && messages.size() > 0) {
					setRemoveButtonVisible(true);
				} else {
					result = false;
					setRemoveButtonVisible(false);
				}
				return result;
			}

		};
		contentLayout.startLoad();
		// The new-message flag is cleared as soon as loading starts, whatever the load later
		// returns.
		AppPreferenceStore.getInstance(MyMessageActivity.this).setUserMsgNew(
				false);
		return contentLayout;
	}

	/**
	 * Shows or hides the remove-all item -5. The change runs inside a Runnable handed to postToUi,
	 * because bindContent and isContentView call this while the content loads.
	 */
	private void setRemoveButtonVisible(final boolean visible) {
		postToUi(new Runnable() {

			@Override
			public void run() {
				if (visible) {
					actionBar.setActionVisibility(-5, View.VISIBLE);
				} else {
					actionBar.setActionVisibility(-5, View.GONE);
				}
			}

		});
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar actionBar = new TitleActionBar(this);
		actionBar.setOnNavigationListener(this);

		actionBar.setTitle(getResString(R.string.my_msg_title));
		// Items -1 and -4 are hidden on this screen. Item -5 is added as the remove-all item and
		// starts hidden until isContentView finds messages.
		actionBar.setActionVisibility(-1, View.GONE);
		actionBar.setActionVisibility(-4, View.GONE);
		// 设置全部删除按钮
		actionBar.addActionItem(-5, null,
				getString(R.string.msg_remove_all));
		actionBar.setOnActionItemClickListener(this);
		actionBar.setActionVisibility(-5,
				View.GONE);
		return actionBar;

	}

	/**
	 * Binds notices to MessageItem rows, fetches pages after the first and handles row taps.
	 */
	class MessageListAdapter extends BaseDataListAdapter<NoticeInfo> {

		public MessageListAdapter(MarketBaseActivity context,
				List<? extends NoticeInfo> list, ListView listView) {
			super(context, list, listView);
		}

		@Override
		public List<NoticeInfo> getItems() {
			return super.getItems();
		}

		@Override
		protected ItemView createItem(int index, ItemView existedView) {
			Object object = getItem(index);

			// An item that is not a NoticeInfo gets no row view.
			if (!(object instanceof NoticeInfo)) {
				return null;
			}
			MessageItem messageItem;
			NoticeInfo noticeInfo = (NoticeInfo) object;
			// A recycled MessageItem is rebound to the new notice; otherwise a new one is made and
			// tagged on its own root view. Either way every displayed field is set again below, so
			// no value from the previous notice stays on screen.
			if (existedView instanceof MessageItem) {
				messageItem = (MessageItem) existedView;
				messageItem.setNoticeInfo(noticeInfo);
			} else {
				messageItem = new MessageItem(getActivity(), noticeInfo);
				messageItem.getRootView().setTag(messageItem);
			}

			messageItem.setSummary(noticeInfo.getSummary());
			messageItem.setTitle(noticeInfo.getTitle());
			messageItem.setSubtitle(noticeInfo.getSubtitle());
			messageItem.setIconUrl(noticeInfo.getIconUrl());
			messageItem.setCount(noticeInfo.getCount());

			return messageItem;
		}

		@Override
		protected int requestPage(List<NoticeInfo> outputItems,
				List<LaunchItemInfo> outputHeaders, int pageIndex,
				int countPerPage) {
			// Fills outputItems with up to countPerPage notices from pageIndex and returns the
			// request's status code. Unlike bindContent, it sets no OpPathLabels path.
			UserMessageListRequest request = new UserMessageListRequest(
					MyMessageActivity.this);
			request.setInput(pageIndex, countPerPage).setOutput(outputItems);
			return request.send();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			OpPathLabels.appendId(43122689L);
			NoticeInfo noticeInfo = getItems().get(position);
			// Stored for onActivityResult, which clears this row's count when the comment screen
			// reports success.
			selectedPosition = position;
			Intent intent = null;
			switch (noticeInfo.getLevel()) {
			// Level 3 notices open app details. The count is reset right away, because that screen
			// is started without waiting for a result.
			case 3:
				intent = new Intent(getActivity(), AppDetailsActivity.class);
				AppInfo appInfo = new AppInfo();
				appInfo.setId(noticeInfo.getRecordId());
				appInfo.setName(noticeInfo.getName());
				appInfo.setIconUrl(noticeInfo.getIconUrl());
				appInfo.setUrl(noticeInfo.getUrl());
				intent.putExtra("EXTRA_DATA", appInfo);
				intent.putExtra("EXTRA_DATA_TYPE", 2);
				intent.putExtra("EXTRA_FROM_WHERE", 1);
				intent.putExtra("EXTRA_ID", noticeInfo.getUpdateTime());
				getActivity().startActivity(intent);

				noticeInfo.setCount(0);
				notifyAdapter(MessageListAdapter.this);
				break;
			default:
				// Every other level opens the comment detail screen after clearing the comment
				// target. Level 1 passes an AppInfo and any other level passes a SubjectInfoNew;
				// both carry the notice's record id, icon and url.
				CommentManager.getInstance(getActivity()).setCommentTarget(
						null, null);
				intent = new Intent(getActivity(),
						AppCommentDetailActivity.class);
				if (noticeInfo.getLevel() == 1) {
					AppInfo commentAppInfo = new AppInfo();
					commentAppInfo.setId(noticeInfo.getRecordId());
					commentAppInfo.setName(noticeInfo.getName());
					commentAppInfo.setIconUrl(noticeInfo.getIconUrl());
					commentAppInfo.setUrl(noticeInfo.getUrl());
					// the comment screen reads the app's package, which an app notice carries as its url
					commentAppInfo.setPackageName(noticeInfo.getUrl());
					intent.putExtra("EXTRA_APP_INFO", commentAppInfo);
				} else {
					SubjectInfoNew subjectInfoNew = new SubjectInfoNew();
					subjectInfoNew.setId(noticeInfo.getRecordId());
					subjectInfoNew.setIconUrl(noticeInfo.getIconUrl());
					subjectInfoNew.setUrl(noticeInfo.getUrl());

					intent.putExtra("EXTRA_SUB_INFO", subjectInfoNew);
				}
				// The notice's update time is sent as the comment id. Request code 4931 ties the
				// returning result to onActivityResult.
				intent.putExtra("EXTRA_COMMENT_ID",
						noticeInfo.getUpdateTime());
				intent.putExtra("EXTRA_TYPE_DETAIL",
						2);
				getActivity().startActivityForResult(intent,
						4931);
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Clears the tapped row's count only when four things all hold: the adapter exists, a row
		// was tapped, the request code is 4931 and the result is RESULT_OK. For example, a tap on
		// row 2 followed by RESULT_OK sets item 2's count to 0 and refreshes the list.
		if (messageAdapter != null) {
			Object object;
			if (selectedPosition > -1
					&& requestCode == 4931
					&& resultCode == Activity.RESULT_OK) {
				object = messageAdapter.getItems().get(selectedPosition);
				((NoticeInfo) object).setCount(0);

				notifyAdapter(messageAdapter);
			}
		}
	}

	@Override
	public void onActionItemClick(View item) {

		// Builds the confirm dialog for remove-all; the cancel button just closes it.
		BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
				MyMessageActivity.this);

		builder.setNegativeButtonVisible(true).setNegativeButtonText(
				getString(R.string.cancel));

		builder.setContentText(getString(R.string.msg_dialog_confirm_txt))
				.setPositiveButtonText(R.string.ok)
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs as a TaskRunner task, with loading dialog 13 shown
						// around the request. Status 200 shows a success toast, clears the
						// new-message flag and reloads the content through postToUi with
						// resetToUnloaded then startLoad. Any other status shows a failure toast
						// and leaves the list as it is.
						TaskRunner.execute(new Runnable() {
							@Override
							public void run() {

								showDialogById(13);

								UserMessageDeleteRequest request = new UserMessageDeleteRequest(
										MyMessageActivity.this);
								int code = request.send();

								dismissDialogById(13);
								if (code == 200) {
									showToast(MyMessageActivity.this
											.getString(R.string.msg_toast_del_success),
											Toast.LENGTH_SHORT);
									AppPreferenceStore.getInstance(
											MyMessageActivity.this)
											.setUserMsgNew(false);
									postToUi(new Runnable() {

										@Override
										public void run() {
											contentLayout.resetToUnloaded();
											contentLayout.startLoad();
										}

									});

								} else {
									showToast(MyMessageActivity.this.getString(R.string.delete_failed_rg),
											Toast.LENGTH_SHORT);
								}
							}
						});
					}
				})
				.setPositiveButtonText(getString(R.string.ok)).create()
				.show();
	}

	@Override
	public void onNavigate() {
		// The title bar's navigation control closes this screen.
		finish();
	}

	@Override
	public Dialog onCreateDialog(int id, final Bundle bundle) {
		Dialog result = null;
		// Id 13 is the loading dialog shown during remove-all; any other id goes to the base
		// class.
		switch (id) {
		case 13:
			result = new LoadingDialog(this);
			((LoadingDialog) result)
					.setDialogTitle(getString(R.string.delete_dialog_txt_rg));
			break;
		default:
			result = super.onCreateDialog(id, bundle);
			break;
		}
		return result;
	}

}
