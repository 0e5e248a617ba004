/*
 * Variant of ActivityList with its own key and version 1. When more than three arguments are
 * passed, it also sends AID and PACKAGE_NAME from positions 2 and 3. It then leaves the rest of
 * the body and all reply parsing to ActivityList.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftActivityDataList extends ActivityList {

    public SoftActivityDataList(final Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SOFT_ACTIVITY_DATA_LIST";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // With four or more arguments, positions 2 and 3 are sent. ActivityList never reads those
        // positions, so they do not clash with its fields.
        if (args.length > 3) {
            body.put("AID", args[2]);
            body.put("PACKAGE_NAME", args[3]);
        }
        return super.buildBody(body, args);
    }

    @Override
    protected int handleBody(int status, JSONObject data, Object[] res) throws JSONException {
        return super.handleBody(status, data, res);
    }

}
