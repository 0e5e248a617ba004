/*
 * Runs a periodic game-push heartbeat through one shared instance. The constructor builds a
 * service PendingIntent with OPT_TYPE 1, which a repeating RTC_WAKEUP alarm fires. runPushCheck
 * sends the stored new-server alarm ids in a GamePushRequest, passes the gift, new-server and
 * removal lists to the registered callback, then reschedules the alarm. A preference flag records
 * whether the alarm is running: scheduleAlarm sets it, while the constructor and cancelAlarm clear
 * it, and startPushService skips starting the service while it is set. uploadEventRecord sends
 * receipt data on a background task.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.priravan.market.app.GamePushService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamePushManager {
	private Context context;
	private static GamePushManager instance;
	private AppPreferenceStore prefs;
	private PendingIntent pendingIntent;
	private PushCallback listener;

	/**
	 * Clearing the flag here means startPushService starts the service after creation until
	 * scheduleAlarm sets the flag again.
	 */
	private GamePushManager(Context context) {
		this.context = context;
		this.prefs = AppPreferenceStore.getInstance(context);
		prefs.setHeartbeatAlarmRunning(false);
		Intent intent = new Intent(context, GamePushService.class);
		intent.putExtra("OPT_TYPE", 1);
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized GamePushManager getInstance(Context context) {
		if (instance == null)
			instance = new GamePushManager(context);
		return instance;
	}

	public void setListener(PushCallback listener) {
		this.listener = listener;
	}

	public void startPushService() {
		if (prefs.isHeartbeatAlarmRunning()) {
			return;
		}
		Intent intent = new Intent(context, GamePushService.class);
		intent.putExtra("OPT_TYPE", 1);
		context.startService(intent);
	}

	/**
	 * Starts the OPT_TYPE 2 update only when no account is logged in and at least one new-server
	 * id is stored; a null or empty id array does nothing.
	 */
	public void checkAndStartPush() {
		AppPreferenceStore prefs = AppPreferenceStore.getInstance(context);

		String[] newServerIds = prefs.getNewServerAlarmIds();
		boolean hasNesPush = !isAccountLoggedIn()
				&& (newServerIds != null && newServerIds.length > 0);
				boolean startGiftPush = hasNesPush;
				if (startGiftPush) {
					startPushUpdate();
				}
	}

	public void startPushUpdate() {
		Intent intent = new Intent(context, GamePushService.class);
		intent.putExtra("OPT_TYPE", 2);
		context.startService(intent);
	}

	/**
	 * An account counts as logged in whenever hasNoLandToken returns false.
	 */
	private boolean isAccountLoggedIn() {
		return !prefs.hasNoLandToken();
	}

	public synchronized boolean runPushCheck() {
		if (MarketApplication.isNetworkDisabled()) {
			Logger.d("The network is disabled! ignore start push.");
			return false;
		}

		boolean ret = false;
		String[] newServerIds = AppPreferenceStore.getInstance(context)
				.getNewServerAlarmIds();
		boolean hasNesPush = newServerIds != null && newServerIds.length > 0;
				// Any one of a login, stored new-server ids or a live activity is enough;
				// otherwise nothing is sent, the alarm is not rescheduled and false is returned.
				boolean startPush = isAccountLoggedIn() || hasNesPush
						|| MarketBaseActivity.hasActivities();

				if (startPush) {
					List<GiftPushInfo> gitPush = new ArrayList<GiftPushInfo>();
					List<NewServerPushInfo> nesPush = new ArrayList<NewServerPushInfo>();

					List<String> newServerIdList = null;
					// A null id array reaches the request as a null list, not an empty one.
					if (newServerIds != null)
						newServerIdList = Arrays.asList(newServerIds);

					List<FollowPushInfo> removePush = new ArrayList<FollowPushInfo>();
					GamePushRequest request = new GamePushRequest(context);
					request.setInput(new Object[] { newServerIdList });
					request.setOutput(gitPush, nesPush, removePush);
					int code = request.send();

					// Runs whatever the reply code is, e.g. entries with ids 5 and 7 remove "5"
					// and "7" from the stored alarm ids.
					if (prefs.shouldClearAllPushNesIds() && nesPush.size() > 0) {
						for (NewServerPushInfo info : nesPush) {
							prefs.removeNewServerAlarmId(String.valueOf(info
									.getId()));
						}
					}

					// The callback needs code 200, but the alarm is rescheduled and true returned
					// for any code.
					if (code == 200 && listener != null) {
						listener.onPushData(gitPush, nesPush, removePush);
					}
					scheduleAlarm();
					ret = true;
				}
				return ret;
	}

	public void stopPush() {
		cancelAlarm();
	}

	private void scheduleAlarm() {
		if (context != null) {
			long nextAlarmTimeInterval = AppPreferenceStore.getInstance(
					context).getGameHeartbeatInterval();
			// With a zero or negative interval, any existing alarm and the running flag stay
			// untouched; with 60000 the alarm first fires one minute from now, then every minute.
			if (nextAlarmTimeInterval > 0) {
				AlarmManager alarm = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// Cancelling first drops any earlier schedule for this PendingIntent before the
				// new start time applies.
				alarm.cancel(pendingIntent);
				alarm.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + nextAlarmTimeInterval,
						nextAlarmTimeInterval, pendingIntent);
				prefs.setHeartbeatAlarmRunning(true);
			}
		}
	}

	public void cancelAlarm() {
		if (context != null) {
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pendingIntent);
			prefs.setHeartbeatAlarmRunning(false);
		}
	}

	public void startPushIfForeground() {
		// Any Throwable from startService is swallowed, so a refused start is silent.
		if (MarketBaseActivity.hasActivities() && context != null) {
			try {
				Intent intent = new Intent(context, GamePushService.class);
				intent.putExtra("OPT_TYPE", 1);
				context.startService(intent);
			} catch (Throwable e) {
			}
		}
	}

	public void uploadEventRecord(final long installOrReceiveTime,
			final long playOrReceiveTime, final long registerTime,
			final String eventKey) {
		// nothing to upload when neither of the first two times is set
		if (installOrReceiveTime == -9223372036854775807L
				&& playOrReceiveTime == -9223372036854775807L)
			return;

		// The receipt is built and sent on TaskRunner, not on the caller's thread; registerTime is
		// sent even when it holds the unset value.
		Runnable taskToRun = new Runnable() {

			@Override
			public void run() {
				ReceiptGamePush receipt = ReceiptGamePush
						.clearUserData(context);
				receipt.setPath(eventKey);
				receipt.setInput(installOrReceiveTime, playOrReceiveTime,
						registerTime);
				receipt.setOutput();
				receipt.send();
			}
		};
		TaskRunner.execute(taskToRun);
	}

	/**
	 * Called only for replies with code 200; the three lists are never null but may be empty.
	 */
	public interface PushCallback {
		public void onPushData(List<GiftPushInfo> gitPush,
				List<NewServerPushInfo> nesPush, List<FollowPushInfo> removePush);
	}

}
