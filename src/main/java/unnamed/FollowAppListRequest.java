/*
 * Fetches the followed-app list at one version above the parent's. handleBody parses each DATA row
 * into a FollowsInfo, appends it to the list in params[0] and passes the whole list to
 * AppManager.replaceFollows. It also stores the reply's TIMESTAMP as the follow-list request time.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowAppListRequest extends AppBannerParser {

    public FollowAppListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FOLLOW_APP_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        return body;
    }

    @Override
    protected int getVersion() {
        // The version is tied to the parent's, so raising the parent's version raises this one
        // too.
        return super.getVersion() + 1;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        if (resBody != null && params != null && params.length != 0) {
            List<FollowsInfo> results = (List<FollowsInfo>) params[0];
            // A reply that carries only TIMESTAMP still updates the stored time without touching
            // the follows.
            if (resBody.has("DATA") ||
                    resBody.has("TIMESTAMP")) {
                String data = resBody.optString("DATA");
                if (!StringUtils2.isEmpty(data)) {
                    JSONArray arr = new JSONArray(data);
                    // Rows are appended to the caller's list, so any entries already in it are
                    // also passed to replaceFollows.
                    for(int i = 0; i < arr.length(); i++)
                        results.add(super.parseAppInfoWith(arr.getJSONArray(i), FollowsInfo.class));
                    AppManager.getInstance(context).replaceFollows(results);
                }
                // optLong returns 0 when TIMESTAMP is absent, and the autoboxed value is never
                // null, so only the zero check decides whether the time is stored.
                Long ts = resBody.optLong("TIMESTAMP");
                if (ts != null && ts != 0)
                    AppPreferenceStore.getInstance(context).setFollowAppReqTimestamp(ts);
            }
        }
        return resCode;
    }
}
