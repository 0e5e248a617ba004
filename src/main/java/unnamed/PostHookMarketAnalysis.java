/*
 * Reports a market launch event under POST_HOOK_MARKET_ANALYSIS at version 2. The event fields
 * come from the constructor and device identifiers are read at build time, so buildBody ignores
 * args.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PostHookMarketAnalysis extends BaseRequest {

    private String channelCode;
    private String who;
    private boolean validLaunch;
    private int direction;
    private int fromType;

    /**
     * Stores the event fields that buildBody copies into the body. Callers pass no per-request
     * args for them.
     */
    public PostHookMarketAnalysis(Context context, String channelCode, String who,
            boolean validLaunch, int direction, int fromType) {
        super(context);
        this.channelCode = channelCode;
        this.who = who;
        this.validLaunch = validLaunch;
        this.direction = direction;
        this.fromType = fromType;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    public String getKey() {
        return "POST_HOOK_MARKET_ANALYSIS";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // The preference store is read when the body is built, not at construction. DEVICEID uses
        // getImeiOrDefault, while IMEI uses getIMEI.
        AppPreferenceStore pref = AppPreferenceStore.getInstance(context);
        body.put("IMEI", pref.getIMEI());
        body.put("IMSI", pref.getIMSI());
        body.put("MAC", pref.getMacAddress());
        body.put("DEVICEID", pref.getImeiOrDefault());
        body.put("MARKET_VER", MarketApplication.getVersionCode());
        body.put("CHANNEL_CODE", channelCode);
        body.put("WHO", who);
        // The boolean is sent as 1 or 0.
        body.put("IS_VALID_LAUNCH", validLaunch ? 1 : 0);
        body.put("DIRECTION", direction);
        body.put("FROM_TYPE", fromType);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
