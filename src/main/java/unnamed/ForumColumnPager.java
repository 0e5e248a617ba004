/*
 * Shows a forum's categories as swipeable pages, each a pull-to-refresh list of threads, on top of
 * the channel-editing pager it extends. dispatchTouch loads a page's first batch into a fresh
 * ThreadListData kept per page index, and createPageView later builds that page's adapter from the
 * holder's list, so a page must be loaded before its view is made. Further pages are fetched
 * through the adapter's requestPage override, which calls back into the pager's requestPage. A
 * pull refresh reloads page zero on a background task, then pushes the new list into the adapter
 * on the UI thread and records the refresh time shown in the pull header.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.VoteRefreshActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class ForumColumnPager extends ChannelEditView implements ChannelEditView.ChannelDataSource, VoteRefreshActivity.VoteAdapterProvider {
    /**
     * Forum whose categories become the channel list and whose forum id goes into every thread
     * request.
     */
    private ForumDetail columnSource;

    /**
     * Adapters, result holders and list views, each keyed by page index.
     */
    private SparseArray<ForumPostAdapter> pageAdapters;
    private SparseArray<ThreadListData> pageDataHolders;
    private SparseArray<MarketListView> listViews;

    private MarketBaseActivity activity;
    /**
     * Cache key of the most recent first-page request, handed out as every adapter's cache key.
     */
    private String requestPath;

    public ForumColumnPager(MarketBaseActivity activity, ForumDetail columnSource) {
        super(activity);
        this.activity = activity;
        this.columnSource = columnSource;
        // columnSource is assigned before loadChannels, since getChannelItemList reads its
        // categories.
        setDataSource(this);
        loadChannels();
        listViews = new SparseArray<MarketListView>();
        pageDataHolders = new SparseArray<ThreadListData>();
        pageAdapters = new SparseArray<ForumPostAdapter>();
    }

    @Override
    public long getRootUiNode() {
        return 0;
    }

    @Override
    public boolean shouldShowLoading(int selection) {
        // Returns true only when the page's loaded list has at least one item.
        ThreadListData holder = pageDataHolders.get(selection);
        return holder.getInfoList() != null && holder.getInfoList().size() > 0;
    }

    @Override
    public long getPageItemId(int index) {
        return 0;
    }

    @Override
    public long getPageUiNode(int selection) {
        return 0;
    }

    @Override
    protected int getPanelUiNode() {
        return 0;
    }

    @Override
    protected void onChannelListExpanded() {
        if (activity instanceof ForumDetailsActivity)
            ((ForumDetailsActivity) activity).hideMenuIfShowing();

        super.onChannelListExpanded();
    }

    @Override
    public boolean dispatchTouch(int index, View view) {
        // Each load replaces the page's holder, so createPageView and shiftItemOut see the newest
        // result.
        ThreadListData holder = new ThreadListData();
        pageDataHolders.put(index, holder);
        // A null view means a pull-to-refresh call, sent with isRefresh true.
        int code = requestPage(0, columnSource.getForumId(),
                getCurrentColumnId(), holder, index, view == null);
        // A 200 result also stamps the page's refresh time for the pull header.
        setPageLoadTime(index, code);
        if (code == 200) {
            shiftItemIn(index);
        }
        // Only codes that BaseRequest treats as errors report failure.
        return BaseRequest.isErrorCode(code) ? false : true;
    }

    private int requestPage(int page, long columnSourceId, int columnId, ThreadListData holder, int index, boolean isRefresh) {
        ThemeThreadListRequest request = new ThemeThreadListRequest(getContext());
        // Only first-page requests set a path, refresh the shared cache key and get a callback
        // that fills the adapter; later pages rely on the holder alone.
        if (page == 0) {
            request.setPath(OpPathLabels.getPath());
        }
        // Requests 20 threads per page for the current column.
        request.setParams(page, 20, columnSourceId,
                columnId, 1, isRefresh);
        if (page == 0) {
            requestPath = request.getCacheKey();
            request.setCallback(new ForumRequestCallback(index));
        }
        request.setResultHolder(holder);
        return request.send();
    }

    @Override
    protected String getNoContentText(int selection) {
        ThreadListData holder = pageDataHolders.get(selection);
        // Prefers the server's message when the holder has one, otherwise falls back to the
        // default no-content text.
        return TextUtils.isEmpty(holder.getMessage()) ? super.getNoContentText(selection) : holder.getMessage();
    }

    @Override
    public View createPageView(final int index) {
        if (getActivity() == null) {
            return null;
        }

        // The list lets this pager intercept touches so scrolling can pass between the list and
        // the sticky header.
        InterceptListView listView = new InterceptListView(getActivity());
        listView.setId(R.id.id_stickynavlayout_contentview);
        listView.setTouchInterceptionViewGroup(this);
        listViews.put(index, listView);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(false);

        PullToRefreshView refreshView = new PullToRefreshView(getActivity(), listView);
        refreshView.setId(R.id.id_pulltorefreshview_wrapper);
        refreshView.setBackgroundColor(Color.WHITE);
        refreshView.setLabels(R.string.update_refresh_state_tip_pull,
                R.string.update_refresh_state_tip_release,
                R.string.update_refresh_state_tip_refreshing);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshView pullView) {
                // Runs the reload off the UI thread because dispatchTouch sends the request and
                // waits for its code.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        dispatchTouch(index, null);
                        long elapsed = System.currentTimeMillis() - startTime;
                        // keep the refresh indicator visible for a minimum time
                        if (elapsed < 1800) {
                            try {
                                Thread.sleep(2200 - elapsed);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops here if the activity went away during the reload, so no view is
                        // touched after it finishes.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // Hides the spinner first, then shiftItemOut swaps in the list from the
                        // holder dispatchTouch just replaced.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                pullView.completeRefresh();
                            }
                        });
                        getActivity().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                shiftItemOut(index);
                            }
                        });
                    }
                });
            }
        });
        refreshView.setOnPullEventListener(new ForumPullEventListener(index));

        // Reads the holder stored by dispatchTouch for this index, so the page must have been
        // loaded first.
        List<CommonInfo> infos = pageDataHolders.get(index).getInfoList();

        ForumPostAdapter adapter = new ForumPostAdapter(getActivity(),
                infos, listView);
        adapter.setViewMode(16748545);
        pageAdapters.put(index, adapter);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);

        // Scroll-to-top button pinned 15 dp from the bottom-right corner; starts hidden and jumps
        // the list to its first row.
        final ImageView upButton = new ImageView(activity);
        RelativeLayout.LayoutParams upButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        upButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        upButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        upButtonParams.bottomMargin = activity.dip2px(15f);
        upButtonParams.rightMargin = activity.dip2px(15f);
        upButton.setBackgroundResource(R.drawable.btn_list_up);
        refreshView.addView(upButton, upButtonParams);
        upButton.setVisibility(View.GONE);
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        return refreshView;
    }

    @Override
    public View createEmptyView(int index) {
        View emptyView = getActivity().inflate(R.layout.no_content_layout);
        View view = emptyView.findViewById(R.id.btn_no_content_goto_home);
        // The go-home button is hidden but keeps its space, unlike GONE.
        view.setVisibility(View.INVISIBLE);

        Drawable zansongDrawable = NoContentImageCache.getInstance(getContext()).getNoContentImgDrawable(
                1048576, true);
        ImageView zs = (ImageView) emptyView.findViewById(R.id.img_icon);
        if (zansongDrawable != null) {
            ViewGroup.LayoutParams zsParams = zs.getLayoutParams();
            Bitmap tempBitmap = ((BitmapDrawable) zansongDrawable).getBitmap();
            if (tempBitmap != null) {
                float density = getContext().getResources()
                        .getDisplayMetrics().density;
                // Scales the bitmap by screen density over 1.5: a 90-pixel-high image on a density
                // of 3.0 is shown 180 pixels high.
                zsParams.height = (int) (tempBitmap.getHeight() * density / 1.5F);
                zsParams.width = (int) (tempBitmap.getWidth() * density / 1.5F);
                zs.setLayoutParams(zsParams);
            }
            zs.setImageDrawable(zansongDrawable);
        }
        return emptyView;
    }

    @Override
    public void loadPage(int selection) {

    }

    @Override
    public List<ChannelItem> getChannelItemList() {
        // Builds one unselected item per forum category, with its list index as position; no
        // categories gives an empty list.
        List<ChannelItem> items = new ArrayList<ChannelItem>();
        List<ThemeCategory> categories = columnSource.getCategories();
        for (int i = 0; i < categories.size(); i++) {
            ThemeCategory category = categories.get(i);
            ChannelItem item = new ChannelItem();
            item.setSelected(false);
            item.setType(category.getType());
            item.setId(category.getId());
            item.setName(category.getName());
            item.setPosition(i);
            items.add(item);
        }
        return items;
    }

    class ForumPostAdapter extends RecommendListAdapter2 {
        public ForumPostAdapter(MarketBaseActivity ctx, List<? extends CommonInfo> dataList, ListView listView) {
            super(ctx, dataList, listView);
        }

        @Override
        protected int requestPage(List<CommonInfo> dataList, List<LaunchItemInfo> launchItems,
                                  int pageIndex, int tagArray) {
            // Wraps the adapter's list in a fresh holder so the request appends to that list;
            // index -1 matches no stored adapter, so a page-zero result here updates no adapter
            // through the callback.
            ThreadListData holder = new ThreadListData();
            holder.setInfoList(dataList);
            return ForumColumnPager.this.requestPage(pageIndex, columnSource.getForumId(),
                    getCurrentColumnId(), holder, -1, false);
        }

        @Override
        public String getCacheKey() {
            return requestPath;
        }

        public CommonInfo getItemAt(int position) {
            return (CommonInfo) super.getItem(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }
    }

    class ForumPullEventListener implements PullToRefreshView.OnPullEventListener {
        private int index;

        public ForumPullEventListener(int index) {
            this.index = index;
        }

        @Override
        public void onStateChanged(PullToRefreshView source, int state) {
            if (state == 1) {
                // Reads the time that shiftItemIn stored under the same "ForumPageGroup_" key for
                // this page.
                long lastRefreshTime = PrefsCache.getInstance(getActivity()).getLastUpdateTimestampCommit("ForumPageGroup_" + index);
                source.setLastUpdatedLabel(FormatUtils.formatRefreshTime(getActivity(), lastRefreshTime));
            }
        }
    }

    class ForumRequestCallback implements BaseRequest.RequestCallback {
        private int index;

        public ForumRequestCallback(int index) {
            this.index = index;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(final int code, final Object... response) {
            // Results may come off the UI thread, so the adapter update is posted to the view's
            // queue.
            post(new Runnable() {
                @Override
                public void run() {
                    ForumPostAdapter adapter = pageAdapters.get(index);
                    // Updates only on 200 with an adapter built for this index; response[0] must
                    // be a ThreadListData.
                    if (code == 200 && adapter != null
                            && response != null) {
                        adapter.setItems(((ThreadListData) response[0]).getInfoList());
                    }
                }
            });
        }

    }

    public void onVisibilityChanged(int v, boolean showStatus) {

    }

    @Override
    public void onPageReselected() {

    }

    @Override
    public void onPageScrolled() {

    }

    public void onSelected(int option) {

    }

    private void shiftItemOut(int index) {
        ForumPostAdapter adapter = pageAdapters.get(index);
        ThreadListData data = pageDataHolders.get(index);
        // Leaves the current items in place when the reload produced no holder or an empty list.
        if (adapter == null || data == null || data.getInfoList() == null || data.getInfoList().size() <= 0)
            return;
        adapter.setItems(data.getInfoList());
        adapter.notifyDataSetChanged();
    }

    private void shiftItemIn(final int index) {
        // Timestamp is written as current time at the moment of a 200 response, keyed by page
        // index.
        PrefsCache.getInstance(getActivity())
                .setLastUpdateTimestampCommit(System.currentTimeMillis(),
                        "ForumPageGroup_" + index);
    }

    @Override
    protected List<ChannelItem> getColumnList() {
        // Unselected channels come first, then selected ones.
        List<ChannelItem> list = new ArrayList<ChannelItem>();
        list.addAll(super.getUnSelectedList());
        list.addAll(super.getSelectedList());
        return list;
    }

    @Override
    public void saveChannelItems(List<ChannelItem> allList) {

    }

    @Override
    protected int getTopHintText() {
        return R.string.column_hint_forum;
    }

    @Override
    protected int getTopChangeHintText() {
        return -1;
    }

    public MarketViewPager getMarketViewPager() {
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only the currently selected page's list, if its adapter exists.
        if (pageAdapters.get(getSelection()) != null)
            pageAdapters.get(getSelection()).notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup containerView = getContainer();
        if (containerView != null && containerView.getLayoutParams() != null) {
            ViewGroup.LayoutParams containerParams = containerView.getLayoutParams();
            int barHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            // Container fills the view minus the top bar when that bar is visible: 1000 px with a
            // 120 px bar gives 880 px.
            containerParams.height = (getMeasuredHeight() - (getTopBar().getVisibility() == VISIBLE ? barHeight : 0));
        }

        View bodyView = findViewById(R.id.bodyLayout);
        // Body is measured taller than the view by the forum header height, so the header can
        // scroll away: 1000 px minus a 100 px tab bar plus a 200 px header gives 1100 px.
        bodyView.measure(MeasureSpec.makeMeasureSpec(bodyView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getTabBar().getMeasuredHeight() + getActivity().getDimenPixelSize(R.dimen.forum_detail_header_height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sets the collapsible top section to the same header height used when measuring the body.
        setTopViewHeight(getActivity().getDimenPixelSize(R.dimen.forum_detail_header_height));
    }

    @Override
    public RecommendListAdapter2 getVoteAdapter() {
        Logger.debug("getVoteAdapter:" + getSelection() + "," + toPageKey(getSelection()));
        // Looks up the adapter by toPageKey of the selection rather than by the raw selection used
        // elsewhere.
        return pageAdapters.get(toPageKey(getSelection()));
    }
}
