/*
 * Sends the IMEI, the MAC and, when input is given, a calendar subscription id and a reservation
 * id. The reply's whole DATA array is saved to PrefsCache, and each of its entries becomes a
 * calendar event through SubscribeItemView.addCalendarEvent.
 */
package unnamed;

import android.content.Context;

import com.azyx.play.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步预约信息更新请求
 *
 */
public class SyncSubscribeCalendarRequest extends BaseRequest {
	public SyncSubscribeCalendarRequest(Context context) {
	    super(context);
	}
	
	@Override
	public String getKey() {
		return "SYNC_SUBSCRIBE_CALENDAR";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input) 
			throws JSONException{
		JSONObject json = body;
		json.put("IMEI", AppPreferenceStore.getInstance(mContext).getIMEI());
        json.put("MAC", AppPreferenceStore.getInstance(mContext).getMacAddress());
        if(input != null) {
            json.put("ID_CALENDAR_SUBSCRIBE", input[0]);
            json.put("SUBSCRIBE_ID", input[1]);
        }
		return json;
	}

	@Override
	protected int handleBody(int code, JSONObject body, Object[] output)
			throws JSONException {
		if(body != null) {
			JSONArray data = body.optJSONArray("DATA");
			if(data != null) {
			    // The array is stored before any events are added, so the cache keeps it even when
			    // event creation fails.
			    PrefsCache.getInstance(mContext).setSubscribeActionInfo(data.toString());
			    int length = data.length();
                JSONArray array;
			    for(int i = 0; i<length; ++i) {
					array = data.optJSONArray(i);
					// Each entry is wrapped on its own, so a failing entry is logged and the rest
					// still run; a non-array element also fails here. Position 0 is the first
					// long, 2 fills the title format, 4 is the text and 3 is the second long.
					try {
						//在日历中增加一行事件
						Context context = mContext;
	                	SubscribeItemView.addCalendarEvent(context, array.optLong(0),
	                			context.getResources()
	                			.getString(R.string.subscribe_calender_title, 
	                					array.optString(2)), 
	                					array.optString(4), array.optLong(3));
					} catch (Exception e) {
						Logger.error(e);
					}
			    }
			}
		}
		return code;
	}
}
