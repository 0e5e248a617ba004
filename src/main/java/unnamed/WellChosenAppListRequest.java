/*
 * Requests a page of hand-picked apps with caching off and parses the response through
 * AppBannerParser.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellChosenAppListRequest extends AppBannerParser {

    public WellChosenAppListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "WELL_CHOSEN_APP_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input[0] is the start index and input[1] the page size.
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        return body;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected AppInfo parseDefaultAppInfo(JSONArray jsonArray) throws JSONException {
        // The parent builds the AppInfo, and this override returns that same object.
        AppInfo app = super.parseDefaultAppInfo(jsonArray);
        AppManager.getInstance(context).getVersionCode(app.getPackageName());
        return app;
    }

}
