/*
 * Shows an app icon in a list row and opens the app on tap. Icon loading is delayed, keyed by the
 * icon URL with a fallback key, and uses the GIF icon URL as its image, sized by a dimension
 * resource. bindClickListener must be called before taps reach onClick, which logs the click and
 * opens a web page or AppDetailsActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class AppDetailsListItem extends AbstractIconItemHolder<AppInfo>
        implements View.OnClickListener {
    public AppDetailsListItem(MarketBaseActivity activity,
            AppInfo data, ListContext listContext) {
        super(activity, data, listContext);
    }

    @Override
    protected Object getPrimaryKey() {
        // Both keys are null when no data is bound.
        return ((getData() == null) ? null : getData().getIconUrl());
    }

    @Override
    protected Object getFallbackKey() {
        return ((getData() == null) ? null : getData().getFallbackKey());
    }

    @Override
    public int getIconSize() {
        return getResources().getDimensionPixelSize(R.dimen.half_row_list_icon_side);
    }

    @Override
    public String getImageUrl() {
        return ((getData() == null) ? null : getData().getGifIconUrl());
    }

    public void bindClickListener() {
        getRootView().setOnClickListener(this);
    }

    @Override
    protected boolean shouldDelayLoad() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Object data = getData();
        // Nothing happens without AppInfo data or an activity. Action type 2 opens the web page.
        // Otherwise the details screen starts in a new task with back-to-parent extras for tab
        // index 2 and page index 0, data type 2, and the auto-download flag only for auto-download
        // apps.
        if ((data instanceof AppInfo) && (getActivity() != null)) {
            AppInfo appInfo = (AppInfo)data;
            AdAnalyticsManager.getInstance().recordClicked(appInfo);
            OpPathLabels.appendId(43909121L);
            if (appInfo.getActionType() == 2) {
                FeatureListAdapter.openWebPage(getActivity(), appInfo);
            } else {
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA", appInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_BACK2PARENT", true);
                intent.putExtra("EXTRA_BACK2PARENT_TAB_INDEX", 2);
                intent.putExtra("EXTRA_BACK2PARENT_PAGE_INDEX", 0);
                if (appInfo.isAutoDownload()) {
                    intent.putExtra("EXTRA_AUTODOWN", 1);
                }
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                getActivity().startActivity(intent);
            }
        }
    }
}
