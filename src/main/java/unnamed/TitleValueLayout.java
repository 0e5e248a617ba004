/*
 * A RelativeLayout with a title text view and a value text view; setTitle and setValue do nothing
 * while the matching view is null. It also declares the listener type for account menu selections.
 */
package unnamed;

import android.widget.RelativeLayout;
import android.widget.TextView;

/** 带有一个标题和一个值的相对布局. */
public class TitleValueLayout extends RelativeLayout {

    public interface ItemListener {
        void onItemSelected(UserCenterBannerView.AccountMenuType type);
    }

    private TextView titleView;
    private TextView valueView;

    /** 设置标题文本. */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** 设置值文本. */
    public void setValue(CharSequence value) {
        if (valueView != null) {
            valueView.setText(value);
        }
    }

    /**
     * Passes a null Context to RelativeLayout; only subclasses and classes in the package can call
     * it.
     */
    protected TitleValueLayout() {
        super(null);
    }
}
