/*
 * Fetches a page of an app's older versions (version 16 of the call) and parses each row into an
 * AppInfo marked as a history version. Only the first page, start index 0, is cacheable. It is
 * stored under a key that includes the app id, and the request is flagged for prefetch.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取历史版本列表接口 v16
 */
public class HistoryVersionsTask extends BaseRequest {

	public HistoryVersionsTask(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_HISTORY_VERSIONS";
	}
	
	@Override
	protected boolean isCacheable() {
		try {
			// Reads the start index from input[1]. A non-Integer value raises ClassCastException,
			// and the method then defers to the base rule.
			if (input != null && input.length > 0 && (Integer) input[1] == 0) {
				return true;
			} else {
				return false;
			}
		} catch (ClassCastException e) {
			return super.isCacheable();
		}
	}
	
	@Override
	protected String getCacheKey(Object... args) {
		// For an app id of 42 the key is GET_HISTORY_VERSIONS_42.
		return getKey() + "_" + args[0];
	}
	
	@Override
	protected boolean shouldPrefetch() {
		return true;
	}

	@Override
	protected int getVersion() {
		return 16;
	}

	@Override
	protected JSONObject buildBody(JSONObject content, Object[] args)
			throws JSONException {
		// appId, start, size
		content.put("ID", (Long)args[0]);
		content.put("LIST_INDEX_START", args[1]);
		content.put("LIST_INDEX_SIZE", args[2]);

		return content;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int errorCode, JSONObject responseData,
			Object[] args) throws JSONException {
		// List<AppInfo> output, 
		// String[] outputTip
		if(responseData != null)
		{
			List<AppInfo> output = (List<AppInfo>) args[0];
			// Parsing runs whenever a body exists, whatever the code. The list is cleared first so
			// it holds only this page.
			output.clear();
			
			// DATA is required: a missing key or a non-array row raises JSONException. The tip is
			// optional and is written only when a second output holder is passed.
			JSONArray dataArray = responseData.getJSONArray("DATA");
			if (args.length >= 2) {
				String tip = responseData.optString("TIP");
				((String[])args[1])[0] = tip;
			}
			int dataLength = dataArray.length();
			for (int i = 0; i < dataLength ; i++) {
				JSONArray itemArray = dataArray.getJSONArray(i);
				AppInfo appInfo = new AppInfo();
				// Columns 0 to 19 are positional, and column 19 falls back to the package name
				// when absent.
				appInfo.setId(itemArray.getLong(0));
				appInfo.setIconUrl(itemArray.optString(1));
				appInfo.setName(itemArray.optString(2));
				appInfo.setPackageName(itemArray.optString(3));
				appInfo.setVersionName(itemArray.optString(4));
				appInfo.setSize(itemArray.optString(5));
				appInfo.setVersionCode(itemArray.optInt(6));
				appInfo.setUpdateTime(itemArray.optString(7));
				appInfo.setDownloadCount(itemArray.optString(8));
				appInfo.setHistoryVersion(true);
				appInfo.setPushInfo(itemArray.optJSONArray(9));
				appInfo.setRemark(itemArray.optString(10, ""));
				appInfo.setChangeLog(itemArray.optString(11));
				appInfo.setType(normalizeType(itemArray.optInt(12)));
				appInfo.setTag(itemArray.optString(13));
				appInfo.setChannel(itemArray.optString(14));
				AppBannerParser.parseVersionRange(itemArray.optString(15), appInfo);
				appInfo.setSignature(itemArray.optString(16));
				appInfo.setMinSdk(itemArray.optInt(17));
				appInfo.setDownloadUrl(itemArray.optString(18));
				appInfo.setStatPackageName(itemArray.optString(19,appInfo.getPackageName()));
				appInfo.setExtra((BaseAppInfo.Extra) null);
				output.add(appInfo);
			}

		}
		return errorCode;
	}
	
	// 只保留类型2、3，其余按1处理
	protected int normalizeType(int type) {
		// For example, 2 stays 2, while 0, 5 or a missing value (read as 0) become 1.
		switch (type) {
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 1;
		}
	}

}
