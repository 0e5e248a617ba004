/*
 * A grid adapter that interleaves a flat list of apps with feature cards (banners, subscription
 * cards, rankings, videos), each occupying a full row, and can put a four-position header block at
 * the top. Positions go through resolveItem to find the item and through computeViewType and
 * getFeatureViewType to pick a view type; createItem then builds or rebinds the matching holder.
 * Both lookups are memoised per position in itemCache and viewTypeCache, and those caches are
 * cleared only when setAppList or setFeatures installs a different list. Download, package, status
 * and subscription callbacks walk the currently bound item views and post state refreshes to the
 * UI thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as its own grid click listener and as the listener for download, package, status,
 * activity-result and subscription events; registerListeners and unregisterListeners attach and
 * detach most of these as a pair.
 */
@SuppressLint("NewApi")
public class FeatureAdapter extends ListAdapterBase implements  
		AppItemViewHolder.OnItemClickListener, AdapterView.OnItemClickListener, ListenerRegistry.Listener,
		AppManager.StatusListener, AppManager.PackageListener,
		AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener,
		ActivityResultHub.ResultHubListener, ImageLoadingItem.Callback
{

	/**
	 * Null means no header; when set, data positions 0 to 3 belong to the header block and every
	 * item index is shifted by four.
	 */
	private View headerView;
	/**
	 * Extra trailing cells added to the data count; nothing in this file changes it from 0.
	 */
	private int extraRows = 0;
	/**
	 * Feature cards, each with a grid position; a feature claims the cell at its position and the
	 * one after it, and refreshPositions may rewrite those positions.
	 */
	protected CopyOnWriteArrayList<LaunchItemInfo> features;

	/**
	 * Set by unregisterListeners so that the next registerListeners also asks the activity to
	 * refresh this adapter.
	 */
	private boolean needsRegister = false;
	public boolean enabled = false;
	/**
	 * When true, the last two data positions become view types 15 and 16; this file never sets it
	 * to true.
	 */
	private boolean hasBottomItems = false;
	/**
	 * Positions that createItem filled with a feature holder; computeViewType reads it to choose
	 * between the entry and recommend variants of app cells.
	 */
	private HashSet<Integer> reservedPositions = new HashSet<Integer>();

	/**
	 * App cell view types: 19 and 21 use LaunchEntryItem views, 20 and 22 use
	 * FeaturedAppItemWithCover views; within each pair createItem builds and binds them the same
	 * way.
	 */
	private static final int DOWNLOAD_VIEW_TYPE = 19;
	private static final int DOWNLOAD_WITH_LOG_TYPE = 20;
	private static final int RECOMMEND_ENTRY_TYPE = 21;
	private static final int RECOMMEND_SEEEONDARY_TYPE = 22;
	
	/**
	 * Prebuilt app cell views keyed by view type 19 or 20; createItem takes views out of these
	 * lists and does not put them back.
	 */
	private SparseArray<LinkedList<FeaturedAppItemView>> recycledViews = new SparseArray<LinkedList<FeaturedAppItemView>>(2);
	private BaseChannelView decorListener;
	private OverlayGridView gridView;
	private MarketBaseActivity activity;

	private LaunchManager reporter;

	/**
	 * The animator most recently looked up or created by loadBannerImage; it is reassigned under
	 * the loadersByKey lock on every call.
	 */
	private AnimationBase loader = null;
	/**
	 * One counter animator per banner title, so the count-up runs once per title even when the
	 * holder is rebound.
	 */
	protected HashMap<String, AnimationBase> loadersByKey;
	/**
	 * Package names registered through addPackagePending; reads and writes lock on the set itself.
	 */
	protected HashSet<String> packageNames;
	private FeatureListView heightProvider;
	private List<AppInfo> apps;
	/**
	 * Item per position as returned by resolveItem; a null result is stored too, but the null
	 * check in getItem means it is recomputed each time.
	 */
	private SparseArray<Object> itemCache = new SparseArray<Object>();
	/**
	 * View type per position; -1 from get() marks a position that has not been computed yet.
	 */
	private SparseIntArray viewTypeCache = new SparseIntArray();	
	
	/**
	 * A single list shared by every LaunchEntryItem and FeaturedAppItemWithCover this adapter
	 * creates.
	 */
	private List<Long> appIdList;

	/**
	 * A null app list becomes an empty list, so later code can call apps.size() without a null
	 * check.
	 */
	public FeatureAdapter(MarketBaseActivity context, 
								List<AppInfo> apps, List<LaunchItemInfo> features, 
								OverlayGridView gridView, 
								FeatureListView heightProvider,
								BaseChannelView decorListener) {
		super(context);
		this.decorListener = decorListener;
		this.activity = context;
		this.gridView = gridView;
		this.reporter = LaunchManager.getInstance();
		this.heightProvider = heightProvider;
		loadersByKey = new HashMap<String, AnimationBase>();
		packageNames = new HashSet<String>();

		if (apps == null) {
			this.apps = new ArrayList<AppInfo>();
		} else {
			this.apps = apps;
		}

		if (null != gridView){
			gridView.setOnItemClickListener(this);
		}
		// Passes the grid itself as the header view, so whenever gridView is non-null the
		// four-position header layout applies, immediately on the activity thread or once the
		// posted runnable runs.
		setHeaderView(gridView);
		setLoadMoreEnabled(false);

		// Subscription events are only followed when a feature list is supplied, matching the same
		// check in registerListeners.
		if (features != null) {
			addSubscribeListener(this);
			addFeatures(features);
		}
		appIdList = new ArrayList<Long>();
		initRecyclePools();
	}

	/**
	 * Builds ten views of each app cell type up front; createItem uses them before constructing
	 * any new views.
	 */
	private void initRecyclePools(){
		LinkedList<FeaturedAppItemView> entryPool = new LinkedList<FeaturedAppItemView>();
		LinkedList<FeaturedAppItemView> coverPool = new LinkedList<FeaturedAppItemView>();
		int count = 10;
		for(int index = 0; index < count; index++){
			LaunchEntryItem itemView = new LaunchEntryItem(activity, this, 
					null, 0, 33, appIdList);
			FeaturedAppItemWithCover coverItemView = new FeaturedAppItemWithCover(activity, this, 
					null, 1, 33, appIdList);
			entryPool.add(itemView);
			coverPool.add(coverItemView);
		}
		recycledViews.put(DOWNLOAD_VIEW_TYPE, entryPool);
		recycledViews.put(DOWNLOAD_WITH_LOG_TYPE, coverPool);		
	}

	/**
	 * Animates the holder's person text from 0 up to item.getValue() over 2000 ms, keeping one
	 * animator per item title in loadersByKey. A second call for the same title only retargets the
	 * existing animator at the new holder and, if it has already finished, writes the final value
	 * directly.
	 */
	public void loadBannerImage(final AppBannerHolder holder, AppBannerItem item){
		if (item == null)
			return;

		synchronized(loadersByKey){
			holder.setItem(item);

			loader = loadersByKey.get(item.getTitle());
			if(loader == null){
				loader = AnimationBase.ofInt(new int[]{0, (int)item.getValue()});								
				loader.setTarget(holder);	
				loader.setDuration(2000L);
				loader.addUpdateListener(new AnimationBase.UpdateListener(){
					@Override
					public void onAnimationUpdate(AnimationBase value) {
						if (value instanceof AnimationBase){
							AnimationBase last = value;
							// Frames from an animator that is no longer the one stored under its
							// target's title are dropped, so an older animator cannot overwrite
							// text written by the current one.
							AnimationBase current = loadersByKey.get(((AppBannerItem)last.getTarget().getData()).getTitle());
							if (current != value){
								return;
							}
					
							// Pads the animated number with leading zeros to the digit count of
							// the final value, capped at 8; for a final value of 1234 and a frame
							// showing 56, the text becomes 0056.
							final String raw = value.getText().toString();
							String text = raw;
							final int rawLen = raw.length();								
							long realDownload =((AppBannerItem)current.getTarget().getData()).getValue();
							String targetStr = String.valueOf(realDownload);
							final int targetLen = Math.min(targetStr.length(), 8);
							
							if (targetLen > 8){
								text = "99999999";
							}else{
								StringBuilder builder = new StringBuilder();
								for(int i = 0; i < targetLen - rawLen; i++){
									builder.append("0");
								}
								builder.append(raw);
								text = builder.toString();
							}
							
							// The last frame shows the exact value without padding, so the
							// finished counter matches the data.
							if (value.getAnimatedFraction() >= 1.0f){
								current.getTarget().setPersonText(""+((AppBannerItem)current.getTarget().getData()).getValue());
							}else{
								current.getTarget().setPersonText(text);									
							}
							
						}
					}
				});				
				loadersByKey.put(item.getTitle(), loader);				
				loader.start();
			}else{				
				// The holder may be a recycled view for another row, so the reused animator is
				// pointed at the holder now showing this title.
				loader.setTarget(holder);
				if (!loader.isRunning()){
					loader.getTarget().setPersonText(""+item.getValue());
				}
			}
		}

	}

	/**
	 * Returns false for an empty name or a missing set; otherwise checks membership under the
	 * set's lock.
	 */
	public boolean isPackagePending(String pkg) {
		if (StringUtils2.isEmpty(pkg) || packageNames == null) return false;
		synchronized (packageNames) {
			return packageNames.contains(pkg);
		}
	}

	public void addPackagePending(String pkg) {
		if (StringUtils2.isEmpty(pkg) || packageNames == null) return;
		synchronized (packageNames) {
			packageNames.add(pkg);
		}
	}

	/**
	 * Subtitle text for an app cell, built by AppManager from the app's version code, id and
	 * package name; the position argument is not used here.
	 */
	protected CharSequence buildAppSubtitle(int position, AppInfo info) {
		return AppManager.getUpdateSummary(activity, info.getVersionCode(), info.getId(), info.getPackageName());
	}
	
	private AppDownloadManager getDownloadManager() {
		return AppDownloadManager.getInstance(activity);
	}

	private AppManager getAppManager() {
		return AppManager.getInstance((Context) activity);
	}
	
	private boolean hasNoHeader(){
		return (headerView == null);
	}
	
	/**
	 * Builds views for the four header positions: the header view, stretched to the parent's
	 * measured width, for view type 4, a zero-size hidden view for type 5, and a hidden spacer for
	 * anything else. Types 4 and 6 take their height from heightProvider, or wrap content when it
	 * is null.
	 */
	private View fillHeaderView(int position, View v, View parent) {
		final int pWidth = parent.getMeasuredWidth();
		int h = AbsListView.LayoutParams.WRAP_CONTENT;

		if(heightProvider != null){
			h = heightProvider.getHeaderHeight();
		}
		
		if (getItemViewType(position) == 4) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(pWidth, h);
			headerView.setLayoutParams(layoutParams);
			v = headerView;
		} else if (getItemViewType(position) == 5) {
			if (v == null) {
				v = new View(activity);
				v.setVisibility(View.GONE);
				v.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			}
			
		} else {
			// Other header cells reuse the recycled view but always get new layout params, so the
			// height follows heightProvider's current value.
			if (v == null) {
				v = new View(activity);
				v.setVisibility(View.GONE);
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, h);
			v.setLayoutParams(layoutParams);
		}

		return v;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * A null header is ignored, so this cannot clear an existing header. Off the activity's thread
	 * the assignment and notifyDataSetChanged are posted to the UI thread, so the header appears
	 * only after that runnable runs.
	 */
	public void setHeaderView(final View headerView) {
		
		if (headerView != null) {

			if (activity.getThreadId() == android.os.Process.myTid()){
				this.headerView = headerView;
				notifyDataSetChanged();
			}else{
				activity.postOnUi(new Runnable(){
					@Override
					public void run() {
						FeatureAdapter.this.headerView = headerView;
						FeatureAdapter.this.notifyDataSetChanged();
					}}) ;
				}
			}
	}

	/**
	 * Must be paired with unregisterListeners. After an unregister, the first call here also
	 * triggers an adapter refresh through the activity, covering events missed while detached.
	 */
	public void registerListeners() {
		if (needsRegister) {
			registerWithActivity();
			needsRegister = false;
		}

		getDownloadManager().addTaskListener(this);
		getDownloadManager().addStateListener(this);
		getAppManager().addPackageListener(this);
		getAppManager().addStatusListener(this);
		ActivityResultHub.getInstance().addListener(this);
		
		if (features != null) {
			addSubscribeListener(this);
		}
	}	

	/**
	 * Detaches the same listeners that registerListeners attaches and marks needsRegister so the
	 * next registration refreshes the list.
	 */
	public void unregisterListeners() {
		getDownloadManager().removeTaskListener(this);
		getDownloadManager().removeStateListener(this);
		getAppManager().removePackageListener(this);
		getAppManager().removeStatusListener(this);
		needsRegister = true;
		
		ActivityResultHub.getInstance().removeListener(this);
		if (features != null) {
			removeSubscribeListener(this);
		}
	}

	/**
	 * Fills title, subtitle and rating of an app card; the rating bar is hidden when the app has
	 * no rating.
	 */
	private void bindAppItem(int position, AppCardHolder itemView, AppInfo item) {
		itemView.setTitle(item.getName());
		
		CharSequence subtitle = buildAppSubtitle(position, item);
		itemView.setBottomText(subtitle);
		
		Float rating = item.getRating();
		if (rating != null) {
			itemView.setRating(rating.floatValue());
			itemView.setRatingVisible(true);
		} else {
			itemView.setRatingVisible(false);
		}
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

	/**
	 * Memoised wrapper over resolveItem; the cache must be cleared whenever apps or features
	 * change, which applyAppsToList and applyFeatureList do when given a different list.
	 */
	@Override
	public Object getItem(int index) {
		if (itemCache.get(index) != null){
			return itemCache.get(index);
		}
		Object item = resolveItem(index);
		itemCache.append(index, item);
		return item;
	}

	/**
	 * Maps a grid position to a feature card or an app. With a header, positions 0 to 3 return
	 * null and the rest shift down by four. A feature matches its own position and the next cell,
	 * and each feature before the index moves apps one row. With 2 columns, a header and a feature
	 * at 2, position 6 (index 2) and position 7 return the feature, and position 8 (index 4)
	 * returns apps.get(2).
	 */
	private Object resolveItem(int index) {
		if (!hasNoHeader()) {
			if (index < 4)
				return null;
			index -= 4;
		}

		int fc = getDataCount();
		int rowCount = 0;
		if (hasFeatures() && index < fc){
			for(LaunchItemInfo item : features){
				// A feature covers two cells, its position and the next one, so both cells map to
				// the same feature object.
				if (index == item.getPosition() || index == item.getPosition() + 1){
					Logger.debug("FeatureAdapter position="+index+",banner Position="+item.getPosition()+"[BANNER]");
					return item;
				}
				
				// Every feature placed before this index takes a whole row, so the app index moves
				// back by the column count.
				if (index > item.getPosition()){
					rowCount += 1 * gridView.getNumColumns();
				}
			}
		}		
		// Indexes past the end of the apps list, such as the cells filling out the last row,
		// resolve to null.
		if (index >= 0 && apps != null && index - rowCount > -1 && (index - rowCount) < apps.size()){
			Logger.debug("FeatureAdapter position="+index+",app Position="+(index - rowCount)+"[APP]");
			return apps.get(index - rowCount);
		}else{
			Logger.debug("FeatureAdapter position="+index+",Not found item,return NULL");
			return null;
		}

	}

	/**
	 * Without a header the id is the position; with one, the four header positions get -1 and the
	 * rest get position minus 4.
	 */
	@Override
	public long getItemId(int position) {
		if (hasNoHeader()) {
			return position;
		}

		if (position < 4) {
			return -1;
		}

		return position - 4;
	}

	/**
	 * Counts one full row per feature plus the apps, then with a header adds four header cells and
	 * pads apps to a full row. With 2 columns, 5 apps and 2 features under a header: 4 + 5 + 4 =
	 * 13, and 5 % 2 = 1 adds one filler cell, giving 14.
	 */
	@Override
	public int getDataCount() {
		int count = 0;

		if (apps != null) {
			if (hasFeatures()){
				count = features.size() * gridView.getNumColumns();
			}
			if (hasNoHeader()){
				count += apps.size() + extraRows;		
			}else{
				count += apps.size() + 4;			
				int rem = apps.size() % gridView.getNumColumns();

				if (rem == 0){
					count += extraRows;
				}else{
					count += ((gridView.getNumColumns() - rem) + extraRows);
				}	
				
			}			
		}

		return count;
	}

	/**
	 * Adds 3 types when a header is present and 30 for the feature, placeholder and app cell types
	 * on top of the base adapter's own count.
	 */
	@Override
	protected int getExtraViewTypes() {
		int count = !hasNoHeader() ? 3 : 0;
		count += 30;
		
		return count + (super.getExtraViewTypes() + 1);
	}

	/**
	 * Memoised wrapper over computeViewType, read with -1 as the not-yet-computed marker; the
	 * cache is cleared with itemCache when a different app or feature list is installed.
	 */
	@Override
	protected int getDataViewType(int position) {
		if (viewTypeCache.get(position, -1) != -1){
			return viewTypeCache.get(position);
		}
		final int type = computeViewType(position);
		viewTypeCache.append(position, type);
		return type;
	}

	/**
	 * Decides a view type in this order: filler cells ending the last app row (7), feature cells,
	 * the two bottom items, header rows, and finally app cells split by column. The first match
	 * wins, so the order matters.
	 */
	private int computeViewType(int position) {
		int start = 0;
		int index;
		
		// Without a header index stays 0, so the filler test that follows only fires when there is
		// a header.
		if (!hasNoHeader()) {
			index = position - 4;
		}else{
			index = 0;
		}	
		
		// cells that fill up the last incomplete row of apps
		if(apps != null && index >= apps.size() && index % gridView.getNumColumns() != 0){
			int rem = apps.size() % gridView.getNumColumns();
			if (rem != 0){
				boolean found = false;
				int fc = 0;
				if (hasFeatures()){
					// Counts rows of features still placed after this index and stops if the index
					// is itself a feature cell, so feature cells are never turned into fillers.
					for(LaunchItemInfo item : this.features){
						if (item.getPosition() > index){
							fc += gridView.getNumColumns();
							continue;
						}

						if (item.getPosition() == index || item.getPosition() + 1 == index){
							found = true;
							break;
						}

					}
				}

				// offset is how far this position is from the end of the data after removing rows
				// of later features; only the last numColumns - rem cells qualify. With 2 columns
				// and 5 apps, rem becomes 1, so only the single cell right before the end becomes
				// type 7.
				if (!found){
					int offset = getDataCount() - fc - position;								
					rem = gridView.getNumColumns() - rem;				
					if (offset > 0 && offset <= rem){
						return 7;
					}
				}	        
			}        
		}

		// Feature cells win over the header and app rules below.
		final int featureType = getFeatureViewType(position);
		if (featureType != -1){
			return featureType;
		}

		if(hasBottomItems){
			if(position == (getDataCount() - 2)) {
				return 15;
			} else if(position == getDataCount() - 1) {
				return 16;
			}
		}

		final int numColumns = gridView.getNumColumns();
        // With a header, the first row is hidden cells (5), the cell at numColumns is the header
        // itself (4), and the rest of the second row is type 6.
        if (!hasNoHeader()){
            
        	if(position < numColumns){    
            return 5;
        	}
            
            if(position == numColumns){
            	return 4;
            }
            
            if(position > numColumns &&  position < (numColumns*2)){
            	 return 6;
            }
            
		}

		// start is the first data position, so the position - start tests below pick out the first
		// app row.
		if (!hasNoHeader()){
			start = 4;
		}

		// First-column cells are entry cells; the very first one and one whose left neighbour was
		// used by a feature holder get type 19, the rest 21.
		if (position % numColumns  == 0){

			if(position - start != 0 && !reservedPositions.contains(Integer.valueOf(position - 1))){
				return RECOMMEND_ENTRY_TYPE;
			}
			
			return DOWNLOAD_VIEW_TYPE;
		}else{
			
			// Cells in other columns get type 20 when they are the second data cell or the cell
			// two to the left was used by a feature holder, otherwise 22.
			if(position - start != 1 && !reservedPositions.contains(Integer.valueOf(position - 2))){
				return RECOMMEND_SEEEONDARY_TYPE;
			}									

			return DOWNLOAD_WITH_LOG_TYPE;
		}
						
	}

	/**
	 * Returns -1 unless the item at this position is a feature. The first column gets the card
	 * type for the feature's level, with levels 1 and 2 also depending on a non-empty remark and
	 * level 26 on its style. Other columns get a placeholder type that matches the card's height.
	 * Levels with no mapping also return -1.
	 */
	private int getFeatureViewType(int position){
		if (hasFeatures()) {
			final Object item = getItem(position);
			if (!(item instanceof LaunchItemInfo)){
				return -1;
			}

			final LaunchItemInfo featureItem = (LaunchItemInfo) item;
			
			// maps the item level to a view type, the first column differs from the others
			int w = gridView.getNumColumns();
			// Only the first cell of the row shows the card; the card spans the row visually and
			// the second cell is a sized placeholder.
			if(position % w == 0){
				switch (featureItem.getLevel()) {
				case 1:
				case 2: {
					final BannerEntry leadingEntry = (BannerEntry) featureItem;
					if(!StringUtils2.isEmpty(leadingEntry.getRemark())) {
						return 23;
					}
					return 8;
				}
				case 8:
				case 9:
					return 10;
				case 10:
					return 17;
				case 12:
					return 9;
				case 21:
					return 24;
				case 22:
					return 25;
				case 23:
					return 26;
				case 25:
					return 27;
				case 26:{
					final BannerEntry entry = (BannerEntry)featureItem;	
					
					if (entry.getStyle() == 1){
						return 30;
					}else if (entry.getStyle() == 4){
						return 34;
					}
					return 31;
				}
				case 27:
					return 28;
				case 28:
					return 29;
				case 29:
					return 32;
				case 30:
					return 33;
				case 31:
					return 35;
				case 32:
					return 36;
				case 33:
					return 37;
				default:
					break;
				}
			}else{
				// Second-cell placeholders: 11 copies the height of the last bound card, 12 uses a
				// width ratio, 13 and 14 follow a SectionHolder, 18 uses a fixed dimension.
				switch (featureItem.getLevel()) {
				case 1:
				case 2:
				case 21:
				case 22:
				case 23:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
					return 11;
				case 8:
					return 14;
				case 9:
					return 13;
				case 10:
					return 18;
				case 12:
					return 12;
				default:
					break;
				}
			}
		}

		return -1;
	}
	
	/**
	 * Filler cells get a plain placeholder view and header positions go to fillHeaderView;
	 * everything else is built by the base adapter, which uses createItem.
	 */
	@Override
	protected View getDataView(int position, View view, ViewGroup parent) {
		if (getDataViewType(position) == 7){

			return getPlaceholderView(position, view);
		}else if (!hasNoHeader()){	
			return position < 4 ? fillHeaderView(position, view, parent) : super.getDataView(position, view, parent); 
		}else{
			return super.getDataView(position, view, parent);       	        
		}
	}
	
    /**
     * A recycled view is returned unchanged, so the height and background are only set when the
     * view is first created.
     */
    private View getPlaceholderView(int position, View view) {
		if (view == null) {
			view = new View(getContext());
			int mRowHeight = activity.getDimen(R.dimen.list_item_height);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight);
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.bg_feature_list_right_normal);
		}
		return view;
	}

	/**
	 * Builds or rebinds the holder for a position. Feature holders come first; if none applies and
	 * the item is an app, an app cell is taken from convertView, the prebuilt pool or a new
	 * instance, then positioned and filled. Returns null for items matching neither path.
	 */
	@Override
	protected ItemView createItem(int position, ItemView convertView) {
		int type = getDataViewType(position);
		ItemView itemView = null;
		FeaturedAppItemView entryView = null;
		
		Object item = getItem(position);
		
		// Returns null for non-feature items and for view types without a feature holder, so
		// control falls through to the app cell path.
		itemView = createHolderForType(type, item, convertView, position);
		
		if (itemView != null){
			// Marks this position as feature-occupied for the neighbour tests in computeViewType;
			// positions already in viewTypeCache keep their stored type.
			reservedPositions.add(position);
			return itemView;
		}
		if (item instanceof AppInfo) {

			final AppInfo app = (AppInfo) item;
			LinkedList<FeaturedAppItemView> views = null;
			switch (type) {

			case DOWNLOAD_VIEW_TYPE:
			case RECOMMEND_ENTRY_TYPE:{
				// A recycled view of the same class is rebound in place; otherwise a pooled or new
				// view is used and given this adapter as its state listener.
				if (convertView instanceof LaunchEntryItem){
					entryView = (LaunchEntryItem)convertView;	
					entryView.bindAppInfo(app);
				}else{
			
					// Types 19 and 21 both draw from the type 19 pool; once the ten prebuilt views
					// are taken, new views are constructed.
					views = recycledViews.get(DOWNLOAD_VIEW_TYPE);
					boolean hasCache = views != null && views.size() > 0;
					
					if (hasCache){
						entryView = views.remove();	
						entryView.bindAppInfo(app);
					}
					
					// entryView is still null here only when the pool was empty or missing.
					if (entryView == null) {
						entryView = new LaunchEntryItem(activity, this,
													app, position, 33, appIdList);
					}
					
					entryView.setStateListener(this);
				}

				break;
				
			}
			case DOWNLOAD_WITH_LOG_TYPE:
			case RECOMMEND_SEEEONDARY_TYPE:{
				if (convertView instanceof FeaturedAppItemWithCover){
					entryView = (FeaturedAppItemWithCover)convertView;	
					entryView.bindAppInfo(app);
				}else{
					
					views = recycledViews.get(DOWNLOAD_WITH_LOG_TYPE);
					boolean hasCache = views != null && views.size() > 0;
					
					if (hasCache){
						entryView = views.remove();	
						entryView.bindAppInfo(app);
					}

					if (entryView == null) {
						entryView = new FeaturedAppItemWithCover(activity, this,
												app, position, 33, appIdList);
					}
					entryView.setStateListener(this);
				}
				break;
			}
			default:
				break;
			}	
			
			// The app cell path leaves entryView null for unexpected types, and the method then
			// returns null.
			if (entryView != null){				
				entryView.setPosition(position);				
				bindAppItem(position, entryView, app);
				itemView = entryView;
			}

		}
		return itemView;
	}

	/**
	 * Binds a StatusInfo into a BannerRow, reusing the recycled row when it is one; any other item
	 * returns null.
	 */
	protected ItemView createVideoRankingHolder(int position, ItemView convertView){
		final Object item = getItem(position);

		if (!(item instanceof StatusInfo)){
			return null;
		}

		StatusInfo info = (StatusInfo)item;
		BannerRow view = null;

		if (convertView instanceof BannerRow){
			view = (BannerRow)convertView;
			view.bindItem(info);
		}else{
			view = new BannerRow(activity, getListView(), info, false, false, this);
		}
		return view;
	}

	/**
	 * Dispatches feature view types to their holder builders; returns null when there are no
	 * features, the item is not a feature, or the type has no builder here.
	 */
	private ItemView createHolderForType(int type, Object item, ItemView convertView, int position){
		ItemView holder = null;
		if (hasFeatures() && item instanceof LaunchItemInfo){
			LaunchItemInfo featureItem = (LaunchItemInfo)item;
			switch (type) {
			case 8:
				holder = createSingleAppHolder(featureItem, convertView, position);
				break;
			case 9:
				holder = createPairHolder(featureItem, convertView, position);
				break;
			case 10:
				holder = createDecorHolder(featureItem, convertView, position);
				break;
			// The placeholder's height copies the measured height of the last item view in
			// getItemViews() when it is one of the listed card classes; otherwise it uses
			// BannerSingleView's computed height. getItemViews() must not be empty here.
			case 11:{
				// height of the right cell follows the last card on the left
				List<ItemView> items = getItemViews();
				ItemView last = items.get(items.size() - 1);
				int height;
				if (last instanceof BannerSingleView
						|| last instanceof BannerTitleHolder
						|| last instanceof BannerSingleCard
						|| last instanceof SubscribeBannerItemView
						|| last instanceof AppBannerHolder
						|| last instanceof FeatureAppItem
						|| last instanceof SubscribeBannerListView
						|| last instanceof SubscribeItemView
						|| last instanceof AppBannerView
						|| last instanceof BannerVideoHolder
						|| last instanceof BannerMoreView){
					height = last.getRootView().getMeasuredHeight();
				}else{
					height = BannerSingleView.calculateHeight(activity, gridView);
				}
				holder = createPlaceholder(convertView, height);
				break;
			}
			case 12:
				// Height is a fixed fraction of the grid's measured width; a 720 px wide grid
				// gives (int)(720 * 0.29166666) = 209.
				holder = createPlaceholder(convertView, (int) (gridView.getMeasuredWidth() * 0.29166666F));
				break;
			// Uses the last card's measured height when it is a SectionHolder, otherwise
			// SectionHolder's computed height.
			case 13:
			case 14:{
				List<ItemView> items = getItemViews();
				ItemView last = items.get(items.size() - 1);
				holder = createPlaceholder(convertView, last instanceof SectionHolder
						? last.getRootView().getMeasuredHeight() : SectionHolder.calcHeight(activity, gridView));
				break;
			}
			case 17:
				holder = createTileHolder(featureItem, position);
				break;
			case 18:
				holder = createPlaceholder(convertView, activity.getDimen(R.dimen.banner_ladel_four_height));
				break;
			case 23:
				holder = createLeftItemHolder(featureItem, convertView, position);
				break;
			case 24:
				holder = createFeatureHolder(featureItem, convertView, position);
				break;
			case 25:
				holder = createSubscribeHolder(featureItem, convertView, position);
				break;
			case 26:
				holder = createRankHolder(featureItem, convertView, position);
				break;
			case 27:
				holder = createDiscoverHolder(featureItem, convertView, position);
				break;
			case 28:
			case 29:
				// A new ItemIdSource is passed only when no recycled view exists, since only that
				// case constructs a new list view.
				holder = createTopicHolder(activity, gridView, decorListener, featureItem, convertView, position,
						convertView == null ? new ItemIdSource() : null);
				break;
			case 30:
			case 31:
			case 32:
			case 34:
				holder = createRankingHolder(featureItem, convertView, position);
				break;
			case 33:
				holder = createGalleryHolder(featureItem, convertView, position);
				break;
			case 35:
				holder = createRecommendHolder(featureItem, convertView, position);
				break;
			case 36:
				holder = createBannerVideoHolder(position, convertView);
				break;
			case 37:
				holder = createVideoRankingHolder(position, convertView);
				break;
			default:
				break;
			}
		}
		return holder;
	}

	/**
	 * Binds a BannerVideoInfo into a BannerVideoHolder that fills the screen width. The divider
	 * flag is recomputed for every bind, because a recycled holder may have been shown after a
	 * different neighbour.
	 */
	protected ItemView createBannerVideoHolder(int position, ItemView convertView){
		
		final Object item = getItem(position);

		if (!(item instanceof BannerVideoInfo)){
			return null;
		}
		
		final boolean dividerVisible = shouldShowDivider(position);
		BannerVideoInfo info = (BannerVideoInfo)item;
		BannerVideoHolder view = null;
		
		if (convertView instanceof BannerVideoHolder){
			view = (BannerVideoHolder)convertView;
			view.bindData(info);
		}else{
			view = new BannerVideoHolder(activity, getListView(), this, info,false, dividerVisible);
		}
		
		if(decorListener != null){
			view.setListPositionProvider(decorListener);
		}
		
		view.setPosition(position);
		view.setupHolder();
		view.setDividerVisible(dividerVisible);
		view.getRootView().setLayoutParams(new AbsListView.LayoutParams(activity.getScreenWidth(), AbsListView.LayoutParams.WRAP_CONTENT));
		return view;	
		
	}
	
	/**
	 * Hides the divider when the item two positions back uses type 35 or 36; at position 5 the
	 * type at position 3 is checked, and positions 0 and 1 always show it.
	 */
	private boolean shouldShowDivider(int position){
		int pos = Math.max(position - 2, 0);
		
		if (position >= 2){
			int viewType = getDataViewType(pos);
			if (viewType == 35 || viewType == 36){
				return false;
			}			
		}

		return true;
	}

	/**
	 * Binds an AppListResult into an AppBannerView; any other item returns null. Divider, layout
	 * size and position are set on every bind.
	 */
	protected ItemView createRecommendHolder(Object item, ItemView convertView, int position){
		if (!(item instanceof AppListResult)){
			return null;
		}		
		final boolean dividerVisible = shouldShowDivider(position);
		AppListResult info = (AppListResult)item;
		AppBannerView view = null;
		if (convertView instanceof AppBannerView){
			view = (AppBannerView)convertView;
			view.bindModel(info);
		}else{
			// Created as an anonymous subclass with an empty body.
			view = new AppBannerView(activity, getListView(),
					this, info,
					false, dividerVisible){};
		}
		
		view.setDividerVisible(dividerVisible);
		view.updateLayoutSize();
		view.setPosition(position);
		return view;		
		
	}
	
	/**
	 * Binds a ReservationItemInfo into a full-screen-width SubscribeItemView; any other item
	 * returns null.
	 */
	protected ItemView createGalleryHolder(Object item, ItemView convertView, int position){
		
		if (!(item instanceof ReservationItemInfo)){
			return null;
		}

		ReservationItemInfo appInfo = (ReservationItemInfo)item;
		SubscribeItemView view = null;
		
		if (convertView instanceof SubscribeItemView){
			view = (SubscribeItemView)convertView;
			view.bindItem(appInfo);
		}else{
			view = new SubscribeItemView(activity, this, appInfo);
			// The divider is only added when the view is created, so a rebound view keeps the one
			// it already has.
			view.addDivider();
		}
		
		view.setPosition(position);
		view.updateViews();
		view.getRootView().setLayoutParams(new AbsListView.LayoutParams(activity.getScreenWidth(), AbsListView.LayoutParams.WRAP_CONTENT));
		return view;	
		
	}
	
	/**
	 * Always builds a new AppGridSection and never uses a recycled view; returns null for items
	 * that are not an AppListInfo.
	 */
	private ItemView createTileHolder(LaunchItemInfo item, int position){
		
		if (!(item instanceof AppListInfo)){
			return null;
		}
		
		AppGridSection view = new AppGridSection(activity, getListView(), (AppListInfo)item, this, false){
			@Override
			public int onPause() {
				return 0x110012;
			}
		};
		
		view.setPosition(position);
		view.refresh();
		
		view.setLayoutSize(gridView.getMeasuredWidth(), activity.getDimensionPixelSize(R.dimen.list_decor_icon_width));
		
		return view;
	}
	
	/**
	 * Binds a LaunchGroup into an ImageBannerItem; any other item returns null.
	 */
	private ItemView createPairHolder(LaunchItemInfo item, ItemView convertView, int position){
		if (!(item instanceof LaunchGroup)){
			return null;
		}
		
		LaunchGroup info = (LaunchGroup)item;
		ImageBannerItem view = null;
		
		List<LaunchGroup> children = info.getChildren();
		
		if (convertView instanceof ImageBannerItem){
			view = (ImageBannerItem)convertView;
			view.setData(info);
		}else{
			view = new ImageBannerItem(activity, gridView,
											info, this,
											false); 
		}
		
		// Both halves are shown only when the group has at least two children; with none or one,
		// both are hidden.
		if (children == null || children.size() < 2){
			view.setLeftVisible(false);
			view.setRightVisible(false);
		}else if (children.size() >= 2){
			view.setLeftVisible(true);
			view.setRightVisible(true);
		}
		
		view.setPosition(position);
		
		return view;
	}
	
	/**
	 * Builds the level 1 or 2 banner that has a remark (type 23); any other item returns null.
	 */
	private ItemView createLeftItemHolder(LaunchItemInfo item, ItemView convertView, int position){
		if (!(item instanceof BannerEntry)){
			return null;
		}
		final BannerEntry info = (BannerEntry)item;
		BannerTitleHolder view = null;
		
		if (convertView instanceof BannerTitleHolder){
			view = (BannerTitleHolder)convertView;
			view.bindItem(info);
		}else{
			// Indexes 0 to 4 get the same event ids as getBannerEventId; other indexes use the
			// superclass default.
			view = new BannerTitleHolder(activity, gridView, info, false, false, this){
				@Override
				public long getDefaultId(int index) {
					long itemId;
					switch (index) {
					case 0:
						itemId = 0x11000BL;
						break;
					case 1:
						itemId = 0x11000CL;
						break;
					case 2:
						itemId = 0x11000DL;
						break;
					case 3:
						itemId = 0x11000EL;
						break;
					case 4:
						itemId = 0x11000FL;
						break;
					default:
						itemId = super.getDefaultId(index);
						break;
					}
					return itemId;
				}
			};
			
			view.setListener(this);
		}
		
		view.endUpdate();
		view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		view.getRootView().invalidate();
		view.beginUpdate();
		view.setPosition(position);
		return view;
	}
	
	/**
	 * Builds the level 1 or 2 banner without a remark (type 8). Level 2 shows a placeholder; other
	 * levels with an app show its update summary.
	 */
	private ItemView createSingleAppHolder(LaunchItemInfo item, ItemView convertView, int position){
		if (!(item instanceof BannerEntry)){
			return null;
		}
		final BannerEntry info = (BannerEntry)item;
		BannerSingleView view = null;
		
		// A recycled BannerTitleHolder is rejected even when it passes the BannerSingleView test,
		// so a type 23 view is never rebound as type 8.
		if (convertView instanceof BannerSingleView && !(convertView instanceof BannerTitleHolder)){
			view = (BannerSingleView)convertView;
			view.bindItem(info);
		}else{
			view = new BannerSingleView(activity, gridView, info, this){
				@Override
				public long getDefaultId(int index) {
					long itemId;
					switch (index) {
					case 0:
						itemId = 0x11000BL;
						break;
					case 1:
						itemId = 0x11000CL;
						break;
					case 2:
						itemId = 0x11000DL;
						break;
					case 3:
						itemId = 0x11000EL;
						break;
					case 4:
						itemId = 0x11000FL;
						break;
					default:
						itemId = super.getDefaultId(index);
						break;
					}
					return itemId;
				}};
				
			view.setListener(this);
			
		}
		
		view.setTitle(info.getTitleText());
		
		if (info.getLevel() == 2){
			view.showPlaceholder();
		}else if (info.getAppInfo() != null){
			AppInfo subInfo = info.getAppInfo();
			view.setInfoText(AppManager.getUpdateSummaryDetail(activity, subInfo.getVersionCode(), subInfo.getId(), subInfo.getPackageName(), true));
		}
		
		view.endUpdate();
		view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));		
		view.getRootView().invalidate();
		view.beginUpdate();
		view.setPosition(position);
		return view;
	}
	
	/**
	 * Binds a BannerItem into a BannerSingleCard whose per-index item id is always the same
	 * constant; any other item returns null.
	 */
	private ItemView createRankHolder(Object item, ItemView convertView, int position){
		if (!(item instanceof BannerItem)){
			return null;
		}
		BannerItem info = (BannerItem)item;
		BannerSingleCard view = null;
		
		if (convertView instanceof BannerSingleCard){
			view = (BannerSingleCard)convertView;
			view.updateFromItem(info);
		}else{
			view = new BannerSingleCard(activity, getListView(), info, false, false, this){
				@Override
				public long getItemId(int index) {
					return 0x11000BL;
				}};   
		}

		view.setPosition(position);
		view.endUpdate();
		view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		view.getRootView().invalidate();
		view.onPause();
		return view;
	}
	
	/**
	 * onItemChanged finds its feature by subscribe id (kept as the holder item's id), so a reused
	 * holder updates the item it currently shows.
	 */
	private ItemView createSubscribeHolder(Object item, ItemView convertView, final int position){

		if (!(item instanceof SubscribeListItem)){
			return null;
		}
		
		SubscribeListItem info = (SubscribeListItem)item;
		SubscribeBannerItemView itemView = null;
		
		if (convertView instanceof SubscribeBannerItemView){
			itemView = (SubscribeBannerItemView)convertView;
			// A reused holder receives a copy of the feature, not the feature object itself.
			itemView.setData(SubscribeListItem.copyOf(info));
		}else{
			itemView = new SubscribeBannerItemView(activity, gridView, this, 
									info, false, false){
				
				@Override
				public long getItemId(int index) {
					return 0x11000BL;
				}
				
				@Override
				protected void onItemChanged(final ReservationItemInfo item) {

					Object object = null;
					// The first SubscribeListItem in features whose subscribe id equals the
					// changed item's id gets its done number, status and subtext updated.
					for (LaunchItemInfo launchInfo : features){
						if (launchInfo instanceof SubscribeListItem
								&& ((SubscribeListItem)launchInfo).getSubscribeId() == item.getId()){
							object = launchInfo;
							break;
						}
					}
					if (object instanceof SubscribeListItem){
						SubscribeListItem subscribeListItem= (SubscribeListItem)object;
						subscribeListItem.setDoneNumber(item.getSubTitle());
						subscribeListItem.setStatus(item.getState());
						subscribeListItem.setSubText(item.getSubSummary());

						int replace = -1;
						// Finds the feature slot by comparing titles with ==, that is by
						// reference, and writes the updated item into that slot.
						for (int index = 0; index < features.size(); index++){
							LaunchItemInfo launchInfo = features.get(index);
							if (launchInfo.getTitle() == subscribeListItem.getTitle()){
								replace = index;
								break;
							}
						}
						
						if (-1 != replace){
							features.set(replace, subscribeListItem);
						}
					}
				}
				

			};		
		}
		
		itemView.setPosition(position);
		itemView.getPackageKey();
		itemView.beginUpdate();
		final SubscribeBannerItemView holderRef = itemView;
		// refresh is posted to the UI thread, so it runs after the rest of this binding, including
		// the updateViews call below, has finished.
		activity.postOnUi(new Runnable() {

			@Override
			public void run() {
				holderRef.refresh();
			}
		})	;			
		itemView.updateViews();
		itemView.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		itemView.getRootView().invalidate();
		itemView.endUpdate();
		
		return itemView;	
		
	}
	
	/**
	 * Binds an AppBannerItem into an AppBannerHolder; any other item returns null.
	 */
	private ItemView createFeatureHolder(Object item, ItemView convertView, int position){
		if (!(item instanceof AppBannerItem)){
			return null;
		}
		
		AppBannerItem data = (AppBannerItem)item;
		AppBannerHolder view = null;
		if (convertView instanceof AppBannerHolder){
			view = (AppBannerHolder)convertView;	
			view.setItem(data);
		}else{

			view = new AppBannerHolder(activity, gridView, false, false, this, data){
				@Override
				public long getIdForPosition(int index) {			
					return 0x11000BL;
				}};
			
		}
		view.setPosition(position);	
		view.updateContent();
		// Layout requests are switched off while background and size are applied and switched on
		// again afterwards.
		view.disableRequestLayout();
		view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		view.getRootView().invalidate();
		view.updateLayoutSize();
		view.enableRequestLayout();		
		return view;		
	}
	
	/**
	 * Binds a FeatureItemInfo into a FeatureAppItem; the position is set before the layout params
	 * and data are applied.
	 */
	private ItemView createDiscoverHolder(Object item, ItemView convertView, int position){
		if (!(item instanceof FeatureItemInfo)){
			return null;
		}
		
		FeatureItemInfo info = (FeatureItemInfo)item;
		FeatureAppItem holder = null;
		
		if (convertView instanceof FeatureAppItem){
			holder = (FeatureAppItem)convertView;
			holder.setData(info);
		}else{
			holder = new FeatureAppItem(activity, gridView, this, info, 
					false, true){
				@Override
				public long getPositionStatId(int index) {
					return 0x11000BL;
				}};
		}
		
		holder.setPosition(position);	
		holder.updateLayoutParams();
		holder.bindData();
		
		return holder;
				
	}

	/**
	 * Builds or rebinds a SubscribeBannerListView for a SubscribeGroupItem, returning null for
	 * other items. Shared through being static, so it takes the activity, grid, listener and data
	 * source as arguments.
	 */
	public static SubscribeBannerListView createTopicHolder(MarketBaseActivity activity, 
					AbsListView gridView, BaseChannelView listener, Object item, ItemView convertView, int position, SectionHolder.ParallaxDataSource dataSource) {

		if (!(item instanceof SubscribeGroupItem)){
			return null;
		}
		
		SubscribeGroupItem owner = (SubscribeGroupItem)item;
		SubscribeBannerListView listView = null;
		
		if (convertView instanceof SubscribeBannerListView){
			listView = (SubscribeBannerListView)convertView;
			listView.setData(owner);
			listView.refreshData();
		}else{
			listView = new SubscribeBannerListView(activity, owner, gridView, dataSource);
			listView.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		}
		
		// The root view is registered with the channel view as an interceptor view; with no
		// channel view and a SearchActivity host it is added to that activity's back-gesture
		// ignore list instead.
		if (listener != null){
			listener.addInterceptorView(listView.getRootView());
		} else if (activity instanceof SearchActivity){
			((SearchActivity)activity).addBackGestrueIgnoreView(listView.getRootView());
		}
		
		listView.setPosition(position);			
		listView.bindData();
		listView.getRootView().invalidate();
		// Falls back to AppStateManager.screenWidth when there is no grid or it has not been
		// measured yet (width 0).
		final int width = (gridView != null && gridView.getMeasuredWidth() > 0) ? gridView.getMeasuredWidth() : AppStateManager.screenWidth;
		listView.getRootView().setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT));
		return listView;
	}
	
	/**
	 * Picks the banner class by level and style: level 26 uses BannerItemView for style 1,
	 * BannerMoreView for style 4 and BannerTitleView otherwise; level 29 uses BannerThreePicView.
	 * A recycled view is only reused when it is of the chosen class. The item event ids come from
	 * getBannerEventId.
	 */
	private ItemView createRankingHolder(Object item, ItemView convertView, int position){
		if (!(item instanceof BannerEntry)){
			return null;
		}
		BannerEntry info = (BannerEntry)item;
		
		BannerItemView view = null;
		
		if (info.getLevel() == 26){

			if (info.getStyle() == 1){
				if (convertView instanceof BannerItemView){
					
					view = (BannerItemView)convertView;
					view.bindItem(info);
				}else{
					view = new BannerItemView(activity, getListView(), info, false, false, this){
						@Override
						public long getDefaultId(int index) {
							return FeatureAdapter.this.getBannerEventId(index);
						}
					};
					
				}
			}else if (info.getStyle() == 4){
				if (convertView instanceof BannerMoreView){
					
					view = (BannerMoreView)convertView;
					view.bindItem(info);
				}else{
					view = new BannerMoreView(activity, getListView(), info, false, false, this){
						
						@Override
						public long getDefaultId(int index) {
							return FeatureAdapter.this.getBannerEventId(index);
						}
					};

				}		
				
				((BannerMoreView)view).bindMoreClick(info);
				
			}else{
				
				if (convertView instanceof BannerTitleView){
					view = (BannerTitleView)convertView;
					view.bindItem(info);
				}else{
					view = new BannerTitleView(activity, getListView(), info, false, false, this){
						@Override
						public long getDefaultId(int index) {
							return FeatureAdapter.this.getBannerEventId(index);
						}
					};
					
				}
			}
		}else if (info.getLevel() == 29){

			if (convertView instanceof BannerThreePicView){
				
				view = (BannerThreePicView)convertView;
				view.bindItem(info);
			}else{
				view = new BannerThreePicView(activity, getListView(), info, false, false, this){
					@Override
					public long getDefaultId(int index) {
						return FeatureAdapter.this.getBannerEventId(index);
					}
				};
				
			}
		}
		
		// The header click, background and position are applied on every bind, whether the view is
		// new or recycled.
		view.bindHeaderClick(info);
		view.endUpdate();
		view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		view.getRootView().invalidate();
		view.beginUpdate();
		view.setPosition(position);

		return view;
	}
	
	/**
	 * A recycled PlaceholderHolder only gets its height updated; otherwise a new one is made with
	 * the given height.
	 */
	private PlaceholderHolder createPlaceholder(ItemView convertView, int height){
		
		PlaceholderHolder placeholder = null;
		if (convertView instanceof PlaceholderHolder){
			placeholder = (PlaceholderHolder)convertView;
			placeholder.updateHeight(height);
		}else{
			placeholder = new PlaceholderHolder(height);
		}
		
		return placeholder;
	}
	
	/**
	 * Builds or rebinds a SectionHolder for an AppGroup, sized to the grid's measured width; any
	 * other item returns null.
	 */
	private ItemView createDecorHolder(LaunchItemInfo item, ItemView convertView, int position){
		if (!(item instanceof AppGroup)){
			return null;
		}
		final AppGroup info = (AppGroup)item;
		
		SectionHolder view = null;
		
		if (convertView instanceof SectionHolder){
			view = (SectionHolder)convertView;
			view.setData(info);
			view.refreshData();
		}else{
			view = new SectionHolder(activity, info, this, false, new ItemIdSource());
		}
			
		// The holder's root layout is registered with the channel view as an interceptor view on
		// every bind, new or recycled.
		if (decorListener != null){
			decorListener.addInterceptorView(view.getRootLayout());
		}
			
		view.setPosition(position);
		view.bindData();
		view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_left_item));
		view.getRootView().invalidate();
		view.getRootView().setLayoutParams(new AbsListView.LayoutParams(gridView.getMeasuredWidth(), AbsListView.LayoutParams.WRAP_CONTENT));
		
		return view;

	}
	
	/**
	 * Supplies statistic ids to section holders: per-index ids from getBannerEventId and fixed
	 * channel and source ids.
	 */
	class ItemIdSource implements SectionHolder.ParallaxDataSource{

		private ItemIdSource() {
		}

		@Override
		public long getPositionStatId(int index) {
			return getBannerEventId(index);
		}

		@Override
		public long getChannelStatId() {
			return 0x110010L;
		}

		@Override
		public long getSourceStatId() {
			return 0x11000BL;
		}
		
	}

	/**
	 * The header block counts as one extra item on top of the base maximum.
	 */
	@Override
	protected int getMaxCount() {
		if( hasNoHeader()){
			return super.getMaxCount();
		}else{
			return super.getMaxCount() + 1;
		}
		
	}

	/**
	 * Paging is off: nothing loads more, and loadPage reports zero items.
	 */
	@Override
	public boolean canLoadMore() {
		return false;
	}

	@Override
	protected int loadPage(int start, int count) {
		return 0;
	}

	/**
	 * Returns a new empty view on every call and ignores the recycled one.
	 */
	@Override
	public View getLoadingView(int position, View view, ViewGroup parent) {
		return new View(activity);
	}

	/**
	 * The end-of-list footer, inflated once and returned again on later calls.
	 */
	private View footerView;

	/**
	 * In the last row before the footer items, the first cell shows the end-of-list footer and the
	 * remaining cells get hidden views of the same height. Other positions return null. With 20
	 * items, 2 columns and no footer items, position 18 is the footer and 19 is hidden.
	 */
	@Override
	public View getEndView(int position, View view, ViewGroup parent) {

		View v = null;
		AbsListView.LayoutParams params = null;
		
		int footerHeight = getFooterCount();
		if(position == (getCount() - gridView.getNumColumns() - footerHeight)) {
			
			if (footerView != null){
				v = footerView;
			}else{
			// The footer's width is the parent's measured width at inflation time and is not
			// updated afterwards.
			v = activity.inflate(R.layout.list_to_end);
			int h = activity.getDimensionPixelSize(R.dimen.list_to_end_height);			
			params = new AbsListView.LayoutParams(parent.getMeasuredWidth(), h);
			v.setLayoutParams(params);
			footerView = v;
			}
		}else if (position > (getCount() - footerHeight - gridView.getNumColumns())
				&& position < (getCount() - footerHeight)){
			
			v = new View(activity);
			v.setVisibility(View.GONE);
			int h = activity.getDimensionPixelSize(R.dimen.list_to_end_height);			
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, h);
			v.setLayoutParams(params);
		}

		return v;
	}

	// Item点击事件
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
		
		// Feature cells are handled and reported by reportItemClick; only clicks it does not
		// handle go on to the app detail path.
		if (reportItemClick(rawPosition)){
			return ;
		}

		final int position = rawPosition;
		if (position >= 0 && position < getCount()) {
			if (apps != null && apps.size() > 0) {
				if (hasNoHeader()) {
					openAppDetail(rawPosition);
				} else {
					// With a header, clicks on the four header positions and beyond the data count
					// are ignored.
					if (position < 4 || position >= getDataCount()) {
						return;
					}
					
					openAppDetail(rawPosition);
						
				}
			}
		}
	}
	
	/**
	 * Records the click on a feature and starts its launch through LaunchManager, appending path
	 * label ids by view type. Returns false for non-features and for view types not listed, so the
	 * caller treats those as ordinary cells.
	 */
	private boolean reportItemClick(int rawPosition){
		if (!hasFeatures()) return false;
		final int position = rawPosition;
		final Object item = getItem(position);
		if (!(item instanceof LaunchItemInfo)){
			return false;
		}
		
		LaunchItemInfo info = (LaunchItemInfo)item;
		AdAnalyticsManager.getInstance().recordClicked(info);
		
		info.setBaseLaunchInfo(info.getBaseLaunchInfo());
		
		// The switch uses the view type from the base adapter, so feature placeholder cells in the
		// second column fall to the default branch.
		final int id = getItemViewType(rawPosition);
		switch (id) {
		case 8:
		case 23: {
			OpPathLabels.appendId(0x11000BL);
			BannerEntry entry = (BannerEntry)info;
			reporter.launch(entry.getBaseLaunchInfo(), position, activity, 1, entry.getTitle());
			break;
		}
		case 10: {
			AppGroup group = (AppGroup)info;
			// Groups with a file size of 4 or less are consumed without launching.
			if (group.getFileSize() > 4L){
				OpPathLabels.appendId(0x11000BL);
				reporter.launch(group.getBaseLaunchInfo(), position, activity, 1, group.getTitle());
			}
			break;
		}
		case 24:
			OpPathLabels.appendId(0x11000BL);
			OpPathLabels.appendId(AppBannerHolder.getTypeId((AppBannerItem)info));
			reporter.launch(info.getBaseLaunchInfo(), position, activity, 1, info.getTitle());
			break;
		case 25:
			OpPathLabels.appendId(0x11000BL);
			OpPathLabels.appendId(0x180000FL);
			reporter.launch(info.getBaseLaunchInfo(), position, activity, 1, info.getTitle());
			break;
		case 26:
			OpPathLabels.appendId(0x11000BL);
			OpPathLabels.appendId(0x180000BL);
			reporter.launch(info.getBaseLaunchInfo(), position, activity, 1, info.getTitle());
			break;
		case 27:
			OpPathLabels.appendId(0x11000BL);
			OpPathLabels.appendId(0x1800014L);
			reporter.launch(info.getBaseLaunchInfo(), position, activity, 1, info.getTitle());
			break;
		default:
			return false;
		}
		
		return true;
		
	}

	private int getClickEventId(){
		return 0x110001;
	}
	
	/**
	 * Maps download card state 0, 5 or 8 to a label id; other states give 0.
	 */
	private int getEventIdForType(int state){
		int clickId = 0;
		switch (state) {
		case 0:
			clickId = 0x110002;
			break;
		case 5:
			clickId = 0x110003;
			break;
		case 8:
			clickId = 0x110004;
			break;
		default:
			break;
		}
		
		return clickId;
	}
	
	/**
	 * Opens an app only when it is an AppInfo whose detail is not already marked open. Intent type
	 * 2 opens a web page; any other type starts AppDetailsActivity with the app as an extra.
	 */
	private void openAppDetail(int position) {
		
		final Object info = getItem(position);

			if(info instanceof AppInfo) {
				AppInfo appInfo = (AppInfo) info;
				appInfo.setPosition(position);

				if (!appInfo.isDetailOpened()) {

					OpPathLabels.appendId(getClickEventId());
					AdAnalyticsManager.getInstance().recordClicked(appInfo);

					if (appInfo.getIntentType() == 2) {
						FeatureListAdapter.openWebPage(activity, appInfo);
					} else {
						Intent intent = new Intent(activity,
								AppDetailsActivity.class);

						intent.putExtra("EXTRA_DATA_TYPE", 1);
						intent.putExtra("EXTRA_DATA", appInfo);

						activity.startActivity(intent);
					}
				}
			}
	}

	// 应用状态点击事件

	@Override
	public void onOpViewClick(AppItemViewHolder<?> holder) {
		// Handles the action button on an app card, switching on the card's state. States 0 and 5
		// start a download (state 0 opens a web page for intent type 2 instead), 1 and 7 pause the
		// task, 2 installs, 6 resumes, 8 restarts, and 9 queries the install status. An id of
		// Long.MIN_VALUE + 1 gets no action.
		if (holder instanceof AppCardHolder) {
			AppCardHolder itemView = (AppCardHolder) holder;

			final AppInfo info = (AppInfo) itemView.getData();
			final long id = info.getId();

			if (id == -9223372036854775807L) {
				return;
			}

			switch (itemView.getState()) {
			case 0:
				info.setPosition(itemView.getPosition());
				if (info.getIntentType() == 2) {
					FeatureListAdapter.openWebPage(activity, info);
					break;
				}
				OpPathLabels.appendId(getEventIdForType(itemView.getState()));
				getDownloadManager().downloadApp(activity, info);
				break;

			case 1:
				getDownloadManager().pauseTaskById(id);
				break;

			case 2:
				getDownloadManager().installAppInfo(info, false, false);
				break;

			case 4:
				activity.recordStat(info.getPackageName(), info.getId());
				// For install state 3, the download database is queried on a background task, and
				// the package is added as pending only if a record with this id exists.
				if (info.getInstallState() == 3) {
						TaskRunner.post(new Runnable() {
							@Override
							public void run() {
								DownloadDatabase dao = DownloadDatabase.getInstance(activity);
								int cnt = dao.countById(info.getId());

								if (cnt != 0) {
									AppDownloadManager.getInstance(activity).getRecentDownloads();
									AppDownloadManager.getInstance(FeatureAdapter.this.context)
											.addPendingPackage(info.getPackageName());
								}
							}
						});
					}
				break;

			case 5:
				OpPathLabels.appendId(getEventIdForType(itemView.getState()));
				info.setPosition(itemView.getPosition());
				getDownloadManager().downloadApp(activity, info);
				break;

			case 6:
				getDownloadManager().startTaskById(activity, id);
				break;

			case 7:
				getDownloadManager().pauseTaskById(id);
				break;

			case 8:
				OpPathLabels.appendId(getEventIdForType(itemView.getState()));
				info.setPosition(itemView.getPosition());
				getDownloadManager().startDownload(activity, id);
				break;

			case 9:
				getDownloadManager().isTaskInstalled(id);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Refreshes every bound card for this download id, passing a null state.
	 */
	private void refreshItem(long id){
		updateAppItems(id, null);
	}
	
	/**
	 * Walks the bound item views; feature holders are refreshed through refreshCardById, and app
	 * cards with a matching id get setState(type) posted to the UI thread. An
	 * IndexOutOfBoundsException during the walk is logged and ends the loop.
	 */
	private void updateAppItems(final long id, final Integer type) {
		try {
			final List<ItemView> footers = getItemViews();

			for (int index = 0; index < footers.size(); index++){
				final ItemView holder = footers.get(index);
					
				// A true result means the holder was handled as a feature card, so the app card
				// test is skipped.
				if (refreshCardById(id, holder)){
					continue;
				}				
			
				if (holder instanceof AppCardHolder) {
					final AppCardHolder appItem = (AppCardHolder) holder;
					final AppInfo item = (AppInfo) appItem.getData();

					if (id == item.getId()) {
						activity.postOnUi(new Runnable() {
							@Override
							public void run() {
								appItem.setState(type);			
							}});
					}
					
				}	
			}					
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}
	
	private void notifyPackageChanged(String pkg){
		updatePackageItems(pkg, null);
	}
	
	/**
	 * Same walk as updateAppItems but matches by package name; a null name returns at once.
	 */
	private void updatePackageItems(final String pkg, final Integer type) {
		if (pkg == null){
			return;
		}
		try {
			final List<ItemView> footers = getItemViews();
			for (int index = 0; index < footers.size(); index++){
				final ItemView holder = footers.get(index);
					
				if (refreshCardByName(pkg, holder)){
					continue;
				}		
			
				if (holder instanceof AppCardHolder) {
					final AppCardHolder appItem = (AppCardHolder) holder;
					final AppInfo item = (AppInfo) appItem.getData();

					if (pkg.equals(item.getPackageName())) {
						activity.postOnUi(new Runnable() {
							@Override
							public void run() {
								appItem.setState(type);
							}});
					}
					
				}		
			}					
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}
		

	/**
	 * Reports whether the first bound item view passes ItemViewFactory.isItemValid; false when
	 * there are no item views.
	 */
	private boolean isFirstItemBanner(){
		
		final List<ItemView> footers = getItemViews();
		if (footers != null && footers.size() > 0){
			final ItemView holder = footers.get(0);
			return ItemViewFactory.isItemValid(holder);
		}	
		
		return false;
	}
	 
	/**
	 * Lets feature holders and AppBannerView rows react to a download id; returns true when the
	 * holder was handled so the caller skips the app card check.
	 */
	protected boolean refreshCardById(final long id, ItemView index) {
		if (refreshHolder(index)){
			return true;
		}
		
		if (index instanceof AppBannerView){
			final AppBannerView menuItem = (AppBannerView)index;
			activity.postOnUi(new Runnable() {
				@Override
				public void run() {
					menuItem.refreshById(id);
				}});				
			return true;
		}

		return false;
	}
	
	/**
	 * Same as refreshCardById but passes a package name to AppBannerView.
	 */
	protected boolean refreshCardByName(final String name, ItemView index) {
		if (refreshHolder(index)){
			return true;
		}
		if (index instanceof AppBannerView){
			final AppBannerView menuItem = (AppBannerView)index;

			activity.postOnUi(new Runnable() {
				@Override
				public void run() {
					menuItem.refreshByPackage(name);
				}});	
            
			return true;		
		}
		
		return false;
		
	}
	
	/**
	 * Posts a type-specific refresh for feature holders and returns true when the holder's type
	 * was handled. Returns false early when there are no features and the first bound view is not
	 * valid.
	 */
	private boolean refreshHolder(ItemView holder){
		if (!hasFeatures() && !isFirstItemBanner()){
			return false;
		}
		if (holder instanceof BannerThreePicView
				|| holder instanceof BannerTitleView
				|| holder instanceof BannerItemView){
			final BannerSingleView rankingHolder = (BannerSingleView)holder;
			if (rankingHolder.getData() != null){
				activity.postOnUi(new Runnable() {
					@Override
					public void run() {
						rankingHolder.refreshActionState();
					}});					
			}
			
			return true;
		}else if (holder instanceof BannerSingleView){
			final BannerSingleView singlerHolder = (BannerSingleView)holder;
			
			// Only level 1 single banners are refreshed, and the app summary text is rebuilt with
			// the refresh.
			if (singlerHolder.getData() != null && ((BannerEntry)singlerHolder.getData()).getLevel() == 1){
				activity.postOnUi(new Runnable() {
					@Override
					public void run() {
						singlerHolder.refreshActionState();		
						BannerEntry info = (BannerEntry)singlerHolder.getData();
						if (info.getAppInfo() != null){
							AppInfo subInfo = info.getAppInfo();
							singlerHolder.setInfoText(AppManager.getUpdateSummaryDetail(activity, subInfo.getVersionCode(), subInfo.getId(), subInfo.getPackageName(), true));
						}
					}});	
			
			}
			
			return true;
		}else if (holder instanceof ImageBannerItem){
			return true;
		}else if (holder instanceof SectionHolder){
			final SectionHolder parallaxView = (SectionHolder)holder;
			activity.postOnUi(new Runnable() {
				@Override
				public void run() {
					parallaxView.clearItemIcons();
				}});					
			return true;
		}else if (holder instanceof SubscribeBannerItemView) {
			final SubscribeBannerItemView itemView = (SubscribeBannerItemView) holder;

			activity.postOnUi(new Runnable() {
						@Override
						public void run() {
							itemView.refresh();
						}
					});

			return true;
		}else if (holder instanceof FeatureAppItem){
			
			return true;
		}else if (holder instanceof SubscribeItemView){
			final SubscribeItemView itemView = (SubscribeItemView)holder;
			activity.postOnUi(new Runnable() {
				@Override
				public void run() {
					itemView.refresh();
				}});					

			return true;
		}else if (holder instanceof BannerVideoHolder){
			final BannerVideoHolder videoHolder = (BannerVideoHolder)holder;
			if(videoHolder.getData() != null && ((BannerVideoInfo)videoHolder.getData()).getLevel() == 32) {
				activity.postOnUi(new Runnable() {
					@Override
					public void run() {
						videoHolder.refreshState();
					}});
			}
			
			return true;
		}else if (holder instanceof BannerRow){
			final BannerRow rankingHolder = (BannerRow)holder;
			if(rankingHolder.getData() != null && ((BannerEntry)rankingHolder.getData()).getLevel() == 33) {
				activity.postOnUi(new Runnable() {
					@Override
					public void run() {
						rankingHolder.stopVideo();
					}});
			}
		}
		
		return false;
	}

	/**
	 * Asks the activity to refresh this adapter; every bulk change in this file ends here.
	 */
	private void registerWithActivity() {
		activity.notifyAdapter(this);
	}

	/**
	 * Calls refreshGif on each bound BaseCardItem; an IndexOutOfBoundsException while walking the
	 * views is logged and ends the loop.
	 */
	public void refreshAllGifs(){
	try {
			
			final List<ItemView> footers = getItemViews();

			for (int index = 0; index < footers.size(); index++){
				final ItemView holder = footers.get(index);
				if (holder instanceof BaseCardItem){
					((BaseCardItem)holder).refreshGif();
				}	
			}			
			
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}
	
	@Override
	public void onDownloadComplete(long id) {

		refreshItem(id);
	}

	/**
	 * A signature mismatch refreshes the card; a matching signature changes nothing.
	 */
	@Override
	public void onDownloadUpdated(long id, boolean hasSameSignature) {
		if (!hasSameSignature) {
			refreshItem(id);
		}
	}

	@Override
	public void onPauseCleared(long id) {
		refreshItem(id);
	}

	/**
	 * Any status event triggers a full adapter refresh; the arguments are not read.
	 */
	@Override
	public void onStatus(int type, int param, String message, boolean restart) {
		registerWithActivity();
		
	}

	@Override
	public void onStatusCode(int statusCode) {
	}

	/**
	 * Package install, removal and download info changes all refresh cards by package name.
	 */
	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean system) {
		notifyPackageChanged(packageInfo.packageName);
	}

	@Override
	public void onPackageRemoved(String packageName, boolean system) {
		notifyPackageChanged(packageName);
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		notifyPackageChanged(info.getPackageName());
	}

	@Override
	public void onIdsStateChanged(long[] ids, int state, int reason) {
		final boolean skipNotify = AppPreferenceStore.getInstance(getContext()).isSwitchOn();
		// When the preference switch is on, events with state 5 are ignored; otherwise a single id
		// refreshes one card and several ids refresh the whole adapter.
		if (!skipNotify || state != 5) {
			if (ids.length == 1) {
				refreshItem(ids[0]);
			} else {
				registerWithActivity();
			}
		}

	}

	@Override
	public void onIdsChanged(long[] ids) {
		registerWithActivity();
	}

	@Override
	public void onProgress(long id, long total, long curr) {
		refreshItem(id);
	}

	/**
	 * Runs on the UI thread: directly when called on the activity's thread, otherwise through a
	 * posted runnable, so the list may still be the old one when this returns off-thread.
	 */
	public final void setAppList(final List<? extends AppInfo> apps) {
		if (activity.getThreadId() == android.os.Process.myTid()){
			applyAppList(apps);
			
		}else{
			activity.postOnUi(new Runnable(){

				@Override
				public void run() {
					applyAppList(apps);
				}});
			
		}			
	}

	private void applyAppList(List<? extends AppInfo> apps) {
		applyAppsToList(apps);

		registerWithActivity();
	}

	/**
	 * Adds each app whose package name is not yet present and returns how many were added; a null
	 * list adds nothing.
	 */
	protected int addNewApps(List<? extends AppInfo> apps) {
		if (apps == null) return 0;

		int n = 0;
		for (final AppInfo info : apps) {
			if (addAppIfAbsent(info)) {
				n++;
			}
		}

		return n;
	}

	/**
	 * Scans the current list linearly; returns false when an app with the same package is found,
	 * otherwise appends.
	 */
	private boolean addAppIfAbsent(AppInfo app) {
		boolean absent = false;

		for (int i = 0; i < apps.size(); i++) {
			AppInfo current = apps.get(i);
			if (isSameApp(app, current)) {
				absent = true;
				break;
			}
		}

		return absent ? false : apps.add(app);
	}

	/**
	 * Null apps never match; otherwise apps match only by equal package name.
	 */
	private boolean isSameApp(AppInfo a, AppInfo b) {

		if(a==null||b==null) return false;

		return a.getPackageName().equals(b.getPackageName());
	}

	/**
	 * Same threading rule as setAppList: applied immediately on the activity's thread, otherwise
	 * posted.
	 */
	public final void setFeatures(final List<LaunchItemInfo> features) {
		if (activity.getThreadId() == android.os.Process.myTid()){
			applyFeatures(features);
			
		}else{
			activity.postOnUi(new Runnable(){

				@Override
				public void run() {
					applyFeatures(features);
				}});
			
		}			
	}

	private void applyFeatures(final List<LaunchItemInfo> features) {
		applyFeatureList(features);

		registerWithActivity();
	}

	/**
	 * Passing the list already held skips clearing and reuses the caches; a different list clears
	 * apps and both caches and copies in the apps without duplicate packages. Feature positions
	 * are recomputed in both cases, because they depend on the app count.
	 */
	private void applyAppsToList(final List<? extends AppInfo> apps) {
		if (this.apps != apps) {
			this.apps.clear();
			this.viewTypeCache.clear();
			this.itemCache.clear();
			addNewApps(apps);
		}
		refreshPositions(this.features);
	}

	/**
	 * A null list or the list already held changes nothing but the reserved positions; a different
	 * list clears features and caches before adding.
	 */
	private void applyFeatureList(final List<LaunchItemInfo> features) {
		if (features != null && this.features != features) {
			if (this.features != null) {
				this.features.clear();
			}
			this.viewTypeCache.clear();
			this.itemCache.clear();

			addFeatures(features);
		}

		// Reserved positions are cleared in every case, since createItem rebuilds them as cells
		// are bound again.
		this.reservedPositions.clear();
	}

	/**
	 * An empty or null list is ignored; this leaves features as they were, or cleared when called
	 * from applyFeatureList.
	 */
	private void addFeatures(List<LaunchItemInfo> features) {
		if (features != null && features.size() > 0) {
			if (this.features == null) {
				this.features = new CopyOnWriteArrayList<LaunchItemInfo>();
			} else {
				this.features.clear();
			}

			// AppManager is told about the incoming features before they are added and positioned.
			getAppManager().onTasksChanged(features);

			this.features.addAll(features);

			refreshPositions(features);
		}
	}

	/**
	 * Keeps feature positions inside the grid: features placed beyond the app area are moved to
	 * consecutive slots after it. The app count is rounded up to even, each feature in place
	 * extends the area by two cells, and each moved feature gets the next free pair.
	 */
	private void refreshPositions(List<LaunchItemInfo> features){	
		if (features == null){
			return;
		}
		
		int origin = (apps == null ? 0 : apps.size());

		// An odd app count is rounded up to even, so the last partial row counts as full.
		if (origin % 2 == 1){
			origin += 1;
		}

		int increment = origin;
		
		List<LaunchItemInfo> extras = new ArrayList<LaunchItemInfo>();
		
		// Features at or before the growing limit stay; later ones are collected to be moved. With
		// 5 apps, origin is 6, and features at 0, 4 and 20 give limits 8 and 10, so only 20 is
		// moved.
		for(LaunchItemInfo item : features){
			if (item.getPosition() > increment){				
				extras.add(item);
				continue;
			}
			increment += 2;
		}
		// The first moved feature goes right after the app area and the features that stayed; in
		// the example above it gets 3 * 2 + 6 - 2 = 10.
		int rem = features.size() * 2 + origin - extras.size() * 2;
		for(LaunchItemInfo item : extras){
			item.setPosition(rem);
			rem += 2;
		}
		
		// Only logs the resulting positions of the stored features.
		for(LaunchItemInfo item : this.features){
			if (item instanceof BannerEntry){
				BannerEntry entry = (BannerEntry)item;
				if (entry.getAppInfo() != null){
					Logger.debug("refresh Banner Position:appName="+entry.getAppInfo().getName()+",position=" + entry
							.getPosition()+",type="+entry.getLevel());
				}else{
					Logger.debug("refresh Banner Position:position="+item.getPosition()+",type="+item.getLevel());
				}
			}else{
				Logger.debug("refresh Banner Position:position="+item.getPosition()+",type="+item.getLevel());
			}
		}

	}
	
	private ListenerRegistry getSubscribeManager() {
		return ListenerRegistry.getInstance();
	}
		
	
	/**
	 * Adds or removes a listener on the shared ListenerRegistry instance.
	 */
	public void addSubscribeListener(ListenerRegistry.Listener listener) {
		getSubscribeManager().addListener(listener);
	}
	
	public void removeSubscribeListener(ListenerRegistry.Listener listener) {
		getSubscribeManager().removeListener(listener);
	}

	/**
	 * True only when the feature list exists and has at least one entry.
	 */
	private boolean hasFeatures() {
		return (features != null && features.size() > 0);
	}
	
	public boolean isRecommendEnabled() {
		return false;
	}
	
	public boolean hasEndItem() {
		return true;
	}
	

	/**
	 * Maps indexes 0 to 4 to their statistic ids; any other index gives 0.
	 */
	public int getBannerEventId(int pos){
		int eventId = 0;		
		switch (pos) {
		case 0:
			eventId = 0x11000B;
			break;
		case 1:
			eventId = 0x11000C;
			break;
		case 2:
			eventId = 0x11000D;
			break;
		case 3:
			eventId = 0x11000E;
			break;
		case 4:
			eventId = 0x11000F;
			break;
		default:
			break;
		}	
		
		return eventId;		
	}

	/**
	 * Saves the result in SubscribeStore, then marks the first matching subscription as done. It
	 * searches top-level SubscribeListItems and the items inside SubscribeGroupItems, stopping at
	 * the first match.
	 */
	@Override
	public void onSubscribeResult(SubscribeItemView.SubscribeResult subresult) {
		if (subresult != null){
			SubscribeStore.getInstance(activity).addBannerSubscribe(subresult);	
			
			if (hasFeatures()){
					for(LaunchItemInfo item : features){
						if (item instanceof SubscribeListItem){
							SubscribeListItem subitem = (SubscribeListItem)item;
							if (subresult.getSubscribeId() == subitem.getSubscribeId()){
								subitem.setStatus(2);
								subitem.setSubText(activity.loadString(R.string.subscribe_done));
								subitem.setDoneNumber(subresult.getDoneNumber());
								// After the first match the adapter is refreshed and the search
								// ends, so a second item with the same subscribe id stays
								// unchanged.
								activity.notifyAdapter(this);
								return ;
							}
						}else if (item instanceof SubscribeGroupItem){
							SubscribeGroupItem groupItem = (SubscribeGroupItem)item;
							if (groupItem.getItems() != null){
								for(ReservationItemInfo subitem : groupItem.getItems()){
									if (subresult.getSubscribeId() == subitem.getSubscribeId()){
										subitem.setStatus(2);
										subitem.setStatusText(activity.loadString(R.string.subscribe_done));
										subitem.setDoneNumber(subresult.getDoneNumber());
										activity.notifyAdapter(this);
										return ;
									}
								}
								
							}
						}
					}
				}
				
		}
		
	}

	/**
	 * First visible position from the previous scroll callback, used to detect a return to the
	 * top.
	 */
	int lastFirstVisible = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The header visibility is updated only when scrolling reaches the top from another
		// position, not on every callback at the top.
		if (firstVisibleItem == 0 && firstVisibleItem != lastFirstVisible){
			if (heightProvider != null){
				heightProvider.updateHeaderVisibility();
			}			
		}
		
		lastFirstVisible = firstVisibleItem;
		
	}

	/**
	 * Cancels image loading for the holder after the base adapter unbinds it.
	 */
	@Override
	public void unbindItem(ItemView itemView) {
		super.unbindItem(itemView);
		
		AutoPlayManager.cancelImageLoad(activity, this, itemView);
	}


	/**
	 * Passes each scroll state change to AutoPlayManager to schedule autoplay after the base
	 * handling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		AutoPlayManager.scheduleAutoPlayDelayed(activity, this, scrollState);
	}

	/**
	 * A hidden view whose layout params carry a fixed height; it is used as the second-column cell
	 * beside feature cards.
	 */
	class PlaceholderHolder implements ItemView{

		private View rootView = new View(FeatureAdapter.this.activity);
		
		public PlaceholderHolder(int height){
			rootView.setVisibility(View.GONE);			
			rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height));			
		}
	
		
		public void updateHeight(int height){
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height);
			rootView.setLayoutParams(params);
		}

		@Override
		public void bindView() {
		}

		@Override
		public void unbindView() {
		}

		@Override		
		public View getRootView() {
			return rootView;
		}
		
	}



}
