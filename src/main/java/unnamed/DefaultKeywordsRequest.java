/*
 * Parses the default search keywords. storeData reads a JSON array of [keyword, count] rows and
 * appends a HotKeyword for each row to the given list, while the request and caching flow come
 * from CachedRequest.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DefaultKeywordsRequest extends CachedRequest {

	public DefaultKeywordsRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "DEFAULT_KEYWORDS";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	protected void storeData(String data, List<HotKeyword> hotKeywords)
			throws JSONException {
		JSONArray keywords = new JSONArray(data);
		final int length = keywords.length();
		for (int i = 0; i < length; i++) {
			JSONArray keyword = keywords.optJSONArray(i);
			// Rows that are not arrays are skipped; missing fields give an empty keyword or a
			// count of 0.
			if (keyword != null) {
				HotKeyword hotKeyword = new HotKeyword();
				hotKeyword.setKeyword(keyword.optString(0));
				hotKeyword.setCount(keyword.optInt(1));
				hotKeywords.add(hotKeyword);
			}
		}
	}
}
