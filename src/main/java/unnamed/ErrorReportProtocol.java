package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a client error ("ERROR_REPORT"): input[0] is the reason text.
 */
public class ErrorReportProtocol extends BaseRequest {

    public ErrorReportProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ERROR_REPORT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("REASON", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
