package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of gifts ("GIFT_LIST"). The first input is either a list (tags or package names, sent as
 * NAMES) or an id or list type (sent as ID); then start and count, and an optional label or source
 * type sent as TYPE. DATA rows, read by {@link #parseItem}, fill the first List of the outputs (or
 * the one given to {@link #setTargetGift}); HAS_MORE tells whether more pages follow.
 */
public class GiftListRequest extends BaseRequest {

    public GiftListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GIFT_LIST";
    }

    private boolean hasMore;
    private List<GiftInfo> targetGifts;
    private Object targetGiftId;

    /**
     * Same as {@link #setPath}.
     */
    public void setKey(String key) {
        setPath(key);
    }

    /**
     * The list that receives the gifts, and the gift the list should hold.
     */
    @Override
    public GiftListRequest setParams(Object... input) {
        super.setParams(input);
        return this;
    }

    public BaseRequest setTargetGift(List<GiftInfo> gifts, Object targetGiftId) {
        this.targetGifts = gifts;
        this.targetGiftId = targetGiftId;
        return this;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Same as {@link #hasMore}.
     */
    public boolean hasMoreData() {
        return hasMore;
    }

    /**
     * One gift row: [id, icon url, name, content, (code), usage, state, time, expiry, package name,
     * app name, total count, obtained count, action state, button text]. The server time and the
     * list type are not used by the row itself.
     */
    public static GiftInfo parseItem(JSONArray row, String serverTime, int listType) {
        GiftInfo gift = new GiftInfo();
        parseGiftInfo(row, gift, serverTime);
        return gift;
    }

    /**
     * Same as {@link #parseItem}.
     */
    public static GiftInfo parseGift(JSONArray row, String serverTime, int listType) {
        return parseItem(row, serverTime, listType);
    }

    /**
     * Fills the given gift from a row laid out as for {@link #parseItem}.
     */
    public static void parseGiftInfo(JSONArray row, GiftInfo gift, String serverTime) {
        gift.setId(row.optString(0));
        gift.setGiftId(row.optString(0));
        gift.setIcon(row.optString(1));
        gift.setName(row.optString(2));
        gift.setContent(row.optString(3));
        gift.setUsage(row.optString(5));
        gift.setState(row.optInt(6));
        gift.setTime(row.optLong(7));
        gift.setExpiry(row.optString(8));
        gift.setPackageName(row.optString(9));
        gift.setAppName(row.optString(10));
        gift.setTotalCount(row.optString(11));
        gift.setObtainedCount(row.optString(12));
        gift.setActionState(row.optInt(13));
        gift.setButtonText(row.optString(14));
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        if (input[0] instanceof List) {
            JSONArray names = new JSONArray();
            for (Object name : (List<?>) input[0]) {
                names.put(name);
            }
            body.put("NAMES", names);
        } else {
            body.put("ID", input[0]);
        }
        body.put("LIST_INDEX_START", input[1]);
        body.put("LIST_INDEX_SIZE", input[2]);
        if (input.length > 3) {
            body.put("TYPE", input[3]);
        }
        if (targetGiftId != null) {
            body.put("TARGET_ID", targetGiftId);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body == null) {
            return code;
        }
        hasMore = body.optInt("HAS_MORE") == 1;
        List<GiftInfo> gifts = targetGifts;
        for (int i = 0; gifts == null && output != null && i < output.length; i++) {
            if (output[i] instanceof List) {
                gifts = (List<GiftInfo>) output[i];
            }
        }
        JSONArray data = body.optJSONArray("DATA");
        String timestamp = body.optString("TIMESTEMP");
        for (int i = 0; gifts != null && data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row != null) {
                gifts.add(parseItem(row, timestamp, 0));
            }
        }
        return code;
    }
}
