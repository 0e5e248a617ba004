/*
 * Requests tips newer than a given timestamp, registers each with TipManager, and keeps the last
 * successful response in a TIPS cache entry.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsRequest extends BaseRequest {

    public TipsRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TIPS";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input[0] is the timestamp sent to the server.
        body.put("TIMESTAMP", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (json == null)
            return code;

        CacheCleaner2 cache = new CacheCleaner2(context, getKey());

        // Success is judged by the CODE field inside the body, not by the code argument, which is
        // returned unchanged.
        int result = json.optInt("CODE");
        if (200 == result) {
            if (cache.hasCache()) {
                // The old entry is cleared before tips are added, and the new JSON is saved only
                // after every tip is added; a malformed DATA throws before the save.
                cache.delete();
            }

            TipManager tipManager = TipManager.getInstance(context);
            JSONArray tipsArray = json.getJSONArray("DATA");
            int len = tipsArray.length();
            for (int i = 0; i < len; i++) {
                JSONArray tipFields = tipsArray.getJSONArray(i);
                // Each tip is a positional array, passed as int, string, int to addTip.
                tipManager.addTip(tipFields.optInt(0), //
                        tipFields.optString(1), //
                        tipFields.optInt(2));
            }
            cache.save(System.currentTimeMillis(), 0, json.toString());
        }
        return code;
    }

}
