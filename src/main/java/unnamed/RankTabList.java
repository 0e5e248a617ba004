/*
 * Fetches a tab list together with the first page of ranked apps, cached per tab type. The
 * response's LIST object goes through RankAppList's handling, with this response's cache state
 * copied into it, while DATA rows become DynamicTabInfo entries in input[2]. After send returns, a
 * background task builds a RankAppList request for the first tab seen and sends it through a
 * UseCacheNotifyRequest.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankTabList extends RankAppList {
	
	private int tabType = 1 ;
	private int firstTabId = 0 ;
	
	public RankTabList(Context context, int type) {
		super(context);
		tabType = type ;
	}

	@Override
	public String getKey() {
		return "RANK_TAB_LIST";
	}
	
	@Override
	protected boolean isCacheable() {
		return true ;
	}
	@Override
	protected String getCacheKey(Object... input) {
		// Ignores input and tabId, so all requests of one type share one cache entry.
		return getKey() + "_v" + getVersion() + "_TYPE_" + tabType; 
	}
	
	@Override
	public int send() {
		int code = super.send() ;
		
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				UseCacheNotifyRequest notifyRequest = new UseCacheNotifyRequest(context, getPushInfo()) ;
				RankAppList rankAppList = new RankAppList(context) ;
				rankAppList.setPath(getPath()) ;
				// firstTabId is read when the task runs, not when it is scheduled; it stays 0 when
				// no tab row was parsed.
				rankAppList.setInput(0, 20, firstTabId) ;
				notifyRequest.setInput(new Object[]{rankAppList.buildRequestJson()}).send() ;
			}
		}) ;

		return code ;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj,  Object[] input)
			throws JSONException {
		
		obj.put("TYPE", tabType) ;
		obj.put("REQ_LIST", 1) ;
		obj.put("LIST_INDEX_START", input[0]) ;
		obj.put("LIST_INDEX_SIZE", input[1]) ;

		return obj;
	}

	@Override
	protected int handleBody(int status, JSONObject json, Object[] input) throws JSONException {
		if(json == null || status != 200){
			return status ;
		}
		
		JSONObject body = json.optJSONObject("LIST") ;
		// Puts the outer response's cache-expired result into LIST under CACHE_EXPIRED_RES before
		// RankAppList handles it.
		body.put("CACHE_EXPIRED_RES", isCacheExpired(json)) ;
		
		super.handleBody(status, body, input) ;
		
		List<DynamicTabInfo> list = (List<DynamicTabInfo>) input[2] ;
		if(!isCacheExpired(json)){
			list.clear() ;
		}else{
			list = new ArrayList<DynamicTabInfo>() ;
			input[2] = list ;
		}
		JSONArray dataArr = json.optJSONArray("DATA") ;
		if(dataArr != null && dataArr.length() > 0){
			for(int i=0;i<dataArr.length();i++){
				JSONArray arrayTab = dataArr.optJSONArray(i) ;
				if(arrayTab != null){
					DynamicTabInfo tabInfo = new DynamicTabInfo() ;
					tabInfo.setId(arrayTab.optInt(0)) ;
					tabInfo.setName(arrayTab.optString(1)) ;
					// Keeps the first nonzero tab id seen across all handleBody calls on this
					// instance.
					if(firstTabId == 0){
						firstTabId = tabInfo.getId() ;
					}
					list.add(tabInfo) ;
				}
			}
			
		}

		return status ;
	}
	
	@Override
	protected AppInfo parseDefaultAppInfo(JSONArray array) throws JSONException {
		AppInfo appInfo = parseAppInfoOf(array, AppInfo.class) ;
		appInfo.setRankFlag(array.optInt(array.length() - 1));
		appInfo.setRankText(array.optString(array.length() - 2)) ;
		return appInfo ;
	}
}
