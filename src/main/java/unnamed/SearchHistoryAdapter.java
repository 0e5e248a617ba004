/*
 * Shows the search history keywords as rows and reports clicks and removals to a HistoryListener.
 * Rows reuse SearchHistoryItem views, and the source value picks which id is appended to
 * OpPathLabels on a click. Paging is turned off.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.List;

public class SearchHistoryAdapter extends AbstractItemAdapter<String> implements
        SearchHistoryItem.AddClickListener {
    /**
     * 0 and any other value select different click ids in onItemClick.
     */
    private int source;
    /**
     * May be null, in which case clicks and removals do nothing.
     */
    private HistoryListener listener;

    public SearchHistoryAdapter(MarketBaseActivity context, List<? extends String> data,
            ListView mListView, int source) {
        super(context, data, mListView);
        this.source = source;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    @Override
    protected ItemView createItem(int position, ItemView itemview) {
        SearchHistoryItem searchItem = null;
        Object obj = getItem(position);
        if (!(obj instanceof String)) {
            return null;
        }
        String keyword = (String) obj;
        // A recycled item only gets the new keyword; colour, icon, divider and listener are set
        // again on both paths.
        if (itemview instanceof SearchHistoryItem) {
            searchItem = (SearchHistoryItem) itemview;
            searchItem.setKeyword(keyword);
        } else {
            searchItem = new SearchHistoryItem(getActivity(),
                    keyword);
        }
        searchItem.setWordsText(keyword);
        searchItem.setWordsColor(getActivity().getResColor(
                R.color.general_rule_c_5));
        searchItem.setLeftIconDrawable(getActivity().getResDrawable(
                R.drawable.ic_search_history));
        searchItem.setDividerVisible(false);
        searchItem.setAddClickListener(this);

        return searchItem;
    }

    @Override
    public void onAddClick(SearchHistoryItem item) {
        if (listener != null) {
            // The item's data is expected to be its keyword string; removing it from the list is
            // left to the listener.
            listener.onHistoryRemove((String) item.getData());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position,
            long id) {
        if (listener != null) {
            OpPathLabels
                    .appendId(source == 0 ? 44105739L
                            : 52428812L);
            MarketListView listView = (MarketListView) getListView();
            // The ListView position counts header rows, so they are subtracted. With 1 header,
            // position 3 is dataItems[2].
            listener.onHistoryClick(dataItems.get(position
                    - listView.getHeaderViewsCount()));
        }
    }

    @Override
    public boolean canLoadMore() {
        // Together with requestPage returning 0, this means the list holds only the entries passed
        // in or added later.
        return false;
    }

    @Override
    protected int requestPage(List<String> list,
            List<LaunchItemInfo> arg1, int arg2, int arg3) {
        return 0;
    }

    public interface HistoryListener {
        void onHistoryClick(String paramString);

        void onHistoryRemove(String paramString);
    }
}
