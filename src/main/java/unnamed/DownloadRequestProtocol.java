package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ReqDownloadProtocol} as a download thread sends it again when the file it got does not
 * match: input the task, update flag, installed copy (or null), from position, auto download, page
 * id, file type, list position, download source, background flag, recommend type, ad flag,
 * timestamp, extra info, tracking info and the retry flag. The answer fills the task given to
 * {@link #setResult}.
 */
public class DownloadRequestProtocol extends ReqDownloadProtocol {

    /**
     * @param requestTag the task's request tag, sent as its partner
     */
    public DownloadRequestProtocol(Context context, String requestTag, boolean silent, boolean loggedIn) {
        super(context, requestTag, silent, loggedIn);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        DownloadInfo info = (DownloadInfo) input[0];
        putCommon(body, info.getId(), info.getPackageName());
        body.put("VERSION_CODE", info.getVersionCode());
        body.put("IS_UPDATE", input[1]);
        InstalledAppInfo installed = (InstalledAppInfo) input[2];
        if (installed != null) {
            body.put("INSTALLED_VERSION_CODE", installed.getVersionCode());
        }
        body.put("FROM_POSITION", input[3]);
        body.put("AUTO_DOWNLOAD", input[4]);
        body.put("PAGE_ID", input[5]);
        body.put("FILE_TYPE", input[6]);
        body.put("LIST_POSITION", input[7]);
        body.put("DOWNLOAD_SOURCE", input[8]);
        body.put("BACKGROUND", input[9]);
        body.put("RECOMMEND_TYPE", input[10]);
        body.put("AD", input[11]);
        body.put("TIMESTAMP", input[12]);
        body.put("EXTRA_INFO_DOWNLOAD", input[13]);
        body.put("TRACKING_INFO", input[14]);
        body.put("RETRY", input[15]);
        return body;
    }
}
