package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.priravan.market.app.MarketApplication;

import java.io.File;
import java.util.Locale;

/**
 * What this device and its Android version support.
 */
public class DeviceUtils2 {

    private static DeviceUtils2 instance;

    private final Context context;

    private DeviceUtils2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceUtils2 getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils2(context);
        }
        return instance;
    }

    /** Images load on Wi-Fi always, elsewhere unless the no-picture setting is on. */
    public boolean isImageLoadEnabled() {
        return NetworkManager.getInstance(context).isWifi()
                || !SettingsManager.getInstance(context).isNoPicEnabled();
    }

    /** The user lets downloaded apps install on their own. */
    public boolean isAutoInstall() {
        return SettingsManager.getInstance(context).isAutoInstallEnabled();
    }

    private static boolean sdk(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean hasFroyo() { return sdk(8); }
    public static boolean hasGingerbread() { return sdk(9); }
    public static boolean isHoneycombOrLater() { return sdk(11); }
    public static boolean supportsFinishOnTouchOutside() { return sdk(11); }
    public static boolean canCancelAnimation() { return sdk(11); }
    public static boolean isSupported() { return sdk(12); }
    public static boolean supportsDrawableBounds() { return sdk(16); }
    public static boolean supportsTranslucentStatus() { return sdk(19); }
    public static boolean isStorageApiSupported() { return sdk(19); }
    public static boolean shouldLoadImages() { return sdk(19); }
    public static boolean supportsStatusBarColor() { return sdk(21); }
    public static boolean isNestedScrollSupported() { return sdk(21); }
    public static boolean isTouchInterceptSupported() { return sdk(21); }
    public static boolean isSupportLockScreen() { return sdk(21); }
    public static boolean supportsLockScreenPush() { return sdk(21); }
    public static boolean supportsLightStatusBar() { return sdk(23); }
    public static boolean needTargetSdkCheck() { return sdk(23); }
    public static boolean isNewRomDevice() { return sdk(24); }

    /** Installing without the system dialog goes through the accessibility service (API 16+). */
    public static boolean supportsAutoInstall() { return sdk(16); }
    public static boolean isAutoInstallSupported() { return sdk(16); }

    /** Before Android 4.0 the search box keeps stale text and focus. */
    public static boolean isCompatDevice() { return !sdk(14); }

    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A screen at most 480 pixels wide. */
    public static boolean isNarrowScreen() {
        return Resources.getSystem().getDisplayMetrics().widthPixels <= 480;
    }

    public static boolean isUiThreadRequired() {
        return isNarrowScreen();
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean needsBottomSpacing() {
        return isChineseLocale();
    }

    /** A device without a menu and back key shows its navigation bar on screen. */
    public static boolean hasNavigationBar() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU);
    }

    /** Emulated primary storage shares the data partition, so it is not scanned twice. */
    public static boolean shouldSkipFirstPath() {
        return Environment.isExternalStorageEmulated();
    }

    public static boolean shouldSkipPrimaryStorage() {
        return shouldSkipFirstPath();
    }

    /** The system has finished booting. */
    public static boolean isDeviceReady() {
        return "1".equals(DeviceUtils.getSystemProperty("sys.boot_completed"));
    }

    /** A su binary is present in one of the usual places. */
    public static boolean isRooted() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"};
        for (String dir : dirs) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected() {
        return NetworkManager.getInstance(MarketApplication.getInstance()).isWifi();
    }
}
