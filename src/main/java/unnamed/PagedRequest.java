package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the featured lists that the featured adapter pages through: start and count go out,
 * DATA fills the entries in output[0] and BANNER the banners. Each parsed DATA item becomes a
 * {@link ListEntry} holding the app (or the launch item) and its index in DATA.
 */
public abstract class PagedRequest extends AppBannerParser {

    public PagedRequest(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
        List<ListEntry> entries = (List<ListEntry>) output[0];
        // The items are parsed into a list of their own and then wrapped into output[0].
        output[0] = new ArrayList<Object>();
        try {
            code = super.handleBody(code, body, output);
        } finally {
            List<Object> items = (List<Object>) output[0];
            output[0] = entries;
            if (body != null) {
                if (isCacheExpired(body)) {
                    // As the parent does on an expired cache: a new list, the old one untouched.
                    entries = new ArrayList<ListEntry>(items.size());
                    output[0] = entries;
                } else {
                    entries.clear();
                }
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    ListEntry entry = new ListEntry();
                    if (item instanceof AppInfo) {
                        entry.setAppInfo((AppInfo) item);
                    } else if (item instanceof LaunchItemInfo) {
                        entry.setItem((LaunchItemInfo) item);
                    }
                    entry.setPosition(i);
                    entries.add(entry);
                }
            }
        }
        return code;
    }
}
