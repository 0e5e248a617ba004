/*
 * Requests app info under GET_APP_INFO at version 26. buildBody sends a numeric type, a package
 * name and an optional positive ID. handleBody reads params[0] as a result holder: it appends the
 * raw DATA text to a StringBuilder or fills an AppInfo from the DATA array. It then builds related
 * keywords from RELATED_KEYWORDS and saves them in KeywordCache under this request's key.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoRequest extends BaseRequest {

    public AppInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_APP_INFO";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    /**
     * @param params    0. AppType,
     *                  1. PackageName
     *                  2. ID
     */
    @Override
    protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
        // toString followed by parseInt accepts either a String or an Integer type; non-numeric
        // text throws NumberFormatException before anything is sent.
        body.put("TYPE", Integer.parseInt(params[0].toString()));
        body.put("PACKAGE_NAME", params[1]);
        // ID is sent only when it is a Long greater than zero; an Integer or a zero value is left
        // out.
        if (params.length > 2 && params[2] instanceof Long && ((Long) params[2]) > 0)
            body.put("ID", params[2]);

        return body;
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {

        if (resBody != null) {
            // With any other params[0] type, DATA is ignored, but related keywords are still read
            // and cached.
            if (params[0] instanceof StringBuilder) {
                StringBuilder resultStr = (StringBuilder) params[0];
                resultStr.append(resBody.optString("DATA"));
            } else if (params[0] instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) params[0];
                AppBannerParser.fillAppInfo(resBody.optJSONArray("DATA"), appInfo);
            }

            List<HotKeyword> relatedKeywords = new ArrayList<HotKeyword>();
            JSONArray relatedKeywordAry = resBody.optJSONArray("RELATED_KEYWORDS");

            if(relatedKeywordAry != null && relatedKeywordAry.length() > 0)
            {
                for (int i = 0; i < relatedKeywordAry.length(); i++) {
                    HotKeyword hotKeywords = new HotKeyword();
                    hotKeywords.setKeyword(relatedKeywordAry.optString(i));
                    hotKeywords.setType(1);//相关关键词
                    relatedKeywords.add(hotKeywords);
                }

                if (relatedKeywords.size() > 0)
                {
                    KeywordCache keywordCache = KeywordCache.getInstance(context);
                    // Keywords are stored under getKey(), so they sit under "GET_APP_INFO" apart
                    // from other requests' keywords.
                    keywordCache.saveKeywords(getKey(), relatedKeywords);
                }
            }
        }

        return resCode;
    }

}
