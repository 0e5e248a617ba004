/*
 * Loads a paged list of new game servers grouped by the GROUP array, filling output[0] with one
 * BaseItemList per group and output[1] with banners. Each DATA row starts with app fields read by
 * AppBannerParser.fillAppInfo and ends with fourteen server fields located from the row's end.
 * Each server's order state is merged with the alarm ids stored in AppPreferenceStore. Rows that
 * fail to parse are logged and dropped, and groups left empty are removed. Only a 200 response
 * with a body is parsed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.NewServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerListRequest extends BaseRequest {

	public ServerListRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "NEW_SERVICE_LIST_NEW";
	}

	@Override
	protected int getVersion() {
		return 26;
	}

	@Override
	protected JSONObject buildBody(JSONObject json, Object[] input)
			throws JSONException {
		json.put("TYPE", input[0]);
		json.put("LIST_INDEX_START", input[1]);
		json.put("LIST_INDEX_SIZE", input[2]);
		return json;
	}

	@Override
	protected int handleBody(int statusCode, JSONObject json, Object[] output)
			throws JSONException {
		if (json != null && statusCode == 200) {
			List<BaseItemList<NewServerInfo>> results = (List<BaseItemList<NewServerInfo>>) output[0];
			List<LaunchItemInfo> banners = (List<LaunchItemInfo>) output[1];

			results.clear();

			// In this method input is a member, not a parameter; its first element must be an
			// Integer, and it sets the list type and decides below whether the open state is read.
			int type = (Integer) input[0];

			Map<String, BaseItemList<NewServerInfo>> grpMap = new HashMap<String, BaseItemList<NewServerInfo>>();
			JSONArray groups = json.optJSONArray("GROUP");

			// Each GROUP row holds a key and then a total; results keeps the GROUP order, and
			// grpMap lets DATA rows find their group by key.
			for (int i = 0; i < groups.length(); i++) {
				JSONArray grpData = groups.getJSONArray(i);
				BaseItemList<NewServerInfo> serverInfos = new BaseItemList<NewServerInfo>();
				serverInfos.setKey(grpData.optString(0));
				serverInfos.setTotal(grpData.optInt(1));
				grpMap.put(grpData.optString(0), serverInfos);
				results.add(serverInfos);
			}

			String[] arr = AppPreferenceStore.getInstance(context)
					.getNewServerAlarmIds();
			List<String> newServerAlarmIds = new ArrayList<String>();
			if (arr != null) {
				int size = arr.length;
				for (int i = 0; i < size; i++) {
					newServerAlarmIds.add(arr[i]);
				}
			}

			JSONArray array = json.optJSONArray("DATA");

			for (int i = 0; i < array.length(); i++) {
				try {
					JSONArray sData = array.optJSONArray(i);
					int tagCount = 13;
					// The server fields are located from the end of the row: in a 40-cell row sIdx
					// is 26, the name is at 27, the group key at 33 and the extras object at 39,
					// the last cell.
					int sIdx = sData.length() - tagCount - 1;
					Logger.e("startIndex "+ sIdx);

					// A row whose group key matches no GROUP entry leaves bs null; addItem then
					// throws, and the catch below drops that row.
					BaseItemList<NewServerInfo> bs = grpMap.get(sData
							.optString(sIdx + 7));
					NewServerInfo info = new NewServerInfo();

					AppBannerParser.fillAppInfo(sData, info);
					info.setListType(type);

					info.setServerName(sData.optString(sIdx + 1));
					info.setOrderState(sData.optInt(sIdx + 2));
					info.setServerArea(sData.optString(sIdx + 3));
					info.setOpenTimeText(sData.optString(sIdx + 4));
					// Any non-zero flag is stored as 1.
					info.setOpenFlag(sData.optInt(sIdx + 5) == 0 ? 0 : 1);

					if (type == 2) {
						info.setOpenState(sData.optInt(sIdx + 6));
					}
					info.setServerDesc(sData.optString(sIdx + 8));

					// an unordered server counts as ordered when a local alarm exists for it
					if (info.getOrderState() == 0) {
						if (newServerAlarmIds.contains(info.getServerId())){
							info.setOrderState(1);
						}
						else
							info.setOrderState(0);
					}

					info.setGiftState(sData.optInt(sIdx + 9));
					info.setActivityState(sData.optInt(sIdx + 10));
					info.setSortOrder(sData.optInt(sIdx + 11));
					info.setPlatform(sData.optString(sIdx + 12));

					JSONObject extras = sData.optJSONObject(sIdx + 13);
					if (extras != null) {
						// Each screenshot array present in extras is copied into its own list in
						// element order; an absent key leaves that field unset.
						JSONArray wifiThumbScreen = extras
								.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
						if (wifiThumbScreen != null) {
							List<String> thumbScreenshot = new ArrayList<String>();
							int count = wifiThumbScreen.length();
							for (int idx = 0; idx < count; ++idx) {
								thumbScreenshot.add(wifiThumbScreen
										.optString(idx));
							}
							info.setThumbScreenshots(thumbScreenshot);

						}

						int len = 0;
						JSONArray gprsThumbScreen = extras
								.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
						if (gprsThumbScreen != null) {
							List<String> gprsThumbScreenshot = new ArrayList<String>();
							len = gprsThumbScreen.length();
							for (int idx = 0; idx < len; ++idx) {
								gprsThumbScreenshot.add(gprsThumbScreen
										.optString(idx));
							}

							info.setWifiThumbScreenshots(gprsThumbScreenshot);

						}

						JSONArray wifiScreenShot = extras
								.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
						if (wifiScreenShot != null) {
							List<String> screenshot = new ArrayList<String>();
							int count = wifiScreenShot.length();
							for (int idx = 0; idx < count; ++idx) {
								screenshot.add(wifiScreenShot.optString(idx));
							}
							info.setScreenshots(screenshot);
						}

						JSONArray gprsScreenShot = extras
								.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
						if (gprsScreenShot != null) {
							List<String> gprsScreenSHots = new ArrayList<String>();
							int length = gprsScreenShot.length();
							for (int idx = 0; idx < length; ++idx) {
								gprsScreenSHots.add(gprsScreenShot
										.optString(idx));
							}
							info.setWifiScreenshots(gprsScreenSHots);
						}

						JSONArray videoData = extras.optJSONArray("VIDEO_URL");
						// Only the first video is kept, and only when its URL is non-empty; a
						// missing video type defaults to 1.
						if (videoData != null && videoData.length() > 0
								&& !StringUtils2.isEmpty((CharSequence) videoData.optString(0))) {
							VideoInfo videoInfo = new VideoInfo();
							videoInfo.setVideoUrl(videoData.optString(0));
							videoInfo.setCoverUrl(videoData.optString(1));
							videoInfo.setVideoType(videoData.optInt(2, 1));
							videoInfo.setVideoTitle(videoData.optString(3));
							List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
							videoInfos.add(videoInfo);
							info.setVideos(videoInfos);
						}

						// 游戏公告
						JSONArray jArrContent = extras
								.optJSONArray("NEWS_CONTENT");
						// Only one announcement is built, from the first five cells of
						// NEWS_CONTENT.
						if (jArrContent != null && jArrContent.length() > 0) {
							AreaItemInfo areaItem = new AreaItemInfo();
							areaItem.setId(jArrContent.optInt(0));
							areaItem.setTitle(jArrContent.optString(1));
							areaItem.setContent(jArrContent.optString(2));
							areaItem.setUrl(jArrContent.optString(3));
							areaItem.setAreaType(jArrContent.optInt(4));
							List<AreaItemInfo> areaItemList = new ArrayList<AreaItemInfo>();
							areaItemList.add(areaItem);
							info.setNewsContents(areaItemList);
						}
					}

					bs.addItem(info);
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}

			// remove all Item Empty List
			for (int i = 0; i < results.size(); i++) {
				if (results.get(i).getItems().size() == 0) {
					results.remove(i);
					// Stepping i back after a removal keeps the next group, which shifts into slot
					// i, from being skipped; with sizes [0, 0, 3], both empty groups are removed.
					i--;
				}
			}

			String banner;
			if (json.has("BANNER")) {
				banner = json.getString("BANNER");

				// banners is cleared only when a non-empty banner string arrives, so without one
				// it keeps its earlier contents.
				if (!StringUtils2.isEmpty((CharSequence) banner) && banners != null) {
					banners.clear();

					AppBannerParser.parseBannerData(this, banner, banners, null, false, null,
							context,
							json.optBoolean("CACHE_EXPIRED_RES"), 0);
					// After parsing, every banner position is lowered by one, so 1 becomes 0.
					for (LaunchItemInfo bannerItem : banners) {
						bannerItem.setPosition(bannerItem.getPosition() - 1);
					}
				}

			}
		}

		return statusCode;
	}
}
