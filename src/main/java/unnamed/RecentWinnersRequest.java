package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest lottery winners ("GET_RECENT_WINNERS"). DATA rows [user name, prize name, time] fill
 * the List of RecentWinner in output[0]; a Boolean true in output[1] clears it first.
 */
public class RecentWinnersRequest extends BaseRequest {

    public RecentWinnersRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_RECENT_WINNERS";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0) {
            return code;
        }
        List<RecentWinner> winners = (List<RecentWinner>) output[0];
        if (output.length > 1 && Boolean.TRUE.equals(output[1])) {
            winners.clear();
        }
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            RecentWinner winner = new RecentWinner();
            winner.setUserName(row.optString(0));
            winner.setPrizeName(row.optString(1));
            winner.setWinTime(row.optString(2));
            winners.add(winner);
        }
        return code;
    }
}
