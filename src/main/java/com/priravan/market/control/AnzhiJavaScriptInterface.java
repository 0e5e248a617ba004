/*
 * Bridges a web page's JavaScript to the market activity that hosts it. Pages call the annotated
 * methods to download, install, open and look up apps, jump to detail or main-screen pages, log in
 * or out, work with comments and subscriptions, share, create home-screen shortcuts and read
 * device data. Each call builds an AppInfo, an Intent or a request object. It hands that object to
 * the download manager, to the hosting activity, or to a synchronous network request whose JSON
 * output comes back as a string. Many calls branch on the concrete host activity type to pick an
 * ads source value or a UI target. Because bridge methods run on a WebView background thread, UI
 * work is posted through runOnUi and slow requests go to TaskRunner.
 */
package com.priravan.market.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.ui.AccountLogoutActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AnzhiUriHandlerActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.WebPageH5Activity;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultHub;
import unnamed.AppInfoRequest;
import unnamed.TaskRunner;
import unnamed.BaseRequest;
import unnamed.CommentItemView;
import unnamed.CommentManager;
import unnamed.CommentSectionList;
import unnamed.CommentsListRequest;
import unnamed.CryptoUtils;
import unnamed.DeviceUtils;
import unnamed.AppDownloadManager;
import unnamed.DynamicPageManager;
import unnamed.FeatureInfo;
import unnamed.GiftUseTask;
import unnamed.H5WebController;
import unnamed.HighOpinionTask;
import unnamed.ImageLoader3;
import unnamed.LaunchManager;
import unnamed.LoadingWebFrame;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.NoFlowListProtocol;
import unnamed.OpPathLabels;
import unnamed.BaseChannelView;
import unnamed.ProtocolUtils;
import unnamed.SdkInfoHelper;
import unnamed.SessionState;
import unnamed.ShortcutInstaller;
import unnamed.ShortcutSettings;
import unnamed.SoftCommentDetailList;
import unnamed.StringUtils2;
import unnamed.SubjectDetailCommentsRequest;
import unnamed.SubscribeAppRequest;
import unnamed.SubscribeItemView;
import unnamed.TabPageListener;
import unnamed.TaskRunner;

/**
 * 为WebView页面提供的JavaScript功能接口
 */
public class AnzhiJavaScriptInterface {

	/**
	 * Returned by getJavaScriptInterfaceName to whatever registers this bridge with a WebView.
	 */
	@BySDKLibInvoke
	public static final String INTERFACE_NAME = "AnzhiActivitys";

	/**
	 * Host activity for every Intent, toast, dialog and manager lookup. Many methods still test it
	 * for null or finishing before they use it.
	 */
	protected MarketBaseActivity mActivity;

	/**
	 * App ids the page registered as download observers. They are only read back through
	 * hasRegisterDownloadObsever, and the set removes duplicates.
	 */
	private Set<Long> appIds;

	/**
	 * Package names the page registered as install observers. They are read back through
	 * hasRegisterInstallObserver.
	 */
	private Set<String> appPkgs;

	private boolean isShowProgress = false;

	/**
	 * Callback names set by registerCallback. This class never reads them.
	 */
	private String[] mCallbacks;

	/**
	 * Values for the fromFlag argument of download. They decide whether an already installed or
	 * already downloaded app gets a dialog, a toast or a detail page.
	 */
	public static final int TYPE_FROM_ACTIVITY = 1;

	public static final int TYPE_FROM_CLOUD_PUSH = 2;

	public static final int TYPE_FROM_THIRD_BROWS = 3;

	public static final int TYPE_FROM_COOPERATE_WEB = 4;

	/**
	 * Bit flags combined in the type argument of the download methods. For example, type 3 both
	 * opens the detail page after download and shows the installed-version dialog.
	 */
	public static final int FLAG_UNDEFINE = 0;

	public static final int FLAG_IN_DETAIL_BY_PKG = 0x1;

	public static final int FLAG_SHOW_INSTALLED_DIALOG = 0x2;

	public static final int FLAG_IN_PKG_INSTALL = 0x4;

	/**
	 * Both observer sets start empty for each bridge instance, so registrations are not shared
	 * between pages.
	 */
	public AnzhiJavaScriptInterface(MarketBaseActivity activity) {
		this.mActivity = activity;
		appIds = new HashSet<Long>();
		appPkgs = new HashSet<String>();
	}

	public String getJavaScriptInterfaceName() {
		return INTERFACE_NAME;
	}

	@JavascriptInterface
	public boolean hasRegisterDownloadObsever(long aid) {
		return appIds.contains(aid);
	}

	@JavascriptInterface
	public boolean hasRegisterInstallObserver(String pkgName) {
		return appPkgs.contains(pkgName);
	}

	/**
	 * Adding an id that is already present has no effect. Removing an absent id is also a no-op.
	 */
	@JavascriptInterface
	public void registerDownloadObserver(long aid) {
		appIds.add(aid);
	}

	@JavascriptInterface
	public void unRegisterDownloadObserver(long aid) {
		appIds.remove(aid);
	}

	@JavascriptInterface
	public void registerInstallObserver(String pkgName) {
		appPkgs.add(pkgName);
	}

	@JavascriptInterface
	public void unRegisterInstallObserver(String pkgName) {
		appPkgs.remove(pkgName);
	}

	/**
	 * Only state 1 turns the flag on. Any other value, including 0 or 2, turns it off.
	 */
	public void setProgressState(int state) {
		isShowProgress = (state == 1);
	}

	public boolean isShowProgess() {
		return isShowProgress;
	}

	/**
	 * Activity专用下载接口
	 */
	@JavascriptInterface
	public void downloadForActivity(int source, long aid, String pkgName,
			String appName, int versionCode, long fileSize, int type) {

		// Entry point with the fewest arguments. The call chain fills in hasDiff 0, then sdkStr
		// null, then packageId -1, and ends in the ten-argument version.
		downloadForActivity(source, aid, pkgName, appName, versionCode,
				fileSize, type, 0);
	}

	@JavascriptInterface
	public void downloadForActivity(int source, long aid, String pkgName,
			String appName, int versionCode, long fileSize, int type,
			int hasDiff) {
		downloadForActivity(source, aid, pkgName, appName, versionCode,
				fileSize, type, hasDiff, null);
	}

	@JavascriptInterface
	public void downloadForActivity(int source, long aid, String pkgName,
			String appName, int versionCode, long fileSize, int type,
			int hasDiff, String sdkStr) {
		downloadForActivity(source, aid, pkgName, appName, versionCode,
				fileSize, type, hasDiff, sdkStr, -1);
	}
	
	/**
	 * Full form. It builds a minimal AppInfo with list position -3 and action type 1, then passes
	 * it to download with TYPE_FROM_ACTIVITY.
	 */
	@JavascriptInterface
	public void downloadForActivity(int source, long aid, String pkgName,
			String appName, int versionCode, long fileSize, int type,
			int hasDiff, String sdkStr, long packageId) {
		Logger.debug("[downloadForActivity] aid" + aid + ",pkgName " + pkgName
				+ ",versionCode " + versionCode + ",sdkStr " + sdkStr);
		AppInfo appInfo = new AppInfo();
		appInfo.setId(aid);
		appInfo.setPackageName(pkgName);
		appInfo.setName(appName);
		appInfo.setVersionCode(versionCode);
		appInfo.setIconUrl("");
		appInfo.setFileSize(fileSize);
		appInfo.setActionType(1);
		appInfo.setSource(source);
		
		// The -1 default from the shorter overloads fails this test, so those calls never set a
		// package id.
		if (packageId > 0) {
		    appInfo.setPackageId(packageId);
		}
		
		appInfo.setListPosition(-3);
		appInfo.setHasDiff(hasDiff == 1);

		SdkInfoHelper.fill(sdkStr, appInfo);

		// Inside a WebPageBaseActivity the page's source tag replaces the source argument, so the
		// source value from JavaScript only counts in other hosts.
		if (mActivity instanceof WebPageBaseActivity) {
			appInfo.setSource(((WebPageBaseActivity) mActivity).getSourceTag());
		}

		download(appInfo, TYPE_FROM_ACTIVITY, type);
	}

	/**
	 * jsonArrays is an array of arrays, each laid out as [id, package, name, versionCode,
	 * fileSize, hasDiff, sdkStr]. Here aid becomes the package id of every entry, and only when it
	 * is positive. Entries that are not arrays are skipped.
	 */
	@JavascriptInterface
	public void downloadAppsForActivity(int source, long aid, String jsonArrays) {

		if (!StringUtils2.isEmpty(jsonArrays)) {
			try {

				JSONArray downArray = new JSONArray(jsonArrays);
				List<AppInfo> appInfoList = new ArrayList<AppInfo>();
				int size = downArray.length();
				for (int i = 0; i < size; i++) {

					JSONArray appArray = downArray.optJSONArray(i);
					if (null != appArray) {
						AppInfo appInfo = new AppInfo();
						appInfo.setActionType(1);
						appInfo.setSource(source);

						if (aid > 0) {
							appInfo.setPackageId(aid);
						}

						appInfo.setListPosition(-3);
						// A missing or mistyped field in any entry throws straight to the outer
						// catch. That skips downloadApps, so the whole batch downloads nothing,
						// not just the bad entry.
						appInfo.setId(appArray.getLong(0));
						appInfo.setPackageName(appArray.getString(1));
						appInfo.setName(appArray.getString(2));
						appInfo.setVersionCode(appArray.getInt(3));
						appInfo.setIconUrl("");
						appInfo.setFileSize(appArray.getLong(4));
						appInfo.setHasDiff(appArray.getInt(5) == 1);

						if (mActivity instanceof WebPageBaseActivity) {
							appInfo.setSource(((WebPageBaseActivity) mActivity)
									.getSourceTag());
						}
						SdkInfoHelper.fill(appArray.getString(6), appInfo);
						appInfoList.add(appInfo);
					}
				}
				downloadApps(appInfoList);
			} catch (Exception e) {

			}

		}
	}

	/**
	 * A null list is ignored. Otherwise the whole list goes to the download manager in a single
	 * call.
	 */
	public void downloadApps(List<AppInfo> appInfoList) {

		if (null != appInfoList) {
			AppDownloadManager.getInstance(mActivity).downloadAppList(mActivity, appInfoList, null);
		}
	}

	/**
	 * Decides among a dialog, a toast, a detail page or a fresh download. Installed-version checks
	 * come first. When the exact version is installed, an activity call with
	 * FLAG_SHOW_INSTALLED_DIALOG gets a confirm dialog and a cloud push gets a toast, and both
	 * return. Every other case falls through to the task-state check.
	 */
	public void download(final AppInfo info, int fromFlag, final int type) {
		info.setFromFlag(fromFlag);
		if ((AppManager.getInstance(mActivity).isInstalledVersion(info.getPackageName(), info.getVersionCode()))) {
			if (fromFlag == TYPE_FROM_ACTIVITY
					&& (FLAG_SHOW_INSTALLED_DIALOG == (type & FLAG_SHOW_INSTALLED_DIALOG))) {
				// When the host is finishing, no dialog is shown but the method still returns, so
				// nothing downloads.
				if (!mActivity.isFinishing()) {
					mActivity.runOnUi(new Runnable() {

						@Override
						public void run() {
							MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
							builder.setTitle(R.string.join_action);
							builder.setMessage(
									mActivity
											.getResString(R.string.dlg_msg_activity_tips),
									true);
							builder.setPositiveButton(R.string.dlg_btn_need_ok).setPositiveListener(
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// After the user confirms, the download is started
											// again. If the task is in state 5 and not already
											// installing, it is installed, but only when
											// FLAG_IN_PKG_INSTALL is in type.
											checkDownload(info, type);
											Integer state = AppDownloadManager
													.getInstance(mActivity)
													.getTaskState(info.getId());
											if (state != null
													&& state == 5
													&& !AppDownloadManager.getInstance(mActivity)
															.isInstalling(info.getId())) {
												if ((type & FLAG_IN_PKG_INSTALL) == FLAG_IN_PKG_INSTALL) {
													AppDownloadManager.getInstance(mActivity).installTask(info.getId(),
															false, false);
												}
											}
										}
									});
							builder.create().show();
						}
					});
				}
				return;
			} else if (fromFlag == TYPE_FROM_CLOUD_PUSH) {
				mActivity.showToast(
						mActivity
								.formatString(R.string.toast_activity_installed,
										new Object[] { info.getName() }), Toast.LENGTH_SHORT);
				return;
			}
		}
		// State 5 is the state whose cloud-push response is the toast_activity_downloaded message.
		// Activity and third-browser calls instead open the detail page with auto-download.
		// TYPE_FROM_COOPERATE_WEB does nothing here.
		Integer state = AppDownloadManager.getInstance(mActivity).getTaskState(info.getId());
		if (state != null && state == 5) {
			if (fromFlag == TYPE_FROM_CLOUD_PUSH) {
				mActivity.showToast(
						mActivity.formatString(R.string.toast_activity_downloaded,
								new Object[] { info.getName() }), Toast.LENGTH_SHORT);
			} else if (fromFlag == TYPE_FROM_ACTIVITY
					|| fromFlag == TYPE_FROM_THIRD_BROWS) {
				inDetail(info, type, true);
			}
		} else {
			if (fromFlag == TYPE_FROM_CLOUD_PUSH) {
				// The id appended to the operation path depends on where the call came from.
				// Third-browser and cooperate-web downloads append nothing.
				OpPathLabels.appendId(196615L);
			} else if (fromFlag == TYPE_FROM_ACTIVITY) {
				OpPathLabels.appendId(1507330L);
			}
			// The download manager is reached on the UI thread because this method can run on the
			// bridge thread.
			mActivity.runOnUi(new Runnable() {
				public void run() {
					checkDownload(info, type);
				}
			});
		}
	}

	/**
	 * Starts the download. When the manager calls back with an app id, the detail page opens
	 * without auto-download, but only if FLAG_IN_DETAIL_BY_PKG is set in type.
	 */
	private void checkDownload(final AppInfo info, final int type) {
		AppDownloadManager.getInstance(mActivity).downloadAppWithOptions(mActivity, info, new AppDownloadManager.AppIdCallback() {
			@Override
			public void onCallback(long aid) {
				inDetail(info, type);
			}
		}, null, false, true);
	}

	private void inDetail(AppInfo info, int type) {
		inDetail(info, type, false);
	}

	/**
	 * Does nothing unless bit FLAG_IN_DETAIL_BY_PKG is set in type. With noAppFlag 2 the app opens
	 * as a web area-list page. Otherwise AppDetailsActivity opens with data type 2, plus
	 * EXTRA_AUTODOWN 1 when isDownload is true. For example, type 1 with a state-5 task from an
	 * activity opens details set to auto-download.
	 */
	private void inDetail(AppInfo info, int type, boolean isDownload) {
		if ((type & FLAG_IN_DETAIL_BY_PKG) == FLAG_IN_DETAIL_BY_PKG) {
			Intent aDIntent = null;
			// 标志为2时以网页方式打开
			if (info.getNoAppFlag() == 2) {
				aDIntent = new Intent(mActivity, AreaListWebPageActivity.class);
				aDIntent.putExtra("EXTRA_TYPE", 6);
				aDIntent.putExtra("EXTRA_TITLE", info.getWebTitle());
				aDIntent.putExtra("EXTRA_URL", info.getWebUrl());
				aDIntent.putExtra("EXTRA_DATA", info);
			} else {
				aDIntent = new Intent(mActivity, AppDetailsActivity.class);
				aDIntent.putExtra("EXTRA_DATA", info);
				if (isDownload) {
					aDIntent.putExtra("EXTRA_AUTODOWN", 1);
				}
				aDIntent.putExtra("EXTRA_DATA_TYPE", 2);
			}
			mActivity.startActivity(aDIntent);
		}
	}

	/**
	 * Activity专用获取app下载状态接口
	 * 
	 * @param aid
	 * @return int类型的下载状态，-1表示无下载状态
	 */
	@JavascriptInterface
	public int getDownloadStateForActivity(long aid) {
		Integer state = AppDownloadManager.getInstance(mActivity).getTaskState(aid);
		return state != null ? state : -1;
	}

	/**
	 * Activity专用暂停下载接口
	 * 
	 * @param aid
	 */
	@JavascriptInterface
	public void pauseDownloadForActivity(long aid) {
		AppDownloadManager.getInstance(mActivity).pauseTaskById(aid);
	}

	/**
	 * Activity专用继续下载接口
	 * 
	 * @param aid
	 */
	@JavascriptInterface
	public void resumeDownloadForActivity(final long aid) {
		// The resume is skipped when the host is finishing. Otherwise it runs on the UI thread,
		// because startTaskById takes the activity.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUi(new Runnable() {
				@Override
				public void run() {
					AppDownloadManager.getInstance(mActivity).startTaskById(mActivity, aid);
				}
			});
		}
	}

	/**
	 * Activity专用删除下载接口
	 * 
	 * @param aid
	 */
	@JavascriptInterface
	public void deleteDownloadForActivity(long aid) {
		AppDownloadManager.getInstance(mActivity).removeTaskById(aid);
	}

	/**
	 * Activity专用安装app接口
	 * 
	 * @param aid
	 */
	@JavascriptInterface
	public void installAppForActivity(long aid) {
		// The install is only attempted when the manager holds download info for the id. Unknown
		// ids are ignored silently.
		if (AppDownloadManager.getInstance(mActivity).getDownloadInfo(aid) != null) {
			AppDownloadManager.getInstance(mActivity).installTask(aid, false, false);
		}
	}

	/**
	 * Activity专用打开app接口
	 * 
	 * @param pkgName
	 */
	@JavascriptInterface
	public void openAppForActivity(String pkgName, long... aids) {
		// aids[0] is the app id, and the optional aids[1] is the ads id (0 when absent). A
		// gift-use report is sent in the background only from a Uri-handler or web page host (from
		// 3) or an action web page (from 2). The app is opened whatever the host.
		if (!TextUtils.isEmpty(pkgName)) {
			final GiftUseTask task = new GiftUseTask(mActivity);
			long aid = aids[0];
			long adsId = (aids.length == 2) ? aids[1] : 0l;
			int from = -1;

			// 来源：3 网页/Uri入口，2 活动网页
			if (mActivity instanceof AnzhiUriHandlerActivity
					|| mActivity instanceof WebPageBaseActivity) {
				from = 3;
			} else if (mActivity instanceof ActionWebPageActivity) {
				from = 2;
			}

			if (from != -1) {
				task.setParams(from, aid, adsId, pkgName);
				TaskRunner.runInBackground(new Runnable() {
					public void run() {
						task.request();
					}
				});
			}
			mActivity.openApp(pkgName, adsId);
		}
	}

	/**
	 * obj must hold a Long app id, a package name and an optional Long ads id. A bad cast or a
	 * short array is caught and logged before startActivity runs, so the scheme URI is then not
	 * opened at all.
	 */
	@JavascriptInterface
	public void openAppForActivityScheme(String uri, Object... obj) {
		if (!TextUtils.isEmpty(uri)) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				final GiftUseTask task = new GiftUseTask(mActivity);
				long aid = (Long) obj[0];
				String pkgName = (String) obj[1];
				long adsId = 0;
				if (obj.length == 3) {
					adsId = (Long) obj[2];
				}
				int from = -1;

				if (mActivity instanceof AnzhiUriHandlerActivity
						|| mActivity instanceof WebPageBaseActivity) {
					from = 3;
				} else if (mActivity instanceof ActionWebPageActivity) {
					from = 2;
				}

				if (from != -1) {
					task.setParams(from, aid, adsId, pkgName);
					TaskRunner.runInBackground(new Runnable() {
						public void run() {
							task.request();
						}
					});
				}

				mActivity.startActivity(intent);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Activity专用进入应用详情接口
	 */
	@JavascriptInterface
	public void inDetail(long aid, long bannerId, int bannerPos) {
		// Opens details by app id, using data type 3 where the package-name variants use 2. Banner
		// info is joined as "id,pos", so banner 12 at position 3 gives "12,3". The ads type is 3
		// or 2 by host, and -1 for any other host.
		Intent aDIntent = new Intent(mActivity, AppDetailsActivity.class);
		AppInfo appInfo = new AppInfo();
		appInfo.setId(aid);
		appInfo.setListPosition(-4);
		appInfo.setBannerInfo(bannerId + "," + bannerPos);
		aDIntent.putExtra("EXTRA_DATA", appInfo);
		aDIntent.putExtra("EXTRA_DATA_TYPE", 3);

		int adsType = -1;
		if (mActivity instanceof AnzhiUriHandlerActivity
				|| mActivity instanceof WebPageBaseActivity) {
			adsType = 3;
		} else if (mActivity instanceof ActionWebPageActivity) {
			adsType = 2;
		}

		aDIntent.putExtra("EXTRA_DATA_ADS_TYPE", adsType);
		aDIntent.putExtra("EXTRA_DATA_ADS_ID", bannerId);

		mActivity.startActivity(aDIntent);
	}

	/**
	 * Activity专用进入应用详情接口
	 */
	@JavascriptInterface
	public void inDetail(String pkgName, long bannerId, int bannerPos) {
		// Same as the id variant but looks the app up by package name, with data type 2.
		Intent aDIntent = new Intent(mActivity, AppDetailsActivity.class);
		AppInfo appInfo = new AppInfo();
		appInfo.setPackageName(pkgName);
		appInfo.setListPosition(-4);
		appInfo.setBannerInfo(bannerId + "," + bannerPos);
		aDIntent.putExtra("EXTRA_DATA", appInfo);
		aDIntent.putExtra("EXTRA_DATA_TYPE", 2);

		int adsType = -1;
		if (mActivity instanceof AnzhiUriHandlerActivity
				|| mActivity instanceof WebPageBaseActivity) {
			adsType = 3;
		} else if (mActivity instanceof ActionWebPageActivity) {
			adsType = 2;
		}

		aDIntent.putExtra("EXTRA_DATA_ADS_TYPE", adsType);
		aDIntent.putExtra("EXTRA_DATA_ADS_ID", bannerId);
		mActivity.startActivity(aDIntent);
	}

	@JavascriptInterface
	public void inDetailByPackageName(String pkgName, long bannerId,
			int bannerPos) {
		inDetail(pkgName, bannerId, bannerPos);
	}

	/**
	 * Same as the package-name variant, and also carries a display name into the detail page.
	 */
	@JavascriptInterface
	public void inDetail(String pkgName, long bannerId, int bannerPos,
			String appName) {
		Intent aDIntent = new Intent(mActivity, AppDetailsActivity.class);
		AppInfo appInfo = new AppInfo();
		appInfo.setPackageName(pkgName);
		appInfo.setName(appName);
		appInfo.setListPosition(-4);
		appInfo.setBannerInfo(bannerId + "," + bannerPos);
		aDIntent.putExtra("EXTRA_DATA", appInfo);
		aDIntent.putExtra("EXTRA_DATA_TYPE", 2);

		int adsType = -1;
		if (mActivity instanceof AnzhiUriHandlerActivity
				|| mActivity instanceof WebPageBaseActivity) {
			adsType = 3;
		} else if (mActivity instanceof ActionWebPageActivity) {
			adsType = 2;
		}

		aDIntent.putExtra("EXTRA_DATA_ADS_TYPE", adsType);
		aDIntent.putExtra("EXTRA_DATA_ADS_ID", bannerId);
		mActivity.startActivity(aDIntent);
	}

	/**
	 * Activity专用获取指定app是否安装接口
	 * 
	 * @param pkgName
	 */
	@JavascriptInterface
	public int isInstalledApp(String pkgName) {
		// Returns 1 when installed and 0 otherwise, including for an empty package name.
		boolean install = false;
		if (!TextUtils.isEmpty(pkgName)) {
			AppManager appManager = AppManager.getInstance(mActivity);
			install = appManager.isInstalled(pkgName);
		}
		return (install) ? 1 : 0;
	}

	/**
	 * Returns -3 for an empty package name and -2 when the app is not installed. Otherwise it
	 * returns the sign of comparing the installed version with the requested one. For example,
	 * installed 10 against requested 12 gives a negative value.
	 */
	@JavascriptInterface
	public int isInstalledApp(String pkgName, int versionCode) {
		int result = -3;
		if (!TextUtils.isEmpty(pkgName)) {
			AppManager appManager = AppManager.getInstance(mActivity);
			Integer installedVersion = appManager.getInstalledVersionCode(pkgName);

			if (installedVersion == null) {
				return -2;
			} else {
				result = installedVersion.compareTo(versionCode);
			}
		}
		return result;
	}

	@JavascriptInterface
	public void selectPage(int page) {
		// Pages 1 to 5 force a switch to tabs 0 to 4. Page 1 also selects page index 1 inside tab
		// 0, and the others select page 0. Page 6 only adds a flag, and any other value starts
		// MainActivity with no extras.
		Intent intent = new Intent(mActivity, MainActivity.class);
		switch (page) {
		case 1:
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("TAB_INDEX", 0);
			intent.putExtra("PAGE_INDEX", 1);
			break;
		case 2:
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("TAB_INDEX", 1);
			intent.putExtra("PAGE_INDEX", 0);
			break;
		case 3:
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("TAB_INDEX", 2);
			intent.putExtra("PAGE_INDEX", 0);
			break;
		case 4:
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("TAB_INDEX", 3);
			intent.putExtra("PAGE_INDEX", 0);
			break;
		case 5:
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("TAB_INDEX", 4);
			intent.putExtra("PAGE_INDEX", 0);
			break;
		case 6:
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			break;
		default:
			break;
		}
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void registerCallback(String methods) {
		if (!StringUtils2.isEmpty(methods)) {
			// The names are split on commas with no trimming, so "onA, onB" keeps the leading
			// space. A null or empty string leaves the previous array in place.
			mCallbacks = methods.split(",");
		}
	}

	@JavascriptInterface
	public void showToastForJs(String msg) {
		mActivity.showToast(msg, Toast.LENGTH_SHORT);
	}

	@JavascriptInterface
	public String getIMEI() {
		return DeviceUtils.getImei(mActivity);
	}

	@JavascriptInterface
	public String getIMSI() {
		return DeviceUtils.getImsi(mActivity);
	}

	@JavascriptInterface
	public String getTel() {
		// A null or empty number is normalized to "" so the page always receives a string.
		String tel = DeviceUtils.getPhoneNumber(mActivity);
		if (StringUtils2.isEmpty(tel)) {
			tel = "";
		}
		return tel;
	}

	@JavascriptInterface
	public void login() {
		// Skips the call when the account screen is already on top, so no second login screen
		// stacks. Logged-in users get a toast. Guests get the account screen for a result.
		if(MarketBaseActivity.getTopActivity() instanceof AccountTransactionsActivity){
			Logger.warn("登录框已经显示在前台");
		}else{
			if (!SessionState.getInstance(mActivity).isGuest()) {
				mActivity.showToast("已经登录,请清除缓存再试", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent();
				intent.setClass(mActivity, AccountTransactionsActivity.class);
				intent.putExtra("PAGE_TYPE", 8);
				mActivity.startActivityForResult(intent, 4113);
			}
		}

	}

	@JavascriptInterface
	public void logOut() {
		// Does nothing for guests. It uses the same request code as login, so one result handler
		// sees both.
		if (!SessionState.getInstance(mActivity).isGuest()) {
			Intent intent = new Intent();
			intent.setClass(mActivity, AccountLogoutActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.startActivityForResult(intent, 4113);
		}
	}

	@JavascriptInterface
	public void launch(String params, String sdkStr) {
		Logger.debug("WebView launch params " + params + ", fromId " + sdkStr);
		try {
			JSONObject jParams = new JSONObject(params);
			LaunchBaseInfo info = LaunchManager.getInstance().parse(jParams);
			LaunchManager.getInstance().launch(info, mActivity, 16, sdkStr);
		} catch (JSONException e) {
			Logger.error(e);
		}
	}

	@JavascriptInterface
	public void launchInviteInstall() {
	}



	@JavascriptInterface
	@SuppressLint("NewApi")
	public void followByWeiXin(String content, String imgUrl) {
		// Copying the text and following with the image are independent, so either one runs when
		// only its own argument is present.
		if (mActivity != null) {
			if (!StringUtils2.isEmpty(content)) {
				StringUtils2.copyToClipboard(mActivity, content);
			}
			if (!StringUtils2.isEmpty(imgUrl)) {
				mActivity.followWeiXin(imgUrl);
			}
		}
	}

	@JavascriptInterface
	public int getHeaderHeight() {
		return 0;
	}

	/**
	 * 所有App列表接口
	 */
	@JavascriptInterface
	public String getAllAppList(int type) {
		// Runs the list request synchronously on the calling thread and returns whatever the
		// request appended to the builder, which is empty when nothing was written.
		NoFlowListProtocol p = new NoFlowListProtocol(
				mActivity);
		StringBuilder ret = new StringBuilder();
		p.setParams(new Object[] { type }).setOutputs(ret).request();
		return ret.toString();
	}

	/**
	 * 所有App列表接口
	 */
	@JavascriptInterface
	public String getAllAppList(int type, int screenW, int density) {
		// Same request, with screen width and density as extra parameters.
		NoFlowListProtocol p = new NoFlowListProtocol(
				mActivity);
		StringBuilder ret = new StringBuilder();
		p.setParams(type, screenW, density).setOutputs(ret).request();
		return ret.toString();
	}

	/**
	 * App信息获取接口
	 */
	@JavascriptInterface
	public String getAppInfo(String pkgName, long adsId) {
		// Synchronous lookup of one app by package name and ads id. The result is returned as the
		// text the request writes.
		AppInfoRequest p = new AppInfoRequest(mActivity);
		StringBuilder ret = new StringBuilder();
		p.setParams(1, pkgName, adsId).setOutputs(ret).request();
		return ret.toString();
	}

	/**
	 * Needs both a frame and its WebView. The keyboard is hidden on the UI thread through the
	 * WebView's window token.
	 */
	protected void hideKeyboard(final LoadingWebFrame frame) {
		if (mActivity != null && frame != null && frame.getWebView() != null) {
			mActivity.runOnUi(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(frame.getWebView()
							.getWindowToken(), 0);

				}
			});

		}

	}

	@JavascriptInterface
	public void closePage() {
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.finish();
		}
	}

	@JavascriptInterface
	public void getShareDialog(String jsonMsg) {

		try {
			Logger.warn(jsonMsg);
			JSONObject jObj = new JSONObject(jsonMsg);
			String extraJsonMsg = null;
			String shareMsg = jObj.optString("TEXT");
			String url = jObj.optString("URL");
			String actionUrl = jObj.optString("ACTIONURL");
			String weixinUrl = jObj.optString("URLWEIXIN");

			// Routing follows the host type, with WebPageBaseActivity tested first. Hosts of any
			// other type ignore the call.
			if (mActivity instanceof WebPageBaseActivity) {
				((WebPageBaseActivity) mActivity).showShareDialog(extraJsonMsg, url,
						shareMsg, actionUrl, weixinUrl);
			} else if (mActivity instanceof WebPageH5Activity) {
				((WebPageH5Activity) mActivity).share(extraJsonMsg, url, shareMsg,
						actionUrl, weixinUrl);
			} else if (mActivity instanceof MainActivity) {
				setShareParaAndShowDialog(extraJsonMsg, url, shareMsg,
						actionUrl, weixinUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setShareParaAndShowDialog(String event, String url,
			String shardMsg, String shardExtra, String actionUrl) {

	}

	/**
	 * 评论列表获取
	 * 
	 * @param type
	 *            接口类型 常量： SUBJECT_DETAIL_COMMENTS_LIST 专题详情评论列表接口
	 *            SOFT_COMMENTS_LIST_NEW 软件评论列表接口
	 * @return 请求成功时返回结果json，否则返回空串
	 */
	@JavascriptInterface
	public String getCommentList(String type, String subId, String aid,
			final int pageIndex, final int pageSize, final String callback) {
		// type chooses the request class, and an unknown type returns "" without any network call.
		// Both requests write their JSON into the builder and carry the current operation path.
		// The JSON is returned only on status 200.
		StringBuilder json = new StringBuilder();
		BaseRequest connManager;
		if ("SUBJECT_DETAIL_COMMENTS_LIST".equals(type)) {
			connManager = new SubjectDetailCommentsRequest(
					mActivity);
			connManager.setParams(subId, aid, pageIndex, pageSize);
			List<AppCommentInfo> cList = new ArrayList<AppCommentInfo>(1);
			connManager.setOutputs(cList, json, pageIndex, null);

		} else if ("SOFT_COMMENTS_LIST_NEW".equals(type)) {
			connManager = new CommentsListRequest(mActivity);
			connManager.setParams(subId, aid, pageIndex, pageSize);
			connManager.setOutputs(new ArrayList<AppCommentInfo>(1), json, 0);
		} else {
			return "";
		}
		connManager.setPath(OpPathLabels.getPath());
		int code = connManager.requestCode(false);
		return (200 == code) ? json.toString() : "";
	}

	@JavascriptInterface
	public String getCommentDetail(long subId, String aid, long commentId,
			int type, int pageIndex, int pageSize, String callback) {
		// callback is attached as extra info on the request. The JSON is returned only when the
		// status code is 200.
		StringBuilder json = new StringBuilder();
		SoftCommentDetailList cdl = new SoftCommentDetailList(
				mActivity);
		cdl.setPath(OpPathLabels.getPath());
		cdl.setExtraInfo(callback);
		cdl.setParams(subId, aid, commentId, pageIndex, pageSize,
				type);
		cdl.setOutputs(json, null, 0);
		int code = cdl.requestCode(false);
		return (200 == code) ? json.toString() : "";
	}

	@JavascriptInterface
	public void addCommentPraise(final long commentId, final String aid,
			final int aversion, final String jsonMsg) {
		// A praise is recorded locally as a FeatureInfo keyed by commentId, aid and type 2. The
		// record is stored before the background request, so a repeat tap shows the
		// already-approved toast even if the request fails.
		FeatureInfo f = new FeatureInfo();
		f.setTime(commentId);
		f.setName(aid);
		f.setType(2);
		if (CommentManager.getInstance(mActivity).findComment(f) == null) {
			// The stored size becomes the count that getCommentPraiseCount reports. For example,
			// aversion 4 is stored as 5.
			f.setSize(aversion + 1);
			CommentManager.getInstance(mActivity).storeComment(f, true);
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					HighOpinionTask task = new HighOpinionTask(
							mActivity);
					task.setPath(OpPathLabels.getPath());
					task.setExtraInfo(jsonMsg);
					task.setParams(commentId, 2).request();
				}
			});

		} else {
			mActivity.showToastRes(R.string.comment_approvaled, Toast.LENGTH_SHORT);
		}
	}

	@JavascriptInterface
	public boolean isCommentPraised(long commentId, String aid) {
		// Uses the same three-part key as addCommentPraise.
		FeatureInfo f = new FeatureInfo();
		f.setTime(commentId);
		f.setName(aid);
		f.setType(2);
		FeatureInfo temp = CommentManager.getInstance(mActivity).findComment(f);
		return (null != temp);
	}

	@JavascriptInterface
	public long getCommentPraiseCount(long commentId, String aid) {
		// Returns 0 when no local praise record exists.
		FeatureInfo f = new FeatureInfo();
		f.setTime(commentId);
		f.setName(aid);
		f.setType(2);
		FeatureInfo temp = CommentManager.getInstance(mActivity).findComment(f);
		return null == temp ? 0 : temp.getSize();
	}

	@JavascriptInterface
	public void showCommentOrReplyBottomView(int type, int pageIndex,
			int subjectId, String aid, String jsonMsg, String callback) {
		// Only WebPageBaseActivity hosts react. The page first gets the bottom height: the pixel
		// value of 50dp divided by display density, cast to int. The comment JSON is then parsed
		// and shown, with its parent comment id, or 0 when there is no parent.
		if (mActivity instanceof WebPageBaseActivity) {
			((WebPageBaseActivity) mActivity).callJavaScript("setBottomHeight",
					new Object[] { (int) (mActivity.dpToPx(50.0F) / mActivity.getResources()
							.getDisplayMetrics().density) });
			try {
				AppCommentReplyInfo info = parseCommentInfo(type, pageIndex,
						subjectId, aid, jsonMsg);
				((WebPageBaseActivity) mActivity)
						.showCommentBottomView(
								0,
								info,
								subjectId,
								pageIndex,
								aid,
								type,
								null == info ? 0l
										: null == info.getParentComment() ? 0l : info.getParentComment()
												.getCommentId(), callback);
			} catch (JSONException e) {
				Logger.error(e);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Returns null for an empty jsonMsg, and callers then pass parent id 0. Type 2 copies the
	 * parsed comment into the reply info. Type 3 also parses the COMMENT_REPLY array. Other types
	 * just wrap the comment.
	 */
	private AppCommentReplyInfo parseCommentInfo(int type, int pageIndex,
			int subjectId, String aid, String jsonMsg) throws Exception {
		AppCommentReplyInfo info = null;
		if (!StringUtils2.isEmpty(jsonMsg)) {
			JSONObject jObj = new JSONObject(jsonMsg);
			AppCommentInfo comment = new AppCommentInfo();
			CommentSectionList.parseComment(mActivity, comment, jObj,
					subjectId, aid, 0);
			info = new AppCommentReplyInfo(comment);
			switch (type) {
			case 2:
				CommentItemView.copyCommentInfo(info, comment);
				break;
			case 3:
				JSONArray replyArray = jObj.optJSONArray("COMMENT_REPLY");
				SoftCommentDetailList.parseReply(info, replyArray,
						subjectId, aid);
				break;
			default:
				break;
			}
		}
		return info;
	}

	@JavascriptInterface
	public void postCommentOrReplyProtocol(String action, int type,
			int pageIndex, int subjectId, String aid, String jsonMsg,
			String stateJsonMsg) {
		// An empty action returns at once. Otherwise parsing and parent-id selection work as in
		// showCommentOrReplyBottomView, and stateJsonMsg passes through unchanged.
		if (StringUtils2.isEmpty(action)) {
			return;
		}
		if (mActivity instanceof WebPageBaseActivity) {
			try {
				AppCommentReplyInfo info = parseCommentInfo(type, pageIndex,
						subjectId, aid, jsonMsg);
				((WebPageBaseActivity) mActivity)
						.postComment(
								action,
								info,
								subjectId,
								pageIndex,
								aid,
								type,
								null == info ? 0l
										: null == info.getParentComment() ? 0l : info.getParentComment()
												.getCommentId(), stateJsonMsg);
			} catch (JSONException e) {
				Logger.error(e);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	@JavascriptInterface
	public void subscribeActionApp(int subId, String aid, long eventTime,
			String subMsg) {
		// Invalid input does nothing silently. eventTime is only validated: the calendar event
		// uses the start time from the server result, with aid formatted into the title.
		if (mActivity != null && subId > 0 && !StringUtils2.isEmpty(aid) && eventTime > 0l) {
			SubscribeItemView.SubscribeResult result = new SubscribeItemView.SubscribeResult();
			BaseRequest connManager = new SubscribeAppRequest(
					mActivity);
			connManager.setPath(OpPathLabels.getPath());
			result.setSubscribeId(subId);
			if (connManager.setParams(new Object[] { subId }).setOutputs(result).request() == 200) {
				long eId = SubscribeItemView.addCalendarEvent(mActivity, 0,
						mActivity.formatString(R.string.subscribe_calender_title, new Object[] { aid }),
						subMsg, result.getStartTime());
				Intent intent = new Intent();
				// The result is both stored in ActivityResultHub and returned through setResult,
				// with the id and done count, for whichever screen launched this one.
				ActivityResultHub.getInstance().setSubscribeResult(result);
				intent.putExtra("EXTRA_SUBSCRIBE_ID", subId);
				intent.putExtra("EXTRA_SUBSCRIBE_DONE_NUMBER",
						result.getDoneNumber());
				mActivity.setResult(143096208, intent);
				SubscribeItemView.reportSubscribe(mActivity, eId, subId);
				// A positive event id means a calendar entry was added, which selects the longer
				// success toast.
				if (eId > 0) {
					mActivity.showToastRes(R.string.subscribe_ok_caledar, Toast.LENGTH_SHORT);
				} else {
					mActivity.showToastRes(R.string.subscribe_ok, Toast.LENGTH_SHORT);
				}
			} else {
				mActivity.showToastRes(R.string.subscribe_app_failed, Toast.LENGTH_SHORT);
			}
		}
	}

	@JavascriptInterface
	public long addCalendar(String aid, long eventTime, String subMsg) {
		if (mActivity != null && !StringUtils2.isEmpty(aid) && eventTime > 0l) {
			return SubscribeItemView.addCalendarEvent(mActivity, 0, aid, subMsg, eventTime);
		}
		return -1;
	}

	@JavascriptInterface
	public void openPicturesForActivity(int pos, String thumbPics,
			String orgPics) {
		// Thumbnails are required. When originals are missing, the thumbnail list is used in their
		// place. Unparseable JSON returns without opening anything.
		if (mActivity != null && pos >= 0 && !StringUtils2.isEmpty(thumbPics)) {
			boolean noOrg = StringUtils2.isEmpty(orgPics);
			String[] thumbs;
			String[] orgs;
			try {
				// 没有原图时使用缩略图
				if (noOrg) {
					orgPics = thumbPics;
				}
				JSONArray thumbArray = new JSONArray(thumbPics);
				thumbs = new String[thumbArray.length()];
				for (int i = 0; i < thumbArray.length(); i++) {
					thumbs[i] = thumbArray.optString(i);
				}
				JSONArray orgArray = new JSONArray(orgPics);
				orgs = new String[orgArray.length()];
				for (int i = 0; i < orgArray.length(); i++) {
					orgs[i] = orgArray.optString(i);
				}
			} catch (Exception e) {
				return;
			}
			// Both arrays are cut to the shorter length so their indexes line up. For example, 5
			// thumbnails and 3 originals leave 3 of each.
			if (thumbs.length != orgs.length) {
				if (thumbs.length > orgs.length) {
					String[] temp = new String[orgs.length];
					for (int i = 0; i < orgs.length; i++) {
						temp[i] = thumbs[i];
					}
					thumbs = temp;
				} else {
					String[] temp = new String[thumbs.length];
					for (int i = 0; i < thumbs.length; i++) {
						temp[i] = orgs[i];
					}
					orgs = temp;
				}
			}

			// The viewer gets a fixed origin of (0, 0) with animation off, so it opens without a
			// zoom-from-view effect.
			int[] locationPoint = new int[2];
			Intent picIntent = new Intent(mActivity, ScreenshotsActivity.class);
			picIntent.putExtra("EXTRA_POS", pos);
			picIntent.putExtra("EXTRA_THUMBS", thumbs);
			picIntent.putExtra("EXTRA_THUMBS_WIFI", orgs);
			picIntent.putExtra("EXTRA_3G_PIC", thumbs);
			picIntent.putExtra("EXTRA_WIFI_PIC", orgs);
			picIntent.putExtra("EXTRA_LOCATION_X", locationPoint[0]);
			picIntent.putExtra("EXTRA_LOCATION_Y", locationPoint[1]);
			picIntent.putExtra("EXTRA_ANINAMATION", false);
			mActivity.startActivity(picIntent);
		}
	}

	@JavascriptInterface
	public void openVideoForActivity(String title, String url, int size) {
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, VideoActivity.class);
			BannerVideoInfo info = new BannerVideoInfo();
			info.setVideoUrl(url);
			info.setTitle(title);
			info.setSize(size);
			intent.putExtra("EXTRA_VIDEO_INFO", info);
			mActivity.startActivity(intent);
		}
	}

	@JavascriptInterface
	public void copyText(String shardMsg) {
		if (mActivity != null) {
			StringUtils2.copyToClipboard(mActivity, shardMsg);
		}
	}

	@JavascriptInterface
	public String getDeviceInfo() {
		if (mActivity == null) {
			return "";
		}
		String deviceJson = "";
		try {
			JSONObject responseObject = new JSONObject();
			JSONObject responseBodyObject = new JSONObject();
			responseBodyObject.put(
					"device",
					ProtocolUtils.getDeviceJson(mActivity));

			responseBodyObject.put("msg", "");

			responseObject.put("body", responseBodyObject);

			JSONObject responseHeadObject = new JSONObject();
			responseHeadObject.put("sign", "");
			responseHeadObject.put("appkey", ProtocolUtils.getAppKey());
			responseHeadObject.put("time",
					System.currentTimeMillis());
			responseHeadObject.put("versioncode",
					MarketApplication.getVersionCode());
			responseHeadObject.put("atype", 1);
			responseHeadObject.put("version", MarketApplication.getVersionName());
			responseObject.put("header", responseHeadObject);
			deviceJson = responseObject.toString();
			deviceJson = CryptoUtils.encrypt(deviceJson, "YOUR_DEVICE_INFO_KEY");
		} catch (JSONException e) {
		}
		return deviceJson;
	}
	
	@JavascriptInterface
	public void createShortcutLauncher(final String name, final String iconUrl, final String json){
		if(!StringUtils2.isEmpty(name) && !StringUtils2.isEmpty(iconUrl) && !StringUtils2.isEmpty(json)){
			TaskRunner.runInBackground(new Runnable() {
				@Override
				public void run() {
					MarketApplication application = MarketApplication.getInstance();
					if (application != null) {
						ShortcutSettings shortcutCache = ShortcutSettings.getInstance(application.getApplicationContext());
						// A new shortcut is built only when neither the settings cache nor the
						// application already knows the name. The JSON must also parse to web
						// launch info.
						if(!shortcutCache.isShortcutCreated(name) && !application.hasShortcut(name)){
							LaunchBaseInfo f = LaunchManager.getInstance().parse(json);
							if (!(f instanceof LaunchWebInfo)) {
								Logger.warn("not expected info!");
							} else {
								Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
								shortcutIntent.setClass(application, CooperateQuickIconActivity.class);
								shortcutIntent.putExtra("KEY_ICON_LAUNCHINFO", json);
								shortcutIntent.putExtra("EXTRA_FROM", 9);
								shortcutIntent.putExtra("KEY_ICON_NAME", name);
								Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
								addShortcutIntent.putExtra("duplicate", false);
								addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
								// The icon is cached under the URL's hash code. A null icon skips
								// the broadcast and both records, so a later call can try again.
								Drawable iconD = ImageLoader3
										.fetchDrawable(application.getApplicationContext(), iconUrl.hashCode() + "",
												iconUrl, false);
								if (iconD != null) {
									// The icon drawable is cast to BitmapDrawable and copied
									// through a scale matrix before it goes into the shortcut.
									Bitmap mBitmap = ((BitmapDrawable) iconD).getBitmap();
									Matrix matrix = ShortcutInstaller.createIconScaleMatrix(mBitmap);
									Bitmap bitPic = Bitmap.createBitmap(mBitmap, 0, 0,
											mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
									addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitPic);
									addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
									application.sendBroadcast(addShortcutIntent);
									SessionState.getInstance(application.getApplicationContext()).saveShortcut(name, 0, json, iconUrl);
									shortcutCache.setShortcutCreated(name, true);
								}
							}
						}else{
							// When the application already has the shortcut, only the stored
							// record is refreshed. When just the settings flag is set, nothing
							// happens.
							if (application.hasShortcut(name)) {
								SessionState.getInstance(application.getApplicationContext()).saveShortcut(name, 0, json, iconUrl);
							} 
						}
					}
				}
			});
		}else{
			Logger.warn("name:"+name+" iconurl:"+iconUrl+" json:"+json);
		}
	}
	
	@JavascriptInterface
	public void loadNewUrlCurrentPage(String url, String fakeSdkStr) {
		if (mActivity instanceof WebPageBaseActivity) {
			((WebPageActivity) mActivity).loadNewUrl(url, fakeSdkStr);
		} else if (mActivity instanceof MainActivity) {
			TabPageListener pageView = ((MainActivity) mActivity).getCurrentPage();
			H5WebController controller = null;
			if (pageView != null && pageView instanceof BaseChannelView) {
				controller = DynamicPageManager.getInstance(mActivity).getWebController((BaseChannelView)pageView);
			}
			if (controller != null) {
				controller.loadNewUrl(url, fakeSdkStr);
			}
		}
	}
	
	@JavascriptInterface
	public void requestOrientation(final int orientation) {
		if (mActivity != null) {
			mActivity.runOnUi(new Runnable() {
				@Override
				public void run() {
					mActivity.setRequestedOrientation(orientation);
				}
			});
		}
	}
	
	@JavascriptInterface
	public void exitPage() {
		if (mActivity != null) {
			if (mActivity instanceof MainActivity) {
				Intent intent = new Intent(mActivity, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("TAB_INDEX", 0);
				intent.putExtra("PAGE_INDEX", 0);
				intent.putExtra("EXTRA_FORCE_SWITCH", true);
				
				Intent back = new Intent();
				back.putExtra("EXTRA_MAIN_INTENT", intent);
				MainActivity.dispatchLaunchIntent(mActivity, back);
			} else {
				mActivity.exitPage();
			}
		}
	}
	
	@JavascriptInterface
	public void setFastScrollBarEnable(boolean enable) {
		if (mActivity instanceof MainActivity) {
			setFastScrollBtnEnable(enable);
		} else if (mActivity instanceof WebPageBaseActivity) {
			LoadingWebFrame webFrame = ((WebPageBaseActivity)mActivity).getWebFrame();
			if (webFrame != null) {
				webFrame.getFastScrollWebView().setFastScrollBarEnable(enable);
			}
		}
	}
	
	public void setFastScrollBtnEnable(boolean enable) {
		
	}
}
