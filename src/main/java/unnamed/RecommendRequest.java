package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailRecommendSubjectInfo;
import com.priravan.market.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps recommended on an app's detail page ("DETAIL_RECOMMEND"): ID, PACKAGE_NAME, TAG and TAGS
 * (the names of the app's tags).
 * DATA_CATEGORY and DATA_TAG rows fill the app lists in output[0] and output[1]; DATA_SUBJECT, a
 * subject that lists the app [type, id, title, page, app rows], fills the subject in output[2].
 */
public class RecommendRequest extends BaseRequest {

    public RecommendRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "DETAIL_RECOMMEND";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("ID", input[0]);
        body.put("PACKAGE_NAME", input[1]);
        body.put("TAG", input[2]);
        JSONArray tags = new JSONArray();
        for (TagInfo tag : (List<TagInfo>) input[3]) {
            tags.put(tag.getTagName());
        }
        body.put("TAGS", tags);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length < 2) {
            return code;
        }
        readApps(body.optJSONArray("DATA_CATEGORY"), (List<AppInfo>) output[0]);
        readApps(body.optJSONArray("DATA_TAG"), (List<AppInfo>) output[1]);
        JSONArray subject = body.optJSONArray("DATA_SUBJECT");
        if (subject != null) {
            DetailRecommendSubjectInfo info = (DetailRecommendSubjectInfo) output[2];
            info.setType(subject.optInt(0));
            info.setSubjectId(subject.optLong(1));
            info.setTitle(subject.optString(2));
            info.setUrl(subject.optString(3));
            info.setApps(new ArrayList<AppInfo>());
            readApps(subject.optJSONArray(4), info.getApps());
        }
        return code;
    }

    private static void readApps(JSONArray data, List<AppInfo> apps) {
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row != null) {
                apps.add(AppBannerParser.parseAppInfo(row));
            }
        }
    }
}
