package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps of the given tags ("TAG_APPS"): TAG_IDS is input[0]; DATA fills the app list in output[0].
 */
public class TagAppsRequest extends AppBannerParser {

    public TagAppsRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TAG_APPS";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TAG_IDS", input[0]);
        return body;
    }
}
