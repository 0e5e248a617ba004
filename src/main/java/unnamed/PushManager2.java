/*
 * Runs the app's own push channel: it fetches push data over request/response calls, keeps a
 * long-lived socket per key for the bits 4 and 8 of a level, and hands parsed pushes to listeners
 * registered per key. startInternal is the main entry; it fans out to dispatchPushData and
 * notifyStatusObservers, and for socket levels it fetches an address list and sets up a repeating
 * alarm. It then either reuses a PushClient in clientMap or hands a new one to PushConnectTask on
 * TaskRunner. That task reads lines, decrypts them with RsaDecoder and feeds them back through
 * parsePushData. Access to clientMap and to the two observer maps is guarded by locking on those
 * maps.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.PushService;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.WebPushInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.DemoPushService;
import com.azyx.play.R;
import com.huawei.hms.support.api.push.PushEventReceiver;
import com.igexin.sdk.HmsPushReceiver;
import com.igexin.sdk.MiuiPushReceiver;
import com.igexin.sdk.PushReceiver;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.PushMessageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Requests push data, keeps the long-lived push connection and dispatches
 * pushed data to the registered observers.
 */
public class PushManager2
{
	/**
	 * Process-wide singleton built by getInstance; later calls ignore their context argument and
	 * keep the first one.
	 */
	private static PushManager2 instance;
	
	private Context context;
	
	/**
	 * Listeners are grouped by key; each list holds a listener at most once because registration
	 * checks contains first.
	 */
	private Map<String, List<PushDataListener>> dataObservers;
	private Map<String, List<PushStatusListener>> statusObservers;
	/**
	 * The alarm PendingIntent currently scheduled, kept so replaceAlarm can cancel it before a new
	 * one is set or when push stops.
	 */
	private PendingIntent alarmIntent;
	/**
	 * At most one PushClient per key; a newer client replaces the older entry, and onSocketClosed
	 * removes an entry only when its client was not force-closed.
	 */
	private Map<String, PushClient> clientMap = new HashMap<String, PushManager2.PushClient>(2);
	/**
	 * Set while a level-2 request made on a network change is in flight, so overlapping network
	 * changes start only one request; the status listener in startPushByConfig clears it.
	 */
	private AtomicBoolean requesting = new AtomicBoolean(false);
	
	/**
	 * Registered as a data listener under KEY_AD_PUSH when level bit 8 starts, and set to null by
	 * stopPushLevel; startInternal recreates it when it is null.
	 */
	private PushSoundObserver soundObserver;
	
	private PushManager2(Context context){
		this.context = context;
		this.dataObservers = new HashMap<String, List<PushDataListener>>();
		this.statusObservers = new HashMap<String, List<PushStatusListener>>();
		this.soundObserver = new PushSoundObserver();
	}
	
	/**
	 * Lazily creates the single instance under the class lock, so two threads calling at once
	 * still get the same object.
	 */
	public synchronized static PushManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new PushManager2(context);
		}
		return instance;
	}
	
	/**
	 * Shorthand with an empty sid, no ad keys and mustUpdate false; it is what stopPushLevel posts
	 * to restart the levels that remain.
	 */
	public synchronized void startWithLevel(String key, int level){
		this.start(key, level, "", null, false);
	}
	@BySDKLibInvoke
	public void start(String key, int level, String sid, JSONObject adKeys, boolean mustUpdate){
		this.startInternal(key, level, sid, adKeys, mustUpdate, null);
	}
	
	/**
	 * Returns the HTTP-like code from the push request, 0 when no request was made, or 204 for a
	 * pid request that found no matching push. Example with level 0x0E: bit 2 runs the request
	 * part and shows the update dialog, then adLevel is 0x0E & 0xC = 12, so the socket part runs
	 * with level 12.
	 */
	public int startInternal(String key, int level, String sid, JSONObject adKeys, boolean mustUpdate, String pid) {
		int code = 0;
		// With the network disabled nothing is requested and no status listener is told; the
		// method returns 0.
		if(MarketApplication.isNetworkDisabled()){
			Logger.debug("The network is disabled! ignore start push.");
		}else{
			if (sid == null) {
				sid = "";
			}
			if (pid == null) {
				pid = "";
			}
			Logger.verbose("[start] level " + level);
			//get push data
			if ((level & 1) != 0
				|| (level & 2) != 0
				|| (level & 0x40) != 0
				|| (level & 0x10) != 0
				|| (level & 0x20) != 0
				|| (level & 0x80) != 0){
					
				// Bit 2 also opens the update dialog before the push request is sent.
				if ((level & 2) != 0) {
					AppManager.getInstance(context).showUpdateDialog(false, "-2", null);
				}
				// The protocol fills two lists: normal pushes for the data listeners, and command
				// items that handlePushMessages acts on.
				List<PushInfo> pushInfos = new LinkedList<PushInfo>();
				LinkedList<PushInfo> receipts= new LinkedList<PushInfo>();
				// Blocking network call on the calling thread; callers must not run this on the
				// main thread.
				code = PushProtocol.getInstance(context)
						.setInput(level, sid, pid, adKeys)
						.setOutput(pushInfos,receipts)
						.send();
				// Only a 200 reply leads to dispatch; any other code is still passed to the status
				// listeners below.
				if (200 == code) {
					// The delay and pid reset happens only when the caller asked for it and bit
					// 0x20 (PUSH_LEVEL_CDN_WAKEUP) is part of the level.
					if (mustUpdate && (level & 0x20) != 0){
						//重置API请求下次的时间戳为0
						PrefsCache.getInstance(context).setCurrentAPIReqPushDelay(0, 0);
						PrefsCache.getInstance(context).setCurrentAPIReqPushPids("");
					}
					// Listeners get the pid unchanged, an empty string when none was asked for.
					dispatchPushData(key, pushInfos, receipts, level, pid);
				} else {
					Logger.debug("no push data! code:" + code);
				}
				// Status listeners are told after the data listeners, so a status callback can
				// rely on the data having been dispatched.
				notifyStatusObservers(key, level, code);
				// push requested by pid: report the matching push, 204 when none matched
				if(!StringUtils2.isEmpty(pid) && (level & 0x80) !=0){
					// Holds the pid only when some returned push carries it; its length alone
					// decides between 204 and the request code.
					StringBuilder sb = new StringBuilder();
					for(PushInfo pushInfo : pushInfos){
						if(pid.equals("" + pushInfo.getPid())){
							sb.append(pid);
							this.reportReceipt(pushInfo.getMsgId(), "");
							break;
						}
					}
					// Example: pid "42", code 200 and pushes with pids 7 and 42 gives a receipt
					// for the second push and returns 200; no match returns 204, and a code of 500
					// is returned as is. This return also skips the socket part below.
					return code == 200
							&& sb.toString().length() == 0 ? 204 : code;
				}
				
			}
			//start long link service for ad data.
			int adLevel = level & 0xc;
			// Bits 4 and 8 are the only levels that use the long-lived socket connection.
			if (((adLevel & 4) != 0) || ((adLevel & 8) != 0)){
				// The live check is keyed on KEY_AD_PUSH and the exact masked level, so a
				// connected client on level 4 does not count as alive for level 12.
				if(!this.isClientAlive(KEY_AD_PUSH, adLevel)){//已启动
					// The alarm is set up before connecting, so the push service is started again
					// on its interval even if this connection attempt fails.
					registerAlarm(adLevel);
					
					// Bit 8 registers the sound observer as a data listener; it is that listener
					// which handles type-7 pushes.
					if ((adLevel & 8) != 0) {
						if (soundObserver == null) {
							soundObserver = new PushSoundObserver();
						}
						soundObserver.prepareSound();
					}
					//真的启动开始
					List<PushAddress> addrs = new LinkedList<PushAddress>();
					// The address request returns its list through this one-slot array, which
					// holds the list that is filled in place.
					Object[] outObj = new Object[1];
					outObj[0] = addrs;
					//单独通讯请求push地址
					if (200 == new PushAddressRequest(context).setInput(
							adLevel).setOutput(outObj).send()) {
					
						// An empty address list leaves any existing client and its connection
						// untouched.
						if (addrs.size() > 0) {
							// Replaces the shared round-robin table; the client then takes the
							// next entry, which getOrCreateClient also uses to tell whether an
							// existing client's address is still valid.
							PushAddress.setAddresses(addrs);
							PushClient client = this.getOrCreateClient(
									PushAddress.nextAddress(), key,
									adLevel);
							// Connects only when the client is new, was reused on another level,
							// or is not connected.
							scheduleRetry(client, adLevel);
						}
					} else {
						Logger.error(" fail to get PushAddr !");
					}
				}else{
					Logger.debug("The push opt had started ! level " + adLevel);
				}
			}
		}
		// Reached by every path except the pid request above.
		return code;
			
	}
	
	/**
	 * Returns true when a config timestamp exists. Otherwise it returns false and posts a sync
	 * with 3 attempts, and its callback then starts push by config, which happens whatever the
	 * sync result was.
	 */
	private boolean checkConfigReady(final long startTime){
		boolean isReady = (AppPreferenceStore.getInstance(this.context).getConfigTimestamp() != 0);
		if(!isReady){
			Logger.info("init config data!");
			// The background run checks the timestamp again, so a sync finished by someone else in
			// the meantime is not repeated.
			TaskRunner.post(new Runnable() {
				
				@Override
				public void run() {
					if(AppPreferenceStore.getInstance(context).getConfigTimestamp() == 0){
						Logger.info("start to get config data!");
						ConfigSyncManager.getInstance(context).syncConfigWithRetry(3, "-2");
					}
				}
			}, new Callback() {
				
				@Override
				public void onComplete() {
					// Runs after the posted runnable, so push starts even when the config fetch
					// failed.
					startPushByConfig(startTime);
				}
			});
		}
		return isReady;
	}

	/**
	 * Entry point after a network change; when config is missing, the posted callback calls
	 * startPushByConfig later, so it must not be called here as well.
	 */
	public void onNetworkChanged(long startTime) {
		if(!this.checkConfigReady(startTime)){
			return;
		}
		this.startPushByConfig(startTime);
	}
	/**
	 * 启动后台推送
	 */
	private void startPushByConfig(final long startTime){
		// True once a level-8 service start has been sent, which moves the method to the level-2
		// branch below.
		boolean isAdOnceStarted = false;
		int startedLevel = AppPreferenceStore.getInstance(context).getPushLevel();
		//该推送依赖Market进程的生死
		if(SettingsManager.getInstance(context).isPushEnabled() && MarketBaseActivity.hasActivities()){
			// Level 8 is started only while the push setting is on and activities exist; otherwise
			// the long-push branch is tried.
			if ((startedLevel & 8) != 0) {
				Intent serviceIntent = new Intent(context,
						PushService.class);
				serviceIntent.putExtra("EXTRA_OPT_TYPE", 1);
				serviceIntent
						.putExtra(
								"EXTRA_PUSH_LEVEL",
								8);
				context.startService(serviceIntent);
				isAdOnceStarted = true;
			}
		}
		// The level-4 branch runs only when level 8 was not started and long push is enabled; in
		// every other case the level-2 branch is considered.
		if(!isAdOnceStarted && SettingsManager.getInstance(context).isLongPushEnabled()){
			if ((startedLevel & 4) != 0) {
				Intent serviceIntent = new Intent(context,
						PushService.class);
				serviceIntent.putExtra("EXTRA_OPT_TYPE", 1);
				serviceIntent
						.putExtra(
								"EXTRA_PUSH_LEVEL",
								4);
				context.startService(serviceIntent);
			}
		}else{
			// Level 2 runs only if the stored level has that bit and the store allows a push for
			// this network-change time.
			if((startedLevel & 2) != 0 && AppPreferenceStore.getInstance(context).shouldPushWhenNetChange(startTime)){
				// getAndSet returns the old value, so a second network change during a running
				// request returns here instead of starting a duplicate.
				if(requesting.getAndSet(true)){
					Logger.debug("Requesting push data on netchange, ignore this request!");
					return;
				}
				Intent serviceIntent = new Intent(context,
						PushService.class);
				serviceIntent.putExtra("EXTRA_OPT_TYPE", 1);
				serviceIntent.putExtra("EXTRA_PUSH_LEVEL", 2);
				context.startService(serviceIntent);
				// One-shot listener: it removes itself and clears requesting on the first level-2
				// result. Any positive code, including 200, reaches onPushError, which also
				// records the network-change time.
				registerStatusObserver(KEY_AD_PUSH, new PushStatusListener() {
					
					@Override
					public void onPushEvent(int eventId, int level) {
						// Listeners under KEY_AD_PUSH get callbacks for every level, so only level
						// 2 is acted on.
						if(level == 2){
							unregisterStatusObserver(KEY_AD_PUSH, this);
							Logger.info("Request push failed on net change.");
							requesting.set(false);
						}
					}
					
					@Override
					public void onPushError(int errorId, int level) {
						if(level == 2){
							unregisterStatusObserver(KEY_AD_PUSH, this);
							// Stored through the preference store, where shouldPushWhenNetChange
							// later reads it.
							AppPreferenceStore.getInstance(context).recordNetChangePush(startTime);
							requesting.set(false);
						}
					}
				});
			}
		}
	}
	/**
	 * 监听service的活性
	 */
	private void registerAlarm(int level) {
		// Does nothing without a context; the old alarm is replaced before the interval is
		// checked, so an interval of 0 or less cancels the old alarm and sets none.
		if (context != null) {
			PendingIntent alarmIntent = createPendingIntent(level);
			// Cancels any previous alarm, so only one repeating service alarm exists at a time.
			replaceAlarm(alarmIntent);
			long interval = AppPreferenceStore.getInstance(context)
					.getChkServiceAliveInterval();
			// Example: an interval of 300000 ms fires first 5 minutes from now and then every 5
			// minutes; RTC_WAKEUP wakes the device for it.
			if (interval > 0) {
				AlarmManager alarmManager = ((AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE));
				alarmManager.setRepeating(
						AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + interval,
						interval, alarmIntent);
				Logger.info("Register push alarm for level " + level
						+ " interval(ms) " + interval);
			}
		}
	}
	
	/**
	 * Passing null cancels the current alarm and clears the reference, which is how stopPushLevel
	 * turns the alarm off.
	 */
	private void replaceAlarm(PendingIntent alarmIntent){
		// Cancelling needs the exact stored PendingIntent, so it must be kept in the field until
		// it is replaced.
		if (this.alarmIntent != null) {
			AlarmManager alarmManager = ((AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE));
			alarmManager.cancel(this.alarmIntent);
			Logger.info("Cancel push alarm " + this.alarmIntent);
		}
		this.alarmIntent = alarmIntent;
	}
	
	/**
	 * Builds the service intent that restarts push at the given level.
	 */
	private PendingIntent createPendingIntent(int level){
		Intent serviceIntent = new Intent(context, PushService.class);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 1);
		serviceIntent.putExtra("EXTRA_PUSH_LEVEL", level);
		// Extras take no part in PendingIntent matching, so all levels share one PendingIntent for
		// request code 0; FLAG_UPDATE_CURRENT swaps in the newest level extra.
		return PendingIntent.getService(context, 0, serviceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Returns true only when the listener was newly added; null and duplicate listeners give
	 * false, which PushSoundObserver uses to create its player only once.
	 */
	public boolean registerDataObserver(String key, PushDataListener l) {
		synchronized (dataObservers) {
			if (l != null) {
				List<PushDataListener> observers = dataObservers
						.get(key);
				if (observers == null) {
					observers = new LinkedList<PushDataListener>();
					dataObservers.put(key, observers);
				}
				// LinkedList.contains uses equals, so a listener is never added twice under one
				// key.
				if (!observers.contains(l)) {
					return observers.add(l);
				}
			}
		}
		return false;
	}
	
	/**
	 * Removing an unknown listener is harmless; a missing key is only logged.
	 */
	public void unregisterDataObserver(String key, PushDataListener l) {
		synchronized (dataObservers) {
			List<PushDataListener> observers = dataObservers
					.get(key);
			if (observers != null) {
				observers.remove(l);
			} else {
				Logger.debug("Did not find push observer to unregister!");
			}
		}
	}
	
	/**
	 * Invokes the key's data listeners in registration order on the calling thread while holding
	 * the dataObservers lock, then hands any command items to handlePushMessages.
	 */
	private void dispatchPushData(String key, List<PushInfo> pushInfos, List<PushInfo> receipts, int level, String pid) {
		synchronized (dataObservers) {
			List<PushDataListener> observers = dataObservers
					.get(key);
			if (observers != null) {
				for (PushDataListener l : observers) {
					l.onPushReceived(pushInfos, level, pid);
				}
			} else {
				Logger.debug("Did not find push observer to unregister!");
			}
			// Commands are processed even when no data listener exists for the key.
			if(receipts != null && receipts.size() > 0){
				handlePushMessages(receipts);
			}
		}
	}
	
	/**
	 * Tells the key's data listeners that a socket connection was just made; PushConnectTask calls
	 * it after each successful connect.
	 */
	private void notifyDataFinished(String key) {
		synchronized (dataObservers) {
			List<PushDataListener> observers = dataObservers
					.get(key);
			if (observers != null) {
				for (PushDataListener l : observers) {
					l.onPushFinished();
				}
			} else {
				Logger.debug("Did not find push observer to notify!");
			}
		}
	}
	
	/**
	 * Same rules as registerDataObserver: null and duplicate listeners are ignored, but nothing is
	 * returned.
	 */
	public void registerStatusObserver(String key, PushStatusListener l) {
		synchronized (statusObservers) {
			if (l != null) {
				List<PushStatusListener> observers = statusObservers
						.get(key);
				if (observers == null) {
					observers = new LinkedList<PushStatusListener>();
					statusObservers.put(key, observers);
				}
				if (!observers.contains(l)) {
					observers.add(l);
				}
			}
		}
	}
	
	public void unregisterStatusObserver(String key, PushStatusListener l) {
		synchronized (statusObservers) {
			List<PushStatusListener> observers = statusObservers
					.get(key);
			if (observers != null) {
				observers.remove(l);
			} else {
				Logger.debug("Did not find push observer to unregister!");
			}
		}
	}
	
	/**
	 * Fans a request result out to the key's status listeners while holding the statusObservers
	 * lock.
	 */
	private void notifyStatusObservers(String key, int level, int errorCode) {
		synchronized (statusObservers) {
			List<PushStatusListener> observers = statusObservers
					.get(key);
			if (observers != null) {
				for (PushStatusListener l : observers) {
					// The split is by sign only: 200, 204 and error codes all go to onPushError,
					// and 0 or negative values go to onPushEvent.
					if(errorCode > 0){
						l.onPushError(errorCode, level);
					}else{
						l.onPushEvent(errorCode, level);
					}
				}
			} else {
				Logger.debug("Did not find push status observer to notify!");
			}
		}
	}
	
	/**
	 * Alive means present in the map, marked connected, on the same level, and not stale by
	 * isDeadConnection.
	 */
	public boolean isClientAlive(String key, int level) {
		synchronized (clientMap) {
			PushClient client = clientMap.get(key);
			return client != null
					&& (client.isConnected()
							&& client.level == level
							&& !isDeadConnection(client));
		}
	}
	
	/**
	 * Stale means no data for more than twice the configured check interval. Example: with 60000
	 * ms and the last data 130 s ago, 130000 > 120000, so the connection is dead. A client that
	 * has never received data (time -1) is never stale.
	 */
	private boolean isDeadConnection(PushClient client) {
		if (context != null && client.lastReceiveTime > 0) {
			long chkConInterval = AppPreferenceStore.getInstance(context)
					.getChkConAliveInterval();
			Logger.verbose("recKeepAliveTime:" + client.lastReceiveTime
					+ " chkConInterval:" + chkConInterval + " realInterval"
					+ (System.currentTimeMillis() - client.lastReceiveTime)
					+ " isDeadCon:"
					+ (client.lastReceiveTime > 0
							&& ((System.currentTimeMillis() - client.lastReceiveTime) > chkConInterval * 2)));
			// The doubled interval lets one keep-alive period be missed before the connection is
			// treated as dead.
			return client.lastReceiveTime > 0
					&& (System.currentTimeMillis() - client.lastReceiveTime > (chkConInterval * 2));
		}
		return false;
	}
	
	/**
	 * Chooses between the existing client for the key and a new one, in this order: new address
	 * list, level change, live check. Any existing client that is not returned is force-closed
	 * before the new one takes its map slot.
	 */
	private PushClient getOrCreateClient(PushAddress pushAddr, String key,
			int level) {
		synchronized (clientMap) {
			PushClient client = clientMap.get(key);
			if (client != null) {
				// When the address list no longer holds the client's address, the old socket is
				// dropped so the new list is used.
				if(!PushAddress.containsAddress(client.address)){
					Logger.debug("The push addr is changed , force close and use the new addr " + pushAddr);
					forceCloseClient(client);
				}else if (level != client.level) {
					Logger.debug("Reuse the client " + client);
					reuseClient(client, level);
					if (client.level == level) {
						return client;
					}
					Logger.debug("Fail to reuse the client " + client + ", force close and new !");
					forceCloseClient(client);
				} else if (!isDeadConnection(client)) {
					Logger.debug("Use the existing client " + client);
					return client;
				} else{
					Logger.debug("Maybe the client " + client + " is dead, force close and new !");
					forceCloseClient(client);
				}
			}
			// The new client is not connected yet; scheduleRetry sees that and posts a connect
			// task.
			client = new PushClient(pushAddr, key, AppPreferenceStore.getInstance(context).getKpSid(), level);
			clientMap.put(key, client);
			return client;
		}
	}
	
	/**
	 * close() marks the client as force-closed first, so its connect task exits and onSocketClosed
	 * does not remove the replacement stored under the same key.
	 */
	private void forceCloseClient(PushClient client){
		try {
			client.close();
			Logger.debug("force close client" + client);
		} catch (Exception e) {
			Logger.exception(e);
		}
	}
	
	/**
	 * Asks the server to switch the level on the open socket, so no reconnect is needed; a closed
	 * or output-shutdown socket is left alone.
	 */
	private void reuseClient(PushClient client, int level) {
		if (client != null) {
			Socket socket = client.socket;
			if (socket != null && socket.isConnected()
					&& !socket.isOutputShutdown()) {
				try {
					// The CHANGE_LEVEL field marks this as a level change, unlike the first
					// connect request built in configure.
					String reuseStr = String.format(
							"{\"KEY\":\"REQ_PUSH\",\"LEVEL\":\"%d\",\"SID\":\"%s\",\"CHANGE_LEVEL\":1}",
							level, AppPreferenceStore.getInstance(context).getKpSid());
					Logger.info("Send reuse str " + reuseStr);
					OutputStream os = socket.getOutputStream();
					os.write(StringUtils2.nullToDefault(reuseStr, "")
							.getBytes());
					os.flush();
					// Set only after the write and flush succeed, so a failed write leaves the old
					// level and getOrCreateClient falls back to a new client.
					client.level = level;
					client.setLastReceiveTime(System.currentTimeMillis());
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}
	}
	
	/**
	 * Receipt of type 0; callers in this class pass the push's message id as the key and an empty
	 * push id.
	 */
	public void reportReceipt(final String key, String pushId) {
		sendReceipt(key, 0, pushId);
	}
	
	/**
	 * A null key sends nothing. The request runs on TaskRunner, and a non-200 reply is only
	 * logged, not retried.
	 */
	public void sendReceipt(final String key, final int receiptType, final String pushId) {
		if (key != null) {
			// The shared ReceiptPush instance is set up and sent inside one task, so its settings
			// belong to this send.
			TaskRunner.post(new Runnable() {
				final String pushIdValue = pushId;
				
				@Override
				public void run() {
					ReceiptPush receipt = ReceiptPush.getInstance(context);
					receipt.setPushId(pushIdValue);
					if (receipt.setInput(key, receiptType)
							.send() != 200) {
						Logger.error("post push-receipt fail!");
					}
				}
			});
		}
	}
	
	/**
	 * Null intents are ignored; others are passed to the main activity's launch dispatch.
	 */
	public void handleIntent(Intent intent){
		if (intent != null) {
			MainActivity.dispatchLaunchIntent(context, intent);
		}
	}
	
	/**
	 * Acts on a tapped push: an id of -1 means the intent carries no push. With isOnlyReportStat
	 * true, only the receipt is sent.
	 */
	public void handlePushIntent(Intent pushClickIntent,
			boolean isOnlyReportStat) {
		long pushId = pushClickIntent.getLongExtra("EXTRA_PUSH_ID",
				-1);
		if (pushId != -1) {
			PushInfo pushInfo = null;
			// Reading the parcelable may throw; the exception is logged and the push is skipped,
			// with no receipt.
			try {
				pushInfo = pushClickIntent
						.getParcelableExtra("EXTRA_PUSH_INFO");
			} catch (Exception e) {
				Logger.exception(e);
			}
			if (pushInfo != null) {
				if (!isOnlyReportStat) {
					// Type 3 opens the ad action, and type 8 is cast to WebPushInfo to open its
					// URL; other types only get the receipt.
					switch (pushInfo.getType()) {
					case 3:
						AdsActionHandler.getInstance(context).handleAdClick(pushInfo);
						break;
					case 8:
						// 直接打开第三方链接
						WebPushInfo pushInfoTp = (WebPushInfo) pushInfo;
						AdsActionHandler.getInstance(context).openWebPage(pushInfoTp.getUrl(), pushInfoTp.getTitle(),
								pushInfoTp.getOpenMode(), 3, pushInfo.getMsgId());
						break;
					default:
						break;
					}

				}
				// The receipt is sent for every parsed push, whether or not an action ran.
				this.reportReceipt(pushInfo.getMsgId(), "");
			}
		}
	}

	/**
	 * Removes level bits from the key's client. Example: client level 12 and stop level 8 leaves
	 * 4, so the socket stays open, the alarm is cancelled and level 4 is restarted on TaskRunner.
	 * Stopping 12 leaves 0, which closes the client and removes it.
	 */
	public synchronized void stopPushLevel(final String key, int level) {
		int reservedLevel = 0;
		synchronized (clientMap) {
			PushClient client = clientMap.get(key);
			if (client == null) {
				return;
			}
			Logger.info("stoped puhs level " + level + ", current client level"
					+ client.level);
			// The sound observer is released for bit 8 even when the client is not on that level.
			if ((level & 8) != 0
					&& soundObserver != null) {
				soundObserver.releaseSound();
				soundObserver = null;
			}
			// A level with no bits in common with the client returns before the alarm is touched.
			if ((client.level & level) != 0) {
				// Example: 12 & ~8 = 4.
				reservedLevel = client.level & ~level;
				if (reservedLevel == 0) {
					try {
						client.close();
						clientMap.remove(key);
					} catch (Exception e) {
						Logger.exception(e);
					}
				}
			} else {
				Logger.info("unstart level " + level + ", returned!");
				return;
			}
		}
		// The alarm is cancelled even when some levels remain; the restart through startWithLevel
		// sets a new one.
		replaceAlarm(null);
		final int remainingLevel = reservedLevel;
		// The restart is posted, so it runs after this method releases the instance lock.
		if (remainingLevel > 0) {
			TaskRunner.post(new Runnable() {
				@Override
				public void run() {
					startWithLevel(key, remainingLevel);
				}
			});
		}
	}
	
	/**
	 * Plays the prepared sound only while push is running and the sound observer exists.
	 */
	public void resumePush() {
		if (SettingsManager.getInstance(context).isPushRunning()) {
			if (soundObserver != null) {
				soundObserver.playSound();
			}
		}
	}
	
	/**
	 * Parses the decrypted text stored in client.response and dispatches it under the client's key
	 * and level. It returns null for empty text and an empty list on parse failure, and
	 * sendReceipts treats both as nothing to confirm.
	 */
	private List<PushInfo> parsePushData(PushClient client) {
		List<PushInfo> pushInfos = null;
		String pushStr = client.response;
		Logger.info("pushed str: " + pushStr);
		if (!StringUtils2.isEmpty(pushStr)) {
			pushInfos = new LinkedList<PushInfo>();
			LinkedList<PushInfo> receipts= new LinkedList<PushInfo>();
			
			// The protocol singleton is filled with fresh output lists on each call, so the lists
			// passed here are the ones read afterwards.
			if (200 == PushProtocol
					.getInstance(context).setOutput(pushInfos, receipts)
					.parseResponse(pushStr)) {
				Logger.info("pushInfos size " + pushInfos.size());
				dispatchPushData(client.key, pushInfos, receipts, client.level, "");
			} else {
				Logger.error("[dispatchPush] parse error!");
			}
		}
		return pushInfos;
	}
	
	/**
	 * Called by PushConnectTask when it gives up or is closed.
	 */
	private void onSocketClosed(PushClient client) {
		synchronized (clientMap) {
			client.connected = false;
			Logger.debug("the socket is closed!");
			// A force-closed client may already have been replaced in the map by a newer one under
			// the same key, so only the entry of a client that closed by itself is removed.
			if (!client.isForceClosed()) {
				this.clientMap.remove(client.key);
			}
		}
	}
	
	/**
	 * Posts PushConnectTask only when the level differs or the client is not connected; its
	 * completion callback calls onPushStopped.
	 */
	private void scheduleRetry(PushClient client, int level) {
		if (level != client.level || !client.isConnected()) {
			TaskRunner.post(new PushConnectTask(client), new Callback() {
				@Override
				public void onComplete() {
					Logger.debug("push stoped!");
					onPushStopped();
				}
			});
		}
	}
	
	/**
	 * Runs the command items on TaskRunner, not on the caller's thread. Each item is cast to
	 * PushCommand and forwarded to the command manager, and three command names also trigger extra
	 * actions.
	 */
	private void handlePushMessages(final List<PushInfo> receipts) {
		TaskRunner.post(new Runnable() {
			@Override
			public void run() {
				for (Object item : receipts) {
					// The cast expects every receipt item to be a PushCommand.
					PushCommand command = (PushCommand) item;
					PushCommandManager.getInstance().onCommand(command);
					// Each of the three matched names runs only its own action; continue skips the
					// remaining checks.
					if ("MARKET_UPDATE".equals(command.getCommand())) {
						AppManager.getInstance(context).showUpdateDialog(false, command.getMsgId(), null);
						continue;
					}
					if ("APP_UPDATE_BASE_PROTOCOL".equals(command.getCommand())) {
						AppManager.getInstance(context).handleBaseProtocolUpdate(command.getMsgId());
						continue;
					}
					if ("POST_ROM_INFO".equals(command.getCommand())) {
						new PostRomInfo(context, command.getMsgId()).send();
					}
				}
			}
		});
	}
	
	private void onPushStopped() {
	}
	
	/**
	 * Data listener that owns the push sound player and starts downloads for type-7 pushes on
	 * level 8.
	 */
	class PushSoundObserver implements PushDataListener {
		
		MediaPlayer mMediaPlayer;
		
		/**
		 * The player is created only when registration added this observer, so a repeat call does
		 * not create a second player.
		 */
		private void prepareSound() {
			// Registered under KEY_AD_PUSH, so it receives every dispatch for that key.
			if (PushManager2.this.registerDataObserver(KEY_AD_PUSH, this)) {
				mMediaPlayer = MediaPlayer.create(context,
						R.raw.app_pushed);
			}
		}
		
		/**
		 * Unregisters first, so no dispatch reaches this observer after the player is released.
		 */
		private void releaseSound() {
			PushManager2.this.unregisterDataObserver(KEY_AD_PUSH, this);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
		}
		
		/**
		 * Only dispatches whose level has bit 8 act; type-7 items are cast to DownloadItem and
		 * downloaded.
		 */
		@Override
		public void onPushReceived(final List<PushInfo> pushInfos, int level, String pid) {
			Logger.info("[onPushReceived] level " + level);
			if ((level & 8) != 0) {
				for (PushInfo pushInfo : pushInfos) {
						if (7 == pushInfo.getType()) {
								downloadApp((DownloadItem)pushInfo);
						}
				}
			}
		}
		
		@Override
		public void onPushFinished() {
			
		}
		private void playSound() {
			try {
				if (mMediaPlayer != null) {
					mMediaPlayer.start();
					Logger.info("[playSound] mMediaPlayer start");
				}
			} catch (IllegalStateException e) {
				Logger.exception(e);
			}
		}
		
		/**
		 * Needs the bottom activity of the main screen; with none, the download is skipped and
		 * only an error is logged.
		 */
		private void downloadApp(final DownloadItem item) {
			final MarketBaseActivity activity = MainActivity
			.getBottomActivity();
			// The activity is taken now; the AppInfo is built and the download started later on
			// TaskRunner.
			if(activity == null){
				Logger.error("Current activity is null.");
				return;
			}
			
			TaskRunner.post(new Runnable() {
				@Override
				public void run() {
					AppInfo info = new AppInfo();
					// The AppInfo id comes from the item's getBytes value and the type is fixed at
					// 1.
					info.setId(item.getBytes());
					info.setTitle(item.getLabel());
					info.setPath(item.getPath());
					info.setStatus(item.getStatus());
					info.setTimestamp(item.getTimestamp());
					info.setType(1);
					new AnzhiJavaScriptInterface(activity)
							.download(info, 2, 0);
				}
			});	
		}
	}
	
	/**
	 * Data callback for a key: onPushReceived gets each parsed batch, and onPushFinished is called
	 * after each socket connect.
	 */
	public interface PushDataListener {
		public void onPushReceived(List<PushInfo> pushInfos, int level, String pid);
		
		public void onPushFinished();
	}
	
	/**
	 * Status callback for a key: codes above 0 arrive in onPushError and all others in
	 * onPushEvent.
	 */
	public interface PushStatusListener {
		public void onPushEvent(int eventCode, int level);
		public void onPushError(int errorCode, int level);
	}
	
	/**
	 * State of one socket connection: its address, level, key, the request bytes sent on connect,
	 * the last decrypted message and the time data was last seen. PushManager2 and PushConnectTask
	 * read and write these fields directly.
	 */
	static class PushClient {
		private int level;
		private Socket socket;
		private String key;
		private String response;
		
		private boolean connected;
		private boolean forceClosed;
		private PushAddress address;
		private byte[] requestBytes;
		/**
		 * -1 until the first 200 reply, which keeps isDeadConnection from calling a client stale
		 * before it has ever received data.
		 */
		private long lastReceiveTime = -1;
		
		private PushClient(PushAddress addr, String key, String sid, int level) {
			configure(addr, key, sid, level);
		}
		
		public boolean isConnected() {
			return connected;
		}
		
		public void setLastReceiveTime(long lastReceiveTime) {
			this.lastReceiveTime = lastReceiveTime;
		}
		
		/**
		 * Called on creation and again on each retry with the next address, so a retry connects to
		 * the new host with request bytes rebuilt for it.
		 */
		public void configure(PushAddress pushAddr, String key, String sid, int level) {
			this.address = pushAddr;
			this.level = level;
			this.key = key;
			Logger.info("conStrFormat " + address.format);
			// The address's format string takes the JSON request as its only %s argument; the
			// result is what is written first after connecting.
			String connectString = String.format(address.format,
					StringUtils2.nullToDefault(String.format(
							"{\"KEY\":\"REQ_PUSH\",\"LEVEL\":\"%d\",\"SID\":\"%s\"}", level, sid), ""));
			setRequestBytes(connectString);
		}
		
		/**
		 * An empty string leaves the previous request bytes in place.
		 */
		private void setRequestBytes(String conStr) {
			if (!StringUtils2.isEmpty(conStr)) {
				Logger.info("set con str " + conStr);
				this.requestBytes = conStr.getBytes();
			}
		}
		
		/**
		 * createSocket must have run first; the 30000 ms timeout bounds only the TCP connect.
		 */
		private void connect() throws java.io.IOException {
			if (socket == null || address == null) {
				throw new IllegalArgumentException("Push addr or socket is null!");
			}
			Logger.info("connect " + this);
			// The address is read at connect time, so a configure just before this call switches
			// the host.
			socket.connect(new InetSocketAddress(address.host, address.port), 30000);
		}
		
		/**
		 * Each call replaces the socket field; PushConnectTask calls it again whenever the
		 * previous socket is closed.
		 */
		public Socket createSocket() {
			socket = new Socket();
			return socket;
		}
		
		/**
		 * The flag is set before closing, so the IOException this causes in the reading thread is
		 * handled as a deliberate close.
		 */
		private void close() throws IOException {
			this.forceClosed = true;
			if (socket != null) {
				socket.close();
			}
		}
		
		private boolean isForceClosed() {
			return forceClosed;
		}
		
		@Override
		public String toString() {
			return String.format("%s:%d level:%d",
					address == null ? "null" : address.host,
					address == null ? -1 : address.port,
					level);
		}
	}

	
	/**
	 * Background loop that connects a PushClient, sends its request, checks the HTTP status and
	 * then reads pushes until the socket fails. It retries with the next address after failures
	 * and stops after too many consecutive ones.
	 */
	class PushConnectTask implements Runnable {
		private PushClient client;
		/**
		 * Counts consecutive failures; a 200 reply resets it. Example with the limit of 5:
		 * failures 1 to 5 raise it to 5, and the sixth failure stops the task, so there are six
		 * attempts in all.
		 */
		private int retryCount;

		public PushConnectTask(PushClient client) {
			this.client = client;
		}

		/**
		 * The finally block closes the socket at the end of each pass, including after continue,
		 * which is why the loop start recreates a closed socket.
		 */
		@Override
		public void run() {
			if (client != null) {
				// Same limit for status-code failures and IO failures, shared through retryCount.
				int maxRetryCount = 5;
				Socket socket = client.createSocket();
				while (true) {
					try {
						// Needed because the previous pass's finally block closed the socket.
						if (socket.isClosed()) {
							Logger.debug("the socket is closed , recreate!");
							socket = client.createSocket();
						}
						client.connect();
						// connect either throws or leaves the socket connected.
						if (socket.isConnected()) {
							socket.setKeepAlive(true);
							client.connected = true;
							// Data listeners learn of each new connection before any data is read.
							notifyDataFinished(client.key);
							OutputStream os = socket.getOutputStream();
							// Send connection string
							os.write(client.requestBytes);
							Logger.info("Send connected Str.");
							// A PushbackInputStream is needed because readLine pushes one byte
							// back after a lone carriage return; the same stream is used for every
							// read, so that byte is not lost.
							InputStream is = new PushbackInputStream(socket.getInputStream());
							// Reads the status line and drops the header lines up to the first
							// empty line.
							int httpStatusCode = readStatusCode(is);
							Logger.info("httpCode:" + httpStatusCode);
							// From here the connection counts as fresh: the receive time is set
							// and the failure count cleared.
							if (httpStatusCode == 200) {
								client.setLastReceiveTime(System
										.currentTimeMillis());
								// Resetting here lets a long-running connection fail and reconnect
								// again later with the full retry budget.
								retryCount = 0;
								// Read push data
								while (true) {
									// Each non-empty line is one Base64, RSA-encrypted push; an
									// empty line counts as keep-alive. The loop only ends through
									// an exception.
									String pushStr = readLine(is);
									if (!StringUtils2.isEmpty(pushStr)) {
										// decrypt
										Logger.error("Decryption str " + pushStr);
										// decodeBase64 then rsaDecrypt; the plaintext is kept on
										// the client for parsePushData.
										client.response = new String(RsaDecoder
												.rsaDecrypt(RsaDecoder
														.decodeBase64(pushStr)));
										List<PushInfo> pushInfos = parsePushData(client);
										// Confirms download items on the same socket so the server
										// learns about them without a separate request.
										sendReceipts(pushInfos, os);
									} else {
										// An empty line still updates the receive time, which
										// keeps isDeadConnection from flagging an idle but live
										// connection.
										Logger.debug("receive the empty data: "
												+ pushStr + " tid "
												+ Thread.currentThread().getId());
										client.setLastReceiveTime(System
												.currentTimeMillis());
									}
								}
							} else {
								// A non-200 status counts as a failure; after the limit the client
								// is marked closed and the task ends.
								if (retryCount >= maxRetryCount) {
									Logger.error("disconnect the socket!");
									onSocketClosed(client);
									return;
								} else {
									retryCount++;
									PushAddress ad = PushAddress
											.nextAddress();
									if (ad != null) {
										// The retry is bound to KEY_AD_PUSH and keeps the client's
										// level, with the next address in the round-robin.
										client.configure(
												ad,
												PushManager2.KEY_AD_PUSH,
												AppPreferenceStore
														.getInstance(context)
														.getKpSid(),
												client.level);
									}
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										Logger.exception(e);
									}
									Logger.info("Retry to connect server by socket! mRetryCnt "
											+ retryCount
											+ " tid "
											+ Thread.currentThread().getId());
									// The socket is closed by finally before the next pass, which
									// makes a new one.
									continue;
								}
							}
						} else {
							// Unconnected socket: the next pass tries again.
							continue;
						}
					} catch (java.io.IOException e) {
						// A force-close through close() ends the task at once without counting as
						// a failure.
						if (client.isForceClosed()) {
							Logger.info("exception by forceClosed opt.");
							onSocketClosed(client);
							return;
						}
						Logger.exception(e);
						// Other IO failures, including the ConnectException from readLine at end
						// of stream, go through the same retry budget.
						if (retryCount >= maxRetryCount) {
							onSocketClosed(client);
							return;
						} else {
							retryCount++;
							Logger.info("Retry to connect server by socket! mRetryCnt " + retryCount
									+ " tid " + Thread.currentThread().getId());
							try {
								Thread.sleep(200);
							} catch (InterruptedException e1) {
								Logger.exception(e1);
							}
							PushAddress ad = PushAddress
									.nextAddress();
							if (ad != null) {
								client.configure(
										ad,
										PushManager2.KEY_AD_PUSH,
										AppPreferenceStore.getInstance(context)
												.getKpSid(),
										client.level);
							}
						}
					} catch (Exception e) {
						// Any other exception, such as a failed decryption or parse, ends the task
						// without retrying.
						Logger.exception(e);
						onSocketClosed(client);
						return;
					} finally {
						// Runs on every exit from the try, including continue; a close error is
						// ignored because the socket is discarded anyway.
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e1) {
							}
						}
					}
				}
			}
			Logger.error(" client is null!");
		}

		/**
		 * Writes one RECEIPT line for each DownloadItem in the batch; other push types get none. A
		 * null list writes nothing.
		 */
		private void sendReceipts(List<PushInfo> pushInfos, OutputStream os) throws Exception {
			if(pushInfos != null){
				for (PushInfo pushInfo : pushInfos) {
					if(pushInfo instanceof DownloadItem){
						DownloadItem downloadItem = (DownloadItem)pushInfo;
						// The AID field takes the item's getBytes value, and the trailing blank
						// line ends the record.
						String receiptStr = String.format("{\"KEY\":\"RECEIPT\",\"AID\":\"%d\",\"PID\":\"%d\",\"SID\":\"%s\"}\n\n", downloadItem.getBytes(),downloadItem.getPid(),AppPreferenceStore.getInstance(context).getKpSid());
						Logger.error("send receipt str " + receiptStr);
						os.write(StringUtils2.nullToDefault(receiptStr, "")
								.getBytes());
						if (client != null) {
							client.setLastReceiveTime(System.currentTimeMillis());
						}
					}
				}
			}
		}

		/**
		 * Returns the code from the first line, then reads until an empty line, so the stream is
		 * left at the first push line.
		 */
		private int readStatusCode(InputStream is) throws IOException {
			String statusLine = readLine(is);
			Logger.info("statusLine : " + statusLine);
			int statusCode = parseStatusCode(statusLine);
			// readLine throws at end of stream only when nothing was read, so a header block cut
			// off by the server ends this loop with an exception.
			while (!StringUtils2.isEmpty(statusLine)) {
				statusLine = readLine(is);
				Logger.info(statusLine);
			}
			return statusCode;
		}
		
		/**
		 * Returns -1 when the line does not match or the number cannot be parsed, which the caller
		 * treats as a failure.
		 */
		private int parseStatusCode(String statusLine) {
			int statusCode = -1;
			// Matches "HTTP/1.0" or "HTTP/1.1", a code and at most one reason word. Example:
			// "HTTP/1.1 200 OK" gives 200, while "HTTP/1.1 404 Not Found" has two words, does not
			// match, and gives -1.
			Pattern pattern = Pattern
					.compile("HTTP\\/1\\.[01]\\s+?(\\d+)(\\s+?\\w+){0,1}");
			Matcher matcher = pattern.matcher(statusLine);
			// matches() needs the whole line to fit the pattern.
			if (matcher.matches()) {
				String code = matcher.group(1);
				try {
					statusCode = Integer
							.parseInt(code);
				} catch (Exception e) {
					Logger.error("Parse int error with value "
							+ code);
				}
			}
			return statusCode;
		}
		
		/**
		 * Returns one line without its terminator and accepts \n, \r\n or a lone \r. Example:
		 * "ab\r\ncd" gives "ab" and then "cd". Bytes are cast to char one by one, so only
		 * single-byte text comes through unchanged.
		 */
		private String readLine(InputStream is) throws IOException {
			StringBuilder sb = new StringBuilder(80);
			int cr_seen = 0;
			while (true) {
				int b = is.read();
				switch (b) {
				case -1:
					// End of stream with nothing read throws ConnectException so the caller
					// retries; with partial data the partial line is returned.
					if (sb.length() == 0 && cr_seen == 0) {
						throw new ConnectException(
								" -1 returned, maybe connenct refuse!");
					} else {
						return sb.toString();
					}
				// A carriage return ends the line only together with what follows; the next byte
				// decides.
				case '\r':
					// Two carriage returns in a row: the second is pushed back so it starts the
					// next line, which is then empty.
					if (cr_seen != 0) {
						((PushbackInputStream) is).unread(b);
						return sb.toString();
					}
					cr_seen = 1;
					// This re-wrap changes only the local reference; callers in this class pass a
					// PushbackInputStream, so it is not triggered for them.
					if (is.getClass() != PushbackInputStream.class) {
						is = new PushbackInputStream(is);
					}
					break;
				case '\n':
					return sb.toString();
				default:
					// A byte after a lone carriage return belongs to the next line, so it is
					// pushed back.
					if (cr_seen != 0) {
						((PushbackInputStream) is).unread(b);
						return sb.toString();
					} else {
						sb.append((char) b);
					}
					break;
				}
			}

		}

	}
	
	/**
	 * Decrypts pushed lines with a fixed RSA public key built from the modulus and exponent byte
	 * arrays.
	 */
	static class RsaDecoder {
		// placeholder for the RSA public key modulus
		private static byte[] modulus = { 0 };
		private static byte[] exponent = { 1, 0, 1 };
		
		/**
		 * Rebuilds the key and cipher on every call, then decrypts the input in blockSize steps
		 * and joins the plaintexts in order. Example: 256 input bytes with a block size of 128
		 * give two doFinal calls whose outputs are concatenated. Returns null when any step
		 * throws.
		 */
		public static byte[] rsaDecrypt(byte[] input) {
			byte[] result = null;
			try {
				BigInteger mod = new BigInteger(modulus);
				BigInteger exp = new BigInteger(exponent);
				
				RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(mod, exp);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				PublicKey pubKey = keyFactory.generatePublic(rsaPubKey);
				Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, pubKey);
				int blockSize = cipher.getBlockSize();
				byte[] cached = null;
				int off = 0;
				// Each pass decrypts one block and appends it to everything decrypted so far.
				while (off < input.length) {
					byte[] doFinal = cipher.doFinal(input, off, blockSize);
					if (cached != null) {
						byte[] targets = new byte[cached.length
								+ doFinal.length];
						System.arraycopy(cached, 0, targets, 0, cached.length);
						System.arraycopy(doFinal, 0, targets, cached.length,
								doFinal.length);
						doFinal = targets;
					}
					off += blockSize;
					cached = doFinal;
				}
				if (off < input.length) {
					byte[] doFinal = cipher.doFinal(input);
					if (cached != null) {
						byte[] targets = new byte[cached.length
								+ doFinal.length];
						System.arraycopy(cached, 0, targets, 0, cached.length);
						System.arraycopy(doFinal, 0, targets, cached.length,
								doFinal.length);
						doFinal = targets;
					}
					return doFinal;
				} else {
					result = cached;
				}
			} catch (Exception e) {
				// On failure the exception is only logged and null is returned.
				Logger.exception(e);
			}
			return result;
		}
		
		/**
		 * Decoding is delegated to the project's HashUtils helper.
		 */
		public static byte[] decodeBase64(String input) {
			return HashUtils.base64Decode(input);
		}
	}
	/**
	 * A push server endpoint: host, port and the format string that wraps the connect request. Its
	 * static part keeps the address table that all clients share and hands out entries in
	 * round-robin order.
	 */
	public static class PushAddress {
		private int port;
		private String host;
		private String format;
		
		/**
		 * Starts at -1, so the first nextAddress call returns entry 0.
		 */
		private static int index = -1;
		private static PushAddress[] addresses;
		public PushAddress(String host, String format, int port) {
			this.port = port;
			this.host = host;
			this.format = format;
		}
		/**
		 * A null list keeps the current table; the index is not reset, and nextAddress wraps it
		 * when the new table is shorter.
		 */
		static synchronized void setAddresses(List<PushAddress> addressList) {
			if (addressList != null) {
				PushAddress.addresses = new PushAddress[addressList.size()];
				PushAddress.addresses = addressList
						.toArray(PushAddress.addresses);
			}
		}
		/**
		 * Example with three addresses: calls return entries 0, 1, 2, 0 and so on. Returns null
		 * while no table is set or the table is empty.
		 */
		static synchronized PushAddress nextAddress() {
			PushAddress address = null;
			if (addresses != null && addresses.length > 0) {
				// Wraps to 0 past the end, which also covers an index left too large by a shorter
				// new table.
				index += 1;
				if (index >= addresses.length) {
					index = 0;
				}
				address = addresses[index];
			}
			return address;
		}
		/**
		 * Compares with equals against every entry of the current table, so a client whose address
		 * is still listed keeps its connection.
		 */
		static synchronized boolean containsAddress(PushAddress a) {
			boolean contains = false;
			Logger.info("compare to " + a);
			for (PushAddress target : addresses) {
				Logger.info("compare from " + target);
				if(target.equals(a)){
					contains = true;
					break;
				}
			}
			return contains;
		}
		@Override
		public String toString() {
			return String.format("%s:%d conStrFormat:%s", host, port, format);
		}
		
		/**
		 * Equal means same port and an equal non-null host, plus an equal format when this
		 * object's format is not null. A null host is never equal.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean equals = false;
			if(obj instanceof PushAddress){
				PushAddress target = (PushAddress)obj;
				boolean samePort = port == target.port;
				if(samePort && host != null){
					// Non-short-circuit & is used, but samePort is already true here, so it has no
					// effect on the result.
					equals = host.equals(target.host) & samePort;
					if(equals && format != null){
						equals = equals & format.equals(target.format);
					}
				}
			}
			return equals;
		}
		
	}
	
	/**
	 * Key under which the socket push clients and the sound observer are stored; the retry path
	 * also rebinds clients to it.
	 */
	@BySDKLibInvoke
	public static final String KEY_AD_PUSH = "KEY_AD_PUSH";
	/**
	 * Same bit as 0x20, which together with mustUpdate resets the API request delay in
	 * startInternal.
	 */
	@BySDKLibInvoke
	public static final int PUSH_LEVEL_CDN_WAKEUP = 32; 
	
	/**
	 * Turns off the listed third-party push SDK services and receivers in this app's own package.
	 * DONT_KILL_APP keeps the process running while the component states change.
	 */
	public void disableComponents() {
		ComponentName downloadServiceComponent = new ComponentName(context, com.igexin.sdk.PushService.class);
		PackageManager pm = context.getPackageManager();
		
		int result = pm.getComponentEnabledSetting(downloadServiceComponent);
		Logger.error("clientid  com.igexin.sdk.PushService-->" + result );
		// The state before the change is logged first for the components that have a log line.
		pm.setComponentEnabledSetting(downloadServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
	
		ComponentName PushReceiverComponent = new ComponentName(context, PushReceiver.class);
		result = pm.getComponentEnabledSetting(PushReceiverComponent);
		Logger.error("clientid  com.igexin.sdk.PushReceiver-->" + result );
		pm.setComponentEnabledSetting(PushReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	
		ComponentName demoIntentServiceComponent = new ComponentName(context, DemoPushService.class);
		pm.setComponentEnabledSetting(demoIntentServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	
		ComponentName pushMessageHandlerComponent = new ComponentName(context, PushMessageHandler.class);
		pm.setComponentEnabledSetting(pushMessageHandlerComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		ComponentName messageHandleServiceComponent = new ComponentName(context, MessageHandleService.class);
		pm.setComponentEnabledSetting(messageHandleServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
		//小米推送
		ComponentName miPushReceiverComponent = new ComponentName(context, MiuiPushReceiver.class);
		result = pm.getComponentEnabledSetting(miPushReceiverComponent);
		Logger.error("clientid  com.igexin.sdk.MiuiPushReceiver-->" + result );
		pm.setComponentEnabledSetting(miPushReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		//华为推送
    	ComponentName pushReceiverLevels = new ComponentName(context, HmsPushReceiver.class);
		pm.setComponentEnabledSetting(pushReceiverLevels, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
//----华为推送
		ComponentName hIntentServiceComponent = new ComponentName(context, PushEventReceiver.class);
		pm.setComponentEnabledSetting(hIntentServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
		ComponentName demoIntentServiceForlStartApplication = new ComponentName(context, DemoPushService.class);
		result = pm.getComponentEnabledSetting(demoIntentServiceForlStartApplication);
		Logger.error("clientid  demoIntentService -->" + result );
		
		
		ComponentName pushReceiverComponent = new ComponentName(context, PushReceiver.class);
		pm.setComponentEnabledSetting(pushReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
	}
	
	
	/**
	 * Turns the same components back on, but only when the first push service is explicitly
	 * disabled. A component still in its default state, such as on a first run, leaves every
	 * component as it is.
	 */
	public void enableComponents() {
		ComponentName downloadServiceComponent = new ComponentName(context, com.igexin.sdk.PushService.class);
		PackageManager pm = context.getPackageManager();
		int result = pm.getComponentEnabledSetting(downloadServiceComponent);
		// This single state stands for the whole group, so no component is changed one by one
		// unless this check passes.
		if (result == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			Logger.error("clientid  com.igexin.sdk.PushService-->" + result );
			pm.setComponentEnabledSetting(downloadServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
		
			ComponentName PushReceiverComponent = new ComponentName(context, PushReceiver.class);
			result = pm.getComponentEnabledSetting(PushReceiverComponent);
			Logger.error("clientid  com.igexin.sdk.PushReceiver-->" + result );
			pm.setComponentEnabledSetting(PushReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
			ComponentName demoIntentServiceComponent = new ComponentName(context, DemoPushService.class);
			pm.setComponentEnabledSetting(demoIntentServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
			
			ComponentName pushMessageHandlerComponent = new ComponentName(context, PushMessageHandler.class);
			pm.setComponentEnabledSetting(pushMessageHandlerComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			ComponentName messageHandleServiceComponent = new ComponentName(context, MessageHandleService.class);
			pm.setComponentEnabledSetting(messageHandleServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
			
			//小米推送
			ComponentName miPushReceiverComponent = new ComponentName(context, MiuiPushReceiver.class);
			result = pm.getComponentEnabledSetting(miPushReceiverComponent);
			Logger.error("clientid  com.igexin.sdk.MiuiPushReceiver-->" + result );
			pm.setComponentEnabledSetting(miPushReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			//华为推送
	    	ComponentName pushReceiverLevels = new ComponentName(context, HmsPushReceiver.class);
			pm.setComponentEnabledSetting(pushReceiverLevels, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	//----华为推送
			ComponentName hIntentServiceComponent = new ComponentName(context, PushEventReceiver.class);
			pm.setComponentEnabledSetting(hIntentServiceComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
			
			ComponentName demoIntentServiceForlStartApplication = new ComponentName(context, DemoPushService.class);
			result = pm.getComponentEnabledSetting(demoIntentServiceForlStartApplication);
			Logger.error("clientid  demoIntentService -->" + result );
			

			ComponentName pushReceiverComponent = new ComponentName(context, PushReceiver.class);
			pm.setComponentEnabledSetting(pushReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

			
		
		}
		
	}

}
