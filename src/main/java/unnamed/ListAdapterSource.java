/*
 * Contract for a source that gives a list adapter its views, row count and data-set observer
 * registration; getView receives no position.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract interface ListAdapterSource
{
	public abstract View getView(View convertView, ViewGroup parent);
	
	public abstract View getDropDownView(int oldPosition, View convertView, ViewGroup parent);
	
	public abstract int getCount();
	
	public abstract void registerObserver(DataSetObserver observer);
	
	public abstract void unregisterObserver(DataSetObserver observer);
}
