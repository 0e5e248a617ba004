/*
 * Fills a list with CommonInfo posts. It fetches pages through PlayPhoneListRequest and draws each
 * data row with a ForegroundPostViewHolder, reusing the recycled row when it already is one. The
 * string passed to refreshByPackage becomes the cache key that the base class asks for. Scroll
 * events go first to the base class, then to an optional ScrollListener.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class CommonInfoListAdapter extends RecommendListAdapter2 {

    private String categoryTitle;

    private ScrollListener scrollListener;

    public CommonInfoListAdapter(MarketBaseActivity activity, List<? extends CommonInfo> data,
                                 List<LaunchItemInfo> launches, ListView listView) {
        super(activity, data, launches, listView);

    }

    public void refreshByPackage(String packageName) {
        // Only stores the value; it takes effect the next time getCacheKey is called.
        this.categoryTitle = packageName;
    }

    @Override
    public String getCacheKey() {
        // Null until refreshByPackage has been called.
        return categoryTitle;
    }

    @Override
    protected int requestPage(List<CommonInfo> items, List<LaunchItemInfo> launches, int start, int size) {
        // Only items is handed to the request as output; the launches list is not filled here. The
        // result is whatever send returns.
        return new PlayPhoneListRequest(getActivity())
                .setInput(start, size)
                .setOutput(items)
                .send();
    }

    @Override
    protected ItemView createDefaultRow(int position, ItemView convertView) {
        ForegroundPostViewHolder holder;
        // Positions outside the data range get no holder, and null is returned for them.
        if (position < 0 || position >= getDataCount()) {
            holder = null;
        } else {
            CommonInfo item = (CommonInfo)getItem(position);

            if (convertView instanceof ForegroundPostViewHolder) {
                holder = (ForegroundPostViewHolder)convertView;
            } else {
                holder = new ForegroundPostViewHolder(getActivity(), item, loadMore());
            }

            holder.bind(item);
        }
        return holder;
    }

    @Override
    protected ItemView createItem(int position, ItemView convertView) {
        ItemView holder = super.createItem(position, convertView);
        // Section header rows are registered as ignored views with an ActionBarActivity; for other
        // activities this step is skipped.
        if (holder instanceof SectionHolder && getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity)getActivity()).addIgnoredView(holder.getRootView());
        }
        return holder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base class handles the event first, so the external listener sees the state after
        // that handling.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 设置ListView滚动侦听
     */
    public void setScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

    /**
     * Lets a caller follow list scrolling without replacing the adapter's own scroll handling.
     */
    public interface ScrollListener {
        void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
