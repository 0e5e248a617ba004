/*
 * Shows one favorite entry as a list row with a title, a date and a check box, and keeps the check
 * state in step with the bound FavoriteItem. The row is inflated once in the constructor. A tap on
 * the right-hand area and the check box's own status callback both go through onCheckChanged. It
 * writes the new state into the data item, updates the check box, then notifies the optional
 * listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.azyx.play.R;

public class FavoriteItemView extends BaseCardItem<FavoriteItem> implements ItemView,
                                                             View.OnClickListener,
                                                             CustomCheckView.OnCheckViewStatusChangeListener {
    private RelativeLayout rightLayout;
    private CustomCheckView checkBox;
    private TextView titleView;
    private TextView dateView;
    private View rootView;
    /**
     * Optional. When it is null, check changes still update the data and the view but notify
     * nobody.
     */
    private OnCheckChangedListener listener;
    
    public FavoriteItemView(MarketBaseActivity activity, FavoriteItem item, ViewGroup parent) {
        super(activity, item);
        initViews(parent);
    }

    @Override
    public View getRootView() {
        return rootView;
    }
    
    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /**
     * An empty title is ignored, leaving whatever text the view showed before.
     */
    public void setTitle(String title) {
        if (StringUtils2.isEmpty((CharSequence) title)) {
            return;
        }
        titleView.setText(title);
    }

    /**
     * An empty date is ignored in the same way, and the previous date text stays.
     */
    public void setDateTime(String date) {
        if (StringUtils2.isEmpty((CharSequence) date)) {
            return;
        }
        dateView.setText(date);
    }

    /**
     * Changes only the check box. Unlike onCheckChanged, it does not write to the data item or
     * call the listener.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
    
    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener; 
    }
    
    @SuppressLint("NewApi") private void initViews(ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the parent supplies layout params but the row is not added to
        // it here.
        rootView = li.inflate(R.layout.favorite_list_item, parent, false);
        rightLayout = (RelativeLayout) rootView.findViewById(R.id.right_layout);
        rightLayout.setOnClickListener(FavoriteItemView.this);
        checkBox = (CustomCheckView) rootView.findViewById(R.id.check_box);
        checkBox.setOnCheckViewStatusChangeListener(this);
        titleView = (TextView) rootView.findViewById(R.id.title);
        dateView = (TextView) rootView.findViewById(R.id.date_time);
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.right_layout:
                // Toggles the state: a checked box yields false and an unchecked box yields true.
                onCheckChanged(!checkBox.isChecked());
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckChanged(boolean checked) {
        // The data is updated first, so the item already holds the new state when the listener
        // runs.
        getData().setChecked(checked);
        setChecked(checked);
        if (listener != null) {
            listener.onChanged();
        }
    }
    
    /**
     * Called after each change that goes through onCheckChanged. The new value is not passed, and
     * only the data item holds it.
     */
    public interface OnCheckChangedListener {
        public void onChanged();
    }
}
