package unnamed;

import android.widget.AbsListView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Collection banner: the title of a collection above its picture.
 */
public class CollectionBannerView extends TitledBannerView<CollectionInfo> {

    public CollectionBannerView(MarketBaseActivity activity, AbsListView listView, ListAdapterBase adapter, CollectionInfo info, boolean login, boolean wifi) {
        super(activity, info, adapter, false);
        this.listView = listView;
    }

    /** The stat id logged for a click on part index of the row; the adapter overrides it. */
    public long getPositionStatId(int index) {
        return 0;
    }
}
