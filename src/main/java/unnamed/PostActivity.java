/*
 * Posts a report for one activity, taking its id, URL, error code and source from args 0 to 3. The
 * reply body is ignored, and only the status is returned.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交活动数据
 */
public class PostActivity extends BaseRequest {

    public PostActivity(Context context,String versionCode) {
        super(context,versionCode);
    }

    public PostActivity(Context context) {
        // Passes a null version code to the two-argument constructor.
        this(context, null);
    }

    @Override
    public String getKey() {
        return "POST_ACTIVITY";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        body.put("ID", args[0]);
        body.put("URL", args[1]);
        body.put("ERROR_CODE", args[2]);
        body.put("FROM", args[3]);
        return body;
    }

    @Override
    protected int handleBody(int status, JSONObject resp, Object[] res) throws JSONException {
        return status;
    }

}
