/*
 * Splits a list of installed apps into pages and sends one game-list request per page on
 * background tasks, then polls until every page has finished or about a minute has passed.
 * setInput must run before sending, because it fixes the page size and page count and resets the
 * counters. Each task records its status code in responses, and its completion callback counts
 * pages under the instance lock, setting finished when the last page is done. The overall result
 * is 200 only when every page answered 200 or 204, and only then are the game types gathered by
 * the page requests committed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDistinguishRequest extends BaseRequest {

    /**
     * Set by setInput. Each page is a subList view over this list, so the list must not be changed
     * while the page tasks run.
     */
    private List<InstalledAppInfo> installedApps;

    private int pageCount;

    /**
     * Number of page tasks whose callback has run, guarded by the instance lock. It is compared
     * against pageCount to set finished.
     */
    private Integer completedCount;

    private int totalCount;

    private int pageSize;

    private boolean finished = false;

    /**
     * Status codes of page requests that have returned, guarded by locking the list itself.
     */
    private ArrayList<Integer> responses = new ArrayList<Integer>();

    public GameDistinguishRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "MY_GAME_DISTINGUISH_BASE";
    }

    @Override
    public BaseRequest setOutput(Object... args) {
        super.setOutput(args);
        return this;
    }

    @Override
    protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
        // Sends no body of its own. The work is done in doRequest by the per-page requests, which
        // build their own bodies.
        return null;
    }

    @Override
    public BaseRequest setInput(Object... args) {
        super.setInput(args);
        installedApps = (List<InstalledAppInfo>) args[0];
        // 总数
        totalCount = installedApps.size();
        //每页个数
        pageSize = AppPreferenceStore.getInstance(context).getMyGameGift();

        // A stored page size of 0 falls back to 20 apps per page.
        if (pageSize == 0) {
            pageSize = 20;
        }
        Logger.info("my game pageSize:" + pageSize);
        // 总页数
        pageCount = (totalCount % pageSize) > 0 ? (totalCount / pageSize + 1) : (totalCount / pageSize);

        // Resetting here stops a reused request from counting pages or responses from an earlier
        // run.
        completedCount = 0;
        finished = false;
        synchronized (responses) {
            responses.clear();
        }

        return this;
    }

    // sends one request per page in parallel and waits for all of them
    @Override
    protected int doRequest(boolean async) {
        for (int i = 0; i < pageCount; i++) {
            int startIndex = i * pageSize;
            // endIndex is clamped to totalCount. With 45 apps and a page size of 20, the third
            // page starts at 40 and ends at 45.
            int endIndex = ((totalCount - startIndex) > pageSize) ? (i * pageSize + pageSize) : (i * pageSize + (totalCount - startIndex));
            final List<InstalledAppInfo> page = installedApps.subList(startIndex, endIndex);
            Logger.info("pageination soft Game request: " + "start=" + startIndex + ", end=" + endIndex);
            final GameListRequest request = new GameListRequest(context);
            // Every page request goes to the same path as this request.
            request.setPath(getPath());
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    int code = request.setInput(page).sendRequest(false);
                    synchronized (responses) {
                        responses.add(code);
                    }
                    Logger.info("pageination soft Game request No." + completedCount);
                }
            }, new Callback() {
                @Override
                public void onComplete() {
                    // Locks the outer instance so callbacks running on different threads do not
                    // lose increments.
                    synchronized (GameDistinguishRequest.this) {
                        completedCount++;
                        if (completedCount == pageCount) {
                            finished = true;
                        }
                    }
                }
            });
        }
        int i = 0;
        // Polls every 20 ms up to 3000 times, about 60 seconds. Pages still running after that
        // count as missing responses below. With no installed apps, pageCount is 0, no callback
        // ever sets finished, and the loop runs the full time.
        while (i < 3000 && !finished) { // 预计60秒内结束请求
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                Logger.error(e);
            }
            i++;
        }
        // No responses or fewer responses than pages gives -1, and any recorded code other
        // than 200 or 204 gives -1. Only otherwise are game types committed and 200 returned.
        if (responses.size() != 0 && responses.size() == pageCount) {
            for (int m = 0; m < responses.size(); m++) {
                if (responses.get(m) != null && responses.get(m) != 200 && responses.get(m) != 204) {
                    return -1;
                }
            }
            SessionState.getInstance(context).commitGameTypes();
            return 200;
        } else {
            return -1;
        }
    }

    @Override
    protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
        return status;
    }
}
