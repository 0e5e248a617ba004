package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The title action bar (back icon, title, search and download items) of the plain list screens.
 */
public class MarketActionBar extends TitleActionBar {

    public MarketActionBar(MarketBaseActivity activity) {
        super(activity);
    }

    public void setActionItemVisibility(int actionId, int visibility) {
        setActionVisibility(actionId, visibility);
    }
}
