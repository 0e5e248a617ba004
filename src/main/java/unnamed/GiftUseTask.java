package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that a gift, ad or pushed item led to an app being used ("GIFT_USE"). Inputs:
 * the source type (5 a gift, 7 a prize, 8 a shortcut; ads and pushes give their own), the id of
 * the gift or ad, the app id and the package name; sent as TYPE, ID, APP_ID, PACKAGE_NAME, with
 * STAT_TAG when one is set. Nothing is read from the answer.
 */
public class GiftUseTask extends BaseRequest {

    private String statTag;

    public GiftUseTask(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GIFT_USE";
    }

    /**
     * The statistics tag of the app the report is about.
     */
    public void setStatTag(String statTag) {
        this.statTag = statTag;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TYPE", input[0]);
        body.put("ID", input[1]);
        body.put("APP_ID", input[2]);
        body.put("PACKAGE_NAME", input[3]);
        if (statTag != null) {
            body.put("STAT_TAG", statTag);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
