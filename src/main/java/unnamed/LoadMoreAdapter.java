package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.priravan.market.ui.widget.MarketListView;

/**
 * Adapter that shows getDataCount() data rows and one footer row after them: the loading row
 * while canLoadMore() holds, else the to-end row. Showing the loading row loads the next page of
 * getPageSize() rows through loadPage, off the main thread.
 */
public abstract class LoadMoreAdapter extends BaseAdapter {
    /** View type of the loading footer. */
    public static final int TYPE_LOADING = 0;
    /** View type of the to-end footer. */
    public static final int TYPE_END = 1;
    /** View type of a row whose view is built by getDataView without a type of its own. */
    public static final int TYPE_EMPTY = 2;

    protected AbsListView listView;
    protected Context context;
    private volatile boolean loading = false;
    /** Data rows before the page that loads: the list sees no more until it is told. */
    private int loadStart;
    private boolean autoLoadEnabled = true;
    private boolean endViewEnabled = false;
    /** Set once the footer row was handed to the list; cleared when the data is replaced. */
    protected boolean footerShown = false;

    public LoadMoreAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public AbsListView getListView() {
        return listView;
    }

    public int getPageSize() {
        return 20;
    }

    public abstract int getDataCount();

    protected abstract View getDataView(int position, View convertView, ViewGroup parent);

    /** Count of view types the data rows use, on top of the footer types. */
    protected int getExtraViewTypes() {
        return 0;
    }

    protected int getDataViewType(int position) {
        return TYPE_EMPTY;
    }

    public boolean canLoadMore() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setAutoLoadEnabled(boolean enabled) {
        this.autoLoadEnabled = enabled;
    }

    public boolean isAutoLoadEnabled() {
        return autoLoadEnabled;
    }

    /** The name most callers use for {@link #setAutoLoadEnabled}. */
    public void setLoadMoreEnabled(boolean enabled) {
        setAutoLoadEnabled(enabled);
    }

    /** With this set, a to-end row follows the data once nothing more can load. */
    public void setEndViewEnabled(boolean enabled) {
        this.endViewEnabled = enabled;
    }

    public View getLoadingView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    public View getEndView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /** Loads requestSize rows from startPosition; runs off the main thread. Returns rows added. */
    protected int loadPage(int startPosition, int requestSize) {
        return 0;
    }

    /** Whether a page of count rows may be appended after position now. */
    protected boolean isReadyToAppend(int position, int count) {
        return true;
    }

    /** Runs run in the background, then callback on the main thread. */
    protected void executeAsync(final Runnable run, final Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                run.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    callback.run();
                }
            }
        }.execute();
    }

    /** Starts loading the next page unless a load runs already or nothing more can load. */
    public void loadNextPage() {
        if (loading || !canLoadMore() || !isReadyToAppend(getDataCount(), getPageSize())) {
            return;
        }
        final int start = getDataCount();
        loadStart = start;
        loading = true;
        executeAsync(new Runnable() {
            @Override
            public void run() {
                loadPage(start, getPageSize());
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the next page once the list's last row is on screen. A list without rows, as while its
     * adapter is still being built, shows none: the adapter's fields are all set by the time it has.
     */
    public void refreshIfAtBottom() {
        if (listView != null && autoLoadEnabled && canLoadMore() && listView.getCount() > 0
                && listView.getLastVisiblePosition() >= listView.getCount() - 1) {
            requestMore();
        }
    }

    /**
     * A MarketListView showing this adapter is asked through its loadMore hook, which a screen may
     * turn off; any other list loads the next page directly.
     */
    private void requestMore() {
        if (listView instanceof MarketListView && ((MarketListView) listView).getDataAdapter() == this) {
            ((MarketListView) listView).loadMore();
        } else {
            loadNextPage();
        }
    }

    private boolean hasFooterRow() {
        return canLoadMore() || (endViewEnabled && getDataCount() > 0);
    }

    /**
     * The data rows the list was told of: while a page loads off the main thread, the rows before
     * it and the loading row; what the page adds shows with the notice that follows it.
     */
    private int shownDataCount() {
        return loading ? loadStart : getDataCount();
    }

    /** Rows after the data: the loading or to-end row, when shown. */
    protected int getFooterCount() {
        return hasFooterRow() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return shownDataCount() + (loading || hasFooterRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3 + getExtraViewTypes();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < shownDataCount()) {
            return getDataViewType(position);
        }
        return loading || canLoadMore() ? TYPE_LOADING : TYPE_END;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < shownDataCount()) {
            return getDataView(position, convertView, parent);
        }
        footerShown = true;
        if (loading || canLoadMore()) {
            if (autoLoadEnabled) {
                requestMore();
            }
            return getLoadingView(position, convertView, parent);
        }
        View end = getEndView(position, convertView, parent);
        return end != null ? end : new View(context);
    }
}
