/*
 * Runs version 6 of the gift search. The request carries a query with a start index and page size,
 * and the reply fills two caller lists: one with matching game records and one with gift items.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包搜索接口 v6
 */
public class GiftSearchTask extends BaseRequest {

	public GiftSearchTask(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GIFT_SEARCH_RESULT";
	}
	
	@Override
	protected int getVersion() {
		return 6;
	}
	
	@Override
	protected JSONObject buildBody(JSONObject content, Object[] args)
			throws JSONException {
		// SEARCH_QUERY, LIST_INDEX_START, LIST_INDEX_SIZE 
		content.put("SEARCH_QUERY", args[0]);
		content.put("LIST_INDEX_START", args[1]);
		content.put("LIST_INDEX_SIZE", args[2]);
			
		return content;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int errorCode, JSONObject responseData,
			Object[] args) throws JSONException {
		if (errorCode == 200) {
			// List<SearchRecordInfo> output, 
			// List<GiftInfo> gifts
			List<SearchRecordInfo> output = (List<SearchRecordInfo>) args[0];
			List<GiftInfo> gifts = (List<GiftInfo>) args[1];
			
			JSONArray searchRecordResultArray = responseData.optJSONArray("GAME_DATA");
			if (searchRecordResultArray != null) {
				// At most the first two game rows are kept. For example, a reply with five rows
				// adds two records, and one with a single row adds one.
				int searchRecordResultLength = searchRecordResultArray.length() >= 2 ? 2 : searchRecordResultArray.length();
				for (int i = 0; i < searchRecordResultLength; i++) {
					JSONArray searchRecordItemArray = searchRecordResultArray.optJSONArray(i);
					SearchRecordInfo info = new SearchRecordInfo();
					// Each row is positional: id, link, name, icon, score, count and summary in
					// columns 0 to 6. A missing column falls back to the opt default.
					info.setRecordId(searchRecordItemArray.optLong(0));
					info.setUrl(searchRecordItemArray.optString(1));
					info.setName(searchRecordItemArray.optString(2));
					info.setIconUrl(searchRecordItemArray.optString(3));
					info.setScore(searchRecordItemArray.optInt(4));
					info.setCount(searchRecordItemArray.optInt(5));
					info.setSummary(searchRecordItemArray.optString(6));
					output.add(info);
				}
			}
			
			JSONArray giftItemResultArray = responseData.optJSONArray("GIFT_DATA");
			if (giftItemResultArray != null) {
				for (int i = 0; i < giftItemResultArray.length(); i++) {
					// Gift rows go through the shared gift-list parser, with an empty string and 0
					// as its extra arguments. Both lists are only appended to, and nothing is
					// added unless the code is 200.
					GiftInfo giftInfo = GiftListRequest.parseItem(giftItemResultArray.optJSONArray(i), "", 0);
					gifts.add(giftInfo);
				}
			}
		}
		return errorCode;
	}

}
