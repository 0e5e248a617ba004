/*
 * Shows an app's detail panel (its tabs chosen from intent extras) and lets the user share that
 * app by SMS, WeChat, QQ or Weibo, or add or remove it from favorites. onCreate reads the extras,
 * and initViews and getTabIndex turn them into tab titles and a starting tab for the panel built
 * in createContentView. Sharing starts in loadShareTargets, which collects targets on a worker
 * thread and posts showShareDialog. A grid click then sends the app to one of the share methods,
 * which all take their text, link and icon from buildShareText and getShareImageUrl. Success
 * callbacks from each SDK end in reportShare, and favorite callbacks reach handleMessage through
 * sendUiMessage. The path label added in onCreate is removed in onDestroy for the same moreType,
 * and the two pending flags decide which SDK onActivityResult passes results to.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.FavoritesInfo;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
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
import com.sina.weibo.sdk.utils.Utility;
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

import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.BaseMarketDialog;
import unnamed.AlertDialogView;
import unnamed.AzplayStorage;
import unnamed.DrawableUtils;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.ImageLoader3;
import unnamed.TaskRunner;
import unnamed.ActivityResultHub;
import unnamed.ShareInfo;
import unnamed.CommentResult;
import unnamed.ShareResultRequest;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;
import unnamed.AppDetailPanel;
import unnamed.ShareListAdapter;

/**
 * 综合详情 网友讨论  app爆料列表Activity
 */
public class NewAreaListActivity extends ActionBarActivity implements
		AppManager.FavoritesListener, IUiListener, ActivityResultHub.ShareStateListener,
		ActivityResultHub.WeixinShareListener, TitleActionBar.OnNavigationListener {
	
	/**
	 * Tab title string ids. initViews replaces the empty default, so it is filled only after the
	 * content view is built.
	 */
	private int[] tabTitles = new int[]{};// 设置默认值
	private AppDetailPanel detailView;

	/**
	 * Copied from appInfo in onCreate and returned by the detail panel's getSoftId override.
	 */
	private long softId;// 应用软件的表示id
	private String packageName;// 包名
	private AppInfo appInfo;// 应用软件的信息
	
	/**
	 * Tab layout code taken from EXTRA_TAB_INFO. initViews and getTabIndex handle 3, 5, 6 and 7,
	 * and any other value falls to their default branches.
	 */
	private int tabInfo;
	private int tabIndex;
	/**
	 * 进入应用更多的类型
	 */
	private int moreType;

	/**
	 * When true the panel shows a single tab and tabInfo is ignored. createIntent sets this when
	 * both of the other lists are empty.
	 */
	private boolean hideTab; // 简介、吐槽、网友讨论三者是否拿出来单显示一个
	private String path;

	/**
	 * Weibo app id and redirect URL, read lazily from prefs on the first Weibo share and then
	 * reused.
	 */
	private ShareInfo weiboConfig = null;
	private IWeiboShareAPI weiboShareApi;
	private SsoHandler ssoHandler;
	private AccessTokenInfo accessTokenInfo;
	private Tencent tencent;
	/**
	 * Set only when a Weibo authorization starts and cleared on every grid click, so
	 * onActivityResult passes results to ssoHandler only for the Weibo flow started last.
	 */
	private boolean weiboAuthPending = false;
	/**
	 * Same role as weiboAuthPending for QQ. When set, onActivityResult passes results to
	 * Tencent.onActivityResultData.
	 */
	private boolean qqSharePending = false;
	/**
	 * Share dialog. showShareDialog checks it so that a second tap does not stack a new dialog
	 * over one that is still showing.
	 */
	private BaseMarketDialog dialog;
	/**
	 * Kept so onResume can redraw the share grid.
	 */
	private ShareListAdapter shareAdapter;
	private TitleActionBar titleActionBar;
	private AppPreferenceStore prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Current operation path, captured before this screen appends its own label.
		path = OpPathLabels.getPath();
		prefs = AppPreferenceStore.getInstance(this);
		// Registered at index 0 and removed again in onDestroy, so favorite changes reach this
		// screen while it exists.
		AppManager.getInstance(this).addFavoritesListenerAt(0, this);

		// 获取Intent中所有数据
		Intent intent = getIntent();
		// EXTRA_DATA must be present: the next two lines dereference it without a null check.
		appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_DATA");
		softId = appInfo.getSoftId();
		packageName = appInfo.getPackageName();// 包名
		
		moreType = intent.getIntExtra("EXTRA_MORE_TYPE", -1);
		hideTab = intent.getBooleanExtra("EXTRA_IS_HIDE_TAB", false);

		// moreType 1 and 5 each append their own path label id, and moreType 2 appends none.
		// onDestroy removes the same id for the same moreType, so both branch lists must change
		// together.
		if (moreType == 1) {
			OpPathLabels.appendId(33554432L);
		} else if (moreType == 2) {
			// 此类型不追加路径标签
		} else if (moreType == 5) {
			OpPathLabels.appendId(33816576L);
		}
		
		tabIndex = intent.getIntExtra("EXTRA_TAB_INDEX", 0);
		tabInfo = intent.getIntExtra("EXTRA_TAB_INFO", 0);
		// Every field above is set before super.onCreate is called. createContentView and
		// createActionBar read them, so they must stay filled before those hooks can run.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns the titles passed to AppDetailPanel and stores them in tabTitles. For example,
	 * tabInfo 7 gives content, info and raider (three tabs), tabInfo 3 gives info and raider, and
	 * hideTab gives info alone.
	 */
	public int[] initViews() {
		int[] titles;
		if (hideTab) {
			titles = new int[] { R.string.info_title };
			tabTitles = titles;
		} else {
			switch (tabInfo) {
			case 3:
				tabTitles = new int[] { R.string.info_title, R.string.raider_title };
				break;
			case 5:
				tabTitles = new int[] { R.string.content_title, R.string.raider_title };
				break;
			case 6:
				tabTitles = new int[] { R.string.content_title, R.string.info_title };
				break;
			case 7:
				tabTitles = new int[] { R.string.content_title, R.string.info_title,
						R.string.raider_title };
				break;
			default:
				// Unknown tabInfo with hideTab false. The error is logged and a single content tab
				// is used so the panel still has a title.
				Logger.e("appstore_error:错误情况，当isHideTab传入false并且计算没走到上面分支的时候随便给一个title");
				tabTitles = new int[] { R.string.content_title };
				break;
			}
			titles = tabTitles;
		}
		return titles;
	}

	/**
	 * Picks which tab applyStyle opens, indexing into the array from initViews. For example, with
	 * tabInfo 7 the tabs are content, info and raider, so moreType 5 opens 0, moreType 2 opens 1
	 * and moreType 1 opens 2. With tabInfo 3 the tabs are info and raider, and moreType 1 opens 1.
	 */
	public int getTabIndex() {
		int resTabIndex;
		if (hideTab) {
			resTabIndex = 0;
		} else {
			switch (tabInfo) {
			case 3:
				if (moreType == 2) {
					resTabIndex = 0;
				} else {
					resTabIndex = 1;
				}
				break;
			case 5:
				if (moreType == 5) {
					resTabIndex = 0;
				} else {
					resTabIndex = 1;
				}
				
				break;
			case 6:
				if (moreType == 5) {
					resTabIndex = 0;
				} else {
					resTabIndex = 1;
				}
				
				break;
			case 7:
				if (moreType == 5) {
					resTabIndex = 0;
				} else if (moreType == 2) {
					resTabIndex = 1;
				} else {
					resTabIndex = 2;
				}
				
				break;
			default:
				// Matches the single-title fallback in initViews, so index 0 is always in range.
				resTabIndex = 0;
				break;
			}
		}
		return resTabIndex;
	}

	/**
	 * Builds the launch intent and sets the hide-tab and tab-info extras from which of the app's
	 * lists have entries. The caller must still add EXTRA_DATA and EXTRA_MORE_TYPE, because
	 * onCreate reads both.
	 */
	public static Intent createIntent(AppDetailsActivity activity,
			AppInfo appInfo, int moreType) {
		// App获取更多内容专区界面, 根据跳转界面不同，info内容
		// 各不一样
		Intent intent = new Intent(activity, NewAreaListActivity.class);

		if (appInfo != null) {
			// For each moreType, the lists checked are the two other sections. Both empty gives a
			// single tab. Only one present gives a two-tab code (3, 5 or 6). Both present gives 7.
			switch (moreType) {
			case 1:
				// moreType 1 checks the info and content lists. With info non-empty and content
				// empty, the result is code 3: info and raider tabs.
				if ((appInfo.getInfoList() == null || appInfo.getInfoList().size() <= 0)
						&& (appInfo.getContentList() == null || appInfo.getContentList().size() <= 0)) {// one
					intent.putExtra("EXTRA_IS_HIDE_TAB", true);
				} else if ((appInfo.getInfoList() != null && appInfo.getInfoList().size() > 0)
						&& (appInfo.getContentList() == null || appInfo.getContentList().size() <= 0)) {// two
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 3);
				} else if ((appInfo.getInfoList() == null || appInfo.getInfoList().size() <= 0)
						&& (appInfo.getContentList() != null || appInfo.getContentList().size() > 0)) {// three
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 5);
				} else {// four
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 7);
				}
				break;
			case 2:
				// moreType 2 checks the raider and content lists. Raider only gives 3, and content
				// only gives 6 (content and info tabs).
				if ((appInfo.getRaiderList() == null || appInfo.getRaiderList().size() <= 0)
						&& (appInfo.getContentList() == null || appInfo.getContentList().size() <= 0)) {// one
					intent.putExtra("EXTRA_IS_HIDE_TAB", true);
				} else if ((appInfo.getRaiderList() != null && appInfo.getRaiderList().size() > 0)
						&& (appInfo.getContentList() == null || appInfo.getContentList().size() <= 0)) {// two
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 3);
				} else if ((appInfo.getRaiderList() == null || appInfo.getRaiderList().size() <= 0)
						&& (appInfo.getContentList() != null || appInfo.getContentList().size() > 0)) {// three
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 6);
				} else {// four
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 7);
				}
				break;
			case 5:
				// moreType 5 checks the info and raider lists. Info only gives 6, raider only
				// gives 5 (content and raider), and both give 7.
				if ((appInfo.getInfoList() == null || appInfo.getInfoList().size() <= 0)
						&& (appInfo.getRaiderList() == null || appInfo.getRaiderList().size() <= 0)) {// one
					intent.putExtra("EXTRA_IS_HIDE_TAB", true);
				} else if ((appInfo.getInfoList() != null && appInfo.getInfoList().size() > 0)
						&& (appInfo.getRaiderList() == null || appInfo.getRaiderList().size() <= 0)) {// two
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 6);
				} else if ((appInfo.getInfoList() == null || appInfo.getInfoList().size() <= 0)
						&& (appInfo.getRaiderList() != null || appInfo.getRaiderList().size() > 0)) {// three
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 5);
				} else {// four
					intent.putExtra("EXTRA_IS_HIDE_TAB", false);
					intent.putExtra("EXTRA_TAB_INFO", 7);
				}
				break;
			// Other moreType values and a null appInfo add no tab extras, so onCreate falls back
			// to hideTab false and tabInfo 0, which gives the default single content tab.
			default:
				break;
			}
		}
		return intent;
	}



	@Override
	public View createContentView() {
		// The anonymous subclass lets the panel read this activity's ids and app data. applyStyle
		// selects the tab that getTabIndex computed.
		detailView = new AppDetailPanel(this, false, isHideTab(),
				moreType, tabInfo, initViews()) {
			@Override
			public long getSoftId() {
				return NewAreaListActivity.this.softId;
			}

			@Override
			public String getPackageName() {
				return NewAreaListActivity.this.packageName;
			}

			@Override
			public AppInfo getAppInfo() {
				return NewAreaListActivity.this.appInfo;
			}

			@Override
			protected void applyStyle() {
				// 控制跳到指定的Tab
				selectTab(NewAreaListActivity.this.getTabIndex());
			}
		};
		// initView runs before loadContent so that the views content is loaded into already exist.
		detailView.initView();
		detailView.loadContent();
		// Colour 0 is fully transparent, so the activity background shows through.
		detailView.setBackgroundColor(0);
		return detailView;
	}

	private boolean isHideTab() {
		return hideTab;
	}

	/**
	 * 获得ActionBar对象
	 */
	@Override
	public ActionBarLayout createActionBar() {
		// Title rules: a hidden-tab screen with moreType 1 shows the raider title, moreType 5
		// shows the app name plus the community label, and other types show the info title.
		// Multi-tab screens always use the app name form.
		titleActionBar = new TitleActionBar(this);
		if (isHideTab()) {
			if (moreType == 1) {
				titleActionBar.setTitle(getResString(R.string.raider_title));
			} else if (moreType == 5) {
				if (appInfo != null) {
					String appName = appInfo.getAppName();
					// Names longer than six characters are cut. For example, an eight-character
					// name becomes its first six characters followed by "...", inside the corner
					// brackets.
					if (appName.length() > 6) {// 截取字符串
						appName = appName.substring(0, 6) + "...";
					}
					titleActionBar.setTitle("「" + appName + "」"
							+  getResString(R.string.tab_community));
				}
			} else {
				titleActionBar.setTitle(getResString(R.string.info_title));
			}
		} else {
			if (appInfo != null) {
				String appName = appInfo.getAppName();
				if (appName.length() > 6) {
					appName = appName.substring(0, 6) + "...";
				}
				titleActionBar
						.setTitle("「" + appName + "」" + getResString(R.string.tab_community));
			}
		}
		// The navigation callback is onNavigate, which finishes this activity.
		titleActionBar.setOnNavigationListener(this);// 获得导航Listener对象

		titleActionBar.setActionVisibility(-4, View.VISIBLE);
		titleActionBar.setActionVisibility(-1, View.VISIBLE);

		return titleActionBar;
	}


	/**
	 * True only for a free-priced app (price type 0) that has both an original and a current price
	 * above zero.
	 */
	public boolean hasDiscount() {
		return appInfo.getPriceType() == 0
				&& appInfo.getOriginalPrice() > 0 && appInfo.getCurrentPrice() > 0;
	}

	public boolean isOfficial() {
		return appInfo.getOfficialType() == 1;
	}

	public boolean isPaid() {
		return appInfo.getPriceType() == 1;
	}

	/**
	 * 收集可用的分享目标，然后在界面线程显示分享对话框
	 */
	public final void loadShareTargets() {
		// Runs on a worker thread because it checks installed packages and queries the package
		// manager. The finished list is handed to the UI thread through postToUi.
		TaskRunner.execute(new Runnable() {
			public void run() {
				AppManager mgr = AppManager.getInstance(NewAreaListActivity.this);
				final Vector<AppShareInfo> shareTargets = new Vector<AppShareInfo>();
				// Each block is gated by a bit in the share-enabled setting: 1 for both WeChat
				// entries, 4 QQ friend, 8 QQ zone, 16 Weibo and 32 SMS. The type codes set here
				// (3, 4, 6, 2, 1, 0) are the ones the click handler and buildShareText switch on.
				if (prefs.isShareEnabled(1)) {
					AppShareInfo aspl = new AppShareInfo();
					// A target is listed even when its app is missing. isInstalled then steers the
					// click to the install prompt dialog instead of sharing.
					if (mgr.isInstalled("com.tencent.mm")) {
						aspl.setInstalled(true);
					}
					aspl.setType(3);
					aspl.setTitle(getResString(R.string.weixin_friend_title));
					aspl.setIcon(prefs.getWeixinShareInfo().getPrimaryIcon());
					shareTargets.add(aspl);
				}

				if (prefs.isShareEnabled(1)) {
					AppShareInfo aspl = new AppShareInfo();
					if (mgr.isInstalled("com.tencent.mm")) {
						aspl.setInstalled(true);
					}
					aspl.setType(4);
					aspl.setTitle(getResString(R.string.weixin_friend_circle_title));
					aspl.setIcon(prefs.getWeixinShareInfo().getSecondaryIcon());
					shareTargets.add(aspl);
				}

				if (prefs.isShareEnabled(4)) {
					AppShareInfo aspl = new AppShareInfo();
					if (mgr.isInstalled("com.tencent.mobileqq")) {
						aspl.setInstalled(true);
					}
					aspl.setType(6);
					aspl.setTitle(getResString(R.string.qqfriend_title));
					aspl.setIcon(prefs.getQqShareInfo().getSecondaryIcon());
					shareTargets.add(aspl);
				}

				if (prefs.isShareEnabled(8)) {
					AppShareInfo aspl = new AppShareInfo();
					if (mgr.isInstalled("com.tencent.mobileqq")) {
						aspl.setInstalled(true);
					}
					aspl.setType(2);
					aspl.setTitle(getResString(R.string.qqzone_title));
					aspl.setIcon(prefs.getQqShareInfo().getPrimaryIcon());
					shareTargets.add(aspl);
				}

				if (prefs.isShareEnabled(16)) {
					AppShareInfo aspl = new AppShareInfo();
					if (mgr.isInstalled("com.sina.weibo")) {
						aspl.setInstalled(true);
					}
					aspl.setType(1);
					aspl.setTitle(getResString(R.string.weibo_title));
					aspl.setIcon(prefs.getWeiboShareInfo().getPrimaryIcon());
					shareTargets.add(aspl);
				}

				// The SMS entry is the first system app that can handle an SMS SENDTO intent. The
				// loop breaks after adding it, so at most one SMS target is listed.
				if (prefs.isShareEnabled(32)) {
					Intent msgIntent = new Intent(Intent.ACTION_SENDTO);
					msgIntent.setData(Uri.parse("smsto://1000"));
					msgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					// 寻找支持发送短信功能的应用
					List<ResolveInfo> resolveList = getPackageManager()
							.queryIntentActivities(msgIntent, 0);
					if (resolveList != null && resolveList.size() > 0) {
						for (int i = 0; i < resolveList.size(); i++) {
							ResolveInfo resolveInfo = resolveList.get(i);
							// Entries with no activityInfo cannot supply the package and class the
							// click handler needs, so they are skipped.
							if (resolveInfo.activityInfo == null) {
								continue;
							}

							ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
							if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								AppShareInfo aspl = new AppShareInfo();
								aspl.setTitle(appInfo.loadLabel(getPackageManager())
										.toString());
								aspl.setResolveInfo(resolveInfo);
								aspl.setInstalled(true);
								aspl.setType(0);
								shareTargets.add(aspl);
								break;
							}
						}
					}
				}

				Runnable r = new Runnable() {
					@Override
					public void run() {
						showShareDialog(shareTargets);
					}
				};

				postToUi(r);

			}

		});

	}

	/**
	 * 显示分享对话框
	 * 
	 * @param shareTargets
	 *            分享目标
	 */
	private void showShareDialog(final Vector<AppShareInfo> shareTargets) {
		// Builds and registers a new dialog only when none is showing. A repeated call while one
		// is visible does nothing.
		if (dialog == null || !dialog.isShowing()) {
			shareAdapter = new ShareListAdapter(
					NewAreaListActivity.this, shareTargets);
			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(NewAreaListActivity.this);
			builder.setTitle(getResString(R.string.share_dialog_title));
			builder.setGridAdapter(shareAdapter);
			builder.setButtonsVisible(false);
			dialog = builder.create();

			AlertDialogView contentView = dialog.getContentView();
			contentView.setTitleExitVisible(true);
			// The builder puts the share adapter into a GridView, so the cast matches
			// setGridAdapter above. Selector, background and cache hint are cleared so the grid
			// draws no highlight of its own.
			GridView gv = (GridView) contentView.getContentView();
			int padding = getDimensionPx(R.dimen.dlg_share_list_padding);
			gv.setPadding(0, padding, 0, padding);
			gv.setVerticalSpacing(getDimensionPx(R.dimen.dlg_share_list_vertical_spacing));
			gv.setSelector(R.drawable.nothing);
			gv.setBackgroundDrawable(null);
			gv.setCacheColorHint(0);

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog is dismissed first. Both pending flags are then cleared so
					// results from an earlier share attempt are no longer passed on.
					dialog.dismissDialog();
					Bundle extras = new Bundle();
					weiboAuthPending = false;
					qqSharePending = false;

					final AppShareInfo info = shareTargets.get(position);
					// SMS target: the text is sent to the exact activity found in
					// loadShareTargets. It goes both as EXTRA_TEXT and as sms_body, so apps
					// reading either key get it.
					if (info.getType() == 0) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						String message = buildShareText(false, 0);
						sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						sendIntent.putExtra("sms_body", message);
						sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						ComponentName cn = new ComponentName(
								info.getResolveInfo().activityInfo.packageName,
								info.getResolveInfo().activityInfo.name);
						sendIntent.setComponent(cn);
						startActivity(sendIntent);

						// A ShareUriObserver is registered on SHARE_URI so that changes there
						// reach this activity after the SMS app opens.
						getContentResolver().registerContentObserver(
								ActivityResultHub.SHARE_URI, true,
								new ActivityResultHub.ShareUriObserver(NewAreaListActivity.this));

					} else if (info.getType() == 3
							|| info.getType() == 4) {

						// WeChat runs on a worker thread because shareToWeixin may download the
						// thumbnail icon.
						if (info.isInstalled()) {
							TaskRunner.execute(new Runnable() {
								@Override
								public void run() {
									shareToWeixin(info);
								}
							});
						} else {
							extras.putString("EXTRA_SHARE_APP_NAME",
									getResString(R.string.share_weixin_name));
							extras.putString("EXTRA_SHARE_APP_PKG",
									"com.tencent.mm");
							showDialogSafe(20, extras);
						}
					} else if (info.getType() == 1) {

						if (info.isInstalled()) {
							// Weibo path: the API is created and its support checked. An
							// exception, no support, or support level 10350 all go to the
							// environment-error dialog (SHARE_WEIBO_ERROR 2). Otherwise the app is
							// registered and authorization starts.
							if (weiboConfig == null) {
								weiboConfig = prefs.getWeiboShareInfo();
							}
							boolean isSupport = false;
							try {
								weiboShareApi = WeiboShareSDK.createWeiboAPI(
										NewAreaListActivity.this, weiboConfig.getAppId());
								isSupport = weiboShareApi
										.isWeiboAppSupportAPI();
							} catch (Exception e) {
								Logger.e("Weibo Environment Not support!");
							}
							if (!isSupport
									|| weiboShareApi.getWeiboAppSupportAPI() == 10350) {
								MemoryCache.getInstance(NewAreaListActivity.this).putInt("WEIBO_SHARE", 1);
								extras.putString("EXTRA_SHARE_APP_NAME",
										getResString(R.string.share_weibo_name));
								extras.putString("EXTRA_SHARE_APP_PKG",
										"com.sina.weibo");
								extras.putInt("SHARE_WEIBO_ERROR", 2);
								showDialogSafe(20, extras);
							} else {
								weiboShareApi.registerApp();
								weiboAuthPending = true;
								authorizeWeibo(info);
							}
						} else {
							extras.putString("EXTRA_SHARE_APP_NAME",
									getResString(R.string.share_weibo_name));
							extras.putString("EXTRA_SHARE_APP_PKG",
									"com.sina.weibo");
							// SHARE_WEIBO_ERROR 1 marks Weibo as not installed. onCreateDialog
							// then shows the generic uninstalled text, since only the value 2
							// selects the environment message.
							extras.putInt("SHARE_WEIBO_ERROR", 1);
							showDialogSafe(20, extras);
						}
					} else if (info.getType() == 2
							|| info.getType() == 6) {
						if (info.isInstalled()) {
							// The flag is set before the Tencent instance is created and the share
							// starts, so that the result returned to onActivityResult is passed to
							// the QQ SDK.
							qqSharePending = true;
							ShareInfo shareInfo = prefs.getQqShareInfo();
							if (tencent == null) {
								tencent = Tencent.createInstance(shareInfo.getAppId(),
										NewAreaListActivity.this);
							}
							shareToTencent(info);
						} else {
							extras.putString("EXTRA_SHARE_APP_NAME",
									getResString(R.string.share_qq_name));
							extras.putString("EXTRA_SHARE_APP_PKG",
									"com.tencent.mobileqq");
							showDialogSafe(20, extras);
						}
					}
					// Records which target was chosen under the SHARE_5400 key: 6 Weibo, 4 QQ
					// zone, 5 QQ friend, 2 WeChat circle, 3 WeChat friend, 7 SMS. The value 1 is
					// written when the dialog first opens.
					if (info.getType() == 1) {
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 6);
					} else if (info.getType() == 2) {
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 4);
					} else if (info.getType() == 6) {
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 5);
					} else if (info.getType() == 4) {
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 2);
					} else if (info.getType() == 3) {
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 3);
					} else if (info.getType() == 0) {
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 7);
					}
				}
			});

			addDialog(19, dialog);
			MemoryCache.getInstance(this).putInt("SHARE_5400", 1);
		}
	}

	/**
	 * 分享软件信息
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog ret = null;
		switch (id) {
		// Install prompt for a share app that is missing or cannot be used. args must hold the app
		// name and package. A missing SHARE_WEIBO_ERROR reads as 0 and gets the uninstalled text.
		case 20: {
			final String shareAppName = args.getString("EXTRA_SHARE_APP_NAME");
			final String shareAppPkg = args.getString("EXTRA_SHARE_APP_PKG");

			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(this);
			builder.setTitle(getResString(R.string.dlg_title_common))
					.setButtonsVisible(true);
			
			if (args.getInt("SHARE_WEIBO_ERROR") == 2) {
				builder.setContentText(formatResString(
						R.string.weibo_share_environment_error, new Object[] { shareAppName }));				
			} else {
				builder.setContentText(formatResString(
						R.string.dlg_app_share_uninstalled, new Object[] { shareAppName }));
			}
			
			builder.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialogById(20);
						}
					}).setPositiveButtonText(
					getResString(R.string.dlg_app_share_go_install))
					.setPositiveButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// "Go install" opens the detail screen for the share app's package,
							// with a minimal AppInfo and EXTRA_AUTODOWN set to 1.
							Intent intent = new Intent(
									NewAreaListActivity.this,
									AppDetailsActivity.class);
							AppInfo ai = new AppInfo();
							ai.setPackageName(shareAppPkg);
							ai.setAppName(shareAppName);
							ai.setType(0);
							intent.putExtra("EXTRA_DATA", ai);
							intent.putExtra("EXTRA_DATA_TYPE", 2);
							intent.putExtra("EXTRA_AUTODOWN", 1);
							startActivity(intent);
						}
					});

			ret = builder.create();
		}
			break;
		default:
			ret = super.onCreateDialog(id, args);
			break;
		}

		return ret;
	}

	/**
	 * Sends to QQ zone (tag 2) or a QQ friend (tag 6), with this activity as the IUiListener. The
	 * tag is stored first so that onComplete can report it. Nothing is sent if tencent is null.
	 */
	private void shareToTencent(AppShareInfo app) {
		if (tencent != null) {
			Bundle p = new Bundle();

			int shareTag = app.getType();
			ActivityResultHub.currentShareTag = shareTag;
			if (shareTag == 2) {
				p.putInt("req_type", 1);
				String title = appInfo.getAppName();
				p.putString("title", title);
				p.putString("summary", buildShareText(false, shareTag));
				p.putString("targetUrl", buildShareText(true, shareTag));
				String imageUrl = getShareImageUrl(shareTag);
				ArrayList<String> images = new ArrayList<String>();
				images.add(imageUrl);
				// The QQ zone request takes a list of image URLs, while the QQ friend request
				// below takes a single imageUrl string.
				p.putStringArrayList("imageUrl", images);
				tencent.shareToQzone(this, p, this);

			} else if (shareTag == 6) {
				p.putInt("req_type", 1);
				String title = appInfo.getAppName();
				p.putString("title", title);
				p.putString("summary", buildShareText(false, shareTag));
				p.putString("targetUrl", buildShareText(true, shareTag));
				String imageUrl = getShareImageUrl(shareTag);
				p.putString("imageUrl", imageUrl);

				// The appName field is the app's own label followed directly by the QQ app id.
				String appName = getString(R.string.app_name) + tencent.getAppId();
				p.putString("appName", appName);
				tencent.shareToQQ(this, p, this);

			}
		}
	}

	/**
	 * 点击微博分享后， 完善微博API授权登录
	 */
	private void authorizeWeibo(AppShareInfo info) {
		// Uses the saved token when isWeiboTokenValid accepts it. Otherwise it starts SSO
		// authorization, saves the new token on success, and then shares. Both paths share text
		// plus image.
		ActivityResultHub.getInstance().setShareStateListener(this);

		accessTokenInfo = prefs.getWeiboAccessToken();
		if (!isWeiboTokenValid()) {
			AuthInfo wbAuthInfo = new AuthInfo(this, weiboConfig.getAppId(),
					weiboConfig.getRedirectUrl(),
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(this, wbAuthInfo);
			ssoHandler.authorize(new WeiboAuthListener() {

				@SuppressLint("NewApi")
				@Override
				public void onComplete(Bundle values) {
					Oauth2AccessToken token = Oauth2AccessToken
							.parseAccessToken(values);
					// The token's uid, token and expiry are copied into the stored record, and
					// lastTime is set to now. isWeiboTokenValid later measures elapsed time from
					// this lastTime.
					if (token.isSessionValid()) {
						accessTokenInfo.setUid(token.getUid());
						accessTokenInfo.setToken(token.getToken());
						accessTokenInfo.setExpiresTime(token.getExpiresTime());
						accessTokenInfo.setLastTime(System.currentTimeMillis());
						prefs.saveWeiboAccessToken(accessTokenInfo);
						shareWeibo(true, true, false, false, false, false);
					} else {
						String code = values.getString("code");

						if (code != null) {
							showToast(getResString(R.string.weibo_share_author_sign_error) + ", " + code,
									Toast.LENGTH_SHORT);

						}
						// Failed authorization writes 8 to SHARE_5400. The returned code, if any,
						// is shown in the toast.
						MemoryCache.getInstance(NewAreaListActivity.this).putInt("SHARE_5400", 8);
					}
				}

				@Override
				public void onWeiboException(WeiboException e) {
					showToast(getResString(R.string.weibo_share_author_error), Toast.LENGTH_SHORT);
				}

				@Override
				public void onCancel() {
					showToast(getResString(R.string.weibo_share_author_cancle),
							Toast.LENGTH_SHORT);
				}
			});
		} else {					
			shareWeibo(true, true, false, false, false, false);
		}
	}

	/**
	 * 根据不同的分享对象，来构建对应的分享文本
	 * 
	 * @param isUrl
	 *            true: 分享链接； false: 分享文本
	 * @param shareTarget
	 *            分享目标：0 短信，1 微博，2 QQ空间，3 微信好友，4 微信朋友圈，6 QQ好友
	 * @return 分享文本
	 */
	private final String buildShareText(boolean isUrl, int shareTarget) {
		AppPreferenceStore pref = 
				AppPreferenceStore.getInstance(this);
		String text = null;

		if (isUrl) {
			String urlVal = null;
			// When the shared app is this store itself, a separate self-share setting replaces
			// both the URL format and the text format.
			if (getPackageName().equals(appInfo.getPackageName())) {
				urlVal = pref.getSelfShareConfig();
			} else {
				urlVal = pref.getShareUrlFormat();
			}
			if (StringUtils2.isEmpty(urlVal)) {
				urlVal = "http://www.appstore.example/pkg/" + appInfo.getPackageName();
			} else {
				boolean shareBySoftId = pref.isShareUrlBySoftId();
				if (shareBySoftId) {
					// The configured format takes one argument, the soft id or the package name
					// depending on a setting. For example, a format ending in "/%s" with package
					// x.y becomes ".../x.y".
					urlVal = String.format(urlVal, appInfo.getSoftId());
				} else {
					urlVal = String.format(urlVal, appInfo.getPackageName());
				}
			}
			// The source tag is joined with "?" when the URL has no query yet, and with "&"
			// otherwise. For example, ".../x.y" for Weibo becomes ".../x.y?azfrom=weibo", and
			// "...?id=7" becomes "...?id=7&azfrom=weibo". Unknown targets end with a bare "?" or
			// "&".
			int p_pos = urlVal.indexOf("?");
			urlVal = urlVal + (p_pos == -1 ? "?" : "&");
			switch (shareTarget) {
			case 2:
				urlVal = urlVal + "azfrom=qqzone";
				break;
			case 6:
				urlVal = urlVal + "azfrom=qqfriend";
				break;
			case 1:
				urlVal = urlVal + "azfrom=weibo";
				break;
			case 3:
				urlVal = urlVal + "azfrom=weixinfriend";
				break;
			case 4:
				urlVal = urlVal + "azfrom=weixincircle";
				break;
			case 0:
				urlVal = urlVal + "azfrom=sms";
				break;
			default:
				break;
			}

			text = urlVal;

		} else {
			String contentVal = null;

			if (getPackageName().equals(appInfo.getPackageName())) {
				contentVal = pref.getSelfShareConfig();
			} else {
				contentVal = pref.getShareTextFormat();
			}
			if (StringUtils2.isEmpty(contentVal)) {
				StringBuilder sb = new StringBuilder();
				// Default text: targets 0 and 1 get the name sentence followed by the URL. QQ and
				// WeChat targets get only the sentence, because their requests carry the link in
				// separate targetUrl or webpageUrl fields.
				switch (shareTarget) {
				case 0:
					sb.append(formatResString(R.string.share_name,
							new Object[] { appInfo.getAppName(), getResString(R.string.share_name_where_you) }));
					sb.append(buildShareText(true, shareTarget));
					break;
				case 1:
					sb.append(formatResString(R.string.share_name,
							new Object[] { appInfo.getAppName(), getResString(R.string.share_name_where_all) }));
					sb.append(buildShareText(true, shareTarget));
					break;
				case 2:
					sb.append(formatResString(R.string.share_name,
							new Object[] { appInfo.getAppName(), getResString(R.string.share_name_where_all) }));
					break;
				case 6:
					sb.append(formatResString(R.string.share_name,
							new Object[] { appInfo.getAppName(), getResString(R.string.share_name_where_you) }));
					break;
				case 3:
					sb.append(formatResString(R.string.share_name,
							new Object[] { appInfo.getAppName(), getResString(R.string.share_name_where_you) }));
					break;
				case 4:
					sb.append(formatResString(R.string.share_name,
							new Object[] { appInfo.getAppName(), getResString(R.string.share_name_where_all) }));
					break;
				default:
					break;
				}
				text = sb.toString();
			} else {
				switch (shareTarget) {
				case 0:
				case 1:
				case 2: {
					// A configured text is formatted only when it contains "%s", so plain texts
					// are used as they are. For unknown targets the text is returned unchanged.
					if (contentVal.contains("%s")) {
						contentVal = String.format(contentVal,
								appInfo.getAppName());
					}
					contentVal = contentVal
							+ buildShareText(true, shareTarget);
				}
					break;
				case 6:
				case 3:
				case 4: {
					if (contentVal.contains("%s")) {
						contentVal = String.format(contentVal,
								appInfo.getAppName());
					}
				}
					break;
				default:
					break;
				}
				text = contentVal;
			}
		}

		return text;
	}

	/**
	 * 分享到微信平台上
	 * 
	 * @param ai
	 *            被分享的应用软件信息
	 */
	private void shareToWeixin(AppShareInfo ai) {
		// Builds a WeChat webpage message with title, description, link and an optional thumbnail,
		// then sends it to a chat (type 3) or the moments timeline (type 4). Registering as WeChat
		// listener lets onResp report the outcome.
		ActivityResultHub.getInstance().setWeixinShareListener(this);

		int shareTarget = ai.getType();

		String iconUrl = getShareImageUrl(shareTarget);

		String content = buildShareText(false, shareTarget);

		ShareInfo shareInfo = prefs
				.getWeixinShareInfo();
		// The API is created and registered with the configured app id on every share.
		IWXAPI api = WXAPIFactory.createWXAPI(this, shareInfo.getAppId(), true);
		api.registerApp(shareInfo.getAppId());

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareText(true, shareTarget);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = appInfo.getAppName();
		msg.description = content;
		if (iconUrl != null) {
			Drawable d = loadShareIcon(iconUrl);
			if (d != null) {
				msg.thumbData = DrawableUtils.toByteArray(DrawableUtils.toBitmap(d));
				Logger.log(msg.thumbData.length/1024 + "====");
			}
		}
		// 将内容放到消息体中
		msg.mediaObject = webpage;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is only made unique by the current time.
		req.transaction = "appstore:" + System.currentTimeMillis();
		req.message = msg;

		if (shareTarget == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareTarget == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		// The tag is stored just before sendReq so that onResp reports the target that was
		// actually sent.
		ActivityResultHub.currentShareTag = shareTarget;
		api.sendReq(req);
	}
	
	/**
	 * 分享微信回调函数
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK reports the share to the server. Cancel and failure are logged only.
		int err_code = resp.errCode;
		switch (err_code) {
		case BaseResp.ErrCode.ERR_OK:
			reportShare(ActivityResultHub.currentShareTag);
			Logger.e("微信分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Logger.e("微信分享取消");
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			Logger.e("微信分享失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 读取分享图标
	 * 
	 * @param shareTarget
	 *            分享请求标识
	 * @return 分享图标Url
	 */
	private String getShareImageUrl(int shareTarget) {
		// 如果不存在特定的图片，采用应用的图标
		String defaultIconUrl = appInfo.getIconUrl();
		String iconUrl = null;

		switch (shareTarget) {
		case 3:
		case 4:
			iconUrl = appInfo.getWeixinIconUrl();
			break;
		default:
			iconUrl = appInfo.getShareIconUrl();
			break;
		}

		if (iconUrl == null || StringUtils2.isEmpty(iconUrl)) {
			if (defaultIconUrl != null && !StringUtils2.isEmpty(defaultIconUrl)) {
				iconUrl = defaultIconUrl;
			}
		}
		return iconUrl;
	}

	/**
	 * 读取分享图标
	 */
	private synchronized Drawable loadShareIcon(String iconUrl) {
		String keyAlias = String.valueOf(iconUrl.hashCode());
		Drawable icon = ImageLoader3.loadDrawable(this, keyAlias,
				false);		
		if (icon == null) {
			icon = ImageLoader3.fetchDrawable(this, keyAlias, iconUrl, false);
		}
		return icon;
	}

	/**
	 * 分享成功后向服务端上报分享结果
	 * 
	 * @param shareTag
	 *            分享到标识
	 */
	public void reportShare(final int shareTag) {
		boolean notLoggedIn = prefs.isNotLoggedIn();
		if (notLoggedIn) {
			return;
		}
		
		TaskRunner.execute(new Runnable() {
			public void run() {
				final CommentResult cr = new CommentResult();
				JSONObject json = new JSONObject();
				int code = new ShareResultRequest(NewAreaListActivity.this)
						.setParams(0, appInfo.getSoftId(), json, shareTag)
						.setResultHolder(cr).execute();
				if (code == 200) {
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (shareAdapter != null) {
			// Redraws the share grid if it has been built. The installed flags inside it are not
			// recomputed.
			shareAdapter.notifyDataSetChanged();
		}

		if (detailView != null) {
			detailView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance(this).removeFavoritesListener(this);
		// Removes the path label that onCreate appended for the same moreType, then trims to the
		// last UI node and starts backward navigation tracking. moreType 2 added none, so nothing
		// is removed for it.
		if (moreType == 1) {
			OpPathLabels.removeBackward(
					33554432L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		} else if (moreType == 2) {
			// 此类型没有追加路径标签
		} else if (moreType == 5) {
			OpPathLabels.removeBackward(
					33816576L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (weiboAuthPending) {
			// Passes results to SSO only when a Weibo authorization is pending and data is
			// present.
			if (ssoHandler != null && data != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

		if (qqSharePending) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}

	@Override
	public void onNavigate() {
		finish();
	}

	/**
	 * QQ share cancelled. Only logged.
	 */
	@Override
	public void onCancel() {
		Logger.e("qq分享取消");
	}

	@Override
	public void onError(UiError arg0) {
		Logger.e("qq 分享错误");
	}

	@Override
	public void onComplete(Object arg0) {
		// QQ share succeeded, so the tag stored in shareToTencent is reported.
		Logger.e("qq == 分享成功");
		reportShare(ActivityResultHub.currentShareTag);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo share response: 0 reports tag 1 (Weibo), 1 is cancel and 2 is failure. The last
		// two are only logged.
		switch (baseResp.errCode) {
		case 0:
			reportShare(1);
			Logger.e("微博分享成功");
			break;
		case 1:
			Logger.e("微博分享取消");
			break;
		case 2:
			Logger.e("微博分享失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 判断微博是否已登录
	 * 
	 * @return 授权信息有效时返回true
	 */
	private boolean isWeiboTokenValid() {
		String token = accessTokenInfo.getToken();
		long expiresTime = accessTokenInfo.getExpiresTime();
		long lastTime = accessTokenInfo.getLastTime();

		if (StringUtils2.isEmpty(token) || expiresTime == 0 || lastTime == 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		return (now - lastTime) <= expiresTime;
	}

	/**
	 * Picks the request type from the Weibo app's API level: 10351 or higher uses a multi-message,
	 * lower uses a single message. If support is gone, a version-error toast is shown.
	 */
	private void shareWeibo(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		if (weiboShareApi.isWeiboAppSupportAPI()) {
			int supportApi = weiboShareApi.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendWeiboMultiMessage(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo, hasVoice);
			} else {
				sendWeiboMessage(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo);
			}
		} else {
			showToast(getResString(R.string.weibo_share_version_error),
					Toast.LENGTH_SHORT);
		}
	}

	private void sendWeiboMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		// A single message holds only one media object. When an image loads it replaces the text
		// object set here, and when it doesn't the text is sent.
		final WeiboMessage message = new WeiboMessage();
		if (hasText) {
			message.mediaObject = createTextObject();
		}
		if (hasImage) {
			// Icon loading may hit the network, so building and sending the request moves to a
			// worker thread whenever an image is wanted.
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					ImageObject imageObject = createImageObject();
					if (imageObject != null) {
						message.mediaObject = imageObject;
					}

					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.message = message;
					weiboShareApi
							.sendRequest(NewAreaListActivity.this, request);
				}
			});
		} else {
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = message;
			weiboShareApi.sendRequest(this, request);
		}
	}

	private void sendWeiboMultiMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		// A multi-message carries text and image side by side. The request is sent after the image
		// step, and the message goes without an image when none could be built.
		final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
		if (hasText) {
			multiMessage.textObject = createTextObject();
		}
		if (hasWebpage) {
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					multiMessage.mediaObject = createWebpageObject();
				}
			});
		}
		if (hasImage) {
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					ImageObject imageObject = createImageObject();
					if (imageObject != null) {
						multiMessage.imageObject = imageObject;
					}

					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = multiMessage;
					weiboShareApi
							.sendRequest(NewAreaListActivity.this, request);
				}
			});
		} else {
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = multiMessage;
			weiboShareApi.sendRequest(this, request);
		}
	}

	/**
	 * Builds a webpage card with a fresh GUID, the app's name and description, the Weibo share
	 * icon as thumbnail, and the Weibo link and text.
	 */
	private WebpageObject createWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = appInfo.getAppName();
		mediaObject.description = appInfo.getDescription();

		Drawable dw = loadShareIcon(getShareImageUrl(1));
		Bitmap bitmap = null;
		bitmap = ((BitmapDrawable) dw).getBitmap();
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = buildShareText(true, 1);
		mediaObject.defaultText = buildShareText(false,
				1);
		return mediaObject;
	}

	/**
	 * Text uses target 1 (Weibo), so it includes the share URL when the text is the default or a
	 * configured one.
	 */
	private TextObject createTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = buildShareText(false, 1);
		return textObject;
	}

	/**
	 * Returns the Weibo share icon as PNG bytes plus the cached icon file's path. Returns null
	 * when the icon is not a BitmapDrawable, or when the file is missing, empty, larger than 10
	 * MB, or cannot be checked. Callers then send without an image.
	 */
	private ImageObject createImageObject() {
		String imageUrl = getShareImageUrl(1);
		Drawable dw = loadShareIcon(imageUrl);
		if (dw != null && dw instanceof BitmapDrawable) {
			ImageObject imageObject = new ImageObject();
			Bitmap bitmap = ((BitmapDrawable) dw).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
			byte[] b = baos.toByteArray();
			try {
		        baos.close();
		    } catch (Exception e) {
		            e.printStackTrace();
		    }
			imageObject.imageData = b;
			imageObject.imagePath = AzplayStorage
					.getExistingIconPath(getBaseContext(), String.valueOf(imageUrl
							.hashCode()));
			try {
				File file = new File(imageObject.imagePath);
				if (!file.exists() || file.length() == 0
						|| file.length() > 10 * 1024 * 1024) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
			return imageObject;
		}
		return null;
	}

	/*
	 * 全局接口，关注状态改变时的回调
	 */
	@Override
	public void onFavoritesReset() {
		// Refreshes the favorite button on the UI thread through postToUi.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				refreshFavoriteButton();
			}
		};
		postToUi(r);
	}

	@Override
	public void onFavoriteChanged(boolean favorited, boolean isFromLocal,
			FavoritesInfo favoritesInfo) {
		// Ignores events for other packages and events with no info. The result goes to
		// handleMessage with what 1 when favorited, or 0 otherwise.
		if (favoritesInfo != null
				&& appInfo.getPackageName().equals(
						favoritesInfo.getPackageName())) {
			sendUiMessage(favorited ? 1 : 0, favoritesInfo);
		}
	}

	@Override
	public void onFavoriteSet(boolean favorite,
			FavoritesInfo favoritesInfo) {
		if (favoritesInfo != null
				&& appInfo.getPackageName().equals(
						favoritesInfo.getPackageName())) {
			// Same filter as above. This callback sends what 3 when favorite is true and what 2
			// when it is false.
			sendUiMessage(favorite ? 3 : 2, favoritesInfo);
		}
	}

	/**
	 * Shows the remove button only when the user is logged in and the app is a favorite. In every
	 * other case, including logged out, it shows the add button.
	 */
	public void refreshFavoriteButton() {
		if (detailView != null) {
			boolean loggedIn = !AppPreferenceStore.getInstance(
					NewAreaListActivity.this).isNotLoggedIn();

			if (loggedIn
					&& AppManager.getInstance(this).isFavorite(appInfo.getPackageName())) {
				detailView.setDelFavBtnClickable(true);
				detailView.showDelFavButton();
			} else {
				detailView.setAddFavBtnClickable(true);
				detailView.showAddFavButton();
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (detailView != null) {
			// Message codes from the favorite callbacks. 0 and 3 show the add button and 1 and 2
			// show the remove button. 1 shows the "added" toast, and 3 shows the "removed" toast
			// only when this activity is on top.
			switch (msg.what) {
			case 0:
				detailView.setAddFavBtnClickable(true);
				detailView.showAddFavButton();
				break;
			case 1:
				detailView.setDelFavBtnClickable(true);
				detailView.showDelFavButton();
				showToast(getResString(R.string.add_favorites_success_tip),
						Toast.LENGTH_LONG);
				break;
			case 2:
				detailView.setDelFavBtnClickable(true);
				detailView.showDelFavButton();
				break;
			case 3:
				detailView.setAddFavBtnClickable(true);
				detailView.showAddFavButton();
				if (getTopActivity() == this) {
					showToast(
							getResString(R.string.remove_favorites_success_tip),
							Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}
	}

}
