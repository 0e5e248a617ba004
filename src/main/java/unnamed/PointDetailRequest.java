package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's point history ("POINT_DETAIL"): PAGE (from 1) and SIZE, set with {@link #setRange} or
 * as the first inputs. DATA rows fill the items of the PointDetailParams found in the outputs or
 * inputs.
 */
public class PointDetailRequest extends BaseRequest {

    public PointDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "POINT_DETAIL";
    }

    private Object[] range;

    /**
     * @param page page number, 1 for the first
     * @param size items a page
     */
    public PointDetailRequest setRange(int page, int size) {
        range = new Object[]{page, size};
        return this;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        Object[] args = range != null ? range : input;
        body.put("PAGE", args[0]);
        body.put("SIZE", args[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null) {
            return code;
        }
        PointDetailParams params = findParams(output);
        if (params == null) {
            params = findParams(input);
        }
        if (params == null) {
            return code;
        }
        List<PointDetail> details = params.getItems();
        if (details == null) {
            details = new ArrayList<PointDetail>();
            params.setItems(details);
        }
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row != null) {
                PointDetail detail = new PointDetail();
                detail.setTime(row.optString(0));
                detail.setContent(row.optString(1));
                detail.setType(row.optInt(2));
                detail.setPoint(row.opt(3));
                details.add(detail);
            }
        }
        return code;
    }

    private static PointDetailParams findParams(Object[] objects) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] instanceof PointDetailParams) {
                return (PointDetailParams) objects[i];
            }
        }
        return null;
    }
}
