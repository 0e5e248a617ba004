/*
 * Reuses the parent card view but moves its icon container. The container is taken out of the body
 * container and added back as a getIconSize square, vertically centred with a 12 dip left margin.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class LaunchEntryItem extends FeaturedAppItemView {

    public LaunchEntryItem(MarketBaseActivity context, ListAdapterBase listContext, AppInfo data, int width, int height, List<Long> l){
        super(context, listContext, data, width, height, l);
        init();
    }

    @Override
    public int getBottomPaddingRight() {
        return getActivity().dip2px(12f);
    }

    public void init() {
        RelativeLayout bodyContainer = getBodyContainer();
        View iconContainer = getIconContainer();
        View coverView = getCoverView();
        bodyContainer.removeView(iconContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getIconSize(), getIconSize());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(getActivity().dip2px(12f), 0, 0, 0);
        bodyContainer.addView(iconContainer, layoutParams);
        // Re-adding puts the icon at the top of the drawing order, so the cover view is brought
        // back in front of it.
        coverView.bringToFront();
    }
}
