/*
 * Requests a page of recommended gifts by start index and size, then appends each parsed DATA row
 * to the caller's list. Parsing is delegated to GiftListRequest.parseGift, passing the response's
 * TIMESTEMP value and 0.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGifts extends BaseRequest {

    public RecommendGifts(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "RECOMMEND_GIFTS";
    }

    @Override
    protected int getVersion() {
        return 6;
    }

    @Override
    protected JSONObject buildBody(JSONObject obj, Object[] input) throws JSONException {
        obj.put("LIST_INDEX_START", input[0]);
        obj.put("LIST_INDEX_SIZE", input[1]);

        return obj;
    }

    @Override
    protected int handleBody(int status, JSONObject response, Object[] input) throws JSONException {

        // On 200 the response is used without a null check; missing DATA leaves the list
        // unchanged, and rows are appended without clearing earlier ones.
        if (status == 200) {

            List<Object> giftList = (List<Object>) input[0];

            JSONArray dataArr = response.optJSONArray("DATA");
            if (null == dataArr) {
                return status;
            }

            for (int i = 0; i < dataArr.length(); i++) {
                // A row that is not an array yields null here, and parseGift receives it as is.
                JSONArray giftArray = dataArr.optJSONArray(i);
                Object giftInfo = GiftListRequest.parseGift(giftArray, response.optString("TIMESTEMP"), 0);
                giftList.add(giftInfo);
            }

        }
        return status;
	}

}
