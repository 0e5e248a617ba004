package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.azyx.play.R;

/**
 * The guides (raiders) of an app on its community tab: a title and up to three guide rows, each
 * opening its page when tapped.
 */
public class RaiderSection extends AppNewsSection {

    public RaiderSection(AppDetailsActivity activity, AppInfo appInfo) {
        super(activity, appInfo, R.string.raider_title);
    }
}
