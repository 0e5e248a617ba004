/*
 * Hosts a web page inside a market tab, using either a plugin-supplied web frame reached only
 * through reflection (when bit value 2 of the launch flags is set) or a built-in
 * LoadingWebFrame.TouchInterceptWebFrame. The constructor fixes the flags, createView builds the
 * container and frame, and loadUrl or setupRetryView then loads the page. A plugin that yields no
 * frame makes createView fall back to the built-in one and clear the bit. Once registerListeners
 * has run, download and install events are posted to the UI thread and forwarded to the page's
 * JavaScript through invokeJsMethod, but only for ids or packages the page registered. Share data
 * set from JavaScript flows through ShareDialogHelper, and destroyView tears the frame down,
 * leaving webFrame null so later calls do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.TextObject;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebController implements LoadingWebFrame.ReloadListener, PreferenceManager.OnActivityResultListener,
		AppManager.PackageListener, AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener,
		PluginManager2.PluginListener, ShareDialogHelper.ShareTextProvider,
		ShareDialogHelper.ShareResultListener {

	private AnzhiJavaScriptInterface jsInterface;
	private int webType;
	private RelativeLayout container;
	/**
	 * Either the plugin object, used only via reflection, or a TouchInterceptWebFrame; isH5()
	 * tells which, and every cast depends on that pairing. Null before createView and after
	 * destroyView.
	 */
	private Object webFrame;
	/**
	 * Read by getWebViewCacheMode: true gives LOAD_DEFAULT, false gives LOAD_NO_CACHE.
	 */
	private boolean cacheEnabled = true;
	private StatefulContentView retryHelper;
	/**
	 * True from createView's blocking of network images until the first onPageFinished unblocks
	 * them.
	 */
	private boolean imageBlocked = false;
	/**
	 * 0 means no error; onReceivedError stores negative WebView error codes here, which stops
	 * onProgressChanged from showing the page and is reported by onLoadComplete.
	 */
	private int errorCode = 0;
	private MarketBaseActivity activity;
	/**
	 * Refreshed from the preference store each time the retry view creates its content.
	 */
	private String sid;
	private BaseChannelView contentType;
	private LaunchWebInfo webInfo;
	/**
	 * Bit value 2 selects the plugin frame; createView clears it when the plugin returns no frame.
	 */
	private int webFlags;
	/**
	 * The page title comes from the chrome client or onReceivedTittle; the share fields below are
	 * set by JavaScript and read by getSummary and buildShareObject.
	 */
	public String pageTitle;
	public String shareText;
	public String shareImage;
	public String shareLink;
	public String shareTitle;
	private ShareDialogHelper resultHandler;

	/**
	 * These static accessors give the anonymous and inner classes an explicit path to the private
	 * fields.
	 */
	public static ShareDialogHelper getResultHandler(H5WebController controller) {
		return controller.resultHandler;
	}

	public static RelativeLayout getContainer(H5WebController controller) {
		return controller.container;
	}

	public static Object getWebFrame(H5WebController controller) {
		return controller.webFrame;
	}

	/**
	 * Flags are read before incrementRunningCount, which counts only H5 controllers. Registering
	 * for activity results lets share results reach resultHandler.
	 */
	public H5WebController(MarketBaseActivity activity, BaseChannelView contentType, DynamicTabInfo.LaunchItemEntry launchItem) {
		this.activity = activity;
		this.contentType = contentType;
		// Only a web launch item that is also a LaunchWebInfo supplies type and flags.
		// Any other item leaves flags at 0, so isH5() is false.
		if (launchItem.getLaunchInfo().getType() == LaunchManager.TYPE_WEB && launchItem.getLaunchInfo() instanceof LaunchWebInfo) {
			webInfo = (LaunchWebInfo) launchItem.getLaunchInfo();
			webType = webInfo.getType();
			webFlags = webInfo.getFlags();
		} else {
			webFlags = 0;
		}
		// Must stay after the flag assignment, or an H5 controller would not be counted.
		incrementRunningCount();

		resultHandler = new ShareDialogHelper(activity);
		activity.addActivityResultListener(this);
	}

	/**
	 * Requires a non-null webFrame, since both branches read it, so callers such as loadNewUrl
	 * check for null first.
	 */
	public WebView getWebView() {
		return isH5() ? ReflectUtils.invoke(WebView.class, webFrame.getClass(),
				"getWebView", null, webFrame, null) : ((LoadingWebFrame.TouchInterceptWebFrame) webFrame).getWebView();
	}

	public String getSid() {
		return sid;
	}

	public boolean isH5() {
		// Tests only bit value 2: flags 3 gives true, flags 1 gives false.
		return (webFlags & 2) == 2;
	}

	/**
	 * Builds a JSON payload for the page's onSharedResult: postType 1 with sharedType 2 gives
	 * {"appType":2,"resultType":1}. It is skipped once the frame is gone.
	 */
	public void notifySharedResult(int postType, int sharedType) {
		if (webFrame != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("appType", sharedType);
				json.put("resultType", postType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			invokeJsMethod("onSharedResult", json.toString());
		}
	}

	public void setTouchInterceptionViewGroup(ViewGroup vg) {

		if (isH5()) {
			ReflectUtils.invoke(Void.class, webFrame.getClass(),
					"setTouchInterceptionViewGroup", new Class<?>[] { ViewGroup.class }, webFrame, new Object[] { vg });
		} else {
			((LoadingWebFrame.TouchInterceptWebFrame) webFrame).setTouchInterceptionViewGroup(vg);
		}
	}

	/**
	 * On the plugin path the listener method is looked up on the superclass of the fast-scroll
	 * view, so it must be declared there. The built-in path casts card to DrawableProvider.
	 */
	public void setFastScrollListener(Object card) {
		if (isH5()) {
			Object fastWebview = ReflectUtils.invoke(View.class, webFrame.getClass(),
					"getFastScrollWebView", null, webFrame, null);
			ReflectUtils.invoke(Void.class, fastWebview.getClass().getSuperclass(),
					"setScrollFlingAndIdleListener", new Class<?>[] { Object.class }, fastWebview, new Object[] { card });
		} else {
			((LoadingWebFrame.TouchInterceptWebFrame) webFrame).getFastScrollWebView().setScrollFlingAndIdleListener(
					(DrawableProvider) card);
		}

	}

	/**
	 * Loads another URL in this tab, as WebPageActivity.loadNewUrl does: fakeSdkStr is added to
	 * the web view's user agent first.
	 */
	public void loadNewUrl(String url, String fakeSdkStr) {
		WebView webView = webFrame == null ? null : getWebView();
		// Each call appends fakeSdkStr again, so repeated calls keep lengthening the user agent.
		if (webView != null && !StringUtils2.isEmpty(fakeSdkStr)) {
			webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + fakeSdkStr);
		}
		loadUrl(url, null);
	}

	/**
	 * Does nothing before createView. An empty url is replaced by getDefaultUrl. The plugin frame
	 * gets url and postInfo unchanged, while the built-in frame ignores postInfo.
	 */
	public void loadUrl(String url, String postInfo) {
		if (webFrame == null) {
			return;
		}
		if (StringUtils2.isEmpty(url)) {
			url = getDefaultUrl();
		}
		if (isH5()) {
			ReflectUtils.invoke(Void.class, webFrame.getClass(), "loadUrl", new Class<?>[] { String.class,
					String.class }, webFrame, new Object[] { url, postInfo });
			return;
		}
		byte[] postData = buildPostData();
		if (!TextUtils.isEmpty(url)) {
			boolean hasQuery = false;
			if (url != null && url.indexOf('?') > 0) {
				hasQuery = true;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(url).append(hasQuery ? "&" : "?");
			sb.append("skinvc=").append(6200);
			sb.append("&skinpkg=").append(
					AppManager.getInstance((Context) activity).getDefaultThemePackage());
			sb.append("&azfrom=").append("samplestore");

			((LoadingWebFrame.TouchInterceptWebFrame) webFrame).setLoaded(false);
			// Post requests go to the bare url without the appended parameters; only type 1 web
			// infos produce post data.
			if (postData == null) {
				((LoadingWebFrame.TouchInterceptWebFrame) webFrame).loadUrl(sb.toString());
			} else {
				((LoadingWebFrame.TouchInterceptWebFrame) webFrame).postUrl(url, postData);
			}
		}
	}

	/**
	 * The retry view's createContentView reloads the default url and returns no view. onReloadUrl
	 * reuses retryHelper, so this must run before any reload callback.
	 */
	public void setupRetryView() {
		retryHelper = new StatefulContentView(activity) {

			@Override
			public boolean bindContent(View contentView) {
				return canRetry();
			}

			@Override
			public View createContentView() {
				sid = AppPreferenceStore.getInstance(activity).getSID();
				loadUrl(null, null);
				return null;
			}

		};
		retryHelper.startLoad();
	}

	@Override
	public void onPluginChanged(PluginInfo info) {

	}

	/**
	 * Builds the container and the JavaScript interface before the frame, because both frame kinds
	 * receive jsInterface. The plugin is given the activity and UI handler before being asked for
	 * a frame.
	 */
	public View createView() {
		container = new TouchInterceptLayout(activity);
		jsInterface = createJsInterface();
		if (isH5()) {
			PluginManager2.getInstance(activity).invokePluginMethod("com.priravan.plugin.h5web",
					"setActivity", new Class<?>[] { Activity.class }, new Object[] { activity });
			PluginManager2.getInstance(activity).invokePluginMethod("com.priravan.plugin.h5web",
					"setHandler", new Class<?>[] { Handler.class }, new Object[] { activity.getUiHandler() });
			webFrame = PluginManager2.getInstance(activity).invokePluginMethod("com.priravan.plugin.h5web",
					"getWebLoadingFrame",
					new Class<?>[] { Activity.class, Object.class, Object.class, int.class, int.class, int.class, int.class },
					new Object[] { activity, this, jsInterface, Integer.valueOf(activity.dimenPx(R.dimen.navi_bar_height)),
							Integer.valueOf(getLoadingBottomPadding()), Integer.valueOf(getOfflineBottomPadding()),
							Integer.valueOf(webType) });

			// Bit value 2 was set to reach this branch, so XOR clears it and every later isH5()
			// check takes the built-in path. webInfo is non-null here, because only a
			// LaunchWebInfo can set that bit.
			if (webFrame == null) {
				webFrame = createWebFrame();
				webFlags ^= 2;
				// 纠错标志
				webInfo.setFlags(webFlags);
			}
		} else {
			webFrame = createWebFrame();
		}

		// Images load automatically only on Wi-Fi. In every case network images stay blocked until
		// the first page finishes.
		if (DeviceUtils2.isWifiConnected()) {
			getWebView().getSettings().setLoadsImagesAutomatically(true);
		} else {
			getWebView().getSettings().setLoadsImagesAutomatically(false);
		}
		getWebView().getSettings().setBlockNetworkImage(true);
		imageBlocked = true;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		if (isH5()) {
			ReflectUtils.invoke(Void.class,
					webFrame.getClass(),
					"setOnReloadListener",
					new Class<?>[] { Object.class }, webFrame,
					new Object[] { this });

			container.addView(
					ReflectUtils.invoke(View.class, webFrame.getClass(),
							"getMarketWebViewLoadingFrame", null, webFrame, null),
					lp);
		} else {
			((LoadingWebFrame.TouchInterceptWebFrame) webFrame).setOnReloadListener(this);
			((LoadingWebFrame.TouchInterceptWebFrame) webFrame).setJavaScriptInterface(jsInterface);
			container.addView(((LoadingWebFrame.TouchInterceptWebFrame) webFrame), lp);
			// Only the built-in frame with a type 1 web info gets the cached SDK user-agent
			// suffix.
			if (webInfo != null && webInfo.getType() == 1) {
				String sdkUA = PrefsCache.getInstance(activity).getH5SdkUA();
				if (!StringUtils2.isEmpty(sdkUA)) {
					getWebView().getSettings()
							.setUserAgentString(getWebView().getSettings().getUserAgentString() + sdkUA);
				}
			}
		}
		return container;
	}

	/**
	 * Builds the built-in frame as an anonymous subclass that supplies this controller's clients,
	 * cache mode, download listener and bottom paddings.
	 */
	private LoadingWebFrame.TouchInterceptWebFrame createWebFrame() {
		LoadingWebFrame.TouchInterceptWebFrame wf = new LoadingWebFrame.TouchInterceptWebFrame(activity) {

			@Override
			public WebViewClient getWebViewClient() {
				return new PageWebViewClient();
			}

			@Override
			protected boolean isFastScrollEnabled() {
				return true;
			}

			@Override
			public WebChromeClient getWebChromeClient() {
				return new ProgressChromeClient(activity) {
					@Override
					public void onReceivedTitle(WebView view, final String title) {
						pageTitle = title;
					}
				};
			}

			@Override
			public int getWebViewCacheMode() {
				return cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE;
			}

			@Override
			public DownloadListener createDownloadListener(WebView webview) {
				return new WebPageBaseActivity.WebPageDownloadListener(activity.getApplicationContext(), webview);
			}

			@Override
			public int getLoadedViewBottomMargin() {
				return activity.dimenPx(R.dimen.navi_bar_height);
			}

			@Override
			public int getLoadingViewPaddingBottom() {
				return getLoadingBottomPadding();
			}

			@Override
			public int getOfflineViewPaddingBottom() {
				return getOfflineBottomPadding();
			}

		};
		return wf;
	}

	/**
	 * Subscribes to the three manager callbacks; unregisterListeners removes the same three, so
	 * the calls should be paired.
	 */
	public void registerListeners() {
		AppDownloadManager.getInstance(activity).addTaskListener(this);
		AppManager.getInstance((Context) activity).addPkgListener(this);
		AppDownloadManager.getInstance(activity).addStateListener(this);
	}

	public void unregisterListeners() {
		AppDownloadManager.getInstance(activity).removeTaskListener(this);
		AppManager.getInstance((Context) activity).removePkgListener(this);
		AppDownloadManager.getInstance(activity).removeStateListener(this);
	}

	/**
	 * The page's share request stores the share fields. It passes them with the current pageTitle
	 * to ShareDialogHelper, with this controller as text provider and result listener, and then
	 * shows the dialog.
	 */
	public AnzhiJavaScriptInterface createJsInterface() {
		return new AnzhiJavaScriptInterface(activity) {

			@Override
			public void setShareParaAndShowDialog(String mobilePT, String shareTitle, String shareText,
					String shareImg, String shareLink) {
				H5WebController.this.shareTitle = shareTitle;
				H5WebController.this.shareText = shareText;

				H5WebController.this.shareImage = shareImg;
				H5WebController.this.shareLink = shareLink;
				getResultHandler(H5WebController.this).setShareData(pageTitle, H5WebController.this.shareTitle,
						H5WebController.this.shareText, shareImg, shareLink, H5WebController.this, H5WebController.this);

				getResultHandler(H5WebController.this).showShareDialog();
			}

			@SuppressWarnings("unused")
			@JavascriptInterface
			public void handledTouchEvent(int state, int x, int y) {
				Logger.d("MarketViewPager2 handledTouchEvent:" + state + "," + x + "," + y);
				if (getContainer(H5WebController.this) instanceof TouchInterceptLayout) {
					((TouchInterceptLayout) getContainer(H5WebController.this))
							.setTouchState(state, x, y);

				}
			}

			@Override
			public void setFastScrollBtnEnable(boolean param) {

				// The fast-scroll bar exists only on the built-in frame.
				if (!isH5() && getWebFrame(H5WebController.this) != null) {
					((LoadingWebFrame.TouchInterceptWebFrame) getWebFrame(H5WebController.this))
							.getFastScrollWebView().setFastScrollBarEnable(param);
				}
			}
		};
	}

	public int getLoadingBottomPadding() {
		// The Featured tab gets 210dp of loading padding and 150dp of offline padding; other tabs
		// get 0.
		return (contentType instanceof FeaturedTabPage) ? activity.dpToPx(210.0F) : 0;
	}

	public int getOfflineBottomPadding() {
		return (contentType instanceof FeaturedTabPage) ? activity.dpToPx(150.0F) : 0;
	}

	public void incrementRunningCount() {
		if (isH5()) {
			MarketBaseActivity.pendingRequestCount++;
		}
	}

	public boolean canRetry() {
		return true;
	}

	/**
	 * Returns an empty string, so loadUrl(null, ...) on the built-in frame loads nothing, while
	 * the plugin frame still receives the empty url.
	 */
	public String getDefaultUrl() {
		return "";
	}

	/**
	 * Only type 1 web infos post data: "UserInfo=" plus the JSON plus "\r\n", as bytes in the
	 * platform default charset. If a put throws, the fields added so far are still sent.
	 */
	public byte[] buildPostData() {
		if (webInfo == null || !(webInfo.getType() == 1)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject();
		try {
			json.put("version", MarketApplication.getVersionCode());
			json.put("channel", MarketApplication.getChannelCode());
			json.put("type", 2);
			AppPreferenceStore pref = AppPreferenceStore.getInstance(activity);
			json.put("sid", pref.getSID());
			json.put("uid", pref.getUID());
			json.put("device", ProtocolRequest.getDeviceJson(activity));
		} catch (Exception e) {
		}
		return sb.append("UserInfo=").append(json.toString()).append("\r\n").toString().getBytes();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public LaunchWebInfo getWebInfo() {
		return webInfo;
	}

	/**
	 * Called by the plugin, hence the annotation; it keeps only non-empty titles while in H5 mode.
	 */
	@BySDKLibInvoke
	public void onReceivedTittle(WebView view, String title, int progress) {
		if (!StringUtils2.isEmpty(title) && isH5()) {
			this.pageTitle = title;
		}
	}

	/**
	 * Sends a load-complete report with the default url and current error code. H5 pages with a
	 * web info also report its url and 1. It runs on TaskRunner from ProgressChromeClient.
	 */
	@BySDKLibInvoke
	public void onLoadComplete(String url) {
		WebLoadComplete complete = new WebLoadComplete(activity);
		complete.setPath(OpPathLabels.getPath());
		Logger.i("Dynamic web ->> onLoadComplete request mWebInfo=" + webInfo
				+ "  ->> isH5=" + isH5());
		if (isH5() && webInfo != null) {
			Logger.i("Dynamic web ->> onLoadComplete request code="
					+ complete.setInput(getDefaultUrl(), Integer.valueOf(getErrorCode()), webInfo.getUrl(),
							Integer.valueOf(1)).send() + "  ->> isH5=true");
		} else {
			Logger.i("Dynamic web ->> onLoadComplete request code="
					+ complete.setInput(getDefaultUrl(), Integer.valueOf(getErrorCode())).send());
		}
	}

	/**
	 * Removes whichever view the frame kind added, detaches the clients and destroys the WebView.
	 * Nulling webFrame makes loadUrl and the posted event runnables return early afterwards.
	 */
	public void destroyView() {
		if (webFrame != null) {
			if (isH5()) {
				container.removeView(ReflectUtils.invoke(View.class, webFrame.getClass(),
						"getMarketWebViewLoadingFrame", null, webFrame, null));
			} else {
				container.removeView(((LoadingWebFrame.TouchInterceptWebFrame) webFrame));
			}
			// The WebView must be fetched before webFrame is nulled, because getWebView reads
			// webFrame.
			WebView wv = getWebView();
			wv.setWebViewClient(null);
			wv.setWebChromeClient(null);
			wv.setDownloadListener(null);
			wv.removeAllViews();
			wv.destroy();
			webFrame = null;
		}
	}

	@Override
	public void onDownloadComplete(final long id) {
		if (activity != null) {
			// Download and install callbacks are posted to the UI thread. They are dropped unless
			// the frame exists and the page registered that id. The frame check comes first so
			// getWebView never reads a null frame.
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (getWebFrame(H5WebController.this) == null || getWebView() == null || jsInterface == null
							|| !jsInterface.hasRegisterDownloadObsever(id)) {
						return;
					}
					// The page learns the download id has reached auto-install.
					String funcName = "onAutoInstalling";
					invokeJsMethod(funcName, id);
				}
			});
		}
	}

	/**
	 * Requires a non-null webFrame. Callers check it first, and the plugin receives the argument
	 * array as a single Object[] parameter.
	 */
	protected void invokeJsMethod(String funcName, Object... args) {
		if (isH5()) {
			ReflectUtils.invoke(Void.class, webFrame.getClass(),
					"invokeJSMethod", new Class<?>[] { String.class,
							Object[].class }, webFrame,
					new Object[] { funcName, args });
		} else {
			((LoadingWebFrame.TouchInterceptWebFrame) webFrame).callJavaScript(funcName, args);
		}
	}

	@Override
	public void onDownloadUpdated(final long id, final boolean allComplete) {
		if (activity != null) {
			activity.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (getWebFrame(H5WebController.this) == null || getWebView() == null || jsInterface == null
							|| !jsInterface.hasRegisterDownloadObsever(id)) {
						return;

					}
					// JavaScript receives 1 when all downloads are complete, otherwise 0.
					int complete = allComplete ? 1 : 0;

					String funcName = "onAutoInstallEnd";
					invokeJsMethod(funcName, id, complete);

				}
			});
		}
	}

	@Override
	public void onPauseCleared(final long downId) {
		if (activity != null) {
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (getWebFrame(H5WebController.this) == null || getWebView() == null || jsInterface == null
							|| !jsInterface.hasRegisterDownloadObsever(downId)) {
						return;

					}
					String funcName = "onAutoInstallCancel";
					invokeJsMethod(funcName, downId);

				}
			});
		}
	}

	@Override
	public void onPackageAdded(final PackageInfo pkg, boolean isUpdate) {
		if (activity != null) {
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (getWebFrame(H5WebController.this) == null || getWebView() == null || jsInterface == null
							|| !jsInterface.hasRegisterInstallObserver(pkg.packageName)) {
						return;
					}
					String funcName = "onInstalled";
					invokeJsMethod(funcName, pkg.packageName);
				}
			});
		}
	}

	@Override
	public void onPackageRemoved(String pkgName, boolean isUpdate) {

	}

	@Override
	public void onInfoChanged(final DownloadInfo info) {
		if (activity != null) {
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {
					// Unlike the other download callbacks, this one does not check getWebView,
					// only the frame and the registration.
					if (getWebFrame(H5WebController.this) == null || jsInterface == null
							|| !jsInterface.hasRegisterDownloadObsever(info.getId())) {
						return;

					}
					String funcName = "onDownloadCreated";
					invokeJsMethod(funcName, info.getId());
				}
			});
		}
	}

	@Override
	public void onIdsStateChanged(final long[] ids, final int newState, final int oldState) {
		Logger.i("onDownloadStateChanged newState " + newState);
		if (activity != null) {
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {

					// Each id is checked on its own. With ids {5, 7} and only 7 registered, the
					// page gets just onDownloadStateChanged(7, newState).
					for (int i = 0; i < ids.length; i++) {
						if (getWebFrame(H5WebController.this) != null && jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(ids[i])) {
							String funcName = "onDownloadStateChanged";
							invokeJsMethod(funcName, ids[i], newState);
						}
					}
				}
			});
		}
	}

	@Override
	public void onProgress(final long downId, final long downloadedBytes, final long totalBytes) {
		if (activity != null) {
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {
					// Progress is forwarded only when the page also asked for progress through
					// isShowProgess.
					if (getWebFrame(H5WebController.this) == null || jsInterface == null
							|| !jsInterface.hasRegisterDownloadObsever(downId) || !jsInterface.isShowProgess()) {
						return;

					}

					String funcName = "onDownloadProgressed";
					invokeJsMethod(funcName, downId, downloadedBytes, totalBytes);

				}
			});
		}
	}

	@Override
	public void onIdsChanged(final long[] ids) {
		if (activity != null) {
			activity.postRunnable(new Runnable() {

				@Override
				public void run() {

					for (int i = 0; i < ids.length; i++) {
						if (getWebFrame(H5WebController.this) != null && jsInterface != null
								&& jsInterface.hasRegisterDownloadObsever(ids[i])) {
							String funcName = "onDownloadDeleted";
							invokeJsMethod(funcName, ids[i]);
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		resultHandler.onActivityResult(requestCode, resultCode, data);
		return false;
	}

	@Override
	public void onShareResult(int resultCode, int appType) {

		// Only result codes 1 to 3 reach the page; any other code is dropped.
		switch (resultCode) {
		case 1:
		case 2:
		case 3:
			notifySharedResult(resultCode, appType);
			break;
		default:
			break;
		}
	}

	@Override
	public String getSummary(int shareName) {
		switch (shareName) {
		case 1:
			return buildShareObject().text;
		case 2:
		case 3:
		case 4:
		case 6:
			return shareText;
		}
		return null;
	}

	private TextObject buildShareObject() {
		TextObject textObject = new TextObject();
		// Concatenation turns a missing title into the string "null" rather than a null title.
		textObject.title = "" + pageTitle;
		textObject.text = shareText + shareImage;

		return textObject;
	}

	@Override
	public String getShareTitle(int shareAppType) {

		return pageTitle;
	}

	@Override
	@BySDKLibInvoke
	public void onReloadUrl() {
		Logger.i("customWeb reload");
		errorCode = 0;
		retryHelper.resetToUnloaded();
		retryHelper.startLoad();
	}

	/**
	 * Treats progress of 70 or more as loaded. The isLoaded flag makes this fire once per load.
	 * The page is shown only with no error and an enabled network, after which onLoadComplete runs
	 * off the UI thread and clears errorCode.
	 */
	class ProgressChromeClient extends LoadingWebFrame.MarketWebChromeClient {

		public ProgressChromeClient(MarketBaseActivity activity) {
			super(activity);
		}

		@Override
		public void onProgressChanged(final WebView view, int newProgress) {
			if (newProgress < 70) {
				return;
			}
			Object wf = getWebFrame(H5WebController.this);
			if (wf != null) {
				if (!((LoadingWebFrame.TouchInterceptWebFrame) wf).isLoaded()) {// 避免重复load
					((LoadingWebFrame.TouchInterceptWebFrame) wf).setLoaded(true);
					if (errorCode == 0 && !MarketApplication.isNetworkDisabled()) {
						((LoadingWebFrame.TouchInterceptWebFrame) wf).showWebView();
						final String url = view.getUrl();
						TaskRunner.post(new Runnable() {
							@Override
							public void run() {
								onLoadComplete(url);
								errorCode = 0;
							}
						});
					}
				}
			}
		}
	}

	/**
	 * errorOccurred is set on the first error and never cleared here, so after it onPageStarted
	 * stops resetting errorCode.
	 */
	class PageWebViewClient extends WebViewClient {
		private boolean errorOccurred = false;
		String cacheMissUrl = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!errorOccurred) {
				errorCode = 0;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After a page finishes, images load automatically and network images are unblocked,
			// undoing createView's setup once.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			if (imageBlocked) {
				view.getSettings().setBlockNetworkImage(false);
				imageBlocked = false;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			Logger.i("onFormResubmission() resend" + resend + ", dontResend " + dontResend);
			// Always resends the form rather than asking the user.
			resend.sendToTarget();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			Logger.i("doUpdateVisitedHistory() url=" + url + ", isReload " + isReload);
			// When history records the url that had a cache miss, the page is reloaded once and
			// the marker cleared. With no marker, equals(null) is false.
			if (url.equals(cacheMissUrl)) {
				Logger.i("onReceivedError reload  url " + view.getUrl());
				((LoadingWebFrame.TouchInterceptWebFrame) getWebFrame(H5WebController.this)).getWebView().reload();
				cacheMissUrl = null;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A cache miss with a frame present shows loading and returns without recording an
			// error. Other negative codes are stored. Non-negative codes are not stored, but every
			// path that gets this far shows the no-content view.
			if (errorCode < 0) {
				if ("net::ERR_CACHE_MISS".equals(description)) {
					Logger.i("errorCode " + errorCode + " onReceivedError ignore ERR_CACHE_MISS! " + failingUrl);
					cacheMissUrl = failingUrl;
					if (getWebFrame(H5WebController.this) != null) {
						((LoadingWebFrame.TouchInterceptWebFrame) getWebFrame(H5WebController.this)).setLoaded(false);
						((LoadingWebFrame.TouchInterceptWebFrame) getWebFrame(H5WebController.this)).showLoading();
						return;
					}
				}
				H5WebController.this.errorCode = errorCode;
			}
			errorOccurred = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.i("errorCode " + errorCode + " onReceivedError " + description + "," + failingUrl);
			if (getWebFrame(H5WebController.this) != null) {
				((LoadingWebFrame.TouchInterceptWebFrame) getWebFrame(H5WebController.this)).showNoContent();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the request.
			if (handler != null) {
				handler.cancel();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-http(s) schemes open as an ACTION_VIEW intent, retried once with
			// FLAG_ACTIVITY_NEW_TASK if the first start throws. http(s) urls load in the same
			// view. Returning true means the WebView never handles the url itself.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
				} catch (Throwable ex) {
					Logger.e(ex);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						activity.startActivity(intent);
					} catch (Throwable ex1) {
						Logger.e(ex1);
					}
				}
			} else {
				if (view != null) {
					view.loadUrl(url);
				}
			}
			return true;
		}

	}

	/**
	 * Implements the pager's interceptor using the touch state reported from JavaScript: intercept
	 * is true only while that state is down or move.
	 */
	public static class TouchInterceptLayout extends RelativeLayout implements MarketViewPager.Interceptor {

		private int touchState = MotionEvent.ACTION_UP;
		private int touchX;
		private int touchY;

		public TouchInterceptLayout(MarketBaseActivity activity) {
			super(activity);

		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean intercept(MotionEvent ev) {
			return touchState == MotionEvent.ACTION_DOWN || touchState == MotionEvent.ACTION_MOVE;
		}

		/**
		 * Returns the state to up, so a page that stops reporting cannot leave the pager blocked.
		 */
		private Runnable resetTask = new Runnable() {

			@Override
			public void run() {
				touchState = MotionEvent.ACTION_UP;
			}
		};

		public void setTouchState(int state, int x, int y) {
			this.touchState = state;
			this.touchX = x;
			this.touchY = y;
			// Cancelling first keeps only the latest report's one-second timer.
			this.removeCallbacks(resetTask);
			// any state other than "up" is reset after a second
			if (state != MotionEvent.ACTION_UP) {
				this.postDelayed(resetTask, 1000L);
			}

		}

	}
}
