/*
 * Sends the timestamp of a previous reply and keeps replies locally. buildBody reads TIMESTAMP
 * from the <key>_vr<version> cache, or sends 0 when there is none. On a 200, handleBody lets
 * storeData parse DATA into keywords, registers them for META_DATA under "DATA", saves them to
 * KeywordCache, and stores the whole body under <key>_v<version>, which loadFromCache later
 * parses.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachedRequest extends BaseRequest {
    private CacheEntry cache;

    public CachedRequest(Context context) {
        super(context);

    }

    @Override
    protected JSONObject buildBody(JSONObject json, Object[] io) throws JSONException {
        cache = new CacheCleaner2(context, getKey() + "_vr" + getVersion());
        String content = cache.getContent();
        JSONObject response = null;
        if(content != null) {
            response = new JSONObject(content);
        }
        return response == null ? json.put("TIMESTAMP", 0)
                : json.put("TIMESTAMP", response.optString("TIMESTAMP"));
    }

    @Override
    protected int handleBody(int statusCode, JSONObject body, Object[] io) throws JSONException {
        final List<HotKeyword> items = new ArrayList<HotKeyword>();
        if (200 == statusCode) {
            String dataContent = body.optString("DATA");
            if (!StringUtils2.isEmpty(dataContent)) {
                storeData(dataContent, items);
                putListMeta(items, "DATA");
                // 热词缓存实例已存在时直接保存，否则交由TaskRunner执行
                if (KeywordCache.instance != null) {
                    KeywordCache.getInstance(context).saveKeywords(getKey(), items);
                } else {
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            KeywordCache.getInstance(context).saveKeywords(getKey(), items);
                        }
                    });
                }

            }
            // cache is set only by buildBody, so a parse through loadFromCache does not save
            // again.
            if (cache != null) {
                cache.delete();
                cache = null;
                cache = new CacheCleaner2(context, getKey() + "_v" + getVersion());
                cache.save(System.currentTimeMillis(), 0L, body.toString());
            }
        }
        return statusCode;
    }

    protected abstract void storeData(String content, List<HotKeyword> items) throws JSONException;

    /**
     * 从本地缓存中解析结果
     */
    public int loadFromCache(){
        CacheEntry cache = new CacheCleaner2(context, getKey() + "_v" + getVersion());
        String content = cache.getContent();
        // A missing cache gives null content and therefore -3.
        return processResponse(200, content);
    }
}
