/*
 * Builds the instant-search suggestion request from the typed text. It parses the reply into the
 * InstantSearchInfo passed as the first output: a keyword list from DATA, the hit apps from
 * HIT_ITEMS, and the suggest and describe colors.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联想协议接口
 */
public class SuggestRequest extends AppBannerParser {

    public SuggestRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "INSTANT_SEARCH_SUGGEST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] inputs) throws JSONException {
        // inputs[0] is the text being typed.
        body.put("SUGGEST_STRING", inputs[0]);
        return body;
    }

    @Override
    protected int handleBody(int statusCode, JSONObject bodyObject, Object[] output) throws JSONException {
        // A null body leaves the output untouched and returns the status unchanged.
        if (bodyObject != null) {
            InstantSearchInfo rs = (InstantSearchInfo) output[0];

            // DATA is read as a string and then parsed as a JSON array. Every keyword shares the
            // same color and suggest text.
            JSONArray espSuggest = new JSONArray(bodyObject.optString("DATA"));// 联想
            String suggest = bodyObject.optString("SUGGEST_COLOR");
            String suggestString = bodyObject.optString("SUGGEST_STRING");

            List<HotKeyword> hotKeywords = new ArrayList<HotKeyword>();
            int length = espSuggest.length();
            for (int i = 0; i < length; i++) {
                HotKeyword hotKeyword = new HotKeyword();

                String query = espSuggest.optString(i);// 搜索联想
                hotKeyword.setKeyword(query);
                hotKeyword.setColor(suggest);
                hotKeyword.setSuggestText(suggestString);
                hotKeywords.add(hotKeyword);
            }
            putListMeta(hotKeywords, new String[]{"DATA"});

            rs.setSearchString(suggestString);

            List<AppInfo> appInfos = new ArrayList<AppInfo>();
            String hitItems = bodyObject.optString("HIT_ITEMS");// 命中的应用列表
            // Hits are parsed only when HIT_ITEMS is non-empty. Each item is an array whose last
            // element is the label, which is applied only when non-empty. Items that parse to null
            // are skipped.
            if (!StringUtils2.isEmpty((CharSequence) hitItems)) {
                JSONArray espHitItems = new JSONArray(hitItems);
                length = espHitItems.length();
                for (int i = 0; i < length; i++) {
                    JSONArray item = espHitItems.optJSONArray(i);
                    AppInfo appInfo = parseDefaultAppInfo(item);
                    String label = item.optString(item.length() - 1);// 最后一个为标签
                    if (appInfo != null && !StringUtils2.isEmpty((CharSequence) label)) {
                        appInfo.setLabel(label);
                    }

                    if (appInfo != null) {
                        appInfos.add(appInfo);
                    }
                }
                putListMeta(appInfos, new String[]{"HIT_ITEMS"});
            }
            // setHits receives an empty list when there were no hits.
            rs.setHits(appInfos);
            rs.setSearchResults(hotKeywords);
            rs.setSuggestColor(suggest);
            String colStr = bodyObject.optString("DESCRIBE_COLOR");
            rs.setDescribeColor(colStr);
        }
        return statusCode;
    }

}
