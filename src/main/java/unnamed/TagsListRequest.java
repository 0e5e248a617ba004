/*
 * Asks for apps matching a set of tag ids, with caching off, and leaves response parsing to
 * AppBannerParser.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsListRequest extends AppBannerParser {

    public TagsListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TAG_MOREOVER_LIST";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        JSONArray tagsArray = new JSONArray();
        // input[0] is a list of tag id strings; a null list sends an empty TAGS_ID array rather
        // than leaving the field out.
        List<String> tList = (List<String>)input[0];
        if (tList != null) {
            for (String temp : tList) {
                tagsArray.put(temp);
            }
        }
        body.put("TAGS_ID", tagsArray);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        // Adds nothing to the parent; the whole response goes through AppBannerParser.
        return super.handleBody(code, json, output);
    }
}
