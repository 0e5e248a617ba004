package unnamed;

import com.priravan.market.ui.ActionBarActivity;

/**
 * The category page of the main screen's category tab, shown on a screen of its own.
 */
public class CategoryView extends CategoryGridPage {

    public CategoryView(ActionBarActivity activity, boolean isFullContent) {
        super(activity, isFullContent);
    }

    /**
     * Shows the page at the given position; the category list has one page, position 0.
     */
    public void setMode(int mode) {
        selectTab(mode);
    }
}
