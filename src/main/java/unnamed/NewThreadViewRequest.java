/*
 * Fetches the posting settings for one forum. A 200 response fills a ForumSettings holder with the
 * image permission, allowed image types and size limit, and adds the forum's thread types to a
 * caller-owned map keyed by type id. A 300 response puts the server message into a String array.
 * The output array must hold the map, the settings and that array at indexes 0, 1 and 2.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得新帖服务器详细信息（包括版块设置）
 * 
 */
public class NewThreadViewRequest extends MarketRequest {

    public NewThreadViewRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "NEWTHREAD_VIEW";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        body.put("FID", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        if (body != null) {
            if (responseCode == 300) {
                String[] error = (String[]) output[2];
                // Only the first slot of the error array is written.
                error[0] = body.optString("MSG");
            } else if (responseCode == 200) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> threadTypes = (HashMap<String, String>) output[0];
                int allowImage = body.optInt("ALLOWPOSTIMAGE");
                String imgType = body.optString("ALLOWIMGTYPE");
                int imgSize = body.optInt("ALLOWIMGSIZE");
                body.optInt("IS_SPECAIL_FORUM");
                ForumSettings forumSettings = (ForumSettings) output[1];
                forumSettings.setAllowPostImage(allowImage);
                forumSettings.setImageSizeLimit(imgSize);
                forumSettings.setImageTypes(imgType);
                JSONArray typeJson = body.optJSONArray("THREAD_TYPES");
                // With no THREAD_TYPES the map is left unchanged; entries are added without
                // clearing, so a repeated id overwrites its earlier name.
                if (typeJson != null) {
                    for (int i = 0; i < typeJson.length(); i++) {
                        JSONArray inner = typeJson.optJSONArray(i);
                        // Each entry is a two-element array with the type id at index 0 and its
                        // display name at index 1, so ["12","Help"] puts 12 -> Help.
                        String typeId = inner.optString(0);
                        String name = inner.optString(1);
                        threadTypes.put(typeId, name);
                    }
                }
            }
        }
        return responseCode;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

}
