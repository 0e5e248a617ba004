package com.priravan.market.ui.zhiyoo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

import unnamed.ListItem;
import unnamed.ViewHolder;

/**
 * A list adapter over a list of rows of one type, each shown by the holder getHolder gives; it
 * takes the clicks of its list view. The list passed in is held as is.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final MarketBaseActivity activity;
    private final ListView listView;
    private final List<T> dataList;

    @SuppressWarnings("unchecked")
    public BaseListAdapter(MarketBaseActivity activity, List<? extends T> objectList, ListView listView) {
        this.activity = activity;
        this.dataList = (List<T>) objectList;
        this.listView = listView;
        listView.setOnItemClickListener(this);
    }

    /** The holder showing the row at position; holder is the one of a recycled row, or null. */
    protected abstract ViewHolder getHolder(int position, ViewHolder holder);

    /** Adds the rows of a loaded page to list; the count added. */
    protected abstract int fillItems(List<T> newResult, List<ListItem> list, int oldTotal, int loaded);

    public boolean isLoadMoreEnabled() {
        return true;
    }

    protected List<T> getDataList() {
        return dataList;
    }

    /** Shows the rows of data in place of the ones shown. */
    public void updateData(List<T> data) {
        if (data != dataList) {
            dataList.clear();
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public MarketBaseActivity getHostActivity() {
        return activity;
    }

    public ListView getListView() {
        return listView;
    }

    public int getHeaderViewCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        return getHolder(position, holder).getConvertView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
