/*
 * Loads recommended image entries and turns each DATA row into an AppSearchInfo in the caller's
 * list in output[0]. Each row is positional: search key, a shared string, a start time and a
 * title. The list is cleared and refilled while holding its lock, so another thread synchronizing
 * on the same list sees either the old or the complete new contents. Every response is cacheable.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendImageRequest extends MarketRequest {

    public RecommendImageRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "RECOMMEND_IMAGE2";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (responseCode == 200) {
            @SuppressWarnings("unchecked")
            List<AppSearchInfo> list = (List<AppSearchInfo>) output[0];
            synchronized (list) {
                list.clear();
                // getJSONArray throws JSONException when DATA or a row is missing or is not an
                // array, unlike the opt variants used elsewhere.
                JSONArray data = body.getJSONArray("DATA");
                AppSearchInfo info = null;
                for (int i = 0; i < data.length(); i++) {
                    info = new AppSearchInfo();
                    JSONArray inner = data.getJSONArray(i);
                    info.setSearchKey(inner.optString(0));
                    String share = inner.optString(1);
                    // A GIF value goes to the subtitle; any other value is used as both summary
                    // and pinyin name.
                    if (ImageUtils.isGifFile(share)) {
                        info.setSubtitle(share);
                    } else {
                        info.setSummary(share);
                        info.setPinyinName(share);
                    }
                    info.setStartTime(inner.optLong(2));
                    // A positive start time gives type 6. A zero or missing start time gives type
                    // 3, with count 1 and the search key copied as the keyword.
                    if (info.getStartTime() > 0) {
                        info.setType(6);
                    } else {
                        info.setType(3);
                        info.setCount(1);
                        info.setKeyword(info.getSearchKey());
                    }
                    info.setTitle(inner.optString(3));
                    list.add(info);
                }
            }
        }
        return responseCode;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }
    
    @Override
    public void cacheResponse(int responseCode, String responseString) {
    	super.cacheResponse(responseCode, responseString);    	
    }
}
