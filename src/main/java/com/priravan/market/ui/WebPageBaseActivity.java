/*
 * Hosts a web page inside a LoadingWebFrame and adds an optional header, a comment bar, share
 * support, login result handling and APK download handling around it. onCreate first runs the
 * subclass's initData, then registers download and package listeners and starts a
 * StatefulContentView whose content callback calls loadPage(null, null). The activity's own
 * createContentView builds the layout through initWebView. The inner WebPageViewClient and
 * WebPageChromeClient share errorCode, usingBakUrl and blockImages with the activity to decide
 * when to reveal the page, when to fall back to a backup URL and when to show the error view.
 * Download and package events reach the page as javascript: calls, but only for ids or packages
 * the page registered through jsInterface.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.TextObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MenuItem;
import unnamed.WebViewKeyboardFix;
import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;
import unnamed.BaseMarketDialog;
import unnamed.LoadingWebFrame;
import unnamed.ClickThrottle;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.DeviceUtils2;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.AppDownloadManager;
import unnamed.CommentManager;
import unnamed.ShareDialogHelper;
import unnamed.CommentResult;
import unnamed.Codec;
import unnamed.CommentReplyRequest;
import unnamed.PostThirdpartDownload;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;

/**
 * Subclasses supply the default URL, the fallback title (initViews), early data setup (initData),
 * retry handling and the onPageLoaded hook. Everything else here can be kept as is or overridden.
 */
public abstract class WebPageBaseActivity extends ActionBarActivity implements
		LoadingWebFrame.ReloadListener, View.OnClickListener, AppManager.PackageListener,
		AppDownloadManager.BatchListener,
		AppDownloadManager.TaskEventListener, TitleActionBar.OnNavigationListener {

	/**
	 * Key under which the comment-rejection dialog is added and later dismissed. Both the
	 * synchronous postComment path and the send-button path use it.
	 */
	private static final int DIALOG_ID = 54739763;

	protected LoadingWebFrame webContainer;
	/**
	 * Bridge object the page calls into. It is also asked whether the page registered an observer
	 * before any download or install event is forwarded.
	 */
	private AnzhiJavaScriptInterface jsInterface;
	private View headerView;
	private View bottomView;
	/**
	 * Comment input from createBottomView. It stays null if a subclass returns a different bottom
	 * view, so the comment paths check it before use.
	 */
	private EditText commentEdit;
	/**
	 * Remaining-character hint. It is shown once the text reaches 280 characters.
	 */
	private TextView restCountView;
	protected ViewGroup contentLayout;
	/**
	 * parentId through packageName and extraData hold the context of the last comment or reply.
	 * postComment and showCommentBottomView set them, and buildCommentRequest reads them, so they
	 * must be set before a request is built.
	 */
	private long parentId;
	private long appId;
	private String extraData;
	private int sourceType;
	private int commentType;
	private String packageName;
	protected TitleActionBar titleActionBar;

	@BySDKLibInvoke
	public static final int REQUESTCODE_FROM_WEB = 4113;

	/**
	 * Result of the last login window, decoded from the WINDOW_CLOSE_STATE extra in
	 * onActivityResult.
	 */
	private AccountTransactionsActivity.WindowCloseState loginCloseState;
	private String sessionId;

	/**
	 * URL last requested by loadPage, without the extra query parameters. getSourceTag and
	 * tryBakUrl read it.
	 */
	protected String currentUrl;
	protected String originalUrl;
	protected TextView titleView;

	public LoadingWebFrame getWebFrame() {
		return webContainer;
	}

	/** Downloads started from the page carry its URL as their source tag. */
	public String getSourceTag() {
		return currentUrl;
	}

	public View getBottomView() {
		return bottomView;
	}

	protected abstract void onPageLoaded(String url);

	/**
	 * 0 means no error is recorded. Negative WebView error codes are stored here by
	 * onReceivedError. A non-zero value blocks title updates and in-page back navigation and stops
	 * the page from being revealed.
	 */
	private int errorCode = 0;

	/**
	 * Comment being replied to. It is volatile because the send button builds the request on a
	 * TaskRunner thread while the UI thread sets the field.
	 */
	private volatile AppCommentReplyInfo replyTarget = null;

	protected ShareDialogHelper shareHelper = null;
	protected StatefulContentView loadingView = null;
	/**
	 * True while a backup URL, found by tryBakUrl, is loading. A second failure then goes straight
	 * to the error view instead of retrying, and the back history is cleared once that page shows.
	 */
	private boolean usingBakUrl = false;
	/**
	 * 是否可评论
	 */
	private boolean commentEnabled = false;


	protected abstract String getDefaultUrl();


	/**
	 * True while network images are blocked. initWebView blocks them and onPageFinished unblocks
	 * them once.
	 */
	private boolean blockImages = false;



	@Override
	public void onCreate(Bundle aSavedInstanceState) {

		// initData must run before super.onCreate so subclass fields are ready when the base
		// activity builds its action bar and content.
		preInit();

		super.onCreate(aSavedInstanceState);
		registerListeners();

		// Starts the loading view. Its content callback is what first calls loadPage.
		initLoadingState();
		if (isStatusBarTranslucent()) {
			// WebViewKeyboardFix is attached only when the status bar is translucent.
			WebViewKeyboardFix.attach(this);
		}
		shareHelper = new ShareDialogHelper(this);

		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the page react to the activity resuming by calling its anzhiOnResume function. It
		// is skipped before the web view exists.
		if(webContainer!=null)
		webContainer.callJavaScript("anzhiOnResume");
	}
	

			@Override
			public ActionBarLayout createActionBar() {
				titleActionBar = new TitleActionBar(this) {
					@Override
					public View createLeftView() {
						return WebPageBaseActivity.this.useCustomTitle() ? WebPageBaseActivity.this.createCustomTitleView()
								: super.createLeftView();
					}
				};
				

				if (!isTitleManaged()) {
				if (useCustomTitle()) {
					titleView.setText(initViews());
				}else
				{
					titleActionBar.setTitle(initViews());
				}
				}
				if (useCustomTitle()) {
					// -7 identifies the reload item here, in onActionItemClick and in
					// setReloadVisible. All three must keep the same value.
					MenuItem menuItem = new MenuItem(-7, -7,
							R.drawable.ic_act_reload_selector, null,
							2, null);
					titleActionBar.addActionItem(menuItem);
				}


				titleActionBar.setOnNavigationListener(this);

				titleActionBar.setActionVisibility(-4,
						View.GONE);

				titleActionBar.setActionVisibility(-1
						, View.GONE);
				return titleActionBar;
			}

			@Override
			public void onActionItemClick(View view) {
				// Items whose sort order is -7 reload the web view directly. Every other item goes
				// to the base handling.
				MenuItem menuItem = (MenuItem) view.getTag();
					if (menuItem.getSortOrder() == -7) {
						webContainer.getWebView().reload();
					} else {
						super.onActionItemClick(view);
					}
			}

			/**
			 * Builds a comment or reply request from the stored comment context. For sourceType 1
			 * the installed app's version code and name are looked up by packageName. A missing
			 * version code becomes 0, and any other sourceType sends 0 and "". commentType 1 is a
			 * top-level comment. Types 2 and 3 are replies that carry the target's user, location,
			 * device, version, content, verified flag and comment id, with neutral defaults when
			 * there is no target. Other types return the request with no input set.
			 */
			private CommentReplyRequest buildCommentRequest(String content) {
				CommentReplyRequest request = new CommentReplyRequest(this);
				Integer versionCode = 0;
				String versionName = "";
				if (sourceType == 1) {
					AppManager man = AppManager.getInstance(this);
					versionCode = man.getVersionCode(packageName);
					versionName = man.getVersionName(packageName);
				}
				if (versionCode == null) {
					versionCode = 0;
				}

				switch (commentType) {
				case 1:
					request.setInput(content, appId, versionCode, versionName, 1,
							0, sourceType);
					break;
				case 2:
				case 3:
					// The reply level is one deeper than the target and capped at 3. With no
					// target the level is 1; target level 1 gives 2, and level 2 or 3 gives 3.
					request.setInput(content,
							appId,
							versionCode,
							versionName,
							replyTarget == null ? 1 : replyTarget.getLevel() < 3 ? replyTarget
									.getLevel() + 1 : 3,
							parentId,
							replyTarget == null ? 0L : (replyTarget.getUser() == null ? 0L
									: replyTarget.getUser().getUserId()),
							replyTarget == null ? "" : replyTarget.getLocation(),
							replyTarget == null ? "" : (replyTarget.getUser() == null ? ""
									: replyTarget.getUser().getUserName()),
							replyTarget == null ? "" : replyTarget.getDeviceName(),
							replyTarget == null ? "" : replyTarget.getAppVersion(),
							replyTarget == null ? "" : (replyTarget.getUser() == null ? ""
									: replyTarget.getUser().getNickname()),
							replyTarget == null ? "" : replyTarget.getContent(),
							replyTarget == null ? false
									: (replyTarget.getUser() == null ? false : replyTarget
											.getUser().isVerified()),
							replyTarget == null ? -1L
									: replyTarget.getCommentId(),
							sourceType, 4);
					break;
				default:
					break;
				}
				return request;
			}

			/**
			 * Hook through which the send button builds its request, so subclasses can change the
			 * request without touching the send flow.
			 */
			protected CommentReplyRequest buildRequest(String content) {
				return buildCommentRequest(content);
			}

			public void notifyPraiseOk(long commentId) {
				// Tells the page that a like on commentId succeeded, by calling its wapPraiseOk
				// function.
				callJavaScript("wapPraiseOk", commentId);
			}

			public void notifyCommentOk() {
				callJavaScript("wapCommentOK");
			}

			protected void onCommentPosted(String text, long commentId,
					CommentResult result) {
				notifyCommentOk();
			}

			/**
			 * 调用此接口提交
			 */
			public void postComment(final String content, final AppCommentReplyInfo info,
					long appId, int sourceType, String packageName, int commentType,
					long parentId, final String extraData) {
				// Stores the comment context first because buildCommentRequest reads it from the
				// fields, not from the parameters. For reply types the info becomes the reply
				// target.
				this.appId = appId;
				this.parentId = parentId;
				this.sourceType = sourceType;
				this.packageName = packageName;
				this.commentType = commentType;
				this.extraData = extraData;

				switch (commentType) {
				case 2:
				case 3:
					this.replyTarget = info;
					break;
				default:
					break;
				}
				CommentManager.getInstance(this).showSendingDialog(this);
				CommentReplyRequest request = buildCommentRequest(content);
				request.setPath(OpPathLabels.getPath());
				request.setExtraInfo(extraData);
				CommentResult result = new CommentResult();
	 
				StringBuilder builder = new StringBuilder();
				
				// The request runs on the calling thread and this method waits for its status. For
				// status 200 the builder holds the new comment id as text.
				int status = request.setOutput(result, builder).execute();

				CommentManager.getInstance(this).dismissSendingDialog(this);
				// Only 200 and 406 are handled. Any other status just closes the sending dialog.
				if (status == 200) {
					showToast(getString(R.string.commit_success),
							Toast.LENGTH_SHORT);
					long commentId = Long.parseLong(builder.toString());
					onCommentPosted(content, commentId, result);
				}
				else if(status == 406) {
					BaseMarketDialog.Builder dialogBuilder = new BaseMarketDialog.Builder(
							this);
					dialogBuilder
							.setContentText(
									result.getMessage())
							.setTitle(R.string.dialog_exit_title)
							.setPositiveButtonText(
									R.string.comment_postive_know)
							.setNegativeButtonVisible(false)
							.setPositiveButtonListener(
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dismissDialogById(DIALOG_ID);
										}
									});
					BaseMarketDialog dialog = dialogBuilder.create();
					addDialog(DIALOG_ID, dialog);
				}

			}

			// ==================interface=====================
			public void showCommentBottomView(final int state, final AppCommentReplyInfo info, long appId,
					int sourceType, String packageName, int commentType,
					long parentId,final String extraData) {
				// Called by the page to open the comment bar. It is ignored unless
				// createBottomView has enabled commenting.
				if (!commentEnabled) {
					return;
				}
				this.appId = appId;
				this.parentId = parentId;
				this.sourceType = sourceType;
				this.packageName = packageName;
				this.commentType = commentType;
				this.extraData = extraData;

				// Type 1 focuses the input and opens the keyboard. Types 2 and 3 record the reply
				// target and set a "reply to" hint. The keyboard opens only when the target user
				// has a nickname; otherwise the hint gets an empty name and the field is only
				// focused.
				switch (commentType) {
				case 1:
					if (commentEdit != null) {
						commentEdit.requestFocus();
					}
					showSoftInput(commentEdit);
					break;
				case 2:
				case 3:
					if (commentEdit != null) {
						if (info != null && info.getUser() != null
								&& !StringUtils2.isEmpty(info.getUser().getNickname())) {
							this.replyTarget = info;
							commentEdit.setHint(getString(R.string.reply_to,
									replyTarget.getUser().getNickname()));

							commentEdit.requestFocus();
							showSoftInput(commentEdit);
						} 
						else
						{
							this.replyTarget = info;
							commentEdit.setHint(getString(R.string.reply_to,
									""));

							commentEdit.requestFocus();
						}
						
					} else {
						this.replyTarget = info;
					}
					break;
				default:
					break;
				}
				if (bottomView != null) {
					// The caller's state is used directly as the bar's visibility, for example
					// View.VISIBLE or View.GONE.
					bottomView.setVisibility(state);
				}
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.comment_send:
					// ClickThrottle with 1000 drops repeated taps on send, so a double tap does
					// not post twice.
					if (commentEdit == null || ClickThrottle.isThrottled(1000))
						break;
					// Concatenating with "" turns the editable text into a String.
					final String content = "" + commentEdit.getEditableText();
	
					// Empty input is rejected before any request is made. The length filter
					// already caps it at 300.
					if (content.length() < 1) {
						showToast(getString(R.string.comment_too_short),
								Toast.LENGTH_SHORT);
						break;
					}
					CommentManager.getInstance(this).showSendingDialog(this);
					// The request runs on a TaskRunner thread. Changes to views are posted back
					// with runOnUi.
					TaskRunner.execute(new Runnable() {
	
						@Override
						public void run() {
	
							CommentReplyRequest request = buildRequest(content);
							request.setPath(OpPathLabels.getPath());
							request.setExtraInfo(extraData);
							final CommentResult result = new CommentResult();
							StringBuilder builder = new StringBuilder();
							int status = request.setOutput(result, builder).execute();
							CommentManager.getInstance(WebPageBaseActivity.this)
									.dismissSendingDialog(WebPageBaseActivity.this);
							runOnUi(new Runnable() {
	
								@Override
								public void run() {
									restCountView.setVisibility(View.GONE);
								}
							});
							if (status == 200) {
								showToast(getString(R.string.commit_success),
										Toast.LENGTH_SHORT);
								runOnUi(new Runnable() {
	
									@Override
									public void run() {
										commentEdit.setText("");
									}
								});
	
								hideSoftInput();
								// On success the input is cleared and the keyboard hidden. The
								// builder text is parsed as the new comment id for
								// onCommentPosted.
								onCommentPosted(
										content,
										Long.parseLong(builder.toString()),
										result);
							} else if (status == 406) {
								// On 406 the input is cleared and the rejection dialog is built on
								// the UI thread, showing the server message from the result.
								runOnUi(new Runnable() {
	
									@Override
									public void run() {
										commentEdit.setText("");
										hideSoftInput();
										BaseMarketDialog.Builder dialogBuilder = new BaseMarketDialog.Builder(
												WebPageBaseActivity.this);
										dialogBuilder
												.setContentText(
														result.getMessage())
												.setTitle(R.string.dialog_exit_title)
												.setPositiveButtonText(
														R.string.comment_postive_know)
												.setNegativeButtonVisible(false)
												.setPositiveButtonListener(
														new DialogInterface.OnClickListener() {
	
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dismissDialogById(DIALOG_ID);
															}
														});
										BaseMarketDialog dialog = dialogBuilder
												.create();
										addDialog(DIALOG_ID, dialog);
									}
								});
							}
						}
					});
					break;
				default:
					break;
				}
			}

			/**
			 * Enables or disables the reload action while a page loads. It does nothing when the
			 * custom title, and so the reload item, is not used.
			 */
			private void setReloadVisible(boolean visible) {
				if (useCustomTitle()) {
					titleActionBar.setActionEnabled(-7, visible);
				}
			}

			private void setTitleRes(int string) {
				if(titleView!=null)
				{
					titleView.setText(string);
				}
			}

			/**
			 * 添加在ua后面
			 * 
			 * @param ua
			 */
			protected void appendUserAgent(String ua) {
				// Appends the given text to the WebView's current user agent. Each call adds to
				// the end again, so calling it twice repeats the suffix.
				if (StringUtils2.isEmpty(ua)) {
					return;
				}

				if (webContainer == null || webContainer.getWebView() == null) {
					return;
				}
				webContainer.getWebView()
						.getSettings()
						.setUserAgentString(
								webContainer.getWebView().getSettings()
										.getUserAgentString()
										+ ua);
			}

			/**
			 * 是否使用定制标题，默认返回true 表示使用默认定制标题; 可覆盖此方法自定义
			 * 
			 * @return
			 */
			public boolean useCustomTitle() {
				// Subclasses return false to use the plain action-bar title instead of the custom
				// title layout.
				return true;
			}

			/*
			 * 标题view，子类可自行定义
			 */
			protected View createCustomTitleView() {
				// Builds a horizontal layout: a back arrow that calls onTitleBackClick, then a
				// one-line title that is cut off at the end, starts with the loading text and
				// fills the rest of the width. titleView is set here, and other title code writes
				// to it.
				LinearLayout rootLayout = new LinearLayout(this);
				rootLayout.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				Drawable reloadDrawable = loadDrawable(R.drawable.ic_act_stop);
				reloadDrawable.setBounds(0, 0,
						reloadDrawable.getIntrinsicWidth(),
						reloadDrawable.getIntrinsicHeight());

				TextView reloadView = new TextView(this);
				reloadView.setCompoundDrawables(reloadDrawable, null, null, null);
				reloadView.setBackgroundDrawable(loadDrawable(R.drawable.actionbar_navi));
				reloadView.setPadding(dipToPx(10.0F), 0, dipToPx(3.0F), 0);
				reloadView.setGravity(Gravity.CENTER_VERTICAL);
				rootLayout.addView(reloadView, params);
				reloadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTitleBackClick();
					}
				});

				titleView = new TextView(this);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setTextColor(loadColor(R.color.txt_action_bar));
				titleView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						loadDimension(R.dimen.action_title_text_size));
				titleView.setSingleLine(true);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setText(loadString(R.string.inner_embed_browse_loading_title));
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.leftMargin = dipToPx(8.0F);
				rootLayout.addView(titleView, params);

				return rootLayout;
			}

			protected void onTitleBackClick() {
				finishAndReturn();
			}

			public void loadPage(String url, String anzhiTitle) {
				if (StringUtils2.isEmpty(url)) {
					currentUrl = getDefaultUrl();
				} else {
					currentUrl = url;
				}
				if (!StringUtils2.isEmpty(anzhiTitle)) {
					setTitleString(anzhiTitle);
				}
				// A subclass that returns POST data gets a postUrl of the bare currentUrl, without
				// the extra parameters.
				byte[] postData = getPostData();

				if (webContainer == null || TextUtils.isEmpty(currentUrl)) {
					return;
				}
				// indexOf must be greater than 0, so a '?' in the first position does not count as
				// an existing query.
				boolean hasQuery = currentUrl != null
						&& currentUrl.indexOf('?') > 0;

				parseCbmParam(currentUrl);
				StringBuilder sb = new StringBuilder();
				sb.append(currentUrl).append(hasQuery ? "&" : "?");
				sb.append("skinvc").append("=")
						.append(6200);
				sb.append("&skinpkg").append("=")
						.append(AppManager.getInstance(this).getDefaultThemePackage());
				sb.append("&azfrom").append("=").append("azplay");
				// Clearing the loaded flag lets onProgressChanged reveal the page again once this
				// load reaches 50 percent.
				webContainer.setLoaded(false);
				if (postData == null) {
					webContainer.loadUrl(sb.toString());
				} else {
					webContainer.postUrl(currentUrl, postData);
				}
			}

			public void initLoadingState() {
				errorCode = 0;
				// Creates a new loading view each time, also on reload. Its retry goes to the
				// subclass's onRetryClick, and its content callback starts loadPage with the
				// default URL.
				loadingView = new StatefulContentView(this) {

					@Override
					public boolean bindContent(View v) {
						return WebPageBaseActivity.this.onRetryClick();
					}

					@Override
					public View createContentView() {
						WebPageBaseActivity.this.loadPage(null, null);
						return null;
					}
				};
				loadingView.startLoad();
			}

			/**
			 * Sets cbmMode when the URL has cbm=1. Nothing here sets it back to false, so once set
			 * it stays true for the activity, and isContentAtTop then returns false.
			 */
			protected void parseCbmParam(String url) {
				Uri uri = Uri.parse(url);
				if (uri != null) {
					try {
						String s = uri.getQueryParameter("cbm");
						if (s != null && s.equals("1")) {
							cbmMode = true;
						}
					} catch (Throwable e) {
					}
				}
			}

			private boolean cbmMode = false;

			@Override
			public boolean isContentAtTop() {
				return !cbmMode;
			}
			// ============================LoadingStatable========================

			protected int getLayoutMode() {
				// 0 places the web view above the bottom bar. 1 places it below the header.
				// initWebView checks both values.
				return 0;
			}

			@Override
			public View createContentView() {
				// initWebView fills contentLayout, which becomes the activity's content.
				initWebView();
				return contentLayout;
			}

			/**
			 * 在onCreate之前，初始化数据
			 */
			protected abstract void initData();

			/**
			 * Returns the fallback title, used when no page title can be shown.
			 */
			protected abstract String initViews();

			/**
			 * Called from the loading view's retry. The boolean result goes back to
			 * StatefulContentView.bindContent.
			 */
			protected abstract boolean onRetryClick();

			// ======初始化============
			public void preInit() {
				// Runs before super.onCreate, see onCreate.
				initData();
			}



			protected int getErrorCode() {
				return errorCode;
			}
			// ============================webCallback============================

			protected void onHeaderAttached(View header) {
			}

			// ========层次结构==============

			/**
			 * 创建headerView;返回null将隐藏此区域
			 * 
			 * @return
			 */
			protected View createHeaderView() {
				// Returning null leaves out the header. A non-null header stays hidden until the
				// page is revealed.
				return null;
			}

			public View createBottomView() {
				// Builds the comment bar: a send button wired to onClick, an input limited to 300
				// characters and a remaining-count hint. It also switches commenting on.
				View root = inflateView(R.layout.comment_bottom);
				root.findViewById(R.id.comment_send).setOnClickListener(this);
				restCountView = (TextView) root.findViewById(R.id.comment_txt_rest);
				commentEdit = (EditText) root.findViewById(R.id.comment_content);
				InputFilter filter = new InputFilter.LengthFilter(300);
				commentEdit.setFilters(new InputFilter[] { filter });
				commentEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// From 280 characters on, the hint shows how many characters remain. For
						// example 290 characters give 300 - 290 = 10. Below 280 the hint is
						// hidden, and empty text leaves it unchanged.
						if (s.length() >= 1) {
							if (s.length() >= 280) {

								String strFormat = String.format(
										getString(R.string.comment_reset),
										300 - s.length());
								restCountView.setText(strFormat);
								restCountView.setVisibility(View.VISIBLE);
							} 
							else {
								restCountView.setVisibility(View.GONE);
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

				commentEnabled = true;
				return root;
			}



			/**
			 * Download task, package and download state listeners are added here and removed in
			 * unregisterListeners, which onDestroy calls. The two methods must stay paired.
			 */
			protected void registerListeners() {
				AppDownloadManager.getInstance(this)
						.addTaskListener(this);
				AppManager.getInstance(this).addPkgListener(this);
				AppDownloadManager.getInstance(this)
						.addStateListener(this);
			}

			protected void unregisterListeners() {
				AppDownloadManager.getInstance(this)
						.removeTaskListener(this);
				AppManager.getInstance(this).removePkgListener(this);
				AppDownloadManager.getInstance(this)
						.removeStateListener(this);
			}

			public void initWebView() {
				// Creates the LoadingWebFrame with this activity's chrome client, view client and
				// download listener. Caching follows isCacheEnabled. The JS bridge is attached,
				// and the header, web view and bottom bar are placed in a RelativeLayout according
				// to getLayoutMode.
				contentLayout = new RelativeLayout(this);
				webContainer = new LoadingWebFrame(this) {
					@Override
					public WebChromeClient getWebChromeClient() {
						return new WebPageChromeClient(WebPageBaseActivity.this);
					}

					@Override
					public WebViewClient getWebViewClient() {
						return new WebPageViewClient(WebPageBaseActivity.this);
					}

					@Override
					public int getWebViewCacheMode() {
						return WebPageBaseActivity.this.isCacheEnabled() ? WebSettings.LOAD_DEFAULT
								: WebSettings.LOAD_NO_CACHE;
					}

					@Override
					public DownloadListener createDownloadListener(
							WebView webView) {
						return new WebPageDownloadListener(WebPageBaseActivity.this.getApplicationContext(),
								webView);
					}
				};
				jsInterface = createJsInterface();
				webContainer.setJavaScriptInterface(jsInterface);

				webContainer.setOnReloadListener(this);
				// DeviceUtils2 decides whether images load automatically at first. onPageFinished
				// turns automatic loading on for every page.
				if (DeviceUtils2.shouldLoadImages()) {
					webContainer.getWebView().getSettings()
							.setLoadsImagesAutomatically(true);
				} else {
					webContainer.getWebView().getSettings()
							.setLoadsImagesAutomatically(false);
				}
				// Network images stay blocked until the first onPageFinished, which clears this
				// setting and the blockImages flag.
				webContainer.getWebView().getSettings().setBlockNetworkImage(true);
				blockImages = true;
				bottomView = createBottomView();
				if (bottomView != null) {
					// Fixed ids let the web view's layout rules refer to the header and bottom
					// bar.
					bottomView.setId(R.id.web_bottom_custom);
				}

				int headerId = 0;
				headerView = createHeaderView();
				if (headerView != null) {
					headerView.setId(R.id.web_header_custom);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							getHeaderHeight());
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The header starts hidden. onProgressChanged shows it after calling
					// onHeaderAttached.
					headerView.setVisibility(View.GONE);
					contentLayout.addView(headerView, lp);
					headerId = headerView.getId();
				}
				if (getLayoutMode() == 1) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					if (headerId != 0) {
						lp.addRule(RelativeLayout.BELOW, headerId);
					}

					contentLayout.addView(webContainer, lp);
				}

				int bottomId = 0;
				if (bottomView != null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							getBottomHeight());
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// The bar is hidden when commenting is off. This only happens if a subclass's
					// createBottomView does not call the base version.
					if (!commentEnabled) {
						bottomView.setVisibility(View.GONE);
					}

					contentLayout.addView(bottomView, lp);
					bottomId = bottomView.getId();
				}

				// In mode 0 the web view is added last and sits above the bottom bar, but it is
				// not placed below the header.
				if (getLayoutMode() == 0) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					if (bottomId != 0) {
						lp.addRule(RelativeLayout.ABOVE, bottomId);
					}
					contentLayout.addView(webContainer, lp);
				}


			}


			public int getHeaderHeight() {
				return RelativeLayout.LayoutParams.WRAP_CONTENT;
			}

			public int getBottomHeight() {
				return RelativeLayout.LayoutParams.WRAP_CONTENT;
			}


			@Override
			public void onReloadUrl() {
				// A reload from the frame restarts the whole loading state, which clears errorCode
				// and loads the default URL again.
				initLoadingState();
			}

			// ============LoadingWebFrame相关==========================

			public void reloadPage() {
				// The title text must change on the UI thread, so calls from other threads post it
				// with runOnUi.
				if (webContainer != null) {
					if (MarketApplication.isUiThread()) {
						setTitleRes(R.string.inner_embed_browse_loading_title);
					} else {
						runOnUi(new Runnable() {

							@Override
							public void run() {
								setTitleRes(R.string.inner_embed_browse_loading_title);
							}
						});
					}
					webContainer.reload();
				}
			}

			@Override
			protected void onDestroy() {
				// Listeners are removed and the WebView's clients are detached before it is
				// destroyed, so no more callbacks or JS calls reach this activity. webContainer is
				// then null, and most callbacks check for null.
				super.onDestroy();
				unregisterListeners();
				if (webContainer != null) {
					contentLayout.removeView(webContainer);
					webContainer.getWebView().setWebViewClient(null);
					webContainer.getWebView().setWebChromeClient(null);
					webContainer.getWebView().setDownloadListener(null);
					webContainer.getWebView().removeAllViews();
					webContainer.getWebView().destroy();
					webContainer = null;
				}

			}

			protected AnzhiJavaScriptInterface createJsInterface() {
				return new AnzhiJavaScriptInterface(this);
			}

			protected boolean isSpecialUrlEnabled() {
				// When true, shouldOverrideUrlLoading handles links marked with ot=1 by opening
				// them in a new WebPageActivity.
				return false;
			}

			public boolean isCacheEnabled() {
				return true;
			}

			public byte[] getPostData() {
				return null;
			}

			protected String getBakUrlPrefix() {
				return "";
			}

			protected String getBakUrlKey() {
				return "";
			}

			public String getOriginalUrl() {
				return originalUrl;
			}

			protected boolean shouldShowBottomOnLoad() {
				return true;
			}

			private String redirectUrl;

			/**
			 * Tries a backup address after a load error. This happens only when the failing URL
			 * starts with currentUrl, currentUrl starts with the backup prefix, a backup key
			 * exists and Codec returns a redirect for that key. It then marks usingBakUrl and
			 * reloads. It returns whether a retry was started.
			 */
			protected boolean tryBakUrl(String url) {
				Logger.debug("retryUseBakUrl: " + url + "," + currentUrl);
				boolean retry = false;
				if (url.startsWith(currentUrl)) {
					String urlPrefix = getBakUrlPrefix();
					String bakKey = getBakUrlKey();
					if (currentUrl.startsWith(urlPrefix)
							&& !StringUtils2.isEmpty(bakKey)) {
						redirectUrl = Codec.getInstance(getApplicationContext())
								.getRedirectUrl(bakKey);
						if (!StringUtils2.isEmpty(redirectUrl)) {
							retry = true;
							usingBakUrl = true;
							reloadPage();
						}
					}
				}
				return retry;
			}

			/**
			 * Returns the redirect found by tryBakUrl, or the backup prefix when there is none.
			 */
			protected final String getEffectiveUrl() {
				return !StringUtils2.isEmpty(redirectUrl) ? redirectUrl
						: getBakUrlPrefix();
			}

			/**
			 * 可重载，页面加载完成后回调页面标题
			 * 
			 * @param title
			 */
			public void onPageTitle(String title) {
			}

			public class WebPageChromeClient extends
					LoadingWebFrame.MarketWebChromeClient {

				public WebPageChromeClient(MarketBaseActivity aActivity) {
					super(aActivity);
				}

				@Override
				public void onProgressChanged(final WebView view, int newProgress) {
					// The page is revealed once, the first time progress reaches 50 percent after
					// setLoaded(false), and only when no error is recorded and the network is
					// enabled.
					if (newProgress >= 50 && webContainer != null
							&& !webContainer.isLoaded()) {
						webContainer.setLoaded(true);
						if (errorCode == 0 && !MarketApplication.isNetworkDisabled()) {
							webContainer.showWebView();
							if (usingBakUrl) {
								// After a backup URL loads, the history is cleared so back does
								// not return to the failed address.
								webContainer.getWebView().clearHistory();
								usingBakUrl = false;
							}
							final String url = view.getUrl();
							// onPageLoaded runs on a TaskRunner thread, so subclasses must post
							// view work to the UI thread themselves.
							TaskRunner.execute(new Runnable() {

								@Override
								public void run() {
									onPageLoaded(url);
									errorCode = 0;
								}
							});
							WebPageBaseActivity.this.runOnUi(new Runnable() {

								@Override
								public void run() {
									// The bottom bar is shown on load only when commenting is off
									// or the activity is a SpecialSubDetailNewWapActivity, and
									// shouldShowBottomOnLoad agrees. Otherwise the page opens it
									// through showCommentBottomView.
									if (bottomView != null
											&& (!commentEnabled || WebPageBaseActivity.this instanceof SpecialSubDetailNewWapActivity)
											&& shouldShowBottomOnLoad()) {
										bottomView.setVisibility(View.VISIBLE);
									}
									if (headerView != null) {
										onHeaderAttached(headerView);
										headerView.setVisibility(View.VISIBLE);
									}
								}
							});

						}
					}
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					Logger.debug(this + ",onReceivedTitle() title=" + title);
					// Type 1 marks a title received from the WebView. It only changes the log
					// text.
					refreshTitle(title, 1);

				}
			}
			public void setTitleString(String anzhiTitle) {
				// Shows the page's own title when it is not empty, errorCode is not positive and
				// the network is enabled. Otherwise it shows the initViews fallback. Pages whose
				// title is not managed are left unchanged.
				if (isTitleManaged()) {
					if (!TextUtils.isEmpty(anzhiTitle)
							&& errorCode >= 0
							&& !MarketApplication
									.isNetworkDisabled()) {
						if (useCustomTitle() && titleView != null) {
							titleView.setText(anzhiTitle);
						} else {
							titleActionBar.setTitle(anzhiTitle);
						}
					
					} else {
						if (useCustomTitle() && titleView != null) {
							titleView.setText(initViews());
						} else {
							titleActionBar.setTitle(initViews());
						}
					}
				}
			}
			public void refreshTitle(String newTitle, int type) {

				if (type == 0) {
					Logger.debug("refreshTitle pageLoadComple newTitle="
							+ newTitle);
				} else {
					Logger.debug("refreshTitle titleReciver newTitle="
							+ newTitle);
				}

				// Updates the title only when there is no error and the text differs from what
				// titleView already shows. This avoids repeated setText calls while a page reports
				// the same title.
				if (isTitleManaged() && !TextUtils.isEmpty(newTitle)
						&& errorCode == 0
						&& (titleView == null || !titleView.getText().equals(
								newTitle))) {
					if (useCustomTitle()) {
						titleView.setText(newTitle);
					} else {
						titleActionBar.setTitle(newTitle);
					}
				}
			}

			/**
			 * 是否使用默认的标题
			 * 
			 * @return
			 */
			public boolean isTitleManaged() {
				return true;
			}

			@Override
			public void onInfoChanged(final DownloadInfo info) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// Tells the page a download was created, but only if it registered an
						// observer for that id.
						if (webContainer != null && jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(info.getId())) {
							webContainer.loadUrl("javascript:onDownloadCreated(" + info.getId() + ")");
						}
					}
				});
			}

			@Override
			public void onIdsStateChanged(final long[] ids, final int newState, int oldState) {
				Logger.debug("onDownloadStateChanged newState " + newState);
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// Each id is checked separately, so the page is told only about the
						// downloads it registered.
						for (int i = 0; i < ids.length; i++) {
							if (webContainer != null && jsInterface != null
									&& jsInterface.hasRegisterDownloadObsever(ids[i])) {
								webContainer.loadUrl("javascript:onDownloadStateChanged(" + ids[i] + ", " + newState + ")");
							}
						}
					}
				});
			}

			@Override
			public void onProgress(final long id, final long current, final long total) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// Progress is forwarded only when the JS bridge also asks for progress
						// updates, which limits how many javascript: loads are made during a
						// download.
						if (webContainer != null && jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(id)
								&& jsInterface.isShowProgess()) {
							webContainer.loadUrl("javascript:onDownloadProgressed(" + id + ", " + current + ", " + total + ")");
						}
					}
				});
			}

			@Override
			public void onIdsChanged(final long[] ids) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < ids.length; i++) {
							if (webContainer != null && jsInterface != null
									&& jsInterface.hasRegisterDownloadObsever(ids[i])) {
								webContainer.loadUrl("javascript:onDownloadDeleted(" + ids[i] + ")");
							}
						}
					}
				});
			}

			@Override
			public void onPackageAdded(final PackageInfo info, boolean replaced) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (webContainer != null && webContainer.getWebView() != null
								&& jsInterface != null
								&& jsInterface.hasRegisterInstallObserver(info.packageName)) {
							// Install events are matched by package name rather than by download
							// id.
							webContainer.getWebView().loadUrl("javascript:onInstalled('" + info.packageName + "')");
						}
					}
				});
			}

			@Override
			public void onPackageRemoved(String packageName, boolean replaced) {
			}

			/**
			 * Reports the finished download to the page as the start of automatic installing
			 * (onAutoInstalling), for ids the page registered.
			 */
			@Override
			public void onDownloadComplete(final long id) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (webContainer != null && webContainer.getWebView() != null
								&& jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(id)) {
							webContainer.loadUrl("javascript:onAutoInstalling(" + id + ")");
						}
					}
				});
			}

			@Override
			public void onDownloadUpdated(final long id, final boolean success) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (webContainer != null && webContainer.getWebView() != null
								&& jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(id)) {
							// The result is sent to the page as 1 for success and 0 for failure.
							int result = success ? 1 : 0;
							webContainer.loadUrl("javascript:onAutoInstallEnd(" + id + "," + result + ")");
						}
					}
				});
			}

			@Override
			public void onPauseCleared(final long id) {
				// Tells the page through onAutoInstallCancel, for ids it registered.
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (webContainer != null && webContainer.getWebView() != null
								&& jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(id)) {
							webContainer.loadUrl("javascript:onAutoInstallCancel(" + id + ")");
						}
					}
				});
			}

			class WebPageViewClient extends WebViewClient {
				public WebPageViewClient(Context aContext) {
				}

				/**
				 * Set when an error page is shown. It keeps onPageStarted from clearing errorCode
				 * until the next onPageFinished.
				 */
				private boolean errorReported = false;

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Logger.debug(",onPageStarted() " + url);
					if (!errorReported) {
						errorCode = 0;
					}

					setReloadVisible(false);
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Every finished page switches automatic image loading on. Network images are
					// unblocked only the first time.
					if (!view.getSettings().getLoadsImagesAutomatically()) {
						view.getSettings().setLoadsImagesAutomatically(true);
					}
					if (blockImages) {
						view.getSettings().setBlockNetworkImage(false);
						blockImages = false;
					}
					super.onPageFinished(view, url);
					errorReported = false;
					Logger.debug(",onPageFinished() url=" + url);
					onPageTitle(view.getTitle());
					// The reload action stays disabled while a page loads and becomes available
					// again here.
					setReloadVisible(true);
				}

				@Override
				public void onFormResubmission(WebView view, Message dontResend,
						Message resend) {
					/* 不要弹出提示框，直接重发 */
					Logger.debug("onFormResubmission() resend" + resend
							+ ", dontResend " + dontResend);
					// Form resubmission is confirmed at once, without asking the user.
					resend.sendToTarget();
				}

				/**
				 * URL that failed with ERR_CACHE_MISS. When the WebView records it in history,
				 * doUpdateVisitedHistory reloads it once and clears this.
				 */
				String lastErrorUrl = null;

				@Override
				public void doUpdateVisitedHistory(WebView view, String url,
						boolean isReload) {
					Logger.debug("doUpdateVisitedHistory() url=" + url
							+ ", isReload " + isReload);
					if (url.equals(lastErrorUrl)) {
						Logger.debug("onReceivedError reload  url " + view.getUrl());
						webContainer.getWebView().reload();
						lastErrorUrl = null;
					}
				}

				@Override
				public void onReceivedError(final WebView view, final int errorCode,
						final String description, final String failingUrl) {
					// Only negative codes, the WebView's own error codes, are examined.
					// ERR_CACHE_MISS shows the loading view and waits for the reload described
					// above. Any other negative code is stored in the activity's errorCode.
					if (errorCode < 0) {
						if ("net::ERR_CACHE_MISS".equals(description)) {
							Logger.debug("errorCode " + errorCode
									+ " onReceivedError ignore ERR_CACHE_MISS! "
									+ failingUrl);

							lastErrorUrl = failingUrl;
							if (webContainer != null) {
								webContainer.setLoaded(false);
								webContainer.showLoading();
							}
							return;
						} else {
							WebPageBaseActivity.this.errorCode = errorCode;
						}

					}

					final String url = view.getUrl();
					final String bakKey = getBakUrlKey();
					// The error view is shown directly when there is no current URL or backup key,
					// or when a backup URL is already in use, so a failing backup is not retried.
					if (StringUtils2.isEmpty(url)
							|| StringUtils2.isEmpty(bakKey)
							|| usingBakUrl) {

						errorReported = true;
						super.onReceivedError(view, errorCode, description,
								failingUrl);

						Logger.debug("errorCode " + errorCode
								+ " onReceivedError " + description + ","
								+ failingUrl);
						setTitleRes(R.string.inner_embed_browse_error_title);

						if (webContainer != null) {
							webContainer.showNoContent();
						}
					} else {
						// Otherwise tryBakUrl runs on a TaskRunner thread. Only if it finds no
						// backup does the error view get posted to the UI thread.
						TaskRunner.execute(new Runnable() {

							@Override
							public void run() {
								if (!tryBakUrl(url)) {
									runOnUi(new Runnable() {

										@Override
										public void run() {
											errorReported = true;
											WebPageViewClient.super.onReceivedError(
													view, errorCode, description,
													failingUrl);

											Logger.debug("errorCode "
													+ errorCode
													+ " onReceivedError "
													+ description + ","
													+ failingUrl);
											setTitleRes(R.string.inner_embed_browse_error_title);

											if (webContainer != null) {
												webContainer.showNoContent();
											}
										}
									});

								}
							}
						});
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					/*
					 * 所有链接正常访问
					 */
					Logger.debug("shouldOverrideUrlLoading " + url);

					// Links with ot=1 open in a new WebPageActivity with the URL, the title
					// parameter and, for sop=1, portrait orientation. Parsing errors are logged
					// and the link then takes the normal path below.
					if (isSpecialUrlEnabled()) {
						try {
							Uri uri = Uri.parse(url);
							if (uri != null && !uri.isOpaque()) {
								String ot = uri.getQueryParameter("ot");
								String title = uri.getQueryParameter("title");
								String sop = uri.getQueryParameter("sop");
								if (ot != null) {
									if ("1".equals(ot)) {

										Intent intent = new Intent(
												WebPageBaseActivity.this,
												WebPageActivity.class);
										intent.putExtra("EXTRA_URL",
												url);

										intent.putExtra(
												"EXTRA_NEED_LOAD_BOTTOMNAV",
												true);
										if (sop != null) {
											if ("1".equals(sop)) {
												intent.putExtra(
														"EXTRA_SCREEN_ORIENTATION",
														ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											}
										}

										intent.putExtra("EXTRA_TITLE",
												title);
										startActivity(intent);
										return true;
									}
								}
							}
						} catch (Throwable e) {
							Logger.error(e);
						}
					}

					// http and https links load in the same WebView. anZhiReferer=1 adds a fixed
					// Referer header, and if parsing fails the plain URL is loaded.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						if (view != null) {
							try {
								Uri uri = Uri.parse(url);
								String referer = uri.getQueryParameter("anZhiReferer");
								if ("1".equals(referer)) {
									Map<String, String> aMap = new HashMap<String, String>();
									aMap.put("Referer", "http://www.market.example");
									view.loadUrl(url, aMap);
								} else {
									view.loadUrl(url);
								}
							} catch (Exception e) {
								view.loadUrl(url);
							}

						}
					} else {
						// Any other scheme is offered to other apps as a browsable VIEW intent
						// with no component or selector. If that fails, it is tried once more with
						// FLAG_ACTIVITY_NEW_TASK.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						try {
							startActivity(intent);
						} catch (Throwable e) {
							Logger.error(e);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (Throwable e2) {
								Logger.error(e);
							}
						}
					}
					// Always returns true, because every branch has already loaded or dispatched
					// the URL itself.
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {

					if (handler != null) {
						// Any SSL error cancels the load of that resource.
						handler.cancel();
					}
				}
			}

			/**
			 * Null-safe wrapper used by the comment and praise notifications.
			 */
			public void callJavaScript(final String methodName, final Object... params) {
				if (webContainer != null) {
					webContainer.callJavaScript(methodName, params);
				}
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back goes back inside the WebView only when it has history and no load error is
				// recorded. Otherwise the base activity handles the key.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& webContainer.getWebView().canGoBack()
						&& isRootPageBack()) {
					webContainer.getWebView().goBack();
					handled = true;
				} else {
					handled = super.onKeyUp(keyCode, event);
				}
				return handled;
			}

			@Override
			public boolean exitOnBack() {
				// Back presses are always consumed here and handled by onNavigate.
				onNavigate();
				return true;
			}

			public boolean isRootPageBack() {
				// A recorded error disables in-page back, so back leaves the activity instead of
				// returning to the failed page.
				return errorCode == 0;
			}

			@Override
			public void onNavigate() {
				if (webContainer != null
						&& webContainer.getWebView().canGoBack()
						&& isRootPageBack()) {
					webContainer.getWebView().goBack();
				} else {
					finishAndReturn();
				}
			}
			@Override
			public void navigateBackToParent() {
				// Only when backToParent is set does this send the main screen a launch intent for
				// tab 0 and page 0, with a forced switch.
				if (backToParent) {
					Intent intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("TAB_INDEX",
							0);
					intent.putExtra("PAGE_INDEX",
							0);
					intent.putExtra(
							"EXTRA_FORCE_SWITCH", true);

					Intent launchIntent = new Intent();
					launchIntent.putExtra(
							"EXTRA_MAIN_INTENT", intent);

					MainActivity.dispatchLaunchIntent(this, launchIntent);
				}
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

				super.onActivityResult(requestCode, resultCode, data);
				// The share helper sees every result first, before the login result check.
				if (shareHelper != null) {
					shareHelper.onActivityResult(requestCode, resultCode, data);
				}

				if (requestCode == REQUESTCODE_FROM_WEB) {
					if (data != null) {
						// A missing close state counts as CLOSE_LOGIN_CANCEL. Each known state is
						// turned into a fixed message for the page.
						loginCloseState = AccountTransactionsActivity.WindowCloseState.fromValue(data.getIntExtra(
								"WINDOW_CLOSE_STATE",
								AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_CANCEL.getValue()));
						sessionId = data.getStringExtra("SESSION_ID");

						String message = "";
						switch (loginCloseState) {
						case CLOSE_LOGIN_CANCEL:
							message = "取消登录";
							break;
						case CLOSE_LOGIN_FAILD:
							message = "登录失败";
							break;
						case CLOSE_LOGIN_SUCESS:
							message = "登录成功";
							break;
						case CLOSE_LOGIN_PRESS_BACK:
							message = "返回键退出";
							break;
						case CLOSE_LOGOUT_CANCEL:
							message = "取消注销";
							break;
						case CLOSE_LOGOUT_SUCESS:
							message = "注销成功";
							break;
						case CLOSE_REGISTER_SUCESS:
							message = "注册成功";
							break;
						default:
							break;
						}
						// EXTRA_TYPE 1 pages get loginComplete with a JSON of sid and pid from
						// AppPreferenceStore. Other pages get onLoginComplete with the session id
						// and the message.
						if (getIntent().getIntExtra("EXTRA_TYPE", 0) == 1) {
							JSONObject js = new JSONObject();
							try {
								js.put("sid", AppPreferenceStore.getInstance(this).getSID());
								js.put("pid", AppPreferenceStore.getInstance(this).getPID());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							webContainer.callJavaScript("loginComplete", js.toString());
						} else {
							webContainer.callJavaScript("onLoginComplete",
									sessionId, message);
						}

						// Only a failed or successful login shows a toast. Cancel, back and logout
						// states reach the page silently.
						if (loginCloseState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_FAILD
								|| loginCloseState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_SUCESS) {
							showToast(message, Toast.LENGTH_SHORT);
						}
					}
				}

			}
	/**
	 * Share fields are kept so getSummary, getShareTitle and buildShareObject can build text for
	 * each share type after the dialog opens.
	 */
	protected String shareTitle;
	protected String shareSubject;
	protected String shareDesc;
	protected String shareExtra;
	protected String shareSuffix;

	protected String shareLink;

	protected final void refreshShare() {
		shareHelper.showShareDialog();
	}

	/**
	 * share info
	 * 
	 * @param title
	 * @param subject
	 * @param desc
	 * @param suffix
	 * @param link
	 */
	public void setShareInfo(String title, String subject, String desc,
			String suffix, String link) {
		shareTitle = title;
		shareSubject = subject;
		shareDesc = desc;
		shareSuffix = suffix;
		shareLink = link;
		// Passes the data to the helper without showing the dialog. showShareDialog sets and shows
		// in one step.
		shareHelper.setShareData(title, subject, desc, suffix, link, this, this);

	}

	public void setShareInfoWithExtra(String title, String subject,
			String desc, String suffix, String link, String shareExtra) {
		shareTitle = title;
		shareSubject = subject;
		shareDesc = desc;
		shareSuffix = suffix;
		shareLink = link;
		// The extra text replaces shareDesc in the type 1 share text when it is not empty.
		this.shareExtra = shareExtra;
		shareHelper.setShareData(title, subject, desc, suffix, link, this, this);
	}

	public void showShareDialog(String title, String subject,
			String desc, String suffix, String link) {
		shareTitle = title;
		shareSubject = subject;
		shareDesc = desc;
		shareSuffix = suffix;
		shareLink = link;
		shareHelper.setShareDataAndShow(title, subject, desc, suffix, link,
				this, this);
	}

	@Override
	public String getSummary(int type) {
		String result = "";
		// Type 1 uses the combined text from buildShareObject. Types 2, 3, 4 and 6 use the plain
		// description, and other types defer to the base activity.
		switch (type) {
		case 1:
			TextObject object = buildShareObject();
			 result = object.text;
			break;
		case 2:
		case 3:
		case 4:
		case 6:
			result = shareDesc;
			break;
		default:
			result = super.getSummary(type);
			break;
		}
		return result;
	}

	@Override
	public String getShareTitle(int type) {
		String result = "";
		switch (type) {
		case 1:
			TextObject object = buildShareObject();
			result = object.title;
			break;
		case 2:
		case 3:
		case 4:
		case 6:
			// With the custom title the share title is whatever titleView shows. Otherwise
			// shareTitle is used, falling back to the action bar title when it is empty.
			if (useCustomTitle()) {
				result = "" + titleView.getText();
			} else {
				result = !StringUtils2.isEmpty(shareTitle) ? shareTitle : titleActionBar.getTitleString();
			}
			break;
		default:
			result = super.getShareTitle(type);
			break;
		}
		return result;
	}
	/**
	 * Builds the type 1 share object. Its text is shareExtra or, when that is empty, shareDesc,
	 * followed by shareSuffix. For example desc "D", suffix " S" and no extra give "D S". Without
	 * the custom title and with a shareTitle, the title is also put in front, giving "TD S" for
	 * title "T".
	 */
	private TextObject buildShareObject() {
		TextObject object = new TextObject();
			if (useCustomTitle()) {
				object.title = "" + titleView.getText();
				object.text = (StringUtils2.isEmpty(shareExtra)?shareDesc:shareExtra) + shareSuffix;
			}else 	if (!StringUtils2.isEmpty(shareTitle)) {
				object.title = shareTitle;
				object.text = shareTitle + (StringUtils2.isEmpty(shareExtra)?shareDesc:shareExtra) + shareSuffix;
			} else {
				object.title = titleActionBar.getTitleString();
				object.text = (StringUtils2.isEmpty(shareExtra)?shareDesc:shareExtra) + shareSuffix;
		}
		return object;
	}

	@Override
	public void onShareResult(int result, int which) {
		// Only results 1 to 3 are forwarded to the page. The base activity sees every result.
		switch (result) {
		case 1:
		case 2:
		case 3:
			notifySharedResult(result, which);
			break;
		default:
			break;
		}
		super.onShareResult(result, which);
	}

	/**
	 * 分享完成后的回调
	 * 
	 * @param result
	 * @param which
	 */
	public void notifySharedResult(int result, int which) {

		if (webContainer != null) {
			// Sends the page a JSON such as {"appType":which,"resultType":result} through
			// onSharedResult.
			JSONObject js = new JSONObject();
			try {
				js.put("appType", which);
				js.put("resultType", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webContainer.callJavaScript("onSharedResult", js.toString());
		}
	}

	/**
	 * Handles WebView download requests. APK files are queued in AppDownloadManager and reported
	 * to the server, and any other file is handed to another app through a VIEW intent.
	 */
	public static class WebPageDownloadListener implements DownloadListener {
		/**
		 * A value above 0 fixes the app type. The two-argument constructor passes -1, so the type
		 * is then matched from the page host.
		 */
		private int forcedType = 0;
		private Context appContext;
		private WebView webView;

		public WebPageDownloadListener(Context appContext, WebView webView,
				int forcedType) {
			this.appContext = appContext;
			this.webView = webView;
			this.forcedType = forcedType;
		}

		public WebPageDownloadListener(Context appContext, WebView webView) {
			this(appContext, webView, -1);
		}

		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, String mimetype,
				final long contentLength) {
			Logger.info("Webview onDownloadStart url " + url + ", userAgent "
					+ userAgent + ", contentDisposition " + contentDisposition
					+ ", mimetype " + mimetype + ", contentLength "
					+ contentLength);

			boolean isApk = false;
			// A file counts as an APK by its package-archive MIME type, or by octet-stream with a
			// last path segment ending in .apk (case ignored). If the URL cannot be parsed for
			// that check, the download is dropped.
			if ("application/vnd.android.package-archive".equals(mimetype)) {
				isApk = true;
			} else if ("application/octet-stream".equals(mimetype)) {
				try {
					Uri uri = Uri.parse(url);
					if (uri != null) {
						String lastSegment = uri.getLastPathSegment();
						if (lastSegment != null) {
							isApk = lastSegment
									.toLowerCase()
									.endsWith(
											".apk");
						}
					}
				} catch (Exception e) {
					return;
				}
			}
			if (isApk) {
				// The host is taken from the page that started the download, falling back to the
				// download URL when the page URL is empty.
				String originalUrl = webView.getUrl();
				if (StringUtils2.isEmpty(originalUrl)) {
					originalUrl = url;
				}

				final int appType = forcedType > 0 ? forcedType
						: matchAppType(Uri.parse(originalUrl).getHost());
				final String path = OpPathLabels.getPath();
				// The report to the server runs on a TaskRunner thread. The download task is added
				// at once on the calling thread with the same type and path.
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						PostThirdpartDownload request = new PostThirdpartDownload(
								appContext);
						request.setPath(path);
						request.setInput(appType, url).execute();
					}
				});

				AppDownloadManager.getInstance(appContext).addUrlTask(url,
						contentLength, appType, path);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				} catch (Throwable e) {
					Logger.error(e);
				}
			}

		}

		/**
		 * Returns 2 when the host matches a stored market domain and 3 when it matches a forum
		 * domain, checked in that order. Otherwise it returns 4.
		 */
		private int matchAppType(String host) {
			String[] marketList = AppPreferenceStore
					.getInstance(appContext).getMarketDomains();
			if (marketList != null) {
				for (String market : marketList) {
					if (StringUtils2.matches(host, market, true)) {
						return 2;
					}
				}
			}

			String[] forumDomains = AppPreferenceStore
					.getInstance(appContext).getForumDomains();
			if (forumDomains != null) {
				for (String forum : forumDomains) {
					if (StringUtils2.matches(host, forum, true)) {
						return 3;
					}
				}
			}
			return 4;
		}
	}
	@BySDKLibInvoke
	public static boolean setProxy(final WebView webView, final String host,
			final int port) {
		// Only API levels up to HONEYCOMB_MR2 (3.2) are handled. Newer levels return false without
		// changing anything.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return setProxyLegacy(webView, host, port);
		}

		return false;
	}

	/**
	 * Sets the WebView's HTTP proxy by reflection: it gets the android.webkit.Network instance,
	 * reads its mRequestQueue, and writes an HttpHost into that queue's mProxyHost. Any step that
	 * fails logs and returns false.
	 */
	private static boolean setProxyLegacy(WebView webView, final String host,
			final int port) {
		Logger.info("Setting proxy with <= 3.2 API.");

		HttpHost proxyServer = new HttpHost(host, port);
		// Getting network
		Class<?> netClass = null;
		Object network = null;
		try {
			netClass = Class.forName("android.webkit.Network");
			if (netClass == null) {
				Logger.debug("failed to get class for android.webkit.Network");
				return false;
			}

			Method getInstanceMethod = netClass.getMethod("getInstance",
					new Class[] { Context.class });
			if (getInstanceMethod == null) {
				Logger.debug("failed to get getInstance method");
			}

			network = getInstanceMethod.invoke(netClass, webView.getContext());
		} catch (Exception ex) {
			Logger.debug("error getting network: " + ex);
			return false;
		}
		if (network == null) {
			Logger.debug("error getting network: network is null");
			return false;
		}
		// Getting request queue
		Object requestQueueObject = null;
		try {
			Field requestQueueField = netClass.getDeclaredField("mRequestQueue");
			requestQueueObject = getFieldValue(requestQueueField, network);
		} catch (Throwable e) {
			Logger.debug("error getting field value");
			return false;
		}
		if (requestQueueObject == null) {
			Logger.debug("Request queue is null");
			return false;
		}
		// Setting proxy
		Field proxyHostField = null;
		try {
			Class<?> rql = Class.forName("android.net.http.RequestQueue");
			proxyHostField = rql.getDeclaredField("mProxyHost");
		} catch (Throwable e) {
			Logger.debug("error getting proxy host field");
			return false;
		}

		// The field's accessible flag is restored in finally, whether or not the write succeeds.
		boolean temp = proxyHostField.isAccessible();
		try {
			proxyHostField.setAccessible(true);
			proxyHostField.set(requestQueueObject, proxyServer);
		} catch (Throwable ex) {
			Logger.debug("error setting proxy host");
			return false;
		} finally {
			proxyHostField.setAccessible(temp);
		}

		Logger.info("Setting proxy with <= 3.2 API successful!");
		return true;
	}

	/**
	 * Reads a field that may be private by opening access for the read and restoring the previous
	 * accessible flag afterwards.
	 */
	private static Object getFieldValue(Field requestQueueField, Object network)
			throws IllegalArgumentException, IllegalAccessException {
		boolean temp = requestQueueField.isAccessible();
		requestQueueField.setAccessible(true);

		Object requestQueueObject = requestQueueField.get(network);
		requestQueueField.setAccessible(temp);

		return requestQueueObject;
	}

}
