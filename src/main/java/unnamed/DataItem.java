/*
 * A section header whose setters restyle its title label, its more label, a separate background
 * view and the root, all inherited from SectionHeader. Every setter first checks that its view is
 * non-null, so a call made when that view is absent does nothing and throws nothing.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class DataItem<Data> extends SectionHeader<Data> {

    public DataItem(MarketBaseActivity activity, Data data) {
        // The third argument to the parent is always null for this header.
        super(activity, data, null);

    }

    public void setMargins(int top, int bottom) {
        if (titleText != null) {
            // This cast assumes the title sits in a RelativeLayout, and any other parent throws
            // ClassCastException. The margins are edited in place, so they apply on the next
            // layout pass.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            if (params != null) {
                params.topMargin = top;
                params.bottomMargin = bottom;
            }
        }
    }

    public void setPrimaryTextColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setTitleColor(ColorStateList color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setTitleBold(boolean bold) {
        if (titleText != null) {
            // This gives synthetic bold through the label's paint and leaves its typeface
            // unchanged.
            titleText.getPaint().setFakeBoldText(bold);
        }
    }

    public void setMoreTextColor(int color) {
        if (moreText != null) {
            moreText.setTextColor(color);
        }
    }

    /** The same padding on all four sides of the more label. */
    public void setMorePadding(int padding) {
        if (moreText != null) {
            moreText.setPadding(padding, padding, padding, padding);
        }
    }

    public void setSecondaryTextColor(ColorStateList color) {
        if (moreText != null) {
            // This colors the same more label as setMoreTextColor, but with a state list.
            moreText.setTextColor(color);
        }
    }

    @Override
    public void setTitleVisibility(int visibility) {
        if (titleText != null) {
            titleText.setVisibility(visibility);
        }
    }

    @SuppressWarnings("deprecation")
    public void setPrimaryBackground(Drawable activity) {
        if (titleText != null) {
            titleText.setBackgroundDrawable(activity);
        }
    }

    @Override
    public int getTitleVisibility() {
        if (titleText != null) {
            return titleText.getVisibility();
        }
        // With no title label this reports INVISIBLE, not GONE.
        return View.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackground(Drawable drawable) {
        if (background != null) {
            // The drawable goes on the separate background view, not on the root.
            background.setBackgroundDrawable(drawable);
        }
    }

    /** Shows or hides the line under the header. */
    public void setShowDivider(boolean show) {
        // The divider is looked up by id on each call, so a layout without it makes this a no-op.
        View divider = root != null ? root.findViewById(R.id.iv_divider) : null;
        if (divider != null) {
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** With false, the header takes no taps: its root is not clickable. */
    public void setSelectable(boolean selectable) {
        if (root != null) {
            root.setClickable(selectable);
        }
    }

    public void setBackgroundTint(int color){
    	if (background != null) {
            // A plain color replaces any drawable set through setBackground.
            background.setBackgroundColor(color);
        }
    }
}
