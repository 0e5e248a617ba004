/*
 * Loads pop-up banners, stores the raw response and its timestamp in AppPreferenceStore, and turns
 * the DATA array into AppInfo2 entries in the list passed as output[0]. The static parseBanners
 * does the conversion and can be called with any saved response. Each visible banner yields one
 * entry, plus one copy for each value listed under SHOW_PARAMS. A failed or empty response clears
 * the stored banner by saving null.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopBannerRequest extends BaseRequest {

	public PopBannerRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "POP_BANNER";
	}
	

	@Override
	protected int getVersion() {
		return 5;
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) throws JSONException {
		
		
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output) throws JSONException {
		// The list is cleared on every call, so a failed response leaves it empty rather than
		// holding old banners.
		List<AppInfo2> appInfoList = (List<AppInfo2>)output[0];
		if(appInfoList != null)
			appInfoList.clear();
		
		if (json!=null && statusCode == 200 && appInfoList!=null){
			AppPreferenceStore.getInstance(context).setPopBannerTimestamp(json.optLong("TIMESTAMP"));
			AppPreferenceStore.getInstance(context).savePopBanner(json);
			parseBanners(json, appInfoList);
		} else {
			// This branch is also reached when output[0] is null, even on a 200 response.
			AppPreferenceStore.getInstance(context).savePopBanner((JSONObject)null);		
		}
		
		return statusCode;
		
	}
	
	/**
	 * Returns the response's CODE, or 0 if it is absent, not the number of entries added; entries
	 * are appended to appInfoList in DATA order.
	 */
	public static int parseBanners(JSONObject json, List<AppInfo2> appInfoList){
		int code = json.optInt("CODE");
		
		JSONArray array = json.optJSONArray("DATA");		
		int count = ((array == null) ? 0 : array.length());
		
		// Mirrors DATA position by position, holding null for each banner that LaunchManager
		// hides, and is passed to applyListMeta.
		List<AppInfo2> items = new ArrayList<AppInfo2>();
		
		for (int idx = 0; idx < count; ++idx) {
			JSONObject jData = array.optJSONObject(idx);
			
			
			LaunchBaseInfo launchBaseInfo = LaunchManager.getInstance().parse(jData.optJSONObject("JUMP_DEFINE"));
			if (!LaunchManager.getInstance().isLaunchHidden(MarketApplication.getAppContext(), launchBaseInfo)) 
			{
			
				AppInfo2 appInfo2 = new AppInfo2();
				appInfo2.setBannerId(jData.optString("BANNERID"));			
				appInfo2.setGifUrl(jData.optString("GIFURL"));
				
				items.add(appInfo2);
				
				try {
					// BANNER_TYPE is 1-based, so 1 picks the first constant, and a missing key
					// defaults to 1. A value of 0, or one past the last constant, throws
					// ArrayIndexOutOfBoundsException, which the catch turns into PopType.
					appInfo2.setBannerType(AppInfo2.BannerType.values()[jData.optInt("BANNER_TYPE", 1)-1]); 
				} catch(Exception ex) {
					appInfo2.setBannerType(AppInfo2.BannerType.PopType); 
				}
				
				if(appInfo2.getBannerType() == AppInfo2.BannerType.QuickIcon)
					appInfo2.setIconName(jData.optString("ICON_NAME", "示例商店"));
				try {
					// IMAGE_TYPE uses the same 1-based mapping and falls back to StaticType.
					appInfo2.setImageType(AppInfo2.ImageType.values()[jData.optInt("IMAGE_TYPE", 1)-1]);
				} catch(Exception ex) {
					appInfo2.setImageType(AppInfo2.ImageType.StaticType);
				}
				
				appInfo2.setDisplayFlag(jData.optInt("DISPLAY_FLG"));
				appInfo2.setShowPosition(jData.optInt("POS_SHOW"));
				// GIFENDTIME is multiplied by 1000, so 1700 becomes 1700000.
				appInfo2.setGifEndTime(jData.optLong("GIFENDTIME") * 1000);
				appInfo2.setLaunchInfo(launchBaseInfo);			
				appInfo2.setJumpDefine(jData.optJSONObject("JUMP_DEFINE").toString());
				
				appInfo2.setTimeout(jData.optInt("TIME_OUT", 0));
				
				JSONObject appFlgObject = jData.optJSONObject("SHOW_PARAMS");
				// A show param of -1 marks the base entry, which is added before its copies; each
				// copy gets its listed value instead.
				appInfo2.setShowParam(-1);
				appInfoList.add(appInfo2);
				if(appFlgObject != null) {
					// Each of these four keys holds int values, and each value makes a copy of the
					// base entry with that key as the show position and a composite banner id. For
					// example, banner id B1 with [5, 7] under 2097152 gives the ids
					// "2097152"+PLACEHOLDER+"B1"+PLACEHOLDER+"5" and the same with 7, with show
					// params 5 and 7.
					JSONArray fatherArr = appFlgObject.optJSONArray("2097152");
					JSONArray followerArr = appFlgObject.optJSONArray("4194304"); 
					JSONArray fatherArr2 = appFlgObject.optJSONArray("8388608");
					JSONArray followerArr2 = appFlgObject.optJSONArray("16777216"); 
					
					if(fatherArr != null) {
						for(int i = 0; i < fatherArr.length(); ++i) {
							AppInfo2 otherAppInfo2 = appInfo2.copy();
							int val = fatherArr.optInt(i);
							otherAppInfo2.setShowPosition(2097152);
							otherAppInfo2.setBannerId("2097152" + FormatUtils.PLACEHOLDER + appInfo2.getBannerId() + FormatUtils.PLACEHOLDER + val);
							otherAppInfo2.setShowParam(val);
							appInfoList.add(otherAppInfo2);	
						}							
					}	
					
					if(followerArr != null) {
						for(int i = 0; i < followerArr.length(); ++i) {
							AppInfo2 otherAppInfo2 = appInfo2.copy();
							int val = followerArr.optInt(i);
							otherAppInfo2.setShowPosition(4194304);
							otherAppInfo2.setBannerId("4194304" + FormatUtils.PLACEHOLDER + appInfo2.getBannerId() + FormatUtils.PLACEHOLDER + val);
							otherAppInfo2.setShowParam(val);
							appInfoList.add(otherAppInfo2);								
						}							
					}
					
					if(fatherArr2 != null) {
						for(int i = 0; i < fatherArr2.length(); ++i) {
							AppInfo2 otherAppInfo2 = appInfo2.copy();
							int val = fatherArr2.optInt(i);
							otherAppInfo2.setShowPosition(8388608);
							otherAppInfo2.setBannerId("8388608" + FormatUtils.PLACEHOLDER + appInfo2.getBannerId() + FormatUtils.PLACEHOLDER + val);
							otherAppInfo2.setShowParam(val);
							appInfoList.add(otherAppInfo2);	
						}							
					}	
					
					if(followerArr2 != null) {
						for(int i = 0; i < followerArr2.length(); ++i) {
							AppInfo2 otherAppInfo2 = appInfo2.copy();
							int val = followerArr2.optInt(i);
							otherAppInfo2.setShowPosition(16777216);
							otherAppInfo2.setBannerId("16777216" + FormatUtils.PLACEHOLDER + appInfo2.getBannerId() + FormatUtils.PLACEHOLDER + val);
							otherAppInfo2.setShowParam(val);
							appInfoList.add(otherAppInfo2);								
						}							
					}
				}
			
			} else {
				items.add(null);
			}

			applyListMeta(items, json, new String[]{"DATA"});
		}
		
		
		return code;
	}
}
