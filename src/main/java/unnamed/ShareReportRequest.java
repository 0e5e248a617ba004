package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share report under another name; see {@link ShareResultRequest}.
 */
public class ShareReportRequest extends ShareResultRequest {

    public ShareReportRequest(Context context) {
        super(context);
    }
}
