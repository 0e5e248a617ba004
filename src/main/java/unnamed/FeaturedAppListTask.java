/*
 * Loads the featured home list in one batched call that pairs a recommendation request with the
 * first featured page. loadFeatured stages everything in fresh local lists and counters, then
 * sends both requests through the inherited combine and send. It copies into the caller's holders
 * only when the batch returns 200. The task also registers itself as a listener of its own batch,
 * so onResult unpacks the two request objects it receives and passes their outputs on to the
 * listener given to setListener.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 首页精选列表，合并推荐请求与精选页请求
 */
public class FeaturedAppListTask extends BatchRequest implements BaseRequest.Listener {
	
	/**
	 * Outside receiver for onStart and onResult. It may stay null, and then both callbacks do
	 * nothing.
	 */
	private BaseRequest.Listener listener;
	
	public FeaturedAppListTask(Context context) {
		super(context);
	}
	
	public void setListener(BaseRequest.Listener listener){
		this.listener = listener;
	}

	/**
	 * Any holder argument may be null to skip that output. On a result other than 200, none of
	 * them is touched.
	 */
	public int loadFeatured(List<AppSearchInfo> recommendations, List<ListEntry> featuredEntries, AtomicInteger counts, AtomicInteger pages, List<LaunchItemInfo> dialogs, List<LaunchItemInfo> shortcuts, final String path){
		List<AppSearchInfo> outputRecom = new ArrayList<AppSearchInfo>();
		List<ListEntry> outputFeatured = new ArrayList<ListEntry>();
		List<LaunchItemInfo> outputDialog = new ArrayList<LaunchItemInfo>();
		List<LaunchItemInfo> outputShortcut = new ArrayList<LaunchItemInfo>();
		AtomicInteger outputPages = new AtomicInteger();
		AtomicInteger outputCounts = new AtomicInteger();
		RecommendNewRequest recommendReq = new RecommendNewRequest(context);
		recommendReq.setPath(path);
		recommendReq.setInput().setOutput(outputRecom);
		FeaturedPageRequest firstPageReq = new FeaturedPageRequest(context);
		firstPageReq.setPath(path);
		// Asks for ten entries from index 0. The five outputs are registered in this order, and
		// onResult relies on it when it reads them back by position.
		firstPageReq.setInput(0, 10).setOutput(outputFeatured, outputCounts, outputPages, outputDialog, outputShortcut);
		// Registering itself makes the batch report back through onStart and onResult below.
		addListener(this);
		int result = combine(recommendReq, firstPageReq).setOutput(recommendReq, firstPageReq).send();
		if (result == 200) {
			if (recommendations != null)
			recommendations.addAll(outputRecom);
			if (featuredEntries != null)
			featuredEntries.addAll(outputFeatured);
			if (counts != null)
			counts.set(outputCounts.get());
			if (pages != null)
			pages.set(outputPages.get());
			if (dialogs != null)
			dialogs.addAll(outputDialog);
			if (shortcuts != null)
			shortcuts.addAll(outputShortcut);
		}
		return result;
	}
	
	@Override
	protected boolean isCacheable() {
		return true;
	}
	
	@Override
	protected String getCacheKey(Object... args) {
		// The key ignores its arguments, so every load shares one cache entry.
		return "HOME_FEATURED_PAGE_LIST_v26";
	}

	@Override
	public void onStart() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int errorCode, Object... result) {
		Logger.debug("FeaturedAppInfo on CACHE refresh=======");
		if (listener != null && result != null && !isErrorCode(errorCode)) {
			List<AppSearchInfo> outputRecom = new ArrayList<AppSearchInfo>();
			List<ListEntry> outputFeatured = new ArrayList<ListEntry>();
			AtomicInteger outputCounts = new AtomicInteger();
			AtomicInteger outputPages = new AtomicInteger();
			List<LaunchItemInfo> outputDialog = new ArrayList<LaunchItemInfo>();
			List<LaunchItemInfo> outputShortcut = new ArrayList<LaunchItemInfo>();
			// result[0] is expected to be the recommendation request and result[1] the featured
			// page, matching the order passed to combine. Anything of another type is skipped, and
			// its output stays empty.
			if (result.length > 0) {
				Object o = result[0];
				if (o instanceof RecommendNewRequest) {
					RecommendNewRequest req = (RecommendNewRequest)o;
					Object[] output = req.getOutput();
					if (output != null && output.length > 0) {
						Object output1 = output[0];
						if (output1 instanceof List<?>) {
							outputRecom.addAll((List<AppSearchInfo>)output1);
						}
					}
				}
			}
			if (result.length > 1) {
				Object o = result[1];
				if (o instanceof FeaturedPageRequest) {
					FeaturedPageRequest firstPageReq = (FeaturedPageRequest) o;
					Object[] output = firstPageReq.getOutput();
					// Needs all five outputs, in the order set in loadFeatured: entries, count,
					// pages, dialogs, shortcuts.
					if (output != null && output.length > 4) {
						Object output1 = output[0];
						if (output1 instanceof List<?>) {
							outputFeatured.addAll((List<ListEntry>) output1);
						}
						Object output2 = output[1];
						if (output2 instanceof AtomicInteger) {
							outputCounts.set(((AtomicInteger)output2).get());
						}
						Object output3 = output[2];
						if (output3 instanceof AtomicInteger) {
							outputPages.set(((AtomicInteger)output3).get());
						}
						Object output4 = output[3];
						if (output4 instanceof List<?>) {
							outputDialog.addAll((List<LaunchItemInfo>) output4);
						}
						Object output5 = output[4];
						if (output5 instanceof List<?>) {
							outputShortcut.addAll((List<LaunchItemInfo>) output5);
						}
					}
				}
			}
			
			// The listener gets the recommendations last, after the five featured-page outputs,
			// unlike the argument order of loadFeatured.
			listener.onResult(errorCode, outputFeatured, outputCounts, outputPages, outputDialog, outputShortcut, outputRecom);
		}
	}
}
