/*
 * Sends the Android OS release string. On a 200 reply it fills the CooperateSplashInfo passed in
 * output[0] from the positional DATA array, then records item metadata for it under the DATA path.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the cooperation splash, parsed into a CooperateSplashInfo.
 */
public class SplashCooperateRequest extends BaseRequest {

    public SplashCooperateRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "COORPERATE_SPLASH";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("OsVersion", Build.VERSION.RELEASE);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output)
            throws JSONException {
        // Nothing is written unless all of these hold: the code is 200, the output has a slot,
        // DATA is a non-empty array and output[0] is a CooperateSplashInfo. The code is returned
        // in every case.
        if(200 == code && body != null && output!=null && output.length>0){
            JSONArray data = body.optJSONArray("DATA");
            if(data!=null && data.length()>0 && output[0] instanceof CooperateSplashInfo){
                CooperateSplashInfo cooperateInfo = (CooperateSplashInfo)output[0];

                // Fields are read by position, from 0 to 9. The skippable flag at 2 and the logo
                // flag at 4 are true only when the value is exactly 1, and other missing numbers
                // default to 0.
                cooperateInfo.setImageUrl(data.optString(0));
                cooperateInfo.setDuration(data.optInt(1));
                cooperateInfo.setSkippable(data.optInt(2) == 1);
                cooperateInfo.setTargetUrl(data.optString(3));
                cooperateInfo.setShowLogo(data.optInt(4) == 1);
                cooperateInfo.setLogoUrl(data.optString(5));
                cooperateInfo.setCloseButtonUrl(data.optString(6));
                cooperateInfo.setCloseButtonPosition(data.optInt(7));
                // Index 8 is read with getInt, so a missing or non-numeric target type throws
                // JSONException. The fields set before it stay set, and the metadata call is not
                // reached.
                cooperateInfo.setTargetType(data.getInt(8));
                cooperateInfo.setTitle(data.optString(9));

                putItemMeta(cooperateInfo, new String[]{"DATA"});
            }
        }
        return code;
    }

}
