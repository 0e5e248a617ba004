package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.priravan.market.app.MarketApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facts about the device: system properties, storage space, ids of phone and SIM, package
 * signatures. The IMEI and IMSI are those that {@link DeviceInfo} read.
 */
public class DeviceUtils {

    /** A system property, or "" when it is not set. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static String getProperty(String key) {
        return getSystemProperty(key);
    }

    public static String getImei(Context context) {
        return DeviceInfo.getInstance(context).getImei();
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String getImsi(Context context) {
        return DeviceInfo.getInstance(context).getImsi();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's phone number, or null when it can't be read. */
    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSimOperator(Context context) {
        return telephony(context).getSimOperator();
    }

    /** The SIM's serial number, or null when it can't be read. */
    public static String getSsn(Context context) {
        try {
            return telephony(context).getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }

    /** The Android id of this device and user. */
    public static String getCid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** Total memory in MB. */
    public static int getTotalMemory() {
        ActivityManager am = (ActivityManager) MarketApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem / (1024 * 1024));
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return hasExternalStorage();
    }

    public static boolean isExternalStorageAvailable() {
        return hasExternalStorage();
    }

    /** A removable SD card is mounted: external storage that is not the emulated data partition. */
    public static boolean isSpecialDevice() {
        return hasSdCard() && !Environment.isExternalStorageEmulated();
    }

    /**
     * The CPU instruction sets the device runs, one bit each: armeabi 0x1, armeabi-v7a 0x2, x86
     * 0x4, mips 0x8, arm64-v8a 0x10, x86_64 0x20, mips64 0x40.
     */
    public static int getDeviceFlags() {
        String[] names = {"armeabi", "armeabi-v7a", "x86", "mips", "arm64-v8a", "x86_64", "mips64"};
        int flags = 0;
        for (String abi : Build.SUPPORTED_ABIS) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(abi)) {
                    flags |= 1 << i;
                }
            }
        }
        return flags;
    }

    /** Bytes free for this app under path; 0 when path can't be read. */
    public static long getAvailableBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableSize(String path) {
        return getAvailableBytes(path);
    }

    public static long getAvailableSpace(String path) {
        return getAvailableBytes(path);
    }

    public static long getAvailableSpace(File dir) {
        return getAvailableBytes(dir.getAbsolutePath());
    }

    public static long getTotalSize(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Bytes free in the data partition. */
    public static long getFreeSpace() {
        return getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public static List<String> getSystemLibraries(Context context) {
        String[] names = context.getPackageManager().getSystemSharedLibraryNames();
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }

    /** The installed package, or null when it is not installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The resources of the apk file at path, or null when it can't be read. */
    public static Resources getResourcesForApk(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        try {
            return pm.getResourcesForApplication(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** MD5 in hex of the first signature, or null when there is none. */
    private static String digest(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The signature of the apk file at path (see digest). */
    public static String getApkSignature(String path) {
        PackageInfo info = MarketApplication.getInstance().getPackageManager()
                .getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        return info == null ? null : digest(info.signatures);
    }

    public static String getSignature(String path) {
        return getApkSignature(path);
    }

    /** The signature of the installed package (see digest), null when it is not installed. */
    public static String getInstalledSignature(Context context, String packageName) {
        try {
            return digest(context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppSignature(Context context, String packageName) {
        return getInstalledSignature(context, packageName);
    }
}
