package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one gift ("GIFT_DETAIL"): the gift id is sent as ID; the answer's DATA row, laid out as
 * a GIFT_LIST row, fills the GiftInfo in output[0].
 */
public class GiftLoadTask extends BaseRequest {

    public GiftLoadTask(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GIFT_DETAIL";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("ID", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length > 0
                && output[0] instanceof GiftInfo) {
            JSONArray row = body.optJSONArray("DATA");
            if (row != null) {
                GiftListRequest.parseGiftInfo(row, (GiftInfo) output[0], body.optString("TIMESTEMP"));
            }
        }
        return code;
    }
}
