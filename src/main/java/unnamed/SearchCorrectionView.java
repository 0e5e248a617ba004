/*
 * Puts a one-line hint above an app card, hidden until showHint gets text. Both constructors call
 * buildContentView, which places the hint over super.getRootView() in a vertical container that
 * getRootView returns. showHint sets the hint between beginLayoutChange and endLayoutChange, then
 * requests layout itself after the flag is cleared, because endLayoutChange here only clears it.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 包含搜索改词信息的AppDownloadItem
 */
public class SearchCorrectionView extends AppCardHolder {

    private LinearLayout container;
    private TextView hintText;

    public SearchCorrectionView(MarketBaseActivity act,
            ListAdapterBase adapter, AppInfo info) {
        super(act, adapter, info);
        buildContentView();
    }

    public SearchCorrectionView(MarketBaseActivity act,
            ListAdapterBase adapter, AppInfo info,
            boolean isUseLazyBindListener) {
        super(act, adapter, info, isUseLazyBindListener);
        buildContentView();
    }

    /**
     * While true, the container drops layout requests once it has been laid out once.
     */
    private boolean suppressRelayout = false;

    public void buildContentView() {
        container = new LinearLayout(getActivity()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                // Requests always pass before the first layout, so the card gets its initial
                // layout.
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
        container.setOrientation(LinearLayout.VERTICAL);

        // 先构建改词信息的文本框
        hintText = new TextView(getActivity());
        hintText.setText("搜索改词的用户有95%下载了这个软件");
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dipToPx(13));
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
        hintText.setPadding(p, getActivity().dipToPx(14), p, getActivity().dipToPx(6));

        container.addView(hintText, layout);
        // 默认设置为不显示
        hintText.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // super.getRootView() is needed here because this class's getRootView returns the
        // container being built.
        container.addView(super.getRootView(), param);
    }

    @Override
    public View getRootView() {
        return container;
    }

    public void showHint(String feature) {
        beginLayoutChange();
        CharSequence hint = StringUtils2.toStyledText(feature);
        // An empty styled result hides the hint; any other result shows it with that text.
        if (StringUtils2.isEmpty(hint)) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        }
        endLayoutChange();
        // Requested after the flag is cleared, so it is not dropped.
        container.requestLayout();
    }

    /** Drops the rows' layout requests until endLayoutChange. */
    private void beginLayoutChange() {
        suppressRelayout = true;
    }

    private void endLayoutChange() {
        suppressRelayout = false;
    }
}
