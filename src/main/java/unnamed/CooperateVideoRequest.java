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
 * Groups videos into rows. A style 1 item fills a row alone; other items are packed three to a
 * row. A partly filled row stays in currentRow across pages so the next page keeps filling it.
 */
public class CooperateVideoRequest extends CooperateRequest {

	/**
	 * Carries an unfinished multi-item row between successive requests on the same instance.
	 */
	private CooperateVideoLineInfo currentRow = new CooperateVideoLineInfo();

	public CooperateVideoRequest(Context context, String cooperateId,
			int cooperateType) {
		super(context, cooperateId, cooperateType);
	}

	@Override
	public String getKey() {
		return "COOPERATE_CHANNEL_VIDEO";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		body = super.buildBody(body, parameters);
		// The start index is advanced by the items held in currentRow. For example, start 20 with
		// two pending items is sent as 22. parameters[3] must be an Integer for this cast.
		body.put("LIST_INDEX_START",
				(Integer) body.get("LIST_INDEX_START") + currentRow.getItems().size());
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		List<CooperateVideoLineInfo> cooperateVideos = (List<CooperateVideoLineInfo>) parameters[0];
		if (body != null && stateCode == HttpURLConnection.HTTP_OK) {
			String source = "";
			int index = 0;
			AppInfo appInfo = new AppInfo();
			JSONArray appInfoArr = body.optJSONArray("APP_INFO");
			if (appInfoArr != null && appInfoArr.length() > 0) {
				appInfoArr = appInfoArr.optJSONArray(0);
				appInfo = AppBannerParser.parseAppInfo(appInfoArr);
				source = appInfoArr.getString(appInfoArr.length() - 2);
				index = appInfoArr.optInt(appInfoArr.length() - 1);
				List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
				appInfos.add(appInfo);
				this.putListMeta(appInfos, "APP_INFO");
			}
			cooperateVideos.addAll(parseRows(body, appInfo, source, index));
		} else if (stateCode == HttpURLConnection.HTTP_NO_CONTENT) {
			if (currentRow.getItems().size() > 0) {
				List<CooperateVideoLineInfo> cooperateVideoLines = new ArrayList<CooperateVideoLineInfo>();
				currentRow
						.setSingleColumn(2);
				cooperateVideoLines.add(currentRow);
				cooperateVideos.addAll(cooperateVideoLines);
				currentRow = new CooperateVideoLineInfo();
			}
		}
		return super.handleBody(stateCode, body, parameters);
	}

	// Row type 1 holds a single item, row type 2 holds up to three items.
	public static CooperateVideoLineInfo mergeRow(CooperateVideoLineInfo currentRow, JSONArray videoItemArr,
			AppInfo appInfo, String source, int index, String cooperateId, int cooperateType) {
		CooperateVideoItemInfo videoItem = parseVideoItem(videoItemArr,
				appInfo, source, index, cooperateId, cooperateType);
		// Returns the row the item landed in, which may be a new row. Returns null for an
		// unparsable item or an unknown style, so callers cannot assume the passed row comes back.
		if (videoItem != null) {
			if (videoItem.getStyle() == 1) {
				currentRow = new CooperateVideoLineInfo();
				currentRow.setSingleColumn(1);
				currentRow.addItem(videoItem);
			} else if (videoItem.getStyle() == 2) {
				if (currentRow == null
						|| currentRow.getSingleColumn() == 1) {
					currentRow = new CooperateVideoLineInfo();
					currentRow.setSingleColumn(2);
				}
				// A fourth style 2 item opens a new row instead of overfilling this one.
				if (currentRow.getItems().size() < 3) {
					currentRow.addItem(videoItem);
				} else {
					currentRow = new CooperateVideoLineInfo();
					currentRow.setSingleColumn(2);
					currentRow.addItem(videoItem);
				}
			} else {
				currentRow = null;
			}
		} else {
			currentRow = null;
		}
		return currentRow;
	}

	public List<CooperateVideoLineInfo> parseRows(JSONObject json,
			AppInfo appInfo, String source, int index) {
		List<CooperateVideoLineInfo> videoLineInfos = new ArrayList<CooperateVideoLineInfo>();
		JSONArray dataArr = json.optJSONArray("DATA");
		if (dataArr != null && dataArr.length() > 0) {
			List<CooperateVideoItemInfo> itemInfos = new ArrayList<CooperateVideoItemInfo>(
					dataArr.length());
			for (int i = 0; i < dataArr.length(); i++) {
				CooperateVideoItemInfo videoItem = parseVideoItem(
						dataArr.optJSONArray(i), appInfo, source, index,
						cooperateId, cooperateType);
				// Nulls are kept too, so the DATA meta lines up with the raw array positions.
				itemInfos.add(videoItem);
				if (videoItem != null) {
					if (videoItem.getStyle() == 1) {
						// A style 1 item first closes any pending partial row, so row order
						// follows item order.
						if (currentRow.getItems().size() > 0) {
							currentRow.setSingleColumn(2);
							videoLineInfos.add(currentRow);
							currentRow = new CooperateVideoLineInfo();
						}
						currentRow.addItem(videoItem);
						currentRow.setSingleColumn(1);
						videoLineInfos.add(currentRow);
						currentRow = new CooperateVideoLineInfo();
					} else {
						currentRow.addItem(videoItem);
						// A row closes at three items, or at the last item of a page shorter than
						// listIndexSize, which marks the end of the list. On a full page the
						// partial row waits for the next page.
						if (currentRow.getItems().size() >= 3
								|| (dataArr.length() < listIndexSize && i == dataArr
										.length() - 1)) {
							currentRow
									.setSingleColumn(2);
							videoLineInfos.add(currentRow);
							currentRow = new CooperateVideoLineInfo();
						}
					}
				}
			}
			this.putListMeta(itemInfos, "DATA");
		} else if (currentRow.getItems().size() > 0) {
			currentRow.setSingleColumn(2);
			videoLineInfos.add(currentRow);
			currentRow = new CooperateVideoLineInfo();
		}
		return videoLineInfos;
	}

	/**
	 * Positional fields. Absent positions yield 0 or "". Returns null only when the entry is not
	 * an array.
	 */
	public static CooperateVideoItemInfo parseVideoItem(JSONArray videoItemArr,
			AppInfo appInfo, String source, int index, String cooperateId, int cooperateType) {
		CooperateVideoItemInfo item = null;
		if (videoItemArr != null) {
			item = new CooperateVideoItemInfo();
			item.setStyle(videoItemArr.optInt(0));
			item.setTitle(videoItemArr.optString(1));
			item.setImageUrl(videoItemArr.optString(2));
			item.setPlayCount(videoItemArr.optInt(3));
			item.setCategoryName(videoItemArr.optString(4));
			item.setDetailUrl(videoItemArr.optString(5));
			item.setVideoType(videoItemArr.optInt(6));
			item.setVideoTypeText(videoItemArr.optString(7));
			item.setVideoTypeUrl(videoItemArr.optString(8));
			item.setVideoState(videoItemArr.optInt(9));
			item.setVideoStateText(videoItemArr.optString(10));
			item.setVideoStateUrl(videoItemArr.optString(11));
			item.setVideoMark(videoItemArr.optString(12));
			item.setDurationSeconds(videoItemArr.optInt(13));
			item.setVideoUrl(videoItemArr.optString(14));
			item.setAppInfo(appInfo);
			item.setSource(source);
			item.setIndex(index);
			item.setSourceType(cooperateId);
			item.setCount(cooperateType);
			item.setDescription(videoItemArr.optString(15));
		}
		return item;
	}
}
