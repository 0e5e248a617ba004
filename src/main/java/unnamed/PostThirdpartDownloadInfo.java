/*
 * Sends a DownloadInfo's source, id, third-party app details and both download URLs under
 * POST_THIRDPART_DOWNLOAD_INFO at version 2. The reply code is returned unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostThirdpartDownloadInfo extends BaseRequest {

    public PostThirdpartDownloadInfo(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "POST_THIRDPART_DOWNLOAD_INFO";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // Anything other than a DownloadInfo in args[0] adds no fields, so only the body passed in
        // is returned.
        if (args[0] instanceof DownloadInfo) {
            DownloadInfo download = (DownloadInfo) args[0];
            body.put("FROM", download.getFrom());
            body.put("ID", download.getId());
            JSONArray info = new JSONArray();
            // INFO holds name, package, version name, version code and size, in that order; the
            // reply side reads this array by position.
            info.put(download.getThirdPartyName())
                .put(download.getThirdPartyPackage())
                .put(download.getThirdPartyVersionName())
                .put(download.getThirdPartyVersionCode())
                .put(download.getThirdPartySize());
            body.put("INFO", info);
            body.put("DOWNLOAD_URL", download.getDownloadUrl());
            body.put("REAL_DOWNLOAD_URL", download.getRealDownloadUrl());
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
