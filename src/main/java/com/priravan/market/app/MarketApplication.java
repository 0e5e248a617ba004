package com.priravan.market.app;

import unnamed.OpPathLabels;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

import com.azyx.play.GoApkLoginAndRegister;
import com.azyx.play.R;

import java.util.List;

import unnamed.AzplayStorage;
import unnamed.ChannelIdReader;
import unnamed.Codec;
import unnamed.FileEntry;
import unnamed.NotificationDispatcher;

/**
 * The market's application: the process-wide context, the main thread handler, toasts from any
 * thread, the network and offline state, the channel ids and the launcher shortcuts.
 */
public class MarketApplication extends Application {

    private static MarketApplication instance;

    private static boolean aboutUpdated;

    /** Set when the server's terms changed, so the terms page drops its cached copy once. */
    private static boolean needClearCache;

    private Handler mainHandler;

    private boolean offline;

    private boolean needsUpdateCheck = true;

    private String[] channelIds;

    /** Phone numbers a verification code was requested for, by request kind. */
    private final SparseArray<List<String>> pullCodeRecords = new SparseArray<List<String>>();

    /** The registration still counting down for its verification code. */
    private FileEntry registerInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        OpPathLabels.reset();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        AzplayStorage.init(this);
        // The receivers' registered instances: Android hands these broadcasts to registered
        // receivers only. The network one drops the broadcast that its registration brings.
        registerReceiver(new MarketSensitiveReceiver(true), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(new MarketReceiver(true), packages);
        // The notifications follow the updates, downloads and pushes from the start.
        NotificationDispatcher.getInstance(this).registerListeners();
    }

    public static MarketApplication getInstance() {
        return instance;
    }

    public static MarketApplication getApplication() {
        return instance;
    }

    public static MarketApplication getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    // ---------------------------------------------------------------- toasts from any thread

    /** Shows a toast of a string resource; further arguments fill its format. */
    public void showToast(int resId, int duration, Object... formatArgs) {
        showToastSafe(formatArgs.length == 0 ? getText(resId) : getString(resId, formatArgs), duration);
    }

    public void showMsgSafe(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToastSafe(final CharSequence text, final int duration) {
        if (isUiThread()) {
            Toast.makeText(this, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MarketApplication.this, text, duration).show();
                }
            });
        }
    }

    // ---------------------------------------------------------------- network and state

    /** True while the device has no connected network. */
    public static boolean isNetworkDisabled() {
        if (instance == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void notifyOffline(boolean offline) {
        setOffline(offline);
    }

    /** Ads stay off while the market runs offline. */
    public boolean isAdDisabled() {
        return offline;
    }

    /** The operation path is recorded with downloads and installs. */
    public boolean isOpPathEnabled() {
        return true;
    }

    public boolean isPathTrackingEnabled() {
        return isOpPathEnabled();
    }

    public boolean needsUpdateCheck() {
        return needsUpdateCheck;
    }

    public void setNeedsUpdateCheck(boolean needsUpdateCheck) {
        this.needsUpdateCheck = needsUpdateCheck;
    }

    public static void setAboutUpdated(boolean updated) {
        aboutUpdated = updated;
    }

    public static boolean isAboutUpdated() {
        return aboutUpdated;
    }

    public static void setTermsUpdated(boolean updated) {
        needClearCache = updated;
    }

    public static boolean needClearCache() {
        return needClearCache;
    }

    public static void setNeedClearCache(boolean need) {
        needClearCache = need;
    }

    public SparseArray<List<String>> getPullCodeRecords() {
        return pullCodeRecords;
    }

    public FileEntry getRegisterInfo() {
        return registerInfo;
    }

    public void setRegisterInfo(FileEntry registerInfo) {
        this.registerInfo = registerInfo;
    }

    // ---------------------------------------------------------------- version and channel

    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** System and third-party channel ids of this installation, read once. */
    public synchronized String[] getChannelIds() {
        if (channelIds == null) {
            channelIds = new ChannelIdReader(this).readChannelIds();
        }
        return channelIds;
    }

    /** The channel code sent to web pages: the system channel id, or the third one. */
    public static String getChannelCode() {
        String[] ids = instance.getChannelIds();
        if (ids == null) {
            return "";
        }
        if (ids.length > 0 && ids[0] != null && ids[0].length() > 0) {
            return ids[0];
        }
        return ids.length > 1 && ids[1] != null ? ids[1] : "";
    }

    /** URL of the market server for a request key. */
    public String getRequestUrl(String key) {
        return Codec.getInstance(this).getRequestUrl(key);
    }

    // ---------------------------------------------------------------- launcher shortcuts

    /** Authority of the provider of the home screen's favorites. */
    private String getLauncherAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolve = pm.resolveActivity(home, 0);
        if (resolve != null && resolve.activityInfo != null) {
            try {
                PackageInfo pkg = pm.getPackageInfo(resolve.activityInfo.packageName, PackageManager.GET_PROVIDERS);
                if (pkg.providers != null) {
                    for (ProviderInfo provider : pkg.providers) {
                        if (provider.readPermission != null && provider.readPermission.endsWith(".permission.READ_SETTINGS")) {
                            return provider.authority;
                        }
                    }
                }
            } catch (Exception e) {
                // not found
            }
        }
        return "com.android.launcher3.settings";
    }

    public String getLauncherUri(Context context) {
        return "content://" + getLauncherAuthority(context) + "/favorites?notify=true";
    }

    public String getLauncherContentUri(Context context) {
        return getLauncherUri(context);
    }

    /** True when the home screen holds a shortcut of that title. */
    public boolean hasShortcut(String title) {
        Cursor c = null;
        try {
            c = getContentResolver().query(Uri.parse(getLauncherUri(this)), new String[]{"title"},
                    "title=?", new String[]{title}, null);
            return c != null && c.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean hasShortcut(int titleRes) {
        return hasShortcut(getString(titleRes));
    }

    /** Puts the market's own shortcut on the home screen. */
    public void installShortcut() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(this, GoApkLoginAndRegister.class);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
        install.putExtra("duplicate", false);
        sendBroadcast(install);
    }

    /** Removes the home screen shortcut of that title; with all, every copy of it. */
    public void deleteShortcut(String title, boolean all) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(this, GoApkLoginAndRegister.class);
        Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        uninstall.putExtra("duplicate", all);
        sendBroadcast(uninstall);
    }
}
