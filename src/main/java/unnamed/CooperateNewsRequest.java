package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a cooperate channel's news list. Parsed items are appended to the caller's list in
 * parameters[0], which handleBody never clears.
 */
public class CooperateNewsRequest extends CooperateRequest {

	public CooperateNewsRequest(Context context, String cooperateId,
			int cooperateType) {
		super(context, cooperateId, cooperateType);
	}

	@Override
	public String getKey() {
		return "COOPERATE_CHANNEL_NEWS";
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if (body != null && stateCode == HttpURLConnection.HTTP_OK) {
			List<CooperateVideoInfo> cooperateVideos = (List<CooperateVideoInfo>) parameters[0];
			String source = "";
			int index = 0;
			AppInfo appInfo = new AppInfo();
			JSONArray appInfoArr = body.optJSONArray("APP_INFO");
			if (appInfoArr != null && appInfoArr.length() > 0) {
				// Only the first APP_INFO entry is read. Its last two fields hold the source and
				// index that are stamped on every news item.
				appInfoArr = appInfoArr.optJSONArray(0);
				appInfo = AppBannerParser.parseAppInfo(appInfoArr);
				// getString throws JSONException when the entry has fewer than two fields, which
				// aborts parsing of DATA as well.
				source = appInfoArr.getString(appInfoArr.length() - 2);
				index = appInfoArr.optInt(appInfoArr.length() - 1);
				List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
				appInfos.add(appInfo);
				this.putListMeta(appInfos, "APP_INFO");
			}
			List<CooperateVideoInfo> parsedCooperates = parseNewsList(
					body.optJSONArray("DATA"), appInfo, source, index);
			cooperateVideos.addAll(parsedCooperates);
			this.putListMeta(parsedCooperates, "DATA");
		}
		// The base class then reads TAG_INFO, NEW_DATA and TIMESTAMP from the same body and
		// returns the state code unchanged.
		return super.handleBody(stateCode, body, parameters);
	}

	public List<CooperateVideoInfo> parseNewsList(JSONArray dataArr,
			AppInfo appInfo, String source, int index) {
		List<CooperateVideoInfo> list = new ArrayList<CooperateVideoInfo>();
		if (dataArr != null && dataArr.length() > 0) {
			for (int i = 0; i < dataArr.length(); i++) {
				CooperateVideoInfo info = parseNewsItem(
						dataArr.optJSONArray(i), appInfo, source, index,
						cooperateId, cooperateType);
				if (info != null) {
					list.add(info);
				}
			}
		}
		return list;
	}

	/**
	 * Fields are positional. Missing positions become "" or 0. The result is null only when the
	 * entry is not an array, and parseNewsList skips those.
	 */
	public CooperateVideoInfo parseNewsItem(JSONArray newsInfoArr,
			AppInfo appInfo, String source, int index,
			String cooperateId, int cooperateType) {
		CooperateVideoInfo info = null;
		if (newsInfoArr != null) {
			info = new CooperateVideoInfo();
			info.setTitle(newsInfoArr.optString(0));
			info.setCaption(newsInfoArr.optString(1));
			info.setTag(newsInfoArr.optString(2));
			info.setType(newsInfoArr.optInt(3));
			info.setUrl(newsInfoArr.optString(4));
			info.setUri(newsInfoArr.optString(5));
			info.setPosition(newsInfoArr.optInt(6));
			JSONArray tagArr = newsInfoArr.optJSONArray(7);
			List<String> tags = new ArrayList<String>();
			if (tagArr != null && tagArr.length() > 0) {
				for (int i = 0; i < tagArr.length(); i++) {
					tags.add(tagArr.optString(i));
				}
			}
			info.setTags(tags);
			info.setTagId(newsInfoArr.optInt(8));
			info.setDataUri(newsInfoArr.optString(9));
			info.setAppInfo(appInfo);
			info.setShare(source);
			info.setMinVersion(index);
			info.setSubTitle(cooperateId);
			info.setRelativeWapId(cooperateType);
			info.setId(newsInfoArr.optString(10));
		}
		return info;
	}
}
