package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a forum thread to the user's favourites ("ADD_FAV"): TID is input[0]. The answer's MSG and
 * FAV_ID go into the Map given as output[0] under "MSG" and "FAV_ID".
 */
public class AddFavRequest extends MarketRequest {

    public AddFavRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ADD_FAV";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TID", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body != null && output != null && output.length > 0 && output[0] instanceof Map) {
            ((Map<String, Object>) output[0]).put("MSG", body.optString("MSG"));
            ((Map<String, Object>) output[0]).put("FAV_ID", body.optString("FAV_ID"));
        }
        return code;
    }
}
