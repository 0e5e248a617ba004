package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * The paged list adapter of AbstractItemAdapter under the name its list screens use.
 */
public abstract class BaseDataListAdapter<Data> extends AbstractItemAdapter<Data> {

    public BaseDataListAdapter(MarketBaseActivity activity, List<? extends Data> data, ListView list, boolean changeListener) {
        super(activity, data, list, changeListener);
    }

    public BaseDataListAdapter(MarketBaseActivity activity, List<? extends Data> data, ListView list) {
        super(activity, data, list);
    }

    public BaseDataListAdapter(MarketBaseActivity activity, List<? extends Data> data, List<LaunchItemInfo> banners, ListView list) {
        super(activity, data, banners, list);
    }

    public BaseDataListAdapter(MarketBaseActivity activity, List<? extends Data> data, List<LaunchItemInfo> banners, ListView list,
                               boolean fixed, int sourceType, boolean hasMore, int count) {
        super(activity, data, banners, list, fixed, sourceType, hasMore, count);
    }
}
