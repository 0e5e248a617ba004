package unnamed;

import android.text.TextUtils;

import com.priravan.market.model.AppInfo;

/**
 * Carries the SDK tag a web page gives with a download into the app it downloads, so that the
 * download is counted for that SDK.
 */
public class SdkInfoHelper {

    public static void fill(String sdkStr, AppInfo appInfo) {
        if (!TextUtils.isEmpty(sdkStr) && appInfo != null) {
            appInfo.setStatTag(sdkStr);
        }
    }
}
