/*
 * Submits a vote choice for a thread, taking the thread id from input[0] and the choice from
 * input[1]. On a 300 response it shows the server's MSG as a long toast through the application
 * instance, and every code is returned unchanged.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票
 * 
 */
public class VoteRequest extends MarketRequest {

    public VoteRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "VOTE";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("TID", input[0]);
        body.put("CHOICE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (responseCode == 300) {
            String msg = body.optString("MSG");
            // An empty message shows no toast.
            if (!StringUtils2.isEmpty(msg)) {
                MarketApplication.getInstance().showToastSafe(msg,
                        Toast.LENGTH_LONG);
            }
        }
        return responseCode;
    }

}
