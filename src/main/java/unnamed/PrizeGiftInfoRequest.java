package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeGiftInfoRequest extends BaseRequest {

	private JSONArray packageNameArray;
	public PrizeGiftInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_PRIZE_GIFT_INFO";
	}
	
	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		// The package array is both sent and kept on the instance.
		packageNameArray = (JSONArray) parameters[0];
		body.put("PACKAGE_NAME_ARRAY", packageNameArray);
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if(stateCode == HttpURLConnection.HTTP_OK) {
			// parameters[0] must be a HashMap keyed by package name. A later entry with the same
			// package replaces an earlier one.
			HashMap<String, AppInfo> prizeGiftInfo  = (HashMap<String, AppInfo>)parameters[0];
			JSONArray dataArray = body.optJSONArray("APP_INFO");
			int length = dataArray == null ? 0 : dataArray.length();
			for (int i = 0; i < length; i++) {
				JSONArray appInfoArray = dataArray.optJSONArray(i);
				if (appInfoArray != null) {
					AppInfo appInfo = new AppInfo();
					appInfo.setId(appInfoArray.optLong(0));
					appInfo.setName(appInfoArray.optString(1));
					appInfo.setIconUrl(appInfoArray.optString(2));
					appInfo.setPackageName(appInfoArray.optString(3));
					appInfo.setVersionName(appInfoArray.optString(4));
					appInfo.setVersionCode(appInfoArray.optInt(5));
					appInfo.setDescription(appInfoArray.optString(6,""));
					appInfo.setSize(appInfoArray.optLong(7));
					appInfo.setDownloadUrl(appInfoArray.optString(8));
					prizeGiftInfo.put(appInfoArray.optString(3), appInfo);
				}
			}
		}
		return stateCode;
	}

}
