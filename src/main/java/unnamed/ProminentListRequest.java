/*
 * Fetches grouped prominent app lists by start index and size, with prefetch turned on. handleBody
 * empties the caller's list in params[0], then builds one BaseItemList per DATA group, keyed by
 * PARENT_GROUP. Each CHILD_GROUP row becomes an AppInfo, and screenshot, video and news extras are
 * added from the row's last element. Groups with at least one app get list metadata and are added
 * in reply order.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProminentListRequest extends AppBannerParser {

    public ProminentListRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        // params[0] and params[1] are the start index and the page size, and both are required.
        body.put("LIST_INDEX_START", params[0]);
        body.put("LIST_INDEX_SIZE", params[1]);
        return body;
    }

    @Override
    public String getKey() {
        return "NEW_PROMINENT_LIST";
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        if (resBody != null) {
            // When the reply is handled, params[0] is the result list, and it is cleared even if
            // the reply turns out to hold no usable data.
            List<BaseItemList<AppInfo>> dataList = (List<BaseItemList<AppInfo>>) params[0];
            dataList.clear();
            // getString throws JSONException when DATA is absent, so a reply without it ends
            // handling with the list already cleared.
            String data = resBody.getString("DATA");
            if (!StringUtils2.isEmpty(data) && !StringUtils2.isEmpty(resBody.toString())) {
                JSONArray arr = new JSONArray(data);

                for (int i = 0; i < arr.length(); i++) {
                    // Each element must be a JSON object with PARENT_GROUP and CHILD_GROUP;
                    // otherwise the cast or the getString and getJSONArray calls throw.
                    JSONObject obj = (JSONObject) arr.opt(i);
                    String pgKey = obj.getString("PARENT_GROUP");
                    JSONArray appAry = obj.getJSONArray("CHILD_GROUP");

                    BaseItemList<AppInfo> itemResults = new BaseItemList<AppInfo>();
                    itemResults.setKey(pgKey);
                    for (int j = 0; j < appAry.length(); j++) {
                        JSONArray appInfo = appAry.getJSONArray(j);

                        // Extras are read from the row's last slot, so a 20-element row uses index
                        // 19; if that slot is not a JSON object, the app gets no extras.
                        int extraIdx = appInfo.length() - 1;
                        AppInfo appInfoObj = AppBannerParser.parseAppInfo(appInfo);
                        JSONObject extraInfo = appInfo.optJSONObject(extraIdx);
                        if (extraInfo != null) {
                            JSONArray jsonArray = null;
                            // Each of the four screenshot arrays is copied into a new list only
                            // when present, and optString turns every entry into text.
                            jsonArray = extraInfo.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
                            if (jsonArray != null) {
                                List<String> screenshotThumbs = new ArrayList<String>();
                                int length = jsonArray.length();
                                for (int k = 0; k < length; k++) {
                                    String screenshotThumb = jsonArray.optString(k);
                                    screenshotThumbs.add(screenshotThumb);
                                }
                                appInfoObj.setThumbUrls(screenshotThumbs);
                            }
                            jsonArray = extraInfo.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
                            if (jsonArray != null) {
                                List<String> screenshotThumbs = new ArrayList<String>();
                                int length = jsonArray.length();
                                for (int k = 0; k < length; k++) {
                                    String screenshotThumb = jsonArray.optString(k);
                                    screenshotThumbs.add(screenshotThumb);
                                }
                                appInfoObj.setWifiThumbUrls(screenshotThumbs);
                            }
                            jsonArray = extraInfo.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
                            if (jsonArray != null) {
                                List<String> screenshots = new ArrayList<String>();
                                int length = jsonArray.length();
                                for (int k = 0; k < length; k++) {
                                    String screenshot = jsonArray.optString(k);
                                    screenshots.add(screenshot);
                                }
                                appInfoObj.setScreenshotUrls(screenshots);
                            }
                            jsonArray = extraInfo.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
                            if (jsonArray != null) {
                                List<String> screenshots = new ArrayList<String>();
                                int length = jsonArray.length();
                                for (int k = 0; k < length; k++) {
                                    String screenshot = jsonArray.optString(k);
                                    screenshots.add(screenshot);
                                }
                                appInfoObj.setWifiScreenshotUrls(screenshots);
                            }
                            jsonArray = extraInfo.optJSONArray("VIDEO_URL");
                            // A video is added only when its first entry, the URL, is non-empty;
                            // the source defaults to 1 when index 2 is missing or not a number.
                            if (jsonArray != null && jsonArray.length() > 0 &&
                                    !StringUtils2.isEmpty(jsonArray.optString(0))) {
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.setUrl(jsonArray.optString(0));
                                videoInfo.setTitle(jsonArray.optString(1));
                                videoInfo.setSource(jsonArray.optInt(2, 1));
                                videoInfo.setCover(jsonArray.optString(3));
                                List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
                                videoInfos.add(videoInfo);
                                appInfoObj.setVideos(videoInfos);
                            }
                            jsonArray = extraInfo.optJSONArray("NEWS_CONTENT");
                            // News info is read from the first five slots of the array; missing
                            // slots give 0 or "".
                            if (jsonArray != null && jsonArray.length() > 0) {
                                AreaItemInfo newsInfo = new AreaItemInfo();
                                newsInfo.setType(jsonArray.optInt(0));
                                newsInfo.setTitle(jsonArray.optString(1));
                                newsInfo.setSubtitle(jsonArray.optString(2));
                                newsInfo.setSummary(jsonArray.optString(3));
                                newsInfo.setCount(jsonArray.optInt(4));
                                List<AreaItemInfo> newsInfos = new ArrayList<AreaItemInfo>();
                                newsInfos.add(newsInfo);
                                appInfoObj.setNewsItems(newsInfos);
                            }
                        }
                        itemResults.addItem(appInfoObj);
                    }
                    // Groups without apps are dropped, but the metadata keeps position i in DATA,
                    // so if group 1 is empty the third group is still tagged "2".
                    if (itemResults.getItemCount() > 0) {
                        // putListMeta receives DATA, the group index as text and CHILD_GROUP for
                        // the items of this group.
                        putListMeta(itemResults.getItems(), "DATA", String.valueOf(i), "CHILD_GROUP");
                        dataList.add(itemResults);
                    }
                }
            }
        }
        return resCode;
    }

    @Override
    protected boolean shouldPrefetch() {
        return true;
    }

}
