/*
 * Sends a version 2 thumbs-up for an ID, with optional type, category and subject details. The
 * reply body is not read; only its code is returned.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶一下接口 v2
 */
public class HighOpinionTask extends BaseRequest {

	public HighOpinionTask(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GIVE_HIGH_OPINION";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	protected JSONObject buildBody(JSONObject content, Object[] args)
			throws JSONException {
		// id, type, category, subjectId
		content.put("ID", args[0]);

		// 附加信息
		if(args[1] != null)
		{
			// Category and subject are sent only when a type is present. args must still have at
			// least two elements even when the type is null.
			content.put("TYPE",args[1]);
			if(args.length >= 3)
			{
				content.put("CATEGORY",args[2]);
				if(args.length > 3)
				{
					content.put("SUBJECT_ID",args[3]);
				}
			}
		}
		return content;
	}

	@Override
	protected int handleBody(int errorCode, JSONObject responseData,
			Object[] args) throws JSONException {
		return errorCode;
	}

}
