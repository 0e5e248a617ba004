package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for cooperate channel requests. The parameter arrays passed to buildBody and to handleBody
 * have different shapes.
 */
public class CooperateRequest extends BaseRequest {

	protected String cooperateId;
	protected int cooperateType;
	protected int listIndexSize;

	public CooperateRequest(Context context, String cooperateId,
			int cooperateType) {
		super(context);
		this.cooperateId = cooperateId;
		this.cooperateType = cooperateType;
	}

	@Override
	public String getKey() {
		return null;
	}
	
	@Override
	protected int getVersion() {
		return 26;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		// Expects parameters[0] to [5]. parameters[4] must be an Integer; it is kept in
		// listIndexSize for the page-end check in subclasses.
		body.put("COOID", parameters[0]);
		body.put("ID", parameters[1]);
		body.put("REQ_TAB", parameters[2]);
		body.put("LIST_INDEX_START", parameters[3]);
		listIndexSize = (Integer) parameters[4];
		body.put("LIST_INDEX_SIZE", listIndexSize);
		body.put("LAST_REQ_TIME", parameters[5]);
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if (body != null
				&& stateCode == HttpURLConnection.HTTP_OK) {
			// Optional outputs go by position: [1] a tab list, [2] an AtomicInteger, [3] an
			// AtomicLong. Shorter arrays skip them.
			if (parameters.length >= 2 && parameters[1] instanceof List
					&& body.has("TAG_INFO")) {
				List<DynamicTabInfo> dynamicTabs = (List<DynamicTabInfo>) parameters[1];
				// Tabs are replaced, not merged, and only when TAG_INFO is present.
				dynamicTabs.clear();
				List<DynamicTabInfo> newDynamicTabs = parseTagInfos(body);
				dynamicTabs.addAll(newDynamicTabs);
			}
			if (parameters.length >= 3 && body.has("NEW_DATA")) {
				AtomicInteger newData = (AtomicInteger) parameters[2];
				newData.set(body.optInt("NEW_DATA"));
			}
			if (parameters.length >= 4 && body.has("TIMESTAMP")) {
				AtomicLong timeStamp = (AtomicLong) parameters[3]; 
				timeStamp.set(body.optLong("TIMESTAMP"));
			}
		}
		return stateCode;
	}

	/**
	 * TAG_INFO entries that are not arrays are skipped. Each kept entry is [tabId, tabName,
	 * tabType].
	 */
	public static List<DynamicTabInfo> parseTagInfos(JSONObject json) {
		List<DynamicTabInfo> dynamicTabs = new ArrayList<DynamicTabInfo>();
		JSONArray tagInfoArr = json.optJSONArray("TAG_INFO");
		if (tagInfoArr != null && tagInfoArr.length() > 0) {
			for (int i = 0; i < tagInfoArr.length(); i++) {
				JSONArray tabArr = tagInfoArr.optJSONArray(i);
				if (tabArr != null) {
					DynamicTabInfo tabInfo = new DynamicTabInfo();
					tabInfo.setTabId(tabArr.optInt(0));
					tabInfo.setTabName(tabArr.optString(1));
					tabInfo.setTabType(tabArr.optInt(2));
					dynamicTabs.add(tabInfo);
				}
			}
		}
		return dynamicTabs;
	}
}
