/*
 * Polls for game push items. buildBody sends the given string list as NS, whether UI activities
 * exist, the last user-message time and, when a stored start and end pair is present, that span in
 * seconds; it keeps the end time in lastLchTms. handleBody marks that span as reported only when
 * the code is not an error, then sorts each DATA row by its type into gift, new-server or follow
 * lists, or into the new-message flag. buildBody has to run before handleBody on the same instance
 * for the span to be recorded.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePushRequest extends BaseRequest {

    /**
     * Stays zero until buildBody finds a valid pair and is never reset here, so a later request
     * without a pair reports the earlier end time again.
     */
    private long lastLchTms = 0; // 本次上报LCH_DATA时间段的结束时间

    public GamePushRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "REQ_GAME_PUSH";
    }

    @Override
    protected int getVersion() {
        return 4;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        // With no params, the body carries none of these fields.
        if (params != null && params.length > 0) {
            List<String> rss = (List<String>) params[0];
            JSONArray jsonArray = new JSONArray();
            // A null list still sends NS as an empty array.
            if (rss != null) {
                for (String rs : rss) {
                    jsonArray.put(rs);
                }
            }

            body.put("NS", jsonArray);

            // Concatenating with "" sends the boolean as the text "true" or "false".
            body.put("UI_LAUNHED", MarketBaseActivity.hasActivities() + "");//UI是否被激活
            AppPreferenceStore store = AppPreferenceStore.getInstance(context);
            body.put("LAST_TMS", store.getUserMsgTmsLast());

            long[] times = PrefsCache.getInstance(context).getSldTimes();
            // Both ends must be positive; the millisecond values are divided down to seconds, so
            // 1500000 becomes 1500.
            if (times.length == 2 && times[0] > 0 && times[1] > 0) {
                JSONArray data = new JSONArray();
                lastLchTms = times[1];
                data.put(times[0] / 1000).put(lastLchTms / 1000);
                body.put("LCH_DATA", data);

                try {
                    // The calling thread blocks for two seconds whenever LCH_DATA is sent; an
                    // interruption is only printed.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        // 请求成功后才记录已上报的时间段
        if (!isErrorCode(resCode)) {
            // Zero means no span was sent, so nothing is marked as reported.
            if (lastLchTms > 0) {
                PrefsCache.getInstance(context).reportSldUpload(lastLchTms);
            }
        }

        if (resBody != null) {
            JSONArray pushArr = resBody.optJSONArray("DATA");
            List<NewServerPushInfo> newPushInfos = new ArrayList<NewServerPushInfo>();
            List<FollowPushInfo> followPushInfos = new ArrayList<FollowPushInfo>();
            // A missing or non-list second or third param falls back to a local list whose entries
            // are discarded after dispatch.
            if (params.length >= 2) {
                if (params[1] instanceof List<?>) {
                    newPushInfos = (List<NewServerPushInfo>) params[1];
                }
            }
            if (params.length >= 3) {
                if (params[2] instanceof List<?>) {
                    followPushInfos = (List<FollowPushInfo>) params[2];
                }
            }

            // params[0] is cast without a check; a null gift list makes dispatchPushItems return
            // without doing anything.
            dispatchPushItems((List<GiftPushInfo>)params[0], newPushInfos, followPushInfos, pushArr);
        }
        return resCode;
    }

    private void dispatchPushItems(List<GiftPushInfo> giftPushInfos, List<NewServerPushInfo> newPushInfos, List<FollowPushInfo> followPushInfos, JSONArray pushArr) {
        // If DATA is missing or any target list is null, every row is dropped.
        if (pushArr == null || newPushInfos == null || giftPushInfos == null || followPushInfos == null) {
            return;
        }

        for (int i = 0; i < pushArr.length(); i++) {
            // Rows that are not arrays are skipped. Each row holds a long at index 0 and the type
            // at index 1, and the positions of later fields depend on the type.
            JSONArray infoArr = pushArr.optJSONArray(i);
            if (infoArr != null) {
                // A row that fails to parse is logged and skipped, and the remaining rows are
                // still processed.
                try {
                    int type = infoArr.optInt(1);//类型: 1-礼包;2-新服;3-新消息标记;4-关注

                    switch (type) {
                        case 1:
                            GiftPushInfo giftInfo = new GiftPushInfo(infoArr.optLong(0),
                                    infoArr.optLong(2), infoArr.optString(3),
                                    infoArr.optString(4), infoArr.optString(5));
                            giftPushInfos.add(giftInfo);
                            break;
                        case 2:
                            NewServerPushInfo newPushInfo = new NewServerPushInfo(infoArr.optLong(0),
                                    infoArr.optString(2), infoArr.optString(3),
                                    infoArr.optString(4), infoArr.optLong(5), infoArr.optInt(6));
                            newPushInfos.add(newPushInfo);
                            break;
                        case 3:

                            // 值为1表示有新消息
                            String replyTmsLastStr = infoArr.optString(2);
                            // An empty value clears the flag, "1" sets it and any other number
                            // clears it; non-numeric text throws into the catch below.
                            if(StringUtils2.isEmpty(replyTmsLastStr)) {
                                AppPreferenceStore.getInstance(context).setUserMsgNew(false);
                            } else {
                                AppPreferenceStore.getInstance(context).setUserMsgNew(Integer.parseInt(replyTmsLastStr) == 1);
                            }
                            break;
                        case 4:
                            FollowPushInfo followPushInfo = new FollowPushInfo(infoArr.optLong(0), infoArr.optString(2),
                                    infoArr.optString(3), infoArr.optString(4), infoArr.optInt(5));

                            // Types outside 1–4 match no case and are ignored.
                            followPushInfos.add(followPushInfo);
                    }

                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    }

}
