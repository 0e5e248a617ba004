package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Row of featured banners: a title and a picture strip.
 */
public class FeatureRowView extends TitledBannerView<FeatureBannerInfo> {

    public FeatureRowView(MarketBaseActivity activity, FeatureBannerInfo info, ListAdapterBase adapter) {
        super(activity, info, adapter, false);
    }
}
