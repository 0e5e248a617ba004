package unnamed;

import android.content.Context;

/**
 * The done subscriptions of banners, kept in PrefsCache.
 */
public class SubscribeStore {

    /** A subscription as kept: subscribe id, start time and done count. */
    public static class SubscribeResult extends SubscribeItemView.SubscribeResult {
    }

    private static SubscribeStore instance;

    private final PrefsCache cache;

    private SubscribeStore(Context context) {
        cache = PrefsCache.getInstance(context);
    }

    public static synchronized SubscribeStore getInstance(Context context) {
        if (instance == null) {
            instance = new SubscribeStore(context);
        }
        return instance;
    }

    public void addBannerSubscribe(SubscribeItemView.SubscribeResult result) {
        cache.addBannerSubscribe(result);
    }
}
