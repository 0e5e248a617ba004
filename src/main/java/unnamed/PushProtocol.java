package unnamed;

import android.content.Context;

import com.priravan.market.model.ActionPushInfo;
import com.priravan.market.model.AppPushInfo;
import com.priravan.market.model.BulletinPushInfo;
import com.priravan.market.model.SubjectPushInfo;
import com.priravan.market.model.WebPushInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pushes for the device ("GET_PUSH"): input push level, sid, push id and the ad keys
 * already shown. DATA rows fill the PushInfo list in output[0], COMMANDS rows [msg id, command]
 * the PushCommand list in output[1]. A push message that arrived by other means is read with
 * {@link #parseResponse}.
 * <p>
 * A DATA row: push id, type, title, content, package name, app name, app id, version code, size,
 * msg id, icon url, image url, action, launch params, push data, pid, shown when the market isn't
 * running (1); then the fields of the kind its type names: a bulletin's (1, 5) display type, title
 * argument, button text and action type; the target's id, name, url and open mode (bulletin 1, 5;
 * subject 2; activity 6; web page 8). Type 3 is an app push.
 */
public class PushProtocol extends BaseRequest {
    private static PushProtocol instance;

    private PushProtocol(Context context) {
        super(context);
    }

    public static synchronized PushProtocol getInstance(Context context) {
        if (instance == null) {
            instance = new PushProtocol(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public String getKey() {
        return "GET_PUSH";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        body.put("PUSH_LEVEL", input[0]);
        body.put("SID", input[1]);
        body.put("PID", input[2]);
        body.put("AD_KEYS", input[3]);
        return body;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        if (code != 200 || body == null) {
            return code;
        }
        List<PushInfo> pushInfos = (List<PushInfo>) output[0];
        JSONArray data = body.optJSONArray("DATA");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) {
                continue;
            }
            int type = row.optInt(1);
            PushInfo info = type == 1 || type == 5 ? new BulletinPushInfo() : type == 2 ? new SubjectPushInfo()
                    : type == 3 ? new AppPushInfo() : type == 6 ? new ActionPushInfo()
                    : type == 8 ? new WebPushInfo() : new PushInfo();
            info.setPushId(row.optLong(0));
            info.setType(type);
            info.setTitle(row.optString(2));
            info.setContent(row.optString(3));
            info.setPackageName(row.optString(4));
            info.setAppName(row.optString(5));
            info.setAppId(row.optLong(6));
            info.setVersionCode(row.optInt(7));
            info.setAppSize(row.optLong(8));
            info.setMsgId(row.optString(9));
            info.setIconUrl(row.optString(10));
            info.setImageUrl(row.optString(11));
            info.setAction(row.optString(12));
            info.setLaunchParams(row.optString(13));
            info.setPushData(row.optString(14));
            info.setPid(row.optLong(15));
            info.setPushWhenUnlaunched(row.optInt(16) == 1);
            if (info instanceof BulletinPushInfo) {
                BulletinPushInfo bulletin = (BulletinPushInfo) info;
                bulletin.setDisplayType(row.optInt(17));
                bulletin.setTitleArg(row.optString(18));
                bulletin.setButtonText(row.optString(19));
                bulletin.setActionType(row.optInt(20));
                bulletin.setSubjectId(row.optLong(21));
                bulletin.setActionId(row.optLong(21));
                bulletin.setSubjectTitle(row.optString(22));
                bulletin.setActionName(row.optString(22));
                bulletin.setWebName(row.optString(22));
                bulletin.setActionUrl(row.optString(23));
                bulletin.setWebUrl(row.optString(23));
                bulletin.setWebType(row.optInt(24));
            } else if (info instanceof SubjectPushInfo) {
                ((SubjectPushInfo) info).setSubjectId(row.optLong(21));
                ((SubjectPushInfo) info).setSubjectTitle(row.optString(22));
            } else if (info instanceof ActionPushInfo) {
                ((ActionPushInfo) info).setActionId(row.optLong(21));
                ((ActionPushInfo) info).setActionName(row.optString(22));
                ((ActionPushInfo) info).setActionUrl(row.optString(23));
            } else if (info instanceof WebPushInfo) {
                ((WebPushInfo) info).setUrl(row.optString(23));
                ((WebPushInfo) info).setOpenMode(row.optInt(24));
            }
            pushInfos.add(info);
        }
        List<PushInfo> receipts = (List<PushInfo>) output[1];
        JSONArray commands = body.optJSONArray("COMMANDS");
        for (int i = 0; commands != null && i < commands.length(); i++) {
            JSONArray row = commands.optJSONArray(i);
            if (row == null) {
                continue;
            }
            PushCommand command = new PushCommand();
            command.setMsgId(row.optString(0));
            command.setCommand(row.optString(1));
            receipts.add(command);
        }
        return code;
    }
}
