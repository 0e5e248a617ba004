package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends several requests in one call ("BATCH_REQUEST"). The inputs are the requests; their bodies
 * go out under REQUESTS in that order. The answer's RESPONSES holds one response object for each,
 * in the same order, and each is parsed by its own request as if it had come alone. The result is
 * the batch's code, or the first error code of a part.
 */
public class BatchRequest extends BaseRequest {

    public BatchRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "BATCH_REQUEST";
    }

    /**
     * Sends the given requests together; they are both the inputs and the outputs.
     */
    public BatchRequest combine(BaseRequest... requests) {
        setInput((Object[]) requests);
        setOutput((Object[]) requests);
        return this;
    }

    /**
     * Hears this batch's own start and result, even where a subclass keeps setListener for a
     * listener of its own.
     */
    public void addListener(Listener listener) {
        super.setListener(listener);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] requests) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; requests != null && i < requests.length; i++) {
            if (requests[i] instanceof BaseRequest) {
                array.put(((BaseRequest) requests[i]).buildRequestJson());
            }
        }
        body.put("REQUESTS", array);
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] requests) throws JSONException {
        if (body == null || requests == null) {
            return code;
        }
        JSONArray responses = body.optJSONArray("RESPONSES");
        int result = code;
        int index = 0;
        for (int i = 0; responses != null && i < requests.length; i++) {
            if (!(requests[i] instanceof BaseRequest)) {
                continue;
            }
            BaseRequest request = (BaseRequest) requests[i];
            JSONObject response = responses.optJSONObject(index++);
            if (response == null) {
                continue;
            }
            int partCode = request.processResponse(200, response.toString());
            request.statusCode = partCode;
            request.cacheResponse(partCode, response.toString());
            if (result == 200 && isErrorCode(partCode)) {
                result = partCode;
            }
        }
        return result;
    }
}
