package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home page of the one- and two-column layouts: the recommend blocks
 * ({@link RecommendNewRequest}) and the home tab's apps and banners ({@link HomeTabRequest}) in one
 * cached batch. The listener of an expired cache's refresh gets the apps, the banners and the
 * blocks, in that order.
 */
public class HomeBatchRecommender extends BaseAppLoader implements BaseRequest.Listener {
    private final int pageType;
    private BaseRequest.Listener listener;

    /**
     * @param pageType the home layout (1 or 2); each has its own cache
     */
    public HomeBatchRecommender(Context context, int pageType, AtomicBoolean autoRefresh) {
        super(context);
        this.pageType = pageType;
    }

    public void setListener(BaseRequest.Listener listener) {
        this.listener = listener;
    }

    /**
     * Loads the first 40 apps. The outputs are filled only on 200; rpParams gets the number
     * report's pair of the answer (see {@link AppBannerParser#reportPostNum}).
     */
    public int loadRecommend(List<AppSearchInfo> blocks, List<AppInfo> appList,
            List<LaunchItemInfo> feedList, String path, final Object[] rpParams) {
        List<AppSearchInfo> outputBlocks = new ArrayList<AppSearchInfo>();
        List<AppInfo> outputApps = new ArrayList<AppInfo>();
        List<LaunchItemInfo> outputFeeds = new ArrayList<LaunchItemInfo>();
        RecommendNewRequest req1 = new RecommendNewRequest(context);
        req1.setPath(path);
        req1.setInput().setOutput(outputBlocks);
        HomeTabRequest req2 = new HomeTabRequest(context) {
            @Override
            protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
                reportPostNum(body, rpParams);
                return super.handleBody(code, body, output);
            }
        };
        req2.setPath(path);
        req2.setInput(0, 40).setOutput(outputApps, outputFeeds);
        addListener(this);
        int result = combine(req1, req2).send();
        if (result == 200) {
            blocks.addAll(outputBlocks);
            appList.addAll(outputApps);
            feedList.addAll(outputFeeds);
        }
        return result;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected String getCacheKey(Object... args) {
        return "HOME_BATCH_RECOMMEND_" + pageType + "_v26";
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResult(int errorCode, Object... result) {
        if (listener == null || result == null || result.length < 2 || isErrorCode(errorCode)) {
            return;
        }
        Object[] blocks = ((BaseRequest) result[0]).getOutput();
        Object[] apps = ((BaseRequest) result[1]).getOutput();
        listener.onResult(errorCode, apps[0], apps[1], blocks[0]);
    }
}
