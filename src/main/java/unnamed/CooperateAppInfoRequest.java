/*
 * Sends package names and collects app records for them. buildBody puts every input element into a
 * "PKGNAME" array. handleBody parses each row of the response's "DATA" array into an AppInfo and
 * appends it to the list given as the first output element; protocol version 26 is used.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求合作应用信息模型。
 */
public class CooperateAppInfoRequest extends BaseRequest {

    public CooperateAppInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "COOPERATE_APP_INFO";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // With null input no "PKGNAME" field is sent at all.
        if (input != null) {
            JSONArray aryPkgNames = new JSONArray();
            for (Object obj : input) {
                aryPkgNames.put(obj);
            }
            body.put("PKGNAME", aryPkgNames);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject jsonObject, Object[] objects) throws JSONException {

        if (jsonObject != null) {
            JSONArray nodeData = jsonObject.optJSONArray("DATA");
            if (nodeData != null) {
                // Without an output list the parsed rows go nowhere; with one, rows are appended
                // without clearing, so earlier entries stay.
                if (objects != null && objects.length > 0) {
                    List<AppInfo> list = (List<AppInfo>) objects[0];
                    for (int i = 0; i < nodeData.length(); i++) {
                        JSONArray arrAppInfo = nodeData.optJSONArray(i);
                        AppInfo ai = AppBannerParser.parseAppInfo(arrAppInfo);
                        list.add(ai);
                    }
                }
            }
        }

        return code;
    }
}
