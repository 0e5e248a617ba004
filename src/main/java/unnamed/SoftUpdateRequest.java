package unnamed;

import android.content.Context;

import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.InstalledAppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which of the installed apps have newer versions: input[0] is a page of installed apps,
 * sent with their version codes; each app row of the answer is appended to output[0] as an
 * AppUpdateInfo.
 */
public class SoftUpdateRequest extends AppBannerParser {

    public SoftUpdateRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SOFT_UPDATE";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        JSONArray packages = new JSONArray();
        for (InstalledAppInfo app : (List<InstalledAppInfo>) args[0]) {
            packages.put(new JSONObject().put("PKGNAME", app.getPackageName()).put("VERSION_CODE", app.getVersionCode()));
        }
        body.put("DATA", packages);
        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        if (resBody != null && params != null && params.length != 0) {
            List<AppUpdateInfo> results = (List<AppUpdateInfo>) params[0];
            JSONArray arr = resBody.optJSONArray("DATA");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                AppUpdateInfo update = parseAppInfoWith(arr.getJSONArray(i), AppUpdateInfo.class);
                // The row's description is the update's text the answer carries; the user decides
                // on the update, as SoftInstall's rows default to.
                update.setDescription(update.getUpdateInfo());
                update.setUpdateFlag(AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL);
                results.add(update);
            }
        }
        return resCode;
    }
}
