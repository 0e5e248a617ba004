/*
 * Reports an incoming URI under POST_SCHEME, together with its caller info. It also copies the
 * query parameters s1 to s5 into separate fields.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class PostScheme extends BaseRequest {

    public PostScheme(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "POST_SCHEME";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // The cast requires args[0] to be a String or null.
        String uri = (String) args[0];
        body.put("URI", uri);
        body.put("from", args[1]);
        body.put("COOPERATION", args[2]);
        // For a missing parameter, getQueryParameter yields null, and JSONObject.put with a null
        // value removes the key. A parse failure is logged, and IS_INIT_INSTALL_MARKET is still
        // added.
        if (!StringUtils2.isEmpty(uri)) {
            try {
                Uri u = Uri.parse(uri);
                body.put("S1", u.getQueryParameter("s1"));
                body.put("S2", u.getQueryParameter("s2"));
                body.put("S3", u.getQueryParameter("s3"));
                body.put("S4", u.getQueryParameter("s4"));
                body.put("S5", u.getQueryParameter("s5"));
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
        }
        // Needs a fourth arg; a shorter array throws ArrayIndexOutOfBoundsException here, after
        // the other fields are set.
        body.put("IS_INIT_INSTALL_MARKET", args[3]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
