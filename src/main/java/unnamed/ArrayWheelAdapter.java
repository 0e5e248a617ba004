package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred line of text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

    private Context context;

    private T[] items;

    private int padding;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getItemView(index, convertView, parent);
    }

    public View getItemView(int index, View cachedView, ViewGroup parentView) {
        TextView itemView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        itemView.setText(String.valueOf(items[index]));
        configureItemView(itemView);
        return itemView;
    }

    /**
     * Styles a text item; subclasses change colours and padding here.
     */
    protected void configureItemView(TextView itemView) {
        itemView.setGravity(Gravity.CENTER);
        itemView.setSingleLine();
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        itemView.setPadding(0, padding, 0, padding);
    }
}
