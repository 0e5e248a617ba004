/*
 * Sends the package name from input[0] and parses the reply's DATA string into AppInfo objects
 * held in the caller's list at output[0]. The cache key adds the first parameter to the request
 * key, so each package name is cached on its own.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索建议请求
 *
 */
public class SearchSuggestRequest extends AppBannerParser {
	
	public SearchSuggestRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SEARCH_SUGGEST";
	}
	
	@Override
	protected String getCacheKey(Object... params) {
		// params needs at least one element; for example, params[0] = "x" gives
		// "SEARCH_SUGGEST_x".
		return getKey() + "_" + params[0];
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input) 
			throws JSONException {
	    JSONObject json = body;
		json.put("PACKAGE_NAME", input[0]);
		return json;
	}

	/**
	 * @param output List<AppInfo>
	 */
	@Override
	protected int handleBody(int code, JSONObject body, Object[] output)
			throws JSONException {
		if(body != null) {
			List<AppInfo> list = (List<AppInfo>)output[0];
			// The list is cleared before DATA is read. getString then throws JSONException when
			// DATA is absent, which leaves the list empty.
			list.clear();
			String data = body.getString("DATA");
			if(!StringUtils2.isEmpty((CharSequence) data)) {
				JSONArray array = new JSONArray(data);
				AppInfo app;
				JSONArray info;
				for(int i = 0, length = array.length(); i<length; ++i) {
				    // Elements that are not arrays are skipped, and so are entries for which
				    // parseDefaultAppInfo returns null.
				    if((info = array.optJSONArray(i)) != null) {
                        app = parseDefaultAppInfo(info);
                        if(app != null) {
                            list.add(app);
                        } 
                    }
				}
			}
		}
		return code;
	}
}
