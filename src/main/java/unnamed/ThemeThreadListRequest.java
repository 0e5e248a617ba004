package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a forum column's threads ("THEME_THREAD_LIST"): input start, count, forum id, column
 * id, order and whether to refresh. The rows fill the list of the ThreadListData in output[0],
 * and the answer's MSG becomes its message.
 */
public class ThemeThreadListRequest extends PagedListRequest {

    public ThemeThreadListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "THEME_THREAD_LIST";
    }

    /**
     * Same as {@link #setListener}.
     */
    public void setCallback(RequestCallback callback) {
        setListener(callback);
    }

    /**
     * The holder whose list the page fills; it is also what the listener gets.
     */
    public void setResultHolder(ThreadListData holder) {
        setOutput(holder);
    }

    /**
     * The name of this page's cache.
     */
    public String getCacheKey() {
        return getCacheKey(input);
    }

    @Override
    protected String getCacheKey(Object... io) {
        // Each forum and column has its own first page.
        return getKey() + "_" + io[2] + "_" + io[3] + "_v" + getVersion();
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        super.buildBody(body, input);
        body.put("FID", input[2]);
        body.put("CID", input[3]);
        body.put("ORDER", input[4]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        ThreadListData holder = (ThreadListData) output[0];
        if (body != null) {
            holder.setMessage(body.optString("MSG"));
        }
        if (holder.getInfoList() == null) {
            // The first page's holder comes without a list; the page is put in a new one.
            holder.setInfoList(new ArrayList<CommonInfo>());
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) (List<?>) holder.getInfoList();
        return super.handleBody(responseCode, body, new Object[] {list});
    }

    @Override
    protected int getCacheFilePrefix() {
        // input[5] is the refresh flag.
        return 5;
    }
}
