/*
 * Keeps local config in step with the server and fans out network-change events. A network change
 * starts one background check at a time. That check asks the server for its config timestamp,
 * pulls fresh config through ConfigRequest and ConfigRequest2 when the local copy is older, and
 * saves the sync values. Listeners live in a list guarded by its own lock.
 */
package unnamed;

import android.content.Context;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据同步类
 */
public class ConfigSyncManager {
	private Context context;

	private static ConfigSyncManager instance = null;

	private AtomicBoolean isSyncing = new AtomicBoolean(false);

	private List<NetworkListener> networkListeners;

	private ConfigSyncManager(Context context) {
		this.context = context;
		networkListeners = new ArrayList<ConfigSyncManager.NetworkListener>();
	}

	public synchronized static ConfigSyncManager getInstance(Context context) {
		if (null == instance) {
			instance = new ConfigSyncManager(context);
		}
		return instance;
	}

	/**
	 * Tries ConfigRequest up to numberOfTries times and stops at the first result above 0.
	 * ConfigRequest2 runs once only after such a success. A count of 0 sends nothing and returns
	 * false.
	 */
	public boolean syncLocalDataWithRetry(int numberOfTries) {
		boolean freshData = false;
		while (numberOfTries-- > 0) {
			ConfigRequest request = new ConfigRequest(context);
			if (request.execute() > 0) {
				freshData = true;
				break;
			}
		}
		if (freshData) {
			new ConfigRequest2(context).execute();
		}
		return freshData;
	}

	public void syncLocalDataAsync() {
		TaskRunner.execute(new Runnable() {
			
			@Override
			public void run() {
				new ConfigRequest(context).execute();
				new ConfigRequest2(context).execute();
			}
		});
	}

	public void onNetworkChange(final long timestamp, final String source) {
		// isSyncing lets only one sync run. A change that arrives mid-sync is dropped rather than
		// queued, and the timestamp is recorded only when the sync succeeds.
		if (isSyncing.getAndSet(true)) {
			Logger.warn("Synchronizing config on netchange, ignore this request!");
		} else {
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					if (syncConfigWithRetry(3, source)) {
						AppPreferenceStore.getInstance(context).recordSyncConfig(timestamp);
					}
					isSyncing.set(false);
				}
			});
		}
	}

	public boolean syncConfigWithRetry(int numberOfTries, String source) {
		while (numberOfTries-- > 0) {
			String[] result = new String[3];
			ConfigSyncRequest request = new ConfigSyncRequest(context, source);
			int code = request.setResultHolder(result).execute();
			if (HttpURLConnection.HTTP_OK == code) {
				try {
					long serverTimestamp = Long.parseLong(result[1]);
					long localTimestamp = AppPreferenceStore.getInstance(context).getConfigTimestamp();
					if (localTimestamp < serverTimestamp) {
						// The decremented count is passed on. For example, when the first of 3
						// tries succeeds, local data gets 2 tries. The method then returns true
						// even if that local sync fails.
						syncLocalDataWithRetry(numberOfTries);
					}
					AppPreferenceStore.getInstance(context).saveSyncConfig(Integer.valueOf(result[0]), serverTimestamp, Long.parseLong(result[2]));
					return true;
				} catch (Exception e) {
					// A malformed result is logged, and the next loop pass retries the whole
					// request.
					Logger.error(e);
				}
			} 
		}
		return false;
	}

	public static interface NetworkListener {
		public void onNetworkChanged(NetworkInfo info);
	}

	public void addNetworkListener(NetworkListener listener) {
		synchronized (networkListeners) {
			if (listener == null) {
				return;
			}
			if (!networkListeners.contains(listener)) {
				networkListeners.add(listener);
			}
		}
	}

	public void removeNetworkListener(NetworkListener listener) {
		synchronized (networkListeners) {
			networkListeners.remove(listener);
		}
	}

	/**
	 * Listeners are called in registration order while the list lock is held.
	 */
	public void notifyNetworkChanged(NetworkInfo info) {
		synchronized (networkListeners) {
			for (NetworkListener listener : networkListeners) {
				listener.onNetworkChanged(info);
			}
		}
	}

}
