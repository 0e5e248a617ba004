package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's forum replies ("USER_COMMENT_LIST"): start and count. DATA rows [thread id, title, author,
 * content, time, url] fill the List of
 * CommonInfo in output[0]; MSG goes into the StringBuilder in output[1].
 */
public class CommentListRequest extends MarketRequest {

    public CommentListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_COMMENT_LIST";
    }

    /**
     * Same as {@link #setInput}.
     */
    public BaseRequest setInputs(Object... input) {
        return setInput(input);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (body == null || output == null) {
            return code;
        }
        if (output.length > 1 && output[1] instanceof StringBuilder) {
            ((StringBuilder) output[1]).append(body.optString("MSG"));
        }
        List<CommonInfo> items = (List<CommonInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            CommonInfo info = new CommonInfo();
            info.setThreadId(row.optLong(0));
            info.setTitle(row.optString(1));
            info.setAuthor(row.optString(2));
            info.setContent(row.optString(3));
            info.setTime(row.optString(4));
            info.setUrl(row.optString(5));
            items.add(info);
        }
        return code;
    }
}
