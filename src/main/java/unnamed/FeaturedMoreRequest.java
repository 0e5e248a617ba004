package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second phase of the featured gift list ("FEATURED_MORE"), after the first phase ran out: start,
 * count, the kind of list and the number of entries already shown. DATA fills the entries in
 * output[0] and BANNER the banners in output[1].
 */
public class FeaturedMoreRequest extends PagedRequest {

    @Override
    public String getKey() {
        return "FEATURED_MORE";
    }

    private final int type;
    private int existingCount;

    public FeaturedMoreRequest(Context context, int type) {
        super(context);
        this.type = type;
    }

    /**
     * Entries the list already shows, header included.
     */
    public void setExistingCount(int existingCount) {
        this.existingCount = existingCount;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        super.buildBody(body, input);
        body.put("TYPE", type);
        body.put("EXISTING_COUNT", existingCount);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        parseBanner(body, output);
        return super.handleBody(code, body, output);
    }
}
