package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * The news about an app on its community tab: a title and up to three news rows, each opening
 * its page when tapped.
 */
public class AppNewsSection {

    private static final int MAX_ROWS = 3;

    private AppDetailsActivity activity;

    private AppInfo appInfo;

    private LinearLayout root;

    private LinearLayout rows;

    public AppNewsSection(AppDetailsActivity activity, AppInfo appInfo) {
        this(activity, appInfo, R.string.news);
    }

    /** A section of the same rows under another title. */
    protected AppNewsSection(AppDetailsActivity activity, AppInfo appInfo, int titleRes) {
        this.activity = activity;
        this.appInfo = appInfo;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        int padding = activity.dipToPx(12);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setText(titleRes);
        titleView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixel(R.dimen.general_rule_f_2));
        root.addView(titleView);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
    }

    public View getRootView() {
        return root;
    }

    /** Shows the news entries (ItemData) of the list; true when there was at least one. */
    public boolean bindItems(List<?> items) {
        rows.removeAllViews();
        if (items == null) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < items.size() && count < MAX_ROWS; i++) {
            if (!(items.get(i) instanceof ItemData)) {
                continue;
            }
            ItemData data = (ItemData) items.get(i);
            AppListItem item = new AppListItem(activity, data, appInfo, null, 1);
            item.setThumbnailVisible(count == 0 && !StringUtils2.isEmpty(data.getImageUrl()));
            item.updateItem(data, appInfo);
            item.bindViews();
            item.bindView();
            item.setupWebPageClick();
            rows.addView(item.getRootView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    activity.getDimenPixel(R.dimen.news_item_height)));
            count++;
        }
        return count > 0;
    }
}
