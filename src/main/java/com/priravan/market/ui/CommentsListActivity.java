/*
 * Shows a list of comments in one of two modes, picked by whether the intent carries a subject
 * extra. Subject mode loads that subject's comments and keeps the send bar visible. All-talk mode
 * (no subject) loads a mixed feed and hides the bar until setReplyTarget opens it.
 * createContentView stacks the bottom bar under a StatefulContentView, whose bindContent fills the
 * shared commentItems list with the first 20 entries; the nested CommentsAdapter renders them and
 * asks for later pages through loadSectionCount. onClick sends a comment or reply on a TaskRunner
 * thread and hands UI changes back with postToUi. On success, subject mode inserts the comment
 * locally through addComment, while all-talk mode builds a reply and calls syncReplyReadState to
 * update read, praise and level state inside the adapter's sections.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AllTalkCommentsList;
import unnamed.AllTalkLinkItem;
import unnamed.AllTalkSectionItem;
import unnamed.AppCardHolder;
import unnamed.AppDownloadManager;
import unnamed.AppItemView;
import unnamed.TaskRunner;
import unnamed.BaseMarketDialog;
import unnamed.BaseRequest;
import unnamed.ClickThrottle;
import unnamed.CommentData;
import unnamed.CommentItemView;
import unnamed.CommentTab;
import unnamed.CommentManager;
import unnamed.CommentReplyRequest;
import unnamed.CommentResult;
import unnamed.CommentSection;
import unnamed.FeatureInfo;
import unnamed.ItemView;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.SectionHeader;
import unnamed.SettingsManager;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.SubjectDetailCommentsRequest;
import unnamed.TitleActionBar;
import unnamed.WebViewKeyboardFix;

/**
 * 评论列表页
 * 
 * 
 */
public class CommentsListActivity extends ActionBarActivity implements View.OnClickListener, TitleActionBar.OnNavigationListener{
	/**
	 * Null selects all-talk mode; most branches in the activity test this field, and the adapter
	 * gets the same value as its own subject field.
	 */
	private SubjectInfoNew subjectInfo;
	/**
	 * Shared by several methods: bindContent passes it to the request as the output list,
	 * isContentView reads its size, and addComment replaces it with a copy of the adapter's
	 * sections.
	 */
	private List<CommentData> commentItems = new ArrayList<CommentData>();
	private StatefulContentView listContainer;
	private CommentsAdapter adapter;
	/**
	 * Holds the send button, the text input and the remaining-count label; createContentView gives
	 * it id 2 so the list can be placed above it.
	 */
	private View bottomBar;
	private EditText contentEdit;
	private TextView restCountText;
	/**
	 * Set on the UI thread but read from the TaskRunner runnable in onClick, so it is volatile
	 * to keep both threads seeing the latest value.
	 */
	private volatile AppCommentReplyInfo replyTarget = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// 获得传参
		subjectInfo = getIntent().<SubjectInfoNew>getParcelableExtra("EXTRA_SUBJECT_INFO");
		if (subjectInfo == null) {
			// In all-talk mode an id is appended to the shared OpPathLabels path; onDestroy
			// removes it again with removeBackward.
			OpPathLabels.appendId(44171264L);
		}
		super.onCreate(savedInstanceState);
		
		if (isStatusBarTranslucent()) {
			WebViewKeyboardFix.attach(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Path unwinding happens only in all-talk mode; the listeners createContentView
		// registers are removed in both modes.
		if (subjectInfo == null) {
			OpPathLabels.removeBackward(44171264L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		}
		// The adapter stays null if the list view was never built, so the check keeps onDestroy
		// from failing when loading never produced a view.
		if (adapter != null) {
			adapter.unregisterListeners();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Records the target of the next send and sets the bottom bar's visibility. When the target,
	 * its user or the user's name is missing, the hint gets an empty name and focus moves to the
	 * input without opening the keyboard; with a name, the hint shows it and the keyboard opens.
	 * The field is set even before contentEdit exists, so a later onClick still reads it. Passing
	 * View.GONE also closes the keyboard, which is how the adapter's onItemClick clears the bar.
	 */
	public void setReplyTarget(int replyViewVisibility, AppCommentReplyInfo replyTo) {
		if (subjectInfo == null) {
			OpPathLabels.appendId(44171267L);
		}
		
		if (null != contentEdit) {
			if ((null == replyTo) || ( null == replyTo.getUser()) || (StringUtils2.isEmpty(replyTo.getUser().getName()))) {
				this.replyTarget = replyTo;
				contentEdit.setHint(getString(R.string.reply_to, ""));
				contentEdit.requestFocus();
			} else {
				this.replyTarget = replyTo;
				contentEdit.setHint(getString(R.string.reply_to, this.replyTarget.getUser().getName()));
				contentEdit.requestFocus();
				showKeyboard(contentEdit);
			}
		} else {
			this.replyTarget = replyTo;
		}
		
		if (null != bottomBar) {
			bottomBar.setVisibility(replyViewVisibility);
			if (android.view.View.GONE == replyViewVisibility) {
				hideKeyboard();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only all-talk mode registers again on resume; in both modes the first registration
		// happens when createContentView builds the adapter.
		if (subjectInfo == null && adapter != null) {
			adapter.registerListeners();
		}
	}
	
	@Override
	public View createContentView() {
		RelativeLayout layout = new RelativeLayout(this);
		
		bottomBar = inflateLayout(R.layout.comment_bottom);
		// Id 2 is the anchor for the ABOVE rule in listParams.
		bottomBar.setId(2);
		// In all-talk mode the bar stays hidden until setReplyTarget is called with a visible
		// state.
		if (subjectInfo == null) {
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
		}
		bottomBar.findViewById(R.id.comment_send).setOnClickListener(this);
		restCountText = (TextView) bottomBar.findViewById(R.id.comment_txt_rest);
		contentEdit = (EditText) bottomBar.findViewById(R.id.comment_content);
		// Caps input at 300 characters; the watcher below counts the remainder against the same
		// 300.
		contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(300)}); //设置长度300
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start,
			int before, int count) {
				// The remaining count appears once the text reaches 280 characters, e.g. 290
				// characters shows 300 - 290 = 10. Below 280 it is hidden. At length 0 the
				// visibility is left as it was, so onClick hides the label itself after each send.
				if (s.length()>=1) {
					if (s.length()>=280) {
						String format=String.format(getString(R.string.comment_reset), 300-s.length());
						restCountText.setText(format);
						restCountText.setVisibility(View.VISIBLE);
					} else {
						restCountText.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
			});
		// A bar 51dp tall, pinned to the bottom of the RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(51.0F));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bottomBar, layoutParams);
		listContainer = new StatefulContentView(this) {
			@Override
			public boolean bindContent(View contentView) {
				// All-talk mode has no subject, so a fresh empty SubjectInfoNew is passed to
				// setOutput in its place.
				SubjectInfoNew outputSubject=subjectInfo;
				SubjectDetailCommentsRequest request;
				if (subjectInfo == null) {
					request = new AllTalkCommentsList(CommentsListActivity.this);
					request.setPath(OpPathLabels.getPath());
					// First page: start 0, 20 entries. Later pages come from
					// CommentsAdapter.loadSectionCount.
					request.setInput(0, 20);
					outputSubject=new SubjectInfoNew();
				} else {
					request = new SubjectDetailCommentsRequest(CommentsListActivity.this);
					request.setPath(OpPathLabels.getPath());
					request.setInput(Long.valueOf(subjectInfo.getId()),
							FeatureInfo.featureKey(subjectInfo.getId()), 0, 20);
				}
				int status = request.setOutput(commentItems, null, 0, outputSubject).send();
				// Counts as loaded when the status is 200 or any code that BaseRequest.isErrorCode
				// does not mark as an error.
				return 200 == status || !BaseRequest.isErrorCode(status);
			}
			
			@Override
			public View createContentView() {
				ListView listView = new MarketListView(CommentsListActivity.this);
				// The adapter is created only here. Until then addComment and syncReplyReadState
				// find it null and skip their updates.
				adapter = new CommentsAdapter(CommentsListActivity.this, commentItems,
						listView, OpPathLabels.getPath(), subjectInfo);
				// Starts with hasMore true so the adapter may try to load further pages.
				adapter.setHasMore(true);
				adapter.registerListeners();
				listView.setAdapter(adapter);
				return listView;
			}
			
			@Override
			public boolean isContentView() {
				// The loaded view is shown only once at least one section has been loaded into
				// commentItems.
				return commentItems.size() > 0;
			}
		};
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list fills the space above the bar identified by id 2.
		listParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		layout.addView(listContainer, listParams);
		// startLoad sets off the container's load, which runs bindContent above.
		listContainer.startLoad();
		return layout;
	}
	
	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar actionBar = new TitleActionBar(this);
		actionBar.setActionVisibility(-4, View.GONE);
		actionBar.setActionVisibility(-1, View.GONE);
		actionBar.setOnNavigationListener(this);
		// Uses the subject's title when it is present and not empty; all-talk mode and an empty
		// title fall back to the fixed comment list title.
		if ((subjectInfo != null) && !(StringUtils2.isEmpty(subjectInfo.getTitle()))) {
			actionBar.setTitle(subjectInfo.getTitle());
		} else {
			actionBar.setTitle(R.string.comment_list_title);
		}
		return actionBar;
	}
	
	@Override
	public void onNavigate() {
		navigateUp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_send:
			// The send is dropped when the input was never created or
			// ClickThrottle.isThrottled(1000) reports a recent click, which keeps repeated taps
			// from sending twice.
			if (null == contentEdit || ClickThrottle.isThrottled(1000)) break;
			// Concatenating with "" turns the Editable into a String.
			String content = "" + contentEdit.getEditableText();
			// Only an empty input is rejected; text made only of spaces still passes.
			if (content.length() < 1) {
				showToast(getString(R.string.comment_too_short), Toast.LENGTH_SHORT);
			} else {
				// The sending dialog opens here on the UI thread; the worker dismisses it after
				// the request returns, whatever the response code.
				CommentManager.getInstance(this).showSendingDialog(this);
				// The path is captured on the UI thread at tap time, so the background request
				// carries the path as it was when the user sent.
				final String path = OpPathLabels.getPath();
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						AppInfo app;
						String versionName = "";
						int versionCode = 0;
						CommentReplyRequest commentRequest = new CommentReplyRequest(CommentsListActivity.this);
						commentRequest.setPath(path);
						if (subjectInfo == null) {
							// All-talk sends need a SubjectDetailCommentReplyInfo target, because
							// the fields below are taken from it; any other target, or none, ends
							// the worker here.
							if (!(replyTarget instanceof SubjectDetailCommentReplyInfo)) {
								return;
							}
							
							AppManager appManager = AppManager.getInstance(CommentsListActivity.this);
							app = null;
							SubjectDetailCommentReplyInfo replyToInfo = (SubjectDetailCommentReplyInfo) replyTarget;
							long appID = 0L;
							int sourceId = 1;
							// Target type 2 is a reply about a subject: appID becomes the subject
							// id and sourceId becomes 2. Otherwise appID is the app's id, and the
							// installed version code and name come from AppManager. They stay 0
							// and "" when the app is missing or getVersionCode returns null.
							if (replyToInfo.getTargetType() == 2) {
								sourceId = 2;
								SubjectInfoNew subject = replyToInfo.getSubject();
								if (subject != null) {
									appID = subject.getId();
								}
							} else {
								app = replyToInfo.getApp();
								if (app != null) {
									appID = app.getAppId();
									Integer integer = appManager.getVersionCode(app.getPackageName());
									if (integer != null) {
										versionCode = integer.intValue();
									}
									versionName = appManager.getVersionName(app.getPackageName());
								}
							}
							int level = 1;
							long levelTo = 0L;
							long userIDTo = 0L;
							String targetContent = "";
							String userIconUrl = "";
							String summary = "";
							String appName = "";
							String userName = "";
							String subTitle = "";
							boolean isAnonymous = false;
							long replyID = -1L;
							int targetType = 3;
							
							// Reply depth is capped at 3. A target at level 0 gives 1, level 2
							// gives 3, and level 5 stays at 3.
							if (replyTarget == null) {
								level = 1;
							} else if (replyTarget.getReplyLevel() < 3) {
								level = replyTarget.getReplyLevel() + 1;
							} else {
								level = 3;
							}
							
							// levelTo is the id of the comment the target belongs to, or 0 when
							// the target has none.
							if (replyTarget.getComment() == null) {
								levelTo = 0L;
							} else {
								levelTo = replyTarget.getComment().getId();
							}
							
							// This and the following blocks copy the target user's id, avatar,
							// name and anonymity, plus the target's content, summary, app name,
							// subtitle and id, into the request; a missing user gives 0, "" or
							// false.
							if (replyTarget == null) {
								userIDTo = 0L;
							} else if (replyTarget.getUser() == null) {
								userIDTo = 0L;
							} else {
								userIDTo = replyTarget.getUser().getUserId();
							}
							
							if (replyTarget == null) {
								targetContent = "";
							} else {
								targetContent = replyTarget.getContent();
							}
							
							if (replyTarget == null) {
								userIconUrl = "";
							} else if (replyTarget.getUser() == null) {
								userIconUrl = "";
							} else {
								userIconUrl = replyTarget.getUser().getAvatar();
							}
							
							if (replyTarget == null) {
								summary = "";
							} else {
								summary = replyTarget.getSummary();
							}
							
							if (replyTarget == null) {
								appName = "";
							} else {
								appName = replyTarget.getAppName();
							}
							
							if (replyTarget == null) {
								userName = "";
							} else if (replyTarget.getUser() == null) {
								userName = "";
							} else {
								userName = replyTarget.getUser().getName();
							}
							
							if (replyTarget == null) {
								subTitle = "";
							} else {
								subTitle = replyTarget.getSubtitle();
							}
							
							if (replyTarget == null) {
								isAnonymous = false;
							} else if (replyTarget.getUser() == null) {
								isAnonymous = false;
							} else {
								isAnonymous = replyTarget.getUser().isAnonymous();
							}
							
							if (replyTarget == null) {
								replyID = -1L;
							} else {
								replyID = replyTarget.getId();
							}
							
							// targetType mirrors sourceId: 1 for an app comment, 2 for a subject.
							targetType = sourceId;
							
							commentRequest.setInput(
									content,
									appID,
									versionCode,
									versionName,
									level,
									levelTo,
									userIDTo,
									targetContent,
									userIconUrl,
									summary,
									appName,
									userName,
									subTitle,
									isAnonymous,
									replyID,
									targetType,
									3);
						} else {
							// Subject mode uses the shorter overload: the subject id, empty
							// version fields and fixed level values.
							commentRequest.setInput(content, subjectInfo.getId(), "", "", 1, 0, 2);
						}
						final CommentResult result = new CommentResult();
						StringBuilder stringBuilder = new StringBuilder();
						// On a 200 response the text in stringBuilder is parsed further down as
						// the new comment's id.
						int code = commentRequest.setOutput(result, stringBuilder).send();
						CommentManager.getInstance(CommentsListActivity.this).dismissSendingDialog(CommentsListActivity.this);

						// Views may only be touched on the UI thread, so the worker posts the
						// change. The counter label is hidden after any response.
						postToUi(new Runnable() {
							@Override
							public void run() {
								restCountText.setVisibility(View.GONE);
							}
						});
						// 200 is success and 406 shows the server's message in a dialog; any other
						// code only dismisses the sending dialog and hides the counter.
						if (code == 200) {
							showToast(getString(R.string.commit_success), Toast.LENGTH_SHORT);

							postToUi(new Runnable() {
								@Override
								public void run() {
									contentEdit.setText("");
									// In all-talk mode the bar closes after a reply; in subject
									// mode it stays open for further comments.
									if (subjectInfo == null && bottomBar != null) {
										bottomBar.setVisibility(View.GONE);
									}
								}
							});
							hideKeyboard();
							SubjectDetailCommentInfo comment;
							// In all-talk mode nothing is inserted into the list. The code builds
							// a local reply around a new comment on the target's subject or app,
							// then lets syncReplyReadState update the matching list entries. This
							// runs on the worker thread.
							if (subjectInfo == null) {
								if (replyTarget instanceof SubjectDetailCommentReplyInfo) {
									SubjectDetailCommentReplyInfo replyInfo = (SubjectDetailCommentReplyInfo) replyTarget;
									if (replyInfo.getTargetType() == 2) {
										comment = SubjectDetailCommentInfo.create(CommentsListActivity.this, content,
												replyInfo.getSubject(), true);
									} else {
										comment = SubjectDetailCommentInfo.create(CommentsListActivity.this, content,
												replyInfo.getApp(), true);
									}
									
									SubjectDetailCommentReplyInfo newReply = new SubjectDetailCommentReplyInfo(
											replyInfo.getComment());
									AppCommentInfo replyInfoBg = CommentManager.getInstance(CommentsListActivity.this)
											.getCommentInfo();
									comment.setCommentId(Long.parseLong(stringBuilder.toString()));
									comment.setSourceType(replyInfo.getSourceType());
									newReply.setComment(comment);
									newReply.setReplyTo(replyTarget);
									// The new reply sits one level deeper than the comment that
									// CommentManager currently holds, and copies that comment's
									// reply count.
									newReply.setLevel(replyInfoBg.getLevel() + 1);
									newReply.setReplyCount(replyInfoBg.getReplyCount());
									syncReplyReadState(newReply);
								}
							} else {
								comment = SubjectDetailCommentInfo.create(CommentsListActivity.this, content, subjectInfo,
										false);
								comment.setCommentId(Long.parseLong(stringBuilder.toString()));
								comment.setSourceType(2);
								// In subject mode the new comment is inserted locally, so it shows
								// without reloading the list. The adapter's sections are
								// changed on the UI thread only.
								final SubjectDetailCommentInfo added = comment;
								postToUi(new Runnable() {
									@Override
									public void run() {
										addComment(added);
									}
								});
							}
						} else if (code == 406) {
							postToUi(new Runnable() {
								@Override
								public void run() {
									contentEdit.setText("");
									hideKeyboard();
									BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
											CommentsListActivity.this);
									builder.setContentText(result.getMessage()).setTitle(R.string.dialog_exit_title)
											.setPositiveButtonText(R.string.comment_postive_know)
											.setNegativeButtonVisible(false)
											.setPositiveButtonListener(new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The positive button dismisses the dialog by the
													// same id it is registered under on the next lines.
													dismissDialogById(54739763);
												}
											});
									BaseMarketDialog dialog = builder.create();
									addDialog(54739763, dialog);
								}
							});
						}
					}
				});
			}
			break;
		}
	}
	
	/**
	 * 更新列表信息
	 * 
	 * @param commentInfo
	 */
	public synchronized void addComment(AppCommentInfo commentInfo) {
		if ( (commentItems.size() <= 0) && (listContainer != null)) {
			listContainer.resetToUnloaded();
			listContainer.startLoad();
		}
		
		if ((adapter != null) && (commentInfo != null)) {
			// A copy is made rather than editing the adapter's list in place. After this
			// assignment, bindContent and isContentView also work on the copy.
			commentItems = new ArrayList<CommentData>(adapter.getSectionList());
			if ( (commentItems == null) ) {
				return;
			}
			
			if (commentItems.size() > 0) {
				for (int i = 0; i < commentItems.size(); i++) {
					CommentData entry = commentItems.get(i);
					// Only type-2 sections receive the comment. With sections of types 1 and 2,
					// only the second gets it, and its count goes from, say, 5 to 6.
					if (entry.getType() != 2) {
						continue;
					}
					
					entry.addInfo( (SubjectDetailCommentInfo) commentInfo, -1);
					entry.setCount(entry.getCount() + 1);
				}
			} else {
				CommentData entry = new CommentData();
				entry.setType(2);
				entry.setTitle(getStringById(R.string.comment_new));
				entry.setItems(new ArrayList());
				entry.addInfo( (SubjectDetailCommentInfo) commentInfo, -1);
				entry.setCount(entry.getCount() + 1);
				commentItems.add(entry);
			}

			// The adapter update is posted to the UI thread.
			postToUi(new Runnable() {
				@Override
				public void run() {
					// The adapter is checked again because this runs later, on the UI thread.
					if (adapter != null) {
						adapter.setSections(commentItems);
					}
					
					// In subject mode, the page activity held by CommentManager is told to show
					// its reload control when it is a SpecialSubDetailNewWapActivity.
					if (subjectInfo != null) {
						MarketBaseActivity activity = CommentManager.getInstance(CommentsListActivity.this).getPageActivity();
						if (activity instanceof SpecialSubDetailNewWapActivity) {
							((SpecialSubDetailNewWapActivity)activity).setReloadVisible(true);
						}
					}
				}
			});

		}
		
	}
	
	/**
	 * 根据回复信息更新列表中对应评论的已读及回复状态
	 * @param replyInfo 回复信息
	 */
	public void syncReplyReadState(AppCommentReplyInfo replyInfo) {
		if ((replyInfo == null) || (adapter == null)) {
			return;
		}
		
		AppCommentInfo userReadInfoBackground = CommentManager.getInstance(CommentsListActivity.this)
				.getCommentInfo();
		
		if (userReadInfoBackground == null) {
			return;
		}
		
		AppCommentInfo userReadInfoForeground = CommentManager.getInstance(CommentsListActivity.this)
				.getReplyInfo();
		
		if (replyInfo.getComment() == null) {

			if (userReadInfoForeground == null) {
				// The count rises only on the first read: unread with 4 replies becomes read with
				// 5, and a second call leaves it at 5.
				if (!userReadInfoBackground.isRead()) {
					userReadInfoBackground.setRead(true);
					userReadInfoBackground.setReplyCount(userReadInfoBackground.getReplyCount() + 1);
				}
			} else if (replyInfo.getId() != userReadInfoForeground.getId()) {
				List<CommentData> listItems = new ArrayList<CommentData>(adapter.getSectionList());
				
				// 只处理第一个包含该回复的分组
				for (CommentData node : listItems) {
					List<SubjectDetailCommentInfo> list = node.getItems();
					
					// contains and indexOf compare the reply with the section's comment entries
					// using equals.
					if (node.getItemCount() == 0 || !list.contains(replyInfo)) {
						continue;
					}
					
					int position = list.indexOf(replyInfo);
					if ((position > -1) && (position < list.size())) {
						AppCommentInfo comment = list.get(position);
						if (!comment.isRead()) {
							comment.setRead(true);
							// The new count comes from the background info, not from the item's
							// own count: a background count of 4 sets the item to 5.
							comment.setReplyCount(userReadInfoBackground.getReplyCount() + 1);
						}
					}
					break;
				}
			} else if (!userReadInfoForeground.isRead()) {
				userReadInfoForeground.setRead(true);
				userReadInfoForeground.setReplyCount(userReadInfoForeground.getReplyCount() + 1);
			}
		} else {
			List<CommentData> listItems = new ArrayList<CommentData>(adapter.getSectionList());
			AppCommentInfo replyComment = replyInfo.getComment();
			// Unlike the branch above, this loop does not stop at the first match; every non-empty
			// section is visited, and CommentManager's reply info is read again on each pass.
			for (CommentData node : listItems) {
				if (node.getItemCount() == 0) {
					continue;
				}
				
				List<SubjectDetailCommentInfo> list = node.getItems();
				AppCommentInfo userReadInfoInMain = CommentManager.getInstance(CommentsListActivity.this)
						.getReplyInfo();
				
				if (userReadInfoInMain == null) {
					if (!list.contains(userReadInfoBackground)) {
						continue;
					}
					
					userReadInfoBackground.setPraiseState(replyInfo.getPraiseState());
					userReadInfoBackground.setLevel(replyInfo.getLevel());
                } else if (userReadInfoInMain.getId() == replyComment.getId()) { 
                	userReadInfoInMain.setPraiseState(replyInfo.getPraiseState());
                	userReadInfoInMain.setLevel(replyInfo.getLevel());
                } else {
                	// Otherwise the parent comment is found in this section through equals, and
                	// its praise state and level are overwritten.
                	if (!list.contains(replyComment)) {
                		continue;
                	}
                	
                	int position = list.indexOf(replyComment);
                	if ((position > -1) && (position < list.size())) {
                		AppCommentInfo comment = list.get(position);
                		comment.setPraiseState(replyInfo.getPraiseState());	
                		comment.setLevel(replyInfo.getLevel());
                	}
                }
			}
		}
		
		// The changes above edit objects in place, so the adapter has to be notified for the rows
		// to redraw.
		notifyAdapter(adapter);
	}
	
	/**
	 * A sectioned comment list that also listens to download tasks, app status and package
	 * installs or removals, refreshing the affected rows. A null subject switches it to all-talk
	 * rendering: AllTalk row and header views, a hidden pinned header, remapped view types and two
	 * extra header types.
	 */
	public static class CommentsAdapter extends CommentTab.BaseCommentListAdapter<SubjectDetailCommentInfo, CommentData> 
			implements AppManager.StatusListener, AppManager.InstalledPackageListener,
			AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener {
		/**
		 * Set by unregisterListeners, so the next registerListeners first re-attaches the adapter
		 * to the activity.
		 */
		private boolean needsRefresh = false;
		private SubjectInfoNew subject;
		
		/**
		 * 构造函数
		 * @param activity activity
		 * @param items 列表内容
		 * @param listView listView对象
		 * @param path 路径
		 * @param subject 评论的专题
		 */
		public CommentsAdapter(MarketBaseActivity activity,
				List<CommentData> items, ListView listView,
				String path, SubjectInfoNew subject) {
			super(activity, items, listView, path);
			this.subject = subject;
		}
		
		/**
		 * 注册监听
		 * 
		 */
		@Override
		public void registerListeners() {
			// Runs only after an earlier unregister: the adapter is re-attached through
			// registerAdapter before its listeners are added again.
			if (needsRefresh) {
				getActivity().registerAdapter(this);
				needsRefresh = false;
			}
			
			getTaskManager().addTaskListener(this);
			getTaskManager().addStateListener(this);
			getAppManager().addPkgListener(this);
			getAppManager().addStatusListener(this);
		}
		
		/**
		 * 注销监听
		 * 
		 */
		@Override
		public void unregisterListeners() {
			getTaskManager().removeTaskListener(this);
			getTaskManager().removeStateListener(this);
			getAppManager().removePkgListener(this);
			getAppManager().removeStatusListener(this);
			
			needsRefresh = true;
		}
		
		@Override
		protected AppInfo getAppInfoFor(AppCommentInfo commentInfo) {
			// No comment is tied to an AppInfo through this hook; rows find their apps through
			// their own views.
			return null;
		}

		@Override
		protected int updateSectionPosition(int position) {
			// Returns the item count of the section at this index; a section holding 7 comments
			// gives 7.
			return getSectionList().get(position).getCount();
		}
		
		@Override
		protected void refreshItemById(long appId, final Integer stateObj) {
			// Walks the current item views. Only AllTalkLinkItem rows whose app item's AppInfo id
			// matches get the new state, and it is applied on the UI thread. An
			// IndexOutOfBoundsException during the walk is logged, not thrown.
			try {
				List<ItemView> itemViews = getItemViews();
				for (int j = 0; j < itemViews.size(); ++j) {
					ItemView itemView = itemViews.get(j);
					
					if (itemView instanceof AllTalkLinkItem) {
						final AppItemView userIconUrl = ( (AllTalkLinkItem) itemView).getAppItem();
						if (userIconUrl == null) {
							continue;
						}
						
						if (appId == ((AppInfo) userIconUrl.getData()).getAppId()) {
							getActivity().postToUi(new Runnable() {
								@Override
								public void run() {
									userIconUrl.applyStatus(stateObj);
								}
							});
						}
					}
				}
			} catch (IndexOutOfBoundsException e) {
				Logger.logError(e);
			}
		}
		
		@Override
		protected void refreshItemByPackage(String packageName, final Integer stateObj) {
			// A null package name is ignored. Otherwise only AppCardHolder rows whose AppInfo
			// package name equals it are updated, on the UI thread.
			if (null != packageName) {
				try {
					List<ItemView> itemViews = getItemViews();
					for (int j = 0; j < itemViews.size(); ++j) {
						ItemView itemView = itemViews.get(j);
						
						if (itemView instanceof AppCardHolder) {
							final AppCardHolder userIconUrl = ((AppCardHolder)itemView);
							if (packageName.equals(((AppInfo) userIconUrl.getData()).getPackageName())) {
								getActivity().postToUi(new Runnable() {
									@Override
									public void run() {
										userIconUrl.updateState(stateObj);
									}
								});
							}
						}
					}
				} catch (IndexOutOfBoundsException e) {
					Logger.logError(e);
				}
			}
			
		}
		
		
		@Override
		public void onInfoChanged(DownloadInfo info) {
			refreshById(info.getId());
		}

		@Override
		public void onIdsStateChanged(long[] appIds, int state, int errorCode) {
			// With auto-download on, changes to state 5 are skipped. One id refreshes a single
			// row; several ids refresh the whole list.
			if (SettingsManager.getInstance(getContext()).isAutoDownload()
					&& state == 5) {
				return;
			}
			
			if (appIds.length == 1) {
				refreshById(appIds[0]);
			} else {
				refreshList();
			}
		}

		@Override
		public void onProgress(long id, long current, long total) {
			refreshById(id);
		}

		@Override
		public void onIdsChanged(long[] appIds) {
			refreshList();
		}

		@Override
		public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
			refreshByPackage(packageInfo.packageName);
		}

		@Override
		public void onPackageRemoved(String packageName, boolean replacing) {
			refreshByPackage(packageName);
		}

		@Override
		public void onStatus(int current, int old, String pkg, boolean state) {
			refreshList();
		}
		
		/**
		 * Status codes are ignored by this adapter.
		 */
		@Override
		public void onStatusCode(int status) {
		}
		
		@Override
		public void onDownloadComplete(long id) {
			refreshById(id);
		}

		@Override
		public void onDownloadUpdated(long id, boolean downloading) {
			// Only the end of a download triggers a refresh; updates while still downloading do
			// not.
			if (!downloading) {
				refreshById(id);
			}
		}

		@Override
		public void onPauseCleared(long id) {
			refreshById(id);
		}

		@Override
		protected SectionHeader<CommentData> createSectionHolder() {
			// In all-talk mode the header's root is given zero height and hidden, so no pinned
			// section header shows.
			CommentSection section = new CommentSection<CommentData>(
					getActivity(), new CommentData());

			if (subject == null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 0);
				section.getRootView().setLayoutParams(params);
				section.getRootView().setVisibility(View.GONE);
			}

			return section;
		}

		@Override
		protected ItemView getSectionHeaderView(int section, int index,
				ItemView convertView) {
			ItemView itemView;
			// In all-talk mode an AllTalkSectionItem convertView is reused and rebound with
			// setData, otherwise a new one is made; either way refresh() redraws it.
			if (subject == null) {
				if (convertView instanceof AllTalkSectionItem) {
					itemView = convertView;
					((AllTalkSectionItem) itemView)
							.setData(getSectionList().get(index));
				} else {
					itemView = new AllTalkSectionItem(getActivity(),
							getSectionList().get(index));
				}

				((AllTalkSectionItem) itemView).refresh();
			} else {
				itemView = super.getSectionHeaderView(section, index,
						convertView);
			}

			return itemView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Acts only in all-talk mode, on a row that has a child with id 10 and a
			// CommentItemView tag. Before opening the detail, it hides the reply bar and clears
			// the reply target, so no stale target remains.
			if (subject == null && view != null && view.findViewById(10) != null) {
				Object tag = view.getTag();
				if (tag instanceof CommentItemView) {
					if (getActivity() instanceof CommentsListActivity) {
						((CommentsListActivity) getActivity()).setReplyTarget(View.GONE, null);
					}
					OpPathLabels.appendId(44171265L);
					((CommentItemView) tag).openDetailActivity();
				}
			}
		}

		@Override
		protected int getInnerViewType(int section, int inner, int index) {
			int viewType = super.getInnerViewType(section, inner, index);

			if (this.subject == null) {
				Object object = getItemAt(section, inner, index);
				if (object instanceof SubjectDetailCommentInfo) {
					SubjectDetailCommentInfo node = (SubjectDetailCommentInfo) object;
					if (viewType == 21) {
						if (node.getSection().getSectionType() == 2) {
							viewType = 22;
						}
					} else if ((viewType == 3) && (node.getSection().getSectionType() == 2)) {
						viewType = 23;
					}
				}
			}

			return viewType;
		}

		@Override
		protected int getSectionHeaderCount() {
			int count;
			if (this.subject == null) {
				// All-talk mode adds 2 to the base count.
				count = super.getSectionHeaderCount() + 2;
			} else {
				count = super.getSectionHeaderCount();
			}

			return count;
		}

		@Override
		protected CommentItemView getCommentItemView(AppCommentInfo info, ItemView convertView) {
			CommentItemView itemView;
			if (this.subject == null) {
				int skin = ((SubjectDetailCommentInfo) info).getSection().getSectionType();
				if ((info.getReplies() == null) || (info.getReplies().size() <= 0)){
					if (convertView instanceof AllTalkLinkItem) {
						AllTalkLinkItem replyItem = (AllTalkLinkItem) convertView;
						if ((replyItem.getDisplayType() == 1) && (replyItem.getLinkType() == skin)) {
							itemView = replyItem;
							replyItem.setData(info);
						} else {
							itemView = createCommentItem(getActivity(), info, 1);
						}
					} else {
						itemView = createCommentItem(getActivity(), info, 1);
					}
				} else if (convertView instanceof AllTalkLinkItem) {
					AllTalkLinkItem replyItem = (AllTalkLinkItem) convertView;
					if ((replyItem.getDisplayType() == 4) && (replyItem.getLinkType() == skin)) {
						itemView = replyItem;
						replyItem.setData(info);
					} else {
						itemView = createCommentItem(getActivity(), info, 4);
					}
				} else {
					itemView = createCommentItem(getActivity(), info, 4);
				}
			} else {
				itemView = super.getCommentItemView(info, convertView);
			}

			return itemView;
		}

		@Override
		protected CommentItemView createCommentItem(
				MarketBaseActivity activity, AppCommentInfo commentInfo, int displayType) {
			CommentItemView item;
			if (this.subject == null) {
				// The row's link type is the comment's section type, which is what
				// getCommentItemView compares when deciding to reuse a row.
				item = new AllTalkLinkItem(activity, commentInfo, displayType, 
						((SubjectDetailCommentInfo) commentInfo).getSection().getSectionType(), this);
			} else {
				item = super.createCommentItem(activity, commentInfo, displayType);
			}
			
			return item;
		}

		@Override
		protected int loadSectionCount(List<CommentData> items, int start,
				int offset) {
			SubjectDetailCommentsRequest request;
			if (this.subject == null) {
				request = new AllTalkCommentsList(getActivity());
				request.setInput(start, offset);
			} else {
				request = new SubjectDetailCommentsRequest(getActivity());
				request.setInput(Long.valueOf(subject.getId()),
								FeatureInfo.featureKey(subject.getId()),
								start, offset);
			}

			request.setOutput(items, null,
					Integer.valueOf(start), subject);
			if (needExtraParam) {
				request.setPath(path);
				needExtraParam = false;
			} else {
				request.setPath(path);
			}

			return request.send();
		}

		@Override
		public void bindSectionHeader(View outer, int section, int index) {
			// Header binding happens only in subject mode; in all-talk mode the header is hidden
			// by createSectionHolder.
			if (subject != null) {
				super.bindSectionHeader(outer, section, index);
			}
		}
		
	}
}
