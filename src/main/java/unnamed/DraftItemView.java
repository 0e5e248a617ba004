package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.azyx.play.R;

/**
 * A row of the draft box: a check box, then the title, the time and the start of the content.
 * Checking the row stores the state in the draft and tells the callback.
 */
public class DraftItemView extends ViewHolder implements CustomCheckView.OnCheckViewStatusChangeListener {

    /** Told whenever a row is checked or unchecked. */
    public interface Callback {
        void onCheckedChanged();
    }

    private final MarketBaseActivity activity;
    private DraftInfo draft;
    private LinearLayout rootView;
    private CustomCheckView checkBox;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private Callback callback;

    public DraftItemView(MarketBaseActivity activity, DraftInfo draft, ViewGroup parent) {
        super(new LinearLayout(activity));
        this.activity = activity;
        this.draft = draft;
        initViews();
    }

    private void initViews() {
        int padding = activity.dipToPx(12);
        rootView = (LinearLayout) getConvertView();
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        rootView.setPadding(padding, padding, padding, padding);

        checkBox = new CustomCheckView(activity);
        checkBox.setImageResource(R.drawable.btn_checkbox);
        checkBox.setOnCheckViewStatusChangeListener(this);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.rightMargin = padding;
        rootView.addView(checkBox, checkParams);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = createText(R.color.general_rule_c_3, R.dimen.general_rule_f_3);
        timeView = createText(R.color.general_rule_c_5, R.dimen.general_rule_f_6);
        contentView = createText(R.color.general_rule_c_4, R.dimen.general_rule_f_6);
        texts.addView(titleView);
        texts.addView(timeView);
        texts.addView(contentView);
        rootView.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView createText(int colorId, int sizeId) {
        TextView text = new TextView(activity);
        text.setTextColor(activity.getResources().getColor(colorId));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(sizeId));
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    /** A recycled row takes the draft it shows now. */
    public void setDraft(DraftInfo draft) {
        this.draft = draft;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    @Override
    public void onCheckChanged(boolean checked) {
        if (draft != null) {
            draft.setChecked(checked);
        }
        if (callback != null) {
            callback.onCheckedChanged();
        }
    }

}
