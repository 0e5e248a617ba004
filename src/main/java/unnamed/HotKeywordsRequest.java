/*
 * Turns the TOP_KEYWORDS payload, a JSON array of strings, into HotKeyword objects.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HotKeywordsRequest extends CachedRequest {

    public HotKeywordsRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TOP_KEYWORDS";
    }

    @Override
    protected void storeData(String jsonStr, List<HotKeyword> outputList) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonStr);
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            HotKeyword appKeyword = new HotKeyword();
            appKeyword.setKeyword(jsonArray.optString(i));
            outputList.add(appKeyword);
        }
    }
}
