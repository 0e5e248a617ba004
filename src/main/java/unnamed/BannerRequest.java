/*
 * Fetches banners for a page id and parses the BANNER string into the list passed as params[0].
 * When a second list is passed, the banner list is first emptied or replaced, and the second list
 * also goes to parseBannerData; otherwise parsing adds to the given list as it is.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest extends AppBannerParser {

    public BannerRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_BANNER";
    }

    /**
     * @param params    0. PAGEID
     */
    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        body.put("PAGEID", params[0]);
        return body;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        // Nothing is parsed when the reply or the params array is missing, and an empty BANNER
        // string also leaves the list untouched.
        if (resBody != null && params != null && params.length >= 1) {
            String data = resBody.optString("BANNER");
            if (!StringUtils2.isEmpty(data)) {
                List<AppBannerInfo> appBannerInfos = (List<AppBannerInfo>) params[0];
                if (params.length >= 2) {
                    // An expired cache puts a new list into params[0], so callers must read
                    // params[0] back instead of keeping their old reference; otherwise the old
                    // list is cleared in place.
                    if (isCacheExpired(resBody)) {
                        appBannerInfos = new ArrayList<AppBannerInfo>();
                        params[0] = appBannerInfos;
                    } else
                        appBannerInfos.clear();
                    parseBannerData(this, data, appBannerInfos, (List<ObjInfo>) params[1],
                            true, null, context, resBody.optBoolean("CACHE_EXPIRED_RES"), 0);
                } else
                    parseBannerData(this, data, appBannerInfos, null, false, null,
                            context, resBody.optBoolean("CACHE_EXPIRED_RES"), 0);
            }
        }
        return resCode;
    }
}
