/*
 * Requests the apps under one category tag and can also refill the caller's tag list from the same
 * response. buildBody stores the category and tag ids in fields, and parseDefaultAppInfo later
 * stamps them onto each parsed app, so a body must be built before its response is parsed. Caching
 * is off even though a cache key is defined.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryTag;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求标签对应的应用列表
 */
public class CategoryAppListRequest extends AppBannerParser {
    public CategoryAppListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TAG_APP_LIST";
    }

    @Override
    protected String getCacheKey(Object... input) {
        // The key joins category id, tag id and order (input[2] to input[4]), e.g. category 5, tag
        // 12 and order 1 give TAG_APP_LIST_5_12_1.
        return getKey() + "_" + input[2] + "_" + input[3] + "_" + input[4];
    }

    private int categoryId = -1, tagId = -1;

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // The parent fills the body from input[0] and input[1], so this method only reads from
        // index 2 onward.
        body = super.buildBody(body, input);

        body.put("CATEGORY_ID", input[2]);
        // input[2] and input[3] must be Integers, or the cast throws ClassCastException.
        categoryId = (Integer)input[2];
        body.put("TAG_ID", input[3]);
        tagId = (Integer)input[3];
        body.put("ORDER", input[4]);
        body.put("REQ_TAG_LIST", input[5]);

        // TAG_TYPE is optional and is sent only when a seventh input is given.
        if (input.length >= 7) {
            body.put("TAG_TYPE", input[6]);
        }

        return body;
    }

    /**
     * <pre>
     * output [2] 如果本次请求会刷新标签列表时 ,就要把标签列表传给此函数,类型 为List&lt;CategoryTag&gt;
     * </pre>
     */
    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (json != null) {
            // The tag list is rebuilt only when the response has TAG_LIST and the caller passed a
            // List at output[2]; otherwise the caller's list is left untouched.
            if (!json.isNull("TAG_LIST") && output.length >= 3 && output[2] instanceof List<?>) {

                @SuppressWarnings("unchecked")
                List<CategoryTag> tagList = (List<CategoryTag>)output[2];
                if (tagList != null)
                    tagList.clear();
                JSONArray jsonArray = json.optJSONArray("TAG_LIST");

                for (int i = 0; i < jsonArray.length(); i++) {
                    CategoryTag categoryTag = new CategoryTag();
                    // Each tag is a positional array of id, name, description and type; a missing
                    // name, description or type throws JSONException.
                    JSONArray jsonArrayapp = jsonArray.getJSONArray(i);
                    categoryTag.setId(jsonArrayapp.optInt(0));
                    categoryTag.setName(jsonArrayapp.getString(1));
                    categoryTag.setDescription(jsonArrayapp.getString(2));
                    categoryTag.setType(jsonArrayapp.getInt(3));
                    tagList.add(categoryTag);
                }
            }
            // On every non-null response, banners and the app list are parsed from the same JSON
            // after the tags.
            parseBanner(json, output);
            code = super.handleBody(code, json, output);
        }
        return code;
    }

    @Override
    protected AppInfo parseDefaultAppInfo(JSONArray jsonArray) throws JSONException {
        AppInfo app = parseAppInfoOf(jsonArray, AppInfo.class);
        app.setTagId(tagId);
        app.setCategoryId(categoryId);
        return app;
    }

    /**
     * 默认不使用缓存
     * 
     * @return false
     */
    @Override
    protected boolean isCacheable() {
        return false;
    }

}
