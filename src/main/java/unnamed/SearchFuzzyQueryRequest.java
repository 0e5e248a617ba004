/*
 * Builds the "SEARCH_FUZZY_QUERY" request and unpacks its response into the caller's positional
 * output array. Its slots are: 0 apps, 1 recommendations, 2 no-content tips, 3 text links, 4 a
 * position map of media items, 5 media sources, 6 related queries, 7 a post-number report target,
 * 8 banners, 9 the FILTER_INSTALLED flag and 10 filtered apps. A slot is filled only when the
 * array reaches it and the slot is non-null; slot 0 is read whenever HIT_ITEMS is present. The
 * query saved by buildBody is stamped onto parsed apps, videos and news, so buildBody must run
 * before parsing. Parsed lists are registered with putListMeta under their JSON path.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFuzzyQueryRequest extends AppBannerParser {
    /**
     * Set by buildBody from args[2]; a later buildBody on the same instance overwrites it.
     */
    private String searchQuery;

    public SearchFuzzyQueryRequest(Context ctx) {
        super(ctx);
    }

    @Override
    public String getKey() {
        return "SEARCH_FUZZY_QUERY";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    // Two media items may claim the same position; video items (type 0) keep it and news items (type 1) move one down.
    public void mergeMediaItem(HashMap<Integer, AppTypeItem> posFilterMap, AppTypeItem r) {
        // For example, with a video at position 2, a news item at 2 is moved to 3 and replaces
        // whatever was at 3. With news at 2, a video at 2 takes slot 2 and the news is stored at
        // 3, but that news item's own position field is left at 2. Two items of the same type keep
        // the first one in the map and leave the new one out.
        if (posFilterMap == null || r == null) {
            return;
        }
        int pos = r.getPosition();
        AppTypeItem old = posFilterMap.get(Integer.valueOf(pos));
        if (old != null) {
            int type = r.getType();
            int oldType = old.getType();
            if (oldType == 0 && type == 1) {
                r.setPosition(pos + 1);
                posFilterMap.put(Integer.valueOf(pos + 1), r);
            } else if (oldType == 1 && type == 0) {
                posFilterMap.put(Integer.valueOf(pos + 1), old);
                posFilterMap.put(Integer.valueOf(pos), r);
            }
        } else {
            posFilterMap.put(Integer.valueOf(pos), r);
        }
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object... args) throws JSONException {
        // args[2] is the query, args[3] the query condition, args[4] the origin and args[5] an
        // optional package name; fewer than five arguments throws ArrayIndexOutOfBoundsException.
        JSONObject obj = super.buildBody(body, args);
        this.searchQuery = (String) args[2];
        obj.put("SEARCH_QUERY", this.searchQuery);
        obj.put("QUERY_CONDITION", args[3]);
        obj.put("FROM", args[4]);
        // Putting null removes the key in org.json, so PACKAGE_NAME is left out when there is no
        // sixth argument.
        obj.put("PACKAGE_NAME", args.length > 5 ? args[5] : null);
        return obj;
    }

    @Override
    protected int handleBody(int ec, JSONObject bodyObj, Object... output) throws JSONException {
        // With no body or no output nothing is parsed and ec comes back unchanged.
        if (bodyObj != null && output != null && output.length > 0) {
            // parseItem reads slots 9 and 10, so the flag is stored and the list emptied before
            // the inherited parsing. Emptying it also means slot 10 holds only this response's
            // apps.
            if (output.length >= 10 && output[9] != null) {
                ((AtomicInteger) output[9]).set(bodyObj.optInt("FILTER_INSTALLED"));
                Logger.e("searchResult filterInstalled=" + bodyObj.optInt("FILTER_INSTALLED"));
            }
            if (output.length >= 11 && output[10] != null) {
                ((List) output[10]).clear();
            }
            ec = super.handleBody(ec, bodyObj, output);
            if (output.length > 1 && output[1] != null) {
                List recommends = (List) output[1];
                String recommendData = bodyObj.optString("RECOMMEND");
                if (!StringUtils2.isEmpty((CharSequence) recommendData)) {
                    JSONArray array = new JSONArray(recommendData);
                    for (int j = 0; j < array.length(); j++) {
                        // Rows go through this class's parseDefaultAppInfo, so recommended apps
                        // also get the hit flag, source and query.
                        recommends.add(parseDefaultAppInfo(array.getJSONArray(j)));
                    }
                    putListMeta(recommends, "RECOMMEND");
                }
            }
            if (output.length >= 3 && output[2] != null) {
                SearchNoContentInfo tips = (SearchNoContentInfo) output[2];
                // RESULT_FOR_TYPE is 0 and TIPS is empty when they are absent.
                tips.setState(bodyObj.optInt("RESULT_FOR_TYPE"));
                tips.setMessage(bodyObj.optString("TIPS"));
            }
            if (output.length >= 4 && output[3] != null) {
                String textLinkData = bodyObj.optString("TEXT_LINK_DATA");
                if (!StringUtils2.isEmpty((CharSequence) textLinkData)) {
                    JSONArray array = new JSONArray(textLinkData);
                    List textLinks = (List) output[3];
                    // metaList gets one entry per JSON object, with null in place of hidden links,
                    // so its indices follow the JSON array while textLinks holds only the visible
                    // links.
                    List metaList = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject item = array.optJSONObject(j);
                        if (item != null) {
                            LaunchBaseInfo launchInfo = LaunchManager.getInstance().parse(item);
                            if (!LaunchManager.getInstance().isLaunchHidden(this.context, launchInfo)) {
                                // DATA is a JSON string holding [id, text, content, flags,
                                // timestamp, tags]. A missing DATA throws JSONException and ends
                                // the whole handleBody.
                                String data = item.getString("DATA");
                                JSONArray fields = new JSONArray(data);
                                TextLinkInfo textLink = new TextLinkInfo();
                                textLink.setId(fields.optLong(0));
                                textLink.setText(fields.optString(1));
                                textLink.setContent(fields.optString(2));
                                textLink.setFlags(fields.optInt(3));
                                textLink.setTimestamp(fields.optLong(4));
                                JSONArray tagArray = fields.optJSONArray(5);
                                // Tags are set only when index 5 is a non-empty array.
                                if ((tagArray == null ? 0 : tagArray.length()) > 0) {
                                    String[] tags = new String[tagArray.length()];
                                    for (int k = 0; k < tagArray.length(); k++) {
                                        tags[k] = tagArray.optString(k);
                                    }
                                    textLink.setTags(tags);
                                }
                                textLink.setLaunchInfo(launchInfo);
                                textLinks.add(textLink);
                                metaList.add(textLink);
                            } else {
                                metaList.add(null);
                            }
                        }
                    }
                    putListMeta(metaList, "TEXT_LINK_DATA");
                }
            }
            // Media parsing needs both slot 4 (position map) and slot 5 (sources), and both
            // SOURCE_LIST and DATA non-empty.
            if (output.length >= 6 && output[4] != null && output[5] != null) {
                String mediaData = bodyObj.optString("MEDIA_DATA");
                if (!StringUtils2.isEmpty((CharSequence) mediaData)) {
                    JSONObject media = new JSONObject(mediaData);
                    String sourceList = media.optString("SOURCE_LIST");
                    String data = media.optString("DATA");
                    if (!StringUtils2.isEmpty((CharSequence) sourceList) && !StringUtils2.isEmpty((CharSequence) data)) {
                        HashMap posFilterMap = (HashMap) output[4];
                        JSONArray array = new JSONArray(data);
                        List mediaItems = new ArrayList<>();
                        AppTypeItem item = null;
                        for (int j = 0; j < array.length(); j++) {
                            JSONArray itemData = array.optJSONArray(j);
                            if (itemData != null) {
                                // Type 0 is parsed as video and type 1 as news; any other type
                                // leaves item null.
                                int type = itemData.optInt(0);
                                item = null;
                                if (type == 0) {
                                    item = parseVideoItem(itemData, j);
                                } else if (type == 1) {
                                    item = parseNewsItem(itemData, j);
                                }
                                // Parsers subtract 1 from the server position, so a server
                                // position of 2 becomes 1 and enters the map, while 1 or less
                                // becomes 0 or below and is kept out.
                                if (item != null && item.getPosition() >= 1) {
                                    mergeMediaItem(posFilterMap, item);
                                }
                                // A null item is still added, so mediaItems stays index-aligned
                                // with the DATA array for putListMeta.
                                mediaItems.add(item);
                            }
                        }
                        putListMeta(mediaItems, "MEDIA_DATA", "DATA");
                        List sources = (List) output[5];
                        JSONArray sourceArray = new JSONArray(sourceList);
                        for (int j = 0; j < sourceArray.length(); j++) {
                            JSONArray source = sourceArray.optJSONArray(j);
                            if (source != null) {
                                // The parent's parseDefaultAppInfo is called, so sources do not
                                // get the hit flag, source or query set by this class's override.
                                AppInfo info = super.parseDefaultAppInfo(source);
                                if (info != null) {
                                    sources.add(info);
                                }
                            }
                        }
                        putListMeta(sources, "MEDIA_DATA", "SOURCE_LIST");
                    }
                }
            }
            if (output.length >= 7 && output[6] != null) {
                String relatedData = bodyObj.optString("RELATED_QUERY");
                if (!StringUtils2.isEmpty((CharSequence) relatedData)) {
                    JSONArray array = new JSONArray(relatedData);
                    List relatedQueries = (List) output[6];
                    for (int j = 0; j < array.length(); j++) {
                        JSONArray queryData = array.optJSONArray(j);
                        if (queryData != null) {
                            String query = queryData.optString(0);
                            // Entries whose first field is empty are skipped; the fields are
                            // query, type, label and link URL.
                            if (!StringUtils2.isEmpty((CharSequence) query)) {
                                RelatedQuery relatedQuery = new RelatedQuery();
                                relatedQuery.setQuery(query);
                                relatedQuery.setType(queryData.optInt(1));
                                relatedQuery.setLabel(queryData.optString(2));
                                relatedQuery.setLinkUrl(queryData.optString(3));
                                relatedQueries.add(relatedQuery);
                            }
                        }
                    }
                    putListMeta(relatedQueries, "RELATED_QUERY");
                }
            }
            if (output.length >= 8 && output[7] != null) {
                reportPostNum(bodyObj, (Object[]) output[7]);
            }
            List banners = null;
            // Stays at Integer.MAX_VALUE unless banners were parsed and the position map was
            // non-empty.
            int minBannerPos = Integer.MAX_VALUE;
            if (output.length >= 9 && output[8] != null) {
                String bannerData = bodyObj.optString("BANNER");
                if (!StringUtils2.isEmpty((CharSequence) bannerData)) {
                    banners = (List) output[8];
                    AppBannerParser.parseBannerData(this, bannerData, banners, null, true, null, this.context, true, 0);
                    if (banners.size() > 0 && output[4] != null) {
                        HashMap posFilterMap = (HashMap) output[4];
                        if (posFilterMap.size() > 0) {
                            minBannerPos = Integer.MAX_VALUE;
                            // Each banner removes any media item at its position, so the banner
                            // keeps that slot, and the lowest banner position is tracked. Banners
                            // at 4 and 2 clear map keys 4 and 2 and leave minBannerPos at 2.
                            for (BannerInfo banner : (List<BannerInfo>) banners) {
                                posFilterMap.remove(Integer.valueOf(banner.getPosition()));
                                minBannerPos = Math.min(minBannerPos, banner.getPosition());
                            }
                        }
                    }
                }
            }
            String hitItems = bodyObj.optString("HIT_ITEMS");
            if (!StringUtils2.isEmpty((CharSequence) hitItems)) {
                List apps = (List) output[0];
                List hitApps = new ArrayList<>();
                boolean hasBanner = banners != null && banners.size() > 0;
                // Hit apps are gathered in list order. Once a banner exists, hit apps past the
                // first minBannerPos lose the flag: with minBannerPos 2 and three hit apps, the
                // third is set to not-hit.
                for (int j = 0; j < apps.size(); j++) {
                    AppInfo info = (AppInfo) apps.get(j);
                    if (info.isHitItem()) {
                        if (hasBanner && hitApps.size() >= minBannerPos) {
                            info.setHitItem(false);
                        } else {
                            hitApps.add(info);
                        }
                    }
                }
                if (hitApps.size() > 0) {
                    JSONArray array = new JSONArray(hitItems);
                    // The j-th HIT_ITEMS entry goes to the j-th kept hit app, and surplus entries
                    // on either side are ignored. Each entry is [title, description, texts, extra
                    // object].
                    for (int j = 0; j < array.length() && j < hitApps.size(); j++) {
                        JSONArray hit = array.getJSONArray(j);
                        String title = hit.optString(0);
                        String description = hit.optString(1);
                        JSONArray osaeArray = hit.optJSONArray(2);
                        AppInfo info = (AppInfo) hitApps.get(j);
                        info.setHitTitle(title);
                        info.setHitDescription(description);
                        if (osaeArray != null) {
                            List<AppOsaeInfo> osaeInfos = new ArrayList<>();
                            for (int k = 0; k < osaeArray.length(); k++) {
                                String text = osaeArray.optString(k);
                                AppOsaeInfo osaeInfo = new AppOsaeInfo();
                                osaeInfo.setContent(text);
                                osaeInfos.add(osaeInfo);
                            }
                            info.setOsaeInfos(osaeInfos);
                        }
                        JSONObject extra = hit.optJSONObject(3);
                        if (extra != null) {
                            // Each of the four screenshot lists is replaced only when its key
                            // holds an array.
                            JSONArray thumbUrls = extra.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
                            if (thumbUrls != null) {
                                List<String> urls = new ArrayList<>();
                                int length = thumbUrls.length();
                                for (int k = 0; k < length; k++) {
                                    urls.add(thumbUrls.optString(k));
                                }
                                info.setScreenshotThumbUrls(urls);
                            }
                            JSONArray thumbWifiUrls = extra.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
                            if (thumbWifiUrls != null) {
                                List<String> urls = new ArrayList<>();
                                int length = thumbWifiUrls.length();
                                for (int k = 0; k < length; k++) {
                                    urls.add(thumbWifiUrls.optString(k));
                                }
                                info.setScreenshotThumbWifiUrls(urls);
                            }
                            JSONArray picUrls = extra.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
                            if (picUrls != null) {
                                List<String> urls = new ArrayList<>();
                                int length = picUrls.length();
                                for (int k = 0; k < length; k++) {
                                    urls.add(picUrls.optString(k));
                                }
                                info.setScreenshotUrls(urls);
                            }
                            JSONArray picWifiUrls = extra.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
                            if (picWifiUrls != null) {
                                List<String> urls = new ArrayList<>();
                                int length = picWifiUrls.length();
                                for (int k = 0; k < length; k++) {
                                    urls.add(picWifiUrls.optString(k));
                                }
                                info.setScreenshotWifiUrls(urls);
                            }
                            JSONArray videoData = extra.optJSONArray("VIDEO_URL");
                            // A video is set only when its URL at index 0 is non-empty; the fields
                            // are [url, title, duration, cover]. Its meta is registered under
                            // HIT_ITEMS/j/3/VIDEO_URL.
                            if (videoData != null && videoData.length() > 0 && !StringUtils2.isEmpty((CharSequence) videoData.optString(0))) {
                                VideoUrlInfo video = new VideoUrlInfo();
                                video.setUrl(videoData.optString(0));
                                video.setTitle(videoData.optString(1));
                                video.setDuration(videoData.optInt(2));
                                video.setCoverUrl(videoData.optString(3));
                                List<VideoUrlInfo> videos = new ArrayList<>();
                                videos.add(video);
                                info.setVideoUrls(videos);
                                putItemMeta(video, "HIT_ITEMS", String.valueOf(j), "3", "VIDEO_URL");
                            }
                        }
                    }
                }
            }
        }
        return ec;
    }

    /**
     * Layout: [type, position, hasMore, videos], with the position made zero-based by subtracting
     * 1. Returns null when index 3 is not an array. Each video is [url, title, duration, cover,
     * keywords, source, publishTime, description].
     */
    private AppTypeItem parseVideoItem(JSONArray jdata, int objIndex) {
        VideoItem videoItem = new VideoItem();
        videoItem.setQuery(this.searchQuery);
        videoItem.setType(jdata.optInt(0));
        videoItem.setPosition(jdata.optInt(1) - 1);
        videoItem.setHasMore(jdata.optInt(2) == 1);
        SearchVideoGroup result = new SearchVideoGroup();
        List<SearchVideo> videos = new ArrayList<>();
        result.setVideos(videos);
        JSONArray videoArray = jdata.optJSONArray(3);
        if (videoArray == null) {
            videoItem = null;
        } else {
            for (int j = 0; j < videoArray.length(); j++) {
                JSONArray jd = videoArray.optJSONArray(j);
                if (jd != null) {
                    SearchVideo v = new SearchVideo();
                    v.setUrl(jd.optString(0));
                    v.setTitle(jd.optString(1));
                    v.setDuration(jd.optInt(2));
                    v.setCoverUrl(jd.optString(3));
                    v.setSource(jd.optString(5));
                    v.setPublishTime(jd.optLong(6));
                    v.setDescription(jd.optString(7));
                    JSONArray k = jd.optJSONArray(4);
                    List<String> keywords = new ArrayList<>();
                    // A missing keyword array gives an empty list rather than null.
                    for (int l = 0; k != null && l < k.length(); l++) {
                        keywords.add(k.optString(l));
                    }
                    v.setKeywords(keywords);
                    videos.add(v);
                }
            }
            // objIndex is this item's index in MEDIA_DATA.DATA, so the meta path points at its own
            // video list.
            putListMeta(videos, "MEDIA_DATA", "DATA", String.valueOf(objIndex), "3");
            videoItem.setVideoGroup(result);
        }
        return videoItem;
    }

    /**
     * Layout: [type, position, hasMore, news]. Each news entry is [title, url, icon, source,
     * publishTime, summary, tag, app id]. Returns null when index 3 is not an array.
     */
    private AppTypeItem parseNewsItem(JSONArray jdata, int objIndex) {
        NewsInfo newsInfo = new NewsInfo();
        newsInfo.setKeyword(this.searchQuery);
        newsInfo.setType(jdata.optInt(0));
        newsInfo.setPosition(jdata.optInt(1) - 1);
        newsInfo.setHasMore(jdata.optInt(2) == 1);
        List<ItemData> newsList = new ArrayList<>();
        JSONArray newsArray = jdata.optJSONArray(3);
        if (newsArray == null) {
            newsInfo = null;
        } else {
            for (int j = 0; j < newsArray.length(); j++) {
                JSONArray jsonArray = newsArray.optJSONArray(j);
                if (jsonArray != null) {
                    ItemData itemData = new ItemData();
                    itemData.setTitle(jsonArray.optString(0));
                    itemData.setUrl(jsonArray.optString(1));
                    itemData.setIconUrl(jsonArray.optString(2));
                    itemData.setSource(jsonArray.optString(3));
                    itemData.setPublishTime(jsonArray.optLong(4));
                    itemData.setSummary(jsonArray.optString(5));
                    itemData.setTag(jsonArray.optString(6));
                    itemData.setAppId(jsonArray.optLong(7));
                    newsList.add(itemData);
                }
            }
            putListMeta(newsList, "MEDIA_DATA", "DATA", String.valueOf(objIndex), "3");
            newsInfo.setItems(newsList);
        }
        return newsInfo;
    }

    @Override
    protected BaseModel parseItem(JSONArray m) throws JSONException {
        AppInfo info = (AppInfo) super.parseItem(m);
        // The app goes to slot 10 only when slot 9 holds 1, bit value 2 is set in its flags, and
        // AppManager.isVersionMatchOrNewer(package, 0, true) holds. The && chain checks length and
        // nulls before any cast.
        if (this.output != null && this.output.length >= 11 && this.output[9] != null && ((AtomicInteger) this.output[9]).get() == 1 && (this.output[10] instanceof List) && info != null && (info.getFlags() & 2) > 0 && AppManager.getInstance(this.context).isVersionMatchOrNewer(info.getPackageName(), 0, true)) {
            ((ArrayList) this.output[10]).add(info);
        }
        return info;
    }

    @Override
    protected AppInfo parseDefaultAppInfo(JSONArray m) throws JSONException {
        AppInfo info = super.parseDefaultAppInfo(m);
        // The row ends with [..., hit flag, source]: in a 10-element row, index 8 is 1 for a hit
        // item and index 9 is the source.
        info.setHitItem(m.optInt(m.length() + (-2)) == 1);
        String source = m.optString(m.length() + (-1));
        info.setSource(source);
        info.setSearchQuery(this.searchQuery);
        return info;
    }
}
