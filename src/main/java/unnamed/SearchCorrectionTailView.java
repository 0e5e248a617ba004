/*
 * Wraps a ScreenshotSection row in a vertical container with a one-line hint above it, hidden
 * until showHint gets text. initItemsLayout builds the container around the base root view, and
 * getRootView hands out the container instead. showHint changes the hint between beginLayoutChange
 * and endLayoutChange. While suppressRelayout is set, after its first layout, the container drops
 * the layout requests reaching it, and endLayoutChange then requests a single layout.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 包含搜索改词信息的ScreenshotSection
 */
public class SearchCorrectionTailView extends ScreenshotSection {

    private LinearLayout rootContainer;
    private TextView hintText;

    public SearchCorrectionTailView(MarketBaseActivity act,
            ListAdapterBase adapter, AppInfo info) {
        super(act, adapter, info);
    }

    @Override
    public void initItemsLayout() {
        super.initItemsLayout();
        // Before the first layout every request passes, so the initial layout is never blocked;
        // after it, requests made while suppressRelayout is true are dropped.
        rootContainer = new LinearLayout(marketActivity) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut || !suppressRelayout)
                    super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r,
                    int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        rootContainer.setOrientation(LinearLayout.VERTICAL);

        // 先构建改词信息的文本框
        hintText = new TextView(marketActivity);
        hintText.setText("搜索改词的用户有95%下载了这个软件");
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, marketActivity.dipToPx(13));
        hintText.setTextColor(getActivity()
                .loadColor(R.color.general_rule_c_5));
        hintText.setSingleLine(true);
        hintText.setEllipsize(TextUtils.TruncateAt.END);
        hintText.setBackgroundDrawable(getTopBackground());
        hintText.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int p = getActivity().getDimensionPx(
                R.dimen.list_icon_padding_left);
        // The side padding matches the list icon's left padding, with 14 dp on top and 6 dp at the
        // bottom.
        hintText.setPadding(p, marketActivity.dipToPx(14), p, marketActivity.dipToPx(6));

        rootContainer.addView(hintText, layout);
        // 默认设置为不显示
        hintText.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Calls super explicitly because this class's getRootView returns rootContainer.
        rootContainer.addView(super.getRootView(), param);

        // The body container is placed below the base container only when its parameters are
        // RelativeLayout ones; other parameter types are left alone.
        if (getBodyContainer() != null && getBodyContainer().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams selParam = (RelativeLayout.LayoutParams) getBodyContainer()
                    .getLayoutParams();
            selParam.addRule(RelativeLayout.BELOW, container.getId());
            getBodyContainer().setLayoutParams(selParam);
        }

    }

    @Override
    public View getRootView() {
        return rootContainer;
    }

    private boolean suppressRelayout = false;

    /**
     * The text is converted to styled text first; an empty result hides the hint, and any other
     * result shows it with that text.
     */
    public void showHint(String feature) {
        beginLayoutChange();
        CharSequence hint = StringUtils2.toStyledText(feature);
        if (StringUtils2.isEmpty(hint)) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        }
        endLayoutChange();
    }

    /** Drops the rows' layout requests until endLayoutChange. */
    private void beginLayoutChange() {
        suppressRelayout = true;
    }

    private void endLayoutChange() {
        // Clears the flag before requesting, so this request itself is not dropped.
        suppressRelayout = false;
        rootContainer.requestLayout();
    }
}
