/*
 * Generic list adapter over a caller-owned List. Count, items and ids come straight from the list,
 * with the id equal to the position. getView gets a ViewHolder for layoutResId, possibly reusing
 * convertView, and hands it to the subclass's bindViewHolder.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter2<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> data;
	protected final int layoutResId;
    
	public BaseListAdapter2(Context context, List<T> data, int layoutResId){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.layoutResId = layoutResId;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is fetched before binding and its convert view is returned, so a subclass
		// only has to fill the holder's views.
		ViewHolder holder = createHolder(position, convertView, parent);
		T item = getItem(position);
		bindViewHolder(holder, item);
		return holder.getConvertView();
	}

	private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, layoutResId, position);
	}
	
	public abstract void bindViewHolder(ViewHolder holder, T item);
}
