package unnamed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with header views above them and a load-more footer
 * below them. Subclasses create and bind the item holders; further pages come from requestPage,
 * which runs on a background thread once the list is scrolled to its last row. In a grid the
 * headers and the footer take a whole row and items take getSpanSize spans.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the footer; header i has type TYPE_HEADER - i. */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = -1000;
    private static final int PAGE_SIZE = 20;

    protected Context context;
    protected MarketBaseActivity activity;

    /** The items shown; the list given to the constructor or setData, not a copy. */
    private List<T> data;
    private List<View> headers = new ArrayList<View>();

    /** Null when hasFooter is false, so no further pages are loaded. */
    protected View footerView;

    /** Loads the next page when the list is scrolled to its last row; set once attached. */
    protected RecyclerView.OnScrollListener loadMoreListener;

    /** Click listener handed to the item holders; none by default. */
    protected View.OnClickListener itemListener;

    private boolean loading = false;
    private boolean hasMore = true;

    @SuppressWarnings("unchecked")
    public BaseRecyclerAdapter(MarketBaseActivity activity, List<? extends T> items) {
        this.activity = activity;
        this.context = activity;
        this.data = items != null ? (List<T>) items : new ArrayList<T>();
        if (hasFooter()) {
            footerView = createFooterView();
        }
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    /** Same as getActivity. */
    public MarketBaseActivity getMarketActivity() {
        return activity;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> items) {
        data = items != null ? items : new ArrayList<T>();
        hasMore = true;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public Object getItemData(int position) {
        return getItem(position);
    }

    public int getDataSize() {
        return data.size();
    }

    /** View type of the item at a data position. */
    public int getViewType(int position) {
        return 0;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    /** Binds the item at a data position; viewType is the type its holder was made for. */
    protected abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position, int viewType);

    /**
     * Fills list with up to pageSize items from start on; runs on a background thread and returns
     * the status code. The base loads nothing.
     */
    protected int requestPage(List<T> list, int start, int pageSize) {
        return 200;
    }

    /** Number of resource items among the data; none in the base. */
    protected int getResourceItemCount() {
        return 0;
    }

    public boolean hasFooter() {
        return true;
    }

    public int getSpanCount() {
        return 1;
    }

    /** Spans the item at a data position takes in a grid. */
    public int getSpanSize(int position, int viewType) {
        return 1;
    }

    public boolean isSameItem(T d1, T d2) {
        return d1 == d2 || (d1 != null && d1.equals(d2));
    }

    public void addHeaderView(View view) {
        if (view != null && !headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    /** Moves a header, adding it if needed, to the top of the list. */
    public void setTopHeader(View view) {
        if (view != null) {
            headers.remove(view);
            headers.add(0, view);
            notifyDataSetChanged();
        }
    }

    private boolean isFooterShown() {
        return footerView != null && hasMore;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getDataSize() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        int dataPosition = position - headers.size();
        if (dataPosition >= getDataSize()) {
            return TYPE_FOOTER;
        }
        return getViewType(dataPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(detach(footerView));
        }
        if (viewType <= TYPE_HEADER && TYPE_HEADER - viewType < headers.size()) {
            return new FixedViewHolder(detach(headers.get(TYPE_HEADER - viewType)));
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        int dataPosition = position - headers.size();
        onBindItemHolder(holder, dataPosition, getViewType(dataPosition));
    }

    /**
     * In a grid, headers and the footer take the whole row. Once attached, scrolling to the last
     * row loads the next page.
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanCount(getSpanCount());
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == TYPE_FOOTER || viewType <= TYPE_HEADER) {
                        return grid.getSpanCount();
                    }
                    return BaseRecyclerAdapter.this.getSpanSize(position - headers.size(), viewType);
                }
            });
        }
        if (footerView != null && loadMoreListener == null) {
            loadMoreListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    RecyclerView.LayoutManager layout = view.getLayoutManager();
                    if (layout instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layout).findLastVisibleItemPosition() >= getItemCount() - 1) {
                        loadMore();
                    }
                }
            };
            recyclerView.addOnScrollListener(loadMoreListener);
        }
    }

    /**
     * Loads the page after the items shown, on a background thread, and appends the items that
     * are not shown yet. An error or an empty page ends loading and hides the footer.
     */
    public void loadMore() {
        if (loading || !hasMore || footerView == null) {
            return;
        }
        loading = true;
        final int start = getDataSize();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<T> page = new ArrayList<T>();
                final int code = requestPage(page, start, PAGE_SIZE);
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (BaseRequest.isErrorCode(code) || page.isEmpty()) {
                            hasMore = false;
                        } else {
                            appendItems(page);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void appendItems(List<T> page) {
        for (T item : page) {
            boolean shown = false;
            for (T old : data) {
                if (isSameItem(old, item)) {
                    shown = true;
                    break;
                }
            }
            if (!shown) {
                data.add(item);
            }
        }
    }

    private View createFooterView() {
        FrameLayout footer = new FrameLayout(activity);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar spinner = new ProgressBar(activity);
        int size = activity.dipToPx(32f);
        footer.addView(spinner, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return footer;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** Holder of a header or the footer. */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }
}
