package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forum and its categories ("THEME_CATEGORY_LIST"): FID is input[0]. The answer fills the
 * ForumDetail in output[0]: ID, TITLE, ICON, DESCRIPTION, TYPE, THEME_COUNT, POST_COUNT,
 * CATEGORY_COUNT and its categories, DATA rows [id, name, type].
 */
public class ThemeCategoryListRequest extends MarketRequest {

    public ThemeCategoryListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "THEME_CATEGORY_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("FID", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null && output != null && output.length > 0
                && output[0] instanceof ForumDetail) {
            ForumDetail forum = (ForumDetail) output[0];
            forum.setId(body.optInt("ID"));
            forum.setForumId(body.optLong("ID"));
            forum.setTitle(body.optString("TITLE"));
            forum.setIcon(body.optString("ICON"));
            forum.setDescription(body.optString("DESCRIPTION"));
            forum.setType(body.optInt("TYPE"));
            forum.setThemeCount(body.optString("THEME_COUNT"));
            forum.setPostCount(body.optString("POST_COUNT"));
            forum.setCategoryCount(body.optInt("CATEGORY_COUNT"));
            forum.setNoContentText(body.optString("MSG"));
            List<ThemeCategory> categories = new ArrayList<ThemeCategory>();
            JSONArray rows = body.optJSONArray("DATA");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                ThemeCategory category = new ThemeCategory();
                category.setId(row.optInt(0));
                category.setName(row.optString(1));
                category.setType(row.optInt(2));
                categories.add(category);
            }
            forum.setCategories(categories);
        }
        return code;
    }
}
