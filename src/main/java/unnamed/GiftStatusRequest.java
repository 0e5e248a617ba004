package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftStatusRequest extends BaseRequest {

	public GiftStatusRequest(Context context) {
		super(context);
	}

	@Override 
	public String getKey() {
		return "GET_GIFT_STATUS";
	}
	
	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		JSONArray itemArray = new JSONArray();
		// Each non-null, non-empty parameter is sent as an integer id. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] != null
					&& !StringUtils2.isEmpty(parameters[i].toString()))
				itemArray.put(Integer.parseInt(parameters[i]
						.toString()));
		}
		body.put("IDS", itemArray);
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if (body != null) {
			if (parameters.length > 0) {
				// parameters[0] must be a List of GiftInfo, and results are appended to it. Each
				// DATA entry is [id, status, statusText], and ids are stored as strings.
				List<GiftInfo> giftStatusInfoList = (List<GiftInfo>) parameters[0];
				JSONArray dataArray = body.optJSONArray("DATA");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONArray dataItemArray = dataArray
								.optJSONArray(i);
						GiftInfo statusInfo = new GiftInfo();
						statusInfo.setId(""
								+ dataItemArray.optInt(0));
						statusInfo.setStatus(
								dataItemArray.optInt(1));
						statusInfo.setStatusText(dataItemArray.optString(2));
						giftStatusInfoList.add(statusInfo);
					}
				}
			}
		}
		return stateCode;
	}

}
