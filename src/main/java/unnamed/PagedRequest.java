package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the featured lists that the featured adapter pages through: start and count go out,
 * DATA fills the entries in output[0] and BANNER the banners.
 */
public abstract class PagedRequest extends AppBannerParser {

    public PagedRequest(Context context) {
        super(context);
    }
}
