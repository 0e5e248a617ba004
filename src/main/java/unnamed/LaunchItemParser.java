package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

import org.json.JSONArray;

/**
 * Parses the dynamic tabs of the main page (DATA_GAME, DATA_COORPERATE of MAIN_PAGE_TAB). A tab is
 * an array: its 1-based position, its title, its launch target and the page data source.
 */
public class LaunchItemParser {

    /**
     * Returns null for a missing row or a row without a launch target.
     */
    public static DynamicTabInfo.LaunchItemEntry parseTab(JSONArray tabObj) {
        if (tabObj == null) {
            return null;
        }
        LaunchBaseInfo launchInfo = LaunchManager.getInstance().parse(tabObj.optJSONObject(2));
        if (launchInfo == null) {
            return null;
        }
        DynamicTabInfo.LaunchItemEntry entry = new DynamicTabInfo.LaunchItemEntry();
        entry.setPosition(tabObj.optInt(0));
        entry.setTitle(tabObj.optString(1));
        entry.setLaunchInfo(launchInfo);
        entry.setDynamicInfo(LaunchManager.getInstance().parse(tabObj.optJSONObject(3)));
        return entry;
    }
}
