package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update shortcut icon data ("UPDATE_SHORTCUT"): no input. The answer's TIMESTAMP and DATA are
 * kept in {@link PrefsCache}; {@link #parseUpdateData} reads the kept DATA. DATA holds ALL_UPDATE
 * [app, begin, end, clean state], UPDATE_COUNT [app, begin, end, clean state, count] and
 * SINGLE_UPDATE rows [package, app, begin, end, clean state]; app is an app array.
 */
public class UpdateShortcutProtocol extends BaseRequest {

    public UpdateShortcutProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "UPDATE_SHORTCUT";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code == 200 && body != null) {
            PrefsCache prefs = PrefsCache.getInstance(context);
            JSONObject data = body.optJSONObject("DATA");
            prefs.setShortcutIconReqData(data == null ? "" : data.toString());
            prefs.setShortcutIconReqTimestamp(body.optLong("TIMESTAMP"));
        }
        return code;
    }

    /**
     * Reads kept DATA; null when it is not JSON.
     */
    public static UpdateResult parseUpdateData(String data, Context context) {
        try {
            JSONObject json = new JSONObject(data);
            UpdateResult result = new UpdateResult();
            result.setAllUpdatePushInfo(parsePushInfo(json.optJSONArray("ALL_UPDATE")));
            result.setUpdateCountPushInfo(parsePushInfo(json.optJSONArray("UPDATE_COUNT")));
            JSONArray rows = json.optJSONArray("SINGLE_UPDATE");
            List<SingleUpdateInfo> singles = new ArrayList<SingleUpdateInfo>();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONArray row = rows.optJSONArray(i);
                if (row == null || row.optJSONArray(1) == null) {
                    continue;
                }
                SingleUpdateInfo info = new SingleUpdateInfo();
                info.setPackageName(row.optString(0));
                info.setAppInfo(AppBannerParser.parseAppInfo(row.optJSONArray(1)));
                info.setBeginTime(row.optLong(2));
                info.setEndTime(row.optLong(3));
                info.setCleanState(row.optInt(4));
                singles.add(info);
            }
            result.setSingleUpdateInfos(singles);
            return result;
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }

    private static AllUpdateShortcutPushInfo parsePushInfo(JSONArray row) {
        if (row == null || row.optJSONArray(0) == null) {
            return null;
        }
        AllUpdateShortcutPushInfo info = new AllUpdateShortcutPushInfo();
        info.setAppInfo(AppBannerParser.parseAppInfo(row.optJSONArray(0)));
        info.setBeginTime(row.optLong(1));
        info.setEndTime(row.optLong(2));
        info.setCleanState(row.optInt(3));
        info.setCount(row.optInt(4));
        return info;
    }
}
