/*
 * Builds and parses an app detail request keyed by ID. buildBody copies five positional inputs and
 * passes the extra data of the first output AppInfo to the base class before the request is sent.
 * handleBody writes the response fields into that AppInfo and lets the base handler decide the
 * returned status. Cache keys come from the shared detailKey helper.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailRequest  extends BaseDetailRequest{

	public DetailRequest(Context context, String key) {
		super(context, key);
	}

	@Override
	protected String getCacheKey(Object... args) {
		// Only the first input decides the key, so later inputs such as the source position do not
		// split the cache.
		return detailKey(args[0]);
	}

	/**
	 * A null ID yields no key; an ID of 7 gives "SOFT_DETAIL_7".
	 */
	public static String detailKey(Object ID) {
		if (ID == null) {
			return null;
		} else {
			return "SOFT_DETAIL_" + ID;
		}
	}

	@Override
	protected JSONObject buildBody(JSONObject param, Object[] input) throws JSONException {
		param.put("ID", input[0]); 
		param.put("REQUIRE_PERMISSION", input[1]);
		param.put("SRC_POSITION",input[2]);
		param.put("FROM", input[3]);
		param.put("EXTRA_ID", input[4]);

		// Extra data is taken from the output AppInfo while the body is being built; an exception
		// is logged and the request still goes out.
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
		// Skipped for status 410 or an empty body, in which case the status passes through
		// unchanged.
		if (jsonObject != null && key != 410) {
			AppInfo appInfo = (AppInfo) outputParam[0];
			appInfo.setName(jsonObject.optString("SOFT_NAME"));
			appInfo.setPackageName(jsonObject.optString("PACKAGENAME"));
			appInfo.setDeveloper(jsonObject.optString("DEVELOPER"));
			appInfo.setStar(jsonObject.optString("SOFT_STAR"));
			appInfo.setCommentCount(jsonObject.optString("COMMENT_COUNT"));
			appInfo.setFees(jsonObject.optString("SOFT_FEES"));
			appInfo.setDownloadRegion(jsonObject.optString("SOFT_DOWNLOAD_REGION"));
			// The icon fields are only overwritten when non-empty; the optString fields above
			// become "" when absent.
			if (!StringUtils2.isEmpty((CharSequence) jsonObject.optString("ICON"))) {
				appInfo.setIconUrl(jsonObject.optString("ICON"));
			}

			if (!StringUtils2.isEmpty((CharSequence) jsonObject.optString("SOFT_ICON_GIF"))) {
				appInfo.setIconGifUrl(jsonObject.optString("SOFT_ICON_GIF"));
			}
			appInfo.setCornerIcon(jsonObject.optString("CORNER_ICON"));
			appInfo.setCertificationStatus(jsonObject.optInt("CERTIFICATION_STATUS"));
			// Every space is stripped from the download URL before it is stored.
			appInfo.setDownloadUrl(jsonObject.optString("DOWNLOAD_URL")
					.replace(" ", ""));
			appInfo.setSignature(jsonObject.optString("SIGNATURE"));
			// The base handler runs last and its result becomes the returned status.
			key = super.handleBody(key, jsonObject, outputParam);
		}
		return key;
	}

	@Override
	public String getKey() {
		return "SOFT_DETAIL";
	}
}
