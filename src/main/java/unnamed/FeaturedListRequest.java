package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First phase of the featured gift list ("FEATURED_LIST"): start and count. DATA fills the
 * entries in output[0]; the answer's SIZE and COUNT go into the AtomicIntegers in output[1] and
 * output[2], and BANNER fills the banners in output[3].
 */
public class FeaturedListRequest extends PagedRequest {

    public FeaturedListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEATURED_LIST";
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body != null && output != null && output.length > 3) {
            parseBannerList(body, new Object[]{output[0], output[3]}, 0);
            if (output[1] instanceof AtomicInteger) {
                ((AtomicInteger) output[1]).set(body.optInt("SIZE"));
            }
            if (output[2] instanceof AtomicInteger) {
                ((AtomicInteger) output[2]).set(body.optInt("COUNT"));
            }
        }
        return super.handleBody(code, body, output);
    }
}
