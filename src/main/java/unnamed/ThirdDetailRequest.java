/*
 * Looks up one app's details by download mapping id and source, and fills the AppInfo passed at
 * output[0]. Caching is off, and nothing is written unless the code is 200.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdDetailRequest extends BaseRequest {

    public ThirdDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "THIRD_DETAIL_PKGNAME";
    }

    @Override
    protected boolean isCacheable() {// 不需要缓存
        return false;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input[0] is the download mapping id and input[1] the third-party source.
        body.put("DOWNLOAD_MAPPING_ID", input[0]);
        body.put("THIRD_FROM", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (code == 200) {
            // output[0] must be a non-null AppInfo; missing fields become empty strings or 0.
            AppInfo app = (AppInfo)output[0];
            app.setName(json.optString("SOFT_NAME"));
            app.setPackageName(json.optString("PACKAGE_NAME"));
            app.setSize(json.optLong("SOFT_SIZE"));
            app.setVersionCode(json.optInt("SOFT_VERSION_CODE"));
            app.setVersionName(json.optString("SOFT_VERSION"));
            app.setIconUrl(json.optString("ICON"));
            app.setGifIconUrl(json.optString("SOFT_ICON_GIF"));
            String downloadUrl = json.optString("DOWNLOAD_URL");
            // String.replace removes every space, e.g. "a b c" becomes "abc".
            downloadUrl = downloadUrl.replace(" ", "");
            app.setDownloadUrl(downloadUrl);
        }
        return code;
    }
}
