/*
 * Shows favorite apps as a sectioned list, with one group per FavoritesGroupInfo, a SectionHeader
 * per group showing its title and item count, and one FavoriteDownloadItem row per FavoritesInfo.
 * The constructor subscribes the adapter to AppManager and task-manager events, and
 * unregisterListeners removes the same six registrations. Download progress and state events
 * rebind single rows by product id. Favorites, package and status events reload the groups from
 * AppManager or refresh the whole list. Taps on a row's option buttons or its operation button are
 * routed by option number or by the row's current state to a delete confirmation, a details screen
 * or a task-manager action. pendingProductId is shared only by the expand and collapse callbacks.
 */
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
  /**
   * Product id of the row most recently reported as expanded; it returns to null when that same
   * row collapses.
   */
  private Long pendingProductId = null;
  private MarketBaseActivity activity;
  private AppManager appManager;
  private ListView listView;

  public FavoritesListAdapter(MarketBaseActivity activity, List<FavoritesGroupInfo> groups, ListView listView)
  {
    super(activity, groups, listView);
    this.activity = activity;
    this.appManager = AppManager.getInstance(activity);
    this.listView=listView;
    // Registration runs only after appManager is assigned, because every registration and later
    // callback goes through it.
    registerListeners();
  }

  @Override
  public void registerListeners()
  {
    // Inserted at index 0 of the favorites listener list rather than appended, unlike the other
    // registrations.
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
    getTaskManager().removeStateListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    AbsListView absListView = getListView();

    int adjustedPosition;
    if ((absListView instanceof ListView)) {
	// List header views take the first adapter positions, so the click position is shifted by
	// their count: with one header, position 3 becomes row 2.
	adjustedPosition = position - ((ListView)absListView).getHeaderViewsCount();
    }
    else {
	adjustedPosition = position;
    }
    // Clicks that land on headers, on footers past getCount(), or with no view are ignored.
    if ((adjustedPosition < 0) || (adjustedPosition >= getCount()) || (view == null)) {
	return;
    }

    Object tag = view.getTag();
    // Tapping anywhere on a favorite row expands its body, the same as pressing its expand
    // control.
    if ((tag instanceof FavoriteDownloadItem)) {
	((FavoriteDownloadItem)tag).setBodyExpanded(true);
    }
  }

  @Override
  public SectionHeader<FavoritesGroupInfo> createHolder()
  {
    // The holder starts with an empty FavoritesGroupInfo, which configure() later supplies via
    // getSectionHolder.
    return new SectionHeader<>(getMarketActivity(), new FavoritesGroupInfo(), this);
  }

  @Override
  public void bindSectionHeader(View convertView, int position, int alpha)
  {
    if ((convertView == null) || (!(convertView.getTag() instanceof SectionHeader))) {
	return;
    }
    SectionHeader sectionHeader = (SectionHeader)convertView.getTag();
    // The pinned header is rebound only when the first visible position falls in a different
    // section than the cached currentSection, so scrolling within a section costs nothing.
    int j = getSectionForPosition(position);

    if (j != this.currentSection)
    {
	// Guards the title lookup against a null section list or an out-of-range section index;
	// configure still runs in either case.
	if ((this.sections != null) && (j >= 0) && (j < this.sections.size())) {
	    // Group title plus its size in parentheses, for example a group titled Games with 3 items
	    // shows "Games(3)".
	    sectionHeader.setTitle(getSectionTitle(j) + "(" + getSectionSize(j) + ")");
	}

	sectionHeader.configure(isSectionHeader(j), getSectionHeight(j), getSectionHolder(j));
     // The overlay list draws the pinned header separately, so it is asked to redraw once the
     // header content changes.
     if ((getListView() instanceof OverlayListView)) {
         OverlayListView overlayListView = (OverlayListView)getListView();
         overlayListView.refreshPinnedHeader();
     }
     this.currentSection = j;
     return;
   }
  }

  @Override
  public boolean canLoadMore()
  {
    // All favorites come at once from AppManager's groups, so there is never a further page to
    // load.
    return false;
  }

  @Override
  protected boolean isResultOk(int result) {
    return true;
  }

  @Override
  protected int loadSectionCount(List<FavoritesGroupInfo> sections, int pageIndex, int count) {
    // The paging loader is not used here and reports zero loaded sections.
    return 0;
  }

  @Override
  protected CharSequence getSectionTitle(int section) {
    FavoritesGroupInfo group = getSectionList().get(section);
    return group.getTitle();
  }

  @Override
  public int getSectionItemCount(int section) {
    FavoritesGroupInfo group = null;

    // Before sections are set, every section reports zero items.
    if (getSections() != null) {
	group = getSectionList().get(section);
	return group.getItemCount();
    }
    return 0;
  }

  @Override
  public Object getItemAt(int position, int section, int relativePos) {
    FavoritesGroupInfo group = null;
    if (getSections() != null) {
	group = getSectionList().get(section);
	return group.getItem(relativePos);
    }
    return null;
  }

  @Override
  protected ItemView getSectionHeaderView(int position, int section, ItemView convertView) {
    SectionHeader header = null;

    // A recycled header view is reused; otherwise a new one is created for this group.
    if ((convertView instanceof SectionHeader)) {
	header = (SectionHeader)convertView;
    }

    else {
	header = new SectionHeader<>(getMarketActivity(), getSectionList().get(section), this);
    }

    // The title is set on both reused and new headers, so a recycled header never keeps another
    // group's title.
    header.setTitle(getSectionList().get(section).getTitle() + "(" + getSectionSize(section) + ")");
    return header;
  }  
    

  @Override
  protected ItemView getInnerView(int position, int section, int index, ItemView convertView)
  {
    FavoriteDownloadItem item=null;
    Object child = getChildItem(position, section, index);
    // Any child that is not a FavoritesInfo produces no row.
    if (!(child instanceof FavoritesInfo)) return null;

    FavoritesInfo info = (FavoritesInfo)child;
    // A recycled row is only rebound to the new favorite. Listener wiring happens once, when the
    // row is first created.
    if ((convertView instanceof FavoriteDownloadItem))
    {
	item = (FavoriteDownloadItem)convertView;
	item.bindFavorite(info);
    }
    else {
	item = new FavoriteDownloadItem(getMarketActivity(), this, info);
	item.setItemStateListener(this);
	item.setStateListener(this);
	item.setOptionClickListener(this);
    }

    // The list position is stored on the row so that later clicks can copy it into the favorite or
    // into the AppInfo sent to the details screen.
    item.setPosition(position);

    bindFavoriteItem(position, item, info);
    return item;
  }

    /**
     * Restores the row's expand state from the model, then fills the title and bottom text.
     * Non-adaptive favorites get a warning text and have their options hidden; the others show
     * their version and a size or delta text.
     */
    private void bindFavoriteItem(int position, FavoriteDownloadItem item, FavoritesInfo info) {
    // The silent calls restore the saved expand state without animation, which matters because the
    // row view may be a recycled one.
    if (info.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
	item.collapseBodySilently(false);
    } else {
	item.expandBodySilently(false);
    }

    // Sets the default first; the non-adaptive branch below overrides it with false.
    item.onItemPositionChanged(1, true);


    item.setTitle(info.getAppName());

    long size = info.getSize();

    // A null flag, or any value other than "0", takes the normal branch.
    if ((info.getAdaptiveFlag() != null) && ("0".equals(info.getAdaptiveFlag())))
    {
	// the app is marked as not adaptive
	item.setBottomText(this.activity.getResString(R.string.favorites_is_not_adaptive));
	item.setBottomInfoColor(this.activity.getResColor(R.color.no_adaptive));
	item.hideOptionViews();
	item.onItemPositionChanged(1, false);
        item.setRatingVisible(false);

		
	// For a non-adaptive favorite, the operation button stays usable only when its package is
	// already installed on the device.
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
	// A size of -1 means the size is not yet known, so a placeholder is shown in place of the
	// delta text.
	CharSequence updatetext = size == -1L ? getMarketActivity().getResString(R.string.calculating_size) : AppManager.getDeltaText(true, getMarketActivity(), info.getSize(), info.getProductId(), info.getPackageName(), true);

	item.setRatingVisible(false);
	item.setBottomInfoColor(this.activity.getResColor(R.color.item_content));

	item.setBottomText(updatetext);
	item.setCenterInfo(sizetext);

	item.setOpEnabled(true);
    }
  }

  @Override
  public void onOptionClick(int option, FavoriteDownloadItem item)
  {
    FavoritesInfo info = (FavoritesInfo)item.getData();

    switch (option)
    {
    // Option 0 only asks for confirmation. The favorite is removed by DeleteClickListener once the
    // dialog's confirm button is pressed.
    case 0:
	//del
	OpPathLabels.appendId(9437186L);
	getMarketActivity().showConfirmDialog(null, Integer.valueOf(R.string.favorites_del_msg), Integer.valueOf(R.string.ok), new DeleteClickListener(info,getMarketActivity()), null, null);
	break;
    case 1:
	// Favorites of type 2 are opened through FeatureListAdapter instead of the app details screen,
	// and no path label is recorded for them.
	if(info.getFavoriteType() == 2)
	{
	    FeatureListAdapter.openFavorite(getMarketActivity(), info);
	    return;
	}

	OpPathLabels.appendId(9437187L);
 
	// The details screen receives a new AppInfo copied field by field from the favorite, marked as
	// a favorite, with EXTRA_DATA_TYPE set to 2.
	Intent intent = new Intent(getMarketActivity(), AppDetailsActivity.class);
	intent.putExtra("EXTRA_DATA_TYPE", 2);

	AppInfo appInfo = new AppInfo();
	appInfo.setProductId(info.getProductId());
	appInfo.setPackageName(info.getPackageName());
	appInfo.setAppName(info.getAppName());
	appInfo.setIconUrl(info.getIconUrl());
	appInfo.setBigIconUrl(info.getBigIconUrl());
	appInfo.setVersionName(info.getVersionName());
	appInfo.setVersionCode(info.getVersionCode());
	appInfo.setSize(info.getSize());
	appInfo.setSize(info.getFileSize());
	appInfo.setFavorite(true);
	appInfo.setPosition(item.getPosition());
	intent.putExtra("EXTRA_DATA", appInfo);
	
	// A failure to start the activity is logged and the tap is otherwise dropped.
	try
	{
            getMarketActivity().startActivity(intent);
	}
	catch (Exception e)
	{
            Logger.error(e);
	}
	break;
    }
  }

  @Override
  public void onOpViewClick(AppItemViewHolder<?> holder)
  {
    if ((holder instanceof FavoriteDownloadItem))
    {
	FavoriteDownloadItem favoriteItem = (FavoriteDownloadItem)holder;
	FavoritesInfo info = (FavoritesInfo)favoriteItem.getData();

	AppUpdateInfo appUpdateInfo = this.appManager.getUpdateByPackage(info.getPackageName());        
	// A favorite with no signature takes one from any known update for the same package before a
	// task is started.
	if ((StringUtils2.isEmpty(info.getSignature())) && (appUpdateInfo != null)) {
	    info.setSignature(appUpdateInfo.getSignature());
	}

	int state = favoriteItem.getCurrentState();

	// Routing by the row's current state: 0 and 5 start a favorite task, 1 and 7 pause the task, 2
	// installs, 4 and 11 open the app, 6 resumes by id, and 8 starts a download. Unlisted states
	// such as 3 or 10 do nothing.
	switch (state) {
	case 0:
	    info.setPosition(holder.getPosition());
	    // In state 0, favorites of type 2 are opened instead of downloaded; their position has
	    // already been recorded.
	    if(info.getFavoriteType() == 2)
	    {
		FeatureListAdapter.openFavorite(getMarketActivity(), info);
		return;
	    }

	    OpPathLabels.appendId(9437185L);
	    this.getTaskManager().startFavoriteTask(getMarketActivity(), info); 
	    break;
	case 1:
	    getTaskManager().pauseTaskById(info.getProductId());
	    break;
	case 2:
	    getTaskManager().installTask(info.getProductId(), false, false);
	    break;
	case 4:
	    this.activity.openApp(info.getPackageName(), info.getProductId());
	    break;
	case 5:
	    // The report id comes from the current state, so states 5 and 8 record different labels.
	    OpPathLabels.appendId(getClickReportId(state));
	    info.setPosition(holder.getPosition());
	    getTaskManager().startFavoriteTask(getMarketActivity(), info);
	    break;
	case 6:
	    getTaskManager().startTaskById(getMarketActivity(), info.getProductId());
	    break;
	case 7:
	    getTaskManager().pauseTaskById(info.getProductId());
	    break;
	case 8:
	    OpPathLabels.appendId(getClickReportId(state));
	    info.setPosition(holder.getPosition());
	    getTaskManager().startDownload(this.activity, info.getProductId());
	    break;
	case 9:
	    getTaskManager().isTaskInstalled(info.getProductId());
	    break;
	case 11:
	    this.activity.openApp(info.getPackageName(), info.getProductId());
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
  public void onFavoriteChanged(boolean added, boolean all, FavoritesInfo info) {
    // Only single additions reload the groups here; bulk changes and non-additions leave the
    // sections unchanged.
    if ((!all) && (added))
	setSections(this.appManager.getFavoriteGroups());
  }

  @Override
  public void onFavoriteSet(boolean removed, FavoritesInfo info) {
    if (removed)
    {
	List favoritesGroupInfoList = this.appManager.getFavoriteGroups();
	setSections(favoritesGroupInfoList);

	// Once the last favorite is removed, a host MyFavoritesActivity is asked on the UI thread to
	// refresh its list.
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
  protected void refreshItemById(long id, final Integer state)
  {
    try
    {
	List items=getItemViews();
	for (int i = 0; i < items.size(); ++i) {
	    ItemView itemView = (ItemView) items.get(i);

	    if (!(itemView instanceof FavoriteDownloadItem)) continue;
	    final FavoriteDownloadItem favoriteItem = (FavoriteDownloadItem)itemView;
	    final FavoritesInfo favorite = (FavoritesInfo)favoriteItem.getData();
	    if (id == favorite.getProductId())
	    {
		// Row changes are posted to the UI thread; the captured row and favorite are read when the
		// runnable runs.
		getMarketActivity().postToUiThread(new Runnable()
		{
		  @Override
		  public void run() {
		    favoriteItem.updateState(state);
                    if ((favorite.getAdaptiveFlag() != null) && ("0".equals(favorite.getAdaptiveFlag())))
                    {
			favoriteItem.setBottomText(FavoritesListAdapter.this.activity.getResString(R.string.favorites_is_not_adaptive));
			favoriteItem.setBottomInfoColor(FavoritesListAdapter.this.activity.getResColor(R.color.no_adaptive));
                    }
                    else
                    {
                        CharSequence updatetext = AppManager.getDeltaText(true,FavoritesListAdapter.this.getMarketActivity(), favorite.getSize(), favorite.getProductId(), favorite.getPackageName(), true);
			favoriteItem.setBottomText(updatetext);
			favoriteItem.setBottomInfoColor(FavoritesListAdapter.this.activity.getResColor(R.color.item_content));
                    }
		  }
		});
	    }
	}
	return;
    }
    catch (IndexOutOfBoundsException e)
    {
	// An index error during the scan is logged, and the rows not yet visited are left unchanged.
	Logger.error(e);
    }
  }

  @Override
  public void onInfoChanged(DownloadInfo info) {
    refreshById(info.getId());
  }

  @Override
  public void onIdsStateChanged(long[] ids, int newState, int oldState) {
    Logger.debug("state updated, new state = " + newState);
    // With the state filter setting on, transitions into state 5 cause no refresh at all.
    if ((SettingsManager.getInstance(getContext()).isStateFilterEnabled()) && (newState == 5)) {
	return;
    }
    int itemIdsLength = ids.length;
    // Exactly one id refreshes a single row; an empty array or several ids refresh the whole list.
    if (itemIdsLength == 1)
	refreshById(ids[0]);
    else
	refreshList();
  }

  @Override
  public void onProgress(long id, long downloaded, long total) {
    Logger.debug("updated, currentBytes = " + downloaded);
    refreshById(id);
  }

  @Override
  public void onIdsChanged(long[] ids) {
    refreshList();
  }

  @Override
  public void onPackageAdded(PackageInfo installPKgInfo, boolean replacing) {
    // Groups are reloaded because bindFavoriteItem reads each package's installed status.
    setSections(this.appManager.getFavoriteGroups());
  }

  @Override
  public void onPackageRemoved(String packageName, boolean replacing) {
    setSections(this.appManager.getFavoriteGroups());
  }

  @Override
  public void onStatus(int updatableCount, int informingCount, String message, boolean firstLoad) {
    refreshList();
  }

  @Override
  public void onStatusCode(int statusCode)
  {
  }

  @Override
  public void onDownloadComplete(long id) {
    refreshById(id);
  }

  @Override
  public void onDownloadUpdated(long id, boolean paramBoolean) {
    // Refreshes the row only when the flag is false.
    if (!paramBoolean)
    refreshById(id);
  }

  @Override
  public void onPauseCleared(long id) {
    refreshById(id);
  }

  @Override
  public void onStateChanged(boolean paramBoolean) {
    refreshList();
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState)
  {
    super.onScrollStateChanged(absListView, scrollState);
    // During a fling (state 2) nothing is done. When the list is idle or touch-scrolling, every
    // visible child is asked to lay out again.
    if (scrollState == 2) return;

    for (int i = this.listView.getChildCount() - 1;i >= 0; --i)
    this.listView.getChildAt(i).requestLayout();
  }

  @Override
  public void onExpanded(ExpandableItemView<?> itemView)
  {
    if (!(itemView instanceof FavoriteDownloadItem)) return;
    // Scrolls with the id recorded by the previous expansion, then records this row's product id
    // as the new pending one.
    itemView.scrollIntoViewForKey(this.pendingProductId);
    this.pendingProductId = ((FavoritesInfo)((FavoriteDownloadItem)itemView).getData()).getProductId();
  }

  @Override
  public void onCollapsed(ExpandableItemView<?> itemView)
  {
    if (!(itemView instanceof FavoriteDownloadItem)) return;
    FavoriteDownloadItem appItem = (FavoriteDownloadItem)itemView;
    Object data = appItem.getData();
    long productId = ((FavoritesInfo)data).getProductId();
    // Only the row that is still pending clears the id, so collapsing some other row keeps it.
    if ((this.pendingProductId != null) && (productId == this.pendingProductId.longValue()))
	this.pendingProductId = null;
  }

  /**
   * Dialog callback that removes the given favorite through AppManager, passing the current
   * operation path. It acts the same whichever button value it receives.
   */
  class DeleteClickListener
    implements DialogInterface.OnClickListener
  {
    private FavoritesInfo favoritesInfo;


    public DeleteClickListener(FavoritesInfo favoritesInfo, MarketBaseActivity activity)
    {
	this.favoritesInfo = favoritesInfo;
    }

     @Override
     public void onClick(DialogInterface dialog, int which)
    {
	FavoritesListAdapter.this.appManager.removeFavorite(this.favoritesInfo,OpPathLabels.getPath());
    }
  }
}
