/*
 * Pages through the threads a user has started, with input holding start, size and optionally the
 * user id at index 2. A 200 response fills the list in output[0] through the parent, taking the
 * user count from index 11. A 300 response replaces the text of the StringBuilder in output[1]
 * with the server message. Results are never cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户话题主题列表
 * 
 */
public class UserThreadListRequest extends PagedListRequest {

    public UserThreadListRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        // USER_ID 可选
        if (input.length == 3) {
            body.put("USER_ID", input[2]);
        }
        return super.buildBody(body, input);
    }
    
    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (responseCode == 200) {
            responseCode = super.handleBody(responseCode, body, output);
        } else if (responseCode == 300) {
            StringBuilder error = (StringBuilder) output[1];
            error.delete(0, error.length());
            error.append(body.optString("MSG"));
        }
        return responseCode;
    }
    
    @Override
    protected CommonInfo parseItem(JSONArray inner) {
        CommonInfo item = super.parseItem(inner);
        // Index 11 replaces the user count read at index 4; a missing value gives "0".
        item.setUserCount(inner.optString(11, "0"));
        return item;
    }


    @Override
    public String getKey() {
        return "USER_THREAD_LIST";
    }
    
    @Override
    protected int getVersion() {
        return 2;
    }
    
    @Override
    protected boolean isCacheable() {
        return false;
    }

}
