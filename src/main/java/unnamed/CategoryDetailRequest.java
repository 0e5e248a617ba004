/*
 * Builds and parses a category detail request. buildBody copies five positional inputs into the
 * JSON body and passes the extra data of the first output parameter, when it is an AppInfo, to the
 * base class. handleBody later fills that same AppInfo from the response and then defers to the
 * base handler. Cache entries are keyed per ID through the shared categoryKey helper.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailRequest  extends BaseDetailRequest{

	public CategoryDetailRequest(Context context, String key) {
		super(context, key);
	}

	@Override
	protected String getCacheKey(Object... args) {
		// Only the first input, the ID, enters the key, so requests that differ only in later
		// inputs share one cache entry.
		return categoryKey(args[0]);
	}

	/**
	 * Returns null for a null ID; otherwise an ID of 42 gives "SOFT_DETAIL_CATEGORY_42".
	 */
	public static String categoryKey(Object ID) {
		if (ID == null) {
			return null;
		} else {
			return "SOFT_DETAIL_CATEGORY_" + ID;
		}
	}

	@Override
	protected JSONObject buildBody(JSONObject param, Object[] input) throws JSONException {
		param.put("ID", input[0]); 
		param.put("REQUIRE_PERMISSION", input[1]);
		param.put("SRC_POSITION",input[2]);
		param.put("FROM", input[3]);
		param.put("EXTRA_ID", input[4]);

		// The output AppInfo is read before any response arrives, so its extra data goes out with
		// the request; a failure here is only logged and the body is still returned.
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
		// A missing body or status 410 leaves the AppInfo untouched and returns the status as
		// received.
		if (jsonObject != null && key != 410) {
			AppInfo appInfo = (AppInfo) outputParam[0];
			appInfo.setName(jsonObject.optString("SOFT_NAME"));
			appInfo.setPackageName(jsonObject.optString("PACKAGENAME"));
			appInfo.setDeveloper(jsonObject.optString("DEVELOPER"));
			appInfo.setStar(jsonObject.optString("SOFT_STAR"));
			appInfo.setCommentCount(jsonObject.optString("COMMENT_COUNT"));
			appInfo.setFees(jsonObject.optString("SOFT_FEES"));
			appInfo.setDownloadRegion(jsonObject.optString("SOFT_DOWNLOAD_REGION"));
			// Icon URLs change only when the field is non-empty, so an earlier value survives a
			// blank field, while the plain fields are overwritten with "" when absent.
			if (!StringUtils2.isEmpty((CharSequence) jsonObject.optString("ICON"))) {
				appInfo.setIconUrl(jsonObject.optString("ICON"));
			}

			if (!StringUtils2.isEmpty((CharSequence) jsonObject.optString("SOFT_ICON_GIF"))) {
				appInfo.setIconGifUrl(jsonObject.optString("SOFT_ICON_GIF"));
			}
			appInfo.setCornerIcon(jsonObject.optString("CORNER_ICON"));
			appInfo.setCertificationStatus(jsonObject.optInt("CERTIFICATION_STATUS"));
			// Spaces are removed, so "a b.apk" becomes "ab.apk".
			appInfo.setDownloadUrl(jsonObject.optString("DOWNLOAD_URL")
					.replace(" ", ""));
			appInfo.setSignature(jsonObject.optString("SIGNATURE"));
			// The returned status is whatever the base handler yields after these fields are set.
			key = super.handleBody(key, jsonObject, outputParam);
		}
		return key;
	}

	@Override
	public String getKey() {
		return "SOFT_DETAIL_CATEGORY";
	}
}
