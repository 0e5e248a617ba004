package unnamed;

import android.widget.AbsListView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Cover banner: a wide cover picture under its title.
 */
public class CoverBannerView extends TitledBannerView<CoverInfo> {

    public CoverBannerView(MarketBaseActivity activity, AbsListView listView, boolean login, boolean wifi, ListAdapterBase adapter, CoverInfo info) {
        super(activity, info, adapter, false);
        this.listView = listView;
    }

    /** The stat id logged for a click on part index of the row; the adapter overrides it. */
    public long getPositionStatId(int index) {
        return 0;
    }

    /** The id a cover banner click adds to the path: the cover's type, its level. */
    public static long getTypeId(CoverInfo info) {
        return info.getLevel();
    }
}
