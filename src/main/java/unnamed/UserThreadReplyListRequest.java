/*
 * Pages through a user's replies, with input holding start, size, an optional user id and an
 * optional last post id sent as LASTPID. On 200, the page count goes into output[2] when that slot
 * is an int array, and the parent fills the list. On 300, the StringBuilder in output[1] gets the
 * server message. Results are never cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户话题回帖列表
 * 
 */
public class UserThreadReplyListRequest extends PagedListRequest {

    public UserThreadReplyListRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        // USER_ID 可选
        if (input.length >= 3) {
            body.put("USER_ID", input[2]);
        }
        if (input.length >= 4) {
            body.put("LASTPID", input[3]);
        }
        return super.buildBody(body, input);
    }
    
    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (responseCode == 200) {
        	if (output.length > 2 && output[2] instanceof int[]) {
        		((int[]) output[2])[0] = body.optInt("PAGE_COUNT");
        	}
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
        // The post id and date come from the last two slots whatever the row length; for example,
        // a 13-element row reads them from indexes 11 and 12.
        item.setPid(inner.optLong(inner.length() - 2));
        item.setPostDate(inner.optString(inner.length() - 1));
        return item;
    }
    
    @Override
    public String getKey() {
        return "USER_THREAD_REPLY_LIST";
    }
    
    @Override
    protected boolean isCacheable() {
        return false;
    }

}
