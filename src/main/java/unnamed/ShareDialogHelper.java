/*
 * Builds a grid dialog of share channels and sends the current title, summary, link and image to
 * the one the user taps: the system SMS app, Weixin chat or timeline, QQ, Qzone or Weibo.
 * showShareDialog collects the enabled channels and their install state on a background task, then
 * shows the grid on the UI thread. The grid's click handler dispatches on the entry's type to an
 * SMS intent, shareToWeixin, shareToQq or startWeiboShare. Outcomes come back through the QQ
 * IUiListener methods and the Weibo and Weixin response callbacks, and each reports 1 for success,
 * 2 for cancel or 3 for error to the ShareResultListener, tagged with shareType, the channel last
 * chosen. The host activity must pass its results to onActivityResult so Weibo sign-in and QQ
 * sharing can finish.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.ui.MarketBaseActivity;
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
import java.util.List;
import java.util.Vector;

/**
 * One object receives the QQ, Weibo and Weixin callbacks, so every report uses whatever shareType
 * the most recent tap left behind.
 */
public class ShareDialogHelper implements IUiListener, ActivityResultHub.ShareStateListener, ActivityResultHub.WeixinShareListener {

	/**
	 * Host screen used for resources, toasts, dialogs, UI-thread posting and as the Context for
	 * every SDK call.
	 */
	private MarketBaseActivity activity;
	/**
	 * The text fields are public and are set together by setShareData; getShareTitle and
	 * getShareSummary fall back to title and summary when the provider gives nothing.
	 */
	public String title;
	/**
	 * Image used by Weibo and QQ, while thumbUrl feeds only the Weixin thumbnail.
	 */
	public String imageUrl;
	public String summary;
	/**
	 * showShareGrid refuses to open the dialog when summary or targetUrl is empty.
	 */
	public String targetUrl;
	public String thumbUrl;
	private BaseMarketDialog shareDialog;
	private ShareListAdapter shareAdapter;
	/**
	 * Type code of the channel last chosen (0 SMS, 1 Weibo, 2 Qzone, 3 Weixin chat, 4 Weixin
	 * timeline, 6 QQ), read by every result callback.
	 */
	public int shareType = 0;
	private AppPreferenceStore shareSettings;

	/**
	 * Weibo app settings, loaded on the first Weibo tap and reused afterwards.
	 */
	private ShareInfo weiboAppInfo = null;
	private IWeiboShareAPI weiboApi;

	/**
	 * Stored Weibo token, re-read on each startWeiboShare and updated in place after a successful
	 * sign-in.
	 */
	private AccessTokenInfo tokenInfo;
	private SsoHandler ssoHandler;
	/**
	 * Set only while a Weibo share is in progress, so onActivityResult forwards results to the
	 * sign-in handler only then.
	 */
	private boolean weiboSsoPending = false;
	/**
	 * When true, images are loaded at a reduced size and re-encoded as JPEG at falling quality
	 * until they fit in 32768 bytes.
	 */
	private boolean compressImage;
	/**
	 * Written by the background loader and read by the UI-thread runnable that sends to Weixin.
	 */
	private Drawable thumbDrawable = null;

	/**
	 * Created on the first QQ or Qzone share and reused after that.
	 */
	private Tencent tencentApi;
	/**
	 * Set only while a QQ or Qzone share is in progress, so onActivityResult forwards results to
	 * the Tencent SDK only then.
	 */
	private boolean qqPending = false;

	private ShareTextProvider textProvider;

	private ShareResultListener resultListener;

	/**
	 * Reads the share preferences once; they decide which channels appear and which app ids the
	 * SDKs get.
	 */
	public ShareDialogHelper(MarketBaseActivity activity) {
		this.activity = activity;
		this.shareSettings = AppPreferenceStore.getInstance(this.activity);
	}

	/**
	 * Only stores the values; showShareDialog must be called to open the grid.
	 */
	public void setShareData(String title, String imageUrl, String summary,
			String targetUrl, String thumbUrl,
			ShareTextProvider textProvider,
			ShareResultListener resultListener) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.summary = summary;
		this.targetUrl = targetUrl;
		this.thumbUrl = thumbUrl;
		this.textProvider = textProvider;
		this.resultListener = resultListener;
	}

	public void setShareDataAndShow(String title, String imageUrl,
			String summary, String targetUrl, String thumbUrl,
			ShareTextProvider textProvider,
			ShareResultListener resultListener) {
		setShareData(title, imageUrl, summary, targetUrl, thumbUrl, textProvider, resultListener);
		showShareDialog();
	}

	/**
	 * Affects loadThumbDrawable, buildImageObject and shareToWeixin, so set it before the dialog
	 * opens.
	 */
	public void setCompressImage(boolean compress) {
		compressImage = compress;
	}

	/**
	 * Package lookups and the SMS app query run off the UI thread, then the finished list is
	 * handed to showShareGrid on the UI thread.
	 */
	public final void showShareDialog() {
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				final AppManager appManager = AppManager.getInstance((Context) activity);
				final Vector<AppShareInfo> list = new Vector<AppShareInfo>();
				// Both Weixin entries depend on the same setting 1. Each entry is listed even when
				// its app is missing; its installed flag is set only when the package is present,
				// and the click handler reads that flag to choose between sharing and the install
				// prompt.
				if (shareSettings.isShareAppEnabled(1)) {
					AppShareInfo item = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mm")) {
						item.setInstalled(true);
					}
					item.setType(3);
					item.setName(activity.getResString(R.string.weixin_friend_title));
					item.setIcon(shareSettings.getWeixinConfig().getIcon());
					list.add(item);
				}
				if (shareSettings.isShareAppEnabled(1)) {
					AppShareInfo item = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mm")) {
						item.setInstalled(true);
					}
					item.setType(4);
					item.setName(activity
							.getResString(R.string.weixin_friend_circle_title));
					item.setIcon(shareSettings.getWeixinConfig().getSecondIcon());
					list.add(item);
				}
				if (shareSettings
						.isShareAppEnabled(4)) {
					AppShareInfo item = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mobileqq")) {
						item.setInstalled(true);
					}
					item.setType(6);
					item.setName(activity.getResString(R.string.qqfriend_title));
					item.setIcon(shareSettings.getQqZoneConfig()
							.getSecondIcon());
					list.add(item);
				}
				if (shareSettings
						.isShareAppEnabled(8)) {
					AppShareInfo item = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mobileqq")) {
						item.setInstalled(true);
					}
					item.setType(2);
					item.setName(activity.getResString(R.string.qqzone_title));
					item.setIcon(shareSettings.getQqZoneConfig()
							.getIcon());
					list.add(item);
				}
				if (shareSettings
						.isShareAppEnabled(16)) {
					AppShareInfo item = new AppShareInfo();
					if (appManager.hasInstalled("com.sina.weibo")) {
						item.setInstalled(true);
					}
					item.setType(1);
					item.setName(activity.getResString(R.string.weibo_title));
					item.setIcon(shareSettings.getSinaOauthConfig()
							.getIcon());
					list.add(item);
				}
				// Finds SMS apps by asking which activities answer ACTION_SENDTO with an smsto
				// URI.
				if (shareSettings.isShareAppEnabled(32)) {
					Intent it = new Intent(Intent.ACTION_SENDTO);
					it.setData(Uri.parse("smsto://1000"));
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					List<ResolveInfo> infos = activity.getPackageManager()
							.queryIntentActivities(it, 0);
					if (null != infos && infos.size() > 0) {
						int count = infos.size();

						for (int i = 0; i < count; i++) {
							ResolveInfo info = infos.get(i);
							if (info.activityInfo == null)
								continue;

							// 只显示系统自带的短信应用
							ApplicationInfo appInfo = info.activityInfo.applicationInfo;
							// Takes the first system app and stops; when no system app matches,
							// the grid gets no SMS entry.
							if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								AppShareInfo item = new AppShareInfo();
								item.setName(
										appInfo.loadLabel(
												activity.getPackageManager())
												.toString());
								item.setResolveInfo(info);
								item.setInstalled(true);
								item.setType(0);
								list.add(item);
								break;
							}
						}

					}
				}

				// The dialog and adapter must be built on the UI thread, so the list is passed
				// across here.
				activity.runOnUi(new Runnable() {

					@Override
					public void run() {
						showShareGrid(list);
					}
				});
			}
		});

	}

	/**
	 * Does nothing while a share dialog is already showing, or when summary or targetUrl is empty.
	 * The adapter keeps the list's order, so the position passed to onItemClick indexes the same
	 * list.
	 */
	private void showShareGrid(final Vector<AppShareInfo> list) {
		if (null == shareDialog || !shareDialog.isShowing()) {
			if (StringUtils2.isEmpty(summary)
					|| StringUtils2.isEmpty(targetUrl)) {
				return;
			}
			shareAdapter = new ShareListAdapter(activity, list);
			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
					activity);
			builder.setTitle(activity.getResString(R.string.share_dialog_title));
			builder.setGridAdapter(shareAdapter);
			// The dialog cannot be cancelled with Back; the title's exit button is made visible as
			// the way to close it.
			builder.setCancelable(false);
			shareDialog = builder.create();
			AlertDialogView contentView = shareDialog
					.getContentView();
			contentView.setTitleExitVisible(true);
			GridView gridView = (GridView) contentView.getContentView();
			int margin = activity.getDimenPixel(R.dimen.dlg_share_list_padding);
			gridView.setPadding(0, margin, 0, margin);
			gridView.setVerticalSpacing(activity
					.getDimenPixel(R.dimen.dlg_share_list_vertical_spacing));
			gridView.setSelector(R.drawable.nothing);
			gridView.setBackgroundDrawable(null);
			gridView.setCacheColorHint(Color.TRANSPARENT);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// 启动对应分享渠道
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pending flags are cleared on every tap so onActivityResult only forwards
					// results for the channel chosen now.
					shareDialog.dismissDialog();
					Bundle dismissArgs = new Bundle();
					weiboSsoPending = false;
					qqPending = false;
					final AppShareInfo item = list.get(position);
					// SMS entry: sends plain text straight to the system app that was found.
					if (item.getType() == 0) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Parts are joined with no separator; title "T", summary "S " and link "U"
						// give "TS U".
						String sBody = summary + targetUrl;
						if (!StringUtils2.isEmpty(title)) {
							sBody = title + sBody;
						}
						intent.putExtra(Intent.EXTRA_TEXT, sBody);
						intent.putExtra("sms_body", sBody);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// The explicit component sends the intent to the chosen system SMS app
						// rather than a chooser; the text goes in both EXTRA_TEXT and "sms_body".
						intent.setComponent(new ComponentName(item.getResolveInfo().activityInfo.packageName, item.getResolveInfo().activityInfo.name));
						activity.startActivity(intent);
						// A new observer on ActivityResultHub.SMS_URI is registered on every SMS
						// tap.
						shareType = 0;

						// With true, the observer also receives changes under descendants of
						// ActivityResultHub.SMS_URI.
						activity.getContentResolver().registerContentObserver(ActivityResultHub.SMS_URI,
								true, new ActivityResultHub.ShareUriObserver(activity));

					} else if (item.getType() == 3
							|| item.getType() == 4) {
						if (item.isInstalled()) {
							// 分享至微信
							TaskRunner.execute(new Runnable() {

								// The thumbnail may need a download, so it is loaded on a
								// background task before the send.
								@Override
								public void run() {
									thumbDrawable = null;
									if (!StringUtils2.isEmpty(thumbUrl)) {
										thumbDrawable = loadThumbDrawable(thumbUrl);
									}
									// When isUiThreadRequired is true the send is posted to the UI
									// thread; otherwise it runs on this background task.
									if (DeviceUtils2.isUiThreadRequired()) {
										activity.runOnUi(new Runnable() {

											@Override
											public void run() {
												shareToWeixin(item,
														thumbDrawable);
											}
										});
									} else {
										shareToWeixin(item, thumbDrawable);
									}
								}
							});
						} else {
							// 提示未安装微信
							dismissArgs.putString(
									"EXTRA_SHARE_APP_NAME",
									activity.getResString(R.string.share_weixin_name));
							// Missing app: dialog 16 receives the display name and package of the
							// app to install.
							dismissArgs
									.putString(
											"EXTRA_SHARE_APP_PKG",
											"com.tencent.mm");
							activity.showDialogSafe(
									16,
									dismissArgs);
						}
					} else if (item.getType() == 1) {
						if (item.isInstalled()) {
							// 分享至SINA微博

							if (weiboAppInfo == null) {
								// Loaded on the first Weibo tap and then kept for later shares.
								weiboAppInfo = shareSettings
										.getSinaOauthConfig();
							}

							// 当前应用是否安装了微博客户端
							boolean result = false;
							// If the SDK setup throws, result stays false and the flow falls
							// through to the unsupported-client dialog.
							try {
								weiboApi = WeiboShareSDK.createWeiboAPI(activity,
										weiboAppInfo.getAppId());
								result = weiboApi.isWeiboAppSupportAPI();
							} catch (Exception e) {
								Logger.error("Weibo Environment Not support!");
							}
							// Sharing starts only when the client reports API support and its API
							// level is not 10350.
							if (result
									&& weiboApi.getWeiboAppSupportAPI() != 10350) {
								weiboApi.registerApp();
								weiboSsoPending = true;
								startWeiboShare(item);
							} else {
								// Installed but unsupported: WEIBO_SHARE 2 and SHARE_WEIBO_ERROR 2
								// are recorded, which keeps this case apart from the missing-app
								// case below with error 1.
								MemoryCache.getInstance(
										activity.getApplicationContext()).putInt(
										"WEIBO_SHARE", 2);
								dismissArgs.putString(
										"EXTRA_SHARE_APP_NAME",
										activity.getResString(R.string.share_weibo_name));
								dismissArgs.putString(
										"EXTRA_SHARE_APP_PKG",
										"com.sina.weibo");
								dismissArgs.putInt(
										"SHARE_WEIBO_ERROR",
										2);
								activity.showDialogSafe(
										16,
										dismissArgs);
							}

						} else {
							// Weibo not installed: the same dialog 16 with SHARE_WEIBO_ERROR 1.
							dismissArgs.putString(
									"EXTRA_SHARE_APP_NAME",
									activity.getResString(R.string.share_weibo_name));
							dismissArgs.putString(
									"EXTRA_SHARE_APP_PKG",
									"com.sina.weibo");
							dismissArgs.putInt(
									"SHARE_WEIBO_ERROR",
									1);
							activity.showDialogSafe(
									16,
									dismissArgs);
						}

					} else if (item.getType() == 2 ||
							item.getType() == 6) {
						if (item.isInstalled()) {
							// Set before sharing so the activity result that comes back is
							// forwarded to the Tencent SDK.
							qqPending = true;
							final ShareInfo si = shareSettings
									.getQqZoneConfig();
							// The QQ and Qzone entries share one Tencent instance built from the
							// Qzone app id.
							if (tencentApi == null) {
								tencentApi = Tencent.createInstance(
										si.getAppId(), activity.getApplicationContext());
							}
							shareToQq(item);
						} else {
							dismissArgs.putString(
									"EXTRA_SHARE_APP_NAME",
									activity.getResString(R.string.share_qq_name));
							dismissArgs.putString(
									"EXTRA_SHARE_APP_PKG",
									"com.tencent.mobileqq");
							activity.showDialogSafe(
									16,
									dismissArgs);
						}
					}
					// 统计
					if(item.getType() == 1) {
						// SHARE_ACTION is recorded for each tapped channel right after dispatch,
						// including when only the install prompt was shown and before any share
						// outcome is known.
						MemoryCache.getInstance(activity.getApplicationContext()).putInt(
								"SHARE_ACTION", 6);
					} else if(item.getType() == 2) {
						MemoryCache.getInstance(activity.getApplicationContext()).putInt(
								"SHARE_ACTION", 4);
					} else if(item.getType() == 6 ) {
						MemoryCache.getInstance(activity.getApplicationContext()).putInt(
								"SHARE_ACTION", 5);
					} else if(item.getType() == 4) {
						MemoryCache.getInstance(activity.getApplicationContext()).putInt(
								"SHARE_ACTION", 2);
					}
					else if(item.getType() == 3) {
						MemoryCache.getInstance(activity.getApplicationContext()).putInt(
								"SHARE_ACTION", 3);
					}
					else if(item.getType() == 0) {
						MemoryCache.getInstance(activity.getApplicationContext()).putInt(
								"SHARE_ACTION", 7);
					}

				}
			});
			// Registered under id 5; SHARE_ACTION 1 records that the grid opened.
			activity.addDialog(5,
					shareDialog);
			MemoryCache.getInstance(activity.getApplicationContext()).putInt(
					"SHARE_ACTION", 1);
		}
	}

	/**
	 * Registers this helper with ActivityResultHub for Weibo responses, then signs in through SSO
	 * if the stored token is not valid and sends text plus image.
	 */
	protected void startWeiboShare(final AppShareInfo item) {
		ActivityResultHub.getInstance().setWeiboListener(this);
		shareType = 1;
		// The token is re-read from preferences on each call, so a token saved by an earlier
		// sign-in is reused.
		tokenInfo = shareSettings.getSinaToken();

		try {
			// 是否存已储authToken
			if (!this.isWeiboTokenValid()) {
				// The SSO request uses the app id, redirect URL and the scope list below.
				AuthInfo authInfo = new AuthInfo(activity, weiboAppInfo.getAppId(),
						weiboAppInfo.getRedirectUrl(),
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				ssoHandler = new SsoHandler(activity, authInfo);
				ssoHandler.authorize(new WeiboAuthListener() {
					// A valid session is copied into tokenInfo with the current time as save time
					// and persisted before the message goes out; isWeiboTokenValid measures from
					// that save time.
					@Override
					@SuppressLint("NewApi")
					public void onComplete(Bundle values) {

						Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);

						if (accessToken.isSessionValid()) {
							tokenInfo.setUid(accessToken.getUid());
							tokenInfo.setToken(accessToken.getToken());
							tokenInfo.setExpiresTime(accessToken.getExpiresTime());
							tokenInfo.setSaveTime(System.currentTimeMillis());
							shareSettings.saveSinaToken(tokenInfo);
							sendWeiboMessage(true, true, false, false, false, false);
						} else {
							// The error code is added to the toast only when the SDK returned one;
							// SHARE_5400 8 is recorded either way.
							String code = values.getString("code");
							if (code != null) {
								activity.showToast(activity
										.getResString(R.string.weibo_share_author_sign_error)
										+ ", " + code, Toast.LENGTH_SHORT);
							}
							MemoryCache.getInstance(activity).putInt("SHARE_5400", 8);
						}
					}

					@Override
					public void onCancel() {
						activity.showToast(activity
								.getResString(R.string.weibo_share_author_cancle),
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onWeiboException(WeiboException e) {
						activity.showToast(activity
								.getResString(R.string.weibo_share_author_error),
								Toast.LENGTH_SHORT);
					}
				});

			} else {
				// A stored valid token skips sign-in and sends at once.
				sendWeiboMessage(true, true, false, false, false, false);
			}
		} catch (Exception e) {
			// Any exception ends the share here with only a log line; the result listener is not
			// called.
			Logger.warn(e.toString());
		}
	}

	/**
	 * Only hasText and hasImage change the message built by either sender.
	 */
	protected void sendWeiboMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		// 微博是否支持分享功能
		if (weiboApi.isWeiboAppSupportAPI()) {
			// API level 10351 or higher takes the multi-part message, lower levels the
			// single-object one.
			if (weiboApi.getWeiboAppSupportAPI() >= 10351) {
				sendWeiboMultiMessage(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo, hasVoice);
			} else {
				sendWeiboSingleMessage(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo);
			}
		} else {
			// 此版本不支援分享功能
			activity.showToast(activity
					.getResString(R.string.weibo_share_version_error),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A WeiboMessage carries one media object, so a successfully built image takes the place of
	 * the text.
	 */
	protected void sendWeiboSingleMessage(boolean hasText,
			boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo) {

		final WeiboMessage message = new WeiboMessage();
		if (hasText) {
			message.mediaObject = buildTextObject();
		}
		if (hasImage) {
			// buildImageObject may download and encode, so it runs on a background task and the
			// request is sent from there; a null image leaves the text-only message.
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					ImageObject icon = buildImageObject();
					if (null != icon) {
						message.mediaObject = icon;
					}

					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					// The current time in milliseconds serves as the request's transaction id.
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.message = message;
					weiboApi.sendRequest(activity, request);
				}
			});

		} else {

			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = message;
			weiboApi.sendRequest(activity, request);
		}
	}

	/**
	 * Text and image go in separate slots, so both can be sent together; a null image sends text
	 * alone.
	 */
	protected void sendWeiboMultiMessage(boolean hasText,
			boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice) {
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = buildTextObject();
		}
		if (hasImage) {
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					ImageObject icon = buildImageObject();
					if (null != icon) {
						weiboMessage.imageObject = icon;
					}
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = weiboMessage;
					weiboApi.sendRequest(activity, request);
				}
			});
		} else {
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			weiboApi.sendRequest(activity, request);
		}
	}

	/**
	 * Valid when a token string exists, both times are non-zero, and the time since saving does
	 * not exceed the stored expiry value. Saved at 1,000,000 ms with 3,600,000 stored, it stays
	 * valid until the clock reads 4,600,000.
	 */
	protected boolean isWeiboTokenValid() {
		String accessToken = tokenInfo.getToken();
		long expiresIn = tokenInfo.getExpiresTime();
		long saveTime = tokenInfo.getSaveTime();

		return !StringUtils2.isEmpty(accessToken)
				&& expiresIn != 0 && saveTime != 0 && System
					.currentTimeMillis() - saveTime <= expiresIn;
	}

	/**
	 * Title and text come from the provider for type 1, or fall back to the stored fields.
	 */
	protected TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.title = getShareTitle(1);
		textObject.text = getShareSummary(1);
		return textObject;
	}

	/**
	 * Returns null when imageUrl is empty, because loadThumbDrawable takes its hashCode.
	 */
	protected ImageObject buildImageObject() {
		// An empty imageUrl gives null, and the caller then sends without an image.
		if (StringUtils2.isEmpty(imageUrl)) {
			return null;
		}
		// The drawable comes from the cache under imageUrl's hash, or from a fetch.
		Drawable drawable = loadThumbDrawable(imageUrl);
		if (null != drawable && drawable instanceof BitmapDrawable) {

			ImageObject imageObject = new ImageObject();
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The bitmap is first encoded as PNG at quality 100; the decoded copy b is the source
			// for any JPEG passes.
			int quality = 100;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.PNG, quality, baos);

			Bitmap b = BitmapFactory
					.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
			byte[] decompressBytes = baos.toByteArray();
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// shrink the image as JPEG until it is no larger than 32 KB
			while (compressImage && quality > 50 && null != decompressBytes
					&& decompressBytes.length > 32768) {
				// Each pass encodes b as JPEG, then lowers quality by 10. Passes run at 100, 90,
				// 80, 70 and 60 at most, and stop once the bytes fit in 32768 or quality reaches
				// 50.
				decompressBytes = DrawableUtils.compress(b, quality,
						CompressFormat.JPEG);

				quality -= 10;
				if (null != decompressBytes) {
					Logger.debug("msg.thumbData:"
							+ (decompressBytes.length / 1024) + "k, quality="
							+ quality);
				}
			}
			// quality is below 100 only after at least one JPEG pass, so only shrunk bytes are
			// written to the icon store, keyed by imageUrl's hash like loadThumbDrawable.
			if (quality < 100 && null != decompressBytes) {
				Object[] cacheObj = new Object[2];
				cacheObj[0] = new ByteArrayInputStream(decompressBytes);
				cacheObj[1] = decompressBytes.length;

				AzplayStorage.saveIcon(activity.getBaseContext(),
						String.valueOf(imageUrl.hashCode()),
						cacheObj);
			}

			imageObject.imageData = decompressBytes;

			// The path comes from the icon store, so without a pass the file must already exist
			// from an earlier save or load.
			imageObject.imagePath = AzplayStorage
					.getExistingIconPath(activity.getBaseContext(), String.valueOf(imageUrl
							.hashCode()));

			// The image is kept only if that file exists, is not empty and is at most 10 MB
			// (10,485,760 bytes); otherwise the message goes without an image.
			try {
				File file = new File(imageObject.imagePath);

				return (file.exists() && file.length() != 0
						&& file.length() <= 1024 * 1024 * 10) ? imageObject
						: null;
			} catch (Exception e) {
				return null;
			}

		}
		return null;
	}

	/**
	 * Does nothing when tencentApi is null. shareType is also copied into
	 * ActivityResultHub.shareType before the SDK call.
	 */
	protected void shareToQq(AppShareInfo item) {
		if (tencentApi != null) {
			Bundle params = new Bundle();
			shareType = item.getType();
			ActivityResultHub.shareType = shareType;
			// Qzone takes a list of image URLs, empty when imageUrl is empty.
			if (shareType == 2) {
				params.putString("title", getShareTitle(shareType));
				params.putString("summary", getShareSummary(shareType));
				params.putString("targetUrl", targetUrl);
				params.putInt("req_type",
						1);
				ArrayList<String> imageList = new ArrayList<String>();
				if (!StringUtils2.isEmpty(imageUrl)) {
					imageList.add(imageUrl);
				}
				params.putStringArrayList("imageUrl",
						imageList);

				tencentApi.shareToQzone(activity, params, this);
			} else if (shareType == 6) {
				// QQ takes a single image URL, which is left out when empty. appName is the app's
				// name followed directly by the Tencent app id.
				params.putInt("req_type", 1);

				params.putString("title", getShareTitle(shareType));
				params.putString("summary", getShareSummary(shareType));
				params.putString("targetUrl", targetUrl);
				if (!StringUtils2.isEmpty(imageUrl)) {
					params.putString("imageUrl", imageUrl);
				}

				params.putString("appName", activity.getString(R.string.app_name)
						+ tencentApi.getAppId());

				tencentApi.shareToQQ(activity, params, this);
			}
		}
	}

	/**
	 * QQ cancel is reported as 2 for the current shareType.
	 */
	@Override
	public void onCancel() {
		Logger.error("qq分享取消");
		if (resultListener != null) {
			resultListener.onShareResult(2, shareType);
		}

	}

	/**
	 * QQ error is reported as 3.
	 */
	@Override
	public void onError(UiError arg0) {
		Logger.error("qq 分享错误");
		if (resultListener != null) {
			resultListener.onShareResult(3, shareType);
		}

	}

	/**
	 * QQ success is reported as 1.
	 */
	@Override
	public void onComplete(Object arg0) {
		Logger.error("qq == 分享成功");
		if (resultListener != null) {
			resultListener.onShareResult(1, shareType);
		}

	}

	/**
	 * Weibo codes 0, 1 and 2 are reported as 1, 2 and 3; a failure also records SHARE_ACTION 8,
	 * and other codes are ignored.
	 */
	@Override
	public void onWeiboResponse(BaseResponse baseResponse) {
		switch (baseResponse.errCode) {
		case 0:
			if (resultListener != null) {
				resultListener.onShareResult(1, shareType);
			}
			Logger.error("微博分享成功");
			break;
		case 1:
			if (resultListener != null) {
				resultListener.onShareResult(2, shareType);
			}
			Logger.error("微博分享取消");
			break;
		case 2:
			if (resultListener != null) {
				resultListener.onShareResult(3, shareType);
			}
			MemoryCache.getInstance(activity.getApplicationContext()).putInt(
					"SHARE_ACTION", 8);
			Logger.error("微博分享失败");
			break;
		default:
			break;
		}
	}

	/**
	 * Weixin code 0 is reported as success (1), -2 as cancel (2), -3 as error (3); other codes
	 * report nothing.
	 */
	@Override
	public void onWeixinResponse(BaseResp resp) {
		switch (resp.errCode) {
		case -3:
			Logger.error("微信分享失败");
			if (resultListener != null) {
				resultListener.onShareResult(3, shareType);
			}
			break;
		case -2:
			Logger.error("微信分享失败");
			if (resultListener != null) {
				resultListener.onShareResult(2, shareType);
			}
			break;
		case 0:
			if (resultListener != null) {
				resultListener.onShareResult(1, shareType);
			}
			Logger.error("微信分享成功");
			break;

		default:
			break;
		}

	}

	/**
	 * The host activity must call this from its own onActivityResult. The Weibo handler gets the
	 * result only with non-null data during a Weibo share; Tencent gets it during a QQ share.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (weiboSsoPending && ssoHandler != null && data != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (qqPending) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}

	}

	/**
	 * Registers this helper with ActivityResultHub for Weixin responses, builds a webpage message
	 * for targetUrl, and creates and registers the Weixin API on each call.
	 */
	protected void shareToWeixin(AppShareInfo item, Drawable drawable) {
		ActivityResultHub.getInstance().setWeixinListener(this);
		shareType = item.getType();
		ShareInfo si = shareSettings.getWeixinConfig();
		IWXAPI api = WXAPIFactory.createWXAPI(this.activity, si.getAppId(), true);
		api.registerApp(si.getAppId());

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getShareTitle(shareType);
		msg.description = getShareSummary(shareType);
		// With no drawable the message goes without a thumbnail.
		if (null != drawable) {
			Bitmap bitmap;
			if (compressImage) {
				bitmap = DrawableUtils.toBitmap(drawable);
				int quality = 100;
				// The first pass is PNG at 100, later passes JPEG at 90, 80, 70 and 60; the loop
				// stops once the bytes fit in 32768 or quality drops to 50. The log shows quality
				// already lowered by 10.
				do {
					msg.thumbData = DrawableUtils.compress(bitmap, quality,
							quality < 100 ? CompressFormat.JPEG
									: CompressFormat.PNG);
					quality -= 10;
					if (null != msg.thumbData) {
						Logger.debug("msg.thumbData:"
								+ (msg.thumbData.length / 1024) + "k, quality="
								+ quality);
					}
				} while (quality > 50 && null != msg.thumbData
						&& msg.thumbData.length > 32768);
			} else {
				// Without compression the full bitmap bytes are sent at their full size.
				msg.thumbData = DrawableUtils.toByteArray(DrawableUtils
						.toBitmap(drawable));
				Logger.debug(msg.thumbData.length / 1024 + "====");
			}

		}
		msg.mediaObject = webpage;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "shareapp:" prefix plus the current milliseconds makes each request's transaction
		// id.
		req.transaction = "shareapp:" + System.currentTimeMillis();
		req.message = msg;
		// Type 3 goes to a chat, type 4 to the timeline.
		if (shareType == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareType == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// The hub's shareType is set before the request is sent.
		ActivityResultHub.shareType = shareType;
		api.sendReq(req);
	}

	/**
	 * Synchronized because the Weixin and Weibo background tasks can both call it. It tries the
	 * cached image under the URL's hash, then fetches; compressImage picks the smaller
	 * ICON_DEFAULT_IMAGELOAD size. Callers check for an empty URL first.
	 */
	private synchronized Drawable loadThumbDrawable(String thumbUrl) {
		String thumbId = String.valueOf(thumbUrl.hashCode());
		Drawable drawable = ImageLoader3.loadDrawable(activity,
				thumbId, false);
		if (null == drawable) {
			if (compressImage) {
				drawable = ImageLoader3.fetchDrawableOptions(activity,
						thumbId, thumbUrl, false, ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD,
						false);
			} else {
				drawable = ImageLoader3.fetchDrawable(activity,
						thumbId, thumbUrl, false);
			}

		}
		return drawable;
	}

	/**
	 * code is 1 for success, 2 for cancel and 3 for error; shareType is the channel type of the
	 * share.
	 */
	public static interface ShareResultListener {
		public void onShareResult(int code, int shareType);
	}

	/**
	 * Lets callers give each channel its own text; an empty return falls back to the stored
	 * fields.
	 */
	public static interface ShareTextProvider {
		public String getShareTitle(int shareType);
		public String getSummary(int shareType);
	}

	/**
	 * The provider's non-empty title wins; null or empty falls back to title, so a provider
	 * returning "" for type 4 gives the stored title.
	 */
	public String getShareTitle(int shareType) {
		String retval = null;
        if(textProvider != null) {
            retval = textProvider.getShareTitle(shareType);
            if (!StringUtils2.isEmpty(retval)) {
				return retval;
			}
        }
		return title;
	}

	/**
	 * The same rule for the summary: the provider first, then the stored summary.
	 */
	public String getShareSummary(int shareType) {
		String retval = null;
        if(textProvider != null) {
            retval = textProvider.getSummary(shareType);
            if (!StringUtils2.isEmpty(retval)) {
				return retval;
			}
        }
		return summary;
	}

}
