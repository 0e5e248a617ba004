/*
 * Builds one line of a safety description: a check icon on the left and a single-line title to its
 * right, ellipsized at the end, inside a RelativeLayout with vertical padding. All views are
 * created in the constructor, so setIconDrawable, setTitle and setTitleColor work right after
 * construction. bindView and unbindView do nothing because content is set only through those
 * setters. The String given to the constructor is handed to the parent and not shown by this code.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class SafeDescribeItem extends BaseCardItem<String> implements ItemView {

    protected RelativeLayout rootLayout;

    private IconView iconView;
    private TextView titleView;

    public SafeDescribeItem(MarketBaseActivity activity, String text) {
        super(activity, text);
        buildViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    public void setIconDrawable(Drawable drawable) {
        iconView.setDrawable(drawable, false);
    }

    private void buildViews() {
        rootLayout = new RelativeLayout(getActivity());

        iconView = new IconView(getActivity());
        // The icon needs an id so that the title can be placed RIGHT_OF it.
        iconView.setId(R.id.share_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        // The check drawable is shown from the start; setIconDrawable can replace it later.
        setIconDrawable(getActivity().getResDrawable(R.drawable.ic_checked_ok));

        titleView = new TextView(getActivity());
        int titleSize = getActivity().getDimenPixel(R.dimen.detail_safe_describe_text);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(getActivity().getResColor(R.color.detail_safe_describe_text_default));
        // One line with an end ellipsis keeps the row height fixed even for long titles.
        titleView.setLines(1);
        titleView.setId(R.id.share_text);

        iconView.setDefaultResource(R.drawable.ic_app_default);
        int iconSize = getActivity().getDimenPixel(R.dimen.detail_safe_describe_icon_size);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParams.leftMargin = getActivity().getDimenPixel(R.dimen.detail_safe_describe_icon_margin_left);
        rootLayout.addView(iconView, iconLayoutParams);

        // MATCH_PARENT width together with RIGHT_OF makes the title fill the space after the icon,
        // so the ellipsis appears at the row's right edge.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayoutParams.leftMargin = getActivity().getDimenPixel(R.dimen.detail_safe_describe_text_margin_left);
        rootLayout.addView(titleView, titleLayoutParams);

        int padding = getActivity().getDimenPixel(R.dimen.detail_safe_describe_padding);
        // Padding is vertical only; horizontal spacing comes from the icon and title left margins.
        rootLayout.setPadding(0, padding, 0, padding);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

}
