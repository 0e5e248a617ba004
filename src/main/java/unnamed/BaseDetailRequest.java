package unnamed;

import android.content.Context;

import com.priravan.market.model.ActivitesInfo;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppPermissionInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app detail requests. Subclasses send the app's id or package and read the fields
 * they differ in; this base reads the rest of the details into the AppInfo in output[0] and the
 * detail extras into the AppDetailExtraInfo in output[1]. Details are cached.
 */
public abstract class BaseDetailRequest extends BaseRequest {

    public BaseDetailRequest(Context context) {
        super(context);
    }

    /**
     * @param pushInfo the push or referrer information sent with the request
     */
    public BaseDetailRequest(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    public Object[] getOutputParams() {
        return getOutput();
    }

    /**
     * Sent as EXTRA_INFO.
     */
    public void setExtraData(Object extraData) {
        setExtraInfo(extraData);
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (json == null || output == null || output.length == 0) {
            return code;
        }
        AppInfo appInfo = (AppInfo) output[0];
        if (json.has("ID")) {
            appInfo.setId(json.optLong("ID"));
            appInfo.setAppId(json.optLong("ID"));
        }
        appInfo.setVersionName(json.optString("VERSION_NAME"));
        appInfo.setVersionCode(json.optInt("VERSION_CODE"));
        appInfo.setSize(json.optLong("SIZE"));
        appInfo.setDescription(json.optString("DESCRIPTION"));
        appInfo.setUpdateTime(json.optString("UPDATE_TIME"));
        appInfo.setChangeLog(json.optString("CHANGE_LOG"));
        appInfo.setDownloadCount(json.optLong("DOWNLOAD_COUNT"));
        appInfo.setCategoryName(json.optString("CATEGORY_NAME"));
        appInfo.setLanguage(json.optString("LANGUAGE"));
        appInfo.setOpenTestText(json.optString("OPEN_TEST_INFO"));
        if (!StringUtils2.isEmpty(json.optString("BIG_ICON"))) {
            appInfo.setBigIconUrl(json.optString("BIG_ICON"));
        }
        // The details screen clears the app's tags before the request and lists those it gets.
        AppBannerParser.parseTagInfos(json.has("TAGS") ? json.getJSONArray("TAGS") : new JSONArray(), appInfo);
        // The main tag, a row like those of TAGS, which the recommend tab sends; the tag ids open
        // the apps of these tags.
        List<String> tagIds = new ArrayList<String>();
        for (TagInfo tag : appInfo.getTags()) {
            tagIds.add(tag.getTagId());
        }
        appInfo.setTagIds(tagIds);
        JSONArray mainTag = json.optJSONArray("MAIN_TAG");
        if (mainTag != null) {
            TagInfo tag = new TagInfo();
            tag.setName(mainTag.optString(0));
            tag.setTagId(mainTag.optString(1));
            tag.setType(mainTag.optInt(2));
            appInfo.setTagInfo(tag);
        }
        appInfo.setAuthorAppCount(json.optInt("AUTHOR_APP_COUNT"));
        appInfo.setFollowFlag(json.optInt("FOLLOW_FLAG"));
        // The app's forum, when it has one: its id, title and latest posts as rows [post id,
        // title, summary, author, views, replies, the thread's page].
        JSONArray forumRows = json.optJSONArray("FORUMS");
        if (forumRows != null) {
            List<AreaItemInfo> forums = new ArrayList<AreaItemInfo>();
            for (int i = 0; i < forumRows.length(); i++) {
                AreaItemInfo post = new AreaItemInfo();
                post.setPostId(forumRows.getJSONArray(i).optString(0));
                post.setTitle(forumRows.getJSONArray(i).optString(1));
                post.setSummary(forumRows.getJSONArray(i).optString(2));
                post.setNickname(forumRows.getJSONArray(i).optString(3));
                post.setCountText(forumRows.getJSONArray(i).optString(4));
                post.setReplies(forumRows.getJSONArray(i).optInt(5));
                post.setUrl(forumRows.getJSONArray(i).optString(6));
                forums.add(post);
            }
            appInfo.setForums(forums);
            appInfo.setForumId(json.optLong("FORUM_ID"));
            appInfo.setForumTitle(json.optString("FORUM_TITLE"));
        }
        // The app's actions, rows [id, title, page], which the action section opens.
        JSONArray actionRows = json.optJSONArray("ACTIVITIES");
        if (actionRows != null) {
            List<ActivitesInfo> activities = new ArrayList<ActivitesInfo>();
            for (int i = 0; i < actionRows.length(); i++) {
                ActivitesInfo activity = new ActivitesInfo();
                activity.setId(actionRows.getJSONArray(i).optLong(0));
                activity.setTitle(actionRows.getJSONArray(i).optString(1));
                activity.setUrl(actionRows.getJSONArray(i).optString(2));
                activities.add(activity);
            }
            appInfo.setActivities(activities);
        }
        // Sent for REQUIRE_PERMISSION: rows of [type, title, summary], a type above 0 dangerous.
        JSONArray permissionRows = json.optJSONArray("PERMISSIONS");
        List<AppPermissionInfo> permissions = new ArrayList<AppPermissionInfo>();
        for (int i = 0; permissionRows != null && i < permissionRows.length(); i++) {
            AppPermissionInfo permission = new AppPermissionInfo();
            permission.setType(permissionRows.getJSONArray(i).optInt(0));
            permission.setTitle(permissionRows.getJSONArray(i).optString(1));
            permission.setSummary(permissionRows.getJSONArray(i).optString(2));
            permissions.add(permission);
        }
        appInfo.setPermissions(permissions);
        // The game's gifts, rows as GIFT_LIST sends them.
        JSONArray giftRows = json.optJSONArray("GIFTS");
        List<GiftInfo> gifts = new ArrayList<GiftInfo>();
        for (int i = 0; giftRows != null && i < giftRows.length(); i++) {
            gifts.add(GiftListRequest.parseItem(giftRows.getJSONArray(i), null, 0));
        }
        appInfo.setGifts(gifts);
        JSONArray screenshots = json.optJSONArray("SCREENSHOTS");
        if (screenshots != null) {
            appInfo.setScreenshotUrls(toStrings(screenshots));
            appInfo.setThumbUrls(toStrings(screenshots));
        }
        if (output.length > 1 && output[1] instanceof AppDetailExtraInfo) {
            AppDetailExtraInfo extraInfo = (AppDetailExtraInfo) output[1];
            extraInfo.setAdFlags(json.optInt("AD_FLAGS"));
            extraInfo.setAd(json.optInt("AD") == 1);
        }
        return code;
    }

    private static List<String> toStrings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
