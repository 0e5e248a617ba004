/*
 * Shows a web page in an Activity, taking the URL, ids, an optional share JSON and an optional app
 * from the launching Intent. It also injects a JavaScript object through which the page can
 * download, open and install apps and read download states. onCreate stores every extra in fields
 * before calling the base onCreate; createActionBar and createContentView then build the title bar
 * and the web frame from those fields. appInfo, appInfos, titleView and loadError are shared by
 * the JavaScript callbacks, the WebView clients, back navigation and the share-text builders. A
 * result for request code 4113 carries a login outcome, which is passed back to the page through a
 * JavaScript call.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.TextObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.AppDownloadManager;
import unnamed.AppPreferenceStore;
import unnamed.CooperateAppInfoRequest;
import unnamed.CooperateScanRecord;
import unnamed.DeviceUtils2;
import unnamed.LoadingWebFrame;
import unnamed.Logger;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.ShareDialogHelper;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

/**
 * 合作渠道WebPage
 */
public class CooperateWebPageActivity extends ActionBarActivity implements LoadingWebFrame.ReloadListener,
		TitleActionBar.OnNavigationListener {
	private TitleActionBar titleActionBar;
	private StatefulContentView statefulView;
	/**
	 * Built in createLeftView, so it stays null until the action bar exists; every writer checks
	 * it for null first.
	 */
	private TextView titleView;

	private String pageTitle;
	protected String url;
	protected LoadingWebFrame webFrame;
	/**
	 * Set only when the shortcut preference for relativeWapId is on, in the same place as adapter.
	 */
	private MarketListView listView = null;
	/**
	 * Holds either the single app from the Intent or every app that bindContent fetched; the list
	 * adapter is built over it.
	 */
	private List<AppInfo> appInfos;
	private AreaListWebPageActivity.AppListAdapter adapter;

	/**
	 * The app whose package the page deals with; the JavaScript callbacks reuse it and skip a
	 * network query when the package name matches.
	 */
	private AppInfo appInfo;
	private String appPackage;

	private String id;
	/**
	 * tagId and cooperateId default to -1 and relativeWapId to 0 when the Intent lacks the extra.
	 */
	private int tagId = -1;
	private int cooperateId = -1;
	private int relativeWapId = 0;
	// 当前加载错误
	private int loadError = 0;
	private Runnable pendingRunnable;
	// 分享内容
	private String sharePost;
	private String shareUrl;
	private String shareIcon;
	private String postTitle;
	private String shareImage;
	/**
	 * Raw JSON from EXTRA_SHARE; when it is non-empty, createActionBar adds the share item.
	 */
	private String shareParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent args = getIntent();
		url = args.getStringExtra("EXTRA_URL");
		if (StringUtils2.isEmpty(url)) {
			finish();
		}

		id = args.getStringExtra("EXTRA_ID");
		tagId = args.getIntExtra("EXTRA_TAG_ID", -1);
		cooperateId = args.getIntExtra("EXTRA_COOPERATE_ID", -1);
		
		shareParams = args.getStringExtra("EXTRA_SHARE");
		
		// The helper must exist before parseShareParams, because that method passes the parsed
		// fields to it.
		shareHelper = new ShareDialogHelper(this);
		parseShareParams(shareParams);
		
		appInfo = args.getParcelableExtra("EXTRA_APPINFO");
		// Wrapping the given app in a one-item list lets bindContent return at once without a
		// server request.
		if (appInfo != null) {
			Logger.log("initParams appInfo != null");
			appInfos = new ArrayList<AppInfo>(1);
			appInfos.add(appInfo);
		}
		appPackage = args.getStringExtra("EXTRA_APP_PKG");
		relativeWapId = args.getIntExtra("EXTRA_RELATIVE_WAP_ID", 0);
		Logger.log("RelativeWapId:" + relativeWapId);

		// onDestroy removes this same id from the path labels.
		OpPathLabels.appendId(54984704L);
		setArgs(new Object[] { id, cooperateId, tagId, relativeWapId, url });
		// Runs last, so every field read by the view builders is already set.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Re-notifies the list adapter so its rows are redrawn when the page comes back to the
		// front.
		if (adapter != null) {
			notifyAdapter(adapter);
		}
		// Resumes the WebView paused in onPause.
		if (webFrame != null) {
			webFrame.getWebView().onResume();
		}
		super.onResume();
	}

	@Override
	public View createContentView() {
		statefulView = new StatefulContentView(this) {

			// Returns true when the Intent gave an app. Otherwise it queries the server for
			// appPackage; on success it keeps the full list and picks the entry whose package
			// equals appPackage, and on a failed request it returns false.
			@Override
			public boolean bindContent(View view) {
				if (appInfo != null) {
					return true;
				} else {
					List<AppInfo> apps = CooperateWebPageActivity.this.queryAppInfos(appPackage);
					if (apps != null) {
						appInfos = new ArrayList<AppInfo>();
						appInfos.addAll(apps);
						if (appPackage != null) {
							for (AppInfo info : appInfos) {
								if (appPackage.equals(info.getPackageName())) {
									appInfo = info;
									break;
								}
							}
						}
						return true;
					}
				}

				return false;
			}

			@Override
			public View createContentView() {
				return CooperateWebPageActivity.this.buildWebView();
			}

			@Override
			public boolean isContentView() {
				// The web content is shown only when a URL was supplied.
				return !StringUtils2.isEmpty(url);
			}

			@Override
			public int getPageID() {
				return 262144;
			}

		};

		// Starts binding right away, so bindContent's request runs before the web view is built.
		statefulView.startLoad();
		return statefulView;
	}

	@Override
	protected void onPause() {
		if (webFrame != null) {
			webFrame.getWebView().onPause();
		}
		super.onPause();
	}

	@Override
	public ActionBarLayout createActionBar() {
		titleActionBar = new TitleActionBar(this) {

			@Override
			public View createLeftView() {
				// The left side holds a stop icon that closes the page and a title text that
				// starts with the loading string.
				LinearLayout ll = new LinearLayout(CooperateWebPageActivity.this);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				final Drawable icStop = CooperateWebPageActivity.this.getDrawableById(R.drawable.ic_act_stop);
				// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
				// the intrinsic size first.
				icStop.setBounds(0, 0, icStop.getIntrinsicWidth(), icStop.getIntrinsicHeight());
				TextView tv = new TextView(CooperateWebPageActivity.this);
				tv.setCompoundDrawables(icStop, null, null, null);
				tv.setBackgroundDrawable(CooperateWebPageActivity.this.getDrawableById(R.drawable.actionbar_navi));
				tv.setPadding(CooperateWebPageActivity.this.dipToPx(10f), 0, CooperateWebPageActivity.this.dipToPx(3f), 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				ll.addView(tv, lp);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CooperateWebPageActivity.this.finishPage();
					}
				});

				titleView = new TextView(CooperateWebPageActivity.this);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setTextColor(CooperateWebPageActivity.this.getTextColorById(R.color.txt_action_bar));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						CooperateWebPageActivity.this.getDimensionById(R.dimen.action_title_text_size));
				titleView.setSingleLine(true);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setText(CooperateWebPageActivity.this.getStringById(R.string.inner_embed_browse_loading_title));
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				p.leftMargin = CooperateWebPageActivity.this.dipToPx(8f);
				ll.addView(titleView, p);

				return ll;
			}
		};

		// Falls back to the default detail string when EXTRA_TITLE is missing or empty.
		pageTitle = getIntent().getStringExtra("EXTRA_TITLE");
		if (StringUtils2.isEmpty(pageTitle)) {
			pageTitle = getStringById(R.string.information_detail);
		}
		
		// The share item and the action click listener are added only when share JSON was
		// supplied.
		if(!StringUtils2.isEmpty(shareParams)){
			titleActionBar.setTitle(pageTitle);
			MenuItem shareMenuItem = new MenuItem(R.id.share, R.id.share, R.drawable.ic_web_share, null,
					2, null);
			titleActionBar.addActionItem(shareMenuItem);
			titleActionBar.setActionVisibility(R.id.share, View.VISIBLE);
			titleActionBar.setOnActionItemClickListener(this);
		}
		
		
		// onActionItemClick matches -7 against the item's sort order to trigger a reload; the two
		// later calls hide two other action items.
		MenuItem actionItem = new MenuItem(-7, -7, R.drawable.ic_act_reload_selector, null, 2,
				null);
		titleActionBar.addActionItem(actionItem);
		titleActionBar.setActionVisibility(-4, View.GONE);
		titleActionBar.setActionVisibility(-1, View.GONE);
		titleActionBar.setOnNavigationListener(this);

		return titleActionBar;
	}

	@Override
	public void onActionItemClick(View actionItem) {
		// Dispatches on sort order: -7 reloads the WebView, the share id opens the share dialog,
		// and anything else goes to the base class.
		MenuItem info = (MenuItem) actionItem.getTag();
		if (info.getSortOrder() == -7) {
			if(webFrame != null && webFrame.getWebView() != null){
				webFrame.getWebView().reload();
			}
		} else if(info.getSortOrder() == R.id.share){
			share();
		}else{
			super.onActionItemClick(actionItem);
		}
	}

	private View buildWebView() {
		// initViews must run first because it creates webFrame, which every following call uses.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initViews();

		// The page's script reaches this object by the name passed as the second argument; it goes
		// through the bridge helper below.
		webFrame.getWebView().addJavascriptInterface(new Object() {
			AnzhiJavaScriptInterface jsBridge = new AnzhiJavaScriptInterface(CooperateWebPageActivity.this);

			// Takes package names from the page. With two or more it sends one query for all of
			// them and downloads the whole result. With one it reuses appInfo when the package
			// matches, or else takes the first query result; unresolved names do nothing.
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void download(Object... pkgs) {
				if (pkgs == null || pkgs.length <= 0) {
					return;
				}

				if (pkgs.length > 1) {
					List<AppInfo> appInfos = queryAppInfos(pkgs);
					if (appInfos != null) {
						jsBridge.downloadApps(appInfos);
					}
				} else {
					AppInfo appInfo = null;
					if (CooperateWebPageActivity.this.appInfo != null
							&& pkgs[0].equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
						appInfo = CooperateWebPageActivity.this.appInfo;
					} else {
						List<AppInfo> appInfos = queryAppInfos(pkgs);
						if (appInfos != null && appInfos.size() > 0) {
							appInfo = appInfos.get(0);
						}
					}

					if (appInfo != null) {						
						jsBridge.download(appInfo, 4, 0);
					}
				}

			}

			// Looks up the app id for the package and passes it along when found; otherwise it
			// opens by package name alone.
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void openAppForActivity(String objApk) {
				if (!StringUtils2.isEmpty(objApk)) {
					AppInfo appInfo = null;
					if (CooperateWebPageActivity.this.appInfo != null
							&& objApk.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
						appInfo = CooperateWebPageActivity.this.appInfo;
					} else {
						List<AppInfo> appInfos = queryAppInfos(objApk);
						if (appInfos != null && appInfos.size() > 0) {
							appInfo = appInfos.get(0);
						}
					}

					if (appInfo == null) {
						jsBridge.openAppForActivity(objApk, 0L);
					} else {
						jsBridge.openAppForActivity(objApk, 0L, appInfo.getAppId());
					}

				}
			}

			// An empty scheme is forwarded without any lookup. Otherwise the app id is resolved as
			// in the other callbacks and stays 0 when nothing is found.
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void openAppForActivityScheme(String objApk, String scheme) {
				if (!StringUtils2.isEmpty(objApk)) {
					if (StringUtils2.isEmpty(scheme)) {
						jsBridge.openAppForActivityScheme(objApk, 0L, scheme);
					} else {
						long appId = 0;
						AppInfo appInfo = null;
						if (CooperateWebPageActivity.this.appInfo != null
								&& objApk.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
							appInfo = CooperateWebPageActivity.this.appInfo;
						} else {
							List<AppInfo> appInfos = queryAppInfos(objApk);
							if (appInfos != null && appInfos.size() > 0) {
								appInfo = appInfos.get(0);
							}
						}

						if (appInfo != null) {
							appId = appInfo.getAppId();
						}
						jsBridge.openAppForActivityScheme(objApk, 0L, scheme, appId);
					}

				}
			}

			// Returns without action when the package is empty or the query yields no app;
			// otherwise it installs by the resolved app id.
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void installAppForActivity(String pkgName) {
				if (!StringUtils2.isEmpty(pkgName)) {
					long appId = 0;
					AppInfo appInfo = null;
					if (CooperateWebPageActivity.this.appInfo != null
							&& pkgName.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
						appInfo = CooperateWebPageActivity.this.appInfo;
						appId = appInfo.getAppId();
					} else {
						List<AppInfo> appInfos = queryAppInfos(pkgName);
						if (appInfos == null || appInfos.size() == 0) {
							return;
						}
						appInfo = appInfos.get(0);
						if (appInfo == null) {
							return;
						}
						appId = appInfo.getAppId();
					}

					jsBridge.installAppForActivity(appId);
				}
			}

			// Returns -1 for an empty name, an unresolved app or an app with no download task, and
			// the download manager's task state otherwise. Callbacks from page script run on
			// WebView's JavaScript bridge thread, so the blocking query here stays off the UI
			// thread.
			@SuppressWarnings("unused")
			@JavascriptInterface
			public int getDownloadStateForActivity(String pkgName) {
				if (StringUtils2.isEmpty(pkgName)) {
					return -1;
				}

				long appId = 0;
				AppInfo appInfo = null;
				if (CooperateWebPageActivity.this.appInfo != null
						&& pkgName.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
					appInfo = CooperateWebPageActivity.this.appInfo;
					appId = appInfo.getAppId();
				} else {
					List<AppInfo> appInfos = queryAppInfos(pkgName);
					if (appInfos == null || appInfos.size() == 0) {
						return -1;
					}
					appInfo = appInfos.get(0);
					if (appInfo == null) {
						return -1;
					}
					appId = appInfo.getAppId();
				}

				AppDownloadManager dlm = AppDownloadManager.getInstance(CooperateWebPageActivity.this);
				Integer stat = dlm.getTaskState(appId);
				if (stat == null) {
					return -1;
				}
				return stat;
			}

		}, "anzhi_js");

		webFrame.getWebView().setWebChromeClient(new LoadingWebFrame.MarketWebChromeClient(this) {

			// The page's own title is ignored. While there is no load error, pageTitle is written
			// into titleView whenever the action bar's title string differs from it.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (loadError == 0) {

					if ((!titleActionBar.getTitleString().equals(pageTitle)) && null != titleView) {
						titleView.setText(pageTitle);
					}
				}
			}

			// Fires once per load: the isLoaded flag is set the first time progress reaches 50.
			// For example, 30 does nothing, 55 shows the view and sends the record, and 100 is
			// then skipped. A load error or a disabled network keeps the view hidden.
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress >= 50 && webFrame != null && !webFrame.isLoaded()) {
					webFrame.setLoaded(true);
					if (loadError == 0) {
						if (!MarketApplication.isNetworkDisabled()) {
							webFrame.showWebView();
							TaskRunner.execute(new Runnable() {
								@Override
								public void run() {
									Intent result = new Intent();
									result.putExtra("EXTRA_ID", id);
									setResult(RESULT_OK, result);

									CooperateScanRecord sr = new CooperateScanRecord(CooperateWebPageActivity.this);
									sr.setPath(OpPathLabels.getPath());
									sr.setInput(tagId, id, cooperateId).send();
								}
							});
						}
					}
				}
			}
		});

		webFrame.getWebView().setWebViewClient(new WebViewClient() {

			// Returning true for every URL means the WebView never navigates by itself. http and
			// https links are loaded into this same view, and other schemes are not loaded.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ((url.startsWith("http://") || url.startsWith("https://")) && view != null) {
					view.loadUrl(url);
				}
				return true;
			}

			// Any SSL error cancels that load, so such pages are not shown.
			@TargetApi(8)
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (handler != null) {
					handler.cancel();
				}
				if (DeviceUtils2.isSupported()) {
					Logger.log("chrom onReceivedSslError " + error.toString());
				}
			}

			// Shows the no-content state and the error title. Only negative codes are stored,
			// which matches WebViewClient's ERROR_ constants; this blocks history back-navigation
			// and title updates until a reload.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webFrame.showNoContent();
				if (null != titleView) {
					titleView.setText(R.string.inner_embed_browse_error_title);
				}
				if (errorCode < 0) {
					loadError = errorCode;
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Logger.log("onLoadResource " + url);
			}
		});

		// The reload listener leads to onReloadUrl when the frame asks for a reload.
		webFrame.loadUrl(url);
		webFrame.setOnReloadListener(this);
		return webFrame;
	}

	// 获取分享内容
	protected void parseShareParams(String params){
		// optString returns an empty string for missing keys. The icon doubles as the share image,
		// and malformed JSON is only logged, leaving the share fields unset.
		if(!StringUtils2.isEmpty(shareParams)){
			try {
				JSONObject json = new JSONObject(shareParams);
				if(json != null){
					postTitle = json.optString("POST_TITLE");
					sharePost = json.optString("SHAREPOST");
					shareUrl = json.optString("SHAREURL");
					shareIcon = json.optString("SHARE_ICON");
					shareImage = shareIcon;
					shareHelper.setShareData(postTitle, shareIcon, sharePost, shareUrl, shareImage, this, this);
				}
			} catch (JSONException e) {
				Logger.error(e);
			}

		}
	}
	
	/**
	 * Sends a blocking request for the given package names. It returns the filled list when the
	 * status is 200, which may be empty, and null on any other status or when no names are given.
	 */
	private List<AppInfo> queryAppInfos(Object... pkgNames) {
		if (pkgNames == null || pkgNames.length == 0) {
			return null;
		}

		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		CooperateAppInfoRequest request = new CooperateAppInfoRequest(CooperateWebPageActivity.this);
		request.setPath(OpPathLabels.getPath());
		if (request.setInput(pkgNames).setOutput(appInfos).send() != 200) {
			appInfos = null;
		}

		return appInfos;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void initViews() {
		webFrame = new LoadingWebFrame(this) {
			// A download listener is attached only when the preference enables this channel's
			// relativeWapId; otherwise none is returned.
			@Override
			public DownloadListener createDownloadListener(WebView webView) {
				if (AppPreferenceStore.getInstance(CooperateWebPageActivity.this).isCooperateWebChannelEnabled(relativeWapId)) {
					return new WebPageBaseActivity.WebPageDownloadListener(
							CooperateWebPageActivity.this.getApplicationContext(), webView, 7);
				} else {
					return null;
				}
			}

			// When the shortcut preference is on, an app list bound to appInfos is placed under
			// the web view, and its adapter listeners are released in onDestroy.
			@Override
			protected View getViewUnderWebView() {
				if (AppPreferenceStore.getInstance(CooperateWebPageActivity.this).isCooperateWebChannelShortcut(relativeWapId)) {
					listView = new MarketListView(CooperateWebPageActivity.this);
					listView.setBackgroundColor(CooperateWebPageActivity.this.getColorById(android.R.color.transparent));
					adapter = new AreaListWebPageActivity.AppListAdapter(CooperateWebPageActivity.this, appInfos,
							listView, 4);
					adapter.registerListeners();
					listView.setAdapter(adapter);
					return listView;
				} else {
					return super.getViewUnderWebView();
				}
			}

			@Override
			public void showWebView() {
				super.showWebView();

			}
		};
		webFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// JavaScript must stay enabled for the injected object to be callable; pages are loaded
		// without the HTTP cache.
		WebSettings settings = webFrame.getWebView().getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		CookieManager.getInstance().setAcceptCookie(true);
		if (DeviceUtils2.isSupported()) {
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		settings.setSupportMultipleWindows(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

	}
	

	/**
	 * Back first steps through the WebView history when it can and no load error was recorded;
	 * otherwise the base class handles the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webFrame != null) {
				WebView webView = webFrame.getWebView();
				if (webView != null && webView.canGoBack() && isNoError()) {
					webView.goBack();// go back in webview
					return true;
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Routes back handling through onNavigate and reports the key as consumed.
	 */
	@Override
	protected boolean exitOnBack() {
		onNavigate();
		return true;
	}

	/**
	 * loadError holds the last negative WebView error code, and 0 means the current load has had
	 * none.
	 */
	public boolean isNoError() {
		return loadError == 0;
	}

	/**
	 * After a load error the page closes even if history exists, because going back would only
	 * show more of the failed view.
	 */
	@Override
	public void onNavigate() {
		if (webFrame != null && webFrame.getWebView().canGoBack() && isNoError()) {
			webFrame.getWebView().goBack();
		} else {
			finishPage();
		}
	}

	/**
	 * Clears the error first, so that the progress and title callbacks of the next load act again,
	 * and then reruns the stateful view's load from the unloaded state.
	 */
	@Override
	public void onReloadUrl() {
		loadError = 0;
		statefulView.resetToUnloaded();
		statefulView.startLoad();
	}

	/**
	 * Releases the adapter listeners and removes the path id pushed in onCreate before the path
	 * labels step back.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null){
			adapter.unregisterListeners();
		}
		if (pendingRunnable != null) {
			removeRunnable(pendingRunnable);
		}

		OpPathLabels.removeBackward(54984704L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
	}

	@Override
	public boolean isContentAtTop() {
		return false;
	}
	
	// 分享
	protected final void share() {
		// The dialog uses the data passed to the helper by parseShareParams.
		shareHelper.showShareDialog();
	}
	
	/** sdk处理类 */
	private ShareDialogHelper shareHelper;

	/**
	 * useTitleView returns true, so the title comes from titleView and the text is sharePost
	 * followed by shareUrl. For example, "Try " and "u" give "Try u".
	 */
	private TextObject buildShareObject() {
		TextObject obj = new TextObject();
		if (useTitleView()) {
			obj.title = "" + titleView.getText();
			obj.text = sharePost + shareUrl;
		} else if (!StringUtils2.isEmpty(postTitle)) {
			obj.title = postTitle;
			obj.text = postTitle + sharePost + shareUrl;
		} else {
			obj.title = titleActionBar.getTitleString();
			obj.text = sharePost + shareUrl;
		}

		return obj;
	}

	/**
	 * Fixed to true, so the titleView branches in buildShareObject and getShareTitle are the ones
	 * taken.
	 */
	private boolean useTitleView() {
		return true;
	}

	/** Shows the text as the page title while the page has no load error; type 0 comes from a login result. */
	private void refreshTitle(String newTitle, int type) {
		// Error titles stay visible while loadError is non-zero.
		if (loadError == 0 && !TextUtils.isEmpty(newTitle) && titleView != null) {
			titleView.setText(newTitle);
		}
	}

	/**
	 * Every type is forwarded unchanged to MarketBaseActivity.
	 */
	public static void sendEvent(int type, int duration) {
		switch (type) {
		default:
			MarketBaseActivity.sendEvent(type, duration);
			return;
		}
	}

	/**
	 * Target 1 uses the composed share text, targets 3 and 4 use sharePost alone, and other
	 * targets use the base summary.
	 */
	@Override
	public String getSummary(int target) {
		String summary = null;
		switch (target) {
		case 1:
			TextObject obj = buildShareObject();
			summary = obj.text;
			break;
		case 3:
		case 4:
			summary = sharePost;
			break;
		default:
			summary = super.getSummary(target);
			break;
		}
		return summary;
	}

	/**
	 * Target 1 takes its title from the share object; targets 2, 3, 4 and 6 read titleView; others
	 * use the base title.
	 */
	@Override
	public String getShareTitle(int target) {
		String title = null;
		switch (target) {
		case 1:
			TextObject obj = buildShareObject();
			title = obj.title;
			break;
		case 2:
		case 3:
		case 4:
		case 6:
			if (useTitleView()) {
				title = "" + titleView.getText();
			} else if (!StringUtils2.isEmpty(postTitle)) {
				title = postTitle;
			} else {
				title = titleActionBar.getTitleString();
			}
			break;
		default:
			title = super.getShareTitle(target);
			break;
		}
		return title;
	}

	
	/**
	 * The share helper sees every result first. Only request 4113 with data is read as a login
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
		
		// The close state defaults to CLOSE_LOGIN_CANCEL when the extra is absent, and the session
		// id may be null.
		if(requestCode == 4113){
			if(data != null){
				// 返回值
				closeState = AccountTransactionsActivity.WindowCloseState.fromValue(data.getIntExtra("WINDOW_CLOSE_STATE",
						AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_CANCEL.getValue()));
				// sessionId
				sessionId = data.getStringExtra("SESSION_ID");
				// States not listed below leave the description empty.
				String closeStateDesc = "";	
				switch(closeState){
				case CLOSE_LOGIN_CANCEL:{
					closeStateDesc = "取消登录";
					break;
				}
				case CLOSE_LOGIN_FAILD :{
					closeStateDesc = "登录失败";
					break;
				}
				case CLOSE_LOGIN_PRESS_BACK:{
					closeStateDesc = "返回键退出";
					break;
				}
				case CLOSE_LOGIN_SUCESS:{
					closeStateDesc = "登录成功";
					break;
				}
				case CLOSE_LOGOUT_CANCEL:{
					closeStateDesc = "取消注销";
					break;
				}
				case CLOSE_LOGOUT_SUCESS:{
					closeStateDesc = "注销成功";
					break;
				}
				case CLOSE_REGISTER_SUCESS:{
					closeStateDesc = "注册成功";
					break;
				}
				default:
					break;
				}
				//调用WebView接口，传递给HTML
				webFrame.callJavaScript("onLoginComplete", sessionId, closeStateDesc);
				// Only a login failure or success replaces the visible title with the description.
				if(closeState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_FAILD
						|| closeState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_SUCESS){
					refreshTitle(closeStateDesc, 0);
				}
				
			}
		}
	}
	
	/**
	 * Holds the last login result read in onActivityResult.
	 */
	private AccountTransactionsActivity.WindowCloseState closeState;
	private String sessionId;
}
