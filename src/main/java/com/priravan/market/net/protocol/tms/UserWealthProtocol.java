package com.priravan.market.net.protocol.tms;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSummaryView.AccountInfoType;
import unnamed.AccountSummaryView.AccountItem;
import unnamed.GiftCounter;
import unnamed.ProtocolRequest;

/**
 * The logged-in user's wealth ("userWealth/getUserWealth"): no input. The answer's data fills the
 * GiftCounter in output[0]: points, the prizes won (total), those still waiting to be taken
 * (available), the points gained since the last look (wealth) and the account panel's items (list).
 */
public class UserWealthProtocol extends ProtocolRequest {

    public UserWealthProtocol(Context context) {
        super(context);
    }

    @Override
    public String getRequestKey() {
        return "userWealth/getUserWealth";
    }

    @Override
    protected JSONObject buildData(JSONObject json, Object[] input) throws JSONException {
        return json;
    }

    @Override
    protected int parseResponseData(int statusCode, JSONObject json, Object[] outputs) throws JSONException {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data != null && outputs != null && outputs.length > 0 && outputs[0] instanceof GiftCounter) {
            GiftCounter wealth = (GiftCounter) outputs[0];
            wealth.setPoints(data.optLong("points"));
            wealth.setPendingPoints(data.optLong("total"));
            wealth.setEarnedPoints(data.optLong("available"));
            wealth.setWealth(data.optInt("wealth"));
            // the account panel's items: type (an AccountInfoType code), name and value
            JSONArray list = data.optJSONArray("list");
            List<AccountItem> items = new ArrayList<AccountItem>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                for (AccountInfoType type : AccountInfoType.values()) {
                    if (item != null && type.getCode() == item.optInt("type")) {
                        items.add(new AccountItem(item.optString("name"), item.optLong("value"), type));
                    }
                }
            }
            wealth.setData(items);
        }
        return statusCode;
    }
}
