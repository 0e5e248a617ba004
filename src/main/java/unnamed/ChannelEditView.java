/*
 * Shows a tab pager of channels with a drop-down panel holding two grids: a DragGrid of selected
 * channels and a GridView of the rest. channelItems holds every channel with a selected flag.
 * getSelectedList and getUnSelectedList split it for the tabs and both adapters, and
 * rebuildChannelItems folds the adapters back into it. In editable mode, loadChannels merges the
 * data source list with the RecommendColumnDao list on a worker thread through updateChannels and
 * computeChanges, deferring while the panel is open; collapseChannelList then saves and applies
 * any change. Moving a channel between grids flies a bitmap ghost across the root view while
 * neighbouring cells slide one slot, and the animating flag blocks further clicks until it lands.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.ui.BaseActivity;
import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.widget.zhiyoo.DragGrid;
import com.priravan.market.ui.widget.zhiyoo.ZhiYooScrollView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract tab pager whose subclasses supply the hint strings and a panel node. It handles its own
 * button clicks, grid item clicks and DragGrid delete-mode changes through the methods below.
 */
public abstract class ChannelEditView extends TabbedPagerView implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragGrid.OnDeleteModeChangeListener {

    /**
     * Raw screen coordinates of the last ACTION_DOWN, which dispatchTouchEvent uses to detect a
     * tap outside the open panel; -1 means no gesture is being tracked.
     */
    private int lastTouchX = -1;

    private int lastTouchY = -1;

    private MarketBaseActivity marketActivity;

    private ImageButton expandButton;

    /**
     * Overlay panel holding both grids; its visibility is what isChannelListShown reports, so
     * every open or closed check in this class goes through it.
     */
    private ZhiYooScrollView editChannelLayout;

    /**
     * Inner content of the panel; its bottom edge is the border below which a touch counts as
     * outside the panel.
     */
    private View editChannelLayoutInner;

    private GridView otherGrid;

    /**
     * Grid of selected channels; its delete mode is toggled by editButton and left by the back
     * key.
     */
    private DragGrid dragGrid;

    private CategoryListAdapter otherAdapter;

    /**
     * Adapter of dragGrid; besides the items it tracks the highlighted tab and a hidden cell while
     * a move is in flight.
     */
    private SubscribeCategoryAdapter selectedAdapter;

    private View topBar;

    private View hintLayoutTop;

    private TextView hintTvTop;

    private Button editButton;

    private View hintTvLine;

    private Animation slideInAnimation;

    private Animation slideOutAnimation;

    protected Animation alphaInAnimation;

    protected Animation alphaOutAnimation;

    /**
     * Pending applyChannelItems work captured while the view was detached; only the most recent
     * one is kept, and onAttachedToWindow posts it.
     */
    private Runnable deferredUpdate;

    /**
     * True while a slide or move animation runs; onItemClick returns at once while it is set, so
     * two moves can't overlap.
     */
    private boolean animating;

    private ChannelDataSource dataSource;

    /**
     * Every channel, selected or not, each carrying its own selected flag and order; the tabs and
     * both adapters are derived from it.
     */
    private List<ChannelItem> channelItems;

    /**
     * Copies taken when the panel opens or a non-forced update arrives; collapseChannelList
     * compares the rebuilt list against them to decide whether to save.
     */
    private List<ChannelItem> savedChannelItems;

    /**
     * Set by updateChannels and left true when a merge is put off because the panel is open;
     * collapseChannelList checks it to rerun the merge with force.
     */
    private boolean updating;

    /**
     * Mirrors DragGrid delete mode as last reported through onDeleteModeChanged; initLayout keeps
     * the bottom hints visible while it is true.
     */
    private boolean choosing;

    private Context context;

    /**
     * Display height in pixels, read once in initTabs; animateDragItem clamps its target Y to it.
     */
    private int screenHeight;

    /**
     * Layout below the selected grid that selectTabInternal slides by one row when the selected
     * grid gains or loses a row.
     */
    private LinearLayout bottomAnimaLayout;

    /**
     * Set in onAttachedToWindow; until then applyChannelItems stores its work in deferredUpdate
     * instead of running or posting it.
     */
    private boolean attachedToWindow;

    public ChannelEditView(MarketBaseActivity activity) {
        super(activity, false);
        marketActivity = activity;
    }

    public View getTopBar() {
        return topBar;
    }

    /**
     * Binds the panel views and listeners after the base tabs are set up, then loads the 200 ms
     * slide and fade animations. The slide listeners keep animating set during a slide and
     * re-enable expandButton at its end, which is what lets the next expand or collapse through.
     * Over-scroll effects are turned off on the grids and the panel.
     */
    @Override
    @TargetApi(9)
    protected void initTabs() {
        super.initTabs();
        getTabBar().setShowingTabCount(-2);
        tabBar.setFlingEnbaled(true);
        expandButton = (ImageButton) findViewById(R.id.expandButton);
        expandButton.setOnClickListener(this);
        editChannelLayout = (ZhiYooScrollView) findViewById(R.id.editChannelLayout);
        editChannelLayout.setOnClickListener(this);
        editChannelLayoutInner = findViewById(R.id.editChannelLayoutInner);
        dragGrid = (DragGrid) findViewById(R.id.dragGrid);
        dragGrid.setOnItemClickListener(this);
        dragGrid.setOnDeleteModeChangeListener(this);
        dragGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        otherGrid = (GridView) findViewById(R.id.otherGrid);
        otherGrid.setOnItemClickListener(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editChannelLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            otherGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            editChannelLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        topBar = findViewById(R.id.topBar);
        hintLayoutTop = findViewById(R.id.hint_layout_top);
        hintTvTop = (TextView) findViewById(R.id.hint_tv_top);
        hintTvTop.setText(getTopHintText());
        hintTvTop.setOnClickListener(this);
        editButton = (Button) findViewById(R.id.editButton);
        editButton.setText(R.string.column_edit);
        editButton.setOnClickListener(this);
        hintTvLine = findViewById(R.id.hint_tv_line);
        bottomAnimaLayout = (LinearLayout) findViewById(R.id.bottomAnimaLayout);
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        slideInAnimation.setDuration(200);
        slideInAnimation.setAnimationListener(new VisibilityAnimationListener(View.VISIBLE));
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setAnimationListener(new VisibilityAnimationListener(View.INVISIBLE));
        alphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        alphaInAnimation.setDuration(200);
        alphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        alphaOutAnimation.setDuration(200);
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Fill-viewport is on only in editable mode, so the scroll panel stretches its content to
        // the viewport there and wraps the content otherwise.
        if (isEditable()) {
            editChannelLayout.setFillViewport(true);
        } else {
            editChannelLayout.setFillViewport(false);
        }
    }

    protected int getActionBarHeight() {
        return marketActivity.getStatusBarHeight();
    }

    @Override
    protected void createViews() {
        inflate(getContext(), R.layout.channel_view, this);
        tabBar = (PagerTabBar3) findViewById(R.id.tabBar);
        pager = (MarketViewPager) findViewById(R.id.marketViewPager);
    }

    /**
     * Inserts the action bar, when one exists, as the first child with the action_bar_height
     * dimension; otherwise the layout inflated in createViews is used as it stands.
     */
    @Override
    protected void layoutChildren() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity()
                .getDimensionPixels(R.dimen.action_bar_height));
        if (actionBar != null) {
            actionBar.setId(R.id.action_bar);
            addView(actionBar, 0, lp);
        }
    }

    /**
     * expandButton toggles the panel only while this view is visible; editButton flips DragGrid
     * delete mode, which comes back through onDeleteModeChanged to update the labels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expandButton:
                if (getVisibility() == View.VISIBLE) {
                    if (isChannelListShown()) {
                        collapseChannelList();
                    } else {
                        expandChannelList();
                    }
                }
                break;

            case R.id.editButton:
                dragGrid.setDeleteMode(!dragGrid.isDeleteMode());
                break;

            default:
                break;
        }
    }

    /**
     * Re-applies the hint-line margin and the visibility of the bottom hints. It is called after
     * each move, expand, collapse and delete-mode change, so the layout follows the grid contents.
     */
    public void initLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hintTvLine.getLayoutParams();
        if (marketActivity != null) {
            params.bottomMargin = marketActivity.dip2px(15f);
        } else {
            params.bottomMargin = BaseActivity.dip2px(context, 15f);
        }
        if (isEditable()) {
            int visibility;
            // An otherAdapter count of 1 is treated as empty. With delete mode off, the separator
            // and bottom hint are hidden and the margin drops to 0, for example after every other
            // channel has been moved into the selected grid.
            if ((otherAdapter == null || otherAdapter.getCount() == 1) && !choosing) {
                visibility = View.INVISIBLE;
                params.bottomMargin = 0;
            } else {
                visibility = View.VISIBLE;
            }

            hintTvLine.setVisibility(visibility);
            findViewById(R.id.hint_tv_bottom).setVisibility(visibility);
        } else {
            // Non-editable mode shows the separator but drops the middle and bottom hints and the
            // edit button, because taps there only pick a tab.
            findViewById(R.id.hint_tv_middle).setVisibility(View.GONE);
            findViewById(R.id.hint_tv_bottom).setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            hintTvLine.setVisibility(View.VISIBLE);

        }
    }

    private boolean isChannelListShown() {
        return editChannelLayout != null && editChannelLayout.getVisibility() == View.VISIBLE;
    }

    public void setDataSource(ChannelDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public View getEditChannelLayout() {
        return editChannelLayout;
    }

    @Override
    public int getPageCount() {
        Logger.log("getPageCount:" + getColumnList().size());
        return getColumnList().size();
    }

    @Override
    public CharSequence getTabTitle(int position) {
        // Positions at or past the list size give an empty title instead of an index error.
        return position >= getColumnList().size() ? "" : getColumnList().get(position).getTitle();
    }

    /**
     * Id of the channel in the current tab; this needs a non-empty column list, because the
     * clamped selection is used directly as an index.
     */
    protected int getCurrentColumnId() {
        int position = getSelection();
        return getColumnList().get(position).getId();
    }

    @Override
    public int getSelection() {
        // A negative base selection is clamped to 0, so callers can index the column list with the
        // result.
        return Math.max(0, super.getSelection());
    }

    /**
     * Linear search of the selected channels by id; returns the tab index, or -1 when no selected
     * channel has that id.
     */
    public int indexOfSelectedId(int id) {

        List<ChannelItem> list = getSelectedList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    protected List<ChannelItem> getColumnList() {
        return getSelectedList();
    }

    protected List<ChannelItem> getSelectedList() {
        // Builds a fresh list on each call, wrapping each selected item in a new ChannelItem, so
        // callers can change the list without touching channelItems itself; a null channelItems
        // yields an empty list.
        List<ChannelItem> selectedColumns = new ArrayList();
        if (channelItems != null) {
            for (ChannelItem item : channelItems) {
                ChannelItem ci = new ChannelItem(item);
                if (ci.isSelected()) {
                    selectedColumns.add(ci);
                }
            }
        }
        return selectedColumns;
    }

    protected List<ChannelItem> getUnSelectedList() {
        // Same as getSelectedList with the flag inverted; together the two cover every item of
        // channelItems in its stored order.
        List<ChannelItem> unselectedColumns = new ArrayList();
        if (channelItems != null) {
            for (ChannelItem item : channelItems) {
                ChannelItem ci = new ChannelItem(item);
                if (!ci.isSelected()) {
                    unselectedColumns.add(ci);
                }
            }
        }
        return unselectedColumns;
    }

    /**
     * Non-editable mode takes the data source list as it is and refreshes the UI on the calling
     * thread. Editable mode runs the merge on a new maximum-priority thread; updateChannels is
     * synchronized and hands its result to applyChannelItems, which posts it to the main thread.
     */
    protected void loadChannels() {
        if (!isEditable()) {
            // setDataSource must have been called first, because dataSource is read here without a
            // null check.
            channelItems = dataSource.getChannelItemList();
            updateTopBarVisibility();
            refreshAdapters();
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    List<ChannelItem> userColumns = dataSource.getChannelItemList();
                    // With no user list there is nothing to merge, and the UI is left unchanged.
                    if (userColumns == null || userColumns.size() == 0) {
                        return;
                    }
                    // 需要判断栏目是否发现更新
                    userColumns = new ArrayList<ChannelItem>(userColumns);

                    // The DAO's full column list takes the server side of the merge. Passing false
                    // lets updateChannels back that list up and defer the merge while the panel is
                    // open.
                    List<ChannelItem> columns = RecommendColumnDao.getInstance(getContext()).queryAll();

                    updateChannels(columns, userColumns, false);
                }
            };

            Thread t = new Thread(r);
            t.setPriority(Thread.MAX_PRIORITY);
            // An InternalError from start is caught and ignored, in which case no merge runs this
            // time.
            try {
                t.start();
            } catch (InternalError e) {
            }
        }
    }

    /**
     * Folds the two adapters back into channelItems: selected items first in grid order, then
     * unselected ones, with order numbered from 0 across both. For example, 3 selected and 2 other
     * items get orders 0, 1, 2 and then 3, 4. setSelected and setOrder are called on the item
     * objects from getItems, since the copied lists are shallow.
     */
    private void rebuildChannelItems() {
        int order = 0;
        List<ChannelItem> newColumnItems = new ArrayList();
        if (selectedAdapter != null) {
            List<ChannelItem> selectedColumns = new ArrayList<ChannelItem>(selectedAdapter.getItems());
            for (ChannelItem item : selectedColumns) {
                item.setSelected(true);
                item.setOrder(order++);
            }
            newColumnItems.addAll(selectedColumns);
        }
        if (otherAdapter != null) {
            List<ChannelItem> otherColumns = new ArrayList<ChannelItem>(otherAdapter.getItems());
            for (ChannelItem item : otherColumns) {
                item.setSelected(false);
                item.setOrder(order++);
            }
            newColumnItems.addAll(otherColumns);
        }
        channelItems = newColumnItems;
    }

    /**
     * Merges a server list with the user's list and applies the result. Server order is kept, ids
     * missing from the user list are dropped, ids whose title or removable flag differ take the
     * user's item, and user-only ids are appended in user order. A non-forced call first snapshots
     * the server list and defers while the panel is open. synchronized keeps the background load
     * and a collapse from merging at the same time.
     */
    protected synchronized void updateChannels(List<ChannelItem> serverList, List<ChannelItem> userList, boolean forceUpdate) {

        if (!forceUpdate) {
            backupChannelItems(serverList);
        }
        updating = true;
        // 如果正在编辑状态，暂时不进行更新。将暂时保存的本次所有频道栏目保存
        if (isChannelListShown() && !forceUpdate) {
            // The merge is deferred: the snapshot is kept and updating stays true, so
            // collapseChannelList repeats the merge with forceUpdate set.
            return;
        }

        List<ChannelItem> newChannelItems;
        // A null or empty server list starts the merge from an empty list, so the result is built
        // from the user's items alone.
        if (serverList != null && serverList.size() > 0) {
            newChannelItems = new ArrayList<ChannelItem>(serverList);
        } else {
            newChannelItems = new ArrayList<ChannelItem>();
        }

        // When nothing differs, only the first load, before any adapter exists, applies the list,
        // so an unchanged refresh doesn't rebuild the views.
        if (!hasChanges(newChannelItems, userList)) {
            updating = false;
            if (selectedAdapter == null) {
                applyChannelItems(newChannelItems);
            }
            return;
        }

        List<ChannelItem> addedItems = new ArrayList();
        List<ChannelItem> removedItems = new ArrayList();
        List<ChannelItem> modifiedItems = new ArrayList();
        // Worked example: server [A,B,C], user [C2,A,D], where C2 has C's id but a new title. The
        // result is added [D], modified [C2], removed [B]. The steps below turn [A,B,C] into
        // [A,C], then [A,C2], then [A,C2,D].
        computeChanges(newChannelItems, userList, addedItems, removedItems, modifiedItems);

        // 移除不存在的频道
        for (ChannelItem ui : removedItems) {
            // Each lookup matches by id alone (flag 0), so the first item with that id is the one
            // removed or replaced.
            int p = findChannelIndex(ui, newChannelItems, 0);
            if (p >= 0) {
                newChannelItems.remove(p);
            }
        }
        // 更新服务器上已变化的频道
        for (ChannelItem ui : modifiedItems) {
            int p = findChannelIndex(ui, newChannelItems, 0);
            if (p >= 0) {
                newChannelItems.set(p, ui);
            }
        }
        // 添加用户定制的频道
        for (ChannelItem ui : addedItems) {
            newChannelItems.add(ui);
        }

        // 更新栏目Order
        saveChannelItems(newChannelItems);
        updating = false;

        // 应用更新
        applyChannelItems(newChannelItems);
    }

    /**
     * 保存更新列表中的栏目顺序
     * 
     * @param channelItems
     */
    private void saveChannelItems(List<ChannelItem> channelItems) {
        // Writes order = index + 1, so [A,C2,D] gets orders 1, 2, 3. Only the items' fields change
        // here; nothing is written to the data source.
        for (int i = 0; i < channelItems.size(); i++) {
            ChannelItem item = channelItems.get(i);
            item.setOrder(i + 1);
        }

    }

    /**
     * Counts all channels, not just the selected ones. Zero or one hides the whole top bar, two to
     * five show it without the expand button, and six or more add the button; for example, 4
     * channels give a bar with no button. The tab adapter is notified only when the bar is shown.
     */
    private void updateTopBarVisibility() {
        if (channelItems.size() <= 1) {
            topBar.setVisibility(View.GONE);
        } else {
            if (channelItems.size() <= 5) {
                expandButton.setVisibility(View.GONE);
            } else {
                expandButton.setVisibility(View.VISIBLE);
            }
            topBar.setVisibility(View.VISIBLE);

            // 更新当前栏目
            getTabAdapter().notifyDataSetChanged();
        }
    }

    private void refreshAdapters() {
        if (selectedAdapter == null) {
            // The background selector differs between editable and non-editable modes and is
            // chosen only when the adapter is first created.
            int bgDrawableId = isEditable() ? R.drawable.selector_column_item : R.drawable.selector_column_item2;
            selectedAdapter = new SubscribeCategoryAdapter(getContext(), getSelectedList(), bgDrawableId, dragGrid);
            dragGrid.setAdapter(selectedAdapter);
        } else {
            // Later calls swap in freshly built lists and notify, reusing the adapters already set
            // on the grids.
            selectedAdapter.setItems(getSelectedList());
            selectedAdapter.notifyDataSetChanged();
        }
        if (otherAdapter == null) {
            otherAdapter = new CategoryListAdapter(getContext(), getUnSelectedList());
            otherGrid.setAdapter(otherAdapter);
        } else {
            otherAdapter.setItems(getUnSelectedList());
            otherAdapter.notifyDataSetChanged();
        }

        if (isEditable()) {
            otherAdapter.setShowExtraItem(true);
        } else {
            otherAdapter.setShowExtraItem(false);
        }
    }

    /**
     * Swaps channelItems and refreshes the tabs, pager and grids. The work runs on the spot when
     * the view is attached and already on the main thread, and is posted from other threads.
     * Before attachment it is parked in deferredUpdate, where a later call replaces an earlier
     * one.
     */
    private void applyChannelItems(final List<ChannelItem> items) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                channelItems = items;
                // Restores the tab highlighted in the selected grid before the adapters are
                // rebuilt from the new list.
                if (selectedAdapter != null) {
                    selectTab(selectedAdapter.getSelectedPosition());
                }
                updateTopBarVisibility();

                pager.requestPageLayout();
                refreshAdapters();
            }
        };

        if (attachedToWindow) {
            // Compares the calling thread id with the activity's main-thread id, because the view
            // changes here must happen on the UI thread; the worker thread from loadChannels takes
            // the post branch.
            if (android.os.Process.myTid() == activity.getMainThreadId()) {
                r.run();
            } else {
                post(r);
            }
        } else {
            deferredUpdate = r;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before posting, so applyChannelItems calls made from now on run or post directly
        // instead of parking.
        attachedToWindow = true;
        if (deferredUpdate != null) {
            post(deferredUpdate);
            deferredUpdate = null;
        }
    }

    /**
     * Runs computeChanges into throwaway lists, only for its boolean result.
     */
    private boolean hasChanges(List<ChannelItem> serverList, List<ChannelItem> userList) {
        return computeChanges(serverList, userList, new ArrayList<ChannelItem>(), new ArrayList<ChannelItem>(),
                new ArrayList<ChannelItem>());
    }

    /**
     * Diffs by id. Each user item is looked up in a working copy of the server list: a match is
     * removed from the copy and counted as modified if its title or removable flag differ, and a
     * miss is counted as added. Whatever server items remain are removed. A null server list with
     * a non-null user list counts as changed; a null user list counts as unchanged. The output
     * lists are cleared and filled only when both lists are non-null.
     */
    private boolean computeChanges(List<ChannelItem> serverList, List<ChannelItem> userList,
            List<ChannelItem> addedItems, List<ChannelItem> removedItems, List<ChannelItem> modifiedItems) {
        boolean changed = false;
        if (serverList != null) {
            if (userList == null) {
                changed = false;
            } else {
                List<ChannelItem> sList = new ArrayList<ChannelItem>(serverList);
                List<ChannelItem> uList = new ArrayList<ChannelItem>(userList);
                addedItems.clear();
                removedItems.clear();
                modifiedItems.clear();
                // User items are walked from the end, so added items are collected backwards and
                // reversed afterwards.
                for (int i = uList.size() - 1; i >= 0; i--) {
                    ChannelItem ui = uList.get(i);
                    int position = findChannelIndex(ui, sList, 0);
                    if (position >= 0) {
                        // Flag 2 also requires equal title and removable flag while ignoring
                        // selected state and order, so a reorder alone is not a modification.
                        int unchangedPosition = findChannelIndex(ui, sList, 2);
                        if (unchangedPosition < 0) {
                            modifiedItems.add(ui);
                        }
                        // 从sList中移除找到的频道，不管修改与否
                        sList.remove(position);
                    } else {
                        addedItems.add(ui);
                    }
                }
                // 移除未在uList出现过的频道
                removedItems.addAll(sList);

                // 被添加的Items全部按原顺序添加在后面
                if (addedItems.size() > 0) {
                    Collections.reverse(addedItems);
                }

                if (addedItems.size() > 0 || removedItems.size() > 0 || modifiedItems.size() > 0) {
                    changed = true;
                } else {
                    changed = false;
                }
            }
        } else {
            changed = userList != null ? true : false;
        }
        return changed;
    }

    /**
     * Snapshots a list into savedChannelItems through copy(); a null or empty input leaves the
     * previous snapshot in place, and a copy failure is rethrown as IllegalArgumentException.
     */
    private void backupChannelItems(List<ChannelItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        savedChannelItems = new ArrayList<ChannelItem>(items.size());

        for (ChannelItem original : items) {
            try {
                ChannelItem item = original.copy();
                savedChannelItems.add(item);
            } catch (CloneNotSupportedException e) {
                throw new IllegalArgumentException("对象无法复制:ChannelItem");
            }
        }
    }

    /**
     * 查找频道栏目
     * 
     * @param item
     * @param items
     * @param fieldFlag 逐级累加比较的字段: 0: id; 1: title; 2: isRemovable; 3: isSelected; 4: order
     */
    private int findChannelIndex(ChannelItem item, List<ChannelItem> items, int fieldFlag) {
        // Returns the first matching index, or -1. For example, with flag 2 an item equal in id
        // and title but differing in removable flag does not match.
        for (int i = 0; i < items.size(); i++) {
            ChannelItem candidate = items.get(i);
            boolean equals = true;
            if (fieldFlag >= 0) {
                equals = item.getId() == candidate.getId() ? true : false;
            }
            if (equals && 1 <= fieldFlag) {
                equals = item.getTitle().equals(candidate.getTitle());
            }
            if (equals && 2 <= fieldFlag) {
                equals = item.isRemovable() == candidate.isRemovable() ? true : false;
            }
            if (equals && 3 <= fieldFlag) {
                equals = item.isSelected() == candidate.isSelected() ? true : false;
            }
            if (equals && 4 <= fieldFlag) {
                equals = item.getOrder() == candidate.getOrder() ? true : false;
            }
            if (equals) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles grid taps while no animation runs. In non-editable mode, and for plain taps on the
     * selected grid, a tap picks a tab and closes the panel. In editable mode, a tap on otherGrid
     * or a tagged tap on the selected grid moves the channel to the other grid. A bitmap ghost
     * flies between the grids while neighbours shift one slot, and the adapters change only when
     * the ghost lands.
     */
    @Override
    public synchronized void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        if (animating) {
            return;
        }
        switch (parent.getId()) {
            case R.id.otherGrid:
                if (isEditable()) {
                    // In editable mode, taps on otherGrid's last position do nothing.
                    if (position != otherAdapter.getCount() - 1) {
                        // The snapshot is taken before any hiding, so the ghost shows the cell as
                        // it looked when tapped.
                        final ImageView dragImage = createDragImage(view);
                        if (dragImage != null) {
                            animating = true;
                            TextView title = (TextView) view.findViewById(R.id.text_item);
                            final int[] start_location_text = new int[2];
                            title.getLocationInWindow(start_location_text);
                            final ChannelItem item = ((CategoryListAdapter) parent.getAdapter()).getItemAt(position);

                            // Turned back on in animateDragItem's end handler, once the item has
                            // been added to selectedAdapter.
                            selectedAdapter.setShowLastItem(false);
                            // The move runs 50 ms later through the activity; any exception inside
                            // it just clears animating so clicks work again.
                            activity.runDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        int[] end_location = new int[2];
                                        // The last visible dragGrid child is the reference cell;
                                        // animateDragItem places the ghost one cell to its right,
                                        // or at the start of a new row.
                                        dragGrid.getChildAt(dragGrid.getLastVisiblePosition()).getLocationInWindow(
                                                end_location);
                                        animateDragItem(dragImage, start_location_text, end_location, otherGrid,
                                                position, view, false, item);
                                        // If the selected grid is filled exactly to a row
                                        // boundary, the new item opens a row, so the layout below
                                        // slides down one row.
                                        if (isRowAligned(false)) {
                                            selectTabInternal(view.getHeight(), false);
                                        }

                                        // Items after the tapped one, up to but not including the
                                        // last position, slide back one slot to close the gap.
                                        if (position != otherAdapter.getCount() - 1) {
                                            shiftItemsOut(position + 1, otherAdapter.getCount() - 1);
                                        }

                                        // The source cell stays hidden until removeHiddenItem runs
                                        // when the ghost lands.
                                        otherAdapter.setHiddenPosition(position);
                                        view.setVisibility(View.INVISIBLE);

                                    } catch (Exception ex) {
                                        animating = false;
                                    }
                                }
                            }, 50);

                        }

                    }
                } else {
                    handleGridClick(R.id.otherGrid, position);
                }
                break;
            case R.id.dragGrid:
                if (isEditable()) {

                    // An untagged child is a plain tap that selects its tab; a tagged child is a
                    // removal tap, and its tag is cleared before it is handled.
                    if (view.getTag() == null) {
                        handleGridClick(R.id.dragGrid, position);
                    } else {
                        // Removal is refused with a toast while the selected grid holds 5 or fewer
                        // channels, so removal by tap stops at 5.
                        view.setTag(null);

                        // 检查是否已达到最少栏目数
                        if (selectedAdapter.getCount() <= 5) {
                            getActivity().showToast(R.string.column_min_size, Toast.LENGTH_LONG);
                            return;
                        }

                        // Only items the adapter marks removable can leave; other items are
                        // ignored without feedback.
                        if (selectedAdapter.getItemAt(position) != null && selectedAdapter.getItemAt(position).isRemovable()) {
                            final ImageView dragImage = createDragImage(view);
                            if (dragImage != null) {

                                animating = true;
                                final int[] start_location = new int[2];
                                view.getLocationInWindow(start_location);
                                final ChannelItem item = ((SubscribeCategoryAdapter) parent.getAdapter())
                                        .getItemAt(position);

                                // Hides otherGrid's first cell until the ghost lands, when
                                // addItemFirst and setShowFirstItem(true) reveal it.
                                otherAdapter.setShowFirstItem(false);

                                activity.runDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // Items after the removed one each slide back one
                                            // slot; unlike shiftItemsOut, this range includes the
                                            // last position.
                                            if (position != selectedAdapter.getCount() - 1) {
                                                shiftGridItems(position + 1, selectedAdapter.getCount() - 1);
                                            }
                                            // If the removed item was alone in the last row, that
                                            // row disappears, so the layout below slides up one
                                            // row.
                                            if (isRowAligned(true)) {
                                                selectTabInternal(view.getHeight(), true);
                                            }
                                            int[] end_location = new int[2];

                                            // The first visible otherGrid child is the landing
                                            // spot, because removed channels are inserted at the
                                            // front of the other list.
                                            otherGrid
                                                    .getChildAt(otherGrid.getFirstVisiblePosition())
                                                    .getLocationInWindow(end_location);

                                            animateDragItem(dragImage, start_location, end_location, dragGrid,
                                                    position, view, true, item);

                                            selectedAdapter.setHiddenPosition(position);
                                            view.setVisibility(View.INVISIBLE);

                                            // Every otherGrid item except the last slides forward
                                            // one slot, opening the first cell for the incoming
                                            // channel.
                                            shiftItemsIn();

                                        } catch (Exception ex) {
                                            animating = false;
                                        }
                                    }
                                }, 50);
                            }
                        }
                    }

                } else {
                    handleGridClick(R.id.dragGrid, position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slides otherGrid positions start through end - 1 back one cell each; positions scrolled out
     * of view have no child and are skipped.
     */
    protected void shiftItemsOut(int start, int end) {
        for (int i = start; i < end; i++) {
            shiftItemOut(i);
        }

    }

    private void shiftItemOut(int position) {
        View view = otherGrid.getChildAt(position - otherGrid.getFirstVisiblePosition());

        if (view != null) {

            float toXDelta = 0;
            float toYDelta = 0;

            int numColumns = getResources().getInteger(R.integer.channel_num_columns);

            // A first-column cell moves to the last column of the row above. With 4 columns,
            // position 4 gives (4+1)%4 == 1, so it moves right 3 cell widths plus 3 gaps and up
            // one row, landing where index 3 was. Position 5 just moves left one cell plus one
            // gap.
            if ((position + 1) % numColumns == 1) {
                toXDelta = view.getWidth() * (numColumns - 1) + (numColumns - 1) * marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
                toYDelta = -(view.getHeight() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space));
            } else {
                toXDelta = -(view.getWidth() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space));
                toYDelta = 0;
            }

            TranslateAnimation transAnimation = new TranslateAnimation(0, toXDelta, 0, toYDelta);
            transAnimation.setDuration(200);

            // The translation is not kept; the view returns to its own cell when the 200 ms run
            // ends.
            transAnimation.setFillAfter(false);
            view.startAnimation(transAnimation);
        }
    }

    /**
     * Slides otherGrid positions 0 through count - 2 forward one cell each, leaving the last
     * position in place.
     */
    protected void shiftItemsIn() {
        for (int i = 0; i < otherAdapter.getCount() - 1; i++) {
            shiftItemIn(i);
        }

    }

    private void shiftItemIn(int position) {
        View view = otherGrid.getChildAt(position - otherGrid.getFirstVisiblePosition());

        if (view != null) {

            float toXDelta = 0;
            float toYDelta = 0;

            int numColumns = getResources().getInteger(R.integer.channel_num_columns);

            // A last-column cell wraps to the first column of the next row. With 4 columns,
            // position 3 gives (3+1)%4 == 0, so it moves left 3 cells and gaps and down one row,
            // into index 4's place. Position 2 moves right one cell.
            if ((position + 1) % numColumns == 0) {
                toXDelta = -view.getWidth() * (numColumns - 1) - (numColumns - 1) * marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
                toYDelta = view.getHeight() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
            } else {
                toXDelta = view.getWidth() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
                toYDelta = 0;
            }

            TranslateAnimation transAnimation = new TranslateAnimation(0, toXDelta, 0, toYDelta);
            transAnimation.setDuration(200);
            transAnimation.setFillAfter(false);
            view.startAnimation(transAnimation);

        }
    }

    // 根据已选栏目数判断移动后是否需要换行，pinned为true表示从已选栏目移出
    private boolean isRowAligned(boolean pinned) {
        // With 4 columns, removing from a grid of 9 (9%4 == 1) empties the last row, and adding to
        // a grid of 8 (8%4 == 0) starts a new one; both cases return true. The counts are read
        // before the adapters change.
        boolean aligned = true;
        int numColumns = getResources().getInteger(R.integer.channel_num_columns);

        if (pinned) {
            aligned = selectedAdapter.getCount() % numColumns == 1;
        } else {
            aligned = selectedAdapter.getCount() % numColumns == 0;
        }
        return aligned;
    }

    /**
     * Slides bottomAnimaLayout one grid row (child height plus spacing) up or down over 200 ms.
     * The translation is not kept, and the listener clears the animation when it ends.
     */
    protected void selectTabInternal(int childHeight, boolean up) {
        childHeight += marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, up ? 0 - childHeight : childHeight);

        transAnimation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(false);
        set.addAnimation(transAnimation);
        bottomAnimaLayout.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomAnimaLayout.clearAnimation();
            }
        });

    }

    /**
     * Snapshots the view: the old cache is dropped, a fresh one is built and copied with
     * Bitmap.createBitmap, and caching is turned off again. The returned ImageView is not yet
     * attached to anything.
     */
    private ImageView createDragImage(View view) {
        view.destroyDrawingCache();

        view.setDrawingCacheEnabled(true);
        Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        ImageView mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(dragBitmap);
        return mDragImageView;
    }

    /**
     * Moves selected-grid positions start through end, inclusive, back one slot each.
     */
    private void shiftGridItems(int start, int end) {
        for (int i = start; i <= end; i++) {
            animateGridItem(i, i - 1);
        }
    }

    /**
     * Uses the same geometry as shiftItemOut, but on dragGrid and with sizes taken from the
     * destination cell; if either the moving cell or its destination is off screen, nothing
     * animates.
     */
    private void animateGridItem(int position, int newPosition) {

        View view = dragGrid.getChildAt(position - dragGrid.getFirstVisiblePosition());
        View toDeltaViewer = dragGrid.getChildAt(newPosition - dragGrid.getFirstVisiblePosition());
        if (view != null && toDeltaViewer != null) {
            int beginX = 0;
            int beginY = 0;
            float toXDelta = 0;
            float toYDelta = 0;
            int[] xy = new int[2];
            view.getLocationInWindow(xy);

            int numColumns = getResources().getInteger(R.integer.channel_num_columns);

            if ((position + 1) % numColumns == 1) {
                toXDelta = toDeltaViewer.getWidth() * (numColumns - 1) + (numColumns - 1) * marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
                toYDelta = -(toDeltaViewer.getHeight() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space));
            } else {
                toXDelta = -(toDeltaViewer.getWidth() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space));
                toYDelta = 0;
            }

            TranslateAnimation transAnimation = new TranslateAnimation(beginX, toXDelta, beginY, toYDelta);
            transAnimation.setDuration(200);

            transAnimation.setFillAfter(false);
            view.startAnimation(transAnimation);
        }
    }

    /**
     * Flies the ghost from startLocation to the destination cell, then commits the move to the
     * adapters. The ghost is added to the root view, positioned by margins and translated by
     * window coordinates. pinned true means a removal from the selected grid, and the destination
     * depends on it and on whether the move adds or removes a row.
     */
    private void animateDragItem(final ImageView dragImage, int[] startLocation, int[] endLocation, GridView gridview,
            final int position, final View view, final boolean pinned, final ChannelItem item) {

        if (dragImage.getAnimation() != null) {
            dragImage.clearAnimation();
        }
        int[] rootLocation = new int[2];
        dragImage.getLocationInWindow(rootLocation);

        final ViewGroup root = getMoveViewGroup();
        final View moveView = attachToRoot(root, dragImage, rootLocation);

        float toX = startLocation[0];
        float toY = startLocation[1];
        // Removal that empties a row: the other grid ends up one row higher, so the target is
        // endLocation raised by one cell height plus spacing. Addition that opens a row: the
        // target is the first column, taken from dragGrid's child 0, one row below the last
        // visible cell.
        if (isRowAligned(pinned)) {
            if (pinned) {
                toY = endLocation[1] - view.getHeight() - marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
                toX = endLocation[0];
            } else {
                int[] temp = new int[2];

                dragGrid.getChildAt(0).getLocationInWindow(temp);
                toX = temp[0];
                toY = endLocation[1] + view.getHeight() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
            }
        } else {
            // With no row change, an added item lands one cell right of the last visible selected
            // cell, and a removed item lands exactly on otherGrid's first cell.
            if (!pinned) {
                toX = endLocation[0] + view.getWidth() + marketActivity.getDimensionPixels(R.dimen.column_grid_v_space);
                toY = endLocation[1];
            } else {
                // 拖动原前一位置
                toY = endLocation[1];
                toX = endLocation[0];
            }

        }

        // The target Y is clamped to the screen height, so a destination below the screen ends at
        // its bottom edge.
        TranslateAnimation transAnimation = new TranslateAnimation(startLocation[0], toX, startLocation[1],
                (toY > screenHeight ? screenHeight : toY));
        transAnimation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(false);
        set.addAnimation(transAnimation);
        moveView.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // On landing, the ghost is removed and the data moves. Clearing animating at the end
            // reopens clicks, and initLayout updates the hints.
            @Override
            public void onAnimationEnd(Animation animation) {
                root.removeView(moveView);
                dragImage.setVisibility(View.VISIBLE);
                // The source is the DragGrid, so this is a removal: the item goes to the front of
                // otherAdapter and the hidden selected item is dropped. Otherwise the item is
                // appended to selectedAdapter and the hidden other item is dropped.
                if (gridview instanceof DragGrid) {
                    otherAdapter.addItemFirst(item);
                    otherAdapter.setShowFirstItem(true);
                    otherAdapter.notifyDataSetChanged();
                    selectedAdapter.removeHiddenItem();

                    // Keeps the highlight on the same channel: for example, with selected position
                    // 3, removing position 1 moves the highlight to 2.
                    if (position < selectedAdapter.getSelectedPosition()) {
                        selectedAdapter.setSelectedPosition(selectedAdapter.getSelectedPosition() - 1);
                    }
                } else {
                    selectedAdapter.addItem(item);

                    selectedAdapter.setShowLastItem(true);
                    selectedAdapter.notifyDataSetChanged();
                    otherAdapter.removeHiddenItem();
                }

                animating = false;
                initLayout();

            }
        });
    }

    /**
     * The window's root view hosts the ghost so that it can travel over both grids.
     */
    private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) getRootView();
        return moveViewGroup;
    }

    /**
     * Adds the view to the group, then positions it with left and top margins equal to location,
     * using FrameLayout params.
     */
    private View attachToRoot(ViewGroup moveViewGroup, View moveView, int[] location) {
        int x = location[0];
        int y = location[1];
        moveViewGroup.addView(moveView);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        moveView.setLayoutParams(mLayoutParams);
        return moveView;
    }

    /**
     * Returns false here, so the drag-and-drop, merge and save branches run only when an override
     * returns true.
     */
    protected boolean isEditable() {
        return false;
    }

    /**
     * Slide listener bound to the visibility it represents. animating stays true during the slide;
     * the end re-enables expandButton, which expand and collapse disabled at the start, and
     * reports the visibility to onSlideAnimationEnd.
     */
    class VisibilityAnimationListener implements Animation.AnimationListener {
        private int visibility;

        public VisibilityAnimationListener(int visibility) {
            this.visibility = visibility;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            expandButton.setEnabled(true);
            onSlideAnimationEnd(visibility);
        }
    }

    /**
     * Back is consumed in two steps: first it leaves delete mode, then it closes the panel, but
     * only while expandButton is enabled, meaning no slide is in progress. Otherwise the key is
     * dispatched as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (dragGrid.isDeleteMode()) {
                dragGrid.setDeleteMode(false);
                return true;
            } else if (isChannelListShown() && expandButton.isEnabled()) {
                collapseChannelList();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * While the panel is open, a gesture that began below the panel's inner content is swallowed
     * whole, and it closes the panel if it ends within 8 px of where it started. Other gestures
     * reach the children as usual.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) ev.getRawX();
            lastTouchY = (int) ev.getRawY();

        }

        if (isChannelListShown()) {

            // 判断触点是否在列表外
            int[] location = new int[2];
            // Window location plus height gives the bottom edge of the visible panel content.
            editChannelLayoutInner.getLocationInWindow(location);
            int visibleBorder = location[1] + editChannelLayoutInner.getHeight();
            if (lastTouchY > visibleBorder) {
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A 16 by 16 px box around the down point: for example, down at (100, 900) and
                    // up at (106, 895) collapses the panel, while a drag ending 20 px away does
                    // not.
                    Rect r = new Rect(lastTouchX - 8, lastTouchY - 8, lastTouchX + 8, lastTouchY + 8);
                    if (r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        collapseChannelList();
                    }
                }
                // Swallowed events skip the reset below, so the saved point persists until a later
                // event reaches it.
                return true;
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastTouchX = -1;
            lastTouchY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the panel and starts the exit animations, then, in editable mode, writes back any
     * change. A merge deferred by updateChannels is first redone with force against the rebuilt
     * adapters. channelItems is then rebuilt and compared with the snapshot from expand, and only
     * a difference is saved to the data source and reapplied.
     */
    public final void collapseChannelList() {
        if (isChannelListShown()) {
            // Cleared before the exit slide starts; the slide's listener sets it again until the
            // slide ends.
            animating = false;
            expandButton.setEnabled(false);
            expandButton.setSelected(false);
            editChannelLayout.setVisibility(View.INVISIBLE);
            hintLayoutTop.setVisibility(View.INVISIBLE);
            startExitAnimation();
            onChannelListCollapsed();

            initLayout();
            if (isEditable()) {
                // updating still being true means a background merge was put off while the panel
                // was open. The current grids stand in for the server list, and the data source
                // list for the user's.
                if (updating && dataSource.getChannelItemList() != null && dataSource.getChannelItemList().size() > 0) {
                    List<ChannelItem> userChannelItems = new ArrayList<ChannelItem>(
                            dataSource.getChannelItemList());
                    rebuildChannelItems();
                    updateChannels(channelItems, userChannelItems, true);
                }
                List<ChannelItem> beforeList = savedChannelItems;

                // Rebuilt again, so afterList reflects the adapters after any forced merge above,
                // with orders numbered from 0.
                rebuildChannelItems();
                List<ChannelItem> afterList = new ArrayList<ChannelItem>(channelItems);

                boolean modified = false;
                try {
                    for (int i = 0; i < beforeList.size(); i++) {
                        // Item i of the snapshot must sit at index i of the rebuilt list with all
                        // five fields equal; for example, two swapped tabs put the first at index
                        // 1 and mark the list modified.
                        int n = findChannelIndex(beforeList.get(i), afterList, 4);
                        if (n != i) {
                            modified = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A null snapshot or any error during the comparison is treated as a change,
                    // so the list gets saved.
                    modified = true;
                }

                if (modified) {
                    dataSource.saveChannelItems(afterList);
                    applyChannelItems(afterList);
                }
            }
        }
    }

    protected ImageButton getExpandButton() {
        return expandButton;
    }

    /**
     * Opens the panel once the adapters exist. It snapshots channelItems for the later comparison,
     * disables expandButton until the slide-in ends, leaves delete mode and highlights the current
     * tab in one grid. In non-editable mode, tab positions run across otherGrid first and then the
     * selected grid; for example, with 3 unselected channels, tab 4 highlights selected cell 1.
     */
    private void expandChannelList() {
        if (!isChannelListShown() && selectedAdapter != null) {
            backupChannelItems(channelItems);
            expandButton.setEnabled(false);
            expandButton.setSelected(true);
            editChannelLayout.setVisibility(View.VISIBLE);
            hintLayoutTop.setVisibility(View.VISIBLE);
            dragGrid.setDeleteMode(false);
            if (isEditable()) {
                selectedAdapter.setSelectedPosition(getSelection());
                otherAdapter.setSelectedPosition(-1);
            } else {
                if (getSelection() < getUnSelectedList().size()) {
                    otherAdapter.setSelectedPosition(getSelection());
                    selectedAdapter.setSelectedPosition(-1);
                } else {
                    selectedAdapter.setSelectedPosition(getSelection() - getUnSelectedList().size());
                    otherAdapter.setSelectedPosition(-1);
                }
            }

            selectedAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();

            initLayout();
            startEnterAnimation();
            onChannelListExpanded();

        }
    }

    private void startEnterAnimation() {
        editChannelLayoutInner.startAnimation(slideInAnimation);
        editChannelLayout.startAnimation(alphaInAnimation);
        hintLayoutTop.startAnimation(alphaInAnimation);
    }

    private void startExitAnimation() {
        editChannelLayoutInner.startAnimation(slideOutAnimation);
        editChannelLayout.startAnimation(alphaOutAnimation);
        hintLayoutTop.startAnimation(alphaOutAnimation);
    }

    /**
     * Maps a tapped cell to a tab position. Editable mode reacts only to the selected grid, whose
     * positions equal tab positions. Non-editable mode puts otherGrid's cells first and offsets
     * selected-grid cells by the unselected count.
     */
    private void handleGridClick(int gridViewId, int position) {
        if (isEditable()) {
            if (gridViewId == R.id.dragGrid) {
                selectTabAndCollapse(position);
            }
        } else {
            if (gridViewId == R.id.dragGrid) {
                int offset = getUnSelectedList().size();
                selectTabAndCollapse(offset + position);
            } else if (gridViewId == R.id.otherGrid) {
                selectTabAndCollapse(position);
            }
        }
    }

    /**
     * The hook runs and the panel closes before the tab bar switches, which waits 200 ms, the
     * length given to the slide animations in initTabs.
     */
    private void selectTabAndCollapse(final int position) {
        onColumnSelected(position);
        collapseChannelList();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getTabBar().selectTab(position, true);
            }
        }, 200);
    }

    protected void onColumnSelected(int position) {
    }

    /**
     * pinned reports delete mode. When it is on, the button shows the finish label and the top
     * hint switches to its change text; when it is off, both revert. choosing is updated before
     * initLayout so the bottom hints stay shown during delete mode.
     */
    @Override
    public void onDeleteModeChanged(boolean pinned) {
        if (isEditable()) {
            int resId = pinned ? R.string.finish_choose : R.string.column_edit;
            int hintResId = pinned ? getTopChangeHintText() : getTopHintText();

            editButton.setText(resId);
            hintTvTop.setText(hintResId);
            choosing = pinned;
            initLayout();
        }
    }

    protected void onChannelListCollapsed() {
    }

    protected void onChannelListExpanded() {
    }

    protected void onSlideAnimationEnd(int visibility) {
    }

    protected abstract int getTopHintText();

    protected abstract int getTopChangeHintText();

    @Override
    protected int toPageKey(int position) {
        // Page keys are channel ids; positions at or past the list size give -1.
        return getColumnList() == null || getColumnList().size() <= position ? -1 : getColumnList().get(position)
                .getId();
    }

    /**
     * Supplies the user's channel list and persists an edited one; collapseChannelList saves to it
     * only when the rebuilt list differs from the snapshot.
     */
    public interface ChannelDataSource {

        List<ChannelItem> getChannelItemList();

        void saveChannelItems(List<ChannelItem> channelItems);

    }

    @Override
    protected int getTabBarVerticalSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.tab_bar_h_space);
    }

    @Override
    protected int getTabBackgroundDrawable() {
        return R.drawable.nothing;
    }

    protected abstract int getPanelUiNode();

}
