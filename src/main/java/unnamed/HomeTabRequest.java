package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab's list ("HOME_TAB_LIST"): start and count. DATA fills the apps in output[0] and
 * BANNER the banners in output[1].
 */
public class HomeTabRequest extends AppBannerParser {

    public HomeTabRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "HOME_TAB_LIST";
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        parseBanner(body, output);
        return super.handleBody(code, body, output);
    }
}
