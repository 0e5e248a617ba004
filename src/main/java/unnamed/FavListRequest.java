package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite forum threads ("FAV_LIST"): start and count. DATA rows [thread id, title,
 * date, url, type] fill the List of FavoriteItem in output[0]; MSG goes into output[1] when it is
 * a String[].
 */
public class FavListRequest extends MarketRequest {

    public FavListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FAV_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body == null || output == null || output.length == 0) {
            return code;
        }
        if (output.length > 1 && output[1] instanceof String[] && ((String[]) output[1]).length > 0) {
            ((String[]) output[1])[0] = body.optString("MSG");
        }
        List<FavoriteItem> items = (List<FavoriteItem>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            FavoriteItem item = new FavoriteItem();
            item.setThreadId(row.optLong(0));
            item.setPostId(row.optInt(0));
            item.setTitle(row.optString(1));
            item.setDate(row.optString(2));
            item.setUrl(row.optString(3));
            item.setPostUrl(row.optString(3));
            item.setType(row.optLong(4));
            items.add(item);
        }
        return code;
    }
}
