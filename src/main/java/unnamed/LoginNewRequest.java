package unnamed;

import android.content.Context;
import android.os.Build;

import com.priravan.market.app.MarketApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a market session ("LOGIN_NEW"). Input: the account or land token and the user center's
 * sid, both null for an anonymous session. The answer's SID becomes the stored sid; with an
 * AppDetailInfo as output[0], its sid field (screenshot url) gets it as well.
 */
public class LoginNewRequest extends BaseRequest {

    private static volatile String seed = "";
    private static volatile String supplierId = "";

    /** The request whose 403 or 417 caused this login, or null. */
    private final BaseRequest failedRequest;
    private String encryptPid;

    public LoginNewRequest(Context context) {
        this(context, null);
    }

    public LoginNewRequest(Context context, BaseRequest failedRequest) {
        super(context);
        this.failedRequest = failedRequest;
    }

    @Override
    public String getKey() {
        return "LOGIN_NEW";
    }

    public void setEncryptPid(String encryptPid) {
        this.encryptPid = encryptPid;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("ACCOUNT", input == null ? null : input[0]);
        body.put("SID", input == null ? null : input[1]);
        body.put("ENCRYPT_PID", encryptPid);
        body.put("DEVICE_ID", DeviceUtils.getDeviceId(context));
        body.put("MODEL", Build.MODEL);
        body.put("SDK", Build.VERSION.SDK_INT);
        body.put("VERSION_CODE", MarketApplication.getVersionCode());
        if (failedRequest != null) {
            body.put("FAILED_KEY", failedRequest.getKey());
        }
        return body;
    }

    /**
     * Reads SID (required), SEED and SUPPLIER_ID.
     */
    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null) {
            return code;
        }
        String sid = body.getString("SID");
        AppPreferenceStore.getInstance(context).setSid(sid);
        seed = body.optString("SEED");
        supplierId = body.optString("SUPPLIER_ID");
        boolean anonymous = input == null || input[0] == null;
        SessionState.getInstance(context).setGuest(anonymous);
        SessionState.getInstance(context).setLoggedIn(!anonymous);
        if (output != null && output.length > 0 && output[0] instanceof AppDetailInfo) {
            ((AppDetailInfo) output[0]).setScreenshotUrl(sid);
        }
        return code;
    }

    /**
     * User-Agent of every request of the market: "AZPlay/&lt;version code&gt; (Android
     * &lt;release&gt;; &lt;model&gt;)".
     */
    public static String getUserAgentValue() {
        return "AZPlay/" + MarketApplication.getVersionCode() + " (Android "
                + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The server's clock in milliseconds.
     */
    public static long getServerTime() {
        return getServerElapsed();
    }

    /**
     * The SEED of the last login, "" before one.
     */
    public static String getSeedString() {
        return seed;
    }

    /**
     * The SUPPLIER_ID of the last login, "" before one.
     */
    public static String getSupplierId() {
        return supplierId;
    }

    /**
     * Reports the device's ids and build ("DEVICE_DNA") in the background.
     */
    public static void sendDna(final Context context) {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                new BaseRequest(context) {
                    @Override
                    public String getKey() {
                        return "DEVICE_DNA";
                    }

                    @Override
                    protected JSONObject buildBody(JSONObject body, Object[] input)
                            throws JSONException {
                        body.put("DEVICE_ID", DeviceUtils.getDeviceId(context));
                        body.put("CID", DeviceUtils.getCid(context));
                        body.put("MODEL", Build.MODEL);
                        body.put("MANUFACTURER", Build.MANUFACTURER);
                        body.put("SDK", Build.VERSION.SDK_INT);
                        return body;
                    }

                    @Override
                    protected int handleBody(int code, JSONObject body, Object[] output) {
                        return code;
                    }
                }.send();
            }
        });
    }
}
