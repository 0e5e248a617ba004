/*
 * Builds the body for the COOPERATE_SCAN_RECORD request at version 2. The constructor flag picks
 * one of two argument layouts, and the reply code is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CooperateScanRecord extends BaseRequest {

    /**
     * Fixed at construction. It decides which argument layout buildBody expects.
     */
    private boolean urlMode;

    public CooperateScanRecord(Context context) {
        this(context, false);
    }

    public CooperateScanRecord(Context context, boolean urlMode) {
        super(context);
        this.urlMode = urlMode;
    }

    @Override
    public String getKey() {
        return "COOPERATE_SCAN_RECORD";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // In URL mode, args must hold CID then URL. Otherwise they must hold ID, CID and COOID in
        // that order, so callers must match the flag they constructed with.
        if (urlMode) {
            body.put("CID", args[0]);
            body.put("URL", args[1]);
        } else {
            body.put("ID", args[0]);
            body.put("CID", args[1]);
            body.put("COOID", args[2]);
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        return code;
    }

}
