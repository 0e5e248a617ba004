package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * A card at the head of a search result list: a header row with a tag, a subtitle and a "more"
 * mark, above the content the subclass builds in createContent. A tap on the header row calls
 * onItemClicked. apps are the result's apps, which the content may link to.
 */
public abstract class AppListHeader<Data> extends BaseCardItem<Data> implements ItemView, View.OnClickListener {

    protected List<AppInfo> apps;

    private LinearLayout rootView;

    private LinearLayout headerView;

    private TextView tagView;

    private TextView subtitleView;

    private TextView moreView;

    public AppListHeader(MarketBaseActivity activity, Data data, List<AppInfo> apps, ListContext listContext) {
        super(activity, data, listContext);
        this.apps = apps;
    }

    /** Builds the header row and the content. */
    public void build() {
        int padding = activity.dipToPx(12);
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);

        headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setOnClickListener(this);

        tagView = new TextView(activity);
        tagView.setTextColor(0xFFFFFFFF);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixel(R.dimen.general_rule_f_6));
        tagView.setGravity(Gravity.CENTER);
        headerView.addView(tagView);

        subtitleView = new TextView(activity);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixel(R.dimen.general_rule_f_3));
        subtitleView.setPadding(padding / 2, 0, padding / 2, 0);
        headerView.addView(subtitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        moreView = new TextView(activity);
        moreView.setText(">");
        moreView.setTextColor(activity.getResColor(R.color.general_rule_c_5));
        moreView.setVisibility(View.GONE);
        headerView.addView(moreView);

        rootView.addView(headerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View content = createContent();
        if (content != null) {
            rootView.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** The card's content under the header row. */
    public abstract View createContent();

    /** The header row was tapped. */
    public abstract void onItemClicked();

    /** A recycled card takes the data it shows now. */
    @SuppressWarnings("unchecked")
    public void bind(Object data) {
        setData((Data) data);
    }

    public void setTagText(String text) {
        tagView.setText(text);
    }

    public TextView getTagView() {
        return tagView;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setMoreVisible(boolean visible) {
        moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == headerView) {
            onItemClicked();
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }
}
