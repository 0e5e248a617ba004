package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over a list of items that loads further pages through requestPage as the grid
 * reaches its end. Each cell is the ItemView that createItem builds.
 */
public abstract class PagedGridAdapter<T> extends ListAdapterBase implements AdapterView.OnItemClickListener {

    protected List<T> items;

    private MarketBaseActivity activity;

    private volatile boolean hasMore;

    public PagedGridAdapter(MarketBaseActivity activity, List<T> items, GridView gridView) {
        super(activity);
        this.activity = activity;
        this.items = items;
        // A first list shorter than a page means there is nothing more to load.
        this.hasMore = items != null && items.size() >= getPageSize();
        setAutoLoadEnabled(false);
        if (gridView != null) {
            setListView(gridView);
            gridView.setOnItemClickListener(this);
        }
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public void setAutoLoad(boolean autoLoad) {
        setAutoLoadEnabled(autoLoad);
    }

    @Override
    public Object getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    /** Appends the next page after the items loaded so far; runs off the main thread. */
    @Override
    protected int loadPage(int startPosition, int requestSize) {
        final List<T> page = new ArrayList<T>();
        List<BannerInfo> banners = new ArrayList<BannerInfo>();
        int code = requestPage(page, banners, items.size(), requestSize);
        final boolean more = code == 200 && page.size() >= requestSize;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.addAll(page);
                hasMore = more;
                notifyDataSetChanged();
            }
        });
        return page.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** Loads count items from start into items; returns the request's status code. */
    protected abstract int requestPage(List<T> items, List<BannerInfo> banners, int start, int count);
}
