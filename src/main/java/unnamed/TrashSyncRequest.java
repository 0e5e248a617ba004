package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New junk-file rules since the last sync ("TRASH_SYNC"): LAST_TIME is input[0]. DATA rows
 * [path] fill the List of TrashInfo in output[0] (or the items of an ItemCollection there).
 */
public class TrashSyncRequest extends BaseRequest {

    public TrashSyncRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TRASH_SYNC";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("LAST_TIME", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0
                || !(output[0] instanceof List || output[0] instanceof ItemCollection)) {
            return code;
        }
        List<TrashInfo> trash = output[0] instanceof ItemCollection
                ? ((ItemCollection) output[0]).getItems() : (List<TrashInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row != null) {
                TrashInfo info = new TrashInfo();
                info.setTrashFilePath(row.optString(0));
                trash.add(info);
            }
        }
        return code;
    }
}
