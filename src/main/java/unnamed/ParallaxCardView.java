package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The card form of a parallax banner (styles 1 and 2): the parallax row of the banner's apps,
 * kept as its own view type so that a list reuses it only for card rows.
 */
public class ParallaxCardView extends SectionHolder {

    public ParallaxCardView(MarketBaseActivity activity, ParallaxBannerInfo info, ListContext listContext,
                            boolean multiPackage, ParallaxDataSource statSource) {
        super(activity, info, listContext, multiPackage, statSource);
    }
}
