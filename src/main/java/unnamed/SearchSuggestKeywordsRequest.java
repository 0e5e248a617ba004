/*
 * A cached request whose storeData turns a JSON array of small positional arrays into HotKeyword
 * entries of type 3. The keyword comes from index 0 and the URL from index 1. Building and
 * handling the body both go straight to the parent class.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索建议关键字列表请求
 *
 */
public class SearchSuggestKeywordsRequest extends CachedRequest {
	
	public SearchSuggestKeywordsRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SEARCH_SUGGEST_KEYWORDS";
	}
	
	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input) 
			throws JSONException {
		return super.buildBody(body, input);
	}
	
	/**
	 * 解析关键字列表，每项为一个JSON数组
	 */
	@Override
	protected void storeData(String json, List<HotKeyword> list) throws JSONException {
		// Malformed text throws JSONException. Each element is read back as a string and parsed
		// again as an array. Entries are appended, and the list is not cleared first.
		JSONArray jsonArray = new JSONArray(json);
		HotKeyword searchKeyWords;
		JSONArray array;
		for(int i = 0; i<jsonArray.length(); ++i) {
			searchKeyWords = new HotKeyword();
			array = new JSONArray(jsonArray.optString(i));
			searchKeyWords.setType(3);
			searchKeyWords.setKeyword(array.optString(0));
			searchKeyWords.setUrl(array.optString(1));
			list.add(searchKeyWords);
		}
	}
	
	@Override
	protected int handleBody(int code, JSONObject body, Object[] output)
			throws JSONException {
		return super.handleBody(code, body, output);
	}
}
