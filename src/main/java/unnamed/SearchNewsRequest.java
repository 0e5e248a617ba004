/*
 * Runs a paged news search and fills two holders the caller owns: app rows from SOURCE_LIST are
 * parsed through AppBannerParser into the map, and news rows from DATA are appended to the item
 * list. Both response fields arrive as strings holding JSON arrays and are parsed again here. The
 * response is read only when both fields are non-empty and both outputs are present.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches news. It fills output[0] with news items and output[1], a map keyed by app id (the
 * app row's first field, as text), with app details.
 */
public class SearchNewsRequest extends AppBannerParser {

	public SearchNewsRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SEARCH_NEWS_LIST";
	}

	@Override
	protected boolean isCacheable() {
		// This request is never cached, so every page and query goes to the server.
		return false;
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) throws JSONException {
		json.put("LIST_INDEX_START", input[0]);
        json.put("LIST_INDEX_SIZE", input[1]);
		json.put("SEARCH_QUERY", (String)input[2]);
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output) throws JSONException {
		if (json != null && output!=null && output.length>=0 && output.length>=2 && output[0]!=null && output[1]!=null) {
			String source = json.optString("SOURCE_LIST");
			String data = json.optString("DATA");
			
			if (!StringUtils2.isEmpty((CharSequence) source) && !StringUtils2.isEmpty((CharSequence) data)) {
				HashMap<String, AppInfo> map = (HashMap<String, AppInfo>) output[1];
				JSONArray array = new JSONArray(source);
				List<AppInfo> appList = new ArrayList<AppInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONArray obj = array.optJSONArray(i);
					if (obj != null) {	
						String packageName = obj.optString(0);
						int versionCode = obj.optInt(13);
						AppInfo info = map.get(packageName);
						// An app row is parsed only when the map lacks its key or the row's
						// version code at index 13 is higher; a held version 5 is replaced by 6
						// but not by 5. Otherwise null is added, so appList keeps the SOURCE_LIST
						// positions.
						if (info == null || versionCode > info.getVersionCode()) {
							info = super.parseAppInfo(obj);		
							appList.add(info);
							// A null parse result is still listed but leaves the map entry
							// unchanged.
							if (info != null) {									
								map.put(packageName,info);
							}
						} else {
							appList.add(null);
						}
					}
				}
				putListMeta(appList, new String[]{"SOURCE_LIST"});
				
				// Items are appended to whatever output[0] already holds.
				List<ItemData> items = (List<ItemData>) output[0];	
				JSONArray dataArray = new JSONArray(data);
				for (int i = 0; i < dataArray.length(); i++) {
					JSONArray obj = dataArray.optJSONArray(i);
					if (obj != null) {
						ItemData item = new ItemData();
						item.setNewsId(obj.optString(0));
						item.setTitle(obj.optString(1));
						item.setImageUrl(obj.optString(2));
						item.setSummary(obj.optString(3));
						item.setPublishTime(obj.optLong(4));
						item.setSource(obj.optString(5));
						item.setUrl(obj.optString(6));
						item.setAppId(obj.optLong(7));
						items.add(item);
					}
				}
				putListMeta(items, new String[]{"DATA"});
			}
		}				
		return statusCode;
	}
}
