/*
 * Grid view for dialog content, built on OverlayGridView: the constructor paints it with the theme
 * page colour, clears the selector with a blank drawable and hides the vertical scrollbar.
 * setBottomOverlay attaches nothing and only reserves bottom padding equal to the navigation bar
 * height, while the overscroll setter applies only on API level 9 and up.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class DialogGridView extends OverlayGridView {

    private MarketBaseActivity activity;

    public DialogGridView(MarketBaseActivity context) {
        super(context);
        this.activity = context;
        setCacheColorHint(this.activity.getThemeColor(R.color.bg_page));
        setBackgroundColor(this.activity.getThemeColor(R.color.bg_page));
        setSelector(context.getResDrawable(R.drawable.nothing));
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public void setBottomOverlay(View bottomOverlay) {
        // The passed view is not used; only space for the navigation bar is reserved.
        setPadding(0, 0, 0, activity.getDimenPixels(R.dimen.navi_bar_height));
    }

    public void setGridViewOverScrollMode(int mode) {
        // setOverScrollMode exists from API 9; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(mode);
        }
    }

}
