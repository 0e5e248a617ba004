package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The row of an app item banner (level 35) under the name the lists and feed cards use: the large
 * subscribe banner of an AppItemInfo.
 */
public class AppInfoRow extends BannerLargeSubscribeItem {

    public AppInfoRow(MarketBaseActivity activity, ListContext ui, AppItemInfo info, boolean isDividerVisible) {
        super(activity, ui, info, isDividerVisible);
    }
}
