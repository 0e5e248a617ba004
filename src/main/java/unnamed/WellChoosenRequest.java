package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The well-chosen apps ("WELL_CHOOSEN_LIST"): start and count. DATA fills the app list in
 * output[0] and BANNER the ads in output[1] when given.
 */
public class WellChoosenRequest extends AppBannerParser {

    public WellChoosenRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "WELL_CHOOSEN_LIST";
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        parseBanner(body, output);
        return super.handleBody(code, body, output);
    }
}
