package unnamed;

import android.content.Context;

/**
 * The device id that the splash screen sends once to the server (DEVICE_INFO). getDeviceId gives
 * it until markDeviceIdReported records that the server took it; after that it gives null.
 */
public class DeviceIdStore {

    private static final String PREFS_NAME = "market_preferences";

    private static final String KEY_REPORTED = "DEVICE_ID_REPORTED";

    public static String getDeviceId(Context context) {
        if (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_REPORTED, false)) {
            return null;
        }
        return AccountManager2.getDeviceId(context);
    }

    public static void markDeviceIdReported(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_REPORTED, true).apply();
    }
}
