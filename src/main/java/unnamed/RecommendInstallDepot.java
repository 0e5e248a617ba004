/*
 * Fetches a page of replacement candidates for one group by CID, start and size, and appends them
 * to the list in input[0]. Each CHILD_GROUP row is filled through AppBannerParser.fillAppInfo,
 * with publish time from slot 23 and position from the last slot, and the list is then registered
 * for metadata under CHILD_GROUP.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.RecommendInstallInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendInstallDepot extends BaseRequest {

    public RecommendInstallDepot(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "RECOMMEND_INSTALL_DEPOT";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    @Override
    protected JSONObject buildBody(JSONObject obj, Object[] input) throws JSONException {

        obj.put("CID", input[0]);
        obj.put("LIST_INDEX_START", input[1]);
        obj.put("LIST_INDEX_SIZE", input[2]);
        return obj;
    }
    
    @Override
    protected int handleBody(int status, JSONObject response, Object[] input) throws JSONException {

        // Rows are appended without clearing, so entries already in the list stay.
        if (status == 200) {

        	List<RecommendInstallInfo> list = (List<RecommendInstallInfo>) input[0] ;
            
            JSONArray appArray = response.optJSONArray("CHILD_GROUP");
            if(appArray != null){
            	for (int i = 0; i < appArray.length(); i++) {
            		JSONArray array = appArray.optJSONArray(i) ;
            		RecommendInstallInfo info = new RecommendInstallInfo() ;
            		AppBannerParser.fillAppInfo(array, info);
            		info.setPublishTime(array.optString(23)) ;
            		info.setPosition(array.optInt(array.length() - 1));
            		list.add(info);
            	}
            	
            	putListMeta(list, new String[]{"CHILD_GROUP"}) ;
            }
        }

        return status;
    }

}
