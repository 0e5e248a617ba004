/*
 * Submits preference data for an app: ID, package name, version name, a passthrough JSON object
 * and a fixed REQ_INFO of 1. On status 200 it clears the list in res[0], and when DATA is not
 * empty it adds the one object that parseDefaultAppInfo builds from it. Any other status leaves
 * the list untouched.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPreferences extends AppBannerParser {

    public SubmitPreferences(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SUBMIT_PREFERENCES";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        body.put("ID", args[0]);
        body.put("PACKAGE_NAME", args[1]);
        body.put("PACKAGE_VERSIONNAME", args[2]);
        // args[3] must be a JSONObject, or the cast throws ClassCastException.
        body.put("PASSTHROUGH", (JSONObject) args[3]);
        body.put("REQ_INFO", 1);
        return body;
    }

    @Override
    protected int handleBody(int status, JSONObject resp, Object[] res) throws JSONException {
        if (200 == status) {
            List<Object> c = (List<Object>) res[0];
            c.clear();
            String data = resp.optString("DATA");
            if (StringUtils2.isEmpty((CharSequence) data)) {
                // do nothing
            } else {
                // DATA is read back as JSON array text. Text that does not form an array throws
                // JSONException.
                JSONArray arr = new JSONArray(data);
                Object feature = parseDefaultAppInfo(arr);
                c.add(feature);
            }
        }
        return status;
    }

}
