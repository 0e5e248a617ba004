/*
 * Adds an optional header row at position 0 to the feature list adapter, active whenever
 * headerConfig reports content; every data position, count and click is then shifted by one. View
 * types and items are memoized per position in two sparse caches, which are cleared each time
 * items or banners are applied. Downloaded recommendation info is kept per banner id, so matching
 * banners can be restored to the recommendation level when banners are applied again. After items
 * change, banners whose positions point past the loaded items are packed right after them.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class HeaderAppListAdapter extends FeatureListAdapter
{
    /**
     * Returned as the item at position 0 when the header is active.
     */
    private List<AppSearchInfo> headerItems = new ArrayList<AppSearchInfo>(3);
    /**
     * Recommendation info keyed by banner id, filled in onItemsLoaded and read back by
     * updateItems.
     */
    private Map<String, DownloadRecommInfo> cacheMap = new HashMap<String, DownloadRecommInfo>();
    private View headerView = null;
    /**
     * Position to view type. -1 marks a missing entry, so a computed type of -1 is recomputed on
     * every call.
     */
    private SparseIntArray typeCache = new SparseIntArray();
    /**
     * Position to resolved item. A null result is stored as null and therefore resolved again on
     * the next call.
     */
    private SparseArray<Object> itemCache = new SparseArray<Object>();
    private FeatureListView headerConfig;

    public HeaderAppListAdapter(MarketBaseActivity paramMarketBaseActivity, List<AppInfo> paramList, List<LaunchItemInfo> paramBanners, ListView paramListView, FeatureListView paramFeatureListView, BaseChannelView mGroupView,int paramInt)
    {
	super(paramMarketBaseActivity, paramList, paramBanners, paramListView, mGroupView, paramInt);
	this.headerConfig = paramFeatureListView;
	this.typeCache.clear();
	this.itemCache.clear();
    }

    public void setHeaderView(final View paramView)
    {
	// On the UI thread the header is set and the list notified at once; from any other thread both
	// steps are posted to the UI thread.
	if (getActivity().getUiThreadId() == android.os.Process.myTid())
	{
	    this.headerView = paramView;
	    notifyDataSetChanged();
	}
	else
	{
	    getActivity().postToUiThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        HeaderAppListAdapter.this.headerView = paramView;
	        HeaderAppListAdapter.this.notifyDataSetChanged();
	      }
	    });
	}
    }

    @Override
    protected CharSequence getItemCenterInfo(int position,AppInfo paramAppInfo)
    {
	return AppManager.getUpdateText(getActivity(), paramAppInfo.getSize(),
	                paramAppInfo.getProductId(), paramAppInfo.getPackageName(), paramAppInfo.getVersionCode());
    }

    @Override
    protected void refreshBannerPositions(List<LaunchItemInfo> paramList,int offsetPosition,boolean ignoreCancel)
    {
	if(paramList != null)
	{
           // offset is the number of loaded data items, or 0 when none are loaded. offsetPosition
           // and ignoreCancel are not read.
           int offset=0;
	   List<LaunchItemInfo> toJustify = new ArrayList<LaunchItemInfo>();
           if (this.dataItems != null)
		   offset=this.dataItems.size();

	   // banners positioned past the loaded items are moved to follow them in order
	   int runningCount = offset;
	   LaunchItemInfo localBanner;
	   Iterator iterator=paramList.iterator();
	   while(iterator.hasNext()){
               localBanner =(LaunchItemInfo) iterator.next();
	       if (localBanner == null) continue;
	       // Example: 10 items with banners at 3, 20 and 12. Banner 3 fits and raises runningCount
	       // to 11; 20 and 12 both exceed 11 and are collected.
	       if (localBanner.getPosition() > runningCount)
	       {
		   toJustify.add(localBanner);
	       }
	       else
	       {
		   runningCount++;
	       }
	   }

	   // Collected banners get consecutive positions starting after the banners that fit: 3 + 10 -
	   // 2 = 11, so 20 becomes 11 and 12 becomes 12. Null entries still count toward the list
	   // size.
	   int offsetItem = paramList.size() + offset - toJustify.size();
	   Iterator justifyIterator = toJustify.iterator();
	   while(justifyIterator.hasNext()){
               LaunchItemInfo justifiedBanner = (LaunchItemInfo) justifyIterator.next();
	       justifiedBanner.setPosition(offsetItem);
	       offsetItem++;
	   }
	}
    }

    @Override
    protected void onRefreshClick()
    {
	super.onRefreshClick();
    }

    @Override
    protected int getClickSourceId()
    {
	return 1114113;
    }

    @Override
    protected int getExtraViewTypes()
    {
	// One extra view type is reserved for the header row.
	return super.getExtraViewTypes() + 1;
    }

    @Override
    protected int getDataViewType(int position)
    {
	int val = this.typeCache.get(position, -1);
	// On a miss the type is computed and cached, so it stays fixed until the caches are cleared or
	// updateItemState overwrites it.
	if (val == -1)
	{
	    val = getHeaderAwareType(position);
	    this.typeCache.append(position, val);
	}
	return val;
    }

    private int getHeaderAwareType(int position)
    {
	if (!this.headerConfig.hasContent())
	{
	    return super.getDataViewType(position);
	}

	if (position == 0)
	{
	    // The header row has its own fixed view type; all later rows are typed by super one
	    // position earlier.
	    return 33;
	}
	return super.getDataViewType(position - 1);
    }

    @Override
    protected int getExtraViewType(int position)
    {
	// Positions 0, 5 and 8 map to fixed extra view types; any other position returns 0.
	int viewType;
	switch (position)
	{
	case 0:
	    viewType = 1114114;
	    break;
	case 5:
	    viewType = 1114115;
	    break;
	case 8:
	    viewType = 1114116;
	    break;
	default:
	    viewType = 0;
	}
	return viewType;
    }

    @Override
    protected CharSequence getItemDescription(int position,AppInfo paramAppInfo)
    {
	return paramAppInfo.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
    }

    @Override
    public int getItemStats(int parentPosition, int position)
    {
	int statId;
	// Positions 0 to 4 use fixed stat ids; later positions fall back to super.
	switch (position)
	{
	case 0:
	    statId = 1114123;
	    break;
	case 1:
	    statId = 1114124;
	    break;
	case 2:
	    statId = 1114125;
	    break;
	case 3:
	    statId = 1114126;
	    break;
	case 4:
	    statId = 1114127;
	    break;
	default:
	    statId = super.getItemStats(parentPosition, position);
	}
	return statId;
    }

    /**
     * Acts only when the cached item at this position is a banner with the same id. It copies the
     * new level and overwrites the cached view type so the next getDataViewType returns the new
     * type. The argument must be a BannerEntry, or the cast throws.
     */
    public void updateItemState(int position, LaunchItemInfo paramLaunchItemInfo)
    {
	Object cachedItem = this.itemCache.get(position);
	if ((cachedItem instanceof BannerEntry))
	{
	    BannerEntry localBannerEntry = (BannerEntry)cachedItem;
	    if (localBannerEntry.getBannerId().equals(((BannerEntry) paramLaunchItemInfo).getBannerId()))
	    {
		localBannerEntry.setLevel(paramLaunchItemInfo.getLevel());
		this.typeCache.put(position, getBannerViewType(paramLaunchItemInfo));
	    }
	}
    }

    @Override
    public void onItemsLoaded(int position, long paramLong, DownloadRecommInfo paramDownloadRecommInfo)
    {
	Object item = getItem(position);
	if ((item instanceof BannerEntry))
	{
	    BannerEntry localBannerEntry = (BannerEntry)item;
	    // Only banners at level 34 take the loaded info, which is also cached by banner id for
	    // updateItems.
	    if (localBannerEntry.getLevel() == 34)
	    {
		localBannerEntry.getRecommData().setRecommInfo(paramDownloadRecommInfo);
		this.cacheMap.put(localBannerEntry.getBannerId(), paramDownloadRecommInfo);
	    }
	}
    }

    @Override
    public Object getItem(int position)
    {
	Object item = this.itemCache.get(position);
	if (item == null)
	{
	    // The resolved item is cached, so the header shift is applied only once per position until
	    // the caches are cleared.
	    item = resolveItem(position);
	    this.itemCache.append(position, item);
	}
	return item;
    }

    private Object resolveItem(int position)
    {
	if (!this.headerConfig.hasContent()) {
	    return super.getItem(position);
	   }
	if (position == 0){
	    return this.headerItems;
	}

	return super.getItem(position - 1);
    }

    @Override
    public long getItemId(int position)
    {
	if (!this.headerConfig.hasContent())
	{
	    return super.getItemId(position);
	}

	if (position == 0)
	    return 0L;
	// When the header is active, this one position uses its own index as the id instead of super's
	// lookup.
	if (position == getDataCount() - (this.headerView == null ? 0 : 1))
	{
	    return position;
	}
	return super.getItemId(position);
    }

    @Override
    public int getDataCount()
    {
	if (this.headerConfig.hasContent())
	{
	    // The header row adds one to the data count and to the maximum count below.
	    return super.getDataCount() + 1;
	}
	return super.getDataCount();
    }

    @Override
    protected int getMaxCount()
    {
	if (this.headerConfig.hasContent())
	{
	    return super.getMaxCount() + 1;
	}
	return super.getMaxCount();
    }

    @Override
    protected View getDataView(int position, View paramView, ViewGroup paramViewGroup)
    {
	View localView;

	if (!this.headerConfig.hasContent())
	{
	    return super.getDataView(position, paramView, paramViewGroup);
	}
	if (position == 0)
	{
	    // The header view is sized to the list's measured width and headerConfig's height, with
	    // padding cleared. setHeaderView must have run before row 0 is drawn, because headerView
	    // is used directly.
	    int i = this.headerConfig.getHeaderHeight();
	    AbsListView.LayoutParams localLayoutParams = new AbsListView.LayoutParams(getListView().getMeasuredWidth(), i);
	    this.headerView.setLayoutParams(localLayoutParams);
	    this.headerView.setPadding(0, 0, 0, 0);
	    localView = this.headerView;
	}
	else
	{
	    localView = super.getDataView(position, paramView, paramViewGroup);
	}
	return localView;
    }

    @Override
    protected void applyItems(List<? extends AppInfo> paramList)
    {
	// Cached types and items are position based and would be stale once the data changes. Banners
	// are then re-packed against the new item count.
	this.typeCache.clear();
	this.itemCache.clear();
	super.applyItems(paramList);
	refreshBannerPositions(getBannerList(), 0, false);
    }

    @Override
    protected void applyBanners(List<LaunchItemInfo> banners, int dataSize, boolean merge)
    {
	this.typeCache.clear();
	this.itemCache.clear();
	// Cached recommendation info is restored before super applies the banners, so the restored
	// level is already set when they are placed.
	updateItems(banners);
	super.applyBanners(banners, dataSize, merge);
    }

    public void updateItems(List<LaunchItemInfo> paramList)
    {
	// Nothing to restore when no info is cached or the banner list is null or empty.
	if ((this.cacheMap == null) || (this.cacheMap.size() == 0) || (paramList == null) || (paramList.size() == 0))
	{
	    return;
	}
	Iterator localIterator = paramList.iterator();
	while (localIterator.hasNext())
	{
	    LaunchItemInfo localItemInfo = (LaunchItemInfo)localIterator.next();
	    // Only level 26 or 29 banners that are not show type 2 and have cached info are promoted
	    // to level 34 with that info. Such banners must be BannerEntry instances.
	    if ((localItemInfo.getLevel() == 26) || (localItemInfo.getLevel() == 29))
	    {
		BannerEntry localBannerEntry = (BannerEntry)localItemInfo;
		if ((localBannerEntry.getShowType() == 2) || (this.cacheMap.get(localBannerEntry.getBannerId()) == null))
		{
		    continue;
		}
		localBannerEntry.setLevel(34);
		localBannerEntry.getRecommData().setRecommInfo(this.cacheMap.get(localBannerEntry.getBannerId()));
	    }
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	if (!this.headerConfig.hasContent())
	{
	    super.onItemClick(parent, view, position, id);
	    return;
	}

	// The header row ignores taps. Other taps go to super with the position as given, not shifted
	// by one.
	if (position == 0)
	{
	    return;
	}
	super.onItemClick(parent, view, position, id);
    }
}
