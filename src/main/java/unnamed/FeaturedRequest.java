package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The featured tab's app list ("FEATURED_LIST_APP"): start and count. DATA fills the apps in
 * output[0], BANNER the banners in output[1]; output[2] counts skipped banners.
 */
public class FeaturedRequest extends AppBannerParser {

    public FeaturedRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEATURED_LIST_APP";
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        parseBanner(body, output);
        return super.handleBody(code, body, output);
    }
}
