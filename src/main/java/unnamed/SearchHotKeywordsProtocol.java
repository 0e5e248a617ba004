package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hot keywords of the search page ("SEARCH_HOT_KEYWORDS"): DATA rows [keyword, type, color,
 * icon url] become HotKeywords in the keyword cache.
 */
public class SearchHotKeywordsProtocol extends CachedRequest {

    public SearchHotKeywordsProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SEARCH_HOT_KEYWORDS";
    }

    @Override
    protected void storeData(String jsonStr, List<HotKeyword> outputList) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray row = jsonArray.optJSONArray(i);
            HotKeyword keyword = new HotKeyword();
            if (row == null) {
                keyword.setKeyword(jsonArray.optString(i));
            } else {
                keyword.setKeyword(row.optString(0));
                keyword.setType(row.optInt(1));
                keyword.setColor(row.optString(2));
                keyword.setIconUrl(row.optString(3));
            }
            outputList.add(keyword);
        }
    }
}
