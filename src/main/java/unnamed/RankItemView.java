/*
 * Shows one app in a rank layout: a rank badge on top, the app icon below it with a GIF view in
 * the same spot, and beneath that a container with the title and an optional extra view from
 * createExtraView. The root RelativeLayout skips requestLayout while layoutSuppressed is set,
 * unless forceLayout is also set. This lets applyRankStyle change the badge, background and
 * padding together and then ask for one layout. setIconUrl can replace the icon key with a url.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class RankItemView extends AppDownloadButton {
    private RelativeLayout container;
    private ImageView rankIcon;
    private View extraView;

    public RankItemView(MarketBaseActivity activity, AppInfo appInfo,
            int position, ListAdapterBase adapterBase) {
        super(activity, appInfo, position, adapterBase);
    }

    /**
     * When set, getPrimaryKey returns this url instead of the inherited key; null falls back to
     * the inherited key.
     */
    private String iconUrl;

    /** The icon is loaded from this url rather than from the app's primary key. */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    protected Object getPrimaryKey() {
        return iconUrl != null ? iconUrl : super.getPrimaryKey();
    }

    /** Top and bottom padding of the title under the icon. */
    public void setTitlePadding(int top, int bottom) {
        // Left and right padding are kept; createContentLayout sets them to 12 dp each.
        titleView.setPadding(titleView.getPaddingLeft(), top, titleView.getPaddingRight(), bottom);
    }

    public void applyRankStyle() {      
       layoutSuppressed = true;       
       // Position 1 gets the first-place badge and background and an 18 dp gap above the extra
       // view. Position 0 gets second place, and every other position gets third place; both keep
       // the 6 dp gap set at creation.
       if (getPosition() == 1) {
           rankIcon.setImageResource(R.drawable.ic_ranking_1st);
           container.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_rank1));  
           if (extraView != null) {
               extraView.setPadding(0, getActivity().dip2px(18.0f), 0, 0);
           }
       } else if (getPosition() == 0) { 
           rankIcon.setImageResource(R.drawable.ic_ranking_2nd);
           container.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_rank2));  
           if (extraView != null) {
               extraView.setPadding(0, getActivity().dip2px(6.0f), 0, 0);
           }
       } else { 
           rankIcon.setImageResource(R.drawable.ic_ranking_3rd);
           container.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_rank3));  
           if (extraView != null) {
               extraView.setPadding(0, getActivity().dip2px(6.0f), 0, 0);
           }
       }
       
       // Layout is allowed again only after all the changes, so one requestLayout on the root
       // covers them; it is skipped when initViews has not run.
       layoutSuppressed = false;
       if (rootLayout != null) {
           rootLayout.requestLayout();
       }
    }

    @Override
    @SuppressLint("NewApi")
    protected void initViews() {
        // Reads layoutSuppressed and forceLayout on every call, so the flags take effect at the
        // moment a child asks for layout.
        RelativeLayout layout = new RelativeLayout(getActivity()) {
            @Override
            public void requestLayout() {
                if (forceLayout || !layoutSuppressed) {
                    super.requestLayout();
                }
            }
        };
        
        // The content is centred horizontally at full width and wraps its height; rootLayout is
        // set only after the content exists.
        View v = createContentLayout();
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(v, params);
        rootLayout = layout;
    }
    
    @Override
    protected View createContentLayout() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setId(16);
        layout.setBackgroundDrawable(getActivity().createDrawable(R.drawable.icon_item_selector));
        layout.setDuplicateParentStateEnabled(true);
        
        // rank icon
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                getActivity().dip2px(36.0f), getActivity().dip2px(25.0f));
        // The badge is 36 x 25 dp, centred, 12 dp from the top and 2 dp above the icon.
        rankIcon = new ImageView(getActivity());
        rankIcon.setId(R.id.subject_icon);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = getActivity().dip2px(12.0f);
        lp.bottomMargin = getActivity().dip2px(2.0f);
        layout.addView(rankIcon, lp);
        
        // icon and gifView
        iconView = new IconView(getActivity());
        iconView.setId(R.id.maybelike_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        iconView.setFocusable(false);
        iconView.setFocusableInTouchMode(false);
        iconView.setClickable(false);
        iconView.setDuplicateParentStateEnabled(true);

        // The icon and the GIF view share a size and the same rules, below the badge and centred,
        // so they overlap; the GIF view, added later, is drawn on top.
        int iconSize = getIconSize();
        lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.BELOW, rankIcon.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(iconView, lp);
        
        gifView = new GifImageView(getActivity());
        gifView.setId(R.id.maybelike_icon_gif);
        gifView.setFocusable(false);
        gifView.setFocusableInTouchMode(false);
        gifView.setClickable(false);
        gifView.setDuplicateParentStateEnabled(true);
        gifView.setImageSize(iconSize, iconSize);
        lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.BELOW, rankIcon.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(gifView, lp);
        
        // rank bg
        container = new RelativeLayout(activity);
        
        // title
        titleView = new TextView(getActivity());
        // The title is one line, cut at the end, centred, 10 dp below the container top and padded
        // 12 dp on each side.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontalFadingEdgeEnabled(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenPx(R.dimen.general_rule_f_2));
        titleView.setTextColor(getActivity().getColorValue(R.color.general_rule_c_5));
        titleView.setId(R.id.maybelike_text);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(getActivity().dip2px(12.0f), 0, getActivity().dip2px(12.0f), 0);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = getActivity().dip2px(10.0f);
        container.addView(titleView, lp);

        // The extra view is optional; when present it sits below the title, centred, with the 6 dp
        // top gap that applyRankStyle may later raise to 18.
        extraView = createExtraView();
        if (extraView != null) {
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.BELOW, titleView.getId());
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            extraView.setPadding(0, getActivity().dip2px(6.0f), 0, 0);
            container.addView(extraView, rllp);
        }
      
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The container is placed below the icon, so the badge, icon and container stack
        // vertically in that order.
        lp.addRule(RelativeLayout.BELOW, iconView.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(container, lp);
        
        return layout;
    }
}
