/*
 * Requests the skin list at request version 2 and turns the response into ThemeInfo entries in the
 * caller's list at output[0]. On success the list is rebuilt: a fixed default theme with id 0
 * first, then one theme per DATA row. The TIMESTAMP, the whole response and the SILENT_DOWNLOAD
 * flag are saved in AppPreferenceStore.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinListRequest extends BaseRequest {
    private Context context;
    private AppPreferenceStore prefStore;

    public SkinListRequest(Context context) {
        super(context);
        this.prefStore = AppPreferenceStore.getInstance(context);
        this.context = context;
    }

    @Override
    public String getKey() {
        return "SKIN_LIST_REQ";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object... args) throws JSONException {
        // args[0] is the required version and args[1] a timestamp; SSN comes from DeviceUtils.
        body.put("REQUIRED_VERSION", args[0]);
        body.put("TIMESTAMP", args[1]);
        body.put("SSN", DeviceUtils.getSsn(this.context));
        return body;
    }

    @Override
    protected int handleBody(int ec, JSONObject bodyObj, Object... output) throws JSONException {
        // output[0] must exist; a non-200 code or a null list leaves the list untouched.
        List<ThemeInfo> themes = (List) output[0];
        if (200 != ec || themes == null) {
            return ec;
        }
        themes.clear();
        ThemeInfo defaultTheme = new ThemeInfo();
        defaultTheme.setId(0L);
        defaultTheme.setSkinPackage("cn.goapk.market.skin.default");
        defaultTheme.setSkinId("cn.goapk.market.skin.default");
        defaultTheme.setValid(true);
        themes.add(defaultTheme);
        // getLong and getString throw when TIMESTAMP or DATA is missing. By then the list already
        // holds only the default theme, and a missing DATA also comes after the timestamp has been
        // stored.
        long timeStampS = bodyObj.getLong("TIMESTAMP");
        this.prefStore.setKst(timeStampS);
        String data = bodyObj.getString("DATA");
        // The whole response body is stored, not just DATA.
        this.prefStore.setKsd(bodyObj.toString());
        this.prefStore.setSkinSilentDownload(bodyObj.optInt("SILENT_DOWNLOAD") == 1);
        AppManager mgr = AppManager.getInstance(this.context);
        if (!StringUtils2.isEmpty((CharSequence) data)) {
            JSONArray result = new JSONArray(data);
            for (int i = 0; i < result.length(); i++) {
                // Row layout: id, name, package, icon, version code, size, download URL, preview
                // URL, skin id, description. Indices 0-3 and 6 are required and throw when
                // missing; the rest fall back to defaults.
                JSONArray skinJSON = result.getJSONArray(i);
                ThemeInfo theme = new ThemeInfo();
                theme.setId(skinJSON.getLong(0));
                theme.setName(skinJSON.getString(1));
                theme.setSkinPackage(skinJSON.getString(2));
                theme.setIconUrl(skinJSON.getString(3));
                theme.setVersionCode(skinJSON.optInt(4));
                theme.setSize(skinJSON.optLong(5));
                theme.setDownloadUrl(skinJSON.getString(6));
                theme.setPreviewUrl(skinJSON.optString(7, ""));
                theme.setSkinId(skinJSON.optString(8));
                theme.setDescription(skinJSON.optString(9));
                // SKP_RED is read from the body, so every theme gets the same red-dot value, 0
                // when absent.
                theme.setRedDot(bodyObj.optInt("SKP_RED", 0));
                theme.setValid(mgr.isThemeValid(theme));
                themes.add(theme);
            }
        }
        return ec;
    }
}
