/*
 * Fetches the external-link tip text at protocol version 6 with the body the parent supplies, and
 * saves the whole response JSON through setTextLinkV2.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取外链的提示文字
 */
public class TextLinkTipRequest extends BaseRequest {

    public TextLinkTipRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "TEXT_LINK_TIP";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        return body;
    }

    @Override
    public int getVersion() {
        return 6;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output)
            throws JSONException {
        // Only a 200 overwrites the stored text; other codes leave the previous value in place.
        if (code == 200) {
            AppPreferenceStore.getInstance(context).setTextLinkV2(json.toString());
        }
        return code;
    }
}
