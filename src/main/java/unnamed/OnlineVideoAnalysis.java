/*
 * Reports a video event under ONLINE_VIDEO_ANALYSIS from seven positional args. It reports true
 * from isOfflineMode and returns the reply code unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineVideoAnalysis extends BaseRequest {

    public OnlineVideoAnalysis(Context context) {
        super(context);
    }

    @Override
    protected boolean isOfflineMode() {
        return true;
    }

    @Override
    protected String getCacheSuffix() {
        // Joins the first two inputs with an underscore, e.g. 12 and 5 give "12_5". Fewer than two
        // inputs give an empty suffix.
        return (input.length > 1) ? (input[0] + "_" + input[1]) : "";
    }

    @Override
    public String getKey() {
        return "ONLINE_VIDEO_ANALYSIS";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // Needs at least seven args, in the same order as the keys below; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        body.put("BANNERID", args[0]);
        body.put("VIDEOID", args[1]);
        body.put("PKG", args[2]);
        // 视频播放状态
        body.put("PLAYSTATE", args[3]);
        // 播放场景位置
        body.put("PLACE", args[4]);
        // 是否自动播放
        body.put("AUTOPLAY", args[5]);
        body.put("SOFTID", args[6]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
