/*
 * Requests the detail of one action under key GET_ACTION_DETAIL: buildBody sends the action id and
 * an optional second id, and handleBody copies reply fields into the LaunchInfo passed as the
 * first parameter.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailRequest extends BaseRequest {

    public ActionDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_ACTION_DETAIL";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        // params[0] must be present; the second id is sent only when the array holds more than one
        // element.
        body.put("ACTIONID", params[0]);
        if (params.length > 1) {
            body.put("ACTION_SID", params[1]);
        }
        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {

        // When the reply is handled, params[0] must be the LaunchInfo to fill, not the id that
        // buildBody sent.
        LaunchInfo launchInfo = (LaunchInfo) params[0];
        launchInfo.setPackageName(resBody.optString("ACTION_LIST_TITLE"));// pageTitle

        // Title and URL fill the key and activity name only when ACTION_LIST_TITLE is missing or
        // empty, since optString gives "" when the field is absent.
        if(StringUtils2.isEmpty(launchInfo.getPackageName())) {
            launchInfo.setKey(resBody.optString("ACTION_TITLE"));
            launchInfo.setActivityName(resBody.optString("ACTION_URL"));
        }

        return resCode;
    }
}
