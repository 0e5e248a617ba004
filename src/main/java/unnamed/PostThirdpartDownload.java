/*
 * Asks the server about a third-party download under POST_THIRDPART_DOWNLOAD at version 1. The
 * request takes either a DownloadInfo or a plain source and URL. When a DownloadInfo was sent,
 * handleBody fills it in place from the positional INFO array in the reply.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostThirdpartDownload extends BaseRequest {

    public PostThirdpartDownload(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "POST_THIRDPART_DOWNLOAD";
    }

    /**
     * Same as {@link #setPath}.
     */
    public void setPathLabel(String path) {
        setPath(path);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // A DownloadInfo in args[0] supplies both fields. Otherwise args[0] and args[1] are sent
        // as FROM and DOWNLOAD_URL.
        if (args[0] instanceof DownloadInfo) {
            DownloadInfo download = (DownloadInfo) args[0];
            body.put("FROM", download.getFrom());
            body.put("DOWNLOAD_URL", download.getDownloadUrl());
        } else {
            body.put("FROM", args[0]);
            body.put("DOWNLOAD_URL", args[1]);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        // Only a request built from a DownloadInfo is updated from the reply. INFO is read by
        // position from index 1, and index 0 is not used here. Missing entries fall back to
        // optString's empty string or to zero.
        if (args != null && args.length > 0 && (args[0] instanceof DownloadInfo)) {
            DownloadInfo download = (DownloadInfo) args[0];
            if (body != null) {
                JSONArray info = body.optJSONArray("INFO");
                if (info != null) {
                    download.setName(info.optString(1));
                    download.setPackageName(info.optString(2));
                    download.setVersionName(info.optString(3));
                    download.setVersionCode(info.optInt(4));
                    download.setFileSize(info.optLong(5));
                    download.setMd5(info.optString(6));
                    download.setSignature(info.optString(7));
                    // Index 8 holds a version range string that AppBannerParser applies to the
                    // same DownloadInfo.
                    AppBannerParser.parseVersionRange(info.optString(8), download);
                }
            }
        }
        return code;
    }

}
