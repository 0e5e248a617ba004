/*
 * Sends the package names of a list of installed apps and records which of them the server marks
 * as games. buildBody puts the names into DELTA_DATA only when the first argument is a List.
 * handleBody stores each name from GAME_DATA with type 1 and each name from OTHER_GAME_DATA with
 * type 2 in the shared session state, which GameDistinguishRequest commits once all pages succeed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.InstalledAppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListRequest extends BaseRequest {

    public GameListRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
        // Without a List argument, the request goes out with no DELTA_DATA at all.
        if (args != null && args.length > 0 && args[0] instanceof List) {
            JSONArray deltaData = new JSONArray();

            List<InstalledAppInfo> appInfos =
                    (List<InstalledAppInfo>) args[0];

            for (InstalledAppInfo info : appInfos) {
                deltaData.put(info.getPackageName());
            }
            reqContent.put("DELTA_DATA", deltaData);
        }

        return reqContent;
    }

    @Override
    public String getKey() {
        return "MY_GAME_LIST";
    }

    @Override
    protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
        if (resContent != null) {
            // 解析 game seg
            JSONArray appGameJArray = resContent.optJSONArray("GAME_DATA");
            SessionState mSessionState = SessionState.getInstance(context);
            // optJSONArray returns null for a missing key, so a reply lacking either array simply
            // skips that loop.
            if (appGameJArray != null) {
                for (int i = 0; i < appGameJArray.length(); i++) {
                    String pkgName = appGameJArray.getString(i);
                    mSessionState.setGameType(pkgName, 1);
                }
            }
            JSONArray appOtherGameJArray = resContent.optJSONArray("OTHER_GAME_DATA");

            if (appOtherGameJArray != null) {
                // A package listed in both arrays ends up with type 2, because OTHER_GAME_DATA is
                // applied second.
                for (int i = 0; i < appOtherGameJArray.length(); i++) {
                    String pkgName = appOtherGameJArray.getString(i);
                    mSessionState.setGameType(pkgName, 2);
                }
            }
        }
        return status;
    }

}
