/*
 * Pages through the phone list using the parent's paging and caching, and reads app details that
 * may follow the eleven base fields of each row.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;

/**
 * 手机列表
 * 
 */
public class PlayPhoneListRequest extends PagedListRequest {

    public PlayPhoneListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PLAY_PHONE_LIST";
    }

    @Override
    protected CommonInfo parseItem(JSONArray inner) {
        CommonInfo item = super.parseItem(inner);
        // App fields start right after the base fields at index 11, so a row needs 20 elements to
        // become an app item with view type 3.
        parseOptionalInfo(item, inner, 11);
        return item;
    }

    @Override
    public String getCacheKey(Object... input) {
        return super.getCacheKey(input);
    }

}
