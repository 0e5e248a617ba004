/*
 * Loads one page of user notices into the list at output[0] and tracks the newest message time in
 * preferences. Each DATA entry becomes a NoticeInfo. The stored time is raised to the largest time
 * seen and never lowered.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageListRequest extends BaseRequest {

    public UserMessageListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "USER_MESSAGE";
    }

    @Override
    protected int getVersion() {
        return 3;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input[0] and input[1] are the page start and size.
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (json == null)
            return code;

        JSONArray dataArray = json.optJSONArray("DATA");
        // A response without DATA leaves both the list and the stored time alone.
        if (dataArray != null) {
            // Notices are appended without clearing, so pages accumulate in the caller's list.
            List<NoticeInfo> result = (List<NoticeInfo>)output[0];
            AppPreferenceStore store = AppPreferenceStore.getInstance(context);
            // Starting from the stored value stops it going backwards, e.g. stored 500 with items
            // at 300 and 700 becomes 700, while items at 300 alone leave it at 500.
            long newest = store.getUserMsgTmsLast();
            for (int i = 0; i < dataArray.length(); i++) {
                // Each notice is an array of positional fields, from record id at 0 to level at 10
                // and the time of its newest message at 11.
                JSONArray noticeArray = dataArray.optJSONArray(i);
                NoticeInfo notice = new NoticeInfo();
                notice.setRecordId(noticeArray.optLong(0));
                notice.setName(noticeArray.optString(1));
                notice.setUrl(noticeArray.optString(2));
                notice.setIconUrl(noticeArray.optString(3));
                notice.setCount(noticeArray.optInt(4));
                notice.setUpdateTime(noticeArray.optLong(5));
                notice.setSummary(noticeArray.optString(6));
                // Any non-zero value at position 7 counts as visible.
                notice.setVisible(noticeArray.optInt(7) == 0 ? false : true);
                notice.setTitle(noticeArray.optString(8));
                notice.setSubtitle(noticeArray.optString(9));
                notice.setLevel(noticeArray.optInt(10));
                newest = Math.max(newest, noticeArray.optLong(11));
                result.add(notice);
            }
            // the newest message loaded, sent back as the game push's LAST_TMS
            store.setUserMsgTmsLast(newest);
        }
        return code;
    }

}
