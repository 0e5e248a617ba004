/*
 * Builds and parses the "HOME_SOARING" request on top of AppBannerParser. The request body adds an
 * ID from the third argument and, when present, a TYPE from the fourth. The response is parsed for
 * banners before the inherited body handling runs, and default app rows also get a rank.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSoaringRequest extends AppBannerParser {
    public HomeSoaringRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "HOME_SOARING";
    }

    @Override
    protected boolean isCacheable() {
        return super.isCacheable();
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object... args) throws JSONException {
        JSONObject r = super.buildBody(body, args);
        // args[2] is required and must be a String; a shorter array or another type throws here.
        r.put("ID", (String) args[2]);
        if (args.length > 3 && (args[3] instanceof String)) {
            r.put("TYPE", (String) args[3]);
        }
        return r;
    }

    @Override
    protected int handleBody(int ec, JSONObject bodyObj, Object... output) throws JSONException {
        // Banners are parsed into the same output array before the parent handler fills the rest
        // of it.
        parseBanner(bodyObj, output);
        return super.handleBody(ec, bodyObj, output);
    }

    @Override
    protected AppInfo parseDefaultAppInfo(JSONArray m) throws JSONException {
        AppInfo info = parseAppInfoOf(m, AppInfo.class);
        // The rank is the last element of the row: for a 6-element row that is index 5. optInt
        // gives 0 when the value is missing or not a number, including on an empty row.
        info.setRank(m.optInt(m.length() + (-1)));
        return info;
    }

    @Override
    protected boolean shouldPrefetch() {
        return true;
    }

    @Override
    public boolean isMoreBanner() {
        return true;
    }
}
