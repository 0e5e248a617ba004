package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommended apps of the hot list ("GET_RECOMMEND_APP"), parsed as the recommended games of
 * {@link GameRecommendRequest}.
 */
public class AppListRequestAlt extends RecommendNewRequest {

    public AppListRequestAlt(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_RECOMMEND_APP";
    }
}
