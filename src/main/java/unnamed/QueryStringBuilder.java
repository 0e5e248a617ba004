/*
 * Builds a query string by appending the SDK API level and version name to the ClientParams
 * output, giving "…&sdk_api=5&sdk_ver=1.4.0" with the values in SdkVersion.
 */
package unnamed;

import android.content.Context;

public class QueryStringBuilder {
	private static volatile String cachedQuery = null;
	public static String buildQueryString(Context context) {
        String clientParam = ClientParams.build(context);

        StringBuilder sb = new StringBuilder();
        sb.append(clientParam);
        sb.append("&").append("sdk_api").append("=").append(SdkVersion.getApiVersion());
        sb.append("&").append("sdk_ver").append("=").append(SdkVersion.getVersionName());

        return sb.toString();
    }
}
