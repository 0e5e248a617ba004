package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps recommended on the search page ("SEARCH_RECOMMEND"): start and count; DATA fills the app
 * list in output[0].
 */
public class SearchRecommendProtocol extends AppBannerParser {

    public SearchRecommendProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SEARCH_RECOMMEND";
    }
}
