/*
 * Inflates a banner block with five fixed rows, fills the rows from the first five entries of a
 * list, and opens a web page screen for the entry whose row is tapped. The constructor builds the
 * row and title arrays through initViews. bindActivities stores the list and shows the rows.
 * onClick maps the tapped row back to the list entry at the same index. Taps do nothing until
 * bindActivities has stored a non-empty list, because onClick first checks that list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.ActivitesInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.azyx.play.R;

import java.util.List;

public class ActivityBannerSection implements View.OnClickListener {

    private AppDetailsActivity activity;

    private AppInfo appInfo;

    private View root;

    /**
     * Slot i of activityViews, slot i of activityTitles and index i of the bound list all describe
     * the same banner row.
     */
    private View[] activityViews = new View[5];
    private TextView[] activityTitles = new TextView[5];

    private List<ActivitesInfo> activities;


    public ActivityBannerSection(AppDetailsActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
        initViews();
    }

    /**
     * Runs from the constructor, before any call to bindActivities, because binding indexes
     * straight into both arrays.
     */
    private void initViews() {
        root = activity.inflateView(R.layout.app_introduction_activity);

        activityViews[0] = root.findViewById(R.id.layout_activity_one);
        activityViews[1] = root.findViewById(R.id.layout_activity_two);
        activityViews[2] = root.findViewById(R.id.layout_activity_three);
        activityViews[3] = root.findViewById(R.id.layout_activity_four);
        activityViews[4] = root.findViewById(R.id.layout_activity_five);

        activityTitles[0] = (TextView) root.findViewById(R.id.txt_activity_title_one);
        activityTitles[1] = (TextView) root.findViewById(R.id.txt_activity_title_two);
        activityTitles[2] = (TextView) root.findViewById(R.id.txt_activity_title_three);
        activityTitles[3] = (TextView) root.findViewById(R.id.txt_activity_title_four);
        activityTitles[4] = (TextView) root.findViewById(R.id.txt_activity_title_five);
    }

    public View getRootView() {
        return root;
    }

    /**
     * Returns true for any non-empty list, even one whose entries are all null and show no row. A
     * null or empty list returns false and leaves the stored list and the views untouched. Rows
     * are only ever made visible here and never hidden. For example, a list of 7 binds rows 0 to 4
     * and ignores entries 5 and 6.
     */
    public boolean bindActivities(List<ActivitesInfo> activities) {
        boolean result = false;
        if (activities != null && activities.size() > 0) {
            this.activities = activities;
            int activitySize = activities.size();
            // The i <= 4 bound caps binding at the five view slots.
            for (int i = 0; i < activitySize && i <= 4; i++) {
                ActivitesInfo info = activities.get(i);
                // A null entry leaves its row as it was and attaches no listener to it.
                if (info != null) {
                    activityViews[i].setVisibility(View.VISIBLE);
                    activityViews[i].setOnClickListener(this);
                    activityTitles[i].setText(info.getTitle());
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (activities != null && activities.size() > 0) {
            ActivitesInfo info = null;
            // The row the user tapped gives the list index, so tapping row k reads entry k of the
            // stored list.
            if (v == activityViews[0]) {
                info = activities.get(0);
            } else if (v == activityViews[1]) {
                info = activities.get(1);
            } else if (v == activityViews[2]) {
                info = activities.get(2);
            } else if (v == activityViews[3]) {
                info = activities.get(3);
            } else if (v == activityViews[4]) {
                info = activities.get(4);
            }
            if (info != null) {
                // Records the id through OpPathLabels before the new screen starts.
                OpPathLabels.appendId(17891344L);
                Intent intent = new Intent(activity, ActionWebPageActivity.class);
                // ACTION_FROM is the fixed value 5 for this section. The other extras carry the
                // entry's title, URL and id.
                intent.putExtra("ACTION_FROM", 5);
                intent.putExtra("ACTION_NAME", info.getTitle());
                intent.putExtra("ACTION_URL", info.getUrl());
                intent.putExtra("ACTION_ID", info.getId());
                activity.startActivity(intent);
            }
        }
    }

}
