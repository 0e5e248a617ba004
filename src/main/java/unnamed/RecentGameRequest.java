package unnamed;

import android.content.Context;

import com.priravan.market.model.RecentGameInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's recent games ("GET_RECENT_GAME"). output[0] is an int[3] that gets COUNTS: all
 * games, recent games and gifts. DATA rows [package, name, icon url, last play time] become the
 * session's recent games.
 */
public class RecentGameRequest extends BaseRequest {

    public RecentGameRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_RECENT_GAME";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null) {
            return code;
        }
        JSONArray counts = body.optJSONArray("COUNTS");
        if (counts != null && output != null && output.length > 0 && output[0] instanceof int[]) {
            int[] gameCnt = (int[]) output[0];
            for (int i = 0; i < gameCnt.length && i < counts.length(); i++) {
                gameCnt[i] = counts.optInt(i);
            }
        }
        JSONArray data = body.optJSONArray("DATA");
        if (data != null) {
            List<RecentGameInfo> games = new ArrayList<RecentGameInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONArray row = data.optJSONArray(i);
                if (row == null) {
                    continue;
                }
                RecentGameInfo info = new RecentGameInfo();
                info.setPackageName(row.optString(0));
                info.setName(row.optString(1));
                info.setIconUrl(row.optString(2));
                info.setLastPlayTime(row.optLong(3));
                games.add(info);
            }
            SessionState.getInstance(context).setRecentGames(games);
        }
        return code;
    }
}
