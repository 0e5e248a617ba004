package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The row of an app item banner (level 35) under the name the lists and feed cards use: the large
 * subscribe banner of an AppItemInfo.
 */
public class AppInfoRow extends BannerLargeSubscribeItem {

    public AppInfoRow(MarketBaseActivity activity, ListAdapterBase ui, AppItemInfo info, boolean isDividerVisible) {
        super(activity, ui, info, isDividerVisible);
    }

    /** Rebinds the row to another app item, as the constructor binds the first. */
    public void setData(AppItemInfo info) {
        setItemInfo(info);
        setData(info.getExtraInfo());
    }
}
