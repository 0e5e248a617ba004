package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a package's plugin. Outputs: parameters[0] hasPlugin, [1] the force-update flag, [2]
 * the AppInfo updated in place.
 */
public class PluginRequest extends BaseRequest {

	public PluginRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_PLUGIN";
	}
	
	@Override
	protected int getVersion() {
		return 26;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		body.put("PKG_NAME", parameters[0]);
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if (body != null && stateCode == HttpURLConnection.HTTP_OK) {
			AtomicBoolean hasPlugin = (AtomicBoolean) parameters[0];
			AtomicBoolean forcePluginUpdate = (AtomicBoolean) parameters[1];
			forcePluginUpdate.set(body.optInt("FORCE_UPDATE") == 1);
			// The plugin fields sit at the tail of DATA, counted from the end, with the opt flag
			// last.
			JSONArray dataArr = body.optJSONArray("DATA");
			AppInfo appInfo = (AppInfo) parameters[2];
			AppBannerParser.fillAppInfo(dataArr, appInfo);
			int pluginOpt = dataArr.optInt(dataArr.length() - 1);
			if (PreDownloadManager.getInstance(context).matchOptFlag(appInfo.getPackageName(),
					appInfo.getVersionCode(), pluginOpt)) {
				hasPlugin.set(true);
				int pluginType = dataArr.optInt(dataArr.length() - 7);
				Logger.log("get plugin type " + pluginType);
				if (pluginType > 0) {
					// Stored order is type, the type-specific payload, then the remaining fields.
					// Values read as seconds are multiplied by 1000, so 60 becomes 60000.
					JSONArray pluginDataArr = new JSONArray();
					pluginDataArr.put(pluginType);
					switch (pluginType) {
					case 1:
						pluginDataArr.put(dataArr.optJSONArray(dataArr
								.length() - 6));
						break;
					case 2:
						pluginDataArr.put(dataArr
								.optJSONObject(dataArr.length() - 6));
						break;
					case 3:
						pluginDataArr.put(dataArr.optLong(dataArr.length() - 6) * 1000);
						break;
					// An unknown positive type puts no payload, so every later field sits one
					// position earlier.
					default:
						break;
					}
					
					pluginDataArr.put(dataArr.optLong(dataArr.length() - 5) * 1000);
					pluginDataArr.put(dataArr.optInt(dataArr.length() - 4));
					pluginDataArr.put(dataArr.optLong(dataArr.length() - 3) * 1000);
					pluginDataArr.put(dataArr.optLong(dataArr.length() - 2));
					pluginDataArr.put(pluginOpt);
					appInfo.setPluginData(pluginDataArr.toString());
					appInfo.setPluginState(1);
				} else {
					Logger.log("get plugin dataArr " + dataArr);
				}
			} else {
				hasPlugin.set(false);
			}
			// Item meta is recorded even when no plugin matched.
			this.putItemMeta(appInfo, "DATA");
		}
		return stateCode;
	}

}
