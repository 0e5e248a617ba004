/*
 * Loads a cooperating-channel page. The six inputs become request fields, and handleBody fills up
 * to six caller-supplied outputs by position: a tab list, a recommendation list, a banner list, a
 * list of ResultPage groups, an AtomicInteger for the new-data count and an AtomicLong for the
 * timestamp, skipping any that is null. App rows from "APP_INFO" are parsed first into maps keyed
 * by app id, because the later "ITEM_INFO" pass looks each item's app, id string and status up
 * there and places the resulting blocks into groups found by type. Groups left without items are
 * removed at the end.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperateChannelGroupListRequest extends BaseRequest {

	/**
	 * Kept for the launch-hidden check and the news parser, which both need a Context.
	 */
	private Context context;

	@Override
	public String getKey() {
		return "COOPERATE_CHANNEL_GROUP_LIST";
	}

	@Override
	protected int getVersion() {
		return 26;
	}

	public CooperateChannelGroupListRequest(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public CooperateChannelGroupListRequest setParams(Object... input) {
		super.setParams(input);
		return this;
	}

	/**
	 * Sends with the outputs tabs, recommends, banners, pages, new data count and timestamp, and
	 * returns this request, whose status code tells the result.
	 */
	public CooperateChannelGroupListRequest request(Object... output) {
		// Outputs must be set before send, since handleBody reads them from its third argument.
		setOutput(output);
		send();
		return this;
	}

	/**
	 * Same as {@link #request} with the outputs given (tabs, recommends, banners, pages); the
	 * counters are left out.
	 */
	public CooperateChannelGroupListRequest requestPage(Object tabs, Object recommends, Object banners, Object pages) {
		// Passing null for the two counters makes handleBody skip "NEW_DATA" and "TIMESTAMP".
		return request(tabs, recommends, banners, pages, null, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input)
			throws JSONException {
		// Inputs map by position to tab, id, source, list start, list size and last request time;
		// all six must be present.
		body.put("REQ_TAB", input[0]);
		body.put("ID", input[1]);
		body.put("FROM", input[2]);
		body.put("LIST_INDEX_START", input[3]);
		body.put("LIST_INDEX_SIZE", input[4]);
		body.put("LAST_REQ_TIME", input[5]);
		return body;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected int handleBody(int errorCode, JSONObject response, Object[] input)
			throws JSONException {
		// With fewer than six outputs nothing is parsed, which is why requestPage still passes six
		// values.
		if (response != null && input != null && input.length > 5) {
			// 解析动态TAB
			JSONArray arrTabs = response.optJSONArray("SUB_CHANNEL_INFO");
			if (arrTabs != null && input[0] != null) {
				List<DynamicTabInfo> tabs = (List<DynamicTabInfo>) input[0];
				int count = arrTabs.length();
				for (int i = 0; i < count; i++) {
					// Each tab row is [id, name, total count]; missing fields fall back to the
					// optInt and optString defaults.
					JSONArray one = arrTabs.optJSONArray(i);
					if (null != one) {
						DynamicTabInfo dti = new DynamicTabInfo();
						int tabId = one.optInt(0);
						dti.setTabId(tabId);
						String name = one.optString(1);
						dti.setName(name);
						int totalCount = one.optInt(2);
						dti.setTotalCount(totalCount);
						tabs.add(dti);
					}
				}
			}

			JSONArray arrRecommendData = response
					.optJSONArray("RECOMMEND_DATA");
			if (arrRecommendData != null && input[1] != null) {
				List<EntryInfo> recommends = (List<EntryInfo>) input[1];
				int count = arrRecommendData.length();
				// eis keeps every parsed entry, hidden ones included, so the list metadata lines
				// up with the raw "RECOMMEND_DATA" indices.
				List<EntryInfo> eis = new ArrayList<EntryInfo>();
				for (int i = 0; i < count; i++) {
					JSONArray arr_one = arrRecommendData.getJSONArray(i);
					EntryInfo ei = RecommendNewRequest
							.parseLaunchCommonBanner(arr_one);
					eis.add(ei);
					// An entry of type 10 carries launch info and is added only when LaunchManager
					// does not report it hidden; every other type is added directly.
					if (ei.getEntryType() == 10) {
						if (!LaunchManager.getInstance().isLaunchHidden(context,
								ei.getLaunchInfo())) {
							recommends.add(ei);
						}
					} else {
						recommends.add(ei);
					}
				}
				putListMeta(eis, new String[] { "RECOMMEND_DATA" });
			}

			if (response.has("BANNER") && input[2] != null) {
				// 解析BANNER信息
				List<LaunchItemInfo> banners = (List<LaunchItemInfo>) input[2];
				String bannerData = response.getString("BANNER");
				if (!StringUtils2.isEmpty((CharSequence) bannerData) && banners != null) {
					// The banner list is replaced only when "BANNER" is a non-empty string;
					// otherwise its previous contents remain.
					banners.clear();

					AppBannerParser.parseBannerData(this, bannerData, banners,
							null, false, null, context, response.optBoolean(
									"CACHE_EXPIRED_RES", false), 0);

					for (LaunchItemInfo bannerItem : banners) {
						// Each banner's count is one less than its size, e.g. a size of 4 gives a
						// count of 3.
						bannerItem.setCount((int) (bannerItem.getSize() - 1));
					}
				}
			}

			Map<Long, AppInfo> app_map = null;
			Map<Long, String> id_map = null;
			Map<Long, Integer> app_status_map = null;

			JSONArray app_info_data = response.optJSONArray("APP_INFO");
			// Without "APP_INFO" all three maps stay null, and then every "ITEM_INFO" entry is
			// skipped.
			if (app_info_data != null) {
				app_map = new HashMap<Long, AppInfo>();
				id_map = new HashMap<Long, String>();
				app_status_map = new HashMap<Long, Integer>();

				// 解析合作应用到临时表
				List<AppInfo> l = new ArrayList<AppInfo>();
				for (int i = 0; i < app_info_data.length(); i++) {
					JSONArray ele = app_info_data.optJSONArray(i);
					AppInfo app = AppBannerParser.parseAppInfo(ele);

					app_map.put(app.getId(), app);
					// The last two elements of an app row carry a string id and an int status,
					// e.g. a row of length 10 gives the id at index 8 and the status at index 9.
					id_map.put(app.getId(), ele.getString(ele.length() - 2));
					app_status_map.put(app.getId(), ele.optInt(ele.length() - 1));
					l.add(app);
				}
				putListMeta(l, new String[] { "APP_INFO" });
			}

			JSONObject app_data = response.optJSONObject("DATA");
			if (app_data != null && input[3] != null) {
				// 解析栏目及其内容
				List<ResultPage> list = (List<ResultPage>) input[3];
				SparseArray<ResultPage> defaultGroup = null;
				JSONArray app_group_data = app_data.optJSONArray("GROUP_INFO");
				if (app_group_data != null) {
					// Groups are keyed by their id so that an item's "TYPE" can find its group.
					defaultGroup = new SparseArray<ResultPage>();
					for (int i = 0; i < app_group_data.length(); i++) {
						JSONArray ele = app_group_data.optJSONArray(i);
						ResultPage g = new ResultPage();
						g.setId(ele.optInt(0));
						g.setCurrentPage(ele.optInt(1));
						g.setCount(ele.optInt(2));
						g.setTitle(ele.optString(3));
						g.setEnabled(ele.optInt(4) != 0);
						g.setWidth(ele.optInt(5));
						g.setHeight(ele.optInt(6));
						g.setIconUrl(ele.optString(7));
						g.setDetailUrl(ele.optString(8));
						g.setPageIndex(ele.optInt(9));
						g.setPageSize(ele.optInt(10));
						g.setKeyword(ele.optString(11));
						g.setTotalCount(ele.optInt(12));
						defaultGroup.put(g.getId(), g);
						list.add(g);
					}
					putListMeta(list, new String[] { "DATA", "GROUP_INFO" });
				}

				JSONArray app_item_data = app_data.optJSONArray("ITEM_INFO");
				if (app_item_data != null) {
					// newLineInfo holds a partly filled video row across loop iterations, so
					// consecutive video blocks merge into one line.
					CooperateVideoLineInfo newLineInfo = null;
					CooperateNewsRequest cn = null;
					for (int i = 0; i < app_item_data.length(); i++) {
						JSONObject ele = app_item_data.optJSONObject(i);
						if (ele == null) {
							continue;
						}
						int type = ele.optInt("TYPE");
						long app_id = ele.optLong("APP_ID");
						JSONObject block = ele.optJSONObject("INFO");
						// An item needs parsed groups, parsed apps and an "INFO" object; if any is
						// missing the item is skipped.
						if (defaultGroup == null || app_map == null
								|| block == null) {
							continue;
						}
						ResultPage g = defaultGroup.get(type);
						AppInfo app = app_map.get(app_id);
						CooperateVideoLineInfo oldLineInfo = null;
						if (g == null || app == null) {
							continue;
						}
						int index = block.optInt("INFO_TYPE");
						JSONArray block_info = block.optJSONArray("INFO_DATA");
						if (block_info == null) {
							continue;
						}

						CooperateBlockInfo bi = new CooperateBlockInfo();
						bi.setIndex(index);

						String id = id_map.get(app_id);
						// Any app found in app_map was put into the other two maps in the same
						// loop, so both lookups find a value.
						int app_status = app_status_map.get(app_id);

						// Other INFO_TYPE values add nothing. One CooperateNewsRequest is created
						// lazily and reused for every news block.
						if (index == 1) {
							// 新闻数据
							if (cn == null) {
								cn = new CooperateNewsRequest(context, "", 0);
							}
							bi.setInfo(cn.parseNewsItem(block_info, app, id,
									app_status, g.getKeyword(), g.getTotalCount()));
							putItemMeta(bi.getInfo(), new String[] { "DATA",
									"ITEM_INFO", String.valueOf(i), "INFO",
									"INFO_DATA" });
							g.addItem(bi);
						} else if (index == 2) {
							// 视频行数据
							oldLineInfo = newLineInfo;
							// mergeRow receives the row held over from earlier items and returns
							// the row to continue with; a null result drops any held row and skips
							// this item.
							newLineInfo = CooperateVideoRequest.mergeRow(
									oldLineInfo, block_info, app, id,
									app_status, g.getKeyword(), g.getTotalCount());
							if (newLineInfo == null) {
								continue;
							}
							List<CooperateVideoItemInfo> items = newLineInfo
									.getItems();
							int size = items.size();
							if (size > 0) {
								CooperateVideoItemInfo lastItemInfo = items
										.get(size - 1);
								// Metadata goes on the last item of the row, the one just merged
								// from this entry.
								putItemMeta(lastItemInfo, new String[] { "DATA",
										"ITEM_INFO", String.valueOf(i), "INFO",
										"INFO_DATA" });
							}
							// When getSingleColumn() is 2 and the row has fewer than three items,
							// the row stays open for the next video block; it is saved early only
							// when this is the last "ITEM_INFO" entry.
							if (newLineInfo.getSingleColumn() == 2
									&& newLineInfo.getItems().size() < 3) {
								if (i == app_item_data.length() - 1) {
									// 已经是最后一行，则直接保存
									bi.setLine(newLineInfo);
									g.addItem(bi);
								}
								continue;
							}
							bi.setLine(newLineInfo);
							// Clearing the held row makes the next video block start a new line.
							newLineInfo = null;
							g.addItem(bi);
						}

					}
				}

				// 剔除空栏目
				for (int i = 0; i < list.size(); i++) {
					ResultPage resultPage = list.get(i);
					if (resultPage.getItems() == null
							|| resultPage.getItems().size() == 0) {
						list.remove(i);
						i--;
					}
				}
			}

			// Each counter is set only when its key is present; otherwise it keeps its value.
			if (response.has("NEW_DATA") && input[4] != null) {
				AtomicInteger newData = (AtomicInteger) input[4];
				newData.set(response.optInt("NEW_DATA"));
			}

			if (response.has("TIMESTAMP") && input[5] != null) {
				AtomicLong time = (AtomicLong) input[5];
				time.set(response.optLong("TIMESTAMP"));
			}
		}
		return errorCode;
	}
}
