/*
 * Pages data into a grid list: subclasses supply each page through fetchItems, and loadPage asks
 * for the page that starts at the running total. It appends the new items, dropping any that
 * shouldSkip or isSameItem reject, queues launch items, and sets hasMoreData from how many items
 * came back. An error code from fetchItems pauses loading and swaps the footer's spinner for a
 * retry button, and retryLoad restores the spinner and resumes. setData replaces the whole list on
 * the UI thread. The adapter also runs per-item count animations keyed by item key and hands
 * background work to AsyncLoaderManager.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PagedAdapter<Data> extends ListAdapterBase
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * While true, isReadyToAppend returns false; loadPage sets it when a page returns an error
     * code, and resumeLoading or retryLoad clears it.
     */
    private volatile boolean loadingPaused = false;

    /**
     * Flag indicating whether more pages can be loaded
     */
    private volatile boolean hasMoreData;

    /**
     * Backing data for getItem and getDataCount; filled through addItems, which applies shouldSkip
     * and isSameItem.
     */
    protected List<Data> items;

    /**
     * Last animation looked up or created in loadIcon; it is only touched while holding the
     * loadTasks lock.
     */
    private AnimationBase currentTask = null;

    /**
     * One count animation per item key, so binding a holder for a key that already has one reuses
     * that animation instead of restarting it; access synchronizes on the map.
     */
    protected HashMap<String,AnimationBase> loadTasks;

    /**
     * Keys marked through addPending; every read and write synchronizes on the set.
     */
    protected HashSet<String> pendingKeys;

    /**
     * 当前适配器上下文
     */
    private MarketBaseActivity activity;

    private View toEndView;

    /**
     * Load-more footer, built once in getLoadingView and reused; refreshButton, refreshContainer
     * and spinnerContainer are set at the same moment and stay null until then.
     */
    private View loadMoreView;

    private Button refreshButton;

    private RelativeLayout refreshContainer;

    private RelativeLayout spinnerContainer;

    /**
     * Launch items queued by addPendingItems; the list is created on first use.
     */
    protected CopyOnWriteArrayList<LaunchItemInfo> pendingItems;

    /**
     * 总项总
     */
    private int totalCount;

    /**
     * Seeds items from init_items and sets hasMoreData from whether that first batch filled a
     * page: 12 items with a page size of 20 means no more pages. With accessListener true, item
     * clicks and long clicks on the grid come to this adapter.
     */
    public PagedAdapter(MarketBaseActivity activity,
                        List<? extends Data> init_items,
                        GridView list,
                        boolean accessListener){
        super(activity);
        this.activity = activity;
        this.items = new ArrayList<>();
        this.loadTasks = new HashMap<String, AnimationBase>();
        this.pendingKeys = new HashSet<String>();
        this.hasMoreData=true;
        if (init_items != null) {
            addItems(init_items);
            // totalCount counts every supplied item, including any that addItems dropped, because
            // loadPage uses it as the start of the next request.
            totalCount = init_items.size();
            int pageSize = getPageSize();
            if (totalCount < pageSize) {
                this.hasMoreData = false;
            } else {
                this.hasMoreData = true;
            }
        }
        if (list != null) {
            setListView(list);
            if (accessListener) {
                list.setOnItemClickListener(this);
                list.setOnItemLongClickListener(this);
            }
        }
        // Asks for the loading view at position 0 with no parent, which builds the footer when
        // position 0 is the load slot.
        getLoadingView(0,null,null);
    }

    public PagedAdapter(MarketBaseActivity activity,
                         List<? extends Data> init_items, GridView list) {
        this(activity, init_items, list, true);
    }

    protected MarketBaseActivity getActivity() {
        return activity;
    }

    protected AppDownloadManager getCacheManager() {
        return AppDownloadManager.getInstance(activity);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance((Context) activity);
    }

    /*是否可用*/
    @Override
    public boolean isEnabled(int position){
        return true;
    }

    @Override
    public void setListView(AbsListView absListView) {
        super.setListView(absListView);
        if (absListView instanceof MarketListView) {
        }
    }

    /**
     * Animates the holder's person text from 0 up to the item's count over 2000 ms, keeping one
     * animation per item key in loadTasks.
     */
    public void loadIcon(final AppBannerHolder holder,
                         final AppBannerItem appItem) {

        if (appItem != null){
            synchronized (loadTasks) {
                holder.setItem(appItem);

                // An animation that already exists for this key is retargeted to the new holder;
                // if it is no longer running, the final count is written directly.
                currentTask = loadTasks.get(appItem.getKey());

                if (currentTask == null) {
                    currentTask = AnimationBase.ofInt(
                            new int[] { 0, appItem.getCountValue() });
                    currentTask.setTarget(holder);
                    currentTask.setDuration(2000L);
                    currentTask.addUpdateListener(new AnimationBase.UpdateListener() {

                        @Override
                        public void onAnimationUpdate(AnimationBase task) {
                            if(task instanceof AnimationBase){
                                AnimationBase asyncTask = task;

                                // The text is updated only while this animation is still the one
                                // stored for the target's item key, so an animation that has been
                                // replaced cannot write over the holder.
                                AnimationBase pendingTask = loadTasks
                                        .get(((AppBannerItem)
                                                        asyncTask.getTarget()
                                                        .getData()).getKey());
                                if (pendingTask == task) {
                                    String progress = task.getAnimatedValue().toString();

                                    int len = progress.length();
                                    // Pads the animated value with leading zeros to the digit
                                    // count of the final value, capped at 8: with a target of 1234
                                    // and a current value of 56 the text becomes 0056.
                                    String maxSize = String.valueOf((((AppBannerItem)
                                            pendingTask.getTarget()
                                            .getData()).getCountValue()));
                                    int total_len = maxSize.length();
                                    int size = Math.min(total_len,8);
                                    if (size > 8 ){
                                        progress = "99999999";
                                    }
                                    else {
                                        //不够8位，填充0
                                        StringBuilder builder = new StringBuilder();
                                        for(int i = 0 ; i < size  - len ; i++) {
                                            builder.append("0");
                                        }
                                        progress = builder.append(progress).toString();
                                    }

                                    // At the end of the animation the exact count is shown without
                                    // padding, for example 1234.
                                    if (task.getAnimatedFraction() >= 1.0f){
                                        pendingTask.getTarget().setPersonText(
                                                ""+((AppBannerItem)
                                                        pendingTask.getTarget()
                                                        .getData()).getCountValue());
                                    }else{
                                        pendingTask.getTarget().setPersonText(progress);
                                    }
                                }
                            }
                        }
                    });

                    // The animation is stored under the key before it starts, so the first update
                    // already finds itself in the map and passes the identity check.
                    loadTasks.put(appItem.getKey(), currentTask);

                    currentTask.start();
                } else {
                    currentTask.setTarget(holder);

                    if (!currentTask.isRunning()) {
                        currentTask.getTarget().setPersonText(""+appItem.getCountValue());
                    }
                }
            }
        }

        return;
    }

    /**
     * An empty key or a missing set counts as not pending.
     */
    public boolean isPending(String key) {
        if (StringUtils2.isEmpty(key)
                | pendingKeys == null) {
            return false;
        }
        synchronized (pendingKeys) {
            return pendingKeys.contains(key);
        }
    }

    public void addPending(String key) {
        if (!StringUtils2.isEmpty(key) && pendingKeys != null) {
            synchronized (pendingKeys) {
                pendingKeys.add(key);
            }
        }
    }

    /**
     * Pause asynchronous loading tasks
     */
    public void pauseLoading() {
        loadingPaused = true;
    }

    /**
     * Resume asynchronous loading tasks
     */
    public void resumeLoading() {
        loadingPaused = false;
    }

    public void registerActivityListener() {
        getActivity().notifyAdapter(this);
        return;
    }

    /**
     * Adds the item unless an equal one is already in the list.
     */
    private boolean addIfAbsent(Data item) {
        // Linear scan with isSameItem; since the default isSameItem returns false, every item is
        // appended unless a subclass overrides it.
        for (int i = 0; i < items.size(); i++) {
            if (isSameItem(item, items.get(i))) {
                return false;
            }
        }
        return items.add(item);
    }

    /**
     * Appends the launch items, lets AppManager check the whole queue, then moves any position
     * that lies past the end.
     */
    protected void addPendingItems(List<LaunchItemInfo> list) {
        if (list != null && list.size() > 0) {
            if (pendingItems == null) {
                pendingItems = new CopyOnWriteArrayList<>();
            }
            pendingItems.addAll(list);
            getAppManager().checkLaunchItems(pendingItems);
            if (pendingItems.size() > 0) {
                // Positions at or beyond the combined count are reassigned downward from the last
                // slot, walking from the end of the queue: with 10 items and 3 queued at positions
                // 5, 20 and 30, total is 13, so 30 becomes 12, 20 becomes 11 and 5 stays.
                int total = items.size() + pendingItems.size();
                int position = total - 1;
                // Move out-of-range items to the end of the list
                for (int i = pendingItems.size() - 1; i >= 0; i--) {
                    LaunchItemInfo info = pendingItems.get(i);
                    if (info != null && info.getPosition() >= total) {
                        info.setPosition(position);
                        position--;
                    }
                }
            }
        }
    }

    /**
     * Returns how many items were actually added, and iterates over a copy of the input so the
     * argument is never walked while items grows, even when both are the same list.
     */
    protected int addItems(List<? extends Data> list) {
        int count = 0;
        if (list != null) {
            List<Data> source = new ArrayList<Data>(list);
            for (Data item : source) {
                if (!shouldSkip(item)) {
                    if (addIfAbsent(item)) {
                        count ++;
                    }
                }
            }
        }
        return count;
    }

    public final void setData(final List<? extends Data> items) {
        // Runs applyData directly when already on the UI thread, otherwise posts it there, so this
        // path changes items and notifies on the UI thread.
        if (activity.getUiThreadId() == android.os.Process.myTid()) {
            applyData(items);
        } else {
            activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    applyData(items);
                }
            });
        }
        return;
    }

    private void applyData(List<? extends Data> items) {
        // Replaces the data, runs the subclass hook, then notifies the activity, in that order, so
        // the hook sees the new list before any redraw is requested.
        replaceData(items);
        onDataChanged();
        getActivity().notifyAdapter(this);
    }

    private void replaceData(List<? extends Data> items) {
        this.footerShown = false;
        // When the argument is the adapter's own list, clearing it would empty the source as well,
        // so the contents are kept and only the count is recomputed.
        if (this.items != items) {
            this.items.clear();
            addItems(items);
        }
        updateCount(items);
        return;
    }

    protected void updateCount(List<? extends Data> items) {
        if (items != null) {
            this.totalCount = items.size();
        } else {
            this.totalCount = 0;
        }

        // A short list ends paging: with a page size of 20, 15 items set hasMoreData to false and
        // 20 items set it to true.
        if (totalCount < getPageSize()) {
            this.hasMoreData = false;
        } else {
            this.hasMoreData = true;
        }
        return;
    }

    /**
     * 列表数据已发生变化
     */
    protected void onDataChanged() {
    }

    @Override
    public void onScrollEnd() {
        try {
            // Restarts GIFs on BaseCardItem views after scrolling ends; an index failure while
            // walking the view list is logged instead of thrown.
            final List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                final ItemView view = views.get(i);
                if (view instanceof BaseCardItem) {
                    ((BaseCardItem) view).refreshGif();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which getDataView answers by returning convertView
        // unchanged.
        return (position < 0 || position >= items.size()) ?
                null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getExtraViewTypes() {
        return 1;
    }

    @Override
    public int getDataViewType(int position) {
        return 3;
    }

    @Override
    public boolean canLoadMore() {
        return hasMoreData;
    }

    @Override
    public View getDataView(int position, View convertView, ViewGroup parent){
        return getItem(position)==null
                ?convertView:super.getDataView(position,convertView,parent);
    }

    @Override
    public void setMarqueeMode(SectionViews holder, boolean adapted){
        // Only holders whose view is an ExpandableItemView are bound here, and layout requests are
        // allowed only during the base bind.
        ExpandableItemView<?> itemView=holder!=null
            &&holder.getExpandableItem() instanceof ExpandableItemView
                ?(ExpandableItemView<?>)holder.getExpandableItem():null;
        if(itemView!=null){
            itemView.enableRequestLayout();
            super.setMarqueeMode(holder,adapted);
            itemView.disableRequestLayout();
        }
    }

    @Override
    protected boolean isReadyToAppend(int size, int type){
        // Pausing blocks further appends until resumeLoading, which is how a failed page waits for
        // the retry button.
        return !loadingPaused;
    }

    /**
     * parse and load items into the list
     *
     * @param offset
     *            offset of current page
     * @param limit
     *            requested size of current page
     * @return Size loaded
     */
    @Override
    protected int loadPage(int offset, int limit) {
        Logger.debug("Req " + totalCount + " + " + limit);

        Vector<Data> newCacheItems=new Vector<Data>(limit);
        Vector<LaunchItemInfo> newPendingItems=new Vector<LaunchItemInfo>();

        // The request starts at getTotalCount rather than at offset, so each page continues after
        // every item counted so far.
        int validTotalCount=fetchItems(newCacheItems,newPendingItems,
                getTotalCount(), limit);

        // fetchedCount counts only newCacheItems by default, and totalCount grows by it even when
        // addItems drops items, while the return value is the number actually added: 20 fetched
        // with 2 duplicates advances totalCount by 20 and returns 18.
        int fetchedCount=countLoaded(newCacheItems,newPendingItems);
        int loadedCount=0;
        if (fetchedCount > 0) {
            this.totalCount += fetchedCount;
            loadedCount=addItems(newCacheItems);
            addPendingItems(newPendingItems);
        }

        Logger.debug("Rsp " + fetchedCount + ", Cnt " + items.size());
        // A short page ends paging: a limit of 20 with 7 fetched sets hasMoreData to false.
        if (fetchedCount < limit) {
            hasMoreData = false;
        } else {
            hasMoreData = true;
        }
        // On an error code, loading is paused and hasMoreData forced to true so canLoadMore stays
        // true, and the retry container replaces the spinner; those view changes are posted to the
        // UI thread.
        if (!isValidPosition(validTotalCount)) {
            pauseLoading();
            hasMoreData = true;

            // Show retry view
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run(){
                    if (refreshContainer != null) {
                        refreshContainer.setVisibility(View.VISIBLE);
                    }
                    if (spinnerContainer != null) {
                        spinnerContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        return loadedCount;
    }

    protected int countLoaded(List<Data> items
            ,List<LaunchItemInfo> pendingItemInfos) {
        // Subclasses may count the pending launch items as well; the default ignores them and
        // treats a null list as 0.
        return items == null ? 0 : items.size();
    }

    protected int getTotalCount() {
        return totalCount;
    }

    protected boolean isValidPosition(int code) {
        return !BaseRequest.isErrorCode(code);
    }

    @Override
    public View getLoadingView(final int position, View convertView, ViewGroup parent) {
        // Without an OverlayGridView the column count is 0, so the load slot is getCount() minus
        // the footer rows: with 21 rows and 20 data items it is position 20, and no spacers
        // follow.
        int columnCount = 0;
        if (listView != null && listView instanceof OverlayGridView) {
            columnCount = ((OverlayGridView) listView).getNumColumns();
        }
        int footerCount = getCount() - getDataCount();

        if (position == getCount() - columnCount - footerCount) {
            if (loadMoreView == null) {
                View container = getActivity().inflateView(R.layout.list_load_more);
                refreshContainer = (RelativeLayout) container.findViewById(R.id.layout_refresh);

                int horizontalPadding = getActivity().getDimensionPx(R.dimen.list_icon_padding_right);
                int verticalPadding = getActivity().dpToPx(7.0F);
                refreshContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                refreshButton = (Button) container.findViewById(R.id.btn_refresh);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                refreshButton.setLayoutParams(layoutParams);

                refreshButton.setOnClickListener(new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        retryLoad();
                    }
                });

                MarketImageView spinner = new MarketImageView(getActivity());
                spinner.setImageDrawable(getActivity().loadDrawable(R.drawable.splash_loading));

                spinnerContainer = (RelativeLayout) container.findViewById(R.id.relative_spinner_bg);
                TextView textView = (TextView) container.findViewById(R.id.txt_loading);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.RIGHT_OF, textView.getId());
                spinnerContainer.addView(spinner, params);

                // The width falls back to MATCH_PARENT when no parent is given, as in the
                // constructor's call.
                container.setLayoutParams(new AbsListView.LayoutParams(
                        parent != null ? parent.getMeasuredWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                        activity.getDimensionPx(R.dimen.list_to_end_height)));
                loadMoreView = container;
            }

            convertView = loadMoreView;

        } else if (position > getCount() - columnCount - footerCount && position < getCount() - footerCount){
            convertView = new View(activity);
            convertView.setVisibility(View.GONE);
            AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        activity.getDimensionPx(R.dimen.list_to_end_height) );
            convertView.setLayoutParams(layoutParams);
        } else {
            convertView = null;
        }

        return convertView;
    }


    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        int columnCount = 0;
        if (listView != null && listView instanceof OverlayGridView) {
            columnCount = ((OverlayGridView) listView).getNumColumns();
        }

        int footerCount = getCount() - getDataCount();
        if (position == getCount()-columnCount-footerCount) {
            if (toEndView == null) {
                View container = activity.inflateView(R.layout.list_to_end);
                container.setLayoutParams(new AbsListView.LayoutParams(
                        parent.getMeasuredWidth(), activity.getDimensionPx(R.dimen.list_to_end_height)));
                toEndView = container;
            }
            convertView = toEndView;
        }  else if (position > getCount() - columnCount - footerCount
                && position < getCount() - footerCount) {
            convertView = new View(activity);
            convertView.setVisibility(View.GONE);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    activity.getDimensionPx(R.dimen.list_to_end_height) );
            convertView.setLayoutParams(layoutParams);
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * The default treats no two items as equal, so addIfAbsent never rejects anything; override it
     * to drop duplicates.
     */
    public boolean isSameItem(Data item1,Data item2) {

        return false;
    }

    /**
     * @return true to skip the item when adding
     */
    protected boolean shouldSkip(Data item) {
        return false;
    }

    @Override
    protected void executeAsync(final Runnable task, final Runnable onDone) {
        AsyncLoaderManager.getInstance().submit(new BackgroundTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResult((Void) result);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                handleProgress((Void[]) values);
            }

            @Override
            protected Object doInBackground() {
                return runInBackground();
            }

            protected Void runInBackground() {
                android.os.Process.setThreadPriority(10);
                task.run();
                return null;
            }

            protected void handleProgress(Void... values) {}

            protected void handleResult(Void result) {
                onDone.run();
            }

            @Override
            protected boolean onPrepare(Object... params) {
                return false;
            }
        });
    }

    protected void retryLoad() {
        // Relies on the load-more footer having been built, since both containers are set only
        // there; switches back to the spinner and lets isReadyToAppend pass again.
        refreshContainer.setVisibility(View.INVISIBLE);
        spinnerContainer.setVisibility(View.VISIBLE);
        resumeLoading();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    }

    @Override
    public ItemView createItem(int position, ItemView itemView){
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // While the retry container is visible, the refresh button's background is reapplied after
        // every data change.
        if (refreshButton != null && refreshContainer.getVisibility() == View.VISIBLE) {
            refreshButton.setBackgroundDrawable(activity.loadDrawable(R.drawable.btn_blue));
        }
    }

    @Override
    public void unbindItem(ItemView itemView) {
        super.unbindItem(itemView);
        // Pending image loads for the view are cancelled after the base unbind.
        AutoPlayManager.cancelImageLoad(activity, this, itemView);
    }

    @Override
    public void onScrollStateChanged(AbsListView alv, int visibleState) {
        super.onScrollStateChanged(alv, visibleState);
        // After the base scroll handling, auto-play is rescheduled for the new scroll state.
        AutoPlayManager.scheduleAutoPlayDelayed(activity, this, visibleState);
    }

    /**
     * Fetches a page of items; the returned code is checked with
     * {@link #isValidPosition(int)}.
     */
    public abstract int fetchItems(List<Data> newCacheItems,
                             List<LaunchItemInfo> newPendingItems,
                             int pendingTotalCount, int pending_limit);

}
