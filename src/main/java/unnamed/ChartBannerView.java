package unnamed;

import android.widget.AbsListView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Chart banner row: the level-23 banner (a BannerItem, as AppBannerParser builds it) shown as its
 * title above its picture.
 */
public class ChartBannerView extends TitledBannerView<BannerItem> {

    public ChartBannerView(MarketBaseActivity activity, AbsListView listView, BannerItem info, boolean login, boolean wifi, ListAdapterBase adapter) {
        super(activity, info, adapter, false);
        this.listView = listView;
    }

    /** Rebinds a recycled view to another entry. */
    public void bindItem(BannerItem info) {
        bind(info);
    }

    @Override
    protected String getBannerImageUrl() {
        return getData() == null ? null : getData().getImageUrl();
    }

    /** The stat id logged for a click on part span of the row; the adapter overrides it. */
    public long getStatId(int index) {
        return 0;
    }
}
