package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of apps ("APP_LIST"). Inputs start, count and then a list type, or a banner id, source type
 * and server id; a banner list ({@link #fetchList}) sends banner id, banner type, start and count.
 * DATA fills the apps in output[0] and BANNER the launch items in output[1] when given.
 */
public class AppListRequest extends AppBannerParser {

    public AppListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "APP_LIST";
    }

    /**
     * Same as {@link #setListener}.
     */
    public void setCallback(Listener listener) {
        setListener(listener);
    }

    @Override
    public AppListRequest setParams(Object... input) {
        super.setParams(input);
        return this;
    }

    /**
     * Sends the request with the given app list as output.
     */
    public DataResult fetchList(List<? extends AppInfo> apps) {
        int code = setOutput(apps).send();
        return new DataResult(code, getCounter());
    }

    /**
     * Sends the request with the given app and extra lists as outputs.
     */
    public DataResult fetchListWithExtras(List<AppInfo> apps, List<ExtraItem> extras) {
        int code = setOutput(apps, extras).send();
        return new DataResult(code, getCounter());
    }

    @Override
    protected boolean isCacheable() {
        return input != null && input.length > 0 && input[0] instanceof Integer && super.isCacheable();
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        if (input[0] instanceof Integer) {
            super.buildBody(body, input);
            if (input.length == 3) {
                body.put("TYPE", input[2]);
            } else if (input.length > 4) {
                body.put("BANNER_ID", input[2]);
                body.put("SRC_TYPE", input[3]);
                body.put("SERVER_ID", input[4]);
            }
        } else {
            body.put("BANNER_ID", input[0]);
            body.put("TYPE", input[1]);
            body.put("LIST_INDEX_START", input[2]);
            body.put("LIST_INDEX_SIZE", input[3]);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        parseBanner(body, output);
        return super.handleBody(code, body, output);
    }
}
