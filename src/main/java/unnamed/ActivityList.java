/*
 * Fetches one page of activity entries and turns each row of the reply's DATA array into a
 * LaunchInfo in a list the caller supplies; it can also fill a second list with at most twenty
 * tags. Arguments are read by position: 0 and 1 give the paging window, 4 the list type, 5 and 6 a
 * tag filter, and 7 a tab index. getCacheKey and buildBody both store args[4] in actionListType,
 * so the cache key and getActionListType report the list type that was last passed in.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动列表
 */
public class ActivityList extends BaseRequest {

    /**
     * The last list type read from args[4]. It starts at 0 and is only replaced when five or more
     * arguments are passed, so a shorter argument array reuses the previous value.
     */
    private Integer actionListType = 0;

    public ActivityList(final Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ACTIVITY_LIST";
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    /** Same as {@link #setPath}. */
    public void setStatPath(String path) {
        setPath(path);
    }

    /** Same as {@link #setInput}. */
    public ActivityList setArgs(Object... args) {
        setInput(args);
        return this;
    }

    /** Same as {@link #setOutput}: the list the page's events are put in. */
    public ActivityList setResultList(Object... output) {
        setOutput(output);
        return this;
    }

    public Integer getActionListType() {
        return actionListType.intValue();
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String getCacheKey(Object... args) {
        // With five arguments where args[4] is 3, the key is "ACTIVITY_LIST3". With four
        // arguments, the stored type from an earlier call is used instead.
        if (args.length >= 5) {
            actionListType = (Integer) args[4];
        }
        StringBuilder key = new StringBuilder();
        key.append(getKey()).append(getActionListType());
        return "" + key;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // args[0] and args[1] are always required. Positions 2 and 3 are not read here, which
        // leaves them free for SoftActivityDataList.
        body.put("LIST_INDEX_START", args[0]);
        body.put("LIST_INDEX_SIZE", args[1]);
        if (args.length >= 5) {
            // args[4] must be an Integer, or the cast throws ClassCastException.
            body.put("ACTION_LIST_TYPE", ((Integer) args[4]).intValue());
            actionListType = (Integer) args[4];
        }
        // Each optional group needs every earlier position filled: the tag pair needs at least
        // seven arguments and the tab index needs eight.
        if (args.length >= 7) {
            body.put("ACTION_TAG", args[5]);
            body.put("ACTION_TAG_ID", args[6]);
        }
        if (args.length >= 8) {
            body.put("ACTION_LIST_TAB_INDEX", args[7]);
        }
        return body;
    }

    @Override
    protected int handleBody(int status, JSONObject data, Object[] res) throws JSONException {
        // A null body leaves the result lists untouched, and the status is still returned.
        if (data != null) {
            // res[0] must be a List of LaunchInfo. It is cleared first, so each page replaces the
            // previous contents instead of adding to them.
            List<LaunchInfo> list = (List<LaunchInfo>) res[0];
            list.clear();
            JSONArray rows = data.optJSONArray("DATA");
            int size = rows == null ? 0 : rows.length();
            JSONArray row = null;
            LaunchInfo lf = null;
            for (int i = 0; i < size; i++) {
                // Each DATA entry is a positional array. The fields are read by index 0 to 9.
                row = rows.optJSONArray(i);
                lf = new LaunchInfo();
                lf.setFileSize(row.optLong(0));
                lf.setKey(row.optString(1));
                lf.setIconUrl(row.optString(2));
                lf.setActivityName(row.optString(3));
                lf.setStatus(row.optInt(4));
                lf.setPackageName(row.optString(5));
                lf.setExtra(row.optString(6));
                // Begin and end times arrive in seconds and are stored in milliseconds; for
                // example, 60 becomes 60000.
                lf.setBeginTime(row.optLong(7) * 1000);
                lf.setEndTime(row.optLong(8) * 1000);
                String detailUrl = row.optString(9);
                // When the detail URL is empty, the icon URL is used for it.
                if (StringUtils2.isEmpty(detailUrl))
                    lf.setDetailUrl(lf.getIconUrl());
                else
                    lf.setDetailUrl(detailUrl);
                list.add(lf);
            }
            // List metadata is recorded only when the page holds at least one row.
            if (size > 0) {
                putListMeta(list, new String[]{"DATA"});
            }

            // The tag list is filled only when the caller passes exactly two result slots, with
            // the tag list in res[1].
            if (res.length == 2) {
                List<ActionTagInfo> tagList = (List<ActionTagInfo>) res[1];
                tagList.clear();

                JSONArray actionTagList = data.optJSONArray("ACTION_TAG_LIST");
                if (actionTagList != null) {
                    JSONArray actionArray = null;
                    ActionTagInfo tagInfo = null;
                    // At most twenty tags are taken; a reply with 35 entries yields the first 20.
                    for (int i = 0; i < Math.min(20, actionTagList.length()); i++) {
                        actionArray = actionTagList.optJSONArray(i);

                        tagInfo = new ActionTagInfo();
                        tagInfo.setId(actionArray.optLong(0));
                        tagInfo.setActionTag(actionArray.optString(1));
                        tagInfo.setActionName(actionArray.optString(2));
                        tagInfo.setActionValue(actionArray.optString(3));
                        tagList.add(tagInfo);
                    }
                }
            }
        }
        return status;
    }

    @Override
    protected boolean shouldPrefetch() {
        return true;
    }

}
