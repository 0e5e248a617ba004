/*
 * Builds a phone-number entry form in code: a centred title, a subtitle, a row with a label and a
 * phone-type input field, a footer and, when showCommitButton returns true, a full-width commit
 * button. The constructor builds the whole view tree at once, so the setters can fill in text at
 * any later time, and getRootLayout hands the finished root to the caller to attach. Both listener
 * fields are read when an event fires, not when the views are built. Losing focus on the input
 * field calls FocusLostListener, and tapping the button calls CommitListener, so either may be set
 * before or after construction.
 */
package unnamed;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 输入手机号界面
 */
public class PhoneInputView {

    /**
     * Supplies the context for every created view and resolves each dimension, colour, string and
     * drawable through its own helper methods.
     */
    private MarketBaseActivity activity;

    private TextView footerText;

    private TextView titleText;
    private TextView subtitleText;
    private EditText inputField;
    private TextView commitButton;

    /**
     * Stays null until setOnFocusLostListener is called; the focus callback checks for null, so a
     * focus change with no listener does nothing.
     */
    private FocusLostListener focusLostListener;

    public void setOnFocusLostListener(FocusLostListener focusLostListener) {
        this.focusLostListener = focusLostListener;
    }

    public static interface FocusLostListener {
        /**
         * 输入框失去焦点时
         */
        void onFocusLost();
    }


    private LinearLayout rootLayout;
    /**
     * One reused field that holds whichever params object was created last. Each addView call
     * receives a freshly created instance, so assigning a new one never changes a view that was
     * already added.
     */
    private LinearLayout.LayoutParams layoutParams;

    private LinearLayout inputRow;

    /**
     * buildLayout must run before the focus listener is attached, because buildLayout is what
     * creates inputField.
     */
    public PhoneInputView(MarketBaseActivity activity) {
        this.activity = activity;

        buildLayout();

        final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the loss of focus by the EditText is reported; gaining focus is ignored.
                if (v instanceof EditText && !hasFocus) {
                    if (focusLostListener != null) {
                        focusLostListener.onFocusLost();
                    }
                }
            }
        };
        inputField.setOnFocusChangeListener(focusListener);

    }

    /**
     * Children are added to the root in display order: title, subtitle, input row, footer, then
     * the optional button. Text sizes use COMPLEX_UNIT_PX because getDimensionPx already returns a
     * pixel value, so no second conversion is applied.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleText = new TextView(activity);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              activity.getDimensionPx(R.dimen.general_rule_f_1));
        titleText.setTextColor(activity
                                       .getColorValue(R.color.general_rule_c_7));
        titleText.setSingleLine();

        titleText.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                                                             .MATCH_PARENT,
                                                     LinearLayout.LayoutParams
                                                             .WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(titleText, layoutParams);

        subtitleText = new TextView(activity);

        // Adds no fixed extra spacing and multiplies line height by 1.2, so a subtitle that wraps
        // onto several lines is spaced more loosely.
        subtitleText.setLineSpacing(0, 1.2f);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 activity.getDimensionPx(R.dimen.text_size_16_pt));
        subtitleText.setTextColor(activity
                                          .getColorValue(R.color
                                                     .login_account_input_lable));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = activity.getDimensionPx(R.dimen.prize_phone_button_margin_top);
        rootLayout.addView(subtitleText, layoutParams);

        inputRow = new LinearLayout(activity);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        // The row, not the field, carries the input-box background, so the label and the field
        // appear inside one shared frame.
        inputRow.setBackgroundDrawable(DrawableUtils
                                               .copyDrawable(activity
                                                          .loadDrawable(R.drawable.input_txt_normal)));

        TextView view = new TextView(activity);
        view.setText(activity.loadString(R.string.dlg_prize_phone_telephone_text));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                         activity.getDimensionPx(R.dimen.general_rule_f_6));
        view.setTextColor(activity.getColorValue(R.color.general_rule_c_5));

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = activity.dipToPx(8.0F);
        inputRow.addView(view, layoutParams);

        inputField = new EditText(activity);
        // Removing the EditText's own background leaves only the row's frame visible behind the
        // typed text.
        inputField.setBackgroundDrawable(null);

        inputField.setSingleLine();
        // TYPE_CLASS_PHONE asks the soft keyboard for a phone dial pad; it does not check what is
        // typed.
        inputField.setInputType(InputType.TYPE_CLASS_PHONE);
        inputField.setPadding(activity.dipToPx(4.0F), 0, activity.dipToPx(4.0F), 0);
        inputField.setHint(activity.loadString(R.string.dlg_prize_phone_telephone_hint));
        inputField.setHintTextColor(activity
                                            .getColorValue(R.color.general_rule_c_3));
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               activity.getDimensionPx(R.dimen.general_rule_f_6));
        inputField.setTextColor(activity.getColorValue(R.color.general_rule_c_5));

        // MATCH_PARENT width placed after the WRAP_CONTENT label makes the field fill the rest of
        // the row, and the right margin keeps the text off the frame's edge.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = activity.getDimensionPx(R.dimen.prize_phone_text_margin_left);

        inputRow.addView(inputField, layoutParams);

        // The row gets a fixed height from a dimension instead of wrapping its content, so a
        // change in text size does not resize the frame.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                     activity
                                                             .getDimensionPx(R.dimen.dlg_prize_phone_telephone_height));
        layoutParams.topMargin = activity.getDimensionPx(R.dimen.prize_phone_button_margin_top);
        rootLayout.addView(inputRow, layoutParams);

        footerText = new TextView(activity);
        footerText.setLineSpacing(0, 1.2f);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               activity.getDimensionPx(R.dimen.general_rule_f_8));
        footerText.setTextColor(activity.getColorValue(R.color.general_rule_c_4));

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = activity.getDimensionPx(R.dimen.prize_phone_button_margin_top);
        rootLayout.addView(footerText, layoutParams);

        // A subclass can override showCommitButton to return false. Then commitButton stays null
        // and the commit listener is never called.
        if (showCommitButton()) {
            addCommitButton();
        }

        // The root asks to fill its parent in both directions; whatever container receives
        // getRootLayout can still replace these params when it adds the view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                                                                           .LayoutParams
                                                                           .MATCH_PARENT,
                                                                   ViewGroup
                                                                           .LayoutParams
                                                                           .MATCH_PARENT);
        rootLayout.setLayoutParams(params);
    }

    /**
     * 是否显示 “确认” 按钮
     */
    protected boolean showCommitButton() {
        return true;
    }

    /**
     * The button is a styled TextView with a click listener. commitListener is read inside
     * onClick, so a listener set after construction still takes effect.
     */
    private void addCommitButton() {
        commitButton = new TextView(activity);
        commitButton.setGravity(Gravity.CENTER);
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 activity.getDimensionPx(R.dimen.text_size_19_pt));
        commitButton.setTextColor(activity.getColorValue(R.color.bt_text));
        commitButton.setBackgroundDrawable(DrawableUtils
                                                   .copyDrawable(activity
                                                              .loadDrawable(R.drawable.btn_blue)));
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commitListener != null) {
                    commitListener.onCommit();
                }
            }

        });
        commitButton.setText(activity.loadString(R.string.commit));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                     activity.getDimensionPx(R.dimen.dlg_button_height));
        rootLayout.addView(commitButton, layoutParams);
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    private CommitListener commitListener;

    public static interface CommitListener {
        void onCommit();
    }

    public void setOnCommitListener(CommitListener commitListener) {
        this.commitListener = commitListener;
    }

    /**
     * Each setter replaces only the displayed text; the styling set in buildLayout stays as it is.
     */
    public void setTitle(CharSequence text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setSubtitle(CharSequence text) {
        if (subtitleText != null) {
            subtitleText.setText(text);
        }
    }

    public void setInputText(CharSequence text) {
        if (inputField != null) {
            inputField.setText(text);
        }
    }

    /**
     * Returns the field text as a plain String, which is an empty string when nothing has been
     * typed; it falls back to null only when inputField is null.
     */
    public String getInputText() {
        return inputField != null ? inputField.getText().toString() : null;
    }

    public void setFooterText(CharSequence text) {
        if (footerText != null) {
            footerText.setText(text);
        }
    }

}
