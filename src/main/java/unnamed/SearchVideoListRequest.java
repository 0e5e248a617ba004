/*
 * Runs a video search and fills two caller-owned outputs: a list of video groups and a map of
 * source apps keyed by package name. DATA is an array of groups, each an array of videos given as
 * positional arrays. SOURCE_LIST is an array of app arrays. Both parts are parsed only when output
 * has at least two non-null slots. Each part is recorded with putListMeta under its JSON path, so
 * list positions line up with the response.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 搜索视频列表
public class SearchVideoListRequest extends AppBannerParser {
    public SearchVideoListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SEARCH_VIDEO_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input[0] and input[1] are the paging start and size; input[2] must be a String query.
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        body.put("SEARCH_QUERY", (String)input[2]);
        return body;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    /**
     * [0] 搜索视频的集合 <br />
     * [1] 源列表 <br />
     */
    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (json == null || output == null || output.length < 0)
            return code;

        ////////////////////////////////////////////////////////////
        ////////////// 解析搜索到的视频的集合///////////////////////
        ////////////////////////////////////////////////////////////
        if (output.length >= 2 && output[0] != null && output[1] != null) {
            String dataStr = json.optString("DATA");
            // An empty or absent DATA skips group parsing; groups are appended to output[0]
            // without clearing it.
            if (!StringUtils2.isEmpty(dataStr)) {
                List<SearchVideoGroup> videoGroupList = (List<SearchVideoGroup>)output[0];
                JSONArray jsonArray = new JSONArray(dataStr);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.optJSONArray(i);
                    // Entries that are not arrays are skipped, so the group list can be shorter
                    // than DATA.
                    if (array != null) {
                        SearchVideoGroup videoGroup = new SearchVideoGroup();
                        List<SearchVideo> videos = new ArrayList<SearchVideo>();

                        for (int j = 0; j < array.length(); j++) {
                            // Video entries that are not arrays are skipped without notice.
                            JSONArray videoArray = array.optJSONArray(j);
                            if (videoArray != null) {
                                SearchVideo video = new SearchVideo();
                                video.setVideoId(videoArray.optString(0)); // 视频ID
                                video.setTitle(videoArray.optString(1)); // 视频标题
                                video.setCommentCount(videoArray.optInt(2)); // 评论数
                                video.setVideoBig(videoArray.optString(3)); // videoBig
                                video.setLikeCount(videoArray.optString(5)); // 点赞数
                                video.setAddTime(videoArray.optLong(6)); // 添加时间
                                video.setPlayCount(videoArray.optString(7)); // 播放量

                                // 解析分类
                                JSONArray tagArray = videoArray.optJSONArray(4);
                                List<String> tags = new ArrayList<String>();
                                if (tagArray != null) {
                                    for (int k = 0; k < tagArray.length(); k++) {
                                        tags.add(tagArray.optString(k));
                                    }
                                }
                                video.setTags(tags);

                                videos.add(video);
                            }
                        }

                        // 存储搜索到的视频
                        putListMeta(videos, new String[]{"DATA", String.valueOf(i)});

                        videoGroup.setVideos(videos);
                        // 保存视频组列表
                        videoGroupList.add(videoGroup);
                    }
                }

            }
        }

        ////////////////////////////////////////////////////////////
        /////////////////////// 解析源列表 ///////////////////////// 
        ////////////////////////////////////////////////////////////
        if (output.length >= 2 && output[0] != null && output[1] != null) {
            String sourceList = json.optString("SOURCE_LIST");
            if (!StringUtils2.isEmpty(sourceList)) {
                // The map in output[1] holds the apps the caller already knows and is updated in
                // place with newer ones.
                HashMap<String, AppInfo> sources = (HashMap<String, AppInfo>)output[1];
                JSONArray sourcesArray = new JSONArray(sourceList);
                List<AppInfo> temSources = new ArrayList<AppInfo>(); // 用于保存源列表信息

                for (int i = 0; i < sourcesArray.length(); i++) {
                    JSONArray sourceArray = sourcesArray.optJSONArray(i);
                    if(sourceArray != null) {
                        String pkgName = sourceArray.optString(0);
                        // Position 13 of a source array is its version code.
                        int versionCode = sourceArray.optInt(13);
                        AppInfo localInfo = sources.get(pkgName);
                        // A source is taken only if it is unknown or newer, e.g. local version 10
                        // against server 10 gives null, while server 11 replaces the map entry.
                        if (localInfo != null && versionCode <= localInfo.getVersionCode()) {
                            // The null keeps temSources aligned with SOURCE_LIST positions for
                            // putListMeta.
                            temSources.add(null); // 添加空数据
                        } else {
                            // 服务端解析到的源
                            AppInfo serverInfo = super.parseDefaultAppInfo(sourceArray);
                            temSources.add(serverInfo); // 添加服务端返回的数据
                            // A null parse result is still recorded in temSources but is not put
                            // into the map.
                            if(serverInfo != null) {
                                sources.put(pkgName, serverInfo);
                            }
                        }
                    }
                }

                // 存储源列表
                putListMeta(temSources, new String[]{"SOURCE_LIST"});
            }
        }

        return code;
    }
}
