package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an ad action ("ADS_REPORT"): ad type, ad id, app id and package name.
 */
public class AdsReportRequest extends BaseRequest {

    public AdsReportRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ADS_REPORT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("ADS_TYPE", input[0]);
        body.put("ADS_ID", input[1]);
        body.put("SID", input[2]);
        body.put("PNAME", input[3]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        return code;
    }
}
