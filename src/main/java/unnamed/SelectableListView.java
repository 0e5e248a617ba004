package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Short vertical list (the text links) that lays out every row of its adapter at once, with an
 * optional divider between rows. A tap on a row goes to the item click listener, and a row that
 * gains focus or is pressed goes to the select change listener.
 */
public class SelectableListView extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(int index, View view);
    }

    public interface SelectChangeListener {
        void onSelectChanged(int position, View view);
    }

    private BaseAdapter adapter;
    private ItemClickListener itemClickListener;
    private SelectChangeListener selectChangeListener;
    private int dividerHeight = 1;
    /** How far below the screen top the page content starts (action bar, and tabs in portrait). */
    private int offsetTop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyItemsChanged();
        }

        @Override
        public void onInvalidated() {
            notifyItemsChanged();
        }
    };

    public SelectableListView(Context context) {
        this(context, null);
    }

    public SelectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        notifyItemsChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSelectChangeListener(SelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        notifyItemsChanged();
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    /** Rebuilds the rows from the adapter. */
    public void notifyItemsChanged() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i > 0 && dividerHeight > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0x1f000000);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
            }
            final int index = i;
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, v);
                    }
                }
            });
            row.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && selectChangeListener != null) {
                        selectChangeListener.onSelectChanged(index, v);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
