/*
 * Reservation row laid out as a centred column: icon on top, title and centre info below, then the
 * fixed-width reserve button. buildLayout lets the parent build the views and getPackageKey then
 * rearranges them by id, relying on the content layout that inflateContentView creates with that
 * id. Each instance listens for subscribe results through ActivityResultHub; a result whose id
 * matches this row's reservation marks it done and refreshes the views. When a ParallaxDataSource
 * is given, click and button statistics ids come from it instead of the parent.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class SubscribeInfoHolder extends SubscribeItemView implements ActivityResultHub.ResultListener {

    protected SectionHolder.ParallaxDataSource listener;

    public SubscribeInfoHolder(MarketBaseActivity context, ListAdapterBase adapter, ReservationItemInfo data,
                               SectionHolder.ParallaxDataSource l) {
        super(context, adapter, data);
        listener = l;
        // Every instance registers itself with ActivityResultHub when it is built.
        ActivityResultHub.getInstance().addListener(this);
    }

    @Override
    protected String getIconKey() {
        // hasBottomBar is false in this class, so this returns null here; a subclass returning
        // true gets the parent's key.
        return hasBottomBar() ? super.getIconKey() : null;
    }

    @Override
    public void setSubInfo(String info) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    protected void buildLayout() {
        // The parent must build the views first, since getPackageKey looks them up by id and
        // changes their params.
        super.buildLayout();

        getPackageKey();
    }

    protected void getPackageKey() {
        View layoutContent = getRootView().findViewById(R.id.subscribe_info_layout);
        RelativeLayout.LayoutParams parentLp = (RelativeLayout.LayoutParams) layoutContent
                .getLayoutParams();
        parentLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        parentLp.leftMargin = 0;
        parentLp.rightMargin = 0;

        // 图标下方对齐
        View rightLayout = getRootView().findViewById(R.id.subscribe_info_right_layout);
        // One content-top-margin value pads the right column on both sides and sets its gap below
        // the icon.
        int padding = getActivity().getDimenPx(R.dimen.half_row_list_content_top_margin);
        rightLayout.setPadding(padding, 0, padding, 0);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 边距
        lp2.topMargin = padding;
        lp2.addRule(RelativeLayout.BELOW, R.id.list_icon);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rightLayout.setLayoutParams(lp2);
        // 图标
        int iconSide = getActivity().getDimenPx(R.dimen.list_icon_side);
        // One square, centred params object is shared by iconView and gifIconView.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(iconSide,
                iconSide);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView.setLayoutParams(param);
        gifIconView.setLayoutParams(param);

        // 预约按钮
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(getActivity().getDimenSize(
                R.dimen.list_item_op_width), getActivity().getDimenSize(
                R.dimen.banner_multi_subscribe_op_height));
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The button goes below subscribe_item_content, the id set on the layout from
        // inflateContentView.
        l.addRule(RelativeLayout.BELOW, R.id.subscribe_item_content);
        l.topMargin = getActivity().getDimenSize(R.dimen.half_row_list_center_margin);
        opLayout.setLayoutParams(l);

        // 隐藏附加信息
        subInfoView.setVisibility(View.GONE);
        getRootView().setBackgroundResource(R.color.transparent);
    }

    @Override
    public void updateBottomLayout() {
    }

    @Override
    protected void reportDetailClick() {
        // With a listener, its source stat id is appended to the path in place of the parent's
        // report.
        if (listener != null) {
            OpPathLabels.appendId(listener.getSourceStatId());
        } else {
            super.reportDetailClick();
        }
    }

    @Override
    protected int getOpStatId(int opStatId) {
        // The listener's id is narrowed to int.
        return listener == null ? super.getOpStatId(opStatId) : (int) listener
                .getPositionStatId(opStatId);
    }


    @Override
    protected int getSubscribeStatId(int opStatId) {
        // An opStatId of 1 maps to one id and any other value to the other.
        return opStatId == 1 ? 393221
                : 393222;
    }

    @Override
    public void onSubscribeResult(SubscribeResult result) {
        // Ignored when there is no result or no data.
        if (result == null || getData() == null) {
            return;
        }
        // Stored whenever data exists, even when the result belongs to another reservation.
        PrefsCache.getInstance(getActivity()).addBannerSubscribe(result);
        if (result.getSubscribeId() == getData().getReservationId()) {
            getData().setStatus(2);
            getData().setStatusText(
                    getActivity().getStringById(R.string.subscribe_done));
            getData().setDoneNumber(result.getDoneNumber());
            // updateViews is handed to activity.runOnUi instead of being called in place.
            activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    }

    @Override
    protected View inflateContentView() {
        LinearLayout content = new LinearLayout(activity);
        // This id anchors the reserve button below the content in getPackageKey.
        content.setId(R.id.subscribe_item_content);
        content.setOrientation(LinearLayout.VERTICAL);

        // title
        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPx(R.dimen.general_rule_f_3));
        titleView.setTextColor(getActivity().getResources().getColor(R.color.sub_text));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(titleView, titleLp);

        centerInfoView = new TextView(activity);
        centerInfoView.setTextColor(getActivity().getResources().getColor(R.color.sub_text));
        centerInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPx(R.dimen.text_size_12_pt));
        centerInfoView.setSingleLine(true);
        centerInfoView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLp.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(centerInfoView, infoLp);

        content.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        return content;
    }

}
