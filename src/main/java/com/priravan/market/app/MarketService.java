/*
 * Background service that does work forwarded by the broadcast receivers and by notification
 * clicks; each start carries an EXTRA_OPT_TYPE code and usually a wrapped intent. onStart passes
 * each non-null start to dispatchOptIntent, which runs the matching handler on TaskRunner: 1 for
 * connectivity, 2 for package and storage events, 3 to 8, 10 and 11 for notification and push
 * clicks, and 9 for behavior stats. Most starts end with stopSelf(startId) from a TaskRunner
 * completion callback; for a connectivity broadcast, handleConnectivityChange calls it on each
 * branch. The static connected and connectingType fields keep the last network state between
 * starts, so repeats for an unchanged network do no work.
 */
package com.priravan.market.app;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.BuildOption;
import com.azyx.play.GoApkLoginAndRegister;
import com.azyx.play.R;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.SubscribeItemView;
import unnamed.Logger;
import unnamed.AzplayStorage;
import unnamed.Logger;
import unnamed.ReflectUtils;
import unnamed.StringUtils2;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.AdAnalyticsManager;
import unnamed.StatsManager;
import unnamed.Callback;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.CleanEntryManager;
import unnamed.ConfigSyncManager;
import unnamed.AppDownloadManager;
import unnamed.GamePushManager;
import unnamed.LaunchManager;
import unnamed.NoContentImageCache;
import unnamed.NotificationDispatcher;
import unnamed.PushManager2;
import unnamed.ShortcutManager;
import unnamed.SettingsManager;
import unnamed.SilentDownloadManager;
import unnamed.SplashCacheManager;
import unnamed.PushInfo;
import unnamed.HttpClient;
import unnamed.GiftUseTask;
import unnamed.SubmitChannelRequest;
import unnamed.BaseRequest;
import unnamed.AppPreferenceStore;

public class MarketService extends Service {
	/**
	 * True while a batch of cached analytics resends runs. uploadAnalytics uses getAndSet, so
	 * overlapping network changes start at most one batch.
	 */
	private AtomicBoolean uploadInProgress = new AtomicBoolean(false);
	/**
	 * Created when Android instantiates the service on the main thread, so posted runnables run
	 * there. Download suspend and resume calls go through it, and it is also handed to suspendAll.
	 */
	private Handler handler = new Handler();
	/**
	 * Only the analyze action is handled. An EXTRA_FASTER of 1 or 2 is stored under ANZHI_FAST; 0
	 * (the default when the extra is absent) or any other value stores nothing.
	 */
	protected void handleBehaviorIntent(Context context, Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			Logger.info("action " + action);

			if (action.equals("cn.goapk.market.behavior.analyze")) {
				int fast = intent.getIntExtra("EXTRA_FASTER", 0);

				Logger.debug("======!!!!!! handleBehaviorReceivedIntent:" + fast);

				if (fast == 1) {
					StatsManager.getInstance(getApplicationContext()).putInt("ANZHI_FAST", 1);
				}else if (fast == 2) {
					StatsManager.getInstance(getApplicationContext()).putInt("ANZHI_FAST", 2);
				}
			}
		}
	}

	/**
	 * Each branch first cancels the notification named by notification_id, which is 0 when absent.
	 * A pending forced market update overrides opType, so any click then opens the login/register
	 * screen. Types 5 to 8 put a flag on the nested EXTRA_MAIN_INTENT before MainActivity receives
	 * the outer intent, type 4 goes to PushManager2 instead, and type 11 may open an installed app
	 * directly. All branches except type 11 record an ad click for pushInfo, which may be null.
	 */
	private void handleNotificationClick(Context context, int opType, Intent intent, final PushInfo pushInfo) {
		if (intent != null) {
			if((AppManager.getInstance(context).getMarketUpdate() != null) && 
					(AppManager.getInstance(context).getMarketUpdate().isForceUpdate())) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Intent toLogin = new Intent();  
		        toLogin.setClassName(context.getPackageName(), GoApkLoginAndRegister.class.getName());  
		        toLogin.setAction(Intent.ACTION_MAIN);
		        toLogin.addCategory(Intent.CATEGORY_LAUNCHER);
		        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
		        // service context rather than from an activity.
		        toLogin.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(toLogin);
		        
		        AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			}
			else if(opType == 4) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PushManager2.getInstance(context).handleIntent(intent);
				
				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			}
			else if (opType == 3) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.dispatchLaunchIntent(context, intent);

				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			} else if (opType == 5) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				Intent mainIntend = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (mainIntend != null) mainIntend.putExtra("EXTRA_UPDATE_ALL_INTENT", true);
				MainActivity.dispatchLaunchIntent(context, intent);

				StatsManager.getInstance(context).putInt("NOTIFY_APP_UPDATE", 2);

				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			} else if (opType == 6) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				Intent mainIntend = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (mainIntend != null) mainIntend.putExtra("EXTRA_IS_NOTIFYCATION_DOWNLOAD", true);
				MainActivity.dispatchLaunchIntent(context, intent);
				
				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			} else if (opType == 7) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				Intent mainIntend = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (mainIntend != null) mainIntend.putExtra("EXTRA_IS_NOTIFICATION_INSTALL", true);
				MainActivity.dispatchLaunchIntent(context, intent);
				
				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			} else if (opType == 8) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				Intent mainIntend = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (mainIntend != null) mainIntend.putExtra("EXTRA_IS_NOTIFICATION_INSTALL_MARKET", true);
				MainActivity.dispatchLaunchIntent(context, intent);
				
				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			} else if (opType == 10) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);
				String pushIdStr = intent.getStringExtra("EXTRA_PUSH_INFO");
				// The receipt is sent only when the intent holds a non-empty string under
				// EXTRA_PUSH_INFO.
				if (!StringUtils2.isEmpty(pushIdStr))
					PushManager2.getInstance(getApplicationContext()).sendReceipt(pushIdStr, 1, null);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.dispatchLaunchIntent(context, intent);

				AdAnalyticsManager.getInstance().recordClicked(pushInfo);
			} else if (opType == 11) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).cancelNotification(notificationId);

				// If the notification asks to launch on install and the installed copy is at least
				// the notified version, the app is opened and a gift-use report is sent in the
				// background. The return then skips MainActivity. A missing AppInfo or an empty
				// package falls through to MainActivity.
				if(intent.getIntExtra("EXTRA_LAUNCH_WHEN_INSTALL",0) == 1) {
					final AppInfo info = intent.getParcelableExtra("EXTRA_APP_INFO");
					if(null != info 
							&& !StringUtils2.isEmpty(info.getPackageName())
							&& AppManager.getInstance(context).isVersionMatchOrNewer(info.getPackageName(), info.getVersionCode(), true)) {
						MarketBaseActivity.launchApp(context, info.getPackageName());
						
						TaskRunner.execute(new Runnable() {
							@Override
							public void run() {
								GiftUseTask t = new GiftUseTask(context);
								t.setStatTag(info.getStatTag());
								t.setParams(8, 0, info.getId(), info.getPackageName());
								t.send();
							}
						});

						return;
					}
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.dispatchLaunchIntent(context, intent);
			}
		}
	}

	/**
	 * Runs on a TaskRunner thread for op type 2 and updates AppManager, storage and notifications
	 * according to the wrapped broadcast. The locale-change action is matched but does nothing.
	 */
	private void handlePackageChange(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.info("action " + action);
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				String pkg = stripPackagePrefix(intent.getDataString());

				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				// Replacing adds are skipped because the REMOVED branch below re-adds an upgraded
				// package itself. Handling both would add it twice.
				if (!replacing)
					AppManager.getInstance(context).addPackage(pkg, replacing);

			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String pkg = stripPackagePrefix(intent.getDataString());

				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // During an upgrade the package is removed and then re-added with replacing true,
                // which covers the ADDED broadcast skipped above.
                AppManager.getInstance(context).removePackage(pkg, replacing);
                /// 如果是删除之后安装导致的广播
                if(replacing) AppManager.getInstance(context).addPackage(pkg, replacing);

			} else if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
				// Both external-storage cases pass the changed-package array straight on. The
				// array is null if the extra is absent.
				String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
				AppManager.getInstance(context).onPackagesAdded(pkgList);

			} else if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
				String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
				AppManager.getInstance(context).onPackagesRemoved(pkgList);

			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				AzplayStorage.init(context);
				AppManager.getInstance(context).notifyPackageChanged("android.intent.action.MEDIA_MOUNTED");
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				AppDownloadManager.getInstance(context).onSdCardStateChanged();
				AppManager.getInstance(context).notifyPackageChanged("android.intent.action.MEDIA_UNMOUNTED");
				AzplayStorage.init(context);
				AzplayStorage.onStart(context);
			} else if(action.equals("cn.goapk.market.action.DELETE_INTENT_CLICK")) {
				// The whole-list delete clears every notification the dispatcher holds. The single
				// delete removes only the one named by notification_id, which is 0 when absent.
				NotificationDispatcher.getInstance(context).clearNotifications();
			} else if(action.equals("cn.goapk.market.action.DELETE_SINGLE_INTENT_CLICK")) {
				int notificationId = intent.getIntExtra("notification_id", 0);
				NotificationDispatcher.getInstance(context).removeNotification(notificationId);
			}
			else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			}
		}
	}

	/**
	 * Last connectivity state handled: null before the first connectivity broadcast, true after a
	 * connection is processed and false after a disconnect. It is static, so it survives between
	 * starts within the process.
	 */
	private static Boolean connected = null;
	/**
	 * Network type of the last connection that was handled. The initial -2 differs from the -1
	 * used below for "no active network".
	 */
	public static int connectingType = -2;
	/**
	 * Runs on a TaskRunner thread for op type 1. From the active network and the static state, it
	 * decides whether a broadcast is a new connection, an ignored repeat or a disconnect. Every
	 * outcome of a connectivity broadcast calls stopSelf(startId), either directly or from a
	 * completion callback.
	 */
	private void handleConnectivityChange(final Context context, Intent intent, final int startId) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.logInfo("action " + action);
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// SettingsManager hears about every connectivity broadcast, before the repeat
				// filtering below.
				SettingsManager.getInstance(this).onNetworkChanged();
				Context main = getApplicationContext();
				ConnectivityManager connectivityManager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo actNetInfo = null;
				if(connectivityManager != null){
					actNetInfo = connectivityManager.getActiveNetworkInfo();
				}
				int netType = -1;
				if (actNetInfo != null) {
					netType = actNetInfo.getType();
				}
				// Only an active network that reports isConnected counts as connected. No active
				// network, or one still connecting, counts as disconnected.
				final boolean isConnectivity = (actNetInfo != null) && actNetInfo.isConnected();
				Logger.logInfo("sConnected " + (connected == null? "null" : connected) + ",isConnectivity " + isConnectivity +",sConnectingType " + connectingType +" ,actNetInfo " + (actNetInfo == null? "null" : actNetInfo));
				// Example: connected is null and Wi-Fi comes up, so the broadcast is handled as
				// new, connected becomes true and the type is stored. A switch to mobile data has
				// a new type and is handled again. A loss while connected is true goes to the
				// disconnect branch. Another loss with connected already false only stops the
				// service. A first broadcast with no network also goes to the disconnect branch.
				if ((connected != null && !connected) || isConnectivity) {
					// reconnecting to the same network type while already connected changes nothing
					if ((connected == null || !connected || connectingType != netType) && isConnectivity) {
						// ConfigSyncManager is notified on a new connection and on a disconnect,
						// but not on ignored repeats.
						ConfigSyncManager.getInstance(getApplicationContext()).notifyNetworkChanged(actNetInfo);

						connected = true;
						connectingType = netType;
						Logger.logInfo("action " + action + ",connected! netType " + connectingType);
						// The post-connect work is skipped only when the build requires login
						// first, the login/register screen is on top and login is still required.
						// The service then just stops, with connected and connectingType already
						// updated.
						if (!BuildOption.LOGIN_FIRST || !(MarketBaseActivity.getTopActivity() instanceof GoApkLoginAndRegister) || !AppPreferenceStore.getInstance(context).isLoginRequired()) {
							final boolean inWifi = (netType == ConnectivityManager.TYPE_WIFI);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// On Wi-Fi, silent downloads resume only when
									// AppDownloadManager.resumeAll returns 0, and the stored
									// suspended-task set is then cleared. On mobile data, regular
									// downloads are suspended and silent ones are paused.
									if (inWifi) {
										if (AppDownloadManager.getInstance(context).resumeAll() == 0) {
											SilentDownloadManager.getInstance(context).resumeAll();
										}
										AppPreferenceStore.getInstance(context).setSuspendedTasks((Set) null);
									} else {
										AppDownloadManager.getInstance(context).suspendAll(true, handler);
										SilentDownloadManager.getInstance(context).pauseAll();
									}
								}
							});
							TaskRunner.execute(new Runnable() {
								@Override
								public void run() {
									// The flag is cleared before checkUpdatesNow runs, so later
									// connections skip the check until something sets the flag
									// again.
									if (((MarketApplication) context.getApplicationContext()).needsUpdateCheck()) {
										((MarketApplication) context.getApplicationContext()).setNeedsUpdateCheck(false);
										AppManager.getInstance(context).checkUpdatesNow();
									}


									MarketBaseActivity mba = MarketBaseActivity.getCurrentActivity();
									if (mba != null && !mba.isFinishing())
										mba.showToast(inWifi ? R.string.toast_connect_wifi_network : R.string.toast_connect_mobile_network, Toast.LENGTH_SHORT);
									Logger.logInfo("change to the connected state! inWifi:" + inWifi);
									long now = System.currentTimeMillis();
									String pushDetails = null;
									// pushDetails is chosen in priority order. Bit 4 with
									// push-on-connect enabled gives -3. Otherwise bit 2 gives -2
									// when shouldPushWhenNetChange(now) allows it. Otherwise bit 8
									// gives -4 when isFreeFlow is true. Otherwise the value stays
									// null. Example: level 6 with push-on-connect disabled skips
									// -3 and gives -2 if the timing check passes.
									int pushLevel = AppPreferenceStore.getInstance(context).getPushLevel();
									if (SettingsManager.getInstance(context).isPushOnConnectEnabled() && (pushLevel & 4) != 0)
										pushDetails = "-3";
									else if ((pushLevel & 2) != 0
										&& AppPreferenceStore.getInstance(context).shouldPushWhenNetChange(now))
										pushDetails = "-2";
									else if ((pushLevel & 8) != 0
											&& MarketBaseActivity.isFreeFlow()) {
										pushDetails = "-4";
									}
									Logger.logInfo("syncConfig pushInfo " + (pushDetails == null ? "null" : pushDetails));
									// pushDetails is passed on only here and to fetchChannel
									// below. The config sync is skipped when shouldSyncConfig(now)
									// returns false.
									if (AppPreferenceStore.getInstance(context).shouldSyncConfig(now)) ConfigSyncManager.getInstance(context).onNetworkChange(now,pushDetails);
									PushManager2.getInstance(context).onNetworkChanged(now);
									GamePushManager.getInstance(context).startPushIfForeground();
									SubscribeItemView.reportSubscribe(context, 0L, 0); // report subscribe data
									NoContentImageCache.getInstance(context).refresh(false);

									// The net-change timestamp is refreshed only when notification
									// is allowed and the update check for -1 returns more than 0.
									if(AppPreferenceStore.getInstance(context).shouldNotifyNetChange(false) && AppManager.getInstance(context).checkUpdatesFor("-1") > 0) {
										AppPreferenceStore.getInstance(context).setKnotiNetChangeTms(System.currentTimeMillis());
									}

									// Splash cache refresh, the market self-update check, the
									// battery receiver, the clean check and shortcut restore all
									// run only on Wi-Fi. Mobile data reports the SIM operator
									// instead.
									if (inWifi) {
										SplashCacheManager.getInstance(context).refreshAsync();
										AppManager.getInstance(context).checkMarketUpdateFor(null);

										AppManager.getInstance(context).registerBatteryReceiver();

										CleanEntryManager.getInstance(context).runCleanCheck();
										ShortcutManager.getInstance(context).restoreShortcut();
									} else {
										String clientISP = DeviceUtils.getSimOperator(context);
										HttpClient.getInstance(context).report(clientISP, true);
									}

									// The channel is submitted when it never has been, or when the
									// stored ids no longer match the pair the application
									// currently reports.
									if(!AppPreferenceStore.getInstance(context).hasSubmitChannel()){
										fetchChannel(context,pushDetails);
									}else{
										if(!isSameChannel(context)){
											fetchChannel(context,pushDetails);
										}
									}

									// Bit 0x10 of the net level restricts the analytics resend to
									// Wi-Fi. With the bit clear, the resend runs on any
									// connection. Example: level 0x11 on mobile data skips the
									// upload.
									int netspeedLevel = AppPreferenceStore.getInstance(context).getKnetLevel();
									if((netspeedLevel & 0x10) == 0
											|| ((netspeedLevel & 0x10)>0 && inWifi)){
										uploadAnalytics(context);
									}
								}
							}, new Callback() {
								@Override
								public void onComplete() {
									// For a handled connection, stopSelf comes only from this
									// callback, not from the thread that queued the task.
									stopSelf(startId);
								}
							});
						} else {
							stopSelf(startId);
						}
					} else {
						stopSelf(startId);
					}
				} else {
					// The disconnect branch sets connected to false, so the next connected
					// broadcast is treated as new whatever its type. Regular downloads are
					// suspended on the main thread and silent ones are paused here.
					ConfigSyncManager.getInstance(getApplicationContext()).notifyNetworkChanged(actNetInfo);
					connected = false;
					Logger.logInfo("action " + action + ",disconnected! ");
					handler.post(new Runnable() {
						@Override
						public void run() {
							AppDownloadManager.getInstance(context).suspendAll(true, handler);
						}
					});
					SilentDownloadManager.getInstance(context).pauseAll();
					if(AppPreferenceStore.getInstance(context).shouldNotifyNetChange(false) && SettingsManager.getInstance(context).isNotifyEnabled()) {
						int downloadSize = AppDownloadManager.getInstance(context).getDownloadingCount();
						int upgradeSize = AppManager.getInstance(context).getVisibleUpdates().size();
						// The notification needs both downloading tasks and visible updates. If
						// either count is 0, nothing is shown and the timestamp is left unchanged.
						if(downloadSize > 0 && upgradeSize > 0) {
							NotificationDispatcher.getInstance(context).notifyUpdateCount("-1", downloadSize);
							AppPreferenceStore.getInstance(context).setKnotiNetChangeTms(System.currentTimeMillis());
						}
					}
					stopSelf(startId);
				}
			}
		}
	}
	
	/**
	 * Resends each cached request category in the order listed, one batch at a time. A call that
	 * arrives while a batch runs finds the flag already true and returns without queuing anything.
	 * The completion callback clears the flag.
	 */
	private void uploadAnalytics(final Context context) {
		// resend the cached request upload data.
		boolean inProgress = uploadInProgress.getAndSet(true);
		if (!inProgress) {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					BaseRequest.resendCachedRequests(context, "POST_DOWNLOAD_STATE");
					BaseRequest.resendCachedRequests(context, "POST_NET_ANALYSIS_INFO");
					BaseRequest.resendCachedRequests(context, "SOFT_INSTALL");
					BaseRequest.resendCachedRequests(context, "ANALYSIS_TRAFFIC");
					BaseRequest.resendCachedRequests(context, "ANALYSIS_PHONEINFO");
					BaseRequest.resendCachedRequests(context, "ANALYSIS_LAUNCH");
					BaseRequest.resendCachedRequests(context, "ONLINE_ANALYSIS");
					BaseRequest.resendCachedRequests(context, "LOGOUT");
				}
			}, new Callback() {
				@Override
				public void onComplete() {
					uploadInProgress.set(false);
				}
			});
		}
	}

	/**
	 * True only when both stored ids are non-null and equal, in order, to the two ids the
	 * application reports. A null array or any length other than 2 counts as different, which
	 * makes the caller resubmit.
	 */
	private boolean isSameChannel(Context context){
		String systemChannel = AppPreferenceStore.getInstance(context).getSystemChannelId();
		String thirdChannel = AppPreferenceStore.getInstance(context).getThirdChannelId();
		String [] data = MarketApplication.getInstance().getChannelIds();

		if(data != null && data.length == 2) {
			if (systemChannel != null && thirdChannel != null
					&& systemChannel.equals(data[0]) && thirdChannel.equals(data[1]))
				return true;
		}

		return false;
	}

	/**
	 * Submits the application's two channel ids together with pushInfo on a background task. If
	 * the id array is missing or not of length 2, it only logs an error.
	 */
	private void fetchChannel(final Context context,final String pushInfo){
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				String []data = MarketApplication.getInstance().getChannelIds();
				if(data!=null && data.length == 2){
					new SubmitChannelRequest(context,pushInfo).setInput(data[0],data[1]).send();
				}else{
					Logger.error("Get Channel ID has exception!");
				}
			}
		});
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);

		if (intent != null) {
			dispatchOptIntent(intent, startId);
		} else {
			stopSelf(startId);
		}
	}

	private void dispatchOptIntent(Intent intent, final int startId) {
		// Op type 1 has no completion callback here. Its stopSelf comes from
		// handleConnectivityChange.
		final int optType = intent.getIntExtra("EXTRA_OPT_TYPE", 0);
		// An absent EXTRA_OPT_TYPE reads as 0, which matches no case below, so such a start only
		// stops the service.
		if(optType == 1) {
			TaskRunner.execute(new Runnable(){
				@Override
				public void run() {
					final Intent optIntent = (Intent) intent.getParcelableExtra("EXTRA_INTENT");
					handleConnectivityChange(getApplicationContext(), optIntent,
							startId);
				}
			});
		} else {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					switch (optType) {
					case 2:{
						final Intent optIntent = (Intent) intent.getParcelableExtra("EXTRA_INTENT");
						handlePackageChange(getApplicationContext(), optIntent);
						break;
					}
					case 3:
					case 4:
					case 5:
					case 10: {
						// Lock-screen display takes precedence when the push has a title, content,
						// icon and image, the device supports it, and the screen is off or the
						// keyguard is up. The push is then shown as a notification, and the break
						// skips the launch and click handling. A failure while checking the screen
						// or keyguard is logged and falls through to the normal path.
						PushInfo pushInfo = (PushInfo) intent.getParcelableExtra("EXTRA_PUSH_INFO");
						if (pushInfo != null
								&& DeviceUtils2.supportsLockScreenPush()
								&& !StringUtils2.isEmpty(pushInfo.getTitle())
								&& !StringUtils2.isEmpty(pushInfo.getContent())
								&& !StringUtils2.isEmpty(pushInfo.getIconUrl())
								&& !StringUtils2.isEmpty(pushInfo.getImageUrl())) {
							try {
								PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
								KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
								if (!pm.isScreenOn()
										|| ReflectUtils.invoke(boolean.class, KeyguardManager.class, "inKeyguardRestrictedInputMode", null, km, null)) {
									NotificationDispatcher.getInstance(getApplicationContext()).showPush(pushInfo);
									break;
								}
							} catch (Throwable e) {
								Logger.logException(e);
							}
						}

						// When LAUNCH_PARAMS is present, the launch goes through LaunchManager and
						// handleNotificationClick is never reached. The click is recorded only
						// when the params parse, and the parsed info then takes the push's extra3
						// and is attached to the push.
						String sourceParams = (intent.getStringExtra("LAUNCH_PARAMS"));
						if (!TextUtils.isEmpty(sourceParams)) {
							LaunchBaseInfo info = LaunchManager.getInstance().parse(sourceParams);
							if(info != null) {
								AdAnalyticsManager.getInstance().recordClicked(pushInfo);

								if (pushInfo != null) {
									info.setExtra3(pushInfo.getExtra3());
									pushInfo.setLaunchInfo(info);
								}
							}
								
							LaunchManager.getInstance().launch(info, getApplicationContext(), 11);
							// The receipt id comes from the EXTRA_PUSHINFO string extra and is
							// reported only when that extra is present.
							String pushIdStr = intent.getStringExtra("EXTRA_PUSHINFO");
							if (pushIdStr != null) {
								PushManager2.getInstance(getApplicationContext()).reportReceipt(pushIdStr, null);
							}
							break;
						}
						// Without launch params, the PushInfo is put into the nested main intent,
						// if there is one, before the click is handled by opType.
						if(pushInfo != null) {
							Intent mainIntend = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
							if(mainIntend != null) {
								mainIntend.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
							}
						}
						handleNotificationClick(getApplicationContext(), optType, intent, pushInfo);
						
						break;
					}
					case 6:
					case 7:
					case 8:
					{
						// For types 6 to 8, the nested main intent gets the AppInfo as download
						// info and also the PushInfo if present. Without an AppInfo nothing is
						// attached, and pushInfo stays null for the click.
						AppInfo appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_APP_INFO");
						PushInfo pushInfo = null;
						if(appInfo != null) {
							Intent mainIntend = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
							pushInfo = (PushInfo) intent.getParcelableExtra("EXTRA_PUSH_INFO");
							if(mainIntend != null) {
								mainIntend.putExtra("EXTRA_DOWNLOAD_INFO", appInfo);
								if(pushInfo != null) {
									mainIntend.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
								}
							}
						}
						handleNotificationClick(getApplicationContext(), optType, intent, pushInfo);
						
						break;
					}
					case 9:{
						final Intent optIntent = (Intent) intent.getParcelableExtra("EXTRA_INTENT");

							handleBehaviorIntent(getApplicationContext(),optIntent);
						break;
					}
					case 11: {
						// Type 11 passes no PushInfo, so a forced-update click records its ad
						// click with null.
						handleNotificationClick(getApplicationContext(), optType, intent, null);
						break;
					}
					}
				}
			}, new Callback() {
				@Override
				public void onComplete() {
					// stopSelf(startId) stops the service only if startId is still the latest
					// start, so overlapping starts keep the service running.
					stopSelf(startId);
				}
			});
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients work with this service through started intents.
		return null;
	}

	/**
	 * Turns a package data string such as package:com.example into com.example; the prefix is
	 * searched for anywhere in the string. With no prefix the result is null. A prefix with
	 * nothing after it, as in package:, returns the input unchanged. Input that
	 * StringUtils2.isEmpty accepts is returned as is.
	 */
	public static String stripPackagePrefix(String pkgSpec) {
		String pkg = pkgSpec;
		if (!StringUtils2.isEmpty(pkg)) {
			String prefix = "package:";
			int prelen = prefix.length();
			int pos = pkg.indexOf(prefix);
			if (pos != -1) {
				String afterPrefix = pkg.substring(pos + prelen);
				if (afterPrefix != null && afterPrefix.length() > 0)
					pkg = afterPrefix;
			} else {
				pkg = null;
			}
		}
		return pkg;
	}
}
