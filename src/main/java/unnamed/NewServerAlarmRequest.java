/*
 * Sends a server id and its state, then appends the SERVER_STATE text from the reply to a buffer.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NewServerAlarmRequest extends BaseRequest {

	public NewServerAlarmRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
		// args[0] is read as a String here, while handleBody casts args[0] to StringBuffer. So the
		// arguments given to handleBody are not the ones given to buildBody.
		String newServerId = (String)args[0];
		Integer newServerState = (Integer)args[1];
		reqContent.put("NEW_SERVER_ID", newServerId);
		reqContent.put("NEW_SERVER_STATE",newServerState);
		return reqContent;
	}
    @Override
    public String getKey() {		
		return "NEW_SERVER_ALARM";
	}
	@Override
	protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
		// getString throws when SERVER_STATE is absent. Appending keeps any text the buffer
		// already holds.
		if(resContent != null){
			((StringBuffer) args[0]).append(resContent.getString("SERVER_STATE"));
		}
		return status;
	}
}
