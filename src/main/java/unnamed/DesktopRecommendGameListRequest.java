/*
 * Loads desktop game recommendations. handleBody parses "DATA" rows into AppInfo objects and keeps
 * at most 20 that are not installed in the first output list. When a second output list is given
 * it is cleared and filled through parseBanner; the request body carries no extra fields and the
 * cache key is fixed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopRecommendGameListRequest extends AppBannerParser {

	public DesktopRecommendGameListRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "DESKTOP_RECOMMEND_GAME_LIST";
	}

	@Override
	protected int getVersion() {
		return 27;
	}

	@Override
	public int getLegacyCode() {
		return super.getLegacyCode();
	}

	@Override
	protected String getCacheKey(Object... input) {
		return getKey() + "_v261";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input) {
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int code, JSONObject jsonObject,
			Object[] objects) throws JSONException {
		if (jsonObject != null) {
			List<AppInfo> ais = (List<AppInfo>) objects[0];
			ais.clear();
			String appData = jsonObject.getString("DATA");
			if (!StringUtils2.isEmpty((CharSequence) appData)) {
				JSONArray appArray = new JSONArray(appData);
				List<AppInfo> tmp = new ArrayList<AppInfo>(appArray.length());
				for (int i = 0; i < appArray.length(); i++) {
					JSONArray one = appArray.getJSONArray(i);
					if (one != null) {
						AppInfo ai = parseDefaultAppInfo(one);
						// The last element of each row is a flag, set when it equals 1.
						ai.setFlagged(one.optInt(one.length() - 1) == 1);
						// tmp collects apps in row order whether installed or not, so its metadata
						// matches "DATA" positions up to where the loop stops.
						tmp.add(ai);

						// 过滤已安装的应用。
						boolean isInstalled = AppManager.getInstance(context)
								.getInstalledApp(ai.getPackageName()) != null;
						if (!isInstalled) {
							ais.add(ai);

							// Parsing stops at the 20th kept app, so rows past that point get no
							// entry in tmp either.
							if (ais.size() == 20) {
								break;
							}
						}
					}
				}

				putListMeta(tmp, new String[] { "DATA" });
			}

			if (objects.length >= 2) {
				List<BaseModel> ens = (List<BaseModel>) objects[1];
				ens.clear();

				parseBanner(jsonObject, objects);
			}
		}
		return code;
	}
}
