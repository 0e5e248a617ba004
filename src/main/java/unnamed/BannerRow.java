package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * Banner row of a StatusInfo: its title, label and hint over a progress bar showing the entry's
 * progress. A tap launches the entry's target.
 */
public class BannerRow extends BaseCardItem<StatusInfo> implements ItemView, View.OnClickListener {

    private LinearLayout rootLayout;

    private TextView titleView;

    private TextView labelView;

    private TextView hintView;

    private ProgressBar progressBar;

    public BannerRow(MarketBaseActivity activity, AbsListView listView, StatusInfo item, boolean showDivider,
            boolean scrolling, ListAdapterBase adapter) {
        super(activity, item, adapter, scrolling);
        initViews();
        if (showDivider) {
            rootLayout.setBackgroundResource(R.drawable.bg_list_item);
        }
        bindItem(item);
    }

    private void initViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getDimensionInt(R.dimen.banner_single_padding);
        rootLayout.setPadding(padding, padding, padding, padding);
        rootLayout.setOnClickListener(this);

        titleView = new TextView(activity);
        titleView.setSingleLine();
        titleView.setTextColor(activity.getResColor(R.color.general_rule_c_5));
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout statusLine = new LinearLayout(activity);
        statusLine.setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(activity);
        labelView.setSingleLine();
        statusLine.addView(labelView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hintView = new TextView(activity);
        hintView.setSingleLine();
        hintView.setGravity(Gravity.RIGHT);
        statusLine.addView(hintView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rootLayout.addView(statusLine, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        rootLayout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rebinds a recycled row to another entry.
     */
    public void bindItem(StatusInfo item) {
        setData(item);
        if (item == null) {
            return;
        }
        titleView.setText(item.getTitle());
        labelView.setText(item.getLabel());
        hintView.setText(item.getHint());
        progressBar.setProgress(item.getProgress());
    }

    /**
     * Shows the entry's state again when the list comes back into view.
     */
    public void resume() {
        bindItem(getData());
    }

    /**
     * The row plays no video of its own, so there is nothing to stop.
     */
    public void stopVideo() {
    }

    @Override
    public void onClick(View v) {
        StatusInfo item = getData();
        if (item != null) {
            AdAnalyticsManager.getInstance().recordClicked(item);
            LaunchManager.getInstance().launch(item.getTarget(), getPosition(), getActivity(),
                    item.isDetailLaunch() ? 27 : 1, item.getLaunchExtra());
        }
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }
}
