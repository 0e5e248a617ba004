/*
 * Fetches the configured placeholder images and writes them into holders the caller supplies.
 * output[0] and output[1] are StringBuilders that receive the offline and no-content image data,
 * and output[2] is a list of NoContentInfo that gets one entry per page type. The response
 * timestamp is also stored in AppPreferenceStore.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguredImgRequest extends BaseRequest{
	
	public ConfiguredImgRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_CONFIGURED_IMG";
	}
	
	@Override
	protected String getCacheKey(Object... input) {
		return getKey();
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}
	
	@Override
	protected int getVersion() {
		return 3;
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input) throws JSONException {		
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output) throws JSONException {
		if (json != null) {
			// optLong yields 0 when TIMESTAMP is absent, and that 0 is stored.
			AppPreferenceStore.getInstance(context).setConfiguredImgTimestamp(json.optLong("TIMESTAMP"));
			
			String defaultImg = json.optString("DATA_DEFAULT_OFFLINE");			
			// Empty values are skipped, which leaves the builder as it was; non-empty values are
			// appended to any existing content rather than replacing it.
			if (!StringUtils2.isEmpty((CharSequence) defaultImg)) {
				StringBuilder imgData = (StringBuilder)output[0];
				imgData.append(defaultImg);
			}
						
			String noContentImg = json.optString("DATA_DEFAULT_NO_CONTENT");			
			if (!StringUtils2.isEmpty((CharSequence) noContentImg)) {
				StringBuilder imgData = (StringBuilder)output[1];
				imgData.append(noContentImg);
			}
			
			List<NoContentInfo> images = (List<NoContentInfo>)output[2];
			JSONArray imageArray = json.optJSONArray("DATA_OTHER_NO_CONTENT");			
			if (imageArray != null) {
				int size = imageArray.length();				
				for (int i = 0; i < size; i++) {
					// Each row is a two-element array with the page type at index 0 and the image
					// URL at index 1; getInt and getString throw JSONException when either is
					// missing.
					JSONArray obj = imageArray.optJSONArray(i);	
					NoContentInfo image = new NoContentInfo();
					image.setPageType(obj.getInt(0));
					image.setImageUrl(obj.getString(1));
					images.add(image);
				}								
			}			
		}
		
		return statusCode;
	}
	
	
}
