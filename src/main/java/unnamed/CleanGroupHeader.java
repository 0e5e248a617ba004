/*
 * Builds the header row of one group in a cleanup list. The row shows a name, a formatted byte
 * size, a tri-state check icon, an expand arrow and a spinning progress icon. The constructor
 * inflates the views through initHeader, and callers then push state through the setters, since
 * bindView and unbindView do nothing. Clicks on the whole row and on the check area are wired only
 * once setLoading(false) runs. They are then reported, with the stored group position, to the
 * header or check listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class CleanGroupHeader<CleanGroupInfo> extends BaseCardItem<CleanGroupInfo> implements
        ItemView, View.OnClickListener {

    protected View root;

    protected TextView sizeText;

    protected ImageView checkIcon;

    protected ImageView progressIcon;

    protected TextView nameText;

    protected int position;

    protected OnHeaderClickListener headerClickListener;

    protected OnCheckListener checkListener;

    protected RelativeLayout checkArea;

    protected ImageView arrowIcon;

    public CleanGroupHeader(MarketBaseActivity activity, CleanGroupInfo data) {
        super(activity, data);
        initHeader();
    }

    /**
     * A null name leaves the previous text in place instead of clearing it.
     */
    public void setGroupName(CharSequence name) {
        if (null != name) {
            nameText.setText(name);
        }
    }

    public void setSize(long size) {
        if (null != sizeText) {
            sizeText.setText(FormatUtils.formatSizeBytes(size));
        }
    }

    /**
     * partial matters only when checked is true: checked and partial gives the half icon, checked
     * alone gives the full one, and unchecked always gives the empty one.
     */
    public void setCheckState(boolean checked, boolean partial) {
        if (checked) {
            if (partial) {
                checkIcon.setImageResource(R.drawable.half);
            } else {
                checkIcon.setImageResource(R.drawable.clean_ok);
            }
        } else {
            checkIcon.setImageResource(R.drawable.clean_not);
        }
    }

    /**
     * While loading, the size and check icon are hidden and the progress icon spins. Ending the
     * load reverses that and registers this header as the click listener on the row and the check
     * area. A later setLoading(true) does not remove those listeners.
     */
    public void setLoading(boolean loading, Context context) {
        if (loading) {
            progressIcon.setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            progressIcon.startAnimation(operatingAnim);
        } else {
            progressIcon.clearAnimation();
            progressIcon.setVisibility(View.GONE);
            checkIcon.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
            root.setOnClickListener(this);
            checkArea.setOnClickListener(this);
        }
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            arrowIcon.setImageResource(R.drawable.clean_arrow_up);
        } else {
            arrowIcon.setImageResource(R.drawable.clean_arrow_right);
        }
    }

    /**
     * Runs from the constructor, so every view field is null before it and set after it. The id
     * lookups must match the section_header_checkbox_item layout.
     */
    protected View initHeader() {
        root = inflateLayout(R.layout.section_header_checkbox_item);
        sizeText = (TextView) root.findViewById(R.id.total_groups);
        checkIcon = (ImageView) root.findViewById(R.id.checkbox);
        progressIcon = (ImageView) root.findViewById(R.id.upData);
        nameText = (TextView) root.findViewById(R.id.groupName);
        arrowIcon = (ImageView) root.findViewById(R.id.arrows);
        checkArea = (RelativeLayout) root.findViewById(R.id.checkbox_rel);
        return root;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public View getRootView() {
        return root;
    }

    public int getGroupPosition() {
        return position;
    }

    public void setGroupPosition(int position) {
        this.position = position;
    }

    public void setHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setCheckListener(OnCheckListener listener) {
        checkListener = listener;
    }

    public interface OnHeaderClickListener {
        abstract void onHeaderClick(View root, int position);
    }

    public interface OnCheckListener {
        abstract void onCheck(View checkIcon, int position);
    }

    /**
     * Both listeners must be set before loading ends. Reports the stored position, so setGroupPosition
     * must stay current when rows move.
     */
    @Override
    public void onClick(View v) {
        // Clicks from any view other than the row and the check area are ignored. A row click goes
        // to the header listener, and a check-area click goes to the check listener with checkIcon
        // passed as the view.
        if (v.equals(root)) {
            headerClickListener.onHeaderClick(root, getGroupPosition());
        } else if (v.equals(checkArea)) {
            checkListener.onCheck(checkIcon, getGroupPosition());
        }
    }
}
