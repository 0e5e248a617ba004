package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a prize for points ("userdraw/redeemPrize"): input prize id and count. The answer's data
 * fills the DrawGift in output[0] as a draw does, with the prize's new status and availability.
 */
public class PrizeRedeemProtocol extends DrawGiftRequest {

    public PrizeRedeemProtocol(Context context) {
        super(context);
    }

    @Override
    public String getRequestKey() {
        return "userdraw/redeemPrize";
    }

    @Override
    protected JSONObject buildData(JSONObject json, Object[] input) throws JSONException {
        json.put("prizeId", input[0]);
        json.put("count", input[1]);
        return json;
    }

    @Override
    protected int parseResponseData(int statusCode, JSONObject json, Object[] outputs) throws JSONException {
        statusCode = super.parseResponseData(statusCode, json, outputs);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data != null && outputs != null && outputs.length > 0) {
            DrawGift drawGift = (DrawGift) outputs[0];
            drawGift.setStatus(data.optString("status"));
            drawGift.setAvailable(data.optBoolean("available"));
        }
        return statusCode;
    }
}
