package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first page of the featured tab ("FEATURED_PAGE"): start and count. DATA fills the entries in
 * output[0]; COUNT goes into the AtomicInteger in output[1]; BANNER fills the banners in output[2];
 * DIALOG and SHORTCUT, as JSON text, go into StringBuilders in output[3] and output[4].
 */
public class FeaturedPageRequest extends AppBannerParser {

    public FeaturedPageRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "FEATURED_PAGE";
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body != null && output != null && output.length > 4) {
            parseBannerList(body, new Object[]{output[0], output[2]}, 0);
            if (output[1] instanceof AtomicInteger) {
                ((AtomicInteger) output[1]).set(body.optInt("COUNT"));
            }
            if (output[3] instanceof StringBuilder) {
                ((StringBuilder) output[3]).append(body.optString("DIALOG"));
            }
            if (output[4] instanceof StringBuilder) {
                ((StringBuilder) output[4]).append(body.optString("SHORTCUT"));
            }
        }
        return super.handleBody(code, body, output);
    }
}
