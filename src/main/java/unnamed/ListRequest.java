package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A prize list for a user who is not logged in ("GET_UNLOGIN_PRIZE_LIST"): TYPE, START (an offset)
 * and SIZE come from the inputs, and the answer is parsed by the list request given as output
 * (see {@link PrizeListRequest}), into that request's own list.
 */
public class ListRequest extends BaseRequest {

    public ListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_UNLOGIN_PRIZE_LIST";
    }

    /**
     * The list request that parses the answer.
     */
    public ListRequest setRequest(BaseRequest request) {
        setOutput(request);
        return this;
    }

    @Override
    public ListRequest setParams(Object... input) {
        super.setParams(input);
        return this;
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest setResult(Object... output) {
        return setOutput(output);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TYPE", input[0]);
        body.put("START", input[1]);
        body.put("SIZE", input[2]);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (output != null && output.length > 0 && output[0] instanceof BaseRequest) {
            BaseRequest request = (BaseRequest) output[0];
            return request.handleBody(code, body, request.getOutput());
        }
        return code;
    }
}
