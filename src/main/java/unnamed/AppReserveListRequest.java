package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category tabs of the gift lists ("APP_RESERVE_LIST"): no input. DATA_NEWBIE rows [title,
 * gift type] fill the newbie tabs in output[0], DATA_EXCLUSIVE rows the exclusive tabs in
 * output[1].
 */
public class AppReserveListRequest extends BaseRequest {

    public AppReserveListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "APP_RESERVE_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null) {
            parseTabs(body.optJSONArray("DATA_NEWBIE"), (List<ApkInfo>) output[0]);
            parseTabs(body.optJSONArray("DATA_EXCLUSIVE"), (List<ApkInfo>) output[1]);
        }
        return code;
    }

    private static void parseTabs(JSONArray rows, List<ApkInfo> tabs) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row == null) {
                continue;
            }
            ApkInfo tab = new ApkInfo();
            tab.setTitle(row.optString(0));
            tab.setType(row.optInt(1));
            tabs.add(tab);
        }
    }
}
