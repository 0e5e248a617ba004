package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide holder of the account-check state and error listeners. It keeps the application
 * context, so it can outlive the activity passed to getInstance.
 */
public class AccountManager {

    private static AccountManager sInstance;

    private Context context;
    private AccountDataListener callback;
    private AtomicBoolean checking;
    private List<AccountErrorListener> listeners;
    private final List<Listener> eventListeners = new ArrayList<Listener>();
    private ReentrantLock lock;
    /** The device id last sent to the forum pages with the account data. */
    private volatile String authDeviceId;

    public AccountManager(Context context) {
        this.context = context;
        checking = new AtomicBoolean(false);
        listeners = new ArrayList<AccountErrorListener>();
        lock = new ReentrantLock();
    }

    /**
     * Only the first caller's activity is used. Later calls return the same instance whatever
     * activity they pass.
     */
    public static synchronized AccountManager getInstance(MarketBaseActivity activity) {
        if (sInstance == null) {
            sInstance = new AccountManager(activity.getApplicationContext());
        }
        return sInstance;
    }

    public void setCallback(AccountDataListener callback) {
        lock.lock();
        // A null argument leaves the current callback in place. clearCallback is the only way to
        // drop it.
        if (callback != null) {
            this.callback = callback;
        }
        lock.unlock();
    }

    public void clearCallback() {
        callback = null;
    }

    /** Adds a listener told when the server reports the account invalid. */
    public void register(AccountErrorListener listener) {
        lock.lock();
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        lock.unlock();
    }

    public void unregister(AccountErrorListener listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();
    }

    /** Adds a listener of account events. */
    public void addListener(Listener listener) {
        lock.lock();
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
        lock.unlock();
    }

    public void removeListener(Listener listener) {
        lock.lock();
        eventListeners.remove(listener);
        lock.unlock();
    }

    private void handleErrorCode(int errorCode, String errorMsg) {
        // Only codes from 51000 to 51100 inclusive count as an invalid account. Any other code,
        // including 0, is ignored.
        if (errorCode >= 51000 && errorCode <= 51100) {
            lock.lock();
            // The listeners are copied under the lock and then called without holding it.
            List<AccountErrorListener> copyList = new ArrayList<AccountErrorListener>(listeners);
            lock.unlock();
            for (AccountErrorListener listener : copyList) {
                listener.onAccountError(false, errorMsg);
            }
            // Stored user info is cleared before the user is sent on. NEW_TASK is needed because
            // context is the application context, not an activity.
            AppPreferenceStore.getInstance(context).clearUserInfo();
            MarketApplication.getInstance().showToastSafe(context.getString(R.string.account_invalid), Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.setClass(context, AccountTransactionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The device id the forum pages got with the last account data ({@link #getAuthData}). Before
     * any, this device's id when orCurrent is true and "" otherwise.
     */
    public String getDeviceId(boolean orCurrent) {
        if (authDeviceId != null) {
            return authDeviceId;
        }
        return orCurrent ? DeviceUtils.getDeviceId(context) : "";
    }

    /**
     * The account data the forum pages take: uid, sid and pid as JSON. When the device changed
     * since the last data, this device's id is added and kept for {@link #getDeviceId}.
     */
    public String getAuthData(boolean deviceChanged) {
        AppPreferenceStore store = AppPreferenceStore.getInstance(context);
        JSONObject data = new JSONObject();
        try {
            data.put("uid", store.getUID());
            data.put("sid", store.getSID());
            data.put("pid", store.getPID());
            if (deviceChanged) {
                authDeviceId = DeviceUtils.getDeviceId(context);
                data.put("deviceid", authDeviceId);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return data.toString();
    }

    public void dispatchAccountData(AccountTransactionsActivity.WindowCloseState closeState) {
        if (callback != null) {
            callback.onAccountData(closeState);
        }
    }

    public void checkAccount() {
        // getAndSet folds overlapping calls into one check. The flag goes back to false only when
        // that check ends.
        if (checking.getAndSet(true)) {
            return;
        }
        // When no land token is stored, no remote check runs.
        if (AppPreferenceStore.getInstance(context).hasNoLandToken()) {
            checking.set(false);
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    fetchAccountStatus();
                    checking.set(false);
                }
            });
        }
    }

    /**
     * Runs on the background task. It builds the protocol and reads its error code and message
     * right away.
     */
    private void fetchAccountStatus() {
        SessionValidateProtocol getUserInfoProt = new SessionValidateProtocol(context, AccountManager2.getCpInfo());
        int errorCode = getUserInfoProt.getErrorCode();
        String errorMsg = getUserInfoProt.getErrorMessage();
        handleErrorCode(errorCode, errorMsg);
    }

    public static interface AccountDataListener {

        public void onAccountData(AccountTransactionsActivity.WindowCloseState closeState);

    }

    /** Hears an account event: its action name with the data and extra of the event. */
    public static interface Listener {

        public void onAccountEvent(String action, Object data, Object extra);

    }

    public static interface AccountErrorListener {

        public void onAccountError(boolean status, String errorMsg);

    }

}
