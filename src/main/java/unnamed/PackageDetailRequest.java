/*
 * Detail request keyed by package name, which caches by the numeric ID that AppManager remembers
 * for that package. isCacheable looks the ID up into appId and getCacheKey then uses it, so
 * isCacheable must run first. handleBody records the ID from each response back into AppManager,
 * so a package becomes cacheable only after one response. Most response fields are read with
 * getString, so a missing field throws JSONException.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetailRequest extends BaseDetailRequest {
	/**
	 * Shared by isCacheable, getCacheKey and handleBody; it is null until looked up or learned
	 * from a response.
	 */
	private Long appId;

	public PackageDetailRequest(Context context, String key) {
		super(context, key);
		appId = null;
	}

	public PackageDetailRequest(Context context) {
		super(context);
		appId = null;
	}

	@Override
	protected String getCacheKey(Object... inputParam) {
		// appId is unboxed here, so it must already be set, which isCacheable guarantees before it
		// returns true.
		return packageKey(appId);
	}

	@Override
	protected boolean isCacheable() {
		// Caching needs the base rule, no push info and a stored ID for the package; the base rule
		// is checked again at the end.
		if (!super.isCacheable()) {
			return false;
		}
		// Requests that carry push info are never cached.
		if (!StringUtils2.isEmpty(getPushInfo())) {
			return false;
		}
		// the cache key needs the id stored for this package name
		appId = AppManager.getInstance(context).getPackageId((String) input[0]);
		if (appId == null) {
			return false;
		} else {
			return super.isCacheable();
		}
	}

	/**
	 * An ID of 42 gives "SOFT_DETAIL_PKGNAME_42".
	 */
	public static String packageKey(long paramLong) {
		return "SOFT_DETAIL_PKGNAME_" + paramLong;
	}

	@Override
	protected JSONObject buildBody(JSONObject param, Object[] input) throws JSONException {
		param.put("PACKAGE_NAME", input[0]);
		param.put("REQUIRE_PERMISSION", input[1]);
		param.put("SRC_POSITION",input[2]);
		param.put("FROM", input[3]);

		// Inputs 4 and 5 must be Long, and zero or negative values are left out. Four inputs are
		// enough, and ID is sent only when exactly six are given.
		if (input.length >= 5) {
			Long id = ((Long)input[4]).longValue();
			if (id > 0) {
				param.put("EXTRA_ID", input[4]);
			}
		}

		if (input.length == 6) {
			Long firstpackageid = ((Long)input[5]).longValue();
			if (firstpackageid > 0) {
				param.put("ID", input[5]);
			}
		}
		
		Object[] extras = getOutputParams();
		if (extras != null) {
			if (extras.length > 0) {
				Object extra = extras[0];
				if (extra instanceof AppInfo) {
					AppInfo appInfo = (AppInfo) extra;
					try {
						setExtraData(appInfo.getExtraData());
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			}
		}
		return param;
	}

	@Override
	protected int handleBody(int key, JSONObject jsonObject, Object[] outputParam)
			throws JSONException {
		if (jsonObject != null && key != 410) {
			AppInfo appInfo = (AppInfo) outputParam[0];
			appInfo.setName(jsonObject.getString("SOFT_NAME"));
			appInfo.setDeveloper(jsonObject.getString("DEVELOPER"));
			appInfo.setStar(jsonObject.getString("SOFT_STAR"));
			appInfo.setFees(jsonObject.getString("SOFT_FEES"));
			appInfo.setDownloadRegion(jsonObject.getString("SOFT_DOWNLOAD_REGION"));
			appInfo.setHistoryCount(jsonObject.getString("SOFT_HISTORY_COUNT"));
			if (!StringUtils2.isEmpty(jsonObject.getString("ICON"))) {
				appInfo.setIconUrl(jsonObject.getString("ICON"));
			}

			if (!StringUtils2.isEmpty(jsonObject.optString("SOFT_ICON_GIF"))) {
				appInfo.setIconGifUrl(jsonObject.optString("SOFT_ICON_GIF"));
			}
			appInfo.setCertificationStatus(jsonObject.optInt("CERTIFICATION_STATUS"));
			appInfo.setDownloadUrl(jsonObject.getString("DOWNLOAD_URL")
					.replace(" ", ""));
			appInfo.setSignature(jsonObject.getString("SIGNATURE"));
			// If appId is 7 and the response ID is 9, appId becomes 9 and AppManager is updated,
			// so the next isCacheable finds the new ID.
			if (appId == null || appId.longValue() != jsonObject.getLong("ID")) {
				appId = jsonObject.getLong("ID");
				AppManager.getInstance(context).setPackageId((String) input[0], appId.longValue());
			}
			// The base handler's result is discarded and the original status is returned.
			super.handleBody(key, jsonObject, outputParam);
		}

		return key;
	}

	@Override
	public String getKey() {
		return "SOFT_DETAIL_PKGNAME";
	}

}
