package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tabs of the main page ("MAIN_PAGE_TAB"). The answer's DATA_GAME and DATA_COORPERATE tab lists
 * are kept as JSON text for the game and discover pages, and the whole answer for its META_DATA.
 */
public class MainPageTabRequest extends BaseRequest {

    public MainPageTabRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "MAIN_PAGE_TAB";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body != null && code == 200) {
            PrefsCache prefsCache = PrefsCache.getInstance(context);
            prefsCache.setMainPageTabGame(body.optString("DATA_GAME"));
            prefsCache.setMainPageTabCooperate(body.optString("DATA_COORPERATE"));
            prefsCache.setMainPageTabMd(body.toString());
        }
        return code;
    }
}
