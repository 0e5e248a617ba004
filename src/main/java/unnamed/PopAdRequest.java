/*
 * Loads pop-up ads and appends them as BannerAdInfo to the list given as output[0], which is
 * usually set through fetchInto. Each DATA row is an array whose first two fields are the ad id
 * and the type, and the type selects the column layout for the rest of the row. Type 3 rows that
 * AdsActionHandler wants hidden and type 10 rows that LaunchManager hides are left out of the
 * output. Only a 200 response is parsed, and the list is appended to, never cleared.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopAdRequest extends BaseRequest {

	public PopAdRequest(Context context) {
		super(context);
	}

	@Override
	public int getVersion() {
		return 4;
	}

	@Override
	public String getKey() {
		return "POP_AD";
	}

	/**
	 * Same as {@link #setOutput}: the list the ads are added to.
	 */
	public BaseRequest fetchInto(List<BannerAdInfo> ads) {
		return setOutput(ads);
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input)
			throws JSONException {
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output)
			throws JSONException {
		if (statusCode == 200) {
			List<BannerAdInfo> results = (List<BannerAdInfo>) output[0];
			
			JSONArray array = json.optJSONArray("DATA");				

			// Collects every parsed row, including rows the hide checks later skip, because each
			// is added before those checks; this list goes to putListMeta under the DATA key.
			List<BannerAdInfo> items = new ArrayList<BannerAdInfo>();
			for(int i=0; i < array.length(); ++i) {
				JSONArray jData = array.getJSONArray(i);				
				BannerAdInfo bInfo = new BannerAdInfo();
				items.add(bInfo);
				bInfo.setAdId(jData.optLong(0));
				int type = jData.optInt(1);

				bInfo.setAdType(type);
				// Type 3 rows hold the resource id, link, identifier, start and end times and jump
				// data, then a JSON object with app details at index 8. Unlike the optX reads,
				// getString(7) and getJSONObject(8) throw JSONException when those cells are
				// missing or of the wrong type.
				if (type == 3) {
					bInfo.setResId(jData.optLong(2));
					bInfo.setLinkUrl(jData.optString(3));
					bInfo.setIdentifier(jData.optString(4));
					bInfo.setStartTime(jData.optLong(5));
					bInfo.setEndTime(jData.optLong(6));
					bInfo.setJumpData(jData.getString(7));
					
					JSONObject jsonObj = jData.getJSONObject(8);
					int optFlg = jsonObj.optInt("OPT_FLG");
					String launchPath = jsonObj.optString("LAUNCH_PATH");		
					bInfo.setOptFlag(optFlg);						
					bInfo.setLaunchPath(launchPath);
					bInfo.setVersionCode(jsonObj.optInt("VERSION_CODE"));		
					bInfo.setAppName(jsonObj.optString("APP_NAME"));	
					bInfo.setAppSize(jsonObj.optLong("APP_SIZE"));			
					// The hide check sees the app fields set just above, so those fields must be
					// filled first; a hidden ad skips the display fields and is not added to
					// results.
					if (AdsActionHandler.getInstance(context).checkAdsShouldHide(bInfo, 2)){//隐藏广告
						continue;					
					}	
					
					bInfo.setDisplayFlag(jData.optInt(9));
					bInfo.setThirdPartyId(jData.optString(10));
					bInfo.setThirdPartyUa(jData.optString(11));
					
					
				} else if (type == 6) {					
					bInfo.setShareId(jData.optLong(2));
					bInfo.setIdentifier(jData.optString(3));
					bInfo.setTitle(jData.optString(4));
					bInfo.setImageUrl(jData.optString(5));
					bInfo.setDescription(jData.optString(6));
					bInfo.setStartTime(jData.optLong(7));
					bInfo.setEndTime(jData.optLong(8));
					bInfo.setJumpData(jData.optString(9));					 
					bInfo.setDisplayFlag(jData.optInt(10));					
					bInfo.setThirdPartyId(jData.optString(11));
					bInfo.setThirdPartyUa(jData.optString(12));
					
				} else if (type == 2) {
					bInfo.setListId(jData.optLong(2));
					bInfo.setListName(jData.optString(3));
					bInfo.setIdentifier(jData.optString(4));
					bInfo.setTitle(jData.optString(5));
					bInfo.setStartTime(jData.optLong(6));
					bInfo.setEndTime(jData.optLong(7));					  
					bInfo.setJumpData(jData.optString(8));					
					bInfo.setDisplayFlag(jData.optInt(9));		
					bInfo.setThirdPartyId(jData.optString(10));
					bInfo.setThirdPartyUa(jData.optString(11));
				} else if (type == 8) {
					
					bInfo.setIdentifier(jData.optString(2));
					
					bInfo.setTitle(jData.optString(3));
					bInfo.setImageUrl(jData.optString(4));
					bInfo.setDescription(jData.optString(5));
					bInfo.setStartTime(jData.optLong(6));
					bInfo.setEndTime(jData.optLong(7));
					bInfo.setJumpData(jData.optString(8));
					bInfo.setCornerFlag(jData.optInt(9));
					bInfo.setDisplayFlag(jData.optInt(10));
					bInfo.setThirdPartyId(jData.optString(11));
					bInfo.setThirdPartyUa(jData.optString(12));
				} else if (type == 10) {
					// skip entries the launch manager rejects
					LaunchBaseInfo launchInfo = LaunchManager.getInstance().parse(jData.optString(8));
					if (LaunchManager.getInstance().isLaunchHidden(context, launchInfo)) {
						continue;
					}
					
					bInfo.setIdentifier(jData.optString(2));
					bInfo.setDisplayFlag(jData.optInt(3));
					bInfo.setThirdPartyId(jData.optString(4));
					bInfo.setThirdPartyUa(jData.optString(5));
					bInfo.setStartTime(jData.optLong(6));
					bInfo.setEndTime(jData.optLong(7));
					bInfo.setUrl(jData.optString(8));
				}

				// Rows of any other type reach this point with only the id and type set and are
				// still added.
				if (bInfo != null)
					results.add(bInfo);
			}
			
			putListMeta(items, new String[]{"DATA"});
		}
		return statusCode;
	}
}
