package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ReqDownloadProtocol} as the download manager sends it for a task of its own: input app
 * id, package name, size, integrate url, state, source type, update flag, source position, list
 * position, partner id, download type, incremental flag, start time, extra params, cooperation,
 * auto download, trace info, source tag, update, SDK check and task id. The answer fills the task
 * given to {@link #bindInfo} in the same way.
 */
public class MultipartRequestProtocol extends ReqDownloadProtocol {

    public MultipartRequestProtocol(Context context, Object partner, boolean loggedIn) {
        super(context, partner, false, loggedIn);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        putCommon(body, (Long) input[0], (String) input[1]);
        body.put("SIZE", input[2]);
        body.put("INTEGRATE_URL", input[3]);
        body.put("STATE", input[4]);
        body.put("SOURCE_TYPE", input[5]);
        body.put("IS_UPDATE", input[6]);
        body.put("SOURCE_POSITION", input[7]);
        body.put("LIST_POSITION", input[8]);
        body.put("PARTNER_ID", input[9]);
        body.put("DOWNLOAD_TYPE", input[10]);
        body.put("INCREMENTAL", input[11]);
        body.put("START_TIME", input[12]);
        body.put("EXTRA_PARAMS", input[13]);
        body.put("COOPERATION", input[14]);
        body.put("AUTO_DOWNLOAD", input[15]);
        body.put("TRACE_INFO", input[16]);
        body.put("SOURCE_TAG", input[17]);
        body.put("UPDATE", input[18]);
        body.put("CHECK_SDK", input[19]);
        body.put("TASK_ID", input[20]);
        return body;
    }
}
