package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ads shown when the user leaves the market ("BACK_AD"). The answer, whose DATA holds
 * the ads, is kept in preferences for BackAdManager, and the time of the fetch with it.
 */
public class AdTask extends BaseRequest {

    public AdTask(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "BACK_AD";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null) {
            AppPreferenceStore store = AppPreferenceStore.getInstance(context);
            store.setBackAd(body.toString());
            store.setGetBackAdTimestamp(getServerElapsed());
        }
        return code;
    }
}
