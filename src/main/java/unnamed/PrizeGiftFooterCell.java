/*
 * Abstract card item that adds a footer row. The row is a fixed-height RelativeLayout with a
 * single-line title on the left and a "more" text on the right. createFooter() builds the views.
 * setFooterTitle() and setFooterText() write into them, and setFooterType() picks the title from a
 * status code. Binding and unbinding do nothing here, so subclasses supply all data handling.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public abstract class PrizeGiftFooterCell<Data> extends BaseCardItem<Data> implements ItemView {
    private TextView titleText;
    private TextView moreText;
    private RelativeLayout bottomLayout;
    /**
     * Read once in the constructor from a dimension resource. It is not used here and is left for
     * subclasses.
     */
    protected int contentPadding;

    public PrizeGiftFooterCell(MarketBaseActivity activity, Data data) {
        super(activity, data);
        contentPadding = activity.getDimensionPx(R.dimen.prize_content_pading);

    }

    protected boolean isBottomVisible() {
        return true;
    }

    /**
     * Statuses 1, 2, 5 and 7 each pick their own second string. Any other value, including 0 or
     * negatives, falls through to gift_obtain. The title is always prize_gift_from followed by
     * that string, passed to StringUtils2.colorize with the prize_due_color theme color and the
     * arguments 2 and 6. Since setFooterTitle() ignores calls before the views exist, this only
     * has an effect after createFooter().
     */
    public void setFooterType(int status) {
        if (status == 1) {
            setFooterTitle(StringUtils2.colorize(
                    getActivity().getResString(R.string.prize_gift_from)+getActivity().getResString(R.string.lottery_title), getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        } else if (status == 2) {
            setFooterTitle(StringUtils2.colorize(
                    getActivity().getResString(R.string.prize_gift_from)+getActivity().getResString(R.string.point_redeem_sale), getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));

        } else if (status == 5) {
            setFooterTitle(StringUtils2.colorize(
                    getActivity().getResString(R.string.prize_gift_from)+getActivity().getResString(R.string.gift_over_obtain), getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));

        } else if (status == 7) {
            setFooterTitle(StringUtils2.colorize(
                    getActivity().getResString(R.string.prize_gift_from)+getActivity().getResString(R.string.new_server_test_tab), getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));
        } else {
            setFooterTitle(StringUtils2.colorize(
                    getActivity().getResString(R.string.prize_gift_from)+getActivity().getResString(R.string.gift_obtain), getActivity().getThemeColor(R.color.prize_due_color),
                    2, 6));

        }
    }
    
    /**
     * Does nothing until createFooter() has built the views. setFooterText() behaves the same way.
     */
    public void setFooterTitle(CharSequence text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setFooterText(CharSequence text) {
        if (moreText != null) {
            moreText.setText(text);
        }
    }

    /**
     * Each call builds new views and replaces the fields. Later setFooterTitle() and
     * setFooterText() calls then reach only the most recently built footer.
     */
    protected View createFooter() {

        // The row height comes from a dimension resource; the width fills the parent.
        int ip = getActivity().getDimensionPx(R.dimen.prize_bottom_text_height);
        bottomLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ip);
        bottomLayout.setLayoutParams(bp);

        titleText = new TextView(getActivity());
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getTextSizePx(R.dimen.general_rule_f_2));
        titleText.setTextColor(getActivity()
                .getThemeColor(R.color.prize_due_color));
        // The title gets a fixed view id, and it is pinned to the parent's top-left corner.
        titleText.setId(R.id.banner_head_title);
        titleText.setSingleLine();
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomLayout.addView(titleText, leftParams);

        moreText = new TextView(getActivity());
        moreText.setGravity(Gravity.CENTER_VERTICAL);
        // Starts with the banner_more string; setFooterText() can replace it.
        moreText.setText(getActivity().getResString(R.string.banner_more));
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getTextSizePx(R.dimen.general_rule_f_2));
        // Uses a color state list rather than the single color used for the title, so this text's
        // color can follow view states.
        moreText.setTextColor(getActivity()
                .getTextColorStateList(R.color.prize_due_color));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the parent's top-right corner, opposite the title.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        bottomLayout.addView(moreText, rightParams);

        return bottomLayout;
    }

    /**
     * Empty: the footer holds no bound data of its own.
     */
    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {

    }
}
