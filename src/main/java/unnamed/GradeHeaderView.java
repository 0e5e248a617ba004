package unnamed;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Header of an app's comment list: the app's grade as stars out of five and as a number.
 */
public class GradeHeaderView extends LinearLayout {
    private final MarketBaseActivity activity;
    private final RatingBar ratingBar;
    private final TextView gradeText;
    private ScaleConfig grade;

    public GradeHeaderView(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = activity.dip2px(12.0F);
        setPadding(padding, padding, padding, padding);
        ratingBar = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.5f);
        ratingBar.setIsIndicator(true);
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gradeText = new TextView(activity);
        gradeText.setPadding(padding, 0, 0, 0);
        addView(gradeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ScaleConfig grade) {
        this.grade = grade;
        refreshState();
    }

    /** Shows the grade held again. */
    public void refreshState() {
        if (grade == null) {
            return;
        }
        ratingBar.setRating(grade.getScale());
        gradeText.setText(String.valueOf(grade.getScale()));
    }
}
