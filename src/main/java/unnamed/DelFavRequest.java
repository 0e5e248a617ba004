package unnamed;

import android.content.Context;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes favourites ("DEL_FAV"): input[0] is one favourite id or a collection of post ids, sent
 * as IDS.
 */
public class DelFavRequest extends MarketRequest {

    public DelFavRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "DEL_FAV";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        JSONArray ids = new JSONArray();
        if (input[0] instanceof Collection) {
            for (Object id : (Collection<?>) input[0]) {
                ids.put(id);
            }
        } else {
            ids.put(input[0]);
        }
        body.put("IDS", ids);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
