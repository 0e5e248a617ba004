/*
 * Fetches the game tab list and keeps the raw reply JSON in preferences: a 200 reply with a body
 * stores it, and a 204 reply clears it. parseGameTabs turns a stored string back into tab entries.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTabListRequest extends BaseRequest {

    public GameTabListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GAME_TAB_LIST";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        // Any other code, including errors, leaves the stored list unchanged.
        if(resBody != null && resCode == 200) {
            AppPreferenceStore.getInstance(context).setGameTabList(resBody.toString());
        } else if (resCode == 204) {
            AppPreferenceStore.getInstance(context).setGameTabList(null);
        }
        return resCode;
    }

    /**
     * Returns null for a null string, unparsable JSON, or a missing or empty DATA array; rows that
     * are not arrays are skipped, so the list can be shorter than DATA.
     */
    public static List<DynamicTabInfo> parseGameTabs(String sessionJson) {

        if (sessionJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(sessionJson);
                final JSONArray dataJsonArray = jsonObject.optJSONArray("DATA");
                if (dataJsonArray != null && dataJsonArray.length() > 0) {
                    final List<DynamicTabInfo> dynamicTabs = new ArrayList<DynamicTabInfo>(dataJsonArray.length());
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONArray jsonArray = dataJsonArray.optJSONArray(i);
                        if (jsonArray != null) {
                            DynamicTabInfo tabInfo = new DynamicTabInfo();
                            // Server ids are shifted down by one, so the row [1, "x"] gives tab id
                            // 0 with name "x".
                            tabInfo.setId(jsonArray.optInt(0) - 1);
                            tabInfo.setName(jsonArray.optString(1));
                            tabInfo.setType(1);//游戏标签Tab
                            dynamicTabs.add(tabInfo);
                        }
                    }
                    return dynamicTabs;
                }
            } catch (Exception e) {
                // A parse failure is logged and gives null rather than a partial list.
                Logger.logError(e);
            }
        }
        return null;
    }

}
