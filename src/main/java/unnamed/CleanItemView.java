/*
 * Shows one group of a phone-cleaning list: an icon, name, suggestion, total size and a
 * three-state check box, plus expandable child rows for the group's sub-items. bindGroup fills the
 * group, works out the check state from how many sub-items are selected, and binds each sub-item
 * into a child row kept in childHolders. Taps on the group check box or on a child check box are
 * forwarded to the group and child listeners, along with the counts set through setCheckedCount
 * and setTotalCount. Tapping the group row toggles whether the child rows are shown.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class CleanItemView extends BaseCardItem implements ItemView, View.OnClickListener {

    protected RelativeLayout containerLayout;
    protected View itemView;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView suggestionView;
    protected ImageView checkBox;
    protected TextView totalView;
    protected RelativeLayout checkBoxLayout;
    protected LinearLayout childContainer;

    /**
     * Set only through setCheckedCount and passed to the listeners; bindGroup does not change it.
     */
    private int checkedCount;
    private int totalCount;
    OnGroupCheckListener groupCheckListener;
    OnChildCheckListener childCheckListener;

    /**
     * True once bindGroup has bound sub-items; the child container is shown only when this and
     * childrenVisible are both true.
     */
    protected boolean expanded = false;
    protected boolean childrenVisible = false;
    /**
     * Child rows keyed by sub-item index; the first ten are created in initViews and any further
     * ones on demand.
     */
    private SparseArray<ChildViewHolder> childHolders = new SparseArray<>(10);

    /**
     * Every base setData call goes through bindGroup, so the views follow the data.
     */
    @Override
    public void setData(Object data) {
        bindGroup((CleanPhoneInfo)data);
    }

    public CleanItemView(MarketBaseActivity activity, CleanPhoneInfo info) {
        super(activity, info);
        initViews();
    }

    public void loadImages() {
    }

    public void releaseImages() {
    }

    @Override
    public void bindView() {
        loadImages();
    }

    @Override
    public void unbindView() {
        releaseImages();
    }

    public View getRootView() {
        return this.itemView;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    protected View initViews() {
        itemView = inflateLayout(R.layout.clean_item_holder);
        containerLayout = (RelativeLayout) itemView.findViewById(R.id.clean_container);
        iconView = (ImageView) itemView.findViewById(R.id.icon_image);
        nameView = (TextView) itemView.findViewById(R.id.AppName);
        suggestionView = (TextView) itemView.findViewById(R.id.jianyi);
        checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
        totalView = (TextView) itemView.findViewById(R.id.total_group);
        checkBoxLayout = (RelativeLayout) itemView.findViewById(R.id.checkbox_rel);
        checkBoxLayout.setOnClickListener(this);

        childContainer = (LinearLayout) itemView.findViewById(R.id.childs);

        // Ten child rows are built up front; groups with more sub-items get extra rows from
        // getChildHolder.
        int childCount = 10;
        for (int i = 0; i < childCount; i++) {
            ensureChild(i);
        }
        childContainer.setVisibility(View.GONE);

        // Each tap flips childrenVisible, but the rows appear only when the group also has
        // sub-items. A tap on a group without sub-items still flips the flag.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childrenVisible = !childrenVisible;
                if (expanded && childrenVisible) {
                    childContainer.setVisibility(View.VISIBLE);
                } else
                    childContainer.setVisibility(View.GONE);
            }
        });
        return itemView;
    }

    /**
     * Unchecked shows the empty box; checked shows the half icon when half is true and the full
     * tick otherwise.
     */
    public void setCheckState(boolean isChecked, boolean half) {
        if (isChecked) {
            if (half) {
                checkBox.setImageResource(R.drawable.half);
            } else {
                checkBox.setImageResource(R.drawable.clean_ok);
            }
        } else {
            checkBox.setImageResource(R.drawable.clean_not);
        }
    }

    private void setCheckIcon(ImageView icon, boolean isChecked) {
        if (isChecked) {
            icon.setImageResource(R.drawable.clean_ok);
        } else {
            icon.setImageResource(R.drawable.clean_not);
        }
    }

    private void setIconBackground(View icon, CleanPhoneItem info) {
        if (info.getImage() == null) {
            icon.setBackgroundResource(R.drawable.clean_file);
        } else {
            icon.setBackgroundDrawable(info.getImage());
        }

    }

    /**
     * Hides every child row, so rows left over from a larger previous group do not show; bindChild
     * then reveals only the rows in use.
     */
    public void hideChildren() {
        for (int i = 0; i < childHolders.size(); i++) {
            ChildViewHolder holder = childHolders.get(i);
            if (holder != null && holder.view != null)
                holder.view.setVisibility(View.GONE);
        }
    }

    public void bindGroup(CleanPhoneInfo info) {
        if (info.getImage() == null) {
            iconView.setBackgroundResource(R.drawable.clean_file);
        } else {
            iconView.setBackgroundDrawable(info.getImage());
        }
        nameView.setText(info.getAppName());
        suggestionView.setText(info.getSuggestion());
        // The enabled flag doubles as the half-checked flag passed to setCheckState, and it is
        // cleared here before the sub-item count decides it.
        info.setEnabled(false);
        setCheckState(info.isSelected(), info.isEnabled());
        totalView.setText(FormatUtils.formatSizeBytes(info.getMemorySpend()));
        List<CleanPhoneItem> subItems = info.getSubItems();
        hideChildren();
        // With no sub-items, the group keeps its own selected state and expanded is left as it
        // was.
        if (subItems != null && subItems.size() > 0) {
            this.expanded = true;
            int checked = 0;
            for (int i = 0; i < subItems.size(); i++) {
                CleanPhoneItem item = subItems.get(i);
                if (item.isSelect()) {
                    checked++;
                }
                bindChild(i, item);
            }
            // For example, with 3 sub-items, 0 selected gives unchecked, 1 or 2 give checked with
            // the half icon, and 3 give the full tick. The group's selected and enabled flags are
            // written back to match.
            if (checked <= 0) {
                info.setSelectedState(false);
                info.setEnabled(false);
                setCheckState(info.isSelected(), info.isEnabled());
            } else if (checked < subItems.size()) {

                info.setSelectedState(true);
                info.setEnabled(true);
                setCheckState(info.isSelected(), info.isEnabled());
            } else {
                info.setSelectedState(true);
                info.setEnabled(false);
                setCheckState(info.isSelected(), info.isEnabled());
            }

        }

    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public interface OnGroupCheckListener {
        public void onGroupChecked(View groupView, int checkCount, int totalCount);
    }

    public interface OnChildCheckListener {
        public void onChildChecked(View childView, int checkCount, int totalCount, int position);
    }

    public void setGroupCheckListener(OnGroupCheckListener listener) {
        this.groupCheckListener = listener;
    }

    public void setChildCheckListener(OnChildCheckListener listener) {
        this.childCheckListener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The group and child listeners are called without a null check, so both must be set before
     * the check boxes can be tapped. Each child check area carries its index as an Integer tag,
     * which picks the row to report.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(checkBoxLayout)) {
            groupCheckListener.onGroupChecked(checkBox, getCheckedCount(), getTotalCount());
        } else if (v.getTag() instanceof Integer) {
            int postion = (Integer) v.getTag();
            childCheckListener.onChildChecked(childHolders.get(postion).view, getCheckedCount(),
                    getTotalCount(), postion);
        }
    }

    private void bindChild(int i, CleanPhoneItem item) {
        ChildViewHolder holder = getChildHolder(i);
        holder.view.setVisibility(View.VISIBLE);
        setIconBackground(holder.icon, item);
        holder.name.setText(item.getTypeName());
        holder.total.setText(FormatUtils.formatSizeBytes(item.getSize()));
        // Sub-items whose file type is Integer.MIN_VALUE hide their check box with INVISIBLE,
        // which keeps the row's layout.
        if (item.getFileType() == Integer.MIN_VALUE) {
            holder.checkLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.checkLayout.setVisibility(View.VISIBLE);
            setCheckIcon(holder.checkBox, item.isSelect());
        }
    }

    static class ChildViewHolder {
        private View view;
        private View icon;
        private TextView name;
        private TextView total;
        private ImageView checkBox;
        private RelativeLayout checkLayout;

        private ChildViewHolder() {
        }
    }

    /**
     * Creates, wires and appends a row the first time an index is asked for. Rows are appended in
     * the order of first request, so building 0 to 9 in initViews keeps the container order equal
     * to the index order.
     */
    private ChildViewHolder getChildHolder(int position) {
        ChildViewHolder holder = childHolders.get(position);
        if (holder == null) {
            holder = new ChildViewHolder();
            holder.view = inflateLayout(R.layout.clean_item_child);
            holder.icon = holder.view.findViewById(R.id.icon_image);
            holder.name = (TextView) holder.view.findViewById(R.id.clean_name);
            holder.total = (TextView) holder.view.findViewById(R.id.total_group);
            holder.checkBox = (ImageView) holder.view.findViewById(R.id.checkbox);
            holder.checkLayout = (RelativeLayout) holder.view.findViewById(R.id.checkbox_rel);
            holder.checkLayout.setOnClickListener(this);
            holder.checkLayout.setTag(Integer.valueOf(position));
            childHolders.put(position, holder);
            childContainer.addView(holder.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return holder;
    }

    /**
     * getChildHolder never returns null, so this always returns the holder's view.
     */
    private View ensureChild(int position) {
        ChildViewHolder holder = getChildHolder(position);
        return holder == null ? new View(getActivity())
                : holder.view;
    }

}
