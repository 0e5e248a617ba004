package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * The device's current connection: Wi-Fi, mobile (and which operator access point), or none.
 */
public class NetworkManager {

    /**
     * The connection kinds; a request reports ordinal() - 1, so NONE is -1 and WIFI 0.
     */
    public enum NetworkType {
        NONE, WIFI, CMWAP, CMNET, UNIWAP, UNINET, CTWAP, CTNET, OTHER
    }

    /** Listener of connection changes. */
    public interface ConnectivityListener {
    }

    private static NetworkManager instance;

    private final Context context;

    private NetworkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.OTHER;
        }
        // The access point name tells the operator and whether it goes through a WAP proxy.
        String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase(Locale.US);
        if (apn.startsWith("cmwap")) {
            return NetworkType.CMWAP;
        } else if (apn.startsWith("cmnet")) {
            return NetworkType.CMNET;
        } else if (apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
            return NetworkType.UNIWAP;
        } else if (apn.startsWith("uninet") || apn.startsWith("3gnet")) {
            return NetworkType.UNINET;
        } else if (apn.startsWith("ctwap")) {
            return NetworkType.CTWAP;
        } else if (apn.startsWith("ctnet")) {
            return NetworkType.CTNET;
        }
        return NetworkType.OTHER;
    }

    public NetworkType getNetType() {
        return getNetworkType();
    }

    /** The access point of the connection, with the proxy a WAP access point goes through. */
    public ApnInfo getApnInfo() {
        ApnInfo apnInfo = new ApnInfo();
        NetworkType type = getNetworkType();
        apnInfo.setNetworkType(type);
        NetworkInfo info = getActiveNetworkInfo();
        apnInfo.setApn(info == null ? null : info.getExtraInfo());
        if (isWap(type)) {
            apnInfo.setProxyHost(android.net.Proxy.getDefaultHost());
            apnInfo.setProxyPort(android.net.Proxy.getDefaultPort());
        }
        return apnInfo;
    }

    private static boolean isWap(NetworkType type) {
        return type == NetworkType.CMWAP || type == NetworkType.UNIWAP || type == NetworkType.CTWAP;
    }

    /** Whether the connection is a mobile access point that goes through a WAP proxy. */
    public boolean isMobileApn() {
        return isWap(getNetworkType());
    }

    /** 1 on a WAP access point, else 0. */
    public int getNetworkAttribute() {
        return isMobileApn() ? 1 : 0;
    }

    /** The connection kind's name, as error reports carry it. */
    public String getChannel() {
        return getNetworkType().name();
    }

    public boolean isConnected() {
        return getNetworkType() != NetworkType.NONE;
    }

    public boolean isAvailable() { return isConnected(); }
    public boolean isNetworkAvailable() { return isConnected(); }
    public boolean isNetworkConnected() { return isConnected(); }

    public boolean isWifi() {
        return getNetworkType() == NetworkType.WIFI;
    }

    public boolean isWifiAvailable() { return isWifi(); }
    public boolean isWifiConnected() { return isWifi(); }
    public boolean isWifiOnly() { return isWifi(); }

    public boolean isMobile() {
        NetworkType type = getNetworkType();
        return type != NetworkType.NONE && type != NetworkType.WIFI && type != NetworkType.OTHER;
    }

    public boolean isMobileData() {
        return isMobile();
    }
}
