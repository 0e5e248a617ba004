/*
 * Sends the ids of the gifts the caller already holds and fills two caller lists from the reply:
 * full gift records from DATA_A and id-only records from DATA_D. The request version is 6. Each
 * DATA_A entry is a positional array, so the field order in handleBody must match the server's
 * layout exactly.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsRequest extends BaseRequest {

    public GiftsRequest(Context context) {
        super(context);
    }
    
    @Override
    protected int getVersion() {
    	return 6;
    }

    @Override
    protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
        // args[0] must be present. A null or empty list still sends an empty DATA array.
        List<GiftInfo> giftInfos = (List<GiftInfo>) args[0];
        JSONArray dataJArray = new JSONArray();
        if(null != giftInfos && giftInfos.size() > 0) {
        	for(GiftInfo gift : giftInfos) {
        		dataJArray.put(gift.getId());
        	}
        }
        reqContent.put("DATA", dataJArray);
        return reqContent;
    }

    @Override
    public String getKey() {
        return "MY_GIFTS";
    }

    @Override
    protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
        if (resContent != null) {
            List<GiftInfo> addedGifts = (List<GiftInfo>) args[0];
            List<GiftInfo> myGetGiftInfos = (List<GiftInfo>)args[1];
            // getJSONArray throws JSONException when DATA_A or DATA_D is missing, so this parser
            // needs both keys.
            JSONArray addedArray = resContent.getJSONArray("DATA_A");
            for (int i = 0; i < addedArray.length(); i++) {
                // Positions in each entry: 0 id, 1 icon URL, 2 name, 3 content, 4 code, 5 usage, 6
                // state, 7 time, 8 expiry.
                JSONArray giftArray = addedArray.getJSONArray(i);
                GiftInfo gift = new GiftInfo();
                gift.setId(giftArray.optString(0));
                String iconUrl=giftArray.optString(1);
                // An empty icon URL leaves the gift's icon at its default rather than overwriting
                // it with an empty string.
                if(!TextUtils.isEmpty(iconUrl)) {
                	gift.setIcon(iconUrl);
                }
                gift.setName(giftArray.optString(2));
                gift.setContent(giftArray.optString(3));
                gift.setCode(giftArray.optString(4));
                gift.setUsage(giftArray.optString(5));
                // State arrives as text. A missing or non-numeric value makes parseInt throw
                // NumberFormatException, which is not a JSONException.
                gift.setState(Integer.parseInt(giftArray.optString(6)));
                gift.setTime(giftArray.optLong(7));
                gift.setExpiry(giftArray.optString(8));
                addedGifts.add(gift);
            }
            JSONArray dataD=resContent.getJSONArray("DATA_D");
            for(int j=0;j<dataD.length();j++){
                GiftInfo info=new GiftInfo();
                // Removed gifts are described by their id alone.
                info.setId(dataD.optString(j));
                myGetGiftInfos.add(info);
            }
        }

        return status;
    }
}
