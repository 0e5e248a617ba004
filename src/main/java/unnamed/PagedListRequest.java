/*
 * Base for forum list requests that page by start index and size, with the start at input[0] and
 * the size at input[1]. buildBody sends both values, and handleBody clears the caller's list in
 * output[0] and fills it from the DATA rows. Each row is a positional JSON array: parseViewItem
 * calls parseItem, which reads fields 0 to 10 and sets view type 4. Subclasses add helpers such as
 * parseOptionalInfo and parseTagList at their own offsets. Only the first page is cacheable,
 * unless a forced flag is set at an input index a subclass names; that flag also makes the
 * response be stored.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛分页获得数据列表
 * 
 */
public abstract class PagedListRequest extends MarketRequest {

    public PagedListRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("LIST_INDEX_START", getListStart());
        body.put("LIST_INDEX_SIZE", getListSize());
        return body;
    }

    protected int getListStart() {
        // Both paging values must be Integer objects, or the cast fails.
        return (Integer) input[0];
    }

    protected int getListSize() {
        return (Integer) input[1];
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (responseCode == 200) {
            @SuppressWarnings("unchecked")
            List<ViewTypeInfo> list = (List<ViewTypeInfo>) output[0];
            list.clear();
            JSONArray data = body.optJSONArray("DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // The list is passed so an override can add several items itself and return
                    // null, and a null result is skipped.
                    ViewTypeInfo item = parseViewItem(data.optJSONArray(i), list);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }
        return responseCode;
    }

    protected ViewTypeInfo parseViewItem(JSONArray inner, List<ViewTypeInfo> list) {
        return parseItem(inner);
    }

    protected CommonInfo parseItem(JSONArray inner) {
        CommonInfo item = new CommonInfo();
        parseCommonItem(item, inner);
        return item;
    }

    protected CommonInfo parseBaseFields(CommonInfo item, JSONArray inner) {
        item.setId(inner.optLong(0));
        item.setTitle(inner.optString(1));
        item.setAuthor(inner.optString(2));
        item.setDateline(inner.optString(3));
        // The user count defaults to "0" when index 4 is missing.
        item.setUserCount(inner.optString(4, "0"));
        item.setSummary(inner.optString(5));
        item.setIconUrl(inner.optString(6));
        item.setImageUrl(inner.optString(7));
        item.setUrl(inner.optString(8));
        item.setForumName(inner.optString(9));
        item.setLabel(inner.optString(10));
        return item;
    }

    protected CommonInfo parseCommonItem(CommonInfo item, JSONArray inner) {
        parseBaseFields(item, inner);
        // View type 4 marks a plain item; the helpers below and subclass parsing may replace it.
        item.setViewType(4);
        return item;
    }
    
    protected void parseOptionalInfo(CommonInfo item, JSONArray inner,
            int offset) {
        // Needs nine slots starting at offset: flag 1 at offset, then eight app fields. With
        // offset 11 the row must have at least 20 elements, and on success the item switches to
        // view type 3.
        if (offset + 9 <= inner.length() && inner.optInt(offset) == 1) {
            item.setHasAppInfo(true);
            item.setAppName(inner.optString(offset + 1));
            item.setAppId(inner.optInt(offset + 2));
            item.setAppIconUrl(inner.optString(offset + 3));
            item.setAppSize(inner.optInt(offset + 4));
            item.setVersionCode(inner.optInt(offset + 5));
            item.setVersionName(inner.optString(offset + 6));
            item.setDownloadCount(inner.optInt(offset + 7));
            item.setAppState(inner.optInt(offset + 8));
            item.setViewType(3);
        }
    }
    
    protected void parseTagList(CommonInfo item, JSONArray inner,
            int offset) {
        // Flag 1 at offset switches the item to view type 5 even if the tag array at offset+1 is
        // empty or missing; tags are set only when that array has entries.
        if (offset + 2 <= inner.length() && inner.optInt(offset) == 1) {
            item.setViewType(5);
            JSONArray tagJson = inner.optJSONArray(offset + 1);
            if (tagJson != null && tagJson.length() > 0) {
                List<String> tagList = new ArrayList<String>(3);
                for (int i = 0; i < tagJson.length(); i++) {
                    tagList.add(tagJson.optString(i));
                }
                item.setTags(tagList);
            }
        }
    }

    @Override
    protected boolean isCacheable() {
        // A non-Integer start or an input that is too short lands in the catch, which logs the
        // error and falls back to the parent's rule.
        try {
            if (input != null) {
                int start = (Integer) input[0];
                // Only the first page (start 0) counts as cacheable, and a set forced flag turns
                // that off.
                if (start == 0 && !isForceFlagSet()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
            return super.isCacheable();
        }
        return false;
    }

    @Override
    protected boolean shouldCache() {
        // A forced flag makes the response be stored even when the parent's rule would not store
        // it.
        return isForceFlagSet() || super.shouldCache();
    }

    protected boolean isForceFlagSet() {
        // The index comes from getCacheFilePrefix; the default -1 means no flag, so the method
        // returns false.
        int index = getCacheFilePrefix();
        // A missing or non-Boolean value at that index also counts as not set.
        if (index >= 0 && input.length > index && input[index] instanceof Boolean) {
            return ((Boolean) input[index]).booleanValue();
        }
        return false;
    }

    protected int getCacheFilePrefix() {
        return -1;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

}
