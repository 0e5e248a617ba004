package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of prizes ("GET_PRIZE_LIST"): TYPE (1 lottery prizes, 2 point redeem), PAGE (from 1) and
 * SIZE go out. The answer's DATA rows [id, title, icon url, point cost, count, status, gift id,
 * description, usage, scope, use time, remark, gift value] fill the first List found in the
 * outputs or, failing that, in the inputs. A Boolean true after the list clears it first.
 */
public class PrizeListRequest extends BaseRequest {

    private Object[] pageArgs;

    public PrizeListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_PRIZE_LIST";
    }

    /**
     * @param type 1 lottery prizes, 2 point redeem
     * @param page page number, 1 for the first
     * @param size items a page
     */
    public PrizeListRequest setPageArgs(int type, int page, int size) {
        pageArgs = new Object[]{type, page, size};
        return this;
    }

    /**
     * Same as {@link #setPageArgs}.
     */
    public PrizeListRequest setPagedInput(int type, int page, int size) {
        return setPageArgs(type, page, size);
    }

    /**
     * Same as {@link #setPageArgs} when given type, page and size; other values are the inputs.
     */
    @Override
    public PrizeListRequest setParams(Object... params) {
        if (params != null && params.length == 3 && params[0] instanceof Integer
                && params[1] instanceof Integer && params[2] instanceof Integer) {
            return setPageArgs((Integer) params[0], (Integer) params[1], (Integer) params[2]);
        }
        super.setParams(params);
        return this;
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest setResult(Object... output) {
        return setOutput(output);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        Object[] args = pageArgs;
        if (args == null && input != null && input.length >= 3 && input[0] instanceof Integer) {
            args = input;
        }
        if (args != null) {
            body.put("TYPE", args[0]);
            body.put("PAGE", args[1]);
            body.put("SIZE", args[2]);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body == null) {
            return code;
        }
        List<PrizeData> list = findList(output);
        boolean clear = false;
        if (list == null) {
            list = findList(input);
            if (list != null && input.length > 1 && input[1] instanceof Boolean) {
                clear = (Boolean) input[1];
            }
        } else if (output.length > 1 && output[1] instanceof Boolean) {
            clear = (Boolean) output[1];
        }
        if (list == null) {
            return code;
        }
        if (clear) {
            list.clear();
        }
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row != null) {
                list.add(parsePrize(row));
            }
        }
        return code;
    }

    @SuppressWarnings("unchecked")
    private static List<PrizeData> findList(Object[] objects) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] instanceof List) {
                return (List<PrizeData>) objects[i];
            }
        }
        return null;
    }

    public static PrizeData parsePrize(JSONArray row) {
        PrizeData prize = new PrizeData();
        prize.setId(row.optLong(0));
        prize.setPrizeId(row.optLong(0));
        prize.setTitle(row.optString(1));
        prize.setIconUrl(row.optString(2));
        prize.setPointCost(row.optLong(3));
        prize.setCount(row.optInt(4));
        prize.setStatus(row.optString(5));
        prize.setAvailable(row.optInt(4) > 0);
        prize.setGiftId(row.optLong(6));
        prize.setPrizeDescription(row.optString(7));
        prize.setDescription(row.optString(7));
        prize.setUsage(row.optString(8));
        prize.setScope(row.optString(9));
        prize.setUseTime(row.optString(10));
        prize.setRemark(row.optString(11));
        prize.setGiftValue(row.optString(12));
        return prize;
    }
}
