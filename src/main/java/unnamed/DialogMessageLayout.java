/*
 * Builds a two-line message block for dialogs. The two TextViews are stacked vertically and share
 * the same color, pixel text size and full-width left layout. The constructor stores the activity
 * and then builds both views, so the setters that follow only refill or restyle views that already
 * exist. Only the second line can be recolored, realigned or hidden.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class DialogMessageLayout extends LinearLayout {
    private TextView firstText;
    private TextView secondText;
    private LinearLayout.LayoutParams params;
    private MarketBaseActivity activity;

    public DialogMessageLayout(Context context, MarketBaseActivity activity) {
        super(context);
        // The activity must be stored before initViews runs, because both TextViews and all their
        // colors and sizes come from it rather than from the context argument.
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        firstText = new TextView(activity);
        firstText.setTextColor(activity.getColorValue(R.color.dlg_msg));
        firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPixel(R.dimen.dlg_msg_title_size));
        firstText.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        // Only the first line gets bottom padding; that padding is the gap between the two lines,
        // and the second line has none.
        int i = activity.getDimensionPixel(R.dimen.dlg_content_center_padding);
        firstText.setPadding(0, 0, 0, i);
        addView(firstText, params);

        secondText = new TextView(activity);
        secondText.setTextColor(activity.getColorValue(R.color.dlg_msg));
        secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPixel(R.dimen.dlg_msg_title_size));
        secondText.setGravity(Gravity.CENTER_VERTICAL);
        // A fresh LayoutParams object is made for the second view; the shared field only keeps
        // whichever was made last.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        addView(secondText, params);
    }

    public void setTxtFirst(CharSequence charSequence) {
        if (firstText != null)
            firstText.setText(charSequence);
    }

    public void setFirstLineSpacing(float add, float mult) {
        if (firstText != null)
            firstText.setLineSpacing(add, mult);
    }

    public void setTxtSecond(CharSequence charSequence) {
        if (secondText != null)
            secondText.setText(charSequence);
    }

    public void setSecondColor(int i) {
        if (secondText != null)
            secondText.setTextColor(i);
    }

    public void setSecondGravity(int i) {
        if (secondText != null)
            secondText.setGravity(i);
    }

    public void setSecondVisibility(int i) {
        if (secondText != null)
            secondText.setVisibility(i);
    }
}
