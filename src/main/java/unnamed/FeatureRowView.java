package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * Row of featured banners: a title and a picture strip.
 */
public class FeatureRowView extends BaseCardItem<FeatureBannerInfo> implements ItemView {
    protected LinearLayout rootLayout;
    protected TextView titleView;
    protected ImageFrame imageFrame;

    public FeatureRowView(MarketBaseActivity activity, FeatureBannerInfo info, ListAdapterBase adapter) {
        super(activity, info, adapter);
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
    public void bind(FeatureBannerInfo info) {
        setData(info);
    }

    /** Starts the loads of the row's pictures; the entry names none yet. */
    public void loadImages() {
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
