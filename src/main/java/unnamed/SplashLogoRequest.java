/*
 * Requests the splash image list at protocol version 3. On a 200 reply it parses the DATA string
 * as an array of positional arrays and appends one SplashInfo per entry to the list in output[0].
 * It then records list metadata under DATA. The list is not cleared before entries are appended.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取splash图列表
 *
 */
public class SplashLogoRequest extends BaseRequest {

    public SplashLogoRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SPLASH_LOGO";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output)
            throws JSONException {
        final int i = 200;
        if(i==code){
            String data = body.optString("DATA");
            if(!StringUtils2.isEmpty((CharSequence) data)){
                List<SplashInfo> list = (List<SplashInfo>) output[0];
                JSONArray infoArray = new JSONArray(data);
                for (int j = 0; j < infoArray.length(); j++) {
                    JSONArray ary = infoArray.optJSONArray(j);
                    SplashInfo info = new SplashInfo();
                    // The id is the hash code of the string at index 0, written as decimal text; a
                    // string hashing to -5 gets the id "-5".
                    info.setId(ary.optString(0).hashCode()+"");
                    // Indexes 1 to 4 use getString. A missing value throws JSONException and
                    // non-numeric time text throws NumberFormatException; either one ends parsing
                    // partway, with earlier entries already in the list.
                    info.setImageUrl(ary.getString(1));
                    info.setStartTime(Long.parseLong(ary.getString(2)));
                    info.setEndTime(Long.parseLong(ary.getString(3)));
                    info.setUpdateTime(Long.parseLong(ary.getString(4)));
                    info.setDuration(ary.optInt(5));
                    info.setPriority(ary.optInt(6));
                    // The skippable and full-screen flags are true only for the value 1. The other
                    // optional integers default to 0 when absent.
                    info.setSkippable(ary.optInt(7) == 1);
                    info.setTargetUrl(ary.optString(8));
                    
                    info.setTargetType(ary.optInt(9));
                    info.setShowCount(ary.optInt(10));
                    info.setTitle(ary.optString(11));
                    info.setFullScreen(ary.optInt(12) == 1);
                    
                    list.add(info);
                }
                putListMeta(list, new String[]{"DATA"});
            }
        }
        return code;
    }
    
    @Override
    protected int getVersion() {
        return 3;
    }

}
