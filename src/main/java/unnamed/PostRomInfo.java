/*
 * Sends selected ROM build properties and a device id under POST_ROM_INFO. Optionally it adds a
 * plain value and an encrypted one taken from args. isReady always reports false.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRomInfo extends BaseRequest {

    public PostRomInfo(Context context) {
        super(context);
    }

    public PostRomInfo(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public String getKey() {
        return "POST_ROM_INFO";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // Six build properties are read with DeviceUtils.getSystemProperty and nested under DATA,
        // keyed by the property name.
        JSONObject data = new JSONObject();
        data.put("ro.build.display.id", DeviceUtils.getSystemProperty("ro.build.display.id"));
        data.put("ro.build.id", DeviceUtils.getSystemProperty("ro.build.id"));
        data.put("ro.product.board", DeviceUtils.getSystemProperty("ro.product.board"));
        data.put("ro.build.description", DeviceUtils.getSystemProperty("ro.build.description"));
        data.put("ro.product.version", DeviceUtils.getSystemProperty("ro.product.version"));
        data.put("ro.modversion", DeviceUtils.getSystemProperty("ro.modversion"));
        body.put("DATA", data);
        AppPreferenceStore pref = AppPreferenceStore.getInstance(context);
        body.put("DEVICEID", pref.getImeiOrDefault());
        // args is optional. With none, only DATA and DEVICEID are sent. A second arg goes through
        // CryptoUtils.encrypt into RPN, but only when it is a String.
        if (args != null && args.length > 0) {
            body.put("PN", args[0]);
            if (args.length > 1 && (args[1] instanceof String)) {
                body.put("RPN", CryptoUtils.encrypt((String) args[1]));
            }
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
