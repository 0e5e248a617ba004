/*
 * Fetches apps recommended alongside a download. buildBody sends the app id, package name and a
 * paging window, plus extra info and source position taken from an optional fifth AppInfo input.
 * On status 200, handleBody adds each "DATA" app that is neither installed nor known to the
 * download manager to the DownloadRecommInfo given as first output, then stores the "TIP" strings
 * on it.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载推荐请求。
 */
public class DownloadRecommendRequest extends BaseRequest {

    public DownloadRecommendRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "DOWNLOAD_RECOMMEND";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    @Override
    public JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("ID", input[0]);
        body.put("PACKAGE_NAME", input[1]);
        body.put("LIST_INDEX_START", input[2]);
        body.put("LIST_INDEX_SIZE", input[3]);
        // The fifth input is used only when it is an AppInfo; a failure while reading it is logged
        // and the body is still sent.
        if (input.length > 4) {
            if (input[4] instanceof AppInfo) {
                AppInfo ai = (AppInfo)input[4];
                try {
                    setExtraInfo((Object) ai.getExtraInfo());
                    body.put("SRC_POSITION", ai.getSrcPosition());
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }

        return body;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int handleBody(int code, JSONObject jsonObject, Object[] objects)
            throws JSONException {
        // Only a 200 status is parsed; any other code is returned with the output untouched.
        if (code == 200) {
        	DownloadRecommInfo recommInfo = (DownloadRecommInfo) objects[0];
        	List<AppInfo> apps = recommInfo.getApps();
        	JSONArray data = jsonObject.optJSONArray("DATA");
            List<AppInfo> tmp = new ArrayList<AppInfo>();
            for (int i = 0; i < data.length(); i++) {
                AppInfo ai = AppBannerParser.parseAppInfo(data.optJSONArray(i));
                tmp.add(ai);
                // 过滤已安装、已下载的应用
                boolean installed = AppManager.getInstance(context).isInstalled(ai.getPackageName(), ai.getVersionCode(), true);
                boolean downloaded = null != AppDownloadManager.getInstance(context).getDownloadInfo(ai.getId());
                if (!installed && !downloaded) {
                    apps.add(ai);
                }
            }
            putListMeta(tmp, new String[] { "DATA" });
            // "TIP" must be present here, since getJSONArray throws when it is missing.
            JSONArray tips = jsonObject.getJSONArray("TIP");
            String[] tipsArray = new String[tips.length()];
            for (int i = 0; i < tipsArray.length; i++) {
                tipsArray[i] = tips.optString(i);
            }
            recommInfo.setTips(tipsArray);
        }
        return code;
    }
}
