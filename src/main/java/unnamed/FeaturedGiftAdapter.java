/*
 * Drives a paged feature list in two phases, with an optional header slot at position 0. In the
 * first phase each page comes from FeaturedListRequest, which also fills firstRespSize and
 * firstRespCount; these then serve as the response size and the next page size. Once a first-phase
 * page comes back short or empty without an error, isSecondPhase flips, and later pages come from
 * FeaturedMoreRequest using the base page size. When layoutConfig.hasContent(), every position is
 * shifted by one so that position 0 is the header. Items and view types are memoized per position
 * and dropped whenever items or banners are applied. entryStates carries recommendation info per
 * banner id across reloads.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FeaturedGiftAdapter extends BaseFeatureAdapter {

	/**
	 * Returned by getItem for position 0 when layoutConfig has content.
	 */
	private List<AppSearchInfo> headerEntries = new ArrayList<>(3);
	/**
	 * Keyed by banner id and filled by onItemsLoaded for type-34 banners. updateItems and
	 * restoreStatusFromGroups read it to turn reloaded type-26/29 banners back into type 34.
	 */
	private Map<String, DownloadRecommInfo> entryStates = new HashMap<>();

	/**
	 * Shown at position 0 by getDataView when layoutConfig has content. It is assigned only on the
	 * UI thread through setHeaderView.
	 */
	private View headerView = null;
	/**
	 * Maps position to view type. A lookup result of -1 means not cached yet. It is cleared in
	 * applyItems and applyBanners because positions can change.
	 */
	private SparseIntArray viewTypeCache = new SparseIntArray();
	/**
	 * Maps position to item and is filled lazily by getItem. It is cleared together with
	 * viewTypeCache.
	 */
	private SparseArray<Object> itemCache = new SparseArray<>();

	// 页面路径
	private String basePath;

	// 刷新后请求路径追加标记
	private boolean pathNeedsSuffix = false;

	// 是否已进入第二次请求
	private boolean isSecondPhase = false;
	
	// 第一次请求返回的条目数，第一阶段用作分页大小
	private AtomicInteger firstRespCount = new AtomicInteger(0);
	
	// 第一次请求的响应条目数
	private AtomicInteger firstRespSize = new AtomicInteger(0);
	
	// 第二次请求尚未成功过
	private boolean secondPending = true;

	/**
	 * The FeatureListView passed in as headerView. Its hasContent() decides whether all positions
	 * are shifted by one for the header slot.
	 */
	private FeatureListView layoutConfig;

	/**
	 * Only the current int values of firstCount and again_Count are read, so later changes to the
	 * caller's AtomicIntegers are not seen here; setResponseCount re-syncs the page size. basePath
	 * is captured once, at construction.
	 */
	public FeaturedGiftAdapter(MarketBaseActivity context,
			List<ListEntry> entries, List<LaunchItemInfo> headers,
			ListView listView, FeatureListView headerView, BaseChannelView pageView,
			int pageSize,AtomicInteger firstCount,AtomicInteger again_Count) {
		super(context, entries, headers, listView, pageView, pageSize);

		layoutConfig = headerView;
		viewTypeCache.clear();
		itemCache.clear();
		basePath = OpPathLabels.getPath();
		
		// Seeds the first-phase page size.
		firstRespCount.set(firstCount.get());
		// Paging resumes after the entries already counted in again_Count.
		setLoadedCount(again_Count.get());
		setCanLoadMore(true);
		setAutoLoadEnabled(true);
	}
	
	@Override
	public void setLoadedCount(int loadedCount) {
		this.loadedCount = loadedCount;
	}
	
	@Override
	public boolean isGestureEnabled() {
		return true;
	}
	
	/**
	 * Changes the page size only while still in the first phase.
	 */
	public void setResponseCount(AtomicInteger respCount) {
		firstRespCount.set(respCount.get());
	}
	
	@Override
	public int getPageSize() {
		// In the first phase the page size is whatever FeaturedListRequest last wrote into
		// firstRespCount, so each response can resize the next page. After the switch, the base
		// page size applies.
		return !isSecondPhase && firstRespCount != null ? firstRespCount.get() : super.getPageSize();
	}

	@Override
	protected void updateLoadedCount(List<? extends ListEntry> items) {

    }

	/**
	 * The first phase ignores the lists and reports firstRespSize, as filled by
	 * FeaturedListRequest. The second phase counts the lists through the base implementation.
	 */
	@Override
	protected int getResponseSize(List<ListEntry> entries,
			List<LaunchItemInfo> banners) {
		int respSize = 0;
		if (!isSecondPhase) {
			Logger.info("FeaturedAppInfo Req [First] Protocol respSize = "+ firstRespSize.get());
			respSize = firstRespSize.get();
		} else {
			Logger.info("FeaturedAppInfo Req [Second] Protocol respSize = "+ super.getResponseSize(entries, banners));
			respSize = super.getResponseSize(entries, banners);
		}
		return respSize;
	}

	/**
	 * The first second-phase request starts at 0 and resets loadedCount, so FeaturedMoreRequest
	 * starts from its own offset rather than the first phase's. For example, if 20 entries came
	 * from the first phase, the next start is 0, not 20. After one second-phase success, starts
	 * follow loadedCount again.
	 */
	@Override
	protected int getCurrentLoadedCount() {
		int startPosition = 0;
		if (!isSecondPhase) {
			startPosition = loadedCount;
		} else if (secondPending) {
			setLoadedCount(0);
		} else {
			startPosition = loadedCount;
		}
		return startPosition;
	}
	
	@Override
	protected final int requestPage(List<ListEntry> outEntries,List<LaunchItemInfo> outBanners, int startPosition, int requestSize) {
		int statusCode = super.requestPage(outEntries, outBanners, startPosition, requestSize);

		// The first non-error second-phase response clears secondPending, which switches
		// getCurrentLoadedCount back to using loadedCount.
		if (!BaseRequest.isErrorCode(statusCode)) {
			if (isSecondPhase && secondPending) {
				secondPending = false;
				Logger.info("FeaturedAppInfo Req [Second] Protocol succeed!");
			}
		}
		return statusCode;
	}

	@Override
	protected boolean hasReachedTarget(int responseSize, int requestSize, int statusCode) {
		// 第一次请求响应条目不足且未出错时，转入第二次请求
		boolean hasMore = true;
		// In the first phase this method returns true in every case. For example, requesting 20
		// and receiving 12 with a non-error status other than -1 sets isSecondPhase, so the next
		// createPagedResult builds a FeaturedMoreRequest. An error status or -1 keeps the first
		// phase.
		if (!isSecondPhase) {
			Logger.debug("isHasMore statusCode " + statusCode + ", responseSize " + responseSize);
			if ((responseSize < requestSize || responseSize == 0)
					&& !BaseRequest.isErrorCode(statusCode)
					&& statusCode != -1) {
				isSecondPhase = true;
				Logger.info("FeaturedAppInfo Req [First] Protocol end,req [Second] Protocol");
			}
		} else {
			Logger.info("FeaturedAppInfo Req [Second] Protocol next? "+ super.reachedTarget(responseSize, requestSize));
			// The second phase uses the base size comparison.
			hasMore = super.reachedTarget(responseSize, requestSize);
		}
		return hasMore;
	}


	@Override
	protected BaseRequest createPagedResult(List<ListEntry> outEntries,List<LaunchItemInfo> outBanners, int startPosition, int requestSize) {
		PagedRequest paged;
		// In both branches the ",1114134" suffix is added to only one request after
		// onRefreshClick, because the flag is cleared as soon as it is used.
		if (!isSecondPhase) {
			Logger.info("FeaturedAppInfo Req [First] Protocol================startPosition="+ startPosition+ ",requestSize=" + requestSize+ "======================");
			FeaturedListRequest task = new FeaturedListRequest(context);
			paged = task;
			if (pathNeedsSuffix) {
				task.setPath(basePath + ",1114134");
				pathNeedsSuffix = false;
			} else {
				task.setPath(basePath);
			}
			// firstRespSize and firstRespCount are outputs here; getResponseSize and getPageSize
			// read what this request writes into them.
			task.setInput(startPosition, requestSize).setOutput(outEntries, firstRespSize, firstRespCount, outBanners,null);
		} else {
			Logger.info("FeaturedAppInfo Req [Second] Protocol================startPosition=" + startPosition
					+ ",requestSize=" + requestSize+ "======================");

			FeaturedMoreRequest task = new FeaturedMoreRequest(context, 0);
			paged = task;
			// getDataCount() includes the header slot when layoutConfig has content.
			task.setExistingCount(getDataCount());
			if (pathNeedsSuffix) {
				task.setPath(basePath + ",1114134");
				pathNeedsSuffix = false;
			} else {
				task.setPath(basePath);
			}
			task.setInput(startPosition, requestSize).setOutput(outEntries, outBanners);
		}
		return paged;
	}

	@Override
	protected CharSequence getAppSubtitle(int position, AppInfo data) {
		return AppManager.getUpdateText(getActivity(), data.getFileSize(), data.getProductId(), data.getPackageName(), data.getSubtitleType());
	}

	@Override
	protected void onRefreshClick() {
		// The flag is set before the base refresh runs, so the next request built by
		// createPagedResult carries the suffix.
		pathNeedsSuffix = true;
		super.onRefreshClick();
	}

	@Override
	protected int getEmptyViewType() {
		return 1114113;
	}

	@Override
	protected int getExtraViewType(int requiredHeight) {
		int viewTypeResult = 0;
		// Only 0, 5 and 8 are mapped; any other value yields 0.
		switch (requiredHeight) {
		case 0:
			viewTypeResult = 1114114;
			break;
		case 5:
			viewTypeResult = 1114115;
			break;
		case 8:
			viewTypeResult = 1114116;
			break;
		}
		return viewTypeResult;
	}
	
	@Override
	public int getSpanCount(int statusCode, int type) {
		int viewSpanResult = 0;
		// Types 0 to 4 get fixed values; any other type falls back to the base.
		switch (type) {
		case 0:
			viewSpanResult = 1114123;
			break;
		case 1:
			viewSpanResult = 1114124;
			break;
		case 2:
			viewSpanResult = 1114125;
			break;
		case 3:
			viewSpanResult = 1114126;
			break;
		case 4:
			viewSpanResult = 1114127;
			break;
		default:
			viewSpanResult = super.getSpanCount(statusCode, type);
			break;
		}
		return viewSpanResult;

	}

	@Override
	public int getBannerSourceStatId() {
		return 1114123;
	}
	
	@Override
	public int getBannerSpan(int position) {
		return 1114128;
	}
	
	@Override
	public int getVariantCount() {
		return 1114130;
	}

	public void setHeaderView(final View header) {
		// When called off the UI thread, both the assignment and notifyDataSetChanged are posted
		// together, so the list never re-renders with a half-applied header.
		if (getActivity().getUiThreadId() == android.os.Process.myTid()) {
			headerView = header;
			notifyDataSetChanged();
		} else {
			getActivity().postRunnable(new Runnable() {
				@Override
				public void run() {
					headerView = header;
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Acts only when the cached item at position is a BannerEntry with the same banner id. newItem
	 * is cast to BannerEntry, so it must be one. The recomputed view type is written straight into
	 * viewTypeCache, so getDataViewType returns it without a cache clear.
	 */
	public void updateItem(int position, LaunchItemInfo newItem) {
		Object oldItem = this.itemCache.get(position);
		if (oldItem instanceof BannerEntry) {
			BannerEntry bannerEntry = (BannerEntry) oldItem;
			if (bannerEntry.getBannerId().equals(((BannerEntry) newItem).getBannerId())) {
				bannerEntry.setType(newItem.getType());
				int newSubscriptionType = getSubscribeViewType(newItem);
				this.viewTypeCache.put(position, newSubscriptionType);
			}
		}
	}
	
	@Override
	public void onItemsLoaded(int percent, long size, DownloadRecommInfo info) {
		// The first argument is used as the item position in itemCache.
		Object bannerCache = this.itemCache.get(percent);
		if (bannerCache instanceof BannerEntry) {
			BannerEntry bannerEntry = (BannerEntry) bannerCache;
			// Only type-34 banners receive the info. Recording it in entryStates lets updateItems
			// and restoreStatusFromGroups reapply it after the list is reloaded.
			if (bannerEntry.getType() == 34) {
				bannerEntry.getRecommData().setRecommInfo(info);
				this.entryStates.put(bannerEntry.getBannerId(), info);
			}
		}
	}

	/**
	 * Memoized. The first lookup for a position computes the item and appends it to itemCache.
	 */
	@Override
	public Object getItem(int position) {
		Object retResult = this.itemCache.get(position);
		if (retResult == null) {
			retResult = isFirstOfType(position);
			this.itemCache.append(position, retResult);
		}

		return retResult;
	}

	/**
	 * With content, position 0 maps to headerEntries and position n maps to base item n-1; for
	 * example, position 3 reads super.getItem(2). Without content, the position is passed through
	 * unchanged.
	 */
	private Object isFirstOfType(int firstOfType) {
		return !layoutConfig.hasContent() ? super.getItem(firstOfType)
				: firstOfType == 0 ? this.headerEntries : super
						.getItem(firstOfType - 1);
	}

	@Override
	public long getItemId(int position) {
		long positionId = position;
		if (!layoutConfig.hasContent()) {
			return super.getItemId(position);
		}
		// The header slot always has id 0.
		if (position == 0) {
			return 0L;
		}

		// For example, with 11 data rows and headerView set, position 10 returns 10. Other
		// positions use the base id for the unshifted position.
		return position == getDataCount() - (this.headerView == null ? 0 : 1) ? positionId
				: super.getItemId(position);
	}

	@Override
	public int getDataCount() {
		// One extra row for the header slot.
		return !layoutConfig.hasContent() ? super.getDataCount()
				: super.getDataCount() + 1;
	}

	@Override
	protected int getExtraViewTypes() {
		return super.getExtraViewTypes() + 1;
	}

	/**
	 * The argument is used as the position key; -1 marks an uncached entry.
	 */
	@Override
	protected int getDataViewType(int requiredSpan) {
		int viewType = this.viewTypeCache.get(requiredSpan, -1);
		if (viewType == -1) {
			viewType = computeViewType(requiredSpan);
			this.viewTypeCache.append(requiredSpan, viewType);
		}
		return viewType;
	}

	private int computeViewType(int result) {
		// With content, the header slot gets view type 32 and position n uses the base type of
		// n-1.
		return !layoutConfig.hasContent() 
			    ? super.getDataViewType(result) 
			    : result == 0 ? 32 : super.getDataViewType(result - 1);
	}

	@Override
	protected CharSequence getAppSummary(int position, AppInfo data) {
		// Download count text followed by the downloadnums string resource.
		return data.getDownloadCountText()
				+ getActivity().getStringValue(R.string.downloadnums);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		View dataView = null;
		if (!layoutConfig.hasContent()) {
			dataView = super.getDataView(position, convertView, parent);
		} else if (position == 0) {
			// The header row is sized to the list's measured width and layoutConfig's header
			// height, with padding cleared. convertView is ignored here, so headerView must
			// already have been set through setHeaderView.
			int requestHeight = layoutConfig.getHeaderHeight();

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(getListView().getMeasuredWidth(), requestHeight);
			this.headerView.setLayoutParams(params);
			this.headerView.setPadding(0, 0, 0, 0);
			dataView = this.headerView;
		} else {
			dataView = super.getDataView(position, convertView, parent);
		}

		return dataView;
	}

	@Override
	protected int getMaxCount() {
		// Counts the header slot in the maximum.
		if (this.layoutConfig.hasContent()) {
			return super.getMaxCount() + 1;
		} else {
			return super.getMaxCount();
		}
	}

	@Override
	protected void applyItems(List<? extends ListEntry> entryList) {
		// Caches are cleared first because positions may shift. Status is restored before the base
		// call, so the base receives entries already upgraded to type 34.
		this.viewTypeCache.clear();
		this.itemCache.clear();
		restoreStatusFromGroups(entryList);
		super.applyItems(entryList);
	}

	@Override
	protected void applyBanners(List<LaunchItemInfo> banners, int pageCount,boolean append) {
		// Same order as applyItems: clear the caches, upgrade the banners, then hand them to the
		// base.
		this.viewTypeCache.clear();
		this.itemCache.clear();
		updateItems(banners);
		super.applyBanners(banners, pageCount, append);
	}

	public void updateItems(List<LaunchItemInfo> body) {
		if (this.entryStates != null && this.entryStates.size() != 0
				&& body != null && body.size() != 0) {
			for (LaunchItemInfo launchItemInfo : body) {
				// Only banners of type 26 or 29 pass these nested checks.
				if (launchItemInfo.getType() != 26)
					if (launchItemInfo.getType() != 29)
						continue;
				BannerEntry bannerEntry = (BannerEntry) launchItemInfo;

				// A status of 2 blocks the upgrade even when info was stored for this banner id.
				if (bannerEntry.getStatus() != 2
						&& this.entryStates.get(bannerEntry
								.getBannerId()) != null) {
					bannerEntry
							.setType(34);
					bannerEntry
							.getRecommData()
							.setRecommInfo(this.entryStates
									.get(bannerEntry
											.getBannerId()));
				}
			}
		}
	}
	
	public void restoreStatusFromGroups(List<? extends ListEntry> entryList) {
		if (this.entryStates != null && this.entryStates.size() != 0
				&& entryList != null && entryList.size() != 0) {
			for (ListEntry groupItem : entryList) {
				// Only kind-1 group entries carry a launch item to restore. The upgrade rules are
				// the same as in updateItems.
				if (groupItem.getKind() != 1)
					continue;
				LaunchItemInfo launchItemInfo = groupItem
						.getLaunchItem();

				if (launchItemInfo.getType() != 26)
					if (launchItemInfo.getType() != 29)
						continue;
				BannerEntry bannerEntry = (BannerEntry) launchItemInfo;

				if (bannerEntry.getStatus() != 2
						&& this.entryStates.get(bannerEntry
								.getBannerId()) != null) {
					bannerEntry
							.setType(34);
					bannerEntry
							.getRecommData()
							.setRecommInfo(this.entryStates
									.get(bannerEntry.getBannerId()));
				}
			}
		}
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With content, clicks on position 0 (the header) are dropped.
		if (!layoutConfig.hasContent()) {
			super.onItemClick(parent, view, position, id);
		} else if (position != 0) {
			super.onItemClick(parent, view, position, id);
		}
	}

}
