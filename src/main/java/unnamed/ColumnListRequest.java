package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels of the recommend page ("COLUMN_LIST"). DATA rows [id, name, type, chosen, editable]
 * (1 or 0) fill the List of ChannelEntry in output[0].
 */
public class ColumnListRequest extends BaseRequest {

    public ColumnListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "COLUMN_LIST";
    }

    @Override
    public ColumnListRequest setOutput(Object... output) {
        super.setOutput(output);
        return this;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null || output == null || output.length == 0) {
            return code;
        }
        List<ChannelEntry> channels = (List<ChannelEntry>) output[0];
        channels.clear();
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            ChannelEntry channel = new ChannelEntry();
            channel.setId(row.optLong(0));
            channel.setName(row.optString(1));
            channel.setType(row.optInt(2));
            channel.setSelected(row.optInt(3) == 1);
            channel.setEditable(row.optInt(4) == 1);
            channels.add(channel);
        }
        return code;
    }
}
