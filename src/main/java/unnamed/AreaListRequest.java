package unnamed;

import android.content.Context;

import com.priravan.market.model.AreaItemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news, gifts or posts of an app's area ("AREA_LIST"): app id, package name and page type.
 * DATA rows [id, title, summary, icon url, url, time, source, count text] fill the List of
 * AreaItemInfo in output[0].
 */
public class AreaListRequest extends BaseRequest {

    public AreaListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "AREA_LIST";
    }

    /**
     * Same as {@link #sendRequest}.
     */
    public int execute(boolean cached) {
        return sendRequest(cached);
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected String getCacheKey(Object... io) {
        return super.getCacheKey(io) + "_" + io[0] + "_" + io[2];
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("ID", input[0]);
        body.put("PACKAGE_NAME", input[1]);
        body.put("TYPE", input[2]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0) {
            return code;
        }
        List<AreaItemInfo> items = (List<AreaItemInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            AreaItemInfo item = new AreaItemInfo();
            item.setId(row.optInt(0));
            item.setTitle(row.optString(1));
            item.setSummary(row.optString(2));
            item.setIconUrl(row.optString(3));
            item.setUrl(row.optString(4));
            item.setTime(row.optString(5));
            item.setSource(row.optString(6));
            item.setCountText(row.optString(7));
            item.setAreaType((Integer) input[2]);
            items.add(item);
        }
        return code;
    }
}
