/*
 * Rearranges a featured app entry that has a cover. The constructor calls init after the parent
 * has built its body. init re-adds the icon container in a square slot of getIconSize, centered
 * vertically with a 12 dp left margin. Re-adding the icon makes it the last child of the body, so
 * the cover is then brought to front to stay drawn above it.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class FeaturedAppItemWithCover extends FeaturedAppItemView {

    public FeaturedAppItemWithCover(MarketBaseActivity activity, ListContext listContext, AppInfo appInfo,
                                    int style, int position, List<Long> idList) {
        super(activity, listContext, appInfo, style, position, idList);
        init();
    }

    @Override
    public int getBottomPaddingRight() {
        return getActivity().dpToPx(12.0F);
    }

    public void init() {
        RelativeLayout bodyContainer = getBodyContainer();
        View iconContainer = getIconContainer();

        View cover = getCoverView();

        bodyContainer.removeView(iconContainer);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getIconSize(), getIconSize());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(getActivity().dpToPx(12.0F), 0, 0, 0);
        bodyContainer.addView(iconContainer, lp);

        cover.bringToFront();

    }
}
