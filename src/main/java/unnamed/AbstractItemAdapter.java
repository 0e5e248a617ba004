/*
 * Keeps a list of Data rows and a separate list of LaunchItemInfo banners tagged with positions,
 * and grows both one page at a time. loadPage calls the subclass's requestPage, measures the
 * response, sets hasMore and loadedCount, then appends rows through appendData and places banners
 * through addBannerItems and refreshBannerPositions. setItems, setBanners and setItemsWithCount
 * replace the contents on the main thread, posting the work there when called from another thread.
 * The footer built once by getLoadingView holds the spinner and refresh button that loadPage and
 * onRefreshClick switch between, and isReadyToAppend reads loadingPaused to hold back further
 * pages.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base list adapter that pages Data rows in through loadPage and places LaunchItemInfo banners at
 * their own positions among them. hasMore drives canLoadMore, and loadingPaused blocks further
 * appends until the refresh button is pressed.
 */
public abstract class AbstractItemAdapter<Data> extends ListAdapterBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected MarketBaseActivity activity;
    /**
     * Only cleared and appended to, never reassigned after construction; getItem, getDataCount and
     * the banner position checks all read its size.
     */
    protected volatile List<Data> dataItems;
    private volatile boolean loadingPaused = false;
    private volatile boolean hasMore;
    /**
     * Null until the first non-empty banner list arrives. Copy-on-write, so the loops in
     * refreshBannerPositions and adjustBannerPositions walk a fixed snapshot even if banners are
     * added meanwhile.
     */
    protected CopyOnWriteArrayList<LaunchItemInfo> bannerItems;
    /**
     * Number of trailing banners whose positions lie beyond the loaded rows while more pages may
     * come. refreshBannerPositions sets it and updateLoadedCount zeroes it once hasMore is false.
     */
    protected int bannerOffset;
    /**
     * Passed to requestPage as startPosition. Each non-empty response advances it through
     * sumCount, and updateLoadedCount takes totalCount instead when that is positive.
     */
    protected int loadedCount;
    private Button refreshButton;
    private RelativeLayout refreshLayout;
    private RelativeLayout spinnerLayout;
    /**
     * One count-up animation per AppBannerItem key, so a recycled holder reattaches to the
     * animation already running for its item instead of starting another.
     */
    protected HashMap<String, AnimationBase> requestsByKey;
    /**
     * Shared across loadImage calls and written only while the requestsByKey lock is held.
     */
    private AnimationBase currentRequest = null ;
    private boolean fixedPosition = false;
    /**
     * Read and written under its own lock by hasSeenKey and addSeenKey.
     */
    protected HashSet<String> seenKeys;
    private int sourceType = 0;
    /**
     * Kept apart from hasMore: it only holds what the constructor or setHasMoreFlag stored and
     * does not affect canLoadMore.
     */
    private boolean hasMoreFlag = false;
    private int extraCount = 0;
    private View loadMoreView;
    /**
     * Holds the first visible position from the previous onScroll call, not a scroll state.
     * onScroll compares against it to notice arrival at the top.
     */
    int lastScrollState = 0;
    private View toEndView;
    private Refreshable scrollListener;
    private BaseCardItem<?> loadMoreTrigger;
    /**
     * Counter shared with the last request given to setItemsWithCount. updateLoadedCount prefers
     * its value over the list size when it is positive.
     */
    protected AtomicInteger totalCount;

    /**
     * A first page shorter than getPageSize() means nothing follows. With a page size of 20, 15
     * rows clear hasMore and 20 rows keep it set.
     */
    public AbstractItemAdapter(MarketBaseActivity activity, List<? extends Data> data, ListView list, boolean changeListener) {
        super(activity);
        this.activity = activity;
        // Starts empty so that appendData runs the initial rows through shouldSkipItem and
        // appendItem like any later page.
        dataItems = new ArrayList<Data>();
        hasMore = true;
        seenKeys = new HashSet<String>();
        requestsByKey = new HashMap<String, AnimationBase>();

        if (data != null) {
            loadedCount = data.size();
            if (loadedCount < getPageSize()) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            appendData(data);
        }
        if (list != null) {
            setListView(list);
            if (changeListener) {
                list.setOnItemClickListener(this);
                list.setOnItemLongClickListener(this);
            }
        }

        // Builds the footer now so refreshLayout and spinnerLayout exist before loadPage's posted
        // task or onRefreshClick changes their visibility.
        getLoadingView(0, null, null);
    }

    public AbstractItemAdapter(MarketBaseActivity activity, List<? extends Data> data, ListView list) {
        this(activity, data, list, true);
    }

    public AbstractItemAdapter(MarketBaseActivity activity, List<? extends Data> data, List<LaunchItemInfo> banners, ListView list) {
        this(activity, data, list, true);
        if (banners != null) {
            addBannerItems(banners, data == null ? 0 : data.size(), true);
        }
    }

    public AbstractItemAdapter(MarketBaseActivity activity, List<? extends Data> data, List<LaunchItemInfo> banners, ListView list,boolean fixed, int sourceType, boolean hasMore, int count) {
        this(activity, data, list, true);
        setFixedPosition(fixed);
        this.sourceType = sourceType;
        this.hasMoreFlag = hasMore;
        // extraCount is still 0 here, so after this line it equals count.
        this.extraCount += count;
        if (banners != null) {
            addBannerItems(banners, data == null ? 0 : data.size(), true);
        }
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    public List<Data> getItems() {
        return dataItems;
    }

    protected AppDownloadManager getLoader() {
        return AppDownloadManager.getInstance(activity);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance(activity);
    }

    public boolean isFixedPosition() {
        return fixedPosition;
    }
    
    public void setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    public int getSourceType() {
        return sourceType;
    }
    
    public void setSourceType(int sourceType) {
        Logger.d(this.sourceType+"#### new #### "+sourceType);
        this.sourceType = sourceType;
    }

    public int getExtraCount() {
        return extraCount;
    }
    
    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }
    
    public boolean hasMoreFlagValue(){
        return hasMoreFlag ;
    }
    
    public void setHasMoreFlag(boolean hasMore){
        hasMoreFlag = hasMore ;
    }

    /**
     * Binds the holder to the item and counts its person text up from 0 to the item's size over
     * 2000 ms. The first call for a key creates and starts the animation. Later calls only
     * retarget it at the new holder, and if it has already finished they write the final size
     * directly.
     */
    public void loadImage(final AppBannerHolder holder,final AppBannerItem appItem) {
        if(appItem != null){
            synchronized(requestsByKey) {
                holder.setItem(appItem);

                // currentRequest is a field, so this lookup and any creation happen under the lock
                // to keep concurrent calls from sharing one half-built animation.
                currentRequest = requestsByKey.get(appItem.getKey());

                if(currentRequest == null){

                    currentRequest = AnimationBase.ofInt(new  int[]{0, (int) appItem.getSize()});
                    currentRequest.setTarget(holder);
                    currentRequest.setDuration(2000);

                    currentRequest.addUpdateListener(new AnimationBase.UpdateListener() {

                        @Override
                        public void onAnimationUpdate(AnimationBase animation) {

                            if (animation instanceof AnimationBase) {

                                AnimationBase already = animation;

                                AnimationBase nowAni = null;
                                // Looks up the animation now registered for the target's item key
                                // and writes text only when it is this one. A holder that was
                                // rebound to another item therefore ignores frames from its old
                                // animation.
                                String key = ((AppBannerItem) already.getTarget().getItemData()).getKey();
                                nowAni = requestsByKey.get(key);

                                if (nowAni == animation) {

                                    String valueStr = animation.getText().toString();

                                    String tempStr = "";
                                    String equalStr = "";
                                    int equalStrCount = 0;

                                    // 人数标题，至多8位数
                                    int valueCount = valueStr.length();
                                    int lengthSize = String.valueOf(((AppBannerItem) nowAni.getTarget().getItemData()).getSize()).length();

                                    lengthSize = Math.min(lengthSize, 8);

                                    if (lengthSize > 8) {

                                        tempStr = "99999999";
                                    }else{

                                        StringBuilder stringBuilder = new StringBuilder();

                                        // Pads the animated value with leading zeros to the digit
                                        // count of the final size, capped at 8. For a size of 1500
                                        // and an animated value of 37, lengthSize is 4, two zeros
                                        // are added, and the text reads 0037.
                                        equalStrCount = lengthSize - valueCount;

                                        for (int i = 0; i < equalStrCount; i++) {

                                            stringBuilder.append("0");
                                        }

                                        equalStr = stringBuilder.toString();

                                        tempStr = equalStr + valueStr;

                                    }

                                    // On the last frame the plain size replaces the padded text,
                                    // so a finished count shows 1500 rather than a padded form.
                                    if (animation.getAnimatedFraction() >= 1.0f ) {

                                        nowAni.getTarget().setPersonText("" + ((AppBannerItem) nowAni.getTarget().getItemData()).getSize());

                                    } else {

                                        nowAni.getTarget().setPersonText(tempStr);
                                    }
                                }
                            }
                        }
                    });

                    requestsByKey.put(appItem.getKey(), currentRequest);
                    currentRequest.start();

                } else {

                    currentRequest.setTarget(holder);

                    // A finished animation fires no more updates, so without this the new holder
                    // would never receive the count.
                    if (!currentRequest.isRunning()) {

                        currentRequest.getTarget().setPersonText("" + appItem.getSize());
                    }
                }
            }
        }
    }

    /**
     * Empty keys are never stored by addSeenKey and always report unseen here. A null set also
     * reports unseen.
     */
    public boolean hasSeenKey(String key) {

        boolean has = false;

        if (!StringUtils2.isEmpty(key) && seenKeys != null) {

            synchronized (seenKeys) {

                has = seenKeys.contains(key);
            }
        }

        return has;
    }

    public void addSeenKey(String key) {

        if (!StringUtils2.isEmpty(key) && seenKeys != null) {

            synchronized (seenKeys) {

                seenKeys.add(key);
            }
        }
    }

    protected void setCanLoadMore(boolean hasMore2) {
        this.hasMore = hasMore2;
    }

    /**
     * Makes this adapter the list's item click listener, or takes it off.
     */
    public void setItemClickEnabled(boolean enabled) {
        if (listView != null) {
            listView.setOnItemClickListener(enabled ? this : null);
        }
    }

    @Override
    public void setListView(AbsListView list) {
        super.setListView(list);
    }

    /**
     * isReadyToAppend returns false from now until resumeLoading, which onRefreshClick calls.
     */
    public void pauseLoading() {

        loadingPaused = true;
    }

    public void resumeLoading() {

        loadingPaused = false;
    }

    public void notifyChanged() {

        getActivity().notifyAdapter(this);
    }

    /**
     * With this default nothing matches, so appendItem keeps every row unless a subclass defines
     * equality.
     */
    public boolean isSameItem(Data d1, Data d2) {
        return false;
    }

    /**
     * Lets a subclass drop a row before the duplicate check. The default keeps every row.
     */
    protected boolean shouldSkipItem(Data data) {
        return false;
    }

    // Adds the item unless an equal one is already in the list.
    protected boolean appendItem(Data data) {

        boolean hasItem = false;

        // Linear scan: appending n rows to m existing ones costs up to n times m isSameItem calls.
        for (int i = 0; i < dataItems.size(); i++) {

            if (isSameItem(data, dataItems.get(i))) {

                hasItem = true;

                break;
            }
        }

        return hasItem ? false : dataItems.add(data);
    }

    protected void addBanners(List<LaunchItemInfo> banners, int responseSize) {

        addBannerItems(banners, responseSize, false);
    }

    /**
     * Adds banners that are not already held (by equals), lets AppManager.onTasksChanged see the
     * whole list, then re-checks every banner's position against the current rows.
     */
    protected void addBannerItems(List<LaunchItemInfo> banners, int responseSize, boolean refreshBanner) {
        if (banners != null && banners.size() > 0) {

            if (bannerItems == null) {
                // The first list is copied whole, so duplicates inside it stay. Later lists are
                // merged one banner at a time using contains.
                bannerItems = new CopyOnWriteArrayList<LaunchItemInfo>(banners);
            } else {
                for (LaunchItemInfo bi : banners) {
                    if (!bannerItems.contains(bi)) {
                        bannerItems.add(bi);
                    }
                }
            }

            // addCount is whatever change in size onTasksChanged makes (0 if it leaves the list
            // alone). It is passed on as the responseSize that shouldAbortBanner receives.
            int prevSize = bannerItems.size();
            getAppManager().onTasksChanged(bannerItems);

            int addCount = bannerItems.size() - prevSize;

            if (bannerItems.size() > 0) {

                refreshBannerPositions(bannerItems, addCount, false);
            }
        }
    }

    /**
     * Lets a subclass stop repositioning at banner index; when it returns true the remaining
     * banners keep their positions. The default never stops.
     */
    protected boolean shouldAbortBanner(List<LaunchItemInfo> list, int index, int responseSize) {
        return false;
    }

    /**
     * Walks banners in order and tests each position against dataItems.size() + i, the last slot
     * it could take if every earlier banner sits among the rows. While more pages may come, the
     * first banner past that slot stops the walk and bannerOffset counts it and the rest. With no
     * more pages it moves to that slot and every later banner follows one by one. Example: 10
     * rows, banners at 3 and 30, no more pages, so the second banner moves to 11.
     */
    protected void refreshBannerPositions(List<LaunchItemInfo> banners, int responseSize, boolean ignoreCancel) {
        if (banners != null) {
            // Reset first so that a walk finding no banner beyond the rows leaves the offset at 0.
            this.bannerOffset = 0;

            int overPosition = 0;
            for (int i = 0; i < banners.size(); i++) {
                LaunchItemInfo bi = banners.get(i);

                Logger.d("====bi Pos:" + bi.getPosition());

                // Once one banner has been pulled back, each later banner goes right after it
                // whatever its own position was.
                if (overPosition > 0) {

                    Logger.d("refreshBannerPosition bi " + bi.getTitle() + ", overposition change from " + bi.getPosition() + " to " + overPosition);

                    bi.setPosition(overPosition);
                    overPosition++;
                } else if (bi != null && bi.getPosition() > dataItems.size() + i) {

                    if (!ignoreCancel && shouldAbortBanner(banners, i, responseSize)) {
                        return;
                    }

                    if (canLoadMore()) {

                        this.bannerOffset = banners.size() - i;

                        return;
                    } else {

                        int newPoi = dataItems.size() + i;

                        Logger.d("refreshBannerPosition bi " + bi.getTitle() + ", overposition change from " + bi.getPosition() + " to " + newPoi);

                        bi.setPosition(newPoi);

                        overPosition = newPoi + 1;
                    }
                }
                Logger.d("---+++== bi Pos:" + bi.getPosition());
            }
        }
    }

    /**
     * Refreshes the GIFs of every card item among the item views from hasFooter(). An
     * IndexOutOfBoundsException during the walk is logged and ends it.
     */
    @Override
    public void onScrollEnd() {

        try {

            List<ItemView> itemList = hasFooter();

            for (int i = 0; i < itemList.size(); i++) {

                ItemView itemView = itemList.get(i);

                if (itemView instanceof BaseCardItem) {

                    BaseCardItem<?> _baseCardItem = (BaseCardItem<?>) itemView;

                    _baseCardItem.refreshGif();
                }
            }
        } catch (IndexOutOfBoundsException exception) {

            Logger.e(exception);
        }
    }

    /**
     * Returns how many rows were actually added after shouldSkipItem and appendItem. It walks a
     * copy of newItems.
     */
    protected int appendData(List<? extends Data> newItems) {

        int addedCount = 0;

        if (newItems != null) {

            List<Data> newList = new ArrayList<Data>(newItems);

            for (int i = 0; i < newList.size(); i++) {

                Data data = newList.get(i);

                if (!shouldSkipItem(data)) {

                    if (appendItem(data)) {

                        addedCount++;
                    }
                }
            }

            Logger.d("appendData addedCount " + addedCount + ", hasMore() " + canLoadMore());

            // When the subclass opts in and nothing is loaded with no more pages to come, it posts
            // a recheck that also counts banners. The no-content state is shown only if both lists
            // are still empty when that task runs.
            if (shouldRefreshOnEmpty() && dataItems.size() == 0 && !canLoadMore()) {

                activity.postTask(new Runnable() {
                    @Override
                    public void run() {

                        int _dataCount = dataItems.size();
                        int _bannerCount = bannerItems == null ? 0 : bannerItems.size();

                        int _total = _dataCount + _bannerCount;

                        if (_total == 0 && !canLoadMore()) {

                            onFilterOut();
                        }
                    }
                });
            }
        }

        return addedCount;
    }

    public boolean shouldRefreshOnEmpty() {

        return false;
    }

    /**
     * Walks up from the ListView to the first StatefulContentView ancestor and shows its
     * no-content state. Nothing happens when there is no list or no such ancestor.
     */
    protected void onFilterOut() {

        Logger.d("onItemDataFilterOut  at listview " + listView);

        if (listView != null) {

            ViewParent parent = listView.getParent();

            while (parent != null) {

                if (parent instanceof StatefulContentView) {

                    StatefulContentView contentView = (StatefulContentView) parent;

                    contentView.showNoContent();

                    break;
                }

                parent = parent.getParent();
            }
        }
    }

    /**
     * Compares the main thread id with the caller's thread id, so applyItems runs at once on the
     * main thread and is posted to it otherwise.
     */
    public final void setItems(List<? extends Data> data) {
        if (activity.getMainThreadId() == android.os.Process.myTid()) {
            applyItems(data);
        } else {
            activity.postTask(new Runnable() {
                @Override
                public void run() {
                    applyItems(data);
                }
            });
        }
    }

    /**
     * The order matters: rows and counters change first, then the subclass hook runs, then the
     * activity refreshes this adapter.
     */
    protected void applyItems(List<? extends Data> data){
        updateItems(data);
        onDataUpdated();
        getActivity().notifyAdapter(AbstractItemAdapter.this);
    }

    private void updateItems(List<? extends Data> data){
        footerShown = false;
        // Guards against being passed dataItems itself, since clearing it first would empty the
        // source and leave the list blank.
        if (dataItems != data) {
            dataItems.clear();

            onDataChanged(data);

            appendData(data);
        }

        // Runs even when data is dataItems itself, so loadedCount and hasMore are still
        // recomputed.
        updateLoadedCount(data);
    }

    public void onDataChanged(List<? extends Data> data){}

    /**
     * A positive totalCount from the last request wins over the list size. hasMore then requires
     * a full page or more: with a page size of 20, 15 loaded clears it. The default
     * hasReachedTarget ignores the 200 status.
     */
    protected void updateLoadedCount(List<? extends Data> data) {

        if (totalCount != null && totalCount.get() > 0) {

            loadedCount = totalCount.get();

        } else {

            if (data != null) {

                loadedCount = data.size();
            } else {

                loadedCount = 0;
            }
        }

        hasMore = hasReachedTarget(loadedCount, getPageSize(), 200);

        if (!hasMore) {

            // No page will follow, so no banner is left waiting for one.
            bannerOffset = 0;
        }
    }

    /**
     * New banners are placed against the row count at the moment applyBanners runs.
     */
    public final void setBanners(final List<LaunchItemInfo> banners) {
        if (activity.getMainThreadId() == android.os.Process.myTid()) {
            applyBanners(banners, dataItems.size(), true);
        } else {
            activity.postTask(new Runnable() {
                @Override
                public void run() {
                    applyBanners(banners, dataItems.size(), true);
                }
            });
        }
    }

    protected void applyBanners(List<LaunchItemInfo> banners, int dataSize, boolean merge) {
        updateBanners(banners, dataSize, merge);
        onDataUpdated();
        getActivity().notifyAdapter(AbstractItemAdapter.this);
    }

    private void updateBanners(List<LaunchItemInfo> banners, int dataSize, boolean merge){

        footerShown = false;

        // Passing the held bannerItems list itself skips the clear, which would otherwise empty
        // the source before it is re-added.
        if (banners != null && bannerItems != banners) {

            if(bannerItems != null){

                bannerItems.clear();
            }

            addBannerItems(banners, dataSize, merge);
        }

        // A subclass that returns true from hasBannerCount lets banners alone decide hasMore: a
        // null or empty list clears it.
        if (hasBannerCount()) {

            if (banners != null && banners.size() > 0) {

                hasMore = true;

            } else {

                hasMore = false;
            }
        }
    }

    protected boolean hasBannerCount() {

        return false;
    }

    protected void onItemsPreset(List<? extends  Data> items){

    }

    public final void setItemsAndBanners(final List<? extends Data> items, final List<LaunchItemInfo> banners) {
        setItemsWithCount(items, banners, null);
    }

    /**
     * Takes the request's counter before any thread switch, so updateLoadedCount sees it. A null
     * request leaves the previous totalCount in place.
     */
    public final void setItemsWithCount(final List<? extends Data> items, final List<LaunchItemInfo> banners, BaseRequest request) {

        if (request != null) {

            totalCount = request.getCounter();
        }

        if (activity.getMainThreadId() == android.os.Process.myTid()) {

            onItemsPreset(items);
            applyItemsAndBanners(items, banners);
        } else {
            activity.postTask(new Runnable() {
                @Override
                public void run() {

                    onItemsPreset(items);
                    applyItemsAndBanners(items, banners);
                }
            });
        }
    }

    protected void applyItemsAndBanners(List<? extends Data> items, List<LaunchItemInfo> banners){
        updateItems(items);
        // Banners are placed after the rows are in, against the new list's size (0 for null).
        updateBanners(banners, items == null ? 0 : items.size(), true);
        onDataUpdated();
        getActivity().notifyAdapter(AbstractItemAdapter.this);
    }

    protected void onDataUpdated() {

    }

    @Override
    public Object getItem(int position) {

        // Positions outside the row range return null, which getDataView treats as a row with no
        // data.
        if (position >= 0 && position < dataItems.size()) {

            return dataItems.get(position);
        } else {

            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getDataCount() {

        return dataItems.size();
    }

    @Override
    protected int getExtraViewTypes() {
        // Adds one view type for the rows; every row is type 3 unless a subclass overrides
        // getDataViewType, as GiftListAdapter2 does with types 4 to 6.
        return 1;
    }

    @Override
    protected int getDataViewType(int position) {
        return 3;
    }

    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        // A position without data gets the recycled view back unchanged, which is null when none
        // was given.
        return getItem(position) != null ? super.getDataView(position, convertView, parent) : convertView;
    }

    /**
     * Stops layout requests on the expandable item while the base class changes marquee mode, then
     * allows them again. Without such an item, marquee mode is left unchanged.
     */
    @Override
    public void setMarqueeMode(SectionViews sectionViews, boolean marqueeMode) {

        ExpandableItemView itemView = null;

        if (sectionViews != null && sectionViews.getExpandableItem() instanceof ExpandableItemView) {

            itemView = (ExpandableItemView) sectionViews.getExpandableItem();
        }

        if (itemView != null) {

            itemView.disableRequestLayout();

            super.setMarqueeMode(sectionViews, marqueeMode);

            itemView.enableRequestLayout();
        }
    }

    @Override
    protected boolean isReadyToAppend(int position, int count) {

        return !loadingPaused;
    }

    /**
     * Fills items and banners with the page starting at startPosition and returns the request's
     * status code, which loadPage passes to hasReachedTarget and isErrorCode.
     */
    protected abstract int requestPage(List<Data> items, List<LaunchItemInfo> banners, int startPosition, int requestSize);

    /**
     * Shifts every new banner down by the number of held banners whose level is 10 or 11. Example:
     * with two such banners held, a new banner at 5 moves to 7.
     */
    protected void adjustBannerPositions(List<LaunchItemInfo> banners) {
        if (banners != null && banners.size() != 0) {

            int overloadCount = 0;

            if (bannerItems != null && bannerItems.size() > 0) {
                for (LaunchItemInfo b : bannerItems) {
                    if (b.getLevel() == 11 || b.getLevel() == 10) {
                        overloadCount++;
                    }
                }
            }

            if (overloadCount > 0) {
                for (LaunchItemInfo b : banners) {
                    b.setPosition(b.getPosition() + overloadCount);
                }
            }
        }
    }

    protected int getCurrentLoadedCount() {
        return loadedCount;
    }

    /**
     * Decides hasMore from the response size before anything is appended, so the
     * refreshBannerPositions run inside addBanners already sees the new value. With requestSize
     * 20, a response of 20 keeps hasMore set and 12 clears it.
     */
    @Override
    protected int loadPage(int startPosition, int requestSize) {
        int addedCount = 0;

        Logger.i("Req onLoadMore before mLoadedCount：" + getLoadedCount() + " startPosition" + startPosition + " requestSize:" + requestSize);

        Vector<Data> vdata = new Vector<Data>(requestSize);
        Vector<LaunchItemInfo> vbanner = new Vector<LaunchItemInfo>();

        int statusCode = requestPage(vdata, vbanner, getCurrentLoadedCount(), requestSize);

        adjustBannerPositions(vbanner);

        // By default only data rows count, so a response of banners alone reports zero and clears
        // hasMore for any positive requestSize.
        int responseSize = getResponseSize(vdata, vbanner);
        hasMore = hasReachedTarget(responseSize, requestSize, statusCode);

        if (responseSize > 0){

            // Advances by the response size, not by addedCount, so skipped or duplicate rows still
            // push the next startPosition past them. For example, 20 returned with 3 duplicates
            // adds 20 here and 17 rows.
            loadedCount = sumCount(loadedCount, responseSize);

            Logger.i("onLoadMore  mLoadedCount "+loadedCount + ",responseSize "+responseSize);

            addedCount = appendData(vdata);
            addBanners(vbanner, responseSize);
        } else {

            // The same empty check appendData makes, done here because appendData is not called
            // for an empty response.
            if (shouldRefreshOnEmpty()) {
                int _dataCount = dataItems.size();
                int _bannerCount = bannerItems == null ? 0 : bannerItems.size();

                int _total = _dataCount + _bannerCount;

                if (_total == 0 && !canLoadMore()) {

                    activity.postTask(new Runnable() {
                        @Override
                        public void run() {

                            onFilterOut();
                        }
                    });
                }
            }

            if (statusCode == 204 && this instanceof HeaderListAdapter) {
                refreshBannerPositions(vbanner, -1, false);
            }
        }
        Logger.i("Rsp onLoadMore after mLoadedCount " + getLoadedCount() + " addedCount:" + addedCount + " responseSize:" + responseSize);

        // When this branch runs, loading pauses and the footer swaps the spinner for the refresh
        // button. hasMore is forced back to true on the main thread, overriding the value just
        // computed.
        if (!(isErrorCode(statusCode))) {
            pauseLoading();
            getActivity().postTask(new Runnable() {
                @Override
                public void run() {
                    hasMore = true;
                    refreshLayout.setVisibility(View.VISIBLE);
                    spinnerLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        return addedCount;
    }

    /**
     * Lets a subclass change how a response advances loadedCount. The default adds the two values.
     */
    protected int sumCount(int loadedCount, int responseSize){

        return loadedCount+responseSize;
    }

    /**
     * A response at least as large as the request means another page may exist: 20 of 20 keeps
     * loading and 19 of 20 stops.
     */
    protected boolean reachedTarget(int responseSize, int requestSize){

        return responseSize >= requestSize;
    }

    protected boolean hasReachedTarget(int responseSize, int requestSize, int statusCode){

        return reachedTarget(responseSize, requestSize);

    }

    protected int getResponseSize(List<Data> dataList, List<LaunchItemInfo> bannerList){

        return dataList == null ? 0 : dataList.size();

    }

    protected void setLoadedCount(int loadedCount){
        this.loadedCount = loadedCount ;
        Logger.i("setLoadedCount "+ loadedCount);
    }

    protected int getLoadedCount(){
        return loadedCount ;
    }

    protected boolean isErrorCode(int statusCode) {
        return !BaseRequest.isErrorCode(statusCode);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Inflates the footer once and returns that same view for every position. It also caches the
     * refresh button and both layouts, and adds a loading image centered and to the right of the
     * loading text.
     */
    @Override
    public View getLoadingView(int position, View convertView, ViewGroup parent) {
        if (loadMoreView == null) {
            View load = getActivity().inflateLayout(R.layout.list_load_more);
            refreshButton = (Button) load.findViewById(R.id.btn_refresh);
            refreshLayout = (RelativeLayout) load.findViewById(R.id.layout_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshClick();
                }
            });
            MarketImageView imageView = new MarketImageView(getActivity());
            imageView.setImageDrawable(getActivity().loadDrawable(R.drawable.splash_loading));
            spinnerLayout = (RelativeLayout) load.findViewById(R.id.relative_spinner_bg);
            TextView textView = (TextView) load.findViewById(R.id.txt_loading);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            spinnerLayout.addView(imageView, layoutParams);
            loadMoreView = load;
        }
        return loadMoreView;
    }

    public void setRefreshVisible(boolean visible) {
        if (refreshLayout != null) {
            refreshLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSpinnerVisible(boolean visible) {
         if (spinnerLayout != null) {
             spinnerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
         }
    }

    /**
     * Inflated on the first call and reused after that.
     */
    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {

        if (toEndView == null) {
            toEndView = getActivity().inflateLayout(R.layout.list_to_end);
        }
        return toEndView;
    }

    /**
     * Runs run on the async loader at background thread priority, then callback from
     * onPostExecute. Progress updates are ignored.
     */
    @Override
    protected void executeAsync(final Runnable run, final Runnable callback) {
        AsyncLoaderManager.getInstance().submit(new BaseAsyncTask() {

            @Override
            protected void onPostExecute(Object result) {
                onPostVoid((Void) result);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                onProgressVoid((Void[]) values);
            }

            @Override
            protected Object doInBackground() {
                return runInBackground();
            }

            protected Void runInBackground() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                run.run();
                return null;
            }

            protected void onProgressVoid(Void... values) {
            }

            protected void onPostVoid(Void result) {
                callback.run();
            }

            @Override
            protected boolean checkParams(Object... params) {
                return false;
            }
        });
    }


    /**
     * Swaps the footer back to the spinner and clears loadingPaused, so isReadyToAppend lets the
     * next page load.
     */
    protected void onRefreshClick() {
        refreshLayout.setVisibility(View.INVISIBLE);
        spinnerLayout.setVisibility(View.VISIBLE);
        resumeLoading();
    }

    @Override
    protected ItemView createItem(int position, ItemView convertView) {
        return null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // refreshLayout is set together with refreshButton, so it is non-null here. While the
        // button shows, its background is reloaded on every data change.
        if (refreshButton != null && refreshLayout.getVisibility() == View.VISIBLE)
            refreshButton.setBackgroundDrawable(activity.loadDrawable(R.drawable.btn_blue));
    }

    @Override
    public boolean shouldFlushOnScroll() {
        return false;
    }

    @Override
    public boolean canLoadImages() {
        return true;
    }

    public void setScrollListener(Refreshable scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setLoadMoreTrigger(BaseCardItem<?> item) {
        this.loadMoreTrigger = item;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Fires when the first visible item becomes 0 after being another value. Because
        // lastScrollState starts at 0, the first scroll event at the top does not fire it.
        if(firstVisibleItem ==0 && firstVisibleItem != lastScrollState){

            if(scrollListener!=null){
                scrollListener.refresh();
            }
            if (loadMoreTrigger != null) {
                loadMoreTrigger.setPosition(0);
            }
        }
        lastScrollState = firstVisibleItem ;
    }

    @Override
    public void unbindItem(ItemView view) {
        super.unbindItem(view);

        AutoPlayManager.cancelImageLoad(activity, this, view);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Each scroll state change reschedules auto play through AutoPlayManager after the base
        // handling.
        AutoPlayManager.scheduleAutoPlayDelayed(activity, this, scrollState);
    }
}
