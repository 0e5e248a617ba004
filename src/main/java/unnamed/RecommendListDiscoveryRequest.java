/*
 * Loads the discovery recommendation list. On status 200, handleBody fills up to three outputs: an
 * app list from "DATA", a banner list from "BANNER", and an optional tab list handed to the banner
 * parser. It then calls readNextIndex, and getStatus is a shortcut that sends and returns the
 * code.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListDiscoveryRequest extends AppBannerParser {

    public RecommendListDiscoveryRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "RECOMMEND_LIST_DISCOVERY";
    }

    /**
     * Sends the request and gives its status code.
     */
    public int getStatus() {
        return send();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected int handleBody(int localCode, JSONObject jsonObject,
                             Object[] objects) throws JSONException {
        if (200 == localCode && jsonObject != null) {
            if (objects != null) {
                if (objects.length >= 1) {
                    // The app list is cleared and refilled, each row going through
                    // parseAppInfoStrict.
                    List<AppInfo> l = (List<AppInfo>) objects[0];
                    l.clear();
                    JSONArray array = jsonObject.getJSONArray("DATA");
                    for (int i = 0; i < array.length(); i++) {
                        AppInfo ei = parseAppInfoStrict(array
                                .getJSONArray(i));
                        l.add(ei);
                    }
                    putListMeta(l, new String[]{"DATA"});
                }

                if (objects.length >= 2) {
                    List<LaunchItemInfo> bannerList = (List<LaunchItemInfo>) objects[1];
                    bannerList.clear();

                    List<DynamicTabInfo> tabs = null;
                    // The tab list is used only when a third output is a List; otherwise
                    // parseBannerData receives null tabs.
                    if (objects.length >= 3
                            && objects[2] instanceof List) {
                        tabs = (List<DynamicTabInfo>) objects[2];
                        if (tabs != null) {
                            tabs.clear();
                        }
                    }

                    // Once a banner list is given, "BANNER" must be present, since getString
                    // throws when it is missing; an empty string leaves the cleared list empty.
                    String bannerData = jsonObject.getString("BANNER");
                    if (!StringUtils2.isEmpty((CharSequence) bannerData) && bannerList != null) {
                        AppBannerParser.parseBannerData(this, bannerData, bannerList, tabs, false, null, context,
                                jsonObject.optBoolean("CACHE_EXPIRED_RES", false), 0);
                    }
                }
            }

            // readNextIndex runs for any 200 response with a body, even when objects is null.
            readNextIndex(jsonObject);
        }
        return localCode;
    }
}
