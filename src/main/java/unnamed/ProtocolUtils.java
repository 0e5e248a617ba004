package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Values the web pages get in the protocol's own form.
 */
public class ProtocolUtils {

    /**
     * Same as {@link ProtocolRequest#getDeviceJson}.
     */
    public static JSONObject getDeviceJson(Context context) {
        return ProtocolRequest.getDeviceJson(context);
    }

    /**
     * The client's key, the CP key of the account server.
     */
    public static String getAppKey() {
        return AccountManager2.getCpInfo().getCpKey();
    }
}
