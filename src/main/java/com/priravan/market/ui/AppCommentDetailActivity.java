/*
 * Shows one comment with its replies and lets the user post replies; for app comments it also
 * hosts the app's download, install, open, favourite and share bar. Intent extras choose an app or
 * a subject as the source and a detail type. createContentView builds the list, the reply bar and,
 * for apps, the download bar, then loads the first 20 replies while CommentReplyAdapter pages in
 * more. Download and package events from AppDownloadManager and AppManager all go through
 * refreshUi, which redraws the bar on the UI thread. A new reply is sent in the background,
 * inserted at the head of replies, cached, and pushed to the page registered in CommentManager.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.ActivityResultHub;
import unnamed.AlertDialogView;
import unnamed.AppDownloadManager;
import unnamed.Logger;
import unnamed.AppPreferenceStore;
import unnamed.TaskRunner;
import unnamed.BaseDataListAdapter;
import unnamed.BaseMarketDialog;
import unnamed.CacheCleaner2;
import unnamed.ClickThrottle;
import unnamed.CommentItemView;
import unnamed.CommentManager;
import unnamed.CommentReplyRequest;
import unnamed.CommentResult;
import unnamed.DrawableCache;
import unnamed.DrawableUtils;
import unnamed.ImageLoader3;
import unnamed.ItemView;
import unnamed.LaunchItemInfo;
import unnamed.ListViewUtils;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.PackageNameHelper;
import unnamed.RequestNotifier;
import unnamed.ShareInfo;
import unnamed.ShareListAdapter;
import unnamed.ShareResultRequest;
import unnamed.SoftCommentDetailList;
import unnamed.StatefulContentView;
import unnamed.AzplayStorage;
import unnamed.StringUtils2;
import unnamed.TextHolder;
import unnamed.TitleActionBar;
import unnamed.UserMessageDetailListRequest;
import unnamed.WebViewKeyboardFix;

/**
 * Registers with the download, package, status and favourites managers only when opened for an
 * app. It also receives QQ results directly and Weibo and WeChat results through
 * ActivityResultHub, and RequestNotifier callbacks from the list requests.
 */
public class AppCommentDetailActivity extends ActionBarActivity
		implements View.OnClickListener, ImageLoader3.ImageTarget,
		AppManager.StatusListener, AppManager.FavoritesListener,
		AppManager.PackageListener, IUiListener,
		AppDownloadManager.TaskEventListener, AppDownloadManager.BatchListener,
		ActivityResultHub.WeiboShareListener,
		ActivityResultHub.WeixinShareListener, RequestNotifier.Listener {
	/**
	 * These views of the download bar are looked up only when sourceType is 1. For subject
	 * comments they stay null because the bar is never inflated.
	 */
	private RelativeLayout bottomOptionLayout;
	private RelativeLayout progressLayout;
	private ImageButton startBtn;
	private ImageButton pauseBtn;
	private ImageButton cancelBtn;
	private MarketProgressBar progressBar;
	private View downloadBtn;
	private ImageView downloadImg;
	private TextView downloadTxt;
	private View installBtn;
	private View installImg;
	private TextView installTxt;
	private View updateBtn;
	private ImageView updateImg;
	private TextView updateTxt;
	private View openBtn;
	private View openImg;
	private TextView openTxt;
	private View noUpdateBtn;
	private View installingBtn;
	private View validateBtn;
	private TextView validatingTxt;
	/**
	 * Refreshed from AppManager.canLaunch when this app's package is added. While it is false,
	 * every branch that shows the Open button shows it disabled.
	 */
	private boolean openEnabled = true;

	private View addFavBtn;
	private View delFavBtn;
	private View shareBtn;// 分享按钮

	/**
	 * 分享弹出窗口
	 */
	private BaseMarketDialog shareDialog;
	private ShareListAdapter shareAdapter;

	/**
	 * Loaded from settings in startWeiboAuth and updated in place after a successful
	 * authorization, then saved back through settings.saveWeiboToken.
	 */
	private AccessTokenInfo accessToken;
	private ShareInfo weiboShareInfo = null;
	/**
	 * Kept in a field so onActivityResult can hand the SSO result back to the handler that started
	 * the authorization.
	 */
	private SsoHandler ssoHandler;
	// 微博分享API
	private IWeiboShareAPI weiboApi;
	// 当前是否为微博分享
	private boolean weiboSharing = false;
	// 腾讯qq实例
	private Tencent tencent;
	/**
	 * Set just before a QQ share so onActivityResult forwards results to the Tencent SDK. Both
	 * this flag and weiboSharing are cleared on every tap in the share grid.
	 */
	private boolean qqSharing = false;

	private AppPreferenceStore settings;
	/**
	 * Transparent placeholder, 51dp high, pinned to the bottom with id 2. The reply list is laid
	 * out above it, so its visibility follows the bottom bars to keep them from covering the last
	 * rows.
	 */
	private View replyMask = null;
	/**
	 * Volatile because the background send task reads and clears it, in addition to the UI thread.
	 */
	private volatile EditText commentEdit = null;
	private ImageView replyIcon = null;
	/**
	 * The comment or reply being answered. Its level, user, location and ids fill the reply
	 * request. It starts as a level-1 wrapper around the main comment and is replaced whenever
	 * setReplyTarget is called.
	 */
	private volatile AppCommentReplyInfo replyTarget = null;

	// 当前是否跳转到其它页面
	private boolean openedOtherPage = false;

	/**
	 * Header row above the replies; it is rebound when onResult delivers a fresh comment, and its
	 * reply count is updated after a successful send.
	 */
	private CommentItemView commentHeader;
	private AppInfo appInfo;
	private SubjectInfoNew subjectInfo;
	private AppCommentInfo commentInfo = null;
	private CommentReplyAdapter adapter;
	// 评论输入框字符剩余数
	private TextView commentRestTxt;

	/**
	 * Shared list backing the adapter. The first load fills it, and a sent reply is inserted at
	 * index 0; it stays null when neither an app nor a subject was passed.
	 */
	private List<AppCommentReplyInfo> replies = null;
	private long commentId = 0;
	// 是消息过来的还是某软件评论过来的
	private int detailType = 0;
	// 评论来源类型 1表示应用评论 2表示专题评论
	private int sourceType = 0;

	/**
	 * Holds the app id, or the subject id for subject comments. Either value goes into the same
	 * parameter of the list and reply requests.
	 */
	private long appId = 0;
	// 软件包名
	private String packageName = "";

	// 底部回复布局
	private View bottomView = null;

	// 底部信息指示条
	private View introBottomView = null;

	@Override
	public void onCreate(Bundle savedState) {

		// Extras are parsed before super.onCreate, so detailType, sourceType and the info objects
		// are already set if the base class builds the action bar and content during onCreate.
		parseIntentExtras();
		super.onCreate(savedState);

		settings = AppPreferenceStore.getInstance(this);

		// Listeners are added only for app comments; onDestroy removes them unconditionally either
		// way.
		if (null != appInfo) {
			// 注册
			AppDownloadManager.getInstance(this).addStateListener(this);
			AppDownloadManager.getInstance(this).addTaskListener(this);
			AppManager.getInstance(this).addPackageListener(this);
			AppManager.getInstance(this).addStatusListener(this);
			AppManager.getInstance(this).addFavoritesListener(0, this);
		}

		// With a translucent status bar, the keyboard helper is attached so the bottom reply bar
		// can stay above the soft keyboard.
		if (isStatusBarTranslucent()) {
			WebViewKeyboardFix.attach(this);
		}
	}

	/**
	 * appInfo takes precedence over subjectInfo. If both are absent, commentInfo and replies stay
	 * null, and bindContent skips the request and reports failure.
	 */
	private void parseIntentExtras() {
		Intent intent = getIntent();
		appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_APP_INFO");
		subjectInfo = (SubjectInfoNew) intent
				.getParcelableExtra("EXTRA_SUB_INFO");
		commentId = intent.getLongExtra("EXTRA_COMMENT_ID", 0);
		// Defaults to 1 when the extra is missing. Value 2 selects the message variant: the
		// UserMessageDetailListRequest, the source header row, the reply title, and a hidden reply
		// bar.
		detailType = intent.getIntExtra("EXTRA_TYPE_DETAIL", 1);
		if (detailType == 2) {
			// The id pushed onto the operation path here is removed again in onDestroy with the
			// same id, so the two branches must stay in step.
			OpPathLabels.appendId(43188224L);
		} else {
			OpPathLabels.appendId(43253760L);
		}

		setArgs(new Object[] { commentId, detailType, appInfo, subjectInfo });
		if (null != appInfo) {
			appId = appInfo.getId();
			packageName = appInfo.getPackageName();
			sourceType = 1;
			commentInfo = new AppCommentInfo();
			replies = new ArrayList<AppCommentReplyInfo>();
		} else if (null != subjectInfo) {
			appId = subjectInfo.getSubjectId();
			// For subjects, packageName is filled from PackageNameHelper.forSubject so that the
			// list request and adapter paging always receive a value in that slot.
			packageName = PackageNameHelper.forSubject(appId);
			sourceType = 2;
			// A SubjectDetailCommentInfo is used so the subject travels with the comment into
			// CommentItemView and the cache code.
			commentInfo = new SubjectDetailCommentInfo();
			((SubjectDetailCommentInfo) commentInfo).setSubject(subjectInfo);
			replies = new ArrayList<AppCommentReplyInfo>();
		}
	}

	/**
	 * 创建内容视图
	 */
	@Override
	public View createContentView() {
		RelativeLayout root = new RelativeLayout(this);

		// bindContent performs the first page load and returns true only on response code 200.
		// createContentView then builds the list over the data that load filled in.
		StatefulContentView stateView = new StatefulContentView(this) {
			@Override
			public boolean bindContent(View view) {
				boolean result = false;
				if (null != appInfo || null != subjectInfo) {
					SoftCommentDetailList request = null;
					// Both request types share the SoftCommentDetailList interface, so only the
					// construction differs between messages and app or subject comments.
					if (detailType == 2) {
						request = new UserMessageDetailListRequest(
								AppCommentDetailActivity.this);
					} else {
						request = new SoftCommentDetailList(
								AppCommentDetailActivity.this);
					}
					request.setPath(OpPathLabels.getPath());
					// Asks for offset 0 and a page of 20. The request writes the comment into
					// commentInfo and the rows into replies, and reports start and result through
					// this activity as RequestNotifier listener.
					request.setInput(appId, packageName, commentId, 0,
							20, sourceType)
							.setOutput(commentInfo, replies, 0).setListener(
									AppCommentDetailActivity.this);
					int rc = request.execute();
					if (rc == 200) {
						if (detailType == 2) {
							// For a message detail, a successful load sets RESULT_OK for whoever
							// started this activity.
							setResult(RESULT_OK);
						} else {
							// 只处理前两条回复
							int replySize = replies.size();
							if (null != replies && replySize > 0) {
								int start;
								if (replySize >= 2) {
									start = 1;
								} else {
									start = replySize - 1;
								}
								for (int i = start; i >= 0; i--) {
									AppCommentReplyInfo info = replies.get(i);
									// Each pushed reply carries the comment's current reply and
									// support counts, so the previous page can update its totals
									// from the reply alone.
									info.setReplyCount(commentInfo.getReplyCount());
									info.setSupportCount(commentInfo.getSupportCount());
									notifyPreviousPages(info);
								}
							}

						}
						result = true;
					}
				}
				return result;
			}

			@Override
			public View createContentView() {
				// Builds the list on top of the data already loaded by bindContent; the adapter
				// shares the same replies list and commentInfo objects.
				final MarketListView list = new MarketListView(
						AppCommentDetailActivity.this);
				adapter = new CommentReplyAdapter(
						AppCommentDetailActivity.this, replies, list,
						commentInfo);

				Drawable divider = getDrawableById(R.drawable.divider);
				list.setDivider(divider);
				// Message details get an extra first header showing the source app or subject.
				// Clicking it reaches onClick under R.id.msg_app_name.
				if (detailType == 2) {
					// 顶部 - 软件名称
					LinearLayout linearLayout = new LinearLayout(
							AppCommentDetailActivity.this);
					linearLayout.setId(R.id.msg_app_name);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setOnClickListener(AppCommentDetailActivity.this);
					int padding_v = dp2px(13);
					int padding_h = dp2px(12);
					linearLayout.setPadding(padding_h, padding_v, padding_h,
							padding_v);

					// replyIcon exists only in this message layout. setDrawable checks for null,
					// so icon callbacks are ignored in the other layout.
					replyIcon = new ImageView(AppCommentDetailActivity.this);
					replyIcon.setScaleType(ImageView.ScaleType.FIT_XY);

					int size = dp2px(32);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							size, size);

					// 图标与文字距离
					iconParams.rightMargin = dp2px(10);
					iconParams.gravity = Gravity.CENTER_VERTICAL;
					linearLayout.addView(replyIcon, iconParams);

					TextView textView = new TextView(
							AppCommentDetailActivity.this);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getDimenSize(R.dimen.text_size_16_pt));
					textView.setGravity(Gravity.CENTER_VERTICAL);
					if (sourceType == 1) {
						textView.setText(Html.fromHtml(getString(
								R.string.msg_from, appInfo.getAppName())));
						// This activity is the ImageLoader3 target: the loader calls
						// getDefaultDrawable, getErrorDrawable and setDrawable here, and
						// setDrawable puts the result into replyIcon.
						ImageLoader3.getInstance(
								AppCommentDetailActivity.this).displayImage(
								appInfo.getIconUrl(), AppCommentDetailActivity.this);
					} else {
						textView.setText(Html.fromHtml(getString(
								R.string.msg_from, subjectInfo.getTitle())));
						ImageLoader3.getInstance(
								AppCommentDetailActivity.this).displayImage(
								subjectInfo.getIconUrl(), AppCommentDetailActivity.this);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					linearLayout.addView(textView, params);
					list.addHeaderView(linearLayout);
				}

				// Paging stays paused while headers and adapter are attached. The post below
				// resumes it only when the first page does not fill the screen.
				adapter.pauseLoading();
				commentHeader = new CommentItemView(
						AppCommentDetailActivity.this, commentInfo, 1);
				commentHeader.bindData();
				list.addHeaderView(commentHeader.getRootView());
				list.setAdapter(adapter);

				// Comment details, as opposed to messages, get the reply bar, seeded with a
				// level-1 reply target that wraps the main comment.
				if (detailType == 1) {
					// 回复评论
					AppCommentReplyInfo replyInfo = null;
					if (sourceType == 1) {
						// For apps, refreshBottomBar decides between the reply bar (installed) and
						// the download bar (not installed). refreshUi then draws the download
						// state for a missing app.
						refreshBottomBar();
						if (!AppManager.getInstance(
								AppCommentDetailActivity.this).isInstalled(
								appInfo.getPackageName())) {
							refreshUi(true);
						}
						replyInfo = new AppCommentReplyInfo(null);
					} else {
						setBottomVisibility(View.VISIBLE);
						replyInfo = new SubjectDetailCommentReplyInfo(null);
						((SubjectDetailCommentReplyInfo) replyInfo)
								.setSubject(subjectInfo);

					}
					replyInfo.setComment(commentInfo);
					replyInfo.setLevel(1);
					replyTarget = replyInfo;
					// The hint shows the target user's nickname when present; otherwise the
					// reply_to text is formatted with an empty name.
					if (replyInfo.getUser() != null) {
						if (!StringUtils2
								.isEmpty(replyInfo.getUser().getNickname())) {
							commentEdit
									.setHint(getString(R.string.reply_to,
											replyInfo.getUser().getNickname()));
						} else {
							commentEdit
									.setHint(getString(R.string.reply_to, ""));
						}
					} else {
						commentEdit
								.setHint(getString(R.string.reply_to, ""));
					}
				} else {
					// 隐藏底部回复栏
					setBottomVisibility(View.GONE);
				}

				// Posted so the check runs after the list has been laid out with its first rows.
				post(new Runnable() {
					@Override
					public void run() {
						// 不能填满屏幕时继续加载
						if (ListViewUtils.isContentShort(list)) {
							adapter.resumeLoading();
						}
					}
				});
				return list;
			}
		};
		// 底部占位视图
		replyMask = new View(this);
		replyMask.setBackgroundColor(Color.TRANSPARENT);
		// Id 2 is the anchor the list uses through RelativeLayout.ABOVE below; the two values must
		// match.
		replyMask.setId(2);
		replyMask.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp2px(51));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(replyMask, params);

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		listParams.addRule(RelativeLayout.ABOVE, 2);
		root.addView(stateView, listParams);

		// 底部回复布局
		bottomView = inflate(R.layout.comment_bottom);
		bottomView.findViewById(R.id.comment_send).setOnClickListener(this);
		commentRestTxt = (TextView) bottomView
				.findViewById(R.id.comment_txt_rest);
		commentEdit = (EditText) bottomView.findViewById(R.id.comment_content);
		// Replies are capped at 300 characters by the filter; the counter below derives its
		// remaining count from the same 300.
		commentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				300) });
		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The remaining count appears once 280 characters are typed. For example, at 290
				// characters it shows 300 - 290 = 10; below 280 it is hidden.
				if (s.length() >= 1) {
					if (s.length() >= 280) {
						String text = String.format(
								getString(R.string.comment_reset),
								((300 - (s.length()))));
						commentRestTxt.setText(text);
						commentRestTxt.setVisibility(View.VISIBLE);
					} else {
						commentRestTxt.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(bottomView, bottomParams);
		// 底部下载进度指示条
		// 只适用于软件评论
		if (sourceType == 1) {
			// 应用详情底部
			introBottomView = inflate(R.layout.app_detail_introduction_bottom);
			introBottomView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams introParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					getDimenSize(R.dimen.navi_bar_height));
			introParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			root.addView(introBottomView, introParams);
			bottomOptionLayout = (RelativeLayout) introBottomView
					.findViewById(R.id.relative_option_layout);
			progressLayout = (RelativeLayout) introBottomView
					.findViewById(R.id.relative_progress_layout);
			// Both containers consume every touch that is not handled by a child button, so taps
			// on the bar never reach the list underneath.
			disableTouch(bottomOptionLayout);
			disableTouch(progressLayout);
			downloadBtn = introBottomView.findViewById(R.id.btn_download);
			downloadBtn.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			downloadBtn.setOnClickListener(this);
			downloadImg = (ImageView) downloadBtn.findViewById(R.id.img_download);
			downloadTxt = (TextView) downloadBtn.findViewById(R.id.txt_download);

			installBtn = introBottomView.findViewById(R.id.btn_install);
			installBtn.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			installBtn.setOnClickListener(this);
			installImg = installBtn.findViewById(R.id.img_install);
			installTxt = (TextView) installBtn.findViewById(R.id.txt_install);

			updateBtn = introBottomView.findViewById(R.id.btn_update);
			updateBtn.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			updateBtn.setOnClickListener(this);
			updateImg = (ImageView) updateBtn.findViewById(R.id.img_update);
			updateTxt = (TextView) updateBtn.findViewById(R.id.txt_update);

			openBtn = introBottomView.findViewById(R.id.btn_open);
			openBtn.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			openBtn.setOnClickListener(this);
			openImg = openBtn.findViewById(R.id.img_open);
			openTxt = (TextView) openBtn.findViewById(R.id.txt_open);

			noUpdateBtn = introBottomView.findViewById(R.id.btn_no_update);
			noUpdateBtn.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			// Shown as a disabled placeholder when the market app itself is installed and has no
			// update.
			noUpdateBtn.setEnabled(false);

			installingBtn = introBottomView.findViewById(R.id.btn_installing);
			installingBtn
					.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			// The installing indicator is disabled, so its click listener does not fire while it
			// is shown.
			installingBtn.setEnabled(false);
			installingBtn.setOnClickListener(this);

			validateBtn = introBottomView.findViewById(R.id.btn_to_validate);
			validateBtn.setBackgroundDrawable(getDrawableCompat(R.drawable.ic_btn_detail_bottom));
			validateBtn.setOnClickListener(this);

			validatingTxt = (TextView) introBottomView
					.findViewById(R.id.btn_validating);
			validatingTxt.setBackgroundDrawable(getDrawableCompat(R.drawable.bg_intro_progress));

			startBtn = (ImageButton) introBottomView.findViewById(R.id.btn_start);
			startBtn.setOnClickListener(this);

			pauseBtn = (ImageButton) introBottomView.findViewById(R.id.btn_pause);
			pauseBtn.setOnClickListener(this);

			cancelBtn = (ImageButton) introBottomView.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(this);

			addFavBtn = introBottomView.findViewById(R.id.add_fav_btn);
			addFavBtn.setOnClickListener(this);

			delFavBtn = introBottomView.findViewById(R.id.del_fav_btn);
			delFavBtn.setOnClickListener(this);

			shareBtn = introBottomView.findViewById(R.id.share_btn);
			shareBtn.setOnClickListener(this);

			// This local is a separate container inside the progress area; the field of the same
			// name still refers to R.id.relative_progress_layout.
			RelativeLayout progressLayout = (RelativeLayout) introBottomView
					.findViewById(R.id.progress_layout);
			progressBar = new MarketProgressBar(this);
			resetProgress();
			progressBar
					.setProgressBackgroundResource(R.drawable.bg_intro_progress);
			progressBar.setProgressResource(R.drawable.intro_progress);
			progressBar.setMinProgressWidth(getDimenPixel(R.dimen.detail_download_progress_min_width));
			progressBar.setProgressTextSize(getDimenPixel(R.dimen.general_rule_f_2));
			progressBar.setProgressTextColor(getColorValue(R.color.general_rule_c_7));
			// Tapping the bar toggles the task: state 3 restarts it and state 1 pauses it. Other
			// states or no task do nothing. These are the same states for which
			// updateDownloadState shows the start and pause buttons.
			progressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final long id = appInfo.getId();
					Integer downloadState = AppDownloadManager
							.getInstance(AppCommentDetailActivity.this)
							.getTaskState(id);
					if (downloadState != null) {
						if (downloadState.intValue() == 3) {
							AppDownloadManager.getInstance(
									AppCommentDetailActivity.this)
									.startTaskById(AppCommentDetailActivity.this,
											id);
						} else if (downloadState.intValue() == 1) {
							AppDownloadManager.getInstance(
									AppCommentDetailActivity.this)
									.pauseTaskById(id);
						}
					}
				}
			});
			progressLayout.addView(progressBar, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		}

		// Starts the first load only after every bottom view exists, since a successful load can
		// call refreshBottomBar and refreshUi, which touch these views.
		stateView.startLoad();
		return root;
	}

	/**
	 * 创建Action Bar
	 */
	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar actionBar = new TitleActionBar(this);
		// The title follows detailType; action slots -4 and -1 of the title bar are hidden on this
		// page.
		if (detailType == 2) {
			actionBar.setTitle(getStringById(R.string.comment_reply));
		} else {
			actionBar.setTitle(getStringById(R.string.comment_detail));
		}
		actionBar.setActionVisibility(-4, View.GONE);
		actionBar.setActionVisibility(-1, View.GONE);
		return actionBar;
	}

	/**
	 * 重置进度条状态及图片
	 */
	public void resetProgress() {
		if (progressBar != null) {
			progressBar.setProgress(0);
			progressBar.setInitialProgress(0);
			progressBar
					.setProgressBackgroundResource(R.drawable.bg_intro_progress);
			progressBar.setProgressResource(R.drawable.intro_progress);
		}
	}

	/**
	 * 开始下载
	 */
	protected void startDownload(String path) {
		// Starts or updates the download through the manager, passing the app's refer text in a
		// TextHolder and the operation path. When the manager calls back, the initial segment of
		// the bar is redrawn.
		if (appInfo != null) {
			final TextHolder extraRefer = new TextHolder();
			extraRefer.setText(appInfo.getRefer());
			AppDownloadManager.getInstance(this).downloadAppWithPath(this, appInfo,
							new AppDownloadManager.AppIdCallback() {
								@Override
								public void onCallback(long appId) {
									updateProgress();
								}
							}, extraRefer, false, false, path);
		}
	}
	
	private void startDownloadTask() {
		// Restarts an existing task by id from the Start button. The callback is empty because
		// state changes arrive through the task listeners.
		if (appInfo != null) {
			final TextHolder extraRefer = new TextHolder();
			extraRefer.setText(appInfo.getRefer());
			AppDownloadManager.getInstance(AppCommentDetailActivity.this)
					.startTaskById(this, appInfo.getId(),
							new AppDownloadManager.AppIdCallback() {
								@Override
								public void onCallback(long appId) {

								}
							}, extraRefer);
		}
	}

	/**
	 * When the manager reports a positive ratio for this app, the bar draws that part as an
	 * initial segment with intro_progress_1 and the rest with intro_progress_2. A ratio of zero or
	 * less turns the initial segment off.
	 */
	private void updateProgress() {
		if (progressBar != null) {
			float currentProgress = AppDownloadManager.getInstance(this)
					.getRemainingRatio(appInfo.getId());
			if (currentProgress > 0) {
				progressBar.setInitialProgressEnabled(true);
				progressBar.setInitialProgress(currentProgress);

				progressBar.setProgressResource(
						R.drawable.intro_progress_2);
				progressBar.setInitialProgressResource(
						R.drawable.intro_progress_1);
			} else {
				progressBar.setInitialProgressEnabled(false);
			}
		}
	}

	/**
	 * Indeterminate mode (state 2) shows the waiting text and clears the bar only if no progress
	 * exists yet. Otherwise the actual progress is applied, with the inverse of satisfyThreshold
	 * as the second flag, so onProgress ticks (false) and state changes (true) reach the bar
	 * differently.
	 */
	private void updateDownloadProgress(boolean satisfyThreshold,
			boolean indeterminate) {
		if (progressBar != null && appInfo != null) {
			float progress = AppDownloadManager.getInstance(this)
					.getProgress(appInfo.getId());
			if (indeterminate) {
				if (progress == 0) {
					resetProgress();
				}
				progressBar.setCenterText(getResources().getText(
						R.string.waiting).toString());
			} else {
				updateProgress();
				Logger.error("progress:" + progress);
				progressBar.setProgressAnimated(progress, !satisfyThreshold);
			}
		}
	}

	/**
	 * The task is removed only if it is not installing when the user confirms, so a confirmation
	 * that arrives after installation has begun does nothing.
	 */
	private void confirmCancelDownload() {
		showConfirmDialog(null, R.string.dlg_msg_cancel_download,
				R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!AppDownloadManager.getInstance(
								AppCommentDetailActivity.this).isInstalling(
								appInfo.getId())) {
							AppDownloadManager.getInstance(
									AppCommentDetailActivity.this)
									.removeTaskById(appInfo.getId());
						}
					}
				}, R.string.cancel, null);
	}

	/**
	 * 加入收藏
	 */
	private void addFavorite() {
		// Switches to the remove button at once and keeps it unclickable until handleMessage
		// re-enables it after the favourites callback.
		if (delFavBtn != null) {
			showDelFavButton();
			delFavBtn.setClickable(false);
			// The id is appended only to read the path that includes it and is removed straight
			// away, so the recorded path is not left longer.
			OpPathLabels.appendId(17891334L);
			String path = OpPathLabels.getPath();
			OpPathLabels.removeBackward(17891334L, true);

			AppManager.getInstance(this).addFavorite(this,
					FavoritesInfo.from(appInfo), path);
		}
	}

	/**
	 * 显示取消收藏按钮
	 */
	public void showDelFavButton() {
		// Leaves exactly the remove button visible; both buttons are null for subject comments,
		// hence the checks.
		if (delFavBtn != null) {
			delFavBtn.setVisibility(View.VISIBLE);
		}
		if (addFavBtn != null) {
			addFavBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示加入收藏按钮
	 */
	public void showAddFavButton() {
		if (delFavBtn != null) {
			delFavBtn.setVisibility(View.GONE);
		}
		if (addFavBtn != null) {
			addFavBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置加收藏的状态
	 * 
	 * @param clickable
	 */
	public void setAddFavClickable(boolean clickable) {
		if (addFavBtn != null) {
			addFavBtn.setClickable(clickable);
		}
	}

	/**
	 * 设置取消收藏的状态
	 * 
	 * @param clickable
	 */
	public void setDelFavClickable(boolean clickable) {
		if (delFavBtn != null) {
			delFavBtn.setClickable(clickable);
		}
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		// The download manager callbacks below act only on events for this app's id. All redraw
		// with satisfyThreshold true except onProgress, which passes false.
		if (appInfo != null && info != null && info.getAppId() == appInfo.getId()) {
			refreshUi(true);
		}
	}

	@Override
	public void onIdsStateChanged(long ids[], int fromState, int toState) {
		if (ids != null && appInfo != null) {
			// If the id appears more than once in the array, refreshUi runs once per occurrence.
			for (long id : ids) {
				if (id == appInfo.getId()) {
					refreshUi(true);
				}
			}
		}
	}

	@Override
	public void onProgress(long id, long size, long total) {
		if (appInfo != null && id == appInfo.getId()) {
			refreshUi(false);
		}
	}

	@Override
	public void onIdsChanged(long ids[]) {
		if (ids != null && appInfo != null) {
			for (long id : ids) {
				if (id == appInfo.getId()) {
					refreshUi(true);
				}
			}
		}

	}

	@Override
	public void onStatus(int event, int result, String message, boolean added) {
		// Any status event redraws, without filtering by app.
		refreshUi(true);
	}

	@Override
	public void onStatusCode(int unreadTotal) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicks on the message header. An app whose detail type is 2 opens its web page in a new
		// task; other apps open AppDetailsActivity, and subjects open the subject page. Only the
		// last two set openedOtherPage.
		case R.id.msg_app_name:
			OpPathLabels.appendId(43188225L);
			if (sourceType == 1) {
				if (appInfo.getDetailType() == 2) {
					Intent intent = new Intent(this, AreaListWebPageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_TYPE", 6);
					intent.putExtra("EXTRA_TITLE", appInfo.getWebTitle());
					intent.putExtra("EXTRA_URL", appInfo.getWebUrl());
					intent.putExtra("EXTRA_DATA", appInfo);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							AppDetailsActivity.class);
					intent.putExtra("EXTRA_DATA", appInfo);
					intent.putExtra("EXTRA_DATA_TYPE", 2);
					startActivity(intent);
					openedOtherPage = true;
				}
			} else {
				Intent intent = new Intent(this,
						SpecialSubDetailNewActivity.class);
				intent.putExtra("SUBJECT_ID",
						subjectInfo.getSubjectId());
				intent.putExtra("title", subjectInfo.getTitle());
				intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
				startActivity(intent);
				openedOtherPage = true;
			}

			break;
		case R.id.btn_download:
		case R.id.btn_update:
			// Download and Update take the same path: a fresh download using the current operation
			// path.
			startDownload(OpPathLabels.getPath());
			break;

		case R.id.btn_install:
			AppDownloadManager.getInstance(this).installTask(appInfo.getId(), false,
					false);
			break;
		case R.id.btn_open:
			startApp(appInfo.getPackageName(), appInfo.getId());
			break;
		case R.id.btn_to_validate:
			// The Validate button only hands this app's id to the download manager's
			// isTaskInstalled.
			AppDownloadManager.getInstance(this).isTaskInstalled(
					appInfo.getId());
			break;
		case R.id.share_btn:
			shareApp();
			break;
		case R.id.add_fav_btn:
			// Anonymous users are sent to the account page with request code 5, at most once per
			// 1000 ms; signed-in users add the favourite directly.
			if (AppPreferenceStore.getInstance(this).isAnonymous()) {
				if (!ClickThrottle.isFastClick(1000)) {
					Intent intent = new Intent();
					intent.setClass(this, AccountTransactionsActivity.class);

					intent.putExtra("PAGE_TYPE", 1);
					startActivityForResult(intent, 5);
				}
			} else {
				addFavorite();
			}
			break;
		case R.id.del_fav_btn: {
			// The mirror of addFavorite: it switches to the add button at once and locks it until
			// handleMessage gets the result.
			showAddFavButton();
			addFavBtn.setClickable(false);
			OpPathLabels.appendId(17891335L);
			String path = OpPathLabels.getPath();
			OpPathLabels.removeBackward(17891335L, true);
			AppManager.getInstance(this).removeFavorite(
					FavoritesInfo.from(appInfo), path);

			break;
		}
		case R.id.btn_start:
			startDownloadTask();
			break;
		case R.id.btn_pause:
			AppDownloadManager.getInstance(this).pauseTaskById(appInfo.getId());
			break;
		case R.id.btn_cancel:
			confirmCancelDownload();
			break;

		case R.id.comment_send:
			// The throttle drops taps within 1000 ms of the previous one. Empty input is refused
			// with a toast, and any non-empty text is sent.
			if (commentEdit != null && !ClickThrottle.isFastClick(1000)) {
				final String text = commentEdit.getEditableText() + "";
				if (text.length() < 1) {
					showToast(getString(R.string.comment_too_short), Toast.LENGTH_SHORT);
				} else {
					CommentManager.getInstance(
							AppCommentDetailActivity.this).showSendingDialog(
							AppCommentDetailActivity.this);
					// The path is read on the UI thread before the task starts, so the request is
					// tagged with the path at the time of the tap.
					final String path = OpPathLabels.getPath();
					TaskRunner.execute(new Runnable() {
						@Override
						public void run() {
							CommentReplyRequest textRequest = new CommentReplyRequest(
									AppCommentDetailActivity.this);
							textRequest.setPath(path);
							Integer versionCode = null;
							String versionName = "";
							AppManager appManager = AppManager
									.getInstance(AppCommentDetailActivity.this);
							// Installed version code and name are sent only for app comments. A
							// missing version code becomes 0, and subjects always send 0 and an
							// empty name.
							if (sourceType == 1) {
								versionCode = appManager
										.getVersionCode(appInfo.getPackageName());
								versionName = appManager
										.getVersionName(appInfo.getPackageName());
							}
							if (versionCode == null) {
								versionCode = 0;
							}
							// The reply level is one deeper than the target, capped at 3. A target
							// at level 1 sends 2, and a target at level 3 sends 3. Without a
							// target, level 1 and empty or zero placeholders are sent for every
							// target field.
							textRequest
									.setInput(
											text,
											appId,
											versionCode,
											versionName,
											replyTarget == null ? 1
													: replyTarget.getLevel() < 3 ? replyTarget
															.getLevel() + 1
															: 3,
											commentId,
											replyTarget == null ? 0L
													: replyTarget.getUser() == null ? 0L
															: replyTarget
																	.getUser()
																	.getUserId(),
											replyTarget == null ? "" : replyTarget
													.getLocation(),
											replyTarget == null ? "" : replyTarget
													.getUser() == null ? "" : replyTarget
													.getUser().getAccount(),
											replyTarget == null ? "" : replyTarget
													.getDeviceName(),
											replyTarget == null ? "" : replyTarget
													.getAppVersion(),
											replyTarget == null ? "" : replyTarget
													.getUser() == null ? "" : replyTarget
													.getUser().getNickname(),
											replyTarget == null ? "" : replyTarget
													.getContent(),
											replyTarget == null ? Boolean
													.valueOf(false) : replyTarget
													.getUser() == null ? Boolean
													.valueOf(false) : replyTarget
													.getUser().isOfficial(),
											replyTarget == null ? -1L
													: replyTarget.getCommentId(),
											sourceType,
											detailType);
							final CommentResult result = new CommentResult();
							final StringBuilder builder = new StringBuilder();
							int code = textRequest.setOutput(result,
									builder).execute();
							// Dismissed right after the request returns, whatever the response
							// code, before any branch below runs.
							CommentManager.getInstance(
									AppCommentDetailActivity.this).dismissSendingDialog(
									AppCommentDetailActivity.this);

							runOnUi(new Runnable() {
								@Override
								public void run() {
									commentRestTxt
											.setVisibility(View.GONE);
								}
							});
							if (code == 200) {
								showToast(
										getString(R.string.commit_success),
										Toast.LENGTH_SHORT);
								// The reply count is raised locally by one rather than reloaded,
								// and this new count feeds the header, the result intent and the
								// new reply.
								commentInfo
										.setReplyCount(commentInfo
												.getReplyCount() + 1);
								runOnUi(new Runnable() {
									@Override
									public void run() {
										commentEdit.setText("");
										// 得到新评论总数
										commentHeader
												.setReplyCount(commentInfo
														.getReplyCount()
														+ "");

										// After a successful send the reply bar is hidden until
										// setReplyTarget shows it again.
										setBottomVisibility(View.GONE);
									}
								});
								hideSoftInput();
								// A full comment object is built from the text only so that its
								// content, type, id and level can be taken from it.
								AppCommentInfo newComment = null;
								if (sourceType == 1) {
									newComment = AppCommentInfo
											.create(AppCommentDetailActivity.this,
													text,
													appInfo);
								} else {
									newComment = SubjectDetailCommentInfo
											.create(
													AppCommentDetailActivity.this,
													text,
													subjectInfo,
													false);
								}
								if (detailType == 2) {
									newComment
											.setType(1);
								} else {
									newComment
											.setType(2);
								}
								// Long.parseLong throws if the returned text is not a decimal
								// number, which would end this task before the reply is added to
								// the list.
								newComment
										.setCommentId(Long
												.parseLong(builder
														.toString()));
								// The new comment takes the target's level as stored, not the
								// level sent in the request, which was one deeper.
								newComment
										.setLevel(replyTarget
												.getLevel());
								AppCommentReplyInfo reply = null;
								if (sourceType == 1) {
									reply = new AppCommentReplyInfo(
											commentInfo);
								} else {
									reply = new SubjectDetailCommentReplyInfo(
											commentInfo);
									((SubjectDetailCommentReplyInfo) reply)
											.setSubject(subjectInfo);
									((SubjectDetailCommentReplyInfo) reply)
											.setSourceType(sourceType);
								}
								// the reply's own text is the new comment's; its comment stays the one replied to
								reply.setContent(newComment.getContent());
								// Linking the target makes buildReplyJson write the replied-to
								// nickname, official flag and content into fields 11 to 13 of the
								// cached row.
								reply.setRepliedTo(replyTarget);
								reply.setReplyCount(commentInfo
										.getReplyCount());
								reply.setSupportCount(commentInfo
										.getSupportCount());
								final AppCommentReplyInfo fReply = reply;
								// The caller receives the comment id and its new reply total
								// through the activity result.
								Intent intent = new Intent();
								intent.putExtra("EXTRA_COMMENT_ID", commentId);
								intent.putExtra("EXTRA_COMMENT_CNT",
										commentInfo.getReplyCount());
								setResult(RESULT_OK, intent);
								runOnUi(new Runnable() {
									@Override
									public void run() {
										// Insertion happens on the UI thread, and the cache and
										// notify task starts only after it, so the saved cache
										// already contains the new reply.
										replies.add(0, fReply);
										if (adapter != null) {
											adapter.setItems(replies);
										}
								
								TaskRunner.execute(new Runnable() {
									@Override
									public void run() {
										if (sourceType == 1) {
											saveCommentCache();
										}
										notifyPreviousPages(fReply);
									}
								});
									}
								});
							} else if (code == 406) {
								// Response code 406 clears the input and shows the server's
								// message in a dialog. Because auto-dismiss is off, the dialog
								// stays until its button dismisses id 54739763.
								runOnUi(new Runnable() {
									@Override
									public void run() {
										commentEdit.setText("");
										hideSoftInput();
										BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
												AppCommentDetailActivity.this);
										builder.setContentText(result.getMessage())
												.setTitle(
														R.string.dialog_exit_title)
												.setPositiveButtonText(R.string.comment_postive_know)
												.setAutoDismiss(false)
												.setPositiveButtonListener(
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																dismissDialogSafe(54739763);
															}
														});
										BaseMarketDialog dialog = builder
												.create();
										addDialog(54739763, dialog);
									}
								});
							}
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把回复同步到前面的页面
	 * 
	 * @param replyInfo
	 */
	private void notifyPreviousPages(AppCommentReplyInfo replyInfo) {
		// CommentManager holds the page that opened this comment, plus optionally a reply list
		// page. The reply is forwarded according to the type of the opening page.
		CommentManager commentManager = CommentManager
				.getInstance(AppCommentDetailActivity.this);
		MarketBaseActivity preActivity = commentManager.getCommentActivity();

		if (null != preActivity && commentManager.getCommentInfo() != null) {
			// From an app detail page, the reply goes into that page's comment view, and also to a
			// registered CommentsListActivity when a reply target is recorded.
			if (preActivity instanceof AppDetailsActivity) {
				((AppDetailsActivity) preActivity).getDetailPager().getDetailCommentView().applyNewReply(replyInfo);
				MarketBaseActivity replyActivity = commentManager.getReplyActivity();
				if (replyActivity != null && commentManager.getReplyInfo() != null) {
					if (replyActivity instanceof CommentsListActivity) {
						((CommentsListActivity) replyActivity)
								.syncReplyReadState(replyInfo);
					}
				}
			} else if (preActivity instanceof SpecialSubDetailNewActivity) {
				((SpecialSubDetailNewActivity) preActivity)
				.applyReply(replyInfo);
				MarketBaseActivity replyActivity = commentManager.getReplyActivity();
				if (replyActivity != null && commentManager.getReplyInfo() != null) {
					if (replyActivity instanceof CommentsListActivity) {
						((CommentsListActivity) replyActivity)
								.syncReplyReadState(replyInfo);
					}
				}
			} else if (preActivity instanceof CommentsListActivity) {
				((CommentsListActivity) preActivity).syncReplyReadState(replyInfo);
			} else if (preActivity instanceof WebPageBaseActivity) {
				((WebPageBaseActivity) preActivity).notifyCommentOk();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshFavState();
		// After returning from a page opened from the header, the comment target in CommentManager
		// is cleared.
		if (openedOtherPage) {
			CommentManager.getInstance(this).setCommentTarget(
					null, null);
			openedOtherPage = false;
		}
		if (shareAdapter != null) {
			shareAdapter.notifyDataSetChanged();
		}
		// Closes the install-the-share-app prompt, so returning from the install page does not
		// leave it open.
		dismissDialogSafe(20);
	}

	/**
	 * 分享应用
	 */
	public final void shareApp() {
		// The channel list is built on a background task because it checks installed packages and
		// queries the package manager, then shown on the UI thread. Both WeChat entries depend on
		// flag 1; QQ friends, Qzone, Weibo and SMS use flags 4, 8, 16 and 32.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				AppManager appManager = AppManager
						.getInstance(AppCommentDetailActivity.this);
				final Vector<AppShareInfo> shares = new Vector<AppShareInfo>();
				if (settings.isShareEnabled(1)) {
					AppShareInfo share = new AppShareInfo();
					if (appManager.isInstalled("com.tencent.mm")) {
						share.setInstalled(true);
					}
					// Type 3 is WeChat friends and type 4 is WeChat moments; buildShareText,
					// shareToWeixin and the click handler all branch on these values.
					share.setType(3);
					share.setTitle(getStringById(R.string.weixin_friend_title));
					
					share.setIcon(settings
							.getWeixinShareInfo()
							.getPrimaryIcon());
					shares.add(share);
				}

				if (settings.isShareEnabled(1)) {
					AppShareInfo share = new AppShareInfo();
					if (appManager
							.isInstalled("com.tencent.mm")) {
						share.setInstalled(true);
					}
					share.setType(4);
					share.setTitle(getStringById(R.string.weixin_friend_circle_title));

					share.setIcon(settings.getWeixinShareInfo().getSecondaryIcon());
					shares.add(share);
				}

				if (settings.isShareEnabled(4)) {
					AppShareInfo share = new AppShareInfo();
					if (appManager
							.isInstalled("com.tencent.mobileqq")) {
						share.setInstalled(true);
					}
					share.setType(6);
					share.setTitle(getStringById(R.string.qqfriend_title));

					share.setIcon(settings.getQQShareInfo().getSecondaryIcon());
					shares.add(share);
				}

				if (settings.isShareEnabled(8)) {
					AppShareInfo share = new AppShareInfo();
					if (appManager
							.isInstalled("com.tencent.mobileqq")) {
						share.setInstalled(true);
					}
					share.setType(2);
					share.setTitle(getStringById(R.string.qqzone_title));

					share.setIcon(settings.getQQShareInfo().getPrimaryIcon());
					shares.add(share);
				}

				if (settings.isShareEnabled(16)) {
					AppShareInfo share = new AppShareInfo();
					if (appManager
							.isInstalled("com.sina.weibo")) {
						share.setInstalled(true);
					}
					share.setType(1);
					share.setTitle(getStringById(R.string.weibo_title));

					share.setIcon(settings.getWeiboShareInfo()
							.getPrimaryIcon());
					shares.add(share);
				}
				if (settings.isShareEnabled(32)) {
					// 短信分享
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
					smsIntent.setData(Uri.parse("smsto://1000"));
					smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					List<ResolveInfo> smsActivityList = getPackageManager()
							.queryIntentActivities(smsIntent, 0);
					if (smsActivityList != null && smsActivityList.size() > 0) {
						for (int i = 0; i < smsActivityList.size(); ++i) {
							ResolveInfo ri = smsActivityList.get(i);
							if (ri.activityInfo == null) {
								continue;
							}
							ApplicationInfo app = ri.activityInfo.applicationInfo;
							if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
								continue;
							}
							String shareName = app.loadLabel(getPackageManager())
									.toString();
							AppShareInfo share = new AppShareInfo();
							share.setTitle(shareName);
							share.setResolveInfo(ri);
							share.setInstalled(true);

							share.setType(0);
							shares.add(share);
							// 只显示一个
							break;
						}
					}
				}
				runOnUi(new Runnable() {
					@Override
					public void run() {
						showShareDialog(shares);
					}
				});
			}
		});
	}

	/**
	 * 显示分享对话框
	 */
	private void showShareDialog(final Vector<AppShareInfo> shares) {

		// Returns without doing anything while a share dialog is already showing; otherwise a new
		// dialog and adapter replace the old ones.
		if (shareDialog == null || !shareDialog.isShowing()) {
			shareAdapter = new ShareListAdapter(this, shares);
			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
					AppCommentDetailActivity.this);
			builder.setTitle(getStringById(R.string.share_dialog_title));
			builder.setGridAdapter(shareAdapter);
			builder.setCancelable(false);
			shareDialog = builder.create();

			AlertDialogView dialogView = shareDialog.getContentView();
			dialogView.setTitleExitVisible(true);

			GridView shareGridView = (GridView) dialogView.getContentView();
			int padding = getDimenPixel(R.dimen.dlg_share_list_padding);
			shareGridView.setPadding(0, padding, 0, padding);
			shareGridView
					.setVerticalSpacing(getDimenPixel(R.dimen.dlg_share_list_vertical_spacing));
			shareGridView.setSelector(R.drawable.nothing);
			shareGridView.setBackgroundDrawable(null);
			shareGridView.setCacheColorHint(0x0);
			// 点击分享
			shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					boolean weiboSupport = false;
					// 关闭弹出窗口
					shareDialog.dismissDialog();
					Bundle extras = new Bundle();
					weiboSharing = false;
					qqSharing = false;
					final AppShareInfo info = shares.get(position);

					if (info.getType() == 0) {
						// SMS sends plain text through the chosen system app component, with the
						// text both as EXTRA_TEXT and as sms_body. A content observer on the SMS
						// URI is then registered to follow the share.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						String shareText = buildShareText(false, 0);
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
						intent.putExtra("sms_body", shareText);
						
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setComponent(new ComponentName(
								info.getResolveInfo().activityInfo.packageName,
								info.getResolveInfo().activityInfo.name));
						startActivity(intent);
						// 注册短信Uri监听器
						getContentResolver().registerContentObserver(
								ActivityResultHub.SMS_URI, true,
								new ActivityResultHub.ShareUriObserver(
										AppCommentDetailActivity.this));
					} else if (info.getType() != 3
							&& info.getType() != 4) {
						if (info.getType() == 1) {
							// Weibo is used only when installed and the SDK reports API support; a
							// supported level of exactly 10350 is also routed to the fallback
							// dialog. The fallback records WEIBO_SHARE and shows dialog 20 with
							// error code 2, while a missing app shows it with code 1.
							if (info.isInstalled()) {
								if (weiboShareInfo == null) {
									weiboShareInfo = settings.getWeiboShareInfo();
								}
								try {
									weiboApi = WeiboShareSDK.createWeiboAPI(
											AppCommentDetailActivity.this,
											weiboShareInfo.getAppKey());
									weiboSupport = weiboApi.isWeiboAppSupportAPI();
								} catch (Exception e) {
									Logger.error("Weibo Environment Not support!");
								}

								// When createWeiboAPI throws, weiboSupport stays false, so the
								// fallback branch runs.
								if (weiboSupport && weiboApi.getWeiboAppSupportAPI() != 10350) {
									weiboApi.registerApp();

									weiboSharing = true;
									startWeiboAuth(info);
								} else {
									MemoryCache.getInstance(
											AppCommentDetailActivity.this).putInt(
											"WEIBO_SHARE", 1);
									extras.putString("EXTRA_SHARE_APP_NAME",
											getStringById(R.string.share_weibo_name));
									extras.putString("EXTRA_SHARE_APP_PKG",
											"com.sina.weibo");
									extras.putInt("SHARE_WEIBO_ERROR", 2);
									showDialogSafe(20, extras);
								}
							} else {
								extras.putString("EXTRA_SHARE_APP_NAME",
										getStringById(R.string.share_weibo_name));
								extras.putString("EXTRA_SHARE_APP_PKG",
										"com.sina.weibo");
								extras.putInt("SHARE_WEIBO_ERROR", 1);
								showDialogSafe(20, extras);
							}
						} else if (info.getType() == 2
								|| info.getType() == 6) {
							// QQ and Qzone share one Tencent instance, created on first use with
							// the QQ app key.
							if (info.isInstalled()) {
								qqSharing = true;
								ShareInfo qqShareInfo = settings.getQQShareInfo();
								if (tencent == null) {
									tencent = Tencent.createInstance(
											qqShareInfo.getAppKey(),
											AppCommentDetailActivity.this);
								}
								shareToQQ(info);
							} else {
								extras.putString("EXTRA_SHARE_APP_NAME",
										getStringById(R.string.share_qq_name));
								extras.putString("EXTRA_SHARE_APP_PKG",
										"com.tencent.mobileqq");
								showDialogSafe(20, extras);
							}
						}
					} else if (info.isInstalled()) {
						// WeChat sharing runs in the background because shareToWeixin may download
						// the thumbnail.
						TaskRunner.execute(new Runnable() {
							@Override
							public void run() {
								shareToWeixin(info);
							}
						});
					} else {
						extras.putString("EXTRA_SHARE_APP_NAME",
								getStringById(R.string.share_weixin_name));
						extras.putString("EXTRA_SHARE_APP_PKG",
								"com.tencent.mm");
						showDialogSafe(20, extras);
					}

					// Records the tapped channel under SHARE_5400, overwriting the value 1 stored
					// when the dialog opened.
					if (info.getType() == 1) {
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 6);
					} else if (info.getType() == 2) {
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 4);
					} else if (info.getType() == 6) {
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 5);
					} else if (info.getType() == 4) {
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 2);
					} else if (info.getType() == 3) {
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 3);
					} else if (info.getType() == 0) {
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 7);
					}
				}
			});
			addDialog(19, shareDialog);
			MemoryCache.getInstance(this).putInt("SHARE_5400", 1);
		}
	}

	/**
	 * 设置回复目标
	 * 
	 * @param target
	 */
	public void setReplyTarget(int visibility, AppCommentReplyInfo replyTarget) {
		// With a named target, the input gets focus and the soft keyboard. Without a name, the
		// hint is empty and only focus moves. Before the views exist, only the target is stored.
		if (commentEdit != null) {
			if (replyTarget != null && replyTarget.getUser() != null
					&& !StringUtils2.isEmpty(replyTarget.getUser().getNickname())) {
				this.replyTarget = replyTarget;
				commentEdit
						.setHint(getString(R.string.reply_to,
								this
										.replyTarget
										.getUser()
										.getNickname()));
				commentEdit.requestFocus();
				showSoftInput(commentEdit);
			} else {
				this.replyTarget = replyTarget;
				commentEdit.setHint(getString(R.string.reply_to, ""));
				commentEdit.requestFocus();
			}
		} else {
			this.replyTarget = replyTarget;
		}
		setBottomVisibility(visibility);
	}

	/**
	 * 设置是否显示底部
	 * 
	 * @param visibility
	 */
	private void setBottomVisibility(int visibility) {
		// Does nothing until createContentView has inflated bottomView; the mask is switched
		// together with the bar.
		if (bottomView != null) {
			if (replyMask != null) {
				replyMask.setVisibility(visibility);
			}
			bottomView.setVisibility(visibility);
		}
	}

	/**
	 * 根据是否已安装切换底部栏
	 */
	private void refreshBottomBar() {
		// For an installed app the reply bar is shown; otherwise the download bar replaces it, and
		// the mask stays visible so the list still ends above the bar.
		if (AppManager.getInstance(this)
				.isInstalled(appInfo.getPackageName())) {
			setBottomVisibility(View.VISIBLE);
			if (introBottomView != null) {
				introBottomView.setVisibility(View.GONE);
			}
		} else {
			setBottomVisibility(View.GONE);
			if (replyMask != null) {
				replyMask.setVisibility(View.VISIBLE);
			}
			if (introBottomView != null) {
				introBottomView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void disableTouch(ViewGroup item) {
		// Returning true consumes the event, so touches that land on the container itself, and not
		// on one of its buttons, go no further.
		item.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * 生成评论详情缓存
	 */
	public synchronized void saveCommentCache() {
		// 创建缓存文件
		CacheCleaner2 cached = new CacheCleaner2(
				AppCommentDetailActivity.this,
				"SOFT_COMMENT_DETAIL_LIST_" + appInfo.getPackageName()
						+ commentId);
		cached.load();
		try {
			JSONObject json = new JSONObject();
			json.put("KEY", "SOFT_COMMENT_DETAIL_LIST");
			JSONObject dataJSONObject = new JSONObject();
			dataJSONObject.put("COMMENT_INFO", buildCommentJson());
			// 建立回复评论JSON
			JSONArray replyInfoJSONArray = new JSONArray();
			Iterator<AppCommentReplyInfo> iterator = replies.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				replyInfoJSONArray.put(buildReplyJson(iterator.next()));
				count++;
				// At most 20 replies are written, taken from the head of the list, where new
				// replies are inserted.
				if (count >= 20) {
					break;
				}
			}
			// 数据格式
			dataJSONObject.put("REPLY_INFOS", replyInfoJSONArray);
			json.put("DATA", dataJSONObject);
			json.put("CODE", 200);
			// The expiry is stored in seconds, derived from the cache's millisecond interval.
			json.put("EXPIRED_INTERVAL",
					cached.getExpireInterval() / 1000L);
			// The previous refresh time is read before clear and passed to save, so rewriting the
			// cache does not change its freshness.
			long lastRefreshTime = cached.getLastRefreshTime();
			cached.clear();
			cached.save(lastRefreshTime, cached.getExpireInterval(),
					json.toString());
		} catch (JSONException e) {
			Logger.exception(e);
		}
	}

	/**
	 * 建评论缓存中的commentJSON
	 */
	protected JSONObject buildCommentJson() {
		// The comment becomes a positional array, with indices 0 to 7 as marked, plus a USER array
		// when a user exists. A JSONException leaves the object as far as it was built, and the
		// method returns null without a comment.
		JSONObject commentJSONObject = null;

		if (commentInfo != null) {
			try {
				commentJSONObject = new JSONObject();
				JSONArray commentJSONArray = new JSONArray();
				// 0
				commentJSONArray.put(commentInfo.getCommentId());
				// 1
				commentJSONArray.put(commentInfo.getContent() == null ? ""
						: commentInfo.getContent());
				// 2
				commentJSONArray.put(commentInfo.getDeviceName() == null ? ""
						: commentInfo.getDeviceName());
				// 3
				commentJSONArray.put(commentInfo.getTime() == null ? ""
						: commentInfo.getTime());
				// 4
				commentJSONArray.put(commentInfo.getReplyCount());
				// 5
				commentJSONArray.put(commentInfo.getSupportCount());
				// 6
				commentJSONArray.put(commentInfo.getAppVersion() == null ? ""
						: commentInfo.getAppVersion());
				// 7
				commentJSONArray.put(commentInfo.getLevel());
				commentJSONObject.put("COMMENT", commentJSONArray);

				if (commentInfo.getUser() != null) {
					JSONArray userJSONArray = new JSONArray();
					// 0
					userJSONArray.put(commentInfo.getUser()
							.getUserId());
					// 1
					userJSONArray
							.put(commentInfo.getUser()
									.getNickname() == null ? ""
									: commentInfo.getUser()
											.getNickname());
					// 2
					userJSONArray.put(commentInfo.getUser()
							.getAccount() == null ? "" : commentInfo.getUser()
							.getAccount());
					// 3
					userJSONArray.put(commentInfo.getUser()
							.isOfficial() ? 1 : 0);
					commentJSONObject.put("USER", userJSONArray);
				}
			} catch (JSONException e) {
			}
		}
		return commentJSONObject;
	}

	/**
	 * 建评论缓存中的replyJSON
	 */
	protected JSONArray buildReplyJson(AppCommentReplyInfo replyInfo) {
		// Produces a positional array of 14 entries, or null when the reply or its user is
		// missing. Null text fields are written as empty strings so the indices stay fixed.
		JSONArray replyJSONArray = null;
		if (replyInfo != null && replyInfo.getUser() != null) {
			replyJSONArray = new JSONArray();
			// 0
			replyJSONArray.put(replyInfo.getUser().getUserId());
			// 1
			replyJSONArray
					.put(replyInfo.getUser()
							.getNickname() == null ? "" : replyInfo.getUser()
							.getNickname());
			// 2
			replyJSONArray.put(replyInfo.getUser()
					.getAccount() == null ? "" : replyInfo.getUser()
					.getAccount());
			// 3
			replyJSONArray.put(replyInfo.getUser()
					.isOfficial() ? 1 : 0);
			// 4
			replyJSONArray.put(replyInfo.getCommentId());
			// 5
			replyJSONArray.put(replyInfo.getDeviceName() == null ? ""
					: replyInfo.getDeviceName());
			// 6
			replyJSONArray.put(replyInfo.getAppVersion() == null ? ""
					: replyInfo.getAppVersion());
			// 7
			replyJSONArray.put(replyInfo.getTime() == null ? ""
					: replyInfo.getTime());
			// 8
			replyJSONArray.put(replyInfo.getContent() == null ? ""
					: replyInfo.getContent());
			// 9
			replyJSONArray.put(replyInfo.getLevel());
			// 10
			replyJSONArray.put(replyInfo.getLocation() == null ? ""
					: replyInfo.getLocation());

			// Fields 11 to 13 describe the replied-to reply; the three branches write a nickname,
			// an official flag of 1 or 0, and content, or empty strings and 0 where they are
			// absent.
			if (replyInfo.getRepliedTo() != null
					&& replyInfo.getRepliedTo().getUser() != null) {
				// 有被回复人
				// 11
				replyJSONArray.put(replyInfo
						.getRepliedTo().getUser().getNickname() == null ? "" : replyInfo
						.getRepliedTo().getUser().getNickname());
				// 12
				replyJSONArray.put(replyInfo
						.getRepliedTo().getUser().isOfficial() ? 1 : 0);
				// 13
				replyJSONArray.put(replyInfo
						.getRepliedTo().getContent() == null ? "" : replyInfo.getRepliedTo()
						.getContent());
			} else if (replyInfo.getRepliedTo() == null) {
				// 没有被回复人
				// 11
				replyJSONArray.put("");
				// 12
				replyJSONArray.put(0);
				// 13
				replyJSONArray.put("");
			} else if (replyInfo.getRepliedTo().getUser() == null) {
				// 被回复人没有user信息
				// 11
				replyJSONArray.put("");
				// 12
				replyJSONArray.put(0);
				// 13
				replyJSONArray.put(replyInfo
						.getRepliedTo().getContent() == null ? "" : replyInfo.getRepliedTo()
						.getContent());
			}
		}
		return replyJSONArray;
	}

	@Override
	public Drawable getDefaultDrawable(Object data) {
		// The _APP suffix matches the key setDrawable stores under, so an icon loaded once is
		// reused as the default.
		return DrawableCache.getDrawable(data + "_APP");

	}

	@Override
	public Drawable getErrorDrawable(Object data) {
		// The local file name is the hash of the URL. The icon-item size is used only when the URL
		// is the icon of the current app or subject, checked first in the local cache and then by
		// fetching.
		String localPath = String.valueOf(data.hashCode());
		Drawable drawable = ImageLoader3.loadDrawableWithSize(this,
				localPath, false,
				(data.equals(sourceType == 1 ? appInfo.getIconUrl()
						: subjectInfo.getIconUrl())) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
						: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
		if (drawable == null) {
			drawable = ImageLoader3
					.fetchDrawableWithSize(
							this,
							localPath,
							(String) data,
							false,
							(data
									.equals(sourceType == 1 ? appInfo
											.getIconUrl() : subjectInfo.getIconUrl())) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
									: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
		}
		return drawable;
	}

	@Override
	public boolean needsLoad(Object data) {
		return true;
	}

	@Override
	public void setDrawable(final Object data, final Drawable drawable) {
		// Without the message header there is no icon to fill, so the loaded drawable is neither
		// shown nor cached.
		if (replyIcon == null) {
			return;
		}
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Caching under the _APP key lets getDefaultDrawable return this drawable next
				// time; the drawable is also retained in DrawableCache.
				replyIcon.setImageDrawable(drawable);
				DrawableCache.putDrawable(String.valueOf(data) + "_APP", drawable);
				DrawableCache.retainDrawable(drawable);
			}
		});
	}


	/**
	 * 获得分享图片的URL
	 */
	private String getShareImageUrl(int shareType) {
		// WeChat types 3 and 4 use the WeChat icon URL, and all others use the share icon URL. An
		// empty or null choice falls back to the app icon, and when both are empty the chosen
		// value is returned as is.
		String iconUrl = appInfo.getIconUrl();
		String tmpUrl;
		switch (shareType) {
		case 3:
		case 4:
			tmpUrl = appInfo.getWeixinIconUrl();
			break;
		default:
			tmpUrl = appInfo.getShareIconUrl();
			break;
		}
		return (tmpUrl == null || StringUtils2.isEmpty(tmpUrl)) && iconUrl != null
				&& !StringUtils2.isEmpty(iconUrl) ? iconUrl : tmpUrl;
	}

	/**
	 * 开始授权
	 */
	private void startWeiboAuth(final AppShareInfo info) {
		// Registers for the Weibo response and reloads the saved token. A valid token shares at
		// once; otherwise SSO authorization runs first and shares on success.
		ActivityResultHub.getInstance()
				.setWeiboListener(this);
		accessToken = settings.getWeiboToken();
		if (!isWeiboTokenValid()) {
			AuthInfo authInfo = new AuthInfo(this,
					weiboShareInfo.getAppKey(),
					weiboShareInfo.getRedirectUrl(),
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(AppCommentDetailActivity.this, authInfo);
			ssoHandler.authorize(new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					showToast(getStringById(R.string.weibo_share_author_error), Toast.LENGTH_SHORT);
				}

				@SuppressLint("NewApi")
				@Override
				public void onComplete(final Bundle values) {
					Oauth2AccessToken mAccessToken = Oauth2AccessToken
							.parseAccessToken(values);
					// A valid session is copied into the stored token with the current time as
					// start time, which isWeiboTokenValid later measures against.
					if (mAccessToken.isSessionValid()) {
						// 保存Token
						accessToken.setUid(mAccessToken
								.getUid());
						accessToken.setToken(mAccessToken
								.getToken());
						accessToken.setExpiresTime(mAccessToken
								.getExpiresTime());
						accessToken
								.setStartTime(System.currentTimeMillis());

						settings.saveWeiboToken(accessToken);
						shareWeibo(true, true, false, false, false, false);
					} else {
						// On an invalid session the returned code is shown if present, and
						// SHARE_5400 is set to 8.
						String code = values.getString("code");
						if (code != null) {
							showToast(getStringById(R.string.weibo_share_author_sign_error)
									+ ", " + code, Toast.LENGTH_SHORT);
						}
						MemoryCache.getInstance(AppCommentDetailActivity.this)
								.putInt("SHARE_5400", 8);
					}
				}

				@Override
				public void onCancel() {
					showToast(getStringById(R.string.weibo_share_author_cancle),
							Toast.LENGTH_SHORT);
				}
			});
		} else {
			shareWeibo(true, true, false, false, false, false);
		}
	}

	/**
	 * 判断微博密钥是否有效
	 */
	private boolean isWeiboTokenValid() {
		// The token counts only when it is non-empty and both times are non-zero, with expiresTime
		// read as a duration from startTime. With a start of 1,000,000 and an expiry of 7,200,000,
		// it stays valid until the clock reaches 8,200,000.
		String token = accessToken.getToken();
		long expiresTime = accessToken.getExpiresTime();
		long startTime = accessToken.getStartTime();
		// 判断是否过期
		return !StringUtils2.isEmpty(token) && expiresTime != 0 && startTime != 0
				&& (System.currentTimeMillis() - startTime) <= expiresTime;
	}

	/**
	 * 发送微博消息
	 */
	private void sendWeiboMessage(boolean text, boolean image, boolean music,
			boolean video, boolean webPage) {
		final WeiboMessage weiboMessage = new WeiboMessage();
		// A single message has only one media object, so when an image is built it replaces the
		// text object.
		if (text) {
			weiboMessage.mediaObject = buildTextObject();
		}
		if (image) {
			// With an image requested, building and sending move to a background task, since the
			// icon may have to be downloaded.
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					ImageObject imageObject = buildImageObject();
					if (imageObject != null) {
						weiboMessage.mediaObject = imageObject;
					}
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String
							.valueOf(System.currentTimeMillis());
					request.message = weiboMessage;
					weiboApi.sendRequest(AppCommentDetailActivity.this,
							request);
				}
			});
		} else {
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			weiboApi.sendRequest(this, request);
		}
	}

	/**
	 * 发送微博多消息
	 */
	private void sendWeiboMultiMessage(boolean text, boolean image,
			boolean music, boolean video, boolean webPage, boolean message) {
		// The multi message carries text and image side by side; when the image cannot be built,
		// only the text is sent.
		final WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
		if (text) {
			weiboMultiMessage.textObject = buildTextObject();
		}
		if (image) {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					ImageObject imageObject = buildImageObject();
					if (imageObject != null) {
						weiboMultiMessage.imageObject = imageObject;
					}
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String
							.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMultiMessage;
					weiboApi.sendRequest(AppCommentDetailActivity.this,
							request);
				}
			});
		} else {
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMultiMessage;
			weiboApi.sendRequest(this, request);
		}
	}

	/**
	 * 微博分享
	 */
	private void shareWeibo(boolean text, boolean image, boolean music,
			boolean video, boolean webPage, boolean message) {
		// Apps reporting API level 10351 or higher get the multi message; lower supported levels
		// get the single message.
		if (weiboApi.isWeiboAppSupportAPI()) {
			if (weiboApi.getWeiboAppSupportAPI() >= 10351) {
				sendWeiboMultiMessage(text, image, music, video, webPage,
						message);
			} else {
				sendWeiboMessage(text, image, music, video, webPage);
			}
		} else {
			// 不支持
			showToast(getStringById(R.string.weibo_share_version_error),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 制作微博文本分享对象
	 */
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = buildShareText(false, 1);
		return textObject;
	}

	/**
	 * 制作微博图片分享对象
	 */
	private ImageObject buildImageObject() {
		// The icon is re-encoded as PNG for imageData, but the image is accepted only if the
		// cached icon file at imagePath exists, is non-empty and is at most 10 × 1024 × 1024 =
		// 10,485,760 bytes; otherwise null is returned.
		ImageObject imageObject = null;
		String shareUrl = getShareImageUrl(1);
		Drawable drawable = StringUtils2.isEmpty(shareUrl) ? null : loadShareIcon(shareUrl);
		if (drawable != null && drawable instanceof BitmapDrawable) {
			ImageObject candidate = new ImageObject();
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			BitmapFactory.decodeStream(new ByteArrayInputStream(
					output.toByteArray()));
			byte[] fileData = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			candidate.imageData = fileData;
			candidate.imagePath = AzplayStorage
					.getIconPath(getBaseContext(), String.valueOf(shareUrl.hashCode()));
			try {
				File fileItem = new File(candidate.imagePath);
				// 图片大小不能超过10M
				if (fileItem.exists() && fileItem.length() != 0
						&& fileItem.length() <= (10 * 1024 * 1024)) {
					imageObject = candidate;
				}
			} catch (Exception ignore) {
			}
		} else {
			imageObject = null;
		}
		return imageObject;
	}

	/**
	 * 分享到qq
	 * 
	 * @param info
	 */
	private void shareToQQ(AppShareInfo info) {
		// The type is stored in ActivityResultHub.shareType so onComplete can report the right
		// channel. Qzone takes a list of image URLs, and QQ friends take a single URL plus an app
		// name.
		if (tencent != null) {
			Bundle params = new Bundle();

			int shareType = info.getType();
			ActivityResultHub.shareType = shareType;
			if (shareType == 2) {
				params.putInt("req_type", 1);
				params.putString("title", appInfo.getAppName());
				params.putString("summary", buildShareText(false, 2));
				params.putString("targetUrl", buildShareText(true, 2));
				ArrayList<String> pics = new ArrayList<String>();
				pics.add(getShareImageUrl(shareType));
				params.putStringArrayList("imageUrl", pics);
				tencent.shareToQzone(AppCommentDetailActivity.this, params, this);
			} else if (shareType == 6) {
				params.putInt("req_type", 1);
				params.putString("title", appInfo.getAppName());
				params.putString("summary", buildShareText(false, 6));
				params.putString("targetUrl", buildShareText(true, 6));
				params.putString("imageUrl", getShareImageUrl(shareType));
				params.putString("appName",
						getString(R.string.app_name) + tencent.getAppId());
				tencent.shareToQQ(this, params, this);
			}

		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param info
	 */
	private void shareToWeixin(AppShareInfo info) {
		// Runs on a background task. It registers for the WeChat response, builds a web page
		// message with the share link, text and an optional thumbnail, and sends it to the chat or
		// the timeline scene according to the type.
		ActivityResultHub.getInstance()
				.setWeixinListener(this);
		int shareType = info.getType();
		String shareUrl = getShareImageUrl(shareType);
		Drawable drawable = null;
		String shareText = buildShareText(false, shareType);
		ShareInfo wxShareInfo = settings
				.getWeixinShareInfo();
		IWXAPI api = WXAPIFactory.createWXAPI(this, wxShareInfo.getAppKey(), true);
		api.registerApp(wxShareInfo.getAppKey());

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareText(true, shareType);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = appInfo.getAppName();
		msg.description = shareText;
		if (shareUrl != null) {
			drawable = loadShareIcon(shareUrl);
			if (drawable != null) {
				msg.thumbData = DrawableUtils.toByteArray(DrawableUtils.toBitmap(drawable));
			}
		}
		msg.mediaObject = webpage;

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// transaction用于唯一标识一个请求
		req.transaction = "market:" + System.currentTimeMillis();
		req.message = msg;
		// 如果是朋友
		if (shareType == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareType == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		ActivityResultHub.shareType = shareType;
		api.sendReq(req);
	}

	/**
	 * 构建分享链接或分享文案
	 * 
	 * @param isItem
	 */
	private final String buildShareText(boolean isItem, int shareType) {
		// With isItem true, builds the share link; otherwise builds the share text, which for some
		// types ends with the link. For the market app itself the self-share template is used in
		// both modes, and empty templates fall back to built-in defaults.
		String shareText = null;
		AppPreferenceStore settings = AppPreferenceStore
				.getInstance(this);

		if (isItem) {
			// 应用Package URL
			String itemText = null;

			if (getPackageName().equals(appInfo.getPackageName())) {
				// 当前是市场客户端自身
				itemText = settings.getSelfShareTemplate();
			} else {
				itemText = settings.getAppUrlTemplate();
			}
			if (StringUtils2.isEmpty(itemText)) {
				itemText = "http://www.market.example/pkg/"
						+ appInfo.getPackageName();
			} else {
				// The template gets the app id or the package name depending on isShareUrlById.
				itemText = String
						.format(itemText,
								(settings.isShareUrlById() ? Long.valueOf(appInfo.getId())
										: appInfo.getPackageName()));
			}
			// The channel tag is added with '?' when the link has no query yet, and with '&'
			// otherwise. For example, a link ending in /pkg/com.x becomes /pkg/com.x?azfrom=weibo
			// for type 1.
			int fillIndex = itemText.indexOf("?");
			shareText = itemText + (fillIndex == -1 ? "?" : "&");
			switch (shareType) {
			case 0:
				shareText += "azfrom=sms";
				break;
			case 1:
				shareText += "azfrom=weibo";
				break;
			case 2:
				shareText += "azfrom=qqzone";
				break;
			case 3:
				shareText += "azfrom=weixinfriend";
				break;
			case 4:
				shareText += "azfrom=weixincircle";
				break;
			case 6:
				shareText += "azfrom=qqfriend";
				break;
			default:
				break;
			}
		} else {
			String itemText;
			if (getPackageName().equals(appInfo.getPackageName())) {
				// 当前是市场客户端自身
				itemText = settings.getSelfShareTemplate();
			} else {
				itemText = settings.getShareTextTemplate();
			}
			// Default text: SMS and Weibo append the link to the formatted name, while Qzone,
			// WeChat and QQ friends send only the text, since their share calls carry the link
			// separately.
			if (StringUtils2.isEmpty(itemText)) {
				StringBuilder builder = new StringBuilder();
				switch (shareType) {
				case 0:
					builder.append(formatString(R.string.share_name, new Object[] {
							appInfo.getAppName(),
							getStringById(R.string.share_name_where_you) }));
					builder.append(buildShareText(true, shareType));
					break;
				case 1:
					builder.append(formatString(R.string.share_name, new Object[] {
							appInfo.getAppName(),
							getStringById(R.string.share_name_where_all) }));
					builder.append(buildShareText(true, shareType));
					break;
				case 2:
					builder.append(formatString(R.string.share_name, new Object[] {
							appInfo.getAppName(),
							getStringById(R.string.share_name_where_all) }));
					break;
				case 3:
					builder.append(formatString(R.string.share_name, new Object[] {
							appInfo.getAppName(),
							getStringById(R.string.share_name_where_you) }));
					break;
				case 4:
					builder.append(formatString(R.string.share_name, new Object[] {
							appInfo.getAppName(),
							getStringById(R.string.share_name_where_all) }));
					break;
				case 6:
					builder.append(formatString(R.string.share_name, new Object[] {
							appInfo.getAppName(),
							getStringById(R.string.share_name_where_you) }));
					break;
				default:
					break;
				}
				shareText = builder.toString();
			} else {
				// A template containing %s receives the app name. Types 0 to 2 then get the link
				// appended; types 3, 4 and 6 use the text alone, and other types return the raw
				// template.
				shareText = itemText;
				switch (shareType) {
				case 0:
				case 1:
				case 2: {
					if (itemText.contains("%s")) {
						itemText = String.format(itemText,
								appInfo.getAppName());
					}
					shareText = itemText
							+ buildShareText(true, shareType);
				}
					break;
				case 3:
				case 4:
				case 6: {
					if (itemText.contains("%s")) {
						itemText = String.format(itemText,
								appInfo.getAppName());
					}
					shareText = itemText;
				}
					break;
				default:
					break;
				}
			}
		}
		return shareText;
	}

	/**
	 * 加载分享图标
	 */
	private synchronized Drawable loadShareIcon(String iconUrl) {
		// 先读本地缓存
		String localPath = String.valueOf(iconUrl.hashCode());
		Drawable icon = ImageLoader3.loadDrawable(this, localPath,
				false);
		if (icon == null) {
			// 再下载图标
			icon = ImageLoader3.fetchDrawable(this, localPath,
					iconUrl, false);
		}
		return icon;
	}

	@Override
	public void onCancel() {
		// QQ cancel and error are only logged; only onComplete reports the share.
		Logger.error("qq分享取消");
	}

	@Override
	public void onError(UiError arg0) {
		Logger.error("qq 分享错误");
	}

	@Override
	public void onComplete(Object o) {
		Logger.error("qq == 分享成功");
		reportShare(ActivityResultHub.shareType);
	}

	@Override
	public void onWeiboResponse(BaseResponse response) {
		// Weibo success reports channel 1. Cancel and failure are only logged.
		switch (response.errCode) {
		case 0:
			reportShare(1);
			Logger.error("微博分享成功");
			break;
		case 1:
			Logger.error("微博分享取消");
			break;
		case 2:
			Logger.error("微博分享失败");
			break;
		default:
			break;
		}
	}

	@Override
	public void onWeixinResponse(BaseResp response) {
		// WeChat success reports whichever WeChat type shareToWeixin stored, so friend and moment
		// shares are told apart.
		switch (response.errCode) {
		case -3:
			Logger.error("微信分享失败");
			break;
		case -2:
			Logger.error("微信分享取消");
			break;
		case 0:
			reportShare(ActivityResultHub.shareType);
			Logger.error("微信分享成功");
			break;
		default:
			break;
		}
	}

	/**
	 * 上报分享结果
	 */
	public void reportShare(final int shareType) {
		// Results are reported only for signed-in users, on a background task with the app id and
		// the channel type.
		if (!settings.isAnonymous()) {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					CommentResult result = new CommentResult();
					JSONObject extras = new JSONObject();
					ShareResultRequest request = new ShareResultRequest(
							AppCommentDetailActivity.this);
					request.setInput(0, appInfo.getId(),
							extras, shareType).setOutput(result);
					int code = request.execute();
					if (code == 200) {
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Weibo results are passed on only while a Weibo share is active and data is present. QQ
		// results are passed on while a QQ share is active, even when data is null.
		if (weiboSharing && ssoHandler != null && data != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (qqSharing) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Favourite results arrive here on the UI thread. 0 and 3 restore the add button and 1 and
		// 2 the remove button; the success toast appears for 1 always and for 3 only when this
		// page is on top.
		switch (msg.what) {
		case 0:
			setAddFavClickable(true);
			showAddFavButton();
			break;
		case 1:
			setDelFavClickable(true);
			showDelFavButton();
			showToast(getStringById(R.string.add_favorites_success_tip),
					Toast.LENGTH_LONG);
			break;
		case 2:
			setDelFavClickable(true);
			showDelFavButton();
			break;
		case 3:
			setAddFavClickable(true);
			showAddFavButton();
			if (getTopActivity() == this) {
				showToast(getStringById(R.string.remove_favorites_success_tip),
						Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int dlgId, Bundle extras) {
		Dialog dialog = null;
		switch (dlgId) {
			// Dialog 20 tells the user the share app is missing or unsupported, with
			// SHARE_WEIBO_ERROR 2 selecting the environment message. Confirming opens
			// AppDetailsActivity for that package with auto-download requested.
			case 20: {
				final String appName = extras.getString("EXTRA_SHARE_APP_NAME");
				final String pkg = extras.getString("EXTRA_SHARE_APP_PKG");

				BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(this);
				builder.setTitle(getStringById(R.string.dlg_title_common)).setCancelable(true);
				
				if (extras.getInt("SHARE_WEIBO_ERROR") == 2) {
					builder.setContentText(formatString(R.string.weibo_share_environment_error, new Object[] { appName }));
				} else {
					builder.setContentText(formatString(R.string.dlg_app_share_uninstalled, new Object[] { appName }));
				}
				
				builder.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissDialogSafe(20);
							}
						}).setPositiveButtonText(getStringById(R.string.dlg_app_share_go_install))
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(AppCommentDetailActivity.this,
										AppDetailsActivity.class);
								AppInfo info = new AppInfo();
								info.setPackageName(pkg);
								info.setAppName(appName);
								info.setProductType(0);
								intent.putExtra("EXTRA_DATA", info);
								intent.putExtra("EXTRA_DATA_TYPE", 2);
								intent.putExtra("EXTRA_AUTODOWN", 1);
								startActivity(intent);
							}
						});
				dialog = builder.create();
				break;
			}

			default:
				dialog = super.onCreateDialog(dlgId, extras);
			break;
		}
		return dialog;
	}

	@Override
	public void onRequestStart() {
		// Shows the list spinner while a page request is running.
		if (adapter != null) {
			adapter.setSpinnerVisible(true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int rc, Object... rv) {
		// rv[0] holds the comment and rv[1] the replies. Items are set only when the list is
		// non-empty, and the header and adapter refresh on the UI thread. As in bindContent, the
		// newest two replies are pushed to the previous page.
		if (rc == 200) {
			final List<AppCommentReplyInfo> arrays = (List<AppCommentReplyInfo>) rv[1];
			if (arrays != null && arrays.size() > 0) {
				if (null != adapter) {
					adapter.setItems(arrays);
				}
			}
			final AppCommentInfo comment = (AppCommentInfo) rv[0];

			runOnUi(new Runnable() {
				@Override
				public void run() {
					if (null != commentHeader) {
						commentHeader.setData(comment);
						commentHeader.bindData();
					}
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}
			});
			if (arrays != null && arrays.size() > 0) {
				int replySize = arrays.size();
				int start;
				if (replySize >= 2) {
					start = 1;
				} else {
					start = replySize - 1;
				}
				for (int i = start; i >= 0; i--) {
					AppCommentReplyInfo info = arrays.get(i);
					info.setReplyCount(comment.getReplyCount());
					info.setSupportCount(comment.getSupportCount());
					notifyPreviousPages(info);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the comment target so CommentManager no longer points through this page.
		CommentManager.getInstance(this).setCommentTarget(null, null);
		if (detailType == 2) {
			// Removes the same id parseIntentExtras appended, then trims the path back to the last
			// UI node and starts backward navigation.
			OpPathLabels.removeBackward(43188224L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		} else {
			OpPathLabels.removeBackward(43253760L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		}
		AppDownloadManager.getInstance(this).removeStateListener(this);
		AppManager.getInstance(this).removeFavoritesListener(this);
		AppDownloadManager.getInstance(this).removeTaskListener(this);
		AppManager.getInstance(this).removePackageListener(this);
		AppManager.getInstance(this).removeStatusListener(this);
	}

	/**
	 * 刷新收藏按钮状态
	 */
	public void refreshFavState() {
		// Anonymous users always see the add button; signed-in users see the remove button when
		// AppManager lists the package as a favourite.
		if (appInfo != null) {
			if (!AppPreferenceStore
					.getInstance(this).isAnonymous()
					&& AppManager.getInstance(this)
							.isFavorite(appInfo.getPackageName())) {
				setDelFavClickable(true);
				showDelFavButton();
			} else {
				setAddFavClickable(true);
				showAddFavButton();
			}
		}
	}

	@Override
	public void onFavoritesReset() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				refreshFavState();
			}
		});
	}

	@Override
	public void onFavoriteChanged(boolean set, boolean result, FavoritesInfo fav) {
		// Forwarded to the UI thread as message 1 when set and 0 otherwise, only for this app's
		// package.
		if (fav != null && appInfo.getPackageName().equals(fav.getPackageName())) {
			sendUiMessage(set ? 1 : 0, fav);
		}
	}

	@Override
	public void onFavoriteSet(boolean set, FavoritesInfo fav) {
		if (fav != null
				&& appInfo.getPackageName().equals(
						fav.getPackageName())) {
			// Forwarded as message 3 when set and 2 otherwise; handleMessage treats these as
			// removal and addition results respectively.
			sendUiMessage(set ? 3 : 2, fav);
		}
	}

	/**
	 * 在UI线程刷新下载状态
	 * 
	 * @param satisfyThreshold
	 */
	private void refreshUi(final boolean satisfyThreshold) {
		// Comparing thread ids lets UI-thread callers redraw at once, while calls from download
		// threads are posted to the UI thread.
		if (Process.myTid() == getUiThreadId()) {
			refreshState(satisfyThreshold);
		} else {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					if (appInfo != null && AppCommentDetailActivity.this != null) {
						refreshState(satisfyThreshold);
					}
				}
			});
		}
	}

	private void hideAllButtons() {
		// Every action button is hidden and re-enabled before each redraw, so updateDownloadState
		// only has to show and disable what applies to the current state.
		if (sourceType == 1) {

			downloadBtn.setEnabled(true);
			downloadBtn.setVisibility(View.GONE);

			installBtn.setEnabled(true);
			installBtn.setVisibility(View.GONE);
			openBtn.setEnabled(true);
			openBtn.setVisibility(View.GONE);
			updateBtn.setEnabled(true);
			updateBtn.setVisibility(View.GONE);
			noUpdateBtn.setEnabled(true);
			noUpdateBtn.setVisibility(View.GONE);

			validatingTxt.setVisibility(View.GONE);
			validatingTxt.setEnabled(true);
			validateBtn.setVisibility(View.GONE);
			validateBtn.setEnabled(true);

		}
	}

	private void refreshState(final boolean satisfyThreshold) {
		// Reads the current task state (null when there is no task), redraws the bar for it, then
		// applies the item-type label override.
		Integer downloadState = AppDownloadManager.getInstance(this)
				.getTaskState(appInfo.getId());

		updateDownloadState(downloadState, satisfyThreshold);

		updateIconByType();
	}

	public void updateIconByType() {
		// Item types 2, 3 and 4 relabel the download button with the download text and icon after
		// every redraw.
		switch (appInfo.getItemType()) {
		case 2:
		case 3:
		case 4:
			downloadTxt.setText(getString(R.string.download));
			downloadImg.setImageResource(R.drawable.ic_down_icon);
			break;
		default:
			break;
		}
	}

	private void updateDownloadState(Integer downloadState,
			boolean satisfyThreshold) {
		// Redraws the bar for one state. No task shows open, update or download according to the
		// install state. States 1, 2 and 3 show progress; 9 and 8 the validating text and button;
		// 5 install; 6 and 4 or 10 the installed or download buttons.
		if (appInfo != null) {
			String pkg = appInfo.getPackageName();
			if (pkg == null) {
				return;
			}
			Logger.debug("====detail downloadState = "
					+ downloadState + "=====");
			hideAllButtons();
			AppManager appManager = AppManager.getInstance(this);
			AppDownloadManager downloadManager = AppDownloadManager
					.getInstance(this);
			if (null == downloadState) {
				// 没有下载任务时按是否已安装显示
				if (appManager.isInstalled(pkg)) {
					bottomOptionLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					installingBtn.setVisibility(View.GONE);
					refreshBottomBar();
					if (getPackageName().equals(
							appInfo.getPackageName())) {
						updateBtn.setVisibility(View.VISIBLE);
						updateImg.setVisibility(View.VISIBLE);
						updateTxt.setText(R.string.update);
						boolean flag = appManager.hasUpdate(pkg,
								appInfo.getVersionCode());
						if (flag) {
						} else {
							updateBtn.setVisibility(View.GONE);
							noUpdateBtn.setVisibility(View.VISIBLE);
						}
					} else {
						openBtn.setVisibility(View.VISIBLE);
						openImg.setVisibility(View.VISIBLE);
						openTxt.setText(getString(R.string.open));
						if (!openEnabled) {
							openBtn.setEnabled(false);
						} else {
							openBtn.setEnabled(true);
						}
						boolean flag = appManager.hasUpdate(pkg,
								appInfo.getVersionCode());
						// For other apps, an available update replaces the Open button with
						// Update.
						if (flag) {
							updateBtn.setVisibility(View.VISIBLE);
							updateImg.setVisibility(View.VISIBLE);
							updateTxt.setText(R.string.update);
							openBtn.setVisibility(View.GONE);
							downloadBtn.setVisibility(View.GONE);
						}
					}
				} else {
					// 未安装
					bottomOptionLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					downloadBtn.setVisibility(View.VISIBLE);
					refreshBottomBar();
					downloadImg.setVisibility(View.VISIBLE);
					downloadImg.setImageResource(R.drawable.ic_down_icon);
					downloadTxt.setText(getString(R.string.download));
				}
			} else if (downloadState.intValue() == 2) {
				// 等待下载，不显示进度

				bottomOptionLayout.setVisibility(View.GONE);
				// States 2 and 1 show the pause button, and state 2 draws the bar as waiting.
				progressLayout.setVisibility(View.VISIBLE);
				showPauseButton();
				updateDownloadProgress(satisfyThreshold, true);

			} else if (downloadState.intValue() == 1) {
				bottomOptionLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				showPauseButton();
				updateDownloadProgress(satisfyThreshold, false);

			} else if (downloadState.intValue() == 3) {
				// State 3 shows the start button; tapping it or the bar restarts the task.
				bottomOptionLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				showStartButton();
				updateDownloadProgress(satisfyThreshold, false);
			} else if (downloadState.intValue() == 9) {
				bottomOptionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				validatingTxt.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				installBtn.setVisibility(View.GONE);
				openBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.GONE);
				noUpdateBtn.setVisibility(View.GONE);

			} else if (downloadState.intValue() == 8) {
				resetProgress();
				bottomOptionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.GONE);
				validatingTxt.setVisibility(View.GONE);
				validateBtn.setVisibility(View.VISIBLE);
				installBtn.setVisibility(View.GONE);
				openBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.GONE);
				noUpdateBtn.setVisibility(View.GONE);

			} else if (downloadState.intValue() == 5) {
				// State 5 shows Install whether or not a version is installed; it turns into the
				// disabled installing indicator while the manager reports installation in
				// progress.
				resetProgress();
				bottomOptionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				validatingTxt.setVisibility(View.GONE);
				validateBtn.setVisibility(View.GONE);
				if (appManager.isInstalled(pkg)) {
					refreshBottomBar();
					installBtn.setVisibility(View.VISIBLE);
					installImg.setVisibility(View.VISIBLE);
					installTxt.setText(getString(R.string.install));

					if (getPackageName().equals(
							appInfo.getPackageName())) {
						installBtn.setVisibility(View.VISIBLE);
						installImg.setVisibility(View.VISIBLE);
						installTxt.setText(getString(R.string.install));
					} else {
						if (!openEnabled) {
							openBtn.setEnabled(false);
						} else {
							openBtn.setEnabled(true);
						}
					}
				} else {
					refreshBottomBar();
					installBtn.setVisibility(View.VISIBLE);
					installImg.setVisibility(View.VISIBLE);
					installTxt.setText(getString(R.string.install));
				}
				// 是否正在安装
				if (downloadManager.isInstalling(appInfo.getId())) {
					installBtn.setVisibility(View.GONE);
					openBtn.setVisibility(View.GONE);
					installingBtn.setVisibility(View.VISIBLE);
				} else {
					installingBtn.setVisibility(View.GONE);
				}
			} else if (downloadState.intValue() == 6) {
				// State 6 mirrors the installed case without a task: Open, or Update when a newer
				// version exists.
				bottomOptionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				validatingTxt.setVisibility(View.GONE);
				validateBtn.setVisibility(View.GONE);
				installingBtn.setVisibility(View.GONE);
				refreshBottomBar();
				if (getPackageName().equals(
						appInfo.getPackageName())) {
					updateBtn.setVisibility(View.VISIBLE);
					updateImg.setVisibility(View.VISIBLE);
					updateTxt.setText(R.string.update);
					if (!appManager.hasUpdate(pkg,
							appInfo.getVersionCode())) {
						noUpdateBtn.setVisibility(View.VISIBLE);
						updateBtn.setVisibility(View.GONE);
					}
				} else {
					openBtn.setVisibility(View.VISIBLE);
					openImg.setVisibility(View.VISIBLE);
					openTxt.setText(getString(R.string.open));
					if (!openEnabled) {
						openBtn.setEnabled(false);
					} else {
						openBtn.setEnabled(true);
					}
					if (appManager.hasUpdate(pkg,
							appInfo.getVersionCode())) {
						updateBtn.setVisibility(View.VISIBLE);
						updateImg.setVisibility(View.VISIBLE);
						updateTxt.setText(R.string.update);
						openBtn.setVisibility(View.GONE);
					}
				}
			} else if (downloadState.intValue() == 4 ||

			downloadState.intValue() == 10) {
				// States 4 and 10 clear the bar, then show the installed buttons or Download
				// depending on whether the package is present.
				resetProgress();

				if (appManager.isInstalled(pkg)) {
					bottomOptionLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					validatingTxt.setVisibility(View.GONE);
					validateBtn.setVisibility(View.GONE);

					refreshBottomBar();
					if (getPackageName().equals(
							appInfo.getPackageName())) {
						updateBtn.setVisibility(View.VISIBLE);
						updateImg.setVisibility(View.VISIBLE);
						updateTxt.setText(R.string.update);
						boolean flag = appManager.hasUpdate(pkg,
								appInfo.getVersionCode());
						if (flag) {
						} else {
							updateBtn.setVisibility(View.GONE);
							noUpdateBtn.setVisibility(View.VISIBLE);
						}
					} else {
						openBtn.setVisibility(View.VISIBLE);
						openImg.setVisibility(View.VISIBLE);
						openTxt.setText(getString(R.string.open));
						if (!openEnabled) {
							openBtn.setEnabled(false);
						} else {
							openBtn.setEnabled(true);
						}
						boolean flag = appManager.hasUpdate(pkg,
								appInfo.getVersionCode());
						if (flag) {
							updateBtn.setVisibility(View.VISIBLE);
							updateImg.setVisibility(View.VISIBLE);
							updateTxt.setText(R.string.update);
							openBtn.setVisibility(View.GONE);
						}
					}
				} else {
					bottomOptionLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					downloadBtn.setVisibility(View.VISIBLE);
					validatingTxt.setVisibility(View.GONE);
					validateBtn.setVisibility(View.GONE);
					refreshBottomBar();
				}
			}
		}
	}

	private void showStartButton() {
		// Only one of Start and Pause is visible at a time; Cancel is not affected.
		pauseBtn.setVisibility(View.GONE);
		startBtn.setVisibility(View.VISIBLE);

	}

	private void showPauseButton() {
		startBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
	}

	protected void refreshOpenEnabled() {
		// Only an installed package changes the flag, so a missing package keeps the last value.
		if (AppManager.getInstance(this).isInstalled(
				appInfo.getPackageName())) {
			openEnabled = AppManager.getInstance(this).canLaunch(
					appInfo.getPackageName());
		}
	}

	@Override
	public void onDownloadComplete(long appId) {
		// These three callbacks redraw only for this app's id, always with satisfyThreshold true.
		if (appId == appInfo.getId()) {
			refreshUi(true);
		}

	}

	@Override
	public void onDownloadUpdated(long appId, boolean x2) {
		if (appId == appInfo.getId()) {
			refreshUi(true);
		}

	}

	@Override
	public void onPauseCleared(long appId) {
		if (appId == appInfo.getId()) {
			refreshUi(true);
		}
	}

	@Override
	public void onPackageAdded(PackageInfo pkgInfo, boolean replace) {
		// The launch flag is refreshed before redrawing so the new Open button uses it.
		if (appInfo.getPackageName().equals(pkgInfo.packageName)) {
			refreshOpenEnabled();
			refreshUi(true);
		}
	}

	@Override
	public void onPackageRemoved(String pkg, boolean replace) {
		// Empty package names are ignored; removal of this app redraws the bar back to its
		// download state.
		if (!StringUtils2.isEmpty(pkg)) {
			if (pkg.equals(appInfo.getPackageName())) {
				refreshUi(true);
			}
		}
	}

	/**
	 * Pages replies into the shared list with the same request types as the first load, and gives
	 * official replies their own row style.
	 */
	class CommentReplyAdapter extends BaseDataListAdapter<AppCommentReplyInfo> {
		private AppCommentInfo comment;

		public CommentReplyAdapter(MarketBaseActivity activity,
				List<? extends AppCommentReplyInfo> replies,
				ListView listView, AppCommentInfo comment) {
			super(activity, replies, listView);
			this.comment = comment;
		}

		@Override
		protected int requestPage(List<AppCommentReplyInfo> results,
				List<LaunchItemInfo> eliminated, int offset, int pageSize) {
			SoftCommentDetailList request = null;
			if (detailType == 2) {
				request = new UserMessageDetailListRequest(getActivity());
			} else {
				request = new SoftCommentDetailList(getActivity());
			}
			// Each page uses the same inputs as the first load with the adapter's offset and size,
			// writing the comment into the adapter's copy and appending rows to results.
			int rc = request.setInput(appId, packageName,
					commentId, offset, pageSize, sourceType).setOutput(
					comment, results, offset).execute();
			return rc;
		}

		@Override
		protected int getDataViewType(int position) {
			int viewType = super.getDataViewType(position);
			// Type 3 rows with no device name and no app version, written by an official user,
			// become type 4; getExtraViewTypes adds one type for them.
			if (viewType == 3) {
				Object item = getItem(position);
				if (item instanceof AppCommentReplyInfo) {
					AppCommentReplyInfo reply = (AppCommentReplyInfo) item;
					if (StringUtils2.isEmpty(reply
							.getDeviceName())
							&& StringUtils2.isEmpty(reply.getAppVersion())
							&& reply.getUser() != null) {
						if (reply.getUser().isOfficial()) {
							viewType = 4;
						}
					}
				}
			}
			return viewType;
		}

		@Override
		protected int getExtraViewTypes() {
			return super.getExtraViewTypes() + 1;
		}

		@Override
		protected ItemView createItem(int position, ItemView oldView) {
			CommentItemView itemView = null;
			Object item = getItem(position);
			if(!(item instanceof AppCommentReplyInfo)) {
				return null;
			}
			AppCommentInfo comment = (AppCommentInfo) item;
			// Official rows use CommentItemView mode 5 and all others mode 3. New views are
			// indented 61dp on the left, while recycled ones are only rebound to the new data.
			if (getDataViewType(position) == 4) {
				if (oldView == null) {
					itemView = new CommentItemView(getActivity(),
							comment, 5);

					int hPadding = getActivity().dp2px(12);
					int vPadding = getActivity().dp2px(6);
					itemView.getRootView().setPadding(getActivity().dp2px(61),
							vPadding, hPadding, vPadding);
				} else {
					itemView = (CommentItemView) oldView;
					itemView.setData(comment);
				}
			} else {
				if (oldView == null) {
					itemView = new CommentItemView(getActivity(),
							comment, 3);
					int hPadding = getActivity().dp2px(12);
					int vPadding = getActivity().dp2px(6);
					itemView.getRootView().setPadding(getActivity().dp2px(61),
							vPadding, hPadding, vPadding);
				} else {
					itemView = (CommentItemView) oldView;
					itemView.setData(comment);
				}
			}
			itemView.setPosition(position);
			itemView.bindData();
			return itemView;
		}
	}
}
