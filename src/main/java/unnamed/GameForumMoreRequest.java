/*
 * Fetches a further page of forum entries for one TYPE and refills the caller's list in output[0]
 * with ForumInfo rows parsed from DATA. Input holds TYPE, start index, page size and a boolean at
 * index 3. Only the first page of a manual load is cacheable, and the cache key carries TYPE so
 * different types don't share an entry.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题论坛 加载更多
 * 
 */
public class GameForumMoreRequest extends MarketRequest {

    public GameForumMoreRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GAME_FORUM_MORE";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("TYPE", input[0]);
        body.put("LIST_INDEX_START", input[1]);
        body.put("LIST_INDEX_SIZE", input[2]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (responseCode == 200) {
            @SuppressWarnings("unchecked")
            List<ForumInfo> list = (List<ForumInfo>) output[0];
            // The list is cleared before parsing, so a 200 response with no DATA leaves it empty.
            list.clear();
            JSONArray data = body.optJSONArray("DATA");
            for (int i = 0; data != null && i < data.length(); i++) {
                list.add(new ForumInfo(data.optJSONArray(i)));
            }
        }

        return responseCode;
    }

    @Override
    protected boolean isCacheable() {
    	// The casts need an Integer at input[1] and a Boolean at input[3]; a shorter input array
    	// throws.
    	int startIndex = (Integer) input[1];
    	boolean isManual = (Boolean) input[3];
    	return startIndex == 0 && isManual;
    }

    // 缓存键区分 TYPE
    @Override
    protected String getCacheKey(Object... input) {
        // Example: for TYPE 2 the key is the parent's key followed by "_2".
        return super.getCacheKey(input) + "_" + input[0];
    }
}
