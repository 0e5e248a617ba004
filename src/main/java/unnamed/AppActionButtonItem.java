/*
 * Builds the action area of an app list entry on top of DownloadRecommendHolder, with the
 * behaviour chosen by the inherited mode field. In mode 1 the progress area is a custom button: a
 * text label and a MarketProgressBar stacked in the same spot. In mode 2 there is no progress view
 * and state refreshes are skipped. Any other mode uses the parent's view.
 * setProgressTextColorByState restyles the label and the bar together so they always share one
 * look, and it only touches whichever of the two createButtonView has already built.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

public class AppActionButtonItem extends DownloadRecommendHolder {

    /**
     * Label that lies under the progress bar. It is null until createButtonView runs, which is why
     * setProgressTextColorByState checks it before use.
     */
    private TextView buttonText;

    public AppActionButtonItem(MarketBaseActivity activity, AppInfo data, ListContext listContext, boolean hideAction, int getLabelPosition) {
        super(activity, data, listContext, hideAction, getLabelPosition);
    }

    /** Shows or hides the app icon of the button. */
    public void setShowIcon(boolean show) {
        // getIconView can return null, so the call is guarded. GONE also frees the icon's space
        // instead of leaving a gap.
        View icon = getIconView();
        if (icon != null) {
            icon.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View createProgressView() {
        switch (this.mode) {
            case 1:
                return createButtonView();
            case 2:
                return null;
            default:
                return super.createProgressView();
        }
    }

    public View createButtonView() {
        RelativeLayout layout = new RelativeLayout(getContext()) {
            // Ignore the pressed state while the parent itself is pressed
            @Override
            public void setPressed(boolean pressed) {
                // A press is passed on unless the parent is already pressed. Releases (pressed
                // false) always go through, so the button cannot be left showing a pressed look.
                if (!pressed || !(getParent() instanceof View) || !((View) getParent()).isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };

        buttonText = new TextView(getContext());
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.feautred_btn_new));
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimen(R.dimen.list_item_info_text_size));
        // The label copies the layout's state, because clicks land on the layout and not on the
        // label. Its selector background and color list then follow the layout's pressed state.
        buttonText.setDuplicateParentStateEnabled(true);
        buttonText.setTextColor(getActivity().getResColorStateList(R.color.featured_btn_txt_new));
        // The width comes from getAppId, which returns the list_op_txt_width dimension in pixels.
        // The progress bar below uses the same size and rules, so the two overlap exactly.
        RelativeLayout.LayoutParams buttonlp = new RelativeLayout.LayoutParams(getAppId(), getActivity().getDimenPixel(
                R.dimen.banner_multi_subscribe_op_height));
        buttonlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(buttonText, buttonlp);

        // progressBar is inherited, not declared here. Assigning it here makes this bar the one
        // that setProgressTextColorByState restyles.
        progressBar = new MarketProgressBar(getActivity());
        progressBar.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.feautred_btn_new));
        resetProgress();

        progressBar.setProgressTextSize(getActivity().getDimenPixel(R.dimen.half_row_list_progress_text_size));
        progressBar.setProgressTextColor(getActivity().getResColorStateList(R.color.featured_btn_txt_new));
        progressBar.setDuplicateParentStateEnabled(true);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getAppId(), getActivity().getDimenPixel(R.dimen.banner_multi_subscribe_op_height));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added after the label, so the bar is drawn on top of it.
        layout.addView(progressBar, lp);

        // Clicks on the whole button go to the holder itself, which therefore acts as the
        // View.OnClickListener.
        layout.setOnClickListener(this);

        return layout;
    }

    @Override
    public Drawable getTopBackground() {
        return null;
    }

    public int getAppId() {
        return getActivity().getDimenPixel(R.dimen.list_op_txt_width);
    }

    @Override
    public int getIconHeight() {
        return getActivity().getDimen(R.dimen.list_icon_side);
    }

    @Override
    public int getProgressTextSize() {
        return getActivity().getDimen(R.dimen.general_rule_f_3);
    }

    @Override
    public int getTitleTextColor() {
        return getActivity().getResources().getColor(R.color.general_rule_c_5);
    }

    @Override
    public int getProgressHeight() {
        return getActivity().dpToPx(30.0F);
    }

    @Override
    public int getTopHeight() {
        return getActivity().dpToPx(88.0F);
    }

    @Override
    public int getTitlePadding() {
        return 0;
    }

    @Override
    public void setProgressTextColorByState(int state) {
        // The starting values match case 0, so a state other than 0, 1 or 2 gets the same look as
        // state 0.
        Drawable bgDrawable = getActivity().getDrawableById(R.drawable.feautred_btn_new);
        ColorStateList list = getActivity().getResColorStateList(R.color.featured_btn_txt_new);
        switch (state) {
            case 0:
                bgDrawable = getActivity().getDrawableById(R.drawable.feautred_btn_new);
                list = getActivity().getResColorStateList(R.color.featured_btn_txt_new);
                break;
            case 1:
                bgDrawable = getActivity().getDrawableById(R.drawable.feautred_btn_yellow);
                list = getActivity().getResColorStateList(R.color.yellow_btn_txt);
                break;
            case 2:
                bgDrawable = getActivity().getDrawableById(R.drawable.feautred_btn_open);
                list = getActivity().getResColorStateList(R.color.open_btn_txt);
                break;
        }
        if (buttonText != null) {
            buttonText.setBackgroundDrawable(bgDrawable);
            buttonText.setTextColor(list);
        }

        if (progressBar != null) {
            progressBar.setBackgroundDrawable(bgDrawable);
            progressBar.setProgressTextColor(list);
        }
    }

    @Override
    public void refreshState(Integer state) {
        // Mode 2 builds no progress view, so the parent's refresh is skipped entirely.
        if (mode == 2) {
            return;
        }
        super.refreshState(state);
    }


}
