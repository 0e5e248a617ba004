package unnamed;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * The manage page of the main screen's manage tab, shown on a screen of its own.
 */
public class AppManageView extends ManageTabGroup {

    public AppManageView(MarketBaseActivity activity, boolean landscapePreferred) {
        super(activity, landscapePreferred);
    }

    /** Rebuilds the update icons, since the update list may have changed while away. */
    public void refresh() {
        onResume();
    }

    /** Shows the current count of updatable apps. */
    public void updateState() {
        setUpdateCount(AppManager.getInstance(getActivity()).countUpdates());
    }
}
