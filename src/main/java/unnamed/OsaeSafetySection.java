package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The safety checks an app passed, one checked row each, on its detail page. Highlighted (over
 * the top video's cover) the rows are drawn in white.
 */
public class OsaeSafetySection {

    private MarketBaseActivity activity;

    private List<AppOsaeInfo> osaeInfos;

    private LinearLayout rootView;

    private List<SafeDescribeItem> items = new ArrayList<SafeDescribeItem>();

    public OsaeSafetySection(MarketBaseActivity activity, List<AppOsaeInfo> osaeInfos) {
        this.activity = activity;
        this.osaeInfos = osaeInfos;
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < osaeInfos.size(); i++) {
            SafeDescribeItem item = new SafeDescribeItem(activity, osaeInfos.get(i).getContent());
            items.add(item);
            rootView.addView(item.getRootView(), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, activity.getDimenPixel(R.dimen.detail_topview_safe_item)));
        }
    }

    public View getRootView() {
        return rootView;
    }

    /** Writes each check's text into its row. */
    public void bindViews() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setTitle(osaeInfos.get(i).getContent());
        }
    }

    public void setHighlighted(boolean highlighted) {
        int color = highlighted ? 0xFFFFFFFF : activity.getResColor(R.color.detail_safe_describe_text_default);
        for (SafeDescribeItem item : items) {
            item.setTitleColor(color);
        }
    }
}
