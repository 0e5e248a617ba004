package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps recommended beside the downloads ("DOWNLOAD_RECOMMEND_LIST"): start and count; DATA fills
 * the app list in output[0].
 */
public class DownloadRecommendRequest2 extends AppBannerParser {

    public DownloadRecommendRequest2(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "DOWNLOAD_RECOMMEND_LIST";
    }
}
