package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the user's prizes: page number (from 1), page size and prize type go out, and the
 * answer's "data" fills the PrizeData2 given as the first input or output. Subclasses fetch other
 * gift lists the same way and may keep their results in a versioned cache folder.
 */
public class CacheableRequest extends BaseRequest {

    private int page = 1;
    private int pageSize = 20;
    private int type = 0;
    private String sourcePath;

    public CacheableRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "userGift/getUserPrizeList";
    }

    /**
     * @param page page number, 1 for the first
     * @param pageSize items a page
     * @param type prize type, 0 for all
     */
    public CacheableRequest setPageParams(int page, int pageSize, int type) {
        this.page = page;
        this.pageSize = pageSize;
        this.type = type;
        return this;
    }

    /**
     * Same as {@link #setPageParams}.
     */
    public CacheableRequest setArguments(int page, int pageSize, int type) {
        return setPageParams(page, pageSize, type);
    }

    /**
     * The objects the answer fills: the PrizeData2 first.
     */
    @Override
    public BaseRequest setParams(Object... outputs) {
        return setOutput(outputs);
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Folder name of the local files of this list, below the cache directory.
     */
    protected String getCacheVersion() {
        return "";
    }

    /**
     * Whether the answer is kept in local files between runs.
     */
    protected boolean shouldPersistCache() {
        return false;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("page", page);
        data.put("pageSize", pageSize);
        data.put("type", type);
        body.put("data", data);
        if (sourcePath != null) {
            body.put("SOURCE_PATH", sourcePath);
        }
        return body;
    }

    /**
     * "data" holds "list" (the prizes as {@link #parseGift} reads them), "hasTimeoutData" and
     * "hasOverdue".
     */
    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null) {
            return code;
        }
        PrizeData2 prizeData = findPrizeData(output);
        if (prizeData == null) {
            prizeData = findPrizeData(input);
        }
        JSONObject data = body.optJSONObject("data");
        if (prizeData == null || data == null) {
            return code;
        }
        List<LabeledValue> items = prizeData.getItems();
        if (items == null) {
            items = new ArrayList<LabeledValue>();
            prizeData.setItems(items);
        }
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject gift = list.optJSONObject(i);
            if (gift != null) {
                items.add(parseGift(gift));
            }
        }
        prizeData.setHasTimeoutData(data.optBoolean("hasTimeoutData"));
        prizeData.setOverdue(data.optBoolean("hasOverdue"));
        return code;
    }

    private static PrizeData2 findPrizeData(Object[] objects) {
        if (objects != null && objects.length > 0 && objects[0] instanceof PrizeData2) {
            return (PrizeData2) objects[0];
        }
        return null;
    }

    /**
     * One gift of a list; its card details are in "giftObject".
     */
    protected LabeledValue parseGift(JSONObject json) {
        LabeledValue gift = new LabeledValue();
        gift.setGiftId(json.optLong("giftId"));
        gift.setGiftType(json.optInt("giftType"));
        gift.setGiftFrom(json.optInt("giftFrom"));
        gift.setGiftName(json.optString("giftName"));
        gift.setGiftImage(json.optString("giftImage"));
        gift.setTelephone(json.optString("telephone"));
        gift.setDrawTime(json.optString("drawTime"));
        gift.setUserGiftId(json.optLong("userGiftId"));
        gift.setStatus(json.optString("status"));
        gift.setSendStatus(json.optInt("sendStatus"));
        gift.setRemark(json.optString("remark"));
        gift.setUseWay(json.optString("useWay"));
        gift.setUsageTime(json.optString("usageTime"));
        gift.setThirdGiftId(json.optString("thirdGiftId"));
        gift.setFileName(json.optString("fileName"));
        JSONObject info = json.optJSONObject("giftObject");
        if (info != null) {
            gift.setCardNo(info.optString("cardNo"));
            gift.setSecrets(info.optString("secrects"));
            gift.setStartDate(info.optString("startDate"));
            gift.setEndDate(info.optString("endDate"));
            gift.setSoftPack(info.optString("softPack"));
            gift.setCardValue(info.optInt("cardValue"));
        }
        return gift;
    }
}
