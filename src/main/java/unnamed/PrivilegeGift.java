/*
 * Parses an uncached PRIVILEGE_GIFT response into app entries that carry an end time, and keeps
 * only unexpired ones in the caller's list. Banner data is parsed first, then each DATA row
 * becomes an AppInfo whose last element gives its end time; the full list is still registered for
 * list metadata and the next page index is read afterwards.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeGift extends AppBannerParser{

	public PrivilegeGift(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PRIVILEGE_GIFT";
	}
	
	@Override
	protected boolean isCacheable() {
		return false ;
	}
	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		if(response != null && status == 200){
			parseBanner(response, input) ;
			
			List<AppInfo> appList = (List<AppInfo>)input[0] ;
			JSONArray arrays = response.getJSONArray("DATA") ;

			List<AppInfo> list = new ArrayList<AppInfo>() ;
			for(int i=0;i<arrays.length();i++){
				JSONArray array = arrays.getJSONArray(i) ;
				AppInfo appInfo = new AppInfo() ;
				list.add(appInfo) ;
				
				fillAppInfo(array, appInfo) ;
				// The last array element is scaled by 1000, e.g. 1700 becomes 1700000, before
				// being compared with BaseRequest.getServerElapsed().
				long endTime = array.optLong(array.length() - 1) * 1000;
				appInfo.setEndTime(endTime) ;
				// Expired entries still go into list, so metadata covers every row, but they are
				// left out of input[0].
				if(appInfo.getEndTime() > BaseRequest.getServerElapsed()){
					appList.add(appInfo) ;
				}
			}
			
			putListMeta(list, new String[]{"DATA"}) ;
			readNextIndex(response) ;
		}
		return status;
	}
	
	@Override
	protected AppInfo parseDefaultAppInfo(JSONArray array) throws JSONException {
		AppInfo appInfo = super.parseDefaultAppInfo(array) ;
		long endTime = array.optLong(array.length() - 1) * 1000;
		appInfo.setEndTime(endTime) ;
		return appInfo ;
	}

}
