/*
 * Loads the boutique selection list page by page. buildBody sends the start index and page size,
 * and handleBody turns each "DATA" row into a BoutiqueInfo added to the first output list. Caching
 * is used only for the first page, and shouldPrefetch returns true.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品推荐
 */
public class ExcellentSelectionRequest extends BaseRequest {

	public ExcellentSelectionRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "EXCELLENT_SELECTION";
	}
	
	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input)
			throws JSONException {
		body.put("LIST_INDEX_START", input[0]);
		body.put("LIST_INDEX_SIZE", input[1]);
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int errorCode ,JSONObject jsonObject, Object[] objects)
			throws JSONException {
		if (jsonObject != null) {
			List<BoutiqueInfo> boutiques = (List<BoutiqueInfo>) objects[0];
			// On an expired cache a new list replaces the caller's list in objects rather than
			// clearing it, so callers must read the result back from objects.
			if (isCacheExpired(jsonObject)) {
				boutiques = new ArrayList<BoutiqueInfo>();
				objects[0] = boutiques;
			} else {
				boutiques.clear();
			}

			JSONArray dataArray = jsonObject.getJSONArray("DATA");
			int dataCount = dataArray.length();
			for (int i = 0; i < dataCount; i++) {
				JSONArray data = dataArray.optJSONArray(i);
				if (data != null) {
					// Row layout: id, name, image url, description, url, subtitle, package name,
					// version.
					BoutiqueInfo boutique = new BoutiqueInfo();
					boutique.setId(data.optLong(0));
					boutique.setName(data.optString(1));
					boutique.setImageUrl(data.optString(2));
					boutique.setDescription(data.optString(3));
					boutique.setUrl(data.optString(4));
					boutique.setSubtitle(data.optString(5));
					boutique.setPackageName(data.optString(6));
					boutique.setVersion(data.optString(7));
					boutiques.add(boutique);
				}
			}

			putListMeta(boutiques, new String[] { "DATA" });
		}
		return errorCode;
	}
	
	@Override
    protected boolean isCacheable() {
        // 默认请求，才可使用缓存。
		try {
			// A start index of 0 allows caching and 20 does not; a non-Integer first input throws
			// ClassCastException and falls back to the parent's rule.
			return input != null && input.length > 0 && (Integer)input[0] == 0;
		} catch (ClassCastException ex) {
			return super.isCacheable();
		}
    }
	
	@Override
	protected boolean shouldPrefetch() {
		return true;
	}
}
