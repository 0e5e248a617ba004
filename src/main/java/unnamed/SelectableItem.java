package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * An expandable row with a check box at its right end. A tap on the box goes to the select
 * listener, which keeps the checked state and sets the icon back through updateCheckIcon.
 */
public abstract class SelectableItem<Data> extends ExpandableItemView<Data> {

    /** Told when the check box of a row is tapped. */
    public interface OnSelectListener {
        void onSelectClicked(SelectableItem<?> item);
    }

    /** Icon code of an unchecked box. */
    public static final int ICON_UNCHECKED = 11;

    /** Icon code of a checked box. */
    public static final int ICON_CHECKED = 12;

    private ImageView checkView;
    private OnSelectListener selectListener;

    public SelectableItem(MarketBaseActivity activity, ListContext listContext, Data data) {
        super(activity, listContext, data);
    }

    @Override
    public View createOpView() {
        checkView = new ImageView(activity);
        checkView.setImageResource(R.drawable.chk_unchecked_normal);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelectClicked(SelectableItem.this);
                }
            }
        });
        return checkView;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /** Shows the box for an icon code, ICON_CHECKED or ICON_UNCHECKED. */
    public void setCheckIcon(int iconCode) {
        checkView.setImageResource(iconCode == ICON_CHECKED ? R.drawable.chk_chcked_normal
                : R.drawable.chk_unchecked_normal);
    }

    /** setCheckIcon outside a bind: the row lets the change lay out. */
    public void updateCheckIcon(int iconCode) {
        enableRequestLayout();
        setCheckIcon(iconCode);
        disableRequestLayout();
    }
}
