package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid whose last rows can scroll clear of a view laid over its bottom (the navigation bar): the
 * overlay's height is kept as bottom padding.
 */
public class OverlayGridView extends GridView {

    public OverlayGridView(Context context) {
        super(context);
    }

    public OverlayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomOverlay(final View overlay) {
        if (overlay == null) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
            return;
        }
        setClipToPadding(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), overlay.getHeight());
        if (overlay.getHeight() == 0) {
            // Not laid out yet: take the height once it is known.
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), overlay.getHeight());
                }
            });
        }
    }
}
