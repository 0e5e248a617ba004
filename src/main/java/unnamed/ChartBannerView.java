package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * Chart banner row: a chart's title above its picture.
 */
public class ChartBannerView extends BaseCardItem<ChartInfo> implements ItemView {
    protected LinearLayout rootLayout;
    protected TextView titleView;
    protected ImageFrame imageFrame;
    protected AbsListView listView;

    public ChartBannerView(MarketBaseActivity activity, AbsListView listView, ChartInfo info, boolean login, boolean wifi, ListAdapterBase adapter) {
        super(activity, info, adapter, false);
        this.listView = listView;
        initViews();
    }

    private void initViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getDimensionInt(R.dimen.banner_single_padding);
        rootLayout.setPadding(padding, 0, padding, 0);
        titleView = new TextView(activity);
        titleView.setSingleLine();
        titleView.setTextColor(activity.getResColor(R.color.general_rule_c_5));
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageFrame = new ImageFrame(activity);
        rootLayout.addView(imageFrame, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundResource(R.drawable.bg_list_item);
    }

    /** Rebinds a recycled view to another entry. */
    public void bindItem(ChartInfo info) {
        setData(info);
    }

    /** The stat id logged for a click on part span of the row; the adapter overrides it. */
    public long getStatId(int index) {
        return 0;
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
