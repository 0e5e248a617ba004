/*
 * Compact reservation row built on SubscribeInfoHolder: a two-line title, a rounded 45dp picture
 * frame, the icon on the left with the info column to its right, the action button stretched below
 * them and the picture area shown while the bottom bar is hidden. hasBottomBar returns true, which
 * enables the picture branch of getPackageKey and makes the parent getIconKey return the real key
 * instead of null. getPackageKey runs after the base views are built and rearranges them.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * 紧凑样式的预约条目，带图片区域
 */
public class SubscribeCompactHolder extends SubscribeInfoHolder {

    public SubscribeCompactHolder(MarketBaseActivity context, ListAdapterBase adapter, ReservationItemInfo data, SectionHolder.ParallaxDataSource l) {
        super(context, adapter, data, l);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles longer than six characters get end ellipsis, which nothing here clears for a
        // later short title. Outside Chinese locales a space is appended, so "Dragon Saga" (11
        // chars) is ellipsized and shown as "Dragon Saga ". title and titleView must be non-null.
        if (title.length() > 6) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        super.setTitle(new StringBuilder().append(title)
                .append(DeviceUtils2.isChineseLocale() ? "" : " ").toString());
    }

    @Override
    protected void getPackageKey() {
        // 确定父layout
        ViewGroup layoutContent = (ViewGroup) getRootView().findViewById(R.id.subscribe_info_layout);

        // 图标大小
        int compactSide = getActivity().getDimenPx(R.dimen.banner_ladel_four_icon_width);
        // compactSide sizes the gif icon and both icon views; one params object, 2.5dp from the
        // top, is shared by iconView and gifIconView.
        gifIconView.setIconSize(compactSide, compactSide);
        // 替换图标布局params
        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(
                compactSide, compactSide);
        lpIcon.topMargin = activity.dip2px(2.5f);
        iconView.setLayoutParams(lpIcon);
        gifIconView.setLayoutParams(lpIcon);
        iconView.setRoundDrawble(false);

        // 添加背景View
        View bgRoundView = createBackgroundView();
        // 背景View的topMargin
        RelativeLayout.LayoutParams pbgLp = new RelativeLayout.LayoutParams(compactSide, compactSide);
        pbgLp.topMargin = activity.dip2px(2.5f);
        // The background view gets the same size and top margin as the icons.
        layoutContent.addView(bgRoundView, pbgLp);

        // 调整父View属性
        int topMargin = getActivity().getDimenPx(R.dimen.half_row_list_center_margin);
        RelativeLayout.LayoutParams parentLp = (RelativeLayout.LayoutParams) layoutContent
                .getLayoutParams();
        parentLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        parentLp.leftMargin = 0;
        parentLp.rightMargin = 0;
        parentLp.topMargin = topMargin;
        // The info layout now sits below the picture area.
        parentLp.addRule(RelativeLayout.BELOW, R.id.subscribe_rl_pic);

        // 调整右边图标及操作按钮view布局
        ViewGroup rightLayout = (ViewGroup) getRootView().findViewById(
                R.id.subscribe_info_right_layout);
        RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 排在图标右边
        lpRight.addRule(RelativeLayout.RIGHT_OF, R.id.list_icon);
        rightLayout.setLayoutParams(lpRight);
        // The centre-margin value is reused as the right column's left padding, the button's top
        // margin and, plus 3dp, the info layout's bottom padding; a 10px margin at density 2.0
        // gives 16px of bottom padding.
        rightLayout.setPadding(topMargin, 0, 0, 0);
        // 操作按钮布局
        rightLayout.removeView(opLayout);
        // opLayout has just left the right column; it joins the info layout below that column, and
        // each of its children is stretched to full width.
        RelativeLayout.LayoutParams opParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getDimenSize(R.dimen.banner_multi_subscribe_op_height));
        opParams.addRule(RelativeLayout.BELOW, R.id.subscribe_info_right_layout);
        opParams.topMargin = topMargin;
        layoutContent.setPadding(0, 0, 0, topMargin + activity.dip2px(3f));
        layoutContent.addView(opLayout, opParams);
        for (int i = 0; i < opLayout.getChildCount(); i++) {
            opLayout.getChildAt(i).getLayoutParams().width
                    = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        subInfoView.setVisibility(View.GONE);

        // 显示图片区域
        if (hasBottomBar()) {
            // 图片区域布局
            int picHeight = getActivity().getDimenSize(R.dimen.banner_subscribe_item_image_height);
            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    picHeight);
            picLayout.setLayoutParams(picParams);
            picLayout.setPadding(0, 0, 0, 0);
            picLayout.setVisibility(View.VISIBLE);
            // splitView is hidden and then cleared, so later code reading it must handle null.
            splitView.setVisibility(View.GONE);
            splitView = null;
            // 隐藏底部区域
            View bottomLayout = getRootView().findViewById(R.id.subscribe_bottom_layout);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasBottomBar() {
        return true;
    }

    // 不更新底部栏
    @Override
    public void updateBottomLayout() {

    }

    @Override
    protected String getIconKey() {
        // 为空时使用默认key
        String key = super.getIconKey();
        // An empty inherited key is replaced by a fixed literal, so this never returns an empty
        // key.
        if (StringUtils2.isEmpty(key)) {
            key = "abc";
        }
        return key;
    }

    @Override
    protected View inflateContentView() {
        // Unlike the parent, the content is only the title, limited to two lines; centerInfoView
        // is not created here.
        titleView = new TextView(activity);
        titleView.setLines(2);
        titleView.setTextColor(getActivity().getColorById(R.color.banner_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPx(R.dimen.general_rule_f_3));
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleLp);
        return titleView;
    }


    // 图标尺寸为45dp的图片框
    @Override
    protected ImageFrame createPicFrame() {
        ImageFrame image = new ImageFrame(getActivity(), 1) {
            @Override
            public int[] getSpecifyIconSize() {
                // The side is recomputed on every call; at density 2.0, 45dp gives a 90 by 90
                // pixel frame.
                int side = SubscribeCompactHolder.this.activity.dip2px(45.0F);
                return new int[]{side, side};
            }
        };
        image.getIconView().setRoundCorner(16, true);
        return image;
    }
}
