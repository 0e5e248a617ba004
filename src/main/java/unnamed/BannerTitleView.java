/*
 * Lays out a banner row as a single-line title above a full-width banner picture with an ad mark
 * on top, and with no recommendation container. The picture width is the screen width less the
 * side padding, and its height is that width times 0.27046785.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

public class BannerTitleView extends BannerItemView{

    public BannerTitleView(MarketBaseActivity activity, AbsListView listView, BannerEntry item, boolean login, boolean wifi, ListAdapterBase adapter) {
        super(activity, listView, item, login, wifi, adapter);
    }

    @Override
    protected LinearLayout createHeaderLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getActivity().getDimensionInt(R.dimen.banner_single_padding);
        // No top padding; the bottom gets 7 dp converted to pixels.
        layout.setPadding(padding, 0, padding, activity.dip2px(7.0F));

        RelativeLayout l1 = new RelativeLayout(getActivity());
        int height = getActivity().getDimensionInt(R.dimen.banner_single_title_height);
        LinearLayout.LayoutParams l1Param1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        layout.addView(l1, l1Param1);

        titleView = new TextView(getActivity());
        titleView.setId(R.id.banner_single_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionInt(R.dimen.general_rule_f_3));
        titleView.setTextColor(getActivity().getResColor(R.color.general_rule_c_5));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        l1.addView(titleView, titleParams);

        RelativeLayout layout2 = new RelativeLayout(getActivity());
        // The frame, the GIF view and the ad mark are stacked in that order, with later ones drawn
        // on top.
        imageFrame = new ImageFrame(getActivity());
        layout2.addView(imageFrame);
        gifImage = new GifImageView(getActivity());
        layout2.addView(gifImage);
        View adsView = createAdsView();
        layout2.addView(adsView);
        // Example: a 1080 px screen with 24 px padding gives a width of 1032 and a height of
        // (int)(1032 × 0.27046785) = 279.
        int bannerWidth = getActivity().getScreenWidth() - (padding<<1);
        LinearLayout.LayoutParams layout2Param = new LinearLayout.LayoutParams
                (bannerWidth, (int)(bannerWidth*0.27046785F));
        layout.addView(layout2, layout2Param);
        return layout;
    }
    @Override
    protected View createContainer() {
    	// Returning null means initViews adds no container row and the container field stays null,
    	// so hasContainerChildren is false.
    	return null;
    }

    /** The ad mark laid over the banner picture, as the other banner rows draw it. */
    private View createAdsView() {
        View adsView = new View(getActivity());
        adsView.setBackgroundResource(R.drawable.ads_background);
        return adsView;
    }

}
