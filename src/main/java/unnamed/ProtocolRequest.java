package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the versioned API requests (user gifts, prize draws...). The key is the API's path,
 * such as "userdraw/getEveryDrawInfo"; the body carries the API version, the device, the wanted
 * fields and the call's own parameters under "data", and the answer's "data" object is read by
 * {@link #parseResponseData}.
 */
public abstract class ProtocolRequest extends BaseRequest {

    private String errorMessage;

    public ProtocolRequest(Context context) {
        super(context);
    }

    public abstract String getRequestKey();

    /**
     * Version of the API that serves this request.
     */
    protected String getApiVersion() {
        return "v5";
    }

    /**
     * Fields of "data" the answer should hold; null for all.
     */
    protected String[] getFieldNames() {
        return null;
    }

    /**
     * Whether the server may push the result to the device as well.
     */
    protected boolean isPushEnabled() {
        return false;
    }

    protected abstract JSONObject buildData(JSONObject json, Object[] params) throws JSONException;

    protected abstract int parseResponseData(int statusCode, JSONObject json, Object[] outputs)
            throws JSONException;

    @Override
    public String getKey() {
        return getRequestKey();
    }

    /**
     * The objects the answer fills, as for {@link #setOutput}.
     */
    @Override
    public BaseRequest setParams(Object... outputs) {
        return setOutput(outputs);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("API_VERSION", getApiVersion());
        body.put("device", getDeviceJson(context));
        String[] fields = getFieldNames();
        if (fields != null) {
            JSONArray array = new JSONArray();
            for (String field : fields) {
                array.put(field);
            }
            body.put("fields", array);
        }
        if (isPushEnabled()) {
            body.put("push", 1);
        }
        body.put("data", buildData(new JSONObject(), input));
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        errorMessage = body == null ? null : body.optString("MSG", null);
        return parseResponseData(code, body, output);
    }

    /**
     * The answer's MSG, the text shown when the call failed; null when there was none.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * True when code is an error and the answer explained it.
     */
    public boolean hasErrorMessage(int code) {
        return isErrorCode(code) && !StringUtils2.isEmpty(errorMessage);
    }

    /**
     * Same as {@link #setPath}.
     */
    public void setUrl(String path) {
        setPath(path);
    }

    /**
     * The device as the API knows it: model, manufacturer, Android version and screen.
     */
    public static JSONObject getDeviceJson(Context context) {
        JSONObject device = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            device.put("model", Build.MODEL);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("sdk", Build.VERSION.SDK_INT);
            device.put("os", Build.VERSION.RELEASE);
            device.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            device.put("density", metrics.densityDpi);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return device;
    }
}
