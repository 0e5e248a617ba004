/*
 * Banner view for one app entry; its list context must be a ListAdapterBase, or the cast throws.
 */
package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

public class AppCardItem extends BannerEntryView
{
    public AppCardItem(MarketBaseActivity activity, AppEntry entry, int bannerHeight, ListContext context, boolean canSave)
    {
        super(activity, entry, bannerHeight, (ListAdapterBase) context, canSave);
    }
}
