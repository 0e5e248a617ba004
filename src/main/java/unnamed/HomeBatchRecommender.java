package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页推荐（列表、双列模式），合并推荐请求与精选应用列表的第一页
 */
public class HomeBatchRecommender extends BaseAppLoader implements BaseRequest.Listener {

    private static final int PAGE_SIZE = 20;

    private BaseRequest.Listener listener;

    /** 1 list mode, 2 grid mode; the cache keeps each apart. */
    private int pageType;

    /** Set to whether the list has further pages to load. */
    private AtomicBoolean autoRefresh;

    public HomeBatchRecommender(Context context, int pageType, AtomicBoolean autoRefresh) {
        super(context);
        this.pageType = pageType;
        this.autoRefresh = autoRefresh;
    }

    public void setListener(BaseRequest.Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends the recommend request and the first page of the featured apps together. On 200 the
     * blocks, apps and feed banners are added to the outputs, and the answer's report parameters
     * go into rpParams (two slots).
     */
    public int loadRecommend(List<AppSearchInfo> blocks, List<AppInfo> apps, List<LaunchItemInfo> feeds,
            String path, final Object[] rpParams) {
        List<AppSearchInfo> outputBlocks = new ArrayList<AppSearchInfo>();
        List<AppInfo> outputApps = new ArrayList<AppInfo>();
        List<LaunchItemInfo> outputFeeds = new ArrayList<LaunchItemInfo>();
        RecommendNewRequest recommendRequest = new RecommendNewRequest(context);
        recommendRequest.setPath(path);
        recommendRequest.setInput().setOutput(outputBlocks);
        FeaturedRequest featuredRequest = new FeaturedRequest(context) {
            @Override
            protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
                reportPostNum(body, rpParams);
                return super.handleBody(code, body, output);
            }
        };
        featuredRequest.setPath(path);
        featuredRequest.setInput(0, PAGE_SIZE).setOutput(outputApps, outputFeeds, new AtomicInteger(), new ArrayList<String>());
        addListener(this);
        int result = combine(recommendRequest, featuredRequest).andThen(recommendRequest, featuredRequest).send();
        if (result == 200) {
            blocks.addAll(outputBlocks);
            apps.addAll(outputApps);
            feeds.addAll(outputFeeds);
            autoRefresh.set(outputApps.size() >= PAGE_SIZE);
        }
        return result;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected String getCacheKey(Object... args) {
        return "HOME_BATCH_RECOMMEND_" + pageType;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /** A cached answer goes to the listener as [apps, feed banners, blocks]. */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int errorCode, Object... result) {
        if (listener == null || result == null || isErrorCode(errorCode)) {
            return;
        }
        List<AppSearchInfo> outputBlocks = new ArrayList<AppSearchInfo>();
        List<AppInfo> outputApps = new ArrayList<AppInfo>();
        List<LaunchItemInfo> outputFeeds = new ArrayList<LaunchItemInfo>();
        if (result.length > 0 && result[0] instanceof RecommendNewRequest) {
            Object[] output = ((RecommendNewRequest) result[0]).getOutput();
            if (output != null && output.length > 0 && output[0] instanceof List<?>) {
                outputBlocks.addAll((List<AppSearchInfo>) output[0]);
            }
        }
        if (result.length > 1 && result[1] instanceof FeaturedRequest) {
            Object[] output = ((FeaturedRequest) result[1]).getOutput();
            if (output != null && output.length > 1) {
                if (output[0] instanceof List<?>) {
                    outputApps.addAll((List<AppInfo>) output[0]);
                }
                if (output[1] instanceof List<?>) {
                    outputFeeds.addAll((List<LaunchItemInfo>) output[1]);
                }
            }
        }
        listener.onResult(errorCode, outputApps, outputFeeds, outputBlocks);
    }
}
