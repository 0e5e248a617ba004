/*
 * Loads a custom banner list for one channel tab. buildBody sends paging, channel, tab and
 * play-trend fields. handleBody fills the first output list with parsed theme entries and an
 * optional second output list with dynamic tabs. parseBanner turns each "DATA" row into a
 * NewBannerThemeInfo that is either filled as an app or holds a single launch banner; responses
 * are not cached, and readNextIndex runs after parsing.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.NewBannerThemeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAppBannerListRequest extends AppBannerParser {

    public CustomAppBannerListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "CUSTOM_APP_BANNER_LIST";
    }

    @Override
    protected String getCacheKey(Object... input) {
        // The key joins the request key, channel id and tab id, plus the tab-need value when
        // given, e.g. inputs (0, 20, 5, 3, 1) give "CUSTOM_APP_BANNER_LIST_5_3_1".
        StringBuffer sk = new StringBuffer();
        sk.append(getKey());
        sk.append('_');
        sk.append(input[2]);
        sk.append('_');
        sk.append(input[3]);
        if (input.length >= 5) {
            sk.append('_');
            sk.append(input[4]);
        }
        return sk.toString();
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        body.put("CHANNEL_ID", input[2]);
        body.put("TAB_ID", input[3]);
        body.put("TAB_NEED", input[4]);
        // An optional sixth input sets "PLAY_TREND", which otherwise defaults to 1.
        if (input.length >= 6) {
            body.put("PLAY_TREND", input[5]);
        } else {
            body.put("PLAY_TREND", 1);
        }
        return body;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    /** Theme type 1 is an app: the row's app fields fill the theme info itself. */
    private void parseThemeData(JSONArray data, NewBannerThemeInfo result) throws JSONException {
        fillAppInfo(data, result);
    }

    @SuppressWarnings("unchecked")
    protected BaseModel parseBanner(JSONArray v, boolean cacheExpired, int index) throws JSONException {
        if (v == null) {
            return null;
        }

        // Rows are [themeType, data]; a missing data array or a type other than 1 or 2 yields
        // null, which handleBody leaves out of the result list.
        NewBannerThemeInfo result = new NewBannerThemeInfo();
        result.setThemeType(v.optInt(0));
        JSONArray data = v.optJSONArray(1);
        if (data == null) {
            return null;
        }

        if (result.getThemeType() == 1) {
            parseThemeData(data, result);
        } else if (result.getThemeType() == 2) {
            // When parseSingleBanner returns null the theme info is still returned, just without a
            // launch item.
            LaunchItemInfo bi = parseSingleBanner(this, data, null, cacheExpired, context, index);
            if (bi != null) {
                result.setLaunchItem(bi);
            }
        } else {
            return null;
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleBody(int code, JSONObject jsonObject,
                             Object[] objects) throws JSONException {
        if (jsonObject != null) {
            List<BaseModel> ens = (List<BaseModel>) objects[0];
            List<DynamicTabInfo> tabs = (List<DynamicTabInfo>) objects[1];
            // On an expired cache, fresh lists are written back into objects instead of the
            // caller's lists being cleared, so callers must read the results from objects
            // afterwards.
            boolean cacheChanged = this.isCacheExpired(jsonObject);
            if (cacheChanged) {
                ens = new ArrayList<>(20);
                objects[0] = ens;
                if (tabs != null) {
                    tabs = new ArrayList<>(20);
                    objects[1] = tabs;
                }
                Logger.info("A new request for expired!" + getKey());
            } else {
                ens.clear();
                if (tabs != null) {
                    tabs.clear();
                    Logger.info("Clear before parse cache." + getKey());
                }
            }

            // Tab data arrives as a JSON string and is parsed only when non-empty and a tab list
            // was given; each row is [id, name, total count].
            String tabData = jsonObject.optString("TAB");
            if (!StringUtils2.isEmpty((CharSequence) tabData) && tabs != null) {
                JSONArray dynamicTabArray = new JSONArray(tabData);
                int tabCount = dynamicTabArray.length();
                for (int i = 0; i < tabCount; i++) {
                    JSONArray jad = dynamicTabArray.getJSONArray(i);
                    DynamicTabInfo dti = new DynamicTabInfo();
                    dti.setTabId(jad.optInt(0));
                    dti.setName(jad.optString(1));
                    dti.setTotalCount(jad.optInt(2));
                    if (dti != null) {
                        tabs.add(dti);
                    }
                }
            }

            String entryData = jsonObject.optString("DATA");
            if (!StringUtils2.isEmpty((CharSequence) entryData)) {
                JSONArray entryArray = new JSONArray(entryData);
                List<BaseModel> meta = new ArrayList<>();
                int entryCount = entryArray.length();
                for (int i = 0; i < entryCount; i++) {
                    JSONArray data = entryArray.getJSONArray(i);
                    BaseModel result = parseBanner(data, cacheChanged, i);
                    if (result != null) {
                        onItemParsed(result);
                        ens.add(result);
                    }
                    // Null results are still added to meta so its positions match the raw "DATA"
                    // rows.
                    meta.add(result);
                }
                putListMeta(meta, new String[]{"DATA"});
            }

            readNextIndex(jsonObject);
        }

        return code;
    }

}
