/*
 * Requests one page of ranked apps for a tab and fills the caller's list at input[0]. buildBody
 * records the tab id, which later tags each parsed item, extends the cache key and is the fallback
 * tab for storing the banner style. handleBody reuses the given list when the cache is not expired
 * and swaps in a fresh one otherwise, then parses DATA rows, the next index and the banner.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankAppList extends AppBannerParser {

	private int tabId  ;
	private Random random = new Random(1000000l) ;
	public RankAppList(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "RANK_APP_LIST";
	}

	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input)
			throws JSONException {

		obj.put("LIST_INDEX_START", input[0]) ;
		obj.put("LIST_INDEX_SIZE", input[1]) ;
		obj.put("TAB_ID", input[2]) ;
		// Must run before handleBody and getCacheKey, which read tabId; input[2] must be an
		// Integer.
		tabId = (Integer) input[2] ;

		return obj;
	}

	@Override
	protected int handleBody(int status, JSONObject json, Object[] input) throws JSONException {
		if(json == null || input == null || input.length == 0){
			return status ;
		}
		
		List<AppInfo> list = (List<AppInfo>) input[0] ;
		if(!isCacheExpired(json)){
			list.clear() ;
		}else{
			// The fresh list is written back into input[0] so the caller sees it, and the old list
			// is left untouched.
			list = new ArrayList<AppInfo>(20) ;
			input[0] = list ;
		}
		String data = json.optString("DATA");
		if(!StringUtils2.isEmpty((CharSequence) data)){
	
			JSONArray array = new JSONArray(data);
			JSONArray appArr = null ;
			for(int i=0;i<array.length();i++){
	
				appArr = array.getJSONArray(i) ;
				AppInfo appInfo = parseDefaultAppInfo(appArr);
				if(appInfo != null){
					list.add(appInfo);
				}
			}
			
			putListMeta(list, new String[]{"DATA"}) ;
		}
		
		readNextIndex(json) ;
		
		parseBanner(json, input) ;
		// banner样式，默认为1
		int bannerStyle = 1 ;
		if(json.has("STYLE")){
			bannerStyle = json.optInt("STYLE") ;
		}
		// Stores the style under the response's TAB_ID, falling back to the requested tab; a
		// missing STYLE keeps 1.
		AppPreferenceStore.getInstance(context).putSparseValue(json.optInt("TAB_ID", tabId), bannerStyle) ;
		
		return status ;
	}
	
	@Override
	protected void onItemParsed(BaseModel item) {
		AppInfo appInfo = (AppInfo)item ;
		appInfo.setTabId(tabId) ;
	}
	
	@Override
	protected String getCacheKey(Object... input) {
		return super.getCacheKey(input) + "_TAB_ID_" + tabId ;
	}
	
	@Override
	protected AppInfo parseDefaultAppInfo(JSONArray array) throws JSONException {
		AppInfo appInfo = parseAppInfoOf(array, AppInfo.class) ;
		// Rank flag comes from the last element and rank text from the second to last.
		appInfo.setRankFlag(array.optInt(array.length() - 1));
		appInfo.setRankText(array.optString(array.length() - 2)) ;
		return appInfo ;
	}
	
}
