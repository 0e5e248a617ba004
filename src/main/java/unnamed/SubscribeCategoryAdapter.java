/*
 * Shows ChannelItem names in a grid whose cells can be reordered. moveItem moves an item and marks
 * the target cell for a one-time restyle on the next draw, unless the selection is locked. A cell
 * can be hidden while keeping its slot, whether it is the last cell or the one at hiddenPosition.
 * A cell can show a clickable new badge tagged with its position, and looks disabled when its item
 * is disabled. The selected position is clamped to the list whenever the data changes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.azyx.play.R;

import java.util.List;

public class SubscribeCategoryAdapter extends BaseAdapter {

    public List<ChannelItem> items;

    private View.OnClickListener badgeClickListener;

    private LayoutInflater inflater;

    /**
     * Drawable resource applied to the background of every cell's text.
     */
    private int itemBackgroundRes;

    private int selectedPosition = -1;

    private Context context;

    private boolean showNewBadge;

    /**
     * Set by moveItem and cleared after the moved cell has been drawn once, so the special style
     * applies to that one draw only.
     */
    private boolean pendingHighlight = false;

    /**
     * resetMovedPosition sets this to -1, which matches no cell.
     */
    private int movedToPosition;

    private GridView gridView;

    private boolean selectionLocked = false;

    /**
     * 为false时隐藏最后一项
     */
    boolean showLastItem = true;

    /**
     * 隐藏项的索引
     */
    public int hiddenPosition = -1;

    public SubscribeCategoryAdapter(Context context, List<ChannelItem> items, int itemBackgroundRes, GridView gridView) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemBackgroundRes = itemBackgroundRes;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ChannelItem getItemAt(int position) {
        return items == null || items.size() == 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the selection inside the list after removals: a selection of 5 with 4 items
        // becomes 3, and an empty list gives -1.
        selectedPosition = Math.min(selectedPosition, getCount() - 1);
        super.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.item_subscribe_category, parent, false);
        TextView txItem = (TextView) convertView.findViewById(R.id.text_item);

        ChannelItem item = getItemAt(position);

        if (item != null) {

            //默认过滤长字符串
            txItem.setText(StringUtils2.truncate(item.getName(), 10, true));

            // Only ever disables the text; since every call inflates a fresh view, enabled is the
            // starting state.
            if (!item.isEnabled()) {
                txItem.setEnabled(false);
            }

            txItem.setSelected(selectedPosition == position);
            txItem.setBackgroundResource(itemBackgroundRes);

            //显示最新标记
            if (item.isEnabled() && showNewBadge) {
                View viewNew = convertView.findViewById(R.id.icon_new);
                viewNew.setVisibility(View.VISIBLE);
                if (badgeClickListener != null) {
                    // The position is stored in the badge's tag, so one shared listener can tell
                    // which cell was tapped.
                    viewNew.setTag(position);
                    viewNew.setOnClickListener(badgeClickListener);
                }
            }
        }

        //转移频道完成后，重新设置目的频道的样式
        if (pendingHighlight && position == movedToPosition && !selectionLocked) {
            txItem.setText("");
            txItem.setSelected(true);
            txItem.setEnabled(true);

            pendingHighlight = false;
        }

        // When the last cell is hidden it keeps its slot but is drawn invisible and blank.
        if (!showLastItem && position == items.size() - 1) {
            txItem.setText("");
            txItem.setSelected(true);
            txItem.setEnabled(true);
            convertView.setVisibility(View.INVISIBLE);
        }

        if (hiddenPosition == position) {
            txItem.setText("");
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void addItem(ChannelItem item) {
        items.add(item);

        //如果最后一次加的在头一列，则不用刷新。
        int cols = context.getResources().getInteger(R.integer.channel_num_columns);
        // With 4 columns, adding the 9th item puts it alone at the start of a new row (9 % 4 = 1),
        // so no refresh is made.
        if (getCount() % cols != 1) notifyDataSetChanged();
    }

    public void moveItem(final int startPos, final int endPos) {
        this.movedToPosition = endPos;

        ChannelItem item = getItemAt(startPos);
        // Moving forward, the item is inserted after endPos so that removing startPos shifts it
        // back onto endPos: A B C D moving 0 to 2 gives A B C A D, then B C A D. Moving backward,
        // inserting at endPos pushes the original one place to the right, so it is removed at
        // startPos + 1: A B C D moving 3 to 1 gives A D B C D, then A D B C.
        if (startPos < endPos) {
            items.add(endPos + 1, item);
            items.remove(startPos);
        } else {
            items.add(endPos, item);
            items.remove(startPos + 1);
        }

        pendingHighlight = true;
        notifyDataSetChanged();
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public void setHiddenPosition(int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
    }

    public void removeHiddenItem() {
        // After the removal, the hidden index is reset so it does not point at the item that moved
        // into that slot.
        if (hiddenPosition != -1 && hiddenPosition < items.size()) {
            items.remove(hiddenPosition);
            hiddenPosition = -1;
            notifyDataSetChanged();
        }
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }

    public void setShowLastItem(boolean showLastItem) {
        this.showLastItem = showLastItem;
    }

    /**
     * 锁定后，移动完成时不再重新设置目的频道的样式
     */
    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    /**
     * 重置移动的坐标。
     */
    public void resetMovedPosition() {
        this.movedToPosition = -1;
    }

    /**
     * 显示或隐藏最新标记
     */
    public void setShowNewBadge(boolean show) {
        this.showNewBadge = show;
        // Redraws at once so the badges appear or disappear immediately.
        notifyDataSetChanged();
    }

    /**
     * 设置最新标记点击的事件侦听
     */
    public void setBadgeClickListener(View.OnClickListener l) {
        this.badgeClickListener = l;
    }

}
