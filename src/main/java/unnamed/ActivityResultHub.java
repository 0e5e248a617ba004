package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.priravan.market.model.NewServerInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands results that arrive outside a screen (share responses, subscriptions, reservations) to
 * the screens and lists that wait for them.
 */
public class ActivityResultHub {

    /** The SMS store, watched while a share by SMS is open. */
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri SHARE_URI = SMS_URI;

    /** Share type of the share in progress; read back when its response arrives. */
    public static volatile int shareType;
    /** Same use as {@link #shareType}, for the screens that keep it under this name. */
    public static volatile int currentShareTag;

    private static ActivityResultHub instance;

    private final List<ResultListener> listeners = new CopyOnWriteArrayList<ResultListener>();
    private final List<LoginStateListener> loginListeners = new CopyOnWriteArrayList<LoginStateListener>();
    private WeiboShareListener weiboListener;
    private WeixinShareListener weixinListener;
    private SubscribeItemView.SubscribeResult subscribeResult;

    public static synchronized ActivityResultHub getInstance() {
        if (instance == null) {
            instance = new ActivityResultHub();
        }
        return instance;
    }

    public void addListener(ResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResultListener listener) {
        listeners.remove(listener);
    }

    public void addLoginListener(LoginStateListener listener) {
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public void removeLoginListener(LoginStateListener listener) {
        loginListeners.remove(listener);
    }

    public void setWeiboListener(WeiboShareListener listener) {
        weiboListener = listener;
    }

    public void setShareStateListener(WeiboShareListener listener) {
        setWeiboListener(listener);
    }

    public void setWeixinListener(WeixinShareListener listener) {
        weixinListener = listener;
    }

    public void setWeixinShareListener(WeixinShareListener listener) {
        setWeixinListener(listener);
    }

    /**
     * Hands a Weibo share response to the screen that started the share.
     */
    public void dispatch(BaseResponse response) {
        WeiboShareListener listener = weiboListener;
        if (listener != null) {
            listener.onWeiboResponse(response);
        }
    }

    /**
     * Hands a WeChat share response to the screen that started the share.
     */
    public void dispatch(BaseResp response) {
        WeixinShareListener listener = weixinListener;
        if (listener != null) {
            listener.onWeixinResponse(response);
        }
    }

    /**
     * Keeps the result of a subscription made in a web page and tells the lists about it.
     */
    public void setSubscribeResult(SubscribeItemView.SubscribeResult result) {
        subscribeResult = result;
        post(result);
    }

    public SubscribeItemView.SubscribeResult getSubscribeResult() {
        return subscribeResult;
    }

    /**
     * Tells every list of a finished subscription.
     */
    public void post(SubscribeItemView.SubscribeResult result) {
        for (ResultListener listener : listeners) {
            listener.onSubscribeResult(result);
            listener.onSubscribed(result);
        }
        for (LoginStateListener listener : loginListeners) {
            listener.onSubscribeResult(result);
        }
    }

    /**
     * Tells every list that the reservation state of an app changed.
     */
    public void notifyReserveChanged(NewServerInfo app) {
        for (ResultListener listener : listeners) {
            listener.onReserveChanged(app);
        }
    }

    public void clear() {
        listeners.clear();
        loginListeners.clear();
        weiboListener = null;
        weixinListener = null;
        subscribeResult = null;
    }

    /**
     * A list that follows subscriptions and reservations; it overrides the calls it needs.
     */
    public interface ResultListener {
        default void onSubscribeResult(SubscribeItemView.SubscribeResult result) {
        }

        default void onSubscribed(SubscribeItemView.SubscribeResult result) {
        }

        default void onReserveChanged(NewServerInfo app) {
        }

        default void onMessage(String message) {
        }
    }

    public interface ResultHubListener extends ResultListener {
    }

    public interface ResultCallback extends ResultListener {
    }

    public interface LoginStateListener {
        default void onSubscribeResult(SubscribeItemView.SubscribeResult result) {
        }
    }

    /**
     * The screen waiting for a Weibo share response.
     */
    public interface WeiboShareListener {
        default void onWeiboResponse(BaseResponse response) {
            onResponse(response);
        }

        default void onResponse(BaseResponse response) {
        }
    }

    public interface ShareStateListener extends WeiboShareListener {
    }

    /**
     * The screen waiting for a WeChat share response.
     */
    public interface WeixinShareListener {
        default void onWeixinResponse(BaseResp response) {
            onResp(response);
        }

        default void onResp(BaseResp response) {
        }
    }

    /**
     * Watches the SMS store while a share by SMS is open; the first change ends the watch.
     */
    public static class ShareUriObserver extends ContentObserver {
        private final Context context;

        public ShareUriObserver(Context context) {
            super(new Handler(Looper.getMainLooper()));
            this.context = context.getApplicationContext();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            context.getContentResolver().unregisterContentObserver(this);
        }
    }
}
