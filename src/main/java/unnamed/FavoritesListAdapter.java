package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.azyx.play.R;

import java.util.List;

public class FavoritesListAdapter extends SectionListAdapter<FavoritesInfo, FavoritesGroupInfo, Void>
  implements ExpandableItemView.ItemStateListener, AppManager.StatusListener, AppManager.CheckListener,
  AppManager.FavoritesListener, AppManager.PackageListener, AppDownloadManager.BatchListener,
  AppDownloadManager.TaskEventListener, FavoriteDownloadItem.OptionClickListener
{
  private Long pendingProductId = null;
  private MarketBaseActivity activity;
  private AppManager appManager;
  private ListView listView;

  public FavoritesListAdapter(MarketBaseActivity paramMarketBaseActivity, List<FavoritesGroupInfo> paramList, ListView paramListView)
  {
    super(paramMarketBaseActivity, paramList, paramListView);
    this.activity = paramMarketBaseActivity;
    this.appManager = AppManager.getInstance(paramMarketBaseActivity);
    this.listView=paramListView;
    registerListeners();
  }

  @Override
  public void registerListeners()
  {
    this.appManager.addFavoritesListenerAt(0, this);
    getTaskManager().addTaskListener(this);
    this.appManager.addPkgListener(this);
    this.appManager.addCheckListener(this);
    this.appManager.addStatusListener(this);
    getTaskManager().addStateListener(this);
  }

  @Override
  public void unregisterListeners() {
    this.appManager.removeFavoritesListener(this);
    getTaskManager().removeTaskListener(this);
    this.appManager.removePkgListener(this);
    this.appManager.removeCheckListener(this);
    this.appManager.removeStatusListener(this);
    // Runs the same removals as registerListeners, in the same order.
    getTaskManager().removeStateListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View view, int position, long id)
  {
    AbsListView localObject = getListView();

    int adjustedPosition;
    // List header views shift positions. With one header, a click at position 3 maps to adapter
    // row 2.
    if ((localObject instanceof ListView)) {
	adjustedPosition = position - ((ListView)localObject).getHeaderViewsCount();
    }
    else {
	adjustedPosition = position;
    }
    // Clicks on header rows (negative), footer rows (past the count) or without a view are
    // ignored.
    if ((adjustedPosition < 0) || (adjustedPosition >= getCount()) || (view == null)) {
	return;
    }

    Object localViewTag = view.getTag();
    if ((localViewTag instanceof FavoriteDownloadItem)) {
	((FavoriteDownloadItem)localViewTag).setBodyExpanded(true);
    }
  }

  @Override
  public SectionHeader<FavoritesGroupInfo> createHolder()
  {
    return new SectionHeader<>(getMarketActivity(), new FavoritesGroupInfo(), this);
  }

  @Override
  public void bindSectionHeader(View paramView, int position, int alpha)
  {
    if ((paramView == null) || (!(paramView.getTag() instanceof SectionHeader))) {
	return;
    }
    SectionHeader localSectionHeader = (SectionHeader)paramView.getTag();
    int j = getSectionForPosition(position);

    // The pinned header is rebound only when the section changes. currentSection is updated below,
    // so repeated calls for the same section do nothing.
    if (j != this.currentSection)
    {
	// The title is set only for a valid section index, but configure still runs for any index.
	if ((this.sections != null) && (j >= 0) && (j < this.sections.size())) {
	    // The count is appended in parentheses, e.g. "Apps(4)".
	    localSectionHeader.setTitle(getSectionTitle(j) + "(" + getSectionSize(j) + ")");
	}

	localSectionHeader.configure(isSectionHeader(j), getSectionHeight(j), getSectionHolder(j));
     if ((getListView() instanceof OverlayListView)) {
         OverlayListView localOverlayListView = (OverlayListView)getListView();
         localOverlayListView.refreshPinnedHeader();
     }
     this.currentSection = j;
     return;
   }
  }

  @Override
  public boolean canLoadMore()
  {
    // Favorites are loaded all at once, so paging never triggers.
    return false;
  }

  @Override
  protected boolean isResultOk(int paramInt) {
    return true;
  }

  @Override
  protected int loadSectionCount(List<FavoritesGroupInfo> paramList, int pageIndex, int count) {
    return 0;
  }

  @Override
  protected CharSequence getSectionTitle(int paramInt) {
    FavoritesGroupInfo localFavoritesGroupInfo = getSectionList().get(paramInt);
    return localFavoritesGroupInfo.getTitle();
  }

  @Override
  public int getSectionItemCount(int paramInt) {
    FavoritesGroupInfo localFavoritesGroupInfo = null;

    if (getSections() != null) {
	localFavoritesGroupInfo = getSectionList().get(paramInt);
	return localFavoritesGroupInfo.getItemCount();
    }
    return 0;
  }

  @Override
  public Object getItemAt(int position, int section, int relativePos) {
    FavoritesGroupInfo localFavoritesGroupInfo = null;
    if (getSections() != null) {
	localFavoritesGroupInfo = getSectionList().get(section);
	return localFavoritesGroupInfo.getItem(relativePos);
    }
    return null;
  }

  @Override
  protected ItemView getSectionHeaderView(int position, int section, ItemView paramItemView) {
    SectionHeader localSectionHeader = null;

    if ((paramItemView instanceof SectionHeader)) {
	localSectionHeader = (SectionHeader)paramItemView;
    }

    else {
	localSectionHeader = new SectionHeader<>(getMarketActivity(), getSectionList().get(section), this);
    }

    localSectionHeader.setTitle(getSectionList().get(section).getTitle() + "(" + getSectionSize(section) + ")");
    return localSectionHeader;
  }  
    

  @Override
  protected ItemView getInnerView(int position, int section, int index, ItemView paramItemView)
  {
    FavoriteDownloadItem localFavoriteAppItem=null;
    Object child = getChildItem(position, section, index);
    // Children that are not FavoritesInfo get no view.
    if (!(child instanceof FavoritesInfo)) return null;

    FavoritesInfo localFavoritesInfo = (FavoritesInfo)child;
    // A recycled view is only rebound. Listeners are attached once when a view is created and stay
    // with it on reuse.
    if ((paramItemView instanceof FavoriteDownloadItem))
    {
	localFavoriteAppItem = (FavoriteDownloadItem)paramItemView;
	localFavoriteAppItem.bindFavorite(localFavoritesInfo);
    }
    else {
	localFavoriteAppItem = new FavoriteDownloadItem(getMarketActivity(), this, localFavoritesInfo);
	localFavoriteAppItem.setItemStateListener(this);
	localFavoriteAppItem.setStateListener(this);
	localFavoriteAppItem.setOptionClickListener(this);
    }

    localFavoriteAppItem.setPosition(position);

    bindFavoriteItem(position, localFavoriteAppItem, localFavoritesInfo);
    return localFavoriteAppItem;
  }

    private void bindFavoriteItem(int position, FavoriteDownloadItem item, FavoritesInfo info) {
    // Expansion is restored from the favorite's stored state so a recycled view does not keep the
    // previous item's expansion.
    if (info.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
	item.collapseBodySilently(false);
    } else {
	item.expandBodySilently(false);
    }

    item.onItemPositionChanged(1, true);


    item.setTitle(info.getAppName());

    long size = info.getSize();

    // An adaptive flag of "0" marks the app as not adaptive. Options are hidden and the operation
    // button is enabled only if the package is installed.
    if ((info.getAdaptiveFlag() != null) && ("0".equals(info.getAdaptiveFlag())))
    {
	// the app is marked as not adaptive
	item.setBottomText(this.activity.getResString(R.string.favorites_is_not_adaptive));
	item.setBottomInfoColor(this.activity.getResColor(R.color.no_adaptive));
	item.hideOptionViews();
	item.onItemPositionChanged(1, false);
        item.setRatingVisible(false);

		
	if (this.appManager.hasInstalled(info.getPackageName())) {
	    item.setOpEnabled(true);
	}
	else
	{
	    item.setOpEnabled(false);
	}
    }
    else
    {
	String sizetext = getMarketActivity().getResString(R.string.version) + info.getVersionName();
	// A size of -1 means the size is still being calculated, so a placeholder is shown instead of
	// the delta text.
	CharSequence updatetext = size == -1L ? getMarketActivity().getResString(R.string.calculating_size) : AppManager.getDeltaText(true, getMarketActivity(), info.getSize(), info.getProductId(), info.getPackageName(), true);

	item.setRatingVisible(false);
	item.setBottomInfoColor(this.activity.getResColor(R.color.item_content));

	item.setBottomText(updatetext);
	item.setCenterInfo(sizetext);

	item.setOpEnabled(true);
    }
  }

  @Override
  public void onOptionClick(int paramInt, FavoriteDownloadItem paramFavoriteAppItem)
  {
    FavoritesInfo localFavoritesInfo = (FavoritesInfo)paramFavoriteAppItem.getData();

    switch (paramInt)
    {
    case 0:
	//del
	OpPathLabels.appendId(9437186L);
	getMarketActivity().showConfirmDialog(null, Integer.valueOf(R.string.favorites_del_msg), Integer.valueOf(R.string.ok), new DeleteClickListener(localFavoritesInfo,getMarketActivity()), null, null);
	break;
    case 1:
	// Favorites of type 2 open through FeatureListAdapter and skip both the report id and the
	// details page.
	if(localFavoritesInfo.getFavoriteType() == 2)
	{
	    FeatureListAdapter.openFavorite(getMarketActivity(), localFavoritesInfo);
	    return;
	}

	OpPathLabels.appendId(9437187L);
 
	Intent localIntent = new Intent(getMarketActivity(), AppDetailsActivity.class);
	localIntent.putExtra("EXTRA_DATA_TYPE", 2);

	AppInfo appInfo = new AppInfo();
	appInfo.setProductId(localFavoritesInfo.getProductId());
	appInfo.setPackageName(localFavoritesInfo.getPackageName());
	appInfo.setAppName(localFavoritesInfo.getAppName());
	appInfo.setIconUrl(localFavoritesInfo.getIconUrl());
	appInfo.setBigIconUrl(localFavoritesInfo.getBigIconUrl());
	appInfo.setVersionName(localFavoritesInfo.getVersionName());
	appInfo.setVersionCode(localFavoritesInfo.getVersionCode());
	appInfo.setSize(localFavoritesInfo.getSize());
	appInfo.setSize(localFavoritesInfo.getFileSize());
	appInfo.setFavorite(true);
	appInfo.setPosition(paramFavoriteAppItem.getPosition());
	localIntent.putExtra("EXTRA_DATA", appInfo);
	
	// A failed launch is logged and not rethrown, so the click has no further effect.
	try
	{
            getMarketActivity().startActivity(localIntent);
	}
	catch (Exception localException)
	{
            Logger.error(localException);
	}
	break;
    }
  }

  @Override
  public void onItemClick2(AppItemViewHolder<?> paramAppItemViewHolder)
  {
    if ((paramAppItemViewHolder instanceof FavoriteDownloadItem))
    {
	FavoriteDownloadItem localFavoriteAppItem = (FavoriteDownloadItem)paramAppItemViewHolder;
	FavoritesInfo localFavoritesInfo = (FavoritesInfo)localFavoriteAppItem.getData();

	AppUpdateInfo appUpdateInfo = this.appManager.getUpdateByPackage(localFavoritesInfo.getPackageName());        
	// A signature is taken from a pending update only when the favorite has none. An existing one
	// is kept.
	if ((StringUtils2.isEmpty(localFavoritesInfo.getSignature())) && (appUpdateInfo != null)) {
	    localFavoritesInfo.setSignature(appUpdateInfo.getSignature());
	}

	int state = localFavoriteAppItem.getCurrentState();

	// The action depends on the item's current state code. Codes not listed do nothing.
	switch (state) {
	case 0:
	    localFavoritesInfo.setPosition(paramAppItemViewHolder.getPosition());
	    // Type 2 favorites are opened and return before the report id is appended or a task is
	    // started.
	    if(localFavoritesInfo.getFavoriteType() == 2)
	    {
		FeatureListAdapter.openFavorite(getMarketActivity(), localFavoritesInfo);
		return;
	    }

	    OpPathLabels.appendId(9437185L);
	    this.getTaskManager().startFavoriteTask(getMarketActivity(), localFavoritesInfo); 
	    break;
	case 1:
	    getTaskManager().pauseTaskById(localFavoritesInfo.getProductId());
	    break;
	case 2:
	    getTaskManager().installTask(localFavoritesInfo.getProductId(), false, false);
	    break;
	case 4:
	    this.activity.openApp(localFavoritesInfo.getPackageName(), localFavoritesInfo.getProductId());
	    break;
	case 5:
	    OpPathLabels.appendId(getClickReportId(state));
	    localFavoritesInfo.setPosition(paramAppItemViewHolder.getPosition());
	    getTaskManager().startFavoriteTask(getMarketActivity(), localFavoritesInfo);
	    break;
	case 6:
	    getTaskManager().startTaskById(getMarketActivity(), localFavoritesInfo.getProductId());
	    break;
	case 7:
	    getTaskManager().pauseTaskById(localFavoritesInfo.getProductId());
	    break;
	case 8:
	    OpPathLabels.appendId(getClickReportId(state));
	    localFavoritesInfo.setPosition(paramAppItemViewHolder.getPosition());
	    getTaskManager().startDownload(this.activity, localFavoritesInfo.getProductId());
	    break;
	case 9:
	    getTaskManager().isTaskInstalled(localFavoritesInfo.getProductId());
	    break;
	case 11:
	    this.activity.openApp(localFavoritesInfo.getPackageName(), localFavoritesInfo.getProductId());
	    break;
	default:
	    break;
	}
    }
  }

  @Override
  public void onFavoritesReset()
  {
  }

  @Override
  public void onFavoriteChanged(boolean added, boolean all, FavoritesInfo paramFavoritesInfo) {
    // Sections are reloaded only when the first flag is true and the second false.
    if ((!all) && (added))
	setSections(this.appManager.getFavoriteGroups());
  }

  @Override
  public void onFavoriteSet(boolean paramBoolean, FavoritesInfo paramFavoritesInfo) {
    if (paramBoolean)
    {
	List favoritesGroupInfoList = this.appManager.getFavoriteGroups();
	setSections(favoritesGroupInfoList);

	// When no favorite groups remain, MyFavoritesActivity refreshes itself on the UI thread.
	if ((favoritesGroupInfoList == null || favoritesGroupInfoList.size() == 0) && (this.activity instanceof MyFavoritesActivity))
	{
	    this.activity.postToUiThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        ((MyFavoritesActivity)FavoritesListAdapter.this.activity).refreshList();
	      }
	    });
	}
    }
  }

  @Override
  protected void refreshItemById(long paramLong, final Integer paramInteger)
  {
    // If the item view list shrinks while it is being walked, the error is logged instead of
    // propagating.
    try
    {
	List localItems=getItemViews();
	for (int i = 0; i < localItems.size(); ++i) {
	    ItemView localItemView = (ItemView) localItems.get(i);

	    if (!(localItemView instanceof FavoriteDownloadItem)) continue;
	    final FavoriteDownloadItem localFavoriteItemView = (FavoriteDownloadItem)localItemView;
	    final FavoritesInfo favorite = (FavoritesInfo)localFavoriteItemView.getData();
	    if (paramLong == favorite.getProductId())
	    {
		// View updates are posted to the UI thread because task callbacks can arrive on other
		// threads.
		getMarketActivity().postToUiThread(new Runnable()
		{
		  @Override
		  public void run() {
		    localFavoriteItemView.updateState(paramInteger);
                    if ((favorite.getAdaptiveFlag() != null) && ("0".equals(favorite.getAdaptiveFlag())))
                    {
			localFavoriteItemView.setBottomText(FavoritesListAdapter.this.activity.getResString(R.string.favorites_is_not_adaptive));
			localFavoriteItemView.setBottomInfoColor(FavoritesListAdapter.this.activity.getResColor(R.color.no_adaptive));
                    }
                    else
                    {
                        CharSequence updatetext = AppManager.getDeltaText(true,FavoritesListAdapter.this.getMarketActivity(), favorite.getSize(), favorite.getProductId(), favorite.getPackageName(), true);
			localFavoriteItemView.setBottomText(updatetext);
			localFavoriteItemView.setBottomInfoColor(FavoritesListAdapter.this.activity.getResColor(R.color.item_content));
                    }
		  }
		});
	    }
	}
	return;
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
	Logger.error(localIndexOutOfBoundsException);
    }
  }

  @Override
  public void onInfoChanged(DownloadInfo paramDownloadInfo) {
    refreshById(paramDownloadInfo.getId());
  }

  @Override
  public void onIdsStateChanged(long[] paramArrayOfLong, int newState, int oldState) {
    Logger.debug("state updated, new state = " + newState);
    // With the state filter enabled, state 5 notifications are dropped entirely.
    if ((SettingsManager.getInstance(getContext2()).isStateFilterEnabled()) && (newState == 5)) {
	return;
    }
    int itemIdsLength = paramArrayOfLong.length;
    // A single id refreshes only that row. Any other count, including zero, refreshes the whole
    // list.
    if (itemIdsLength == 1)
	refreshById(paramArrayOfLong[0]);
    else
	refreshList();
  }

  @Override
  public void onProgress(long id, long downloaded, long total) {
    Logger.debug("updated, currentBytes = " + downloaded);
    refreshById(id);
  }

  @Override
  public void onIdsChanged(long[] paramArrayOfLong) {
    refreshList();
  }

  @Override
  public void onPackageAdded(PackageInfo installPKgInfo, boolean paramBoolean) {
    setSections(this.appManager.getFavoriteGroups());
  }

  @Override
  public void onPackageRemoved(String paramString, boolean paramBoolean) {
    setSections(this.appManager.getFavoriteGroups());
  }

  @Override
  public void onStatus(int updatableCount, int informingCount, String message, boolean firstLoad) {
    refreshList();
  }

  @Override
  public void onStatusCode(int paramInt)
  {
  }

  @Override
  public void onDownloadComplete(long paramLong) {
    refreshById(paramLong);
  }

  @Override
  public void onDownloadUpdated(long paramLong, boolean paramBoolean) {
    // Refreshes only when the flag is false.
    if (!paramBoolean)
    refreshById(paramLong);
  }

  @Override
  public void onCancel2(long paramLong) {
    refreshById(paramLong);
  }

  @Override
  public void onStateChanged(boolean paramBoolean) {
    refreshList();
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int paramInt)
  {
    super.onScrollStateChanged(absListView, paramInt);
    // Scroll state 2 is SCROLL_STATE_FLING. Children are re-laid out only when scrolling stops or
    // follows touch, not during a fling.
    if (paramInt == 2) return;

    for (int i = this.listView.getChildCount() - 1;i >= 0; --i)
    this.listView.getChildAt(i).requestLayout();
  }

  @Override
  public void onExpanded(ExpandableItemView<?> paramItem)
  {
    if (!(paramItem instanceof FavoriteDownloadItem)) return;
    paramItem.scrollIntoViewForKey(this.pendingProductId);
    // The scroll above uses the previously expanded product id. Then this item's id is recorded,
    // and it is cleared when that item collapses.
    this.pendingProductId = ((FavoritesInfo)((FavoriteDownloadItem)paramItem).getData()).getProductId();
  }

  @Override
  public void onCollapsed(ExpandableItemView<?> paramItem)
  {
    if (!(paramItem instanceof FavoriteDownloadItem)) return;
    FavoriteDownloadItem localAppItem = (FavoriteDownloadItem)paramItem;
    Object localObject = localAppItem.getData();
    long localProductId = ((FavoritesInfo)localObject).getProductId();
    if ((this.pendingProductId != null) && (localProductId == this.pendingProductId.longValue()))
	this.pendingProductId = null;
  }

  class DeleteClickListener
    implements DialogInterface.OnClickListener
  {
    private FavoritesInfo favoritesInfo;


    public DeleteClickListener(FavoritesInfo paramFavoritesInfo, MarketBaseActivity paramMarketBaseActivity)
    {
	this.favoritesInfo = paramFavoritesInfo;
    }

     @Override
     public void onClick(DialogInterface dialog, int which)
    {
	FavoritesListAdapter.this.appManager.removeFavorite(this.favoritesInfo,OpPathLabels.getPath());
    }
  }
}
