/*
 * Loads the recommended thread list for the forum id in input[2], with paging from input[0] and
 * input[1] and a forced-reload flag at input[3]. The body adds the forum id as CID and, when one
 * is stored, the saved UPDATE_MD5. The response's new MD5 is saved per forum and its IS_UPDATE
 * flag is reported per forum. Rows are parsed by a leading type code: non-negative codes are
 * threads, while negative codes build daily recommendations, titled sections, headers and
 * recommended forums. In forum 1, consecutive view-type-4 items with a package name are restyled
 * in groups of up to three.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.model.zhiyoo.TitleInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安卓推荐话题列表
 * 
 */
public class RecommendThreadListRequest extends PagedListRequest {

    public RecommendThreadListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "RECOMMEND_THREAD_LIST";
    }

    @Override
    public BaseRequest setInput(Object... input) {
        return super.setInput(input);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        super.buildBody(body, input);
        int fid = getForumId();
        body.put("CID", fid);

        // An empty or missing stored MD5 leaves UPDATE_MD5 out of the body.
        String md5 = PrefsCache.getInstance(context).getRecommendMd5(fid);
        if (!StringUtils2.isEmpty(md5)) {
            body.put("UPDATE_MD5", md5);
        }

        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        // The parent first clears and fills output[0]; the loop below then rewrites view types in
        // place.
        responseCode = super.handleBody(responseCode, body, output);
        if (responseCode == 200) {
            @SuppressWarnings("unchecked")
            List<ViewTypeInfo> list = (List<ViewTypeInfo>) output[0];
            int normalItemCount = 0;
            ViewTypeInfo item;
            // Example for forum 1, with items A B C D E followed by a title: A, B and C count 1 to
            // 3. At D the count reaches 4, so A, B and C get 14, 15 and 15, and counting restarts
            // at 1 with D. E makes 2, and the title then gives D and E type 13.
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (item.getViewType() == 4
                        && !StringUtils2.isEmpty(((CommonInfo) item).getPackageName())) {
                    if (isUpdateMode()) {
                        normalItemCount++;
                        if (normalItemCount > 3) { // 每三个为一组
                            applyGroupStyle(list, i, 3);
                            normalItemCount = 1; // 第四个是新的分组的开始
                        }
                    } else {
                        // Outside forum 1 such an item is switched to view type 11 instead.
                        item.setViewType(11);
                    }
                } else if (normalItemCount > 0 && isUpdateMode()) {
                    applyGroupStyle(list, i, normalItemCount);
                    normalItemCount = 0;
                }
            }
            // A run that reaches the end of the list is styled with index list.size(), so its last
            // item is the final element.
            if (normalItemCount > 0 && isUpdateMode()) {
                applyGroupStyle(list, list.size(), normalItemCount);
            }
            // The operation strings replace the contents of output[1] only when the response has a
            // non-empty OPERATION array.
            if (output.length > 1 && output[1] instanceof List) {
                @SuppressWarnings("unchecked")
                List<String> extraInfo = (List<String>) output[1];
                JSONArray operation = body.optJSONArray("OPERATION");
                if (operation != null && operation.length() > 0) {
                    extraInfo.clear();
                    for (int i = 0; i < operation.length(); i++) {
                        extraInfo.add(operation.optString(i));
                    }
                }
            }
            // With a third output slot, the new MD5 is saved for this forum (an empty string when
            // absent), and output[2] records whether IS_UPDATE was 1.
            if (output.length > 2) {
                PrefsCache.getInstance(context).setRecommendMd5(getForumId(),
                        body.optString("UPDATE_MD5"));
                @SuppressWarnings("unchecked")
                SparseArray<Boolean> updateInfo = (SparseArray<Boolean>) output[2];
                updateInfo.put(getForumId(), body.optInt("IS_UPDATE", 0) == 1);
            }
        }
        return responseCode;
    }

    @Override
    protected String getCacheKey(Object... input) {
        // The key combines the forum id from input[2] with the value of getLandToken, so entries
        // differ by forum and by that token.
        return getKey() + "_" + input[2] + "_"
                + AppPreferenceStore.getInstance(context).getLandToken();
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    protected int getCacheFilePrefix() {
        // Index 3 of input holds the forced-reload flag that the parent's isForceFlagSet reads.
        return 3;
    }

    @Override
    public void cacheResponse(int responseCode, String responseString) {
        // 不缓存 UPDATE_MD5 和 IS_UPDATE
        try {
            // The cached text then carries an empty MD5 and an IS_UPDATE that optInt reads as its
            // default 0. If the text is null or not a JSON object, the error is logged and the
            // original text is cached unchanged.
            JSONObject json = new JSONObject(responseString);
            json.put("UPDATE_MD5", "");
            json.put("IS_UPDATE", "");
            responseString = json.toString();
        } catch (JSONException e) {
            Logger.logError(e);
        } catch (NullPointerException e) {
            Logger.logError(e);
        }
        super.cacheResponse(responseCode, responseString);
    }

    private int getForumId() {
        return (Integer) input[2];
    }

    protected boolean isUpdateMode() {
        // Forum id 1 is the only forum that gets grouped styling; other forums use view type 11.
        return getForumId() == 1;
    }

    private void applyGroupStyle(List<ViewTypeInfo> list, int index,
            int groupItemCount) {
        // The group is the items just before index. A size of 1 gives 12; 2 gives 13 to both; 3
        // gives 14 to the first and 15 to the other two. Other counts change nothing.
        switch (groupItemCount) {
            case 1:
                list.get(index - 1).setViewType(12);
                break;
            case 2:
                list.get(index - 1).setViewType(13);
                list.get(index - 2).setViewType(13);
                break;
            case 3:
                list.get(index - 1).setViewType(15);
                list.get(index - 2).setViewType(15);
                list.get(index - 3).setViewType(14);
                break;
        }
    }

    @Override
    protected ViewTypeInfo parseViewItem(JSONArray inner, List<ViewTypeInfo> list) {
        ViewTypeInfo result = null;
        // The first element is a type code; a negative code not handled below yields null, and the
        // row is dropped.
        int type = inner.optInt(0);
        if (type >= 0) {
            result = super.parseViewItem(inner, list);
        } else if (type == -101) {
            JSONArray content = inner.optJSONArray(2);
            // A daily recommendation needs at least two entries; with fewer, the row is dropped.
            if (content != null && content.length() >= 2) {
                DailyRecommendInfo notify = new DailyRecommendInfo();
                notify.setTitle(inner.optString(1));
                List<CommonInfo> items = new ArrayList<CommonInfo>(
                        content.length());
                for (int i = 0; i < content.length(); i++) {
                    items.add(parseItem(content.optJSONArray(i)));
                }
                notify.setItems(items);
                notify.setViewType(6);
                result = notify;
            }
        } else if (type == -102) {
            // A titled section adds its title and entries straight to the list and returns null,
            // so the parent adds nothing more; an empty content array adds nothing.
            JSONArray content = inner.optJSONArray(2);
            if (content != null && content.length() > 0) {
                TitleInfo titleItem = new TitleInfo();
                titleItem.setTitle(inner.optString(1));
                titleItem.setViewType(8);
                list.add(titleItem);
                for (int i = 0; i < content.length(); i++) {
                    ViewTypeInfo viewTypeInfo = parseItem(content.optJSONArray(i));
                    viewTypeInfo.setViewType(7);
                    list.add(viewTypeInfo);
                }
            }
        } else if (type == -103) {
        	TitleInfo titleInfo = new TitleInfo();
        	result = titleInfo;
            titleInfo.setTitle(inner.optString(1));
            titleInfo.setViewType(10);
        } else if (type == -104) {
            RecommendForumInfo recommendForum = new RecommendForumInfo();
            result = recommendForum;
            recommendForum.setName(inner.optString(1));
            recommendForum.setIconUrl(inner.optString(2));
            recommendForum.setDescription(inner.optString(3));
            JSONArray tagJson = inner.optJSONArray(4);
            // Tags are copied in order into an array of the same length as the JSON array at index
            // 4.
            String[] tags = new String[tagJson.length()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = tagJson.optString(i);
            }
            recommendForum.setTags(tags);
            recommendForum.setViewType(16);
        }
        return result;
    }

    @Override
    protected CommonInfo parseItem(JSONArray inner) {
        // After the base fields, the layout is: extras at 11 and 12, app info from 13, a tag list
        // from 22, a single tag from 24 and a footer from 26. A later helper can override the view
        // type set by an earlier one.
        CommonInfo item = super.parseItem(inner);
        parseExtras(item, inner);
        parseOptionalInfo(item, inner, 13);
        parseTagList(item, inner, 22);
        parseTag(item, inner, 24);
        parseFooter(item, inner, 26);
        return item;
    }
    
    protected void parseExtras(CommonInfo item, JSONArray inner) {
        // The extra type defaults to -1 and the extra text to an empty string when absent.
        item.setExtraType(inner.optInt(11, -1));
        item.setExtraText(inner.optString(12, ""));
    }
    
    protected void parseFooter(CommonInfo item, JSONArray inner, int offset) {
        // Footer type 1, 2 or 3 sets view type 9, 18 or 17. When the length equals offset, optInt
        // reads a missing slot as 0 and the view type is unchanged. The footer text fields are
        // copied either way, as empty strings when absent.
        if (inner.length() >= offset) {
            int tagType = inner.optInt(offset);
            switch (tagType) {
                case 1:
                    item.setViewType(9);
                    break;
                case 2:
                    item.setViewType(18);
                    break;
                case 3:
                    item.setViewType(17);
                    break;
                default:
                    break;
            }
        }
        item.setFooterTitle(inner.optString(offset + 1));
        item.setFooterIconUrl(inner.optString(offset + 2));
        item.setFooterUrl(inner.optString(offset + 3));
        item.setFooterDesc(inner.optString(offset + 4));
    }

    protected void parseTag(CommonInfo item, JSONArray inner, int offset) {
        // Flag 1 at offset sets the item's tag from the slot after it.
        if (offset + 2 <= inner.length() && inner.optInt(offset) == 1) {
            item.setTag(inner.optString(offset + 1, null));
        }
    }
}
