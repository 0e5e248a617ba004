package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first page of the featured tab ("FEATURED_PAGE"): start and count. The outputs are those
 * FeaturedAppListTask gives, in its order: DATA fills the entries in output[0]; SIZE (the entries
 * loaded, where the next page starts) and COUNT (the page size) go into the AtomicIntegers in
 * output[1] and output[2]; BANNER fills the feeds in output[3] and DIALOG the pending feeds in
 * output[4], both lists of launch items.
 */
public class FeaturedPageRequest extends PagedRequest {

    public FeaturedPageRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEATURED_PAGE";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body != null && output != null && output.length > 4) {
            if (output[1] instanceof AtomicInteger) {
                ((AtomicInteger) output[1]).set(body.optInt("SIZE"));
            }
            if (output[2] instanceof AtomicInteger) {
                ((AtomicInteger) output[2]).set(body.optInt("COUNT"));
            }
            boolean expired = body.optBoolean("CACHE_EXPIRED_RES");
            List<LaunchItemInfo> feeds = (List<LaunchItemInfo>) output[3];
            List<LaunchItemInfo> pending = (List<LaunchItemInfo>) output[4];
            feeds.clear();
            pending.clear();
            parseBannerData(this, body.optString("BANNER"), feeds, null, true, null, context,
                    expired, 0);
            parseBannerData(this, body.optString("DIALOG"), pending, null, false, null, context,
                    expired, 0);
        }
        return super.handleBody(code, body, output);
    }
}
