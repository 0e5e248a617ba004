/*
 * Shows the names of a list of ChannelItem objects as text cells, and draws the cell at
 * selectedPosition as selected. Three settings change what is shown without changing the data: an
 * extra blank cell at the end, hiding the first cell, and hiding the cell at hiddenPosition.
 * removeHiddenItem later deletes the item at hiddenPosition from the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.azyx.play.R;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    /**
     * item列表
     */
    public List<ChannelItem> items;
    private Context context;

    /**
     * -1 matches no position, so no cell is drawn selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Holds only the text view of the cell built last, because each getView call overwrites it.
     */
    private TextView titleView;

    /**
     * 为false时隐藏第一项
     */
    boolean showFirstItem = true;

    /**
     * 隐藏项的索引
     */
    public int hiddenPosition = -1;

    /**
     * 是否显示多一项
     */
    private boolean showExtraItem = false;

    public CategoryListAdapter(Context context, List<ChannelItem> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();
        // The extra cell has no backing item: with 3 items and the flag set, the count is 4 and
        // position 3 is the blank cell.
        return showExtraItem ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ChannelItem getItemAt(int position) {
        // Returns null for positions at or past the end, including the extra cell's position,
        // instead of throwing.
        return items == null || items.size() == 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated for every position, so the view settings below start from the
        // layout's defaults each time.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_category, null);
        titleView = (TextView) convertView.findViewById(R.id.text_item);

        // The extra cell is made invisible rather than left out, so it still takes up its slot in
        // the layout.
        if (showExtraItem && position == items.size()) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            ChannelItem item = getItemAt(position);
            //默认过滤长字符串
            titleView.setText(StringUtils2.truncate(item.getName(), 10, true));
            titleView.setSelected(selectedPosition == position);

            // Hidden cells keep their slot but show nothing: the text is cleared and the view is
            // made invisible.
            if (!showFirstItem && position == 0) {
                titleView.setText("");
                convertView.setVisibility(View.INVISIBLE);
            }

            if (hiddenPosition == position) {
                titleView.setText("");
                convertView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public void addItemFirst(ChannelItem item) {
        // Does not call notifyDataSetChanged, so the caller must refresh the view.
        items.add(0, item);
    }

    public void setHiddenPosition(int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
    }

    public void setShowExtraItem(boolean show) {
        this.showExtraItem = show;
    }

    public void removeHiddenItem() {
        // Removing an item shifts later items down by one, so hiddenPosition is reset to -1;
        // otherwise it would hide the next item. For example, with hiddenPosition 2 in 5 items,
        // item 2 is removed, 4 remain, and nothing stays hidden.
        if (hiddenPosition != -1 && hiddenPosition < items.size()) {
            items.remove(hiddenPosition);
            hiddenPosition = -1;
            notifyDataSetChanged();
        }
    }

    public void setItems(List<ChannelItem> items) {
        // Replaces the list without notifying, so the caller must call notifyDataSetChanged.
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setShowFirstItem(boolean showFirstItem) {
        this.showFirstItem = showFirstItem;
    }

}
