package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps filtered against the installed ones ("APP_FILTER_LIST"): start, count, FILTER_INSTALLED and
 * FILL. DATA fills the app list in output[0]; BANNER fills output[1] (and the brand-zone banners go
 * to a List in output[2]).
 */
public class AppFilterRequest extends AppBannerParser {

    public AppFilterRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "APP_FILTER_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        super.buildBody(body, input);
        body.put("FILTER_INSTALLED", input[2]);
        body.put("FILL", input[3]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        parseBanner(body, output);
        return super.handleBody(code, body, output);
    }
}
