/*
 * Requests a page of app reservations at protocol version 26, sending the device IMEI and MAC
 * along with start and size. Each DATA object is parsed into a ReservationItemInfo and appended to
 * the list in output[0]. The static parseAppSubscribeItem reads INFO, APP_INFO and an optional
 * NEWS_CONTENT for each entry, and it records item metadata when it is given a request. When
 * CACHE_EXPIRED_RES is true, the list is cleared first, and items with status 1 that have a stored
 * local reservation are shown as reserved.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AreaItemInfo;
import com.azyx.play.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用预约列表请求
 *
 */
public class SubscribeAppListRequest extends BaseRequest {
	
	public SubscribeAppListRequest(Context context) {
		super(context);
	}
	
	@Override
	public String getKey() {
		return "SUBSCRIBE_ACTION_APP_LIST";
	}

	@Override
	protected int getVersion() {
		return 26;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input) 
			throws JSONException {
	    JSONObject json = body;
		// input must hold start and size at indexes 0 and 1; both are read without checks.
		json.put("IMEI", AppPreferenceStore.getInstance(mContext).getIMEI());
	    json.put("MAC", AppPreferenceStore.getInstance(mContext).getMacAddress());
		//起始位置
		json.put("LIST_INDEX_START", input[0]);
		//获取item个数
		json.put("LIST_INDEX_SIZE", input[1]);
		return json;
	}
	
	@Override
	protected int handleBody(int code, JSONObject body, Object[] output)
			throws JSONException {
		if(body != null && output != null) {
			JSONArray data = body.optJSONArray("DATA");
			if(data != null) {
			    ReservationItemInfo subscribeItemInfo = null;
			    JSONObject json = null;
			    List<ReservationItemInfo> list = (List<ReservationItemInfo>)output[0];
			    boolean cacheExpired = body.optBoolean("CACHE_EXPIRED_RES");
			    // Without the flag the list is not cleared, so new items are appended after the
			    // existing ones.
			    if(cacheExpired) {
                    //清除数据
                    list.clear();
                }
				for(int i = 0; i<data.length(); ++i) {
				    // Objects without an INFO array are skipped. Their index still counts, so
				    // metadata paths keep the server position.
				    if((json = data.optJSONObject(i)) != null
				    		&& json.optJSONArray("INFO") != null) {
						if((subscribeItemInfo = parseAppSubscribeItem(json,i, this)) != null) {
							//已发布的预约应用，按本地预约记录标记为已预约
							if (cacheExpired && subscribeItemInfo.getStatus() == 1) {
                            	SubscribeItemView.SubscribeResult subscribeResult = PrefsCache.getInstance(MarketApplication.getInstance())
                            			.getBannerSubscribe(subscribeItemInfo.getId());
                                if (subscribeResult != null && isCacheable()) {//判断是否开启缓存
                                	subscribeItemInfo.setStatus(2);
                                	subscribeItemInfo.setSubscribeNumber(subscribeResult.getDoneNumber());
                                	subscribeItemInfo.setStatusText(MarketApplication.getInstance().getString(R.string.subscribe_done));
                                }
                            }
							list.add(subscribeItemInfo);
						}
				    }
			    }
			}
		}
		
		return code;
	}

	@Override
	protected boolean isCacheable() {
		// With at most one output slot, the parent's caching decision applies; with two or more,
		// caching is always on.
		if (getOutput().length <= 1) {
			return super.isCacheable();
		}
		return true;
	}
	
	/**
	 * 从json解析预约相关数据
	 */
	public static ReservationItemInfo parseAppSubscribeItem(JSONObject json, int index, BaseRequest req) {
		JSONArray data = null;
		ReservationItemInfo subscribeItemInfo = null;
		if(json != null && (data = json.optJSONArray("INFO")) != null) {
		    subscribeItemInfo = new ReservationItemInfo();
		    subscribeItemInfo.setId(data.optLong(0));
			subscribeItemInfo.setReservationType(data.optInt(1));
			subscribeItemInfo.setTitle(data.optString(2));
			subscribeItemInfo.setIconUrl(data.optString(3));
			subscribeItemInfo.setSubscribeNumber(data.optString(4));
			subscribeItemInfo.setDescription(data.optString(5));
			subscribeItemInfo.setImageUrl(data.optString(6));
			subscribeItemInfo.setStatus(data.optInt(7));
			subscribeItemInfo.setStatusText(data.optString(8));
			subscribeItemInfo.setStartTimeText(data.optString(9));
			subscribeItemInfo.setEndTimeText(data.optString(10));
			subscribeItemInfo.setDetailUrl(data.optString(11));
			subscribeItemInfo.setShareUrl(data.optString(12));
			subscribeItemInfo.setHasGift(data.optInt(13, 0) == 1);
			if(req != null) {
				req.putItemMeta(subscribeItemInfo, new String[]{"DATA", String.valueOf(index), 
						"INFO"});
			}
			subscribeItemInfo.setAppInfo(AppBannerParser.parseAppInfo(json.optJSONArray("APP_INFO")));
			if(req != null) {
				req.putItemMeta(subscribeItemInfo.getAppInfo(), new String[]{"DATA", String.valueOf(index),
						"APP_INFO"});
			}
			if((data = json.optJSONArray("NEWS_CONTENT")) != null && data.length() > 0) {
			    AreaItemInfo newsInfo = new AreaItemInfo();
			    newsInfo.setAreaId(data.optInt(0));
			    newsInfo.setTitle(data.optString(1));
			    newsInfo.setDescription(data.optString(2));
			    newsInfo.setIconUrl(data.optString(3));
			    newsInfo.setUrl(data.optString(4));
			    newsInfo.setSource(data.optString(5));
			    newsInfo.setAreaType(data.optInt(6));
			    subscribeItemInfo.setNewsInfo(newsInfo);
			    if(req != null) {
                    req.putItemMeta(newsInfo, new String[]{"DATA", String.valueOf(index),
                            "NEWS_CONTENT"});
                }
			    
			}
		}
		return subscribeItemInfo;
	}
}
